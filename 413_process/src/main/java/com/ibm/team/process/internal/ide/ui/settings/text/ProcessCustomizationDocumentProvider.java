/*
 * Supplies Eclipse text editors with process customization documents that come from process area
 * working copies rather than from files. createElementInfo connects to the shared working copy, or
 * takes a private one, for a ProcessCustomizationEditorInput. It reads that copy's customization
 * document, installs an XML partitioner on it, and wraps it in a ProcessCustomizationInfo with an
 * annotation model, a TeamCustomizationEditorModel and a ProcessSpecificationInfo. That info also
 * listens to the working copy, turning dirty-state and customization created/deleted events into
 * editor notifications. Saving and resetting go through the working copy, disposeElementInfo
 * undoes the listener, update context and manager connection, and inputs not connected to the
 * shared copy are read-only.
 */
package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessItemWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.internal.client.workingcopies.IProblemRequestor;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.UIUpdateContext;
import com.ibm.team.process.internal.ide.ui.extension.IProcessExtensionRegistry;
import com.ibm.team.process.internal.ide.ui.settings.model.TeamCustomizationEditorModel;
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
 * Document provider for process customization documents.
 */
public class ProcessCustomizationDocumentProvider extends AbstractDocumentProvider {
    /**
     * Per-element state kept by the provider; it registers itself as a working copy listener so
     * that changes made through the working copy reach the open editor.
     */
    protected class ProcessCustomizationInfo extends ElementInfo implements IWorkingCopyListener {
        /**
         * Null when no working copy was obtained, and set to null during disposal.
         */
        public IProcessAreaWorkingCopy fWorkingCopy;
        /**
         * Null when the working copy had no customization document at creation;
         * handleCustomizationCreated fills it in later.
         */
        public TeamCustomizationEditorModel fCustomizationModel;
        /**
         * Built from the input's private project area working copy and disposed together with this
         * info.
         */
        public ProcessSpecificationInfo fSpecificationInfo;

        public ProcessCustomizationInfo(IProjectAreaWorkingCopy projectAreaWorkingCopy, IProcessAreaWorkingCopy workingCopy, IDocument document, IAnnotationModel annotationModel,
                TeamCustomizationEditorModel customizationModel) {
            super(ProcessCustomizationDocumentProvider.this, document, annotationModel);
            fWorkingCopy= workingCopy;
            fCustomizationModel= customizationModel;
            fSpecificationInfo= new ProcessSpecificationInfo(projectAreaWorkingCopy);
        }

        /*
         * @see {@link IWorkingCopyListener#workingCopyChanged(WorkingCopyChangeEvent)}
         */
        public void workingCopyChanged(WorkingCopyChangeEvent event) {
            // The new value is a Boolean; a notification fires only when it differs from
            // fCanBeSaved, so repeated events with the same state produce no duplicate dirty
            // notifications.
            if ("dirtyState".equals(event.getProperty())) { //$NON-NLS-1$
                Boolean newValue = (Boolean)event.getNewValue();
                if (fCanBeSaved != newValue.booleanValue()) {
                    fCanBeSaved= newValue.booleanValue();
                    fireElementDirtyStateChanged(fElement, fCanBeSaved);
                }
            } else if ("processCustomization".equals(event.getProperty())) { //$NON-NLS-1$
                // A null new value means the customization was removed, so the element counts as
                // deleted. A null old value means one was just created and the document must be
                // rebuilt. Changes with both values non-null are ignored here.
                if (event.getNewValue() == null) {
                    fireElementDeleted(fElement);
                } else if (event.getOldValue() == null) {
                    handleCustomizationCreated(fElement);
                }
            }
        }
    };

    /**
     * Empty: change tracking goes through the working copy listener added in createElementInfo
     * instead of these hooks.
     */
    @Override
    protected void addUnchangedElementListeners(Object element, ElementInfo info) {
    }

    @Override
    protected void removeUnchangedElementListeners(Object element, ElementInfo info) {
    }

    @Override
    protected IDocument createDocument(Object element) throws CoreException {
        // Documents are built inside the overridden createElementInfo from the working copy, so
        // the base class path that would call this method is not used.
        throw new UnsupportedOperationException();
    }

