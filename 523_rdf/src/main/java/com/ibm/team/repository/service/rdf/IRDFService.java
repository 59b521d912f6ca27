package com.ibm.team.repository.service.rdf;

import com.ibm.team.jfs.app.rdf.IGraph;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.webify.wsf.support.uri.CUri;

import java.util.concurrent.locks.ReadWriteLock;

/**
 * The RDF data Provider.<br>
 * This service's responsibility is to store Graphs and connect the between an ID and a Graph<br>
 */
public interface IRDFService {

	/**
	 * Built from the work-around namespace URI and the local name "sameAs"; shared by all
	 * implementers as a constant.
	 */
	public static final CUri PREDICATE_SAME_AS = CUri.create(CUri.create("urn:com.ibm.team.repository.rdf.tyto.workAround"), "sameAs");

	String insert(IGraph graph) throws TeamRepositoryException;

	public void replace(String graphId,IGraph graph) throws TeamRepositoryException;

	boolean delete(String graphId) throws TeamRepositoryException;

	public abstract String[] findGraph(String subject, String relation);

	void optimize();

	ReadWriteLock getOptimizationLock();
	
}
