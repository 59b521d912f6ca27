/*
 * Holds one sub-parameter value in several alternative shapes: a single value, a list of values,
 * keyword-to-value pairs, keyword-to-list pairs and keyword-to-nested-keyword maps. Every field
 * starts null, and each setter keeps the given reference rather than a copy, so a caller that
 * changes its collection afterwards changes this object too.
 */
package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.List;
import java.util.Map;

public class JclResultSubParm implements IJclResultSubParm {

	private String value;
	private List<String> values;
	private Map<String, String> keywords;
	private Map<String, List<String>> keywordValues;
	private Map<String, Map<String, String>> keywordKeywords;
	
	public JclResultSubParm() {

	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final List<String> getValues() {
		return values;
	}

	/**
	 * Treats null and empty alike, so getValues can still return null when this answers false.
	 */
	public final boolean hasValues() {
		if (this.values == null || this.values.isEmpty()) {
			return false;
		}
		return true;
	}

	public final void setValues(List<String> values) {
		this.values = values;
	}

	public final Map<String, String> getKeywords() {
		return keywords;
	}

	public final boolean hasKeywords() {
		if (this.keywords == null || this.keywords.isEmpty()) {
			return false;
		}
		return true;
	}

	public final void setKeywords(Map<String, String> keywords) {
		this.keywords = keywords;
	}

	public final Map<String, List<String>> getKeywordValues() {
		return keywordValues;
	}

	public final void setKeywordValues(Map<String, List<String>> keywordValues) {
		this.keywordValues = keywordValues;
	}
	
	public final Map<String, Map<String, String>> getKeywordKeywords() {
		return keywordKeywords;
	}
	
	public final void setKeywordKeywords(Map<String, Map<String, String>> keywordKeywords) {
		this.keywordKeywords = keywordKeywords;
	}
	
}
