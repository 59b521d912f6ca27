/*
 * Builds the attachments view for the work item editor. It creates an AttachmentPresentationModel
 * over the working copy's references and link types, then wires an AttachmentsList widget to the
 * model's reference list. Stored references are rendered through AttachmentsUtil. Upload replies
 * are converted into new references, and the widget is flushed on the working copy's pre-save
 * event. The upload URL and the maximum size limit also come from AttachmentsUtil and the model.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.attachments;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.rtc.foundation.web.ui.views.attachments.AttachmentWidget;
import com.ibm.team.rtc.foundation.web.ui.views.controller.AttachmentsList;
import com.ibm.team.rtc.foundation.web.ui.views.controller.ConvertException;
import com.ibm.team.rtc.foundation.web.ui.views.controller.IConverter;
import com.ibm.team.rtc.foundation.web.ui.views.controller.IRenderer;
import com.ibm.team.workitem.web.internal.model.links.WorkItemReferences;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.reference.AttachmentReference;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.NonAttributePresentation;

public class AttachmentsPresentation extends NonAttributePresentation {
	
	public static final String ID = "com.ibm.team.workitem.kind.internal.attachments";

	@Override
	public _Widget createView(
			WorkItemEditorPresentation.InstantiateContext context, 
			AttributeViewModel.AttributeViewModelParams<?> params, 
			HTMLElement domNode) {
		// Holds the model and is itself owned by the list widget after bind, so the model's
		// bindings live exactly as long as the widget.
		final Destroyable destroyables = new Destroyable();
		WorkItemWorkingCopy workItem = context.editorContext.workingCopy;
		
		final WorkItemReferences workItemReferences = workItem.getWorkItemReferences();
		Promise<IList<IEndPointDescriptor>> linkTypes = workItem.getLinkTypes();
		AttachmentPresentationModel linksModel = destroyables.own(new AttachmentPresentationModel(workItemReferences, linkTypes));
		
		AttachmentsList<AttachmentReference> referencesList = AttachmentsList.<AttachmentReference>create(domNode);
		referencesList
			.renderer(new IRenderer<AttachmentReference, AttachmentWidget.AttachmentViewModel>() {
				public AttachmentWidget.AttachmentViewModel render(AttachmentReference t) {
					// Passing the live references lets the renderer show attachments added in this
					// editing session as already fully uploaded.
					return AttachmentsUtil.fromAttachmentReference(t, workItemReferences);
				}
			})
			.converter(new IConverter<Object, AttachmentReference>() {
				public AttachmentReference convert(Object t) throws ConvertException {
					// Throws on an upload error or a wrong file count. The cast expects the widget
					// to hand over the parsed upload reply.
					return AttachmentsUtil.fromUploadResponse((AttachmentsUtil.UploadResponse) t);
				}
			})
			.values(linksModel.getReferences())
			.uploadUrl(AttachmentsUtil.uploadUrl(workItem))
			.flush(workItem.onPreSave())
			.maxAttachmentSize(linksModel.getMaxAttachmentSize())
	        .bind();
		referencesList.own(destroyables);

		AbstractView<?> view = referencesList.getView();
		return view;
	}
	
	@Override
	public String getId() {
		return ID;
	}
}
