/*
 * Static helpers that move bytes from one end to another in fixed-size blocks, optionally stopping
 * after a byte limit. The copy and compress methods check their arguments, turn their ends into a
 * DataProducer and a DataConsumer (directly from streams, or through createProducer and
 * createConsumer from a DataSource and DataTarget) and hand both to the four-argument transfer,
 * which runs the read-and-pass loop. The gzip variant puts a GzipCompressorOutputStream between
 * the transfer and the target stream and finishes it afterwards. The remaining helpers open
 * buffered file streams and class-path resources, falling back to a file under src/ when the class
 * loader finds none.
 */
package net.sourceforge.velrevik.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sourceforge.velrevik.io.impl.DataStreamConsumer;
import net.sourceforge.velrevik.io.impl.DataStreamProducer;
import net.sourceforge.velrevik.io.impl.DataStreamSource;

import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipParameters;

public class Streams
{
  //===========================================================================
  private static final int DEFAULT_BLOCK_SIZE = 65536;
  //===========================================================================
  private static final int DEFAULT_FILE_BUFFER_SIZE = 1048576;
  //===========================================================================
  private Streams()
  {
    // Default constructor.
  }
  //===========================================================================
  public static void copy(
    InputStream  in,
    OutputStream out
  ) throws IOException
  {
    if (in == null) {
      throw new IllegalArgumentException(
        "Argument in is null."
      );
    }
    if (out == null) {
      throw new IllegalArgumentException(
        "Argument out is null."
      );
    }
    // Copies without a limit: the default block size and a length of -1, which transfer reads as
    // unlimited, so copying runs until the producer returns a negative count.
    copy(
      in,
      out,
      DEFAULT_BLOCK_SIZE,
      -1
    );
  }
  //===========================================================================
  public static void copy(
    InputStream  in,
    OutputStream out,
    int          blockSize,
    long         length
  ) throws IOException
  {
    if (in == null) {
      throw new IllegalArgumentException(
        "Argument in is null."
      );
    }
    if (out == null) {
      throw new IllegalArgumentException(
        "Argument out is null."
      );
    }
    if (blockSize < 1) {
      throw new IllegalArgumentException(
        "Argument blockSize is less than 1: "
        + blockSize
      );
    }
    // Both ends are wrapped with fixed labels, so transfer's error messages say "input stream" and
    // "output stream" rather than anything naming the real streams.
    final DataProducer producer = new DataStreamProducer(
      in,
      "input stream"
    );
    final DataConsumer consumer = new DataStreamConsumer(
      out,
      "output stream"
    );
    transfer(
      producer,
      consumer,
      blockSize,
      length
    );
  }
  //===========================================================================
  public static void transfer(
    DataProducer producer,
    DataConsumer consumer
  ) throws IOException
  {
    if (producer == null) {
      throw new IllegalArgumentException(
        "Argument producer is null."
      );
    }
    if (consumer == null) {
      throw new IllegalArgumentException(
        "Argument out is null."
      );
    }
    // Delegates with the default block size and -1, meaning no length limit.
    transfer(
      producer,
      consumer,
      DEFAULT_BLOCK_SIZE,
      -1
    );
  }
  //===========================================================================
  public static void transfer(
  final DataProducer producer,
  final DataConsumer consumer,
  final int          blockSize,
  final long         length
) throws IOException
  {
    if (producer == null) {
      throw new IllegalArgumentException(
        "Argument producer is null."
      );
    }
    if (consumer == null) {
      throw new IllegalArgumentException(
        "Argument out is null."
      );
    }
    if (blockSize < 1) {
      throw new IllegalArgumentException(
        "Argument blockSize is less than 1: "
        + blockSize
      );
    }
    // A negative length means unlimited; any length of 0 or more is a hard cap on the bytes handed
    // to the consumer.
    final boolean limitedLength = length >= 0;
    long   remainingLength = length;
    if(
      limitedLength
      && remainingLength <= 0
    ) {
      // A limit of exactly 0 returns before the producer is asked for anything and before any
      // buffer is allocated.
      return;
    }
    // One buffer is reused for every block until the limit caps one, so a consumer must not keep
    // the array after consume returns.
    byte[] buffer = new byte[blockSize];
    // The loop ends only when the producer returns a negative count or the limit is used up; a
    // count of 0 passes nothing on and asks again. Example: length 100000 with blockSize 65536
    // passes a full first block, leaving 34464, then reads into a 34464-byte buffer, and a full
    // read there brings the remainder to 0 and stops.
    while (true) {
      // Each block is capped at the bytes still allowed, e.g. blockSize 65536 with 1000 remaining
      // gives 1000. The producer is handed a buffer of that size, so it reads nothing past the
      // limit.
      int blockLength = blockSize;
      if(
        limitedLength
        && blockLength > remainingLength
      ) {
        blockLength = (int)remainingLength;
        // A fresh, smaller array is made on each capped block because the producer sees only the
        // array's length, not blockLength.
        buffer = new byte[blockLength];
      }
      int readLength;
      try {
        readLength = producer.produce(buffer);
      }
      catch (IOException ioException) {
        // Read failures are rethrown with the names of both ends and the original exception as
        // cause, so the caller learns which transfer failed.
        throw new IOException(
          "Couldn't read data from "
          + producer.getName()
          + " and pass to "
          + consumer.getName()
          + ": "
          + ioException.getMessage(),
          ioException
        );
      }
      // Never pass on more than the remaining length.
      if (readLength > blockLength) {
        // The buffer holds no more than blockLength, so only a count larger than its room is cut.
        readLength = blockLength;
      }
      // A count of zero or below skips the consumer; only a positive count is passed on.
      if (readLength > 0) {
        try {
          consumer.consume(
            buffer,
            readLength
          );
        }
        catch (IOException ioException) {
          // Write failures carry the same message text as read failures, so only the cause tells
          // the two apart.
          throw new IOException(
            "Couldn't read data from "
            + producer.getName()
            + " and pass to "
            + consumer.getName()
            + ": "
            + ioException.getMessage(),
            ioException
          );
        }
        // Only bytes actually handed to the consumer count against the limit.
        if (limitedLength) {
          remainingLength = remainingLength - readLength;
        }
      }
      if(
        readLength < 0
        || (
          limitedLength
          && remainingLength <= 0
        )
      ) {
        break;
      }
    }
  }
  //===========================================================================
  public static void copy(
    DataSource source,
    DataTarget target
  ) throws IOException
  {
    if (source == null) {
      throw new IllegalArgumentException(
        "Argument source is null."
      );
    }
    if (target == null) {
      throw new IllegalArgumentException(
        "Argument target is null."
      );
    }
    // Delegates with the default block size and no length limit.
    copy(
      source,
      target,
      DEFAULT_BLOCK_SIZE,
      -1
    );
  }
  //===========================================================================
  public static void copy(
    DataSource source,
    DataTarget target,
    int        blockSize,
    long       length
  ) throws IOException
  {
    if (source == null) {
      throw new IllegalArgumentException(
        "Argument source is null."
      );
    }
    if (target == null) {
      throw new IllegalArgumentException(
        "Argument target is null."
      );
    }
    if (blockSize < 1) {
      throw new IllegalArgumentException(
        "Argument blockSize is less than 1: "
        + blockSize
      );
    }
    // The source stream is opened before the target stream; a failure opening either arrives as an
    // IOException naming that side.
    final DataProducer producer = createProducer(source);
    final DataConsumer consumer = createConsumer(target);
    transfer(
      producer,
      consumer,
      blockSize,
      length
    );
  }
  //===========================================================================
  public static void compressGzip(
    DataSource source,
    DataTarget target,
    int        compressionLevel
  ) throws IOException
  {
    if (source == null) {
      throw new IllegalArgumentException(
        "Argument source is null."
      );
    }
    if (target == null) {
      throw new IllegalArgumentException(
        "Argument target is null."
      );
    }
    // The level must lie between -1 and 9, the range the deflater accepts; -1 selects its default
    // level and 9 the strongest compression.
    if (
      compressionLevel < -1
      || compressionLevel > 9
    ) {
      throw new IllegalArgumentException(
        "Argument compressionLevel is out of bound."
        + " Lower limit: -1; upper limit: 9;"
        + " compressionLevel: "
        + compressionLevel
      );
    }
    // Delegates with the default block size and no length limit.
    compressGzip(
      source,
      target,
      DEFAULT_BLOCK_SIZE,
      -1,
      compressionLevel
    );
  }
  //===========================================================================
  public static void compressGzip(
    DataSource source,
    DataTarget target,
    int        blockSize,
    long       length,
    int        compressionLevel
  ) throws IOException
  {
    if (source == null) {
      throw new IllegalArgumentException(
        "Argument source is null."
      );
    }
    if (target == null) {
      throw new IllegalArgumentException(
        "Argument target is null."
      );
    }
    if (blockSize < 1) {
      throw new IllegalArgumentException(
        "Argument blockSize is less than 1: "
        + blockSize
      );
    }
    if (
      compressionLevel < -1
      || compressionLevel > 9
    ) {
      throw new IllegalArgumentException(
        "Argument compressionLevel is out of bound."
        + " Lower limit: -1; upper limit: 9;"
        + " compressionLevel: "
        + compressionLevel
      );
    }
    OutputStream out = null;
    // The source stream is opened before the target, so a failure on the source surfaces before
    // the target's stream is requested.
    final DataProducer producer = createProducer(source);
    final GzipCompressorOutputStream gzipOut;
    final DataConsumer consumer;
    try {
      // Opening the target stream, building the gzip wrapper and wrapping the consumer share one
      // handler, which reports any of them as a failure to open the GZIP stream.
      out = target.getOutputStream();
      final GzipParameters gzipParameters = new GzipParameters();
      gzipParameters.setCompressionLevel(compressionLevel);
      gzipOut = new GzipCompressorOutputStream(
        out,
        gzipParameters
      );
      // The consumer writes into gzipOut rather than the raw target stream and is labelled with
      // the target's name.
      consumer = new DataStreamConsumer(
        gzipOut,
        target.getName()
      );
    }
    catch (IOException ioException) {
      throw new IOException(
        "Couldn't open GZIP stream on target |"
        + target.getName()
        + "|: "
        + ioException.getMessage(),
        ioException
      );
    }
    // The length limit counts uncompressed bytes taken from the source, not the size of the
    // compressed output.
    transfer(
      producer,
      consumer,
      blockSize,
      length
    );
    try {
      // finish writes the remaining compressed data and the gzip trailer but leaves the target's
      // stream open; without this call the output is not a complete gzip file.
      gzipOut.finish();
    }
    catch (IOException ioException) {
      throw new IOException(
        "Couldn't finish GZIP stream on target |"
        + target.getName()
        + "|: "
        + ioException.getMessage(),
        ioException
      );
    }
  }
  //===========================================================================
  public static DataProducer createProducer(
    DataSource source
  ) throws IOException
  {
    if (source == null) {
      throw new IllegalArgumentException(
        "Argument source is null."
      );
    }
    // Open source stream.
    final InputStream in;
    try {
      in = source.getInputStream();
    }
    catch (IOException ioException) {
      // This message embeds the source's toString, while the returned producer is labelled with
      // getName.
      throw new IOException(
        "Couldn't obtain input stream from source |"
        + source
        + "|: "
        + ioException.getMessage(),
        ioException
      );
    }
    // The label takes the form source |name|, which transfer's error messages then carry.
    return new DataStreamProducer(
      in,
      "source |"
      + source.getName()
      + "|"
    );
  }
  //===========================================================================
  public static DataConsumer createConsumer(
    DataTarget target
  ) throws IOException
  {
    if (target == null) {
      throw new IllegalArgumentException(
        "Argument target is null."
      );
    }
    // Open target stream.
    final OutputStream out;
    try
    {
      out = target.getOutputStream();
    }
    catch (IOException ioException)
    {
      throw new IOException(
        "Couldn't obtain output stream from target |"
        + target
        + "|: "
        + ioException.getMessage(),
        ioException
      );
    }
    // This label embeds the target's toString, not its getName.
    return new DataStreamConsumer(
      out,
      "target |"
      + target
      + "|"
    );
  }
  //===========================================================================
  public static InputStream createBufferedFileInputStream(
    File file
  ) throws FileNotFoundException
  {
    if (file == null) {
      throw new IllegalArgumentException(
        "Argument file is null."
      );
    }
    // Delegates with the default 1 MiB buffer.
    return createBufferedFileInputStream(
      file,
      DEFAULT_FILE_BUFFER_SIZE
    );
  }
  //===========================================================================
  public static InputStream createBufferedFileInputStream(
    File file,
    int  fileBufferSize
  ) throws FileNotFoundException
  {
    if (file == null) {
      throw new IllegalArgumentException(
        "Argument file is null."
      );
    }
    // After the size check, FileInputStream opens the file and throws FileNotFoundException when
    // it is missing, a directory or unreadable; the buffer only ever wraps an open stream.
    if (fileBufferSize < 1) {
      throw new IllegalArgumentException(
        "Argument fileBufferSize is less than 1: "
        + fileBufferSize
      );
    }
    // Open file stream.
    return new BufferedInputStream(
      new FileInputStream(file),
      fileBufferSize
    );
  }
  //===========================================================================
  public static OutputStream createBufferedFileOutputStream(
    File file
  ) throws FileNotFoundException
  {
    if (file == null) {
      throw new IllegalArgumentException(
        "Argument file is null."
      );
    }
    // Delegates with the default 1 MiB buffer.
    return createBufferedFileOutputStream(
      file,
      DEFAULT_FILE_BUFFER_SIZE
    );
  }
  //===========================================================================
  public static OutputStream createBufferedFileOutputStream(
    File file,
    int  fileBufferSize
  ) throws FileNotFoundException
  {
    if (file == null) {
      throw new IllegalArgumentException(
        "Argument file is null."
      );
    }
    // After the size check, FileOutputStream creates or truncates the file and throws
    // FileNotFoundException when it can't be opened for writing; written data reaches the file
    // only when the buffer fills or is flushed or closed.
    if (fileBufferSize < 1) {
      throw new IllegalArgumentException(
        "Argument fileBufferSize is less than 1: "
        + fileBufferSize
      );
    }
    // Open target stream.
    return new BufferedOutputStream(
      new FileOutputStream(file),
      fileBufferSize
    );
  }
  //===========================================================================
  public static InputStream createResourceInputStream(
    Package     pkg,
    ClassLoader loader,
    String      name
  ) throws FileNotFoundException
  {
    if (pkg == null) {
      throw new IllegalArgumentException(
        "Argument pkg is null."
      );
    }
    if (loader == null) {
      throw new IllegalArgumentException(
        "Argument loader is null."
      );
    }
    if (name == null) {
      throw new IllegalArgumentException(
        "Argument name is null."
      );
    }
    // Builds a class-path name without a leading slash, as ClassLoader expects; e.g. package
    // net.sourceforge.velrevik.io and name "a.txt" give "net/sourceforge/velrevik/io/a.txt".
    final StringBuilder sb = new StringBuilder();
    sb.append(
      pkg
      .getName()
      .replace(
        '.',
        '/'
      )
    );
    sb.append('/');
    sb.append(name);
    final String resourceName =
      sb
      .toString();
    // getResourceAsStream returns null when the loader finds nothing, which triggers the file
    // fallback.
    InputStream in = loader.getResourceAsStream(resourceName);
    if (in == null) {
      // Try to open resource as file.
      final File file = new File(
        "src/" + resourceName
      );
      // The fallback path is relative to the process's working directory, e.g.
      // src/net/sourceforge/velrevik/io/a.txt, and must name an existing regular file, not a
      // directory.
      if (
        !file.exists()
        || !file.isFile()
      ) {
        throw new FileNotFoundException(
          "Couldn't find resource |"
          + resourceName
          + "|."
        );
      }
      in = createBufferedFileInputStream(file);
    }
    // Either the class-path stream or the buffered file stream is returned open.
    return in;
  }
  //===========================================================================
  public static InputStream createResourceInputStream(
    Class<?> clazz,
    String   name
  ) throws FileNotFoundException
  {
    if (clazz == null) {
      throw new IllegalArgumentException(
        "Argument clazz is null."
      );
    }
    if (name == null) {
      throw new IllegalArgumentException(
        "Argument name is null."
      );
    }
    // Uses the class's own package and loader; a class loaded by the bootstrap loader has a null
    // getClassLoader, which the overload rejects with IllegalArgumentException.
    return createResourceInputStream(
      clazz.getPackage(),
      clazz.getClassLoader(),
      name
    );
  }
  //===========================================================================
  public static DataSource createResourceDataSource(
    Package     pkg,
    ClassLoader loader,
    String      name
  ) throws FileNotFoundException
  {
    if (pkg == null) {
      throw new IllegalArgumentException(
        "Argument pkg is null."
      );
    }
    if (loader == null) {
      throw new IllegalArgumentException(
        "Argument loader is null."
      );
    }
    if (name == null) {
      throw new IllegalArgumentException(
        "Argument name is null."
      );
    }
    final InputStream in = createResourceInputStream(
      pkg,
      loader,
      name
    );
    // The stream is wrapped as a DataStreamSource named by the bare resource name, not the full
    // class-path name.
    return new DataStreamSource(
      in,
      name,
      true
    );
  }
  //===========================================================================
  public static DataSource createResourceDataSource(
    Class<?> clazz,
    String   name
  ) throws FileNotFoundException
  {
    if (clazz == null) {
      throw new IllegalArgumentException(
        "Argument clazz is null."
      );
    }
    if (name == null) {
      throw new IllegalArgumentException(
        "Argument name is null."
      );
    }
    final InputStream in = createResourceInputStream(
      clazz,
      name
    );
    // Same wrapping as the package-and-loader variant, with the stream located through the class.
    return new DataStreamSource(
      in,
      name,
      true
    );
  }
  //===========================================================================
}
