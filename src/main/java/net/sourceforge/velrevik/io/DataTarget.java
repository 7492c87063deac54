/*
 * A closeable, named destination of bytes that hands out an OutputStream; Streams.createConsumer
 * and compressGzip obtain and write to that stream.
 */
package net.sourceforge.velrevik.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

public interface DataTarget
  extends Closeable
{
  //===========================================================================
  String getName();
  //===========================================================================
  OutputStream getOutputStream()
    throws IOException;
  //===========================================================================
}
