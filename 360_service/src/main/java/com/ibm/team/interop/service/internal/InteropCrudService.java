/*
 * Serves interop data through a CRUD service in two parts: managed items (external proxies,
 * external state, sync rules and external repository connections) are created, read, updated and
 * deleted by dispatching on the item or handle type to the interop service or the repository item
 * service, while virtual types found under an "/Interop" path segment list project areas and turn
 * one sync configuration request into sync rules. Sync configuration validates the request,
 * creates or updates one rule per external type, then runs a second pass to link reference
 * mappings, and can finally enrol a connector user in the project area. The class holds only
 * constants and fetches every service on each call through getService. A nested serializer writes
 * connections that have a username as JSON with that username added.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IExternalStateHandle;
import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.IValueMapping;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.dto.IInteropProjectAreaDTO;
import com.ibm.team.interop.common.dto.IManagerInfoDTO;
import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.interop.common.internal.dto.DtoFactory;
import com.ibm.team.interop.common.internal.dto.InteropProjectAreaDTO;
import com.ibm.team.interop.common.internal.dto.InteropSyncConfigRequestDTO;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IReadAccessList;
import com.ibm.team.process.common.IReadAccessListHandle;
import com.ibm.team.process.internal.service.web.IProcessWebUIService;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractCrudService;
import com.ibm.team.repository.service.BaseCrudSerializer;
import com.ibm.team.repository.service.ICrudSerializer;
import com.ibm.team.repository.service.ICrudService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Crud service for Interop
 * 
 *  This implementation is composed of two separate CRUD services.  The first manages external repository 
 *  connections, sync rules, external proxies, and external state, backed by the interop service API.
 *  
 *  The second CRUD service manages Interop synchronization configuration: it lists project areas and
 *  generates the sync rules for an external connection from a single configuration request.
 */
public class InteropCrudService extends AbstractCrudService implements ICrudService {

	/**
	 * Names of the request parameters read through getArg; linkuri and sync select the proxy path
	 * in createItem and updateItem, externaltype and projectArea filter sync rule queries.
	 */
	private static final String LINKURI_PARAM	 	= "linkuri"; //$NON-NLS-1$
	private static final String EXTERNALTYPE_PARAM	= "externaltype"; //$NON-NLS-1$
	private static final String PROJECTAREA_PARAM 	= "projectArea"; //$NON-NLS-1$
	private static final String SYNC_PARAM	 		= "sync"; //$NON-NLS-1$

	/**
	 * getType searches the request path for this text, so any segment that begins with "Interop"
	 * counts as a virtual type segment.
	 */
	private static final String VIRTUAL_TYPE_PREFIX = "/Interop"; //$NON-NLS-1$
	private static final String DOT					= "."; //$NON-NLS-1$
	private static final String UTF8 = "UTF-8"; //$NON-NLS-1$
	/**
	 * URLEncoder turns spaces into '+', so urlEncode uses this regex to swap each '+' for "%20".
	 */
	private static final String PLUS_EXPR = "\\+"; //$NON-NLS-1$
	private static final String URL_ENCODED_SPACE = "%20"; //$NON-NLS-1$

	/**
	 * Needs no setup, because every service is looked up on demand rather than kept in a field.
	 */
	public InteropCrudService() {
	}
	
	/*
	 * Crud service routines for managed item types
	 */
	public IItemHandle createItem(IItem workingCopy, Map<String, String[]> args) throws TeamRepositoryException {
		// The working copy must be a new managed item; items that are already saved go through
		// updateItem instead.
		if (workingCopy == null)
			throw new IllegalArgumentException("The workingCopy argument must not be null"); //$NON-NLS-1$
		if (! (workingCopy instanceof IManagedItem))
			throw new IllegalArgumentException("The workingCopy argument must be a managed item"); //$NON-NLS-1$
		if (! ((IManagedItem) workingCopy).isNewItem())
			throw new IllegalArgumentException("The workingCopy argument must be a new item"); //$NON-NLS-1$

		// Any non-empty argument map selects the proxy-by-URI path, and there linkuri is required,
		// so getArg throws when it is absent or empty.
		if (args != null && !args.isEmpty()) {
			if (! (workingCopy instanceof IExternalProxy))
				throw new IllegalArgumentException("The workingCopy argument must be an ExternalProxy"); //$NON-NLS-1$

			String externalURI = getArg(LINKURI_PARAM, args, false);
			String doSync = getArg(SYNC_PARAM, args, true);
			IExternalProxy proxy = interopService().saveProxyWithUri((IExternalProxy) workingCopy, externalURI);
			// Boolean.parseBoolean ignores case and treats any value other than "true" as false,
			// so "TRUE" syncs and "yes" does not; the proxy is saved before the incoming sync
			// runs.
			if (doSync != null && Boolean.parseBoolean(doSync))
				interopService().synchronizeIncoming(proxy, null, null, null);
			return proxy;
		} else {
			// A proxy with no arguments is rejected because it can only be created together with
			// its external URI; every other item type is saved by type in saveItem.
			if (workingCopy instanceof IExternalProxy)
				throw new UnsupportedOperationException(NLS.bind("The {0} parameter must be supplied", LINKURI_PARAM)); //$NON-NLS-1$
			else
				return saveItem(workingCopy);
		}
	}

