/*
 * Splits a Description field value at '\n' into the trimmed first line as the synopsis and the
 * remaining lines as the extended description, and returns both in the private DescriptionImpl.
 */
package net.sourceforge.velrevik.control.impl;

import net.sourceforge.velrevik.Context;
import net.sourceforge.velrevik.ParseException;
import net.sourceforge.velrevik.control.Description;
import net.sourceforge.velrevik.control.DescriptionParser;

/**
 * Default implementation of <em>DescriptionParser</em>.<br>
 * The value's first line is the synopsis, the other lines the extended description, where a
 * line that is only "." stands for an empty line.
 */
public class DescriptionParserImpl implements DescriptionParser {

   @Override
   public Description parseDescription(String value, Context context) throws ParseException {
      if (value == null) {
         throw new IllegalArgumentException("Argument value is null.");
      }
      if (context == null) {
         throw new IllegalArgumentException("Argument context is null.");
      }
      // The limit -1 keeps trailing empty strings, so a value ending in '\n' adds an empty last
      // line to the extended description.
      String[] lines = value.split("\n", -1);
      // An empty value, or one whose first line is blank, has no synopsis and is rejected.
      if (lines[0].trim().isEmpty()) {
         throw new ParseException("The description |" + value + "| has no synopsis.");
      }
      StringBuilder sb = new StringBuilder();
      for (int i = 1; i < lines.length; i++) {
         if (i > 1) {
            sb.append('\n');
         }
         // Example: "Tool\n Does things.\n .\n More." gives the synopsis "Tool" and the extended
         // description " Does things.\n\n More."; other lines keep their leading space, and a
         // one-line value gives "".
         if (!".".equals(lines[i].trim())) {
            sb.append(lines[i]);
         }
      }
      return new DescriptionImpl(lines[0].trim(), sb.toString());
   }

   private static class DescriptionImpl implements Description {

      private String synopsis;
      private String extendedDescription;

      public DescriptionImpl(String synopsis, String extendedDescription) {
         super();

         this.synopsis = synopsis;
         this.extendedDescription = extendedDescription;
      }

      @Override
      public String getSynopsis() {
         return synopsis;
      }

      @Override
      public String getExtendedDescription() {
         return extendedDescription;
      }
   }
}
