/*
 * Base for embedded browser functions that holds a repository, a workbench part site and an
 * operation runner, and turns a JSON argument from a browser call into item handles and then into
 * a namespace. getContext reads one argument object into a map from item type name to handle, and
 * getItemNamespace consumes that map: a baseline entry wins, otherwise workspace, component and
 * change history must all be present. The repository can be replaced through setRepository, and
 * handles and fetches made afterwards use the new one.
 */
package com.ibm.team.internal.filesystem.ui.web.common;

import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.namespace.EraNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.ScmFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IWorkbenchPartSite;

public abstract class AbstractRichClientHook extends EmbeddedBrowser.EmbeddedFunction {

	/**
	 * Built once at class load from a throwaway handle; its name is both the JSON key getContext
	 * looks for and the map key getItemNamespace reads.
	 */
	private static final IItemType CHANGE_HISTORY_TYPE = ScmFactory.eINSTANCE.createChangeHistoryHandle().getItemType();

	/**
	 * Not final because setRepository may replace it; getContext and getItemNamespace read it at
	 * call time rather than caching it.
	 */
	private ITeamRepository fRepo;
	private final IWorkbenchPartSite fPartSite;
	private final IOperationRunner fOperationRunner;

	public AbstractRichClientHook(ITeamRepository repo, IWorkbenchPartSite site, IOperationRunner operationRunner) {
		fRepo= repo;
		fPartSite= site;
		fOperationRunner= operationRunner;
	}

	public ITeamRepository getRepository() {
		return fRepo;
	}

	@Override
	protected void setRepository(ITeamRepository repository) {
		fRepo= repository;
	}

	public IWorkbenchPartSite getWorkbenchPartSite() {
		return fPartSite;
	}

	public IOperationRunner getOperationRunner() {
		return fOperationRunner;
	}

	/**
	 * Returns null when index is past the last argument. Otherwise each key in the argument object
	 * that equals one of the four type names must hold a UUID string, which becomes a handle with
	 * no state id in the current repository. Other keys are ignored, so an empty object yields an
	 * empty map; an object with only the workspace and component type names yields two entries.
	 */
	protected Map<String, IItemHandle> getContext(EmbeddedBrowser.BrowserArguments callArgs, int index) {
		if (index >= callArgs.size()) {
			return null;
		}
		Map<String, IItemHandle> context= new HashMap<String, IItemHandle>();
		IItemType[] types= {IBaseline.ITEM_TYPE, IComponent.ITEM_TYPE, IWorkspace.ITEM_TYPE, CHANGE_HISTORY_TYPE};
		// The argument must be a JSON object; any other value fails the cast.
		JSONObject json= (JSONObject)callArgs.getUntyped(index, null);
		for (IItemType type : types) {
			if (json.containsKey(type.getName())) {
				UUID id= UUID.valueOf((String)json.get(type.getName()));
				ItemHandle handle= (ItemHandle)type.createItemHandle(fRepo, id, null);
				context.put(type.getName(), handle);
			}
		}
		return context;
	}

	/**
	 * A null context gives null. Fetch failures that the server reports per item are logged and
	 * turn into null rather than an exception; only exceptions thrown by the fetch itself
	 * propagate.
	 */
	protected ItemNamespace getItemNamespace(Map<String, IItemHandle> context, IProgressMonitor monitor) throws TeamRepositoryException {
		if (context == null) {
			return null;
		}
		if (context.containsKey(IBaseline.ITEM_TYPE.getName())) {
			IBaselineHandle baselineHandle= (IBaselineHandle)context.get(IBaseline.ITEM_TYPE.getName());
			// The permission-aware fetch puts missing and forbidden items in separate lists
			// instead of failing, which the message choice below depends on.
			IFetchResult result= fRepo.itemManager().fetchCompleteItemsPermissionAware(Arrays.asList(baselineHandle), 0, monitor);
			List retrievedItems= result.getRetrievedItems();
			String errorMsg= null;
			// Anything other than exactly one retrieved item is an error; the generic message is
			// replaced when exactly one handle is reported as not found or as denied.
			if (retrievedItems.size() != 1) {
				errorMsg= "Could not fetch baselines."; //$NON-NLS-1$
				if (result.getNotFoundItems().size() == 1) {
					errorMsg= NLS.bind("The baseline with the following UUID was not found on the server: {0}", ((IItemHandle)result.getNotFoundItems().get(0)).getItemId().getUuidValue());
				}
				else if (result.getPermissionDeniedItems().size() == 1) {
					errorMsg= NLS.bind("You do not have permission to fetch the baseline with the following UUID: {0}", ((IItemHandle)result.getPermissionDeniedItems().get(0)).getItemId().getUuidValue());
				}
			}
			if (errorMsg != null) {
				StatusUtil.log(this, IStatus.ERROR, errorMsg);
				return null;
			}
			IBaseline baseline= (IBaseline)retrievedItems.get(0);
			// The namespace is the baseline within the component it belongs to.
			return ItemNamespace.getNamespace(fRepo, baseline, baseline.getComponent());
		}
		// Without a baseline all three handles are needed; for example a context with workspace
		// and component but no change history falls through to null.
		ChangeHistoryHandle ch= (ChangeHistoryHandle)context.get(CHANGE_HISTORY_TYPE.getName());
		IWorkspaceHandle workspace= (IWorkspaceHandle)context.get(IWorkspace.ITEM_TYPE.getName());
		IComponentHandle component= (IComponentHandle)context.get(IComponent.ITEM_TYPE.getName());
		if (workspace != null && component != null && ch != null) {
			WorkspaceNamespace workspaceNamespace= (WorkspaceNamespace)WorkspaceNamespace.create(workspace, component);
			// The era is pinned to the given change history over the workspace and component
			// namespace, and the monitor is passed along for that work.
			return EraNamespace.create(EraDescriptor.createStaticDescriptor(workspaceNamespace, ch, monitor));
		}
		return null;
	}
}
