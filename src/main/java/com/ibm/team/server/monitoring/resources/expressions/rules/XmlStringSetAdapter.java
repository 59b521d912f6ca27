package com.ibm.team.server.monitoring.resources.expressions.rules;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adapter for converting between a Set<String> and a comma-separated String so 
 * JaxB can store the set as a single xml value.
 *
 */
public class XmlStringSetAdapter extends XmlAdapter<String, Set<String>> {

	@Override
	public String marshal(Set<String> set) throws Exception {
		// Output order follows the set's iteration order.
		String result = "";
		for(Iterator<String> iterator = set.iterator(); iterator.hasNext(); ) {
			result += iterator.next();
			if(iterator.hasNext()) {
				result += ",";
			}
		}
		return result;
	}

	@Override
	public Set<String> unmarshal(String value) throws Exception {
		Set<String> values = new HashSet<String>();
		// StringTokenizer skips empty tokens, so "a,,b" yields {a, b} and an empty string yields
		// an empty set. Duplicate tokens collapse into one entry.
		StringTokenizer tokenizer = new StringTokenizer(value, ",");
		while(tokenizer.hasMoreTokens()) {
			values.add(tokenizer.nextToken());
		}
		return values;
	}

}
