/*
 * Builds the Lucene token streams used for analysis from an Options object that holds the
 * language, an optional CJK analyzer, the stemmer mode and several flags. Chinese and Japanese go
 * to the supplied CJK analyzer or to the bundled SmartChinese and Japanese analyzers. In
 * newWordSpliter every other language runs through a filter chain: whitespace, non-alphanumeric,
 * multi-character, optional camel-case, lower-case, stop-word and optional stemming.
 * newSimpleWordSpliter splits other languages on whitespace only. When a CJK analyzer must consume
 * an existing TokenStream, TokenStreamReader turns it back into characters.
 * TokenStreamReaderFilter then forwards end, close and reset to both the analyzer stream and that
 * source.
 */
package com.ibm.team.fulltext.common.internal.analysis;

import com.ibm.team.repository.common.transport.InsecureProtocolException;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.analysis.ja.JapaneseAnalyzer;
import org.apache.lucene.analysis.ja.JapaneseTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.tartarus.snowball.SnowballProgram;
import org.tartarus.snowball.ext.EnglishStemmer;
import org.tartarus.snowball.ext.FrenchStemmer;
import org.tartarus.snowball.ext.German2Stemmer;
import org.tartarus.snowball.ext.HungarianStemmer;
import org.tartarus.snowball.ext.PortugueseStemmer;
import org.tartarus.snowball.ext.RussianStemmer;
import org.tartarus.snowball.ext.SpanishStemmer;
import org.tartarus.snowball.ext.TurkishStemmer;

public class WordSpliter {
	
	/**
	 * Keys are the codes Locale.getLanguage() returns; entries are added only in the static block
	 * below.
	 */
	private static Map<String, Language> Languages = new HashMap<String, WordSpliter.Language>();
	
	static {
		Languages.put(Locale.CHINESE.getLanguage(), Language.CHINESE);
		Languages.put(Locale.ENGLISH.getLanguage(), Language.ENGLISH);
		Languages.put(Locale.FRENCH.getLanguage(), Language.FRENCH);
		Languages.put(Locale.GERMAN.getLanguage(), Language.GERMAN);
		Languages.put("hu", Language.HUNGARIAN); //$NON-NLS-1$
		Languages.put(Locale.JAPANESE.getLanguage(), Language.JAPANESE);
		Languages.put(Locale.KOREAN.getLanguage(), Language.KOREAN);
		Languages.put("pl", Language.POLISH); //$NON-NLS-1$
		Languages.put("pt", Language.PORTUGUESE); //$NON-NLS-1$
		Languages.put("ru", Language.RUSSIAN); //$NON-NLS-1$
		Languages.put("es", Language.SPANISH); //$NON-NLS-1$
		Languages.put("tr", Language.TURKISH); //$NON-NLS-1$
	}
	
	/**
	 * Lookup is exact, e.g. "en" gives ENGLISH while "EN", "en_US" or null give UNKNOWN.
	 */
	public static Language languageFrom(String language) {
		Language result = Languages.get(language);
		if (result == null)
			return Language.UNKNOWN;
		return result;
	}
	
	public static enum Language {
		CHINESE,
		ENGLISH,
		FRENCH,
		GERMAN,
		HUNGARIAN,
		JAPANESE,
		KOREAN,
		POLISH,
		PORTUGUESE,
		RUSSIAN,
		SPANISH,
		TURKISH,
		UNKNOWN;
	}
	
	/**
	 * ON picks a Snowball stemmer by language, LEGACY applies LegacyPorterStemFilter whatever the
	 * language, OFF adds no stemming.
	 */
	public static enum Stemmer {
		ON,
		OFF,
		LEGACY;
	}
	
