package com.ibm.es.nuvo.search.summarizer;

import com.ibm.es.nuvo.common.Message;
import com.ibm.es.nuvo.search.summarizer.documentvectorizer.DocumentVector;
import com.ibm.es.nuvo.search.summarizer.documentvectorizer.DocumentVectorizerForSpecialQueries;
import com.ibm.es.nuvo.search.summarizer.documentvectorizer.DocumentVectorizerUsingIndex;
import com.ibm.es.nuvo.search.summarizer.documentvectorizer.DocumentVectorizerUsingStringComparison;
import com.ibm.es.nuvo.search.summarizer.documentvectorizer.OccurrenceArrayFactory;
import com.ibm.es.nuvo.search.summarizer.documentvectorizer.PooledOccurrenceArrayFactory;
import com.ibm.es.nuvo.search.summarizer.documentvectorizer.PrefetchingDocumentVector;
import com.ibm.es.nuvo.search.summarizer.fragmentbuilder.Fragment;
import com.ibm.es.nuvo.search.summarizer.fragmentbuilder.FragmentBuilder;
import com.ibm.es.nuvo.search.summarizer.fragmentbuilder.FragmentFactory;
import com.ibm.es.nuvo.search.summarizer.fragmentbuilder.PooledFragmentFactory;
import com.ibm.es.nuvo.search.summarizer.highlighter.HTMLFormatter;
import com.ibm.es.nuvo.search.summarizer.highlighter.Highlighter;
import com.ibm.es.nuvo.search.summarizer.queryterms.HighlightQueryTerms;
import com.ibm.es.nuvo.tokenizer.TToken;
import com.ibm.es.nuvo.tokenizer.TokenVector;
import com.ibm.es.nuvo.tokenizer.TokenizedDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.ScoreDoc;

/**
 * The main class used by client applications to highlight tokens of
 * interest and create document summaries with context help.
  */
public class Summarizer {

    private static final String copyright =
        "IBM Confidential OCO Source Materials 5724-R21 \u00A9 Copyright IBM Corp. " +
        " 2006, 2007.   All Rights Reserved. The source code " +
        "for this program is not published or otherwise divested of its trade secrets, " +
        "irrespective of what has been deposited with the U.S. Copyright Office.";

    /**
     * The following factories are created once and are shared by all
     * summarizer instances.
    */

    /** The occurrence array factory is used to cache arrays of Occurrence objects, */
    private static OccurrenceArrayFactory occurrenceArrayFactory;

    /** The fragment factory is used to cache fragment. */
    private static FragmentFactory fragmentFactory;

    /** The reader for accessing the index. */
    private IndexReader reader;

    /** The fragment builder used to build fragments. */ 
    private FragmentBuilder fragmentBuilder;

    /** The highlighter for highlighting terms in fragments. */
    private Highlighter highlighter;

    /**
     * Constructor.
     */
    public Summarizer(IndexReader reader) {
        this.reader = reader;
        // Only the factories are static and shared. Each Summarizer gets its own fragment builder
        // and highlighter.
        this.fragmentBuilder = new FragmentBuilder(getFragmentFactory());
        this.highlighter = new Highlighter(new HTMLFormatter());
    }

    /**
     * Return an array of sorted document ids.
     *
     * @param docs the ScoreDoc array from which the documents ids are taken.
     * @param loadedDocs the Document array with which to construct the SortableDocId.
     * @param tokenizedDocs the TokenizedDocument array with which to construct the SortableDocId.
     */
    private SortableDocId[] getSortedDocIds(ScoreDoc[] docs, Document[] loadedDocs,
                                            TokenizedDocument[] tokenizedDocs, int offset, int length) {
        // index is the position within the requested window (0 to length-1), not within hits.
        // Callers can therefore write summaries[index] into an array of size length.
        SortableDocId sortedDocIds[] = new SortableDocId[length];
        for (int i = 0; i < length; i++) {
            // hits, loadedDocs and tokenizedDocs are read in parallel and must each hold at least
            // offset + length entries, or this throws ArrayIndexOutOfBoundsException.
            sortedDocIds[i] = new SortableDocId(docs[i + offset].doc, i,
                                                loadedDocs[i + offset],
                                                tokenizedDocs[i + offset]);
        }
        // Sorting by doc id lets the index-based vectorizer move forward through the index. The
        // saved index restores the caller's order afterwards. Arrays.sort on objects is stable, so
        // repeated doc ids keep their input order.
        Arrays.sort(sortedDocIds);
        return sortedDocIds;
    }

