package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.IContributorHandle;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

/**
 * What the delivery service tells of one of its sessions: a delivery or a comparison of a source
 * configuration with a target one, how far it has come, and the change sets selected in it.
 */
public class DeliverSession {

	/**
	 * The kind of a session: a delivery from the source to the target, or a comparison only.
	 */
	public enum Type {
		deliver, compare
	}

	/**
	 * How far a session has come: made, scoped (the change sets to deliver are chosen), or
	 * delivered.
	 */
	public enum State {
		initialized, scoped, delivered
	}

	private String id;
	private Date creationTime;
	private Date modifiedTime;
	private IContributorHandle creator;
	private Type type;
	private State state;
	private String title;
	private String source;
	private String sourceName;
	private String target;
	private String targetName;
	private Collection<ChangeSetInfo> selectedChangeSets = Collections.emptyList();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public void setModifiedTime(Date modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public void setCreator(IContributorHandle creator) {
		this.creator = creator;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the id of the source configuration
	 */
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	/**
	 * @return the id of the target configuration
	 */
	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	/**
	 * @return the change sets selected for delivery (empty before the session is scoped)
	 */
	public Collection<ChangeSetInfo> getSelectedChangeSets() {
		return selectedChangeSets;
	}

	public void setSelectedChangeSets(Collection<ChangeSetInfo> selectedChangeSets) {
		this.selectedChangeSets = selectedChangeSets;
	}

	@Override
	public String toString() {
		return "DeliverSession [id=" + id + ", type=" + type + ", state=" + state + ", title=" + title + ", source=" + source //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				+ ", target=" + target + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
