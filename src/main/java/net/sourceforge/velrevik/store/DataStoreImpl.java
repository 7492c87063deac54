/*
 * Builds the tree from add calls, then serves three passes over it: getSize, createFileHashes and
 * write each walk the ordered list from getEntries. add keys each entry by its normalized path in
 * a flat map and also links it under its parent, which must already be a directory, so parents go
 * in before children. getSource makes a file's length known on first need, and every read is
 * followed by a reset so the next pass starts again from the beginning.
 */
package net.sourceforge.velrevik.store;

import java.io.IOException;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sourceforge.velrevik.control.Size;
import net.sourceforge.velrevik.io.DataSource;
import net.sourceforge.velrevik.io.DataSwap;
import net.sourceforge.velrevik.io.DataTarget;
import net.sourceforge.velrevik.io.FileMetaData;
import net.sourceforge.velrevik.io.FileMode;
import net.sourceforge.velrevik.io.FileOwner;
import net.sourceforge.velrevik.io.Streams;
import net.sourceforge.velrevik.io.impl.DataTempFileSwap;
import net.sourceforge.velrevik.io.impl.FileMetaDataImpl;
import net.sourceforge.velrevik.io.impl.FileModeImpl;
import net.sourceforge.velrevik.io.impl.FileOwnerImpl;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarConstants;

/**
 * DataStore kept in memory. Entries are visited depth first: a directory, then its
 * subdirectories by name, then its files and links by name. A source of unknown length, or one
 * that can't be reset, is copied once into a DataTempFileSwap, which write removes when it ends.
 */