    /**
     * Return a fragment factory.
     */
    private FragmentFactory getFragmentFactory() {
        // Created on first use and stored in a static field, so every Summarizer draws on the same
        // fragment pool.
        if (fragmentFactory == null) {
            fragmentFactory = PooledFragmentFactory.instance();
        }
        return fragmentFactory;
    }

   /**
     * Return an occurrence factory.
     */
    private OccurrenceArrayFactory getOccurrenceArrayFactory() {
        // Same lazy pattern as the fragment factory: one pooled occurrence array factory is shared
        // by all instances.
        if (occurrenceArrayFactory == null) {
            occurrenceArrayFactory = PooledOccurrenceArrayFactory.instance();
        }
        return occurrenceArrayFactory;
    }

   /**
     * Highlights positive hits and summarizes the document. The
     * provided document hits must be sorted by doc ids.
     *
     * @param docIds The doc ids of the documents to be summarized.
     * @param summaries Array into which the resulting summaries are put.
     * @param offset The index into <code>docIds</code> which the summary
     *               corresponding to offset 0 in summaries will map.
     * @param queryTerms List of terms that are to be highlighted or summarized.
     * @param field The name of the field to be summarized.
     * @param summarize If the summary should be shortened.
     * @param maxNumberOfSentences Limit the number of sentences included in a summary.
     * @exception SummarizerException if the summarizer has a problem
     * computing the summary
     */
    private void highlightTermsUsingIndex(SortableDocId[] docIds, Summary[] summaries, int offset,
                                          HighlightQueryTerms queryTerms, String field,
                                          boolean summarize, int maxNumberOfSentences)
	throws SummarizerException {

        // One vectorizer serves the whole batch. It is advanced with nextDocument, so docIds must
        // be in ascending doc id order, as getSortedDocIds returns them.
        DocumentVectorizerUsingIndex vectorizer = new DocumentVectorizerUsingIndex(queryTerms, reader, field);
        for (int i = 0; i < docIds.length; i++) {

            // advance the vectorizer to the next document in the index
            vectorizer.nextDocument(docIds[i].docId);
            // Reads occurrences from the index NUMBER_OF_OCCURRENCES_TO_PREFETCH (10) at a time,
            // using arrays from the shared occurrence factory.
            DocumentVector documentVector =
                new PrefetchingDocumentVector(vectorizer, getOccurrenceArrayFactory(),
                                              Constants.NUMBER_OF_OCCURRENCES_TO_PREFETCH);

            // get the token vector for the field we are interested in
            TokenVector tokenVector = docIds[i].getTokenVector(field);
            // A document without a token vector for the field gets a blank summary: null text and
            // no highlighted terms.
            if (tokenVector == null) {

                // no token vector for this field; return a blank summary
                summaries[docIds[i].index + offset] = new Summary(null, false);

            } else {

                // highlight the terms
                summaries[docIds[i].index + offset] =
                    highlightTerms(queryTerms, documentVector, tokenVector, summarize,
                                   maxNumberOfSentences, field);
                // Returns the buffers only after highlightTerms has finished reading the vector.
                documentVector.releaseBuffers();

            }
        }

         // if vectorizer had an IOException, throw it
        if (vectorizer.getException() != null) {
            // An IOException from nextDocument is not thrown per document. The vectorizer holds
            // it, and it surfaces here after every document was tried. The caller then gets the
            // exception instead of the partly filled summaries.
            Message msg = new Message("S0076E.CANNOT_ACCESS_INDEX");
            throw new SummarizerException(msg, vectorizer.getException());
        }

        // close the vectorizer
        try {
            vectorizer.close();
        } catch (IOException e) {
            // A failure while closing is reported with the same message key as a failed index
            // read.
            Message msg = new Message("S0076E.CANNOT_ACCESS_INDEX");
            throw new SummarizerException(msg, e);
        }
    }

