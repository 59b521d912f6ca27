package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.internal.client.workingcopies.IProblemRequestor;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.UIUpdateContext;
import com.ibm.team.process.internal.ide.ui.extension.IProcessExtensionRegistry;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

/**
 * A document provider dedicated towards managing documents for configuration
 * sources.
 */
public class ProcessSpecificationDocumentProvider extends AbstractDocumentProvider {

	/**
	 * Used to store managed process specification data.
	 */
	protected class ProcessSpecificationInfo extends ElementInfo implements IWorkingCopyListener {
		/**
		 * The working copy managed by the source editor.
		 */
		public IProcessContainerWorkingCopy  fWorkingCopy;
		
		/**
		 * The settings model tracking the contents of the document. May be
		 * <code>null</code> in the case where the underlying content type has
		 * no associated settings model.
		 */
		public ProcessSpecificationEditorModel fSettingsModel;
		
		/**
		 * Instantiates a new process specification info.
		 *
		 * @param collaborationModelWorkingCopy the working copy, may be <code>null</code>
		 * @param document the document
		 * @param annotationModel the annotation model
		 * @param settingsModel the settings model
		 */
		public ProcessSpecificationInfo(IProcessContainerWorkingCopy collaborationModelWorkingCopy, IDocument document, IAnnotationModel annotationModel,
				ProcessSpecificationEditorModel settingsModel) {
			super(document,	annotationModel);
			// The working copy is null for inputs that are not connected to one; disposal and
			// saving check for null before using it.
			fWorkingCopy= collaborationModelWorkingCopy;
			fSettingsModel = settingsModel;
		}
		
		/*
		 * (non-Javadoc)
		 * @see com.ibm.team.process.client.workingcopies.IWorkingCopyListener#workingCopyChanged(com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent)
		 */
		public void workingCopyChanged(WorkingCopyChangeEvent changeEvent) {
			// Only the working copy's dirty state is mirrored here, and other property changes are
			// ignored. fCanBeSaved follows the working copy rather than edits to this document.
			if ("dirtyState".equals(changeEvent.getProperty())) { //$NON-NLS-1$
				Boolean newValue= (Boolean) changeEvent.getNewValue();
				// Listeners are told only on a real transition, so repeated events carrying the
				// same value cause no extra dirty-state notifications.
				if (newValue.booleanValue() != fCanBeSaved) {
					fCanBeSaved= newValue.booleanValue();
					fireElementDirtyStateChanged(fElement, fCanBeSaved);
				}
			}
		}
	}
	
