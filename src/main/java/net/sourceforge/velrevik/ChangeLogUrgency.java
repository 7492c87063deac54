package net.sourceforge.velrevik;

/**
 * The urgency of a change log entry, such as "low" or "high".
 */
public interface ChangeLogUrgency {

   /**
    * The text after "urgency=" in the header, trimmed, with its case kept.
    */
   String getText();
}
