package net.sourceforge.velrevik.store;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;

import net.sourceforge.velrevik.control.Size;
import net.sourceforge.velrevik.io.DataSource;
import net.sourceforge.velrevik.io.FileMode;
import net.sourceforge.velrevik.io.FileOwner;

import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * Tree of directories, files and symbolic links below the root "/", which always exists; it
 * tells the files' size and hashes and writes the whole tree into a tar archive. Writing ends the
 * store's work: temporary copies of its sources are removed afterwards.
 */
public interface DataStore
{
  //===========================================================================
  void addDirectory(
    String path
  );
  //===========================================================================
  void addDirectory(
    String    path,
    FileOwner owner,
    FileMode  mode
  );
  //===========================================================================
  void addFile(
    DataSource source,
    String     path
  );
  //===========================================================================
  void addFile(
    DataSource source,
    String     path,
    FileOwner  owner,
    FileMode   mode
  );
  //===========================================================================
  void addSymLink(
    String    path,
    String    targetPath,
    FileOwner owner,
    FileMode  mode
  );
  //===========================================================================
  boolean exists(
    String path
  );
  //===========================================================================
  Size getSize()
    throws IOException;
  //===========================================================================
  List<FileHash> createFileHashes(
    MessageDigest digest
  ) throws IOException;
  //===========================================================================
  void write(
    TarArchiveOutputStream tarOut
  ) throws IOException;
  //===========================================================================
}
