package net.sourceforge.velrevik.control;

/**
 * A size in bytes, such as the size of the files of a package.
 */
public class Size
{
  //===========================================================================
  private final long bytes;
  //===========================================================================
  public Size(
    long bytes
  )
  {
    this.bytes = bytes;
  }
  //===========================================================================
  public long getBytes()
  {
    return bytes;
  }
  //===========================================================================
}