    /**
     * Highlights positive hits in the doc field. The provided
     * document hits must be sorted by doc ids.
     *
     * @param docIds The doc ids of the documents to be summarized.
     * @param summaries Array into which the resulting summaries are put.
     * @param offset The index into <code>docIds</code> which the summary
     *               corresponding to offset 0 in summaries will map.
     * @param queryTerms List of terms that are to be highlighted or summarized.
     * @param field The name of the field to be summarized.
     * @param summarize If the summary should be shortened.
     * @param maxNumberOfSentences Limit the number of sentences included in a summary.
     * @exception SummarizerException if the summarizer has a problem
     * computing the summary
     */
    private void highlightTermsUsingStringComparison(SortableDocId[] docIds, Summary[] summaries,
                                                     int offset, HighlightQueryTerms queryTerms,
                                                     String field, boolean summarize,
                                                     int maxNumberOfSentences)
	throws SummarizerException {

        // Works from each document's token vector alone, with no index reader, so doc id order
        // does not affect lookups here.
        DocumentVectorizerUsingStringComparison vectorizer =
            new DocumentVectorizerUsingStringComparison(queryTerms);

        for (int i = 0; i < docIds.length; i++) {

            // get the token vector for the field we are interested in
            TokenVector tokenVector = docIds[i].getTokenVector(field);
            // A field with no token vector still yields its stored text, unhighlighted. If the
            // stored field is also absent, the summary text is null.
            if (tokenVector == null) {

                // no token vector for this field; fall back to the
                // unhighlighted stored field value. The "url" field is
                // stored under the name "uri".
                String lookupField = "url".equals(field) ? "uri" : field;
                // Lucene's Document.get returns null when the field is not stored.
                String stored = docIds[i].getStoredField(lookupField);
                summaries[docIds[i].index + offset] = new Summary(stored, false);

            } else {

                // highlight the terms and return the summary
                vectorizer.nextDocument(tokenVector);
                // Integer.MAX_VALUE sets no practical prefetch limit, since the whole token vector
                // is already in memory.
                DocumentVector documentVector =
                    new PrefetchingDocumentVector(vectorizer, getOccurrenceArrayFactory(),
                                                  Integer.MAX_VALUE);
                summaries[docIds[i].index + offset] = highlightTerms(queryTerms, documentVector, tokenVector,
                                                                   summarize, maxNumberOfSentences, field);
                // Release happens only on this branch, because only here was the vector passed to
                // highlightTerms.
                documentVector.releaseBuffers();
            }
        }
    }


    /**
     * For a special query, summarize the text.
     */
    private void summarizeSpecialQuery(SortableDocId[] docIds, Summary[] summaries,
                                       int offset, HighlightQueryTerms queryTerms, String field,
                                       int maxNumberOfSentences)
	throws SummarizerException {

        // For longer documents, limit document vectorization to
        // a shorter document vector.
        DocumentVectorizerForSpecialQueries vectorizer =
            new DocumentVectorizerForSpecialQueries(queryTerms);
        // Caps vectorization at MAX_NUMBER_OF_CHARS_FOR_SPECIAL_QUERIES (100000) characters, so
        // long documents are scanned only up to that point.
        vectorizer.setMaxCharacters(Constants.MAX_NUMBER_OF_CHARS_FOR_SPECIAL_QUERIES);
        for (int i = 0; i < docIds.length; i++) {

            // get the token vector for the field we are interested in
            TokenVector tokenVector = docIds[i].getTokenVector(field);
            if (tokenVector == null) {

                // no token vector for this field; return a blank summary
                summaries[docIds[i].index + offset] = new Summary(null, false);

            } else {

                // summarize the document
                vectorizer.nextDocument(tokenVector);
                DocumentVector documentVector =
                    new PrefetchingDocumentVector(vectorizer, getOccurrenceArrayFactory(),
                                                  Integer.MAX_VALUE);
                // Always summarizes (true), whatever the caller asked. Fragments are therefore
                // built and later released.
                summaries[docIds[i].index + offset] =
                    highlightTerms(queryTerms, documentVector, tokenVector, true,
                                   maxNumberOfSentences, field);
                documentVector.releaseBuffers();
            }
        }
    }

