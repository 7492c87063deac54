/*
 * Keeps a file's group and user both as numeric ids and as names, the form in which DataStoreImpl
 * writes them into each tar entry. No value is checked, so names may be null and ids may be any
 * long.
 */
package net.sourceforge.velrevik.io.impl;

import net.sourceforge.velrevik.io.FileOwner;

/**
 * FileOwner holding the group and user ids and names it is created with.
 */
public class FileOwnerImpl
  implements FileOwner
{
  //===========================================================================
  private final long groupId;
  //===========================================================================
  private final String groupName;
  //===========================================================================
  private final long userId;
  //===========================================================================
  private final String userName;
  //===========================================================================
  public FileOwnerImpl(
    long   groupId,
    String groupName,
    long   userId,
    String userName
  )
  {
    // The fields never change after construction, so one instance can be shared by many entries,
    // as DataStoreImpl's default root owner is.
    this.groupId = groupId;
    this.groupName = groupName;
    this.userId = userId;
    this.userName = userName;
  }
  //===========================================================================
  @Override
  public long getGroupId()
  {
    return groupId;
  }
  //===========================================================================
  @Override
  public String getGroupName()
  {
    return groupName;
  }
  //===========================================================================
  @Override
  public long getUserId()
  {
    return userId;
  }
  //===========================================================================
  @Override
  public String getUserName()
  {
    return userName;
  }
  //===========================================================================
}