	/**
	 * Deletes by handle type; an external state is never deleted directly, only through its proxy.
	 */
	public void deleteItem(IItemHandle handle, Map<String, String[]> args) throws TeamRepositoryException {
		if (handle == null)
			throw new IllegalArgumentException("The handle argument must not be null"); //$NON-NLS-1$

		// Proxy deletion goes through the synchronizing delete and waits for it, rather than just
		// removing the item.
		if (handle instanceof IExternalProxyHandle)
			interopService().synchronizeDeletionAndWait((IExternalProxyHandle) handle);
		else if (handle instanceof IExternalStateHandle)
			throw new IllegalArgumentException("An ExternalState object must be deleted by deleting its associated ExternalProxy object"); //$NON-NLS-1$
		else if (handle instanceof ISyncRuleHandle)
			interopService().deleteSyncRule((ISyncRuleHandle) handle);
		else if (handle instanceof IExternalRepositoryConnectionHandle)
			interopService().deleteExternalRepositoryConnection((IExternalRepositoryConnectionHandle) handle);
		else
			throw new IllegalArgumentException("Invalid class for handle argument"); //$NON-NLS-1$
	}

	/**
	 * Reads a single item by handle type; an unknown handle class raises IllegalArgumentException.
	 */
	public IItem readItem(IItemHandle handle, Map<String, String[]> args) throws TeamRepositoryException {
		if (handle == null)
			throw new IllegalArgumentException("The handle argument must not be null"); //$NON-NLS-1$

		if (handle instanceof IExternalStateHandle) {
			// The fetched state is briefly made mutable so its map can be written back through
			// setState with a false flag, then it is locked again before it is returned.
			ExternalState externalState = (ExternalState) interopService().fetchExternalState((IExternalStateHandle) handle);
			externalState.setImmutable(false);
			externalState.setState(externalState.getState(), false);
			externalState.setImmutable(true);
			return externalState;
		} else if (handle instanceof IExternalRepositoryConnectionHandle)
			return internalInteropService().fetchExternalRepositoryConnection((IExternalRepositoryConnectionHandle) handle);
		else if (handle instanceof IExternalProxyHandle || handle instanceof ISyncRuleHandle) {
			// A handle that carries a state id reads that exact stored state; without one, the
			// current item is fetched.
			if (handle.hasStateId())
				return getItemService().fetchState((IAuditableHandle) handle, IRepositoryItemService.COMPLETE);
			else
				return getItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
		} else 
			throw new IllegalArgumentException("Invalid class for handle argument"); //$NON-NLS-1$
	}