    /**
     * Helper function to highlight a document.
     *
     * @param queryTerms The query hit info.
     * @param documentVector The occurrences of the query terms in the document.
     * @param tokenVector The vector to be highlighted/summarized.
     * @param summarize If the summary should be shortened.
     * @param maxNumberOfSentences Limit the number of sentences included in a summary.
     * @param field The name of the field being summarized.
     * @return the new summary.
     */
    private Summary highlightTerms(HighlightQueryTerms queryTerms, DocumentVector documentVector,
                                   TokenVector tokenVector, boolean summarize,
                                   int maxNumberOfSentences, String field) {

        // build fragments when summarizing, otherwise use a single
        // fragment covering the whole document
        Fragment[] fragments;
        if (summarize) {
            // Builds NUM_FRAGMENTS (2) fragments, each no longer than MAX_FRAGMENT_LENGTH (80)
            // characters.
            fragments = fragmentBuilder.buildFragments(queryTerms, tokenVector, documentVector,
                                                       Constants.NUM_FRAGMENTS,
                                                       Constants.MAX_FRAGMENT_LENGTH);
        } else {
            fragments = new Fragment[1];
            // A single fragment from token 0 to Integer.MAX_VALUE. Its end lies past any real
            // token count, so it covers the whole document.
            fragments[0] = new Fragment() {
                    public int getStartToken() { return 0; }
                    public int getEndToken() { return Integer.MAX_VALUE; }
                };
        }

        // highlight the terms in the fragments
        Summary summary =  highlighter.highlight(queryTerms, field, tokenVector, documentVector,
                                                 fragments, summarize);
        if (summarize) {
            // Fragments are released only after the highlighter has used them. Only builder
            // fragments go back. The anonymous whole-document fragment was created with new, not
            // taken from the factory.
            fragmentBuilder.releaseFragments(fragments);
        }
	return summary; 
    }

    /**
     * Highlights positive hits in the document.
     *
     * @param hits All information about resulting document hits.
     * @param loadedDocs An array of loaded documents.
     * @param tokenizedDocs An array of tokenized documents containing the term vectors.
     * @param queryTerms The list of terms to highlight.
     * @param field The name of the field to be highlighted.
     * @exception SummarizerException if the summarizer has a problem
     * computing the summary
     */
    public Summary[] highlightTerms(ScoreDoc[] hits, Document[] loadedDocs,
                                    TokenizedDocument[] tokenizedDocs,
                                    HighlightQueryTerms queryTerms, String field) 
	throws SummarizerException {
        // Covers the whole hits array with no sentence limit.
        return highlightTerms(hits, loadedDocs, tokenizedDocs,
                              0, hits.length, queryTerms, field, Integer.MAX_VALUE);
    }

    /**
     * Highlights positive hits in the document.
     *
     * @param hits All information about resulting document hits.
     * @param loadedDocs An array of loaded documents.
     * @param tokenizedDocs An array of tokenized documents containing the term vectors.
     * @param offset The index of the first hit to highlight.
     * @param length The number of hits to highlight.
     * @param queryTerms The list of terms to highlight.
     * @param field The name of the field to be highlighted.
     * @exception SummarizerException if the summarizer has a problem
     * computing the summary
     */
    public Summary[] highlightTerms(ScoreDoc[] hits, Document[] loadedDocs,
                                    TokenizedDocument[] tokenizedDocs,
                                    int offset, int length,
                                    HighlightQueryTerms queryTerms, String field) 
	throws SummarizerException {
        // No sentence limit; only the window offset..offset+length-1 is highlighted.
        return highlightTerms(hits, loadedDocs, tokenizedDocs,
                              offset, length, queryTerms, field, Integer.MAX_VALUE);
    }

