/*
 * Reads debconf templates from text already in memory or from a data source, whose reading may
 * also throw IOException.
 */
package net.sourceforge.velrevik;

import java.io.IOException;

import net.sourceforge.velrevik.io.DataSource;

/**
 * Reads a debconf templates file.
 */
public interface TemplatesParser {

   Templates parseTemplates(String value, Context context) throws ParseException;

   Templates parseTemplates(DataSource source, Context context) throws IOException, ParseException;
}
