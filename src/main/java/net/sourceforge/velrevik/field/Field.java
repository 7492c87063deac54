package net.sourceforge.velrevik.field;

/**
 * One "Name: value" field of a control-style file; an empty field stands for a blank line.
 */
public interface Field {

   String getName();

   /**
    * May hold '\n' from continuation lines; null for an empty field.
    */
   String getValue();

   boolean isEmpty();
}
