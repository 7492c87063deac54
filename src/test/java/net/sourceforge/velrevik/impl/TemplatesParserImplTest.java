/*
 * Runs TemplatesParserImpl over good and broken debconf template text and checks both the parsed
 * Template values and the Context the parser reports into. Problems are handled in two ways: some
 * abort with a ParseException whose message names the field and the template, and others are only
 * recorded as warnings on the Context while parsing goes on. The good-input test reads from a
 * DataSource built from lines, and the other tests pass a String directly to parseTemplates.
 */
package net.sourceforge.velrevik.impl;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.sourceforge.velrevik.AbstractDpkgTest;
import net.sourceforge.velrevik.Context;
import net.sourceforge.velrevik.ParseException;
import net.sourceforge.velrevik.Template;
import net.sourceforge.velrevik.Templates;

import org.junit.Assert;
import org.junit.Test;

/**
 * Checks that TemplatesParserImpl reads debconf templates and rejects or warns about broken ones.
 */
public class TemplatesParserImplTest extends AbstractDpkgTest {

   @Test
   public void testParseTemplates() throws IOException, ParseException {
      Context context = new ContextImpl();
      Templates templates = new TemplatesParserImpl().parseTemplates(createSource(Arrays.asList(
            "Template: mypackage/name",
            "Type: string",
            "Description: Your name:",
            " The name is written into the greeting.",
            " .",
            " Leave it empty for none.",
            "",
            "Template: mypackage/color",
            "Type: select",
            "Choices: red, green ,blue",
            "Default: green",
            "Description: Favourite color:",
            "Description-de.UTF-8: Lieblingsfarbe:"), "templates"), context);
      // Checking the warnings first shows that this input counts as clean, so the later assertions
      // test only the parsing.
      Assert.assertEquals(0, context.getWarnings().size());
      List<Template> list = templates.getTemplates();
      Assert.assertEquals(2, list.size());
      Template template = list.get(0);
      Assert.assertEquals("mypackage/name", template.getName());
      Assert.assertEquals("string", template.getType().getText());
      // A string template with no Choices field gives null, not an empty map.
      Assert.assertNull(template.getChoices());
      // The untranslated Description is keyed by the empty string, while a suffix such as
      // -de.UTF-8 becomes its own key, as the last assertion shows.
      Assert.assertEquals("Your name:", template.getDescriptions().get("").getSynopsis());
      // The lone " ." line in the input reads back as an empty line between the two paragraphs.
      Assert.assertEquals("The name is written into the greeting.\n\nLeave it empty for none.", template.getDescriptions().get("").getExtendedDescription());
      template = list.get(1);
      Assert.assertEquals("select", template.getType().getText());
      // Choices are split on commas and the spaces on either side are removed, so "red, green
      // ,blue" gives three bare names.
      Assert.assertEquals(Arrays.asList("red", "green", "blue"), template.getChoices().get(""));
      Assert.assertEquals("green", template.getDefaultValue().get(""));
      Assert.assertEquals("Lieblingsfarbe:", template.getDescriptions().get("de.UTF-8").getSynopsis());
   }

   @Test
   public void testBrokenTemplates() {
      assertParseException("Found the field |Type| without any corresponding template.", "Type: string");
      // A select template without Choices fails outright, whereas a missing Description in
      // testWarnings only warns.
      assertParseException("Missing fields |Choices| for template |a|.", "Template: a", "Type: select", "Description: A");
      assertParseException("Couldn't parse field |Type| in the template |a|: Found unknown template type |list|", "Template: a", "Type: list", "Description: A");
   }

   @Test
   public void testWarnings() throws ParseException {
      Context context = new ContextImpl();
      Templates templates = new TemplatesParserImpl().parseTemplates("Template: a\nType: note\nDescription: First\n\n"
            + "Template: a\nType: text\nOwner: me\nDescription: Second\n\nTemplate: b\nType: note\n", context);
      // Only two templates remain: the second "a" is dropped with a warning, and the first keeps
      // its description, as the next assertion shows.
      Assert.assertEquals(2, templates.getTemplates().size());
      Assert.assertEquals("First", templates.getTemplates().get(0).getDescriptions().get("").getSynopsis());
      // The order shows that the Owner field is reported before the duplicate "a" whose block
      // holds it, and the missing Description of "b" is reported last.
      Assert.assertEquals(3, context.getWarnings().size());
      Assert.assertEquals("Found unsupported field name |Owner| in templates.", context.getWarnings().get(0).getText());
      Assert.assertEquals("Found duplicated template |a| in templates.", context.getWarnings().get(1).getText());
      Assert.assertEquals("Found no field |Description| in template |b|.", context.getWarnings().get(2).getText());
   }

   private void assertParseException(String expected, String... lines) {
      try {
         // The lines are joined without a trailing newline, so each input ends on its last field.
         new TemplatesParserImpl().parseTemplates(String.join("\n", lines), new ContextImpl());
         Assert.fail("Expected an exception, but none was thrown.");
      }
      catch (ParseException e) {
         Assert.assertTrue(e.getMessage(), e.getMessage().contains(expected));
      }
   }
}
