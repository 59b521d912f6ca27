package com.ibm.team.fulltext.common.internal.query;

import com.ibm.team.fulltext.common.internal.StandardTokenTypes;
import com.ibm.team.fulltext.common.internal.index.IIndexAccess;
import com.ibm.team.fulltext.common.internal.util.QueryUtils;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BooleanQuery.Builder;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.similarities.ClassicSimilarity;
import org.apache.lucene.search.similarities.TFIDFSimilarity;
import org.apache.lucene.util.BytesRef;
import org.eclipse.core.runtime.Assert;

/**
 * Builder for building like queries.
 */
public class FindRelatedQueryBuilder {
	public static final int DEFAULT_MIN_TERM_FREQ = 1;
	public static final int DEFAULT_MIN_WORD_LEN = 3;
	public static final int DEFAULT_MAX_QUERY_TERMS = 48;
	public static final float DEFAULT_MAX_DOC_FREQ_RATIO = 0.5f;
	/**
	 * A divisor, not a fraction: a query of at least fMaxQueryTerms / 2 clauses needs one in 8 of
	 * them to match.
	 */
	public static final int DEFAULT_MIN_SHOULD_MATCH_RATIO = 8;
	
	/**
	 * Tokens of this type are dropped only when analyzing name and content text.
	 */
	private static final Set<String> DEFAULT_SKIP_TOKEN_TYPES = new HashSet<String>(Arrays.asList(StandardTokenTypes.CAMELCASE_PART.getId()));
	public static final EnumSet<FusionQueryField> DEFAULT_QUERY_FIELDS = EnumSet.of(FusionQueryField.CONTENT, FusionQueryField.NAME);
	public static final EnumSet<FusionQueryContent> DEFAULT_QUERY_CONTENT = EnumSet.of(FusionQueryContent.CONTENT, FusionQueryContent.NAME);
	public static final FusionTermScorer DEFAULT_TERM_SCORER = FusionTermScorer.BM25;
	public static final FusionWeightFunction DEFAULT_WEIGHT_FUNCTION = FusionWeightFunction.NONE;

	/**
	 * Fusion query field definitions
	 */
	public enum FusionQueryField {
		NAME("_name"),
		CONTENT("_content"),
		TAGS("_tags"),
		META("_meta");
		
		/*
		 * Lucene Field Identifier
		 */
		private final String fFieldId;
		
		/**
		 * Constructs an enum QueryField type
		 * @param fieldId
		 */
		FusionQueryField(String fieldId){
			fFieldId = fieldId;
		}
		
		/**
		 * Returns the Lucene field identifier
		 * 
		 * @return String - the Lucene field Identifier
		 */
		String getId() {
			return fFieldId;
		}
	}
	
	/**
	 * Fusion query content definitions
	 */
	public enum FusionQueryContent {
		NAME,
		CONTENT,
		TAGS,
		META
	}
	
	/**
	 * Fusion term weighting types 
	 */
	public enum FusionTermScorer {
		TF_IDF,
		BM25
	}
	
	/**
	 * Fusion term weighting functions
	 */
	public enum FusionWeightFunction {
		NONE,
		SUBLINEAR_TF_SCALING, 		// 1 + Math.log(tf)
		MAX_TF_NORMALIZATION 		// smoothing + (1 - smoothing) * tf / max_tf
	}

	/**
	 * Static, so one setting applies to every builder; only updateConfig writes these here.
	 */
	private static int fMinTermFreq = DEFAULT_MIN_TERM_FREQ;
	private static int fMinWordLen = DEFAULT_MIN_WORD_LEN;
	private static int fMaxQueryTerms = DEFAULT_MAX_QUERY_TERMS;
	private static float fMaxDocFreqRatio = DEFAULT_MAX_DOC_FREQ_RATIO;
	private static int fMinShouldMatchRatio = DEFAULT_MIN_SHOULD_MATCH_RATIO;
	private static final Set<String> fSkipTokenTypes = DEFAULT_SKIP_TOKEN_TYPES;
	private static FusionTermScorer fTermScorer = DEFAULT_TERM_SCORER;
	private static FusionWeightFunction fWeightFunction = DEFAULT_WEIGHT_FUNCTION;
	private static EnumSet<FusionQueryField> fQueryFields = DEFAULT_QUERY_FIELDS;
	private static EnumSet<FusionQueryContent> fQueryContent = DEFAULT_QUERY_CONTENT;

