/*
 * Loads the current user and that user's project areas in two chained service calls, then resolves
 * the Deferred given to the constructor with this object. initialize requests the contributor.
 * _onContributorEvaluated stores it, publishes it under a global name with dojo.setObject and
 * requests the non-archived project areas for its user id. _onProjectAreasEvaluated stores them
 * and calls back. A failure at either step goes to _onFailure, which errbacks the same Deferred.
 * The lookup, current-area and toString methods read projectAreas, so they need the Deferred to
 * have resolved first.
 */
package com.ibm.team.calm.foundation.web.calmdialogs;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.team.calm.foundation.web.client.ContributorClient;
import com.ibm.team.calm.foundation.web.client.ContributorClient.Contributor;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.calm.foundation.web.client.ProcessClient.ParmsGetAllProjectAreas;
import com.ibm.team.calm.foundation.web.client.ProcessClient.ProjectAreaDTO;

/**
 * Container object to hold authenticated contributor and all project areas of this contributor.
 * The ModuleContext initializes itself for the current user.
 * 
 */
public class ModuleContext extends DojoObject {

	/**
	 * Settled either by callback from _onProjectAreasEvaluated or by errback from _onFailure.
	 */
	private final Deferred<ModuleContext> deferred;
	
	public Contributor contributor;
	public ProjectAreaDTO[] projectAreas;
	
	/**
	 * Unset until a current project area is chosen; setCurrentProjectArea also pushes it into the
	 * app context.
	 */
	public ProjectAreaDTO _currentProjectArea;
	
	
	/**
	 * 
	 * @param deferred resolved with this context once the contributor and project areas are loaded.
	 */
	public ModuleContext(Deferred<ModuleContext> deferred) {
		this.deferred = deferred;
	}

	
	/**
	 * Runs the initialization.
	 */
	public void initialize() {
		// The callbacks are looked up by method name, so renaming _onContributorEvaluated or
		// _onFailure breaks this wiring.
		ServiceResponseHandler.IServiceResponseCallback<Contributor> onSuccess= (ServiceResponseHandler.IServiceResponseCallback<Contributor>) Functions.getFunction(this,"_onContributorEvaluated");
		IServiceResponseCallback<TeamRepositoryExceptionData> onFailure= (IServiceResponseCallback<TeamRepositoryExceptionData>) Functions.getFunction(this,"_onFailure");

		ServiceResponseHandler<Contributor> handler = new ServiceResponseHandler<Contributor>(onSuccess, onFailure);
		
		ContributorClient.getCurrentContributor(handler);
	}

	/**
	 * Linear search that returns the first exact, case-sensitive name match, or null; name must
	 * not be null and projectAreas must already be loaded.
	 */
	public ProjectAreaDTO findProjectAreaByName( String name) {
		for (int i= 0; i < projectAreas.length; i++) {
			if( name.equals(projectAreas[i].name)) {
				return projectAreas[i];
			}
		}
		return null;
	}

	public ProjectAreaDTO findProjectAreaById( String itemId) {
		for (int i= 0; i < projectAreas.length; i++) {
			if( itemId.equals(projectAreas[i].itemId)) {
				return projectAreas[i];
			}
		}
		return null;
	}
	
	public void setCurrentProjectAreaByName( String name) {
		ProjectAreaDTO projectArea = findProjectAreaByName(name);
		// An unknown name leaves both the current project area and the app context unchanged.
		if (projectArea != null) {
			setCurrentProjectArea(projectArea);
		}
	}
	
	public void setCurrentProjectAreaByItemId( String itemId) {
		ProjectAreaDTO projectArea = findProjectAreaById(itemId);
		if (projectArea != null) {
			setCurrentProjectArea(projectArea);
		}
	}
	
	public void setCurrentProjectArea( ProjectAreaDTO projectArea) {
		_currentProjectArea = projectArea;
		
		// make sure the right projectArea is current.
		context.set(projectArea);
	}
	
	public ProjectAreaDTO getCurrentProjectArea() {
		return _currentProjectArea;
	}

	
	
	/**
	 * Contributor has been evaluated. Put the result in the context.
	 * Start next operation: evaluate all project areas of the contributor.
	 * @param contributor
	 */
	protected final void _onContributorEvaluated(Contributor contributor) {
		this.contributor= contributor;
		
		// Makes the contributor reachable through that global dotted path for any code that reads
		// it.
		dojo.setObject("com.ibm.team.repository.web.client.internal.AUTHENTICATED_CONTRIBUTOR", contributor);

		IServiceResponseCallback<ProjectAreaDTO[]> onSuccess= (IServiceResponseCallback<ProjectAreaDTO[]>) Functions.getFunction(this,"_onProjectAreasEvaluated");
		IServiceResponseCallback<TeamRepositoryExceptionData> onFailure= (IServiceResponseCallback<TeamRepositoryExceptionData>) Functions.getFunction(this,"_onFailure");

		ParmsGetAllProjectAreas params = new ProcessClient.ParmsGetAllProjectAreas();
		// Archived project areas are excluded, so the find and set methods cannot return or select
		// them.
		params.hideArchivedProjects= true;
		params.userId= contributor.userId;
		
		ServiceResponseHandler<ProjectAreaDTO[]> handler = new ServiceResponseHandler<ProjectAreaDTO[]>(onSuccess, onFailure);
		
		ProcessClient.getAllProjectAreas(handler, params);
	}

	/**
	 * All project areas of the given contributor have been evaluated.
	 * 
	 * @param projectAreas
	 */
	protected final void _onProjectAreasEvaluated(final ProjectAreaDTO[] projectAreas) {
		
		this.projectAreas= projectAreas;
		
		// Settles only after both the contributor and the project areas are stored, so handlers
		// can use every field.
		deferred.callback(this);
	}

	
	protected final void _onFailure(final TeamRepositoryExceptionData error) {
		deferred.errback(error);
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Needs a completed initialize. Each name is followed by ', ', so the text ends with a
		// separator.
		String result= "Contributor: " + contributor.name + ", project areas: ";
		for (int i= 0; i < projectAreas.length; i++) {
			result+= projectAreas[i].name + ", ";
		}
		return result;
	}
}
