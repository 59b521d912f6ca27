/*
 * Runs after a link between a change set and work items is saved, and adds a comment to each
 * linked work item saying that the change set was added or removed. run first filters out other
 * change types and reads the comment and date switches from the process configuration into two
 * fields. It then fetches the linked work items with permission checks and stops with report
 * entries if any are missing or unreadable. For each work item it builds an anchor that points at
 * the change set, with text from getChangeSetDescription, and saves a working copy, reporting
 * failed saves without stopping. initialize must run before getChangeSetDescription, because the
 * form of the description depends on the fields it sets.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationParticipant;
import com.ibm.team.process.common.advice.runtime.IParticipantInfoCollector;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;
import com.ibm.team.scm.common.process.SaveClosedChangeSetOperationData;
import com.ibm.team.scm.common.providers.ItemProvider;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.scm.service.internal.utils.ServerProviderFactory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class AddCommentChangeSetsParticipant extends AbstractScmService implements IOperationParticipant {


    public void run(AdvisableOperation operation,
            IProcessConfigurationElement advisorConfiguration, IParticipantInfoCollector infoCollector,
            IProgressMonitor monitor)
            throws TeamRepositoryException {

        // The cast assumes the operation carries SaveClosedChangeSetOperationData; any other data
        // type raises ClassCastException here.
        SaveClosedChangeSetOperationData operationData = (SaveClosedChangeSetOperationData) operation.getOperationData();

        // isChangeWorkItemRelated returns true for every change type except ADD_LINK and
        // REMOVE_LINK, so only link additions and removals go on to add comments.
        if (isChangeWorkItemRelated(operationData.getChangeType()))
            return;

        // The flags live in instance fields, so they are reset on every run before
        // getChangeSetDescription reads them.
        initialize(advisorConfiguration);

        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IWorkItemServer workItemService = (IWorkItemServer) getService(IWorkItemServer.class);
        List<IWorkItemHandle> workItemHandles = new ArrayList<IWorkItemHandle>();
        // Links may target items other than work items, and only IWorkItemHandle targets are kept,
        // so a link list with no work items leads to no comments.
        for (Iterator iterator = operationData.getLinks().iterator(); iterator.hasNext();) {
            IAuditableHandle workItemHandle = (IAuditableHandle) iterator.next();
            if (!(workItemHandle instanceof IWorkItemHandle))
                continue;
            workItemHandles.add((IWorkItemHandle) workItemHandle);
        }
        // The permission-aware fetch keeps not-found items apart from permission-denied items, so
        // each kind gets its own message.
        IFetchResult workItemsResult = itemService.fetchItemsPermissionAware(workItemHandles.toArray(new IWorkItemHandle[0]), null);
        // All or nothing: if even one linked work item is missing or unreadable, each problem is
        // reported and no work item gets a comment.
        if (workItemsResult.hasMissingItems()) {
            for (Object item : workItemsResult.getNotFoundItems()) {
              IReportInfo info1 = infoCollector.createExceptionInfo(Messages.getString("AddCommentChangeSetsParticipant.workItemNotFound"), new ItemNotFoundException((IItemHandle) item)); //$NON-NLS-1$
              infoCollector.addInfo(info1);
                    }
            for (Object item : workItemsResult.getPermissionDeniedItems()) {
              IReportInfo info = infoCollector.createExceptionInfo(Messages.getString("AddCommentChangeSetsParticipant.inaccessibleWorkItem"), new ItemNotFoundException((IItemHandle) item)); //$NON-NLS-1$
              infoCollector.addInfo(info);
            }
            return;
        }
        
        ItemProvider itemProvider = new ServerProviderFactory(this, itemService).getItemProvider();

        List workItems = workItemsResult.getRetrievedItems();
        IChangeSet changeSet = operationData.getChangeSet();
        // Component and author are fetched once, outside the loop, because the same change set is
        // described for every work item; getChangeSetDescription puts in a placeholder name when
        // either of them is null.
        IComponent component = (IComponent) itemProvider.fetchItem(changeSet.getComponent(), monitor);
        IContributor contributor = (IContributor) itemProvider.fetchItem(changeSet.getAuthor(), monitor);

        for (Object item : workItems) {
            IWorkItem workItem = (IWorkItem) item;
            
            String comment = new String();

            // add a comment to the work item describing what was changed.
            Location location = Location.itemLocation(changeSet, getRequestRepositoryURL(), null, null);
            StringBuilder builder = new StringBuilder();
            builder.append("<a href=\""); //$NON-NLS-1$
            builder.append(location.toAbsoluteUri());
            builder.append("\">"); //$NON-NLS-1$
            // The description is escaped from plain text to XML, so characters such as < or & in a
            // change-set comment cannot break the anchor markup around it.
            builder.append(XMLString.createFromPlainText(getChangeSetDescription(changeSet, component, contributor)).getXMLText());
            builder.append("</a>"); //$NON-NLS-1$
            comment = builder.toString();

            // The anchor is wrapped in an "added" or "removed" message, and since run returned
            // early for every other change type, one of these two branches always applies.
            if (operationData.getChangeType() == SaveClosedChangeSetOperationData.ChangeType.ADD_LINK)
                comment = NLS.bind(Messages.getString("AddCommentChangeSetsParticipant.addedChangeSet"), comment, new Object[0]); //$NON-NLS-1$
            else if (operationData.getChangeType() == SaveClosedChangeSetOperationData.ChangeType.REMOVE_LINK)
                comment = NLS.bind(Messages.getString("AddCommentChangeSetsParticipant.removedChangeSet"), comment, new Object[0]); //$NON-NLS-1$
            // The comment is appended to a working copy rather than to the fetched item, and its
            // author is the authenticated user making the request, not the change-set author.
            workItem = (IWorkItem) workItem.getWorkingCopy();
            workItem.getComments().append(workItem.getComments().createComment(getAuthenticatedContributor(), XMLString.createFromXMLText(comment)));
            // A failed save is reported and the loop goes on, so other work items still get their
            // comment; a status that carries an exception becomes an exception entry, otherwise it
            // becomes a warning-style info.
            IStatus status = workItemService.saveWorkItem2(workItem, null, null);
            if (!status.isOK()) {
                IReportInfo info = null;
                String message = NLS.bind(Messages.getString("AddCommentChangeSetsParticipant.workItemSaveError"), status.getMessage(), new Object[0]); //$NON-NLS-1$
                if (status.getException() != null)
                    info = infoCollector.createExceptionInfo(message, status.getException());
                else
                    info = infoCollector.createInfo(message, Messages.getString("AddCommentChangeSetsParticipant.warningWorkItemSave")); //$NON-NLS-1$
                infoCollector.addInfo(info);
            }
        }
    }

    /**
     * Chooses one of four description forms from includeComment and includeDate. With both true,
     * the full description comes from ChangeSetLocationFactory. With comment only, it binds the
     * component, the change-set label and the author. With date only, it binds the component, the
     * author and a medium-date, short-time stamp. With neither, it binds the component and the
     * author.
     */
    private String getChangeSetDescription(IChangeSet cs, IComponent component, IContributor author) {
        DateFormat  formatter = DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM,  java.text.DateFormat.SHORT);
        String componentName = Messages.getString("AddCommentChangeSetsParticipant.unknownItem");
        String authorName = Messages.getString("AddCommentChangeSetsParticipant.unknownItem");
        String date = formatter.format(cs.getLastChangeDate());
        if (component != null) {
            componentName = component.getName();
        }
        if (author != null) {
            authorName = author.getName();
        }
        if (includeComment && includeDate) {
            return ChangeSetLocationFactory.getDescription(cs, component, author);
        }
        if (includeComment) {
            String comment = ChangeSetLocationFactory.getFullContextLabel(cs, " ");
            return NLS.bind(Messages.getString("AddCommentChangeSetsParticipant.descriptionCommentOrDate"), componentName, new Object[]{comment, authorName}); //$NON-NLS-1$
        }
        if (includeDate) {
            return NLS.bind(Messages.getString("AddCommentChangeSetsParticipant.descriptionCommentOrDate"), componentName, new Object[] {authorName, date});
        }
        return NLS.bind(Messages.getString("AddCommentChangeSetsParticipant.descriptionBasic"), componentName, new Object[]{authorName}); //$NON-NLS-1$
    }

    /**
     * Both flags start as true in initialize and change only when a "properties" child element is
     * present.
     */
    private boolean includeComment;
    private boolean includeDate;
    private void initialize(IProcessConfigurationElement advisorConfiguration) {
        includeComment = true;
    includeDate = true;
    IProcessConfigurationElement[] childLocals = advisorConfiguration.getChildren();
    for (IProcessConfigurationElement child : childLocals) {
        String childName = child.getName();
        if ("properties".equals(childName)) { //$NON-NLS-1$
            // Boolean.parseBoolean returns false for a missing attribute or any text other than
            // "true" in any case, so properties with comment="true" and no date attribute gives
            // the comment-only description.
            includeComment = Boolean.parseBoolean(child.getAttribute("comment")); //$NON-NLS-1$
            includeDate = Boolean.parseBoolean(child.getAttribute("date")); //$NON-NLS-1$
        }
    }
    }

    private boolean isChangeWorkItemRelated(SaveClosedChangeSetOperationData.ChangeType changeType) {
        if (changeType == SaveClosedChangeSetOperationData.ChangeType.ADD_LINK || changeType == SaveClosedChangeSetOperationData.ChangeType.REMOVE_LINK )
            return false;
        return true;
    }

}
