/*
 * Mutable holder for one version entry of a change log, filled through setters and read through
 * the ChangeLogVersionEntry getters. The distributions and details lists are created in the
 * constructor and never set to null, while package name, version, urgency, maintainer and date
 * stay null until set.
 */
package net.sourceforge.velrevik.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sourceforge.velrevik.ChangeLogUrgency;
import net.sourceforge.velrevik.ChangeLogVersionEntry;
import net.sourceforge.velrevik.ChangeLogVersionEntryDetail;
import net.sourceforge.velrevik.control.PackageMaintainer;
import net.sourceforge.velrevik.control.PackageName;
import net.sourceforge.velrevik.control.PackageVersion;

/**
 * Default implementation of <em>ChangeLogVersionEntry</em>.
 */
public class ChangeLogVersionEntryImpl implements ChangeLogVersionEntry {

   private PackageName packageName;
   private PackageVersion version;
   private List<String> distributions;
   private ChangeLogUrgency urgency;
   private List<ChangeLogVersionEntryDetail> details;
   private PackageMaintainer maintainer;
   private Date date;

   public ChangeLogVersionEntryImpl() {
      super();

      // Both lists are created here so that getDistributions and getDetails return an empty list,
      // not null, on a fresh entry.
      distributions = new ArrayList<String>();
      details = new ArrayList<ChangeLogVersionEntryDetail>();
   }

   @Override
   public PackageName getPackage() {
      // The interface getter is getPackage, while its setter is named setPackageName.
      return packageName;
   }

   public void setPackageName(PackageName packageName) {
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
   public List<String> getDistributions() {
      // Returns the live list, not a copy, so a caller can change the entry's distributions
      // through it.
      return distributions;
   }

   public void setDistributions(List<String> distributions) {
      // Copies the given list, so later changes to the caller's list don't reach this entry; a
      // null list makes the ArrayList constructor throw NullPointerException.
      this.distributions = new ArrayList<String>(distributions);
   }

   @Override
   public ChangeLogUrgency getUrgency() {
      return urgency;
   }

   public void setUrgency(ChangeLogUrgency urgency) {
      this.urgency = urgency;
   }

   @Override
   public List<ChangeLogVersionEntryDetail> getDetails() {
      // Also the live list; addDetail is the path that checks for null before adding.
      return details;
   }

   /**
    * Details keep the order of the calls.
    */
   public void addDetail(ChangeLogVersionEntryDetail detail) {
      if (detail == null) {
         throw new IllegalArgumentException("Argument detail is null.");
      }
      details.add(detail);
   }

   @Override
   public PackageMaintainer getMaintainer() {
      return maintainer;
   }

   public void setMaintainer(PackageMaintainer maintainer) {
      this.maintainer = maintainer;
   }

   @Override
   public Date getDate() {
      return date;
   }

   public void setDate(Date date) {
      this.date = date;
   }
}
