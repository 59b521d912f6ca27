/*
 * Keeps a work item editor's text documents (summary, rich-text attribute documents, comment views
 * and the new-comment editor) in step with the work item inside its working copy. The constructor
 * registers two listeners: InternalListener copies model changes into the documents on the UI
 * thread, and InternalWorkingCopyListener routes the working copy's save lifecycle events to the
 * private handlers. Before a save, dirty documents are written into the work item and any
 * new-comment text is appended as a real comment, which is held in fIgnoredComment until the save
 * completes or is cancelled. On disposal both listeners are removed and the UI working copy is
 * disposed.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.CommentsChangeDetails;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.IDocument;

public class WorkItemUIWorkingCopyManager {
    
    private final IWorkItemListener fWorkItemListener;
    private final IWorkingCopyListener fWorkingCopyListener;
    private final WorkItemUIWorkingCopy fUIWorkingCopy;
    
    /**
     * The comment appended by handleAboutToBeSaved while a save is pending; it is left out of
     * getVisibleComments until handleSaved or handleSaveCanceled resets it to null.
     */
    private IComment fIgnoredComment;

    /**
     * The UI working copy must already hold a working copy, because getWorkingCopy() is
     * dereferenced here to register the listener.
     */
    public WorkItemUIWorkingCopyManager(WorkItemUIWorkingCopy uiWorkingCopy) {
        super();
        fWorkItemListener = new InternalListener();
        fWorkingCopyListener = new InternalWorkingCopyListener();
        fUIWorkingCopy = uiWorkingCopy;
        
        fUIWorkingCopy.getUIWorkItemListener().addListener(fWorkItemListener);
        getWorkingCopy().addWorkingCopyListener(fWorkingCopyListener);
     }
    
    /**
     * With no pending comment the work item's array is returned as is; otherwise it is copied into
     * a list and the pending comment is removed by equals, so five comments with the pending one
     * last yield four.
     */
    public IComment[] getVisibleComments () {
        if (fIgnoredComment == null)
            return getWorkItem().getComments().getContents();
        List<IComment> comments = new ArrayList<IComment> (Arrays.asList(getWorkItem().getComments().getContents()));
        comments.remove(fIgnoredComment);
        return comments.toArray(new IComment[comments.size()]);
    }
    
    public IComment getIgnoredComment () {
        return fIgnoredComment;
    }
    
    /**
     * The details may be null; every document model whose document is a CommentsDocument receives
     * them along with the change kind.
     */
    private void handleCommentsChanged(CommentsChangeDetails changeDetails, int kind) {
        for (DocumentModel documentModel : fUIWorkingCopy.getDocumentModels()) {
            IDocument document = documentModel.getDocument();
            if (document instanceof CommentsDocument)
                ((CommentsDocument) document).handleCommentsChanged(changeDetails, kind);
            
        }
    }

    /**
     * Both listeners are detached before the UI working copy is disposed, so no later event
     * reaches a disposed object.
     */
    private void handleAboutToBeDisposed() {
        getWorkingCopy().removeWorkingCopyListener(fWorkingCopyListener);
        fUIWorkingCopy.getUIWorkItemListener().removeListener(fWorkItemListener);
        fUIWorkingCopy.dispose();   
    }
    
    /**
     * Synchronizing first puts any dirty document text into the work item before the save reads
     * it.
     */
    private void handleAboutToBeSaved() {
        synchronizeDocumentChanges();
        
        // Move new comment from New Comment editor to the Work Item
        if (getWorkItem().isPropertySet(IWorkItem.COMMENTS_PROPERTY) && fUIWorkingCopy.isNewCommentInUse()) {
            XMLString newCommentHTML = fUIWorkingCopy.getNewComment().getHTML();
            // only add comment if it contains some text
            if (newCommentHTML.getPlainText().trim().length() > 0) {
                IContributor creator = getWorkingCopy().getTeamRepository().loggedInContributor();
                fIgnoredComment = getWorkItem().getComments().createComment(creator, newCommentHTML);
                getWorkItem().getComments().append(fIgnoredComment);
            }
        }
    }
    
    /**
     * Writes dirty summary and attribute documents back into the work item and marks each one
     * clean; a clean model lets InternalListener later overwrite it with incoming values.
     */
    public void synchronizeDocumentChanges() {
        if (getWorkItem().isPropertySet(IWorkItem.SUMMARY_PROPERTY) && fUIWorkingCopy.isSummaryInUse()) {
            DocumentModel documentModel = fUIWorkingCopy.getSummarySupport();
            if (documentModel.isDirty()) {
                XMLString newHtml = documentModel.getDocument().getHTML();
                getWorkItem().setHTMLSummary(newHtml);
                documentModel.markClean();
            }
        }
        if (fUIWorkingCopy.isResolvedWorkItemSet()) {
            for (String key : fUIWorkingCopy.getAttributeModels().keySet()) {
                // An attribute-model key that the resolved work item does not know is skipped.
                IAttribute attribute = fUIWorkingCopy.getResolvedWorkItem().findAttribute(key);
                if (attribute != null) {
                    DocumentModel documentModel = fUIWorkingCopy.getDocumentModel(attribute);
                    if (documentModel.isDirty()) {
                        XMLString newHtml = documentModel.getDocument().getHTML();
                        getWorkItem().setValue(attribute, newHtml.getXMLText());
                        documentModel.markClean();
                    }
                }
            }
        }
    }
    
    /**
     * Runs only when a comment was appended by handleAboutToBeSaved.
     */
    private void handleSaved() {
        // Clear out the new comment editor - if we are sure the
        // save went through and the contents were committed
        if (getWorkItem().isPropertySet(IWorkItem.COMMENTS_PROPERTY) && fUIWorkingCopy.isNewCommentInUse() && fIgnoredComment != null) {
        	CommentsChangeDetails changeDetails = null;
        	List<IComment> comments = Arrays.asList(getWorkItem().getComments().getContents());
        	int index = comments.indexOf(fIgnoredComment);
        	// Change details are built only if the pending comment is still in the list and was
        	// created by the logged-in contributor; otherwise null is forwarded.
        	if (index != -1 && fIgnoredComment.getCreator().sameItemId(getWorkingCopy().getTeamRepository().loggedInContributor()))
        		changeDetails = new CommentsChangeDetails(fIgnoredComment, getWorkingCopy().getTeamRepository().loggedInContributor(), index, true);
        	// Cleared before notifying, so getVisibleComments includes the saved comment from now
        	// on.
        	fIgnoredComment = null;
        	handleCommentsChanged(changeDetails, 1);
            // The editor is emptied on the UI thread; the runnable checks for a missing working
            // copy because the editor may have been disposed by the time it runs.
            WorkItemRCPUIPlugin.runInUI(Messages2.WorkItemUIWorkingCopyManager_UPDATING_NEW_COMMENT, new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					if (getWorkingCopy() == null)
						return;
		             fUIWorkingCopy.getNewComment().set(""); //$NON-NLS-1$
				}
			}, null);
        }
    }

    /**
     * Undoes handleAboutToBeSaved by taking the appended comment out of the work item's internal
     * comment list, which relies on the work item being a WorkItem instance.
     */
    private void handleSaveCanceled() {
        // Remove comment from Work Item
        if (getWorkItem().isPropertySet(IWorkItem.COMMENTS_PROPERTY) && fUIWorkingCopy.isNewCommentInUse() && fIgnoredComment != null) {
            ((WorkItem) getWorkItem()).getInternalComments().remove(fIgnoredComment);
            fIgnoredComment = null;
        }
    }

    /**
     * Clears the new-comment editor only when it holds text, so an empty editor schedules no UI
     * work.
     */
    private void handleReverted() {
        // Clear out the new comment editor after we revert
        if (fUIWorkingCopy.isNewCommentInUse() && fUIWorkingCopy.getNewComment().getLength() > 0) {
            WorkItemRCPUIPlugin.runInUI(Messages2.WorkItemUIWorkingCopyManager_UPDATING_NEW_COMMENT, new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					if (getWorkingCopy() == null)
						return;
					fUIWorkingCopy.getNewComment().set(""); //$NON-NLS-1$
				}
			}, null);
        }
    }


    /**
     * Reacts only to events for this working copy's work item and schedules one UI-thread update
     * for each affected attribute model, plus one for the summary; comment changes are forwarded
     * at once on the calling thread.
     */
    private class InternalListener implements IWorkItemListener {

        @Override
        public void workItemAttributeChanged(final WorkItemChangeEvent event) {
        	if (getWorkingCopy() == null)
				return;
			if (!event.affects(getWorkingCopy().getWorkItem()))
				return;
            // Attribute models can be matched to attributes only after the resolved work item is
            // available.
            if (fUIWorkingCopy.isResolvedWorkItemSet()) {

                for (String key : fUIWorkingCopy.getAttributeModels().keySet()) {
                    final IAttribute attribute = fUIWorkingCopy.getResolvedWorkItem().findAttribute(key);
                    if (attribute != null && event.affects(attribute.getIdentifier())) {
                    	WorkItemRCPUIPlugin.runInUI(NLS.bind(Messages2.WorkItemUIWorkingCopyManager_UPDATING, attribute.getIdentifier()), new IRunnableWithProgress() {

							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								if (getWorkingCopy() == null)
									return;
								// The attribute value is read as XML text in a String and compared
								// with the document's current HTML.
								final XMLString newHTML = XMLString.createFromXMLText((String) getWorkItem().getValue(attribute));
							    final DocumentModel model = fUIWorkingCopy.getDocumentModel(attribute);
							    final XMLString oldHTML = model.getDocument().getHTML();
								// A dirty document is never overwritten, so unsaved user edits
								// survive incoming changes; an identical value causes no change
								// either.
								if (!oldHTML.equals(newHTML) && (!model.isDirty())) {
								    fUIWorkingCopy.changeDocument(new Runnable() {
								        public void run() {
								        	model.getDocument().setHTML(newHTML);
								        	model.markClean();
								        }
								    }, event.getAttributeChangeType(attribute.getIdentifier()));
								}
							}
                    	}, null);
                    }
                }
            }
            
            // Unlike attribute documents, the summary is replaced whenever its HTML differs, even
            // if the summary document is dirty.
            if (event.affects(IWorkItem.SUMMARY_PROPERTY) && fUIWorkingCopy.isSummaryInUse()) {
                WorkItemRCPUIPlugin.runInUI(Messages2.WorkItemUIWorkingCopyManager_UPDATING_SUMMARY, new IRunnableWithProgress() {

					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						if (getWorkingCopy() == null)
							return;
						final XMLString newHTML = getWorkItem().getHTMLSummary();
					    final XMLString oldHTML = fUIWorkingCopy.getSummary().getHTML();
					    if (!oldHTML.equals(newHTML)) {
					    	fUIWorkingCopy.changeDocument(new Runnable() {
					    		public void run() {
					    			fUIWorkingCopy.getSummary().setHTML(newHTML);
					    		}
					    	}, event.getAttributeChangeType(IWorkItem.SUMMARY_PROPERTY));
					    }
					}
                	
                }, null);
            }

            if (event.affects(IWorkItem.COMMENTS_PROPERTY)) {
            	CommentsChangeDetails change = null;
            	// Change details are optional; when the event carries none, null reaches the
            	// comment documents.
            	IAdaptable adaptable = event.getAttributeChangeDetails(IWorkItem.COMMENTS_PROPERTY);
            	if (adaptable != null)
            		change = (CommentsChangeDetails) adaptable.getAdapter(CommentsChangeDetails.class);
            	handleCommentsChanged(change, event.getAttributeChangeType(IWorkItem.COMMENTS_PROPERTY));
            }
        }

		/**
		 * Dependency changes are ignored.
		 */
		public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
        }
        
    }
    private class InternalWorkingCopyListener implements IWorkingCopyListener {
        /**
         * Only these five event types are handled; any other type is ignored.
         */
        public void workingCopyEvent(WorkingCopyEvent event) {
            if (event.hasType("reverted")) //$NON-NLS-1$
                handleReverted();
            else if (event.hasType("aboutToBeSaved")) //$NON-NLS-1$
                handleAboutToBeSaved();
            else if (event.hasType("saved")) //$NON-NLS-1$
                handleSaved();
            else if (event.hasType("saveCanceled")) //$NON-NLS-1$
                handleSaveCanceled();
            else if (event.hasType("aboutToBeDisposed")) //$NON-NLS-1$
                handleAboutToBeDisposed();
        }
    }
    
    private WorkItemWorkingCopy getWorkingCopy () {
    	return this.fUIWorkingCopy.getWorkingCopy();
    }
    
	/**
	 * Throws a NullPointerException if the working copy is gone, which is why the deferred
	 * runnables test getWorkingCopy() first.
	 */
	private IWorkItem getWorkItem() {
		return getWorkingCopy().getWorkItem();
	}
    
}
