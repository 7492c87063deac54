package net.sourceforge.velrevik;

import java.io.IOException;

import net.sourceforge.velrevik.io.DataSource;

/**
 * Reads a Debian binary package (.deb), handing each entry of its data archive to a handler.
 */
public interface DebianPackageParser {

   DebianPackage parseDebianPackage(DataSource source, DebianPackageParseHandler handler, Context context) throws IOException, ParseException;
}
