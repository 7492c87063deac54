/*
 * Turns a text of templates into a Templates object. The input is first split into a list of
 * fields, and that list is then walked in order. A "Template" field opens a block, and an empty
 * field or the end of the list closes it. Inside a block, the Type, Default, Choices and
 * Description fields, including their suffixed variants, are gathered in local state; addTemplate
 * checks that state and stores it in a TemplatesImpl. Parse failures are rethrown with a message
 * prefix that names where they happened, and lesser problems become warnings on the Context.
 */
package net.sourceforge.velrevik.impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.velrevik.Context;
import net.sourceforge.velrevik.ParseException;
import net.sourceforge.velrevik.Template;
import net.sourceforge.velrevik.TemplateType;
import net.sourceforge.velrevik.TemplateTypeParser;
import net.sourceforge.velrevik.Templates;
import net.sourceforge.velrevik.TemplatesConstants;
import net.sourceforge.velrevik.TemplatesParser;
import net.sourceforge.velrevik.control.Description;
import net.sourceforge.velrevik.control.DescriptionParser;
import net.sourceforge.velrevik.control.impl.DescriptionParserImpl;
import net.sourceforge.velrevik.field.Field;
import net.sourceforge.velrevik.field.FieldParser;
import net.sourceforge.velrevik.field.impl.FieldParserImpl;
import net.sourceforge.velrevik.io.DataSource;
import net.sourceforge.velrevik.io.impl.DataStreamSource;

/**
 * Default implementation of <em>TemplatesParser</em>.<br>
 *
 */
public class TemplatesParserImpl implements TemplatesParser, TemplatesConstants {

   /**
    * The internal parsers.
    */
   private FieldParser fieldParser;
   /**
    * Both parsers are created once in the constructor and reused on every call; the state of a
    * single parse lives only in local variables of parseTemplates(List, Context).
    */
   private TemplateTypeParser templateTypeParser;
   private DescriptionParser descriptionParser;

   /**
    * Creates a parser.
    */
   public TemplatesParserImpl() {
      super();

      fieldParser = new FieldParserImpl(true, true, false);
      templateTypeParser = new TemplateTypeParserImpl();
      descriptionParser = new DescriptionParserImpl();
   }

   @Override
   public Templates parseTemplates(String value, Context context) throws ParseException {
      // Null arguments are rejected with IllegalArgumentException, not ParseException.
      if (value == null) {
         throw new IllegalArgumentException("Argument value is null.");
      }
      if (context == null) {
         throw new IllegalArgumentException("Argument context is null.");
      }
      List<Field> fields;
      // The string is encoded to UTF-8 bytes and read through a stream source named "templates".
      // The try-with-resources closes that source before the templates are assembled.
      try (DataSource source = new DataStreamSource(new ByteArrayInputStream(value.getBytes("UTF-8")), "templates", false)) {
         fields = parseFields(source, context);
      }	catch (IOException | UnsupportedCharsetException exc) {
         // This overload does not declare IOException, so I/O and charset failures are turned into
         // a ParseException.
         throw new ParseException("Couldn't parse fields of templates: " + exc.getMessage(), exc);
      }
      return parseTemplates(fields, context);
   }

   @Override
   public Templates parseTemplates(DataSource source, Context context) throws IOException, ParseException {
      // Unlike the String overload, this one lets IOException reach the caller; only the message
      // gets a prefix inside parseFields.
      if (source == null) {
         throw new IllegalArgumentException("Argument source is null.");
      }
      if (context == null) {
         throw new IllegalArgumentException("Argument context is null.");
      }
      List<Field> fields = parseFields(source, context);
      return parseTemplates(fields, context);
   }

   /**
    * Rethrows each failure as the same exception type with a prefix added to its message, and
    * keeps the original as the cause.
    */
   private List<Field> parseFields(DataSource source, Context context) throws IOException, ParseException {
      try {
         return fieldParser.parseFieldsAsList(source, context);
      }
      catch (IOException exc) {
         throw new IOException("Couldn't parse fields of templates: " + exc.getMessage(), exc);
      }
      catch (ParseException exc) {
         throw new ParseException("Couldn't parse fields of templates: " + exc.getMessage(), exc);
      }
   }

