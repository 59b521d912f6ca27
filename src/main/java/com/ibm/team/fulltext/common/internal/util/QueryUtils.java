package com.ibm.team.fulltext.common.internal.util;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;

/**
 * Query related utilities
 */
public class QueryUtils {
	/**
	 * Immutable pair of two values.
	 */
	public static final class Pair<F,S> {
		private final F fPairFirst;
		private final S fPairSecond;
		
		/**
		 * Instances come only from create, which lets the compiler infer both type arguments.
		 */
		private Pair(F first, S second) {
			fPairFirst = first;
			fPairSecond = second;
		}
		public static <F,S> Pair<F,S> create(F first, S second) { 
			return new Pair<F,S>(first, second);
		}
		public final F getFirst() { 
			return fPairFirst;
		}
		public final S getSecond() {
			return fPairSecond;
		}
	}
	
	/**
	 * Adds the clause unless it is null or a BooleanQuery with no clauses, so empty sub-queries
	 * never reach the target. If the target already holds the maximum clause count, the clause is
	 * dropped without notice.
	 */
	public static void conditionalAdd(final BooleanQuery booleanQuery, final Query clause, BooleanClause.Occur occur) {
		try {
			if (clause != null) {
				boolean addClause = true;
				if (clause instanceof BooleanQuery) {
					BooleanQuery boolQueryClause = (BooleanQuery) clause;
					addClause = boolQueryClause.getClauses().length > 0;
				}
				if (addClause)
					booleanQuery.add(clause, occur);
			}
		} catch (BooleanQuery.TooManyClauses tooMany) {
				
		}
	}
	
	/**
	 * Only chars above Latin-1 can match, and each single-value range accepts exactly one code
	 * point. Every char accepted here also counts as CJK and as Japanese-only.
	 */
	public static boolean isJapaneseSymbol(final char c) {
		if (c <= 0xFF)
			return false;

		// Circled numbers
		if (c >= 0x2460 && c <= 0x2473)
			return true;
		
		// Roman numerals
		if (c >= 0x2160 && c <= 0x2169)
			return true;
		
		// Small roman numerals
		if (c >= 0x2170 && c <= 0x2179)
			return true;
		
		// English No.
		if (c >= 0x2116 && c <= 0x2116)
			return true;
		
		// Japanese units
		if (c >= 0x33CD && c <= 0x33CD)
			return true;
		if (c >= 0x2121 && c <= 0x2121)
			return true;
		
		if (c >= 0x3231 && c <= 0x3232)
			return true;
		if (c >= 0x3239 && c <= 0x3239)
			return true;
		
		return false;
	}
	
	/**
	 * Accepts only the Thai block, U+0E01 to U+0E7F.
	 */
	public static boolean isThai(final char c) {
		if (c <= 0xFF)
			return false;
		
		// Thai broad
		if (c >= 0x0E01 && c <= 0x0E7F)
			return true;
		
		return false;
		
	}
	
