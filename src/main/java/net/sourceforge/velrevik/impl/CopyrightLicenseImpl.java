/*
 * Mutable bean for a licence, whose name and text are both null until set. The package builder
 * writes the name as the first line of the License field and the text as its continuation lines.
 */
package net.sourceforge.velrevik.impl;

import net.sourceforge.velrevik.CopyrightLicense;

/**
 * Default implementation of <em>CopyrightLicense</em>.
 */
public class CopyrightLicenseImpl implements CopyrightLicense {

   private String name;
   private String text;

   @Override
   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   @Override
   public String getText() {
      return text;
   }

   public void setText(String text) {
      this.text = text;
   }
}
