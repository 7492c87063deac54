package net.sourceforge.velrevik;

import java.util.List;

/**
 * A Debian change log: its version entries, the newest first.
 */
public interface ChangeLog {

   /**
    * The builder writes entries in list order, so the newest goes first.
    */
   List<ChangeLogVersionEntry> getEntries();
}
