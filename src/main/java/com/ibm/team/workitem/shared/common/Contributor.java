package com.ibm.team.workitem.shared.common;

/**
 * A Contributor is used to describe the author of some object.
 */
public class Contributor extends Item {

	private String _name;
	private String _userId;
	private String _locationUri;
	private String _webUri;

	/**
	 * A new contributor counts as not archived until setArchived(true) is called.
	 */
	private boolean _isArchived = false;

	/**
	 * This body is supplied by the runtime, not written in Java.
	 */
	public static native Contributor getAuthenticatedContributor();

	/**
	 * Creates a new Contributor instance
	 * 
	 * @param itemId
	 *            The UUID of this object
	 * @param name
	 *            The human-readable name of this object
	 */
	public Contributor(String itemId, String name) {
		super(itemId, name);
	}

	/**
	 * The contributor's user id
	 * 
	 * @return The User ID attached to this contributor.
	 */
	public String getUserId() {
		return _userId;
	}

	/**
	 * The location URI of this contributor.
	 * 
	 * @return The location of this object.
	 */
	public String getLocationUri() {
		return _locationUri;
	}

	/**
	 * Returns the web uri of this user
	 * 
	 * @return The web uri of this contributor.
	 */
	public String getWebUri() {
		return _webUri;
	}

	/**
	 * Returns the isArchived flag.
	 * 
	 * @return true if the contributor has been archived.
	 */
	public boolean isArchived() {
		return _isArchived;
	}

	public void setUserId(String userId) {
		this._userId = userId;
	}

	public void setLocationUri(String locationUri) {
		this._locationUri = locationUri;
	}

	public void setWebUri(String webUri) {
		// The web URI is also stored as the item's URL, so both values change together.
		setUrl(webUri);
		this._webUri = webUri;
	}

	public void setArchived(boolean isArchived) {
		this._isArchived = isArchived;
	}

	/**
	 * Only another Contributor can be equal. Beyond that type check, equality is whatever Item
	 * defines.
	 */
	public boolean equals(Object that) {

		if ((that == null) || !(that instanceof Contributor)) {
			return false;
		}

		return super.equals(that);
	}
}
