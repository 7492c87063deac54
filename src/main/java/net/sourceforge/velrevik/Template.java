package net.sourceforge.velrevik;

import java.util.List;
import java.util.Map;

import net.sourceforge.velrevik.control.Description;

/**
 * One debconf template. Default values, choices and descriptions are keyed by language, such as
 * "de.UTF-8"; the untranslated one has the key "".
 */
public interface Template {

   String getName();

   TemplateType getType();

   Map<String, String> getDefaultValue();

   /**
    * Only select and multiselect templates need choices; see TemplateTypeParser.
    */
   Map<String, List<String>> getChoices();

   Map<String, Description> getDescriptions();
}
