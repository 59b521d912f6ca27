/*
 * Creates one "defect" work item in the current project area through a working copy. It sets the
 * category, a random target iteration, the logged-in user as creator and owner, a fixed summary
 * and an optional random description, then saves the item and refetches it into
 * userState.workItem. When PARM_WORKITEM_SUPPRESS_EVENTS is true, doOperation runs inside
 * Utils.runImport through a Runnable that wraps checked exceptions. A failure before any work item
 * has been stored in userState marks the user state fatal.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IDetailedStatus;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.util.List;

public class WorkItemCreateWorkItem extends RTCBaseTask {

	@Override
	protected String run(String[] args) throws Exception {
		Boolean suppressEvents = baseUserState.getBoolean("PARM_WORKITEM_SUPPRESS_EVENTS");		
		if (suppressEvents) {
			
			final WorkItemCreateWorkItem finalObj = this;
			final String[] finalArgs = args;
			try {
				// Runnable.run cannot throw checked exceptions, so any exception is logged and
				// rethrown wrapped in a RuntimeException, which the catch below handles.
				Utils.runImport(new Runnable() {
					public void run() {
						try {
							// Do not declare the return value since this is runnable
							finalObj.doOperation(finalArgs);
						} catch (Exception e) {
							SharedLogWriter.output("WorkItemCreateWorkItem inner exception");
							SharedLogWriter.outputStackTrace(e);							
							throw new RuntimeException(e);
						}
					}
				});
			} catch (RuntimeException e) {
				// fatalError is set only if no work item has been created yet for this user; later
				// failures just propagate.
				if (userState.workItem == null) {
					baseUserState.fatalError = true;
				}
				throw e;
			}					

			// The Runnable discards doOperation's result, so this path returns null.
			return null;
		}
		
		return doOperation(args);
	}
	
	private String doOperation(String[] args) throws Exception {		
		
		Integer descriptionSize = baseUserState.getInteger("PARM_WORKITEM_DESCRIPTION_SIZE");

		ITeamRepository repo = userState.teamRepository;
		IWorkItemClient wiService = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);

		IWorkItemType workItemType = wiService.findWorkItemType(userState.projectArea, "defect", m_monitor);
		IWorkItemWorkingCopyManager manager = wiService.getWorkItemWorkingCopyManager();

		// connectNew opens a working copy for a new, unsaved item of the defect type; the finally
		// block disconnects it.
		IWorkItemHandle handle = manager.connectNew(workItemType, m_monitor);
		WorkItemWorkingCopy wc = manager.getWorkingCopy(handle);

		IWorkItem workItem = wc.getWorkItem();
		
		try {
		
			// List of categories
			List<ICategory> findCategories = wiService.findCategories(userState.projectArea,  ICategory.FULL_PROFILE, m_monitor);
			if (findCategories != null) {
				// When a category list is returned, its first entry becomes the item's category.
				ICategory category = findCategories.get(0);
				workItem.setCategory(category);
			}
	

			// The target is a random entry of userState.wiIterations, which WorkItemSetup fills
			// with releases and their child iterations.
			int randIdx = userState.randomNums.nextInt(userState.wiIterations.size());
			infoLog(LogLevel.FINEST, getClass().getSimpleName() + " RANDOM_NUMS " + randIdx);
			workItem.setTarget(userState.wiIterations.get(randIdx));
	
			IContributor user = repo.loggedInContributor();
			workItem.setCreator(user);
			workItem.setOwner(user);
	
			infoLog(LogLevel.FINE, "WorkItemCreateWorkItem: workitem owner -- " + user);
			workItem.setHTMLSummary(XMLString.createFromPlainText("Perf test work item"));
	
			if (descriptionSize > 0) {
				workItem.setHTMLDescription(XMLString.createFromPlainText(FileUtils.getSentenceRandomContentsString(descriptionSize)));		
			}
	
			IDetailedStatus s = wc.save(null);
	
			// A non-OK save status becomes a TeamRepositoryException, so the catch block below
			// handles it like any other failure.
			if (!s.isOK()) {
				throw new TeamRepositoryException("Error saving work item", s.getException());
			}
		} catch (Exception e) {
			if (userState.workItem == null) {
				baseUserState.fatalError = true;
			}			
			throw e;
		} finally {
			// The working copy is disconnected whether or not the save succeeded.
			manager.disconnect(workItem);
		}
		
		// Refetch the workitem
		workItem = (IWorkItem)repo.itemManager().fetchCompleteItem(workItem, 0, m_monitor);
		// The item is refetched after disconnecting, and the id read from this copy is the one
		// logged and recorded.
		userState.lastCreatedWorkitem = workItem.getId();
		infoLog(LogLevel.FINER, "Created a work item " + workItem.getId());
		// Once a work item is stored here, later failures in run or in doOperation no longer set
		// fatalError.
		userState.workItem = workItem;
		return null;
	}
}
