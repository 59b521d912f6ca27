/*
 * Keeps one iteration history per project area in a static map keyed by the project area's UUID
 * string, and filters its entries for display. Entries come from the inherited getHistory and are
 * saved as a single iteration UUID through serialize and deserialize. getInstance also stores the
 * work item that getCurrentTimelineIterations uses, and makes the filter-completed preference
 * default to true. getIterations applies the archive, deliverable, end-date and size filters;
 * getCurrentTimelineIterations applies the same filters plus a timeline check.
 */
package com.ibm.team.workitem.rcp.ui.internal.history;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.util.IterationsHelper;
import com.ibm.team.workitem.common.internal.util.SeparatedStringList;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;

public class IterationSelectionHistory extends
	AbstractSelectionHistory<IIteration> {

    /**
     * Preference for how many iterations are shown; getMaxShownIterations caps it at 20.
     */
    public static final String ITERATION_SELECTION_HISTORY_SIZE = "com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.size"; // $NON-NLS-1$
    /**
     * Boolean preference: when true, iterations whose end date has passed are left out of the
     * shown lists.
     */
    public static final String FILTER_COMPLETED_ITERATIONS = "com.ibm.team.workitem.rcp.ui.IntervalSelectionHistory.filterCompleted"; // $NON-NLS-1$

    private final static String ITERATION_SELECTION_HISTORY_ID = "IterationSelectionHistory"; //$NON-NLS-1$

    /**
     * One history per project area UUID string, kept for the lifetime of the class.
     */
    private static Map<String, IterationSelectionHistory> fgSingletonMap = new HashMap<String, IterationSelectionHistory>();
    /**
     * Work item from the latest getInstance call; every caller shares the instance, so the last
     * call wins.
     */
    private IWorkItem fWorkItem;

    private IterationSelectionHistory(IProjectAreaHandle project) {
	super(project, ITERATION_SELECTION_HISTORY_ID);
    }

    public static IterationSelectionHistory getInstance(IProjectAreaHandle project, IWorkItem workItem) {
        IPreferenceStore preferenceStore = WorkItemRCPUIPlugin.getDefault().getPreferenceStore();
        // The default is set only while the store has neither a value nor a default for the key.
        if (!preferenceStore.contains(FILTER_COMPLETED_ITERATIONS)) {
            preferenceStore.setDefault(FILTER_COMPLETED_ITERATIONS, true);
        }

        // A null project area gives null, not an empty history.
        if (project != null) {
            String projectId = project.getItemId().getUuidValue();
            IterationSelectionHistory iterationHistory = fgSingletonMap
                    .get(projectId);
            if (iterationHistory == null) {
                iterationHistory = new IterationSelectionHistory(project);
                fgSingletonMap.put(projectId, iterationHistory);
            }
            iterationHistory.setWorkItem(workItem);
            return iterationHistory;
        }
        return null;
    }

    private void setWorkItem(IWorkItem workItem) {
        this.fWorkItem = workItem;        
    }

    /**
     * Walks the history in order and keeps iterations that are not archived and have a
     * deliverable. When the filter preference is on, iterations that have already ended are
     * dropped. Stops once the shown maximum is reached; e.g. a preference of 30 gives min(30, 20)
     * = 20 entries at most.
     */
    public List<IIteration> getIterations() {

	ArrayList<IIteration> result = new ArrayList<IIteration>();
	Iterator<IIteration> history = getHistory();
	if (history.hasNext()) {
	    int historySize = getMaxShownIterations();

	    Date now = new Date();
	    IIteration curIteration;
	    boolean include;
	    while (history.hasNext()) {
		curIteration = history.next();
		// Checked before the current entry is judged, so a maximum of 0 returns an empty list.
		if (result.size() >= historySize) {
		    return result;
		}
		include = !curIteration.isArchived() && curIteration.hasDeliverable();

		if (include
			&& WorkItemRCPUIPlugin
				.getDefault()
				.getPreferenceStore()
				.getBoolean(
					IterationSelectionHistory.FILTER_COMPLETED_ITERATIONS)
			&& curIteration.getEndDate() != null) {
		    // Iterations without an end date pass this filter.
		    if (curIteration.getEndDate().before(now)) {
			include = false;
		    }
		}
		if (include) {
		    result.add(curIteration);
		}
	    }
	    return result;
	} else {
	    return result;
	}
    }
    
    /**
     * Asks IterationsHelper for the current timelines of the stored work item and project area,
     * with no progress monitor. A repository error is swallowed and leaves the id set empty, and
     * an empty set falls back to getIterations. Otherwise the same filters apply, and an iteration
     * must also belong to one of those timelines.
     */
    public List<IIteration> getCurrentTimelineIterations() {
	HashSet<UUID> currentTimelineUUIDs = new HashSet<UUID>();
	try {
	    List<IDevelopmentLine> devLines = IterationsHelper.getCurrentTimelines(getAuditableClient(), fWorkItem,
		    getProjectAreaHandle(), null);
	    for (IDevelopmentLine timeLine : devLines) {
		currentTimelineUUIDs.add(timeLine.getItemId());
	    }
	} catch (TeamRepositoryException e) {
	}
	List<IIteration> result;
	if (!currentTimelineUUIDs.isEmpty()) {
	    result = new ArrayList<IIteration>();
	    Iterator<IIteration> history = getHistory();
	    if (history.hasNext()) {

		int historySize = getMaxShownIterations();

		Date now = new Date();
		IIteration curIteration;
		boolean include;
		while (history.hasNext()) {
		    curIteration = history.next();
		    if (result.size() >= historySize) {
			return result;
		    }
		    include = !curIteration.isArchived() && curIteration.hasDeliverable();

		    if (include
			    && WorkItemRCPUIPlugin
				    .getDefault()
				    .getPreferenceStore()
				    .getBoolean(
					    IterationSelectionHistory.FILTER_COMPLETED_ITERATIONS)
			    && curIteration.getEndDate() != null) {
			if (curIteration.getEndDate().before(now)) {
			    include = false;
			}
		    }
		    if (include) {
			IDevelopmentLineHandle iterationTimeline = curIteration.getDevelopmentLine();
			// An iteration with no development line is never shown here.
			if (iterationTimeline != null && currentTimelineUUIDs.contains(iterationTimeline.getItemId())) {
			    result.add(curIteration);
			}
		    }
		}
		return result;
	    } else {
		return result;
	    }
	} else {
	    result = getIterations();
	    return result;
	}
    }

    /**
     * Null is ignored; otherwise the inherited addHistoryEntry stores the iteration.
     */
    public void addIteration(IIteration iteration) {
	if (iteration == null) {
	    return;
	}
	addHistoryEntry(iteration);
    }

    /**
     * Looks the entry up by id, then removes that stored object; unknown or null ids do nothing.
     */
    public void deleteIteration(UUID itemId) {
	if (itemId == null) {
	    return;
	}
	IIteration found = findEntry(itemId);
	if (found != null) {
	    removeHistoryEntry(found);
	}
    }

    /**
     * Compares by item id only, so a different IIteration object with the same id counts as
     * contained.
     */
    public boolean contains(IIteration iteration) {
	if (iteration != null) {
	    if (findEntry(iteration.getItemId()) != null) {
		return true;
	    }
	}
	return false;
    }

    /**
     * E.g. a preference of 8 gives 8, and 50 gives 20.
     */
    private int getMaxShownIterations() {
	return Math.min(WorkItemRCPUIPlugin.getDefault().getPreferenceStore()
		.getInt(
			IterationSelectionHistory.ITERATION_SELECTION_HISTORY_SIZE), 20);

    }

    /**
     * Linear scan in history order; returns the first entry with a matching id, or null.
     */
    private IIteration findEntry(UUID itemId) {
	if (itemId != null) {
	    IIteration curEntry;
	    for (Iterator<IIteration> history = getHistory(); history
		    .hasNext();) {
		curEntry = history.next();
		if (itemId.equals(curEntry.getItemId())) {
		    return curEntry;
		}
	    }
	}
	return null;
    }

    /**
     * Reads the UUID from the first field of the separated string, builds a stateless iteration
     * handle and resolves it with the ITERATION_DEFAULT profile. Repository errors are thrown to
     * the caller.
     */
    @Override
    protected IIteration deserialize(IAuditableClient client, String value,
	    IProgressMonitor monitor) throws TeamRepositoryException {
	SeparatedStringList curData = new SeparatedStringList(value);
	UUID uuid = UUID.valueOf((String) curData.get(0));

	IAuditableHandle curHandle = client
		.createAuditableHandle(IIteration.ITEM_TYPE, uuid, null);
	return (IIteration) client.resolveAuditable(curHandle,
		ItemProfile.ITERATION_DEFAULT, monitor);
    }

    /**
     * Writes only the item id, which is the field deserialize reads back at index 0.
     */
    @Override
    protected String serialize(IIteration e) {
	SeparatedStringList result = new SeparatedStringList();
	result.add(e.getItemId().getUuidValue());
	return result.getSeparatedString();
    }

}
