package net.sourceforge.velrevik;

import java.io.IOException;

import net.sourceforge.velrevik.io.DataSource;
import net.sourceforge.velrevik.io.FileMetaData;

/**
 * Receives the entries of a package's data archive in archive order; source holds a file's
 * content and is null for a directory or link.
 */
public interface DebianPackageParseHandler {

   /**
    * Check source for null before reading; metaData is given for every entry.
    */
   void handle(FileMetaData metaData, DataSource source) throws IOException;
}
