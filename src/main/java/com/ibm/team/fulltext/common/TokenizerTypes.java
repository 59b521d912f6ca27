package com.ibm.team.fulltext.common;

/**
 * The tokenizers that can be applied for the search index.
 */
public enum TokenizerTypes {
	
	/**
	 * Values are kept in EnumSets, so a token records each tokenizer at most once.
	 */
	SPLIT_WHITESPACE,
	SPLIT_NON_ALPHANUM,
	EXPAND_CAMELCASE,
	
	NORMALIZE_EXPAND_MULTICHARACTER,
	
	LOWERCASE_TOKENS,
	FILTER_STOP_WORDS,
	PORTER_STEM_WORDS;
	
}
