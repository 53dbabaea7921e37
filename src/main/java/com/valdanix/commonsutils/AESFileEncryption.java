/*
 * Encrypts or decrypts a whole file with a javax.crypto Cipher and writes the result beside the
 * input. getCipher takes the algorithm name from the transformation and cuts KEY to the length
 * that algorithm needs. copy then streams the file through a CipherOutputStream or
 * CipherInputStream.
 */
package com.valdanix.commonsutils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a downloaded book to path+".enc" and decrypts an encrypted one to path+".dec",
 * with the given transformation and the key held here.
 */
public class AESFileEncryption {

	private static final byte[] KEY = { 0x67, 0x65, 0x13, 0x2c, 0x7D, 0x23, 0x36, 0x1f,
			0x7F, 0x1B, 0x7F, 0x5f, 0x11, 0x44, 0x35, 0x19, 0x2D, 0x20, 0x0B, 0x40,
			0x31, 0x4D, 0x4D, 0x25, 0x6C, 0x10, 0x67, 0x31, 0x7A, 0x61, 0x01, 0x3D };

	private String transformation;
	private String path;

	public AESFileEncryption(String transformation, String path) {
		this.transformation = transformation;
		this.path = path;
	}

	public void encrypt() throws Exception {
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
		InputStream in = new FileInputStream(path);
		OutputStream out = new CipherOutputStream(new FileOutputStream(path + ".enc"), cipher);
		copy(in, out);
	}

	public void decrypt() throws Exception {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
		InputStream in = new CipherInputStream(new FileInputStream(path), cipher);
		OutputStream out = new FileOutputStream(path + ".dec");
		copy(in, out);
	}

	private Cipher getCipher(int mode) throws Exception {
		int slash = transformation.indexOf('/');
		// For "AES/ECB/PKCS5Padding" the algorithm is "AES" and the key is 16 bytes; DES takes 8
		// and DESede 24. KEY holds 32 bytes, so each case uses a prefix of it.
		String algorithm = slash < 0 ? transformation : transformation.substring(0, slash);
		int size;
		if (algorithm.equalsIgnoreCase("DES")) {
			size = 8;
		} else if (algorithm.equalsIgnoreCase("DESede")) {
			size = 24;
		} else {
			size = 16;
		}
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(KEY, size), algorithm));
		return cipher;
	}

	private void copy(InputStream in, OutputStream out) throws Exception {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
