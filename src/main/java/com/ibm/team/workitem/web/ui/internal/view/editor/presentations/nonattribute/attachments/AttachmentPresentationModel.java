/*
 * Keeps a presentation-side list of attachment references in two-way sync with a work item's
 * attachment references, starting once the link types promise resolves. Until then the list stays
 * empty. After that, one binding adapts model references into the list, and a handler pushes
 * inserts and removals from the list back into WorkItemReferences. This object owns both bindings,
 * so destroying it tears them down. It also fetches the server's maximum attachment size into a
 * bindable value on request.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.attachments;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojox.util.IList;
import com.ibm.jdojox.util.JDojoX;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.BindableList;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ListBindings;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.internal.model.links.WorkItemReferences;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.WorkItemEndpoints;
import com.ibm.team.workitem.web.model.links.reference.AttachmentReference;
import com.ibm.team.workitem.web.model.links.reference.IReference;

public class AttachmentPresentationModel extends Destroyable {

	/**
	 * Created empty in the constructor so the view can bind to it before the link types load; the
	 * bindings set up later fill it.
	 */
	private IBindableList<AttachmentReference> _presentationReferences;

	public AttachmentPresentationModel(
			final WorkItemReferences workItemReferences,
			Promise<IList<IEndPointDescriptor>> linkTypes) {
		super();

		_presentationReferences = new BindableList<AttachmentReference>();

		// The resolved link type list is not read; the promise only decides when the bindings are
		// built, and the handler returns the value unchanged.
		linkTypes.then(
				new Promise.IDeferredHandler<IList<IEndPointDescriptor>>() {
					public IList<IEndPointDescriptor> handle(
							IList<IEndPointDescriptor> object) {
						//Set up the bindings to translate Attachment Links to Attachment References
						final IBindableList<IReference> modelReferences = workItemReferences.getReferences(WorkItemEndpoints.ATTACHMENT);

						AttachmentPresentationModel.this.own(
								ListBindings.<IReference, AttachmentReference>bindWithAdapter(
										modelReferences, 
										_presentationReferences, 
										new Bindings.IAdapter<IReference, AttachmentReference>(){
											public AttachmentReference adapt(IReference t) {
												// A non-attachment reference under the ATTACHMENT
												// endpoint raises an IllegalStateException instead
												// of being skipped.
												if(!(t instanceof AttachmentReference))
													throw new com.ibm.jdojox.util.IllegalStateException("Presentation only accepts AttachmentReferences");

												return (AttachmentReference) t;
											}
										}
								)
						);

						//Set up bindings to push changes in presentation back to model
						AttachmentPresentationModel.this.own(
								ListBindings.bindWithHandler(_presentationReferences, 
										new Bindings.IHandler<IBindableList.ChangeEvent<AttachmentReference>>() {

											public void handle(
													IBindableList.ChangeEvent<AttachmentReference> callbackArg) {
												switch(callbackArg.type) {
												case INSERT:
													// Every inserted element, such as a finished upload
													// added through the view, is added to the model.
													for(IReference newReference : (IReference[]) callbackArg.elements)
														workItemReferences.add(WorkItemEndpoints.ATTACHMENT, newReference);
													break;
												case REMOVE:
													// When the two lists already hold the same contents,
													// as after a removal that came in from the model
													// through the adapter binding, nothing is written
													// back. Otherwise only the first removed element is
													// forwarded, so removals are expected one at a time.
													if(!JDojoX.isEqual(_presentationReferences, modelReferences)) {
														assert callbackArg.count == 1;
														workItemReferences.remove(WorkItemEndpoints.ATTACHMENT, 
																((AttachmentReference[]) callbackArg.elements)[0]);
													}
													break;
												case MODIFY:
													// Attachment entries cannot be edited in place; a
													// MODIFY event throws.
													throw new com.ibm.jdojox.util.UnsupportedOperationException("Cannot modify an attachment");
												}
											}
										}));
						return object;
					}
				}).otherwise(
						new Promise.IDeferredHandler<JSError>() {
							public JSError handle(JSError object) {
								// Failures of the link types promise or of the setup above are
								// only logged, and the reference list then stays empty.
								Console.error(object);
								return object;
							}
						});

	}

	public IBindableList<AttachmentReference> getReferences() {
		return _presentationReferences;
	}

	/**
	 * Returns at once with a bindable set to -1, which changes only when the asynchronous request
	 * succeeds. On failure the value stays -1 and the error message is logged. Each call sends a
	 * new request and returns a new bindable.
	 */
	public IBindable<Double> getMaxAttachmentSize() {
		final IBindable<Double> result = new Bindable<Double>(-1d);

		ServiceResponseHandler.IServiceResponseCallback<Double> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<Double>() {
			public void invoke(Double maxSize) {
				result.setValue(maxSize);
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData e) {
				Console.log(new JSError(e.message));
			}
		};
		
		WorkItemClient.getMaxAttachmentSize(new ServiceResponseHandler(onSuccess, onFailure));
		
		return result;
	}
}
