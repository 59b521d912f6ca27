package com.ibm.supa.search.queries;

import com.ibm.es.nuvo.GlobalSystem;
import com.ibm.es.nuvo.tokenizer.BaseTagToken;
import com.ibm.es.nuvo.tokenizer.NormalizedResultHandler;
import com.ibm.es.nuvo.tokenizer.ResultHandler;
import com.ibm.es.nuvo.tokenizer.TToken;
import com.ibm.es.nuvo.tokenizer.Tokenizer;
import com.ibm.es.nuvo.tokenizer.TokenizerException;
import com.ibm.es.nuvo.tokenizer.TokenizerProcessInput;
import com.ibm.es.nuvo.tokenizer.XMLToken;
import com.ibm.siapi.SiapiException;
import com.ibm.supa.common.text.TextUtils;
import com.ibm.supa.config.AnalysisScopeConfig;
import com.ibm.supa.config.ConfigurationLoader;
import com.ibm.supa.search.SearchWrapper;
import com.ibm.supa.tokenizers.StopwordTester;
import com.ibm.supa.tokenizers.TokenizationParams;
import com.ibm.supa.tokenizers.TokenizationUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.LowerCaseTokenizer;
import org.apache.lucene.analysis.PorterStemFilter;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.DefaultSimilarity;

/**
 * Ranks the query's normalized tokens by document frequency summed over every wrapper's "_plain"
 * field. The static helpers score the words of a text by tf-idf against the same collections.
 */
public class SearchSelector {
	
	private static final double REG_WEIGHT = 5;
	private static final double LEMMA_WEIGHT = 3;
	private static final double SW_WEIGHT = 2;
	private static final double SW_LEMMA_WEIGHT = 1;
	/**
	 * Multiplies maxDoc before it is passed to idf, so the collection size used for scoring is
	 * larger than the real one.
	 */
	private static final double NORM_WEIGHT = Math.sqrt(11);
	
	
	String query;
	SearchWrapper[] wrappers;
	int termVectorSize;
	
	/**
	 * Ordered ascending by value. Callers store negated scores so that a plain sort puts the best
	 * term first.
	 */
	public static class TfIdf implements Comparable<TfIdf> {
		public String text;
		public int tf;
		public double idf;
		double value;
		
		public int compareTo(TfIdf o) {
			return Double.compare(value, o.value);
		}
	}

    /**
     * Reader over a single string that can be reused by setting a new value.
     *
     */
    private static class SingleStringReader extends Reader {
      /**
       * Contents of the stream.
       */
      String str;

      /**
       * Current position in the stream.
       */
      int pos;

      /**
       * Sets the value of the stream.
       * 
       * @param str the value of the stream
       */
      public void setStr(String str) {
        // Resetting pos lets one reader serve many strings; setStr must be called before the first
        // read.
        this.str = str;
        pos = 0;
      }

      public void close() throws IOException {
      }

      public int read(char[] cbuf, int off, int len)
          throws IOException {
        if (pos >= str.length()) {
          return -1;
        } else {
          // Clamps the request to the characters left; -1 is returned only once the string is
          // exhausted.
          len = Math.min(len, str.length() - pos);
          for (int i = 0; i < len; ++i) {
            cbuf[off + i] = str.charAt(pos++);
          }
          return len;
        }
      }
    }
	
	/**
	 * Keys are the negated summed document frequency, so ascending key order puts the most
	 * frequent terms first. Each list keeps its tokens in first-seen order.
	 */
	HashMap<Integer, ArrayList<String>> freqMap = new HashMap<Integer, ArrayList<String>>();
	ArrayList<String> sortedTokens = new ArrayList<String>();
	
	/**
	 * All work happens here, and at least one wrapper is required because buildQueryTerms reads
	 * wrappers[0].
	 */
	public SearchSelector(String query, SearchWrapper[] wrappers, int termVectorSize) throws SiapiException, IOException {
		this.query = query;
		this.wrappers = wrappers;
		this.termVectorSize = termVectorSize;
		QueryBuilder.WorkCollections wc = buildQueryTerms();
		calcFreq(wc);
		sortFreqs();
	}
	
	public ArrayList<String> getSortedTokens() {
		return sortedTokens;
	}
	
