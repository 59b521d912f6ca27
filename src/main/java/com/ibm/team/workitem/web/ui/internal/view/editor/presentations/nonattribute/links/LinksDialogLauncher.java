/*
 * Opens the dialog in which a user picks the targets of a new link from a work item, choosing the
 * dialog by the endpoint descriptor. Item-reference endpoints whose referenced type is work item
 * get a work item picker, and any other item reference throws. Endpoints that are not item
 * references open a remote service-provider picker when providers are listed, and a plain URL
 * dialog otherwise. Each path reports its picks through IDialogCallback.referencesAdded with the
 * chosen descriptor. The work item picker can also create a new work item, link it back to the
 * source and move the browser to it.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.links;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker;
import com.ibm.team.calm.foundation.web.calmdialogs.ServiceProviderSelectionDialog;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.util.DialogDefaults;
import com.ibm.team.workitem.web.model.WorkItem;
import com.ibm.team.workitem.web.model.links.EndPointDescriptor;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.WorkItemEndpoints;
import com.ibm.team.workitem.web.model.links.reference.IReference;
import com.ibm.team.workitem.web.model.links.reference.IReferenceFactory;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopyManager;
import com.ibm.team.workitem.web.ui.internal.view.common.ButtonDialog;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.PickerDelegate;
import com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.ExternalLinkDialogContent;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.LinkDTO;

public class LinksDialogLauncher extends DojoObject {
	
	/**
	 * A single static delegate is shared by every launch.
	 */
	private static final PickerDelegate _pickerDelegate = new PickerDelegate();
	
	/**
	 * The item-reference check comes first and the provider count second. For example, a non-item
	 * endpoint with two service providers goes to _addCalmLink, and one with none goes to
	 * _addUrlLink.
	 */
	public static void launchDialog(final WorkItemWorkingCopy workItem, final IEndPointDescriptor chosenDescriptor, final IDialogCallback dialogCallback) {
		if (!chosenDescriptor.isItemReference()) {
			if (chosenDescriptor.getServiceProviders().size() > 0) {
				_addCalmLink(workItem.getProjectAreaItemId(), chosenDescriptor, dialogCallback);
			} else {
				_addUrlLink(chosenDescriptor, dialogCallback);
			}
		} else {
			final IReferenceFactory.IReferenceType referencedItemType = chosenDescriptor.getReferencedItemType();
			if (referencedItemType == IReferenceFactory.IReferenceType.WorkItem) {
				_addWorkItemLink(workItem, chosenDescriptor, dialogCallback);
			} else {
				throw new com.ibm.jdojox.util.UnsupportedOperationException("Cannot open dialog for this endpoint: "+chosenDescriptor.getDisplayName());//$NON-NLS-1$
			}
		}
	}
	
	/** If the working item has a non-null itemID, then one won't be able to add an existing work item that match itemId. */
	private static void _addWorkItemLink(final WorkItemWorkingCopy sourceWorkItem, final IEndPointDescriptor chosenDescriptor, final IDialogCallback dialogCallback) {
		// Several picks are allowed only when the endpoint is multi-valued.
		IPickerProvider.PickerContext context = new IPickerProvider.PickerContext()
			.id(PickerDelegate.PickerId.WORKITEM)
			.useModel(true)
			.allowMultiples(chosenDescriptor.isMultiValued());
		// A saved source is hidden from the picker by its item id; a new source has no id to
		// exclude.
		if (!sourceWorkItem.isNew()) {
			context.exclusionList(new String[] { sourceWorkItem.getWorkItemItemId() });
		}

		// Creating a new target from the picker is offered only for a saved source and for link
		// types other than the duplicate work item type.
		if (!sourceWorkItem.isNew() && chosenDescriptor.getLinkTypeId() != "com.ibm.team.workitem.linktype.duplicateworkitem") { //$NON-NLS-1$
			context.allowsNew(new CallBacks.ICallback<String>() {
				@Override
				public void invokeCallback(String newWorkItemType) {
					final ServiceResponseHandler succesCallBack = new ServiceResponseHandler(new ServiceResponseHandler.IServiceResponseCallback<WorkItemWorkingCopy>() {
						@Override
						public void invoke(WorkItemWorkingCopy result) {
							// A symmetric link uses the same endpoint at both ends. Otherwise the
							// opposite end is looked up by link type id with the source flag
							// flipped, so a source-side endpoint yields the target-side endpoint
							// of the same link type.
							final IEndPointDescriptor inverseDescriptor = chosenDescriptor.isSymmetric() 
									? chosenDescriptor
									: WorkItemEndpoints.getInstance().getEndpoint(EndPointDescriptor.getEndPointIdentifier(chosenDescriptor.getLinkTypeId(), !chosenDescriptor.isSource()));
							// The back-link is added to the new work item, pointing at the source,
							// before the page is replaced with the new work item's URL;
							// location.replace also drops the current page from history.
							result.getWorkItemReferences().add(inverseDescriptor, IReferenceFactory.getInstance().createWorkItemReference(sourceWorkItem.asWorkItem()));
							BrowserEnvironment.window.location.replace(result.getUrl());
						}
					}, new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
						@Override
						public void invoke(TeamRepositoryExceptionData result) {
							// A failed creation is only logged; the picker callback gets no result
							// for it.
							Console.error(result);
						}
					});
					WorkItemWorkingCopyManager.newWorkItem(newWorkItemType, sourceWorkItem.getProjectAreaItemId(), succesCallBack);
				}
			});
		}
		_pickerDelegate.openDialog(context, new CallBacks.ICallback<WorkItem[]>() {
			@Override
			public void invokeCallback(WorkItem[] targetWorkItem) {
				IReference[] workitems = JSArrays.<IReference>create();
				for (WorkItem target : targetWorkItem) {
					if (!sourceWorkItem.isNew() && sourceWorkItem.getWorkItemItemId() == target.getItemId()) {
						// workItem is equal to source: ignore the selection.
						continue;
					}
					JSArrays.push(workitems, IReferenceFactory.getInstance().createWorkItemReference(target));
				}
				// referencesAdded is called once with all the remaining references, even when the
				// array is empty because every pick was the source.
				dialogCallback.referencesAdded(chosenDescriptor, workitems);
			}
		});
	}
	
	private static void _addCalmLink(String projectAreaItemId, final IEndPointDescriptor chosenDescriptor, final IDialogCallback dialogCallback) {
		final ServiceProviderSelectionDialog picker = new ServiceProviderSelectionDialog(
			new ServiceProviderSelectionDialog.ServiceProviderSelectionDialogParameters()
				.title(chosenDescriptor.getDisplayName())
				.iconUrl(chosenDescriptor.getIcon().toUri())
				.linkTypeId(chosenDescriptor.getLinkTypeId())
				.projectAreaItemId(projectAreaItemId)
				.serviceProviders(chosenDescriptor.getServiceProviders())
				.resultCallback(new RemoteItemPicker.IPickerResultCallback() {
					public void onResult(RemoteItemPicker.PickerResult[] result) {
						// Each remote result is reported by its own referencesAdded call with one
						// reference; its label becomes the link comment.
						for (RemoteItemPicker.PickerResult pickerResult : result) {
							LinkDTO linkDTO = new LinkDTO();
							linkDTO.comment = pickerResult.label;
							linkDTO.url = pickerResult.url;
							dialogCallback.referencesAdded(chosenDescriptor, IReferenceFactory.getInstance().createReference(chosenDescriptor.getReferencedItemType(), linkDTO));
						}
					}
				})
		);
		picker.open(DialogDefaults.createDefaultDialogParameters());
	}
	
	private static void _addUrlLink(final IEndPointDescriptor chosenDescriptor, final IDialogCallback dialogCallback) {
		final ExternalLinkDialogContent content = new ExternalLinkDialogContent(new ExternalLinkDialogContent.ExternalLinkDialogContentParameters());
		ButtonDialog.ButtonDialogParameters parameters = ButtonDialog.createParameters();
		parameters.dialogContent = content;
		parameters.primaryTitle =  chosenDescriptor.getDisplayName();
		parameters.onOk = new ButtonDialog.IOKHandler(){
			@Override
			public void handle() {
				ExternalLinkDialogContent.Link result = content.getResult();
				// A result without a url adds nothing. When text is missing, the url also becomes
				// the comment, so entering only a url gives comment and url equal.
				if (result.url != null)
				{
					LinkDTO linkDTO = new LinkDTO();
					linkDTO.comment = (result.text != null) ? result.text : result.url;
					linkDTO.url = result.url;
					
					dialogCallback.referencesAdded(chosenDescriptor, IReferenceFactory.getInstance().createReference(chosenDescriptor.getReferencedItemType(), linkDTO));
				}
			}
		};
		new ButtonDialog(parameters);
	}

	/**
	 * Receives the endpoint the links belong to and the new references; callers here pass either
	 * one array or a single reference.
	 */
	public interface IDialogCallback extends IJSFunction {
		void referencesAdded(IEndPointDescriptor endpoint, IReference... references);
	}
}
