/*
 * Immutable holder of the per-call settings a tokenizer receives: an indexing flag, a collection
 * id, metadata and three language values. copy keeps every field except detectedLanguage, which it
 * replaces, so a caller can get a variant with another detected language and leave the original
 * unchanged.
 */
package com.ibm.supa.tokenizers;

import com.ibm.es.nuvo.common.Metadata;

/**
 * Contains indexing flag, collection id, metadata and language information made available to
 * Tokenizer.
 */
public class TokenizationParams {

  public final boolean indexing;
  public final String collectionId;
  public final Metadata metadata;
  
  public final String knownLanguage;
  public final String defaultLanguage;
  public final String detectedLanguage;
  
  public TokenizationParams(boolean indexing, String collectionId, Metadata metadata, String knownLanguage, String defaultLanguage, String detectedLanguage) {
    this.indexing = indexing;
    this.collectionId = collectionId;
    this.metadata = metadata;
    
    this.knownLanguage = knownLanguage;
    this.defaultLanguage = defaultLanguage;
    this.detectedLanguage = detectedLanguage;
  }

  public TokenizationParams copy(String detectedLanguage) {
    return new TokenizationParams(indexing, collectionId, metadata,  knownLanguage, defaultLanguage, detectedLanguage);
  }
  
}
