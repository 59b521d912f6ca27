/*
 * Models a feed category with a required term and an optional scheme and label, and renders it as
 * an Atom or RSS category element. The constructor and setTerm both refuse a null term, so equals,
 * hashCode and the renderers can dereference it. A null scheme or label just leaves that attribute
 * out of the output.
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.service.feed.IFeedCategory;

/**
 *Note: Instances of FeedCategory are not immutable --- care must be
 *taken to provide synchronized access.
 *
 *FIXME: The field validation checks should be dispatched to the setter
 *methods.
 */
class FeedCategory implements IFeedCategory {

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.feed.IFeedCategory#setTerm(java.lang.String)
	 */
	public void setTerm(String term) {
		if (term == null)
			throw new IllegalArgumentException("term must not be null"); //$NON-NLS-1$

		this._term = term;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.feed.IFeedCategory#setScheme(java.lang.String)
	 */
	public void setScheme(String scheme) {
		this._scheme = scheme;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.feed.IFeedCategory#setLabel(java.lang.String)
	 */
	public void setLabel(String label) {
		this._label = label;
	}

	FeedCategory(String term, String scheme, String label) {

		if (term == null)
			throw new IllegalArgumentException("term must not be null"); //$NON-NLS-1$

		this._term = term;
		this._scheme = scheme;
		this._label = label;
	}

	/**
	 * @see com.ibm.team.repository.service.feed.IFeedCategory#getTerm()
	 */
	public String getTerm() {
		return this._term;
	}

	/**
	 * @see com.ibm.team.repository.service.feed.IFeedCategory#getScheme()
	 */
	public String getScheme() {
		return this._scheme;
	}

	/**
	 * @see com.ibm.team.repository.service.feed.IFeedCategory#getLabel()
	 */
	public String getLabel() {
		return this._label;
	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (obj == this)
			return true;

		if (getClass() != obj.getClass())
			return false;

		FeedCategory rhs = (FeedCategory) obj;

		// The term cannot be null, so this comparison cannot throw. Below, two null schemes count
		// as equal, while a null scheme never equals a non-null one. The label is ignored.
		if (!this._term.equals(rhs._term))
			return false;

		// Scheme is optional.
		if (this._scheme == null && rhs._scheme == null)
			return true;
		else if (this._scheme != null && rhs._scheme != null)
			return this._scheme.equals(rhs._scheme);
		else
			return false;
	}

	/**
	 * Only the term is hashed. This agrees with equals, because equal categories always share the
	 * same term.
	 */
	public int hashCode() {
		return this._term.hashCode();
	}

	public String toString() {
		return XMLFormatter.format(this.toAtom());
	}

	
	String toAtom() {
		StringBuffer buf = new StringBuffer(32);

		// An empty term produces an empty string instead of an element. For example, term "" with
		// scheme "s" renders as nothing.
		if (this._term.length() > 0) {
            buf.append("<category "); //$NON-NLS-1$

            buf.append(String.format("term=\"%s\" ", FeedUtils.quote(this._term))); //$NON-NLS-1$
			if (this._scheme != null)
				buf.append(String.format("scheme=\"%s\" ", FeedUtils.quote(this._scheme))); //$NON-NLS-1$
			if (this._label != null)
				buf.append(String.format("label=\"%s\" ", FeedUtils.quote(this._label))); //$NON-NLS-1$

			buf.append("/>"); //$NON-NLS-1$
		}

		return buf.toString();
	}
	
	String toRSS() {
		StringBuffer buf = new StringBuffer(32);

		// In RSS the scheme becomes the domain attribute and the quoted term becomes the element
		// text, and the label is not written. For example, term "bug" with scheme "s" gives a
		// category element with domain "s" around "bug".
		if (this._term.length() > 0) {
            buf.append("<category"); //$NON-NLS-1$

			if (this._scheme != null)
				buf.append(String.format(" domain=\"%s\"", FeedUtils.quote(this._scheme))); //$NON-NLS-1$

			buf.append(">"); //$NON-NLS-1$
            buf.append(FeedUtils.quote(this._term));
            buf.append("</category>"); //$NON-NLS-1$
		}

		return buf.toString();
	}	
	
	private String _term;

	private String _scheme;

	private String _label;
}
