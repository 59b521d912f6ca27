/*
 * Builds the Lucene analysis chain that splits and normalizes text, choosing one of two filter
 * pipelines by the language of the configured locale. A Japanese locale gets morphological
 * tokenization with base-form, part-of-speech, stop-word and katakana normalization. Every other
 * language gets standard tokenization with possessive removal, Porter stemming and several folding
 * filters, ending with removal of combining marks. The mode and umlaut flag only change the number
 * handed to MultiCharacterFilter, so indexing and query analyzers share every other step.
 */
package com.ibm.team.jis.lqe.dataset.lucene;

import java.io.Reader;
import java.util.Locale;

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
	
	public static enum Mode
	{
 	   INDEXING,
	   QUERY  
	}
	
	private Mode _mode;
	private Locale _locale;
	private boolean _expandUmlaut;
	
	public LQEAnalyzer(Mode mode, Locale locale, boolean expandUmlaut)
	{
		// The Japanese default stop set is handed to the base class for every locale, but
		// createComponents does not read it back; the Japanese branch applies that set through its
		// own StopFilter, and the other branch has no stop filter.
		super(Version.LUCENE_43, JapaneseAnalyzer.getDefaultStopSet());
		_mode = mode;
		_locale = locale;
		_expandUmlaut = expandUmlaut;
	}
	
	/**
	 * Creates the token stream components for the configured locale.
	 *
	 * @return for Japanese, a JapaneseTokenizer with Japanese base form,
	 * part-of-speech, folding, stop word, katakana stem and lower case filters;
	 * otherwise a StandardTokenizer filtered with StandardFilter,
	 * EnglishPossessiveFilter, LowerCaseFilter, PunctuationFilter,
	 * PorterStemFilter, MultiCharacterFilter, ASCIIFoldingFilter,
	 * NonLatinAccentFilter and CombiningUnicodeFilter.
	 */
	@Override
	protected TokenStreamComponents createComponents(String fieldName, Reader reader) {
		final Tokenizer source;
		TokenStream result;
		TokenStreamComponents tsc = null;
		
		// Only the language part is compared, so ja_JP and plain ja both take the Japanese branch,
		// while any other language, whatever its country, takes the standard branch.
		final String current = _locale.getLanguage();
		
		if (Locale.JAPANESE.getLanguage().equals(current)) {
			// No user dictionary, punctuation tokens discarded, and SEARCH mode so long compounds
			// are also split into their shorter parts.
			source = new JapaneseTokenizer(reader, null, true, JapaneseTokenizer.Mode.SEARCH);
			result = new JapaneseBaseFormFilter(source);
			result = new JapanesePartOfSpeechStopFilter(true, result, JapaneseAnalyzer.getDefaultStopTags());
			result = new ICUFoldingFilter(result);
			result = new StopFilter(Version.LUCENE_43, result, JapaneseAnalyzer.getDefaultStopSet());
			result = new JapaneseKatakanaStemFilter(result);
			result = new LowerCaseFilter(Version.LUCENE_43, result);
			tsc = new TokenStreamComponents(source, result);
		}
		else {
			source = new StandardTokenizer(Version.LUCENE_43, reader);
			result = new StandardFilter(Version.LUCENE_43, source);
			result = new EnglishPossessiveFilter(Version.LUCENE_43, result);
			// Lowercasing runs before PorterStemFilter because that stemmer expects lower-case
			// input.
			result = new LowerCaseFilter(Version.LUCENE_43, result);
			result = new PunctuationFilter(result);
			result = new PorterStemFilter(result);
			// conversion mode: 1 when indexing, 4 when expanding umlauts, 2 otherwise
			result = new MultiCharacterFilter(result, _mode == Mode.INDEXING ? 1
					: _expandUmlaut ? 4 : 2);
			result = new ASCIIFoldingFilter(result);
			result = new NonLatinAccentFilter(result);
			// Runs last so any combining marks in U+0300 to U+036F still left after folding are
			// stripped; a token made only of such marks is skipped entirely. As for the mode
			// above: INDEXING always gives 1, QUERY with expandUmlaut true gives 4, QUERY with
			// false gives 2.
			result = new CombiningUnicodeFilter(result);
			tsc = new TokenStreamComponents(source, result);
		}
		
		return tsc;
	}
}
