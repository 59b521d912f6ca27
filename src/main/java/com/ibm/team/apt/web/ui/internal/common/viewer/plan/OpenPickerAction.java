/*
 * Adds new links from the selected plan elements to items the user picks, by one of three dialogs.
 * handle() chooses the dialog from the referenced item type of the endpoint descriptor: a free
 * URI-and-comment dialog, an OSLC service provider picker (preceded by an asynchronous provider
 * query and sometimes a configuration lookup), or a work item picker. Every dialog's result is
 * turned into LinkTarget objects and passed to performAddReferences. That method finds the
 * matching reference attribute and asks the plan model to load it for the selection. Once loading
 * completes, it appends one reference per target to every selected element. Any failure along the
 * way is reported through handleError.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IReferenceCreator;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.IEndpointDescriptor;
import com.ibm.team.apt.api.common.repository.ILinkType;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.model.attributes.ReferenceAttribute;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker.IPickerResultCallback;
import com.ibm.team.calm.foundation.web.calmdialogs.RemoteItemPicker.PickerResult;
import com.ibm.team.calm.foundation.web.calmdialogs.ServiceProviderSelectionDialog;
import com.ibm.team.calm.foundation.web.calmdialogs.ServiceProviderSelectionDialog.ServiceProviderSelectionDialogParameters;
import com.ibm.team.calm.foundation.web.client.CALMFoundationClient;
import com.ibm.team.calm.foundation.web.client.CALMFoundationClient.ParmsGetServiceProvider;
import com.ibm.team.calm.foundation.web.client.dtos.ServiceProviderDTO;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.workitem.api.common.PLEConstants;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectUriAndCommentDialog;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectUriAndCommentDialog.DialogResult;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectUriAndCommentDialog.SelectUriAndCommentDialogParameters;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemContent.WorkItemResult;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemDialog;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemDialog.IOnOkCallback;
import com.ibm.team.workitem.web.ui.internal.view.editor.SelectWorkItemDialog.SelectWorkItemDialogParameters;

/**
 * Opens a picker that adds new local or remote links to the selected plan elements.
 * 
 */
public class OpenPickerAction extends AbstractAction implements IAction {

	/**
	 * Its item id is used to find the reference attribute, to filter service providers, to decide
	 * on the configuration lookup and as this action's id.
	 */
	private final ILinkType fLinkType;
	/**
	 * Decides which reference attribute is used: when this is Endpoint.Target, the selected
	 * entries act as link sources.
	 */
	private final Endpoint fEndPoint;
	private final IPlanModel fPlanModel;
	/**
	 * Derived from the link type and endpoint in the constructor; supplies the icon, label and
	 * referenced item type that drive handle().
	 */
	private final IEndpointDescriptor fEndPointDescriptor;
	/**
	 * May be null, in which case handleError falls back to a browser alert.
	 */
	private final IServiceProvider fServiceProvider;
	/**
	 * Every entry receives each picked target; only the first entry supplies the project area,
	 * plan model and work item used for the configuration lookup.
	 */
	private final IPlanElement[] fSelectedEntries;
	private final IProjectArea fProjectArea;
	
	/**
	 * Pairs what a link points at (a URI string, a picked URL or a work item handle) with the
	 * comment passed to the reference creator.
	 */
	public static class LinkTarget {
		public Object target;
		public String targetComment;
		public LinkTarget(Object target, String targetComment) {
			this.target= target;
			this.targetComment= targetComment;
		}
	}

	/**
	 * Construct a new OpenPickerAction.
	 * 
	 * @param linkType the link type to create
	 * @param endPoint the endpoint to create
	 * @param serviceProvider the current service provider, or null if unavailable
	 * @param selectedEntries the plan elements to add the links to
	 */
	public OpenPickerAction(ILinkType linkType, Endpoint endPoint, IServiceProvider serviceProvider, IPlanElement[] selectedEntries) {
		fLinkType= linkType;
		fEndPoint= endPoint;
		fServiceProvider= serviceProvider;
		fEndPointDescriptor= linkType.getEndpointDescriptor(endPoint);
		fSelectedEntries= selectedEntries;
		// Reading index 0 means the selection must hold at least one entry; the other entries are
		// not consulted for project area or plan model.
		fProjectArea= (IProjectArea) fSelectedEntries[0].getAttributeValue(IPlanItem.PROJECT_AREA);
		fPlanModel= fSelectedEntries[0].getPlanModel();
		setCanHandle(true);
		setIconUrl(fEndPointDescriptor.getIconUri());
		setName(fEndPointDescriptor.getLabel());
	}

