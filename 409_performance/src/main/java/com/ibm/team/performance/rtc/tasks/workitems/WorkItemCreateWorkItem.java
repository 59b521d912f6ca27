/*
 * Creates a "defect" work item in the user's project area through the work item client's
 * working-copy manager, fills in category, creator, owner, summary and an optional random
 * description, then saves it. After saving, it fetches the full item from the server and stores it
 * in userState, where the REST tasks that follow read it. When PARM_WORKITEM_SUPPRESS_EVENTS is
 * true, the same work runs inside Utils.runImport. A failure while userState.workItem is still
 * null sets baseUserState.fatalError before the exception is rethrown.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileUtils;
import com.ibm.team.repository.client.ITeamRepository;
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

/**
 * This class creates a new work item
 *
 */
public class WorkItemCreateWorkItem extends RTCBaseTask {

	/**
	 * This method creates a new work item
	 * @param args No args
	 * @return Always null
	 * @throws Exception Fatal error
	 */
	@Override
	protected String run(final String[] args) throws Exception {

		// The parameter must be set: the if unboxes the Boolean, and a null value would throw a
		// NullPointerException.
		final Boolean suppressEvents = (Boolean) baseUserState.getBoolean("PARM_WORKITEM_SUPPRESS_EVENTS");
		if (suppressEvents) {
			final String[] fArgs = args;
			final WorkItemCreateWorkItem finalObj = this;
			try	{
				// A Runnable cannot throw checked exceptions, so the inner catch logs the error
				// and wraps it in a RuntimeException, which the outer catch receives.
				Utils.runImport(new Runnable() {//Run outermost task inside import
					public void run() {
						try {
							finalObj.doOperation(fArgs);
						} catch (Exception e) {
							SharedLogWriter.output("WorkItemCreateWorkItem inner exception");
							SharedLogWriter.outputStackTrace(e);
							throw new RuntimeException(e);
						}
					}
				});
			} catch(RuntimeException re) {
				// A failure counts as fatal only when no work item has yet been recorded for this
				// user.
				if (userState.workItem == null) {
					baseUserState.fatalError = true;
				}
				throw re;
			}
		} else {
			return doOperation(args);//Don't run inside import
		}
		return null;
	}

	private String doOperation( final String[] args) throws Exception {
		final Integer descriptionSize = (Integer) baseUserState.getInteger("PARM_WORKITEM_DESCRIPTION_SIZE"); //$NON-NLS-1$

		final ITeamRepository repo = userState.teamRepository;

		final IWorkItemClient wiService = ((IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class));
		// The type is looked up by its id "defect" in the current project area.
		final IWorkItemType workItemType = wiService.findWorkItemType(userState.projectArea, "defect", m_monitor);
		final IWorkItemWorkingCopyManager manager = wiService.getWorkItemWorkingCopyManager();
		// connectNew opens a working copy for a new item; the finally block below must disconnect
		// it whether or not the save succeeds.
		final IWorkItemHandle handle = manager.connectNew(workItemType, m_monitor);
		final WorkItemWorkingCopy wc = manager.getWorkingCopy(handle);
		IWorkItem workItem = wc.getWorkItem();
		try {
			final List<ICategory> findCategories = wiService.findCategories(userState.projectArea, ICategory.FULL_PROFILE, m_monitor);
			if (findCategories != null && !findCategories.isEmpty()) {
				// When several categories exist, the first in the returned list is used; with
				// none, the category is left unset.
				final ICategory category = (ICategory) findCategories.get(0);
				workItem.setCategory(category);
			}

			workItem.setCreator(repo.loggedInContributor());
			workItem.setOwner(repo.loggedInContributor());
			workItem.setHTMLSummary(XMLString.createFromPlainText("Perf test work item")); //$NON-NLS-1$
			// A size of zero or less skips the description, so only the summary is set.
			if (descriptionSize.intValue() > 0) {
				workItem.setHTMLDescription(XMLString.createFromPlainText(FileUtils.getSentenceRandomContentsString(descriptionSize)));
			}
			final IDetailedStatus s = wc.save(null);
            if( !s.isOK())
            {
                // Turns a failed save status into an exception, so that the catch below can mark
                // it fatal and rethrow it.
                throw new TeamRepositoryException( "Error saving work item", s.getException());
            }
		} catch (Exception e) {
			if (userState.workItem == null) {
				baseUserState.fatalError = true;
			}
			throw e;
		} finally {
			manager.disconnect(workItem);
		}

		// Re-reads the saved item from the server to replace the working-copy instance that was
		// just disconnected.
		workItem = (IWorkItem) repo.itemManager().fetchCompleteItem(workItem, 0, m_monitor);
		// Keeps the numeric id, while the line below keeps the full item that later tasks such as
		// the editor-presentation request rely on.
		userState.lastCreatedWorkitem = workItem.getId();
		
		infoLog(LogLevel.FINER, "Created a work item " + workItem.getId()); //$NON-NLS-1$ 
		userState.workItem = workItem;
		return null;
	}

}