	/**
	 * Creates and do NOT connect an annotation model for the given element to
	 * the creator file name provider. Subclasses may override. Clients may not
	 * call.
	 * 
	 * @param element the <code>Object</code> to create an annotation model
	 *            for.
	 * @return a new <code>IAnnotationModel</code> instance for <code>element</code>.
	 * 	May be <code>null</code>.
	 */
	protected IAnnotationModel createAnnotationModel(Object element) throws CoreException {
		// Only process specification inputs get an annotation model. The null result for other
		// elements also leaves the settings model without a problem requestor.
		if (element instanceof ProcessSpecificationEditorInput) {
			return new ProcessSourceExternalAnnotationModel();
		}
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#createDocument(java.lang.Object)
	 */
	protected IDocument createDocument(Object element) throws CoreException {
		IDocument document= null;
		// A connected input edits the working copy's own process specification document, so edits
		// land in that working copy. An unconnected input gets its document from a private working
		// copy instead.
		if (element instanceof ProcessSpecificationEditorInput) {
			ProcessSpecificationEditorInput input= (ProcessSpecificationEditorInput) element;
			
			IProcessContainer processContainer= input.getProcessContainer();
			if (processContainer != null) {
				IWorkingCopyManager manager = input.getWorkingCopyManager();
				// This branch relies on createElementInfo having connected the manager to the
				// container first. If no working copy is found, the empty fallback below is used.
				if (input.connectToWorkingCopy()) {
					IProcessContainerWorkingCopy wc = (IProcessContainerWorkingCopy) manager.getWorkingCopy(processContainer);
					if (wc != null) {
						document = wc.getProcessSpecification();
					}
				}else{
					document = createStaticDocument(processContainer, manager);
				}
			}
		}
		// A missing container or working copy yields an empty document, so callers always get a
		// configured, non-null document.
		if (document == null) {
			document= new Document();
		}
		// The partitioner is installed even on a working copy's own document.
		return configureDocument(document);
	}

	private IDocument createStaticDocument(
			IProcessContainer processContainer,
			IWorkingCopyManager manager)
			throws CoreException {
		try {
			// The private working copy requests an update context before its specification is
			// read. An IllegalArgumentException from creating it becomes a CoreException, so
			// opening the editor fails with an error status.
			IProcessContainerWorkingCopy wc = (IProcessContainerWorkingCopy) manager.createPrivateWorkingCopy(processContainer);
			wc.requestUpdateContext();
			return wc.getProcessSpecification();
		} catch(IllegalArgumentException x) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.ProcessSpecificationDocumentProvider_1, x)); //$NON-NLS-1$
		}
	}

	/**
	 * Creates a settings model for the given element, which is paired with the
	 * give document from which content is loaded. The <code>model</code> may
	 * be <code>null</code>, in which case no content model may be used in the
	 * editor.
	 * 
	 * @param element the element for which to create the model.
	 * @param document the document from which to load content.
	 * @param annotationModel the annotation model to attach problems to. May be <code>null</code>.
	 * @return a new source model for the given <code>element</code> and <code>document</code>, of <code>null</code>.
	 */
	protected ProcessSpecificationEditorModel createSettingsModel(Object element, IDocument document, IAnnotationModel annotationModel) {
		// A model is always built here. The registry is null when the element is not a process
		// specification input, and the requestor is null when the annotation model cannot take
		// problems.
		ITeamRepository repository = null;
		IProcessExtensionRegistry registry = null;
		
		if (element instanceof ProcessSpecificationEditorInput) { 
			ProcessSpecificationEditorInput input = (ProcessSpecificationEditorInput) element;
			repository = input.getRepository();
		}
		
		IProblemRequestor requestor;
		if (annotationModel instanceof IProblemRequestor) {
			requestor = (IProblemRequestor) annotationModel;
		} else {
			requestor = null;
		}
		
		if (repository != null) 
			registry = ProcessIdeUIPlugin.getDefault().getProcessExtensionRegistry(repository);
		
		return new ProcessSpecificationEditorModel(document, requestor, registry);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#createElementInfo(java.lang.Object)
	 */
	protected ElementInfo createElementInfo(Object element) throws CoreException {
		IProcessContainerWorkingCopy workingCopy = null;
		
		if (element instanceof ProcessSpecificationEditorInput) {
			ProcessSpecificationEditorInput input= (ProcessSpecificationEditorInput) element;
			IWorkingCopyManager manager = input.getWorkingCopyManager();
			// An update context is set on the manager only if none is present, so an existing one
			// is kept.
			if (manager.getUpdateContext() == null) {
				manager.setUpdateContext(new UIUpdateContext());
			}
			if (input.connectToWorkingCopy()) {
				IProcessContainer processContainer = input.getProcessContainer();
				if (processContainer != null) {
					// Connecting must happen before createDocument, which looks the working copy
					// up through the manager. This connect and requestUpdateContext are paired
					// with disconnect and releaseUpdateContext in disposeElementInfo.
					manager.connect(processContainer);
					workingCopy = (IProcessContainerWorkingCopy)manager.getWorkingCopy(processContainer);
					workingCopy.requestUpdateContext();
				}
			}
		}
		IDocument doc= createDocument(element);
		IAnnotationModel annotationModel= createAnnotationModel(element);
		ProcessSpecificationEditorModel settingsModel= createSettingsModel(element, doc, annotationModel);
		
		ProcessSpecificationInfo info= new ProcessSpecificationInfo(workingCopy, doc, annotationModel, settingsModel);
		if (workingCopy != null) {
			// The initial dirty state is copied before the listener is added. From then on,
			// workingCopyChanged keeps it in step.
			info.fCanBeSaved = workingCopy.isDirty();
			workingCopy.addWorkingCopyListener(info);
		}
		return info;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#disposeElementInfo(java.lang.Object, org.eclipse.ui.texteditor.AbstractDocumentProvider.ElementInfo)
	 */
	protected void disposeElementInfo(Object element, ElementInfo info) {	
		// Teardown mirrors createElementInfo. It releases the update context and the listener,
		// then disconnects from the manager, then disposes the settings model before delegating.
		if (info instanceof ProcessSpecificationInfo) {
			final ProcessSpecificationInfo specInfo = (ProcessSpecificationInfo) info;			
			if (specInfo.fWorkingCopy != null) {
				specInfo.fWorkingCopy.releaseUpdateContext();
				specInfo.fWorkingCopy.removeWorkingCopyListener(specInfo);
				specInfo.fWorkingCopy = null;
			}
			if (element instanceof ProcessSpecificationEditorInput) {
				final ProcessSpecificationEditorInput input= (ProcessSpecificationEditorInput) element;
				// Disconnecting uses the same condition as the connect in createElementInfo, which
				// keeps connects and disconnects balanced.
				if (input.connectToWorkingCopy()) {
					IWorkingCopyManager manager = input.getWorkingCopyManager();
					IProcessContainer processContainer = input.getProcessContainer();
					if (processContainer != null) {
						manager.disconnect(processContainer);
					}
				}
			}
			if (specInfo.fSettingsModel != null) {
				specInfo.fSettingsModel.dispose();
				specInfo.fSettingsModel = null;
			}
		}
		super.disposeElementInfo(element, info);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#doSaveDocument(org.eclipse.core.runtime.IProgressMonitor, java.lang.Object, org.eclipse.jface.text.IDocument, boolean)
	 */
	protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) throws CoreException {
		// Saving commits the working copy, not the passed document. For a connected input that
		// document is the working copy's specification, so its edits are included. Without a
		// working copy nothing is written.
		ElementInfo info= getElementInfo(element);
		if (info instanceof ProcessSpecificationInfo) {
			ProcessSpecificationInfo specInfo = (ProcessSpecificationInfo) info;
			if (specInfo.fWorkingCopy != null) {
				try {
					specInfo.fWorkingCopy.save(monitor);
				} catch(TeamRepositoryException x) {
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.ProcessSpecificationDocumentProvider_3, x)); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Sets up the document to be ready for use by a source viewer.
	 * 
	 * @param document The document to set up
	 * @return the given <code>document</code>
	 */
	private static IDocument configureDocument(IDocument document) {
		// Document supports IDocumentExtension3, so the partitioner normally goes under this named
		// partitioning. Viewers must ask for partitions under the same name.
		IDocumentPartitioner partitioner = createDocumentPartitioner();
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3) document;
			extension3.setDocumentPartitioner("com.ibm.team.process.client.ui.processConfigPartitioning", partitioner); //$NON-NLS-1$
		} else {
			document.setDocumentPartitioner(partitioner);
		}
		// Connecting makes the partitioner compute partitions for the text already in the
		// document.
		partitioner.connect(document);
		return document;
	}
	
	private static IDocumentPartitioner createDocumentPartitioner() {
		// Besides the default type, only these four partition types are reported. They must match
		// the types carried by the scanner's tokens.
		return new FastPartitioner(new ProcessSourceEditorPartitionScanner(),
				new String[] {
					"__xml_tag", //$NON-NLS-1$
					"__xml_comment", //$NON-NLS-1$
					"__xml_cdata", //$NON-NLS-1$
					"__xml_dtd" //$NON-NLS-1$
				});
	}
	

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#getOperationRunner(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
		// With no runnable context, the base provider runs save and reset operations directly in
		// the calling thread.
		return null;
	}

	/*
	 * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#addUnchangedElementListeners(java.lang.Object,
	 *      org.eclipse.ui.texteditor.AbstractDocumentProvider.ElementInfo)
	 */
	protected void addUnchangedElementListeners(Object element, ElementInfo info) {
	}
	
	/*
	 * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#removeUnchangedElementListeners(java.lang.Object,
	 *      org.eclipse.ui.texteditor.AbstractDocumentProvider.ElementInfo)
	 */
	protected void removeUnchangedElementListeners(Object element, ElementInfo info) {
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#isReadOnly(java.lang.Object)
	 */
	public boolean isReadOnly(Object element) {
		// For process specification inputs, read-only is the exact opposite of connected: only an
		// input connected to a working copy can be edited. Other elements count as editable.
		if (element instanceof ProcessSpecificationEditorInput) {
			return !((ProcessSpecificationEditorInput) element).connectToWorkingCopy();
		}

		return false;
	}

	/**
	 * Checks whether the given element can be modified.
	 * 
	 * @param element the element to be checked
	 * @return <code>true</code> if the element can be modified
	 */
	public boolean isModifiable(Object element) {
		if (element instanceof ProcessSpecificationEditorInput) {
			return ((ProcessSpecificationEditorInput) element).connectToWorkingCopy();
		}
		return true;
	}

	/**
	 * Returns the <code>ProcessSpecificationEditorModel</code> for the given
	 * <code>element</code>. May return <code>null</code> if no such model
	 * could be constructed.
	 * 
	 * @param element The element for which to return the model
	 * @return The settings model for the given <code>element</code>
	 */
	public ProcessSpecificationEditorModel getSettingsModel(Object element) {
		// Returns null when the element is not connected to this provider, since it then has no
		// element info.
		ElementInfo info= getElementInfo(element);
		if (info instanceof ProcessSpecificationInfo) {
			ProcessSpecificationInfo specInfo = (ProcessSpecificationInfo) info;
			return specInfo.fSettingsModel;
		}
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#doResetDocument(java.lang.Object, org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void doResetDocument(Object element, IProgressMonitor monitor) throws CoreException {
		// The two events bracket the reset so listeners see the content replaced. The dirty state
		// is then read again from the working copy, because resetting may change it.
		final ElementInfo info= getElementInfo(element);
		if (info instanceof ProcessSpecificationInfo) {
			final ProcessSpecificationInfo stateInfo= (ProcessSpecificationInfo) info;
			
			fireElementContentAboutToBeReplaced(element);
			stateInfo.fWorkingCopy.resetProcessSpecification();
			info.fStatus = Status.OK_STATUS;
			fireElementContentReplaced(element);
			fireElementDirtyStateChanged(element, stateInfo.fWorkingCopy.isDirty());
		}
	}

	/**
	 * Clones a new copy of the given <code>document</code> to be paired with
	 * an associated configuration source in an alternate editor. The clone
	 * is configured with its own partitioner.
	 * 
	 * @param document the document to clone. 
	 * @return a document with the same content as <code>document</code>
	 */
	public static IDocument cloneDocument(IDocument document) {
		// The clone copies only the current text, so later edits to either document are not
		// shared.
		IDocument clone = new org.eclipse.jface.text.Document(document.get());
		ProcessSpecificationDocumentProvider.configureDocument(clone);
		return clone;
	}
}
