package com.valdanix.commonsutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A downloaded book is kept only encrypted (path.enc); reading it decrypts that to path.enc.dec. */
public class AESFileEncryptionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aBookEncryptedAfterItsDownloadDecryptsToTheSameBytes() throws Exception {
		byte[] book = new byte[20000]; // more than one buffer, not a whole number of cipher blocks
		new Random(7).nextBytes(book);
		File plain = folder.newFile("book-105.pdf");
		Files.write(plain.toPath(), book);

		new AESFileEncryption("DES/ECB/PKCS5Padding", plain.getPath()).encrypt();
		plain.delete(); // as MyLibraryActivity does
		File enc = new File(plain.getPath() + ".enc");
		byte[] stored = Files.readAllBytes(enc.toPath());
		assertFalse(Arrays.equals(book, Arrays.copyOf(stored, book.length)));

		new AESFileEncryption("DES/ECB/PKCS5Padding", enc.getPath()).decrypt();
		assertArrayEquals(book, Files.readAllBytes(new File(enc.getPath() + ".dec").toPath()));
	}
}
