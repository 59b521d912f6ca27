package com.ibm.team.scm.svn.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.scm.svn.common.ISvnRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Event generated when the list of repositories
 * changes.
 */
public class RepositoryEvent extends Event {

    
    /**
     * Values for changeType. The constructors do not check it, so any int passed in is stored as
     * given.
     */
    public static final int ADDED = 1;
    public static final int REMOVED = 2;
    public static final int CHANGED = 3;

	private static final long serialVersionUID = 1;
	private final List<ISvnRepository> repositories;
	private final ITeamRepository teamRepository;
	private final int changeType;
	/**
	 * 
	 * @param eventSource
	 * @param eventType
	 * @param changeType
	 * @param repository
	 * @param teamRepository
	 */
	public RepositoryEvent(IEventSource eventSource,
			String eventType, int changeType, final ISvnRepository repository, ITeamRepository teamRepository) {
		// A single repository becomes a one-element list. A null repository gives a list holding
		// null, not an empty event.
		this(eventSource, eventType, changeType, Collections.singletonList(repository), teamRepository);
	}
	/**
	 * 
	 * @param eventSource
	 * @param eventType
	 * @param changeType
	 * @param repositories
	 * @param teamRepository
	 */
	public RepositoryEvent(IEventSource eventSource,
			String eventType, int changeType, final Collection<ISvnRepository> repositories, ITeamRepository teamRepository) {
		super(eventSource, eventType);
		// Copies the collection so later changes to the caller's list do not alter the event. The
		// collection itself must not be null, since size() is called on it.
		this.repositories = new ArrayList<ISvnRepository>(repositories.size());
		this.repositories.addAll(repositories);
		this.teamRepository = teamRepository;
		this.changeType = changeType;
	}

	public ISvnRepository [] getRepositories() {
		// Builds a new array on each call, so callers cannot change the event's list through it.
		return repositories.toArray(new ISvnRepository[repositories.size()]);
	}

	public ITeamRepository getTeamRepository() {
		return teamRepository;
	}
	/**
	 * Return the change type for the event.
	 * @return Returns one of {@link #ADDED}, {@link #REMOVED} or
	 * {@link #CHANGED}.
	 */
	public int getChangeType() {
		return changeType;
	}
}
