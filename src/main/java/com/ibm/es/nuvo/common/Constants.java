package com.ibm.es.nuvo.common;

import org.apache.lucene.index.Term;

public class Constants {
  private static final String copyright = "Example Corp Confidential OCO Source Materials 5724-R21 \u00a9 Copyright Example Corp.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";
 
  // Document field names used in the index
  
  public static final String URL_FIELD_NAME = "url"; //$NON-NLS-1$
  public static final String SECURITY_URI_FIELD_NAME = "securityuri"; //$NON-NLS-1$
  public static final String URI_FIELD_NAME = "uri"; //$NON-NLS-1$
  public static final String TITLE_FIELD_NAME = "title"; //$NON-NLS-1$
  public static final String DOCTYPE_FIELD_NAME = "doctype"; //$NON-NLS-1$
  public static final String CHARSET_FIELD_NAME = "charset"; //$NON-NLS-1$
  public static final String DATE_FIELD_NAME = "docdate"; //$NON-NLS-1$
  public static final String FILEEXT_FIELD_NAME = "fileext"; //$NON-NLS-1$
  public static final String SITE_FIELD_NAME = "site"; //$NON-NLS-1$
  public static final String PLAINTEXT_FIELD_NAME = "_plain"; //$NON-NLS-1$
  public static final String XML_TAGNAME_FIELD_NAME = "_xmltags"; //$NON-NLS-1$
  public static final String XML_ATTNAME_FIELD_NAME = "_xmlatts"; //$NON-NLS-1$
  public static final String XML_ATTVALUE_FIELD_NAME = "_xmlvals"; //$NON-NLS-1$
  public static final String XML_NUMVALUE_FIELD_NAME = "_numvals"; //$NON-NLS-1$
  public static final String UIMA_TAGNAME_FIELD_NAME = "_uimatags"; //$NON-NLS-1$
  public static final String UIMA_ATTNAME_FIELD_NAME = "_uimaatts"; //$NON-NLS-1$
  public static final String UIMA_ATTVALUE_FIELD_NAME = "_uimavals"; //$NON-NLS-1$
  public static final String UIMA_NUMVALUE_FIELD_NAME = "_uimanumvals"; //$NON-NLS-1$
  public static final String PLAINTEXT_END_POSITION_FIELD_NAME = "_plainendpos"; //$NON-NLS-1$

  public static final String STRUCTURED_FIELD_NAME = "structured"; //$NON-NLS-1$

  public static final String CATEGORIZATION_FIELD_NAME = "categorization"; //$NON-NLS-1$

  public static final String FILENAME_FIELD_NAME = "filename"; //$NON-NLS-1$

  public static final String HTMLIZED_FIELD_NAME = "_htmlized"; //$NON-NLS-1$

  public static final String FACET_FIELD_NAME = "_facets"; //$NON-NLS-1$

  public static final String XML_EXTENSION_FIELD_NAME = "_xmlext"; //$NON-NLS-1$

  public static final String CATEGORIES_FIELD_NAME = "_categories"; //$NON-NLS-1$

  public static final int XML_QUERY_PARSER_POOL_SIZE = 5;

  public static final String ANCHORTEXT_FIELD_NAME = "_anchor"; //$NON-NLS-1$

  public static final String SUMMARIZER_FIELD_NAME = "_tokens"; //$NON-NLS-1$

  public static final String SUMMARIZER_FIELD_NAME_PREFIX = "_@"; //$NON-NLS-1$ 

  public static final String LINKCOUNT_FIELD_NAME = "_links"; //$NON-NLS-1$ 

  public static final String URLDEPTH_FIELD_NAME = "_urldepth"; //$NON-NLS-1$

  public static final String DATEDAYS_FIELD_NAME = "_datedays"; //$NON-NLS-1$

  public static final String KEYWORDS_FIELD_NAME = "_keywords"; //$NON-NLS-1$ indexed keywords

  public static final String ORIG_KEYWORDS_FIELD_NAME = "_orig_keywords"; //$NON-NLS-1$ indexed original keywords

  public static final String STATIC_SUMMARY_FIELD_NAME = "_static_summary"; //$NON-NLS-1$ static summary

