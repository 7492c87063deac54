package net.sourceforge.velrevik;

/**
 * The machine-readable copyright of a package.
 */
public interface Copyright {

   String getFormat();

   String getCopyright();

   CopyrightLicense getLicense();
}
