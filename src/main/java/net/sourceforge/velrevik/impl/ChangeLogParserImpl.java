/*
 * Reads a UTF-8 change log line by line into a ChangeLogImpl. While entry is null, a non-blank
 * line must be a header; inside an entry each line is a trailer, a blank line, an item start or an
 * indented continuation, and anything else is an error. The pending item collects in detail and is
 * flushed by addDetail at a blank line, a new item or the trailer, when the finished entry is
 * added.
 */
package net.sourceforge.velrevik.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.velrevik.ChangeLog;
import net.sourceforge.velrevik.ChangeLogParser;
import net.sourceforge.velrevik.Context;
import net.sourceforge.velrevik.ParseException;
import net.sourceforge.velrevik.control.impl.PackageMaintainerImpl;
import net.sourceforge.velrevik.control.impl.PackageNameImpl;
import net.sourceforge.velrevik.control.impl.PackageVersionImpl;
import net.sourceforge.velrevik.io.DataSource;

/**
 * Default implementation of <em>ChangeLogParser</em>.<br>
 * An entry runs from its header to its trailer. Inside it an item starts with "  * ", continues in
 * indented lines (a line "." stands for an empty line) and ends at a blank line, the next item or
 * the trailer.
 */
public class ChangeLogParserImpl implements ChangeLogParser {

   /**
    * Groups: package, version inside the parentheses, one or more distributions separated by
    * whitespace and free of ';', then everything after the ';'. For "mypackage (1.0.0) lucid
    * precise; urgency=low" they are "mypackage", "1.0.0", " lucid precise" and " urgency=low".
    */
   private static final Pattern HEADER = Pattern.compile("(\\S+) \\((\\S+)\\)((?:\\s+[^\\s;]+)+)\\s*;(.*)");
   /**
    * Group 1 runs greedily up to the last '>' that whitespace follows; group 2 is the date from
    * its first non-space character on.
    */
   private static final Pattern TRAILER = Pattern.compile(" -- (.+>)\\s+(\\S.*)");

   @Override
   public ChangeLog parseChangeLog(DataSource source, Context context) throws IOException, ParseException {
      if (source == null) {
         throw new IllegalArgumentException("Argument source is null.");
      }
      if (context == null) {
         throw new IllegalArgumentException("Argument context is null.");
      }
      BufferedReader reader = new BufferedReader(new InputStreamReader(source.getInputStream(), StandardCharsets.UTF_8));
      ChangeLogImpl changeLog = new ChangeLogImpl();
      ChangeLogVersionEntryImpl entry = null;
      int entryLineNumber = 0;
      StringBuilder detail = null;
      int lineNumber = 0;
      String line;
      while ((line = reader.readLine()) != null) {
         lineNumber++;
         if (entry == null) {
            if (!line.trim().isEmpty()) {
               entry = parseHeader(line, lineNumber);
               entryLineNumber = lineNumber;
            }
         }
         else if (line.startsWith(" -- ")) {
            // A trailer also starts with a space, so this test has to come before the
            // indented-line branch; the pending item is flushed first so it lands in this entry.
            addDetail(entry, detail);
            detail = null;
            parseTrailer(entry, line, lineNumber);
            changeLog.addEntry(entry);
            entry = null;
         }
         else if (line.trim().isEmpty()) {
            // A blank line closes the pending item; further blank lines find detail null and add
            // nothing.
            addDetail(entry, detail);
            detail = null;
         }
         else if (line.startsWith("  * ")) {
            addDetail(entry, detail);
            // The four characters of the marker are cut; the rest of the line is kept as it is.
            detail = new StringBuilder(line.substring(4));
         }
         else if (Character.isWhitespace(line.charAt(0))) {
            // Up to four spaces of indentation are dropped, so deeper lines keep the rest.
            int indent = 0;
            // Example: "      text" (six spaces) becomes "  text"; tabs are not counted, so a
            // tab-indented line keeps its tab. charAt(0) above is safe because blank lines were
            // handled earlier.
            while (indent < 4 && indent < line.length() && line.charAt(indent) == ' ') {
               indent++;
            }
            String text = line.substring(indent);
            // An indented line after a blank line starts a new item of its own, trimmed.
            if (detail == null) {
               detail = new StringBuilder(text.trim());
            }
            else {
               detail.append('\n').append(".".equals(text) ? "" : text);
            }
         }
         else {
            throw new ParseException("Couldn't parse change log: line " + lineNumber + " |" + line + "| comes before the trailer line of the entry in line " + entryLineNumber + ".");
         }
      }
      if (entry != null) {
         // Reached when the input ends inside an entry, such as after a header without its
         // trailer.
         throw new ParseException("Couldn't parse change log: the entry in line " + entryLineNumber + " has no trailer line.");
      }
      return changeLog;
   }

   /**
    * Reads "mypackage (1.0.0) lucid precise; urgency=low".
    */
   private ChangeLogVersionEntryImpl parseHeader(String line, int lineNumber) throws ParseException {
      Matcher matcher = HEADER.matcher(line);
      if (!matcher.matches()) {
         throw new ParseException("Couldn't parse change log: line " + lineNumber + " |" + line + "| isn't a header of the form |package (version) distributions; urgency=value|.");
      }
      ChangeLogVersionEntryImpl entry = new ChangeLogVersionEntryImpl();
      entry.setPackageName(new PackageNameImpl(matcher.group(1)));
      entry.setVersion(new PackageVersionImpl(matcher.group(2)));
      entry.setDistributions(Arrays.asList(matcher.group(3).trim().split("\\s+")));
      // Keys are matched case-insensitively and other keys are ignored; if urgency appears twice,
      // the last one wins.
      for (String keyValue : matcher.group(4).split(",")) {
         String[] parts = keyValue.split("=", 2);
         if (parts.length == 2 && "urgency".equalsIgnoreCase(parts[0].trim())) {
            entry.setUrgency(new ChangeLogUrgencyImpl(parts[1].trim()));
         }
      }
      if (entry.getUrgency() == null) {
         throw new ParseException("Couldn't parse change log: the header in line " + lineNumber + " |" + line + "| has no urgency.");
      }
      return entry;
   }

   /**
    * Reads " -- John Doe &lt;j.doe@example.com&gt;  Wed, 04 May 2016 15:05:00 +0200".
    */
   private void parseTrailer(ChangeLogVersionEntryImpl entry, String line, int lineNumber) throws ParseException {
      Matcher matcher = TRAILER.matcher(line);
      if (!matcher.matches()) {
         throw new ParseException("Couldn't parse change log: line " + lineNumber + " |" + line + "| isn't a trailer of the form | -- Name <address>  date|.");
      }
      try {
         entry.setMaintainer(PackageMaintainerImpl.parsePackageMaintainer(matcher.group(1)));
         // The date is read with the builder's own format, so a change log this library wrote
         // reads back; the Z pattern takes the written offset, such as +0200.
         entry.setDate(ChangeLogBuilderImpl.createDateFormat().parse(matcher.group(2)));
      }
      catch (ParseException | java.text.ParseException exc) {
         // The maintainer's and the date's ParseException are both rewrapped with the line,
         // keeping the original as cause.
         throw new ParseException("Couldn't parse change log: trailer in line " + lineNumber + " |" + line + "|: " + exc.getMessage(), exc);
      }
   }

   private void addDetail(ChangeLogVersionEntryImpl entry, StringBuilder detail) {
      // Does nothing when no item is pending, so callers can flush at every blank line, item start
      // and trailer.
      if (detail != null) {
         entry.addDetail(new ChangeLogVersionEntryDetailImpl(detail.toString()));
      }
   }
}
