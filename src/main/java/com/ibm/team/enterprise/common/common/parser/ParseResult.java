package com.ibm.team.enterprise.common.common.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Container to return results of parsing. Includes a HashMap of classifiers to returned objects
 * 
 * @see Parser
 */
public class ParseResult {

	public String classifier = null;
	public List<Object> results = new ArrayList<>();
	public Map<String, Object> map = new HashMap<>();

	public ParseResult() {
	}

	public ParseResult(Parser p) {
		this.classifier = p.classifier();
	}

	/**
	 * Every result goes into results. Only parsers with a classifier also go into map, and a
	 * repeated classifier overwrites, so map holds the last result under that name.
	 */
	public void add(Parser<?> parser, Object r) {
		String cl;
		results.add(r);
		if ((cl = parser.classifier()) != null) {
			map.put(cl, r);
		}
	}

	public void println() {
	}

	public Object get(String classifier) {
		// Returns null both for an unknown classifier and for one stored with a null result.
		return (map.containsKey(classifier)) ? map.get(classifier) : null;
	}
}
