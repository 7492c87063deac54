/*
 * Declares a single callback, closed, whose implementations may report failure by throwing an
 * IOException.
 */
package net.sourceforge.velrevik.io;

import java.io.IOException;

public interface CloseHandler
{
  //===========================================================================
  void closed()
    throws IOException;
  //===========================================================================
}
