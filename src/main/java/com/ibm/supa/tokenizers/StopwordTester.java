package com.ibm.supa.tokenizers;

/**
 * Implementations answer true if any one of the languages marks the text.
 */
public interface StopwordTester {

  /**
   * Test whether token is an indexed stopword, considering token in turn as for each of the
   * supplied languages.
   */
  public boolean isStopword(CharSequence tokenText, String[] languages);
}
