/*
 * Builds the three JFace actions that add, open and remove links between an iteration plan and
 * other resources. The add action is bound to the plan given to the outer class and to one link
 * type. It shows a resource picker and writes each newly picked URI into that plan's references,
 * skipping URIs the type already holds. The open and delete actions instead read both the
 * selection and the plan from a selection provider. They enable themselves only when every
 * selected element is an IReference, and they check again when run because the selection may have
 * changed since the last update. Opening runs in a background job, while deleting changes the
 * provider's plan at once.
 */
package com.ibm.team.apt.internal.ide.ui.editor.pages;

import com.ibm.team.apt.common.IPlanReferences;
import com.ibm.team.apt.ide.core.IResolvedIterationPlanRecord;
import com.ibm.team.calm.foundation.client.internal.ResourceReference;
import com.ibm.team.calm.foundation.client.linking.CALMLinkingCache;
import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.rcp.ui.linking.CALMResourcePickerDialog;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.IInputSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Actions operating on planning collaboration links.
 */
public class PlanLinkActions {
    /**
     * Plan whose project area scopes the picker and whose references receive additions; only
     * AddLinkAction reads it, while the other two actions take their plan from the selection
     * provider's input.
     */
    private IResolvedIterationPlanRecord fPlan;

    public PlanLinkActions(IResolvedIterationPlanRecord plan) {
        fPlan= plan;
    }

    public AddLinkAction getAddAction(IWorkbenchPage page, CALMLinkingCache calmLinkingCache, CALMLinkTypeInformation linkType) {
        return new AddLinkAction(page, calmLinkingCache, linkType);
    }

    /**
     * Open and delete actions compute their enabled state once, in their constructors; an owner
     * that keeps one must call update when the provider's selection changes.
     */
    public OpenLinkAction getOpenAction(IInputSelectionProvider selectionProvider) {
        return new OpenLinkAction(selectionProvider);
    }

    public DeleteLinkAction getDeleteAction(IInputSelectionProvider selectionProvider) {
        return new DeleteLinkAction(selectionProvider);
    }

    /**
     * Action that adds plan links of one link type, with its label and icon taken from that type's
     * target end point.
     */
    public class AddLinkAction extends Action {
        private final IWorkbenchPage fPage;
        private final CALMLinkingCache fLinkCache;
        private final CALMLinkTypeInformation fLinkType;
        private final IEndPointDescriptor fTargetDescriptor;

        AddLinkAction(final IWorkbenchPage page, final CALMLinkingCache calmLinkingCache, final CALMLinkTypeInformation linkType, PlanLinkPostActionListener... postActionListeners) {
            fPage= page;
            fLinkCache= calmLinkingCache;
            fLinkType= linkType;
            // The target end point supplies both the label and the icon; the label lookup
            // dereferences it without a check, so the link type needs a non-null target
            // descriptor.
            fTargetDescriptor= linkType.getItemLinkType().getTargetEndPointDescriptor();
            setText(getEmptySelectionOperationLabel(fTargetDescriptor));
            if (fTargetDescriptor != null && fTargetDescriptor.getIcon() != null) {
                setImageDescriptor(WorkItemUI.getImageDescriptor(fTargetDescriptor.getIcon()));
            }

        }

        /**
         * addResourceReference blocks on the modal picker and finishes all writes before super.run
         * is reached.
         */
        public void run() {
            addResourceReference();
            super.run();
        }

