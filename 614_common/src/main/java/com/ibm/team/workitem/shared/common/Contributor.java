/*
 * Represents a user as an Item that also carries a user id, a location URI and a web URI, each set
 * after construction. Equality comes from Item, so the item id and the label decide it.
 */
package com.ibm.team.workitem.shared.common;

public class Contributor extends Item {

	public native static Contributor getAuthenticatedContributor();

	public Contributor(String itemId, String name) {
		super(itemId, name);
	}

	public String getUserId() {
		return this._userId;
	}

	public String getLocationUri() {
		return this._locationUri;
	}

	public String getWebUri() {
		return this._webUri;
	}

	public void setUserId(String userId) {
		this._userId = userId;
	}

	public void setLocationUri(String locationUri) {
		this._locationUri = locationUri;
	}

	public void setWebUri(String webUri) {
		// Also stores the value as the inherited handle URL, so getUrl returns the web URI.
		this.setUrl(webUri);
		this._webUri = webUri;
	}

	private String _name;

	private String _userId;

	private String _locationUri;

	private String _webUri;

	public boolean equals(Object o) {
		if (o == null || !(o instanceof Contributor)) {
			return false;
		} else {
			return super.equals(o);
		}
	}
}
