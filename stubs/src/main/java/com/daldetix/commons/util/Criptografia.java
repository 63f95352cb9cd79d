/* Stand-in for the maker's commons library: the reversible text encodings the portal puts in URLs.
 * This is the stand-in's own scheme, not the maker's.
 *
 * criptografarNumerosMinusculos: the digits of the text (anything else is dropped) become lower-case
 * letters, the digit d at position i (0 for the first digit) becoming the letter
 * 'a' + (d + 7 * i) mod 26. Example: "5511" gives "fmpw".
 * descriptografarNumerosMinusculos is its inverse: d = (letter - 'a' - 7 * i) mod 26.
 *
 * descriptografarAleatorio decodes texts of the form KKHHHH...: lower- or upper-case hex, the first
 * byte KK a key the encoder picks at random, each following byte one byte of the UTF-8 text XOR the
 * key. Example: key 0x2a and "OK|55" give "2a6561561f1f".
 *
 * A text that is not a valid encoding decodes to "" (null stays null). */
package com.daldetix.commons.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class Criptografia {

	private static final int STEP = 7;

	public static String criptografarNumerosMinusculos(String numeros) {
		if (numeros == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		for (char c : numeros.toCharArray()) {
			if (c >= '0' && c <= '9') {
				int position = result.length();
				result.append((char) ('a' + (c - '0' + STEP * position) % 26));
			}
		}
		return result.toString();
	}

	public static String descriptografarNumerosMinusculos(String texto) {
		if (texto == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			if (c < 'a' || c > 'z') {
				return "";
			}
			int digit = Math.floorMod(c - 'a' - STEP * i, 26);
			if (digit > 9) {
				return "";
			}
			result.append((char) ('0' + digit));
		}
		return result.toString();
	}

	public static String descriptografarAleatorio(String texto) {
		if (texto == null) {
			return null;
		}
		if (texto.length() < 2 || texto.length() % 2 != 0) {
			return "";
		}
		int key = hexByte(texto, 0);
		if (key < 0) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 2; i < texto.length(); i += 2) {
			int value = hexByte(texto, i);
			if (value < 0) {
				return "";
			}
			bytes.write(value ^ key);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The byte written as two hex digits at that index, or -1 if they are not hex digits. */
	private static int hexByte(String texto, int index) {
		int high = Character.digit(texto.charAt(index), 16);
		int low = Character.digit(texto.charAt(index + 1), 16);
		if (high < 0 || low < 0) {
			return -1;
		}
		return high * 16 + low;
	}
}
