/*
 * Wraps a package name as given; the constructor rejects null but accepts any string, including an
 * empty one, without checking its form.
 */
package net.sourceforge.velrevik.control.impl;

import net.sourceforge.velrevik.control.PackageName;

/**
 * Default implementation of <em>PackageName</em>.
 */
public class PackageNameImpl implements PackageName {

   private String name;

   public PackageNameImpl(String name) {
      super();

      if (name == null) {
         throw new IllegalArgumentException("Argument name is null.");
      }
      this.name = name;
   }

   @Override
   public String getName() {
      return name;
   }
}
