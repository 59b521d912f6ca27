/*
 * Opens the dialog that fits a chosen link endpoint and reports what the user picks through an
 * IDialogCallback. launchDialog routes on the descriptor: non-item endpoints with service
 * providers open a service-provider selection dialog, other non-item endpoints open a URL-and-text
 * dialog, and work item endpoints open the shared work item picker, while any other item type
 * throws. Each path builds work item references or LinkDTO-based references and passes them to
 * referencesAdded together with the chosen descriptor. The picker path can also create a new work
 * item that already links back to the source and then moves the browser to it.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute.links;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker;
import com.ibm.team.calm.foundation.web.calmdialogs.ServiceProviderSelectionDialog;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.status.IStatus;
import com.ibm.team.rtc.foundation.web.ui.util.DialogDefaults;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.model.WorkItem;
import com.ibm.team.workitem.web.model.links.EndPointDescriptor;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.WorkItemEndpoints;
import com.ibm.team.workitem.web.model.links.reference.IReference;
import com.ibm.team.workitem.web.model.links.reference.IReferenceFactory;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopyManager;
import com.ibm.team.workitem.web.ui.internal.view.common.ButtonDialog;
import com.ibm.team.workitem.web.ui.internal.view.common.MessageDialog;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.PickerDelegate;
import com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.ExternalLinkDialogContent;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.LinkDTO;

public class LinksDialogLauncher extends DojoObject {
	/**
	 * A single picker delegate, held in a static field, serves every launch.
	 */
	private static final PickerDelegate _pickerDelegate = new PickerDelegate();

	/**
	 * Results arrive later through dialogCallback when the user confirms, not as a return value,
	 * so a caller gets no references when this method returns.
	 */
	public static void launchDialog(final WorkItemWorkingCopy workItem,
			final IEndPointDescriptor chosenDescriptor,
			final IDialogCallback dialogCallback) {
		if (!chosenDescriptor.isItemReference()) { // not a work item type
			// An empty provider list falls through to the free URL dialog instead of opening a
			// provider chooser with nothing in it.
			if (chosenDescriptor.getServiceProviders().size() > 0) { // opens the
																						// dialog for services
				_addCalmLink(workItem.getProjectAreaItemId(),
						chosenDescriptor, dialogCallback);
			}

			else
				// shows custom link dialog
				_addUrlLink(chosenDescriptor, dialogCallback);
		}

		else // opens the work item picker dialog
		{

			IReferenceFactory.IReferenceType refType = chosenDescriptor
					.getReferencedItemType();
			// Only work item references have a picker here; an item reference of any other type
			// throws UnsupportedOperationException naming the descriptor's display name.
			if (refType == IReferenceFactory.IReferenceType.WorkItem)
				_addWorkItemLink(workItem, chosenDescriptor, dialogCallback);
			else
				throw new com.ibm.jdojox.util.UnsupportedOperationException(
						"Cannot open dialog for this endpoint: "
								+ chosenDescriptor.getDisplayName());
		}
	}

	private static void _addWorkItemLink(
			final WorkItemWorkingCopy sourceWorkItem,
			final IEndPointDescriptor chosenDescriptor,
			final IDialogCallback dialogCallback) {
		// Multi-selection follows the descriptor, so a single-valued endpoint lets the user pick
		// just one work item.
		IPickerProvider.PickerContext pickerContext = new IPickerProvider.PickerContext().id(
				PickerDelegate.PickerId.WORKITEM).useModel(true).allowMultiples(
				chosenDescriptor.isMultiValued());

		// Exclude current work item for non-new case
		if (!sourceWorkItem.isNew())
			pickerContext.exclusionList(new String[] { sourceWorkItem
					.getWorkItemItemId() });

		// the duplicated link type will not allow creation of new work item
		// also we disable the "allow new" option for new work item editor case
		if (!sourceWorkItem.isNew()
				&& (chosenDescriptor.getLinkTypeId() != "com.ibm.team.workitem.linktype.duplicateworkitem")) {
			// The callback receives the chosen work item type and a project area id; a null
			// project area id falls back to the source work item's project area.
			pickerContext
					.allowsNew(new CallBacks.ITwoArgsCallback<String, String>() {
						public void invokeCallback(String newWorkItemType,
								String projectAreaId) {
							if (projectAreaId == null)
								projectAreaId = sourceWorkItem
										.getProjectAreaItemId();
							WorkItemWorkingCopyManager
									.newWorkItem(
											newWorkItemType,
											projectAreaId,
											new ServiceResponseHandler(
													new ServiceResponseHandler.IServiceResponseCallback<WorkItemWorkingCopy>() {
														public void invoke(
																WorkItemWorkingCopy result) {
															// The new work item holds the opposite end of the
															// link: a symmetric link type reuses the same
															// descriptor, otherwise the endpoint with the same
															// link type id and the flipped isSource flag is
															// looked up, so a source-side endpoint becomes its
															// target-side partner.
															IEndPointDescriptor inverseDescriptor = chosenDescriptor
																	.isSymmetric() ? chosenDescriptor
																	: WorkItemEndpoints
																			.getInstance()
																			.getEndpoint(
																					EndPointDescriptor
																							.getEndPointIdentifier(
																									chosenDescriptor
																											.getLinkTypeId(),
																									!chosenDescriptor
																											.isSource()));
															// The back-reference to the source is added to the
															// new work item, so the link is recorded from the
															// new item's side and dialogCallback is not called
															// on this path.
															result.getWorkItemReferences()
																	.add(
																			inverseDescriptor,
																			new IReference[] { IReferenceFactory
																					.getInstance()
																					.createWorkItemReference(
																							sourceWorkItem
																									.asWorkItem()) });
															// replace swaps the current history entry for the
															// new work item's URL, so the back button does not
															// return to the page with the open picker.
															BrowserEnvironment
																	.window.location
																	.replace(result
																			.getUrl());
														}
													},
													new ServiceResponseHandler.IErrorCallback() {
														public void invoke(
																IStatus status,
																Object context) {
															// A failed creation shows an error dialog and
															// reports nothing to dialogCallback.
															MessageDialog.openError(status);
														}
													}));
						}
					});
		}

		_pickerDelegate.openDialog(pickerContext,
				new CallBacks.ICallback<WorkItem[]>() {
					public void invokeCallback(WorkItem[] targetWorkItem) {
						IReference[] workitems = (IReference[]) JSArrays
								.create();
						// A saved source that the user picked anyway is skipped here; for a new
						// source every picked item is kept.
						for (WorkItem target : targetWorkItem) {
							// do not create links to itself
							if (sourceWorkItem.isNew()
									|| sourceWorkItem.getWorkItemItemId() != target
											.getItemId()) {
								JSArrays.push(workitems,
										IReferenceFactory.getInstance()
												.createWorkItemReference(target));
							}
						}

						// All picked references go out in one call, which can be an empty array if
						// the only item picked was the source itself.
						dialogCallback.referencesAdded(chosenDescriptor,
								workitems);
					}
				});
	}

	private static void _addCalmLink(final String projectAreaItemId,
			final IEndPointDescriptor chosenDescriptor,
			final IDialogCallback dialogCallback) {
		// Title, icon, link type and provider list all come from the descriptor, scoped to the
		// work item's project area.
		ServiceProviderSelectionDialog dialog =

		new ServiceProviderSelectionDialog(

		new ServiceProviderSelectionDialog.ServiceProviderSelectionDialogParameters()

				.title(chosenDescriptor.getDisplayName())

				.iconUrl(chosenDescriptor.getIcon().toUri())

				.linkTypeId(chosenDescriptor.getLinkTypeId())

				.projectAreaItemId(projectAreaItemId)

				.serviceProviders(chosenDescriptor.getServiceProviders())

				.resultCallback(new RemoteItemPicker.IPickerResultCallback() {
					public void onResult(RemoteItemPicker.PickerResult[] pickedItems) {
						// Unlike the picker path, each remote item fires its own referencesAdded
						// call with one reference, using its label as the comment and its url as
						// the link.
						for (RemoteItemPicker.PickerResult item : pickedItems) {
							LinkDTO linkDTO = new LinkDTO();
							linkDTO.comment = item.label;
							linkDTO.url = item.url;

							dialogCallback.referencesAdded(chosenDescriptor,
									IReferenceFactory
											.getInstance()
											.createReference(
													chosenDescriptor
															.getReferencedItemType(),
													linkDTO));
						}

					}
				}));
		dialog.open(DialogDefaults.createDefaultDialogParameters());
	}

	private static void _addUrlLink(final IEndPointDescriptor chosenDescriptor,
			final IDialogCallback dialogCallback) {
		final ExternalLinkDialogContent content = new ExternalLinkDialogContent(
				new ExternalLinkDialogContent.ExternalLinkDialogContentParameters());

		final ButtonDialog.ButtonDialogParameters parameters = ButtonDialog
				.createParameters();

		parameters.dialogContent = content;
		parameters.primaryTitle = chosenDescriptor.getDisplayName();
		// The dialog's OK state follows content.isValid and is re-checked on each user change
		// through the listener below.
		parameters.validator = new ButtonDialog.IValidationCallback() {
			public boolean isValid() {
				return content.isValid();
			}
		};

		parameters.onOk = new ButtonDialog.IOKHandler() {
			public void handle() {
				ExternalLinkDialogContent.Link result = content.getResult();
				// A result without a URL adds no reference.
				if (result.url != null) {
					LinkDTO linkDTO = new LinkDTO();

					// Blank link text falls back to the URL, so text made only of spaces gives the
					// URL as the comment.
					linkDTO.comment = dojo.trim(result.text).length() > 0 ? result.text
							: result.url;
					linkDTO.url = result.url;

					dialogCallback.referencesAdded(chosenDescriptor,
							IReferenceFactory.getInstance().createReference(
									chosenDescriptor.getReferencedItemType(),
									linkDTO));
				}
			}
		};

		final ButtonDialog buttonDialog = new ButtonDialog(parameters);

		// Each typing change in the content revalidates the dialog, so the OK state tracks the
		// current input.
		content.addUserTypeListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<String>>() {
			public void invokeCallback(AbstractView.ViewChangedEvent<String> callbackArg) {
				buttonDialog.validate();
			}
		});
	}

	/* a call back for notifying dialog content presenter about the change in the state of the dialog */
	public static interface IDialogCallback extends IJSFunction {
		/**
		 * A new peer reference a was added.
		 * 
		 * @param chosenDescriptor
		 * @param references
		 */
		public void referencesAdded(IEndPointDescriptor chosenDescriptor,
				IReference... references);

	}
}
