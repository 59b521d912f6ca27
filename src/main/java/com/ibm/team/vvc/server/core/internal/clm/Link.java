package com.ibm.team.vvc.server.core.internal.clm;

/**
 * A link from a subject (a change set) to an object (the artifact it is linked to) through a
 * predicate, with the predicate of the link back from the object and a label for it.
 */
public class Link implements ILink {

	private String subject;
	private String predicate;
	private String backlinkPredicate;
	private String object;
	private String label;

	public Link(String subject, String predicate, String backlinkPredicate, String object, String label) {
		this.subject = subject;
		this.predicate = predicate;
		this.backlinkPredicate = backlinkPredicate;
		this.object = object;
		this.label = label;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getPredicate() {
		return predicate;
	}

	public void setPredicate(String predicate) {
		this.predicate = predicate;
	}

	public String getBacklinkPredicate() {
		return backlinkPredicate;
	}

	public void setBacklinkPredicate(String backlinkPredicate) {
		this.backlinkPredicate = backlinkPredicate;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return subject + " " + predicate + " " + object; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
