/*
 * Serves editor documents for process state inputs, each backed by a process definition working
 * copy. createElementInfo builds the working copy, document, annotation model and state model in
 * that order and keeps them in a ProcessStateInfo. That info also listens to the working copy and
 * turns its dirty-state changes into element dirty-state events. Saving and resetting go through
 * the working copy rather than the document. Whether an input connects to the manager's shared
 * copy decides read-only status and whether disposal disconnects or disposes the copy.
 */
package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.internal.client.workingcopies.IProblemRequestor;
import com.ibm.team.process.internal.client.workingcopies.ProcessStateModelHandle;
import com.ibm.team.process.internal.ide.ui.editors.UIUpdateContext;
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
import org.eclipse.ui.texteditor.IElementStateListener;

/**
 * A document provider we can get the state model from.  The state model
 * of an element is kept in its element info and exposed through
 * {@link #getStateModel(Object)}.
 */
public class ProcessStateDocumentProvider extends AbstractDocumentProvider {

	/**
	 * Per-element info holding the working copy and its state model; it is registered as a working
	 * copy listener in createElementInfo and unregistered in disposeElementInfo.
	 */
	protected class ProcessStateInfo extends ElementInfo implements IWorkingCopyListener {
	    public IProcessDefinitionWorkingCopy fWorkingCopy;
	    public ProcessStateModelHandle fStateModel;
	    
	    public ProcessStateInfo(IProcessDefinitionWorkingCopy workingCopy, IDocument document, IAnnotationModel annotationModel, ProcessStateModelHandle stateModel) {
	        super(document, annotationModel);
	        fWorkingCopy = workingCopy;
	        fStateModel = stateModel;
	    }

	    /**
	     * Reacts only to the "dirtyState" property and fires only when the value differs from
	     * fCanBeSaved. For example, with fCanBeSaved false, an event carrying true sets it to true
	     * and fires once; a second true event fires nothing.
	     */
	    public void workingCopyChanged(WorkingCopyChangeEvent event) {
	        if ("dirtyState".equals(event.getProperty())) { //$NON-NLS-1$
	            Boolean newValue = (Boolean) event.getNewValue();
	            if (fCanBeSaved != newValue.booleanValue()) {
	                fCanBeSaved = newValue.booleanValue();
	                fireElementDirtyStateChanged(fElement, fCanBeSaved);
	            }
	        }
	    }
	}

	/**
	 * Left empty because dirty tracking comes from the working copy listener added in
	 * createElementInfo.
	 */
	protected void addUnchangedElementListeners(Object element, ElementInfo info) {
		// Intentionally does nothing.
	}

	public void removeUnchangedElementListeners(IElementStateListener listener) {
		// Intentionally does nothing.
	}
	
	/**
	 * The annotation model is created before the state model because createStateModel uses it as
	 * the problem requestor. Passing false lets connected inputs share the manager's copy. If no
	 * working copy results, the document is empty, the state model is null and no listener is
	 * added.
	 */
	protected ElementInfo createElementInfo(Object element) throws CoreException {
	    IProcessDefinitionWorkingCopy workingCopy = createWorkingCopy(element, false);
	    IDocument doc = createDocument(workingCopy);
	    IAnnotationModel annotationModel = createAnnotationModel(element);
	    ProcessStateModelHandle stateModel = createStateModel(workingCopy, annotationModel);
	    ProcessStateInfo stateInfo = new ProcessStateInfo(workingCopy, doc, annotationModel, stateModel);
	    if (workingCopy != null) {
	        // Seeds the dirty flag from the copy, so a shared copy that is already dirty shows as
	        // dirty when the editor opens.
	        stateInfo.fCanBeSaved = workingCopy.isDirty();
	        workingCopy.addWorkingCopyListener(stateInfo);
	    }
	    return stateInfo;
	}
	
	/**
	 * Only ProcessStateEditorInput gets an annotation model; for any other element this returns
	 * null, and createStateModel then receives no problem requestor.
	 */
	protected IAnnotationModel createAnnotationModel(Object element) throws CoreException {
		if (element instanceof ProcessStateEditorInput)
			return new ProcessSourceExternalAnnotationModel();
		return null;
	}

