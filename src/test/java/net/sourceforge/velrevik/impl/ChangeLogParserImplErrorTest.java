/*
 * Feeds malformed change logs to ChangeLogParserImpl and checks that each one fails with a
 * ParseException whose message contains a given fragment. The fragment usually names a line number
 * or quotes the line between bars. Each case passes its input as separate lines, so line numbers
 * in the expected text count from 1 at the first argument after the fragment.
 */
package net.sourceforge.velrevik.impl;

import java.io.IOException;
import java.util.Arrays;

import net.sourceforge.velrevik.AbstractDpkgTest;
import net.sourceforge.velrevik.ParseException;

import org.junit.Assert;
import org.junit.Test;

/**
 * Checks that a broken change log fails with a ParseException that names the line at fault.
 */
public class ChangeLogParserImplErrorTest extends AbstractDpkgTest {

   /**
    * A well-formed trailer, reused so that each case fails only on the part it breaks on purpose.
    */
   private static final String TRAILER = " -- John Doe <j.doe@example.com>  Wed, 04 May 2016 15:05:00 +0200";

   @Test
   public void testBrokenHeaders() {
      assertParseException("line 1 |mypackage lucid; urgency=low|", "mypackage lucid; urgency=low", "  * change", TRAILER);
      assertParseException("header in line 1", "mypackage (1.0.0) lucid; binary-only=yes", "  * change", TRAILER);
   }

   @Test
   public void testMissingTrailers() {
      assertParseException("entry in line 1 has no trailer", "mypackage (1.0.0) lucid; urgency=low", "", "  * change");
      assertParseException("line 3 |mypackage (0.9.0) lucid; urgency=low| comes before the trailer line of the entry in line 1",
            "mypackage (1.0.0) lucid; urgency=low", "", "mypackage (0.9.0) lucid; urgency=low", TRAILER);
   }

   @Test
   public void testBrokenTrailers() {
      // Unlike TRAILER, this trailer has no address in angle brackets; the next case keeps the
      // address but writes the date as 04.05.2016.
      assertParseException("line 2 | -- John Doe  Wed, 04 May 2016 15:05:00 +0200|", "mypackage (1.0.0) lucid; urgency=low", " -- John Doe  Wed, 04 May 2016 15:05:00 +0200");
      assertParseException("trailer in line 2", "mypackage (1.0.0) lucid; urgency=low", " -- John Doe <j.doe@example.com>  04.05.2016");
   }

   private void assertParseException(String expected, String... lines) {
      try {
         new ChangeLogParserImpl().parseChangeLog(createSource(Arrays.asList(lines), "changelog"), new ContextImpl());
         Assert.fail("Expected an exception, but none was thrown.");
      }
      catch (ParseException e) {
         // contains rather than equals lets the message hold more text around the fragment, and
         // passing the message as the assertion text shows it when the check fails.
         Assert.assertTrue(e.getMessage(), e.getMessage().contains(expected));
      }
      catch (IOException e) {
         // IOException is caught on its own, so a read failure fails the test instead of counting
         // as the expected parse error.
         Assert.fail("An unexpected exception was thrown: " + e.getMessage());
      }
   }
}
