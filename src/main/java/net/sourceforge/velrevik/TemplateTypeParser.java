package net.sourceforge.velrevik;

/**
 * Reads the type of a debconf template and names the types that need choices.
 */
public interface TemplateTypeParser {

   /**
    * Throws ParseException for a value that names no known type.
    */
   TemplateType parseTemplateType(String value, Context context) throws ParseException;

   TemplateType getTypeSelect();

   TemplateType getTypeMultiselect();
}
