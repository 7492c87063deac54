package net.sourceforge.velrevik.control;

/**
 * The maintainer of a package, written as "Name &lt;address&gt;".
 */
public interface PackageMaintainer {

   String getName();

   /**
    * Without the angle brackets; the builder adds them around it.
    */
   String getAddress();
}
