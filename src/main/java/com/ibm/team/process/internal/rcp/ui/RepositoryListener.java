/*
 * Keeps a JFace viewer's repository labels current by registering this object under each category
 * name on every team repository. The constructor hooks the repositories present now, and a service
 * listener hooks those added or removed later; dispose undoes both. Repository property changes
 * whose property matches a category trigger an asynchronous refresh of that repository and,
 * optionally, of its connected project areas. Removal uses the same category array as
 * registration.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Listens to the given property categories of all repositories.  When one of
 * them changes, the repository is updated in the provided viewer and, if
 * requested, so are the project areas connected to it according to the
 * ConnectedProjectAreaRegistry.
 */
public class RepositoryListener implements IListener { 

	/**
	 * Keeps registration in step with the service, so repositories added after construction also
	 * report changes and removed ones drop this listener.
	 */
	private ITeamRepositoryService.IRepositoryServiceListener fListener = new ITeamRepositoryService.IRepositoryServiceListener() {
		public void removedRepository(ITeamRepository repository) {
	    	for (int j = 0; j < fCategories.length; j++) {
				String category = fCategories[j];
				repository.removeGenericListener(category, RepositoryListener.this);
			}
		}
		
		public void addedRepository(ITeamRepository repository) {
			for (int j = 0; j < fCategories.length; j++) {
				String category = fCategories[j];
				repository.addGenericListener(category, RepositoryListener.this);
			}
		}
	};

	private StructuredViewer fViewer;
	/**
	 * Each name is both the listener category passed to repositories and the property name
	 * accepted in handleEvents.
	 */
	private String[] fCategories;
	private final boolean fUpdateProjectAreas;

	public RepositoryListener(final StructuredViewer viewer, String[] categories, final boolean updateProjectAreas) {
		fViewer = viewer;
		fCategories = categories;
		this.fUpdateProjectAreas = updateProjectAreas;
		ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (int i = 0; i < repositories.length; i++) {
			ITeamRepository teamRepository = repositories[i];
			for (int j = 0; j < fCategories.length; j++) {
				String category = fCategories[j];
				teamRepository.addGenericListener(category, this);
			} 
		}
		TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(fListener);
	}

	public void handleEvents(List events) {
		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			IEvent event = (IEvent) iterator.next();
			if (event instanceof PropertyChangeEvent) {
				PropertyChangeEvent propertyChangeEvent = (PropertyChangeEvent) event;
				// Events from non-repository sources or with other properties are dropped, and a
				// null viewer disables all updates.
				if (event.getEventSource() instanceof ITeamRepository && interestingProperty(propertyChangeEvent.getProperty()) && fViewer != null) {
					// The refresh is posted through DisplayHelper for the viewer's control rather
					// than run inside the event callback.
					DisplayHelper.asyncExec(fViewer.getControl(), new Runnable() {
						public void run() {
							ITeamRepository teamRepository = (ITeamRepository) event.getEventSource();
							fViewer.update(teamRepository, null);
							if (fUpdateProjectAreas) {
								List connected = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(teamRepository);
								// A null property array asks JFace for a full label update; an
								// empty connected list gives an empty array and changes nothing.
								fViewer.update(connected.toArray(), null);
							}
						}
					});
				}
			}
		}
	}

	private boolean interestingProperty(Object property) {
		for (int i = 0; i < fCategories.length; i++) {
			String interestingProperty = fCategories[i];
			// Calling equals on the category means a null property never matches.
			if (interestingProperty.equals(property)) {
				return true;
			}
		} 
	  	return false;
	}
	
	/**
	 * Only repositories known at dispose time are unhooked here; removing the service listener
	 * stops later additions from registering this object.
	 */
	public void dispose() {
    	ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
    	for (int i = 0; i < repositories.length; i++) {
			ITeamRepository teamRepository = repositories[i];
	    	for (int j = 0; j < fCategories.length; j++) {
				String category = fCategories[j];
				teamRepository.removeGenericListener(category, this);
			}
		}
    	TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(fListener);
	}
}
