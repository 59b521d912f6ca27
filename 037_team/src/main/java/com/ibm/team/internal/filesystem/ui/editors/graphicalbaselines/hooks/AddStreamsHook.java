/*
 * Lets a page in the embedded browser ask the user to pick streams, and returns the picked
 * streams' item IDs as JSON. The browser passes an object whose keys are the UUIDs of streams it
 * already shows. These become handles that the selection dialog leaves out. The callback form runs
 * the same work synchronously and hands either the JSON or the thrown exception to the callback.
 */
package com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.hooks;

import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialogOptions;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.web.common.EmbeddedBrowser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IWorkbenchPartSite;

public class AddStreamsHook extends EmbeddedBrowser.EmbeddedFunction {

	public static final String NAME = "addStreams"; //$NON-NLS-1$

	private ITeamRepository fRepo;
	private final IWorkbenchPartSite fPartSite;

	/**
	 * Both default to true. Only the four-argument constructor changes them, and they are copied
	 * into the dialog options on each run.
	 */
	private boolean forceRepo = true;
	private boolean allowMultiSelect = true;

	/**
	 * The component argument is not stored. The repository given here can later be replaced
	 * through setRepository.
	 */
	public AddStreamsHook(ITeamRepository repo, IComponent component, IWorkbenchPartSite site) {
		this.fRepo = repo;
		this.fPartSite = site;
	}

	public AddStreamsHook(ITeamRepository repo, IWorkbenchPartSite site, boolean allowMultiSelect,
			boolean forceRepo) {
		this(repo, null, site);
		this.forceRepo = forceRepo;
		this.allowMultiSelect = allowMultiSelect;
	}

	@Override
	protected void setRepository(ITeamRepository repository) {
		fRepo = repository;
	}

	/**
	 * Example: an argument of {"id-1": {...}} produces one ignored handle, and picking two streams
	 * returns {displayDispatched: true, streamUUIDs: [idA, idB]}.
	 */
	public JSONObject run(EmbeddedBrowser browser, String name, EmbeddedBrowser.BrowserArguments callArgs) {
		List<IWorkspaceHandle> streamsToIgnore = null;
		JSONObject existingStreams = callArgs.getUntyped(0, new JSONObject());
		// An empty object leaves streamsToIgnore null, so the dialog receives null rather than an
		// empty list and excludes nothing.
		if (!existingStreams.isEmpty()) {
			streamsToIgnore = new ArrayList<IWorkspaceHandle>();
			// Each key is cast to String and parsed as a UUID. The values stored under the keys
			// are never read.
			for (Object o : existingStreams.keySet()) {
				String streamId = (String) o;
				IWorkspaceHandle handle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
						.createItemHandle(UUID.valueOf(streamId), null);
				streamsToIgnore.add(handle);
			}
		}

		WorkspaceAndStreamSelectionDialogOptions options = new WorkspaceAndStreamSelectionDialogOptions()
				.setShowWorkspaces(WORKSPACES_OR_STREAMS.STREAMS)
				.setShowWorkspacesRadio(true).setToIgnore(streamsToIgnore)
				.setForceRepo(forceRepo).setAllowMultiSelect(allowMultiSelect)
				.setTarget(null).setComponents(null).setExactOwnerName(null);

		AbstractPlaceWrapper[] streamWrappers = WorkspaceAndStreamSelectionDialog
				.getWorkspacesOrStreams2(fPartSite.getShell(), fRepo, options);
		JSONArray streamIds = new JSONArray();
		// A null result from the dialog yields an empty streamUUIDs array rather than an error.
		if (streamWrappers != null) {
			for (AbstractPlaceWrapper wrapper : streamWrappers) {
				streamIds.add(wrapper.getWorkspace().getItemId().getUuidValue());
			}
		}
		JSONObject r = new JSONObject();
		r.put("displayDispatched", Boolean.TRUE);
		r.put("streamUUIDs", streamIds);
		return r;
	}

	/**
	 * Any exception thrown by the synchronous run is reported through the callback's second
	 * argument with a null result.
	 */
	@Override
	public void run(EmbeddedBrowser browser, String name, EmbeddedBrowser.BrowserArguments callArgs,
			EmbeddedBrowser.EmbeddedFunctionCallback callback) {
		try {
			JSONObject result = run(browser, name, callArgs);
			callback.setResult(result, null);
		} catch (Exception e) {
			callback.setResult(null, e);
		}
	}
}
