/*
 * Receives data block by block: consume gets a buffer plus the count of valid bytes in it, and
 * getName labels the consumer in error messages.
 */
package net.sourceforge.velrevik.io;

import java.io.IOException;

public interface DataConsumer
{
  //===========================================================================
  String getName();
  //===========================================================================
  void consume(
    byte[] buffer,
    int    length
  ) throws IOException;
  //===========================================================================
}
