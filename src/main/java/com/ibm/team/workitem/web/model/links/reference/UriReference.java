/*
 * Reference to an external URI, wrapping an Artifact whose label serves as the comment and whose
 * URL serves as both URL and URI. Both fields are final and there are no setters, so the icon is
 * fixed at construction. Details match on the artifact URL, exact details also on the label, and
 * equals additionally on the icon URL.
 */
package com.ibm.team.workitem.web.model.links.reference;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.workitem.web.internal.model.Artifact;

public class UriReference extends DojoObject implements IURIReference {
	private final Artifact _artifact;

	private final String _iconUrl;

	@Overload
	public UriReference(Artifact artifact) {
		// Without an icon argument the icon is JSConstants.VOID.
		this(artifact, (String) JSConstants.VOID);
	}
	
	public UriReference(Artifact artifact, String iconUrl) {
		super();
		_artifact= artifact;
		_iconUrl= iconUrl;
	}

	public String getComment() {
		return _artifact.getLabel();
	}

	public String getUrl() {
		return _artifact.getUrl();
	}

	public String getIconUrl() {
		return _iconUrl;
	}

	public boolean isItemReference() {
		return false;
	}

	public boolean isURIReference() {
		return true;
	}

	public String getURI() {
		return _artifact.getUrl();
	}

	public boolean sameDetailsExcludingCommentAs(IReference other) {
		// Only another UriReference can match, and the URLs are compared with ==.
		if (other instanceof UriReference) {
			return _artifact.getUrl() == ((UriReference) other)._artifact.getUrl();
		}

		return false;
	}

	public boolean sameDetailsAs(IReference other) {
		if (sameDetailsExcludingCommentAs(other)) {
			return getComment() == other.getComment();
		}

		return false;
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (this == o) {
			return true;
		}

		if (o instanceof IReference) {
			IReference other= (IReference) o;

			if (sameDetailsAs(other)) {
				return _iconUrl == other.getIconUrl();
			}
		}

		return false;
	}
}