	/**
	 * Only Chinese and Japanese get real analysis here; every other language just splits the
	 * reader at whitespace, with no lower-casing, stop words or stemming.
	 */
	public static TokenStream newSimpleWordSpliter(Reader reader, Options options) {
		switch(options.language) {
			case CHINESE: 
				if (options.cjkAnalyzer!=null) 
					return jfsCJKTokenizer(reader, options.cjkAnalyzer);
				return chineseTokenizer(reader);
			case JAPANESE: 
				if (options.cjkAnalyzer!=null) 
					return jfsCJKTokenizer(reader, options.cjkAnalyzer);
				return japaneseTokenizer(reader);
		}
		Analyzer analyzer = new WhitespaceAnalyzer();
		return analyzer.tokenStream(null, reader);
	}
	
	/**
	 * Unlike newSimpleWordSpliter this consumes an existing stream; its CJK branches re-read that
	 * stream as characters through TokenStreamReader.
	 */
	public static TokenStream newWordSpliter(TokenStream input, Options options) {
		switch(options.language) {
			case CHINESE: 
				if (options.cjkAnalyzer!=null) 
					return jfsCJKTokenizer(input, options.cjkAnalyzer);
				return chineseTokenizer(input);
			case JAPANESE: 
				if (options.cjkAnalyzer!=null) 
					return jfsCJKTokenizer(input, options.cjkAnalyzer);
				return japaneseTokenizer(input);
			default: return defaultTokenizer(input, options);
		}
	}

	/**
	 * The analyzer's stream is returned directly, without the TokenStreamReaderFilter wrapping the
	 * bundled Chinese and Japanese paths use.
	 */
	private static TokenStream jfsCJKTokenizer(TokenStream input, Analyzer cjkAnalyzer) {
		return jfsCJKTokenizer(new TokenStreamReader(input), cjkAnalyzer);
	}
	
	private static TokenStream jfsCJKTokenizer(Reader reader, Analyzer cjkAnalyzer) {
		return cjkAnalyzer.tokenStream(null, reader);
	}
	
	/**
	 * Defaults: no stemming, language UNKNOWN (so newWordSpliter takes defaultTokenizer), all
	 * flags false and no CJK analyzer.
	 */
	public static class Options {
		Stemmer useLanguageStemmer= Stemmer.OFF;
		boolean wildcardAware;
		boolean useCamelCase;
		boolean expandCamelCaseTokens;
		boolean isQueryAnalyser=false;
		Language language= Language.UNKNOWN;
		private Analyzer cjkAnalyzer;
		
		public void setWildcardAware(boolean wildcardAware) {
			this.wildcardAware= wildcardAware;
		}
		
		public void setUseCamelCase(boolean useCamelCase) {
			this.useCamelCase= useCamelCase;
		}

		public void setExpandCamelCaseTokens(boolean expandCamelCaseTokens) {
			this.expandCamelCaseTokens= expandCamelCaseTokens;
		}

		public void setUseLanguageStemmer(Stemmer useLanguageStemmer) {
			this.useLanguageStemmer=useLanguageStemmer;
		}
		
		public void setLanguage(Language language) {
			this.language=language;
		}
		
		/**
		 * Unrecognised codes become UNKNOWN through languageFrom, which routes text to the default
		 * chain.
		 */
		public void setLanguage(String language) {
			this.language=languageFrom(language);
		}
		
		public void setCJKAnalyzer(Analyzer cjkAnalyzer) {
			this.cjkAnalyzer=cjkAnalyzer;
		}
		
		public void setIsQueryAnalyser(boolean isQueryAnalyser) {
			this.isQueryAnalyser=isQueryAnalyser;
		}

		/*
		 * Replaces the current CJK analyzer with a new instance of the same class,
		 * created through its public constructor taking a stop word set.
		 */
		@SuppressWarnings("unchecked")
		public void useNewCJKAnalyzer() throws Exception {
			// Without a current analyzer nothing happens; the replacement is installed only if
			// construction succeeds.
			if ( cjkAnalyzer != null ) {
				Class analyzerClass = cjkAnalyzer.getClass();
				Constructor constructor = null;
				try {
					// getConstructor finds only a public constructor whose single parameter type
					// is exactly Set.
					constructor = analyzerClass.getConstructor(Set.class);
					// The empty set means the new analyzer is built with no stop words.
					Analyzer analyzer = (Analyzer)constructor.newInstance(Collections.emptySet());
					setCJKAnalyzer(analyzer);
				} catch (NoSuchMethodException e) {
					throw new NoSuchMethodException(e.getMessage());
				} catch (SecurityException e) {
					throw new SecurityException(e.getMessage(), e.getCause());
				} catch (InstantiationException e) {
					throw new InsecureProtocolException(e.getMessage(), e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalAccessException(e.getMessage());
				} catch (IllegalArgumentException e) {
					throw new IllegalArgumentException(e.getMessage(), e.getCause());
				} catch (InvocationTargetException e) {
					// Analyzer constructor threw an exception
					throw new InvocationTargetException(e, e.getMessage());
				}
			}
		}
		
	}