	/**
	 * A token repeated in the input is counted once: only its first occurrence is placed in a
	 * bucket.
	 */
	void calcFreq(QueryBuilder.WorkCollections wc) throws SiapiException, IOException {
		ArrayList<String> tokens = new ArrayList<String>();
		tokens.addAll(wc.regularTokens);
		tokens.addAll(wc.lemmaTokens);
		tokens.addAll(wc.subsubTokens);
		HashMap<String, Integer> tokenFreqMap = new HashMap<String, Integer>();
		for (String token : tokens) {
			int freq = 0;
			for (SearchWrapper wrapper : wrappers) {
				// Subtracted, not added, so that the map keys sort most-frequent-first.
				freq -= wrapper.getTextIndexReader().docFreq(new Term("_plain", token));
			}
			if (tokenFreqMap.get(token) == null) {
				tokenFreqMap.put(token, new Integer(freq));
				if (freqMap.get(freq) == null) {
					freqMap.put(new Integer(freq), new ArrayList<String>());
				}
				ArrayList<String> tokenList = freqMap.get(freq);
				tokenList.add(token);
				freqMap.remove(Integer.valueOf(freq));
				freqMap.put(freq, tokenList);
			}
		}
	}
	
	/**
	 * Only the first wrapper's QueryBuilder tokenizes and normalizes the query. Tokens that are
	 * empty after stripping are dropped, and subword forms are stored in their non-subword form.
	 */
	public QueryBuilder.WorkCollections buildQueryTerms() throws SiapiException {
		QueryBuilder.WorkCollections wc = new QueryBuilder.WorkCollections();
		 
		wc.regularTokens.clear();
		wc.lemmaTokens.clear();
	    wc.subTokens.clear();
		String tokenText = TextUtils.slashUnescape(query).toString();
		SearchWrapper wrapper = wrappers[0];
		QueryBuilder builder = new QueryBuilder(wrapper, null);
		StringBuilder buff = new StringBuilder();
		List<TToken> tokens = builder.tokenize(tokenText);
		for (TToken token : tokens) {
			String text = removeNotAlphaNum(builder.normalize(token), buff);
			if(text.length()==0)
				continue;
			if( TokenizationUtils.isSubwordForm(text) )
				wc.subTokens.add( TokenizationUtils.makeNonSubWordForm(text) );
			else if( TokenizationUtils.isLemma(text) )
				wc.lemmaTokens.add( text );
			else
				wc.regularTokens.add( text );
		}
		
		return wc;
	}
	
