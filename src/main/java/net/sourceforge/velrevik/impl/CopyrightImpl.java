package net.sourceforge.velrevik.impl;

import net.sourceforge.velrevik.Copyright;
import net.sourceforge.velrevik.CopyrightLicense;

/**
 * Default implementation of <em>Copyright</em>.
 */
public class CopyrightImpl implements Copyright {

   /**
    * Every field may stay null; the builder writes only the fields that aren't null, and a null
    * license writes no License field.
    */
   private String format;
   private String copyright;
   private CopyrightLicense license;

   @Override
   public String getFormat() {
      return format;
   }

   public void setFormat(String format) {
      this.format = format;
   }

   @Override
   public String getCopyright() {
      return copyright;
   }

   public void setCopyright(String copyright) {
      this.copyright = copyright;
   }

   @Override
   public CopyrightLicense getLicense() {
      return license;
   }

   public void setLicense(CopyrightLicense license) {
      this.license = license;
   }
}
