package com.ibm.supa.tokenizers;

import com.ibm.es.nuvo.tokenizer.TToken;
import com.ibm.supa.common.SUPAUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.ReferenceMap;

/**
 * Tokenizer which caches the results of tokenization so that repeated calls to tokenize the same
 * string are given the same results.
 */
public class CachingTokenizer implements DelegateTokenizer {

  /**
   * SIZE must stay a power of two so that MASK (255) keeps the low eight bits of any hash,
   * negative ones included, as an index from 0 to 255.
   */
  private static final int SIZE = 256;
  private static final int MASK = SIZE - 1;

  private Map<String, List<TToken>> cache[] = new Map[SIZE];
  private boolean caseSensitive = true;

  private ThreadLocal<StringBuilder> builder = SUPAUtils.createThreadLocal(StringBuilder.class);

  private DelegateTokenizer next;

  /**
   * Constructor
   */
  public CachingTokenizer() {
    for (int i = 0; i < this.cache.length; i++) {
      // Each stripe is synchronized on its own, so threads that hash to different stripes do not
      // block each other.
      this.cache[i] = Collections.synchronizedMap(new ReferenceMap());
    }
  }

  /**
   * Has no effect, because no size limit is applied to the cache.
   */
  @Deprecated
  public void setMaxCacheSize(final int cacheSize) {
  }

  public void setNext(final DelegateTokenizer next) {
    this.next = next;
  }

  /**
   * Set case sensitivity
   * 
   * @param caseSensitive true to enable case sensitive tokenization, false to disable
   */
  public void setCaseSensitive(final boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
  }

  /**
   * The lookup and the put are not atomic, so two threads that miss on the same key both tokenize
   * it and the later put replaces the earlier result.
   */
  public List<TToken> tokenize(final TokenizationParams params, final TToken token) {
    final StringBuilder sBuf = this.builder.get();
    /* Build key string from TToken text & type */
    final String key = sBuf.append(TTokenUtils.getText(token, this.caseSensitive)).append(token.getType())
        .toString();
    // The per-thread builder is emptied after use so that the next key on this thread starts
    // empty.
    sBuf.delete(0, sBuf.length());

    /* Calculate hash / map index to use from hash of key */
    final int hashKey = (key.hashCode()) & MASK;
    final Map<String, List<TToken>> map = this.cache[hashKey];

    /* Check cache using key, return cached result if found */
    List<TToken> result = map.get(key);
    // Every caller with this key gets the same list instance.
    if (result != null) return result;

    /* Tokenize */
    result = this.next.tokenize(params, token);

    /* Case replace if case sensitivity flag is not set */
    if (!this.caseSensitive) result = TTokenUtils.caseReplace(result, token);

    /* Add result to cache */
    map.put(key, result);
    return result;
  }

  public void releaseResources() {
    next.releaseResources();
  }
}
