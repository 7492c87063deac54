/*
 * Holds a maintainer's name and address and converts between them and the text "Name <address>":
 * parsePackageMaintainer reads that text with a regular expression and getText writes it back, so
 * the change log parser and builder both go through this class.
 */
package net.sourceforge.velrevik.control.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.velrevik.ParseException;
import net.sourceforge.velrevik.control.PackageMaintainer;

/**
 * Default implementation of <em>PackageMaintainer</em>; reads and writes the form "Name &lt;address&gt;"
 * for every caller.
 */
public class PackageMaintainerImpl implements PackageMaintainer {

   private static final Pattern PATTERN = Pattern.compile("([^<>]*[^<>\\s])\\s*<([^<>\\s]+)>");

   private String name;
   private String address;

   public PackageMaintainerImpl(String name, String address) {
      super();

      if (name == null) {
         throw new IllegalArgumentException("Argument name is null.");
      }
      if (address == null) {
         throw new IllegalArgumentException("Argument address is null.");
      }
      this.name = name;
      this.address = address;
   }

   /**
    * Reads "John Doe &lt;j.doe@example.com&gt;".
    */
   public static PackageMaintainer parsePackageMaintainer(String value) throws ParseException {
      if (value == null) {
         throw new IllegalArgumentException("Argument value is null.");
      }
      Matcher matcher = PATTERN.matcher(value.trim());
      if (!matcher.matches()) {
         throw new ParseException("The maintainer |" + value + "| isn't of the form |Name <address>|.");
      }
      return new PackageMaintainerImpl(matcher.group(1).trim(), matcher.group(2));
   }

   /**
    * Writes the maintainer as "John Doe &lt;j.doe@example.com&gt;".
    */
   public static String getText(PackageMaintainer maintainer) {
      return maintainer.getName() + " <" + maintainer.getAddress() + ">";
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public String getAddress() {
      return address;
   }
}
