package net.sourceforge.velrevik;

/**
 * The type of a debconf template, such as "string" or "select".
 */
public interface TemplateType {

   /**
    * Compare types by this text; TemplatesConstants lists the known names.
    */
   String getText();
}
