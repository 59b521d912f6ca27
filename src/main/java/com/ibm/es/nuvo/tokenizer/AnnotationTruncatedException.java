/*
 * A TokenizerException that signals annotation truncation; it carries a message and can also carry
 * a cause.
 */
package com.ibm.es.nuvo.tokenizer;

import com.ibm.es.nuvo.common.Message;

/**
 * Exception during annotation truncation
 */

public class AnnotationTruncatedException extends TokenizerException {

  private static final long serialVersionUID = -4510951623276429518L;

  public AnnotationTruncatedException(Message msg) {
    super(msg);
  }

  public AnnotationTruncatedException(Message msg, Throwable e) {
    super(msg, e);
  }
}
