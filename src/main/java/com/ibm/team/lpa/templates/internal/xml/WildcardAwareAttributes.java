package com.ibm.team.lpa.templates.internal.xml;

import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

/**
 * Wraps a SAX Attributes so that values read through any getValue overload come back with their
 * wildcards expanded. Names, types, URIs and indexes are passed through unchanged.
 */
public class WildcardAwareAttributes implements Attributes {

	private static final String WILDCARD_IDENTIFIER = "$";
	
	private final Attributes fAttributes;
	private final Map<String, String> fWildcards;

	/**
	 * Creates a new wildcard aware attributes.
	 * 
	 * <p>
	 *	Wildcard resolution happens in a way, that every attribute value gets checked against a wildcard map. If one of
	 * these wildcards appears in the attribute value <b>every</b> occurrence will be replaced by the wildcard value.
	 * </p>
	 * 
	 * @param attributes The {@link Attributes} which shall be wrapped, cannot be <code>null</code>
	 * @param wildcards The map containing all the wildcards and their corresponding replacement string,
	 * 		  cannot be <code>null</code>
	 */
	public WildcardAwareAttributes(Attributes attributes, Map<String, String> wildcards) {
		this.fAttributes = attributes;
		this.fWildcards = wildcards;
	}
	
	@Override
	public int getIndex(String qName) {
		return fAttributes.getIndex(qName);
	}

	@Override
	public int getIndex(String uri, String localName) {
		return fAttributes.getIndex(uri, localName);
	}

	@Override
	public int getLength() {
		return fAttributes.getLength();
	}

	@Override
	public String getLocalName(int index) {
		return fAttributes.getLocalName(index);
	}

	@Override
	public String getQName(int index) {
		return fAttributes.getQName(index);
	}

	@Override
	public String getType(int index) {
		return fAttributes.getType(index);
	}

	@Override
	public String getType(String qName) {
		return fAttributes.getType(qName);
	}

	@Override
	public String getType(String uri, String localName) {
		return fAttributes.getType(uri, localName);
	}

	@Override
	public String getURI(int index) {
		return fAttributes.getURI(index);
	}

	@Override
	public String getValue(int index) {
		return expandValue(fAttributes.getValue(index));
	}

	@Override
	public String getValue(String qName) {
		return expandValue(fAttributes.getValue(qName));
	}

	@Override
	public String getValue(String uri, String localName) {
		return expandValue(fAttributes.getValue(uri, localName));
	}

	/**
	 * Expands the given attribute value with all possible wildcards.
	 * 
	 * <p>
	 *	If the given value is 'null', or 'empty' or doesn't contain any wildcard identifiers ('$') the attributes
	 * doesn't get expanded at all.
	 * </p>
	 * 
	 * The resolution is done by replacing any wildcard, which is detected in the attribute value with the
	 * corresponding wildcard value. It does this for every wildcard identifier. This means that the restoration
	 * result depends on the order of wildcard identifiers! 
	 * 
	 * @param value The attribute value which should be expanded. Can be <code>null</code>
	 * 
	 * @return expanded value or the same value
	 */
	private String expandValue(String value) {
		// The '$' test is only a quick filter: values without it skip the map scan entirely. This
		// means a wildcard key that has no '$' is never applied to such a value.
		if( value != null && value.length() != 0 && value.contains(WILDCARD_IDENTIFIER)) {
			
			Set<Map.Entry<String, String>> entries = fWildcards.entrySet();
			
			// Entries are applied one after another in the map's iteration order, and each one
			// works on the result of the previous replacements. With {"$a" -> "$b", "$b" -> "x"},
			// the value "$a" becomes "x" only if "$a" is visited first; otherwise it stays "$b".
			for (Map.Entry<String, String> entry : entries) {
				if(value.contains(entry.getKey())) {
					// String.replace swaps every literal occurrence of the key; no regular
					// expression is involved.
					value = value.replace(entry.getKey(), entry.getValue());
					
				}
			}
		}
		return value;
	}
}
