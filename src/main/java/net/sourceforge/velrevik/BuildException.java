package net.sourceforge.velrevik;

/**
 * Thrown when data can't be written because what was given to write is incomplete.
 */
public class BuildException extends Exception {

   private static final long serialVersionUID = 1L;

   /**
    * The message names what the given data lacks, such as a date.
    */
   public BuildException(String message) {
      super(message);
   }
}
