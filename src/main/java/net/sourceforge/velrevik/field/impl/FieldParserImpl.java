package net.sourceforge.velrevik.field.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.velrevik.Context;
import net.sourceforge.velrevik.ParseException;
import net.sourceforge.velrevik.field.Field;
import net.sourceforge.velrevik.field.FieldParser;
import net.sourceforge.velrevik.io.DataSource;

/**
 * Default implementation of <em>FieldParser</em>.<br>
 * Reads "Name: value" lines in UTF-8; a line that starts with a space or tab continues the value
 * of the field before it, joined by '\n' and less its first character.
 */
public class FieldParserImpl implements FieldParser {

   private boolean emptyLinesAllowed;
   private boolean emptyLinesReturned;
   private boolean duplicatedNamesRejected;

   /**
    * Creates a parser.
    *
    * @param emptyLinesAllowed whether blank lines may stand between fields; else they are an error.
    * @param emptyLinesReturned whether each blank line comes back as an empty field.
    * @param duplicatedNamesRejected whether a name that stands twice between blank lines is an error.
    */
   public FieldParserImpl(boolean emptyLinesAllowed, boolean emptyLinesReturned, boolean duplicatedNamesRejected) {
      super();

      this.emptyLinesAllowed = emptyLinesAllowed;
      this.emptyLinesReturned = emptyLinesReturned;
      this.duplicatedNamesRejected = duplicatedNamesRejected;
   }

   @Override
   public List<Field> parseFieldsAsList(DataSource source, Context context) throws IOException, ParseException {
      if (source == null) {
         throw new IllegalArgumentException("Argument source is null.");
      }
      if (context == null) {
         throw new IllegalArgumentException("Argument context is null.");
      }
      BufferedReader reader = new BufferedReader(new InputStreamReader(source.getInputStream(), StandardCharsets.UTF_8));
      List<Field> fields = new ArrayList<Field>();
      // Cleared at each blank line, so duplicates count only within one paragraph.
      Set<String> names = new HashSet<String>();
      // name and value are null together whenever no field is pending.
      String name = null;
      StringBuilder value = null;
      int lineNumber = 0;
      String line;
      while ((line = reader.readLine()) != null) {
         lineNumber++;
         // Whitespace-only lines count as blank and end the paragraph.
         if (line.trim().isEmpty()) {
            if (!emptyLinesAllowed) {
               throw new ParseException("Found empty line " + lineNumber + " in |" + source.getName() + "|.");
            }
            // The pending field goes in before the empty field, so file order is kept.
            addField(fields, name, value);
            name = null;
            value = null;
            names.clear();
            if (emptyLinesReturned) {
               fields.add(new FieldImpl(null, null));
            }
         }
         else if (line.charAt(0) == ' ' || line.charAt(0) == '\t') {
            // A continuation needs a pending field; at the start or after a blank line there is
            // none.
            if (name == null) {
               throw new ParseException("Found continuation line " + lineNumber + " |" + line + "| without a field in |" + source.getName() + "|.");
            }
            // Only the first character goes, so "Description: a" then "  b" gives "a\n b".
            value.append('\n').append(line.substring(1));
         }
         else {
            int index = line.indexOf(':');
            // Rejects lines with no colon (-1) and lines with an empty name (0).
            if (index < 1) {
               throw new ParseException("Found line " + lineNumber + " |" + line + "| that isn't of the form |Name: value| in |" + source.getName() + "|.");
            }
            // The previous field is complete once a new name starts.
            addField(fields, name, value);
            name = line.substring(0, index).trim();
            // Trimmed, so "Name:   x  " gives "x"; continuation lines aren't trimmed.
            value = new StringBuilder(line.substring(index + 1).trim());
            // add runs first, so the name is recorded even when duplicates are allowed.
            if (!names.add(name) && duplicatedNamesRejected) {
               throw new ParseException("Found field |" + name + "| a second time in line " + lineNumber + " of |" + source.getName() + "|.");
            }
         }
      }
      // The last field has no following line to end it, so it is added here.
      addField(fields, name, value);
      return fields;
   }

   private void addField(List<Field> fields, String name, StringBuilder value) {
      if (name != null) {
         fields.add(new FieldImpl(name, value.toString()));
      }
   }

   /**
    * One field; name and value are null for an empty field.
    */
   private static class FieldImpl implements Field {

      private String name;
      private String value;

      public FieldImpl(String name, String value) {
         super();

         this.name = name;
         this.value = value;
      }

      @Override
      public String getName() {
         return name;
      }

      @Override
      public String getValue() {
         return value;
      }

      @Override
      public boolean isEmpty() {
         return name == null;
      }
   }
}