   /**
    * A small state machine over the fields, where name == null means no template is open. For
    * example, the fields Template:a, Type:x, (empty), Template:b, Type:y, Choices:p,q give
    * template a with type x, and then template b with type y and choices [p, q]. Template b is
    * added after the loop because no empty field follows it.
    */
   private Templates parseTemplates(List<Field> fields, Context context) throws ParseException {
      String name = null;
      TemplateType type = null;
      Map<String,String> defaultValues = null;
      Map<String,List<String>> choices = null;
      Map<String,Description> descriptions = null;

      TemplatesImpl templates = new TemplatesImpl();

      // Keeps the order in which names were found, so each unsupported field name is warned about
      // only once per parse.
      Set<String> unsupportedFieldNames = new LinkedHashSet<String>();
      try {
         for (Field field : fields) {
            // An empty field closes the current template. Several empty fields in a row, or an
            // empty field before any template, only reset state that is already null.
            if (field.isEmpty()) {
               if (name != null) {
                  addTemplate(context, templates, name, type, defaultValues, choices, descriptions);
               }
               name = null;
               type = null;
               defaultValues = null;
               choices = null;
               descriptions = null;
            }
            else if ("Template".equals(field.getName())) {
               // A second Template field without an empty field between them is an error and is
               // never treated as an implicit close.
               if (name != null) {
                  throw new ParseException("Found template |" + field.getValue() + "| without an empty line between it and the previous template |" + name + "|.");
               }
               type = null;
               defaultValues = null;
               choices = null;
               descriptions = null;
               name = field.getValue();
            }
            else if (name == null) {
               throw new ParseException("Found the field |" + field.getName() + "| without any corresponding template.");
            }
            else if ("Type".equals(field.getName())) {
               // Type may appear only once per template. The later field kinds catch duplicates by
               // key inside their own helpers.
               if (type != null) {
                  throw new ParseException("The field |" + field.getName() + "| exists more the one time in the template |" + name + "|.");
               }

               try {
                  type = templateTypeParser.parseTemplateType(field.getValue(), context);
               }
               catch (ParseException exc) {
                  throw new ParseException("Couldn't parse field |" + field.getName() + "| in the template |" + name + "|: " + exc.getMessage(), exc);
               }
            }
            else if ("Default".equals(field.getName()) || field.getName().startsWith("Default-")) {
               try {
                  defaultValues = parseDefaultValue(defaultValues, field);
               }
               catch (ParseException exc) {
                  throw new ParseException("Couldn't parse field |" + field.getName() + "| in the template |" + name + "|: " + exc.getMessage(), exc);
               }
            }
            else if ("Choices".equals(field.getName()) || field.getName().startsWith("Choices-")) {
               try {
                  choices = parseChoices(context, choices, field);
               }
               catch (ParseException exc) {
                  throw new ParseException("Couldn't parse field |" + field.getName() + "| in the template |" + name + "|: " + exc.getMessage(), exc);
               }
            }
            else if ("Description".equals(field.getName()) || field.getName().startsWith("Description-")) {
               try {
                  descriptions = parseDescription(context, descriptions, field);
               }
               catch (ParseException exc) {
                  throw new ParseException("Couldn't parse field |" + field.getName() + "| in the template |" + name + "|: " + exc.getMessage(), exc);
               }
            }
            else if (!unsupportedFieldNames.contains(field.getName())) {
               context.addWarning(new TemplatesUnsupportFieldNameWarning(field.getName()));
               unsupportedFieldNames.add(field.getName());
            }
         }
         // Needed so that a last template with no empty field after it is still stored.
         if (name != null) {
            addTemplate(context, templates, name, type, defaultValues, choices, descriptions);
         }
         return templates;
      }
      catch (ParseException exc) {
         // Every ParseException raised while walking the fields gets a second, outer prefix on top
         // of the field-level one.
         throw new ParseException("Couldn't parse templates: " + exc.getMessage(), exc);
      }
   }

