/*
 * Holds one file's name, path and hash bytes exactly as given and renders the hash as lower-case
 * hex. The constructor keeps the array reference itself, and getHash returns that same array, so a
 * caller who changes its bytes changes this object's hash.
 */
package net.sourceforge.velrevik.store;

/**
 * Hash of one file of a DataStore, with the file's name and absolute path.
 */
public class FileHash
{
  //===========================================================================
  private final String name;
  //===========================================================================
  private final String path;
  //===========================================================================
  private final byte[] hash;
  //===========================================================================
  public FileHash(
    String name,
    String path,
    byte[] hash
  )
  {
    this.name = name;
    this.path = path;
    this.hash = hash;
  }
  //===========================================================================
  public String getName()
  {
    return name;
  }
  //===========================================================================
  public String getPath()
  {
    return path;
  }
  //===========================================================================
  public byte[] getHash()
  {
    return hash;
  }
  //===========================================================================
  public String getHashAsHex()
  {
    // Two lower-case digits a byte, e.g. 89 gives "59" and -112 gives "90".
    final StringBuilder sb = new StringBuilder();
    // A null hash throws NullPointerException here, and an empty array gives the empty string.
    for (byte b : hash) {
      // The mask stops %02x from seeing a sign-extended negative int: -112 becomes 144, which is
      // 0x90.
      sb.append(
        String.format(
          "%02x",
          b & 0xff
        )
      );
    }
    return sb.toString();
  }
  //===========================================================================
}
