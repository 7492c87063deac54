package net.sourceforge.velrevik;

/**
 * Something noticed while reading or writing that doesn't stop the work.
 */
public interface Warning {

   /**
    * Text for the user; warnings are collected in the call's Context.
    */
   String getText();
}
