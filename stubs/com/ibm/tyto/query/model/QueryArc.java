// Stand-in for the triple-store query model com.ibm.tyto (no registry serves it).
package com.ibm.tyto.query.model;

/**
 * An arc of a triple query: a triple pattern from a subject node through a predicate node to an
 * object node.
 */
public class QueryArc {

	private QueryNode subject;
	private QueryNode predicate;
	private QueryNode object;

	QueryArc() {
	}

	public QueryNode getSubject() {
		return subject;
	}

	public void setSubject(QueryNode subject) {
		this.subject = subject;
	}

	public QueryNode getPredicate() {
		return predicate;
	}

	public void setPredicate(QueryNode predicate) {
		this.predicate = predicate;
	}

	public QueryNode getObject() {
		return object;
	}

	public void setObject(QueryNode object) {
		this.object = object;
	}

	@Override
	public String toString() {
		return "(" + subject + " " + predicate + " " + object + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
