/*
 * Holds a one-time snapshot of a project area's iteration tree, fetched at construction, so
 * lookups never go back to the server. The constructor first loads all development lines and
 * iterations into maps keyed by handle and precomputes a visibility flag for each iteration. It
 * then asks the process service for the current iterations of each development line. Every getter
 * afterwards reads only these maps.
 */
package com.ibm.team.apt.internal.client.util;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemCollections;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Helper class for holding one snapshot of the iteration tree.
 * 
 * The iteration tree is fetched once and the retrieved development lines
 * and iterations are mapped by their handles.
 */
public class IterationStructure {

	/**
	 * Development lines from the fetched structure, keyed by handle; its key set drives the
	 * per-line loop in the constructor.
	 */
	private ItemMap<IDevelopmentLineHandle, IDevelopmentLine> fDevelopmentLines;
	/**
	 * One list of current iterations per key of fDevelopmentLines, filled after the fetch.
	 */
	private ItemMap<IDevelopmentLineHandle, ItemList<IIteration>> fCurrentIterations;
	private ItemMap<IIterationHandle, IIteration> fIterations;
	/**
	 * Flag computed by markVisible for each iteration reachable from a development line's
	 * top-level iterations.
	 */
	private ItemMap<IIterationHandle, Boolean> fVisible;
	
	/**
	 * Creates a new iteration structure fetched from the repository identified by the project area handle. 
	 * 
	 * @throws TeamRepositoryException 
	 */
	public static IterationStructure create(IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		return new IterationStructure(projectAreaHandle, monitor);
	}
	
	private IterationStructure(IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		// Ten units in all: one for the structure fetch and nine split evenly across the
		// development lines.
		monitor.beginTask("", 10); //$NON-NLS-1$
		IProcessItemService pis = PlanningClientPlugin.getProcessItemService(projectAreaHandle);
		
		// Must run first because it creates fDevelopmentLines, which the loop below walks.
		fetchDevLinesAndIterations(pis, projectAreaHandle, new SubProgressMonitor(monitor, 1));
		fCurrentIterations = new ItemHashMap<IDevelopmentLineHandle, ItemList<IIteration>>();
		IProgressMonitor sub = new SubProgressMonitor(monitor, 9);
		sub.beginTask("", fDevelopmentLines.size()); //$NON-NLS-1$
		for (IDevelopmentLineHandle devLine: fDevelopmentLines.keySet()) {
			// One server call per development line, each charged one unit of the sub monitor.
			IIteration[] currentIterations = pis.getCurrentIterations(devLine, new SubProgressMonitor(sub,1));
			fCurrentIterations.put(devLine, new ItemArrayList<IIteration>(Arrays.asList(currentIterations)));
		}
		sub.done();
		monitor.done();
	}
	
	public IDevelopmentLine getDevelopmentLine(IDevelopmentLineHandle devLineHandle) {
		return fDevelopmentLines.get(devLineHandle);
	}
	
	/**
	 * With showArchived false, archived lines are skipped; order follows the map's value
	 * iteration.
	 */
	public ItemList<IDevelopmentLine> getDevelopmentLines(boolean showArchived) {
		ItemList<IDevelopmentLine> result = new ItemArrayList<IDevelopmentLine>(fDevelopmentLines.size());
		for (IDevelopmentLine developmentLine: fDevelopmentLines.values()) {
			if (!showArchived && developmentLine.isArchived()) {
				continue;
			}
			result.add(developmentLine);
		}
		return result;
	}
	
	public IIteration getIteration(IIterationHandle iterationHandle) {
		return fIterations.get(iterationHandle);
	}
	
	public ItemList<IIteration> getIterations(IIterationHandle... iterationHandles) {
		ItemList<IIteration> result = new ItemArrayList<IIteration>(iterationHandles.length);
		for (IIterationHandle handle: iterationHandles) {
			// An unknown handle adds a null entry in its place, so result positions match argument
			// positions.
			result.add(fIterations.get(handle));
		}
		return result;
	}

	public ItemList<IIteration> getCurrentIterations(IDevelopmentLineHandle devLine) {
		ItemList<IIteration> result = fCurrentIterations.get(devLine);
		// Lines not in the snapshot get an empty list rather than null.
		return result != null ? result : ItemCollections.<IIteration>emptyList();
	}

	public List<ItemList<IIteration>> getCurrentIterations(ItemList<? extends IDevelopmentLineHandle> devLines) {
		List<ItemList<IIteration>> result = new ArrayList<ItemList<IIteration>>();
		for (IDevelopmentLineHandle developmentLineHandle: devLines) {
			// Unlike the single-handle overload, the map value is added as is, with no empty-list
			// fallback.
			result.add(fCurrentIterations.get(developmentLineHandle));
		}
		return result;
	}

	/**
	 * Returns true if the iteration carries deliverables or has a dependent iteration with deliverables.
	 * 
	 * @param iteration the iteration to check for visibility
	 * @return <code>true</code> if the iteration carries deliverables or has a dependent iteration with deliverables, <code>false</code> otherwise
	 */
	public boolean showIteration(IIterationHandle iteration) {
		// Reads the flag precomputed at construction; no tree walk happens here.
		return fVisible.get(iteration);
	}
	
	private void fetchDevLinesAndIterations(IProcessItemService pis,
			IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		fIterations = new ItemHashMap<IIterationHandle, IIteration>();
		fDevelopmentLines = new ItemHashMap<IDevelopmentLineHandle, IDevelopmentLine>();
		fVisible = new ItemHashMap<IIterationHandle, Boolean>();
		
		// The returned list mixes item kinds; only iterations and development lines are kept,
		// anything else is ignored.
		List allItems = pis.fetchCompleteIterationStructure(projectAreaHandle, monitor);
		for (Object item: allItems) {
			if (item instanceof IIteration) {
				IIteration iteration = (IIteration) item;
				fIterations.put((IIterationHandle) iteration.getItemHandle(), iteration);
			} else if (item instanceof IDevelopmentLine) {
				IDevelopmentLine devLine = (IDevelopmentLine) item;
				fDevelopmentLines.put((IDevelopmentLineHandle) devLine.getItemHandle(), devLine);
			}
		}
		
		// Visibility is computed only after both maps are complete, since markVisible resolves
		// child handles through fIterations.
		for (IDevelopmentLine devLine: fDevelopmentLines.values()) {
			for (IIterationHandle handle: devLine.getIterations()) {
				markVisible(fIterations.get(handle));
			}
		}
	}

	/**
	 * Post-order walk: an iteration is visible if it or any descendant has a deliverable, e.g. a
	 * parent without deliverables whose child has one is marked true along with the child.
	 */
	private boolean markVisible(IIteration iteration) {
		if (iteration != null) {
			boolean result = iteration.hasDeliverable();
			for (IIterationHandle child: iteration.getChildren()) {
				// The non-short-circuit |= keeps visiting the remaining children, so every subtree
				// gets its flags recorded even after one child returns true.
				result |= markVisible(fIterations.get(child));
			}
			fVisible.put((IIterationHandle) iteration.getItemHandle(), result);
			return result;
		} else {
			// A handle with no fetched iteration counts as not visible and gets no entry in
			// fVisible.
			return false;
		}
	}

	
}
