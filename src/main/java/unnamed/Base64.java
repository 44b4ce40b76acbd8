/*
 * Converts between bytes and standard Base64 text with '=' padding. encode packs each 3 bytes into
 * four alphabet characters and pads a short tail. decodeTo reverses this onto an OutputStream
 * through charToValue, which maps each character back to its 6-bit value. decode and decodeQuietly
 * wrap decodeTo and rethrow its IOException as an unchecked exception.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64 {
	/**
	 * Whitespace (any char up to ' ') is skipped only before a group, so each group's four
	 * characters must be contiguous. Decoding stops at the end of the string or at the first
	 * padded group.
	 */
	public static void decodeTo(String s, OutputStream out) throws IOException {
		int i = 0, len = s.length();

		while (true) {
			while (i < len && s.charAt(i) <= ' ') {
				i++;
			}
			if (i == len) {
				break;
			}
			// Worked example "TWE=": 19<<18 + 22<<12 + 4<<6 + 0 = 5071104, which writes 77 ('M'),
			// then 97 ('a'), then stops at '='.
			int tri = (Base64.charToValue(s.charAt(i)) << 18)
					+ (Base64.charToValue(s.charAt(i + 1)) << 12)
					+ (Base64.charToValue(s.charAt(i + 2)) << 6)
					+ (Base64.charToValue(s.charAt(i + 3)));

			out.write((tri >> 16) & 255);
			// A '=' in third position means the group carried one byte; in fourth position, two
			// bytes.
			if (s.charAt(i + 2) == '=') {
				break;
			}
			out.write((tri >> 8) & 255);
			if (s.charAt(i + 3) == '=') {
				break;
			}
			out.write(tri & 255);

			i += 4;
		}
	}

	/**
	 * Index order must be the exact inverse of charToValue, or encode and decode stop
	 * round-tripping.
	 */
	static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	public static String encode(byte[] data) {
		int start = 0;
		int len = data.length;
		StringBuffer buf = new StringBuffer(data.length * 3 / 2); // rough sizing

		// The loop handles whole triples only; for 5 bytes, end is 2, so only i=0 runs and i ends
		// at 3.
		int end = len - 3;
		int i = start;

		while (i <= end) {
			int d = ((0x0ff & data[i]) << 16) | ((0x0ff & data[i + 1]) << 8) | (0x0ff & data[i + 2]);

			buf.append(Base64.alphabet[(d >> 18) & 63]);
			buf.append(Base64.alphabet[(d >> 12) & 63]);
			buf.append(Base64.alphabet[(d >> 6) & 63]);
			buf.append(Base64.alphabet[(d) & 63]);

			i += 3;
		}

		// With i at len-2, two bytes remain and get one '='. With i at len-1, one byte remains and
		// gets "==". An empty array matches neither case and yields "".
		if (i == start + len - 2) {
			int d = ((0x0ff & data[i]) << 16) | ((0x0ff & data[i + 1]) << 8);

			buf.append(Base64.alphabet[(d >> 18) & 63]);
			buf.append(Base64.alphabet[(d >> 12) & 63]);
			buf.append(Base64.alphabet[(d >> 6) & 63]);
			buf.append("=");
		} else if (i == start + len - 1) {
			int d = (0x0ff & data[i]) << 16;

			buf.append(Base64.alphabet[(d >> 18) & 63]);
			buf.append(Base64.alphabet[(d >> 12) & 63]);
			buf.append("==");
		}

		return buf.toString();
	}

	/**
	 * '=' maps to 0 so padded groups still add up in decodeTo; any other character outside the
	 * alphabet throws.
	 */
	static int charToValue(final char c) {
		if (c >= 'A' && c <= 'Z') {
			return c - 'A';
		} else if (c >= 'a' && c <= 'z') {
			return c - 'a' + 26;
		} else if (c >= '0' && c <= '9') {
			return c - '0' + 26 + 26;
		} else {
			switch (c) {
			case '+':
				return 62;
			case '/':
				return 63;
			case '=':
				return 0;
			default:
				throw new RuntimeException("unexpected code: " + c);
			}
		}
	}

	/**
	 * Collects decodeTo's output in memory and rethrows an IOException as a RuntimeException with
	 * no message.
	 */
	public static byte[] decode(String s) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
			Base64.decodeTo(s, bos);
		} catch (IOException e) {
			throw new RuntimeException();
		}

		return bos.toByteArray();
	}

	public static void decodeQuietly(String s, ByteArrayOutputStream out) {
		try {
			Base64.decodeTo(s, out);
		} catch (IOException e) {
			throw new RuntimeException();
		}
	}

}
