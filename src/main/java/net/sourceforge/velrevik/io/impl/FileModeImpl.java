/*
 * Wraps a Unix mode number and answers questions about it: getOctal prints four octal digits,
 * getText prints the nine rwx letters, and each is... method tests one permission bit through
 * isSet. Every result comes from the one masked int, so two instances built from modes that differ
 * only above 07777 behave the same.
 */
package net.sourceforge.velrevik.io.impl;

import net.sourceforge.velrevik.io.FileMode;

/**
 * FileMode over the permission bits of a mode (07777); the file type bits are dropped.
 */
public class FileModeImpl
  implements FileMode
{
  //===========================================================================
  private final int mode;
  //===========================================================================
  public FileModeImpl(
    int mode
  )
  {
    // The mask keeps the setuid, setgid and sticky bits along with the nine permission bits, so
    // 0100644 becomes 0644.
    this.mode = mode & 07777;
  }
  //===========================================================================
  @Override
  public int getMode()
  {
    return mode;
  }
  //===========================================================================
  @Override
  public String getOctal()
  {
    // "%04o" pads to four octal digits: 0755 gives "0755", and 04755 gives "4755".
    return String.format(
      "%04o",
      mode
    );
  }
  //===========================================================================
  @Override
  public String getText()
  {
    // e.g. 0755 gives rwxr-xr-x: one letter or '-' for each of the nine bits from 0400 down.
    final String letters = "rwxrwxrwx";
    final StringBuilder sb = new StringBuilder();
    // i = 0 tests 0400 (owner read) and i = 8 tests 01 (other execute), each matching the letter
    // at the same index; the three high bits are not shown.
    for (int i = 0; i < 9; i++) {
      if (isSet(0400 >> i)) {
        sb.append(letters.charAt(i));
      }
      else {
        sb.append('-');
      }
    }
    return sb.toString();
  }
  //===========================================================================
  @Override
  public int getStickyBit()
  {
    // Shifting by 9 and masking with 01 isolates bit 01000, so 01755 gives 1 and 0755 gives 0;
    // setuid and setgid are not included.
    return (mode >> 9) & 01;
  }
  //===========================================================================
  @Override
  public boolean isOwnerReadable()
  {
    return isSet(0400);
  }
  //===========================================================================
  @Override
  public boolean isOwnerWriteable()
  {
    return isSet(0200);
  }
  //===========================================================================
  @Override
  public boolean isOwnerExecutable()
  {
    return isSet(0100);
  }
  //===========================================================================
  @Override
  public boolean isGroupReadable()
  {
    return isSet(040);
  }
  //===========================================================================
  @Override
  public boolean isGroupWriteable()
  {
    return isSet(020);
  }
  //===========================================================================
  @Override
  public boolean isGroupExecutable()
  {
    return isSet(010);
  }
  //===========================================================================
  @Override
  public boolean isOtherReadable()
  {
    return isSet(04);
  }
  //===========================================================================
  @Override
  public boolean isOtherWriteable()
  {
    return isSet(02);
  }
  //===========================================================================
  @Override
  public boolean isOtherExecutable()
  {
    return isSet(01);
  }
  //===========================================================================
  private boolean isSet(
    int bit
  )
  {
    // True when any bit of the mask is set; every caller in this class passes a single bit.
    return (mode & bit) != 0;
  }
  //===========================================================================
}
