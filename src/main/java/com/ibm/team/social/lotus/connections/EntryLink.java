package com.ibm.team.social.lotus.connections;

/**
 * Plain holder for a link's rel, type and href. Fields start null, and setters store values as
 * given without checks.
 */
public class EntryLink {

	private String _relField;
	private String _typeField;
	private String _hrefField;

	/**
	 * /// Gets or sets the rel.
	 * 
	 * @value The rel.
	 */
	public final String getRel() {
		return _relField;
	}

	public final void setRel(String value) {
		_relField = value;
	}

	/**
	 * /// Gets or sets the type.
	 * 
	 * @value The type.
	 */
	public final String getType() {
		return _typeField;
	}

	public final void setType(String value) {
		_typeField = value;
	}

	/**
	 * /// Gets or sets an href value.
	 * 
	 * @value The href.
	 */
	public final String getHref() {
		return _hrefField;
	}

	public final void setHref(String value) {
		_hrefField = value;
	}

}
