package com.ibm.ive.midp.zenvario.http;

/**
 * Encodes strings in Base64 (RFC 2045), as Basic proxy authorization needs.
 */
public class BASE64Encoder
{
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Encodes the bytes of a string.
	 * @param text the string to encode
	 * @return its Base64 encoding, padded with '='
	 */
	public static String encode(String text)
	{
		// getBytes uses the platform default charset, so non-ASCII text may encode differently
		// from one platform to another.
		byte[] data = text.getBytes();
		// Four output chars for each started group of three bytes: 5 bytes give 8 chars.
		StringBuffer out = new StringBuffer(((data.length + 2) / 3) * 4);

		for (int i = 0; i < data.length; i += 3)
		{
			// The mask stops bytes of 128 and above from sign-extending into the high bits.
			int bits = (data[i] & 0xff) << 16;
			if (i + 1 < data.length)
				bits |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length)
				bits |= data[i + 2] & 0xff;

			out.append(ALPHABET.charAt((bits >> 18) & 63));
			out.append(ALPHABET.charAt((bits >> 12) & 63));
			// One byte left over ends the group with "==", two bytes with one "=".
			out.append(i + 1 < data.length ? ALPHABET.charAt((bits >> 6) & 63) : '=');
			out.append(i + 2 < data.length ? ALPHABET.charAt(bits & 63) : '=');
		}
		return out.toString();
	}
}
