package net.sourceforge.velrevik.control;

/**
 * The name of a package.
 */
public interface PackageName {

   /**
    * Any non-null text is kept, so callers check the name's form.
    */
   String getName();
}
