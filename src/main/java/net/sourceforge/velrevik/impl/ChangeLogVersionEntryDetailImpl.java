/*
 * Wraps the text of one change log entry detail, which is fixed at construction and returned
 * unchanged, with no case folding or trimming.
 */
package net.sourceforge.velrevik.impl;

import net.sourceforge.velrevik.ChangeLogVersionEntryDetail;

/**
 * Default implementation of <em>ChangeLogVersionEntryDetail</em>.
 */
public class ChangeLogVersionEntryDetailImpl implements ChangeLogVersionEntryDetail {

   private String text;

   public ChangeLogVersionEntryDetailImpl(String text) {
      super();

      // Rejecting null here means getText never returns null.
      if (text == null) {
         throw new IllegalArgumentException("Argument text is null.");
      }
      this.text = text;
   }

   @Override
   public String getText() {
      return text;
   }
}
