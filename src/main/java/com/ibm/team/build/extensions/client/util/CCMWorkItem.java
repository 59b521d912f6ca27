package com.ibm.team.build.extensions.client.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class contains utilities to query CCM work items
 */
public class CCMWorkItem {
    /**
     * Name put at the head of every debug entry this class writes. Each public lookup comes as a
     * family of overloads. The shorter forms pass a null progress monitor and a new Debugger bound
     * to this class to the longest form, which holds the logic.
     */
    private final static String className = CCMWorkItem.class.getSimpleName();

    /**
     * Get the work item with the specified work item ID.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The ID of the work item.
     * @return The work item, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItem getWorkItem(ITeamRepository repository, Integer workItemId) throws TeamRepositoryException {
        // Passes a null monitor and a new Debugger to the four-argument form, which does the work.
        return getWorkItem(repository, workItemId, null, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get the work item with the specified work item ID.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The ID of the work item.
     * @param monitor A progress monitor.
     * @return The work item, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItem getWorkItem(ITeamRepository repository, Integer workItemId, IProgressMonitor monitor) throws TeamRepositoryException {
        return getWorkItem(repository, workItemId, monitor, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get the work item with the specified work item ID.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The ID of the work item.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The work item, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItem getWorkItem(ITeamRepository repository, Integer workItemId, IDebugger dbg) throws TeamRepositoryException {
        return getWorkItem(repository, workItemId, null, dbg);
    }

    /**
     * Get the work item with the specified work item ID.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The ID of the work item.
     * @param monitor A progress monitor.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The work item, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItem getWorkItem(ITeamRepository repository, Integer workItemId, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        // Two steps: the numeric ID is resolved to a handle through the work item client, then the
        // complete item is loaded through the repository item manager.
        IWorkItemClient workItemClient = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
        IWorkItemHandle workItemHandle = getWorkItemHandle(workItemClient, workItemId, monitor, dbg);
        IWorkItem workItem = (IWorkItem) repository.itemManager().fetchCompleteItem(workItemHandle, 0, monitor);

        // The entry is written only after the fetch succeeds, so a fetch that throws leaves no log
        // entry. The logged value is the fetched item.
        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] { className, new MethodName() {
            }.getName(), LogString.valueOf((IItem) workItem) });
        }
        return workItem;
    }

    /**
     * Get the work item with the specified work item ID.
     * The ID is either the integer, or the UUID of the work item.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The UUID or ID of the work item.
     * @return The work item, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItem getWorkItem(ITeamRepository repository, String workItemId) throws TeamRepositoryException {
        return getWorkItem(repository, workItemId, null, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get the work item with the specified work item ID.
     * The ID is either the integer, or the UUID of the work item.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The UUID or ID of the work item.
     * @param monitor A progress monitor.
     * @return The work item, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItem getWorkItem(ITeamRepository repository, String workItemId, IProgressMonitor monitor) throws TeamRepositoryException {
        return getWorkItem(repository, workItemId, monitor, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get the work item with the specified work item ID.
     * The ID is either the integer, or the UUID of the work item.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The UUID or ID of the work item.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The work item, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItem getWorkItem(ITeamRepository repository, String workItemId, IDebugger dbg) throws TeamRepositoryException {
        return getWorkItem(repository, workItemId, null, dbg);
    }

    /**
     * Get the work item with the specified work item ID.
     * The ID is either the integer, or the UUID of the work item.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The UUID or ID of the work item.
     * @param monitor A progress monitor.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The work item, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItem getWorkItem(ITeamRepository repository, String workItemId, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        // Set by exactly one of the two branches below.
        IWorkItem workItem = null;

        // if we weren't given a UUID, assume it's an ID
        if (Verification.isUUID(workItemId)) {
            // UUID branch: a handle is built locally from the UUID with no state ID, and the
            // handle overload does the fetch. That overload writes its own debug entry, so in
            // debug mode this path logs twice.
            workItem = getWorkItem(repository, (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(workItemId), null), monitor, dbg);
        } else {
            // ID branch: the string must parse as a decimal int. "1234" becomes 1234 and is
            // resolved through the work item client. A string such as "12a" throws
            // NumberFormatException before any server call.
            workItem = (IWorkItem) repository.itemManager().fetchCompleteItem(getWorkItemHandle(repository, Integer.valueOf(workItemId), monitor, dbg), 0, monitor);
        }

        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] { className, new MethodName() {
            }.getName(), LogString.valueOf((IItem) workItem) });
        }

        return workItem;
    }

    /**
     * Get the work item corresponding to the provided handle.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemHandle The handle of the work item.
     * @return the work item, or {@code null} if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItem getWorkItem(ITeamRepository repository, IWorkItemHandle workItemHandle) throws TeamRepositoryException {
        return getWorkItem(repository, workItemHandle, null, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get the work item corresponding to the provided handle.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemHandle The handle of the work item.
     * @param monitor A progress monitor.
     * @return the work item, or {@code null} if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItem getWorkItem(ITeamRepository repository, IWorkItemHandle workItemHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        return getWorkItem(repository, workItemHandle, monitor, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get the work item corresponding to the provided handle.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemHandle The handle of the work item.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return the work item, or {@code null} if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItem getWorkItem(ITeamRepository repository, IWorkItemHandle workItemHandle, IDebugger dbg) throws TeamRepositoryException {
        return getWorkItem(repository, workItemHandle, null, dbg);
    }

    /**
     * Get the work item corresponding to the provided handle.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemHandle The handle of the work item.
     * @param monitor A progress monitor.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return the work item, or {@code null} if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItem getWorkItem(ITeamRepository repository, IWorkItemHandle workItemHandle, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        // The handle is used as given, with no check beforehand that it names an existing work
        // item.
        IWorkItem workItem = (IWorkItem) repository.itemManager().fetchCompleteItem(workItemHandle, 0, monitor);

        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] { className, new MethodName() {
            }.getName(), LogString.valueOf((IItem) workItem) });
        }
        return workItem;
    }

    /**
     * Gets a list of work items corresponding to the provided list, which might be work item IDs, work item UUIDs or work item handles
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemList The list of work item IDs, UUIDs or handles.
     * @return The list of work items.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItem> getWorkItems(ITeamRepository repository, List<?> workItemList) throws TeamRepositoryException {
        // Same defaults as the other overload families: null monitor, new Debugger.
        return getWorkItems(repository, workItemList, null, new Debugger(CCMWorkItem.class));
    }

    /**
     * Gets a list of work items corresponding to the provided list, which might be work item IDs, work item UUIDs or work item handles
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemList The list of work item IDs, UUIDs or handles.
     * @param monitor A progress monitor.
     * @return The list of work items.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItem> getWorkItems(ITeamRepository repository, List<?> workItemList, IProgressMonitor monitor) throws TeamRepositoryException {
        return getWorkItems(repository, workItemList, monitor, new Debugger(CCMWorkItem.class));
    }

    /**
     * Gets a list of work items corresponding to the provided list, which might be work item IDs, work item UUIDs or work item handles
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemList The list of work item IDs, UUIDs or handles.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The list of work items.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItem> getWorkItems(ITeamRepository repository, List<?> workItemList, IDebugger dbg) throws TeamRepositoryException {
        return getWorkItems(repository, workItemList, null, dbg);
    }

    /**
     * Gets a list of work items corresponding to the provided list, which might be work item IDs, work item UUIDs or work item handles
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemList The list of work item IDs, UUIDs or handles.
     * @param monitor A progress monitor.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The list of work items.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItem> getWorkItems(ITeamRepository repository, List<?> workItemList, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        // Starts as an empty list, so a null, empty or unrecognised input gives an empty list
        // rather than null.
        List<IWorkItem> result = new ArrayList<IWorkItem>();

        if (workItemList != null && workItemList.size() > 0) {
            // The kind of the whole list is decided from its first element only, so every element
            // must be of that same kind. The casts below are unchecked. A list of mixed kinds is
            // not rejected here, so any failure happens later, in a helper or in the library.
            if (workItemList.get(0) instanceof Integer) {
                result = getWorkItemsFromIds(repository, (List<Integer>) workItemList, monitor, dbg);
            } else if (workItemList.get(0) instanceof String) {
                // if we weren't given UUIDs, assume they are IDs
                if (Verification.isUUID((String) workItemList.get(0))) {
                    // A first element that is a UUID makes the whole list be read as UUIDs. A
                    // later numeric ID in the same list is passed to UUID.valueOf as well.
                    result = getWorkItemsFromUuids(repository, (List<String>) workItemList, monitor, dbg);
                } else {
                    // Here every string is parsed as an int, so a UUID later in the list raises
                    // NumberFormatException and nothing is fetched.
                    result = getWorkItemsFromStringIds(repository, (List<String>) workItemList, monitor, dbg);
                }
            } else if (workItemList.get(0) instanceof IWorkItemHandle) {
                // Handles go straight to the item manager. Any other first-element type, such as a
                // loaded IWorkItem, matches no branch and gives an empty list.
                result = getWorkItemsFromHandles(repository, (List<IWorkItemHandle>) workItemList, monitor, dbg);
            }
        }

        // Only the number of items is logged, not the items themselves.
        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] { className, new MethodName() {
            }.getName(), Integer.toString(result.size()) });
        }
        return result;
    }

    /**
     * Loads complete items for all handles in one batch call.
     */
    private static List<IWorkItem> getWorkItemsFromHandles(ITeamRepository repository, List<IWorkItemHandle> workItemList, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        List<IWorkItem> result = null;
        result = repository.itemManager().fetchCompleteItems(workItemList, 0, monitor);
        return result;
    }

