/*
 * Keeps one remembered default project area per named category and hands it out only while it is
 * usable. getInstance creates each category's instance on first request and restores the stored
 * choice from plugin preferences before publishing it; the static saveState writes every created
 * instance back. Lookups pass the stored handle through validate, and the fallback variants then
 * scan the registry's connected project areas for the first that passes the same checks.
 * setDefaultProjectArea replaces the value and reports the old and new handle to every registered
 * listener.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

public class ConnectedProjectAreas {
	
	public final static String DEFAULT_CATEGORY = "default"; //$NON-NLS-1$

	private static final String DEFAULT_CONNECTED_PROJECT_AREA = "defaultConnectedProjectArea"; //$NON-NLS-1$
	/**
	 * Appended to the category to form the preference key, so each category is stored under its
	 * own key.
	 */
	private static final String DEFAULT_CONNECTED_PROJECT_AREA_MEMENTO = "ConnectedProjectAreaMemento"; //$NON-NLS-1$
	private static final String KEY_ITEM_ID = "itemId"; //$NON-NLS-1$
	
	/**
	 * One instance per category; entries are added only while synchronized on this map.
	 */
	private static Map<String, ConnectedProjectAreas> fgConnectedProjectAreas = new HashMap<String, ConnectedProjectAreas>();

	public static ConnectedProjectAreas getInstance() {
		return getInstance(DEFAULT_CATEGORY);
	}
	
	/**
	 * The map is checked again inside the lock so that two simultaneous first requests create only
	 * one instance. restoreState runs before put, so the instance is published with its stored
	 * default already loaded.
	 */
	public static ConnectedProjectAreas getInstance(String category) {
		if (!fgConnectedProjectAreas.containsKey(category)) {
			synchronized(fgConnectedProjectAreas) {
				if (!fgConnectedProjectAreas.containsKey(category)) {
					ConnectedProjectAreas connectedProjectAreas = new ConnectedProjectAreas(category);
					connectedProjectAreas.restoreState();
					fgConnectedProjectAreas.put(category, connectedProjectAreas);
				}
			}
		}
		return fgConnectedProjectAreas.get(category);
	}

	/**
	 * Persists every instance created so far; categories never requested keep whatever is already
	 * stored.
	 */
	public static void saveState() {
		for (ConnectedProjectAreas connectedProjectAreas : fgConnectedProjectAreas.values()) {
			connectedProjectAreas.defaultSaveState();
		}
	}

	/**
	 * IDENTITY compares listeners by reference, so adding the same object twice keeps a single
	 * entry.
	 */
	private final ListenerList fListeners = new ListenerList(ListenerList.IDENTITY);

	private final String fCategory;
	/**
	 * Raw stored handle, never checked on assignment; callers reach it through validate.
	 */
	private IProjectAreaHandle fDefaultProjectArea;
	
	private ConnectedProjectAreas(String category) {
		fCategory = category;
	}

	public IProjectAreaHandle getDefaultProjectArea(boolean includeLoggedOut) {
		return validate(fDefaultProjectArea, includeLoggedOut);	
	}
	
	/**
	 * Also rejects a valid default from another repository, while a null repository accepts any.
	 * Example: default from repository A, asked for B, gives null.
	 */
	public IProjectAreaHandle getDefaultProjectArea(ITeamRepository repository, boolean includeLoggedOut) {
		IProjectAreaHandle projectArea = getDefaultProjectArea(includeLoggedOut);
		if (projectArea != null && repository != null && projectArea.getOrigin() != repository)
			return null;
		
		return projectArea;
	}

	public IProjectAreaHandle getDefaultProjectArea() {
		return getDefaultProjectArea(false);
	}
	
	/**
	 * The stored default is tried only when no repository is given or it belongs to the given one.
	 * Otherwise, or if it fails validate, the first valid connected project area of that
	 * repository (all repositories when null) is returned, or null.
	 */
	public IProjectAreaHandle getDefaultProjectAreaFallback(ITeamRepository repository, boolean includeLoggedOut) {
		IProjectAreaHandle projectArea = null;
		
		if (repository == null || (fDefaultProjectArea != null && fDefaultProjectArea.getOrigin() == repository)) {
			projectArea = validate(fDefaultProjectArea, includeLoggedOut);
		}

		if (projectArea == null) {
			projectArea = getFallbackProjectArea(repository, includeLoggedOut);
		}
		
		return projectArea;
	}

	public IProjectAreaHandle getDefaultProjectAreaFallback(boolean includeLoggedOut) {
		IProjectAreaHandle projectArea = validate(fDefaultProjectArea, includeLoggedOut);

		if (projectArea == null)
			projectArea = getFallbackProjectArea(null, includeLoggedOut);
		
		return projectArea;
	}

	public IProjectAreaHandle getDefaultProjectAreaFallback() {
		return getDefaultProjectAreaFallback(false);
	}

	/**
	 * Listeners are notified even when the handle is unchanged; null clears the default.
	 */
	public void setDefaultProjectArea(IProjectAreaHandle projectArea) {
		IProjectAreaHandle before = fDefaultProjectArea;
		fDefaultProjectArea = projectArea;
		notifyListeners(before, fDefaultProjectArea);
	}

	public void addListener(IDefaultProjectAreaListener listener) {
		fListeners.add(listener);
	}

	public void removeListener(IDefaultProjectAreaListener listener) {
		fListeners.remove(listener);
	}
	
	private void notifyListeners(IProjectAreaHandle before, IProjectAreaHandle after) {
		for (Object listener : fListeners.getListeners()) {
			((IDefaultProjectAreaListener)listener).defaultProjectAreaChanged(before, after);
		}
	}

	/**
	 * Accepts a handle only if the registry still lists it as connected, its repository is logged
	 * in (skipped when includeLoggedOut is true), and the repository's error state is 0; every
	 * other case gives null.
	 */
	private IProjectAreaHandle validate(IProjectAreaHandle projectArea, boolean includeLoggedOut) {
		if (projectArea != null) {
			if (ConnectedProjectAreaRegistry.getDefault().isConnectedProjectArea(projectArea)) {
				ITeamRepository repository = (ITeamRepository)projectArea.getOrigin();
				if (!includeLoggedOut && !repository.loggedIn()) {
					return null;
				}
				// a non-zero error state means the repository is unusable
				if (repository.getErrorState() != 0) {
					return null;
				}
				return projectArea;
			}
		}
		return null;
	}

	/**
	 * The result depends on the order in which the registry returns its project areas.
	 */
	private IProjectAreaHandle getFallbackProjectArea(ITeamRepository repository, boolean includeLoggedOut) {
		List<IProjectAreaHandle> connectedProjectAreas = getConnectedProjectAreas(repository);
		for (IProjectAreaHandle connectedProjectArea : connectedProjectAreas) {
			IProjectAreaHandle projectArea = validate(connectedProjectArea, includeLoggedOut);
			if (projectArea != null) {
				return projectArea;
			}
		}
		return null;
	}

	/**
	 * A missing registry yields an empty list, so callers' loops simply find nothing.
	 */
	private List<IProjectAreaHandle> getConnectedProjectAreas(ITeamRepository repository) {
		ConnectedProjectAreaRegistry projectAreaRegistry = ConnectedProjectAreaRegistry.getDefault();
		if (projectAreaRegistry != null) {
			return projectAreaRegistry.getConnectedProjectAreas(repository);
		}
		return new ArrayList<IProjectAreaHandle>();
	}
	
	/**
	 * Writes nothing when no default is set, so a later restore finds no item id and leaves the
	 * default null.
	 */
	public void saveState(IMemento memento) {
		if (fDefaultProjectArea != null) {
			memento.putString(KEY_ITEM_ID, fDefaultProjectArea.getItemId().getUuidValue());
		}
	}
	
	/**
	 * An IOException while writing is logged and the preference keeps its previous value.
	 */
	private void defaultSaveState() {
		XMLMemento memento = XMLMemento.createWriteRoot(DEFAULT_CONNECTED_PROJECT_AREA);
		saveState(memento);
		
		StringWriter writer = new StringWriter();
		try {
			memento.save(writer);
			IPreferenceStore preferences = WorkItemRCPUIPlugin.getDefault().getPreferenceStore();
			preferences.setValue(getPreferenceKey(), writer.toString());
		} catch (IOException e) {
			WorkItemRCPUIPlugin.getDefault().log(Messages.ConnectedProjectAreas_ERROR_SAVING_DEFAULT_PROJECT , e);
		}
	}

	/**
	 * The stored UUID is matched only against project areas connected right now in any repository;
	 * with no match the default is left as it was.
	 */
	public void restoreState(IMemento memento) {
		if (memento == null) {
			return;
		}
		
		String itemId = memento.getString(KEY_ITEM_ID);
		if (itemId == null || itemId.length() == 0) {
			return;
		}
		
		List<IProjectAreaHandle> projectAreas = getConnectedProjectAreas(null);
		for (IProjectAreaHandle projectArea : projectAreas) {
			if (projectArea.getItemId().getUuidValue().equals(itemId)) {
				fDefaultProjectArea = projectArea;
				return;
			}
		}
	}

	/**
	 * An absent or empty preference, or XML that fails to parse (logged), leaves memento null,
	 * which restoreState(IMemento) ignores.
	 */
	private void restoreState() {
		IMemento memento = null;
		Preferences preferences = WorkItemRCPUIPlugin.getDefault().getPluginPreferences();
		String memb = preferences.getString(getPreferenceKey());
		if (memb != null && memb.length() > 0) {
			try {
				Reader reader = new StringReader(memb);
				memento = XMLMemento.createReadRoot(reader);
			} catch (WorkbenchException e) {
				WorkItemRCPUIPlugin.getDefault().log(Messages.ConnectedProjectAreas_ERROR_RESTORING_DEFAULT_PROJECT , e);
			}
		}
		restoreState(memento);
	}

	/**
	 * Example: category "default" gives the key "defaultConnectedProjectAreaMemento".
	 */
	private String getPreferenceKey() {
		return fCategory + DEFAULT_CONNECTED_PROJECT_AREA_MEMENTO;
	}
}
