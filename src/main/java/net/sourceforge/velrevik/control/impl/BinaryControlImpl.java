/*
 * Holds the fields of a binary package's control as a mutable bean: each getter returns what its
 * setter last stored, and a field that was never set stays null.
 */
package net.sourceforge.velrevik.control.impl;

import net.sourceforge.velrevik.control.BinaryControl;
import net.sourceforge.velrevik.control.Description;
import net.sourceforge.velrevik.control.PackageMaintainer;
import net.sourceforge.velrevik.control.PackageName;
import net.sourceforge.velrevik.control.PackageVersion;

/**
 * Default implementation of <em>BinaryControl</em>.
 */
public class BinaryControlImpl implements BinaryControl {

   /**
    * Backs getPackage and setPackage. No setter checks for null, so any field may be null and code
    * that reads a control has to cope with that.
    */
   private PackageName packageName;
   private PackageVersion version;
   private String section;
   private String priority;
   private String architecture;
   /**
    * Depends is kept as the raw field text, not split into single dependencies.
    */
   private String depends;
   /**
    * A Long rather than a long, so an unset size can stay null instead of reading as zero.
    */
   private Long installedSize;
   private String homepage;
   private PackageMaintainer maintainer;
   /**
    * Holds the synopsis and extended description as produced, for example, by
    * DescriptionParserImpl.
    */
   private Description description;

   @Override
   public PackageName getPackage() {
      return packageName;
   }

   /**
    * Named setPackage to pair with getPackage, though the field it sets is packageName.
    */
   public void setPackage(PackageName packageName) {
      this.packageName = packageName;
   }

   @Override
   public PackageVersion getVersion() {
      return version;
   }

   public void setVersion(PackageVersion version) {
      this.version = version;
   }

   @Override
   public String getSection() {
      return section;
   }

   public void setSection(String section) {
      this.section = section;
   }

   @Override
   public String getPriority() {
      return priority;
   }

   public void setPriority(String priority) {
      this.priority = priority;
   }

   @Override
   public String getArchitecture() {
      return architecture;
   }

   public void setArchitecture(String architecture) {
      this.architecture = architecture;
   }

   @Override
   public String getDepends() {
      return depends;
   }

   public void setDepends(String depends) {
      this.depends = depends;
   }

   @Override
   public Long getInstalledSize() {
      return installedSize;
   }

   public void setInstalledSize(Long installedSize) {
      this.installedSize = installedSize;
   }

   @Override
   public String getHomepage() {
      return homepage;
   }

   public void setHomepage(String homepage) {
      this.homepage = homepage;
   }

   @Override
   public PackageMaintainer getMaintainer() {
      return maintainer;
   }

   public void setMaintainer(PackageMaintainer maintainer) {
      this.maintainer = maintainer;
   }

   @Override
   public Description getDescription() {
      return description;
   }

   public void setDescription(Description description) {
      this.description = description;
   }
}
