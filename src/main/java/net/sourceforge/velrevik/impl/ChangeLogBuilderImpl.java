package net.sourceforge.velrevik.impl;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.sourceforge.velrevik.BuildException;
import net.sourceforge.velrevik.ChangeLog;
import net.sourceforge.velrevik.ChangeLogBuilder;
import net.sourceforge.velrevik.ChangeLogVersionEntry;
import net.sourceforge.velrevik.ChangeLogVersionEntryDetail;
import net.sourceforge.velrevik.Context;
import net.sourceforge.velrevik.control.impl.PackageMaintainerImpl;
import net.sourceforge.velrevik.io.DataTarget;

/**
 * Default implementation of <em>ChangeLogBuilder</em>.<br>
 * Writes each entry as its header, a blank line, each detail followed by a blank line, and the
 * trailer; entries are separated by a blank line.
 */
public class ChangeLogBuilderImpl implements ChangeLogBuilder {

   /**
    * Creates the format of the trailer's date, shared with the parser; it writes in the default
    * time zone.
    */
   static SimpleDateFormat createDateFormat() {
      // A new format per call, since SimpleDateFormat isn't thread-safe; English keeps day and
      // month names independent of the default locale.
      return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
   }

   @Override
   public void buildChangeLog(ChangeLog changeLog, DataTarget target, Context context) throws IOException, BuildException {
      if (changeLog == null) {
         throw new IllegalArgumentException("Argument changeLog is null.");
      }
      if (target == null) {
         throw new IllegalArgumentException("Argument target is null.");
      }
      if (context == null) {
         throw new IllegalArgumentException("Argument context is null.");
      }
      // The log is built in memory, so a BuildException leaves the target untouched.
      StringBuilder sb = new StringBuilder();
      SimpleDateFormat dateFormat = createDateFormat();
      for (ChangeLogVersionEntry entry : changeLog.getEntries()) {
         // Checked per entry before any of its text is appended.
         if (entry.getPackage() == null || entry.getVersion() == null || entry.getUrgency() == null || entry.getMaintainer() == null || entry.getDate() == null) {
            throw new BuildException("Couldn't build change log: an entry lacks its package, version, urgency, maintainer or date.");
         }
         // A blank line goes between entries, never before the first.
         if (sb.length() > 0) {
            sb.append('\n');
         }
         sb.append(entry.getPackage().getName()).append(" (").append(entry.getVersion().getText()).append(')');
         // The parser reads back only headers with at least one distribution.
         for (String distribution : entry.getDistributions()) {
            sb.append(' ').append(distribution);
         }
         // The header ends in "\n\n", leaving the blank line before the details.
         sb.append("; urgency=").append(entry.getUrgency().getText()).append("\n\n");
         for (ChangeLogVersionEntryDetail detail : entry.getDetails()) {
            // Continuation lines are indented by four spaces, and a blank line is written as ".".
            String prefix = "  * ";
            for (String line : detail.getText().split("\n", -1)) {
               // Detail "a\n\nb" gives "  * a", "    ." and "    b"; non-blank lines keep their
               // own spacing.
               sb.append(prefix).append(line.trim().isEmpty() ? "." : line).append('\n');
               prefix = "    ";
            }
            sb.append('\n');
         }
         // Two spaces before the date; the parser's trailer pattern accepts any whitespace there.
         sb.append(" -- ").append(PackageMaintainerImpl.getText(entry.getMaintainer())).append("  ").append(dateFormat.format(entry.getDate())).append('\n');
      }
      Writer writer = new OutputStreamWriter(target.getOutputStream(), StandardCharsets.UTF_8);
      writer.write(sb.toString());
      // Flushed so no buffered characters stay in the writer; the stream isn't closed, so it stays
      // open for the caller.
      writer.flush();
   }
}