    /**
     * Two batch steps: the IDs are resolved to handles through the work item client, then the
     * items are loaded through the item manager.
     */
    private static List<IWorkItem> getWorkItemsFromIds(ITeamRepository repository, List<Integer> workItemList, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        List<IWorkItem> result = null;
        List<IWorkItemHandle> handleList = getWorkItemHandles(repository, workItemList, monitor, dbg);
        result = repository.itemManager().fetchCompleteItems(handleList, 0, monitor);
        return result;
    }

    private static List<IWorkItem> getWorkItemsFromStringIds(ITeamRepository repository, List<String> workItemList, IProgressMonitor monitor, IDebugger dbg)
            throws TeamRepositoryException {
        List<IWorkItem> result = null;
        List<Integer> integerList = new ArrayList<Integer>();

        // Every string must be a decimal int; ["12", "345"] becomes [12, 345]. One bad entry
        // aborts the whole call with NumberFormatException before the server is asked anything.
        for (String workItem : workItemList) {
            integerList.add(Integer.valueOf(workItem));
        }
        List<IWorkItemHandle> handleList = getWorkItemHandles(repository, integerList, monitor, dbg);
        result = repository.itemManager().fetchCompleteItems(handleList, 0, monitor);
        return result;
    }

    /**
     * The handles are built locally from the UUIDs. The server is first reached by the batch fetch
     * below.
     */
    private static List<IWorkItem> getWorkItemsFromUuids(ITeamRepository repository, List<String> workItemList, IProgressMonitor monitor, IDebugger dbg)
            throws TeamRepositoryException {
        List<IWorkItem> result = new ArrayList<IWorkItem>();
        List<IWorkItemHandle> handleList = new ArrayList<IWorkItemHandle>();

        for (String uuid : workItemList) {
            handleList.add((IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null));
        }
        // The fetched items are added to the new ArrayList rather than the item manager's list
        // being returned.
        result.addAll(repository.itemManager().fetchCompleteItems(handleList, 0, monitor));
        return result;
    }

