package net.sourceforge.velrevik.control;

/**
 * The version of a package, such as "1.0.0-1".
 */
public interface PackageVersion {

   /**
    * Written between parentheses in a change log header, as "pkg (1.0.0-1)".
    */
   String getText();
}
