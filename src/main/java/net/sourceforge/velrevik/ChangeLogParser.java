package net.sourceforge.velrevik;

import java.io.IOException;

import net.sourceforge.velrevik.io.DataSource;

/**
 * Reads a change log in the Debian format.
 */
public interface ChangeLogParser {

   /**
    * Throws ParseException on a line that breaks the format, such as a missing trailer.
    */
   ChangeLog parseChangeLog(DataSource source, Context context) throws IOException, ParseException;
}
