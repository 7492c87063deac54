/*
 * Collects Warning objects in the order they were added and hands them out as copies.
 */
package net.sourceforge.velrevik.impl;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.velrevik.Context;
import net.sourceforge.velrevik.Warning;

/**
 * Default implementation of <em>Context</em>: keeps the warnings in the order they were added.
 */
public class ContextImpl implements Context {

   private List<Warning> warnings;

   public ContextImpl() {
      super();

      warnings = new ArrayList<Warning>();
   }

   @Override
   public void addWarning(Warning warning) {
      if (warning == null) {
         throw new IllegalArgumentException("Argument warning is null.");
      }
      warnings.add(warning);
   }

   @Override
   public List<Warning> getWarnings() {
      // Returns a fresh copy on each call, so a caller can't add or remove warnings except through
      // addWarning, and a warning added later doesn't appear in a list fetched earlier.
      return new ArrayList<Warning>(warnings);
   }
}