    /**
     * Highlights positive hits in the document.
     *
     * @param hits All information about resulting document hits.
     * @param loadedDocs An array of loaded documents.
     * @param tokenizedDocs An array of tokenized documents containing the term vectors.
     * @param queryTerms The list of terms to highlight.
     * @param field The name of the field to be highlighted.
     * @param maxNumberOfSentences Limit the number of sentences included in a summary.
     * @exception SummarizerException if the summarizer has a problem
     * computing the summary
     */
    public Summary[] highlightTerms(ScoreDoc[] hits, Document[] loadedDocs,
                                    TokenizedDocument[] tokenizedDocs,
                                    HighlightQueryTerms queryTerms, String field,
                                    int maxNumberOfSentences)
        throws SummarizerException {
        // Covers the whole hits array with the given sentence limit.
        return highlightTerms(hits, loadedDocs, tokenizedDocs,
                              0, hits.length, queryTerms, field, maxNumberOfSentences);
    }

	/**
     * Highlights positive hits in the document.
     *
     * @param hits all information about resulting document hits
     * @param loadedDocs an array of loaded documents
     * @param tokenizedDocs an array of tokenized documents containing the term vectors
     * @param offset The index of the first hit to highlight.
     * @param length The number of hits to highlight.
     * @param queryTerms the list of terms to highlight
     * @param field the name of the field to be highlighted
     * @param maxNumberOfSentences Limit the number of sentences included in a summary.
     * @exception SummarizerException if the summarizer has a problem
     * computing the summary
     */
    public Summary[] highlightTerms(ScoreDoc[] hits, Document[] loadedDocs,
                                    TokenizedDocument[] tokenizedDocs,
                                    int offset, int length,
                                    HighlightQueryTerms queryTerms, String field,
                                    int maxNumberOfSentences)
        throws SummarizerException {

	// make sure there is a document identifier
	if (hits.length == 0 || length == 0) {
            // Empty input returns before queryTerms.initialize() is called.
            return new Summary[0];
    }
	// Runs once per batch, before queryTerms is handed to any vectorizer.
	queryTerms.initialize();
	
    // Sized to length, not hits.length: entry k belongs to hits[offset + k].
    Summary[] summaries = new Summary[length];
		
    // create an array of sorted document ids so that we can loop over
    // documents and access the index efficiently
    SortableDocId docIds[] = getSortedDocIds(hits, loadedDocs, tokenizedDocs, offset, length);

		// highlight hits by comparing strings
		highlightTermsUsingStringComparison(docIds, summaries, 0, queryTerms, field,
                                            false, maxNumberOfSentences);
	// Entries were written back at their original positions, so the result follows the order of
	// hits, not doc id order. This path passes summarize as false, so each summary covers the
	// whole field.
	return summaries;
    }

    /**
     * Call the highlightTerms() method above for multiple fields. The term vector for only one
     * field is available at a time so we call it once for each of the multiple fields.
     */
    public List<Map<String, Summary>> highlightTerms (ScoreDoc[] hits, Document[] loadedDocs,
                                                      TokenizedDocument[] tokenizedDocs,
                                                      Map<String, HighlightQueryTerms> queryTermsMap,
                                                      String fields[])
        throws SummarizerException {
        return highlightTerms(hits, loadedDocs, tokenizedDocs, 0, hits.length, queryTermsMap, fields);
    }

    /**
     * Call the highlightTerms() method above for multiple fields. The term vector for only one
     * field is available at a time so we call it once for each of the multiple fields.
     *
     * @param hits All information about resulting document hits.
     * @param loadedDocs An array of loaded documents.
     * @param tokenizedDocs An array of tokenized documents containing the term vectors.
     * @param offset The index of the first hit to highlight.
     * @param length The number of hits to highlight.
     * @param queryTermsMap A map from field names to HighlightQueryTerms.
     * @param fields The list of fields that should be summarized for each document.
     * @exception SummarizerException if the summarizer has a problem
     * computing the summary.
     */
    public List<Map<String, Summary>> highlightTerms (ScoreDoc[] hits, Document[] loadedDocs,
                                                      TokenizedDocument[] tokenizedDocs,
                                                      int offset, int length,
                                                      Map<String, HighlightQueryTerms> queryTermsMap,
                                                      String fields[])
        throws SummarizerException {

        // create a container to hold all of the summaries for each field of each document
        List<Map<String, Summary>> results = new ArrayList<Map<String, Summary>>();
        // One map per requested hit, in hits order. The maps are filled field by field below.
        for (int i = 0; i < length; i++) {
            Map<String, Summary> summaryMap = new HashMap<String, Summary>();
            results.add(summaryMap);
        }

        // get the summaries. Each call to highlightTerms(), takes all
        // of the docs but only for a specific field.  These are
        // ordered and so we use and index into the list to put them
        // into the map.
        for (int i = 0; i < fields.length; i++) {
            // Fields with no query terms are skipped, so their maps get no entry for that field.
            HighlightQueryTerms queryTerms = queryTermsMap.get(fields[i]);
            if (queryTerms != null) {
                // Runs the full batch once per field. Each call initializes queryTerms and
                // rebuilds the sorted doc id array.
                Summary[] summaries = highlightTerms(hits, loadedDocs, tokenizedDocs,
                                                     offset, length, queryTerms, fields[i]);
                for (int j = 0; j < length; j++) {
                    // summaries[j] belongs to hits[offset + j], and so does results.get(j).
                    results.get(j).put(fields[i], summaries[j]);
                }
            }
        }

        return results;
    }
	
