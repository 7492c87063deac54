package net.sourceforge.velrevik.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import net.sourceforge.velrevik.AbstractDpkgTest;
import net.sourceforge.velrevik.BuildException;
import net.sourceforge.velrevik.ChangeLogVersionEntry;
import net.sourceforge.velrevik.DebianPackage;
import net.sourceforge.velrevik.DebianPackageBuilder;
import net.sourceforge.velrevik.ParseException;
import net.sourceforge.velrevik.control.BinaryControl;
import net.sourceforge.velrevik.control.impl.BinaryControlImpl;
import net.sourceforge.velrevik.io.impl.DataStreamSource;
import net.sourceforge.velrevik.io.impl.DataStreamTarget;

import org.apache.commons.compress.archivers.ar.ArArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.junit.Assert;
import org.junit.Test;

/**
 * Checks that a built package reads back to the control, copyright and change log it was built
 * from, and that other data is rejected.
 */
public class DebianPackageParserImplTest extends AbstractDpkgTest {

   @Test
   public void testReadBack() throws IOException, BuildException, ParseException {
      DebianPackageBuilder builder = new DebianPackageBuilderFactoryImpl().createDebianPackageBuilder();
      // installedSize is null here, so the value checked after reading back is not one passed in.
      BinaryControlImpl control = createBinaryControl("mypackage", "1.0.0", "net", "optional", "all", "bash", null,
            "http://www.example.com/", "John Doe <j.doe@example.com>", "Synopsis\nFirst line.\n \nSecond line.");
      builder.setControl(control);
      CopyrightImpl copyright = new CopyrightImpl();
      copyright.setFormat("http://www.debian.org/doc/packaging-manuals/copyright-format/1.0/");
      copyright.setCopyright("(c) 2015, John Doe");
      CopyrightLicenseImpl license = new CopyrightLicenseImpl();
      license.setName("MyLicense");
      copyright.setLicense(license);
      builder.setCopyright(copyright);
      ChangeLogImpl changeLog = new ChangeLogImpl();
      ChangeLogVersionEntryImpl entry = new ChangeLogVersionEntryImpl();
      // The entry reuses the control's name, version and maintainer objects, so the entry and the
      // control agree.
      entry.setPackageName(control.getPackage());
      entry.setVersion(control.getVersion());
      entry.setDistributions(Arrays.asList("lucid"));
      entry.setUrgency(createChangeLogUrgency("low"));
      entry.addDetail(new ChangeLogVersionEntryDetailImpl("First version."));
      // The blank middle line holds two spaces, and the read-back check expects it to come back
      // empty, as "Fix a\n\nFix b".
      entry.addDetail(new ChangeLogVersionEntryDetailImpl("Fix a\n  \nFix b"));
      entry.setMaintainer(control.getMaintainer());
      // A fixed instant in milliseconds, so the read-back date can be compared for equality.
      entry.setDate(new Date(1462778238000L));
      changeLog.addEntry(entry);
      builder.setChangeLog(changeLog);
      // 3000 zero bytes are installed as /data; both the installed-size check and the md5sums
      // check depend on this size and content.
      builder.addDataFile(createSource(3000, "data"), "/data");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      builder.buildDebianPackage(new DataStreamTarget(out, "test.deb", false), new ContextImpl());

      // The handler collects the files met during parsing, and the last one collected is expected
      // to be /data.
      DebianPackageParseCollectHandler handler = new DebianPackageParseCollectHandler();
      DebianPackage debianPackage = new DebianPackageParserImpl().parseDebianPackage(
            new DataStreamSource(new ByteArrayInputStream(out.toByteArray()), "test.deb", false), handler, new ContextImpl());
      BinaryControl read = debianPackage.getControl();
      Assert.assertEquals("mypackage", read.getPackage().getName());
      Assert.assertEquals("1.0.0", read.getVersion().getText());
      Assert.assertEquals("j.doe@example.com", read.getMaintainer().getAddress());
      Assert.assertEquals("bash", read.getDepends());
      Assert.assertEquals("all", read.getArchitecture());
      // The data file, the copyright and the change log make a little over 3 KiB, which rounds up to 4.
      Assert.assertEquals(Long.valueOf(4L), read.getInstalledSize());
      Assert.assertEquals("Synopsis", read.getDescription().getSynopsis());
      // The description line holding a single space reads back as an empty line between the two
      // paragraphs.
      Assert.assertEquals("First line.\n\nSecond line.", read.getDescription().getExtendedDescription());
      Assert.assertEquals("(c) 2015, John Doe", debianPackage.getCopyright().getCopyright());
      Assert.assertEquals("MyLicense", debianPackage.getCopyright().getLicense().getName());
      // The license was given no text, yet it reads back as the empty string, not null.
      Assert.assertEquals("", debianPackage.getCopyright().getLicense().getText());
      ChangeLogVersionEntry readEntry = debianPackage.getChangeLog().getEntries().get(0);
      Assert.assertEquals("First version.", readEntry.getDetails().get(0).getText());
      Assert.assertEquals("Fix a\n\nFix b", readEntry.getDetails().get(1).getText());
      Assert.assertEquals(new Date(1462778238000L), readEntry.getDate());
      Assert.assertEquals("/data", handler.getFiles().get(handler.getFiles().size() - 1).getAbsolutePath());

      // The md5sums in control.tar.gz list the data file with the MD5 of its 3000 zero bytes.
      ArArchiveInputStream arIn = new ArArchiveInputStream(new ByteArrayInputStream(out.toByteArray()));
      // getNextEntry returns null at the end of the archive, so a package without this member ends
      // the loop with a NullPointerException and the test fails.
      while (!"control.tar.gz".equals(arIn.getNextEntry().getName())) {
         // debian-binary comes first.
      }
      // The ar stream is now positioned at this member's data, so the gzip and tar layers read
      // control.tar.gz from there.
      TarArchiveInputStream tarIn = new TarArchiveInputStream(new GzipCompressorInputStream(arIn));
      // Names in this tar carry a ./ prefix, so the comparison has to include it.
      while (!"./md5sums".equals(tarIn.getNextEntry().getName())) {
         // The root and the control come first.
      }
      // The tar stream reads only to the end of the current entry, so this yields just the md5sums
      // text.
      String md5sums = new String(tarIn.readAllBytes(), StandardCharsets.UTF_8);
      // Each md5sums line is a hex digest, two spaces, then the path without its leading slash,
      // ended by a newline.
      Assert.assertTrue(md5sums, md5sums.contains("0efa007088f326bbc072c34315f3edb8  data\n"));
   }

   @Test
   public void testNoDebianPackage() throws IOException {
      try {
         // The source holds one line of control text rather than an archive, and the refusal
         // message is expected to say it could not be read as a Debian package.
         new DebianPackageParserImpl().parseDebianPackage(createSource(Arrays.asList("Package: mypackage"), "control"),
               new DebianPackageParseCollectHandler(), new ContextImpl());
         Assert.fail("Expected an exception, but none was thrown.");
      }
      catch (ParseException e) {
         Assert.assertTrue(e.getMessage(), e.getMessage().contains("as a Debian package"));
      }
   }
}
