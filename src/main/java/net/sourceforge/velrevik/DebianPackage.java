package net.sourceforge.velrevik;

import net.sourceforge.velrevik.control.BinaryControl;

/**
 * What a parser read from a Debian binary package besides its data entries.
 */
public interface DebianPackage {

   /**
    * Data entries aren't kept here; only the parse handler receives them.
    */
   BinaryControl getControl();

   Copyright getCopyright();

   ChangeLog getChangeLog();
}
