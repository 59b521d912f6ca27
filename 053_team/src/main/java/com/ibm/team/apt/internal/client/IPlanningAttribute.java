package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.api.common.planning.Cardinality;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A planning attribute that reads and writes values of type V on receivers of type R.
 */
public interface IPlanningAttribute<R, V> extends IPlanningAttributeIdentifier {
	
	/**
	 * Prepares the attribute for the given plan element. It may reach the repository, so it takes
	 * a monitor and can throw TeamRepositoryException.
	 */
	void initialize(PlanElement planElement, IProgressMonitor progress) throws TeamRepositoryException;

	PlanningAttributeType getAttributeType();
	
	Cardinality getCardinality();
	
	IPlanningAttributeValueSet<V> getValueSet();
	
	V getValue(R receiver) throws UnsupportedReceiverTypeException;
	
	void setValue(R receiver, V value) throws UnsupportedReceiverTypeException;
	
	/**
	 * Takes a Class rather than an instance, so support can be checked before any receiver exists.
	 */
	boolean isSupported(Class<?> receiverType);
	
	boolean isDefined(R receiver);

	String getDisplayName();
	
	/**
	 * Returns the query identifier for this attribute.
	 */
	String getQueryId();
	
	/**
	 * Returns if the value of this plan attribute is read only value
	 */
	boolean isReadOnly();

	String getParameter(String name);
}
