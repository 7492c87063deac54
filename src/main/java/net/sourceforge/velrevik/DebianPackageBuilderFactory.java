package net.sourceforge.velrevik;

/**
 * Creates builders of Debian binary packages.
 */
public interface DebianPackageBuilderFactory {

   /**
    * Gives a builder to fill with one package's control, files and logs.
    */
   DebianPackageBuilder createDebianPackageBuilder();
}