	/**
     * Highlights positive hits and summarizes the document.
     *
     * @param hits all information about resulting document hits
     * @param loadedDocs an array of loaded documents.
     * @param tokenizedDocs an array of tokenized documents containing the term vectors.
     * @param queryTerms the list of terms to highlight
     * @param field the name of the field to be highlighted
     * @exception SummarizerException if the summarizer has a problem
     * computing the summary
     */
	public Summary[] getSummaries(ScoreDoc[] hits, Document[] loadedDocs, TokenizedDocument[] tokenizedDocs,
                                  HighlightQueryTerms queryTerms, String field)
        throws SummarizerException {

        // Covers the whole hits array.
        return getSummaries(hits, loadedDocs, tokenizedDocs, 0, hits.length, queryTerms, field);
	}

    /**
     * Highlights positive hits and summarizes the document.
     *
     * @param hits all information about resulting document hits
     * @param loadedDocs an array of loaded documents.
     * @param tokenizedDocs an array of tokenized documents containing the term vectors.
     * @param offset the index of the first hit to summarize.
     * @param length the number of hits to summarize.
     * @param queryTerms the list of terms to highlight
     * @param field the name of the field to be highlighted
     * @exception SummarizerException if the summarizer has a problem
     * computing the summary
     */
	public Summary[] getSummaries(ScoreDoc[] hits, Document[] loadedDocs, TokenizedDocument[] tokenizedDocs,
                                  int offset, int length, HighlightQueryTerms queryTerms, String field)
        throws SummarizerException {

	// make sure there is a document identifier
	if (hits.length == 0 || length == 0) {
            // Empty input returns before queryTerms.initialize() is called.
            return new Summary[0];
    }
	queryTerms.initialize();
	
    // Sized to length: entry k belongs to hits[offset + k].
    Summary[] summaries = new Summary[length];
		
    // create an array of sorted document ids so that we can loop over
    // documents and access the index efficiently
    SortableDocId docIds[] = getSortedDocIds(hits, loadedDocs, tokenizedDocs, offset, length);

	// special queries are summarized without the index, all others use it
    if (queryTerms.isSpecialQuery()) {

		// summarize and highlight hits
		summarizeSpecialQuery(docIds, summaries, 0, queryTerms, field, Integer.MAX_VALUE);
        
	} else {
        
		// summarize and highlight hits
		highlightTermsUsingIndex(docIds, summaries, 0, queryTerms, field, true, Integer.MAX_VALUE);
    }

	// Special queries are summarized from the token vectors, capped at
	// MAX_NUMBER_OF_CHARS_FOR_SPECIAL_QUERIES. All other queries read occurrences from the index
	// in doc id order. Both paths pass Integer.MAX_VALUE as the sentence limit.
	return summaries;
    }
	
    /**
     * Data structure for tracking document ids. The information
     * stored in this structure is used for looking up documents in
     * the index when summarizing, as well as for fetching the
     * document when computing and highlighting the summary.
     */
    private static final class SortableDocId implements Comparable<SortableDocId> {

