package net.sourceforge.velrevik.impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.Deflater;

import net.sourceforge.velrevik.BuildException;
import net.sourceforge.velrevik.ChangeLog;
import net.sourceforge.velrevik.Context;
import net.sourceforge.velrevik.Copyright;
import net.sourceforge.velrevik.DebianPackageBuilder;
import net.sourceforge.velrevik.DebianPackageConstants;
import net.sourceforge.velrevik.control.BinaryControl;
import net.sourceforge.velrevik.control.impl.PackageMaintainerImpl;
import net.sourceforge.velrevik.io.DataSource;
import net.sourceforge.velrevik.io.DataSwap;
import net.sourceforge.velrevik.io.DataTarget;
import net.sourceforge.velrevik.io.FileMode;
import net.sourceforge.velrevik.io.FileOwner;
import net.sourceforge.velrevik.io.Streams;
import net.sourceforge.velrevik.io.impl.DataStreamSource;
import net.sourceforge.velrevik.io.impl.DataTempFileSwap;
import net.sourceforge.velrevik.store.DataStore;
import net.sourceforge.velrevik.store.DataStoreImpl;
import net.sourceforge.velrevik.store.FileHash;

import org.apache.commons.compress.archivers.ar.ArArchiveEntry;
import org.apache.commons.compress.archivers.ar.ArArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * Default implementation of <em>DebianPackageBuilder</em>.<br>
 * Writes an ar archive of debian-binary, control.tar.gz (control and md5sums) and data.tar.gz,
 * and adds the copyright and the gzipped change log under /usr/share/doc/&lt;package&gt;/.
 */
public class DebianPackageBuilderImpl implements DebianPackageBuilder, DebianPackageConstants {

   private BinaryControl control;
   private Copyright copyright;
   private ChangeLog changeLog;
   private DataStore dataStore;
   /**
    * Swaps made by createSwap during a build; buildDebianPackage closes and clears them in its
    * finally block.
    */
   private List<DataSwap> swaps;

   public DebianPackageBuilderImpl() {
      super();

      dataStore = new DataStoreImpl();
      swaps = new ArrayList<DataSwap>();
   }

   @Override
   public void setControl(BinaryControl control) {
      this.control = control;
   }

   @Override
   public void setCopyright(Copyright copyright) {
      this.copyright = copyright;
   }

   @Override
   public void setChangeLog(ChangeLog changeLog) {
      this.changeLog = changeLog;
   }

   @Override
   public void addDataDirectory(String path) {
      // Each add method hands its arguments straight to the data store, which applies its own path
      // rules.
      dataStore.addDirectory(path);
   }

   @Override
   public void addDataFile(DataSource source, String path) {
      dataStore.addFile(source, path);
   }

   @Override
   public void addDataFile(DataSource source, String path, FileOwner owner, FileMode mode) {
      dataStore.addFile(source, path, owner, mode);
   }

   @Override
   public void addDataSymLink(String path, String targetPath, FileOwner owner, FileMode mode) {
      dataStore.addSymLink(path, targetPath, owner, mode);
   }