	/**
	 * Number of documents in the search scope above which terms whose
	 * document frequency exceeds the max document frequency ratio
	 * are dropped from the like query.
	 */
	private final static int MAX_DOC_FREQ_RATIO_THRESHOLD = 100;
	/**
	 * Used only for its idf formula in scoreTFIDF.
	 */
	private final TFIDFSimilarity fSimilarity = new ClassicSimilarity();
	private int fUnknownTermCount = 0;
	private int fKnownTermCount = 0;

	/**
	 * Builds a like query based on the original document's saved TermVectors.
	 * 
	 * Fails an assertion if the specified id is not found to be in the index.
	 * 
	 * @param id -unique identifier of a document found in the index
	 * @param type -index type of the document 
	 * @param constrainType - the index content artifactType to restrict projection
	 * @param searchScope - types included in the searchQuery, used to get num doc stats
	 * @param indexAccess - index access to stats and document field info
	 * @returns pair of queries which match the given document id: the boolean query
	 * is the raw find related query, and the other boolean query is a filter query 
	 */
	public QueryUtils.Pair<BooleanQuery, BooleanQuery> buildQuery(String id, String type, String constrainType, String[] searchScope,
			IIndexAccess indexAccess) throws IOException {
		// The counters report only the most recent build. They are reset first because
		// rankQueryTerms only increments them.
		fUnknownTermCount = 0;
		fKnownTermCount = 0;
		Term docTerm = new Term("_id", id); //$NON-NLS-1$
		PostingsEnum postings = indexAccess.postings(type, docTerm);
		// nextDoc() returns DocIdSetIterator.NO_MORE_DOCS, which is Integer.MAX_VALUE, when there
		// is no posting. So a missing postings list and an empty one fail the same assertion
		// below.
		int docId = postings == null ? Integer.MAX_VALUE : postings.nextDoc();

		// Eclipse Assert throws AssertionFailedException, so an id missing from the index ends the
		// build there.
		Assert.isTrue(docId != Integer.MAX_VALUE, NLS.bind(Messages.getString("FindRelatedQueryBuilder.ERROR_UNABLE_FIND_DOCUMENT"), id, new Object[] { type })); //$NON-NLS-1$

		BooleanQuery likeQuery = internalBuildQuery(docId, type, searchScope, indexAccess);
		return QueryUtils.Pair.create(likeQuery, buildFilterQuery(likeQuery, id, constrainType));
	}
	
	/**
	 * Builds a like query based on the given parameters. e.g. document name, content; 
	 * excludeId is null
	 * 
	 * @param name the text of the artifact name in the document 
	 * @param content the text of the body content of the document 
	 * @param constrainType - the index content artifactType to restrict projection
	 * @param searchScope - types included in the searchQuery, used to get num doc stats
	 * @param indexAccess - index access to stats and document field info
	 * 
	 * @return pair of queries which match the given document name and content: the boolean query
	 * is the raw find related query, and the other boolean query is a filter query 
	 */
	public QueryUtils.Pair<BooleanQuery, BooleanQuery> buildQuery(String name, String content, String constrainType, String[] searchScope,
			IIndexAccess indexAccess, Analyzer analyzer) throws IOException {
		
		return buildQuery(null, name, content, constrainType, searchScope, indexAccess, analyzer);
	}

	/**
	 * Builds a like query based on the given parameters. e.g. document name, content;
	 * documents with the excludeId, are filtered out of results.
	 * 
	 * @param excludeId the unique id of a document in the index to exclude from the results
	 * @param name the text of the artifact name in the document 
	 * @param content the text of the body content of the document 
	 * @param constrainType - the index content artifactType to restrict projection
	 * @param searchScope - types included in the searchQuery, used to get num doc stats
	 * @param indexAccess - index access to stats and document field info
	 * @param analyzer - analyzes the document name and content
	 * @returns pair of queries which match the given document name and content: the boolean query
	 * is the raw find related query, and the other boolean query is a filter query
	 */
	public QueryUtils.Pair<BooleanQuery, BooleanQuery> buildQuery(String excludeId, String name, String content, String constrainType, String[] searchScope,
			IIndexAccess indexAccess, Analyzer analyzer) throws IOException {
		fUnknownTermCount = 0;
		fKnownTermCount = 0;
		BooleanQuery likeQuery = internalBuildQuery(name, content, searchScope, indexAccess, analyzer);
		return QueryUtils.Pair.create(likeQuery, buildFilterQuery(likeQuery, excludeId, constrainType));
	}
	
