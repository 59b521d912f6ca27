package com.ibm.rdm.fronting.server.common.history;

/**
 * One revision (version) of a versioned resource (a concept) in the version history: who made
 * it and when, the change set it was made in, and the revisions before and after it.
 */
public class VvcRevision {

	/**
	 * The state of a revision. The history reads no states yet, so none are listed; a
	 * revision's state is null until states are read.
	 */
	public enum RevisionState {
	}

	private String creatorName;
	private String conceptUrl;
	private String revisionUrl;
	private String changeSetUrl;
	private String creationTime;
	private RevisionState state;
	private String changeSetTitle;
	private VvcRevision predecessor;
	private VvcRevision successor;
	private String neighborOf;
	private String boundArtifactConcept;

	/**
	 * @param creatorName
	 *            who made the revision (the user's URI)
	 * @param conceptUrl
	 *            the versioned resource
	 * @param revisionUrl
	 *            the revision
	 * @param changeSetUrl
	 *            the change set it was made in, or null
	 * @param creationTime
	 *            when it was made, as xsd:dateTime
	 * @param state
	 *            its state, or null
	 * @param changeSetTitle
	 *            the title of the change set, or null
	 * @param predecessor
	 *            the revision before it, or null
	 * @param successor
	 *            the revision after it, or null
	 */
	public VvcRevision(String creatorName, String conceptUrl, String revisionUrl, String changeSetUrl, String creationTime,
			RevisionState state, String changeSetTitle, VvcRevision predecessor, VvcRevision successor) {
		this.creatorName = creatorName;
		this.conceptUrl = conceptUrl;
		this.revisionUrl = revisionUrl;
		this.changeSetUrl = changeSetUrl;
		this.creationTime = creationTime;
		this.state = state;
		this.changeSetTitle = changeSetTitle;
		this.predecessor = predecessor;
		this.successor = successor;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public String getConceptUrl() {
		return conceptUrl;
	}

	public void setConceptUrl(String conceptUrl) {
		this.conceptUrl = conceptUrl;
	}

	public String getRevisionUrl() {
		return revisionUrl;
	}

	public void setRevisionUrl(String revisionUrl) {
		this.revisionUrl = revisionUrl;
	}

	public String getChangeSetUrl() {
		return changeSetUrl;
	}

	public void setChangeSetUrl(String changeSetUrl) {
		this.changeSetUrl = changeSetUrl;
	}

	/**
	 * @return when the revision was made, as xsd:dateTime
	 */
	public String getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	public RevisionState getState() {
		return state;
	}

	public void setState(RevisionState state) {
		this.state = state;
	}

	public String getChangeSetTitle() {
		return changeSetTitle;
	}

	public void setChangeSetTitle(String changeSetTitle) {
		this.changeSetTitle = changeSetTitle;
	}

	public VvcRevision getPredecessor() {
		return predecessor;
	}

	public void setPredecessor(VvcRevision predecessor) {
		this.predecessor = predecessor;
	}

	public VvcRevision getSuccessor() {
		return successor;
	}

	public void setSuccessor(VvcRevision successor) {
		this.successor = successor;
	}

	/**
	 * @return the artifact that this revision's resource is a neighbor of, where the revision
	 *         was added to a history as a neighbor's; otherwise null
	 */
	public String getNeighborOf() {
		return neighborOf;
	}

	public void setNeighborOf(String neighborOf) {
		this.neighborOf = neighborOf;
	}

	/**
	 * @return the artifact that the resource binds, where it is a module binding; otherwise null
	 */
	public String getBoundArtifactConcept() {
		return boundArtifactConcept;
	}

	public void setBoundArtifactConcept(String boundArtifactConcept) {
		this.boundArtifactConcept = boundArtifactConcept;
	}

	/**
	 * @return whether this is a revision of a module binding (it has a bound artifact)
	 */
	public boolean isForBinding() {
		return boundArtifactConcept != null;
	}
}