	/**
	 * Returns null unless the element is a ProcessStateEditorInput with a process definition. The
	 * shared copy is used only when the input connects and createPrivate is false; otherwise a
	 * private copy is created.
	 */
	protected IProcessDefinitionWorkingCopy createWorkingCopy(Object element, boolean createPrivate) {
        IProcessDefinitionWorkingCopy workingCopy = null;
        if (element instanceof ProcessStateEditorInput) {
            ProcessStateEditorInput input = (ProcessStateEditorInput) element;
            IProcessDefinition processDefinition = input.getProcessDefinition();
            if (processDefinition != null) {
                IWorkingCopyManager manager = input.getWorkingCopyManager();
                // Make sure the manager has an update context.
                if (manager.getUpdateContext() == null) {
                    manager.setUpdateContext(new UIUpdateContext());
                }
                // connect comes before getWorkingCopy; disposeElementInfo makes the matching
                // disconnect call for connected inputs.
                if (input.connectToWorkingCopy() && !createPrivate) {
                    manager.connect(processDefinition);
                    workingCopy = (IProcessDefinitionWorkingCopy) manager.getWorkingCopy(processDefinition);
                }
                else {
                    workingCopy = (IProcessDefinitionWorkingCopy) manager.createPrivateWorkingCopy(processDefinition);
                }
                // Request the update context for the working copy; it is released again in disposeElementInfo.
                if (workingCopy != null) {
                    // Each non-null copy requests one update context here, and disposeElementInfo
                    // balances it with a single release.
                    workingCopy.requestUpdateContext();
                }
            }
        }
        return workingCopy;
	}
	
	/**
     * Returns document for a working copy.
     * 
     * @param workingCopy the working copy to get the document for, may be <code>null</code>
     * @return the document for the workingCopy
     */
	protected IDocument createDocument(IProcessDefinitionWorkingCopy workingCopy) {
	    // Stays null when there is no working copy or the copy has no process state; an empty
	    // Document is used instead.
	    IDocument document = null;
        
	    if (workingCopy != null) {
            document = workingCopy.getProcessState();
        }
        
        // Both the copy's own document and the fallback get the XML partitioner.
        return configureDocument(document != null ? document : new Document());
	}
	
	/**
	 * Creates an <code>IDocument</code> object to be connected to a
	 * <code>process state</code> item, using a private working copy.
	 * 
	 * @param element the element for which to create the document
	 * @return the created document
	 */
	protected IDocument createDocument(Object element) throws CoreException {
		IDocument document = null;
		IProcessDefinitionWorkingCopy workingCopy = createWorkingCopy(element, true);
		if (workingCopy != null)
			document = workingCopy.getProcessState();
		return configureDocument(document != null ? document : new Document());
	}

	/**
     * Creates the state model for the given working copy.  We will use the
     * annotation model as our problem requestor.
     * 
     * @param workingCopy to create the state model for, may be <code>null</code>
     */
    protected ProcessStateModelHandle createStateModel(IProcessDefinitionWorkingCopy workingCopy,
            IAnnotationModel annotationModel) {
        // The annotation model becomes the requestor only if it implements IProblemRequestor;
        // otherwise the state model is given null.
        IProblemRequestor requestor = null;
        if (annotationModel instanceof IProblemRequestor) {
            requestor = (IProblemRequestor)annotationModel;
        }

        ProcessStateModelHandle stateModel = null;
        
        // With no working copy there is no state model, so getStateModel later returns null for
        // this element.
        if (workingCopy != null) {
            stateModel = (ProcessStateModelHandle) workingCopy.getProcessStateModel();
            stateModel.setProblemRequestor(requestor);
        }
        
        return stateModel;
    }
	
	/**
	 * Returns the state model for the given element.
	 * @return the state model, or <code>null</code> if there is none
	 */
	public ProcessStateModelHandle getStateModel(Object element) {
		// Returns null when the element has no info or its info is not a ProcessStateInfo.
		ElementInfo info = getElementInfo(element);
		if (info instanceof ProcessStateInfo) {
		    ProcessStateInfo stateInfo = (ProcessStateInfo)info;
			return stateInfo.fStateModel;
		}
		return null;
	}

	/**
	 * Releases the update context and removes the listener before letting go of the copy.
	 * Connected inputs disconnect from the manager and leave the shared copy alive, while private
	 * copies are disposed.
	 */
	protected void disposeElementInfo(Object element, ElementInfo info) {
		if (info instanceof ProcessStateInfo) {
		    ProcessStateInfo stateInfo = (ProcessStateInfo)info;
		    if (stateInfo.fWorkingCopy != null) {
       		    // Release the update context requested in createWorkingCopy.
       		    stateInfo.fWorkingCopy.releaseUpdateContext();
       		    stateInfo.fWorkingCopy.removeWorkingCopyListener(stateInfo);
       			if (element instanceof ProcessStateEditorInput) {
       				ProcessStateEditorInput input = (ProcessStateEditorInput)element;
       				if ((input.connectToWorkingCopy())) {
                        IWorkingCopyManager manager = input.getWorkingCopyManager();
                        IProcessContainer container = input.getProcessDefinition();
                        // Disconnect is skipped when the input has no process definition;
                        // createWorkingCopy would then have produced no copy to connect.
                        if (container != null) {
                            manager.disconnect(container);
                        }
       					stateInfo.fWorkingCopy = null;
       				}
       				else {
       					if (stateInfo.fWorkingCopy != null) {
       						stateInfo.fWorkingCopy.dispose();
       						stateInfo.fWorkingCopy = null;
       					}
       				}
       			}
		    }
		    stateInfo.fStateModel = null;
		}
		super.disposeElementInfo(element, info);
	}
	
