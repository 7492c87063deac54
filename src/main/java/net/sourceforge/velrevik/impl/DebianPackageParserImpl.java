package net.sourceforge.velrevik.impl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sourceforge.velrevik.ChangeLog;
import net.sourceforge.velrevik.Context;
import net.sourceforge.velrevik.Copyright;
import net.sourceforge.velrevik.DebianPackage;
import net.sourceforge.velrevik.DebianPackageConstants;
import net.sourceforge.velrevik.DebianPackageParseHandler;
import net.sourceforge.velrevik.DebianPackageParser;
import net.sourceforge.velrevik.ParseException;
import net.sourceforge.velrevik.control.BinaryControl;
import net.sourceforge.velrevik.control.Description;
import net.sourceforge.velrevik.control.DescriptionParser;
import net.sourceforge.velrevik.control.impl.BinaryControlImpl;
import net.sourceforge.velrevik.control.impl.DescriptionParserImpl;
import net.sourceforge.velrevik.control.impl.PackageMaintainerImpl;
import net.sourceforge.velrevik.control.impl.PackageNameImpl;
import net.sourceforge.velrevik.control.impl.PackageVersionImpl;
import net.sourceforge.velrevik.field.Field;
import net.sourceforge.velrevik.field.FieldParser;
import net.sourceforge.velrevik.field.impl.FieldParserImpl;
import net.sourceforge.velrevik.io.DataSource;
import net.sourceforge.velrevik.io.FileMetaData;
import net.sourceforge.velrevik.io.FileMode;
import net.sourceforge.velrevik.io.FileOwner;
import net.sourceforge.velrevik.io.impl.DataStreamSource;
import net.sourceforge.velrevik.io.impl.FileMetaDataImpl;
import net.sourceforge.velrevik.io.impl.FileModeImpl;
import net.sourceforge.velrevik.io.impl.FileOwnerImpl;

import org.apache.commons.compress.archivers.ar.ArArchiveEntry;
import org.apache.commons.compress.archivers.ar.ArArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

/**
 * Default implementation of <em>DebianPackageParser</em>.<br>
 * Reads the layout the builder writes: debian-binary, control.tar.gz and data.tar.gz. The
 * package's own copyright and change log are read into the package; every other data entry goes
 * to the handler.
 */
public class DebianPackageParserImpl implements DebianPackageParser, DebianPackageConstants {

   private FieldParser fieldParser;
   private DescriptionParser descriptionParser;

   public DebianPackageParserImpl() {
      super();

      fieldParser = new FieldParserImpl(false, false, true);
      descriptionParser = new DescriptionParserImpl();
   }

   @Override
   public DebianPackage parseDebianPackage(DataSource source, DebianPackageParseHandler handler, Context context) throws IOException, ParseException {
      if (source == null) {
         throw new IllegalArgumentException("Argument source is null.");
      }
      if (handler == null) {
         throw new IllegalArgumentException("Argument handler is null.");
      }
      if (context == null) {
         throw new IllegalArgumentException("Argument context is null.");
      }
      // The archive is read in one pass, so the member order is enforced by the loop below.
      ArArchiveInputStream arIn = new ArArchiveInputStream(source.getInputStream());
      DebianPackageImpl debianPackage = new DebianPackageImpl();
      // Exactly these three members are read, in this order; anything after the data member is not
      // read.
      for (String name : new String[] { DEBIAN_BINARY_NAME, CONTROL_NAME, DATA_NAME }) {
         ArArchiveEntry entry;
         try {
            // An IOException while reading an ar header becomes a ParseException that names the
            // source.
            entry = arIn.getNextArEntry();
         }
         catch (IOException exc) {
            throw new ParseException("Couldn't read |" + source.getName() + "| as a Debian package: " + exc.getMessage(), exc);
         }
         // A missing member and a misnamed one fail alike.
         if (entry == null || !name.equals(entry.getName())) {
            throw new ParseException("Couldn't read |" + source.getName() + "| as a Debian package: expected member |" + name + "|, found |" + (entry == null ? "" : entry.getName()) + "|.");
         }
         if (DEBIAN_BINARY_NAME.equals(name)) {
            String version = new String(arIn.readAllBytes(), StandardCharsets.US_ASCII);
            // Only format versions starting with "2." are accepted; trim drops the trailing
            // newline from the message.
            if (!version.startsWith("2.")) {
               throw new ParseException("Found unsupported format |" + version.trim() + "| in |" + source.getName() + "|.");
            }
         }
         else {
            // Control and data are both read as gzip-compressed tars straight from the ar member's
            // stream, with no temporary copy.
            TarArchiveInputStream tarIn = new TarArchiveInputStream(new GzipCompressorInputStream(arIn));
            TarArchiveEntry tarEntry;
            while ((tarEntry = tarIn.getNextEntry()) != null) {
               if (CONTROL_NAME.equals(name)) {
                  // Only the entry at CONTROL_PATH is parsed, so md5sums and any other control
                  // entries are skipped; createMetaData still throws for an entry of an
                  // unsupported type.
                  if (CONTROL_PATH.equals(createMetaData(tarEntry).getAbsolutePath())) {
                     debianPackage.control = parseControl(new DataStreamSource(tarIn, CONTROL_PATH, false), context);
                  }
               }
               else {
                  parseDataEntry(debianPackage, tarEntry, tarIn, handler, context);
               }
            }
            // Failing here, after the control member, ensures parseDataEntry can read the package
            // name from the control.
            if (debianPackage.control == null) {
               throw new ParseException("Found no control in |" + source.getName() + "|.");
            }
         }
      }
      return debianPackage;
   }

