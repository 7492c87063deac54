/*
 * Passes every block given to consume straight on to the stream it was created with, writing the
 * first length bytes of the buffer. Nothing here flushes or closes that stream, so the code that
 * supplied it keeps that duty.
 */
package net.sourceforge.velrevik.io.impl;

import java.io.IOException;
import java.io.OutputStream;

import net.sourceforge.velrevik.io.DataConsumer;

/**
 * DataConsumer that writes the blocks it receives to an output stream.
 */
public class DataStreamConsumer
  implements DataConsumer
{
  //===========================================================================
  private final OutputStream out;
  //===========================================================================
  private final String name;
  //===========================================================================
  public DataStreamConsumer(
    OutputStream out,
    String       name
  )
  {
    // Only the stream is checked; a null name is kept and getName returns it as it is.
    if (out == null) {
      throw new IllegalArgumentException(
        "Argument out is null."
      );
    }
    this.out = out;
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
  public void consume(
    byte[] buffer,
    int    length
  ) throws IOException
  {
    // Writes buffer[0] to buffer[length - 1]; a length of 0 writes nothing.
    out.write(
      buffer,
      0,
      length
    );
  }
  //===========================================================================
}
