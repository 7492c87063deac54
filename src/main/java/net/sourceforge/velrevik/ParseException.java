package net.sourceforge.velrevik;

/**
 * Thrown when data can't be read because it breaks its format.
 */
public class ParseException extends Exception {

   private static final long serialVersionUID = 1L;

   public ParseException(String message) {
      super(message);
   }

   /**
    * Keeps the cause, such as a date error from the trailer's format.
    */
   public ParseException(String message, Throwable cause) {
      super(message, cause);
   }
}