    /**
     * Get a work item handle with the specified work item UUID.
     * 
     * @param workItemUuid The UUID of the work item.
     * @return The work item handle.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItemHandle getWorkItemHandle(String workItemUuid) throws TeamRepositoryException {
        // No repository is involved, so this family never contacts the server.
        return getWorkItemHandle(workItemUuid, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get a work item handle with the specified work item UUID.
     * 
     * @param workItemUuid The UUID of the work item.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The work item handle.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItemHandle getWorkItemHandle(String workItemUuid, IDebugger dbg) throws TeamRepositoryException {
        // The handle is made from the UUID alone, with no state ID. It is returned whether or not
        // a work item with that UUID exists.
        IWorkItemHandle workItemHandle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(workItemUuid), null);

        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] { className, new MethodName() {
            }.getName(), LogString.valueOf(workItemHandle) });
        }
        return workItemHandle;
    }

    /**
     * Get a work item handle with the specified work item ID.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The ID of the work item.
     * @return The work item handle, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItemHandle getWorkItemHandle(ITeamRepository repository, Integer workItemId) throws TeamRepositoryException {
        // The repository form fetches the work item client from the repository and then uses the
        // client-based overload.
        return getWorkItemHandle(repository, workItemId, null, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get a work item handle with the specified work item ID.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The ID of the work item.
     * @param monitor A progress monitor.
     * @return The work item handle, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItemHandle getWorkItemHandle(ITeamRepository repository, Integer workItemId, IProgressMonitor monitor) throws TeamRepositoryException {
        return getWorkItemHandle(repository, workItemId, monitor, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get a work item handle with the specified work item ID.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The ID of the work item.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The work item handle, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItemHandle getWorkItemHandle(ITeamRepository repository, Integer workItemId, IDebugger dbg) throws TeamRepositoryException {
        return getWorkItemHandle(repository, workItemId, null, dbg);
    }

    /**
     * Get a work item handle with the specified work item ID.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The ID of the work item.
     * @param monitor A progress monitor.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The work item handle, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItemHandle getWorkItemHandle(ITeamRepository repository, Integer workItemId, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        // Takes the work item client from the repository and reuses the client-based overload, so
        // both forms behave the same.
        return getWorkItemHandle((IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class), workItemId, monitor, dbg);
    }

    /**
     * Get the work item handle with the specified work item ID.
     * The ID is either the integer, or the UUID of the work item.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The UUID or ID of the work item.
     * @return The work item handle, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItemHandle getWorkItemHandle(ITeamRepository repository, String workItemId) throws TeamRepositoryException {
        return getWorkItemHandle(repository, workItemId, null, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get the work item handle with the specified work item ID.
     * The ID is either the integer, or the UUID of the work item.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The UUID or ID of the work item.
     * @param monitor A progress monitor.
     * @return The work item handle, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItemHandle getWorkItemHandle(ITeamRepository repository, String workItemId, IProgressMonitor monitor) throws TeamRepositoryException {
        return getWorkItemHandle(repository, workItemId, monitor, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get the work item handle with the specified work item ID.
     * The ID is either the integer, or the UUID of the work item.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The UUID or ID of the work item.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The work item handle, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItemHandle getWorkItemHandle(ITeamRepository repository, String workItemId, IDebugger dbg) throws TeamRepositoryException {
        return getWorkItemHandle(repository, workItemId, null, dbg);
    }

    /**
     * Get the work item handle with the specified work item ID.
     * The ID is either the integer, or the UUID of the work item.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The UUID or ID of the work item.
     * @param monitor A progress monitor.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The work item handle, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItemHandle getWorkItemHandle(ITeamRepository repository, String workItemId, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        // Declared but never assigned; the method returns the value held in handle.
        IWorkItemHandle result = null;
        IItemHandle handle = null;

        // if we weren't given a UUID, assume it's an ID
        if (Verification.isUUID(workItemId)) {
            // A UUID gives a local handle, with no server call and no check that the item exists.
            handle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(workItemId), null);
        } else {
            // A numeric ID needs a server lookup, and the full profile is requested even though
            // only a handle is returned. A string that is neither a UUID nor a decimal int throws
            // NumberFormatException.
            IWorkItemClient client = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
            handle = client.findWorkItemById(Integer.valueOf(workItemId), IWorkItem.FULL_PROFILE, monitor);
        }

        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] { className, new MethodName() {
            }.getName(), LogString.valueOf(handle) });
        }
        // The UUID branch already holds an IWorkItemHandle. The ID branch holds the IWorkItem from
        // the lookup, which is returned through this cast.
        return (IWorkItemHandle) handle;
    }

    /**
     * Get a work item handle with the specified work item ID.
     * 
     * @param workItemClient A client library to access the CCM server related to the work item.
     * @param workItemId The ID of the work item.
     * @return The work item handle, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItemHandle getWorkItemHandle(IWorkItemClient workItemClient, Integer workItemId) throws TeamRepositoryException {
        return getWorkItemHandle(workItemClient, workItemId, null, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get a work item handle with the specified work item ID.
     * 
     * @param workItemClient A client library to access the CCM server related to the work item.
     * @param workItemId The ID of the work item.
     * @param monitor A progress monitor.
     * @return The work item handle, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItemHandle getWorkItemHandle(IWorkItemClient workItemClient, Integer workItemId, IProgressMonitor monitor) throws TeamRepositoryException {
        return getWorkItemHandle(workItemClient, workItemId, monitor, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get a work item handle with the specified work item ID.
     * 
     * @param workItemClient A client library to access the CCM server related to the work item.
     * @param workItemId The ID of the work item.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The work item handle, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItemHandle getWorkItemHandle(IWorkItemClient workItemClient, Integer workItemId, IDebugger dbg) throws TeamRepositoryException {
        return getWorkItemHandle(workItemClient, workItemId, null, dbg);
    }

    /**
     * Get a work item handle with the specified work item ID.
     * 
     * @param workItemClient A client library to access the CCM server related to the work item.
     * @param workItemId The ID of the work item.
     * @param monitor A progress monitor.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The work item handle, or <code>null</code> if there is no such element.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static IWorkItemHandle getWorkItemHandle(IWorkItemClient workItemClient, Integer workItemId, IProgressMonitor monitor, IDebugger dbg)
            throws TeamRepositoryException {
        // The object returned is the IWorkItem itself, loaded with the full profile and typed as a
        // handle. A null lookup result passes through as null, because casting null succeeds.
        IWorkItem item = workItemClient.findWorkItemById(workItemId, IWorkItem.FULL_PROFILE, monitor);

        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] { className, new MethodName() {
            }.getName(), LogString.valueOf((IItemHandle) item) });
        }
        return (IWorkItemHandle) item;
    }

    /**
     * Get a work item handle with the specified work item ID.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The ID of the work item.
     * @return The work item handle, or <code>null</code> if there is no such element.
     */
    public static IWorkItemHandle getWorkItemHandleViaId(ITeamRepository repository, String workItemId) {
        // Unlike getWorkItemHandle, this family declares no checked exception. Server errors turn
        // into a null result.
        return getWorkItemHandleViaId(repository, workItemId, null, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get a work item handle with the specified work item ID.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The ID of the work item.
     * @param monitor A progress monitor.
     * @return The work item handle, or <code>null</code> if there is no such element.
     */
    public static IWorkItemHandle getWorkItemHandleViaId(ITeamRepository repository, String workItemId, IProgressMonitor monitor) {
        return getWorkItemHandleViaId(repository, workItemId, monitor, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get a work item handle with the specified work item ID.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The ID of the work item.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The work item handle, or <code>null</code> if there is no such element.
     */
    public static IWorkItemHandle getWorkItemHandleViaId(ITeamRepository repository, String workItemId, IDebugger dbg) {
        return getWorkItemHandleViaId(repository, workItemId, null, dbg);
    }

    /**
     * Get a work item handle with the specified work item ID.
     * 
     * @param repository A repository definition to access the build area.
     * @param workItemId The ID of the work item.
     * @param monitor A progress monitor.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The work item handle, or <code>null</code> if there is no such element.
     */
    public static IWorkItemHandle getWorkItemHandleViaId(ITeamRepository repository, String workItemId, IProgressMonitor monitor, IDebugger dbg) {
        // Stays null when the lookup fails, which is the only failure signal callers get.
        IWorkItemHandle result = null;

        try {
            // Only TeamRepositoryException is caught. A non-numeric workItemId throws
            // NumberFormatException from Integer.valueOf, and that exception reaches the caller.
            result = getWorkItemHandle((IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class), Integer.valueOf(workItemId), monitor, dbg);
        } catch (TeamRepositoryException e) {
            // The exception is swallowed. Its stack trace goes to standard error, and only in
            // debug mode.
            if (dbg.isDebug()) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Get the handles of all non-archived work items in the repository. The query result is fetched page by page.
     * 
     * @param repository A repository connection.
     * @param monitor A progress monitor.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return A list of all non-archived work item handles.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(ITeamRepository repository, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        // Lists every non-archived work item the query reaches, across all project areas.
        if (dbg.isDebug()) {
            Debug.enter(dbg, new String[] { className, new MethodName() {
            }.getName() });
        }

        // Filled page by page below. An empty query result leaves it empty rather than null.
        List<IWorkItemHandle> result = new ArrayList<IWorkItemHandle>();
        // The repository must be the TeamRepository implementation, because the query service is
        // reached through that class. Any other ITeamRepository implementation fails this cast.
        IQueryService queryService = ((TeamRepository) repository).getQueryService();
        BaseWorkItemQueryModel.WorkItemQueryModel queryModel = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
        // The query is built on the root of the work item query model, so the pages hold work item
        // handles.
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

        // filter out archived work items
        IPredicate active = queryModel.archived()._isFalse();

        // The archived test is the only predicate here, so the result grows with the whole
        // repository.
        query.filter(active);

        // execute the query
        int options = 512;
        // The options value is passed through unchanged. The parameters are empty because the
        // predicate holds no placeholders to bind.
        IItemQueryPage resultPage = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, options);

        // If the first page is empty, the empty list is returned without asking for more pages.
        if (resultPage.getSize() > 0) {
            result.addAll(resultPage.getItemHandles());
            while (resultPage.hasNext()) {
                // Each further page is requested with the token of the current query, the next
                // start position, and the size of the page just read as the page size.
                resultPage = (IItemQueryPage) queryService.fetchPage(resultPage.getToken(), resultPage.getNextStartPosition(), resultPage.getSize());
                // Pages are appended in the order they arrive, so the result keeps the server's
                // order.
                result.addAll(resultPage.getItemHandles());
            }
        }
        if (dbg.isDebug()) {
            // The whole handle list goes into the log entry, which can be long for a large
            // repository.
            Debug.leave(dbg, new String[] { className, new MethodName() {
            }.getName(), LogString.valueOf(result) });
        }
        return result;
    }

    /**
     * Get work item handles from the provided process area. The query result is fetched page by page.
     * 
     * @param repository A repository connection.
     * @param processArea The process area from which the work items should be retrieved
     * @return A list of all work item handles from the process area.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(ITeamRepository repository, IProcessAreaHandle processArea) throws TeamRepositoryException {
        // Same defaults as the other families: null monitor, new Debugger.
        return getWorkItemHandles(repository, processArea, null, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get work item handles from the provided process area. The query result is fetched page by page.
     * 
     * @param repository A repository connection.
     * @param processArea The process area from which the work items should be retrieved
     * @param monitor A progress monitor.
     * @return A list of all work item handles from the process area.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(ITeamRepository repository, IProcessAreaHandle processArea, IProgressMonitor monitor) throws TeamRepositoryException {
        return getWorkItemHandles(repository, processArea, monitor, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get work item handles from the provided process area. The query result is fetched page by page.
     * 
     * @param repository A repository connection.
     * @param processArea The process area from which the work items should be retrieved
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return A list of all work item handles from the process area.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(ITeamRepository repository, IProcessAreaHandle processArea, IDebugger dbg) throws TeamRepositoryException {
        return getWorkItemHandles(repository, processArea, null, dbg);
    }

    /**
     * Get work item handles from the provided process area. The query result is fetched page by page.
     * 
     * @param repository A repository connection.
     * @param processArea The process area from which the work items should be retrieved
     * @param monitor A progress monitor.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return A list of all work item handles from the process area.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(ITeamRepository repository, IProcessAreaHandle processArea, IProgressMonitor monitor, IDebugger dbg)
            throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, new String[] { className, new MethodName() {
            }.getName() });
        }

        // Filled page by page. No match gives an empty list, not null.
        List<IWorkItemHandle> result = new ArrayList<IWorkItemHandle>();
        // Same TeamRepository requirement as the repository-wide query.
        IQueryService queryService = ((TeamRepository) repository).getQueryService();
        BaseWorkItemQueryModel.WorkItemQueryModel queryModel = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

        // filter out archived work items
        IPredicate active = queryModel.archived()._isFalse();
        // limit the search to work items whose category has the process area as default team area
        IPredicate filter = queryModel.category().defaultTeamArea()._eq(processArea);

        // Both conditions must hold: the work item's category has processArea as its default team
        // area, and the item is not archived. The match goes through the category only.
        query.filter(filter._and(active));

        // execute the query
        int options = 512;
        IItemQueryPage resultPage = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, options);

        // Same paging as the repository-wide query: read the first page, then follow hasNext until
        // it is false.
        if (resultPage.getSize() > 0) {
            result.addAll(resultPage.getItemHandles());
            while (resultPage.hasNext()) {
                resultPage = (IItemQueryPage) queryService.fetchPage(resultPage.getToken(), resultPage.getNextStartPosition(), resultPage.getSize());
                result.addAll(resultPage.getItemHandles());
            }
        }
        if (dbg.isDebug()) {
            Debug.leave(dbg, new String[] { className, new MethodName() {
            }.getName(), LogString.valueOf(result) });
        }
        return result;
    }

    /**
     * Get work item handles from the provided project area. The query result is fetched page by page.
     * 
     * @param repository A repository connection.
     * @param projectArea The project area from which the work items should be retrieved
     * @return A list of all work item handles from the project area.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(ITeamRepository repository, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        // The project-area family matches on the work item's own project area rather than on a
        // category.
        return getWorkItemHandles(repository, projectArea, null, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get work item handles from the provided project area. The query result is fetched page by page.
     * 
     * @param repository A repository connection.
     * @param projectArea The project area from which the work items should be retrieved
     * @param monitor A progress monitor.
     * @return A list of all work item handles from the project area.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(ITeamRepository repository, IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
        return getWorkItemHandles(repository, projectArea, monitor, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get work item handles from the provided project area. The query result is fetched page by page.
     * 
     * @param repository A repository connection.
     * @param projectArea The project area from which the work items should be retrieved
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return A list of all work item handles from the project area.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(ITeamRepository repository, IProjectAreaHandle projectArea, IDebugger dbg) throws TeamRepositoryException {
        return getWorkItemHandles(repository, projectArea, null, dbg);
    }

    /**
     * Get work item handles from the provided project area. The query result is fetched page by page.
     * 
     * @param repository A repository connection.
     * @param projectArea The project area from which the work items should be retrieved
     * @param monitor A progress monitor.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return A list of all work item handles from the project area.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(ITeamRepository repository, IProjectAreaHandle projectArea, IProgressMonitor monitor, IDebugger dbg)
            throws TeamRepositoryException {
        if (dbg.isDebug()) {
            Debug.enter(dbg, new String[] { className, new MethodName() {
            }.getName() });
        }

        // Filled page by page. No match gives an empty list, not null.
        List<IWorkItemHandle> result = new ArrayList<IWorkItemHandle>();
        // Requires the TeamRepository implementation, as in the other query methods.
        IQueryService queryService = ((TeamRepository) repository).getQueryService();
        BaseWorkItemQueryModel.WorkItemQueryModel queryModel = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

        // filter out archived work items
        IPredicate active = queryModel.archived()._isFalse();
        // limit the search to the provided project area
        IPredicate filter = queryModel.projectArea()._eq(projectArea);

        // Keeps only non-archived items whose project area equals the given handle.
        query.filter(filter._and(active));

        // execute the query
        int options = 512;
        IItemQueryPage resultPage = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, options);

        // Same paging loop as the other query methods.
        if (resultPage.getSize() > 0) {
            result.addAll(resultPage.getItemHandles());
            while (resultPage.hasNext()) {
                resultPage = (IItemQueryPage) queryService.fetchPage(resultPage.getToken(), resultPage.getNextStartPosition(), resultPage.getSize());
                result.addAll(resultPage.getItemHandles());
            }
        }
        if (dbg.isDebug()) {
            Debug.leave(dbg, new String[] { className, new MethodName() {
            }.getName(), LogString.valueOf(result) });
        }
        return result;
    }

    /**
     * Gets a list of work item handles corresponding to the provided list of work item UUIDs or work items
     * 
     * @param workItemList The list of work item UUIDs or work items.
     * @return The list of work item handles.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(List<?> workItemList) throws TeamRepositoryException {
        // Without a repository no server lookup is possible, so only UUID strings and loaded work
        // items can be turned into handles.
        return getWorkItemHandles(workItemList, new Debugger(CCMWorkItem.class));
    }

    /**
     * Gets a list of work item handles corresponding to the provided list of work item UUIDs or work items
     * 
     * @param workItemList The list of work item UUIDs or work items.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The list of work item handles.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(List<?> workItemList, IDebugger dbg) throws TeamRepositoryException {
        // Starts empty, so a null, empty or unrecognised list returns an empty list.
        List<IWorkItemHandle> result = new ArrayList<IWorkItemHandle>();

        if (workItemList != null && workItemList.size() > 0) {
            // Strings are always read as UUIDs here, with no isUUID check; numeric ID strings are
            // not resolved by this overload. As elsewhere, the first element decides the kind of
            // the whole list.
            if (workItemList.get(0) instanceof String) {
                result = getWorkItemHandlesFromUuids((List<String>) workItemList, dbg);
            } else if (workItemList.get(0) instanceof IWorkItem) {
                // Any other first-element type, including Integer IDs and handles, gives an empty
                // list.
                result = getWorkItemHandlesFromItems((List<IWorkItem>) workItemList, dbg);
            }
        }
        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] { className, new MethodName() {
            }.getName(), Integer.toString(result.size()) });
        }

        return result;
    }

    /**
     * Builds handles locally from the UUID strings, with no state ID and nothing checked against
     * the server.
     */
    private static List<IWorkItemHandle> getWorkItemHandlesFromUuids(List<String> workItemList, IDebugger dbg) throws TeamRepositoryException {
        List<IWorkItemHandle> workItemHandleList = new ArrayList<IWorkItemHandle>();

        for (String workItemUuid : workItemList) {
            workItemHandleList.add((IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(workItemUuid), null));
        }
        return workItemHandleList;
    }

    /**
     * Keeps one entry per input. A null work item adds a null entry, so positions match the input
     * list.
     */
    private static List<IWorkItemHandle> getWorkItemHandlesFromItems(List<IWorkItem> workItemList, IDebugger dbg) throws TeamRepositoryException {
        List<IWorkItemHandle> workItemHandleList = new ArrayList<IWorkItemHandle>();

        for (IWorkItem workItem : workItemList) {
            if (workItem != null) {
                workItemHandleList.add((IWorkItemHandle) workItem.getItemHandle());
            } else {
                workItemHandleList.add(null);
            }
        }
        return workItemHandleList;
    }

    /**
     * Gets a list of work item handles corresponding to the provided list, which might be work item IDs or work item UUIDs
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemList The list of work item IDs or UUIDs.
     * @return The list of work item handles.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(ITeamRepository repository, List<?> workItemList) throws TeamRepositoryException {
        // Unlike the repository-free family, this one can resolve numeric IDs through the server.
        return getWorkItemHandles(repository, workItemList, null, new Debugger(CCMWorkItem.class));
    }

    /**
     * Gets a list of work item handles corresponding to the provided list, which might be work item IDs or work item UUIDs
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemList The list of work item IDs or UUIDs.
     * @param monitor A progress monitor.
     * @return The list of work item handles.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(ITeamRepository repository, List<?> workItemList, IProgressMonitor monitor) throws TeamRepositoryException {
        return getWorkItemHandles(repository, workItemList, monitor, new Debugger(CCMWorkItem.class));
    }

    /**
     * Gets a list of work item handles corresponding to the provided list, which might be work item IDs or work item UUIDs
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemList The list of work item IDs or UUIDs.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The list of work item handles.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(ITeamRepository repository, List<?> workItemList, IDebugger dbg) throws TeamRepositoryException {
        return getWorkItemHandles(repository, workItemList, null, dbg);
    }

    /**
     * Gets a list of work item handles corresponding to the provided list, which might be work item IDs or work item UUIDs
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemList The list of work item IDs or UUIDs.
     * @param monitor A progress monitor.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The list of work item handles.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(ITeamRepository repository, List<?> workItemList, IProgressMonitor monitor, IDebugger dbg)
            throws TeamRepositoryException {
        // Starts empty, so a null, empty or unrecognised list returns an empty list.
        List<IWorkItemHandle> result = new ArrayList<IWorkItemHandle>();

        if (workItemList != null && workItemList.size() > 0) {
            // Same first-element dispatch as getWorkItems: Integer IDs, UUID strings or numeric
            // strings. Handles and IWorkItem objects match no branch and give an empty list.
            if (workItemList.get(0) instanceof Integer) {
                result = getWorkItemHandlesFromIds(repository, (List<Integer>) workItemList, monitor, dbg);
            } else if (workItemList.get(0) instanceof String) {
                // if we weren't given UUIDs, assume they are IDs
                if (Verification.isUUID((String) workItemList.get(0))) {
                    result = getWorkItemHandlesFromUuids(repository, (List<String>) workItemList, monitor, dbg);
                } else {
                    result = getWorkItemHandlesFromStringIds(repository, (List<String>) workItemList, monitor, dbg);
                }
            }
        }
        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] { className, new MethodName() {
            }.getName(), Integer.toString(result.size()) });
        }
        return result;
    }

    /**
     * All IDs are resolved in one batch call to the work item client.
     */
    private static List<IWorkItemHandle> getWorkItemHandlesFromIds(ITeamRepository repository, List<Integer> workItemList, IProgressMonitor monitor, IDebugger dbg)
            throws TeamRepositoryException {
        IWorkItemClient client = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
        List<IWorkItemHandle> result = client.findWorkItemsById(workItemList, monitor);
        return result;
    }

    /**
     * Each string is parsed as a decimal int. One bad entry throws NumberFormatException, and then
     * no lookup is made.
     */
    private static List<IWorkItemHandle> getWorkItemHandlesFromStringIds(ITeamRepository repository, List<String> workItemList, IProgressMonitor monitor, IDebugger dbg)
            throws TeamRepositoryException {
        List<Integer> integerList = new ArrayList<Integer>();

        for (String workItem : workItemList) {
            integerList.add(Integer.valueOf(workItem));
        }
        return getWorkItemHandlesFromIds(repository, integerList, monitor, dbg);
    }

    /**
     * Builds the handles locally from the UUIDs; no server call is made.
     */
    private static List<IWorkItemHandle> getWorkItemHandlesFromUuids(ITeamRepository repository, List<String> workItemList, IProgressMonitor monitor, IDebugger dbg)
            throws TeamRepositoryException {
        List<IWorkItemHandle> result = new ArrayList<IWorkItemHandle>();

        for (String uuid : workItemList) {
            result.add((IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null));
        }
        return result;
    }

    /**
     * Get work item handles corresponding to the provided ID list.
     * 
     * @param workItemClient A client library to access the CCM server.
     * @param workItemIds A list of IDs of the work items.
     * @return The list of work item handles.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(IWorkItemClient workItemClient, List<Integer> workItemIds) throws TeamRepositoryException {
        // The client-based family sends the whole ID list in one batch lookup.
        return getWorkItemHandles(workItemClient, workItemIds, null, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get work item handles corresponding to the provided ID list.
     * 
     * @param workItemClient A client library to access the CCM server.
     * @param workItemIds A list of IDs of the work items.
     * @param monitor A progress monitor.
     * @return The list of work item handles.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(IWorkItemClient workItemClient, List<Integer> workItemIds, IProgressMonitor monitor) throws TeamRepositoryException {
        return getWorkItemHandles(workItemClient, workItemIds, monitor, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get work item handles corresponding to the provided ID list.
     * 
     * @param workItemClient A client library to access the CCM server.
     * @param workItemIds A list of IDs of the work items.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The list of work item handles.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(IWorkItemClient workItemClient, List<Integer> workItemIds, IDebugger dbg) throws TeamRepositoryException {
        return getWorkItemHandles(workItemClient, workItemIds, null, dbg);
    }

    /**
     * Get work item handles corresponding to the provided ID list.
     * 
     * @param workItemClient A client library to access the CCM server.
     * @param workItemIds A list of IDs of the work items.
     * @param monitor A progress monitor.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The list of work item handles.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemHandle> getWorkItemHandles(IWorkItemClient workItemClient, List<Integer> workItemIds, IProgressMonitor monitor, IDebugger dbg)
            throws TeamRepositoryException {
        // The list from the client is returned as it came, and only its size is logged.
        List<IWorkItemHandle> workItemHandleList = workItemClient.findWorkItemsById(workItemIds, monitor);

        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] { className, new MethodName() {
            }.getName(), Integer.toString(workItemHandleList.size()) });
        }
        return workItemHandleList;
    }

    /**
     * Get the work item ID of the provided work item handle
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemHandle The handle of the work item.
     * @return The work item ID.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static String getWorkItemId(ITeamRepository repository, IWorkItemHandle workItemHandle) throws TeamRepositoryException {
        // This family declares TeamRepositoryException. getWorkItemIdNumber is the variant that
        // absorbs it.
        return getWorkItemId(repository, workItemHandle, null, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get the work item ID of the provided work item handle
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemHandle The handle of the work item.
     * @param monitor A progress monitor.
     * @return The work item ID.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static String getWorkItemId(ITeamRepository repository, IWorkItemHandle workItemHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        return getWorkItemId(repository, workItemHandle, monitor, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get the work item ID of the provided work item handle
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemHandle The handle of the work item.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The work item ID.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static String getWorkItemId(ITeamRepository repository, IWorkItemHandle workItemHandle, IDebugger dbg) throws TeamRepositoryException {
        return getWorkItemId(repository, workItemHandle, null, dbg);
    }

    /**
     * Get the work item ID of the provided work item handle
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemHandle The handle of the work item.
     * @param monitor A progress monitor.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The work item ID.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static String getWorkItemId(ITeamRepository repository, IWorkItemHandle workItemHandle, IProgressMonitor monitor, IDebugger dbg)
            throws TeamRepositoryException {
        // Stays null when the fetch returns no item.
        String result = null;

        // fetch only a partial work item
        IWorkItem workItem = (IWorkItem) repository.itemManager().fetchPartialItem(workItemHandle, 0, Arrays.asList(IWorkspace.ITEM_ID_PROPERTY), monitor);

        // A null fetch result gives a null ID rather than an exception.
        if (workItem != null) {
            // The int ID is returned as decimal text: 1234 becomes "1234".
            result = Integer.toString(workItem.getId());
        }
        if (dbg.isDebug()) {
            // Only the leave entry is written, carrying the resulting ID.
            Debug.leave(dbg, new String[] { className, new MethodName() {
            }.getName(), LogString.valueOf(result) });
        }
        return result;
    }

    /**
     * Get the work item ID of the provided work item handle
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemHandle The handle of the work item.
     * @return The work item ID.
     */
    public static String getWorkItemIdNumber(ITeamRepository repository, IWorkItemHandle workItemHandle) {
        // Same lookup as getWorkItemId, but with no checked exception. A server error gives a null
        // result.
        return getWorkItemIdNumber(repository, workItemHandle, null, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get the work item ID of the provided work item handle
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemHandle The handle of the work item.
     * @param monitor A progress monitor.
     * @return The work item ID.
     */
    public static String getWorkItemIdNumber(ITeamRepository repository, IWorkItemHandle workItemHandle, IProgressMonitor monitor) {
        return getWorkItemIdNumber(repository, workItemHandle, monitor, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get the work item ID of the provided work item handle
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemHandle The handle of the work item.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The work item ID.
     */
    public static String getWorkItemIdNumber(ITeamRepository repository, IWorkItemHandle workItemHandle, IDebugger dbg) {
        return getWorkItemIdNumber(repository, workItemHandle, null, dbg);
    }

    /**
     * Get the work item ID of the provided work item handle
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemHandle The handle of the work item.
     * @param monitor A progress monitor.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The work item ID.
     */
    public static String getWorkItemIdNumber(ITeamRepository repository, IWorkItemHandle workItemHandle, IProgressMonitor monitor, IDebugger dbg) {
        // Stays null both when the fetch returns no item and when it throws
        // TeamRepositoryException.
        String result = null;

        try {
            // fetch only a partial work item
            IWorkItem workItem = (IWorkItem) repository.itemManager().fetchPartialItem(workItemHandle, 0, Arrays.asList(IWorkspace.ITEM_ID_PROPERTY),
                    monitor);

            if (workItem != null) {
                // Decimal text of the int ID, as in getWorkItemId.
                result = Integer.toString(workItem.getId());
            }
        } catch (TeamRepositoryException e) {
            // The stack trace goes to standard error only in debug mode. Otherwise the failure is
            // silent and only the null result remains.
            if (dbg.isDebug()) {
                e.printStackTrace();
            }
        }
        if (dbg.isDebug()) {
            Debug.leave(dbg, new String[] { className, new MethodName() {
            }.getName(), LogString.valueOf(result) });
        }
        return result;
    }

    /**
     * Get the work item IDs of the provided list of work item handles
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemHandles The list of work item handles.
     * @return The list of IDs for the provided work item handles.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<String> getWorkItemIds(ITeamRepository repository, List<IWorkItemHandle> workItemHandles) throws TeamRepositoryException {
        // Batch form: all handles are fetched in one partial-item call.
        return getWorkItemIds(repository, workItemHandles, null, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get the work item IDs of the provided list of work item handles
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemHandles The list of work item handles.
     * @param monitor A progress monitor.
     * @return The list of IDs for the provided work item handles.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<String> getWorkItemIds(ITeamRepository repository, List<IWorkItemHandle> workItemHandles, IProgressMonitor monitor) throws TeamRepositoryException {
        return getWorkItemIds(repository, workItemHandles, monitor, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get the work item IDs of the provided list of work item handles
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemHandles The list of work item handles.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The list of IDs for the provided work item handles.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<String> getWorkItemIds(ITeamRepository repository, List<IWorkItemHandle> workItemHandles, IDebugger dbg) throws TeamRepositoryException {
        return getWorkItemIds(repository, workItemHandles, null, dbg);
    }

    /**
     * Get the work item IDs of the provided list of work item handles
     * 
     * @param repository A repository definition to access the CCM server.
     * @param workItemHandles The list of work item handles.
     * @param monitor A progress monitor.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The list of IDs for the provided work item handles.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<String> getWorkItemIds(ITeamRepository repository, List<IWorkItemHandle> workItemHandles, IProgressMonitor monitor, IDebugger dbg)
            throws TeamRepositoryException {
        // One entry is added per fetched item, in the order the fetch returned them.
        List<String> result = new ArrayList<String>();

        // fetch only partial work items
        List<IWorkItem> workItems = repository.itemManager().fetchPartialItems(workItemHandles, 0, Arrays.asList(IWorkspace.ITEM_ID_PROPERTY), monitor);

        // A null item from the partial fetch is kept as a null entry, not skipped.
        for (IWorkItem workItem : workItems) {
            if (workItem != null) {
                result.add(Integer.toString(workItem.getId()));
            } else {
                result.add(null);
            }
        }
        if (dbg.isDebug()) {
            Debug.leave(dbg, new String[] { className, new MethodName() {
            }.getName(), Integer.toString(result.size()) });
        }
        return result;
    }

    /**
     * Get a list of work item types available in the provided project area.
     * 
     * @param workItemClient A client library to access the CCM server related to the work items.
     * @param projectArea The project area in which the work item types should be looked up.
     * @return The list of work item types in the provided project area.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemType> getWorkItemTypes(IWorkItemClient workItemClient, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        // The types come straight from the work item client for the given project area.
        return getWorkItemTypes(workItemClient, projectArea, null, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get a list of work item types available in the provided project area.
     * 
     * @param workItemClient A client library to access the CCM server related to the work items.
     * @param projectArea The project area in which the work item types should be looked up.
     * @param monitor A progress monitor.
     * @return The list of work item types in the provided project area.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemType> getWorkItemTypes(IWorkItemClient workItemClient, IProjectAreaHandle projectArea, IProgressMonitor monitor)
            throws TeamRepositoryException {
        return getWorkItemTypes(workItemClient, projectArea, monitor, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get a list of work item types available in the provided project area.
     * 
     * @param workItemClient A client library to access the CCM server related to the work items.
     * @param projectArea The project area in which the work item types should be looked up.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The list of work item types in the provided project area.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemType> getWorkItemTypes(IWorkItemClient workItemClient, IProjectAreaHandle projectArea, IDebugger dbg) throws TeamRepositoryException {
        return getWorkItemTypes(workItemClient, projectArea, null, dbg);
    }

    /**
     * Get a list of work item types available in the provided project area.
     * 
     * @param workItemClient A client library to access the CCM server related to the work items.
     * @param projectAreaHandle The project area in which the work item types should be looked up.
     * @param monitor A progress monitor.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The list of work item types in the provided project area.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static List<IWorkItemType> getWorkItemTypes(IWorkItemClient workItemClient, IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor, IDebugger dbg)
            throws TeamRepositoryException {
        // The list is returned as the client gave it, and only its count is logged.
        List<IWorkItemType> workItemTypeList = workItemClient.findWorkItemTypes(projectAreaHandle, monitor);

        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] { className, new MethodName() {
            }.getName(), Integer.toString(workItemTypeList.size()) });
        }
        return workItemTypeList;
    }

    /**
     * Get the URI prefix to external references of work items (repository URI followed by resource/itemName/com.ibm.team.workitem.WorkItem/)
     * 
     * @param repository A repository definition to access the CCM server.
     * @return The repository URI prefix for work items.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static String getWorkItemUriPrefix(ITeamRepository repository) throws TeamRepositoryException {
        // The prefix is built locally from the repository URI, without contacting the server.
        return getWorkItemUriPrefix(repository, new Debugger(CCMWorkItem.class));
    }

    /**
     * Get the URI prefix to external references of work items (repository URI followed by resource/itemName/com.ibm.team.workitem.WorkItem/)
     * 
     * @param repository A repository definition to access the CCM server.
     * @param dbg An IDebugger implementor, supporting debugging calls (see {@code Debug} and {@code IDebugger}).
     * @return The repository URI prefix for work items.
     * @throws TeamRepositoryException If there was an error connecting to the server.
     */
    public static String getWorkItemUriPrefix(ITeamRepository repository, IDebugger dbg) throws TeamRepositoryException {
        // The suffix is appended with no separator, so the repository URI must already end with a
        // slash. A URI ending in "ccm/" gives
        // ".../ccm/resource/itemName/com.ibm.team.workitem.WorkItem/". String.valueOf turns a null
        // URI into the text "null", so a null URI still produces a string.
        String workitemURIPrefix = new StringBuilder(String.valueOf(repository.getRepositoryURI())).append("resource/itemName/com.ibm.team.workitem.WorkItem/").toString();

        if (dbg.isDebug()) {
            Debug.inout(dbg, new String[] { className, new MethodName() {
            }.getName(), LogString.valueOf(workitemURIPrefix) });
        }
        return workitemURIPrefix;
    }
}
