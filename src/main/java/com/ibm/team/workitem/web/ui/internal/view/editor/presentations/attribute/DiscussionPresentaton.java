package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.rtc.foundation.web.ui.views.attachments.AttachmentListView;
import com.ibm.team.rtc.foundation.web.ui.views.attachments.AttachmentWidget;
import com.ibm.team.rtc.foundation.web.ui.views.controller.AttachmentsList;
import com.ibm.team.rtc.foundation.web.ui.views.controller.ConvertException;
import com.ibm.team.rtc.foundation.web.ui.views.controller.IConverter;
import com.ibm.team.rtc.foundation.web.ui.views.controller.IRenderer;
import com.ibm.team.workitem.web.internal.model.Comment;
import com.ibm.team.workitem.web.internal.model.links.WorkItemReferences;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.reference.AttachmentReference;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.mvvm.view.discussion.WorkItemCommentsView;
import com.ibm.team.workitem.web.mvvm.viewmodel.AttributeViewModel;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;
import com.ibm.team.workitem.web.mvvm.viewmodel.binder.CommentsToCommentsBinder;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.attachments.AttachmentPresentationModel;
import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.attachments.AttachmentsUtil;

public class DiscussionPresentaton extends AttributePresentation {
	@Inline("\"com.ibm.team.workitem.kind.internal.discussion\"")
	public static final String ID = "com.ibm.team.workitem.kind.internal.discussion"; //$NON-NLS-1$
	
	/**
	 * Builds the comments widget, creates an attachment list for it, and wires the view model and
	 * view to each other in both directions.
	 */
	@Override
	protected _Widget doCreateView(
			final WorkItemEditorPresentation.InstantiateContext context,
			AttributeViewModel.AttributeViewModelParams<?> params, final HTMLElement domNode) {
		// Collects everything made for the attachment list. The comments view takes ownership of
		// it at the end, so the attachment list is destroyed along with the widget.
		final Destroyable destroyables = new Destroyable();
		// A reference set for this discussion only. The attachment list reads from it, and it is
		// filled from the work item's references once the link types have loaded.
		WorkItemReferences discussionWorkItemReferences = new WorkItemReferences();
		
		final WorkItemWorkingCopy workingCopy = context.editorContext.workingCopy;
		// Must run before _createView, because the comments view params take the finished
		// attachment list view.
		final AttachmentListView attachmentListView = _createAttachmentsView(workingCopy, discussionWorkItemReferences, destroyables);
		final WorkItemCommentsView view = _createView(context, attachmentListView, domNode);		
		final AttributeViewModel<IList<Comment>> viewModel = new AttributeViewModel<IList<Comment>>((AttributeViewModel.AttributeViewModelParams<IList<Comment>>) params);
		
		// The attribute type id is passed, but every type gets the same comments binder.
		viewModel.setBinder(_getBinder(params.attributeModel.getAttributeTypeId()));
		// Destroying the widget also destroys the view model, so the listeners below do not
		// outlive the widget.
		view.onDestroy((CallBacks.INoArgsCallback) Functions.getFunction(viewModel, "destroy")); //$NON-NLS-1$

		// Text typed by the user goes to the view model. Changes made in code reach the view
		// through the value-changed and sync listeners below instead.
		view.addInputUserTypedListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<IList<Comment>>>(){
			@Override
			public void invokeCallback(
					AbstractView.ViewChangedEvent<IList<Comment>> viewChangedEvent) {
				viewModel.setValue(viewChangedEvent.value);
			}
		});
		
		viewModel.addValueChangedListener(new CallBacks.ICallback<AttributeViewModel.ViewValueChangedEvent<IList<Comment>>>(){
			@Override
			public void invokeCallback(
					AttributeViewModel.ViewValueChangedEvent<IList<Comment>> viewValueChangedEvent) {
				view.setValue(viewValueChangedEvent.newValue);
			}
		});
		
		viewModel.addSyncModelListener(new CallBacks.ICallback<IList<Comment>>() {
			@Override
			public void invokeCallback(IList<Comment> newValue) {
				view.syncView(newValue);
			}
		});
		
