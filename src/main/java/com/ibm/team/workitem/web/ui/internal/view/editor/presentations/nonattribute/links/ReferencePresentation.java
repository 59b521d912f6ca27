/*
 * Shows a work item's references as a compact, non-editable-by-typing artifact list inside the
 * editor and lets the user add references through a links dialog. The presentation model is built
 * from the working copy's references and its pending link types, and supplies the list's values
 * and read-only state. Choosing values never resolves the selector promise; the dialog callback
 * writes new references straight into the work item's references instead. The model is owned by a
 * Destroyable that the list then owns, so it is released together with the list.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.links;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.model.Label;
import com.ibm.team.rtc.foundation.web.ui.views.controller.ArtifactList;
import com.ibm.team.rtc.foundation.web.ui.views.controller.IRenderer;
import com.ibm.team.workitem.web.internal.model.links.WorkItemReferences;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.reference.IReference;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.NonAttributePresentation;

public class ReferencePresentation extends NonAttributePresentation {

    @Override
    public _Widget createView(WorkItemEditorPresentation.InstantiateContext context, AttributeViewModel.AttributeViewModelParams<?> params, HTMLElement domNode) {
        
        // Collects objects to release later; the model is registered here and the whole set is
        // handed to the list at the end.
        final Destroyable destroyables = new Destroyable();
        final WorkItemWorkingCopy workItem = context.editorContext.workingCopy;
        final WorkItemReferences workItemReferences = workItem.getWorkItemReferences();
        final Promise<IList<IEndPointDescriptor>> linkTypes = workItem.getLinkTypes();
        final ReferencePresentationModel linksModel = (ReferencePresentationModel) destroyables.own(new ReferencePresentationModel(context.editorPresentation, workItemReferences, linkTypes));
      
        final ArtifactList<IReference> referencesList = ArtifactList.<IReference>create(domNode);
        referencesList.renderer(new IRenderer<IReference, ILabel>() {
            // Each reference is labelled by its comment text, with its icon and a link to its URL.
            public ILabel render(IReference reference) {
                return new Label(reference.getComment()).iconUrl(reference.getIconUrl()).url(reference.getUrl());
            }
        }).values(linksModel.getReferences())
        .readOnly(linksModel.isReadOnly())
        .allowNewValue(false).compact(new Bindable<Boolean>(true))
        .selector(new ArtifactList.IValuesSelector<IReference>() {
            public Promise<IReference[]> values() {
                final Deferred<IReference[]> result = new Deferred<IReference[]>();
                IEndPointDescriptor configuredEndpoint = linksModel.getConfiguredEndpoint();
                // Without a configured endpoint the returned promise is rejected and no dialog is
                // opened.
                if(configuredEndpoint == null) {
                    return result.reject(new JSError("Could not find the configured descriptor. Should not happen!")); //$NON-NLS1$
                }
                LinksDialogLauncher.launchDialog(workItem, configuredEndpoint, new LinksDialogLauncher.IDialogCallback() {
                    public void referencesAdded(IEndPointDescriptor endPoint, IReference... references) {
                        // A single-valued endpoint keeps at most one reference: if it already
                        // holds A and the user adds B, A is removed first so only B remains.
                        if(endPoint.isSingleValued() && workItemReferences.hasReferences(endPoint)) {
                            workItemReferences.remove(endPoint, workItemReferences.getReferences(endPoint).at(0));
                        }
                        workItemReferences.add(endPoint, references);
                    }
                });
                // Still pending here; added references reach the work item through the callback
                // above, not through this promise.
                return result;
            }
        }).bind();
        
        // Ties the model's lifetime to the list, so destroying the list also releases the model.
        referencesList.own(destroyables);
        return referencesList.getView();
    }

    @Override
    public String getId() {
        // Identifier under which this presentation kind is registered.
        return "com.ibm.team.workitem.kind.reference"; //$NON-NLS1$
    }
}
