/*
 * Tests DataStoreImpl, a store of directories, files and symbolic links that is written out as a
 * TAR archive. Each test starts from a new store and first checks that bad arguments are rejected
 * with IllegalArgumentException. It then writes the store through a TarArchiveOutputStream into a
 * byte array and checks the total length. Finally it reads the archive back with readTarContent,
 * which gives one line per entry, and compares the whole listing as one string. getSize and
 * createFileHashes are checked on their own, against fixed byte counts and MD5 values.
 */
package net.sourceforge.velrevik.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import net.sourceforge.velrevik.AbstractDpkgTest;
import net.sourceforge.velrevik.control.Size;
import net.sourceforge.velrevik.io.DataSource;
import net.sourceforge.velrevik.io.FileMetaData;
import net.sourceforge.velrevik.io.FileMode;
import net.sourceforge.velrevik.io.FileOwner;
import net.sourceforge.velrevik.io.impl.FileMetaDataImpl;
import net.sourceforge.velrevik.io.impl.FileModeImpl;
import net.sourceforge.velrevik.io.impl.FileOwnerImpl;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Assert;
import org.junit.Test;

/**
 * Inherits createSource, which every file test uses to build a DataSource from a byte count and a
 * name. The sizes below assume the source yields exactly that many bytes, e.g. 1 << 19 = 524288.
 */
public class DataStoreImplTest extends AbstractDpkgTest {

	@Test
	public void testDataStoreImpl() {
		// A new store is not empty: every archive listing in this class begins with a root
		// directory entry /, and the 1536-byte check below relies on it.
		DataStore store = new DataStoreImpl();
		
		// Get initial size, should be zero bytes.
		Size size;
		try {
			size = store.getSize();
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("Unexpected exception: Store couldn't determine size: " + e.getMessage());
			// Assert.fail always throws, but the compiler cannot see that, so the return is needed
			// for size to be definitely assigned below. The same pattern recurs in every try block
			// that sets a variable.
			return;
		}
		Assert.assertNotNull(size);
		// Size counts only file content bytes, so a store holding just the root directory gives
		// zero.
		Assert.assertEquals(0L, size.getBytes());
		
		// Write empty store to archive.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the tar stream at the end of the try finishes the archive and writes its two
		// 512-byte end records, which is why the bytes are read only after this block.
		try (TarArchiveOutputStream tarOut = new TarArchiveOutputStream(out)) {
			store.write(tarOut);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("Unexpected exception: Store couldn't write files into archive: " + e.getMessage());
		}
		byte data[] = out.toByteArray();
		// 1536 = one 512-byte header for the root entry plus 1024 end bytes, so the assertion also
		// fixes that no further block padding follows.
		Assert.assertEquals(1536L, data.length);
	}
	
