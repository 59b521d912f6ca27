/*
 * Wraps a SAX attribute list so the three getValue lookups return values with placeholder keys
 * replaced from a wildcard map, while names, URIs, types, indexes and length pass straight
 * through. The map is held as given, not copied, so entries added to it later are seen.
 */
package com.ibm.team.lpa.app.templates.internal.xml;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.xml.sax.Attributes;

public class WildcardAwareAttributes implements Attributes {

	/**
	 * Quick pre-check: values without this character skip the map scan, which fits because all
	 * keys TemplateParser puts in the map start with it.
	 */
	private static final String WILDCARD_IDENTIFIER = "$"; //$NON-NLS-1$
	
	private final Attributes fAttributes;
	private final Map<String, String> fWildcards;
	
	public WildcardAwareAttributes(Attributes atributes, Map<String, String> wildcards) {
		this.fAttributes = atributes;
		this.fWildcards = wildcards;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.Attributes#getIndex(java.lang.String)
	 */
	@Override
	public int getIndex(String qName) {
		return fAttributes.getIndex(qName);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.Attributes#getIndex(java.lang.String, java.lang.String)
	 */
	@Override
	public int getIndex(String uri, String localName) {
		return fAttributes.getIndex(uri, localName);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.Attributes#getLength()
	 */
	@Override
	public int getLength() {
		return fAttributes.getLength();
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.Attributes#getLocalName(int)
	 */
	@Override
	public String getLocalName(int index) {
		return fAttributes.getLocalName(index);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.Attributes#getQName(int)
	 */
	@Override
	public String getQName(int index) {
		return fAttributes.getQName(index);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.Attributes#getType(int)
	 */
	@Override
	public String getType(int index) {
		return fAttributes.getType(index);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.Attributes#getType(java.lang.String)
	 */
	@Override
	public String getType(String qName) {
		return fAttributes.getType(qName);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.Attributes#getType(java.lang.String, java.lang.String)
	 */
	@Override
	public String getType(String uri, String localName) {
		return fAttributes.getType(uri, localName);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.Attributes#getURI(int)
	 */
	@Override
	public String getURI(int index) {
		return fAttributes.getURI(index);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.Attributes#getValue(int)
	 */
	@Override
	public String getValue(int index) {
		String value = fAttributes.getValue(index);
		return expandValue(value);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.Attributes#getValue(java.lang.String)
	 */
	@Override
	public String getValue(String qName) {
		return expandValue(fAttributes.getValue(qName));
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.Attributes#getValue(java.lang.String, java.lang.String)
	 */
	@Override
	public String getValue(String uri, String localName) {
		return expandValue(fAttributes.getValue(uri, localName));
	}

	/**
	 * Replaces each key found anywhere in the value by literal text substitution, not regex; with
	 * ${user} -> u1, "Owner ${user}" becomes "Owner u1", and an unknown placeholder such as
	 * ${other} stays as written. Replacements run in map iteration order, so a replacement text
	 * that itself contains another key may or may not be expanded.
	 */
	private String expandValue(String value) {
		// Null and empty values are returned unchanged.
		if (value == null || value.length() == 0)
			return value;
		
		if (!value.contains(WILDCARD_IDENTIFIER))
			return value;
		
		Set<Entry<String, String>> entries = this.fWildcards.entrySet();
		
		for (Entry<String,String> entry : entries) {
			if (value.contains(entry.getKey()))
				value = value.replace(entry.getKey(), entry.getValue());
		}
		return value;
	}
}
