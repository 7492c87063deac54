/*
 * Returns a new DebianPackageBuilderImpl on every call, so each builder gets its own data store
 * and its own list of temporary swaps.
 */
package net.sourceforge.velrevik.impl;

import net.sourceforge.velrevik.DebianPackageBuilder;
import net.sourceforge.velrevik.DebianPackageBuilderFactory;

/**
 * Default implementation of <em>DebianPackageBuilderFactory</em>.
 */
public class DebianPackageBuilderFactoryImpl implements DebianPackageBuilderFactory {

   @Override
   public DebianPackageBuilder createDebianPackageBuilder() {
      return new DebianPackageBuilderImpl();
   }
}
