/*
 * Checks that the change-log parser rejects null arguments and turns change-log text into entries
 * with the expected package, version, distributions, urgency, details, maintainer and date.
 * Sources are built from lists of lines by the test-base helper and parsed with one parser and one
 * shared context. The first input is exactly the text the builder test expects the builder to
 * write, so the two tests together cover a round trip. The second input has irregular blank lines
 * and an upper-case urgency, which checks that the parser accepts them.
 */
package net.sourceforge.velrevik.impl;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sourceforge.velrevik.AbstractDpkgTest;
import net.sourceforge.velrevik.ChangeLog;
import net.sourceforge.velrevik.ChangeLogParser;
import net.sourceforge.velrevik.ChangeLogVersionEntry;
import net.sourceforge.velrevik.ChangeLogVersionEntryDetail;
import net.sourceforge.velrevik.Context;
import net.sourceforge.velrevik.ParseException;
import net.sourceforge.velrevik.Warning;
import net.sourceforge.velrevik.io.DataSource;

import org.junit.Assert;
import org.junit.Test;

public class ChangeLogParserImplTest extends AbstractDpkgTest {

    /**
     * Expected dates come from the same text through this format, so the comparison is of instants
     * with the zone offset taken into account, not of strings.
     */
    private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

    @Test
    public void testParseChangeLog() {
        // The same parser instance is reused for every call below.
        final ChangeLogParser parser = new ChangeLogParserImpl();
        // A source holding one empty line is enough here because it is only used for the
        // null-context check, where parsing must not begin.
        DataSource source = createSource(Arrays.asList(""), "copyright");
        ChangeLog changeLog;
        Context context = new ContextImpl();
        try {
            // Each null argument must raise IllegalArgumentException before any reading; a
            // ParseException or IOException counts as a failure.
            parser.parseChangeLog(null, context);
            Assert.fail("Expected an exception, but none was thrown.");
        } catch (final IllegalArgumentException e) {
            // expected
        } catch (final ParseException | IOException e) {
            e.printStackTrace();
            Assert.fail("An unexpected exception was thrown: "
                    + e.getMessage());
            // Assert.fail always throws; the return statements after it in this method keep the
            // compiler's flow analysis satisfied.
            return;
        }

        try {
            parser.parseChangeLog(source, null);
            Assert.fail("Expected an exception, but none was thrown.");
        } catch (final IllegalArgumentException e) {
            // expected
        } catch (final ParseException | IOException e) {
            e.printStackTrace();
            Assert.fail("An unexpected exception was thrown: "
                    + e.getMessage());
            return;
        }

        // A single well-formed entry: the header, a blank line, two starred details where the
        // first has indented continuation lines and a "." line, and the trailer.
        source = createSource(Arrays.asList(
            "mypackage (1.0.0) lucid precise trusty; urgency=low",
            "",
            "  * change details",
            "    more change details",
            "    .",
            "    more change details after an empty line",
            "",
            "  * even more change details",
            "",
            " -- John Doe <j.doe@example.com>  Wed, 04 May 2016 15:05:00 +0200"
        ), "copyright");
        try {
            changeLog = parser.parseChangeLog(source, context);
        } catch (final ParseException | IOException e) {
            e.printStackTrace();
            Assert.fail("An unexpected exception was thrown: "
                    + e.getMessage());
            // Without this return, changeLog would not be definitely assigned at its uses below,
            // because the compiler does not know that fail throws.
            return;
        }
        // The parser must report no warnings to the context for well-formed input.
        List<Warning> warnings = context.getWarnings();
        Assert.assertNotNull(warnings);
        Assert.assertEquals(0,  warnings.size());

        Assert.assertNotNull(changeLog);
        List<ChangeLogVersionEntry> entries = changeLog.getEntries();
        Assert.assertNotNull(entries);
        // One header and one trailer give exactly one entry.
        Assert.assertEquals(1,  entries.size());
        ChangeLogVersionEntry entry = entries.get(0);
        Assert.assertNotNull(entry);
        Assert.assertNotNull(entry.getPackage());
        Assert.assertEquals("mypackage",  entry.getPackage().getName());
        Assert.assertNotNull(entry.getVersion());
        Assert.assertEquals("1.0.0",  entry.getVersion().getText());
        List<String> distributions = entry.getDistributions();
        Assert.assertNotNull(distributions);
        Assert.assertEquals(3,  distributions.size());
        // Distributions keep the order in which they appear in the header.
        Assert.assertEquals("lucid",  distributions.get(0));
        Assert.assertEquals("precise",  distributions.get(1));
        Assert.assertEquals("trusty",  distributions.get(2));
        Assert.assertNotNull(entry.getUrgency());
        Assert.assertEquals("low",  entry.getUrgency().getText());
        List<ChangeLogVersionEntryDetail> details = entry
                .getDetails();
        Assert.assertNotNull(details);
        Assert.assertEquals(2,  details.size());
        ChangeLogVersionEntryDetail detail = details.get(0);
        Assert.assertNotNull(detail);
        // The parsed detail text drops the "  * " and four-space indents, joins the lines with
        // "\n" and turns the "." line back into an empty line. That gives the same string the
        // builder test puts into its detail.
        Assert.assertEquals("change details\nmore change details\n\nmore change details after an empty line", detail.getText());
        detail = details.get(1);
        Assert.assertNotNull(detail);
        Assert.assertEquals("even more change details", detail.getText());
        Assert.assertNotNull(entry.getMaintainer());
        // The maintainer text is split into a name and an address; the angle brackets and the
        // space before them belong to neither.
        Assert.assertEquals("John Doe",  entry.getMaintainer().getName());
        Assert.assertEquals("j.doe@example.com",  entry.getMaintainer().getAddress());
        Assert.assertNotNull(entry.getDate());
        Assert.assertEquals(parseDate("Wed, 04 May 2016 15:05:00 +0200"),  entry.getDate());

        // The second entry has no blank line after its header, two blank lines between its details
        // and no blank line before its trailer; its urgency is written in upper case.
        source = createSource(Arrays.asList(
            "mypackage (1.1.0) trusty; urgency=low",
            "",
            "  * change details",
            "    more change details",
            "",
            "  * even more change details",
            "",
            " -- John Doe <j.doe@example.com>  Wed, 04 May 2016 15:05:00 +0200",
            "",
            "mypackage (1.0.0) lucid; urgency=HIGH",
            "  * change details",
            "",
            "",
            "  * even more change details",
            " -- John Doe <j.doe@example.com>  Fri, 02 Jan 2015 10:37:00 +0100"
        ), "copyright");
        try {
            changeLog = parser.parseChangeLog(source, context);
        } catch (final ParseException | IOException e) {
            e.printStackTrace();
            Assert.fail("An unexpected exception was thrown: "
                    + e.getMessage());
            return;
        }
        // Irregular blank lines and upper-case urgency must not produce warnings.
        warnings = context.getWarnings();
        Assert.assertNotNull(warnings);
        Assert.assertEquals(0,  warnings.size());

        Assert.assertNotNull(changeLog);
        entries = changeLog.getEntries();
        Assert.assertNotNull(entries);
        // The blank line between the first trailer and the second header separates the entries,
        // and they are returned in file order.
        Assert.assertEquals(2,  entries.size());
        entry = entries.get(0);
        Assert.assertNotNull(entry);
        Assert.assertNotNull(entry.getPackage());
        Assert.assertEquals("mypackage",  entry.getPackage().getName());
        Assert.assertNotNull(entry.getVersion());
        Assert.assertEquals("1.1.0",  entry.getVersion().getText());
        distributions = entry.getDistributions();
        Assert.assertNotNull(distributions);
        Assert.assertEquals(1,  distributions.size());
        Assert.assertEquals("trusty",  distributions.get(0));
        Assert.assertNotNull(entry.getUrgency());
        Assert.assertEquals("low",  entry.getUrgency().getText());
        details = entry
                .getDetails();
        Assert.assertNotNull(details);
        Assert.assertEquals(2,  details.size());
        detail = details.get(0);
        Assert.assertNotNull(detail);
        // A detail without a "." line comes back as its lines joined by a single "\n".
        Assert.assertEquals("change details\nmore change details", detail.getText());
        detail = details.get(1);
        Assert.assertNotNull(detail);
        Assert.assertEquals("even more change details", detail.getText());
        Assert.assertNotNull(entry.getMaintainer());
        Assert.assertEquals("John Doe",  entry.getMaintainer().getName());
        Assert.assertEquals("j.doe@example.com",  entry.getMaintainer().getAddress());
        Assert.assertNotNull(entry.getDate());
        Assert.assertEquals(parseDate("Wed, 04 May 2016 15:05:00 +0200"),  entry.getDate());
        entry = entries.get(1);
        Assert.assertNotNull(entry);
        Assert.assertNotNull(entry.getPackage());
        Assert.assertEquals("mypackage",  entry.getPackage().getName());
        Assert.assertNotNull(entry.getVersion());
        Assert.assertEquals("1.0.0",  entry.getVersion().getText());
        distributions = entry.getDistributions();
        Assert.assertNotNull(distributions);
        Assert.assertEquals(1,  distributions.size());
        Assert.assertEquals("lucid",  distributions.get(0));
        Assert.assertNotNull(entry.getUrgency());
        // "HIGH" in the input comes back as "high", so the urgency text is lower-cased when
        // parsed.
        Assert.assertEquals("high",  entry.getUrgency().getText());
        details = entry.getDetails();
        Assert.assertNotNull(details);
        Assert.assertEquals(2,  details.size());
        detail = details.get(0);
        Assert.assertNotNull(detail);
        // The two blank lines between details add nothing to the texts; each detail ends where the
        // next "  * " begins.
        Assert.assertEquals("change details", detail.getText());
        detail = details.get(1);
        Assert.assertNotNull(detail);
        Assert.assertEquals("even more change details", detail.getText());
        Assert.assertNotNull(entry.getMaintainer());
        Assert.assertEquals("John Doe",  entry.getMaintainer().getName());
        Assert.assertEquals("j.doe@example.com",  entry.getMaintainer().getAddress());
        Assert.assertNotNull(entry.getDate());
        Assert.assertEquals(parseDate("Fri, 02 Jan 2015 10:37:00 +0100"),  entry.getDate());
    }

    /**
     * Converts expected timestamp text to a Date, failing the test on bad input; the JDK
     * ParseException is written out in full because the imported ParseException is the library's
     * own type.
     */
    private Date parseDate(final String value) {
        try {
            return TIMESTAMP_FORMAT.parse(value);
        } catch (final java.text.ParseException e) {
            e.printStackTrace();
            Assert.fail("Couldn't prepare timestamp |" + value + "|: "
                    + e.getMessage());
            return null;
        }
    }

}