    @Override
    protected ElementInfo createElementInfo(Object element) throws CoreException {
        // The annotation model is created first because createCustomizationModel may use it as the
        // problem requestor.
        IAnnotationModel annotationModel = createAnnotationModel(element);

        IDocument document = null;
        TeamCustomizationEditorModel customizationEditorModel= null;
        // Null for elements of other types or when the input has no process area; the rest of the
        // method tolerates that.
        IProcessItemWorkingCopy workingCopy = getWorkingCopy(element);
        if (workingCopy instanceof IProcessAreaWorkingCopy) {
            IProcessAreaWorkingCopy wc = (IProcessAreaWorkingCopy) workingCopy;
            document = wc.getProcessCustomization();
            // A null document means the area has no customization yet; in that case no
            // customization model is made, and a placeholder document is used below.
            if (document != null) {
                // getWorkingCopy only returns a non-null copy for this input type, so the cast
                // holds whenever a document was found.
                ProcessCustomizationEditorInput input= (ProcessCustomizationEditorInput)element;
                customizationEditorModel= createCustomizationModel(document, annotationModel, input.getRepository());
            }
        }

        // do not allow instantiation without document on the way
        // can happen if there is no customization yet
        document= configureDocument(document != null ? document : new Document());

        // The info is built even for the placeholder case, holding an empty document and a null
        // customization model until handleCustomizationCreated swaps in the real ones.
        ProcessCustomizationInfo settingsInfo = new ProcessCustomizationInfo(getProjectAreaWorkingCopy(element), (IProcessAreaWorkingCopy)workingCopy, document, annotationModel,
                customizationEditorModel);

        if (workingCopy != null) {
            // The editor starts with the working copy's current dirty flag; the listener is added
            // afterwards so that later changes arrive as events.
            settingsInfo.fCanBeSaved = workingCopy.isDirty();
            workingCopy.addWorkingCopyListener(settingsInfo);
        }

        return settingsInfo;
    }

    /**
     * Connected inputs attach to the shared working copy, and that connect is paired with the
     * disconnect in disposeElementInfo. Other inputs get a private copy. Returns null for other
     * elements or a null process area. An IllegalArgumentException from the manager is rethrown as
     * a CoreException so the editor reports the failure.
     */
    private IProcessItemWorkingCopy getWorkingCopy(Object element) throws CoreException {
        IProcessItemWorkingCopy workingCopy= null;
        if (element instanceof ProcessCustomizationEditorInput) {
            ProcessCustomizationEditorInput input= (ProcessCustomizationEditorInput)element;
            try {
                final IWorkingCopyManager manager = input.getWorkingCopyManager();
                IProcessArea processArea = input.getProcessArea();
                if(processArea != null) {

                    if (input.connectToWorkingCopy()) {
                        manager.connect(processArea);
                        workingCopy= manager.getWorkingCopy(processArea);
                    } else {
                        /* use a private copy when not connected to the shared working copy */
                        workingCopy = manager.createPrivateWorkingCopy(processArea);
                    }
                    if (workingCopy != null) {
                        // A UIUpdateContext is installed only when the manager has none, so a
                        // context set up elsewhere is left in place.
                        if (manager.getUpdateContext() == null) {
                            // no update context set up yet, fall back to a UI update context
                            manager.setUpdateContext(new UIUpdateContext());
                        }
                        // Paired with releaseUpdateContext in disposeElementInfo.
                        workingCopy.requestUpdateContext();
                    }
                }
            } catch (IllegalArgumentException x) {
                throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", 0, Messages.ProcessCustomizationDocumentProvider_0 , x)); //$NON-NLS-1$
            }
        }
        return workingCopy;
    }

    /**
     * The returned copy is created lazily and owned by the input, which disposes it in release; it
     * is not disposed here.
     */
    private IProjectAreaWorkingCopy getProjectAreaWorkingCopy(Object element) {
        IProjectAreaWorkingCopy workingCopy= null;
        if (element instanceof ProcessCustomizationEditorInput) {
            ProcessCustomizationEditorInput input= (ProcessCustomizationEditorInput)element;
            return input.getPrivateProjectAreaWorkingCopy();
        }
        return workingCopy;
    }