   private void parseDataEntry(DebianPackageImpl debianPackage, TarArchiveEntry tarEntry, InputStream in, DebianPackageParseHandler handler, Context context) throws IOException, ParseException {
      FileMetaData metaData = createMetaData(tarEntry);
      // The documentation directory is derived from the control's package name.
      String docPath = DOC_PATH + debianPackage.control.getPackage().getName() + "/";
      DataSource source = null;
      // Only regular files get a source; directories and symbolic links reach the handler with a
      // null source.
      if (metaData.isFile()) {
         source = new DataStreamSource(in, metaData.getName(), false);
      }
      if ((docPath + COPYRIGHT_NAME).equals(metaData.getAbsolutePath())) {
         debianPackage.copyright = parseCopyright(source, context);
      }
      else if ((docPath + CHANGELOG_NAME).equals(metaData.getAbsolutePath())) {
         debianPackage.changeLog = new ChangeLogParserImpl().parseChangeLog(new DataStreamSource(new GzipCompressorInputStream(in), CHANGELOG_NAME, false), context);
      }
      else {
         handler.handle(metaData, source);
      }
   }

   /**
    * Checks directory, then symbolic link, then file; any other entry type is a ParseException.
    */
   private FileMetaData createMetaData(TarArchiveEntry tarEntry) throws ParseException {
      FileOwner owner = new FileOwnerImpl(tarEntry.getLongGroupId(), tarEntry.getGroupName(), tarEntry.getLongUserId(), tarEntry.getUserName());
      FileMode mode = new FileModeImpl(tarEntry.getMode());
      if (tarEntry.isDirectory()) {
         return FileMetaDataImpl.createDirectoryMetaData(tarEntry.getName(), owner, mode, tarEntry.getLastModifiedDate());
      }
      if (tarEntry.isSymbolicLink()) {
         return FileMetaDataImpl.createSymbolicLinkMetaData(tarEntry.getName(), tarEntry.getLinkName(), owner, mode, tarEntry.getLastModifiedDate());
      }
      if (tarEntry.isFile()) {
         return FileMetaDataImpl.createFileMetaData(tarEntry.getName(), owner, mode, tarEntry.getSize(), tarEntry.getLastModifiedDate());
      }
      throw new ParseException("Entry |" + tarEntry.getName() + "| is not a directory, symbolic link or file.");
   }

   private BinaryControl parseControl(DataSource source, Context context) throws IOException, ParseException {
      // Only Package is mandatory here; any other field left absent stays null, so the result may
      // lack what the builder requires.
      Map<String, String> fields = parseFields(source, context);
      BinaryControlImpl control = new BinaryControlImpl();
      String name = fields.get("Package");
      if (name == null) {
         throw new ParseException("Found no field |Package| in the control.");
      }
      control.setPackage(new PackageNameImpl(name));
      if (fields.containsKey("Version")) {
         control.setVersion(new PackageVersionImpl(fields.get("Version")));
      }
      if (fields.containsKey("Maintainer")) {
         control.setMaintainer(PackageMaintainerImpl.parsePackageMaintainer(fields.get("Maintainer")));
      }
      if (fields.containsKey("Installed-Size")) {
         try {
            // Installed-Size must parse as a long: "12" gives 12, while "12 KiB" fails with a
            // ParseException that keeps the cause.
            control.setInstalledSize(Long.valueOf(fields.get("Installed-Size")));
         }
         catch (NumberFormatException exc) {
            throw new ParseException("Found invalid field |Installed-Size: " + fields.get("Installed-Size") + "| in the control.", exc);
         }
      }
      if (fields.containsKey("Description")) {
         control.setDescription(descriptionParser.parseDescription(fields.get("Description"), context));
      }
      // These five fields are copied as given, or null when absent.
      control.setSection(fields.get("Section"));
      control.setPriority(fields.get("Priority"));
      control.setArchitecture(fields.get("Architecture"));
      control.setDepends(fields.get("Depends"));
      control.setHomepage(fields.get("Homepage"));
      return control;
   }

   /**
    * Reads the copyright's Format, Copyright and License; the License's first line is the licence
    * name, its other lines the text, read by the rule of descriptions.
    */
   private Copyright parseCopyright(DataSource source, Context context) throws IOException, ParseException {
      Map<String, String> fields = parseFields(source, context);
      CopyrightImpl copyright = new CopyrightImpl();
      copyright.setFormat(fields.get("Format"));
      copyright.setCopyright(fields.get("Copyright"));
      if (fields.containsKey("License")) {
         Description description = descriptionParser.parseDescription(fields.get("License"), context);
         CopyrightLicenseImpl license = new CopyrightLicenseImpl();
         license.setName(description.getSynopsis());
         license.setText(description.getExtendedDescription());
         copyright.setLicense(license);
      }
      return copyright;
   }

   /**
    * The map keeps field order; a repeated field name keeps its last value at the position of its
    * first.
    */
   private Map<String, String> parseFields(DataSource source, Context context) throws IOException, ParseException {
      Map<String, String> map = new LinkedHashMap<String, String>();
      for (Field field : fieldParser.parseFieldsAsList(source, context)) {
         map.put(field.getName(), field.getValue());
      }
      return map;
   }

   /**
    * What the parser read besides the data entries.
    */
   private static class DebianPackageImpl implements DebianPackage {

      private BinaryControl control;
      private Copyright copyright;
      private ChangeLog changeLog;

      @Override
      public BinaryControl getControl() {
         return control;
      }

      @Override
      public Copyright getCopyright() {
         return copyright;
      }

      @Override
      public ChangeLog getChangeLog() {
         return changeLog;
      }
   }
}