	/**
	 * Returns the items of one type, filtered by request parameters where the type supports them.
	 */
	public List<IItem> readItemCol(IItemType itemType, Map<String, String[]> parms) throws UnsupportedOperationException, TeamRepositoryException {
		if (itemType == null)
			throw new IllegalArgumentException("The itemType argument must not be null"); //$NON-NLS-1$
		List<IItem> itemList = null;
		// Proxies and external state are looked up by linkuri, so the result holds zero or one
		// item.
		if (itemType == IExternalProxy.ITEM_TYPE || itemType == IExternalState.ITEM_TYPE) {
			if (parms == null)
				throw new IllegalArgumentException("The parms argument must not be null"); //$NON-NLS-1$
			String externalURI = getArg(LINKURI_PARAM, parms, false);
			IItem item = null;
			if (itemType == IExternalProxy.ITEM_TYPE)
				item = interopService().findProxybyUri(externalURI);
			else if (itemType == IExternalState.ITEM_TYPE)
				item = interopService().findExternalStatebyUri(externalURI);
			// A match comes back as an immutable singleton list, and no match as an empty
			// ArrayList.
			if (item != null)
				itemList = Collections.singletonList(item);
			else
				itemList = new ArrayList<IItem>();
		} else if (itemType == ISyncRule.ITEM_TYPE) {
			ISyncRuleHandle[] syncRuleHandles;
			// With no parameters at all, every sync rule is returned.
			if (parms == null || parms.size() == 0)
				syncRuleHandles = interopService().getAllSyncRules();
			else {
				String externalTypeName = getArg(EXTERNALTYPE_PARAM, parms, true);
				String projectAreaId = getArg(PROJECTAREA_PARAM, parms, true);
				// Filter choice: projectArea and externaltype together filter on both, projectArea
				// alone filters by area, and externaltype alone filters by type. A map that has
				// neither, for example one holding only an unrelated key, is rejected.
				if (projectAreaId != null && projectAreaId.length() != 0) {
					UUID itemId = UUID.valueOf(projectAreaId);
					IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(itemId, null);
					if (externalTypeName != null && externalTypeName.length() != 0)
						syncRuleHandles = interopService().findSyncRulesByExternalTypeNameAndProjectArea(externalTypeName, projectAreaHandle);
					else
						syncRuleHandles = interopService().findSyncRulesByProjectArea(projectAreaHandle);
				} else {
					if (externalTypeName != null && externalTypeName.length() != 0)
						syncRuleHandles = interopService().findSyncRulesByExternalTypeName(externalTypeName);
					else
						throw new IllegalArgumentException(NLS.bind("At least one of the {0} or {1} parameters must be supplied", EXTERNALTYPE_PARAM, PROJECTAREA_PARAM)); //$NON-NLS-1$
				}
			}
			// The fetch is skipped when no handles were found, and an empty list is returned.
			if (syncRuleHandles.length > 0) {
				IItem[] items = getItemService().fetchItems(syncRuleHandles, IRepositoryItemService.COMPLETE);
				itemList = Arrays.asList(items);
			} else
				itemList = new ArrayList<IItem>();
		} else if (itemType == IExternalRepositoryConnection.ITEM_TYPE) {
			// Connections take no filter parameters; all of them are fetched in full.
			IExternalRepositoryConnectionHandle[] connectionHandles = interopService().getAllExternalRepositoryConnections();
			IItem[] items = getItemService().fetchItems(connectionHandles, IRepositoryItemService.COMPLETE);
			itemList = Arrays.asList(items);
		} else
			throw new IllegalArgumentException("Invalid item type"); //$NON-NLS-1$
		return itemList;
	}

	/*
	 * Crud service routines for virtual item types
	 */
	@Override
	public IType getType(Location loc) {
		// Takes the type name from the segment that starts at the first "/Interop". For example,
		// with "/x/InteropFoo/bar" the index points at the slash before "InteropFoo", the next
		// slash ends the segment, and typeName becomes "InteropFoo".
		String path = loc.toRelativeUri().getPath();
		int index = path.indexOf(VIRTUAL_TYPE_PREFIX);
		if (index == -1)
			return super.getType(loc);

		int endIndex = path.indexOf('/', index + 1);
		// When the segment is last in the path, the name runs to the end of the string.
		if (endIndex == -1)
			endIndex = path.length();
		String typeName = path.substring(index + 1, endIndex);

		// The name is resolved only in the interop DTO namespace; an unknown name falls back to
		// the base type lookup.
		IVirtualType type = IVirtualType.IRegistry.INSTANCE.getVirtualType(typeName, "com.ibm.team.interop.dto"); //$NON-NLS-1$
		if (type == null)
			return super.getType(loc);
		else
			return type;
	}

	/**
	 * Only a sync configuration request does any work; any other virtual is returned as it was
	 * given, and the request itself is returned after its rules are generated.
	 */
	public IVirtual create(IVirtual item, Location loc) throws UnsupportedOperationException, TeamRepositoryException {
		if (item.getVirtualType() == InteropSyncConfigRequestDTO.VIRTUAL_TYPE) {
			generateSyncConfiguration((InteropSyncConfigRequestDTO) item);
		}
		return item;
	}

	/**
	 * Handles the project area DTO type itself and defers every other location, and any location
	 * whose name can't be read, to the base read.
	 */
	@Override
	public Object read(Location loc) throws UnsupportedOperationException, TeamRepositoryException {
		if (loc == null)
			throw new IllegalArgumentException("The loc argument must not be null"); //$NON-NLS-1$
		if (loc.isVirtualCollection()) {
			IType type = getType(loc);
			// A collection location lists every non-archived project area.
			if (type == IInteropProjectAreaDTO.VIRTUAL_TYPE)
				return readProjectAreaDTOCollection();
		} else if (loc.isVirtualPath()) {
			IType type = getType(loc);
			if (type == IInteropProjectAreaDTO.VIRTUAL_TYPE) {
				// A path location names one project area by its last segment; for example,
				// ".../Alpha" reads "Alpha", while a trailing slash leaves an empty name and falls
				// through to super.read.
				String path = loc.toRelativeUri().getPath();
				int index = path.lastIndexOf('/');
				if (index != -1) {
					String projectAreaName = path.substring(index + 1);
					if (projectAreaName.length() != 0)
						return readProjectAreaDTO(projectAreaName);
				}
			}
		} 
		return super.read(loc);
	}

