package com.ibm.team.calm.foundation.common.internal.linking;

import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;

/**
 * One back link kept on a remote OSLC resource: the resource at the source URL points back to
 * the target URL with the given comment, in the way the link type describes.
 */
public class CALMBackLink {

	private final CALMLinkTypeInformation fLinkType;

	private final String fSourceURL;

	private final String fTargetURL;

	private final String fLinkComment;

	public CALMBackLink(CALMLinkTypeInformation linkType, String sourceURL, String targetURL, String linkComment) {
		fLinkType = linkType;
		fSourceURL = sourceURL;
		fTargetURL = targetURL;
		fLinkComment = linkComment;
	}

	public CALMLinkTypeInformation getLinkType() {
		return fLinkType;
	}

	/**
	 * The URL of the remote resource that holds the back link.
	 */
	public String getSourceURL() {
		return fSourceURL;
	}

	/**
	 * The URL the back link points to.
	 */
	public String getTargetURL() {
		return fTargetURL;
	}

	public String getLinkComment() {
		return fLinkComment;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fLinkType == null) ? 0 : fLinkType.hashCode());
		result = prime * result + ((fSourceURL == null) ? 0 : fSourceURL.hashCode());
		result = prime * result + ((fTargetURL == null) ? 0 : fTargetURL.hashCode());
		result = prime * result + ((fLinkComment == null) ? 0 : fLinkComment.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		CALMBackLink other = (CALMBackLink) obj;
		return equal(fLinkType, other.fLinkType) && equal(fSourceURL, other.fSourceURL)
				&& equal(fTargetURL, other.fTargetURL) && equal(fLinkComment, other.fLinkComment);
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
