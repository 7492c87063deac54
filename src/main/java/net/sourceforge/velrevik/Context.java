package net.sourceforge.velrevik;

import java.util.List;

/**
 * Collects the warnings of one or more parse or build calls.
 */
public interface Context {

   /**
    * Warnings never stop a call; read them afterwards with getWarnings.
    */
   void addWarning(Warning warning);

   List<Warning> getWarnings();
}
