/*
 * Pairs a closeable swap with a DataTarget and a DataSource, each obtained through a getter that
 * may throw IOException.
 */
package net.sourceforge.velrevik.io;

import java.io.Closeable;
import java.io.IOException;

public interface DataSwap
  extends Closeable
{
  //===========================================================================
  DataTarget getTarget()
    throws IOException;
  //===========================================================================
  DataSource getSource()
    throws IOException;
  //===========================================================================
}