	/**
	 * buff is scratch space and is emptied before returning; anything already in it would prefix
	 * the result. Example: "e-mail" gives "email".
	 */
	public String removeNotAlphaNum(String text, StringBuilder buff) {
		for (int i = 0, l = text.length(); i < l; i++ ) {
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				buff.append(c);
			}
		}
		String result = buff.toString();
		buff.setLength(0);
		return result;
	}
	
	/**
	 * The limit is checked only between buckets, so a bucket is never split and the result can
	 * exceed termVectorSize. Example: with a limit of 2 and buckets of 2 and 3 tokens, i is 2
	 * after the first bucket, which is not greater than 2, so 5 tokens are returned.
	 */
	void sortFreqs() {
		ArrayList<Integer> freqList = new ArrayList<Integer>();
		freqList.addAll(freqMap.keySet());
		Collections.sort(freqList);
		int i=0;
		for (Integer freq : freqList) {
			if (i > termVectorSize)
				break;
			sortedTokens.addAll(makeOptional(freqMap.get(freq)));
			i = sortedTokens.size();
		}
	}
	
	/**
	 * Appends "?" in place ("cat" becomes "cat?"), which also changes the list held in freqMap.
	 */
	ArrayList<String> makeOptional(ArrayList<String> tokens) {
		for (int i = 0, l = tokens.size(); i < l; i ++) {
			String token = tokens.get(i) + "?";
			tokens.remove(i);
			tokens.add(i, token);
		}
		
		return tokens;
	}
	
	
	   /**
     * Returns the most interesting words from the values of a certain set of fields for 
     * the specified set of Supa collections. For the interestingness calculations to be
     * meaningful, the fields should contain relatively few distinct terms. 
     * 
     * @param text the text which is used to compute the most interesting words from
     * @param wrappers the search wrappers of the collections to compare against
     * @param numTerms at most this many most interesting words will be returned.
     * @return the most interesting words or terms
     */
    public static String[] getInterestingWords(String text, SearchWrapper[] wrappers, int numTerms)  
    	throws TokenizerException, SiapiException 
    {
    	return getInterestingWords(text, wrappers, numTerms, null); 
    }
    
    
    /**
     * Returns the most interesting words from the values of a certain set of fields for 
     * the specified set of Supa collections. For the interestingness calculations to be
     * meaningful, the fields should contain relatively few distinct terms. 
     * 
     * @param text the text which is used to compute the most interesting words from
     * @param wrappers the search wrappers of the collections to compare against
     * @param numTerms at most this many most interesting words will be returned.
     * @param preferredLanguage optional preferred language used for language specific tokenization, null otherwise 
     * @return the most interesting words or terms
     */
    public static String[] getInterestingWords(final String text, final SearchWrapper[] wrappers, int numTerms, String preferredLanguage) 
    	throws TokenizerException, SiapiException 
    {	
    	// TODO: The dependency on IndexReader could be made optional if looking-up the
    	// entire index every time is too expensive
    	final Map<String, TfIdf> lookup = new HashMap<String, TfIdf>();
    	final DefaultSimilarity similarity = new DefaultSimilarity();
    	// Here we cache tested tokens so that we will not test them again. Note that
    	// this can only be done when we are executing for a single collection
    	final Set<String> testedTokens = new HashSet<String>();
    	
    	// Run each collection through the tokenizer and do the rest of the computation 
    	// using token streams
    	TokenizerProcessInput tpi = new TokenizerProcessInput(text, null, null);
    	tpi.setStartOfAttributeValues(-1);
    	// English is always tested alongside the preferred language; the second entry may be null.
    	final String[] languages = new String[] {"en", preferredLanguage};
    	for (final SearchWrapper wrapper : wrappers) {
    		tpi.setTokenizationParams(new TokenizationParams(false, wrapper.getCollectionId(), null, null, "en", preferredLanguage));
        	final IndexReader reader = wrapper.getTextIndexReader();
        	final QueryBuilder builder = new QueryBuilder(wrapper, null);
        	final StopwordTester tester = getStopwordTester(wrapper.getCollectionId());
        	// Cleared per collection so each distinct token gets one idf contribution per
        	// collection. tf still grows on every occurrence in every pass, so a word seen 3 times
        	// with 2 wrappers has tf 6.
        	testedTokens.clear();
        	Handler handler = new Handler() 
        	{
				public void addToken(TToken newToken) 
				{
					if (newToken.getType() == TToken.Type.WHITESPACE) {
						return;
					}
					if (isStopwordTToken(tester, newToken, languages)) { 
						return;
					}
					String tokText = newToken.toString();
					TfIdf tfidf = lookup.get(tokText);
					if (tfidf == null) {
						tfidf = new TfIdf();
						tfidf.text = tokText;
						lookup.put(tokText, tfidf);
					}
					tfidf.tf++;
					// Only the first occurrence per collection goes on to the index lookups.
					if (!testedTokens.add(tokText)) {
						return;
					}
					List<TToken> tokens = builder.tokenize(tokText, tpi.getTokenizationParams(), false);
					if (tokens.isEmpty()) {
						return;
					}
					double docFreq = 0;
					for (TToken token : tokens) {
						String normalized = builder.normalize(token);
						// TODO: The weighting is pretty ad-hoc. Probably could be better
						double weight = REG_WEIGHT;
						if (TokenizationUtils.isSubwordForm(normalized)) {
							if (TokenizationUtils.isSubword(normalized)) {
								weight = SW_WEIGHT; 
							} else {
								weight = SW_LEMMA_WEIGHT;
							}
						} else if (TokenizationUtils.isLemma(normalized)) {
							weight = LEMMA_WEIGHT;
						}
						try {
							// A form whose lookup throws adds nothing but still counts in the
							// divisor below.
							docFreq += weight * reader.docFreq(new Term("_plain", normalized));
						} catch (IOException e) { }
					}
					// Tokens with no weighted hits in this collection get no idf from it and can
					// end with a score of 0.
					if (docFreq != 0) {
						// Weighted average per form. Example: a regular form with docFreq 10 and a
						// lemma form with docFreq 20 give (5*10 + 3*20) / 2 = 55. With maxDoc
						// 1000, idf is computed for 55 of 3316 documents.
						docFreq /= tokens.size();
						double idf = similarity.idf((int) Math.ceil(docFreq), (int) (NORM_WEIGHT * reader.maxDoc()));
						// Squared idf values are summed across collections.
						tfidf.idf += idf * idf;
					}
				}
				
				public void addToken(TToken token, int tokenStart, int tokenEnd) 
				{ addToken(token); }
				
				public void addBaseTagToken(BaseTagToken tagToken) { }
				public void addAttributeValueToken(TToken token) { }
				public void addXMLToken(XMLToken token) { }
				
				public void setClosingPosition(int closingPosition) { }
				public void addField(String name, String value) { }
				
				public int getSentencePositionIncrement() { return 1; }
				public int getPositionIncrement() { return 1; }
				public int getMinPositionIncrement() { return 1; }
				
				public void reset() { }
				public void close() { }		
			};
        	// The pooled tokenizer must go back to the pool even if processing throws.
        	Tokenizer tokenizer = GlobalSystem.getSingleInstance().getTokenizerPool().aquire(wrapper.getCollectionId());
        	try {
        		tokenizer.process(handler, tpi);
        	} finally {
        		if (tokenizer != null) {
        			GlobalSystem.getSingleInstance().getTokenizerPool().release(tokenizer);
        		}
        	}
    	}
    	
    	// Negate so that the default sort ordering is in descending order
    	for (TfIdf tfidf : lookup.values()) {
    		// The score is tf times the square of the summed squared idf.
    		tfidf.value = -tfidf.tf * tfidf.idf * tfidf.idf;
    	}
		ArrayList<TfIdf> ordered = new ArrayList<TfIdf>();
		ordered.addAll(lookup.values());
		Collections.sort(ordered);
		// Fewer than numTerms words are returned when there are fewer distinct candidates.
		int length = Math.min(numTerms, ordered.size());
		String[] result = new String[length];
		int i = 0;
		for (TfIdf tfidf : ordered) {
			result[i++] = tfidf.text;
			if (i >= result.length) {
				break;
			}
		}
		
		return result;
    }	
    
    /**
     * Returns the most interesting words from the values of a certain set of fields for 
     * the specified set of Supa collections. For the interestingness calculations to be
     * meaningful, the fields should contain relatively few distinct terms. 
     * 
     * @param text the text which is used to compute the most interesting words from
     * @param wrappers the search wrappers of the collections to compare against
     * @param numTerms at most this many most interesting words will be returned.
     * @return the most interesting words or terms
     */
    public static String[] getInterestingWords2(final String text, final SearchWrapper[] wrappers, int numTerms)  
    	throws TokenizerException, SiapiException 
    {	
    	Map<String, TfIdf> lookup = getTfIdfs(text, wrappers);
    	for (TfIdf tfidf : lookup.values()) {
    		// Unlike getInterestingWords, the accumulated idf is used unsquared.
    		tfidf.value = -tfidf.tf * tfidf.idf;
    	}
		ArrayList<TfIdf> ordered = new ArrayList<TfIdf>();
		ordered.addAll(lookup.values());
		Collections.sort(ordered);
		// Keeps only the best-scoring word for each Porter stem of its lowercased letters.
		// "Running" and "runs" both stem to "run", so only the higher-ranked one is kept.
		HashSet<String> stemmedForms = new HashSet<String>();
		ArrayList<String> resultList = new ArrayList<String>();
		for (TfIdf tfidf : ordered) {
			if (resultList.size() >= numTerms) {
				break;
			}
	        SingleStringReader reader = new SingleStringReader();
	        reader.setStr(tfidf.text);
	        PorterStemFilter filter = new PorterStemFilter(new LowerCaseTokenizer(reader));
	        try { 
		        Token token = filter.next();
		        // Text with no letters yields no token and is skipped.
		        if (token != null) {
		        	if (stemmedForms.add(token.termText())) {
		        		resultList.add(tfidf.text);
		        	}
		        }
	        } catch (IOException e) { }
		}
		return resultList.toArray(new String[resultList.size()]);
    }	
    
   
    
    
    
    public static Map<String, TfIdf>  getTfIdfs(String text, SearchWrapper[] wrappers)  
		throws SiapiException 
	{	
		return getTfIdfs(text, wrappers, null);
	}
    
    
    public static Map<String, TfIdf>  getTfIdfs(String text, SearchWrapper[] wrappers, String preferredLanguage)  
		throws SiapiException 
	{	
		// TODO: The dependency on IndexReader could be made optional if looking-up the
		// entire index every time is too expensive
		final Map<String, TfIdf> lookup = new HashMap<String, TfIdf>();
		final DefaultSimilarity similarity = new DefaultSimilarity();
		// Here we cache tested tokens so that we will not test them again. Note that
		// this can only be done when we are executing for a single collection
		final Set<String> testedTokens = new HashSet<String>();
		final String[] languages = new String[] {"en", preferredLanguage};
		// Splits on whitespace, hyphen and double quote; adjacent delimiters produce empty
		// strings.
		final String[] tokenTexts = text.split("\\s|-|\"");
		
		for (final SearchWrapper wrapper : wrappers) {
			final IndexReader reader = wrapper.getTextIndexReader();
			final QueryBuilder builder = new QueryBuilder(wrapper, null);
			final StopwordTester tester = getStopwordTester(wrapper.getCollectionId());
			testedTokens.clear();
			
			for(String tokText: tokenTexts) {
				// Tested both before and after normalization, since either form may be the listed
				// stopword.
				if(isStopwordCharSequence(tester, tokText, languages)) {
					continue;
				}
				tokText = builder.normalize(tokText);
				if(isStopwordCharSequence(tester, tokText, languages)) {
					continue;
				}
				
				TfIdf tfidf = lookup.get(tokText);
				if (tfidf == null) {
					tfidf = new TfIdf();
					tfidf.text = tokText;
					lookup.put(tokText, tfidf);
				}
				tfidf.tf++;
				if (!testedTokens.add(tokText)) {
					continue;
				}
				List<TToken> tokens = builder.tokenize(tokText);
				if (tokens.isEmpty()) {
					continue;
				}
				double docFreq = 0;
				for (TToken token : tokens) {
					String normalized = builder.normalize(token);
					// TODO: The weighting is pretty ad-hoc. Probably could be better
					double weight = REG_WEIGHT;
					if (TokenizationUtils.isSubwordForm(normalized)) {
						if (TokenizationUtils.isSubword(normalized)) {
							weight = SW_WEIGHT; 
						} else {
							weight = SW_LEMMA_WEIGHT;
						}
					} else if (TokenizationUtils.isLemma(normalized)) {
						weight = LEMMA_WEIGHT;
					}
					try {
						docFreq += weight * reader.docFreq(new Term("_plain", normalized));
					} catch (IOException e) {}
				}
				if (docFreq != 0) {
					docFreq /= tokens.size();
					double idf = similarity.idf((int) Math.ceil(docFreq), (int) (NORM_WEIGHT * reader.maxDoc()));
					tfidf.idf += idf * idf;
				}
			}
		}
		
		return lookup;
    }
		
    /**
     * Returns null when the collection has no analysis config; stopwords are then caught only by
     * token properties.
     */
    private static StopwordTester getStopwordTester(String collectionId) 
    { 
    	AnalysisScopeConfig config = ConfigurationLoader.getAnalysisScopeConfig(collectionId);
    	StopwordTester tester = config == null ? null : config.getStopwordTester(); 
    	return tester;
    }  
      
    private static boolean isStopwordTToken(StopwordTester tester, TToken token, String[] languages) {
    	// The tokenizer's own STOPWORD mark takes precedence over the tester.
    	if (token.getProperties() != null && token.getProperties().contains(TToken.Property.STOPWORD)) {
    		return true;
    	}
    	return isStopwordCharSequence(tester, token, languages);
    }
    
    private static boolean isStopwordCharSequence(StopwordTester tester, CharSequence token, String[] languages) {
    	if (tester != null && tester.isStopword(token, languages)) {
    		return true;
    	} 
    	return false;
    }
    
    /**
     * Joins both handler interfaces so one anonymous class can be passed to Tokenizer.process.
     */
    private interface Handler extends NormalizedResultHandler, ResultHandler.PositionResultHandler {};
    
}