	/**
	 * Built from the link type alone, so actions for both endpoints of one link type return the
	 * same id.
	 */
	public String getId() {
		return fLinkType.getItemId();
	}


	public ItemType getReferencedItemType() {
		return fEndPointDescriptor.getReferencedItemType();
	}

	/**
	 * The null check comes first because isOslcResource is called on the type; a null type means
	 * any resource may be linked by URI.
	 */
	public void handle() {
		ItemType referencedItemType= fEndPointDescriptor.getReferencedItemType();
		if (referencedItemType == null) {
			openLinkAnyResourceDialog();
		} else if (referencedItemType.isOslcResource()) {
			openLinkCLMResourceDialog();
		} else if (referencedItemType == ItemType.WorkItem) {
			openAddWorkItemDialog();
		} else {
			// Referenced types that are neither OSLC resources nor work items only produce an
			// error and open nothing.
			handleError("This action is not supported", null);
		}
	}

	/**
	 * Show a dialog that lets the user enter a link
	 */
	private void openLinkAnyResourceDialog() {
		SelectUriAndCommentDialogParameters params= new SelectUriAndCommentDialogParameters();
		// The callback is looked up by method name as a string, so renaming onUriandCommentEntered
		// would break it without a compile error.
		params.onOk = (SelectUriAndCommentDialog.IOnOkCallback) Functions.getFunction(this, "onUriandCommentEntered");
		new SelectUriAndCommentDialog(params);
	}

	/**
	 * Link has been entered in the {@link SelectUriAndCommentDialog}
	 * @param dialogResult
	 */
	protected void onUriandCommentEntered(DialogResult dialogResult) {
		// Exactly one target comes from this dialog, with the entered URI as target and the
		// entered comment.
		LinkTarget target= new LinkTarget(dialogResult.uri, dialogResult.comment);
		performAddReferences(new LinkTarget[]{target});
	}

