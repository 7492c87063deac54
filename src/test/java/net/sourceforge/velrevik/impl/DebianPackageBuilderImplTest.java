package net.sourceforge.velrevik.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.sourceforge.velrevik.AbstractDpkgTest;
import net.sourceforge.velrevik.BuildException;
import net.sourceforge.velrevik.ChangeLog;
import net.sourceforge.velrevik.Context;
import net.sourceforge.velrevik.Copyright;
import net.sourceforge.velrevik.DebianPackage;
import net.sourceforge.velrevik.DebianPackageBuilder;
import net.sourceforge.velrevik.DebianPackageBuilderFactory;
import net.sourceforge.velrevik.DebianPackageConstants;
import net.sourceforge.velrevik.DebianPackageParseHandler;
import net.sourceforge.velrevik.DebianPackageParser;
import net.sourceforge.velrevik.ParseException;
import net.sourceforge.velrevik.Warning;
import net.sourceforge.velrevik.control.BinaryControl;
import net.sourceforge.velrevik.control.impl.BinaryControlImpl;
import net.sourceforge.velrevik.io.DataSource;
import net.sourceforge.velrevik.io.DataTarget;
import net.sourceforge.velrevik.io.FileMetaData;
import net.sourceforge.velrevik.io.Streams;
import net.sourceforge.velrevik.io.impl.DataStreamSource;
import net.sourceforge.velrevik.io.impl.DataStreamTarget;
import net.sourceforge.velrevik.io.impl.FileModeImpl;
import net.sourceforge.velrevik.io.impl.FileOwnerImpl;

import org.junit.Assert;
import org.junit.Ignore;
import org.junit.Test;

/**
 * Every test builds its own builder, output buffer and Context, so tests share only the objects
 * created in setUp and do not depend on run order.
 */
