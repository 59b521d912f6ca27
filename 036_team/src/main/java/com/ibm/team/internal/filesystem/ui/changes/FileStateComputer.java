/*
 * Fetches two versionable items from a repository in one batch call and turns each into a
 * FileState on demand. getLeft and getRight return functions that each refetch both items and then
 * build their own side, so computing both sides fetches twice. fetchItems is synchronized because
 * both functions write the shared leftItem and rightItem fields.
 */
package com.ibm.team.internal.filesystem.ui.changes;

import com.ibm.team.filesystem.client.internal.ClientFileStateFactory;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class FileStateComputer {

	private IVersionable leftItem;
	private IVersionable rightItem;
	private StateId<? extends IItem> leftState;
	private StateId<? extends IItem> rightState;
	private ITeamRepository repo;

	/**
	 * The same state is used on both sides, so left and right describe one item.
	 */
	public FileStateComputer(ITeamRepository repo, StateId<? extends IItem> state) {
		this(repo, state, state);
	}

	public FileStateComputer(ITeamRepository repo, StateId<? extends IItem> leftState, StateId<? extends IItem> rightState) {
		this.repo = repo;
		this.leftState= leftState;
		this.rightState= rightState;
	}

	private synchronized void fetchItems(IProgressMonitor monitor) throws TeamRepositoryException {
		Collection<StateId<IVersionable>> toFetch = NewCollection.arrayList();
		// TODO this makes assumptions about the statids
		toFetch.add((StateId)leftState);
		toFetch.add((StateId)rightState);
		// Results are looked up by the same state ids that were requested. When the left and right
		// ids are equal, both fields get the same item.
		Map<StateId<IVersionable>, IVersionable> result = RepoFetcher.fetchItems(repo, toFetch, monitor);
		leftItem = result.get(leftState);
		rightItem = result.get(rightState);
	}
	

	/**
	 * Nothing is fetched until compute runs, so the repository work happens inside whatever job
	 * calls compute.
	 */
	public IRemoteFunction<FileState> getLeft() {
		return new IRemoteFunction<FileState>() {
			public FileState compute(IProgressMonitor monitor) throws TeamRepositoryException {
				fetchItems(monitor);
				return ClientFileStateFactory.create(repo, leftItem);
			}
		};
	}
	public IRemoteFunction<FileState> getRight() {
		return new IRemoteFunction<FileState>() {
			public FileState compute(IProgressMonitor monitor) throws TeamRepositoryException {
				fetchItems(monitor);
				return ClientFileStateFactory.create(repo, rightItem);
			}
		};
	}
}
