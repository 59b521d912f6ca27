// Stand-in for the LZ-String compression library of the web client (net.garvaza.lzstring; no registry serves it).
package net.garvaza.lzstring;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * LZ-String: an LZW-style compression of a string into a string, in the stream format the library
 * is known by. Codes are written least significant bit first, with a code width that grows as the
 * dictionary grows; code 0 brings in a new 8-bit character, 1 a new 16-bit character and 2 ends the
 * stream. {@link #compress(String)} packs 16 bits into each output character;
 * {@link #compressToUTF16(String)} packs 15 bits into each character, offset by 32, and ends with a
 * space, so that the result is valid UTF-16 text for storage that accepts no other.
 */
public class LZString {

	/** Compresses a string, 16 bits to each character of the result; null gives "". */
	public static String compress(String uncompressed) {
		return compress(uncompressed, 16, 0);
	}

	/** Compresses a string into valid UTF-16 text (15 bits to a character); null gives "". */
	public static String compressToUTF16(String uncompressed) {
		if (uncompressed == null) {
			return ""; //$NON-NLS-1$
		}
		return compress(uncompressed, 15, 32) + " "; //$NON-NLS-1$
	}

	/**
	 * Reads back what {@link #compress(String)} wrote. null gives "", "" gives null, and so does a
	 * string that is not such a stream.
	 */
	public static String decompress(String compressed) {
		return decompress(compressed, 32768, 0);
	}

	/**
	 * Reads back what {@link #compressToUTF16(String)} wrote. null gives "", "" gives null, and so does
	 * a string that is not such a stream.
	 */
	public static String decompressFromUTF16(String compressed) {
		return decompress(compressed, 16384, 32);
	}

	/** Writes codes, least significant bit first, into characters of bitsPerChar bits each. */
	private static final class BitWriter {
		private final int bitsPerChar;
		private final int offset;
		private final StringBuilder out = new StringBuilder();
		private int value;
		private int position;

		BitWriter(int bitsPerChar, int offset) {
			this.bitsPerChar = bitsPerChar;
			this.offset = offset;
		}

		void write(int code, int bits) {
			for (int i = 0; i < bits; i++) {
				value = (value << 1) | (code & 1);
				if (position == bitsPerChar - 1) {
					position = 0;
					out.append((char) (value + offset));
					value = 0;
				} else {
					position++;
				}
				code >>= 1;
			}
		}

		/** Pads the last character with zero bits and returns what was written. */
		String finish() {
			while (true) {
				value <<= 1;
				if (position == bitsPerChar - 1) {
					out.append((char) (value + offset));
					break;
				}
				position++;
			}
			return out.toString();
		}
	}

	/** Each output character holds bitsPerChar bits, plus offset. */
	private static String compress(String uncompressed, int bitsPerChar, int offset) {
		if (uncompressed == null) {
			return ""; //$NON-NLS-1$
		}
		Map<String, Integer> dictionary = new HashMap<String, Integer>();
		Set<String> toCreate = new HashSet<String>();
		BitWriter writer = new BitWriter(bitsPerChar, offset);
		String w = ""; //$NON-NLS-1$
		int[] state = { 2, 3, 2 }; // enlargeIn, dictSize, numBits
		for (int i = 0; i < uncompressed.length(); i++) {
			String c = String.valueOf(uncompressed.charAt(i));
			if (!dictionary.containsKey(c)) {
				dictionary.put(c, Integer.valueOf(state[1]++));
				toCreate.add(c);
			}
			String wc = w + c;
			if (dictionary.containsKey(wc)) {
				w = wc;
			} else {
				emit(w, dictionary, toCreate, writer, state);
				dictionary.put(wc, Integer.valueOf(state[1]++));
				w = c;
			}
		}
		if (w.length() > 0) {
			emit(w, dictionary, toCreate, writer, state);
		}
		writer.write(2, state[2]);
		return writer.finish();
	}

	/** Writes the code of w: first the character itself if it is new, then its dictionary code. */
	private static void emit(String w, Map<String, Integer> dictionary, Set<String> toCreate, BitWriter writer, int[] state) {
		if (toCreate.contains(w)) {
			char ch = w.charAt(0);
			if (ch < 256) {
				writer.write(0, state[2]);
				writer.write(ch, 8);
			} else {
				writer.write(1, state[2]);
				writer.write(ch, 16);
			}
			countDown(state);
			toCreate.remove(w);
		} else {
			writer.write(dictionary.get(w).intValue(), state[2]);
		}
		countDown(state);
	}

	/** One dictionary entry used up: the code width grows by a bit when the current width is full. */
	private static void countDown(int[] state) {
		state[0]--;
		if (state[0] == 0) {
			state[0] = 1 << state[2];
			state[2]++;
		}
	}

	/** Reads codes, least significant bit first, from characters holding resetValue's bit and those below. */
	private static final class BitReader {
		private final int resetValue;
		private final String source;
		private final int offset;
		private int value;
		private int position;
		int index;

		BitReader(int resetValue, String source, int offset) {
			this.resetValue = resetValue;
			this.source = source;
			this.offset = offset;
			this.value = valueAt(0);
			this.position = resetValue;
			this.index = 1;
		}

		private int valueAt(int i) {
			return i < source.length() ? source.charAt(i) - offset : 0;
		}

		int read(int bits) {
			int result = 0;
			for (int i = 0; i < bits; i++) {
				int bit = value & position;
				position >>= 1;
				if (position == 0) {
					position = resetValue;
					value = valueAt(index++);
				}
				if (bit != 0) {
					result |= 1 << i;
				}
			}
			return result;
		}
	}

	/** Each input character holds the bits of resetValue and below, plus offset. */
	private static String decompress(String compressed, int resetValue, int offset) {
		if (compressed == null) {
			return ""; //$NON-NLS-1$
		}
		if (compressed.length() == 0) {
			return null;
		}
		int length = compressed.length();
		List<String> dictionary = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			dictionary.add(null); // the codes 0, 1 and 2
		}
		BitReader reader = new BitReader(resetValue, compressed, offset);
		String c;
		switch (reader.read(2)) {
		case 0:
			c = String.valueOf((char) reader.read(8));
			break;
		case 1:
			c = String.valueOf((char) reader.read(16));
			break;
		case 2:
			return ""; //$NON-NLS-1$
		default:
			return null;
		}
		dictionary.add(c);
		String w = c;
		StringBuilder result = new StringBuilder(c);
		int enlargeIn = 4;
		int numBits = 3;
		while (true) {
			if (reader.index > length) {
				return ""; //$NON-NLS-1$
			}
			int code = reader.read(numBits);
			switch (code) {
			case 0:
				dictionary.add(String.valueOf((char) reader.read(8)));
				code = dictionary.size() - 1;
				enlargeIn--;
				break;
			case 1:
				dictionary.add(String.valueOf((char) reader.read(16)));
				code = dictionary.size() - 1;
				enlargeIn--;
				break;
			case 2:
				return result.toString();
			default:
				break;
			}
			if (enlargeIn == 0) {
				enlargeIn = 1 << numBits;
				numBits++;
			}
			String entry;
			if (code < dictionary.size() && dictionary.get(code) != null) {
				entry = dictionary.get(code);
			} else if (code == dictionary.size()) {
				entry = w + w.charAt(0);
			} else {
				return null;
			}
			result.append(entry);
			dictionary.add(w + entry.charAt(0));
			enlargeIn--;
			w = entry;
			if (enlargeIn == 0) {
				enlargeIn = 1 << numBits;
				numBits++;
			}
		}
	}
}
