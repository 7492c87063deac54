/*
 * Tests Streams: gzip compression from a DataSource into a DataTarget, and copying between plain
 * streams with and without a length limit. The gzip test first checks that a null source, a null
 * target and the levels -2 and 10 each raise IllegalArgumentException. It then compresses at level
 * 9 and decompresses the output with GZIPInputStream to compare it with the input text.
 */
package net.sourceforge.velrevik.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import net.sourceforge.velrevik.AbstractDpkgTest;
import net.sourceforge.velrevik.io.impl.DataStreamSource;
import net.sourceforge.velrevik.io.impl.DataStreamTarget;

import org.junit.Assert;
import org.junit.Test;

public class StreamsTest extends AbstractDpkgTest {
	
	@Test
	public void testCompressGzip() {
		ByteArrayInputStream in = new ByteArrayInputStream("Hello World!".getBytes());
		DataSource source = new DataStreamSource(in, "raw", false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataTarget target = new DataStreamTarget(out, "gzip", false);
		
		try {
			// The rejection checks reuse the same source and target, so the final level 9 call
			// only passes if none of them read the input before throwing.
			Streams.compressGzip(null, target, 9);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {
			// This was expected.
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("An unexpected exception was thrown: " + e.getMessage());
		}
		
		try {
			Streams.compressGzip(source, null, 9);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {
			// This was expected.
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("An unexpected exception was thrown: " + e.getMessage());
		}
		
		try {
			Streams.compressGzip(source, target, -2);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {
			// This was expected.
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("An unexpected exception was thrown: " + e.getMessage());
		}
		
		try {
			Streams.compressGzip(source, target, 10);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {
			// This was expected.
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("An unexpected exception was thrown: " + e.getMessage());
		}
		
		try {
			Streams.compressGzip(source, target, 9);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("An unexpected exception was thrown: " + e.getMessage());
		}
		
		in = new ByteArrayInputStream(out.toByteArray());
		// The 64 KiB buffer is far larger than the payload, and the test relies on one read call
		// returning the whole decompressed text.
		byte[] buffer = new byte[64*1024];
		int len;
		try {
			try (GZIPInputStream gzipIn = new GZIPInputStream(in)) {
				len = gzipIn.read(buffer);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("An unexpected exception was thrown: " + e.getMessage());
			return;
		}
		// Each character of "Hello World!" is one byte in ASCII-compatible charsets, which gives
		// twelve.
		Assert.assertEquals(12, len);
		Assert.assertEquals("Hello World!", new String(buffer, 0, len));
	}
	
	@Test
	public void testCopyLength() throws IOException {
		// A limited copy must leave the bytes past its length in the stream for the next reader.
		ByteArrayInputStream in = new ByteArrayInputStream("HEADERbody".getBytes());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Streams.copy(in, out, 4, 6);
		Assert.assertEquals("HEADER", out.toString());
		// Clearing the output means the next assertion sees only what the second copy wrote.
		out.reset();
		// The unlimited copy drains what remains, the four bytes "body", which shows the first
		// copy consumed exactly six.
		Streams.copy(in, out);
		Assert.assertEquals("body", out.toString());
	}
	
}
