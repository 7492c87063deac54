/*
 * Holds the fixed attributes of one tree entry, made only through three factories that choose the
 * type letter and apply its rules: a link needs a target path, a directory or a link gets length
 * -1, and a file takes the length the caller gives. The path is stored as given, and
 * getAbsolutePath and getName derive normalized forms from it on each call. getModeAsText puts the
 * type letter before the nine permission letters, in the style of ls -l.
 */
package net.sourceforge.velrevik.io.impl;

import java.util.Date;

import net.sourceforge.velrevik.io.FileMetaData;
import net.sourceforge.velrevik.io.FileMode;
import net.sourceforge.velrevik.io.FileOwner;

/**
 * FileMetaData of a directory, symbolic link or file, created from a tar entry name such as
 * "./usr/lib/"; directories and links have the length -1.
 */
public class FileMetaDataImpl
  implements FileMetaData
{
  //===========================================================================
  private static final char TYPE_DIRECTORY = 'd';
  //===========================================================================
  private static final char TYPE_SYMBOLIC_LINK = 'l';
  //===========================================================================
  private static final char TYPE_FILE = '-';
  //===========================================================================
  private final String path;
  //===========================================================================
  private final char type;
  //===========================================================================
  private final String targetPath;
  //===========================================================================
  private final FileOwner owner;
  //===========================================================================
  private final FileMode mode;
  //===========================================================================
  private final long length;
  //===========================================================================
  private final Date lastModifiedDate;
  //===========================================================================
  private FileMetaDataImpl(
    String    path,
    char      type,
    String    targetPath,
    FileOwner owner,
    FileMode  mode,
    long      length,
    Date      lastModifiedDate
  )
  {
    // path, owner and mode are required; targetPath stays null for directories and files.
    // lastModifiedDate may be null, which DataStoreImpl.getKey relies on.
    if (path == null) {
      throw new IllegalArgumentException(
        "Argument path is null."
      );
    }
    if (owner == null) {
      throw new IllegalArgumentException(
        "Argument owner is null."
      );
    }
    if (mode == null) {
      throw new IllegalArgumentException(
        "Argument mode is null."
      );
    }
    this.path = path;
    this.type = type;
    this.targetPath = targetPath;
    this.owner = owner;
    this.mode = mode;
    this.length = length;
    this.lastModifiedDate = lastModifiedDate;
  }
  //===========================================================================
  public static FileMetaData createDirectoryMetaData(
    String    path,
    FileOwner owner,
    FileMode  mode,
    Date      lastModifiedDate
  )
  {
    // Length -1, since a directory has no content of its own.
    return new FileMetaDataImpl(
      path,
      TYPE_DIRECTORY,
      null,
      owner,
      mode,
      -1,
      lastModifiedDate
    );
  }
  //===========================================================================
  public static FileMetaData createSymbolicLinkMetaData(
    String    path,
    String    targetPath,
    FileOwner owner,
    FileMode  mode,
    Date      lastModifiedDate
  )
  {
    // Checked here and not in the constructor, because only links carry a target path.
    if (targetPath == null) {
      throw new IllegalArgumentException(
        "Argument targetPath is null."
      );
    }
    return new FileMetaDataImpl(
      path,
      TYPE_SYMBOLIC_LINK,
      targetPath,
      owner,
      mode,
      -1,
      lastModifiedDate
    );
  }
  //===========================================================================
  public static FileMetaData createFileMetaData(
    String    path,
    FileOwner owner,
    FileMode  mode,
    long      length,
    Date      lastModifiedDate
  )
  {
    // Unlike the other two factories, the length is stored as given, without a check, so a
    // negative value is kept.
    return new FileMetaDataImpl(
      path,
      TYPE_FILE,
      null,
      owner,
      mode,
      length,
      lastModifiedDate
    );
  }
  //===========================================================================
  @Override
  public String getPath()
  {
    return path;
  }
  //===========================================================================
  @Override
  public String getName()
  {
    // The last part of the path: "/usr/lib/" gives "lib", the root gives "".
    String absolutePath = getAbsolutePath();
    // The trailing '/' must go first; otherwise lastIndexOf would find that final slash and every
    // directory would get an empty name.
    if (absolutePath.endsWith("/")) {
      absolutePath = absolutePath.substring(
        0,
        absolutePath.length() - 1
      );
    }
    // When no '/' is left, lastIndexOf gives -1 and the whole string is returned from index 0.
    return absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
  }
  //===========================================================================
  @Override
  public String getAbsolutePath()
  {
    // "./usr/lib" and "usr/lib" give "/usr/lib"; a directory ends in '/', so "." gives "/".
    String absolutePath = path;
    // Only a leading "." or "./" loses its first character: "./usr" becomes "/usr", while
    // ".hidden" matches neither test and is kept, later becoming "/.hidden".
    if (
      absolutePath.equals(".")
      || absolutePath.startsWith("./")
    ) {
      absolutePath = absolutePath.substring(1);
    }
    // After the cut, "." is the empty string, which gets its '/' here and so becomes the root "/".
    if (!absolutePath.startsWith("/")) {
      absolutePath = "/" + absolutePath;
    }
    // Only directories gain a trailing '/'; file and link paths keep whatever ending they were
    // given.
    if (
      isDirectory()
      && !absolutePath.endsWith("/")
    ) {
      absolutePath = absolutePath + "/";
    }
    return absolutePath;
  }
  //===========================================================================
  @Override
  public boolean isFile()
  {
    return type == TYPE_FILE;
  }
  //===========================================================================
  @Override
  public boolean isDirectory()
  {
    return type == TYPE_DIRECTORY;
  }
  //===========================================================================
  @Override
  public boolean isSymbolicLink()
  {
    return type == TYPE_SYMBOLIC_LINK;
  }
  //===========================================================================
  @Override
  public String getTargetPath()
  {
    return targetPath;
  }
  //===========================================================================
  @Override
  public FileOwner getOwner()
  {
    return owner;
  }
  //===========================================================================
  @Override
  public FileMode getMode()
  {
    return mode;
  }
  //===========================================================================
  @Override
  public String getModeAsText()
  {
    // A directory with mode 0755 gives "drwxr-xr-x", and a file with 0644 gives "-rw-r--r--".
    return type + mode.getText();
  }
  //===========================================================================
  @Override
  public long getLength()
  {
    // -1 for directories and links. For a file it is whatever the caller passed, and DataStoreImpl
    // passes -1 there too.
    return length;
  }
  //===========================================================================
  @Override
  public Date getLastModifiedDate()
  {
    // May be null when the caller passed none.
    return lastModifiedDate;
  }
  //===========================================================================
}