	int getUnknownTermCount() {
		return fUnknownTermCount;
	}
	
	int getKnownTermCount() {
		return fKnownTermCount;
	}

	/**
	 * Returns null when the like query is empty, or when neither excludeId nor constrainType adds
	 * a clause.
	 */
	private BooleanQuery buildFilterQuery(BooleanQuery likeQuery, String excludeId, String constrainType) {
		if (likeQuery.clauses().isEmpty())
			return null;

		BooleanQuery.Builder qb = new Builder();
		
		// filter the document itself and its contained docs from the results
		if (excludeId != null){
			// filter self query on uuid _id field
			Query idQuery = new BoostQuery(new TermQuery(new Term("_id", excludeId)), 0.0f); //$NON-NLS-1$
			qb = QueryUtils.conditionalAdd(qb, idQuery, BooleanClause.Occur.MUST_NOT);
			
			// remove _containerId, e.g. associatedChildren query the source
			// otherwise FR like query the _content of the source
			Query containerIdQuery = new BoostQuery(new TermQuery(new Term("_containerId", excludeId)), 0.0f); //$NON-NLS-1$
			qb = QueryUtils.conditionalAdd(qb, containerIdQuery, BooleanClause.Occur.MUST_NOT); 
		}
		
		if (constrainType != null){
			// match on artifact type /or/ container type
			BooleanQuery.Builder constrainTypeQb = new Builder();
			
			TermQuery artifactTypeQuery = new TermQuery(new Term("_artifactType", constrainType)); //$NON-NLS-1$
			constrainTypeQb = QueryUtils.conditionalAdd(constrainTypeQb, artifactTypeQuery, Occur.SHOULD);
			
			TermQuery containerTypeQuery = new TermQuery(new Term("_containerType", constrainType)); //$NON-NLS-1$
			constrainTypeQb = QueryUtils.conditionalAdd(constrainTypeQb, containerTypeQuery, Occur.SHOULD);
			
			// A boolean query of only SHOULD clauses needs one of them to match, so either the
			// artifact type or the container type must equal constrainType. Boost 0 keeps this
			// filter out of the score.
			qb = QueryUtils.conditionalAdd(qb, new BoostQuery(constrainTypeQb.build(), 0.0f), Occur.MUST);
		}
		
		BooleanQuery bQuery = qb.build();
		if (bQuery.clauses().size() == 0){
			return null;
		}
		return bQuery;
	}

	/*
	 * Internal query builder given a document id
	 * 
	 * @param docId - the Lucene docId of the document being searched on
	 * @param type - document type
	 * @param searchScope - types included in the searchQuery, used to get num doc stats
	 * @param indexAccess - index access to stats and document field info
	 * 
	 * @return BooleanQuery matching interesting terms from the given document
	 */
	private BooleanQuery internalBuildQuery(int docId, String type, String[] searchScope, IIndexAccess indexAccess) throws IOException {
		Collection<QueryTerm> queryTerms = retrieveQueryTerms(docId, type, indexAccess);
		
		return internalBuildQuery(queryTerms, true, searchScope, indexAccess);
	}

	/*
	 * Internal query builder given document name and contents
	 * @param name - document name
	 * @param content - document content
	 * @param searchScope - types included in the searchQuery, used to get num doc stats
	 * @param indexAccess - index access to stats and document field info
	 * @param - analyzes the query given name and text
	 * @return BooleanQuery matching interesting terms from the given document
	 */
	private BooleanQuery internalBuildQuery(String name, String content, String[] searchScope, IIndexAccess indexAccess, Analyzer analyzer) throws IOException {

		Collection<QueryTerm> queryTerms = retrieveQueryTerms(name, content, analyzer);
		
		return internalBuildQuery(queryTerms, false, searchScope, indexAccess);
	}

