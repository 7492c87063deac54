package net.sourceforge.velrevik.impl;

import net.sourceforge.velrevik.Warning;

/**
 * Warning for unsupported field names in templates.
 *
 */
public class TemplatesUnsupportFieldNameWarning implements Warning {

   private String fieldName;

   /**
    * Creates the warning.
    *
    * @param fieldName the name of the unsupported field.
    */
   public TemplatesUnsupportFieldNameWarning(String fieldName) {
      super();

      // Rejecting null here keeps getText from ever printing "null" as the field name.
      if (fieldName == null) {
         throw new IllegalArgumentException("Argument fieldName is null.");
      }
      this.fieldName = fieldName;
   }

   @Override
   public String getText() {
      // Produces e.g. "Found unsupported field name |X| in templates.".
      StringBuilder sb = new StringBuilder();
      sb.append("Found unsupported field name |");
      sb.append(fieldName);
      sb.append("| in templates.");
      return sb.toString();
   }

}
