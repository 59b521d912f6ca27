/*
 * Holds one name/value pair, which Feed.addAttribute creates, and renders it as a self-closing XML
 * element for RSS or Atom, passing both name and value through FeedUtils.quote.
 */
package com.ibm.team.repository.service.feed.internal;

public class FeedAttribute implements IFeedAttribute {
	
	private String name;
	private String value;

	public FeedAttribute(String name, String value) {
		// Null or empty names are refused, so every instance has a non-empty name; an empty value
		// is allowed, and only a null value is refused.
		if (name == null || name.isEmpty())
			throw new IllegalArgumentException(String.format("Internal error: illegal name '%s'", name)); //$NON-NLS-1$
		if (value == null)
			throw new IllegalArgumentException("Internal error: value must not be null"); //$NON-NLS-1$
		this.name = name;
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	
	public String getName() {
		return name;
	}
	
	public String toRSS() {
		return String.format("<Attribute name=\"%s\" value=\"%s\" />", FeedUtils.quote(this.getName()), FeedUtils.quote(this.getValue()));
	}
	
	public String toAtom() {
		if (this.getName().isEmpty())
			return "";
		else
			return String.format("<attribute name=\"%s\" value=\"%s\"/>", FeedUtils.quote(this.getName()), FeedUtils.quote(this.getValue()));
	}
	
	public String toString() {
		return String.format("%s=%s", this.name, this.value);
	}	
}