   private void addTemplate(Context context, TemplatesImpl templates, String name, TemplateType type, Map<String,String> defaultValues, Map<String,List<String>> choices, Map<String,Description> descriptions) throws ParseException {
      // Missing required fields are collected first, so a single exception can list all of them,
      // for example "Missing fields |Type| for template |t|."
      Set<String> missingFieldNames = new LinkedHashSet<String>();

      if (type == null) {
         missingFieldNames.add("Type");
      }
      // Choices are required only for the select and multiselect types. When type is null, neither
      // equals() matches, so only Type is reported.
      if ((templateTypeParser.getTypeSelect().equals(type) || templateTypeParser.getTypeMultiselect().equals(type)) && choices == null) {
         missingFieldNames.add("Choices");
      }
      // A missing untranslated description, the key "", is only a warning. The whole map is then
      // replaced by an empty one, so any suffixed descriptions collected for this template are
      // dropped as well.
      if (descriptions == null || !descriptions.containsKey("")) {
         context.addWarning(new TemplatesMissingFieldWarning(name, "Description"));
         descriptions = new HashMap<String,Description>();
      }

      if (!missingFieldNames.isEmpty()) {
         throw new ParseException("Missing fields " + getFieldNamesAsString(missingFieldNames) + " for template |" + name + "|.");
      }

      // Duplicate names are handled in TemplatesImpl, where they cause a warning instead of an
      // exception.
      templates.addTemplate(name, type, defaultValues, choices, descriptions, context);
   }

   /**
    * Parses the specified field as default value.
    */
   private Map<String,String> parseDefaultValue(Map<String,String> defaultValues, Field field) throws ParseException {
      Map<String,String> map;
      // The map is created when the first Default field of a template is seen and is filled in
      // place for later ones.
      if (defaultValues == null) {
         map = new LinkedHashMap<String,String>();
      }
      else {
         map = defaultValues;
      }

      String name = field.getName();
      // "Default" is stored under the key "", and "Default-de.UTF-8" under the key "de.UTF-8". Any
      // suffix that does not end with ".UTF-8" is rejected.
      if ("Default".equals(name)) {
         name = "";
      }
      else {
         name = name.substring("Default-".length());
         if (!name.endsWith(".UTF-8")) {
            throw new ParseException("Found description |" + field.getName() + "|, but currently only UTF-8 is supported.");
         }

      }

      // A repeated key, such as two plain Default fields in one template, is an error.
      if (map.containsKey(name)) {
         throw new ParseException("The field |" + field.getName() + "| exists more the one time in the template |" + name + "|.");
      }

      map.put(name, field.getValue());
      return map;
   }

   /**
    * Parses the specified field as choices of a selection or multiselection template type.
    */
   private Map<String,List<String>> parseChoices(Context context, Map<String,List<String>> choices, Field field) throws ParseException {
      Map<String,List<String>> map;
      if (choices == null) {
         map = new LinkedHashMap<String,List<String>>();
      }
      else {
         map = choices;
      }

      String name = field.getName();
      if ("Choices".equals(name)) {
         name = "";
      }
      else {
         name = name.substring("Choices-".length());
         // Unlike Default and Description, an unsupported suffix here is only warned about and
         // skipped, and the map is returned unchanged.
         if (!name.endsWith(".UTF-8")) {
            context.addWarning(new TemplatesUnsupportFieldNameWarning(field.getName()));
            return map;
         }
      }

      if (map.containsKey(name)) {
         throw new ParseException("The field |" + field.getName() + "| exists more the one time in the template |" + name + "|.");
      }

      List<String> values = new ArrayList<String>();
      // The value is split on commas and each part is trimmed, so "a, b ,c" gives [a, b, c]. An
      // empty value gives one empty string, because split returns [""] for "".
      for (String part : field.getValue().split(",")) {
         values.add(part.trim());
      }

      map.put(name, values);

      return map;
   }