        /**
         * docId is the index document number used for sorting and index lookup.
         */
        private int docId;
        /**
         * Position in the requested window; it maps the sorted entry back to its summary slot.
         */
        private int index;
        private Document document;
        private TokenizedDocument tokenizedDocument;

        /**
         * Creates a SortableDocId using the specified correspondence.
         *
         * @param docId the document id
         * @param index points to corresponding document in the
         * results array
         * @param doc a pointer to the basic document
         * @param td a pointer to the tokenized document
         * @see TokenizedDocument
         */
        SortableDocId(int docId, int index, Document doc, TokenizedDocument td) {
            this.docId = docId;
            this.index = index;
            this.document = doc;
            this.tokenizedDocument = td;
        }

        /** Compare two sortable doc ids using the stored document
            ids. */
        public int compareTo(SortableDocId other) {
            // Orders by docId alone, so two entries for the same document compare equal.
            if (this.docId < other.docId)
                return -1;
            else if (this.docId > other.docId)
                return 1;
            else
                return 0;
        }

        /**
         * Return the token vector for a field.
         *
         * @param field the name of the field.
         */
        TokenVector getTokenVector(String field) throws SummarizerException {
            // language and doctype are read from the stored document, not the tokenized one. A
            // missing stored value gives null, which callers turn into a blank summary.
            if (field.equals("language") || field.equals("doctype")) {
                String content = getStoredField(field);
                if (content == null) {
                    return null;
                }
                // create a TokenVector from the Document field to mimic the TokenVector created from the TokenizedDocument
                TokenVector tokenVector = new TokenVector();
                // The whole stored value becomes one ORIGINAL token, matching the shape of a
                // TokenVector from the tokenized document.
                tokenVector.addToken(TToken.newToken(content, TToken.Type.ORIGINAL));
                return tokenVector;
            }
            // Callers treat a null result as "no token vector for this field".
            TokenVector tv = tokenizedDocument.getField(field);
            return tv;
        }

        /**
         * Return a field from the stored document.
         *
         * @param field the name of the field.
         */
        String getStoredField(String field) {
            // Lucene returns the first stored value of the field, or null if there is none.
            return document.get(field);
        }
    }

    /**
     * Container for the summarization result.
     * @see Summarizer
     */
    public static final class Summary {

        private String      summary;
        private boolean     containsHighlightedTerms;
        private Document    document;
        /**
         * The constructors never set this, so it stays 0 until setShortVersionBreakPosition is
         * called.
         */
        private int         shortVersionBreakPosition;

        /**
         * Creates a <code>Summary</code> object of the specified character
         * sequence.
         *
         * @param summary the character sequence representing the summary
         * @param containsHighlightedTerms true when at least one term
         *                                 occurred in summary
         * @see Summarizer
         */
        public Summary(String summary, boolean containsHighlightedTerms) {
            // No document is attached; getDocument() returns null.
            this(summary, containsHighlightedTerms, null);
        }

        /**
         * Creates a <code>Summary</code> object of the specified character
         * sequence.
         *
         * @param summary the character sequence representing the summary
         * @param containsHighlightedTerms true when at least one term
         *                                 occurred in summary
         * @param doc the document.
         * @see Summarizer
         */
        public Summary(String summary, boolean containsHighlightedTerms, Document doc) {
            this.summary = summary;
            this.containsHighlightedTerms = containsHighlightedTerms;
            this.document = doc;
        }

        /**
         * Returns the character sequence representing the summary
         * @return The character sequence representing the summary
         */
        @Override
        public String toString() {
            // May return null, as for the blank summaries built for fields with no content.
            return summary;
        }

        /**
         * Returns true when at least one term occurred in <code>summary</code>.
         * @return true when the summary contains highlighted terms.
         */
        public boolean containsHighlightedTerms() {
            return containsHighlightedTerms;
        }

        /**
         * Returns the document.
         * @return The document.
         */
        public Document getDocument() {
            return document;
        }

        public int getShortVersionBreakPosition() {
            return shortVersionBreakPosition;
        }

        public void setShortVersionBreakPosition(int shortVersionBreakPosition) {
            this.shortVersionBreakPosition = shortVersionBreakPosition;
        }
    }
}