	/*
	 * Other required crud service routines
	 */
	public IItemHandle updateItem(IItem workingCopy, Map<String, String[]> args) throws TeamRepositoryException {
		if (workingCopy == null)
			throw new IllegalArgumentException("The workingCopy argument must not be null"); //$NON-NLS-1$
		if (! workingCopy.isWorkingCopy())
			throw new IllegalArgumentException("The workingCopy argument must be a working copy"); //$NON-NLS-1$
		if (args != null && !args.isEmpty()) {
			if (! (workingCopy instanceof IExternalProxy || workingCopy instanceof IExternalState))
				throw new IllegalArgumentException("The workingCopy argument must be an ExternalProxy or ExternalState object"); //$NON-NLS-1$
			String doSync = getArg(SYNC_PARAM, args, true);
			IItemHandle itemHandle = saveItem(workingCopy);
			if (doSync != null && Boolean.parseBoolean(doSync)) {
				IExternalProxyHandle proxyHandle = null;
				IExternalStateHandle xstateHandle = null;
				// An external state is mapped back to its owning proxy, and both handles are
				// passed to the sync; if no proxy is found, the save still stands and no sync
				// runs.
				if (itemHandle instanceof IExternalProxyHandle)
					proxyHandle = (IExternalProxyHandle) itemHandle;
				else if (itemHandle instanceof IExternalStateHandle) {
					xstateHandle = (IExternalStateHandle) itemHandle;
					proxyHandle = interopService().findProxybyExternalState(xstateHandle);
				}
				if (proxyHandle != null)
					interopService().synchronizeIncoming(proxyHandle, xstateHandle, null, null);
			}
			return itemHandle;
		} else {
			return saveItem(workingCopy);
		}
	}
	
	/**
	 * A new serializer is built on each call with the repository URL of the current request.
	 */
	public ICrudSerializer getSerializer() {
		return new Serializer(this, getRequestRepositoryURL());
	}

	/**
	 * Changes output only for external repository connections that have a non-empty username; all
	 * other items, and connections without a username, use the base serialization.
	 */
	private static class Serializer extends BaseCrudSerializer {
		protected Serializer(ICrudService crudService, String repositoryURL) {
			super(crudService, repositoryURL);
		}

		@Override
		public void serializeItem(HttpServletRequest request, HttpServletResponse response, Location loc, IItem item) throws IOException {
			if (item.getItemType() != IExternalRepositoryConnection.ITEM_TYPE) {
				super.serializeItem(request, response, loc, item);
				return;
			}

			IExternalRepositoryConnection connection = (IExternalRepositoryConnection) item;
			if (connection.getUsername() == null || connection.getUsername().length() == 0) {
				super.serializeItem(request, response, loc, item);
				return;
			}

			HttpUtil.MediaType mimeType = ServerHttpUtil.getRequestedRepresentation(request);
			// Only JSON is produced for such connections; any other requested representation gets
			// a 406 response.
			if (mimeType != HttpUtil.MediaType.JSON) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "Only JSON response marshaling is supported"); //$NON-NLS-1$
				return;
			}

			// The item is serialized into a string first, so a marshaling failure can still be
			// reported with sendError before anything is written to the response.
			ISerializer2 serializer = ISerializer2.FACTORY.newInstance(HttpUtil.MediaType.JSON, loc.getRepoUri(), ServerHttpUtil.prettyPrintRequested(request), null);
			StringWriter stringWriter = new StringWriter();
			try {
				serializer.serialize(item, stringWriter);
			} catch (TeamRepositoryException e) {
				response.sendError(ServerHttpUtil.toHttpStatusCode(e), NLS.bind("Error marshaling item from location {0}: {1}", loc, e.getMessage())); //$NON-NLS-1$
				return;
			}

			Reader reader = new StringReader(stringWriter.toString());
			// The JSON text is parsed back into an object so the username entry can be put under
			// the model's attribute name taken from the package metadata.
			JSONObject jsonObject = JSONObject.parse(reader);
			jsonObject.put(InteropPackage.eINSTANCE.getExternalRepositoryConnection_Username().getName(), connection.getUsername());