	/**
	 * Prompt the user select an OSLC CLM link
	 */
	private void openLinkCLMResourceDialog() {
		ParmsGetServiceProvider parms= new CALMFoundationClient.ParmsGetServiceProvider();
		// Providers are requested only for the entries' project area and this single link type.
		parms.projectAreaItemId= fProjectArea.getItemId();
		parms.itemLinkTypeIds= new String[] { fLinkType.getItemId() };
		
		// These key names must match the success and failure names given to the
		// ServiceResponseHandler below.
		JSMap<IServiceResponseCallback<?>> context= new JSMap<IServiceResponseCallback<?>>();
		context.put("onSuccess", new IServiceResponseCallback<ServiceProviderDTO[]>() {
			public void invoke(ServiceProviderDTO[] result) {
				onServiceProvidersEvaluated(result);
			}
		});
		context.put("onFailure", new IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData error) {
				handleError("Problem loading service provider", TeamRepositoryExceptionFactory.INSTANCE.createException(error));
			}
		});
		ServiceResponseHandler<ServiceProviderDTO[]> sh= new ServiceResponseHandler<ServiceProviderDTO[]>(context, "onSuccess", "onFailure");

		
		// The request is asynchronous; control continues in onServiceProvidersEvaluated or in
		// handleError.
		CALMFoundationClient.getServiceProviders(sh, parms);
	}

	/**
	 * The CLM service providers have been returned. Invoke the ServiceProviderSelectionDialog to allow the user to choose one.
	 * @param serviceProviders the array of service providers (may be empty)
	 */
	private void onServiceProvidersEvaluated(ServiceProviderDTO[] serviceProviders) {
		// Final so the configuration callback below can set configurationValue after the lookup
		// finishes and before the dialog opens.
		final ServiceProviderSelectionDialogParameters params= new ServiceProviderSelectionDialogParameters();
		params.title= getName();
		params.iconUrl=getIconUrl();
		params.projectAreaItemId= fProjectArea.getItemId();
		params.serviceProviderDTOs= serviceProviders;
		params.resultCallback= new IPickerResultCallback() {
			public void onResult(PickerResult[] result) {
				onClmLinkSelected(result);
			}
		};
		
		// find any configuration mapped to selected work item
		if (!((IPlanItem)fSelectedEntries[0].getAdapter(IPlanItem.class)).getWorkItem().isNew() && JSArrays.indexOf(PLEConstants.PLE_WORKITEM_LINK_TYPES, fLinkType.getItemId()) >= 0) {
			// Reached only when the first entry's work item is already saved and the link type
			// appears in PLE_WORKITEM_LINK_TYPES; otherwise the dialog opens at once without a
			// configuration.
			PlanningClient2 fPlanningClient= PlanningClient2.getInstance();
			IFuture<String, TeamRepositoryException> handleFuture= new Future<String, TeamRepositoryException>();
			handleFuture.setErrCallback(new IResultCallback<TeamRepositoryException>() {
				public void call(TeamRepositoryException error) {
					handleError("Problem fetching configuration URI", error);
				}
			});
			handleFuture.setCallback(new IResultCallback<String>() {
				public void call(String result) {
					// Set even when the result is null, in which case the dialog opens without
					// asking for confirmation.
					params.configurationValue= result;
					// With several entries and a found configuration the user must confirm;
					// cancelling opens no dialog, so no links are added.
					if (fSelectedEntries.length > 1 && result != null) {
						if (BrowserEnvironment.window.confirm("Multiple items are selected. The mapped global configuration for the clicked item will be used for link creation.  This may result in invalid links for some work items, and will prevent the plan from being saved.  Click OK to proceed.")) {
							openDialog(params);
						}
					} else {
						openDialog(params);
					}
				}
			});
			// Only the first entry's work item id is sent, which is why the other entries share
			// its configuration.
			fPlanningClient.getConfigurationUri(((IPlanItem)fSelectedEntries[0].getAdapter(IPlanItem.class)).getWorkItem().getItemId(), fLinkType.getItemId(), handleFuture);
		} else {
			openDialog(params);
		}
	}

	/**
	 * constructs and opens the service provider selection dialog.
	 * 
	 * @param params
	 */
	private void openDialog(ServiceProviderSelectionDialogParameters params) {
		ServiceProviderSelectionDialog dialog= new ServiceProviderSelectionDialog(params);
		dialog.open();
	}

	/**
	 * A link was chosen using the PickerDialog
	 * @param result
	 */
	private void onClmLinkSelected(PickerResult[] result) {
		// Each picker result becomes a target with its URL and its label as comment; an empty
		// result still goes through performAddReferences and adds nothing.
		JSArray<LinkTarget> targets= JSArray.create();
		for (PickerResult item : result) {
			targets.push(new LinkTarget(item.url, item.label));
		}
		performAddReferences((LinkTarget[]) targets.toArray());
	}

	/**
	 * Show a dialog that lets the user select a work item
	 */
	private void openAddWorkItemDialog() {
		SelectWorkItemDialogParameters params= new SelectWorkItemDialogParameters();
		// Parent links are allowed to refer to work items in other project areas
		if (fLinkType.getItemId() == "com.ibm.team.workitem.linktype.parentworkitem") {
			params.includeAllProjectAreas= true;
		}
		// The project area is set even when all project areas are included.
		params.projectAreaItemId= fProjectArea.getItemId();
		// Several work items may come back; each becomes its own target.
		params.allowsMultiple= true;
		params.onOk= new IOnOkCallback() {
			public void onOk(WorkItemResult[] result, Object userData) {
				onWorkItemsSelected(result);
			}
		};
		// An empty exclusion list is passed to the dialog.
		params.exclusionList=  (String[]) JSArrays.create();
		new SelectWorkItemDialog(params);
	}

	/**
	 * The work item dialog has completed, now we need to add references to the plan model
	 * @param result
	 */
	protected void onWorkItemsSelected(WorkItemResult[] result) {
		JSArray<LinkTarget> targets= JSArray.create();
		for (WorkItemResult item : result) {
			// The work item is referenced by a handle built from its item id, and its summary
			// becomes the link comment.
			IUIItemHandle<IUIItem> handle= UIItemHandle.itemHandleFrom(ItemType.WorkItem, item.workItemItemId);
			targets.push(new LinkTarget(handle, item.summary));
		}
		performAddReferences((LinkTarget[]) targets.toArray());
	}
	
	/**
	 * adds the given targets to the planning model
	 * @param targets
	 */
	private void performAddReferences(final LinkTarget[] targets) {
		final IPlanningAttribute<?> referenceAttribute= getReferenceAttribute(fLinkType, fEndPoint == Endpoint.Target); // the selected entries are the source when the picked endpoint is the target
		// Null when no ReferenceAttribute in the model matches both link type and direction; the
		// error is reported and the model stays unchanged.
		if (referenceAttribute == null) {
			handleError(JSStrings.substitute("Could not find planning attribute for link type ${0}", fLinkType.getItemId()), null);
			return;
		}
		// Completes once the model has loaded the reference attribute for the selected entries, so
		// that their current references are read before new ones are appended.
		IFuture<Void, Object> initialized= new Future<Void, Object>();
		initialized.setCallback(new IResultCallback<Void>() {
			public void call(Void v) {
				performReferenceAttributeLoaded(referenceAttribute, targets);
			}
		});
		initialized.setErrCallback(new IResultCallback<Object>() {
			public void call(Object error) {
				handleError("Problem initializing reference attribute", error);
			}
		});
		// Only the one reference attribute and only the selected entries are initialized, with no
		// flags.
		fPlanModel.initialize(new IPlanningAttributeIdentifier[] { referenceAttribute }, fSelectedEntries, initialized, new Flag[] {});
	}

	/**
	 * The reference attribute we want to change has been loaded into the model
	 * @param referenceAttribute
	 * @param targets
	 */
	protected void performReferenceAttributeLoaded(IPlanningAttribute<?> referenceAttribute, LinkTarget[] targets) {
		// The attribute supplies the creator that builds references of its link type.
		IReferenceCreator creator= (IReferenceCreator) referenceAttribute.getAdapter(IReferenceCreator.class);
		// Add the new references
		for (IPlanElement planElement : fSelectedEntries) {
			// add returns the collection to keep, so the variable is reassigned for each target
			// and written back once per element; for example 2 entries and 3 targets create 6
			// references, 3 on each entry.
			IReferences references= (IReferences) planElement.getAttributeValue(referenceAttribute);
			IWorkItem sourceItem= ((IPlanItem) planElement.getAdapter(IPlanItem.class)).getWorkItem();
			for (LinkTarget target : targets) {
				// The source is the entry's own work item and its label; target and comment come
				// from the LinkTarget.
				IReference reference= creator.createWithComments(sourceItem, sourceItem.getLabel(), target.target, target.targetComment);
				references= references.add(reference);
			}
			planElement.setAttributeValue(referenceAttribute, references);
		}
	}

	/**
	 * Find the reference attribute that corresponds to the given link type.
	 * @param linkType
	 * @param isSource
	 * @return the reference att, or null if not found
	 */
	private IPlanningAttribute<?> getReferenceAttribute(ILinkType linkType, boolean isSource) {
		// Scans all model attributes in order and returns the first match.
		for (IPlanningAttribute<?> curr : fPlanModel.getAllAttributes()) {
			if (curr instanceof ReferenceAttribute) {
				ReferenceAttribute referenceAttribute= (ReferenceAttribute) curr;
				IUIItemHandle<ILinkType> handle= referenceAttribute.getLinkTypeHandle();
				// A link type can have one attribute per direction, so the isSource flag picks
				// which one is used.
				if (handle != null && handle.getItemId() == linkType.getItemId() && isSource == referenceAttribute.isSource()) {
					return curr;
				}
			}
		}
		return null;
	}

	/**
	 * An error has occurred
	 */
	protected void handleError(String string, Object error) {
		// With a service provider the error object travels in the Status; the alert path shows
		// only the message text.
		if (fServiceProvider != null) {
			IMessageService service= (IMessageService) fServiceProvider.getService(IMessageService.class);
			service.showMessage(new Status(Severity.ERROR, string, error));
		} else {
			BrowserEnvironment.window.alert(string);
		}
	}

	public int getStyle() {
		return 1;
	}

}
