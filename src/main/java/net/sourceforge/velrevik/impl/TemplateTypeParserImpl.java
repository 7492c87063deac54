/*
 * Maps the text of a debconf template type to one of a fixed set of TemplateType objects, built
 * once in a static initialiser and shared by every instance. Parsing trims the value and looks it
 * up; unknown text is a ParseException that lists the known types in the order they were
 * registered. The select and multiselect accessors return these same shared objects, so the same
 * type text always yields the same object.
 */
package net.sourceforge.velrevik.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sourceforge.velrevik.Context;
import net.sourceforge.velrevik.ParseException;
import net.sourceforge.velrevik.TemplateType;
import net.sourceforge.velrevik.TemplateTypeParser;
import net.sourceforge.velrevik.TemplatesConstants;

/**
 * Default implementation of <em>TemplateTypeParser</em>: knows the debconf types, each one
 * instance shared by all parsers.
 */
public class TemplateTypeParserImpl implements TemplateTypeParser, TemplatesConstants {

   /**
    * Insertion-ordered so that the error message lists the types in the order they were
    * registered; filled only by the static block.
    */
   private static final Map<String, TemplateType> TYPES = new LinkedHashMap<String, TemplateType>();

   static {
      for (String text : new String[] { TYPE_STRING, TYPE_PASSWORD, TYPE_BOOLEAN, TYPE_SELECT, TYPE_MULTISELECT, TYPE_NOTE, TYPE_TEXT, TYPE_TITLE, TYPE_ERROR }) {
         TYPES.put(text, new TemplateTypeImpl(text));
      }
   }

   @Override
   public TemplateType parseTemplateType(String value, Context context) throws ParseException {
      if (value == null) {
         throw new IllegalArgumentException("Argument value is null.");
      }
      if (context == null) {
         throw new IllegalArgumentException("Argument context is null.");
      }
      // Surrounding whitespace is ignored, but case is not: the boolean type's text padded with
      // spaces still matches, while the same text in another case does not.
      TemplateType type = TYPES.get(value.trim());
      if (type == null) {
         // The message shows the value as given, before trimming.
         throw new ParseException("Found unknown template type |" + value + "|; known types are " + TYPES.keySet() + ".");
      }
      return type;
   }

   @Override
   public TemplateType getTypeSelect() {
      return TYPES.get(TYPE_SELECT);
   }

   @Override
   public TemplateType getTypeMultiselect() {
      return TYPES.get(TYPE_MULTISELECT);
   }

   private static class TemplateTypeImpl implements TemplateType {

      private String text;

      public TemplateTypeImpl(String text) {
         super();

         this.text = text;
      }

      @Override
      public String getText() {
         return text;
      }
   }
}
