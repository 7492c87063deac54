package net.sourceforge.velrevik;

/**
 * The names of the debconf template types, shared by the templates classes.
 */
public interface TemplatesConstants {

   String TYPE_STRING = "string";
   String TYPE_PASSWORD = "password";
   String TYPE_BOOLEAN = "boolean";
   /**
    * Select and multiselect are the types whose templates need choices.
    */
   String TYPE_SELECT = "select";
   String TYPE_MULTISELECT = "multiselect";
   String TYPE_NOTE = "note";
   String TYPE_TEXT = "text";
   String TYPE_TITLE = "title";
   String TYPE_ERROR = "error";
}
