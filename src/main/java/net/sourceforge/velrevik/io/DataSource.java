/*
 * Describes a closeable, named origin of bytes that reports a length, hands out an InputStream and
 * may support reset when isResettable says so. Streams.createProducer opens that stream and wraps
 * it so its bytes can be moved block by block.
 */
package net.sourceforge.velrevik.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface DataSource
  extends Closeable
{
  //===========================================================================
  String getName();
  //===========================================================================
  long getLength();
  //===========================================================================
  boolean isResettable();
  //===========================================================================
  void reset()
    throws IOException;
  //===========================================================================
  InputStream getInputStream()
    throws IOException;
  //===========================================================================
}
