/*
 * Parks data in one file in the platform's temporary directory. getTarget opens a new writing
 * stream on the file on each call, and getSource returns a new reader over it that shares the
 * swap's name. The data is meant to be read after the target is closed, since each source measures
 * and reads the file as it stands at that moment. A source opens its stream only on first use and
 * drops it on reset, which is how it starts over.
 */
package net.sourceforge.velrevik.io.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.sourceforge.velrevik.io.DataSource;
import net.sourceforge.velrevik.io.DataSwap;
import net.sourceforge.velrevik.io.DataTarget;
import net.sourceforge.velrevik.io.Streams;

/**
 * DataSwap over one temporary file: the target writes it, the source reads it back with its
 * length and can be reset, and close (or else the JVM's exit) deletes the file.
 */
public class DataTempFileSwap
  implements DataSwap
{
  //===========================================================================
  private final String name;
  //===========================================================================
  private final File file;
  //===========================================================================
  public DataTempFileSwap(
    String name
  ) throws IOException
  {
    if (name == null) {
      throw new IllegalArgumentException(
        "Argument name is null."
      );
    }
    this.name = name;
    // createTempFile makes a new empty file with a unique name that has the prefix velrevik- and
    // the suffix .swap.
    this.file = File.createTempFile(
      "velrevik-",
      ".swap"
    );
    // Deletion on exit is only a fallback for a swap that is never closed, and it happens only on
    // a normal JVM shutdown.
    file.deleteOnExit();
  }
  //===========================================================================
  @Override
  public DataTarget getTarget()
    throws IOException
  {
    // Each call opens a new stream on the file; closing the returned target closes it.
    return new DataStreamTarget(
      Streams.createBufferedFileOutputStream(file),
      name,
      true
    );
  }
  //===========================================================================
  @Override
  public DataSource getSource()
  {
    return new FileSource();
  }
  //===========================================================================
  @Override
  public void close()
    throws IOException
  {
    // deleteIfExists makes a second close, or a close after the file is already gone, do nothing.
    Files.deleteIfExists(file.toPath());
  }
  //===========================================================================
  /**
   * Reads the swap file; reset closes the open stream, so the next getInputStream starts over.
   */
  private class FileSource
    implements DataSource
  {
    //=========================================================================
    private InputStream in;
    //=========================================================================
    @Override
    public String getName()
    {
      return name;
    }
    //=========================================================================
    @Override
    public long getLength()
    {
      // Asked of the file on each call, so it reflects the bytes that have reached the file so
      // far.
      return file.length();
    }
    //=========================================================================
    @Override
    public boolean isResettable()
    {
      return true;
    }
    //=========================================================================
    @Override
    public void reset()
      throws IOException
    {
      // Closing drops the stream rather than rewinding it; the next getInputStream reopens the
      // file at its start.
      close();
    }
    //=========================================================================
    @Override
    public InputStream getInputStream()
      throws IOException
    {
      // The stream is opened lazily and kept, so repeated calls continue the same read.
      if (in == null) {
        in = Streams.createBufferedFileInputStream(file);
      }
      return in;
    }
    //=========================================================================
    @Override
    public void close()
      throws IOException
    {
      if (in != null) {
        in.close();
        in = null;
      }
    }
    //=========================================================================
  }
  //===========================================================================
}
