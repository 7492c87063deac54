/*
 * Keeps change log entries in a list in the order addEntry receives them, rejecting null.
 */
package net.sourceforge.velrevik.impl;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.velrevik.ChangeLog;
import net.sourceforge.velrevik.ChangeLogVersionEntry;

/**
 * Default implementation of <em>ChangeLog</em>: keeps the entries in the order they were added.
 */
public class ChangeLogImpl implements ChangeLog {

   private List<ChangeLogVersionEntry> entries;

   public ChangeLogImpl() {
      super();

      entries = new ArrayList<ChangeLogVersionEntry>();
   }

   public void addEntry(ChangeLogVersionEntry entry) {
      if (entry == null) {
         throw new IllegalArgumentException("Argument entry is null.");
      }
      entries.add(entry);
   }

   @Override
   public List<ChangeLogVersionEntry> getEntries() {
      // Returns a copy, so a caller changing the returned list leaves the stored entries
      // unchanged; the entry objects themselves are shared.
      return new ArrayList<ChangeLogVersionEntry>(entries);
   }
}
