package com.dorsavo.common;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

// basE91 of UTF-8 text: the proxy's play addresses and the playlist's url lists.
public class Base91Codec {
	private static final char[] ENCODE = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
			+ "0123456789!#$%&()*+,./:;<=>?@[]^_`{|}~\"").toCharArray();
	private static final int[] DECODE = new int[256];

	static {
		for (int i = 0; i < 256; i++)
			DECODE[i] = -1;
		for (int i = 0; i < ENCODE.length; i++)
			DECODE[ENCODE[i]] = i;
	}

	public String encodeString(String text) {
		StringBuilder out = new StringBuilder();
		int b = 0, n = 0;
		for (byte c : text.getBytes(StandardCharsets.UTF_8)) {
			b |= (c & 255) << n;
			n += 8;
			// Once more than 13 bits are held, one pair is written. It takes 13 bits when their
			// value is over 88, otherwise 14 bits. A pair's value is then at most 88 + 8192 =
			// 8280, so v / 91 ≤ 90 stays inside the alphabet.
			if (n > 13) {
				int v = b & 8191;
				if (v > 88) {
					b >>= 13;
					n -= 13;
				} else {
					v = b & 16383;
					b >>= 14;
					n -= 14;
				}
				out.append(ENCODE[v % 91]).append(ENCODE[v / 91]);
			}
		}
		if (n > 0) {
			out.append(ENCODE[b % 91]);
			// The second character is needed only when the leftover bits don't fit in one
			// character (0..90).
			if (n > 7 || b > 90)
				out.append(ENCODE[b / 91]);
		}
		return out.toString();
	}

	// Characters outside the alphabet are skipped.
	public String decodeString(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int v = -1, b = 0, n = 0;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// Characters above 255 are skipped like any character outside the alphabet.
			int d = ch < 256 ? DECODE[ch] : -1;
			if (d == -1)
				continue;
			if (v < 0) {
				v = d;
			} else {
				v += d * 91;
				b |= v << n;
				// Uses the same 13- or 14-bit choice as the encoder. Bytes are written until at
				// most 7 bits remain.
				n += (v & 8191) > 88 ? 13 : 14;
				do {
					out.write(b & 255);
					b >>= 8;
					n -= 8;
				} while (n > 7);
				v = -1;
			}
		}
		// An odd last character carries the final partial byte.
		if (v != -1)
			out.write((b | v << n) & 255);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
