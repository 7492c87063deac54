/*
 * Collects the metadata of each entry the parser passes to it, in the order received, and can
 * return a copy of that list or print it in an ls-like layout.
 */
package net.sourceforge.velrevik.impl;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.velrevik.DebianPackageParseHandler;
import net.sourceforge.velrevik.io.DataSource;
import net.sourceforge.velrevik.io.FileMetaData;

/**
 * DebianPackageParseHandler that collects the meta data of the entries in archive order.
 */
public class DebianPackageParseCollectHandler implements DebianPackageParseHandler {

   private List<FileMetaData> files;

   public DebianPackageParseCollectHandler() {
      super();

      files = new ArrayList<FileMetaData>();
   }

   @Override
   public void handle(FileMetaData metaData, DataSource source) {
      // Only the metadata is kept; the content source is neither read nor stored.
      files.add(metaData);
   }

   public List<FileMetaData> getFiles() {
      // Returns a copy, so changing it leaves the collected list untouched.
      return new ArrayList<FileMetaData>(files);
   }

   /**
    * Prints a line for each entry, such as "-rwxr-xr-x root/root 1000 /usr/bin/x".
    */
   public void printFiles(PrintStream out) {
      for (FileMetaData file : files) {
         // Math.max prints a negative length as 0, and a symbolic link gets " -> " and its target
         // after its path.
         out.println(file.getModeAsText() + " " + file.getOwner().getUserName() + "/" + file.getOwner().getGroupName() + " " + Math.max(0L, file.getLength()) + " " + file.getAbsolutePath()
               + (file.isSymbolicLink() ? " -> " + file.getTargetPath() : ""));
      }
   }
}