	/**
	 * Splitting runs before lower-casing so CamelCaseFilter still sees capitals; StopFilter runs
	 * after LowerCaseFilter so its case-sensitive lookup also catches "The"; stemming comes last,
	 * so stop words are matched unstemmed.
	 */
	public static TokenStream defaultTokenizer(TokenStream input, Options options) {
		//// white space
		WhiteSpaceSplitFilter whiteSpaceFilter = new WhiteSpaceSplitFilter(input);
		TokenStream splitFilter = new NonAlphaNumSplitFilter(whiteSpaceFilter, options.wildcardAware);
		
		MultiCharacterFilter multiCharacterFilter = new MultiCharacterFilter(splitFilter, options.isQueryAnalyser);
		TokenStream camelCaseFilter = multiCharacterFilter;
		if (options.useCamelCase)
			camelCaseFilter = new CamelCaseFilter(multiCharacterFilter, options.expandCamelCaseTokens);

		//// next we make the tokens lower case
		TokenStream lowerCaseFilter= new LowerCaseFilter(camelCaseFilter);
		TokenStream stopFilter = new StopFilter(lowerCaseFilter);
		// OFF has no case and falls through to the final return of the stop-word stream.
		switch (options.useLanguageStemmer) {
			case ON:
				SnowballProgram stemmer= null;
				switch (options.language) {
				case ENGLISH:
					stemmer= new EnglishStemmer();
					break;
				case FRENCH:
					stemmer= new FrenchStemmer();
					break;
				case GERMAN:
					stemmer= new German2Stemmer();
					break;
				case HUNGARIAN:
					stemmer= new HungarianStemmer();
					break;
				case PORTUGUESE:
					stemmer= new PortugueseStemmer();
					break;
				case RUSSIAN:
					stemmer= new RussianStemmer();
					break;
				case SPANISH:
					stemmer= new SpanishStemmer();
					break;
				case TURKISH:
					stemmer= new TurkishStemmer();
					break;
				default: break;
				}
				// Chinese, Japanese, Korean, Polish and UNKNOWN have no stemmer here, so ON leaves
				// them unstemmed.
				if (stemmer==null)
					return stopFilter;
				return new PorterStemFilter(stopFilter, stemmer);
			case LEGACY:
				return new LegacyPorterStemFilter(stopFilter);
		}
		return stopFilter;
	}

	private static TokenStream japaneseTokenizer(TokenStream input) {
		TokenStreamReader reader = new TokenStreamReader(input);
		return japaneseTokenizer(reader);
	}

	private static TokenStream japaneseTokenizer(Reader reader) {
		// No user dictionary, search segmentation mode, the analyzer's default stop words and no
		// part-of-speech stop tags.
		Analyzer analyzer= new JapaneseAnalyzer(null, JapaneseTokenizer.Mode.SEARCH, JapaneseAnalyzer.getDefaultStopSet(), Collections.EMPTY_SET);
		TokenStream stream = analyzer.tokenStream(null, reader);
		// The wrapper makes end, close and reset reach both this analyzer and the reader's source
		// stream.
		TokenStreamReaderFilter filter = new TokenStreamReaderFilter(stream, analyzer, reader);
		return filter;
	}

	private static TokenStream chineseTokenizer(TokenStream input) {
		TokenStreamReader reader = new TokenStreamReader(input);
		return chineseTokenizer(reader);
	}

