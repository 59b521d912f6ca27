package com.ibm.team.social.lotus.connections;

/**
 * Plain holder for an Atom category's scheme, term and label, plus a separate category value.
 * Fields start null, and setters store whatever they are given without checks.
 */
public class EntryCategory {

	private String _schemeField;
	private String _termField;
	private String _labelField;
	private String _categoryField;

	/**
	 * /// Gets or sets the scheme.
	 * 
	 * @value The scheme.
	 */
	public final String getscheme() {
		return _schemeField;
	}

	public final void setscheme(String value) {
		_schemeField = value;
	}

	/**
	 * /// Gets or sets the term.
	 * 
	 * @value The term.
	 */
	public final String getterm() {
		return _termField;
	}

	public final void setterm(String value) {
		_termField = value;
	}

	/**
	 * /// Gets or sets the label.
	 * 
	 * @value The label.
	 */
	public final String getlabel() {
		return _labelField;
	}

	public final void setlabel(String value) {
		_labelField = value;
	}

	/**
	 * /// Please refer to the Atom specification for more details.
	 * 
	 * @value The category.
	 */
	public final String getcategory() {
		return _categoryField;
	}

	public final void setcategory(String value) {
		_categoryField = value;
	}

}
