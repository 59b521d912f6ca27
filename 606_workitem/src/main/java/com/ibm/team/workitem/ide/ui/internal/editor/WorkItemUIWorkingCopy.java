/*
 * Wraps a client work item working copy with editor-side text documents: the summary, a new
 * comment, and one document model per attribute. Each is created lazily on first request and added
 * to a shared list that find and mark-occurrences work over. One internal document listener is
 * attached to every created document and marks the working copy dirty on the first edit made while
 * the change kind is 1; changeDocument lets callers run edits under another kind so those edits
 * leave it clean. The constructor registers an event resolver with the repository's working copy
 * manager and links the resolved work item to the UI listener, and dispose undoes both. Attribute
 * document access asserts that resolve has already completed.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.ArtifactLink;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.client.internal.util.WorkItemEventResolver;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.UIWorkItemListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.IAnnotationModel;

/**
 * Implementation of the {@link IWorkItemUIWorkingCopy} interface. Responsible for
 * making sure that any models are updated with changes made through the client layer.
 *
 */
public class WorkItemUIWorkingCopy implements IWorkItemUIWorkingCopy {

private WorkItemWorkingCopy fWorkingCopy;
	
	/**
	 * Both stay null until first requested, and isSummaryInUse and isNewCommentInUse test exactly
	 * that.
	 */
	private DocumentModel fSummarySupport;
	private DocumentModel fNewCommentSupport;
	
	private class InternalListener implements IDocumentListener 
	{
		public void documentAboutToBeChanged(DocumentEvent event) 
		{
		}

		public void documentChanged(DocumentEvent event) 
		{
			// Once the copy is dirty nothing more is done, and edits made inside changeDocument
			// with a kind other than 1 are ignored.
			if (!getWorkingCopy().isDirty() && fDocumentChangeKind == 1)
			{
				// A change that leaves the new comment document empty, such as clearing it, does
				// not make the copy dirty.
				if (event.getDocument() == getNewComment() && 
						getNewComment().getLength() == 0)
					return;
				((WorkItemWorkingCopyImpl)getWorkingCopy()).setDirty(true);
			}
		}
		
	}
	
	// Only document changes made with kind 1 mark the working copy dirty
	private int fDocumentChangeKind;
	/**
	 * Holds every model created here, in creation order, so markOccurrences and removeOccurrences
	 * reach all open documents.
	 */
	private List<DocumentModel> fDocumentModels;
	/**
	 * Keyed by attribute identifier, so there is at most one model per attribute.
	 */
	private Map<String, DocumentModel> fAttributeModels;
	private WorkItemEventResolver fEventResolver;
	private ResolvedWorkItem fResolvedWorkItem;
	private WorkItemUIWorkingCopyManager fManager;
	private UIWorkItemListener fUIListener;
	private InternalListener fInternalListener;

	/**
	 * Create a UI working copy from the client working copy.
	 * @param workingCopy
	 */
	public WorkItemUIWorkingCopy(WorkItemWorkingCopy workingCopy) 
	{
		// Starts at the default kind, so ordinary edits mark the copy dirty.
		fDocumentChangeKind = 1;
		fDocumentModels = new ArrayList<DocumentModel>();
		fAttributeModels = new HashMap<String, DocumentModel>();
		fInternalListener = new InternalListener();
		fUIListener = new UIWorkItemListener();
		
		fWorkingCopy = workingCopy;
		fEventResolver = new WorkItemEventResolver(fUIListener, fWorkingCopy.getWorkItem());
		fResolvedWorkItem = new ResolvedWorkItem(getWorkingCopy().getWorkItem());
		// The resolved work item's listener is added to fUIListener, the same listener the
		// resolver was built with.
		fUIListener.addListener(fResolvedWorkItem.getWorkItemListener());
		fManager = new WorkItemUIWorkingCopyManager(this);
		
		ITeamRepository teamRepository = workingCopy.getTeamRepository();
		IWorkItemClient workItemClient = (IWorkItemClient)teamRepository.getClientLibrary(IWorkItemClient.class);
		IWorkItemWorkingCopyManager manager = workItemClient.getWorkItemWorkingCopyManager();
		// dispose removes this registration through the same manager lookup.
		manager.addWorkItemListener(fEventResolver);
	}
	
