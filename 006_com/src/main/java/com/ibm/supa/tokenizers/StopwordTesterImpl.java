/*
 * Decides whether a token's text is a stopword. It looks the whole text up as one word in a
 * per-language dictionary taken from the DictionaryCache, then checks the feature gloss of the
 * entry it finds. The public method tries each given language in turn, and the private one does
 * the lookup for a single language.
 */
package com.ibm.supa.tokenizers;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.supa.common.text.CharSequenceIterator;

/**
 * Stopword tester. Tests whether tokens are indexed stopwords.
 */
public class StopwordTesterImpl implements StopwordTester {

  /**
   * Must be set before isStopword is called, because the cache is used without a null check.
   */
  private DictionaryCache cache;

  public void setDictionaryCache(DictionaryCache cache) {
    this.cache = cache;
  }

  /**
   * @see com.ibm.supa.tokenizers.StopwordTester#isStopword(java.lang.CharSequence, java.lang.String[])
   */
  public boolean isStopword(CharSequence tokenText, String[] languages) {
    // Languages are tried in array order and the first match returns true; an empty array gives
    // false.
    for (String lang : languages) {
      if (isStopword(lang, tokenText)) {
        return true;
      }
    }
    return false;
  }

  private boolean isStopword(String lang, CharSequence tokenText) {
    if (lang == null) {
      return false;
    }
    try {
      // Load dictionary for the language.
      Dictionary dict = this.cache.load(lang);
      GlossCollection gc = null;
      if (dict != null) {
        // Look up the whole token text in the dictionary.
        gc = dict.lookupWord(new CharSequenceIterator(tokenText), tokenText.length());
      }

      if (gc == null) {
        return false;
      }

      // Only MidGloss entries count, and the first one that has a feature gloss decides the
      // answer, so later glosses are never checked.
      for (Object oGloss : gc) {
        if (!MidGloss.class.isInstance(oGloss)) {
          continue;
        }
        final MidGloss midGloss = (MidGloss) oGloss;
        final FeatureSetGloss fsGloss = midGloss.getFeatureGloss();
        if (fsGloss != null) {
          if (fsGloss.is(200)) {
            return true;
          }
          return false;
        }
      }

      // Fall through. No match found, return false
      return false;
    } catch (DLTException e) {
      throw new RuntimeException(e);
    }
  }
}