	@Test
	public void testAddDirectoryString() {
		DataStore store = new DataStoreImpl();
		
		// null, empty, . and ./ are all rejected, so a directory name must reach below the root.
		try {
			store.addDirectory(null);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}
		
		try {
			store.addDirectory("");
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		try {
			store.addDirectory(".");
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		try {
			store.addDirectory("./");
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		// The three spellings show normalisation: a trailing slash and a leading ./ are accepted,
		// and they appear as /usr/, /var/ and /tmp/ in the listing.
		store.addDirectory("/usr");
		store.addDirectory("/var/");
		store.addDirectory("./tmp/");

		// Duplicates are detected after normalisation, so both /usr and /usr/ clash with the
		// existing /usr.
		try {
			store.addDirectory("/usr");
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		try {
			store.addDirectory("/usr/");
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		// A parent must exist first: /opt/lib fails because /opt was never added, while /usr/lib
		// below succeeds because /usr exists.
		try {
			store.addDirectory("/opt/lib");
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}
		
		store.addDirectory("/usr/lib");
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (TarArchiveOutputStream tarOut = new TarArchiveOutputStream(out)) {
			store.write(tarOut);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("Store couldn't write files into archive: " + e.getMessage());
		}
		byte data[] = out.toByteArray();
		// 3584 = 5 entries x 512-byte headers (2560) + 1024 end bytes; directories carry no data
		// blocks.
		Assert.assertEquals(3584L, data.length);

		String content;
		try {
			content = readTarContent(data);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("Couldn't read TAR archive: " + e.getMessage());
			return;
		}
		
		// The listing is sorted by path, and the one-argument addDirectory applies mode 0755 and
		// owner 0 root / 0 root, the same values seen on the implicit root.
		Assert.assertEquals("drwxr-xr-x     0 root         0 root              0 /\n"
				+ "drwxr-xr-x     0 root         0 root              0 /tmp/\n"
				+ "drwxr-xr-x     0 root         0 root              0 /usr/\n"
				+ "drwxr-xr-x     0 root         0 root              0 /usr/lib/\n"
				+ "drwxr-xr-x     0 root         0 root              0 /var/\n"
				, content);
	}

	@Test
	public void testAddDirectoryStringLongStringLongStringInt() {
		DataStore store = new DataStoreImpl();
		// FileOwnerImpl takes group id, group name, user id and user name in that order, matching
		// how readTarContent rebuilds it and the column order of the listing.
		FileOwner owner = new FileOwnerImpl(1234L, "group", 4321L, "user");
		// The octal literal 0111 is execute-only for owner, group and others, printed as
		// --x--x--x.
		FileMode mode = new FileModeImpl(0111);
		
		try {
			store.addDirectory(null, owner, mode);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}
		
		try {
			store.addDirectory("/var", null, mode);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}
		
		try {
			store.addDirectory("/var", owner, null);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		store.addDirectory("/usr", new FileOwnerImpl(1234L, "group1", 4321L, "user1"), new FileModeImpl(0111));
		store.addDirectory("/var/", new FileOwnerImpl(2345L, "group2", 5432L, "user2"), new FileModeImpl(0222));
		store.addDirectory("./tmp/", new FileOwnerImpl(3456L, "group3", 6543L, "user3"), new FileModeImpl(0333));

		// The plain addDirectory shares the duplicate and missing-parent checks with the
		// three-argument form, whatever owner and mode the existing entry has.
		try {
			store.addDirectory("/usr");
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		try {
			store.addDirectory("/usr/");
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		try {
			store.addDirectory("/opt/lib");
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}
		
		store.addDirectory("/usr/lib", new FileOwnerImpl(4567L, "group4", 7654L, "user4"), new FileModeImpl(0444));
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (TarArchiveOutputStream tarOut = new TarArchiveOutputStream(out)) {
			store.write(tarOut);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("Store couldn't write files into archive: " + e.getMessage());
		}
		byte data[] = out.toByteArray();
		Assert.assertEquals(3584L, data.length);

		String content;
		try {
			content = readTarContent(data);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("Couldn't read TAR archive: " + e.getMessage());
			return;
		}

		// Each directory keeps its own owner and mode through the archive, e.g. 0333 becomes
		// -wx-wx-wx on /tmp/, while the root keeps its defaults.
		Assert.assertEquals("drwxr-xr-x     0 root         0 root              0 /\n"
				+ "d-wx-wx-wx  3456 group3    6543 user3             0 /tmp/\n"
				+ "d--x--x--x  1234 group1    4321 user1             0 /usr/\n"
				+ "dr--r--r--  4567 group4    7654 user4             0 /usr/lib/\n"
				+ "d-w--w--w-  2345 group2    5432 user2             0 /var/\n"
				, content);
	}

	@Test
	public void testAddFileDataSourceString() {
		DataStore store = new DataStoreImpl();
		
		// 1 << 19 is 524288 bytes; the second source below uses 1 << 20 = 1048576.
		DataSource source = createSource(1 << 19, "file1");
		
		// Path checks for files mirror those for directories: a null source or path, an empty
		// path, . and ./ all fail.
		try {
			store.addFile(null, "/hello.txt");
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}
		
		try {
			store.addFile(source, null);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}
		
		try {
			store.addFile(source, "");
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		try {
			store.addFile(source, ".");
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		try {
			store.addFile(source, "./");
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		try {
			store.addFile(source, "./");
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		store.addFile(source, "/hello.txt");

		source = createSource(1 << 20, "file2");
		
		// The same path cannot be taken twice, even with a different source.
		try {
			store.addFile(source, "/hello.txt");
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		try {
			store.addFile(source, "/var/hello.txt");
		} catch (IllegalArgumentException e) {}
		
		// Adding /var first gives the file a parent directory so the next call can succeed.
		store.addDirectory("/var");
		store.addFile(source, "/var/hello.txt");
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (TarArchiveOutputStream tarOut = new TarArchiveOutputStream(out)) {
			store.write(tarOut);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("Store couldn't write files into archive: " + e.getMessage());
		}
		byte data[] = out.toByteArray();
		// 1575936 = 4 headers x 512 (2048) + 524288 + 1048576 data bytes + 1024 end bytes. Both
		// file sizes are multiples of 512, so no data block needs padding.
		Assert.assertEquals(1575936L, data.length);

		String content;
		try {
			content = readTarContent(data);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("Couldn't read TAR archive: " + e.getMessage());
			return;
		}
		
		// Files default to mode 0644 (rw-r--r--) and root ownership. The expected order puts /var/
		// and its file before /hello.txt in the root, so this assertion also pins the order in
		// which write emits entries.
		Assert.assertEquals("drwxr-xr-x     0 root         0 root              0 /\n"
				+ "drwxr-xr-x     0 root         0 root              0 /var/\n"
				+ "-rw-r--r--     0 root         0 root        1048576 /var/hello.txt\n"
				+ "-rw-r--r--     0 root         0 root         524288 /hello.txt\n"
				, content);
	}

	@Test
	public void testAddFileDataSourceStringLongStringLongStringInt() {
		DataStore store = new DataStoreImpl();
		
		DataSource source = createSource(1 << 19, "file1");
		FileOwner owner = new FileOwnerImpl(1234L, "group1", 4321L, "user1");
		FileMode mode = new FileModeImpl(0111);
		
		try {
			store.addFile(null, "/hello.txt", owner, mode);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}
		
		try {
			store.addFile(source, null, owner, mode);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}
		
		try {
			store.addFile(source, "/hello.txt", null, mode);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}
		
		try {
			store.addFile(source, "/hello.txt", owner, null);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}
		
		try {
			store.addFile(source, "", owner, mode);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		try {
			store.addFile(source, ".", owner, mode);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		try {
			store.addFile(source, "./", owner, mode);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		try {
			store.addFile(source, "./", owner, mode);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		// Only this call succeeds, since all four arguments are required non-null and the path
		// must name something below the root.
		store.addFile(source, "/hello.txt", owner, mode);

		source = createSource(1 << 20, "file2");
		
		try {
			store.addFile(source, "/hello.txt", new FileOwnerImpl(2345L, "group2", 5432L, "user2"), new FileModeImpl(0222));
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		try {
			store.addFile(source, "/var/hello.txt", new FileOwnerImpl(2345L, "group2", 5432L, "user2"), new FileModeImpl(0222));
		} catch (IllegalArgumentException e) {}
		
		store.addDirectory("/var");
		store.addFile(source, "/var/hello.txt", new FileOwnerImpl(2345L, "group2", 5432L, "user2"), new FileModeImpl(0222));
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (TarArchiveOutputStream tarOut = new TarArchiveOutputStream(out)) {
			store.write(tarOut);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("Store couldn't write files into archive: " + e.getMessage());
		}
		byte data[] = out.toByteArray();
		Assert.assertEquals(1575936L, data.length);

		String content;
		try {
			content = readTarContent(data);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("Couldn't read TAR archive: " + e.getMessage());
			return;
		}
		
		// Both files carry the owner and mode they were given, while their sizes still come from
		// the sources.
		Assert.assertEquals("drwxr-xr-x     0 root         0 root              0 /\n"
				+ "drwxr-xr-x     0 root         0 root              0 /var/\n"
				+ "--w--w--w-  2345 group2    5432 user2       1048576 /var/hello.txt\n"
				+ "---x--x--x  1234 group1    4321 user1        524288 /hello.txt\n"
				, content);
	}

	@Test
	public void testAddSymLink() {
		DataStore store = new DataStoreImpl();
		
		FileOwner owner = new FileOwnerImpl(1234L, "group1", 4321L, "user1");
		FileMode mode = new FileModeImpl(0111);
		
		// The link path, target, owner and mode must each be non-null. The target is not checked
		// against the store's content, since /usr/local/mypackage/myprogram was never added.
		try {
			store.addSymLink(null, "/usr/local/mypackage/myprogram", owner, mode);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}
		
		try {
			store.addSymLink("/link", null, owner, mode);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}
		
		try {
			store.addSymLink("/link", "/usr/local/mypackage/myprogram", null, mode);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}
		
		try {
			store.addSymLink("/link", "/usr/local/mypackage/myprogram", owner, null);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}
		
		store.addSymLink("/link", "/usr/local/mypackage/myprogram", owner, mode);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (TarArchiveOutputStream tarOut = new TarArchiveOutputStream(out)) {
			store.write(tarOut);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("Store couldn't write files into archive: " + e.getMessage());
		}
		byte data[] = out.toByteArray();
		// Two headers (root and /link) plus the end bytes: a symbolic link keeps its target in the
		// TAR header and has no data blocks.
		Assert.assertEquals(512L + 512L + 1024L, data.length);

		String content;
		try {
			content = readTarContent(data);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("Couldn't read TAR archive: " + e.getMessage());
			return;
		}
		
		// The -1 length is printed as it is, because readTarContent zeroes negative lengths only
		// for directories.
		Assert.assertEquals("drwxr-xr-x     0 root         0 root              0 /\n"
				+ "l--x--x--x  1234 group1    4321 user1            -1 /link\n"
				, content);
	}

	@Test
	public void testExists() {
		DataStore store = new DataStoreImpl();

		try {
			store.exists(null);
			Assert.fail("Expected an exception, but none was thrown.");
		} catch (IllegalArgumentException e) {}

		// On an empty store both a directory-like and a file-like path report false.
		Assert.assertFalse(store.exists("/usr/local/myprogram"));
		Assert.assertFalse(store.exists("/usr/local/myprogram/program"));

		// Each level of /usr/local/myprogram is added in turn, because a parent must exist before
		// its child.
		DataSource source = createSource(1 << 19, "file1");
		store.addDirectory("/usr");
		store.addDirectory("/usr/local");
		store.addDirectory("/usr/local/myprogram");
		store.addFile(source, "/usr/local/myprogram/program");
	}

	@Test
	public void testGetSize() {
		DataStore store = new DataStoreImpl();
		
		// Get initial size, should be zero bytes.
		Size size;
		try {
			size = store.getSize();
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("Unexpected exception: Store couldn't determine size: " + e.getMessage());
			return;
		}
		Assert.assertNotNull(size);
		Assert.assertEquals(0L, size.getBytes());
		
		// Add /var and /usr folders, size should still be zero bytes.
		store.addDirectory("/var");
		// Directories add nothing to the size, so it stays zero after these two.
		store.addDirectory("/usr");
		try {
			size = store.getSize();
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("Unexpected exception: Store couldn't determine size: " + e.getMessage());
			return;
		}
		Assert.assertNotNull(size);
		Assert.assertEquals(0L, size.getBytes());

		// Add two files, size should be the sum on the two files.
		DataSource source = createSource(1 << 19, "file1");
		store.addFile(source, "/var/file1");
		source = createSource(1 << 20, "file2");
		store.addFile(source, "/var/file2");
		
		try {
			size = store.getSize();
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("Unexpected exception: Store couldn't determine size: " + e.getMessage());
			return;
		}
		
		Assert.assertNotNull(size);
		// 1572864 = 524288 + 1048576, the sum of the two file sources.
		Assert.assertEquals(1572864L, size.getBytes());
	}
	
	@Test
	public void testCreateMD5FileHashes() {
		MessageDigest digest;
		try {
			// MD5 is a standard algorithm every Java platform must provide, so its absence fails
			// the test rather than skipping it.
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Assert.fail(e.getMessage());
			return;
		}
		
		DataStore store = new DataStoreImpl();

		List<FileHash> fileHashes;
		try {
			// With no files the result is an empty list, not null.
			fileHashes = store.createFileHashes(digest);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("Couldn't create file hashes: " + e.getMessage());
			return;
		}
		Assert.assertNotNull(fileHashes);
		Assert.assertEquals(0, fileHashes.size());
		
		DataSource source = createSource(1 << 19, "file1");
		store.addFile(source, "/file1");
		source = createSource(1 << 20, "file2");
		store.addFile(source, "/file2");

		try {
			fileHashes = store.createFileHashes(digest);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail("Couldn't create file hashes: " + e.getMessage());
			return;
		}
		Assert.assertNotNull(fileHashes);
		// Only files are hashed: the root directory gets no entry, and the list follows the order
		// in which the files were added.
		Assert.assertEquals(2, fileHashes.size());
		
		FileHash fileHash = fileHashes.get(0);
		Assert.assertEquals("file1", fileHash.getName());
		Assert.assertEquals("/file1", fileHash.getPath());
		// An MD5 digest is 16 bytes; getHashAsHex must render the same bytes as 32 lowercase hex
		// digits.
		Assert.assertArrayEquals(new byte[] { 89, 7, 21, -112, 9, -99, 33, -35, 67, -104, -106, 89, 35, 56,
				-65, -107 }, fileHash.getHash());
		Assert.assertEquals("59071590099d21dd439896592338bf95", fileHash.getHashAsHex());

		fileHash = fileHashes.get(1);
		Assert.assertEquals("file2", fileHash.getName());
		Assert.assertEquals("/file2", fileHash.getPath());
		Assert.assertArrayEquals(new byte[] { -74, -40, 27, 54, 10, 86, 114, -40, 12, 39, 67, 15, 57,
				21, 62, 44 }, fileHash.getHash());
		Assert.assertEquals("b6d81b360a5672d80c27430f39153e2c", fileHash.getHashAsHex());
	}
	
	/**
	 * Lists a TAR byte array as text, one line per entry in archive order, so tests can compare
	 * whole archives with one string assertion.
	 */
	private String readTarContent(byte[] data) throws IOException {
		try (ByteArrayInputStream in = new ByteArrayInputStream(data)) {
			StringBuilder sb = new StringBuilder();
			try (TarArchiveInputStream tarIn = new TarArchiveInputStream(in)) {
				TarArchiveEntry entry;
				// getNextTarEntry skips any unread data of the previous entry and returns null at
				// the end marker, which ends the loop.
				while ((entry = tarIn.getNextTarEntry()) != null) {
					FileMetaData file;
					
					// Process entry depending on the type.
					FileOwner owner = new FileOwnerImpl(entry.getLongGroupId(), entry.getGroupName(), entry.getLongUserId(), entry.getUserName());
					// The entry is rebuilt as the project's FileMetaData, so the listing uses the
					// same mode text and path rendering as the store.
					FileMode mode = new FileModeImpl(entry.getMode());
					if (entry.isDirectory()) {
						file = FileMetaDataImpl.createDirectoryMetaData(entry.getName(), owner, mode, entry.getLastModifiedDate());
					} else if (entry.isSymbolicLink()) {
						file = FileMetaDataImpl.createSymbolicLinkMetaData(entry.getName(), entry.getLinkName(), owner, mode, entry.getLastModifiedDate());
					} else if (entry.isFile()) {
						file = FileMetaDataImpl.createFileMetaData(entry.getName(), owner, mode, entry.getSize(), entry.getLastModifiedDate());
					} else {
						// Hard links, devices and other entry types are not expected from the
						// store, so they fail the read instead of being listed.
						throw new IOException("Entry |" + entry.getName() + "| is not a directory, symbolic link or file.");
					}

					// Normalize a negative directory size to zero.
					Long length;
					// Directory entries can report a negative length; printing zero keeps the
					// directory lines stable.
					if (file.isDirectory() && file.getLength() < 0L) {
						length = 0L;
					} else {
						length = file.getLength();
					}

					// Columns are the mode text, the group id right-aligned in 5, the group name
					// left-aligned in 8, the user id, the user name, the size in 10 and then the
					// absolute path. The modification date is not printed, so timestamps never
					// affect the comparisons.
					sb.append(String.format("%s %5d %-8s %5d %-8s %10d %s\n",
							file.getModeAsText(),
							file.getOwner().getGroupId(), file.getOwner().getGroupName(),
							file.getOwner().getUserId(), file.getOwner().getUserName(),
							length, file.getAbsolutePath()));
				}
			}
			return sb.toString();
		}
	}

}
