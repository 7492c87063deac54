package net.sourceforge.velrevik.impl;

import java.util.Locale;

import net.sourceforge.velrevik.ChangeLogUrgency;

/**
 * Default implementation of <em>ChangeLogUrgency</em>; the urgency is kept in lower case, so "HIGH"
 * gives "high".
 */
public class ChangeLogUrgencyImpl implements ChangeLogUrgency {

   private String text;

   public ChangeLogUrgencyImpl(String text) {
      super();

      if (text == null) {
         throw new IllegalArgumentException("Argument text is null.");
      }
      // Locale.ENGLISH keeps the lower-casing independent of the default locale, which could map
      // some letters differently.
      this.text = text.toLowerCase(Locale.ENGLISH);
   }

   @Override
   public String getText() {
      return text;
   }
}