        private void addResourceReference() {
            // SafeRunner catches any exception from the dialog or the reference writes and reports
            // it instead of letting it reach the UI loop; references added before a failure stay
            // added.
            SafeRunner.run(new SafeRunnable() {
                public void run() throws Exception {
                    IWorkbenchWindow window= fPage.getWorkbenchWindow();
                    Collection<ServiceProvider> serviceProviders= fLinkCache.getServiceProviders(fLinkType);
                    CALMResourcePickerDialog providerDlg= new CALMResourcePickerDialog(window.getShell(), window, fLinkType, fPlan.getProjectArea(), serviceProviders);
                    int result= providerDlg.open();
                    // Cancel or closing the dialog gives a non-OK code, and the plan is left
                    // untouched.
                    if (result != CALMResourcePickerDialog.OK) {
                        return;
                    }
                    Collection<OSLCReference> references= providerDlg.getPickedReferences();

                    if (references == null || references.isEmpty()) {
                        return;
                    }
                    IPlanReferences planReferences= fPlan.getReferences();
                    // Each pick is compared by resource URI with the existing references of this
                    // link type. For example, picking A and B when the plan already links B adds
                    // only A.
                    for (Iterator pickIt= references.iterator(); pickIt.hasNext();) {
                        OSLCReference reference= (OSLCReference)pickIt.next();
                        // The new reference keeps the picked label, but the duplicate test below
                        // compares only URIs, so a picked URI that is already linked under another
                        // label is still skipped.
                        IURIReference reference1= IReferenceFactory.INSTANCE.createReferenceFromURI(reference.getResourceURI(), reference.getLabel());
                        boolean referenceExists= false;
                        for (Iterator iter= planReferences.getReferences(fLinkType.getItemLinkType()).iterator(); iter.hasNext();) {
                            IReference curOld= (IReference)iter.next();
                            if (reference.getResourceURI().equals(curOld.createURI())) {
                                referenceExists= true;
                                break;
                            }
                        }
                        if (referenceExists) {
                            continue;
                        }
                        // Adds under the item link type of fLinkType, the same type the duplicate
                        // scan searched.
                        planReferences.addReference(fLinkType.getItemLinkType(), reference1);
                    }
                }
            });
        }

        /**
         * Binds the target end point's display name into the add-operation message to form the
         * action text.
         */
        private String getEmptySelectionOperationLabel(IEndPointDescriptor linkType) {
            return NLS.bind(Messages.PlanLinks_ADD_OPERATION, linkType.getDisplayName()); 
        }
    }

    /**
     * Action that opens the targets of the selected references; through IUpdate, its owner can
     * refresh its enabled state.
     */
    public class OpenLinkAction extends Action implements IUpdate {
        private IInputSelectionProvider fInputProvider;

        public OpenLinkAction(IInputSelectionProvider inputProvider, PlanLinkPostActionListener... postActionListeners) {
            fInputProvider= inputProvider;
            setText(Messages.PlanLinks_OPEN);
            update();
        }

        public void update() {
            setEnabled(canRun());
        }

