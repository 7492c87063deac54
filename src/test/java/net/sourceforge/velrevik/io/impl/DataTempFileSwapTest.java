/*
 * Tests DataTempFileSwap with a round trip: text written through the swap's target is read back
 * through its source. The target block closes before the source is opened, and the swap closes
 * last, in the outer try-with-resources.
 */
package net.sourceforge.velrevik.io.impl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import net.sourceforge.velrevik.AbstractDpkgTest;
import net.sourceforge.velrevik.io.DataSource;
import net.sourceforge.velrevik.io.DataSwap;
import net.sourceforge.velrevik.io.DataTarget;

import org.junit.Assert;
import org.junit.Test;

public class DataTempFileSwapTest extends AbstractDpkgTest {

	@Test
	public void test() {
		StringBuffer sb = new StringBuffer();

		try (DataSwap swap = new DataTempFileSwap("test")) {
			// Closing the writer at the end of this block flushes its buffered text into the
			// target before the read below.
			try (DataTarget target = swap.getTarget(); BufferedWriter out = new BufferedWriter(new OutputStreamWriter(target.getOutputStream(), "UTF-8"))) {
				
				out.write("Hello\nWorld!");
				
			}
			
			try (DataSource source = swap.getSource(); BufferedReader in = new BufferedReader(new InputStreamReader(source.getInputStream(), "UTF-8"))) {
				
				String line;
				while ((line = in.readLine()) != null) {
					// Because readLine drops line terminators, a newline goes back only between
					// lines, which matches the written text with no trailing newline.
					if (sb.length() > 0) sb.append('\n');
					sb.append(line);
				}
				
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("An unexpected exception was thrown: " + e.getMessage());
			return;
		}
		
		Assert.assertEquals("Hello\nWorld!", sb.toString());
	}
	
}
