/*
 * Fills the caller's buffer from the wrapped input stream on each produce call and hands the
 * stream's byte count straight back. A block may therefore be shorter than the buffer, and the end
 * of data shows as -1.
 */
package net.sourceforge.velrevik.io.impl;

import java.io.IOException;
import java.io.InputStream;

import net.sourceforge.velrevik.io.DataProducer;

/**
 * DataProducer that reads its blocks from an input stream and returns -1 at the end of it.
 */
public class DataStreamProducer
  implements DataProducer
{
  //===========================================================================
  private final InputStream in;
  //===========================================================================
  private final String name;
  //===========================================================================
  public DataStreamProducer(
    InputStream in,
    String      name
  )
  {
    // The name isn't checked and may be null.
    if (in == null) {
      throw new IllegalArgumentException(
        "Argument in is null."
      );
    }
    this.in = in;
    this.name = name;
  }
  //===========================================================================
  @Override
  public String getName()
  {
    return name;
  }
  //===========================================================================
  @Override
  public int produce(
    byte[] buffer
  ) throws IOException
  {
    // InputStream.read returns how many bytes it put at the start of the buffer, possibly fewer
    // than buffer.length, or -1 once the stream has ended.
    return in.read(buffer);
  }
  //===========================================================================
}