	/**
	 * used to see if the summary is currently in use in the editor
	 * 
	 * @return true if the summary document has been configured.
	 */
	public boolean isSummaryInUse() { 
		if(fSummarySupport != null)
			return true;
		return false;
	}
	
	public IStyledDocument getSummary() {
		return getSummarySupport().getDocument();
	}
	public IAnnotationModel getSummaryAnnotationModel() {
		return getSummarySupport().getAnnotationModel();
	}

	/**
	 * Built from the work item's HTML summary on the first call only; later calls return the
	 * cached model even if the summary has changed since.
	 */
	public DocumentModel getSummarySupport() {
		if(fSummarySupport == null)
		{
			fSummarySupport = new DocumentModel(getWorkItem().getHTMLSummary());
			fSummarySupport.getDocument().addDocumentListener(fInternalListener);
			addDocumentModel(fSummarySupport);
		}
		return fSummarySupport;
	}
	
	private IAttribute getDescriptionAttribute()
	{
		return getResolvedWorkItem().findAttribute(WorkItemAttributes.DESCRIPTION);
	}
	
	public IStyledDocument getDescription()
	{
		Assert.isTrue(fResolvedWorkItem.isResolved());
		return getDocumentModel(getDescriptionAttribute()).getDocument();
	}

	public Map<String, DocumentModel> getAttributeModels() {
		Assert.isTrue(fResolvedWorkItem.isResolved());
		return fAttributeModels;
	}
	
	public DocumentModel getDocumentModel(IAttribute attribute) {
		return getDocumentModel(attribute, true);
	}
	
	/**
	 * Picks the document type from the attribute type. Rich-text types get WorkItemStyledDocument,
	 * or SingleLineStyledDocument when presentationSupportsRichText is false, and all other types
	 * get a plain StyledDocument. The first call for an identifier fixes the type, so a later call
	 * with a different flag still returns the cached model.
	 */
	public DocumentModel getDocumentModel(IAttribute attribute, boolean presentationSupportsRichText) {
		Assert.isTrue(fResolvedWorkItem.isResolved());
		boolean attributeSupportsRichText= AttributeTypes.EXTENDED_RICH_TEXT_TYPES.contains(attribute.getAttributeType());
		
		if(fAttributeModels.get(attribute.getIdentifier()) == null)
		{
			IWorkItem workItem = getWorkItem();
			IStyledDocument document;
			
			if(attributeSupportsRichText)  {
				document = presentationSupportsRichText ? new WorkItemStyledDocument() : new SingleLineStyledDocument();
			}
			else
			{					
				document = new StyledDocument();					
			}
			
			// The value is loaded as HTML only when the work item has the attribute and a non-null
			// value, and it must be a String; otherwise the document starts empty.
			if (workItem.hasAttribute(attribute) && workItem.getValue(attribute) != null)
			{
				document.setHTML(XMLString.createFromXMLText((String)workItem.getValue(attribute)));
			}
			
			document.addDocumentListener(fInternalListener);
			DocumentModel model = new DocumentModel(document);
			addDocumentModel(model);
			fAttributeModels.put(attribute.getIdentifier(), model);
		}
		
		return fAttributeModels.get(attribute.getIdentifier());
	}

	public IComment[] getVisibleComments() {
		return fManager.getVisibleComments();
	}
	
	public IComment getIgnoredComment() {
		return fManager.getIgnoredComment();
	}

	/**
	 * Counts only the comments the manager reports as visible.
	 */
	public int getNumberOfComments() {
		return fManager.getVisibleComments().length;
	}
	
	public boolean isNewCommentInUse() {
		if(fNewCommentSupport != null)
			return true;
		return false;
	}

	public IStyledDocument getNewComment() {
		return getNewCommentSupport().getDocument();
	}
	
	public IAnnotationModel getNewCommentAnnotationModel() {
		return getNewCommentSupport().getAnnotationModel();
	}
	

	private DocumentModel getNewCommentSupport() {
		if(fNewCommentSupport == null) {
			fNewCommentSupport = new DocumentModel();
			fNewCommentSupport.getDocument().addDocumentListener(fInternalListener);
			addDocumentModel(fNewCommentSupport);
		}
		return fNewCommentSupport;
	}
	
	/**
	 * An empty search string clears the marks in every model instead of searching.
	 */
	public void markOccurrences(String findString, boolean caseSensitive, boolean wholeWord, boolean regExSearch) {
		if(findString.length() == 0) {
			removeOccurrences();
			return;
		}
		Iterator<DocumentModel> iterator = fDocumentModels.iterator();
		while(iterator.hasNext()) {
			DocumentModel model = iterator.next();
			model.markOccurrences(findString, caseSensitive, wholeWord, regExSearch);
		}
	}
	
