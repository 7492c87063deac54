package net.sourceforge.velrevik;

import java.util.List;

/**
 * The debconf templates of a templates file, in file order.
 */
public interface Templates {

   /**
    * In file order, as the templates stand in the parsed file.
    */
   List<Template> getTemplates();
}
