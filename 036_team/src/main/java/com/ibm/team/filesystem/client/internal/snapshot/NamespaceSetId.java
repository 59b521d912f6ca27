/*
 * Identifies a snapshot by a set of namespaces together with their repository, so that equal ids
 * share one cached snapshot through SnapshotId. createSnapshot turns the id into a
 * NamespaceSetContext. getConnection returns a connection only when the set holds a single
 * namespace. Equality and hashing cover both the set and the repository.
 */
package com.ibm.team.filesystem.client.internal.snapshot;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class NamespaceSetId extends SnapshotId {
	private Set<ItemNamespace> namespaces;
	private ITeamRepository repository;

	
	private NamespaceSetId(ITeamRepository repository, Set<ItemNamespace> namespaces) {
		this.repository = repository;
		this.namespaces = namespaces;
	}
	
	
	public static NamespaceSetId create(ItemNamespace namespace) {
		// The one-namespace form takes its repository from the namespace itself.
		return new NamespaceSetId(namespace.getRepository(), Collections.singleton(namespace));
	}
	
	public static NamespaceSetId create(ITeamRepository repository, Set<ItemNamespace> namespaces) {
		return new NamespaceSetId(repository, namespaces);
	}
	
	
	
	public Set<ItemNamespace> getNamespaces() {
		// Callers get an unmodifiable view, so they cannot change the set through it.
		return Collections.unmodifiableSet(namespaces);
	}

	public boolean isEmpty() {
		return namespaces.isEmpty();
	}
	@Override
	public IItemHandle getIdentifyingHandle() {
		// Returns null for every namespace set.
		return null;
	}

	@Override
	public int hashCode() {
		// Because both the set and the repository feed the hash, ids built from equal sets on the
		// same repository land on the same snapshot cache entry.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((namespaces == null) ? 0 : namespaces.hashCode());
		result = prime * result
				+ ((repository == null) ? 0 : repository.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NamespaceSetId other = (NamespaceSetId) obj;
		if (namespaces == null) {
			if (other.namespaces != null)
				return false;
		} else if (!namespaces.equals(other.namespaces))
			return false;
		if (repository == null) {
			if (other.repository != null)
				return false;
		} else if (!repository.equals(other.repository))
			return false;
		return true;
	}


	@Override
	public ISnapshot createSnapshot(IProgressMonitor progress) throws TeamRepositoryException {
		return NamespaceSetContext.create(repository, namespaces, progress);
	}


	@Override
	public IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException {
		// With zero or several namespaces there is no single connection to return, so the result
		// is null.
		if (namespaces.size() == 1) {
			return namespaces.iterator().next().getConnection(monitor);
		}
		return null;
	}


	@Override
	public ITeamRepository getRepository() {
		return repository;
	}
}