   /**
    * Parses the specified field as description.
    */
   private Map<String,Description> parseDescription(Context context, Map<String,Description> descriptions, Field field) throws ParseException {
      Map<String,Description> map;
      if (descriptions == null) {
         map = new LinkedHashMap<String,Description>();
      }
      else {
         map = descriptions;
      }

      String name = field.getName();
      if ("Description".equals(name)) {
         name = "";
      }
      else {
         name = name.substring("Description-".length());
         if (!name.endsWith(".UTF-8")) {
            throw new ParseException("Found description |" + field.getName() + "|, but currently only UTF-8 is supported.");
         }

      }

      if (map.containsKey(name)) {
         throw new ParseException("The field |" + field.getName() + "| exists more the one time in the template |" + name + "|.");
      }

      Description description;
      try {
         // The description text is parsed by the description parser into a Description. Its
         // failure is wrapped with the field name before being wrapped again by the caller.
         description = descriptionParser.parseDescription(field.getValue(), context);
      }
      catch (ParseException exc) {
         throw new ParseException("Couldn't parse field |" + field.getName() + "|: " + exc.getMessage(), exc);
      }
      map.put(name, description);
      return map;
   }

   /**
    * Joins the names in set order, each between pipes and separated by ", ", for example "|Type|,
    * |Choices|".
    */
   private String getFieldNamesAsString(Set<String> fieldNames) {
      StringBuilder sb = new StringBuilder();

      for (String fieldName : fieldNames) {
         if (sb.length() > 0) {
            sb.append(", ");
         }
         sb.append('|');
         sb.append(fieldName);
         sb.append('|');
      }

      return sb.toString();
   }

   /**
    * Holds the parsed templates by name and keeps them in the order they were added.
    */
   private class TemplatesImpl implements Templates {

      private Map<String, Template> templates;

      public TemplatesImpl() {
         super();

         templates = new LinkedHashMap<String, Template>();
      }

      @Override
      public List<Template> getTemplates() {
         // Returns a new list on each call, so changing that list does not change the stored
         // templates.
         return new ArrayList<Template>(templates.values());
      }

      public void addTemplate(String name, TemplateType type, Map<String,String> defaultValues, Map<String,List<String>> choices, Map<String,Description> descriptions, Context context) {
         // When a name is repeated, the first template is kept and each later one only produces a
         // warning.
         if (templates.containsKey(name)) {
            context.addWarning(new TemplatesDuplicatedTemplateWarning(name));
         }
         else {
            templates.put(name, new TemplateImpl(name, type, defaultValues, choices, descriptions));
         }
      }
   }

   /**
    * An immutable-by-convention snapshot of one template. The constructor copies the caller's
    * maps, and the getters return those copies directly.
    */
   private class TemplateImpl implements Template {
      private String name;
      private TemplateType type;
      private Map<String, String> defaultValues;
      private Map<String, List<String>> choices;
      private Map<String, Description> descriptions;

      public TemplateImpl(String name, TemplateType type, Map<String,String> defaultValues, Map<String,List<String>> choices, Map<String,Description> descriptions) {
         super();

         this.name = name;
         this.type = type;

         // Missing defaults become an empty map, while missing choices stay null (below), so
         // getChoices can return null for types that need no choices.
         if (defaultValues == null) {
            this.defaultValues = new LinkedHashMap<String, String>();
         }
         else {
            this.defaultValues = new LinkedHashMap<String, String>(defaultValues);
         }

         if (choices == null) {
            this.choices = null;
         }
         else {
            this.choices = new LinkedHashMap<String, List<String>>();
            // Each choice list is copied as well, so the snapshot does not share lists with the
            // maps used while parsing.
            for (Map.Entry<String,List<String>> entry : choices.entrySet()) {
               this.choices.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
            }
         }

         // Only the map is copied here, not the Description values. descriptions is never null at
         // this point, because addTemplate replaces null with an empty map.
         this.descriptions = new LinkedHashMap<String, Description>(descriptions);
      }

      @Override
      public String getName() {
         return name;
      }

      @Override
      public TemplateType getType() {
         return type;
      }

      @Override
      public Map<String, String> getDefaultValue() {
         return defaultValues;
      }

      @Override
      public Map<String, List<String>> getChoices() {
         return choices;
      }

      @Override
      public Map<String, Description> getDescriptions() {
         return descriptions;
      }

   }
}
