package net.sourceforge.velrevik.control;

/**
 * A description of a package or template: the one-line synopsis and the extended description,
 * whose lines are separated by '\n' ("" when there is none).
 */
public interface Description {

   String getSynopsis();

   /**
    * "" when the value has only its synopsis line.
    */
   String getExtendedDescription();
}
