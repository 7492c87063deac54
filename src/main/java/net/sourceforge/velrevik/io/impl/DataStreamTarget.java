/*
 * Wraps an output stream under a required name. getOutputStream returns that same stream on every
 * call, and the closeable flag sets ownership: with true, closing the target ends the stream; with
 * false, the stream stays open for the code that supplied it.
 */
package net.sourceforge.velrevik.io.impl;

import java.io.IOException;
import java.io.OutputStream;

import net.sourceforge.velrevik.io.DataTarget;

/**
 * DataTarget over an open output stream; close closes the stream only when the target was
 * created as closeable.
 */
public class DataStreamTarget
  implements DataTarget
{
  //===========================================================================
  private final OutputStream out;
  //===========================================================================
  private final String name;
  //===========================================================================
  private final boolean closeable;
  //===========================================================================
  public DataStreamTarget(
    OutputStream out,
    String       name,
    boolean      closeable
  )
  {
    if (out == null) {
      throw new IllegalArgumentException(
        "Argument out is null."
      );
    }
    // Unlike DataStreamConsumer, a null name is rejected here.
    if (name == null) {
      throw new IllegalArgumentException(
        "Argument name is null."
      );
    }
    this.out = out;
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
  public OutputStream getOutputStream()
  {
    return out;
  }
  //===========================================================================
  @Override
  public void close()
    throws IOException
  {
    // DataTempFileSwap creates its target with true, so closing that target closes the swap file's
    // stream.
    if (closeable) {
      out.close();
    }
  }
  //===========================================================================
}
