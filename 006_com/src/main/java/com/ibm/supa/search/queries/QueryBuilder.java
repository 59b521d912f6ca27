/*
 * Builds Lucene extended span queries for one piece of search text. The text is unescaped,
 * tokenized (per configured language when languages are given, otherwise with the collection's
 * tokenizer) and normalized. The tokens are then sorted into regular, lemma and subword sets, and
 * each set becomes an OR of term queries beside an n-gram word term. Synonyms from the synonym
 * index are fed back through buildQuery with syns off, so expansion goes only one level deep. Each
 * sub-query is reported to a QueryCreationHandler as it is made, and the normalizer buffers and
 * WorkCollections lists carry state between calls.
 */
package com.ibm.supa.search.queries;

import com.ibm.es.nuvo.GlobalSystem;
import com.ibm.es.nuvo.configuration.IndexDescriptor;
import com.ibm.es.nuvo.normalizer.NormalizedStringBufferType1;
import com.ibm.es.nuvo.normalizer.NormalizedStringBufferType2;
import com.ibm.es.nuvo.synonym.index.SynonymIndexSearcher;
import com.ibm.es.nuvo.tokenizer.ResultHandler;
import com.ibm.es.nuvo.tokenizer.TToken;
import com.ibm.es.nuvo.tokenizer.Tokenizer;
import com.ibm.es.nuvo.tokenizer.TokenizerException;
import com.ibm.es.nuvo.tokenizer.TokenizerPool;
import com.ibm.es.nuvo.tokenizer.TokenizerProcessInput;
import com.ibm.es.nuvo.tokenizer.XMLToken;
import com.ibm.siapi.SiapiException;
import com.ibm.supa.common.text.TextUtils;
import com.ibm.supa.config.AnalysisScopeConfig;
import com.ibm.supa.config.ConfigurationLoader;
import com.ibm.supa.search.SearchWrapper;
import com.ibm.supa.search.spans.extended.ExtSpanAllNearQuery;
import com.ibm.supa.tokenizers.RuntimeDelegateTokenizer;
import com.ibm.supa.tokenizers.TTokenUtils;
import com.ibm.supa.tokenizers.TokenizationParams;
import com.ibm.supa.tokenizers.TokenizationUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.spans.extended.ExtSpanOrQuery;
import org.apache.lucene.search.spans.extended.ExtSpanQuery;
import org.apache.lucene.search.spans.extended.ExtSpanTermQuery;

public class QueryBuilder {
	
	/**
	 * Scratch containers reused across calls. buildQuery clears the three token sets on entry,
	 * buildTokenQuery clears clauseList, and subClauses is emptied by buildOrQuery with
	 * clearClauses set, while subsubTokens is cleared after each subword token.
	 */
	public static class WorkCollections {
		List<ExtSpanQuery> clauseList = new ArrayList<ExtSpanQuery>();
		HashSet<String> regularTokens = new HashSet<String>();
		HashSet<String> lemmaTokens = new HashSet<String>();
		HashSet<String> subTokens = new HashSet<String>();
		// For subwordTokens - need 2 structures for work.
		List<ExtSpanQuery> subClauses = new LinkedList<ExtSpanQuery>();
		HashSet<String> subsubTokens = new HashSet<String>();		
	}

	/**
	 * Every callback is a no-op here, so a subclass overrides only the ones it needs; a
	 * SiapiException thrown from any of them aborts the build in progress.
	 */
	public static class QueryCreationHandler {
		public void handleRegularQueryCreated(ExtSpanQuery query) throws SiapiException {};
		public void handleLemmaQueryCreated(ExtSpanQuery query) throws SiapiException {};
		public void handleSubwordQueryCreated(ExtSpanQuery query, ExtSpanQuery[] clauses) throws SiapiException {};
		public void handleInternalMultiSynQueryCreated(ExtSpanQuery query, ExtSpanQuery[] clauses) throws SiapiException {};
		public void handleSynQueryCreated(ExtSpanQuery query) throws SiapiException {};
		public void handleNgramWorkQueryCreated(ExtSpanQuery query) throws SiapiException {}
	}
	SearchWrapper wrapper;

	QueryBuilder.QueryCreationHandler handler;
	String[] languages;
	NormalizedStringBufferType1 normalizer1;
	NormalizedStringBufferType2 normalizer2;
	RuntimeDelegateTokenizer tokenizer;
	TokenizationParams tokParams;
	SynonymIndexSearcher synSearcher;
	WorkCollections synCollections;

