package net.sourceforge.velrevik;

import java.util.Date;
import java.util.List;

import net.sourceforge.velrevik.control.PackageMaintainer;
import net.sourceforge.velrevik.control.PackageName;
import net.sourceforge.velrevik.control.PackageVersion;

/**
 * One version of a change log: the header's package, version, distributions and urgency, the
 * details, and the trailer's maintainer and date.
 */
public interface ChangeLogVersionEntry {

   PackageName getPackage();

   PackageVersion getVersion();

   /**
    * In header order; the builder writes each after the version, separated by single spaces.
    */
   List<String> getDistributions();

   ChangeLogUrgency getUrgency();

   List<ChangeLogVersionEntryDetail> getDetails();

   PackageMaintainer getMaintainer();

   /**
    * Written with its zone offset, so the instant survives writing and reading.
    */
   Date getDate();
}