   @Override
   public void buildDebianPackage(DataTarget target, Context context) throws IOException, BuildException {
      if (target == null) {
         throw new IllegalArgumentException("Argument target is null.");
      }
      if (context == null) {
         throw new IllegalArgumentException("Argument context is null.");
      }
      if (control == null) {
         throw new IllegalStateException("No control was set.");
      }
      if (copyright == null) {
         throw new IllegalStateException("No copyright was set.");
      }
      if (changeLog == null) {
         throw new IllegalStateException("No change log was set.");
      }
      // Package, version and description are dereferenced later without further checks; testing
      // all five fields up front makes an incomplete control fail before any temporary file is
      // made.
      if (control.getPackage() == null || control.getVersion() == null || control.getArchitecture() == null || control.getMaintainer() == null || control.getDescription() == null) {
         throw new BuildException("Couldn't build package: the control lacks its package, version, architecture, maintainer or description.");
      }
      try {
         addDocumentation(context);

         // Both tars are written completely into swaps before the ar output starts, because each
         // ar header needs its member's length in advance.
         DataSource controlTar = writeTar(createControlStore(), "control.tar");
         DataSource dataTar = writeTar(dataStore, "data.tar");

         ArArchiveOutputStream arOut = new ArArchiveOutputStream(target.getOutputStream());
         // Members are written in the order debian-binary, control, data, the same order the
         // parser demands.
         byte[] debianBinary = DEBIAN_BINARY_CONTENT.getBytes(StandardCharsets.US_ASCII);
         writeArEntry(arOut, DEBIAN_BINARY_NAME, debianBinary.length, new ByteArrayInputStream(debianBinary));
         // The gzipped sources are closed here once copied; the swaps behind them are closed in
         // the finally block.
         try (DataSource controlGz = gzip(controlTar, CONTROL_NAME); DataSource dataGz = gzip(dataTar, DATA_NAME)) {
            writeArEntry(arOut, CONTROL_NAME, controlGz.getLength(), controlGz.getInputStream());
            writeArEntry(arOut, DATA_NAME, dataGz.getLength(), dataGz.getInputStream());
         }
         // finish ends the archive without closing the target's stream; the flush passes the bytes
         // on while the caller keeps ownership of the target.
         arOut.finish();
         target.getOutputStream().flush();
      }
      finally {
         // Runs on success and on failure, so temporary files are released even when a step
         // throws; clearing leaves the list empty for the next build.
         for (DataSwap swap : swaps) {
            swap.close();
         }
         swaps.clear();
      }
   }

   /**
    * Adds the missing directories of /usr/share/doc/&lt;package&gt;/ and there the copyright and the
    * gzipped change log.
    */
   private void addDocumentation(Context context) throws IOException, BuildException {
      // Builds the path one name at a time and adds each directory the store lacks; for package
      // foo this walks /usr, /usr/share, /usr/share/doc, /usr/share/doc/foo and leaves path at
      // /usr/share/doc/foo.
      String path = "";
      // Dropping the leading slash keeps split from yielding an empty first name.
      for (String name : (DOC_PATH + control.getPackage().getName()).substring(1).split("/")) {
         path = path + "/" + name;
         if (!dataStore.exists(path)) {
            dataStore.addDirectory(path);
         }
      }
      StringBuilder sb = new StringBuilder();
      appendField(sb, "Format", copyright.getFormat());
      appendField(sb, "Copyright", copyright.getCopyright());
      if (copyright.getLicense() != null) {
         // The licence name becomes the first line of License and its text, if any, the
         // continuation lines that appendField indents.
         appendField(sb, "License", copyright.getLicense().getName() + (copyright.getLicense().getText() == null ? "" : "\n" + copyright.getLicense().getText()));
      }
      dataStore.addFile(createSource(sb.toString(), COPYRIGHT_NAME), path + "/" + COPYRIGHT_NAME);

      // The change log is rendered into one swap and then gzipped into another; the try block
      // closes the target first, so gzip reads the complete text.
      DataSwap changeLogSwap = createSwap("changelog");
      try (DataTarget changeLogTarget = changeLogSwap.getTarget()) {
         new ChangeLogBuilderImpl().buildChangeLog(changeLog, changeLogTarget, context);
      }
      dataStore.addFile(gzip(changeLogSwap.getSource(), CHANGELOG_NAME), path + "/" + CHANGELOG_NAME);
   }

