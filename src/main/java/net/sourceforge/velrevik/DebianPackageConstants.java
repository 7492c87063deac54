package net.sourceforge.velrevik;

/**
 * The member names and paths that builder and parser of Debian binary packages share.
 */
public interface DebianPackageConstants {

   String DEBIAN_BINARY_NAME = "debian-binary";
   /**
    * Written as the content of debian-binary, the first member of the archive.
    */
   String DEBIAN_BINARY_CONTENT = "2.0\n";
   String CONTROL_NAME = "control.tar.gz";
   String DATA_NAME = "data.tar.gz";
   String CONTROL_PATH = "/control";
   String MD5SUMS_PATH = "/md5sums";
   String DOC_PATH = "/usr/share/doc/";
   String COPYRIGHT_NAME = "copyright";
   String CHANGELOG_NAME = "changelog.gz";
}
