/*
 * Computes and checks 16-byte MD5 codes over the password, then the data, then the password again.
 * The data comes either as one array or as a list of arrays, which are hashed in order.
 */
package info.melrelor.recs3.ipmi.authcode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class AuthCodeMD5 implements IAuthCode {
	private final byte[] mPassword;
	
	public AuthCodeMD5(byte[] password) {
		// The copy keeps later changes to the caller's array from altering codes.
		mPassword = password.clone();
	}
	
	@Override
	public byte[] generate(List<byte[]> data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(mPassword);
			// The pieces are hashed one after another, so the result equals hashing their joined
			// bytes.
			for (byte[] d : data) {
				md.update(d);
			}
			md.update(mPassword);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, generate returns an empty array and check returns false.
			return new byte[0];
		}
	}

	@Override
	public byte[] generate(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(mPassword);
			md.update(data);
			md.update(mPassword);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			return new byte[0];
		}
	}
	
	@Override
	public boolean check(List<byte[]> data, byte[] code, int offset) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(mPassword);
			for (byte[] d : data) {
				md.update(d);
			}
			md.update(mPassword);
			byte check[] = md.digest();
			// The code must hold 16 bytes from offset onward; for example, offset 4 needs a length
			// of at least 20, otherwise the check fails.
			if (code.length >= offset + 16) {
				for (int i = 0; i < 16; i++) {
					if (check[i] != code[offset + i]) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}

	@Override
	public boolean check(byte[] data, byte[] code, int offset) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(mPassword);
			md.update(data);
			md.update(mPassword);
			byte check[] = md.digest();
			if (code.length >= offset + 16) {
				for (int i = 0; i < 16; i++) {
					if (check[i] != code[offset + i]) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}
}
