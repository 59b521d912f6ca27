/*
 * Holds the state kept for one project area, chiefly the recently viewed work items.
 * getRecentWorkItems returns a Deferred at once. The Deferred resolves from the cached array if
 * one exists; otherwise it queries the view history service and caches the items on success.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.jazz.app.viewHistory;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.team.workitem.web.ui.internal.ProjectArea;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;

// View state of a project area; caches the recently viewed work items
public class WorkItemViewConfiguration extends DojoObject {
	
	private viewHistory.ViewHistoryItemParameters[] _recentWorkItems;
	
	private ProjectArea _projectArea;

	public WorkItemViewConfiguration(ProjectArea projectArea) {
		this._projectArea = projectArea;
	}
	
	public ProjectArea getProjectArea() {
		return _projectArea;
	}
	
	
	public Deferred<viewHistory.ViewHistoryItemParameters[]> getRecentWorkItems(int maxResultCount) {
		final Deferred<viewHistory.ViewHistoryItemParameters[]> result = new Deferred<viewHistory.ViewHistoryItemParameters[]>();
		// Once cached, the array is returned as is, so a later call with a different
		// maxResultCount still gets the first result.
		if (this._recentWorkItems != null) {
			result.resolve(this._recentWorkItems);
		} else {
			// The query limits history entries to this application, this project area's name and
			// the work item type, up to maxResultCount entries.
			viewHistory.ViewHistoryQueryParameters query = new viewHistory.ViewHistoryQueryParameters()
					.application(WindowContext.getApplicationAboutUri())
					.project(this.getProjectArea().getName())
					.type("com.ibm.team.workitem.web.workitem")
					.size(maxResultCount);
			
			// The cache is set before the result is resolved, so callbacks on the result see it
			// filled. A failed query rejects the result and leaves the cache empty, so the next
			// call queries again.
			final Deferred<viewHistory.ViewHistoryGetCallbackParameters> deferred = viewHistory.get(query);
			deferred.then(new Deferred.IDeferredHandler<viewHistory.ViewHistoryGetCallbackParameters>(){
				public viewHistory.ViewHistoryGetCallbackParameters handle(viewHistory.ViewHistoryGetCallbackParameters object) {
					WorkItemViewConfiguration.this._recentWorkItems = object.items;
					result.resolve(WorkItemViewConfiguration.this._recentWorkItems);
					return object;
				}
			}, new Deferred.IDeferredHandler<JSError>() {
				public JSError handle(JSError error) {
					result.reject(error);
					return error;
				}
			});
		}
		return result;
	}
	
}