		viewModel.addReadOnlyChangedListener(new CallBacks.ICallback<Boolean>() {
			@Override
			public void invokeCallback(Boolean readOnly) {
				view.setDynamicReadOnly(readOnly);
			}
		});
		
		viewModel.addValidityChangedListener(new CallBacks.ICallback<IStatus>() {
			@Override
			public void invokeCallback(IStatus status) {
				view.setStatus(status);
			}
		});
		
		// The widget owns the attachment resources, so a single destroy call on the widget
		// releases both.
		view.own(new Destroyable[] {destroyables});
		return view;
	}
	
	private WorkItemCommentsView _createView(WorkItemEditorPresentation.InstantiateContext context, AttachmentListView attachmentsWidget, HTMLElement domNode) {
		WorkItemCommentsView.WorkItemCommentsWidgetParams p = (WorkItemCommentsView.WorkItemCommentsWidgetParams) new WorkItemCommentsView.WorkItemCommentsWidgetParams()
		.editorContext(context.editorContext)
		.attachmentsView(attachmentsWidget)
		.ariaLabel(context.editorPresentation.getAttributeLabel())
		.isStaticReadOnly(context.editorPresentation.isReadOnly());
		final WorkItemCommentsView result = new WorkItemCommentsView(p, domNode);
		return result;
	}
	
	/**
	 * Sets up the attachment list for the discussion and gives ownership of its view to the
	 * destroyable passed in.
	 */
	protected AttachmentListView _createAttachmentsView(
			final WorkItemWorkingCopy workItem,
			final WorkItemReferences discussionWorkItemReferences,
			Destroyable destroyable) {
		final Destroyable destroyables = new Destroyable();
		Promise<IList<IEndPointDescriptor>> linkTypes = workItem.getLinkTypes();
		final AttachmentPresentationModel linksModel = (AttachmentPresentationModel) destroyables.own(new AttachmentPresentationModel(discussionWorkItemReferences,
				linkTypes));
		// References are bound only after the link types resolve. Until then, and if the promise
		// never resolves, the list stays empty.
		linkTypes.then(new Promise.IDeferredHandler<IList<IEndPointDescriptor>>() {
			@Override
			public IList<IEndPointDescriptor> handle(IList<IEndPointDescriptor> object) {
					
				destroyables.own(
						AttachmentsUtil.bindWorkItemReferences(workItem
								.getWorkItemReferences(), discussionWorkItemReferences));
				// Returns the list unchanged so that later handlers on this promise receive the
				// same link types.
				return object;
				
			}
		});
		
		AttachmentsList<AttachmentReference> referencesList = AttachmentsList.<AttachmentReference> create();
		referencesList
				.renderer(
						new IRenderer<AttachmentReference, AttachmentWidget.AttachmentViewModel>() {
							@Override
							public AttachmentWidget.AttachmentViewModel render(
									AttachmentReference t) {
								return AttachmentsUtil.fromAttachmentReference(t, discussionWorkItemReferences);
							}
						})
				.converter(new IConverter<Object, AttachmentReference>() {
					@Override
					public AttachmentReference convert(Object t) throws ConvertException {
						return AttachmentsUtil.fromUploadResponse((AttachmentsUtil.UploadResponse) t);
					}
				})
					.values(linksModel.getReferences())
					.uploadUrl(AttachmentsUtil.uploadUrl(workItem))
					.maxAttachmentSize(linksModel.getMaxAttachmentSize())
					.bind();
		// The cast goes through Object because the declared view type cannot be cast straight to
		// AttachmentListView.
		AttachmentListView view = (AttachmentListView) (Object) referencesList.getView();

		return (AttachmentListView) destroyable.own(view);
	}
	

	private IViewModelBinder<IList<Comment>, IList<Comment>> _getBinder(String attributeTypeId) {
		return new CommentsToCommentsBinder();
	}

	@Override
	public String getId() {
		return ID;
	}

}
