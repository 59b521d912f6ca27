package com.ibm.team.enterprise.build.buildmap.service.rest;

import com.ibm.team.enterprise.build.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseBuildMapQueryModel;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractCrudService;
import com.ibm.team.repository.service.ICrudSerializer;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CRUD service for build maps: single reads resolve workspace and component names, and collection
 * reads are filtered by query parameters.
 */
public class BuildMapRestService extends AbstractCrudService {
	public static Log logger = LogFactory.getLog(BuildMapRestService.class);

	public final static String BUILDABLE_FILE_PARM = "buildableFile";
	public final static String BUILD_DEFINITION_PARM = "buildDefinition";
	public final static String TEMPORARY_PARM = "temporary";
	public final static String ARCHIVED_PARM = "archived";

	protected IRepositoryItemService getItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}

	/**
	 * Returns a specific Serializer to be able to customize how build maps are marshalled.
	 * All other items are marshalled via a call to super();
	 */
	public ICrudSerializer getSerializer() {
		return new BuildMapCrudSerializer(this);
	}

	/**
	 * For this object Marshalling is cleaner when we get the references
	 * resolved, at least the ones that matter: workspace and component.
	 * otherwise they just print as itemIds.
	 */
	@Override
	public IItem readItem(IItemHandle handle, Map<String, String[]> params) throws TeamRepositoryException {
		// Build map handles get a complete fetch; every other item type uses the base read.
		if (handle instanceof IBuildMapHandle) {
			IBuildMap buildMap = null;

			// A handle with a state id reads that exact state; otherwise the current state is
			// fetched.
			if (handle.hasStateId())
				buildMap = ((IBuildMapService) getService(IBuildMapService.class)).fetchStateComplete((IBuildMapHandle) handle);
			else
				buildMap = ((IBuildMapService) getService(IBuildMapService.class)).fetchComplete((IBuildMapHandle) handle);

			filloutFields(buildMap);
			return buildMap;
		}
		return super.readItem(handle, params);
	}

	/**
	 * This loses the PROXY object, and fills in the handles so we can get a
	 * name when marshalled {@link IWorkspace#getName()}
	 * 
	 * @param buildMap
	 */
	protected void filloutFields(IBuildMap buildMap) {

		// A build map that was not found is returned as null, unchanged.
		if (buildMap == null)
			return;

		// this will be used to cache items and prevent us from getting/fetching
		// the same objects over and over again.
		Map<UUID, IItem> cache = new HashMap<UUID, IItem>();

		// unprotect buildMap so we can replace workspace handle
		ItemUtil.unprotect((ItemHandle) buildMap);

		// set the name field for the workspace
		try {
			// Lookup failures are only logged at debug level, so a missing workspace keeps the
			// original handle and does not fail the read.
			if (buildMap.getWorkspace() != null && buildMap.getWorkspace().getItemId() != null) {
				buildMap.setWorkspace((IWorkspaceHandle) getItem(cache, buildMap.getWorkspace(), IWorkspace.NAME_PROPERTY));
			}
		} catch (Exception e) {
			logger.debug("Failure to find workspace: " + buildMap.getWorkspace() + " on buildMap: " + buildMap, e);
		}

		// All inputs share one cache, so a component used by many input files is fetched once.
		for (IInputBuildFileHandle ibf : buildMap.getInputs()) {
			filloutFields(cache, (IInputBuildFile) ibf);
		}

		// Protection is restored only after the workspace and every input have been updated.
		buildMap.protect();
	}

	/**
	 * This loses the PROXY object, and fills in the handles so we can get a
	 * name when marshalled {@link IComponent#getName()}
	 * 
	 * @param cache
	 * @param input
	 */
	protected void filloutFields(Map<UUID, IItem> cache, IInputBuildFile input) {

		// unprotect input so we can replace component handle
		ItemUtil.unprotect((ItemHandle) input);

		// set the name field for the component
		try {
			if (input.getComponent() != null && input.getComponent().getItemId() != null) {
				input.setComponent((IComponentHandle) getItem(cache, input.getComponent(), IComponent.NAME_PROPERTY));
			}
		} catch (Exception e) {
			// As with the workspace, a failed component lookup keeps the handle and is only
			// logged.
			logger.debug("Failure to find component: " + input.getComponent() + " on InputFile: " + input, e);
		}

		input.protect();
	}

	/**
	 * look in the cache for the item given the ItemId. If not there - grab it
	 * from the Server and store it for later. (caches can be tricky - reuse is
	 * important here as there is much duplication going on)
	 * 
	 * @param cache
	 * @param handle
	 * @param props
	 * @return
	 * @throws TeamRepositoryException
	 */
	@SuppressWarnings("unchecked")
	protected IItemHandle getItem(Map<UUID, IItem> cache, IItemHandle handle, String... props) throws TeamRepositoryException {
		IItem result = null;

		// containsKey rather than a null check on get, so an item whose fetch returned null is not
		// fetched again.
		if (cache.containsKey(handle.getItemId())) {
			result = cache.get(handle.getItemId());
		} else {
			// Only an explicit null array falls back to COMPLETE; an empty varargs array is passed
			// through as given.
			if (props == null)
				props = IRepositoryItemService.COMPLETE;
			result = ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(handle, props);
			cache.put(handle.getItemId(), result);
		}

		// When the fetch returned nothing, the original handle is returned, so callers never
		// receive null.
		if (result == null)
			return handle;
		return result;
	}

	/**
	 * A specialized add-on for BuildMap to extends the builtin readItemCol
	 * capabilities with some additional queries via query parms:<br>
	 * buildDefinition=&lt;UUID&gt;&buildableFile=&lt;UUID&gt;&temporary=&lt;
	 * true or false&gt;&archived=&lt;true or false&gt;
	 */
	public List<IItem> readItemCol(IItemType buildMap, Map<String, String[]> queryParms) throws TeamRepositoryException {
		BaseBuildMapQueryModel.BuildMapQueryModel root = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(root);

		IPredicate where = null;
		List<Object> parms = new ArrayList<Object>();

		// Either buildDefinition or buildableFile is required, and both are combined with AND when
		// given. Only the first value of each parameter is used.
		if (queryParms.containsKey(BUILD_DEFINITION_PARM)) {
			where = root.buildDefinition().itemId()._eq(query.newUUIDArg());
			// Each newUUIDArg or newBooleanArg placeholder is bound by position, so values must be
			// added to parms in the same order as their predicates.
			parms.add(UUID.valueOf(queryParms.get(BUILD_DEFINITION_PARM)[0]));
			if (queryParms.containsKey(BUILDABLE_FILE_PARM)) {
				where = where._and(root.buildableFile().itemId()._eq(query.newUUIDArg()));
				parms.add(UUID.valueOf(queryParms.get(BUILDABLE_FILE_PARM)[0]));
			}
		} else if (queryParms.containsKey(BUILDABLE_FILE_PARM)) {
			where = root.buildableFile().itemId()._eq(query.newUUIDArg());
			parms.add(UUID.valueOf(queryParms.get(BUILDABLE_FILE_PARM)[0]));
		} else {
			throw new IllegalArgumentException("Missing one required parameter " + BUILDABLE_FILE_PARM + ", " + BUILD_DEFINITION_PARM);
		}

		if (queryParms.containsKey(TEMPORARY_PARM)) {
			where = where._and(root.temporary()._eq(query.newBooleanArg()));
			// Boolean.valueOf gives true only for "true" in any letter case; every other value
			// filters for false.
			parms.add(Boolean.valueOf(queryParms.get(TEMPORARY_PARM)[0]));
		}
		if (queryParms.containsKey(ARCHIVED_PARM)) {
			where = where._and(root.archived()._eq(query.newBooleanArg()));
			parms.add(Boolean.valueOf(queryParms.get(ARCHIVED_PARM)[0]));
		}

		query.filter(where);

		// Only the first page is read, so at most 512 build maps are returned.
		IItemQueryPage results = ((IQueryService) getService(IQueryService.class)).queryItems(query, parms.toArray(), 512);
		// These items are fetched complete but do not go through filloutFields, so workspace and
		// component references stay as handles.
		return Arrays.asList(Utils.getItemsFromRepository((IRepositoryItemService) getService(IRepositoryItemService.class), results.handlesAsArray(),
				IRepositoryItemService.COMPLETE));
	}

}
