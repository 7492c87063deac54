package net.sourceforge.velrevik.control;

/**
 * The control of a Debian binary package; the installed size is in KiB.
 */
public interface BinaryControl {

   PackageName getPackage();

   PackageVersion getVersion();

   String getSection();

   String getPriority();

   String getArchitecture();

   String getDepends();

   /**
    * In KiB, so 2048 bytes of files give 2; null when not set.
    */
   Long getInstalledSize();

   String getHomepage();

   PackageMaintainer getMaintainer();

   Description getDescription();
}