	/**
	 * Persists through the working copy's save, not by writing the given document. A
	 * TeamRepositoryException is wrapped in an ERROR CoreException. Nothing happens when there is
	 * no working copy.
	 */
	protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) throws CoreException {
		ElementInfo info = getElementInfo(element);
		if (info instanceof ProcessStateInfo) {
		    ProcessStateInfo stateInfo = (ProcessStateInfo)info;
			if (stateInfo.fWorkingCopy != null) {
			    try {
			        stateInfo.fWorkingCopy.save(monitor);
			    } catch (TeamRepositoryException x) {
                    throw new CoreException(new Status(
                                    IStatus.ERROR,
                                    "com.ibm.team.process.ide.ui", //$NON-NLS-1$
                                    0,
                                    Messages.ProcessStateDocumentProvider_2,
                                    x));
			    }
			}
		}
	}
	
	/**
	 * Performs the configuration of the document: creates a document partitioner and connects it to the document.
	 * @param document The document to be configured
	 * @return Returns the given document
	 */
	private IDocument configureDocument(IDocument document) {
	    // Each document gets its own partitioner. Documents that support IDocumentExtension3
	    // receive it under the named process configuration partitioning; others receive it as the
	    // default partitioner.
	    IDocumentPartitioner partitioner= createDocumentPartitioner();
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3= (IDocumentExtension3) document;
			extension3.setDocumentPartitioner("com.ibm.team.process.client.ui.processConfigPartitioning", partitioner); //$NON-NLS-1$
		} else {
			document.setDocumentPartitioner(partitioner);
		}
		// Connecting after installation makes the partitioner compute partitions for the
		// document's current content.
		partitioner.connect(document);
		return document;
	}

    private IDocumentPartitioner createDocumentPartitioner() {
        // The scanner's tokens map onto four XML content types: tag, comment, CDATA and DTD.
        return new FastPartitioner(
                        new ProcessSourceEditorPartitionScanner(),
                        new String[] {  "__xml_tag", //$NON-NLS-1$
                                        "__xml_comment", //$NON-NLS-1$
                                        "__xml_cdata", //$NON-NLS-1$
                                        "__xml_dtd" }); //$NON-NLS-1$
    }

	
	protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
		return null;
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.IDocumentProviderExtension#isReadOnly(java.lang.Object)
	 */
	public boolean isReadOnly(Object element) {
		// Inputs that do not connect to the shared copy use a private copy, so they are reported
		// read-only.
		if (element instanceof ProcessStateEditorInput) {
			ProcessStateEditorInput input = (ProcessStateEditorInput)element;
			return !input.connectToWorkingCopy();
		}
		return false;
	}
	
	/**
	 * @see org.eclipse.ui.texteditor.IDocumentProviderExtension#isModifiable(java.lang.Object)
	 */
	public boolean isModifiable(Object element) {
		// This is the inverse of isReadOnly for process state inputs; any other element counts as
		// modifiable.
		if (element instanceof ProcessStateEditorInput) {
			ProcessStateEditorInput input = (ProcessStateEditorInput)element;
			return input.connectToWorkingCopy();
		}
		return true;
	}

    /**
     * The about-to-be-replaced and replaced events bracket the working copy's reset so listeners
     * see the content swap as one replacement. The status is then set to OK and the dirty state is
     * re-read from the copy, which may still report changes.
     */
    protected void doResetDocument(Object element, IProgressMonitor monitor) throws CoreException {
        ElementInfo info = getElementInfo(element);
        if (info instanceof ProcessStateInfo) {
            ProcessStateInfo stateInfo = (ProcessStateInfo)info;
            fireElementContentAboutToBeReplaced(element);
            stateInfo.fWorkingCopy.resetProcessState();
            info.fStatus = Status.OK_STATUS;
            fireElementContentReplaced(element);
            fireElementDirtyStateChanged(element, stateInfo.fWorkingCopy.isDirty());
        }
    }
    
}