	/**
	 * The tokenizer comes from the collection's analysis scope config, and tokParams carry the
	 * collection id with no language. With no languages given, tokenize always falls back to
	 * simpleTokenize.
	 */
	public QueryBuilder(SearchWrapper wrapper, QueryCreationHandler handler, String ... languages) {
		this.wrapper = wrapper;
		this.handler = handler;
		this.languages = languages;
		normalizer1 = new NormalizedStringBufferType1();
		normalizer2 = new NormalizedStringBufferType2();
		String collectionId = wrapper.getCollectionId();		

		AnalysisScopeConfig config = ConfigurationLoader.getAnalysisScopeConfig(collectionId);
		tokenizer = config.getTokenizer();
		tokParams = new TokenizationParams(false, collectionId, null, null, null, null);	
		synCollections = new WorkCollections();
		
	}
	
	public ExtSpanQuery buildQuery(WorkCollections workCollections, String field, String tokenText, boolean tokenize, boolean regular, boolean lemma, boolean subWords, boolean syns) throws SiapiException {
		WorkCollections wc = workCollections;
		wc.regularTokens.clear();
		wc.lemmaTokens.clear();
		wc.subTokens.clear();

		// Unescaping happens once here, so both the tokenizer and the n-gram query see the
		// unescaped text.
		tokenText = TextUtils.slashUnescape(tokenText).toString();
		if (tokenize) {
			List<TToken> tokens = tokenize(tokenText);

			for(TToken token : tokens) {
				String text = normalize(token);
				// Subword form is tested before lemma, so each token lands in exactly one set.
				// Subword tokens are kept in non-subword form so they can be tokenized again
				// further down.
				if (TokenizationUtils.isSubwordForm(text)) {				
					wc.subTokens.add(TokenizationUtils.makeNonSubWordForm(text));					
				} else if (TokenizationUtils.isLemma(text)) {
					wc.lemmaTokens.add(text);				
				} else {
					wc.regularTokens.add(text);				
				}
			}
		} else {
			// Without tokenization the whole text is one regular token and is not normalized.
			wc.regularTokens.add(tokenText);				
		}

		List<ExtSpanQuery> clauses = new ArrayList<ExtSpanQuery>(4);
		
		// The n-gram clause is added whatever the flags are, so the final OR always has at least
		// one clause.
		ExtSpanQuery nGramQuery = buildNgramWordQuery(field, tokenText);
		handler.handleNgramWorkQueryCreated(nGramQuery);
		clauses.add(nGramQuery);
		
		// Regular tokens are also used when only subWords is set; buildTokenQuery then gets
		// normalForms false and adds only subword clauses.
		if ((regular || subWords) && !wc.regularTokens.isEmpty()) {
			List<ExtSpanQuery> regClauses = new ArrayList<ExtSpanQuery>(wc.regularTokens.size());

			for (String text : wc.regularTokens) {

				regClauses.add(buildTokenQuery(wc.clauseList, field, text, regular, subWords, syns));
			}
			ExtSpanQuery regQuery = buildOrQuery(regClauses);
			handler.handleRegularQueryCreated(regQuery);
			clauses.add(regQuery);
		}

		if ((lemma || subWords) && !wc.lemmaTokens.isEmpty()) {
			List<ExtSpanQuery> lemClauses = new ArrayList<ExtSpanQuery>(wc.lemmaTokens.size());

			for (String text : wc.lemmaTokens) {
				String nonLemma = TokenizationUtils.makeNonLemma(text);
				// A lemma whose non-lemma form is already a regular token is skipped, because
				// buildTokenQuery on that regular token already adds its indexed lemma term.
				if (!wc.regularTokens.contains(nonLemma)) {
					lemClauses.add(buildTokenQuery(wc.clauseList, field, text, lemma, subWords, syns));
				}
			}
			// If every lemma was skipped, an OR with no clauses is still reported and added.
			ExtSpanQuery lemQuery = buildOrQuery(lemClauses);
			handler.handleLemmaQueryCreated(lemQuery);
			clauses.add(lemQuery);
		}


		
		// Each subword token is tokenized again, and its pieces are deduplicated by regular form
		// through subsubTokens. The pieces are joined in one OR per token, and all those ORs are
		// combined by ExtSpanAllNearQuery with distance 0.
		if (subWords && !wc.subTokens.isEmpty()) {
			ExtSpanQuery[] subQueries = new ExtSpanQuery[wc.subTokens.size()];
			int i=0;			
			for (String text : wc.subTokens) {
				List<TToken> tokens = tokenize(text);
				for(TToken token : tokens) {
					text = normalize(token);
					String regText = TokenizationUtils.makeRegularForm(text);
					if (wc.subsubTokens.add(regText)) {
						wc.subClauses.add(buildTokenQuery(wc.clauseList, field, text, false, true, syns));
					}
				}
				wc.subsubTokens.clear();
				// Passing true empties subClauses after copying, so the next subword token starts
				// with an empty list.
				subQueries[i] = buildOrQuery(wc.subClauses, true);
				i++;
			} 
			ExtSpanQuery subQuery = new ExtSpanAllNearQuery(subQueries, 0, false).optimize(false);
			handler.handleSubwordQueryCreated(subQuery, subQueries);
			clauses.add(subQuery);
		}

		return buildOrQuery(clauses);
	}