public class DebianPackageBuilderImplTest
    extends AbstractDpkgTest
    implements DebianPackageConstants
{
    /**
     * Reads built packages back in parseDebianPackage, so a package counts as correct only if this
     * parser accepts it and reports the expected entries.
     */
    private DebianPackageParser parser;
    private DebianPackageBuilderFactory debianPackageBuilderFactory;
    /**
     * Read from the user.home system property; only testWritePackage uses it, as the base of the
     * Desktop path it writes to.
     */
    private File userHome;
    
    /**
     * Calls the inherited setUp before creating this class's objects, so base-class preparation is
     * done before any field here is set.
     */
    public void setUp()
        throws Exception
    {
        super.setUp();
        this.parser = new DebianPackageParserImpl();
        this.debianPackageBuilderFactory = new DebianPackageBuilderFactoryImpl();
        this.userHome = new File(System.getProperty("user.home"));
    }
    
    /**
     * Checks both arguments of buildDebianPackage separately, so a null in either position must be
     * rejected on its own.
     */
    @Test
    public void testParameters()
    {
        DebianPackageBuilder builder = this.debianPackageBuilderFactory.createDebianPackageBuilder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Context context = new ContextImpl();
        try {
            // Null target with a valid Context; this call sits outside try-with-resources because
            // there is no target to close.
            builder.buildDebianPackage(null, context);
            // Assert.fail throws AssertionError, which none of the catch blocks below catches, so
            // a missing exception fails the test.
            Assert.fail("Expected an exception, but none was thrown.");
        }
        catch (IllegalArgumentException e)
        {
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Assert.fail("Couldn't create Debian package: " + e.getMessage());
            return;
        }
        catch (BuildException e)
        {
            e.printStackTrace();
            Assert.fail("Couldn't create Debian package: " + e.getMessage());
            return;            
        }
        // The target wraps the buffer declared above and is closed when the block exits, even
        // after the expected exception.
        try (DataTarget target = new DataStreamTarget(out, "test.deb", false))
        {
            // Valid target with a null Context; again only IllegalArgumentException is accepted,
            // and an IOException or BuildException fails the test.
            builder.buildDebianPackage(target, null);
            Assert.fail("Expected an exception, but none was thrown.");
        }
        catch (IllegalArgumentException e)
        {
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Assert.fail("Couldn't create Debian package: " + e.getMessage());
            return;
        }
        catch (BuildException e)
        {
            e.printStackTrace();
            Assert.fail("Couldn't create Debian package: " + e.getMessage());
            return;            
        }
    }
    
    /**
     * Nothing at all is set on the builder, so the build must stop with IllegalStateException; the
     * empty catch block is the passing path.
     */
    @Test
    public void testMissingControl()
    {
        DebianPackageBuilder builder = this.debianPackageBuilderFactory.createDebianPackageBuilder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Context context = new ContextImpl();
        try (DataTarget target = new DataStreamTarget(out, "test.deb", false))
        {
            builder.buildDebianPackage(target, context);
            Assert.fail("Expected an exception, but none was thrown.");
        }
        catch ( IllegalStateException e)
        {
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Assert.fail("Couldn't create Debian package: " + e.getMessage());
            return;
        }
        catch (BuildException e)
        {
            e.printStackTrace();
            Assert.fail("Couldn't create Debian package: " + e.getMessage());
            return;            
        }
    }

    @Test
    public void testMissingCopyright()
    {
        DebianPackageBuilder builder = this.debianPackageBuilderFactory.createDebianPackageBuilder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Context context = new ContextImpl();
        // The same control values are used in every test here; createBinaryControl comes from the
        // base class.
        BinaryControlImpl control = createBinaryControl("mypackage", "1.0.0", "net", "optional", "amd64", 
            "oracle-8-jre (>= 1.8.0)", 12345L, "http://www.example.com/", 
            "John Doe <j.doe@example.com>", 
            "This is my first package.\nI'm somewhat excited.\n.\nThis will be a great package.\n.");
        builder.setControl(control);
        try (DataTarget target = new DataStreamTarget(out, "test.deb", false))
        {
            builder.buildDebianPackage(target, context);
            Assert.fail("Expected an exception, but none was thrown.");
        }
        catch ( IllegalStateException e)
        {
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Assert.fail("Couldn't create Debian package: " + e.getMessage());
            return;
        }
        catch (BuildException e)
        {
            e.printStackTrace();
            Assert.fail("Couldn't create Debian package: " + e.getMessage());
            return;            
        }
    }
    
    @Test
    public void testMissingChangeLog()
    {
        DebianPackageBuilder builder = this.debianPackageBuilderFactory.createDebianPackageBuilder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Context context = new ContextImpl();
        BinaryControlImpl control = createBinaryControl("mypackage", "1.0.0", "net", "optional", "amd64", 
            "oracle-8-jre (>= 1.8.0)", 12345L, "http://www.example.com/", 
            "John Doe <j.doe@example.com>", 
            "This is my first package.\nI'm somewhat excited.\n.\nThis will be a great package.\n.");
        builder.setControl(control);
        builder.setCopyright(createCopyright());
        try (DataTarget target = new DataStreamTarget(out, "test.deb", false))
        {
            builder.buildDebianPackage(target, context);
            Assert.fail("Expected an exception, but none was thrown.");
        }
        catch ( IllegalStateException e)
        {
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Assert.fail("Couldn't create Debian package: " + e.getMessage());
            return;
        }
        catch (BuildException e)
        {
            e.printStackTrace();
            Assert.fail("Couldn't create Debian package: " + e.getMessage());
            return;            
        }
    }
    
    @Test
    public void testNoFiles()
    {
        DebianPackageBuilder builder = this.debianPackageBuilderFactory.createDebianPackageBuilder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Context context = new ContextImpl();
        BinaryControlImpl control = createBinaryControl("mypackage", "1.0.0", "net", "optional", "amd64", 
            "oracle-8-jre (>= 1.8.0)", 12345L, "http://www.example.com/", 
            "John Doe <j.doe@example.com>", 
            "This is my first package.\nI'm somewhat excited.\n.\nThis will be a great package.\n.");
        builder.setControl(control);
        builder.setCopyright(createCopyright());
        // The changelog takes package name, version and maintainer from the control built just
        // above, so both describe the same package.
        builder.setChangeLog(createChangeLog(control));
        try (DataTarget target = new DataStreamTarget(out, "test.deb", false))
        {
            builder.buildDebianPackage(target, context);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Assert.fail("Couldn't create Debian package: " + e.getMessage());
            return;
        }
        catch (BuildException e)
        {
            e.printStackTrace();
            Assert.fail("Couldn't create Debian package: " + e.getMessage());
            return;            
        }
        // A successful build must also report nothing through the Context: the list must exist and
        // be empty.
        List<Warning> warnings = context.getWarnings();
        Assert.assertNotNull(warnings);
        Assert.assertEquals(0L, warnings.size());
        
        // parse created Debian package
        DebianPackageParseCollectHandler handler = new DebianPackageParseCollectHandler();
        // The bytes are parsed back with the shared parser; any IOException or ParseException
        // fails the test inside parseDebianPackage.
        parseDebianPackage(out.toByteArray(), handler);

        // list files
        handler.printFiles(System.out);
        List<FileMetaData> files = handler.getFiles();
        // Although no data entry was added, five directory entries are expected, ending at the
        // package's /usr/share/doc/ directory, and no entry inside it is listed.
        Assert.assertEquals(5L, files.size());
        Assert.assertEquals("/", files.get(0).getAbsolutePath());
        Assert.assertEquals("/usr/", files.get(1).getAbsolutePath());
        Assert.assertEquals("/usr/share/", files.get(2).getAbsolutePath());
        Assert.assertEquals("/usr/share/doc/", files.get(3).getAbsolutePath());
        Assert.assertEquals("/usr/share/doc/mypackage/", files.get(4).getAbsolutePath());
    }
    
    /**
     * Adds directories, files and a symbolic link in an unsorted order, then expects the parsed
     * listing in path order.
     */
    @Test
    public void testSomeFiles()
    {
        DebianPackageBuilder builder = this.debianPackageBuilderFactory.createDebianPackageBuilder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Context context = new ContextImpl();
        // Passes null where the other tests pass 12345L, so this build must also succeed without
        // that value.
        BinaryControlImpl control = createBinaryControl("mypackage", "1.0.0", "net", "optional", "amd64", 
            "oracle-8-jre (>= 1.8.0)", null, "http://www.example.com/", 
            "John Doe <j.doe@example.com>", 
            "This is my first package.\nI'm somewhat excited.\n.\nThis will be a great package.\n.");
        builder.setControl(control);
        builder.addDataDirectory("/usr");
        builder.addDataDirectory("/usr/local");
        builder.addDataDirectory("/usr/local/myprogram");
        // The octal literal 0755 equals 493 decimal; this overload takes an explicit owner (uid 0,
        // gid 0) and mode, while the jar files further down use the shorter overload without them.
        builder.addDataFile(createSource(1000, "myprogram"), "/usr/local/myprogram/myprogram",
            new FileOwnerImpl(0L, "root", 0L, "root"), new FileModeImpl(0755));
        // The link is placed inside /usr/local/myprogram and points at that same directory; it is
        // expected in the listing as /usr/local/myprogram/mylink.
        builder.addDataSymLink("/usr/local/myprogram/mylink", "/usr/local/myprogram",
            new FileOwnerImpl(0L, "root", 0L, "root"), new FileModeImpl(0755));
        // This directory is added after myprogram and mylink, yet the assertions expect it at
        // index 4, before them, so the listing follows path order rather than insertion order.
        builder.addDataDirectory("/usr/local/myprogram/libs");
        // The jars are added as first, second, third, fourth but expected as first, fourth,
        // second, third, which is alphabetical order of the file names.
        builder.addDataFile(createSource(2000, "first.jar"), "/usr/local/myprogram/libs/first.jar");
        builder.addDataFile(createSource(50000, "second.jar"), "/usr/local/myprogram/libs/second.jar");
        builder.addDataFile(createSource(100000, "third.jar"), "/usr/local/myprogram/libs/third.jar");
        builder.addDataFile(createSource(25000, "fourth.jar"), "/usr/local/myprogram/libs/fourth.jar");
        builder.setCopyright(createCopyright());
        builder.setChangeLog(createChangeLog(control));
        try (DataTarget target = new DataStreamTarget(out, "test.deb", false))
        {
            builder.buildDebianPackage(target, context);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Assert.fail("Couldn't create Debian package: " + e.getMessage());
            return;
        }
        catch (BuildException e)
        {
            e.printStackTrace();
            Assert.fail("Couldn't create Debian package: " + e.getMessage());
            return;            
        }
        List<Warning> warnings = context.getWarnings();
        Assert.assertNotNull(warnings);
        Assert.assertEquals(0L, warnings.size());
        
        // parse created Debian package
        DebianPackageParseCollectHandler handler = new DebianPackageParseCollectHandler();
        parseDebianPackage(out.toByteArray(), handler);

        // list files
        handler.printFiles(System.out);
        List<FileMetaData> files = handler.getFiles();
        // Fourteen entries: the root, /usr/, /usr/local/, myprogram/ and libs/ (five directories),
        // four jars, mylink and myprogram (six entries), and three /usr/share/ directories down to
        // the package's doc directory.
        Assert.assertEquals(14L, files.size());
        Assert.assertEquals("/", files.get(0).getAbsolutePath());
        Assert.assertEquals("/usr/", files.get(1).getAbsolutePath());
        Assert.assertEquals("/usr/local/", files.get(2).getAbsolutePath());
        Assert.assertEquals("/usr/local/myprogram/", files.get(3).getAbsolutePath());
        // A directory path ends with a slash, and it sorts before its own entries; for example,
        // "libs/" comes before "libs/first.jar".
        Assert.assertEquals("/usr/local/myprogram/libs/", files.get(4).getAbsolutePath());
        Assert.assertEquals("/usr/local/myprogram/libs/first.jar", files.get(5).getAbsolutePath());
        Assert.assertEquals("/usr/local/myprogram/libs/fourth.jar", files.get(6).getAbsolutePath());
        Assert.assertEquals("/usr/local/myprogram/libs/second.jar", files.get(7).getAbsolutePath());
        Assert.assertEquals("/usr/local/myprogram/libs/third.jar", files.get(8).getAbsolutePath());
        // "libs/..." sorts before "mylink" and "mylink" before "myprogram", so the link lands at
        // index 9 and the executable at index 10.
        Assert.assertEquals("/usr/local/myprogram/mylink", files.get(9).getAbsolutePath());
        Assert.assertEquals("/usr/local/myprogram/myprogram", files.get(10).getAbsolutePath());
        // /usr/share/ and its subdirectories are never added by this test but are still expected,
        // after every /usr/local/ path.
        Assert.assertEquals("/usr/share/", files.get(11).getAbsolutePath());
        Assert.assertEquals("/usr/share/doc/", files.get(12).getAbsolutePath());
        Assert.assertEquals("/usr/share/doc/mypackage/", files.get(13).getAbsolutePath());
    }
    
    @Ignore
    @Test
    public void testWritePackage()
    {
        DebianPackageBuilder builder = this.debianPackageBuilderFactory.createDebianPackageBuilder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Context context = new ContextImpl();
        BinaryControlImpl control = createBinaryControl("mypackage", "1.0.0", "net", "optional", "amd64", 
            "oracle-8-jre (>= 1.8.0)", null, "http://www.example.com/", 
            "John Doe <j.doe@example.com>", 
            "This is my first package.\nI'm somewhat excited.\n.\nThis will be a great package.\n.");
        builder.setControl(control);
        builder.addDataDirectory("/usr");
        builder.addDataDirectory("/usr/local");
        builder.addDataDirectory("/usr/local/myprogram");
        builder.addDataFile(createSource(1000, "myprogram"), "/usr/local/myprogram/myprogram",
            new FileOwnerImpl(0L, "root", 0L, "root"), new FileModeImpl(0755));
        // Unlike testSomeFiles, the link here sits directly in /usr/local rather than in the
        // program directory.
        builder.addDataSymLink("/usr/local/mylink", "/usr/local/myprogram",
            new FileOwnerImpl(0L, "root", 0L, "root"), new FileModeImpl(0755));
        builder.addDataDirectory("/usr/local/myprogram/libs");
        builder.addDataFile(createSource(2000, "first.jar"), "/usr/local/myprogram/libs/first.jar");
        builder.addDataFile(createSource(50000, "second.jar"), "/usr/local/myprogram/libs/second.jar");
        builder.addDataFile(createSource(100000, "third.jar"), "/usr/local/myprogram/libs/third.jar");
        builder.addDataFile(createSource(25000, "fourth.jar"), "/usr/local/myprogram/libs/fourth.jar");
        builder.setCopyright(createCopyright());
        builder.setChangeLog(createChangeLog(control));
        try (DataTarget target = new DataStreamTarget(out, "test.deb", false))
        {
            builder.buildDebianPackage(target, context);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Assert.fail("Couldn't create Debian package: " + e.getMessage());
            return;
        }
        catch (BuildException e)
        {
            e.printStackTrace();
            Assert.fail("Couldn't create Debian package: " + e.getMessage());
            return;            
        }
        List<Warning> warnings = context.getWarnings();
        Assert.assertNotNull(warnings);
        Assert.assertEquals(0L, warnings.size());
        
        // The file name follows the package-version-architecture pattern from the control values
        // ("mypackage", "1.0.0", "amd64"); the buffered stream is closed by try-with-resources.
        try (OutputStream fos = Streams.createBufferedFileOutputStream(new File(this.userHome, "Desktop/mypackage-1.0.0-amd64.deb")))
        {
            // Copies the finished in-memory package unchanged into the file, so what is written is
            // exactly what the build produced.
            Streams.copy(new ByteArrayInputStream(out.toByteArray()), fos);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Assert.fail("An unexpected exception was thrown: " + e.getMessage());
            return;
        }
    }
    
    private Copyright createCopyright()
    {
        CopyrightImpl copyright = new CopyrightImpl();
        copyright.setFormat("http://www.debian.org/doc/packaging-manuals/copyright-format/1.0/");
        copyright.setCopyright("(c) 2015, John Doe");
        CopyrightLicenseImpl license = new CopyrightLicenseImpl();
        license.setName("MyLicense");
        license.setText("This is my license...");
        copyright.setLicense(license);
        return copyright;
    }
    
    /**
     * One changelog entry built from the control's package name, version and maintainer, with one
     * distribution, low urgency and one detail line.
     */
    private ChangeLog createChangeLog(BinaryControl control)
    {
        ChangeLogImpl changeLog = new ChangeLogImpl();
        ChangeLogVersionEntryImpl entry = new ChangeLogVersionEntryImpl();
        entry.setPackageName(control.getPackage());
        entry.setVersion(control.getVersion());
        entry.setDistributions(Arrays.asList("lucid"));
        entry.setUrgency(createChangeLogUrgency("low"));
        entry.addDetail(new ChangeLogVersionEntryDetailImpl("First version of the package."));
        entry.setMaintainer(control.getMaintainer());
        // A fixed timestamp instead of the current time means every run builds the entry from the
        // same values.
        entry.setDate(new Date(1462778238028L));
        changeLog.addEntry(entry);
        return changeLog;
    }
    
    /**
     * Results reach the caller through the handler; the tests ignore the returned package and read
     * the collected entries from the handler.
     */
    private DebianPackage parseDebianPackage(byte[] data, DebianPackageParseHandler handler)
    {
        Context context = new ContextImpl();
        // The source wraps a copy-free stream over the given bytes and is closed by
        // try-with-resources; each parse uses its own Context, separate from the one used for
        // building.
        try (DataSource source = new DataStreamSource(new ByteArrayInputStream(data), "control", false))
        {
            return this.parser.parseDebianPackage(source, handler, context);
        }
        catch (IOException | ParseException e)
        {
            // Any read or parse failure counts as an invalid package and fails the calling test.
            e.printStackTrace();
            Assert.fail("The Debian package is invalid: " + e.getMessage());
        }
        // Assert.fail always throws, so this line is only reached by the compiler's analysis; it
        // satisfies the return type after the catch block.
        return null;
    }
}
