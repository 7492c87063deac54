package net.sourceforge.velrevik.control;

import net.sourceforge.velrevik.Context;
import net.sourceforge.velrevik.ParseException;

/**
 * Reads a description from the value of a Description field.
 */
public interface DescriptionParser {

   /**
    * Throws ParseException when the value's first line is blank.
    */
   Description parseDescription(String value, Context context) throws ParseException;
}
