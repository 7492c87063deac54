/*
 * Fills a caller's buffer and returns how many bytes it wrote; Streams.transfer treats a negative
 * count as end of data.
 */
package net.sourceforge.velrevik.io;

import java.io.IOException;

public interface DataProducer
{
  //===========================================================================
  String getName();
  //===========================================================================
  int produce(
    byte[] buffer
  ) throws IOException;
  //===========================================================================
}
