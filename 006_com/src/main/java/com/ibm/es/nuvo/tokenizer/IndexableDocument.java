/*
 * Tokenized document that turns its map of field names to TokenVectors into Lucene fields and
 * stores the vectors inside the document so they can be read back. writeDocument removes earlier
 * "_tokens" and "_@" fields and "_links", then writes the link count. It then adds one
 * pre-tokenized field per non-empty vector and finally serializes all vectors. storeTokenVectors
 * writes them to the "_tokens" output stream and records each field's position in a "_@<name>"
 * field. loadFromDocument goes the other way and builds an instance from a stored Document.
 */
package com.ibm.es.nuvo.tokenizer;

import com.ibm.es.nuvo.anchortext.ReferrerAnchorText;
import com.ibm.es.nuvo.anchortext.TargetAnchorText;
import com.ibm.es.nuvo.util.Vint8;
import com.ibm.es.nuvo.util.stream.DocumentFieldOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.Deflater;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

/**
 * Tokenized document
 */

public final class IndexableDocument 
        extends TokenizedDocument
        implements Serializable {
    
  private static final long serialVersionUID = -9174974780804339600L;
  
  private static final String copyright = "Copyright Example Corp. All Rights Reserved.";

  /**
   * Size passed to DocumentFieldOutputStream for the "_tokens" data: 256 * 1024 = 262144.
   */
  private static final int TOKENS_FIELD_SIZE = 256 * 1024;
  
  /**
   * These are the fields that storeTokenVectors writes; removing them first keeps a rewritten
   * document free of duplicates.
   */
  private static final String[] SUMMARIZER_PREFIX = {
        "_tokens",  // will remove _tokens_0, etc
        "_@",  // will also remove _@, etc
  };
  
  private ReferrerAnchorText rat;
  /**
   * Stays 0 for a document built from storage until setAnchorText copies in the referrer count.
   */
  private int linkCount = 0;
  
  private IndexableDocument(Document doc) {
    super(doc);
  }

  IndexableDocument(Document doc, Map<String, TokenVector> fieldMap, int linkCount) {
    super(doc, fieldMap);
    this.linkCount = linkCount;
  }

  /**
   * The anchor vector is stored under "_anchor" only when present, but the link count is replaced
   * in every case.
   */
  public void setAnchorText(TargetAnchorText targetAnchorText) {
    TokenVector anchorText = targetAnchorText.getAnchorText();
    if (anchorText != null) {
      getFieldMap().put("_anchor", anchorText);
    }
    linkCount = targetAnchorText.getReferrerCount();
  }
  
  /**
   * Sets Lucene fields for the tokenized fields stored in this doc.
   */
  void addPreTokenizedFields(float plainTextBoost) {
    for (Map.Entry<String, TokenVector> entry : getFieldMap().entrySet()) {
      String fieldName = entry.getKey();
      TokenVector tokens = entry.getValue();
      
      // Null and empty vectors produce no Lucene field.
      if (tokens != null && ! tokens.isEmpty()) {
        String indexFieldName = fieldName;
        // Anchor text is indexed under "_plain". The boost check below tests the original key, so
        // "_anchor" still goes to the flags branch and never gets plainTextBoost.
        if (fieldName.equals("_anchor")) {
          indexFieldName = "_plain";
        }
        tokens.setReadMode(1);
        tokens.begin();
        // Tested after the anchor remapping, so "_#title" is indexed as "title".
        if (indexFieldName.startsWith("_#"))
          indexFieldName = indexFieldName.substring("_#".length());
        Field f = new Field(indexFieldName, tokens);
        if (fieldName.equals("_plain")) {
          f.setBoost(plainTextBoost);
        }
        else {
          TokenVector.Header header = tokens.getHeader();
          // A vector without a header counts as having no flags, so its norms stay on.
          int flags = (header != null ? header.getFlags() : 0);
          if ((flags & 1) != 0) {
            f.setOmitNorms(true);
          }
        }
        doc.add(f);
      }
    }
  }
  
  public void writeDocument(
      Document document, float plainTextBoost)
      throws IOException {
        
    // Runs first so that a document loaded and written again keeps no stale stored vectors.
    removeFieldsByPrefix(document, SUMMARIZER_PREFIX);
    
    document.removeFields("_links");
    // The count is stored as text and also used as the boost, so 3 referrers give boost 3.0 and
    // none gives 0.
    Field f = new Field("_links", Integer.toString(linkCount), Field.Store.YES, Field.Index.TOKENIZED);
    f.setBoost(linkCount);
    document.add(f);
    
    addPreTokenizedFields(plainTextBoost);

    storeTokenVectors(null);
  }

  void storeTokenVectors(Deflater deflater)
          throws IOException {
          
    OutputStream out = 
            new DocumentFieldOutputStream(
                    doc, "_tokens", TOKENS_FIELD_SIZE);
                         
    Deflater deflaterToClose = null;
  
    Map<String, TokenVector> fieldMap = getFieldMap();

    // Stream layout: format 0, tokens version 1 and the field count, followed by each vector's
    // bytes in the order of the map iteration.
    Vint8.encode(0, out);  // format
    Vint8.encode(1, out);  // tokens version
    Vint8.encode(fieldMap.size(), out);  // number of fields
    
    ByteArrayOutputStream baos = new ByteArrayOutputStream(4);
    int count = 0;
    for (Map.Entry<String, TokenVector> entry : fieldMap.entrySet()) {
      String fieldName = entry.getKey();
      TokenVector tokens = entry.getValue();
      
      baos.reset();
      // Each "_@<name>" field holds the Vint8 position of that vector in the stream. The third
      // field gets 2, matching the order in which serialize writes below.
      Vint8.encode(count++, baos);
      Field f = new Field(
          "_@" + fieldName,
                     baos.toByteArray(),
                     Field.Store.YES);
                     
      doc.add(f);
      
      tokens.serialize(out);
    }
    out.close();
    if (deflaterToClose != null) {
      deflaterToClose.end(); 
    }
  }
  
  public ReferrerAnchorText getReferrerAnchorText() {
    return rat;
  }
  
  void setReferrerAnchorText(ReferrerAnchorText rat) {
    this.rat = rat;
  }
  
  /**
   * Works in two passes: it gathers matching names into a set, then removes each name once, which
   * also drops repeated fields of that name.
   */
  private void removeFieldsByPrefix(Document document, String fieldNamePrefix[])
  {
    // Collect the names first; removing while iterating the field list
    // would cause a ConcurrentModificationException
    HashSet<String> fieldNamesFound = new HashSet<String>();
    for (Iterator<?> iter = document.getFields().iterator(); iter.hasNext();) {
      Field field = (Field)iter.next();
      if(field != null && field.name() != null) {
        for(String prefix: fieldNamePrefix) {
          if(field.name().startsWith(prefix)) {
            fieldNamesFound.add(field.name());
            break;
          }
        }
      }        
    }
    for (Iterator<String> iter = fieldNamesFound.iterator(); iter.hasNext(); ) {
      document.removeFields(iter.next());
    }
  }
  
  public static final IndexableDocument loadFromDocument(Document doc)
          throws IOException, TokenizerException {
          
    // A null document is rejected before any work is done.
    if (doc == null) {
      throw new IllegalArgumentException();
    }
    
    IndexableDocument indexableDocument = new IndexableDocument(doc);
    
    // The vectors are read back from the stored fields before the instance is returned.
    indexableDocument.loadTokenVectors(true);
    return indexableDocument; 
  }
  
}