			// The response is written with the character set the request asks for.
			OutputStream oStream = new BufferedOutputStream(response.getOutputStream());
			HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(request);
			Writer outputWriter = HttpUtil.createWriter(oStream, charset);
			jsonObject.serialize(outputWriter);
		}
	}

	/*
	 * Type-specific read/write routines
	 */
	private IItemHandle saveItem(IItem workingCopy) throws TeamRepositoryException {
		if (workingCopy instanceof IExternalProxy)
			return interopService().saveProxy((IExternalProxy) workingCopy);
		else if (workingCopy instanceof IExternalState) {
			// The state map is read and set back on the item before it is saved through the
			// interop service.
			IExternalState externalState = (IExternalState) workingCopy;
			Map<String, Object> state = externalState.getState();
			externalState.setState(state);
			return interopService().saveExternalState(externalState);
		} else if (workingCopy instanceof ISyncRule)
			return interopService().saveSyncRule((ISyncRule) workingCopy).getFirstClientItem();
		else if (workingCopy instanceof IExternalRepositoryConnection) {
			IExternalRepositoryConnection externalConnection = (IExternalRepositoryConnection) workingCopy;
			if (externalConnection.isNewItem()) {		// new connections start with outgoing sync disabled
				externalConnection.setOutgoingSyncDisabled(true);
			}
			return interopService().saveExternalRepositoryConnection(externalConnection).getFirstClientItem();
		} else
			throw new IllegalArgumentException("Invalid class for workingCopy argument"); //$NON-NLS-1$
	}

	/**
	 * Builds one DTO per non-archived project area, marking it configured when at least one sync
	 * rule exists for it, so zero handles gives false.
	 */
	private List<InteropProjectAreaDTO> readProjectAreaDTOCollection() throws TeamRepositoryException {
		List<InteropProjectAreaDTO> list = new ArrayList<InteropProjectAreaDTO>();
		for (IProjectArea projectArea : processWebUIService().getProjectAreas()) {
			if (! projectArea.isArchived()) {
				InteropProjectAreaDTO dto = projectAreaDTOFromProjectArea(projectArea);
				ISyncRuleHandle[] syncRuleHandles = interopService().findSyncRulesByProjectArea(projectArea);
				dto.setConfigured(syncRuleHandles.length != 0);
				list.add(dto);
			};
		}
		return list;
	}

	private InteropProjectAreaDTO readProjectAreaDTO(String name) throws TeamRepositoryException {
		// The name is URL-encoded before lookup, so "My Area" is searched as "My%20Area"; a match
		// that is not a project area is reported as not found.
		IProcessArea processArea = processService().findProcessArea(urlEncode(name), null);
		if (processArea == null || ! (processArea instanceof IProjectArea))
			throw new ItemNotFoundException(NLS.bind("{0} does not exist or is not a project area", name)); //$NON-NLS-1$
		return projectAreaDTOFromProjectArea((IProjectArea) processArea);
	}

	/**
	 * The DTO takes its etag from the project area's state id, so any saved change to the area
	 * changes the etag, and its location is a path with the area name as the single segment.
	 */
	private InteropProjectAreaDTO projectAreaDTOFromProjectArea(IProjectArea projectArea) {
		InteropProjectAreaDTO dto = DtoFactory.eINSTANCE.createInteropProjectAreaDTO();
		dto.setName(projectArea.getName());
		dto.setItemId(projectArea.getItemId().getUuidValue());
		((VirtualImpl) dto).setEtag(projectArea.getStateId().getUuidValue());
		Location loc = Location.pathLocation(dto.getVirtualType(), null, new String[] { projectArea.getName() });
		((VirtualImpl) dto).setLocation(loc.toRelativeUri().toString());
		return dto;
	}

	/**
	 * Validation order: a non-empty project area name that resolves to a project area, a named
	 * connection that exists, then external manager info with at least one external type; each
	 * failure stops the request before any rule is saved.
	 */
	private void generateSyncConfiguration(InteropSyncConfigRequestDTO request) throws TeamRepositoryException {
		IProjectArea projectArea;
		String projectAreaName = request.getProjectAreaName();
		if (projectAreaName == null || projectAreaName.length() == 0)
			throw new IllegalArgumentException("The sync configuration request must specify a project area name"); //$NON-NLS-1$
		IProcessArea processArea = processService().findProcessArea(urlEncode(projectAreaName), null);
		if (processArea == null || ! (processArea instanceof IProjectArea))
			throw new ItemNotFoundException(NLS.bind("{0} does not exist or is not a project area", projectAreaName)); //$NON-NLS-1$
		projectArea = (IProjectArea) processArea;

		IExternalRepositoryConnection externalConnection;
		String externalConnectionName = request.getExternalConnectionName();
		if (externalConnectionName == null || externalConnectionName.length() == 0)
			throw new IllegalArgumentException("The sync configuration request must specify external connection info"); //$NON-NLS-1$
		externalConnection = interopService().findExternalRepositoryConnection(externalConnectionName);
		if (externalConnection == null)
			throw new ItemNotFoundException(NLS.bind("{0} does not exist", externalConnectionName)); //$NON-NLS-1$

		IManagerInfoDTO externalManagerInfo = request.getExternalManagerInfo();
		if (externalManagerInfo == null)
			throw new IllegalArgumentException("The sync configuration request must specify external manager info"); //$NON-NLS-1$
		if (externalManagerInfo.getTypeInfo() == null || externalManagerInfo.getTypeInfo().size() == 0)
			throw new IllegalArgumentException("The sync configuration request must specify external type info"); //$NON-NLS-1$

		// Maps each item type name to the manager that offers it for this project area; if two
		// managers offer the same name, the one iterated later replaces the earlier.
		Map<String, IManagerInfoDTO> itemTypeToManagerMap = new HashMap<String, IManagerInfoDTO>();
		for (IManagerInfoDTO managerInfoDTO : interopService().getItemManagerInfo()) {
			for (ITypeInfoDTO typeInfoDTO : interopService().getItemManagerTypeInfo(managerInfoDTO, projectArea)) {
				itemTypeToManagerMap.put(typeInfoDTO.getName(), managerInfoDTO);
			}
		}

		ITypeInfoDTO[] externalTypeInfo = request.getExternalManagerInfo().getTypeInfo().toArray(new ITypeInfoDTO[request.getExternalManagerInfo().getTypeInfo().size()]);
		ITypeInfoDTO[] itemTypeInfo = null;
		// Item type info is generated only when an item manager id is given, and it must pair
		// one-to-one by index with the external types. For example, three external types need
		// three entries, or the request fails.
		if (request.getItemManagerId() != null && request.getItemManagerId().length() != 0) {
			itemTypeInfo = internalInteropService().generateItemTypeInfo(request.getItemManagerId(), projectArea, externalTypeInfo);
			if (itemTypeInfo != null && itemTypeInfo.length != externalTypeInfo.length)
				throw new TeamRepositoryException(NLS.bind("Item manager {0} returned invalid type information; array length should be {1}", request.getItemManagerId(), externalTypeInfo.length)); //$NON-NLS-1$
		}

		List<ISyncRule> syncRules = new ArrayList<ISyncRule>(externalTypeInfo.length);
		for (int i = 0 ; i < externalTypeInfo.length; i++) {
			// Without generated item type info, each rule gets a null item type and a null item
			// manager, so only the external side is set.
			ITypeInfoDTO itemType = (itemTypeInfo == null) ? null : itemTypeInfo[i];
			IManagerInfoDTO itemManager = (itemType == null) ? null : itemTypeToManagerMap.get(itemType.getName());
			syncRules.add(generateSyncRule(projectArea, externalManagerInfo, externalConnection, externalTypeInfo[i], itemManager, itemType));
		}
		
		// Reference links run in a second pass, after every rule of this request is saved, so an
		// external type that references another type in the same request can find that type's
		// rule.
		for (int i = 0 ; i < externalTypeInfo.length; i++) {
			updateReferenceMappings(syncRules.get(i),externalTypeInfo[i], projectArea);
		}
		
		// An optional connector user must exist; it is added as a project area member and to the
		// read access list where it is missing from each.
		if (request.getConnectorUserId() != null && request.getConnectorUserId().length() != 0) {
			IContributorHandle contributorHandle = contributorService().fetchContributorByUserId(request.getConnectorUserId());
			if (contributorHandle == null)
				throw new TeamRepositoryException(NLS.bind(Messages.getServerString("InteropCrudService.USER_NOT_DEFINED"), request.getConnectorUserId())); //$NON-NLS-1$

			List<IProcessItem> itemsToSave = new ArrayList<IProcessItem>();
			if (! projectArea.hasMember(contributorHandle)) {
				IProjectArea workingProjectArea = (IProjectArea) projectArea.getWorkingCopy();
				workingProjectArea.addMember(contributorHandle);
				itemsToSave.add(workingProjectArea);
			}

			IReadAccessListHandle readAccessListHandle = projectArea.getReadAccessList();
			if (readAccessListHandle != null) {
				IReadAccessList readAccessList = (IReadAccessList) getItemService().fetchItem(readAccessListHandle, IRepositoryItemService.COMPLETE);
				boolean found = false;
				if (readAccessList.getContributors() != null) {
					for (IContributorHandle handle : readAccessList.getContributors()) {
						// Contributors are compared by item id, so a handle of a different state
						// still counts as present.
						if (handle.sameItemId(contributorHandle)) {
							found = true;
							break;
						}
					}
				}
				if (! found) {
					IReadAccessList workingReadAccessList = (IReadAccessList) readAccessList.getWorkingCopy();
					workingReadAccessList.addContributors(new IContributorHandle[] { contributorHandle });
					itemsToSave.add(workingReadAccessList);
				}
			}

			// Membership and read access changes are saved in one call, and nothing is saved when
			// the user already had both.
			if (itemsToSave.size() != 0) {
				IProcessItem[] processItems = itemsToSave.toArray(new IProcessItem[itemsToSave.size()]);
				processService().saveProcessItems(processItems);
			}
		}
	}

	/**
	 * Creates or updates the sync rule for one external type in one project area, then saves it
	 * and returns the saved rule.
	 */
	private ISyncRule generateSyncRule(IProjectArea projectArea, IManagerInfoDTO externalManager, IExternalRepositoryConnection externalConnection, 
			ITypeInfoDTO externalTypeInfo, IManagerInfoDTO itemManager, ITypeInfoDTO itemTypeInfo) throws TeamRepositoryException {
		ISyncRule syncRule;
				
		ISyncRuleHandle[] syncRuleHandles = interopService().findSyncRulesByExternalTypeNameAndProjectArea(externalTypeInfo.getName(), projectArea);
		// With no existing rule, a new one is named type plus "." plus area; for example, "Defect"
		// in "Alpha" gives "Defect.Alpha". Otherwise the first rule found is fetched and turned
		// into a working copy.
		if (syncRuleHandles.length == 0) {
			syncRule = InteropFactory.INSTANCE.createSyncRule();
			String syncRuleName = externalTypeInfo.getName() + DOT + projectArea.getName();
			syncRule.setName(syncRuleName);
		} else {
			syncRule = (ISyncRule) getItemService().fetchItem(syncRuleHandles[0], IRepositoryItemService.COMPLETE);
			syncRule = (ISyncRule) syncRule.getWorkingCopy();
			String name = syncRule.getName();
		}
		
		// Manager, connection, external type and project area are reassigned on every run, for new
		// rules and existing ones alike.
		syncRule.setExternalManager(externalManager.getId());
		syncRule.setExternalRepository(externalConnection);
		syncRule.setExternalTypeName(externalTypeInfo.getName());
		syncRule.setProjectArea(projectArea);
		
		// Cycle count and sync-all-states are set only on new rules, so rerunning the
		// configuration keeps the values already on an existing rule.
		if (syncRule.isNewItem()) {
			syncRule.setMaxCycleCount(1);
			syncRule.setSyncAllItemStates(externalTypeInfo.isSyncAllStates());
		}

		if (itemManager != null)
			syncRule.setItemManager(itemManager.getId());
		if (itemTypeInfo != null) {
			String itemTypeName = itemTypeInfo.getName();
			if (itemTypeName != null && itemTypeName.length() != 0)
				syncRule.setQualifiedSyncItemTypeName(itemTypeName);
			syncRule.setSyncItemTypeQualifier(itemTypeInfo.getQualifierId());
		}
		
		// Candidate property mappings are added first; the pruning below then trims them against
		// the external type's properties.
		syncRule.addCandidatePropertyMappings(itemTypeInfo, externalTypeInfo, true);
		

		// drop value mappings whose external value is not among the allowed values of the external property
		List<IPropertyInfoDTO> externalProperties = externalTypeInfo.getProperties();
		Set<String> supportedPropertySet = new HashSet<String>();			// we keep track of the set of supported property names also
		for (IPropertyInfoDTO externalProperty : externalProperties) {
			supportedPropertySet.add(externalProperty.getName());
			IPropertyMapping mapping = syncRule.getExternalPropertyMapping(externalProperty.getName());
			if (mapping == null)
				continue;
			List<String> allowedValues = externalProperty.getAllowedValues();
			Set<String> allowedValueSet = new HashSet<String>();
			// A null allowed-values list leaves the set empty, which removes every value mapping
			// whose external value is non-null.
			if (allowedValues != null)
				for (String allowedValue : allowedValues)
					allowedValueSet.add(allowedValue);
			List<IValueMapping> valueMappings = mapping.getValueMappings();
			for (Iterator<IValueMapping> iterator = valueMappings.iterator(); iterator.hasNext();) {
				IValueMapping valueMapping = iterator.next();
				// For example, with allowed values {Open, Closed} and mappings for Open, Fixed and
				// a null external value, only the Fixed mapping is removed.
				if (valueMapping.getExternalValue() != null) {
					if (! allowedValueSet.contains(valueMapping.getExternalValue())) {
						iterator.remove();
					}
				}
			}
		}
		// also restrict the mapped list of external properties to those actually supported by the external type
		List<IPropertyMapping> propertyMappings = syncRule.getPropertyMappings();
		for (Iterator<IPropertyMapping> iterator = propertyMappings.iterator(); iterator.hasNext();) {
			IPropertyMapping propertyMapping = iterator.next();
			// Mappings without an external property name are always kept.
			if (propertyMapping.getExternalPropertyName() != null) {
				if (! supportedPropertySet.contains(propertyMapping.getExternalPropertyName())) {
					iterator.remove();
				}
			}
		}
		
		// The saved rule's client item is what the caller later passes to updateReferenceMappings.
		return (ISyncRule) interopService().saveSyncRule(syncRule).getFirstClientItem();
	}
	
	/**
	 * For each external property that names a reference type and already has a mapping, points
	 * that mapping at the name of a sync rule for the referenced type.
	 */
	private void updateReferenceMappings(ISyncRule syncRule, ITypeInfoDTO externalTypeInfo, IProjectArea projectArea) throws TeamRepositoryException {
		syncRule = (ISyncRule)syncRule.getWorkingCopy();
		boolean modified = false;
		for ( IPropertyInfoDTO externalPropInfo : externalTypeInfo.getProperties()) {
			if (externalPropInfo.getReferenceTypeName() == null || externalPropInfo.getReferenceTypeName().length() == 0) 
				continue;
			IPropertyMapping mapping = syncRule.getExternalPropertyMapping(externalPropInfo.getName());
			if (mapping != null) {
				// The project area's own rules are searched first, then every project area, and
				// the first handle found is used.
				ISyncRuleHandle[] syncRuleHandles = interopService().findSyncRulesByExternalTypeNameAndProjectArea(externalPropInfo.getReferenceTypeName(), projectArea);
				if (syncRuleHandles.length == 0) { // If not found, we look in all the project areas
					syncRuleHandles = interopService().findSyncRulesByExternalTypeName(externalPropInfo.getReferenceTypeName());
				}
				if (syncRuleHandles.length != 0) {
					// Only the name property is fetched, since the name is all the mapping stores.
					ISyncRule refSyncRule = (ISyncRule) getItemService().fetchItem(syncRuleHandles[0], SYNC_RULE_NAME_PROPERTY);
					mapping.setReferenceSyncRule(refSyncRule.getName());
					modified = true;
				}
			}
		}
		// The rule is saved only when at least one mapping changed.
		if (modified) {
			interopService().saveSyncRule(syncRule);
		}
	}
	
	/**
	 * Property list for the partial fetch of a rule's name.
	 */
	private static final String[] SYNC_RULE_NAME_PROPERTY = new String[] { ISyncRule.NAME_PROPERTY };
	/*
	 * Miscellaneous utility routines
	 */
	private String getArg(String argName, Map<String, String[]> args, boolean optional) {
		Object argValues = args.get(argName);
		if (argValues == null) {
			if (optional)
				return null;
			else
				throw new IllegalArgumentException(NLS.bind("The {0} parameter must be supplied", argName)); //$NON-NLS-1$
		}
		if (! (argValues instanceof String[]))
			throw new IllegalArgumentException(NLS.bind("The {0} parameter must be a string", argName)); //$NON-NLS-1$
		String[] argValueStrings = (String[]) argValues;
		if (argValueStrings.length != 1 ||  argValueStrings[0] == null ||  argValueStrings[0].length() == 0) {
			if (optional)
				return null;
			else
				throw new IllegalArgumentException(NLS.bind("There must be exactly one {0} parameter", argName)); //$NON-NLS-1$
		}
		return argValueStrings[0];
	}

	/**
	 * Encodes a name the way findProcessArea is given it here. For example, "My Area+X" becomes
	 * "My+Area%2BX" from URLEncoder and then "My%20Area%2BX"; a literal plus is already %2B, so
	 * only spaces become %20. Null passes through as null.
	 */
	private String urlEncode(String s) throws TeamRepositoryException {
		if (s == null)
			return null;
		try {
			return URLEncoder.encode(s, UTF8).replaceAll(PLUS_EXPR, URL_ENCODED_SPACE);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the JVM, so this branch is wrapped as an internal
			// error.
			throw new InternalRepositoryException("Unexpected error from URL encoder", e); //$NON-NLS-1$
		}
	}

	/*
	 * Service access
	 */
	private IInteropService interopService() {
		// Each accessor looks its service up again on every call; no reference is cached in the
		// instance.
		return (IInteropService) getService(IInteropService.class);
	}
	private IInternalInteropService internalInteropService() {
		return (IInternalInteropService) getService(IInternalInteropService.class);
	}
	private IProcessServerService processService() {
		return (IProcessServerService) getService(IProcessServerService.class);
	}
	private IProcessWebUIService processWebUIService() {
		return (IProcessWebUIService) getService(IProcessWebUIService.class);
	}
	private IContributorService contributorService() {
		return (IContributorService) getService(IContributorService.class);
	}

	/**
	 * Overrides the base accessor so item fetches in this class go through the repository item
	 * service.
	 */
	protected IRepositoryItemService getItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}

}