	public List<TToken> tokenize(String tokenText) {
		return tokenize(tokenText, tokParams, true);
	}

	public List<TToken> tokenize(String tokenText, TokenizationParams tokenizationParams, boolean useInternalLanguages) {
		if (useInternalLanguages && this.languages != null && this.languages.length != 0) {
			List<TToken> result = new LinkedList<TToken>();
			// Being a set, this drops duplicate tokens and keeps no order. It is filled inside the
			// language loop and not cleared between languages.
			Set<TToken> interimTokens = new HashSet<TToken>();
			ResultHandler resultHandler = new ResultHandler() {

				public void addField(String name, String value) {
				}

				public void addToken(TToken token, int begin, int end) {
					interimTokens.add(token);
				}

				public void addXMLToken(XMLToken xmlToken) {
				}

				public void close() {
				}

				public void reset() {
				}
			};

			TokenizerPool pool = GlobalSystem.getSingleInstance().getRuntimeTokenizerPool();
			try {
				// The pooled tokenizer is released in the finally block even when processing
				// throws.
				Tokenizer casTok = pool.aquire(wrapper.getCollectionId());
				try { 
					for(String lang : this.languages) {
						if (lang != null) {
							TokenizerProcessInput tpi = new TokenizerProcessInput(tokenText, lang, null);
							casTok.process(resultHandler, tpi);
							TokenizationParams langTokParams = new TokenizationParams(false, wrapper.getCollectionId(), null, lang, null, null);
							for(TToken token : interimTokens) {
								TToken.Type type = token.getType();
								// Sentence and whitespace tokens carry no searchable text, so they
								// are not passed to the delegate tokenizer.
								if (TToken.Type.SENTENCE == type || TToken.Type.WHITESPACE == type) {
									continue;
								}
								result.addAll(tokenizer.tokenize(langTokParams, token));
							}
						}
					}
				} finally {
					pool.release(casTok);
				}
			} catch (TokenizerException e) {
			}
			// A TokenizerException is swallowed, so either a failure or an empty result falls back
			// to simple tokenization with the caller's params.
			if (result.isEmpty()) {
				result = simpleTokenize(tokenText, tokenizationParams);
			}
			return result;
		} else {
			return simpleTokenize(tokenText, tokenizationParams);
		}
	}
	
	private List<TToken> simpleTokenize(String tokenText, TokenizationParams tokenizationParams) {
		// The whole text becomes one ORIGINAL token, and the configured tokenizer splits it.
		TToken tok = TTokenUtils.newToken(tokenText, TToken.Type.ORIGINAL);
		return tokenizer.tokenize(tokenizationParams, tok);
	}

	public String normalize(CharSequence text) {
		return normalize(text, true);
	}

	public String normalize(CharSequence text, boolean slashUnescape) {
		// The two normalizers run in sequence, and both are reset afterwards so the next call
		// starts from empty buffers.
		String result = normalizer2.append(normalizer1.append(text)).toString();
		normalizer1.reset();
		normalizer2.reset();
		if (slashUnescape) {
			result = TextUtils.slashUnescape(result).toString();
		}
		return result;
	}
	
	public static ExtSpanQuery buildOrQuery(List<ExtSpanQuery> clauses) {
		return buildOrQuery(clauses, false);
	}
	
	public static ExtSpanQuery buildOrQuery(List<ExtSpanQuery> clauses, boolean clearClauses) {
		// The array is copied before the list may be cleared, so clearing does not change the
		// returned query.
		ExtSpanQuery[] clausesArray = clauses.toArray(new ExtSpanQuery[clauses.size()]);
		if (clearClauses) {
			clauses.clear();
		}
		return new ExtSpanOrQuery(clausesArray).optimize(false);
	}
	
	/**
	 * The searcher is created lazily. While no synonym index exists, every call asks the wrapper
	 * again and returns false.
	 */
	public boolean initSynSearcher() throws SiapiException {
		if (synSearcher == null) {
			IndexSearcher searcher = wrapper.getIndexSearcher(IndexDescriptor.IndexType.Synonym);
			if (searcher != null) {
				synSearcher = new SynonymIndexSearcher(searcher);
				return true;
			}
		}
		
		return synSearcher != null;
	}
	
