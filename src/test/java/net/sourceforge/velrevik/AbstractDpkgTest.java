/*
 * Gives JUnit tests helpers that build data sources from in-memory bytes and wrap the control
 * value types, so each test can write its inputs as plain strings and numbers. createBinaryControl
 * chains the smaller helpers. It fills a BinaryControlImpl field by field, turning the name,
 * version and maintainer strings into value objects and parsing the description with a fresh
 * ContextImpl. When a helper's parsing fails, the test ends through Assert.fail rather than an
 * exception, so callers need not declare ParseException for setup.
 */
package net.sourceforge.velrevik;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.sourceforge.velrevik.control.PackageMaintainer;
import net.sourceforge.velrevik.control.PackageName;
import net.sourceforge.velrevik.control.PackageVersion;
import net.sourceforge.velrevik.control.impl.BinaryControlImpl;
import net.sourceforge.velrevik.control.impl.DescriptionParserImpl;
import net.sourceforge.velrevik.control.impl.PackageMaintainerImpl;
import net.sourceforge.velrevik.control.impl.PackageNameImpl;
import net.sourceforge.velrevik.control.impl.PackageVersionImpl;
import net.sourceforge.velrevik.impl.ChangeLogUrgencyImpl;
import net.sourceforge.velrevik.impl.ContextImpl;
import net.sourceforge.velrevik.io.DataSource;
import net.sourceforge.velrevik.io.impl.DataStreamSource;

import org.junit.Assert;
import org.junit.Before;

/**
 * Base of the tests: sets nothing up by itself and creates the sources and values they need.
 */
public abstract class AbstractDpkgTest {

   @Before
   public void setUp() throws Exception {
      // Subclasses override this and call super.setUp().
   }

   /**
    * A source of <code>length</code> zero bytes.
    */
   protected DataSource createSource(int length, String name) {
      // Java fills a new byte array with zeros, so the source yields exactly length zero bytes; a
      // negative length throws NegativeArraySizeException.
      return new DataStreamSource(new ByteArrayInputStream(new byte[length]), name, false);
   }

   /**
    * A source of the lines joined by '\n', in UTF-8.
    */
   protected DataSource createSource(List<String> lines, String name) {
      // No newline follows the last line, so ["a", "b"] becomes the three bytes a, \n, b, and an
      // empty list gives zero bytes.
      byte[] data = String.join("\n", lines).getBytes(StandardCharsets.UTF_8);
      return new DataStreamSource(new ByteArrayInputStream(data), name, false);
   }

   protected PackageName createPackageName(String name) {
      return new PackageNameImpl(name);
   }

   protected PackageVersion createPackageVersion(String text) {
      return new PackageVersionImpl(text);
   }

   protected ChangeLogUrgency createChangeLogUrgency(String text) {
      return new ChangeLogUrgencyImpl(text);
   }

   protected PackageMaintainer createPackageMaintainer(String value) {
      try {
         return PackageMaintainerImpl.parsePackageMaintainer(value);
      }
      catch (ParseException exc) {
         Assert.fail("Couldn't prepare maintainer |" + value + "|: " + exc.getMessage());
         // Assert.fail throws an AssertionError, so this return never runs; it is here only
         // because Java needs a return on every path.
         return null;
      }
   }

   /**
    * Section, priority, architecture, depends and homepage go in unchanged, and installedSize may
    * be null, as testReadBack passes it.
    */
   protected BinaryControlImpl createBinaryControl(String packageName, String version, String section, String priority, String architecture,
         String depends, Long installedSize, String homepage, String maintainer, String description) {
      BinaryControlImpl control = new BinaryControlImpl();
      control.setPackage(createPackageName(packageName));
      control.setVersion(createPackageVersion(version));
      control.setSection(section);
      control.setPriority(priority);
      control.setArchitecture(architecture);
      control.setDepends(depends);
      control.setInstalledSize(installedSize);
      control.setHomepage(homepage);
      // A maintainer that fails to parse ends the test here, before the description is tried.
      control.setMaintainer(createPackageMaintainer(maintainer));
      try {
         control.setDescription(new DescriptionParserImpl().parseDescription(description, new ContextImpl()));
      }
      catch (ParseException exc) {
         Assert.fail("Couldn't prepare description |" + description + "|: " + exc.getMessage());
      }
      return control;
   }
}
