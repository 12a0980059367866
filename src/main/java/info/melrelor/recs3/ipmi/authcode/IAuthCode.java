/*
 * Generates authentication codes, and checks them against the code bytes that start at a given
 * offset.
 */
package info.melrelor.recs3.ipmi.authcode;

import java.util.List;

public interface IAuthCode {
	public byte[] generate(List<byte[]> data);
	public byte[] generate(byte[] data);
	public boolean check(List<byte[]> data, byte[] code, int offset);
	public boolean check(byte[] data, byte[] code, int offset);
}