	/*
	 * Rank and build query from terms, scored and by term frequency.
	 * 
	 * @param queryTerms - unordered collection of QueryTerm(s) from a document under search
	 * @param isTermsFromIndex - gates document frequency type of terms
	 * @param searchScope - types included in the searchQuery, used to get num doc stats
	 * @param indexAccess - index access to stats and document field info
	 * 
	 * @return BooleanQuery matching interesting terms from the given document
	 */
	private BooleanQuery internalBuildQuery(
			Collection<QueryTerm> queryTerms, boolean isTermsFromIndex, String[] searchScope, IIndexAccess indexAccess)
			throws IOException {
		
		PriorityQueue<QueryTerm> rankedQueryTerms = rankQueryTerms(searchScope, queryTerms, isTermsFromIndex, indexAccess);
		return createQuery(rankedQueryTerms);
	}
	
	/**
	 * Reads one entry per term and selected field from the document's stored term vectors. A field
	 * without a term vector adds nothing.
	 */
	private Collection<QueryTerm> retrieveQueryTerms(int docId, String type, IIndexAccess indexAccess) throws IOException {
		
		// may be small size, array list is a good start
		List<QueryTerm> queryTerms = new ArrayList<QueryTerm>();
		
		// get term vectors of the selected query content fields
		// get term frequency
		//   add to query
		for (FusionQueryContent queryContent : fQueryContent){
			Terms termFreqVector = null;
			
			// get term vector based upon the selected field
			switch(queryContent){
			case NAME:
				termFreqVector = indexAccess.getTermVector(docId, type, FusionQueryField.NAME.getId());
				break;
			case CONTENT:
				termFreqVector = indexAccess.getTermVector(docId, type, FusionQueryField.CONTENT.getId());
				break;
			case TAGS:
				termFreqVector = indexAccess.getTermVector(docId, type, FusionQueryField.TAGS.getId());
				break;
			case META:
				termFreqVector = indexAccess.getTermVector(docId, type, FusionQueryField.META.getId());
				break;
			default:
				break;
			}
		
			if (termFreqVector == null){
				// no freq. vector for this field; search the next selected field
				continue;
			}
		
			TermsEnum termsEnum = termFreqVector.iterator();
			BytesRef bytes = null;
			while ((bytes = termsEnum.next()) != null) {
				String term = bytes.utf8ToString();
				// Frequency within this one document, taken from its term vector. Entries are
				// never merged here, so a word in both name and content yields two terms.
				int tf = (int) termsEnum.totalTermFreq();
				// short terms are skipped, except single CJK or Thai characters
				if (term.length() < fMinWordLen) {
					if (term.length() == 1){
						char c = term.charAt(0);
						if (!QueryUtils.isCJK(c) && !QueryUtils.isThai(c)){
							continue;
						}
					} else {
						continue;
					}
				}
				
				// don't conflate
				QueryTerm queryTerm = new QueryTerm(term, tf);
				queryTerm.setTermSource(queryContent);
				queryTerms.add(queryTerm);
			}
		}
		return queryTerms;
	}
	
	/**
	 * Only NAME and CONTENT are analyzed; TAGS or META in fQueryContent produce no terms here.
	 */
	private Collection<QueryTerm> retrieveQueryTerms(String name, String content, Analyzer analyzer) throws IOException {
		
		Map<String, QueryTerm> queryTerms = new HashMap<String, QueryTerm>();
		
		// analyze the selected name and content text
		// get term frequency
		//   add to query
		for (FusionQueryContent queryContent : fQueryContent){
			TokenStream tokenStream = null;
			
			switch(queryContent){
			case NAME:
				if (name != null){
					tokenStream = analyzer.tokenStream(FusionQueryField.NAME.getId(), new StringReader(name));
				}
				break;
			case CONTENT:
				if (content != null){
					tokenStream = analyzer.tokenStream(FusionQueryField.CONTENT.getId(), new StringReader(content));
				}
				break;
			default:
				break;
			}
			if (tokenStream == null){
				continue;
			}
			
			CharTermAttribute termAtt = tokenStream.getAttribute(CharTermAttribute.class);
			TypeAttribute typeAtt = tokenStream.getAttribute(TypeAttribute.class);
			// The TokenStream contract needs reset() before incrementToken(), then end() and
			// close(). The finally closes the stream even when analysis throws, so the analyzer
			// can hand out a stream for the next field.
			tokenStream.reset();
			
			try {
				while (tokenStream.incrementToken()){
					String term = QueryUtils.termText(termAtt);
					if (term.length() < fMinWordLen) {
						if (term.length() == 1){
							char c = term.charAt(0);
							if (!QueryUtils.isCJK(c) && !QueryUtils.isThai(c)){
								continue;
							}
						} else {
							continue;
						}
					}
					// Type skipping happens only in this path; terms read from term vectors carry
					// no token type.
					if (fSkipTokenTypes.contains(typeAtt.type())){
						continue;
					}
					// don't conflate NAME and CONTENT 
					QueryTerm queryTerm = queryTerms.get(term+queryContent.ordinal());
					if (queryTerm == null) {
						queryTerm = new QueryTerm(term);
						queryTerm.setTermSource(queryContent);
						queryTerms.put(term+queryContent.ordinal(), queryTerm);
					}
					queryTerm.incrementTermFrequency();
				}
				tokenStream.end();
			} finally {
				tokenStream.close();
			}
		}
		return queryTerms.values();
	}
	
