package com.ibm.es.nuvo.tokenizer;

import com.ibm.es.nuvo.anchortext.AnchorTextException;
import com.ibm.es.nuvo.anchortext.ReferrerAnchorText;
import com.ibm.es.nuvo.anchortext.TargetAnchorText;
import com.ibm.es.nuvo.common.Message;
import com.ibm.es.nuvo.common.Metadata;
import com.ibm.es.nuvo.configuration.CollectionConfiguration;
import com.ibm.es.nuvo.indexer.SpecialSimilarity;
import com.ibm.es.nuvo.parser.ParserException;
import com.ibm.es.nuvo.parser.ParserHandler;
import com.ibm.es.nuvo.parser.Segment;
import com.ibm.es.nuvo.parser.XMLTagInfo;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Collects the parsed document data and tokenizes it for indexing.
 */

public class DocumentWriter implements ParserHandler {
  /**
   * Per-document order: startDocument, addSegment and addXMLTagInfo, tokenizeDocument,
   * setAnchorText, finalizeDocument, then resetDocument. Until startDocument, tokenizeDocument
   * returns false, setAnchorText is ignored and finalizeDocument returns null.
   */
  private static final String copyright = "Copyright Example Corp. All Rights Reserved.";

  private FieldAggregator aggregator;

  private TokenizableDocument document;

  private ReferrerAnchorText referrerAnchorText;

  private String cid;
  private TokenizerPool tokenizerPool;
  private PostTokenizeAnalyzer postAnalyzer;
  private boolean extractAnchors;

  private SpecialSimilarity similarity;

  private boolean started;
  private String uri;

  /**
   * Constructor with arriving parameters
   * 
   * @param config
   * @param pool
   * @param analyzer
   * @param doExtractAnchors
   * @param similarity
   */
  public DocumentWriter(CollectionConfiguration config, TokenizerPool pool, PostTokenizeAnalyzer analyzer,
      boolean doExtractAnchors, SpecialSimilarity similarity) {
    cid = config.getId();
    tokenizerPool = pool;
    aggregator = new FieldAggregator(config);
    document = new TokenizableDocument(config);
    extractAnchors = doExtractAnchors;
    this.similarity = similarity;
    this.postAnalyzer = analyzer;
  }

  /**
   * This is to start the document
   * 
   * @param u
   * @param p
   * @throws ParserException
   */
  public void startDocument(String u, Metadata p) throws ParserException {
    // Set on every start because one document object is reused across documents.
    document.setCollectionId(cid);
    document.setMetadata(p);
    aggregator.startDocument(u, p);
    this.uri = u;
    started = true;
  }

  /**
   * This is to add the segement
   * 
   * @param s
   * @throws ParserException
   */
  public void addSegment(Segment s) throws ParserException {
    aggregator.addSegment(s);
  }

  /**
   * This is to add the XML tag info
   * 
   * @param xti
   * @throws ParserException
   */
  public void addXMLTagInfo(XMLTagInfo xti) throws ParserException {
    aggregator.addXMLTagInfo(xti);
  }

  /**
   * This is to end the document
   * 
   * @throws ParserException
   */
  public void endDocument() throws ParserException {
  }

  /**
   * This is to tokenize the document
   * 
   * @throws TokenizerException
   */
  public boolean tokenizeDocument() throws TokenizerException {
    // Nothing has been collected yet, so the aggregator is left untouched.
    if (!started)
      return false;
    Iterator<Anchor> iter;
    aggregator.endDocument();
    // Deferred so a truncation still lets the anchors be extracted. The rethrown exception carries
    // an empty Message, not the caught one.
    boolean annotationTruncatedExceptionOccured = false;
    try {
      document.tokenizeDocument(tokenizerPool, aggregator);
    } catch (AnnotationTruncatedException e) {
      // remembered and rethrown after the anchors have been processed
      annotationTruncatedExceptionOccured = true;
    }
    try {
      if (extractAnchors) {
        List<Anchor> anchors = aggregator.getAnchors();
        referrerAnchorText = new ReferrerAnchorText(uri);
        for (iter = anchors.iterator(); iter.hasNext();) {
          Anchor anchor = iter.next();
          // An anchor with no token vector adds nothing.
          if (anchor.getTokenVector() == null) {
            continue;
          }
          if (!referrerAnchorText.addReference(anchor.target, anchor
              .getTokenVector())) {
            // Once addReference returns false, all remaining anchors are skipped.
            break;
          }
        }
      }
    } catch (AnchorTextException e) {
      // Anchor failures are only printed. The method still returns true.
      e.printStackTrace();
    }
    if (annotationTruncatedExceptionOccured) {
      throw new AnnotationTruncatedException(new Message());
    }
    return true;
  }

  /**
   * This is to set the anchor text
   * 
   * @param targetAnchorText
   */
  public void setAnchorText(TargetAnchorText targetAnchorText) {
    if (!started)
      return;
    document.setAnchorText(targetAnchorText);
  }

  /**
   * This is to finalize the Lucene document
   */
  public IndexableDocument finalizeDocument() {
    if (!started)
      return null;
    // A null result is passed on without attaching the referrer anchor text.
    IndexableDocument indexableDocument = document.finalizeDocument(uri,
        similarity, aggregator);
    if (indexableDocument == null) {
      return null;
    }
    indexableDocument.setReferrerAnchorText(referrerAnchorText);
    return indexableDocument;
  }

  /**
   * This is to reset the document
   */
  public void resetDocument() {
    // Only clears the flag. The aggregator and document keep their data until the next
    // startDocument.
    started = false;
  }

  /**
   * This is the override method of setDocumentInputStream
   * 
   * @param is
   */
  public void setDocumentInputStream(InputStream is) {
    aggregator.setDocumentInputStream(is);
  }

  /**
   * This is the override method of getAnalyzer
   */
  public PostTokenizeAnalyzer getAnalyzer() {
    return postAnalyzer;
  }

  /**
   * This is the override method of dispose
   */
  public void dispose() {
  }

}
