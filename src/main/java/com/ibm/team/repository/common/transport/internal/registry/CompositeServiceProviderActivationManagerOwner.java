/*
 * Combines several activation-manager owners into one: it counts as activated as soon as any
 * member is, answers configuration and prerequisite queries from the first activated member, and
 * asks the members in turn for a service. Members are kept in a CopyOnWriteArraySet, so duplicates
 * collapse, iteration follows insertion order, and loops run over a snapshot while addOwner may
 * run at the same time.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.osgi.framework.Filter;

public class CompositeServiceProviderActivationManagerOwner implements
		IServiceProviderActivationManagerOwner {

	private Set<IServiceProviderActivationManagerOwner> serviceOwners = new CopyOnWriteArraySet<IServiceProviderActivationManagerOwner>();

	public void addOwner(IServiceProviderActivationManagerOwner anotherOwner) {
		// Nested composites are flattened by copying their members, so a member added through
		// addOwner is never itself a composite.
		if (anotherOwner instanceof CompositeServiceProviderActivationManagerOwner) {
			for (IServiceProviderActivationManagerOwner owner : ((CompositeServiceProviderActivationManagerOwner) anotherOwner)
					.getServiceOwners())
				serviceOwners.add(owner);
		} else
			serviceOwners.add(anotherOwner);
	}

	@Override
	public boolean isActivated() {
		for (IServiceProviderActivationManagerOwner owner : serviceOwners) {
			if (owner.isActivated())
				return true;
		}
		return false;
	}

	/**
	 * Returns the live set, not a copy, so additions made through it change this composite.
	 */
	public Set<IServiceProviderActivationManagerOwner> getServiceOwners() {
		return serviceOwners;
	}

	public CompositeServiceProviderActivationManagerOwner(
			IServiceProviderActivationManagerOwner... owners) {
		for (IServiceProviderActivationManagerOwner owner : owners)
			addOwner(owner);
	}

	/**
	 * Picks the first activated member in insertion order; getConfiguration and
	 * getPrerequisiteServices throw IllegalStateException until isActivated returns true.
	 */
	private IServiceProviderActivationManagerOwner findActivatedServiceOwner() {
		for (IServiceProviderActivationManagerOwner owner : serviceOwners) {
			if (owner.isActivated())
				return owner;
		}
		throw new IllegalStateException(
				"None of the service providers are activated yet");
	}

	@Override
	public ServiceConfiguration getConfiguration() {
		return findActivatedServiceOwner().getConfiguration();
	}

	@Override
	public Map<String, Object> getPrerequisiteServices() {
		return findActivatedServiceOwner().getPrerequisiteServices();
	}

	@Override
	public <T> T getService(Class<T> serviceClass, Filter filter)
			throws TeamServiceRegistryException {
		T service = null;
		List<TeamServiceRegistryException> exceptions = new ArrayList<TeamServiceRegistryException>();
		// Locking on this serializes concurrent getService calls on the same composite.
		synchronized (this) {
			// the first owner that answers without an exception wins
			for (IServiceProviderActivationManagerOwner owner : serviceOwners) {
				try {
					service = owner.getService(serviceClass, filter);
				} catch (TeamServiceRegistryException ex) {
					exceptions.add(ex);
					continue;
				}
				// A member that returns null without throwing still ends the search.
				break;
			}
			// If A throws and B then returns null, A's exception is rethrown; with no members, or
			// when the first member returns null without throwing, null is returned.
			if (service == null && exceptions.isEmpty() == false)
				throw exceptions.get(0);
			return service;
		}
	}
}
