/*
 * Holds a required href plus an optional relation, media type, language, title and length, and
 * renders them as an Atom link element, an RSS link element or a one-key JSON object. Setters can
 * change every field except the href, which is fixed at construction.
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.service.feed.IFeedLink;

class FeedLink implements IFeedLink {
	FeedLink(String href) {
		if (href == null) {
			throw new IllegalArgumentException("href must not be null"); //$NON-NLS-1$
		}
		_href = href;
	}

	//----- IFeedLink methods --------------------------------------------------------------------
	public void setRelation(Relation rel) {
		this._relation = rel;
	}

	public void setMediaType(String type) {
		this._type = type;
	}

	public void setLanguage(String lang) {
		this._lang = lang;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	public String getHref() {
		return this._href;
	}

	public String getLanguage() {
		return this._lang;
	}

	public String getLength() {
		return this._length;
	}

	public String getMediaType() {
		return this._type;
	}

	public Relation getRelation() {
		return this._relation;
	}

	public String getTitle() {
		return this._title;
	}

	public void setLength(String length) {
		this._length = length;
	}

	//-----------------------------------------------------------------------------------------
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		FeedLink rhs = (FeedLink) obj;

		// Equality is href plus relation, with two null relations counting as equal; hashCode uses
		// only the href, so equal links always hash alike.
		if (!this._href.equals(rhs._href)) {
			return false;
		}
		if (this._relation == null && rhs._relation == null) {
			return true;
		}
		if (this._relation != null && rhs._relation != null) {
			return this._relation.equals(rhs._relation);
		}
		return false;
	}
	public int hashCode() {
		return this._href.hashCode();
	}
	public String toString() {
		return XMLFormatter.format(toAtom());
	}

	String toAtom() {
		StringBuffer buf = new StringBuffer(256);
		buf.append("<link "); //$NON-NLS-1$
		// Attributes appear only when set and in this fixed order, with href last, and only the
		// href goes through FeedUtils.quote; with relation R and href h the result is <link
		// rel="R" href="h" />, the relation written through its toString.
		if (_relation != null) {
			buf.append(String.format("rel=\"%s\" ", _relation)); //$NON-NLS-1$
		}
		if (_type != null) {
			buf.append(String.format("type=\"%s\" ", _type)); //$NON-NLS-1$
		}
		if (_lang != null) {
			buf.append(String.format("hreflang=\"%s\" ", _lang)); //$NON-NLS-1$
		}
		if (_title != null) {
			buf.append(String.format("title=\"%s\" ", _title)); //$NON-NLS-1$
		}
		if (_length != null) {
			buf.append(String.format("length=\"%s\" ", _length)); //$NON-NLS-1$
		}
		buf.append(String.format("href=\"%s\" ", FeedUtils.quote(_href))); //$NON-NLS-1$
		buf.append("/>"); //$NON-NLS-1$
		return buf.toString();
	}

	/**
	 * RSS carries only the quoted href; relation, type and the other attributes are dropped.
	 */
	String toRSS() {
		StringBuffer buf = new StringBuffer(256);
		buf.append("<link>"); //$NON-NLS-1$
		buf.append(FeedUtils.quote(_href));
		buf.append("</link>"); //$NON-NLS-1$
		return buf.toString();
	}

	/**
	 * The caller picks the key; FeedPerson passes "url" so the href can be merged into its image
	 * object.
	 */
	JSONObject toActivityStream(String key) {
		if (key == null) {
			throw new IllegalArgumentException("elementName must not be null"); //$NON-NLS-1$
		}
		JSONObject result = new JSONObject();
		result.put(key, _href);
		return result;
	}

	private final String _href;
	private Relation _relation;
	private String _type;
	private String _lang;
	private String _title;
	private String _length;
}