	/*
	 * Ranks query terms based upon the given weighting algorithm. Each query term source is
	 * processed to determine the most significant field it appeared in. This is used for query 
	 * matching. 
	 */
	private PriorityQueue<QueryTerm> rankQueryTerms(String[] searchScope, 
			Collection<QueryTerm> queryTerms, boolean isTermsFromIndex, IIndexAccess indexAccess) throws IOException {
		// Terms below fMinTermFreq or above the document frequency ratio are left out. Every other
		// term, scored or not, goes into the queue.
		PriorityQueue<QueryTerm> queue = new PriorityQueue<QueryTerm>();		
		int numDocs = indexAccess.numDocs(searchScope);
		
		int maxTf = 0;
		if (fWeightFunction == FusionWeightFunction.MAX_TF_NORMALIZATION){
			for (QueryTerm queryTerm : queue){
				maxTf = Math.max(queryTerm.getTermFrequency(), maxTf);
			}
		}
		
		for (QueryTerm queryTerm : queryTerms) {
			int tf = queryTerm.getTermFrequency();
			if (tf < fMinTermFreq) {
				continue;
			}
			
			// determine the query field with highest doc freq, 
			int docFreq = 0;
			FusionQueryField topQueryField = FusionQueryField.CONTENT;
			
			// EnumSet iterates in declaration order, so NAME is checked before CONTENT and keeps a
			// tie. If the term has docFreq 0 in every field, CONTENT stays the top field.
			for (FusionQueryField queryField : fQueryFields){
				int currentDocFreq = indexAccess.docFreq(searchScope, new Term(queryField.getId(), queryTerm.getValue()));
				if (currentDocFreq > docFreq){
					docFreq = currentDocFreq;
					topQueryField = queryField;
				}
			}
			// Set before the ratio filter on every term that passed the frequency check.
			// toLuceneTerm() reads fTopField and would throw on null.
			queryTerm.setTopField(topQueryField);

			// filter terms above percentage of documents to look at
			if (numDocs > MAX_DOC_FREQ_RATIO_THRESHOLD) {
				if (docFreq > numDocs * fMaxDocFreqRatio) {
					continue;
				}
			}
			
			// Boxed to match the Double score that QueryTerm compares; unknown terms keep 0.0.
			Double score = 0.0;
			// A term found only in the source document counts as unknown. Terms read from the
			// index always include that document, so docFreq 1 means no other match. Analyzed text
			// has no indexed copy, so there docFreq 0 means the same. Unknown terms still enter
			// the queue, with score 0.
			if (((docFreq == 0) && (!isTermsFromIndex)) || ((docFreq == 1) && (isTermsFromIndex))) {
				this.fUnknownTermCount++;
			} else {
				this.fKnownTermCount++;
				
				switch (fTermScorer){
					case TF_IDF:
						score = scoreTFIDF(numDocs, docFreq, getTermFrequency(tf, maxTf));
						break;
					case BM25:
						score = scoreBM25(numDocs, docFreq, getTermFrequency(tf, maxTf));
						break;
				default:
					break;
				}
			}
			
			queryTerm.setScore(score);
			queue.add(queryTerm);
		}
		
		return queue;
	}
	