	/**
	 * Is the given character a Chinese/Japanese/Korean language character?
	 */
	public static boolean isCJK(final char c) {
		// Latin-1 chars are never CJK. The ranges below overlap, and the first match returns, so
		// their order does not change the result.
		if (c <= 0xFF)
			return false;
		
		// Hiragana through Hangul Compatibility Jamo
		if (c >= 0x3040 && c <= 0x318F)
			return true;
		
		// Bopomofo = Chinese
		if (c >= 0x3100 && c <= 0x312F)
			return true;
		
		// Bopomofo Extended = Chinese
		if (c >= 0x31A0 && c <= 0x31BF)
			return true;
		
		// Hiragana = Japanese
		if (c >= 0x3040 && c <= 0x309f)
			return true;
		
		// Katakana = Japanese
		if (c >= 0x30A0 && c <= 0x30FF)
			return true;
		
		// Katakana Phonetic Extensions = Japanese
		if (c >= 0x31F0 && c <= 0x31FF)
			return true;
		
		// CJK Compatibility = CJK
		if (c >= 0x3300 && c <= 0x337F)
			return true;
		
		// CJK Compatibility = CJK
		if (c >= 0x3300 && c <= 0x33FF)
			return true;
		
		// CJK Extension A = CJK
		if (c >= 0x3400 && c <= 0x4DBF)
			return true;
		
		// CJK Unified Ideographs = CJK
		if (c >= 0x4E00 && c <= 0x9fFF)
			return true;
		
		// CJK Compatibility Forms = CJK
		if (c >= 0xFE30 && c <= 0xFE4F)
			return true;
		
		// Halfwidth Katakana
		if (c >= 0xFF65 && c <= 0xFF9F)
			return true;

		// CJK Radicals Supplement = Chinese
		if (c >= 0x2E80 && c <= 0x2EFF)
			return true;
		
		// Kangxi Radicals = CJK
		if (c >= 0x2f00 && c <= 0x2fdf)
			return true;
		
		// Kanbun = Japanese
		if (c >= 0x3190 && c <= 0x319f)
			return true;
		
		// CJK Strokes = Chinese
		if (c >= 0x31C0 && c <= 0x31EF)
			return true;
		
		// CJK = Unified Ideographs (Simplified and Traditional Chinese, Korean Hanja, and Japanese Kanji) 
		if (c >= 0x4E00 && c <= 0x9FBF)
			return true;
		
		// CJK = Compatibility Ideographs
		if (c >= 0xF900 && c <= 0xFAFF)
			return true;
		
		// CJK = Ideographic Description Characters
		if (c >= 0x2FF0 && c <= 0x2FFF)
			return true;
		
		// CJK = Symbols and Punctuation (not covered in earlier ranges)
		if (c >= 0x3000 && c <= 0x303F)
			return true;
		
		// Japanese = Kana
		if (c >= 0x3040 && c <= 0x30FF)
			return true;

		// Enclosed CJK Letters and Months
		if (c >= 0x3200 && c <= 0x32FF)
			return true;
		
		// Korean = Jamo
		if (c >= 0xA960 && c <= 0xA97F)
			return true;
		
		// Korean = Hangul Syllables
		if (c >= 0xAC00 && c <= 0xD7AF)
			return true;
		
		// Korean = Hangul Jamo Extended-B
		if (c >= 0xD7B0 && c <= 0xD7FF)
			return true;
		
		// Korean = Hangul Jamo
		if (c >= 0x1100 && c <= 0x11FF)
			return true;
		
		// Semi-CJK = various half-width, etc.
		if (c >= 0xFF00 && c <= 0xFFEF)
			return true;
		// The BMP Private Use Area is treated as CJK as well.
		if (c >= 0xE000 && c <= 0xF8FF)
			return true;
		
		// Supplementary planes; a single char never falls in these ranges
		if (c >= 0x20000 && c <= 0x2A6DF) // CJK Unified Ideographs Extension B
			return true;
		if (c >= 0x2A700 && c <= 0x2B73F) // CJK Unified Ideographs Extension C
			return true;
		if (c >= 0x2F800 && c <= 0x2FA1F) // CJK Compatibility Ideographs Supplement
			return true;
		if (c >= 0xF0000 && c <= 0xFFFFF) // Supplementary Private Use Area-A
			return true;
		if (c >= 0x100000 && c <= 0x10FFFF) // Supplementary Private Use Area-B
			return true;
		
		// Japanese symbols such as circled and roman numerals count as CJK even where they lie
		// outside the blocks above.
		if (isJapaneseSymbol(c))
			return true;
		
		return false;
	}
	
	/**
	 * Is this string likely to be Chinese, i.e. does it contain CJK characters
	 * but none that are only Japanese or only Korean?
	 */
	public static boolean isChinese(final String string) {
		// An empty string, or one without any CJK char, is not Chinese. A single Japanese-only or
		// Korean-only char rules out the whole string. For example, ideographs followed by one
		// hiragana give false, and so does a circled number, since it is a Japanese symbol.
		boolean hasCJK = false;
		int length = string.length();
		for (int i = 0; i < length; i++) {
			final char c = string.charAt(i);
			if (isCJK(c)) {
				hasCJK = true;
				if (isJapaneseOnly(c))
					return false;
				if (isKoreanOnly(c))
					return false;
			}
		}
		return hasCJK;
	}
	
	/**
	 * Is the character most likely to be Japanese?
	 */
	public static boolean isJapaneseOnly(final char c) {
		// Hiragana = Japanese
		if (c >= 0x3040 && c <= 0x309f)
			return true;
		
		// Katakana = Japanese
		if (c >= 0x30A0 && c <= 0x30FF)
			return true;
		
		// Katakana Phonetic Extensions = Japanese
		if (c >= 0x31F0 && c <= 0x31FF)
			return true;
		
		// Japanese symbols
		if (isJapaneseSymbol(c))
			return true;
		
		return false;
	}
	
	/**
	 * Is the character most likely to be Korean?
	 */
	public static boolean isKoreanOnly(final char c) {
		// Hangul Compatibility Jamo = Korean
		if (c >= 0x3130 && c <= 0x318F)
			return true;
		
		// Korean = Jamo
		if (c >= 0xA960 && c <= 0xA97F)
			return true;
		
		// Korean = Hangul Syllables
		if (c >= 0xAC00 && c <= 0xD7AF)
			return true;
		
		// Korean = Hangul Jamo Extended-B
		if (c >= 0xD7B0 && c <= 0xD7FF)
			return true;
		
		// Korean = Hangul Jamo
		if (c >= 0x1100 && c <= 0x11FF)
			return true;
		
		return false;
	}
}