public class DataStoreImpl
  implements DataStore
{
  //===========================================================================
  private static final FileOwner DEFAULT_OWNER = new FileOwnerImpl(
    0L,
    "root",
    0L,
    "root"
  );
  //===========================================================================
  private static final FileMode DEFAULT_DIRECTORY_MODE = new FileModeImpl(0755);
  //===========================================================================
  private static final FileMode DEFAULT_FILE_MODE = new FileModeImpl(0644);
  //===========================================================================
  // The entries by absolute path without the trailing '/'; the root is "".
  private final Map<String, Entry> entries = new HashMap<>();
  //===========================================================================
  private final Entry root;
  //===========================================================================
  public DataStoreImpl()
  {
    // The root's path "./" normalizes to "/" and its key is ""; it is stored directly, because add
    // refuses the empty key.
    root = new Entry(
      FileMetaDataImpl.createDirectoryMetaData(
        "./",
        DEFAULT_OWNER,
        DEFAULT_DIRECTORY_MODE,
        new Date()
      ),
      null
    );
    entries.put(
      "",
      root
    );
  }
  //===========================================================================
  @Override
  public void addDirectory(
    String path
  )
  {
    addDirectory(
      path,
      DEFAULT_OWNER,
      DEFAULT_DIRECTORY_MODE
    );
  }
  //===========================================================================
  @Override
  public void addDirectory(
    String    path,
    FileOwner owner,
    FileMode  mode
  )
  {
    // Each entry gets the current time as its modification date, which write later puts into the
    // tar header.
    add(
      FileMetaDataImpl.createDirectoryMetaData(
        path,
        owner,
        mode,
        new Date()
      ),
      null
    );
  }
  //===========================================================================
  @Override
  public void addFile(
    DataSource source,
    String     path
  )
  {
    addFile(
      source,
      path,
      DEFAULT_OWNER,
      DEFAULT_FILE_MODE
    );
  }
  //===========================================================================
  @Override
  public void addFile(
    DataSource source,
    String     path,
    FileOwner  owner,
    FileMode   mode
  )
  {
    if (source == null) {
      throw new IllegalArgumentException(
        "Argument source is null."
      );
    }
    // The length is known only once the source is read.
    add(
      FileMetaDataImpl.createFileMetaData(
        path,
        owner,
        mode,
        -1,
        new Date()
      ),
      source
    );
  }
  //===========================================================================
  @Override
  public void addSymLink(
    String    path,
    String    targetPath,
    FileOwner owner,
    FileMode  mode
  )
  {
    add(
      FileMetaDataImpl.createSymbolicLinkMetaData(
        path,
        targetPath,
        owner,
        mode,
        new Date()
      ),
      null
    );
  }
  //===========================================================================
  @Override
  public boolean exists(
    String path
  )
  {
    if (path == null) {
      throw new IllegalArgumentException(
        "Argument path is null."
      );
    }
    // Any spelling of a path finds the same entry: "usr/bin", "./usr/bin/" and "/usr/bin" all look
    // up the key "/usr/bin".
    return entries.containsKey(getKey(path));
  }
  //===========================================================================
  @Override
  public Size getSize()
    throws IOException
  {
    // Summing the file lengths can do I/O, because getSource may first copy a source into a swap
    // to learn its length.
    long bytes = 0;
    for (Entry entry : getEntries()) {
      if (entry.metaData.isFile()) {
        bytes = bytes + getSource(entry).getLength();
      }
    }
    return new Size(bytes);
  }
  //===========================================================================
  @Override
  public List<FileHash> createFileHashes(
    MessageDigest digest
  ) throws IOException
  {
    if (digest == null) {
      throw new IllegalArgumentException(
        "Argument digest is null."
      );
    }
    final List<FileHash> fileHashes = new ArrayList<>();
    for (Entry entry : getEntries()) {
      if (entry.metaData.isFile()) {
        final DataSource source = getSource(entry);
        // The shared digest is cleared before each file, so each hash covers one file only.
        digest.reset();
        try {
          // The bytes go to a null stream; only the digest, which DigestOutputStream updates as
          // they pass, is kept.
          Streams.copy(
            source.getInputStream(),
            new DigestOutputStream(
              OutputStream.nullOutputStream(),
              digest
            )
          );
        }
        finally {
          // The reset lets write, or another hashing pass, read the file again from its start.
          source.reset();
        }
        // Records the file's name, its key such as "/usr/bin/x", and the digest; digest() also
        // resets the digest.
        fileHashes.add(
          new FileHash(
            entry.metaData.getName(),
            getKey(entry.metaData.getPath()),
            digest.digest()
          )
        );
      }
    }
    return fileHashes;
  }
  //===========================================================================
  @Override
  public void write(
    TarArchiveOutputStream tarOut
  ) throws IOException
  {
    if (tarOut == null) {
      throw new IllegalArgumentException(
        "Argument tarOut is null."
      );
    }
    // The finally block runs even when writing an entry fails, so the swap files are removed on
    // that path too.
    try {
      for (Entry entry : getEntries()) {
        write(
          tarOut,
          entry
        );
      }
    }
    finally {
      // The map holds the same entries as the tree; only entries that getSource copied have a
      // swap.
      for (Entry entry : entries.values()) {
        if (entry.swap != null) {
          // The entry's source is the swap's FileSource, so closing it closes any stream still
          // open on the file before the swap deletes it.
          entry.source.close();
          entry.swap.close();
          entry.swap = null;
        }
      }
    }
  }
  //===========================================================================
  private void write(
    TarArchiveOutputStream tarOut,
    Entry                  entry
  ) throws IOException
  {
    final FileMetaData metaData = entry.metaData;
    // Names are relative, as dpkg-deb writes them: "./", "./usr/", "./usr/bin/x".
    final String key = getKey(metaData.getPath());
    final TarArchiveEntry tarEntry;
    if (metaData.isDirectory()) {
      // The root's key "" gives "./", and "/usr" gives "./usr/".
      tarEntry = new TarArchiveEntry("." + key + "/");
    }
    else if (metaData.isSymbolicLink()) {
      tarEntry = new TarArchiveEntry(
        "." + key,
        TarConstants.LF_SYMLINK
      );
      tarEntry.setLinkName(metaData.getTargetPath());
    }
    else {
      tarEntry = new TarArchiveEntry("." + key);
      // The header needs the size before the content, which is why getSource must make the length
      // known first.
      tarEntry.setSize(getSource(entry).getLength());
    }
    tarEntry.setMode(metaData.getMode().getMode());
    tarEntry.setGroupId(metaData.getOwner().getGroupId());
    tarEntry.setGroupName(metaData.getOwner().getGroupName());
    tarEntry.setUserId(metaData.getOwner().getUserId());
    tarEntry.setUserName(metaData.getOwner().getUserName());
    tarEntry.setModTime(metaData.getLastModifiedDate());
    // putArchiveEntry writes the header; for a file, the bytes copied must match the size set
    // above before closeArchiveEntry, or commons-compress throws.
    tarOut.putArchiveEntry(tarEntry);
    if (metaData.isFile()) {
      final DataSource source = getSource(entry);
      try {
        Streams.copy(
          source.getInputStream(),
          tarOut
        );
      }
      finally {
        source.reset();
      }
    }
    // Directories and links have no content, so their entries are closed right after the header.
    tarOut.closeArchiveEntry();
  }
  //===========================================================================
  private void add(
    FileMetaData metaData,
    DataSource   source
  )
  {
    // The key is used both to find duplicates and to name the parent: for "/usr/bin" the parent
    // key is "/usr", and for "/usr" it is "", the root.
    final String key = getKey(metaData.getPath());
    // The root exists from the start, so any path that normalizes to "", such as "." or "/", is
    // refused.
    if (key.isEmpty()) {
      throw new IllegalArgumentException(
        "Path |"
        + metaData.getPath()
        + "| names the root directory."
      );
    }
    if (entries.containsKey(key)) {
      throw new IllegalArgumentException(
        "Path |"
        + metaData.getPath()
        + "| already exists."
      );
    }
    final Entry parent = entries.get(
      key.substring(
        0,
        key.lastIndexOf('/')
      )
    );
    // A file or link can't be a parent, and a missing parent isn't created, so a caller must add
    // "/usr" before "/usr/bin".
    if (
      parent == null
      || !parent.metaData.isDirectory()
    ) {
      throw new IllegalArgumentException(
        "Parent directory of path |"
        + metaData.getPath()
        + "| doesn't exist."
      );
    }
    final Entry entry = new Entry(
      metaData,
      source
    );
    // The entry is kept twice: in the flat map for lookups by path, and under its parent for the
    // ordered walk.
    entries.put(
      key,
      entry
    );
    // Subdirectories and everything else go into separate maps, which lets collect list all
    // subdirectories before a directory's files and links. Names can't clash across the two maps,
    // since the key check above already refused a repeated path.
    if (metaData.isDirectory()) {
      parent.directories.put(
        metaData.getName(),
        entry
      );
    }
    else {
      parent.others.put(
        metaData.getName(),
        entry
      );
    }
  }
  //===========================================================================
  private List<Entry> getEntries()
  {
    final List<Entry> list = new ArrayList<>();
    collect(
      root,
      list
    );
    return list;
  }
  //===========================================================================
  private void collect(
    Entry       directory,
    List<Entry> list
  )
  {
    // For example, with /usr, /usr/bin, /usr/bin/b and /usr/a, the order is root, /usr, /usr/bin,
    // /usr/bin/b, /usr/a.
    list.add(directory);
    // TreeMap iterates in String order, which sorts by character code, so "B" comes before "a".
    for (Entry subdirectory : directory.directories.values()) {
      collect(
        subdirectory,
        list
      );
    }
    list.addAll(directory.others.values());
  }
  //===========================================================================
  private DataSource getSource(
    Entry entry
  ) throws IOException
  {
    // A source that can be read only once is copied into a swap that serves every later read.
    if (
      entry.source.getLength() < 0
      || !entry.source.isResettable()
    ) {
      final DataSwap swap = new DataTempFileSwap(entry.source.getName());
      // The target is closed before the swap's source is used, so the file holds every copied byte
      // when its length is taken.
      try (DataTarget target = swap.getTarget()) {
        Streams.copy(
          entry.source,
          target
        );
      }
      catch (IOException ioException) {
        // On a failed copy the temporary file is deleted, and the entry keeps its original source
        // and no swap.
        swap.close();
        throw ioException;
      }
      // From here on, the check above sees a resettable source of known length, so the copy
      // happens at most once per entry.
      entry.swap = swap;
      entry.source = swap.getSource();
    }
    return entry.source;
  }
  //===========================================================================
  /**
   * The absolute path without a trailing '/': "./usr/", "/usr/" and "usr" give "/usr", the root
   * gives "".
   */
  private static String getKey(
    String path
  )
  {
    // Reuses FileMetaDataImpl's directory normalization: "usr" becomes "/usr/", and the last
    // character, which for a directory is always '/', is dropped.
    final String absolutePath = FileMetaDataImpl.createDirectoryMetaData(
      path,
      DEFAULT_OWNER,
      DEFAULT_DIRECTORY_MODE,
      null
    ).getAbsolutePath();
    return absolutePath.substring(
      0,
      absolutePath.length() - 1
    );
  }
  //===========================================================================
  /**
   * One entry of the tree; a directory holds its subdirectories apart from its files and links.
   */
  private static class Entry
  {
    //=========================================================================
    private final FileMetaData metaData;
    //=========================================================================
    private DataSource source;
    //=========================================================================
    private DataSwap swap;
    //=========================================================================
    private final Map<String, Entry> directories = new TreeMap<>();
    //=========================================================================
    private final Map<String, Entry> others = new TreeMap<>();
    //=========================================================================
    private Entry(
      FileMetaData metaData,
      DataSource   source
    )
    {
      this.metaData = metaData;
      this.source = source;
    }
    //=========================================================================
  }
  //===========================================================================
}
