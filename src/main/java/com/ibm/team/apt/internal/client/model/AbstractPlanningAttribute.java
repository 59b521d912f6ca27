/*
 * Base for planning attributes that keep their values on the plan elements themselves through
 * define and defined. initialize runs the subclass hook synchronously with a NullProgressMonitor,
 * then reports success or a repository failure to the given future. The defaults do nothing on
 * uninitialize, offer an empty value set and no adapters.
 */
package com.ibm.team.apt.internal.client.model;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public abstract class AbstractPlanningAttribute<T> implements IPlanningAttribute<T> {
	
	public IPlanningAttributeDescription fDescription;
	
	public AbstractPlanningAttribute(IPlanningAttributeDescription description) {
		fDescription = description;
	}
	

	/**
	 * The flags are ignored. Only TeamRepositoryException reaches errback; any runtime exception
	 * from doInitialize propagates to the caller and the future receives neither callback nor
	 * errback.
	 */
	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void,Object> future, Flag... flags) {
		try {
			doInitialize(planModel, planElements, new NullProgressMonitor());
			future.callback(null);
		} catch (TeamRepositoryException e) {
			future.errback(e);
		}
	}
	
	/**
	 * This method gives subclasses a hook to override to provide custom initialization.
	 * By default, this method does nothing.
	 * @param planModel The plan model
	 * @param planElements The plan model elements
	 * @param monitor Status reporting monitor
	 * @throws TeamRepositoryException
	 */
	protected void doInitialize(IPlanModel planModel, IPlanElement[] planElements, IProgressMonitor monitor) throws TeamRepositoryException {
	}

	
	@Override
	public void unInitialize(IPlanModel planModel, IPlanElement[] planElements) {
	}
	
	@SuppressWarnings("unchecked")
	/* (non-Javadoc)
	 * @see com.ibm.team.apt.api.client.IPlanningAttribute#getValue(com.ibm.team.apt.api.client.IPlanElement)
	 */
	public T getValue(IPlanElement receiver) {
		return (T) receiver.defined(this);
	}

	public void setValue(IPlanElement receiver, T value) {
		receiver.define(this, value);
	}

	public IPlanningAttributeValueSet getValueSet(IPlanElement planElement) {
		return IPlanningAttributeValueSet.EMPTY;
	}

	public IPlanningAttributeDescription getDescription() {
		return fDescription;
	}
	
	public final String getId() {
		return fDescription.getId();
	}
	
	/**
	 * Uses null as the default, so after this call every given element has this attribute defined
	 * with a null value.
	 */
	protected void defineWithDefault(IPlanElement[] planElements) {
		for (IPlanElement planElement : planElements)
			planElement.define(this, null);
	}

	/**
	 * No adapters are offered for any requested type.
	 */
	public <A> A getAdapter(Class<A> adapter) {
		return null;
	}
}