    @Override
    protected void disposeElementInfo(Object element, ElementInfo info) {
        // Each step undoes one taken in createElementInfo or handleCustomizationCreated. It
        // releases the update context and listener, disconnects from the manager, then disposes
        // the customization model and specification info, setting each field to null after use.
        if (info instanceof ProcessCustomizationInfo) {
            ProcessCustomizationInfo settingsInfo= (ProcessCustomizationInfo)info;
            if (settingsInfo.fWorkingCopy != null) {
                settingsInfo.fWorkingCopy.releaseUpdateContext();
                settingsInfo.fWorkingCopy.removeWorkingCopyListener(settingsInfo);
                settingsInfo.fWorkingCopy= null;
            }
            if (element instanceof ProcessCustomizationEditorInput) {
                ProcessCustomizationEditorInput input= (ProcessCustomizationEditorInput)element;
                // Only connected inputs called connect in getWorkingCopy, so only they disconnect
                // here; private copies are left alone.
                if (input.connectToWorkingCopy()) {
                    final IWorkingCopyManager manager= input.getWorkingCopyManager();
                    manager.disconnect(input.getProcessArea());
                }
            }
            if (settingsInfo.fCustomizationModel != null) {
                settingsInfo.fCustomizationModel.dispose();
                settingsInfo.fCustomizationModel= null;
            }
            if (settingsInfo.fSpecificationInfo != null) {
                settingsInfo.fSpecificationInfo.dispose();
                settingsInfo.fSpecificationInfo= null;
            }
        }

        super.disposeElementInfo(element, info);
    }

    @Override
    protected IAnnotationModel createAnnotationModel(Object element) throws CoreException {
        // Only customization inputs get an annotation model; other elements get none.
        if (element instanceof ProcessCustomizationEditorInput) {
            return new ProcessSourceExternalAnnotationModel();
        }
        return null;
    }

    private TeamCustomizationEditorModel createCustomizationModel(IDocument document, IAnnotationModel annotationModel, ITeamRepository repository) {
        // When the annotation model implements IProblemRequestor, problems found by the editor
        // model are reported into it; otherwise the model gets a null requestor. The extension
        // registry is looked up per repository.
        IProblemRequestor requestor= annotationModel instanceof IProblemRequestor ? (IProblemRequestor)annotationModel : null;
        IProcessExtensionRegistry registry= ProcessIdeUIPlugin.getDefault().getProcessExtensionRegistry(repository);
        return new TeamCustomizationEditorModel(document, requestor, registry);
    }

    public TeamCustomizationEditorModel getCustomizationModel(Object element) {
        // Each accessor below returns null when the element has no info, or info of another kind,
        // so callers must check.
        ElementInfo info= getElementInfo(element);
        if (info instanceof ProcessCustomizationInfo) {
            ProcessCustomizationInfo customizationInfo= (ProcessCustomizationInfo)info;
            return customizationInfo.fCustomizationModel;
        }
        return null;
    }

    public ProcessSpecificationInfo getSpecificationInfo(Object element) {
        ElementInfo info= getElementInfo(element);
        if (info instanceof ProcessCustomizationInfo) {
            ProcessCustomizationInfo customizationInfo= (ProcessCustomizationInfo)info;
            return customizationInfo.fSpecificationInfo;
        }
        return null;
    }

    public IProcessAreaWorkingCopy getProcessAreaWorkingCopy(Object element) {
        ElementInfo info= getElementInfo(element);
        if (info instanceof ProcessCustomizationInfo) {
            ProcessCustomizationInfo customizationInfo= (ProcessCustomizationInfo)info;
            return customizationInfo.fWorkingCopy;
        }
        return null;
    }

