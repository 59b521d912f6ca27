/*
 * Builds a feed person from a repository Contributor and renders it as an Atom person element, an
 * RSS element holding the email, or an Activity Streams JSON object. The constructor derives the
 * fields as it builds the person. Name and email are taken from the contributor, with empty
 * strings turned into null. A profile URI comes from the factory's createLink on "users/" plus the
 * user id. The uuid is the item id, and the image link points at the photo service when the
 * details carry a photo, or at a default image otherwise. FeedFactory.createPerson uses the
 * three-argument constructor when contributor details can be fetched and the two-argument one
 * otherwise.
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorDetails;
import com.ibm.team.repository.service.feed.IFeedPerson;

/**
 * Representation of a person in a feed.
 */
class FeedPerson implements IFeedPerson {
	FeedPerson() {
	}
	FeedPerson(FeedFactory factory, Contributor contributor) {
		this(factory, contributor, null);
	}
	/**
	 * A null contributor leaves every field null, so toAtom later returns an empty string for this
	 * person.
	 */
	FeedPerson(FeedFactory factory, Contributor contributor, ContributorDetails contributorDetails) {
		if (contributor == null) {
			this._name = null;
			this._email = null;
		} else {
			if (contributor.getName() != null && contributor.getName().length() > 0) {
				this._name = contributor.getName();
			} else {
				this._name = null;
			}
			if (contributor.getEmailAddress() != null && contributor.getEmailAddress().length() > 0) {
				this._email = contributor.getEmailAddress();
			} else {
				this._email = null;
			}
			if (contributor.getUserId() != null) {
				String userLink = "users/" + contributor.getUserId(); //$NON-NLS-1$
				// Without a factory the URI and image link stay null, since both are built by
				// createLink, which may rewrite them onto the public repository root.
				if (factory != null) {
					FeedLink link = (FeedLink) factory.createLink(userLink);
					this._uri = link.getHref();
				}
			}
			if (contributor.getItemId() != null) {
				this._uuid = contributor.getItemId().getUuidValue();
				if (factory != null) {
					String userImg = "web/com/ibm/team/repository/web/ui/internal/admin/users/images/no-photo.png"; //$NON-NLS-1$
					// The default image path is replaced only when details were supplied and hold
					// a photo; the photo URL is keyed by the contributor's item uuid.
					if (contributorDetails != null) {
						IContent picture = contributorDetails.getPhoto();
						if (picture != null) {
							userImg = "service/com.ibm.team.repository.service.internal.IMemberPhotoService?contributorItemId=" //$NON-NLS-1$
									+ this._uuid;
							this._imageLink = (FeedLink) factory.createLink(userImg);
						}
					}
					this._imageLink = (FeedLink) factory.createLink(userImg);
				}
			}
		}
	}

	//----------------------------------------------- IFeedPerson ----------------------------------------
	public void setName(String name) {
		this._name = name;
	}

	public String getName() {
		return this._name;
	}

	public void setEmail(String email) {
		this._email = email;
	}

	public String getEmail() {
		return this._email;
	}

	public void setUri(String uri) {
		this._uri = uri;
	}

	public String getUri() {
		return this._uri;
	}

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
		FeedPerson rhs = (FeedPerson) obj;

		// Identity rests on the name alone: two persons with null names are equal, and emails and
		// URIs never affect the result, matching hashCode below.
		if (this._name == null && rhs._name == null) {
			return true;
		}
		if (this._name != null && rhs._name != null) {
			return this._name.equals(rhs._name);
		}
		return false;
	}

	public int hashCode() {
		if (this._name == null) {
			return 0;
		}
		return this._name.hashCode();
	}

	public String toString() {
		return XMLFormatter.format(toAtom("unspecified")); //$NON-NLS-1$
	}

	String toAtom(String elementName) {
		if (elementName == null) {
			throw new IllegalArgumentException("elementName must not be null"); //$NON-NLS-1$
		}
		if (elementName.length() == 0) {
			throw new IllegalArgumentException("elementName must not have a length of zero"); //$NON-NLS-1$
		}
		StringBuffer buf = new StringBuffer(256);
		// A person without a name renders as nothing, not as an empty element.
		if (this._name == null) {
			return buf.toString();
		}
		buf.append(String.format("<%s>", elementName)); //$NON-NLS-1$
		buf.append(String.format("<name>%s</name>", FeedUtils.quote(_name))); //$NON-NLS-1$
		// The email is written only if it passes the shape check, so "a@b" is emitted while "@b"
		// or "a@" is silently left out.
		if (_email != null && isConformingEmailAddress(_email)) {
			buf.append(String.format("<email>%s</email>", FeedUtils.quote(_email))); //$NON-NLS-1$
		}
		if (_uri != null) {
			buf.append(String.format("<uri>%s</uri>", FeedUtils.quote(_uri))); //$NON-NLS-1$
		}
		buf.append(String.format("</%s>", elementName)); //$NON-NLS-1$
		return buf.toString();
	}

	// Accepts only addresses with at least one character before and after the first '@'
	private boolean isConformingEmailAddress(String addr) {
		// Only the first '@' is examined: for "x@" the length is 2 and the index 1 is not below 1,
		// so the address is rejected.
		int atIndex = addr.indexOf('@');
		if (atIndex < 0) {
			return false;
		}
		if (atIndex == 0) {
			return false;
		}
		if (atIndex >= addr.length() - 1) {
			return false;
		}
		return true;
	}

	String toRSS(String elementName) {
		if (elementName == null) {
			throw new IllegalArgumentException("elementName must not be null"); //$NON-NLS-1$
		}
		if (elementName.length() == 0) {
			throw new IllegalArgumentException("elementName must not have a length of zero"); //$NON-NLS-1$
		}
		StringBuffer buf = new StringBuffer(256);
		// The element is always written, even with no email, giving for example <author></author>;
		// unlike toAtom, the email is not shape-checked here.
		buf.append(String.format("<%s>", elementName)); //$NON-NLS-1$
		if (_email != null) {
			buf.append(FeedUtils.quote(_email));
		}
		buf.append(String.format("</%s>", elementName)); //$NON-NLS-1$
		return buf.toString();
	}

	JSONObject toActivityStream() {
		JSONObject details = new JSONObject();
		// The object type is the Activity Streams schema base joined with "person" by a slash, and
		// the email is placed under the "author" key.
		details.put("objectType", String.format("%s/%s", "http://activitystrea.ms/schema/1.0", "person")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		if (_uri != null) {
			details.put("url", _uri); //$NON-NLS-1$
		}
		if (_uuid != null) {
			details.put("id", _uuid); //$NON-NLS-1$
		}
		if (_name != null) {
			details.put("displayName", _name); //$NON-NLS-1$
		}
		if (_email != null) {
			details.put("author", _email); //$NON-NLS-1$
		}
		if (_imageLink != null) {
			JSONObject image = new JSONObject();
			// The image size is fixed at 100 by 100, and the link's href is merged in under "url".
			image.put("width", 100); //$NON-NLS-1$
			image.put("height", 100); //$NON-NLS-1$
			image.putAll(_imageLink.toActivityStream("url")); //$NON-NLS-1$
			details.put("image", image); //$NON-NLS-1$
		}
		return details;
	}

	private String _name = null;
	private String _email = null;
	private String _uri = null;
	private String _uuid = null;
	private FeedLink _imageLink = null;
}
