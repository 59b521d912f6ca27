package com.ibm.team.jis.lqe.dataset.lucene;

import java.io.Reader;

import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.analysis.util.CharTokenizer;
import org.apache.lucene.util.Version;

public final class LQEWhitespaceTokenizer extends CharTokenizer {
	
	WhitespaceTokenizer whitespaceTokenizer;
	
	 /**
	  * Construct a new tokenizer that splits on whitespace and underscores.
	  *
	  * @param version
	  * Lucene version to match
	  * @param in
	  * the input to split up into tokens
	  */
	  public LQEWhitespaceTokenizer(Version version, Reader in) {
	    super(version, in);
	  }
	
	  /**
	   * Collects only characters which do not satisfy
	   * {@link Character#isWhitespace(int)} and are not underscores.
	   */
	  @Override
	  protected boolean isTokenChar(int c) {
	    // Underscores separate tokens as well, so "foo_bar" yields "foo" and "bar". Runs of
	    // separators produce no empty tokens.
	    return !Character.isWhitespace(c) && c != '_';
	  }
	
}
