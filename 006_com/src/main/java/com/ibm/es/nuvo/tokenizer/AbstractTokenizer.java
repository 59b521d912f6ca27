/*
 * Base tokenizer that wraps a subclass's process(ResultHandler, TokenizerProcessInput) in two
 * normalization passes. Input text is first copied through the type-1 buffer. Each token the
 * subclass emits is then passed through the type-2 buffer, rebuilt as a new token with the same
 * type and properties, and forwarded to the caller's NormalizedResultHandler. Both buffers are
 * instance fields reused on every call, so one instance cannot serve two process calls at once.
 */
package com.ibm.es.nuvo.tokenizer;

import com.ibm.es.nuvo.normalizer.NormalizedStringBuffer;
import com.ibm.es.nuvo.normalizer.NormalizedStringBufferType1;
import com.ibm.es.nuvo.normalizer.NormalizedStringBufferType2;

import java.util.Iterator;

public abstract class AbstractTokenizer implements Tokenizer {
  private static final String copyright = "Copyright Example Corp. All Rights Reserved.";

  /**
   * Subclasses must override this. The base version only prints to standard error and emits no
   * tokens.
   */
  public void process(ResultHandler handler, TokenizerProcessInput tpi) throws TokenizerException {
    // should never happen
    System.err.println("AbstractTokenizer.process(h,t): should never happen.");
  }

  /**
   * An inner class so that it can use the enclosing tokenizer's type2Normalizer.
   */
  private final class Type2NormalizedResultHandler implements ResultHandler {
    private final NormalizedResultHandler handler;

    private Type2NormalizedResultHandler(NormalizedResultHandler h) {
      handler = h;
    }

    /**
     * Fields, close and reset are dropped; only tokens reach the wrapped handler.
     */
    public void addField(String name, String value) {
    }

    public void addToken(TToken token, int begin, int end) {
      if (token != null) {
        // Cleared per token so that text from the previous token is not carried over.
        type2Normalizer.setLength(0);
        type2Normalizer.append(token);
        TToken normToken = TToken.newToken(type2Normalizer, token.getType());
        // Copies every property, because the new token starts with none.
        for (Iterator<TToken.Property> props = token.getProperties().iterator(); props.hasNext();) {
          normToken.addProperty(props.next());
        }
        handler.addToken(normToken);

      } else
        handler.addToken(null);
    }

    public void addXMLToken(XMLToken xmlToken) {
      System.err.println("Type2 handler got XML token: should never happen.");
    }

    public void close() {
    }

    public void reset() {
    }

  }

  private NormalizedStringBuffer type1Normalizer = new NormalizedStringBufferType1();
  private NormalizedStringBuffer type2Normalizer = new NormalizedStringBufferType2();

  public void process(NormalizedResultHandler handler, CharSequence textToAnalyze,
      String knownLanguage, String defaultLanguage) throws TokenizerException {
    // Resets the shared buffer so text from the previous call does not remain.
    type1Normalizer.setLength(0);
    type1Normalizer.append(textToAnalyze);
    // A new wrapper per call binds the output to this call's handler.
    process(new Type2NormalizedResultHandler(handler), new TokenizerProcessInput(
        type1Normalizer, knownLanguage, defaultLanguage));
  }

  // This can be overridden by derived classes in case there is anything to be
  // freed.
  public void destroy() {
  }

}
