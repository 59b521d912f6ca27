/*
 * Holds the settings of a team load view and carries them across sessions through an Eclipse
 * IMemento: the show-images flag, refresh interval, repository URL, process area id and type,
 * development line id and iteration id. The constructor applies defaults. loadState then overlays
 * only the keys present in the memento, so missing keys keep their current values, and saveState
 * writes the values back. isConfigured decides whether enough is set to compute a load.
 * getProcessAreaHandle and getDevLineHandle rebuild item handles from the stored UUID strings and
 * type string.
 */
package com.ibm.team.apt.internal.ide.ui.teamload;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IMemento;

public class TeamLoadConfiguration {
	
	/**
	 * Memento keys; renaming any of them stops earlier saved state from being read back under that
	 * key.
	 */
	private static final String REFRESH_INTERVAL = "REFRESH_INTERVAL"; //$NON-NLS-1$
	private static final String SHOW_IMAGES = "SHOW_IMAGES"; //$NON-NLS-1$
	private static final String REPO_URL = "REPO_URL"; //$NON-NLS-1$
	private static final String TEAM_AREA_UUID = "TEAM_AREA_UUID"; //$NON-NLS-1$
	private static final String PROCESS_AREA_ITEM_TYPE = "PROCESS_AREA_ITEM_TYPE"; //$NON-NLS-1$
	private static final String PROCESS_AREA_UUID = "PROCESS_AREA_UUID"; //$NON-NLS-1$
	private static final String DEV_LINE_UUID = "DEV_LINE_UUID"; //$NON-NLS-1$
	private static final String ITERATION_UUID = "ITERATION_UUID"; //$NON-NLS-1$
	
	/**
	 * Type strings are built as namespace URI plus "/" plus item type name; this exact form is
	 * what gets saved under PROCESS_AREA_ITEM_TYPE and compared when handles are rebuilt.
	 */
	private static final String PROJECT_AREA = IProjectArea.ITEM_TYPE.getNamespaceURI() + "/" + IProjectArea.ITEM_TYPE.getName(); //$NON-NLS-1$
	private static final String TEAM_AREA = ITeamArea.ITEM_TYPE.getNamespaceURI() + "/" + ITeamArea.ITEM_TYPE.getName(); //$NON-NLS-1$

	/**
	 * Sentinel held in fIterationId in place of a real iteration id, meaning the current iteration
	 * should be used; it is also the default.
	 */
	public static final String CURRENT = "CURRENT"; //$NON-NLS-1$

	private TeamLoadSection.Intervals fRefreshInterval;

	private boolean fShowImages;

	private String fRepositoryUrl;
	private String fProcessAreaType;
	private String fProcessAreaId;
	private String fDevLineId;
	private String fIterationId;
	
	public TeamLoadConfiguration() {
		initDefaults();
	}
	
	public void initDefaults() {
		fShowImages = true;
		fIterationId = CURRENT;
		fRefreshInterval = TeamLoadSection.Intervals.MIN_5;
	}
	
	public void loadState(IMemento memento) {
		if (memento == null)
			return;
		
		Integer b = memento.getInteger(SHOW_IMAGES);
		if (b != null) {
			// saveState writes 1 or 0, and any stored value other than 1 reads as false.
			fShowImages = b.intValue() == 1;
		}
		b = memento.getInteger(REFRESH_INTERVAL);
		// The interval is stored as the enum ordinal; a negative ordinal or one at or beyond
		// values().length is ignored and the current value (default MIN_5) stays.
		if (b != null && b.intValue() >= 0 && b.intValue() < TeamLoadSection.Intervals.values().length) {
			fRefreshInterval = TeamLoadSection.Intervals.values()[b.intValue()];
		}
		String loc = memento.getString(REPO_URL);
		if (loc != null)
			fRepositoryUrl = loc;
		loc = memento.getString(PROCESS_AREA_UUID);
		if (loc != null) {
			fProcessAreaId = loc;
			// The type may come back null, in which case getProcessAreaHandle returns null
			// although the id is set.
			fProcessAreaType = memento.getString(PROCESS_AREA_ITEM_TYPE);
		} else {
			// legacy
			loc = memento.getString(TEAM_AREA_UUID);
			if (loc != null) {
				fProcessAreaId = loc;
				fProcessAreaType = TEAM_AREA;
			}
		}
		loc = memento.getString(DEV_LINE_UUID);
		if (loc != null) {
			fDevLineId = loc;
		}
		loc = memento.getString(ITERATION_UUID);
		if (loc != null) 
			fIterationId = loc;
	}
	
