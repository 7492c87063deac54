package net.sourceforge.velrevik.impl;

import net.sourceforge.velrevik.Warning;

/**
 * Warning for a template whose name an earlier template already has.
 */
public class TemplatesDuplicatedTemplateWarning implements Warning {

   private String template;

   public TemplatesDuplicatedTemplateWarning(String template) {
      super();

      if (template == null) {
         throw new IllegalArgumentException("Argument template is null.");
      }
      // Null is refused, so the message never shows "null" in place of the template name.
      this.template = template;
   }

   @Override
   public String getText() {
      // Produces e.g. "Found duplicated template |x| in templates.".
      return "Found duplicated template |" + template + "| in templates.";
   }
}