    @Override
    protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) throws CoreException {
        // The save writes the working copy, not the passed document, and the overwrite flag is
        // unused. Nothing happens when there is no working copy, and repository failures surface
        // as a CoreException.
        ElementInfo info= getElementInfo(element);

        if (info instanceof ProcessCustomizationInfo) {
            ProcessCustomizationInfo customizationInfo= (ProcessCustomizationInfo)info;
            if (customizationInfo.fWorkingCopy != null) {
                try {
                    customizationInfo.fWorkingCopy.save(monitor);
                } catch (TeamRepositoryException x) {
                    throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui" , 0, Messages.ProcessCustomizationDocumentProvider_2, x)); //$NON-NLS-1$
                }
            }
        }
    }

    private IDocument configureDocument(IDocument document) {
        IDocumentPartitioner partitioner= createDocumentPartitioner();
        // Document implements IDocumentExtension3, so the partitioner normally goes under the
        // named partitioning; other documents get it as their default partitioner. connect must
        // follow so that the partitioner computes the initial partitions.
        if (document instanceof IDocumentExtension3) {
            IDocumentExtension3 extension3= (IDocumentExtension3)document;
            extension3.setDocumentPartitioner("com.ibm.team.process.client.ui.processConfigPartitioning", partitioner); //$NON-NLS-1$
        } else {
            document.setDocumentPartitioner(partitioner);
        }
        partitioner.connect(document);
        return document;
    }

    private IDocumentPartitioner createDocumentPartitioner() {
        // Text outside these four content types falls into the default partition.
        return new FastPartitioner(
                new ProcessSourceEditorPartitionScanner(),
                new String[] { "__xml_tag", "__xml_comment", //$NON-NLS-1$ //$NON-NLS-2$
                    "__xml_cdata", "__xml_dtd" }); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
        // With no runnable context, AbstractDocumentProvider runs its operations directly in the
        // calling thread.
        return null;
    }

    @Override
    public boolean isReadOnly(Object element) {
        // isReadOnly and isModifiable are exact opposites for customization inputs: only inputs
        // connected to the shared working copy can be edited. Other elements are treated as
        // editable.
        if (element instanceof ProcessCustomizationEditorInput) {
            return !((ProcessCustomizationEditorInput)element).connectToWorkingCopy();
        }
        return false;
    }

    @Override
    public boolean isModifiable(Object element) {
        if (element instanceof ProcessCustomizationEditorInput) {
            return ((ProcessCustomizationEditorInput)element).connectToWorkingCopy();
        }
        return true;
    }

    /**
     * Discards working copy changes between about-to-be-replaced and replaced events so the editor
     * reloads its content. It then clears the status and rebroadcasts the working copy's own dirty
     * state rather than assuming clean.
     */
    protected void doResetDocument(Object element, IProgressMonitor monitor) throws CoreException {

        ElementInfo info= getElementInfo(element);
        if (info instanceof ProcessCustomizationInfo) {
            ProcessCustomizationInfo customizationInfo= (ProcessCustomizationInfo)info;
            fireElementContentAboutToBeReplaced(element);
            customizationInfo.fWorkingCopy.resetProcessCustomization();
            info.fStatus= Status.OK_STATUS;
            fireElementContentReplaced(element);
            fireElementDirtyStateChanged(element, customizationInfo.fWorkingCopy.isDirty());
        }
    }

    /**
     * Runs from the listener when a customization appears where none existed, and does nothing for
     * private-copy inputs. It builds a fresh document, annotation model and customization model
     * and swaps them into the info between the replace events. This moves an editor opened on the
     * empty placeholder onto the real document.
     */
    private void handleCustomizationCreated(Object element) {
        if (element instanceof ProcessCustomizationEditorInput) {
            ProcessCustomizationEditorInput input= (ProcessCustomizationEditorInput)element;
            if (! input.connectToWorkingCopy()) {
                return;
            }
            ElementInfo info= getElementInfo(element);
            if (info instanceof ProcessCustomizationInfo) {
                ProcessCustomizationInfo settingsInfo= (ProcessCustomizationInfo)info;
                IDocument document= settingsInfo.fWorkingCopy.getProcessCustomization();
                // do not allow instantiation without document on the way
                // can happen if there is no customization yet
                document= configureDocument(document != null ? document : new Document());
                IAnnotationModel model= new ProcessSourceExternalAnnotationModel();
                TeamCustomizationEditorModel customizationEditorModel= createCustomizationModel(document, model, input.getRepository());
                fireElementContentAboutToBeReplaced(element);
                settingsInfo.fDocument= document;
                settingsInfo.fModel= model;
                settingsInfo.fCustomizationModel= customizationEditorModel;
                settingsInfo.fStatus= Status.OK_STATUS;
                fireElementContentReplaced(element);
                fireElementDirtyStateChanged(element, settingsInfo.fWorkingCopy.isDirty());
            }
        }
    }

}
