/*
 * Serves HTTP requests that look up and update SCM streams, baselines, components and snapshots,
 * answering in JSON. perform_POST and perform_GET read the "method" parameter and dispatch to a
 * handler. GET accepts only the four lookups; POST also accepts stream updates and the snapshot
 * queries. Handlers turn UUID strings into item handles with createItemHandle, load full items one
 * at a time through fetchItem, and write results with sendJson. Stream updates fetch the requested
 * baselines, diff them against the stream's current component baselines, and submit the resulting
 * add, replace and drop operations in one updateComponents2 call.
 */
package com.ibm.team.rtc.relm.internal;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IRepositoryRemoteService;
import com.ibm.team.repository.common.model.FetchResult;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.rtc.relm.IRelmService;
import com.ibm.team.rtc.relm.internal.MessageBoxException.Type;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.dto.ComponentInfo;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

/**
 * Holds no per-request fields; every helper asks getService for the query, SCM or repository
 * service at the moment it is needed.
 */
@SuppressWarnings("restriction")
public class RelmService extends TeamRawService implements IRelmService {

	/**
	 * Caps every search (workspaces, components, baselines, baseline sets) and doubles as the
	 * character limit in truncate, so a 150-character description is sent as its first 100
	 * characters plus "...", 103 in all.
	 */
	private final static int MAX_RESULT_SIZE = 100;

	Log log() {
		return getLog();
	}

	private IScmQueryService scmQueryService() {
		return getService(IScmQueryService.class);
	}

	IScmService scmService() {
		return getService(IScmService.class);
	}

	private IRepositoryRemoteService repositoryRemoteService() {
		return getService(IRepositoryRemoteService.class);
	}

	/**
	 * Turns any handler failure into status 409 with a JSON message box. A MessageBoxException is
	 * sent as it is; any other exception is wrapped as an ERROR whose summary is only its message.
	 */
	private void serializeException(HttpServletResponse resp, Exception e) throws IOException {
		MessageBoxException ex;
		if (e instanceof MessageBoxException) {
			ex = (MessageBoxException) e;
		} else {
			ex = new MessageBoxException(Type.ERROR, e.getMessage());
		}
		// The status is set before sendJson obtains the writer, because once the body starts to be
		// committed the status can no longer change.
		resp.setStatus(HttpServletResponse.SC_CONFLICT);
		sendJson(resp, ex.toJson());
	}

