package net.sourceforge.velrevik.field;

import java.io.IOException;
import java.util.List;

import net.sourceforge.velrevik.Context;
import net.sourceforge.velrevik.ParseException;
import net.sourceforge.velrevik.io.DataSource;

/**
 * Reads the fields of a control-style file in file order.
 */
public interface FieldParser {

   /**
    * Fields come in file order; blank lines may come back as empty fields.
    */
   List<Field> parseFieldsAsList(DataSource source, Context context) throws IOException, ParseException;
}
