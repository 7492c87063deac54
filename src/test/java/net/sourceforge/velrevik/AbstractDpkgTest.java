package net.sourceforge.velrevik;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.sourceforge.velrevik.io.DataSource;
import net.sourceforge.velrevik.io.impl.DataStreamSource;

import org.junit.Before;

/**
 * Base of the tests: sets nothing up by itself and creates the sources and values they need.
 */
public abstract class AbstractDpkgTest {

   @Before
   public void setUp() throws Exception {
      // Subclasses override this and call super.setUp().
   }

   /**
    * A source of length zero bytes.
    */
   protected DataSource createSource(int length, String name) {
      return new DataStreamSource(new ByteArrayInputStream(new byte[length]), name, false);
   }

   /**
    * A source of the lines joined by '\n', in UTF-8.
    */
   protected DataSource createSource(List<String> lines, String name) {
      byte[] data = String.join("\n", lines).getBytes(StandardCharsets.UTF_8);
      return new DataStreamSource(new ByteArrayInputStream(data), name, false);
   }
}
