/*
 * Combines several activation manager owners into one and delegates to whichever member reports
 * itself activated. addOwner never stores a composite itself: it adds that composite's members
 * instead. The backing set drops duplicates. getConfiguration and getPrerequisiteServices need an
 * activated member and throw IllegalStateException otherwise. getService can still succeed with no
 * active member by trying each member in turn.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.osgi.framework.Filter;

public class CompositeServiceProviderActivationManagerOwner implements IServiceProviderActivationManagerOwner {
	private static final Log LOGGER = LogFactory.getLog(CompositeServiceProviderActivationManagerOwner.class);
	
	/**
	 * CopyOnWriteArraySet ignores duplicate owners and keeps insertion order, and each loop below
	 * walks a snapshot, so an addOwner call made during a lookup cannot disturb it.
	 */
	private Set<IServiceProviderActivationManagerOwner> serviceOwners = new CopyOnWriteArraySet<IServiceProviderActivationManagerOwner>();
	
	public void addOwner(IServiceProviderActivationManagerOwner anotherOwner) {
		// Nested composites are flattened recursively. For example, adding a composite of {A, B}
		// to one that already holds {B} leaves {B, A}.
		if (anotherOwner instanceof CompositeServiceProviderActivationManagerOwner) {
			for (IServiceProviderActivationManagerOwner owner : ((CompositeServiceProviderActivationManagerOwner) anotherOwner).getServiceOwners()) {
				addOwner(owner);
			}
			return;
		}
		serviceOwners.add(anotherOwner);
	}
	
	public boolean isActivated() {
		if (findActivatedServiceOwner(false) != null) {
			return true;
		}
		return false;
	}

	/**
	 * This is the live set, not a copy, so changes made through it reach this composite.
	 */
	public Set<IServiceProviderActivationManagerOwner> getServiceOwners() {
		return this.serviceOwners;
	}
	
	public CompositeServiceProviderActivationManagerOwner(
			IServiceProviderActivationManagerOwner ... owners
	) {
		for (IServiceProviderActivationManagerOwner owner: owners) {
			addOwner(owner);
		}
	}

	/**
	 * With no active member, this returns null, or throws an exception listing every member's
	 * implementation class when errorIfNone is true. With several active members, it logs a
	 * warning and returns the first in insertion order.
	 */
	private IServiceProviderActivationManagerOwner findActivatedServiceOwner(boolean errorIfNone) {
		List<IServiceProviderActivationManagerOwner> activeOwners = new ArrayList<IServiceProviderActivationManagerOwner>();
		for (IServiceProviderActivationManagerOwner owner: serviceOwners) {
			if (owner.isActivated()) {
				activeOwners.add(owner);
			}
		}
		if (activeOwners.isEmpty()) {
			if (errorIfNone) {
				StringBuilder sb = new StringBuilder("None of the service providers are activated yet:");
				for (IServiceProviderActivationManagerOwner owner: serviceOwners) {
					sb.append(' ');
					sb.append(owner.getConfiguration().getServiceImplementationClassName());
				}
				throw new IllegalStateException(sb.toString());
			}
			return null;
		}
		IServiceProviderActivationManagerOwner returnedOwner = activeOwners.get(0);
		if (activeOwners.size() > 1) {
			StringBuilder sb = new StringBuilder("More than one service provider owner is activated:");
			for (IServiceProviderActivationManagerOwner owner: activeOwners) {
				sb.append(' ');
				sb.append(owner.getConfiguration().getServiceImplementationClassName());
			}
			sb.append(", returning ");
			sb.append(returnedOwner.getConfiguration().getServiceImplementationClassName());
			LOGGER.warn(sb.toString());
			return returnedOwner;
		}
		return returnedOwner;
	}
	
	public ServiceConfiguration getConfiguration() {
		// Passing true makes a missing active owner fail with a descriptive IllegalStateException
		// instead of a NullPointerException on null.
		return findActivatedServiceOwner(true).getConfiguration();
	}

	public Map<String, Object> getPrerequisiteServices() {
		return findActivatedServiceOwner(true).getPrerequisiteServices();
	}

	public <T> T getService(Class<T> serviceClass, Filter filter) throws TeamServiceRegistryException {
		// An activated member always wins, without taking this object's lock.
		IServiceProviderActivationManagerOwner activeOwner = findActivatedServiceOwner(false);
		if (activeOwner != null) {
			return activeOwner.getService(serviceClass, filter);
		}
		List<TeamServiceRegistryException> exceptions = new ArrayList<TeamServiceRegistryException>();
		synchronized (this) {
			T service = null;
			// The first member that returns without throwing ends the loop, even if it returns
			// null.
			for (IServiceProviderActivationManagerOwner owner: serviceOwners) {
				try {
					service = owner.getService(serviceClass, filter);
				} catch (TeamServiceRegistryException ex) {
					exceptions.add(ex);
					continue;
				}
				break;
			}
			// For example, if A throws and B returns null, A's exception is rethrown. If B
			// returned a service, A's exception would be discarded.
			if (service == null && !exceptions.isEmpty()) {
				throw exceptions.get(0);
			}
			return service;
		}
	}

}