	@Override
	public void perform_POST(String servlet_path, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// Dispatch uses exact, case-sensitive matches; a missing method parameter gives null,
		// which matches no branch and ends in the 400 reply.
		String method = req.getParameter("method");
		try {
			if ("updateStream".equals(method)) {
				doUpdateStream(req, resp);
			} else if ("updateStreams".equals(method)) {
				doUpdateStreams(req, resp);
			} else if ("findStreams".equals(method)) {
				doFindStreams(req, resp);
			} else if ("findBaselines".equals(method)) {
				doFindBaselines(req, resp);
			} else if ("getBaselinesInStream".equals(method)) {
				doGetBaselinesInStream(req, resp);
			} else if ("getBaselinesInStreams".equals(method)) {
				doGetBaselinesInStreams(req, resp);
			} else if ("getSnapshotsForStream".equals(method)) {
				getSnapshotsForStream(req, resp);
			} else if ("getBaselinesForSnapshot".equals(method)) {
				getBaselinesForSnapshot(req, resp);
			} else {
				// The unknown name goes only to the server log; the client always gets the same
				// fixed 400 text.
				getLog().error("Internal error: Unknown method to call from RELM: " + method);
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST,
						"Internal error: Unknown method to call from RELM. See RTC log for details.");
			}
		} catch (Exception e) {
			// Catches every exception, including IllegalArgumentException from requiredParam and
			// class-cast failures from a malformed JSON body, so these reach the caller as a 409
			// JSON body.
			serializeException(resp, e);
		}
	}

	@Override
	public void perform_GET(String servlet_path, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// GET exposes only the lookups; updates and the snapshot queries must come by POST, and
		// any other method value gets a 400.
		String method = req.getParameter("method");
		try {
			if ("findStreams".equals(method)) {
				doFindStreams(req, resp);
			} else if ("findBaselines".equals(method)) {
				doFindBaselines(req, resp);
			} else if ("getBaselinesInStream".equals(method)) {
				doGetBaselinesInStream(req, resp);
			} else if ("getBaselinesInStreams".equals(method)) {
				doGetBaselinesInStreams(req, resp);
			} else {
				getLog().error("Internal error: Unknown method to call from RELM: " + method);
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST,
						"Internal error: Unknown method to call from RELM. See RTC log for details.");
			}
		} catch (Exception e) {
			serializeException(resp, e);
		}
	}

	/**
	 * Expects streamUuid and baselineUuids, the latter a JSON array of baseline UUID strings such
	 * as ["u1","u2"]. The list is the stream's whole target configuration, so components it does
	 * not cover are dropped. Nothing is written to resp on success.
	 */
	private void doUpdateStream(HttpServletRequest req, HttpServletResponse resp) throws TeamRepositoryException {
		String streamUuid, baselineUuid;
		try {
			streamUuid = requiredParam(req, "streamUuid");
			// Receives a JSON array.
			baselineUuid = requiredParam(req, "baselineUuids");
			// parse
			List<String> baselineUuids = JSONArray.parse(new StringReader(baselineUuid));
			updateStream(streamUuid, baselineUuids);
		} catch (IOException e) {
			// Parse errors from JSONArray.parse arrive as IOException and are rewrapped so the
			// dispatcher reports them like repository failures.
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Expects streams as a JSON array of objects shaped like {"streamUuid": "...", "baselines":
	 * [{"baselineUuid": "..."}]}, and updates each stream on its own.
	 */
	private void doUpdateStreams(HttpServletRequest req, HttpServletResponse resp) throws TeamRepositoryException {
		String streamsString;
		try {
			streamsString = requiredParam(req, "streams");
			// Receives a JSON array.
			
			JSONArray streams = JSONArray.parse(new StringReader(streamsString));
			// Every stream is attempted even after a failure; each failure is logged, and only the
			// last one is rethrown once the loop ends.
			TeamRepositoryException lastException = null;
			for (Object s : streams) {
				JSONObject stream = (JSONObject) s;
				String streamUuid = (String) stream.get("streamUuid");
				// Each element must be an object holding a baselines array; if the key is absent,
				// baselines is null and size() throws, which the dispatcher reports as a 409.
				JSONArray baselines = (JSONArray) stream.get("baselines");
				List<String> baselineUuids = new ArrayList<String>(baselines.size());
				for (Object b : baselines) {
					JSONObject baseline = (JSONObject) b;
					baselineUuids.add((String) baseline.get("baselineUuid"));
				}
				try {
					updateStream(streamUuid, baselineUuids);
				} catch (TeamRepositoryException e) {
					lastException = e;
					getLog().error("Failed to update a stream with baselines from RELM.", e);
				}
			}
			if (lastException != null) {
				throw lastException;
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Returns one JSON entry per component baseline currently configured in the stream, in the
	 * order the stream refresh reports its components.
	 */
	private void doGetBaselinesInStream(HttpServletRequest req, HttpServletResponse resp)
			throws TeamRepositoryException, IOException {
		String streamUuid = requiredParam(req, "streamUuid");
		List<IBaselineHandle> handlesInStream = getComponentBaselinesForStream(streamUuid);
		List<IBaseline> baselines = fetchBaselines(handlesInStream);
		sendJson(resp, asJsonBaselines(baselines));
	}

	/**
	 * Each entry holds the baseline's item type name, UUID, name, creation time in epoch
	 * milliseconds, and its component's UUID and name. The component name costs one extra fetch
	 * per baseline, so N baselines mean N component fetches on top of the caller's N baseline
	 * fetches.
	 */
	private JSONArray asJsonBaselines(List<IBaseline> baselines)
			throws TeamRepositoryException {
		JSONArray jsonBaselines = new JSONArray(baselines.size());
		for (IBaseline baseline : baselines) {
			JSONObject jsonBaseline = new JSONObject();
			jsonBaseline.put("type", baseline.getItemType().getName());
			jsonBaseline.put("baselineUuid", baseline.getItemId().getUuidValue());
			jsonBaseline.put("baselineName", baseline.getName());
			jsonBaseline.put("baselineCreationDateMillis", baseline.getCreationDate().getTime());
			IComponentHandle component = baseline.getComponent();
			jsonBaseline.put("componentUuid", component.getItemId().getUuidValue());
			jsonBaseline.put("componentName", fetchComponent(component).getName());
			jsonBaselines.add(jsonBaseline);
		}
		return jsonBaselines;
	}

	/**
	 * Looks up one snapshot from the snapshotUuid parameter and returns its baselines in the same
	 * JSON shape as getBaselinesInStream.
	 */
	private void getBaselinesForSnapshot(HttpServletRequest req, HttpServletResponse resp)
			throws TeamRepositoryException {
		
		String snapshotUri = requiredParam(req,"snapshotUuid");
		IBaselineSetHandle snapshotHandle =  
				(IBaselineSetHandle) createItemHandle(ItemType.SNAPSHOT, snapshotUri, null);
		// fetchSnapshots either returns one item per handle or throws through fetchItem, so the
		// list built from one handle always has an element at index 0.
		IBaselineSet snapshot = fetchSnapshots(Arrays.asList(snapshotHandle)).get(0);

		// Get the baselines in the snapshot
		List<IBaselineHandle> baselineHandles = snapshot.getBaselines();
		List<IBaseline> baselines = fetchBaselines(baselineHandles);
		sendJson(resp, asJsonBaselines(baselines));
	}

	/**
	 * Lists up to MAX_RESULT_SIZE snapshots found for the stream and fetches each one;
	 * JsonResult.forSnapshots decides the JSON layout.
	 */
	private void getSnapshotsForStream(HttpServletRequest req, HttpServletResponse resp)
			throws TeamRepositoryException {
		
		String streamUuid = requiredParam(req, "streamUuid");
		
		IWorkspaceHandle streamHandle =
				(IWorkspaceHandle) createItemHandle(ItemType.STREAM, streamUuid, null);
		
		IBaselineSetSearchCriteria params = IBaselineSetSearchCriteria.FACTORY.newInstance();
		// The stream handle is set as owner workspace so the baseline-set search is limited to
		// that stream.
		params.setOwnerWorkspaceOptional(streamHandle);
		
		ItemQueryResult snapshotResults = scmQueryService().findBaselineSets(params , MAX_RESULT_SIZE, null);
		@SuppressWarnings("unchecked")
		List<IBaselineSetHandle> snapshotHandles = snapshotResults.getItemHandles();
		List<IBaselineSet> snapshots = fetchSnapshots(snapshotHandles);
			
		sendJson(resp, JsonResult.forSnapshots(snapshots));
	}

	/**
	 * Takes a repeated streamUuids parameter (streamUuids=A&streamUuids=B) and returns an object
	 * keyed by stream UUID, each value holding streamName and the baselines array from
	 * asJsonBaselines. A UUID given twice is processed twice, and the later entry replaces the
	 * earlier one under the same key.
	 */
	private void doGetBaselinesInStreams(HttpServletRequest req, HttpServletResponse resp)
			throws TeamRepositoryException, IOException {
		String[] streams = req.getParameterValues("streamUuids");
		JSONObject jsonUuidsToStreams = new JSONObject();
		// UUID -> stream json
		for (String streamUuid : streams) {
			IWorkspaceHandle streamHandle =
					(IWorkspaceHandle) createItemHandle(ItemType.STREAM, streamUuid, null);
			// The stream itself is fetched only for its name; its baselines come from a separate
			// refresh in getComponentBaselinesForStream.
			IWorkspace stream = (IWorkspace) fetchItem(streamHandle, ItemType.STREAM);
			JSONObject jsonStream = new JSONObject();
			jsonStream.put("streamName", stream.getName());
			// Get the baselines in the stream
			List<IBaselineHandle> baselineHandles = getComponentBaselinesForStream(streamUuid);
			List<IBaseline> baselines = fetchBaselines(baselineHandles);
			jsonStream.put("baselines", asJsonBaselines(baselines));
			jsonUuidsToStreams.put(streamUuid, jsonStream);
		}
		sendJson(resp, jsonUuidsToStreams);
	}

	/**
	 * Searches streams by partial, case-insensitive name, capped at MAX_RESULT_SIZE, and returns
	 * an array of {type, name, description, streamUuid}.
	 */
	private void doFindStreams(HttpServletRequest req, HttpServletResponse resp)
			throws TeamRepositoryException, IOException {
		String name = requiredParam(req, "name");
		@SuppressWarnings("unchecked")
		List<IItemHandle> streams = findStreams(name).getItemHandles();
		JSONArray jsonArray = new JSONArray(streams.size());
		for (IItemHandle itemHandle : streams) {
			// fetch
			String streamUuid = itemHandle.getItemId().getUuidValue();
			// The query returns handles only, so a fresh stateless handle is built from the UUID
			// and the full workspace is fetched to read its name and description.
			IItemHandle streamHandle =
					createItemHandle(ItemType.STREAM, streamUuid, null);
			IWorkspace stream = (IWorkspace) fetchItem(streamHandle, ItemType.STREAM);
			JSONObject jsonStream = new JSONObject();
			// type is taken from the query handle's item type, not from the fetched workspace.
			jsonStream.put("type", itemHandle.getItemType().getName());
			jsonStream.put("name", stream.getName());
			jsonStream.put("description", truncate(stream.getDescription()));
			jsonStream.put("streamUuid", streamUuid);
			jsonArray.add(jsonStream);
		}
		sendJson(resp, jsonArray);
	}

	/**
	 * Takes an untyped list because query results are untyped; each element must be an
	 * IItemHandle. Only the UUID of each handle is used: a new stateless BASELINE handle is built
	 * and fetched, one repository round trip per element, in input order. One missing baseline
	 * aborts the whole list with fetchItem's MessageBoxException.
	 */
	@SuppressWarnings("unchecked")
	private List<IBaseline> fetchBaselines(List<?> localHandles)
			throws TeamRepositoryException {
		List<IBaseline> baselines = new ArrayList<IBaseline>(localHandles.size());
		for (Object h : localHandles) {
			IItemHandle itemHandle = (IItemHandle) h;
			String id = itemHandle.getItemId().getUuidValue();
			IItemHandle baselineHandle =
					createItemHandle(ItemType.BASELINE, id, null);
			IBaseline baseline = (IBaseline) fetchItem(baselineHandle, ItemType.BASELINE);
			baselines.add(baseline);
		}
		return baselines;
	}
	
	/**
	 * Works like fetchBaselines, but builds SNAPSHOT handles and returns baseline sets.
	 */
	@SuppressWarnings("unchecked")
	private List<IBaselineSet> fetchSnapshots(List<?> localHandles)
			throws TeamRepositoryException {
		List<IBaselineSet> snapshots = new ArrayList<IBaselineSet>(localHandles.size());
		for (Object h : localHandles) {
			IItemHandle itemHandle = (IItemHandle) h;
			String id = itemHandle.getItemId().getUuidValue();
			IItemHandle snapshotHandle =
					createItemHandle(ItemType.SNAPSHOT, id, null);
			IBaselineSet snapshot = (IBaselineSet) fetchItem(snapshotHandle, ItemType.SNAPSHOT);
			snapshots.add(snapshot);
		}
		return snapshots;
	}
	
	/**
	 * Rebuilds a COMPONENT handle from the UUID of any handle, so a search-result handle can be
	 * passed in directly.
	 */
	private IComponent fetchComponent(IItemHandle localHandle) throws TeamRepositoryException {
		String id = localHandle.getItemId().getUuidValue();
		IItemHandle componentHandle =
				createItemHandle(ItemType.COMPONENT, id, null);
		return (IComponent) fetchItem(componentHandle, ItemType.COMPONENT);
	}

	/**
	 * Finds up to MAX_RESULT_SIZE components by partial name, then lists up to MAX_RESULT_SIZE
	 * baselines for each. The result can reach 100 x 100 = 10,000 entries, and the array is
	 * presized to that bound.
	 */
	private void doFindBaselines(HttpServletRequest req, HttpServletResponse resp)
			throws TeamRepositoryException, IOException {
		String name = requiredParam(req, "name");
		@SuppressWarnings("unchecked")
		List<IItemHandle> componentHandles = findComponents(name).getItemHandles();
		JSONArray jsonBaselines = new JSONArray(componentHandles.size() * MAX_RESULT_SIZE);
		for (Object o : componentHandles) {
			IItemHandle componentHandle = (IItemHandle) o;
			String componentUuid = componentHandle.getItemId().getUuidValue();
			// fetch the IComponent
			IComponent component = fetchComponent(componentHandle);
			List<?> baselineResults = getBaselinesForComponent(componentUuid).getItemHandles();
			List<IBaseline> baselines = fetchBaselines(baselineResults);
			for (IBaseline baseline : baselines) {
				JSONObject jsonBaseline = new JSONObject();
				jsonBaseline.put("name", baseline.getName());
				jsonBaseline.put("componentName", component.getName());
				// Here type is the component's item type name, whereas asJsonBaselines reports the
				// baseline's own type.
				jsonBaseline.put("type", component.getItemType().getName());
				jsonBaseline.put("description", truncate(baseline.getName()));
				jsonBaseline.put("baselineUuid", baseline.getItemId().getUuidValue());
				jsonBaseline.put("componentUuid", componentUuid);
				jsonBaselines.add(jsonBaseline);
			}
		}
		sendJson(resp, jsonBaselines);
	}

	/**
	 * Strings shorter than MAX_RESULT_SIZE come back unchanged. One of exactly 100 characters
	 * fails the check, keeps all 100 characters through substring, and still gets "..." appended.
	 */
	private String truncate(String string) {
		if (string.length() < MAX_RESULT_SIZE) {
			return string;
		}
		return string.substring(0, MAX_RESULT_SIZE) + "...";
	}

	/**
	 * Encoding and content type are set before getWriter is called, since the writer's character
	 * encoding is fixed once it is obtained. Anything other than a JSONArray or JSONObject is
	 * rejected, and write failures become unchecked so callers need not declare IOException.
	 */
	private static void sendJson(HttpServletResponse response, Object arrayOrObject) {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json");
		try {
			if (arrayOrObject instanceof JSONArray) {
				((JSONArray) arrayOrObject).serialize(response.getWriter());
			} else if (arrayOrObject instanceof JSONObject) {
				((JSONObject) arrayOrObject).serialize(response.getWriter());
			} else {
				throw new IllegalArgumentException("Expected a JSON type. Can't serialize: " + arrayOrObject);
			}
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the named parameter or throws IllegalArgumentException, which the dispatcher reports
	 * as a 409 message; an empty string counts as present.
	 */
	private static String requiredParam(HttpServletRequest req, String paramName) {
		String value = req.getParameter(paramName);
		if (value == null) {
			throw new IllegalArgumentException("Missing required parameter: " + paramName);
		}
		req.getParameter(value);
		return value;
	}

	/**
	 * Splits a dotted type id at its last dot into namespace and name, so "a.b.C" gives {"a.b",
	 * "C"}; an id with no dot is rejected.
	 */
	private static String[] parseNSandName(String type) {
		// com.ibm.team.scm.BaselineHandle
		int index = type.lastIndexOf('.');
		if (index == -1) {
			throw new IllegalArgumentException("Unknown type: " + type);
		}
		String itemTypeName = type.substring(index + 1);
		String itemTypeNS = type.substring(0, index);
		return new String[] { itemTypeNS, itemTypeName };
	}

	/**
	 * Turns the ItemType's id into a registry item type, looked up by name first and namespace
	 * second, then builds a handle from the UUID string. A null state gives a handle without a
	 * state id, and a null type or id throws IllegalArgumentException with no message.
	 */
	IItemHandle createItemHandle(ItemType type, String id, String state) {
		if (type == null || id == null) {
			throw new IllegalArgumentException();
		}
		String[] nsAndName = parseNSandName(type.id());
		IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType(nsAndName[1], nsAndName[0]);
		if (itemType == null) {
			throw new IllegalArgumentException("Unknown type: " + nsAndName[0] + " " + nsAndName[1]);
		}
		return itemType.createItemHandle(UUID.valueOf(id), state == null ? null : UUID.valueOf(state));
	}

	/**
	 * Partial, case-insensitive name search with the kind value 1 passed as it is; it returns at
	 * most MAX_RESULT_SIZE handles, and callers fetch the items themselves.
	 */
	public ItemQueryResult findStreams(String name) throws TeamRepositoryException {
		IWorkspaceSearchCriteria parms = IWorkspaceSearchCriteria.FACTORY.newInstance();
		parms.setPartialNameIgnoreCase(name).setKind(1);
		return scmQueryService().findWorkspaces(parms, MAX_RESULT_SIZE, null);
	}

	/**
	 * Returns handles only, capped at MAX_RESULT_SIZE, so callers must fetch each component to
	 * read it.
	 */
	public ItemQueryResult findComponents(String name) throws TeamRepositoryException {
		IComponentSearchCriteria parms = IComponentSearchCriteria.FACTORY.newInstance();
		parms.setPartialNameIgnoreCase(name);
		return scmQueryService().findComponents(parms, MAX_RESULT_SIZE, null);
	}

	/**
	 * Used only to build error summaries. If the stream cannot be fetched, fetchItem's own
	 * MessageBoxException is thrown in place of the message being built.
	 */
	private String streamName(String streamUuid) {
		IWorkspaceHandle streamHandle =
				(IWorkspaceHandle) createItemHandle(ItemType.STREAM, streamUuid, null);
		IWorkspace stream = (IWorkspace) fetchItem(streamHandle, ItemType.STREAM);
		return stream.getName();
	}

	/**
	 * Returns the component handles configured in the stream. A repository failure becomes a
	 * MessageBoxException naming the stream, which costs one more fetch of the stream.
	 */
	public IComponentHandle[] getComponentsInStream(String streamUuid) throws TeamRepositoryException {
		IWorkspaceHandle streamHandle =
				(IWorkspaceHandle) createItemHandle(ItemType.STREAM, streamUuid, null);
		try {
			return scmService().getComponentsForWorkspace(streamHandle, null);
		} catch (TeamRepositoryException e) {
			String summary = NLS.bind(Messages.getClientString("RelmService_FailedToGetBaselinesForStreamX"), streamName(streamUuid));
			throw new MessageBoxException(Type.ERROR, summary, e);
		}
	}

	/**
	 * Returns up to MAX_RESULT_SIZE baseline handles whose component is the given one.
	 */
	public ItemQueryResult getBaselinesForComponent(String componentUuid) throws TeamRepositoryException {
		IBaselineSearchCriteria parms = IBaselineSearchCriteria.FACTORY.newInstance();
		IComponentHandle componentHandle =
				(IComponentHandle) createItemHandle(ItemType.COMPONENT, componentUuid, null);
		parms.setComponentRequired(componentHandle);
		return scmQueryService().findBaselines(parms, MAX_RESULT_SIZE, null);
	}

	@SuppressWarnings("unchecked")
	public WorkspaceItemListResult snapshotStream(String streamUuid, String snapshotName, String comment)
			throws TeamRepositoryException {
		// Creates a snapshot of the stream through createBaselineSet2, passing an empty component
		// array along with the given name and comment.
		IWorkspaceHandle streamHandle =
				(IWorkspaceHandle) createItemHandle(ItemType.STREAM, streamUuid, null);
		return scmService()
				.createBaselineSet2(
						streamHandle,
						(IComponentHandle[]) new IComponent[0],
						snapshotName,
						comment,
						1,
						null,
						null,
						null);
	}

	// returns null if component not found.
	private IBaseline getBaselineForComponent(Collection<? extends IBaseline> baselines, IComponentHandle componentHandle) {
		// Linear scan by component item id; if several baselines share one component, the first in
		// iteration order is returned.
		for (IBaseline baseline : baselines) {
			if (baseline.getComponent().sameItemId(componentHandle)) {
				return baseline;
			}
		}
		return null;
	}

	/**
	 * Fetches one item through fetchOrRefreshItems and returns the first retrieved item; the loop
	 * body returns on its first pass, so at most one element is read. If nothing is retrieved or
	 * the call fails, a localized ERROR MessageBoxException naming the type's display name is
	 * thrown, so callers never get null.
	 */
	IItem fetchItem(IItemHandle handle, ItemType type) {
		try {
			FetchResult items = repositoryRemoteService().fetchOrRefreshItems(new IItemHandle[] { handle }, null);
			for (Iterator<?> it = items.getRetrievedItems().iterator(); it.hasNext();) {
				return (IItem) it.next();
			}
			String synopsis = NLS.bind(Messages.getClientString("RelmService_ResourceOfTypeXNotFound"),
					type.clientDisplayname());
			// Logged only in the not-found case; a failed repository call instead keeps its
			// exception as the cause.
			getLog().debug("A " + type.id() + " was not found for the item handle " + handle);
			throw new MessageBoxException(Type.ERROR, synopsis)
					.setExplanation(Messages.getClientString("RelmService_ResourceOfTypeXNotFound$explanation"))
					.setUserAction(Messages.getClientString("RelmService_ResourceOfTypeXNotFound$useraction"));
		} catch (TeamRepositoryException e) {
			// i18n
			String synopsis = NLS.bind(Messages.getClientString("RelmService_ResourceOfTypeXNotFound"),
					type.clientDisplayname());
			throw new MessageBoxException(Type.ERROR, synopsis, e)
					.setExplanation(Messages.getClientString("RelmService_ResourceOfTypeXNotFound$explanation"))
					.setUserAction(Messages.getClientString("RelmService_ResourceOfTypeXNotFound$useraction"));
		}

	}

	/**
	 * Treats baselineUuids as the full target configuration. Every baseline is fetched first, so a
	 * missing one aborts before the stream changes; the diff is then applied in one
	 * updateComponents2 call. An empty list produces a drop for every component currently in the
	 * stream.
	 */
	public void updateStream(String streamUuid, List<String> baselineUuids) throws TeamRepositoryException {

		List<IBaseline> desiredBaselines = new ArrayList<IBaseline>(baselineUuids.size());
		for (String baselineUuid : baselineUuids) {
			// create handles for everything
			IBaselineHandle handle =
					(IBaselineHandle) createItemHandle(ItemType.BASELINE, baselineUuid, null);
			// fetch the baseline
			IBaseline baseline = (IBaseline) fetchItem(handle, ItemType.BASELINE);
			desiredBaselines.add(baseline);
		}

		// diff the params against the existing stream
		List<IComponentOpDescriptor> descriptors = diffComponentBaselines(streamUuid, desiredBaselines);
		// When the stream already matches, no repository write is made.
		if (descriptors.isEmpty()) {
			return;
		}
		IComponentOpDescriptor[] descriptorArray = descriptors.toArray(new IComponentOpDescriptor[descriptors.size()]);
		IWorkspaceHandle streamHandle =
				(IWorkspaceHandle) createItemHandle(ItemType.STREAM, streamUuid, null);

		try {
			// update the stream
			scmService().updateComponents2(
					streamHandle,
					null,
					descriptorArray,
					false,
					false,
					null, null, null);
		} catch (TeamRepositoryException e) {
			// The summary names the stream, which needs another stream fetch, and the explanation
			// carries the original error message.
			String summary = NLS.bind(Messages.getClientString("RelmService_StreamXNotUpdated"), streamName(streamUuid));
			throw new MessageBoxException(Type.ERROR, summary, e).setExplanation(e.getMessage());
		}
	}

	/**
	 * Builds operations that make the stream hold exactly desiredBaselines. A component already in
	 * the stream is dropped when no desired baseline belongs to it, replaced when its desired
	 * baseline differs from the current one, and left alone when they match; desired baselines
	 * left over are added. Example: stream has A (baseline a1) and B, desired {a2, c1} gives
	 * replace A with a2, drop B, add C with c1.
	 */
	public List<IComponentOpDescriptor> diffComponentBaselines(String streamUuid, List<IBaseline> desiredBaselines)
			throws TeamRepositoryException {

		// consider mutable until the end of the method.
		Set<IBaseline> remainingBaselines = new HashSet<IBaseline>(desiredBaselines);
		// The list of baselines currently in the stream.
		List<IBaseline> currentBaselines = fetchBaselines(getComponentBaselinesForStream(streamUuid));
		// Get the components in the stream
		IComponentHandle[] componentsAlreadyInStream = getComponentsInStream(streamUuid);
		List<IComponentOpDescriptor> opDescriptors = new ArrayList<IComponentOpDescriptor>(
				componentsAlreadyInStream.length);
		for (IComponentHandle componentHandle : componentsAlreadyInStream) {
			// Get the desired baseline, can be null. We check for not found.
			IBaseline desiredBaseline = getBaselineForComponent(desiredBaselines, componentHandle);
			if (desiredBaseline == null) {
				// not found - drop the component
				opDescriptors.add(IComponentOpDescriptor.FACTORY.dropComponent(componentHandle, false));
			} else {
				// found - replace the current component
				remainingBaselines.remove(desiredBaseline);
				IBaseline currentBaseline = getBaselineForComponent(currentBaselines, componentHandle);

				// Matching item ids mean the stream already uses this baseline, so no operation is
				// emitted for the component.
				boolean isSameBaseline = desiredBaseline.sameItemId(currentBaseline);
				if (!isSameBaseline) {
					opDescriptors.add(IComponentOpDescriptor.FACTORY.replaceComponent(componentHandle, desiredBaseline,
							false));
				}

			}
		}
		// The componentsAlreadyInStream are updated or dropped, and the
		// remainingBaselines should now be added.
		for (IBaseline baselineToAdd : remainingBaselines) {
			// Only desired baselines not picked for a component already in the stream are left
			// here; they come from a HashSet, so the add operations follow no fixed order.
			opDescriptors.add(IComponentOpDescriptor.FACTORY.addComponent(baselineToAdd.getComponent(), baselineToAdd,
					false));
		}

		return opDescriptors;
	}

	/**
	 * Sets one key/value property on the stream and returns the workspace that
	 * setWorkspaceProperty returns.
	 */
	public IWorkspace setPropertyOnStream(String streamUuid, String key, String value) throws TeamRepositoryException {

		IWorkspaceHandle streamHandle =
				(IWorkspaceHandle) createItemHandle(ItemType.STREAM, streamUuid, null);

		return scmService().setWorkspaceProperty(streamHandle, key, value, null, null);
	}

	/**
	 * Refreshes the single stream and collects the basis baseline of each component it reports, in
	 * reported order. A null result array gives an empty list and null entries are logged and
	 * skipped, so callers get fewer or no baselines rather than an error.
	 */
	public List<IBaselineHandle> getComponentBaselinesForStream(String stream_uuid) throws TeamRepositoryException {
		IWorkspaceHandle streamHandle =
				(IWorkspaceHandle) createItemHandle(ItemType.STREAM, stream_uuid, null);

		WorkspaceRefreshParameter p = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
		p.setWorkspace(streamHandle);

		WorkspaceRefreshParameter[] refreshParams = { p };
		WorkspaceRefreshResult[] resArray = scmService()
				.refreshWorkspaces(refreshParams, null);
		if (resArray == null) {
			log().warn("No component baselines for stream " + stream_uuid + " requested from RELM");
			return Collections.emptyList();
		}
		List<IBaselineHandle> baselines = new ArrayList<IBaselineHandle>();
		for (WorkspaceRefreshResult res : resArray) {
			if (res != null) {
				List<ComponentInfo> infos = res.getComponents();
				for (ComponentInfo info : infos) {
					baselines.add(info.getBasis());
				}
			} else {
				log().warn("Null component baseline in stream results for stream " + stream_uuid +
						". The stream ID from from RELM may be stale.");
			}
		}
		return baselines;
	}

}
