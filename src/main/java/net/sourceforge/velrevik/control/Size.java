package net.sourceforge.velrevik.control;

/**
 * A size in bytes, such as the size of the files of a package.
 */
public class Size {

   /**
    * Bytes, not KiB; BinaryControl's installed size is in KiB.
    */
   private long bytes;

   public Size(long bytes) {
      super();

      this.bytes = bytes;
   }

   public long getBytes() {
      return bytes;
   }
}