	public void removeOccurrences() {
		Iterator<DocumentModel> iterator = fDocumentModels.iterator();
		while(iterator.hasNext()) {
			DocumentModel model = iterator.next();
			model.removeOccurrences();
		}
	}
	
	public void addDocumentModel(DocumentModel model) {
		fDocumentModels.add(model);
	}
	
	public void removeDocumentModel(DocumentModel model) {
		fDocumentModels.remove(model);
	}
	
	public List<DocumentModel> getDocumentModels() {
		return fDocumentModels;
	}
	
	/**
	 * The kind applies only while change runs, and the finally block restores 1 even if it throws.
	 * For example, changeDocument(r, 2) lets the edits in r leave the copy clean. A nested call
	 * resets the kind to 1 when it returns, not to the outer kind.
	 */
	public void changeDocument(Runnable change, int kind) {
		try {
			fDocumentChangeKind = kind;
			change.run();
		}
		finally {
			fDocumentChangeKind = 1;
		}
	}
	
	public void synchronizeDocumentChanges() {
		fManager.synchronizeDocumentChanges();
	}
	
	public ResolvedWorkItem getResolvedWorkItem() {
		Assert.isTrue(fResolvedWorkItem.isResolved());
		return fResolvedWorkItem;
	}
	
	public boolean isResolvedWorkItemSet() {
		return fResolvedWorkItem.isResolved();
	}
	
	public UIWorkItemListener getUIWorkItemListener() {
		return fUIListener;
	}

	/**
	 * Resolves only once; after a successful resolve, later calls do nothing.
	 */
	public void resolve(IProgressMonitor progressMonitor) throws TeamRepositoryException {
		if(!fResolvedWorkItem.isResolved()) {
			fResolvedWorkItem.resolve(progressMonitor);
		}
	}

	/**
	 * Detaches the internal listener from each created document, unregisters the event resolver,
	 * unlinks the resolved work item and clears the fields. Each step is guarded by a null check,
	 * so a second call only sets fWorkingCopy to null again.
	 */
	public void dispose()
	{
		if(fSummarySupport != null)
		{
			removeDocumentModel(fSummarySupport);
			fSummarySupport.getDocument().removeDocumentListener(fInternalListener);
			fSummarySupport = null;
		}
		if(fAttributeModels != null)
		{
			Iterator<DocumentModel> iter = fAttributeModels.values().iterator();
			while(iter.hasNext()) {
				Object obj = iter.next();
				if(obj instanceof DocumentModel)
					((DocumentModel)obj).getDocument().removeDocumentListener(fInternalListener);
			}
			fAttributeModels = null;
		}
		if(fNewCommentSupport != null)
		{
			removeDocumentModel(fNewCommentSupport);
			fNewCommentSupport.getDocument().removeDocumentListener(fInternalListener);
			fNewCommentSupport = null;
		}
		if(fEventResolver != null)
		{
			// This lookup needs fWorkingCopy, so it must run before the field is cleared below.
			ITeamRepository teamRepository = fWorkingCopy.getTeamRepository();
			IWorkItemClient workItemClient = (IWorkItemClient)teamRepository.getClientLibrary(IWorkItemClient.class);
			IWorkItemWorkingCopyManager manager = workItemClient.getWorkItemWorkingCopyManager();
			manager.removeWorkItemListener(fEventResolver);
			fEventResolver = null;
		}
		if(fResolvedWorkItem != null && fUIListener != null)
		{
			fUIListener.removeListener(fResolvedWorkItem.getWorkItemListener());
			fResolvedWorkItem = null;
			fUIListener = null;
		}
		fWorkingCopy = null;
	}
	
	public WorkItemWorkingCopy getWorkingCopy() {
		return fWorkingCopy;
	}	
	
	private IWorkItem getWorkItem() {
		return getWorkingCopy().getWorkItem();
	}
	
	/**
	 * Assumes the client working copy is a WorkItemWorkingCopyImpl.
	 */
	public Collection<ArtifactLink> getArtifactLinks() {
		return ((WorkItemWorkingCopyImpl)fWorkingCopy).getArtifactLinks();
	}

}
