/*
 * Wraps a version text as given; the constructor rejects null but does not check the text's form,
 * so "" or "abc" are accepted.
 */
package net.sourceforge.velrevik.control.impl;

import net.sourceforge.velrevik.control.PackageVersion;

/**
 * Default implementation of <em>PackageVersion</em>.
 */
public class PackageVersionImpl implements PackageVersion {

   private String text;

   public PackageVersionImpl(String text) {
      super();

      if (text == null) {
         throw new IllegalArgumentException("Argument text is null.");
      }
      this.text = text;
   }

   @Override
   public String getText() {
      return text;
   }
}
