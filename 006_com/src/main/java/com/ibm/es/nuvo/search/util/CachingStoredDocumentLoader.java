/*
 * Caches Lucene stored documents in one static cache, set to size 50 and shared by every instance,
 * keyed on index reader, document number and field selector. The cache loader answers any missing
 * key with one shared empty sentinel document. doLoadStoredDocument spots that sentinel by
 * reference, reads the real document from the reader and replaces the entry, so a later lookup of
 * the same key can return the loaded document.
 */
package com.ibm.es.nuvo.search.util;

import com.ibm.es.nuvo.cache.CacheException;
import com.ibm.es.nuvo.cache.CacheLoader;
import com.ibm.es.nuvo.cache.ObjectCache;

import java.util.Properties;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.FieldSelector;
import org.apache.lucene.index.IndexReader;

public class CachingStoredDocumentLoader extends StoredDocumentLoader
{
  private static final String copyright = "Copyright Example Corp. All Rights Reserved.";

  public static final int CACHE_SIZE = 50;
  /**
   * Two keys match only when all three parts match, so the same docId read through another reader
   * or another field selector gets its own entry.
   */
  private static class CacheKey
  {
    CacheKey(IndexReader reader, int docId, FieldSelector fieldSelector) {
      this.reader = reader;
      this.docId = docId;
      this.fieldSelector = fieldSelector;      
    }
    
    public boolean equals(Object o) {
      if (!(o instanceof CacheKey)) {
        return false;
      }
      return equals((CacheKey) o);
    }
    
    public boolean equals(CacheKey o) {
      return (docId == o.docId) && reader.equals(o.reader) && fieldSelector.equals(o.fieldSelector);
    }
    
    /**
     * Mixes the same three fields that equals compares, so equal keys always hash alike; for docId
     * 5 the running value is 37*17+5 = 634 before the reader hash is added. Overflow just wraps.
     */
    public int hashCode() {
      int result = 17;
      result = 37 * result + docId;
      result = 37 * result + reader.hashCode();
      result = 37 * result + fieldSelector.hashCode();
      return result;
    }
    
    private IndexReader reader;
    private int docId;
    private FieldSelector fieldSelector;    
  }

  /**
   * Only this exact instance marks a miss; the check is by identity, so a loaded document that
   * happens to be empty is never mistaken for it.
   */
  private static final Document DUMMY_CACHE_VALUE = new Document();
  
  private static Properties cacheProperties = new Properties();
  private static ObjectCache<CacheKey, Document> cache;
  
  static {
    cacheProperties.setProperty("cache.size", Integer.toString(CACHE_SIZE));
    cacheProperties.setProperty("cache.name", "<Document Loader Cache>");
    cache = new ObjectCache<CacheKey, Document>(cacheProperties);    
    cache.setCacheLoader(new CacheLoader<CacheKey, Document>(){
      public Document load(CacheKey name) throws CacheException {
        return DUMMY_CACHE_VALUE;
      }
    });
  }

  protected Document doLoadStoredDocument(IndexReader reader, int docId, FieldSelector fieldSelector)
    throws Exception
  {
    // Lookup, load and replace run as one step per reader. Two threads asking for a key of the
    // same reader cannot both see the sentinel and both read the document.
    synchronized(reader) {
      final CacheKey key = new CacheKey(reader, docId, fieldSelector);      
      Document d = cache.get(key);
      if(d == DUMMY_CACHE_VALUE) {
        d = reader.document(docId, fieldSelector);
        // The sentinel is swapped for the real document so the next get for this key returns it.
        cache.replace(key, d, true);
      }
      return d;
    }
  }
}