	private static TokenStream chineseTokenizer(Reader reader) {
		Analyzer analyzer= new SmartChineseAnalyzer();
		TokenStream stream = analyzer.tokenStream(null, reader);
		TokenStreamReaderFilter filter = new TokenStreamReaderFilter(stream, analyzer, reader);
		// Chinese output passes through one more filter after the reader-aware wrapper.
		return new ChineseTokenizerWorkaroundFilter(filter);
	}
	
	/**
	 * Presents a TokenStream as a Reader that yields each term followed by one space, e.g. tokens
	 * "foo" and "bar" read as "foo bar ". tokenIndex is the index of the last character returned
	 * from the current term, or -1 between terms.
	 */
	private static class TokenStreamReader extends Reader {
		TokenStream input;
		int tokenIndex= -1;
		CharTermAttribute termAtt; 
		boolean resetCompleted;
		
		public TokenStreamReader(TokenStream input) {
			super();
			this.input= input;
			// Fetched once; the source updates this same attribute instance on every
			// incrementToken, so it always holds the current term.
			this.termAtt= (CharTermAttribute) input.getAttribute(CharTermAttribute.class);
		}
		
		@Override
		public int read() throws IOException {
			return nextChar();
		}
		
		@Override
		public int read(char[] cbuf, int off, int len) throws IOException {
			int read= 0;
			int end= off+len;
			// Lucene requires reset before the first incrementToken; only the bulk read triggers
			// it, and resetCompleted keeps it to one call.
			reset();
			for (int i= off; i < end; i++) {
				int c = nextChar();
				if (c != -1) {
					cbuf[i]= (char) c;
					read++;
				} else {
					// -1 is returned only when this call read nothing, so a partial buffer is
					// reported as a count before end of stream.
					if (read == 0) 
						return -1;
					break;
				}
			}
			return read;
		}
		
		private int nextChar() throws IOException {
			if (tokenIndex == -1) {
				if (!input.incrementToken())
					return -1;
			} else {
				// After the term's last character a single space is returned and the index
				// cleared, so the next call pulls a new token.
				if (tokenIndex==termAtt.length()-1) {
					tokenIndex=-1;
					return ' ';
				}
			}
			return termAtt.charAt(++tokenIndex);
		}
		
		@Override
		public void close() throws IOException {
			input.close();
		}
		
		public TokenStream getInput() {
			return input;
		}
		
		@Override
		public void reset() throws IOException {
			// The flag keeps the source from being reset twice when the wrapping filter's reset
			// and the first read both call this.
			if (!resetCompleted) {
				input.reset();
				resetCompleted = true;
			}
		}
		
	}
	
	/**
	 * Passes the analyzer's tokens through unchanged, extending end, close and reset to the
	 * analyzer and, if the reader is a TokenStreamReader, to the source stream behind it.
	 */
	private static class TokenStreamReaderFilter extends TokenFilter {
		private final Analyzer analyzer;
		private final Reader reader;
		protected TokenStreamReaderFilter(TokenStream stream, Analyzer analyzer, Reader reader) {
			super(stream);
			this.analyzer = analyzer;
			this.reader = reader;
		}
		
		@Override
		public boolean incrementToken() throws IOException {
			return input.incrementToken();
		}
		
		@Override
		public void end() throws IOException {
			input.end();
			if (reader instanceof TokenStreamReader) {
				((TokenStreamReader) reader).getInput().end();
			}
		}
		
		@Override
		public void close() throws IOException {
			input.close();
			// The analyzer is created per call in japaneseTokenizer and chineseTokenizer, so this
			// filter is the only place it gets closed.
			analyzer.close();
			if (reader instanceof TokenStreamReader) {
				((TokenStreamReader) reader).close();
			}
		}
		
		@Override
		public void reset() throws IOException {
			// The analyzer stream is reset first, then the source once through TokenStreamReader's
			// guarded reset.
			input.reset();
			if (reader instanceof TokenStreamReader) {
				((TokenStreamReader) reader).reset();
			}
		}
		
	}

}