        /**
         * True only for a non-empty structured selection whose elements are all IReference, with a
         * non-null provider input. A selection mixing one reference with any other object disables
         * the action.
         */
        private boolean canRun() {

            ISelection selection= fInputProvider.getSelection();
            if (selection.isEmpty()) {
                return false;
            }
            IResolvedIterationPlanRecord input= (IResolvedIterationPlanRecord)fInputProvider.getInput();
            if (!(selection instanceof IStructuredSelection) || input == null) {
                return false;
            }
            IStructuredSelection structuredSelection= (IStructuredSelection)selection;
            for (Iterator iter= structuredSelection.iterator(); iter.hasNext();) {
                Object object= (Object)iter.next();
                if (!(object instanceof IReference)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Checks the rules again at run time, because the selection may differ from the one seen
         * at the last update.
         */
        public void run() {
            if (!canRun()) {
                return;
            }
            IStructuredSelection selection= (IStructuredSelection)fInputProvider.getSelection();
            List<IReference> references= new ArrayList<IReference>();
            for (Iterator<?> iter= selection.iterator(); iter.hasNext();) {
                Object next= iter.next();
                if (next instanceof IReference) {
                    references.add((IReference)next);
                }
            }
            // The input plan's repository serves both for the context location and for turning
            // each reference into a URI.
            openReferences(((IResolvedIterationPlanRecord)fInputProvider.getInput()).getTeamRepository(), references);

            super.run();
        }

        @SuppressWarnings("unchecked")
        private void openReferences(final ITeamRepository teamRepository, final List<IReference> references) {
            // Resolving and opening run in a job, off the UI thread; the reference list and
            // repository are captured as finals for it.
            FoundationJob job= new FoundationJob(Messages.PlanLinks_OPENING_REFERENCES) {
                @Override
                protected IStatus runProtected(IProgressMonitor monitor) {
                    List<URI> uris= new ArrayList<URI>();
                    URI context= null;
                    for (IReference reference : references) {
                        // Only the first reference's link supplies the context location, which is
                        // then shared by every URI opened in this batch.
                        if (context == null) {
                            context= Location.itemLocation(reference.getLink(), teamRepository.getRepositoryURI()).toAbsoluteUri();
                        }
                        // References that ClientUtils cannot turn into a URI are skipped, so a
                        // selection of two where one has no URI opens only one.
                        URI uri= ClientUtils.createURI(teamRepository.getRepositoryURI(), reference);
                        if (uri != null) {
                            uris.add(uri);
                        }
                    }
                    // The whole batch is handed to Hyperlinks.open with the context wrapped as a
                    // URI reference, and its status becomes the job's result.
                    return Hyperlinks.open(uris, new StandardContextProvider(null, new URIReference("context", "", context)), monitor);
                }
            };
            // setUser(true) marks the job as user-initiated so its progress is shown; schedule
            // returns at once, so run ends before anything opens.
            job.setUser(true);
            job.schedule();
        }
    }

    /**
     * Action that removes the selected references from the plan given as the provider's input.
     */
    public class DeleteLinkAction extends Action implements IUpdate {
        private final IInputSelectionProvider fInputProvider;

        public DeleteLinkAction(IInputSelectionProvider inputProvider, PlanLinkPostActionListener... postActionListeners) {
            fInputProvider= inputProvider;
            setText(Messages.PlanLinks_REMOVE);
            update();
        }

        public void update() {
            setEnabled(canRun());
        }

        /**
         * Same rules as the open action, plus each selected reference must yield a non-null link
         * type from its link.
         */
        private boolean canRun() {

            ISelection selection= fInputProvider.getSelection();
            if (selection.isEmpty()) {
                return false;
            }
            IResolvedIterationPlanRecord input= (IResolvedIterationPlanRecord)fInputProvider.getInput();
            if (!(selection instanceof IStructuredSelection) || input == null) {
                return false;
            }
            IStructuredSelection structuredSelection= (IStructuredSelection)selection;
            for (Iterator<?> iter= structuredSelection.iterator(); iter.hasNext();) {
                Object object= (Object)iter.next();
                if (!(object instanceof IReference)) {
                    return false;
                }
                ILinkType linkType= findReferenceType(object);
                if (linkType == null) {
                    return false;
                }
            }
            return true;
        }

        /**
         * An IReference gives the type of the link it belongs to. The ILinkType branch would
         * accept a link-type element, but canRun rejects non-references before calling this.
         */
        private ILinkType findReferenceType(Object element) {
            if (element instanceof ILinkType) {
                return (ILinkType)element;
            }
            if (element instanceof IReference) {
                return ((IReference)element).getLink().getLinkType();
            }
            return null;
        }

        /**
         * The plan is read from the provider's input, not from the outer class's plan.
         */
        public void run() {
            if (!canRun()) {
                return;
            }
            IStructuredSelection selection= (IStructuredSelection)fInputProvider.getSelection();
            IResolvedIterationPlanRecord plan= (IResolvedIterationPlanRecord)fInputProvider.getInput();
            for (Iterator<?> iter= selection.iterator(); iter.hasNext();) {
                Object next= iter.next();
                if (next instanceof IReference) {
                    // For a ResourceReference, the link's target reference is removed rather than
                    // the selected object itself. Any other reference is removed as it is. Both
                    // cases use the type of the element's own link.
                    if (next instanceof ResourceReference) {
                        ILink removedLink= ((ResourceReference)next).getLink();
                        plan.getReferences().removeReference(removedLink.getLinkType(), removedLink.getTargetRef());
                    } else {
                        IReference reference= (IReference)next;
                        plan.getReferences().removeReference(reference.getLink().getLinkType(), reference);
                    }
                }
            }
            super.run();
        }
    }
}