   /**
    * Creates the store of the control archive: the control, whose Installed-Size is the data's in
    * KiB unless the control has one, and the MD5 sums of the data files.
    */
   private DataStore createControlStore() throws IOException {
      long installedSize;
      if (control.getInstalledSize() != null) {
         installedSize = control.getInstalledSize();
      }
      else {
         // Rounds up to whole KiB: 1 byte gives 1, 1024 gives 1, 1025 gives 2 and an empty store
         // gives 0.
         installedSize = (dataStore.getSize().getBytes() + 1023) / 1024;
      }
      StringBuilder sb = new StringBuilder();
      appendField(sb, "Package", control.getPackage().getName());
      appendField(sb, "Version", control.getVersion().getText());
      appendField(sb, "Architecture", control.getArchitecture());
      appendField(sb, "Maintainer", PackageMaintainerImpl.getText(control.getMaintainer()));
      // Fields are written in this order; any whose value is null, such as an unset Depends, are
      // left out by appendField.
      appendField(sb, "Installed-Size", Long.toString(installedSize));
      appendField(sb, "Depends", control.getDepends());
      appendField(sb, "Section", control.getSection());
      appendField(sb, "Priority", control.getPriority());
      appendField(sb, "Homepage", control.getHomepage());
      String extended = control.getDescription().getExtendedDescription();
      // A non-empty extended description becomes continuation lines under the synopsis; an empty
      // one leaves Description a single line.
      appendField(sb, "Description", control.getDescription().getSynopsis() + (extended.isEmpty() ? "" : "\n" + extended));

      MessageDigest digest;
      try {
         digest = MessageDigest.getInstance("MD5");
      }
      catch (NoSuchAlgorithmException exc) {
         // Every Java platform must provide MD5, so this branch is not expected to run; it is
         // wrapped as IOException to fit the method's throws clause.
         throw new IOException("Couldn't create MD5 digest: " + exc.getMessage(), exc);
      }
      StringBuilder md5sums = new StringBuilder();
      for (FileHash fileHash : dataStore.createFileHashes(digest)) {
         md5sums.append(fileHash.getHashAsHex()).append("  ").append(fileHash.getPath().substring(1)).append('\n');
      }

      DataStore controlStore = new DataStoreImpl();
      // The control store holds just these two files, with no directory entries.
      controlStore.addFile(createSource(sb.toString(), "control"), CONTROL_PATH);
      controlStore.addFile(createSource(md5sums.toString(), "md5sums"), MD5SUMS_PATH);
      return controlStore;
   }

   /**
    * Appends a field if its value isn't null; the value's further lines become continuation lines,
    * a blank one written as ".".
    */
   private void appendField(StringBuilder sb, String name, String value) {
      if (value == null) {
         return;
      }
      // The -1 limit keeps trailing empty strings, so a value ending in a newline still gets its
      // blank last line; for example "a\n\nb" gives "X: a", " ." and " b", and non-blank lines
      // keep their own leading spaces after the added one.
      String[] lines = value.split("\n", -1);
      sb.append(name).append(": ").append(lines[0]).append('\n');
      for (int i = 1; i < lines.length; i++) {
         sb.append(' ').append(lines[i].trim().isEmpty() ? "." : lines[i]).append('\n');
      }
   }

   /**
    * Writes the store as a tar into a temporary swap; the try block closes the tar stream, which
    * writes its closing blocks, before the readable source is returned.
    */
   private DataSource writeTar(DataStore store, String name) throws IOException {
      DataSwap swap = createSwap(name);
      try (DataTarget tarTarget = swap.getTarget(); TarArchiveOutputStream tarOut = new TarArchiveOutputStream(tarTarget.getOutputStream())) {
         // Paths longer than 100 characters are written as GNU long names, which dpkg-deb reads.
         tarOut.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
         store.write(tarOut);
      }
      return swap.getSource();
   }

   /**
    * Closes the given source once compressed, so callers must not read it again; the result is
    * read from a new swap written at best compression.
    */
   private DataSource gzip(DataSource source, String name) throws IOException {
      DataSwap swap = createSwap(name);
      try (DataSource in = source; DataTarget out = swap.getTarget()) {
         Streams.compressGzip(in, out, Deflater.BEST_COMPRESSION);
      }
      return swap.getSource();
   }

   private void writeArEntry(ArArchiveOutputStream arOut, String name, long length, InputStream in) throws IOException {
      // Each ar member gets owner and group 0, mode 0100644 (a regular file, rw-r--r--) and the
      // current time in whole seconds.
      arOut.putArchiveEntry(new ArArchiveEntry(name, length, 0, 0, 0100644, new Date().getTime() / 1000));
      Streams.copy(in, arOut);
      arOut.closeArchiveEntry();
   }

   /**
    * Registers the swap so that buildDebianPackage's finally block closes it.
    */
   private DataSwap createSwap(String name) throws IOException {
      DataSwap swap = new DataTempFileSwap(name);
      swaps.add(swap);
      return swap;
   }

   private DataSource createSource(String text, String name) {
      return new DataStreamSource(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), name, false);
   }
}
