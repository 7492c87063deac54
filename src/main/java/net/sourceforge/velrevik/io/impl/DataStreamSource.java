/*
 * Hands out one input stream under a required name and never a fresh one, so every reader
 * continues where the last one stopped. The closeable flag sets who owns the stream: with false,
 * closing the source leaves it open for the code that supplied it.
 */
package net.sourceforge.velrevik.io.impl;

import java.io.IOException;
import java.io.InputStream;

import net.sourceforge.velrevik.io.DataSource;

/**
 * DataSource over an open input stream: its length is unknown (-1), it can't be reset, and close
 * closes the stream only when the source was created as closeable.
 */
public class DataStreamSource
  implements DataSource
{
  //===========================================================================
  private final InputStream in;
  //===========================================================================
  private final String name;
  //===========================================================================
  private final boolean closeable;
  //===========================================================================
  public DataStreamSource(
    InputStream in,
    String      name,
    boolean     closeable
  )
  {
    if (in == null) {
      throw new IllegalArgumentException(
        "Argument in is null."
      );
    }
    if (name == null) {
      throw new IllegalArgumentException(
        "Argument name is null."
      );
    }
    this.in = in;
    this.name = name;
    this.closeable = closeable;
  }
  //===========================================================================
  @Override
  public String getName()
  {
    return name;
  }
  //===========================================================================
  @Override
  public long getLength()
  {
    // DataStoreImpl treats a negative length as a one-shot source and copies it into a temporary
    // swap before reading it.
    return -1;
  }
  //===========================================================================
  @Override
  public boolean isResettable()
  {
    return false;
  }
  //===========================================================================
  @Override
  public void reset()
    throws IOException
  {
    // A caller that resets without first checking isResettable gets this error, with the name
    // between bars, e.g. Source |x| can't be reset.
    throw new IOException(
      "Source |"
      + name
      + "| can't be reset."
    );
  }
  //===========================================================================
  @Override
  public InputStream getInputStream()
  {
    // The same stream on every call; a second read goes on from where the first stopped and does
    // not start over.
    return in;
  }
  //===========================================================================
  @Override
  public void close()
    throws IOException
  {
    if (closeable) {
      in.close();
    }
  }
  //===========================================================================
}
