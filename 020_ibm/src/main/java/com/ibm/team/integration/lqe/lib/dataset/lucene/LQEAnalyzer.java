/*
 * Builds the Lucene token pipeline for text analysis and picks one of two filter chains by the
 * language of the configured locale. Japanese text goes through morphological tokenization in
 * search mode, base-form and part-of-speech stop filtering, ICU folding, stopword removal,
 * katakana stemming and lowercasing. Every other language goes through standard tokenization,
 * English possessive removal, lowercasing, the PunctuationFilter, Porter stemming, the
 * MultiCharacterFilter and three folding filters. The mode and umlaut flag given at construction
 * affect only the expansion value handed to MultiCharacterFilter in the non-Japanese chain.
 */
package com.ibm.team.integration.lqe.lib.dataset.lucene;

import java.io.Reader;
import java.util.Locale;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.StopFilter;
import org.apache.lucene.analysis.en.EnglishPossessiveFilter;
import org.apache.lucene.analysis.en.PorterStemFilter;
import org.apache.lucene.analysis.icu.ICUFoldingFilter;
import org.apache.lucene.analysis.ja.JapaneseAnalyzer;
import org.apache.lucene.analysis.ja.JapaneseBaseFormFilter;
import org.apache.lucene.analysis.ja.JapaneseKatakanaStemFilter;
import org.apache.lucene.analysis.ja.JapanesePartOfSpeechStopFilter;
import org.apache.lucene.analysis.ja.JapaneseTokenizer;
import org.apache.lucene.analysis.miscellaneous.ASCIIFoldingFilter;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.util.StopwordAnalyzerBase;
import org.apache.lucene.util.Version;

public class LQEAnalyzer extends StopwordAnalyzerBase {

	public enum Mode {
		INDEXING, QUERY
	};

	private Mode _mode;
	private Locale _locale;
	private boolean _expandUmlaut;

	public LQEAnalyzer(Mode mode, Locale locale, boolean expandUmlaut) {
		// The base class always receives the Japanese default stop set, whatever the locale; the
		// non-Japanese chain below adds no stop filter of its own.
		super(Version.LUCENE_43, JapaneseAnalyzer.getDefaultStopSet());
		_mode = mode;
		_locale = locale;
		_expandUmlaut = expandUmlaut;
	}

	@Override
	protected TokenStreamComponents createComponents(String fieldName,
			Reader reader) {
		// Only the language part is compared, so both ja and ja_JP select the Japanese chain; the
		// locale must be non-null.
		String locale = _locale.getLanguage();

		TokenStreamComponents ret = null;

		if (Locale.JAPANESE.getLanguage().equals(locale)) {

			// Arguments are no user dictionary, punctuation discarded, and SEARCH segmentation
			// mode.
			Tokenizer source = new JapaneseTokenizer(reader, null, true,
					JapaneseTokenizer.Mode.SEARCH);
			TokenStream result = new JapaneseBaseFormFilter(source);
			result = new JapanesePartOfSpeechStopFilter(true, result,
					JapaneseAnalyzer.getDefaultStopTags());
			result = new ICUFoldingFilter(result);
			result = new StopFilter(Version.LUCENE_43, result,
					JapaneseAnalyzer.getDefaultStopSet());
			result = new JapaneseKatakanaStemFilter(result);
			result = new LowerCaseFilter(Version.LUCENE_43, result);
			ret = new TokenStreamComponents(source, result);

		} else {

			// The tokenizer is passed separately to TokenStreamComponents so Lucene can reset it
			// with a new reader for each field.
			StandardTokenizer source = new StandardTokenizer(Version.LUCENE_43,
					reader);
			TokenStream result = new StandardFilter(Version.LUCENE_43, source);
			result = new EnglishPossessiveFilter(Version.LUCENE_43, result);
			result = new LowerCaseFilter(Version.LUCENE_43, result);
			result = new PunctuationFilter(result);
			result = new PorterStemFilter(result);
			// multi-character expansion mode: 1 when indexing, otherwise 4 or 2 depending on umlaut expansion
			int expansion = _mode == Mode.INDEXING ? 1
					: (_expandUmlaut ? 4 : 2);
			result = new MultiCharacterFilter(result, expansion);
			result = new ASCIIFoldingFilter(result);
			result = new NonLatinAccentFilter(result);
			result = new CombiningUnicodeFilter(result);
			ret = new TokenStreamComponents(source, result);
		}

		return ret;
	}
}
