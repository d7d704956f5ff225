/*
 * Turns a pattern into a string with one byte per cell and back again, and hashes that string with
 * SHA-1 into lowercase hex for storing and comparing patterns.
 */
package jsn.applock.pattern;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

/**
 * Encodes, decodes and hashes a pattern.
 */
public class PatternCodec {
	
	static  public String encodePattern(List<LockPatternView.Cell> pattern) {

		if (pattern == null) {
			return "";
		}
		final int patternSize = pattern.size();

		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			LockPatternView.Cell cell = pattern.get(i);
			// Cell index on the 3x3 grid: row 2, column 1 gives 7. Values 0 to 8 are single bytes
			// in UTF-8, so decoding returns them unchanged.
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		try {
			return new String(res, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		return "";

	}
	
	static public  List<LockPatternView.Cell> decodePattern(String patternString) {

		List<LockPatternView.Cell> res = PatternLists.newList();
		try {
			byte[] bytes = patternString.getBytes("utf-8");
			for (byte b : bytes) {
				// Reverses the encoding: byte 7 gives row 2, column 1.
				res.add(LockPatternView.Cell.of(b / 3, b % 3));
			}
		} catch (UnsupportedEncodingException e) {
		}

		return res;
	}
	
	static public String hashPattern(List<LockPatternView.Cell> pattern) {

		String result = "";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("sha-1");
			messageDigest.update(encodePattern(pattern).getBytes("UTF-8"));
			byte[] bytes = messageDigest.digest();
			BigInteger bi = new BigInteger(1, bytes);
			// A SHA-1 digest is 20 bytes, so the width is 40; zero padding keeps the leading zeros
			// that BigInteger would drop.
			result = String.format((Locale) null, "%0" + (bytes.length << 1) + "x", bi)
					.toLowerCase();
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}

		return result;
	}

}
