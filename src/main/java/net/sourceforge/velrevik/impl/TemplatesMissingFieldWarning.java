package net.sourceforge.velrevik.impl;

import net.sourceforge.velrevik.Warning;

/**
 * Warning for a field that a template lacks.
 */
public class TemplatesMissingFieldWarning implements Warning {

   private String template;
   private String fieldName;

   public TemplatesMissingFieldWarning(String template, String fieldName) {
      super();

      if (template == null) {
         throw new IllegalArgumentException("Argument template is null.");
      }
      if (fieldName == null) {
         throw new IllegalArgumentException("Argument fieldName is null.");
      }
      // Both names are required to be non-null, so the message never reads "null" in place of a
      // template or field name.
      this.template = template;
      this.fieldName = fieldName;
   }

   @Override
   public String getText() {
      // Produces e.g. "Found no field |Description| in template |x|.".
      return "Found no field |" + fieldName + "| in template |" + template + "|.";
   }
}
