/*
 * Builds Lucene token streams for full-text fields, picking a chain of filters by field name. For
 * the name, content and wildcard-aware content fields, each line from SplitLinesTokenizer is
 * tested against regular expressions that plugins register through the "tokenizer" extension
 * point. A matching line is handed to a pooled ILineTokenizer, and the result then goes through
 * WordSpliter and a LengthFilter. The extension listener methods keep the pattern maps in step
 * with the registry. Options come from the indexing language, the CJK analyzer and the stemmer
 * setting. A thread-local language override is read only when components are built, so it must be
 * set before the stream is requested.
 */
package com.ibm.team.fulltext.common.internal.analysis;

import com.ibm.team.fulltext.common.ArtifactToken;
import com.ibm.team.fulltext.common.ILineTokenizer;
import com.ibm.team.fulltext.common.internal.analysis.WordSpliter.Language;
import com.ibm.team.fulltext.common.internal.analysis.WordSpliter.Options;
import com.ibm.team.fulltext.common.internal.analysis.WordSpliter.Stemmer;
import com.ibm.team.fulltext.common.internal.index.IIndexingLanguage;
import com.ibm.team.fulltext.common.internal.index.IndexManagerImpl;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.miscellaneous.LengthFilter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public final class DelegatingAnalyzer extends Analyzer implements ExtensionRegistryReaderListener<Object> {
	/**
	 * getReusableComponents always returns null, so Analyzer calls createComponents on every
	 * tokenStream request. Storing is still passed on to the per-field strategy.
	 */
	private static class DelegatingReuseStrategy extends ReuseStrategy {
		private final ReuseStrategy fallbackStrategy;
		public DelegatingReuseStrategy(ReuseStrategy reuseStrategy) {
			this.fallbackStrategy = reuseStrategy;
		}
		
		@Override
		public TokenStreamComponents getReusableComponents(Analyzer analyzer, String fieldName) {
			return null;
		}

		@Override
		public void setReusableComponents(Analyzer analyzer, String fieldName, TokenStreamComponents components) {
			fallbackStrategy.setReusableComponents(analyzer, fieldName, components);
		}
	}
	
	public static final String CONTENT_WILDCARD_AWARE = "com.ibm.team.fulltext.service.internal.analysis.DelegatingAnalyzer.ContentWildcardAware"; //$NON-NLS-1$
	private static final String TOKENIZER_EXTENSION_POINT = "tokenizer"; //$NON-NLS-1$
	private static final String TOKENIZER_PATTERN = "pattern"; //$NON-NLS-1$
	private static final String PATTERN_VALUE = "value"; //$NON-NLS-1$
	/**
	 * Keyed by the pattern text, so a later extension that registers the same pattern replaces the
	 * earlier one.
	 */
	private final Map<String, IConfigurationElement> fTokenizers = new ConcurrentHashMap<String,IConfigurationElement>();
	/**
	 * Filled lazily, one pool per pattern, the first time a line matches that pattern; later
	 * streams reuse the pool.
	 */
	private final Map<String, TokenizerPool> fResolvedTokenizersCache = new ConcurrentHashMap<String, TokenizerPool>();
	private final Map<String, Pattern> fPatternCache = new ConcurrentHashMap<String, Pattern>();
	private final Log fLog;
	/**
	 * Consulted on every getOptions call; the default follows the JVM default locale at call time,
	 * not at construction.
	 */
	private IIndexingLanguage indexingLanguage;
	private Analyzer cjkAnalyzer = null;
	public boolean specialHandling = false;
	/**
	 * Per thread, so one thread's override does not change the language used by streams built on
	 * other threads.
	 */
	private ThreadLocal<Language> overridenLanguage = new ThreadLocal<Language>();
	private boolean isQueryAnalyser = false;

	/**
	 * Passed to Options only when getOptions is called with stemming true.
	 */
	private Stemmer useLanguageStemmer = Stemmer.LEGACY;
	
	public DelegatingAnalyzer() {
		this(false);
	}

	/**
	 * Reads the IndexManagerImpl singleton only if it exists; otherwise cjkAnalyzer stays null and
	 * specialHandling false. The listener is added before start so that extensions reported during
	 * start reach handleExtensionAdded.
	 */
	public DelegatingAnalyzer(boolean isQueryAnalyser) {
		super(new DelegatingReuseStrategy(PER_FIELD_REUSE_STRATEGY));
		this.isQueryAnalyser = isQueryAnalyser;
		this.fLog = LogFactory.getLog("com.ibm.team.fulltext.common"); //$NON-NLS-1$
		if(IndexManagerImpl.getInstance()!=null && IndexManagerImpl.getInstance().getCJKAnalyzer() != null){			
			IndexManagerImpl indexManager = IndexManagerImpl.getInstance();
			cjkAnalyzer = indexManager.getCJKAnalyzer(); 	
		}
	
		if(IndexManagerImpl.getInstance()!=null){
			IndexManagerImpl indexManager = IndexManagerImpl.getInstance();
			specialHandling = indexManager.isSpecialHandling(); 	
		}
		
		this.indexingLanguage = new IIndexingLanguage(){
			@Override
			public String getLanguage() {
				return Locale.getDefault().getLanguage();
			}
		};
		//Start a reader of the tokenizer extension point
		ExtensionRegistryReader<Object> extensionReader = new ExtensionRegistryReader<Object>("com.ibm.team.fulltext.common", TOKENIZER_EXTENSION_POINT) {}; //$NON-NLS-1$
		extensionReader.addListener(this);
		extensionReader.start();
	}

	/**
	 * Each pattern child is compiled as soon as it is added, so an invalid expression fails here
	 * rather than during analysis.
	 */
	public void handleExtensionAdded(IConfigurationElement element, Object descriptor) throws Exception {
		final IConfigurationElement[] patterns = element.getChildren(TOKENIZER_PATTERN);
		for (final IConfigurationElement pattern : patterns) {
			String patternValue = pattern.getAttribute(PATTERN_VALUE);
			fTokenizers.put(patternValue, element);
			fPatternCache.put(patternValue, Pattern.compile(patternValue));
		}
	}
	
	/**
	 * Drops the pattern from both maps, so streams built afterwards no longer test lines against
	 * it.
	 */
	public void handleExtensionRemoved(IConfigurationElement element, Object descriptor) throws Exception {
		final IConfigurationElement[] patterns = element.getChildren(TOKENIZER_PATTERN);
		for (final IConfigurationElement pattern : patterns) {
			String patternValue = pattern.getAttribute(PATTERN_VALUE);
			fTokenizers.remove(patternValue);
			fPatternCache.remove(patternValue);
		}
	}

	public void handleBundleStarted(String bundleSymbolicName, List<IConfigurationElement> elements, List<Object> descriptors) throws Exception {
		//ignore
	}

	public void handleBundleStopped(String bundleSymbolicName, List<IConfigurationElement> elements, List<Object> descriptor) throws Exception {
		//ignore
	}
	
	@Override
    protected TokenStreamComponents createComponents(String fieldName) {
		if ( "_name".equals(fieldName) ) { //$NON-NLS-1$
			return createStandardStreamTokenizer(false);
		} else if ("_tags".equals(fieldName)) { //$NON-NLS-1$
			return tokenizeTags();
		} else if ( "_content".equals(fieldName) ) { //$NON-NLS-1$
			return createStandardStreamTokenizer(false);
		} else if (DelegatingAnalyzer.CONTENT_WILDCARD_AWARE.equals(fieldName)) {
			return createStandardStreamTokenizer(true);
		} else if ( "_meta".equals(fieldName) ) { //$NON-NLS-1$
			return tokenizeMeta();
		} else {
			throw new UnsupportedOperationException(NLS.bind(Messages.getString("DelegatingAnalyzer.ERROR_UNSUPPORTED_FIELD"), fieldName)); //$NON-NLS-1$
		}
    }
	
	/**
	 * Tags get no stemming and no camel-case splitting, unlike content. The length filter keeps
	 * terms of 0 to 30000 characters.
	 */
	private TokenStreamComponents tokenizeTags() {
		SplitLinesTokenizer lineTokenizer = new SplitLinesTokenizer();	
		TokenStream tokenStream = WordSpliter.newWordSpliter(lineTokenizer,getOptions(false));		
		tokenStream = new LengthFilter(tokenStream, 0, 30000);
		return new TokenStreamComponents(lineTokenizer, tokenStream);
	}
	
	/**
	 * Metadata uses stemming and camel-case splitting but never consults the registered pattern
	 * tokenizers.
	 */
	private TokenStreamComponents tokenizeMeta() {
		SplitLinesTokenizer lineTokenizer = new SplitLinesTokenizer();
		
		Options options = getOptions(true);
		options.setUseCamelCase(true);
		TokenStream tokenStream = WordSpliter.newWordSpliter(lineTokenizer,options);
		tokenStream = new LengthFilter(tokenStream, 0, 30000);
		return new TokenStreamComponents(lineTokenizer, tokenStream);
	}

	private TokenStreamComponents createStandardStreamTokenizer(final boolean wildcardAware) {
		SplitLinesTokenizer lineTokenizer = new SplitLinesTokenizer();
	    // A live view of the concurrent map, read each time a line is split.
	    final Set<Map.Entry<String, Pattern>> patternEntries = fPatternCache.entrySet();
	    SplitTokenFilter delegatingPatternTokenizer = new SplitTokenFilter(lineTokenizer) {
			protected void splitToken(ArtifactAttribute lineToken) {
				String lineStr = lineToken.term();
				boolean hasMatchingTokenizer = false;
				// Every pattern that matches contributes tokens, so one line can be tokenized by
				// several tokenizers and all their tokens are queued.
				for(final Map.Entry<String, Pattern> patternEntry : patternEntries) {
					try {
						final String patternValue = patternEntry.getKey();
						final Pattern pattern = patternEntry.getValue();
						boolean isMatching = false;
						try {
							// find() succeeds if the pattern occurs anywhere in the line; a
							// whole-line match is not required.
							isMatching = pattern.matcher(lineStr).find();
						}
						catch (StackOverflowError soe) {
							// a pattern too complex for this line is treated as matching
							isMatching = true;
						}
						if(isMatching) {
							TokenizerPool tokenizerPool = fResolvedTokenizersCache.get(patternValue);
							if(tokenizerPool == null) {
								IConfigurationElement configElement = fTokenizers.get(patternValue);
								tokenizerPool = new TokenizerPool(configElement);
								fResolvedTokenizersCache.put(patternValue, tokenizerPool);
							}
							// A null tokenizer means this pattern adds nothing; if no other
							// pattern succeeds, the raw line is queued below.
							ILineTokenizer tokenizer = tokenizerPool.getTokenizer();						
							if(tokenizer != null){
								try {
									tokenizer.tokenize(lineToken.toToken());
									ArtifactToken t = null;
									while( (t = tokenizer.next()) != null ){
										addToQueue(t);
									}
									hasMatchingTokenizer = true;
								}
								finally {
									// Returned in finally so the pool gets its tokenizer back even
									// when tokenizing throws an IOException.
									tokenizerPool.returnTokenizer(tokenizer);
								}
							}
						}
					} catch (CoreException e) {
						DelegatingAnalyzer.this.fLog.error(Messages.getString("DelegatingAnalyzer.ERROR_LOADING_TOKENIZER"), e); //$NON-NLS-1$
					} catch (IOException e) {
						DelegatingAnalyzer.this.fLog.error(Messages.getString("DelegatingAnalyzer.ERROR_READING_TEXT_FROM_TOKENIZER"), e); //$NON-NLS-1$
					}
				}
				// Either no pattern matched or none produced output, so the whole line goes on to
				// WordSpliter unchanged.
				if(!hasMatchingTokenizer) {
					addToQueue(lineToken);
				}
			}
		};
		final Options options = getOptions(true);
		// Read on the current thread when the components are built; a later setOverridenLanguage
		// does not affect a stream that already exists.
		Language overriden = overridenLanguage.get();
		if(overriden != null){
			options.setLanguage(overriden);
		}
		options.setWildcardAware(wildcardAware);
		options.setUseCamelCase(true);
		options.setExpandCamelCaseTokens(true);
		options.setIsQueryAnalyser(isQueryAnalyser);
		TokenStream tokenStream = WordSpliter.newWordSpliter(delegatingPatternTokenizer, options);
		tokenStream = new LengthFilter(tokenStream, 0, 30000);
		return new TokenStreamComponents(lineTokenizer, tokenStream);
	}

	
	public void setIndexingLanguage(IIndexingLanguage language) {
		this.indexingLanguage = language;
	}
	
	/**
	 * Passing null clears the override, and getOptions' indexing language is used again.
	 */
	public void setOverridenLanguage(String language) {
		this.overridenLanguage.set(language == null ? null : WordSpliter.languageFrom(language));	
	}

	/**
	 * Returns a new Options object on every call, so callers may change it without affecting
	 * others.
	 */
	public Options getOptions(boolean stemming) {
		Options options = new Options();
		options.setLanguage(indexingLanguage.getLanguage());
		options.setCJKAnalyzer(cjkAnalyzer);
		if(stemming){
			options.setUseLanguageStemmer(useLanguageStemmer);
		}
		return options;		
	}
	
	public Analyzer getCJKAnalyzer(){
		return cjkAnalyzer;
	}
	
	public void setCJKAnalyzer(Analyzer cjkAnalyzer){
		this.cjkAnalyzer = cjkAnalyzer;
	}
	
	public boolean isSpecialHandling() {
		return specialHandling;
	}
	
	public void setSpecialHandling(boolean specialHandling) {
		this.specialHandling = specialHandling;
	}
	
	public void setUseLanguageStemmer(Stemmer useLanguage){
		this.useLanguageStemmer = useLanguage;
	}
	
	public Stemmer getUseLanguageStemmer(){
		return useLanguageStemmer ;
	}
}