	private double getTermFrequency(int tf, int maxTf){
		
		switch (fWeightFunction){
			case NONE:
				return tf;
				
			case SUBLINEAR_TF_SCALING:
				// For example, tf 4 gives 1 + ln 4 ≈ 2.39. tf 0 maps to 0 because log(0) is
				// negative infinity.
				return tf != 0 ? 1 + Math.log(tf) : 0;
				
			case MAX_TF_NORMALIZATION:
				final float smoothing = 0.5f;
				// For example, tf 2 and maxTf 4 give 0.5 + 0.5 * 2 / 4 = 0.75. The float product
				// keeps the division from truncating, and maxTf 0 returns 0.
				return maxTf != 0 ? (smoothing + (1 - smoothing) * tf / maxTf) : 0;
				
			default:
				return tf;
		}
	}

	/*
	 * Computes tf-idf raw term score. 
	 * 
	 * score = tf * idf, with idf taken from the classic Lucene similarity
	 * 
	 * score offers consistent processing of the term: whether the term value is used as the 
	 * artifact name or part of the document body.
	 */
	private double scoreTFIDF(int numDoc, int docFreq, double tf) {
		// ClassicSimilarity gives 1 + ln((numDoc + 1) / (docFreq + 1)); numDoc 1000 and docFreq 10
		// give about 5.51.
		float idf = fSimilarity.idf(docFreq, numDoc);

		double score = tf * idf;

		return score;
	}

	/*
	 * Computes Okapi BM25 raw term score.
	 * score = lg ( p(Rel|Tij) / p(NONREL|Tij) ) 
	 * lg ( N / df(Tij) ) * ((k1+1) * tf(Tij)) / (k1((1 - b) + b * (ndlj)) + tf(Tij))
	 * tf(Tij) - term frequency
	 */
	private double scoreBM25(int numDoc, int docFreq, double tf){
		//	TODO: use some future-length document in future: penalizes verbosity
		double b=0.0;
		
		//	TODO: does lng of doc size decay term presence?
		double k1=1.2;
		
		// Natural-log idf, ln(N / df), without the smoothing of the classic similarity. It is 0
		// when the term is in every document of the scope.
		double idf = Math.log(numDoc) - Math.log(docFreq);
		//ndl = dl / dlAvg = doclen / doclenaverage
		double ndl = 0.0;
		
		// With b = 0 the length part drops out, leaving idf * 2.2 * tf / (tf + 1.2). For example,
		// numDoc 1000, docFreq 10 and tf 3 give ln(100) * 6.6 / 4.2 ≈ 4.61 * 1.57 ≈ 7.24. As tf
		// grows the score approaches 2.2 * idf.
		double score = idf * ( (tf * (k1 + 1)) / (tf + (k1 * (1-b + (b * ndl)))) );
		return score;
	}
	
	private BooleanQuery createQuery(PriorityQueue<QueryTerm> rankedQueryTerms) {
		BooleanQuery.Builder qb = new Builder();
		int contentClauseCount = 0;
		int nameClauseCount = 0;
		int queryClauseCount = 0;
		
		for (QueryTerm queryTerm : rankedQueryTerms) {
			boolean isNameSource = (queryTerm.getTermSource() == FusionQueryContent.NAME);
			
			// if the number of clauses exceeds the number of clauses allowed, avoid adding content clauses
			if (contentClauseCount > fMaxQueryTerms && !isNameSource){
				continue;
			}
			// A name term that occurs in more documents under another field is matched in both
			// NAME and CONTENT through one nested SHOULD query, which counts as a single clause.
			if (isNameSource && queryTerm.fTopField != FusionQueryField.NAME){
				// name field matches elsewhere, lookup both in source list
				BooleanQuery.Builder nameContentQb = new Builder();
				TermQuery nameQuery = new TermQuery(queryTerm.toLuceneTerm(FusionQueryField.NAME.getId()));
				nameContentQb = nameContentQb.add(nameQuery, Occur.SHOULD);
				
				TermQuery contentQuery = new TermQuery(queryTerm.toLuceneTerm(FusionQueryField.CONTENT.getId()));
				nameContentQb = nameContentQb.add(contentQuery, Occur.SHOULD);
				
				qb = qb.add(nameContentQb.build(), Occur.SHOULD);
				queryClauseCount++;
			} else {
				TermQuery termQuery = new TermQuery(queryTerm.toLuceneTerm());
				qb = qb.add(termQuery, Occur.SHOULD);
				
				queryClauseCount++;
			}
			
			// name clauseCount would actually be 2 if it appears outside NAME 
			if (!isNameSource){
				contentClauseCount++;
			} else {
				nameClauseCount++;
			}
		}
		
		setMinClausesCount(qb, queryClauseCount, nameClauseCount, contentClauseCount);
		
		BooleanQuery likeQuery = qb.build();
		return likeQuery;
	}

