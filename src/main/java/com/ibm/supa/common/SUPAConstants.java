package com.ibm.supa.common;

public abstract class SUPAConstants
{
  /******************************************************************************************
   * This file contains the definitions of constants widely used across the set of SUPA packages.
   */

  public static final String LEMMA_MARKER_STRING        = new String("\u0001");

  public static final char   SUBWORD_MARKER             = '\u0002';
  public static final String SUBWORD_MARKER_STRING      = new String("\u0002");

  public static final char   SUBWORDLEMMA_MARKER        = '\u0003';
  public static final String SUBWORDLEMMA_MARKER_STRING = new String("\u0003");

  public static final char   NGRAM_WORD_MARKER          = '\u0004';
  public static final String NGRAM_WORD_MARKER_STRING   = new String("\u0004");

  /** Marker for indexed lemmas
   */
  public static final String INDEXED_LEMMA_MARKER = LEMMA_MARKER_STRING;
  /** Marker for indexed subwords
   */
  public static final String INDEXED_SUBWORD_MARKER = SUBWORD_MARKER_STRING + "\u0001";
  /** Marker for indexed subword lemmas
   */
  public static final String INDEXED_SUBWORDLEMMA_MARKER = SUBWORDLEMMA_MARKER_STRING + "\u0001";
  /** Marker for indexed N-gram words
   */
  public static final String INDEXED_NGRAM_WORD_MARKER = NGRAM_WORD_MARKER_STRING + "\u0001";

  /** Dummy collection id representing the search across all collections
   */
  public static final String ALL_COLLECTIONS = "\tAll";
}
