package net.sourceforge.velrevik;

/**
 * One item of a change log entry; lines of its text are separated by '\n'.
 */
public interface ChangeLogVersionEntryDetail {

   /**
    * The builder writes a blank line of this text as ".".
    */
   String getText();
}