	public void saveState(IMemento memento) {
		Assert.isNotNull(memento);
		memento.putInteger(SHOW_IMAGES, fShowImages ? 1 : 0);
		// fRefreshInterval must be non-null here, since ordinal() is called on it.
		memento.putInteger(REFRESH_INTERVAL, fRefreshInterval.ordinal());
		memento.putString(REPO_URL, fRepositoryUrl);
		memento.putString(PROCESS_AREA_ITEM_TYPE, fProcessAreaType);
		memento.putString(PROCESS_AREA_UUID, fProcessAreaId);
		// The dev line key is written only when set, so a later loadState leaves fDevLineId
		// untouched if it was null at save time.
		if (fDevLineId != null)
			memento.putString(DEV_LINE_UUID, fDevLineId);
		memento.putString(ITERATION_UUID, fIterationId);
	}
	
	public boolean isConfigured() {
		// A team area with a repository needs only an area id and an iteration id.
		if (fRepositoryUrl != null && TEAM_AREA.equals(fProcessAreaType)) {
			return (fProcessAreaId != null && fIterationId != null);
		} else {
			// The ternary binds after the && chain, so this is true only when the area id is set,
			// the iteration is exactly CURRENT, and a dev line id is set; a specific iteration id
			// yields false.
			return (fProcessAreaId != null && fIterationId != null && CURRENT.equals(fIterationId) ? fDevLineId != null : false);
		}
	}
	
	public String getRepositoryUrl() {
		return fRepositoryUrl;
	}

	public void setRepositoryUrl(String repositoryUrl) {
		fRepositoryUrl = repositoryUrl;
	}

	public IProcessAreaHandle getProcessAreaHandle() {
		// Returns null when id or type is missing, and below when the type matches neither known
		// string.
		if (fProcessAreaId == null || fProcessAreaType == null) {
			return null;
		}
		if (PROJECT_AREA.equals(fProcessAreaType)) {
			return (IProcessAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(fProcessAreaId), null);
		} else if (TEAM_AREA.equals(fProcessAreaType)) {
			return (ITeamAreaHandle)ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(fProcessAreaId), null);
		}
		return null;
	}

	public void setProcessArea(IProcessAreaHandle processAreaHandle) {
		// The handle must be non-null, and its UUID is stored as a string.
		fProcessAreaId = processAreaHandle.getItemId().getUuidValue();
		if (processAreaHandle instanceof IProjectAreaHandle) {
			this.fProcessAreaType = PROJECT_AREA;
		} else if (processAreaHandle instanceof ITeamAreaHandle) {
			this.fProcessAreaType = TEAM_AREA;
		} else {
			// For a handle that is neither kind, the id is still replaced but the previous type is
			// kept; the assert fails only if no type was set before.
			Assert.isTrue(fProcessAreaType != null, "Process area must be a project or team area"); //$NON-NLS-1$
		} 
	}

	public IDevelopmentLineHandle getDevLineHandle() {
		if (fDevLineId != null) {
			// For a team area no dev line handle is returned even when an id is stored.
			if (!TEAM_AREA.equals(fProcessAreaType)) {
				return (IDevelopmentLineHandle)IDevelopmentLine.ITEM_TYPE.createItemHandle(UUID.valueOf(fDevLineId), null);
			}
		}
		return null;
	}

	public void setDevLineHandle(IDevelopmentLineHandle devLineHandle) {
		fDevLineId = devLineHandle.getItemId().getUuidValue();
	}

	public boolean useCurrentIteration() {
		// Requires a non-null iteration id; setIterationId(null) would make this throw.
		return fIterationId.equals(CURRENT);
	}

	public String getIterationId() {
		return fIterationId;
	}

	public void setIterationId(String iterationId) {
		fIterationId = iterationId;
	}

	public TeamLoadSection.Intervals getRefreshInterval() {
		return fRefreshInterval;
	}
	
	public void setRefreshInterval(TeamLoadSection.Intervals refreshInterval) {
		fRefreshInterval = refreshInterval;
	}
	
	public boolean isShowImages() {
		return fShowImages;
	}
	
	public void setShowImages(boolean showImages) {
		fShowImages = showImages;
	}
}
