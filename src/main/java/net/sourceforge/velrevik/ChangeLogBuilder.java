package net.sourceforge.velrevik;

import java.io.IOException;

import net.sourceforge.velrevik.io.DataTarget;

/**
 * Writes a change log in the Debian format.
 */
public interface ChangeLogBuilder {

   /**
    * Throws BuildException when an entry lacks a required part, such as its date.
    */
   void buildChangeLog(ChangeLog changeLog, DataTarget target, Context context) throws IOException, BuildException;
}
