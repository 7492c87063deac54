package net.sourceforge.velrevik;

import java.io.IOException;

import net.sourceforge.velrevik.control.BinaryControl;
import net.sourceforge.velrevik.io.DataSource;
import net.sourceforge.velrevik.io.DataTarget;
import net.sourceforge.velrevik.io.FileMode;
import net.sourceforge.velrevik.io.FileOwner;

/**
 * Builds a Debian binary package (.deb) from its control, copyright, change log and data entries.
 */
public interface DebianPackageBuilder {

   void setControl(BinaryControl control);

   void setCopyright(Copyright copyright);

   void setChangeLog(ChangeLog changeLog);

   void addDataDirectory(String path);

   /**
    * Unlike the overload below, takes no owner or mode.
    */
   void addDataFile(DataSource source, String path);

   void addDataFile(DataSource source, String path, FileOwner owner, FileMode mode);

   void addDataSymLink(String path, String targetPath, FileOwner owner, FileMode mode);

   void buildDebianPackage(DataTarget target, Context context) throws IOException, BuildException;
}
