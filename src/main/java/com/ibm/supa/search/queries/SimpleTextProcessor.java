/*
 * Turns text into a sequence of optional groups, one for each word separated by whitespace or
 * quotes, with punctuation splitting each word into space-joined parts.
 */
package com.ibm.supa.search.queries;

public class SimpleTextProcessor implements TextProcessor {
	public String process(String text) {
		String[] words = text.split("\\s|\"");
		StringBuilder sBuf = new StringBuilder();
		StringBuilder temp = new StringBuilder();
		for (String word : words) {
			String[] wordParts = word.split("\\p{Punct}");
			int count = 0;
			for (String w : wordParts) {
				w = w.trim();
				if (w.length() > 0) {
					temp.append(w).append(' ');
					count++;
				}
			}
			String part = temp.toString().trim();
			temp.setLength(0);
			if (part.length() > 0) {
				sBuf.append("( ");
				// A word with more than three parts is quoted: "a.b.c.d" gives ( "a b c d" )?
				// while "x-y" gives ( x y )?.
				if (count > 3)
					sBuf.append('"');
				sBuf.append(part);
				if (count > 3)
					sBuf.append('"');
				sBuf.append(" )? ");
			}
		}
		return sBuf.toString();
	}
}
