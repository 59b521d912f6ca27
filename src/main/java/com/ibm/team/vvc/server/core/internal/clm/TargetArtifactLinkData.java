package com.ibm.team.vvc.server.core.internal.clm;

/**
 * One entry of the back links an artifact holds: the URL of the linked resource and the comment
 * (label) shown for it. Two entries are equal when both their target and comment are.
 */
public class TargetArtifactLinkData {

	private final String target;
	private final String comment;

	public TargetArtifactLinkData(String target, String comment) {
		this.target = target;
		this.comment = comment;
	}

	public String getTarget() {
		return target;
	}

	public String getComment() {
		return comment;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TargetArtifactLinkData)) {
			return false;
		}
		TargetArtifactLinkData other = (TargetArtifactLinkData) obj;
		return (target == null ? other.target == null : target.equals(other.target))
				&& (comment == null ? other.comment == null : comment.equals(other.comment));
	}

	@Override
	public int hashCode() {
		return 31 * (target == null ? 0 : target.hashCode()) + (comment == null ? 0 : comment.hashCode());
	}

	@Override
	public String toString() {
		return target + " (" + comment + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