	private void setMinClausesCount(BooleanQuery.Builder qb, int clausesCount, int nameClauseCount, int contentClauseCount) {
		int minNumberMustMatch = 0;
		
		// With the default limits: 40 clauses need 5 matches (40 / 8). 12 clauses need 4 when name
		// terms are at least half as many as content terms, else 6. 7 clauses need 5 (7 * 3 / 4),
		// 4 need 3, and 1 or 2 need all of them. With 0 clauses the minimum is 0.
		if (clausesCount >= fMaxQueryTerms/2) {
			// minimum percentage of terms must match to return in a result set
			minNumberMustMatch = clausesCount / fMinShouldMatchRatio;
		} else if (clausesCount >= 10) {
			if (nameClauseCount * 2 >= contentClauseCount) {
				// most terms likely from name, try to get close
				minNumberMustMatch = clausesCount / 3;
			} else {
				minNumberMustMatch = clausesCount / 2;
			}
		} else if (clausesCount >= 5) {
			minNumberMustMatch = clausesCount * 3 / 4;
		} else if (clausesCount > 2) {
			minNumberMustMatch = clausesCount - 1;
		} else{
			minNumberMustMatch = clausesCount; 
		}
		qb.setMinimumNumberShouldMatch(minNumberMustMatch);
	}

	private static class QueryTerm implements Comparable<QueryTerm> {

		private int fTermFrequency;

		private final String fValue;
		
		private Double fScore = 0.0;

		private FusionQueryField fTopField;
		
		public FusionQueryContent fTermSource;

		QueryTerm(String term) {
			this(term, 0);
		}

		QueryTerm(String term, int termFrequency) {
			fValue = term;
			fTermFrequency = termFrequency;
		}

		void incrementTermFrequency() {
			fTermFrequency++;
		}

		int getTermFrequency() {
			return fTermFrequency;
		}

		String getValue() {
			return fValue;
		}
		
		void setScore(double score){
			fScore = score;
		}
		
		void setTopField(FusionQueryField topField){
			fTopField = topField;
		}

		Term toLuceneTerm() {
			return toLuceneTerm(fTopField.getId());
		}
		
		Term toLuceneTerm(String field) {
			return new Term(field, fValue);
		}

		/*
		 * Order by descending score 
		 */
		@Override
		public int compareTo(QueryTerm other) {
			// The reversed arguments give descending order, so the head of the queue has the
			// highest score.
			return other.fScore.compareTo(this.fScore);
		}
		
		FusionQueryContent getTermSource(){
			return fTermSource;
		}
		
		void setTermSource(FusionQueryContent termSource){
			fTermSource = termSource;
		}

	}

	/**
	 * Resets the find related tuning values to their defaults.
	 */
	public static void updateConfig() {
		// All tuning values are static and shared by every builder instance. This reset also
		// writes QueryManagerImpl.MIN_SCORE_FACTOR_DUPLICATE.
		fMinTermFreq = DEFAULT_MIN_TERM_FREQ;
		fMinWordLen = DEFAULT_MIN_WORD_LEN;
		fMaxQueryTerms = DEFAULT_MAX_QUERY_TERMS;
		fMaxDocFreqRatio = DEFAULT_MAX_DOC_FREQ_RATIO;
		fMinShouldMatchRatio =  DEFAULT_MIN_SHOULD_MATCH_RATIO;
		
		// Fresh EnumSets are built here. Before the first reset, fQueryFields and fQueryContent
		// are the same objects as the public DEFAULT_ sets; after it they are not.
		fQueryFields = EnumSet.of(FusionQueryField.CONTENT, FusionQueryField.NAME); // name and content fields
		fQueryContent = EnumSet.of(FusionQueryContent.CONTENT, FusionQueryContent.NAME); // name and content by default
		fTermScorer = DEFAULT_TERM_SCORER; // BM25
		fWeightFunction = DEFAULT_WEIGHT_FUNCTION;

		// minimum score factor for duplicates
		QueryManagerImpl.MIN_SCORE_FACTOR_DUPLICATE = 0.3F;
	}
}
