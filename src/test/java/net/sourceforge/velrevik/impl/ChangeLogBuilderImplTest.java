/*
 * Checks that the change-log builder rejects null arguments and writes change-log entries in the
 * expected text layout. A single builder and context are reused throughout, while each successful
 * build gets a fresh in-memory byte stream wrapped in a data target so that its output can be
 * compared as a whole string. Entries are put together from the test-base factory helpers plus a
 * local timestamp parser, added to a change log, built, and then checked for zero context warnings
 * and an exact text match.
 */
package net.sourceforge.velrevik.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sourceforge.velrevik.AbstractDpkgTest;
import net.sourceforge.velrevik.BuildException;
import net.sourceforge.velrevik.ChangeLogBuilder;
import net.sourceforge.velrevik.Context;
import net.sourceforge.velrevik.Warning;
import net.sourceforge.velrevik.io.DataTarget;
import net.sourceforge.velrevik.io.impl.DataStreamTarget;

import org.junit.Assert;
import org.junit.Test;

public class ChangeLogBuilderImplTest extends AbstractDpkgTest {

    /**
     * Day and month names are parsed with the English locale, so the fixed timestamp strings parse
     * the same whatever the default locale is; the pattern matches the trailer timestamp written
     * by the builder.
     */
    private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

    @Test
    public void test() {
        // The same builder instance serves every case below, which also shows that a failed call
        // does not leave it unusable for later builds.
        final ChangeLogBuilder builder = new ChangeLogBuilderImpl();
        ChangeLogImpl changeLog = new ChangeLogImpl();
        // The target writes into this byte array stream, which is how the written change log is
        // read back for the final comparison.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataTarget target = new DataStreamTarget(out, "changelog", false);
        Context context = new ContextImpl();
        try {
            // Each null argument must raise IllegalArgumentException; an IOException or
            // BuildException here means the builder started working before checking its inputs, so
            // it counts as a failure.
            builder.buildChangeLog(null, target, context);
            Assert.fail("Expected an exception, but none was thrown.");
        } catch (final IllegalArgumentException e) {
            // expected
        } catch (final IOException | BuildException e) {
            e.printStackTrace();
            Assert.fail("An unexpected exception was thrown: "
                    + e.getMessage());
        }

        try {
            builder.buildChangeLog(changeLog, null, context);
            Assert.fail("Expected an exception, but none was thrown.");
        } catch (final IllegalArgumentException e) {
            // expected
        } catch (final IOException | BuildException e) {
            e.printStackTrace();
            Assert.fail("An unexpected exception was thrown: "
                    + e.getMessage());
        }

        try {
            builder.buildChangeLog(changeLog, target, null);
            Assert.fail("Expected an exception, but none was thrown.");
        } catch (final IllegalArgumentException e) {
            // expected
        } catch (final IOException | BuildException e) {
            e.printStackTrace();
            Assert.fail("An unexpected exception was thrown: "
                    + e.getMessage());
        }

        // A new change log replaces the empty one used for the argument checks.
        changeLog = new ChangeLogImpl();
        ChangeLogVersionEntryImpl entry = new ChangeLogVersionEntryImpl();
        entry.setPackageName(createPackageName("mypackage"));
        entry.setVersion(createPackageVersion("1.0.0"));
        entry.setDistributions(Arrays.asList("lucid", "precise", "trusty"));
        entry.setUrgency(createChangeLogUrgency("low"));
        // The first detail holds a blank line on purpose, to check how the builder writes an empty
        // line inside a detail.
        entry.addDetail(new ChangeLogVersionEntryDetailImpl(
                "change details\nmore change details\n\nmore change details after an empty line"));
        entry.addDetail(new ChangeLogVersionEntryDetailImpl(
                "even more change details"));
        entry.setMaintainer(createPackageMaintainer("John Doe <j.doe@example.com>"));
        entry.setDate(parseDate("Wed, 04 May 2016 15:05:00 +0200"));
        changeLog.addEntry(entry);

        // A new stream per build keeps earlier output from being mixed into this comparison.
        out = new ByteArrayOutputStream();
        target = new DataStreamTarget(out, "changelog", false);
        try {
            builder.buildChangeLog(changeLog, target, context);
        } catch (final IOException | BuildException e) {
            e.printStackTrace();
            Assert.fail("An unexpected exception was thrown: "
                    + e.getMessage());
        }
        // The context is the one passed to every build, so the count covers every warning the
        // builder has added to it up to this point.
        List<Warning> warnings = context.getWarnings();
        Assert.assertNotNull(warnings);
        Assert.assertEquals(0,  warnings.size());
        // The header is package, version in parentheses, distributions separated by spaces, then
        // "; urgency=" and the level. Each detail starts with "  * ", its further lines are
        // indented by four spaces, and its empty line becomes "    .". A blank line follows every
        // detail, and the trailer is " -- ", the maintainer, two spaces and the timestamp.
        Assert.assertEquals("mypackage (1.0.0) lucid precise trusty; urgency=low\n"
                + "\n"
                + "  * change details\n"
                + "    more change details\n"
                + "    .\n"
                + "    more change details after an empty line\n"
                + "\n"
                + "  * even more change details\n"
                + "\n"
                + " -- John Doe <j.doe@example.com>  Wed, 04 May 2016 15:05:00 +0200\n",
                new String(out.toByteArray()));

        // Second case: two entries in one change log, to check the order and the separation
        // between entries.
        changeLog = new ChangeLogImpl();
        entry = new ChangeLogVersionEntryImpl();
        entry.setPackageName(createPackageName("mypackage"));
        entry.setVersion(createPackageVersion("1.1.0"));
        entry.setDistributions(Arrays.asList("trusty"));
        entry.setUrgency(createChangeLogUrgency("low"));
        entry.addDetail(new ChangeLogVersionEntryDetailImpl(
                "change details\nmore change details"));
        entry.addDetail(new ChangeLogVersionEntryDetailImpl(
                "even more change details"));
        entry.setMaintainer(createPackageMaintainer("John Doe <j.doe@example.com>"));
        entry.setDate(parseDate("Wed, 04 May 2016 15:05:00 +0200"));
        changeLog.addEntry(entry);
        entry = new ChangeLogVersionEntryImpl();
        entry.setPackageName(createPackageName("mypackage"));
        entry.setVersion(createPackageVersion("1.0.0"));
        entry.setDistributions(Arrays.asList("lucid"));
        entry.setUrgency(createChangeLogUrgency("high"));
        entry.addDetail(new ChangeLogVersionEntryDetailImpl(
                "change details"));
        entry.addDetail(new ChangeLogVersionEntryDetailImpl(
                "even more change details"));
        entry.setMaintainer(createPackageMaintainer("John Doe <j.doe@example.com>"));
        entry.setDate(parseDate("Fri, 02 Jan 2015 10:37:00 +0100"));
        changeLog.addEntry(entry);

        out = new ByteArrayOutputStream();
        target = new DataStreamTarget(out, "changelog", false);
        try {
            builder.buildChangeLog(changeLog, target, context);
        } catch (final IOException | BuildException e) {
            e.printStackTrace();
            Assert.fail("An unexpected exception was thrown: "
                    + e.getMessage());
        }
        warnings = context.getWarnings();
        Assert.assertNotNull(warnings);
        Assert.assertEquals(0,  warnings.size());
        // Entries come out in the order they were added, with one blank line between one trailer
        // and the next header. A detail with no empty line gets no "." line.
        Assert.assertEquals("mypackage (1.1.0) trusty; urgency=low\n"
                + "\n"
                + "  * change details\n"
                + "    more change details\n"
                + "\n"
                + "  * even more change details\n"
                + "\n"
                + " -- John Doe <j.doe@example.com>  Wed, 04 May 2016 15:05:00 +0200\n"
                + "\n"
                + "mypackage (1.0.0) lucid; urgency=high\n"
                + "\n"
                + "  * change details\n"
                + "\n"
                + "  * even more change details\n"
                + "\n"
                + " -- John Doe <j.doe@example.com>  Fri, 02 Jan 2015 10:37:00 +0100\n",
                new String(out.toByteArray()));
    }

    /**
     * Turns the fixed timestamp text into a Date for the entry, failing the test rather than
     * throwing a checked exception.
     */
    private Date parseDate(final String value) {
        try {
            return TIMESTAMP_FORMAT.parse(value);
        } catch (final ParseException e) {
            e.printStackTrace();
            Assert.fail("Couldn't prepare timestamp |" + value + "|: "
                    + e.getMessage());
            // Assert.fail always throws, so this return only satisfies the compiler.
            return null;
        }
    }

}
