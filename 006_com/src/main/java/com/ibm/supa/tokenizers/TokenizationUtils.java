/*
 * Tests and rewrites token text by the suffix markers it ends with, telling regular, indexed,
 * subword, subword-lemma, n-gram and lemma forms apart. The make methods either strip a marker
 * through trim or append one through concat, which reuses a per-thread StringBuilder.
 */
package com.ibm.supa.tokenizers;

import static com.ibm.supa.common.SUPAConstants.INDEXED_LEMMA_MARKER;
import static com.ibm.supa.common.SUPAConstants.INDEXED_NGRAM_WORD_MARKER;
import static com.ibm.supa.common.SUPAConstants.INDEXED_SUBWORDLEMMA_MARKER;
import static com.ibm.supa.common.SUPAConstants.INDEXED_SUBWORD_MARKER;
import static com.ibm.supa.common.SUPAConstants.LEMMA_MARKER_STRING;
import static com.ibm.supa.common.SUPAConstants.NGRAM_WORD_MARKER_STRING;
import static com.ibm.supa.common.SUPAConstants.SUBWORDLEMMA_MARKER_STRING;
import static com.ibm.supa.common.SUPAConstants.SUBWORD_MARKER_STRING;
import static com.ibm.supa.common.SUPAUtils.createThreadLocal;

/**
 * Utilities for supporting clients of tokenizers.
 */
public abstract class TokenizationUtils {

  /**
   * There is one builder per thread, so concat needs no locking, and concat empties the builder
   * after each use.
   */
  private static ThreadLocal<StringBuilder> builders = createThreadLocal(StringBuilder.class);

  public static boolean isIndexedForm(final String text) {
    return text.endsWith(INDEXED_LEMMA_MARKER);
  }

  public static boolean isLemma(final String text) {
    // A lemma must end with the lemma marker and also fail every subword, subword-lemma and n-gram
    // test, so those forms are never treated as lemmas here.
    return text.endsWith(LEMMA_MARKER_STRING) && !isSubword(text) && !isSubWordLemma(text)
        && !isNgramWord(text);
  }

  public static boolean isNgramWord(final String text) {
    return text.endsWith(NGRAM_WORD_MARKER_STRING) || text.endsWith(INDEXED_NGRAM_WORD_MARKER);
  }

  public static boolean isSubword(final String text) {
    return text.endsWith(SUBWORD_MARKER_STRING) || text.endsWith(INDEXED_SUBWORD_MARKER);
  }

  public static boolean isSubWordLemma(final String text) {
    return text.endsWith(SUBWORDLEMMA_MARKER_STRING)
        || text.endsWith(INDEXED_SUBWORDLEMMA_MARKER);
  }

  public static boolean isSubwordForm(final String text) {
    return isSubword(text) || isSubWordLemma(text);
  }

  /**
   * Removes both regular and indexed subWord markers from token text.
   */
  public static String makeNonSubWordForm(final String text) {
    // trim strips only the first listed marker that matches, so the order of these arguments
    // decides which one is removed.
    return trim(text, SUBWORD_MARKER_STRING, SUBWORDLEMMA_MARKER_STRING,
        INDEXED_SUBWORD_MARKER, INDEXED_SUBWORDLEMMA_MARKER);
  }

  public static String makeNonNgramWordForm(final String text) {
    // Only the regular n-gram marker is stripped; the indexed n-gram marker is left in place.
    return trim(text, NGRAM_WORD_MARKER_STRING);
  }

  private static String concat(String a, String b) {
    final StringBuilder sBuf = builders.get();
    try {
      return sBuf.append(a).append(b).toString();
    } finally {
      // Runs in finally so the shared builder is empty for the next call on this thread, even if
      // append throws.
      sBuf.delete(0, sBuf.length());
    }
  }

  public static String makeIndexedNgramWord(final String text) {
    return concat(text, INDEXED_NGRAM_WORD_MARKER);
  }

  public static String makeIndexedSubWord(final String text) {
    return concat(text, INDEXED_SUBWORD_MARKER);
  }

  public static String makeIndexedSubWordLemma(final String text) {
    return concat(text, INDEXED_SUBWORDLEMMA_MARKER);
  }

  public static String makeIndexedLemma(final String text) {
    // A regular lemma marker is stripped first, so the result ends with the indexed marker alone.
    return concat(makeNonLemma(text), INDEXED_LEMMA_MARKER);
  }

  public static String makeNonLemma(final String text) {
    if (isLemma(text)) {
      return trim(text, LEMMA_MARKER_STRING);
    }
    return text;
  }

  public static String makeRegularForm(final String text) {
    // Subword markers are removed first, then the n-gram marker, then the lemma marker; each step
    // removes at most one suffix.
    return makeNonLemma(makeNonNgramWordForm(makeNonSubWordForm(text)));
  }

  private static String trim(String text, String... suffices) {
    for (String suffix : suffices) {
      if (text.endsWith(suffix)) {
        return text.substring(0, text.length() - suffix.length());
      }
    }
    return text;
  }

}