	public ExtSpanQuery buildTokenQuery(List<ExtSpanQuery> clauseList, String field, String text, boolean normalForms, boolean subWords, boolean syns) throws SiapiException {
		// The caller's list is used as scratch: it is cleared here and emptied again by the final
		// buildOrQuery.
		clauseList.clear();

		assert(normalForms || subWords);
		
		String regularText = TokenizationUtils.makeRegularForm(text);
		
		if (normalForms) {
			// Lemma text gets no plain term, but under normalForms the indexed lemma term is
			// always added and reported to the handler.
			if (!TokenizationUtils.isLemma(text)) {
				clauseList.add(buildTermQuery(field, regularText));
			}
			clauseList.add(handleLemmaQuery(buildTermQuery(field, TokenizationUtils.makeIndexedLemma(regularText))));
		}
		
		if (subWords) {
			clauseList.add(buildSubQuery(field, regularText));
		}
		
		if (syns && initSynSearcher()) {
			String[] synonyms = synSearcher.getSynonyms(regularText);
			if (synonyms != null && synonyms.length > 0) {
				// normalForms is passed as both the regular and the lemma flag for the synonym
				// sub-queries.
				clauseList.add(buildSynQuery(field, synonyms, normalForms, normalForms, subWords));
			}
		}
		
		return buildOrQuery(clauseList, true);
	}
	
	public static ExtSpanQuery buildNgramWordQuery(String field, String text) {
		String regularText = TokenizationUtils.makeRegularForm(text);
		return buildTermQuery(field, TokenizationUtils.makeIndexedNgramWord(regularText));		
	}
	
	public ExtSpanQuery buildSynQuery(String field, String[] synonyms, boolean regular, boolean lemma, boolean subWords) throws SiapiException {
		List<ExtSpanQuery> clauses = new LinkedList<ExtSpanQuery>();
		List<ExtSpanQuery> subClauses = new LinkedList<ExtSpanQuery>();
		for (String syn : synonyms) {
			StringTokenizer sTok = new StringTokenizer(syn);
			while (sTok.hasMoreTokens()) {
				String token = normalize(sTok.nextToken());
				// Each whitespace-separated word of a synonym phrase runs through the full
				// buildQuery using synCollections. syns is false there, so expansion stops at one
				// level.
				subClauses.add(buildQuery(synCollections, field, token, true, regular, lemma, subWords, false /*syns*/));
			}  
			ExtSpanQuery[] nearClauses = subClauses.toArray(new ExtSpanQuery[subClauses.size()]);
			subClauses.clear();
			// The words of one synonym phrase are combined by ExtSpanAllNearQuery with distance 1,
			// then reported before they are ORed with the other synonyms.
			ExtSpanQuery nearQuery = new ExtSpanAllNearQuery(nearClauses, 1, false).optimize(false);
			handler.handleInternalMultiSynQueryCreated(nearQuery, nearClauses);
			
			clauses.add(nearQuery);
		}
		
		ExtSpanQuery synQuery = buildOrQuery(clauses);
		handler.handleSynQueryCreated(synQuery);
		return synQuery;
	}

	
	public ExtSpanQuery buildSubQuery(String field, String text) throws SiapiException {
		// Matches either the indexed subword term or the subword lemma term, and only the lemma
		// term is reported to the handler.
		return new ExtSpanOrQuery(new ExtSpanQuery[] {
				buildTermQuery(field, TokenizationUtils.makeIndexedSubWord(text)),
				handleLemmaQuery(buildTermQuery(field, TokenizationUtils.makeIndexedSubWordLemma(text)))
		}).optimize(false);
	}

	public static ExtSpanQuery buildTermQuery(String field, String text) {
		return buildTermQuery(field, text, false);
	}
	
	/**
	 * With addNgramWordQuery set, the term is ORed with its n-gram word term, and that OR is not
	 * optimized.
	 */
	public static ExtSpanQuery buildTermQuery(String field, String text, boolean addNgramWordQuery) {
		ExtSpanQuery result = new ExtSpanTermQuery(new Term(field, text));
		if (addNgramWordQuery) { 
			result = new ExtSpanOrQuery(new ExtSpanQuery[] {
					result, new ExtSpanTermQuery(new Term(field, TokenizationUtils.makeIndexedNgramWord(text)))
			});
		}
		return result;
	}
	
	/**
	 * The handler sees single lemma terms through this path and also the aggregated lemma OR from
	 * buildQuery, both through the same callback.
	 */
	private ExtSpanQuery handleLemmaQuery(ExtSpanQuery query) throws SiapiException {
		handler.handleLemmaQueryCreated(query);
		return query;
	}
	
	public SynonymIndexSearcher getSynSearcher() {
		return synSearcher;
	}
}