  public static final String QL_KEY_FIELD_NAME = "_qlkey"; //$NON-NLS-1$

  public static final String STATUS_CODE_FIELD_NAME = "_code"; //$NON-NLS-1$

  public static final String EXCEPTION_FIELD_NAME = "_cause"; //$NON-NLS-1$

  public static final String DOCHASH_FIELD_NAME = "_dochash"; //$NON-NLS-1$

  public static final String CRAWLSPACE_FIELD_NAME = "_crwsp"; //$NON-NLS-1$

  public static final String PARAMETRIC_FIELD_PREFIX = "_#"; //$NON-NLS-1$

  public static final String PARAMETRIC_TOKEN_TEXT = ""; //$NON-NLS-1$

  public static final String SEED_FIELD_NAME = "_seed";

  public static final String SECURITY_FIELD_NAME = "_sec"; //$NON-NLS-1$

  public static final String SECURITY_ON = "on"; //$NON-NLS-1$

  public static final Term SECURITY_ON_TERM = new Term(SECURITY_FIELD_NAME, SECURITY_ON);

  public static final String SECURITY_FIELD_PREFIX = "_sec_";

  public static final String SECURITY_DELIMITER = "\uf748";

  public static final String BINARY_KEY_FIELD_NAME = "_binary_key"; //$NON-NLS-1$
  
  public static final String BINARY_KEY_TERM_NAME = "value"; //$NON-NLS-1$

  public static final Term BINARY_KEY_TERM = new Term(BINARY_KEY_FIELD_NAME, BINARY_KEY_TERM_NAME); //$NON-NLS-1$

  public static final int MAX_SEED_VALUE = 10000;

  public static final String PUT_RANDOM_SEED = "PutRandomSeed";

  /* expiration values */
  public static final String TIMED_OUT = "timedout";

  public static final String RESULT_LIMIT_REACHED = "result_limit_reached";

  public static final String PEER_DISCONNECTED = "peer_disconnected";

  public static final String ABEND_FROM_RUNTIME = "Abnormal end from runtime";

  public static final String STELLENT_TYPE_FIELD_NAME = "_stype";

  public static final String LANGUAGE_FIELD_NAME = "language";

  public static final String XPATH_OPAQUE_SCHEMA = "xpath";

  public static final boolean COMPRESS_TOKENS = false;

  public static final int COMPRESS_BLOCK_SIZE = 512 * 1024;

  public static final int COMPRESS_LEVEL = -1;

  // batch size for the result fetcher
  public static final int RESULT_FETCHER_BATCH_SIZE = 50;

  public static final char LEMMA_MARKER = '\u0001';

  // characters used to signal a paragraph break
  public static final String PARAGRAPH_BREAK = "\n\n";

  // Source of a document: pushed or crawled
  public static final String DOCUMENT_SOURCE_TYPE = "_documentSource";
  public static final int PUSHED_DOCUMENT = 1;
  public static final int CRAWLED_DOCUMENT = 0;
  
  public static final String DOCUMENT_METADATA = "_metadata";

  /**
   * The <code>CrawlerField</code> interface defines field names used by crawlers.
   */
  public interface CrawlerField {

    public static final String URL = "URL"; //$NON-NLS-1$

    public static final String CONTENT_TYPE = "ContentType"; //$NON-NLS-1$

    public static final String KNOWN_CONTENT_TYPE = "KnownContentType"; //$NON-NLS-1$

    public static final String LANGUAGE = "Language"; //$NON-NLS-1$

    public static final String KNOWN_LANGUAGE = "KnownLanguage"; //$NON-NLS-1$

    public static final String CHARSET = "Charset"; //$NON-NLS-1$

    public static final String KNOWN_CHARSET = "KnownCharset"; //$NON-NLS-1$

    public static final String DATE = "Date"; //$NON-NLS-1$

    public static final String CRAWLSPACE_ID = "CrawlSpaceID"; //$NON-NLS-1$

    public static final String CONTENT_HASH = "ContentHash"; //$NON-NLS-1$

    public static final String NATIVE_ACL = "NativeACL"; //$NON-NLS-1$

    public static final String DOMAIN_ID = "DomainID"; //$NON-NLS-1$

  }

}
