/*
 * Checks deliver operations and reports a problem when the target workspace holds components or
 * change sets that the source workspace lacks. run keeps only deliver delta sources and reads the
 * optional component filter through configure. It then walks each add-operand delta, first
 * comparing the filtered component lists of source and target, then comparing per-component change
 * histories. Missing components produce one problem and end the run. Components with incoming
 * change sets produce one problem per delta, and checking goes on. generateErrorData attaches a
 * serialized description of the offending components to each problem it is given.
 */
package com.ibm.team.filesystem.service.internal.process;

import com.ibm.team.filesystem.common.internal.process.ComponentMatchBlock;
import com.ibm.team.filesystem.common.internal.process.DisallowIncomingChangeErrorDescription;
import com.ibm.team.filesystem.common.internal.process.DisallowIncomingChangeErrorDescription.DisallowedComponent;
import com.ibm.team.filesystem.common.internal.process.DisallowIncomingChangeErrorDescription.ErrorNature;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.dto.ServiceHistoryProvider;
import com.ibm.team.scm.common.process.IChangeHistoryAddOperandDelta;
import com.ibm.team.scm.common.process.IScmDeltaSource;
import com.ibm.team.scm.service.internal.AbstractScmService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An advisor that rejects a deliver when the target workspace has components or change sets
 * that the source workspace lacks.
 *
 */
public class DisallowIncomingChangeAdvisor extends AbstractScmService implements IOperationAdvisor {

	public DisallowIncomingChangeAdvisor() {
		
	}

	/**
	 * Holds the component filter read from the process configuration; configure builds a new one
	 * on every run call.
	 */
	private static class Config {
		private final ComponentMatchBlock block;
	
		public Config(ComponentMatchBlock block) {
			this.block = block;
		}
	}
	
	
	
	@Override
	public void run(AdvisableOperation operation, IProcessConfigurationElement processConfig,
			IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		Object operationData = operation.getOperationData();
		// Operations whose data is not a delta source, or is not a deliver, are ignored without
		// adding any info.
		if (! (operationData instanceof IScmDeltaSource)) {
			return;
		}
		IScmDeltaSource deltaSource = (IScmDeltaSource) operationData;
		if (! deltaSource.matchesOperationType("com.ibm.team.scm.server.deliver")) { //$NON-NLS-1$
			return;
		}

		// configure throws when there is more than one child element, so a malformed configuration
		// aborts the run before any workspace is fetched.
		Config config = configure(processConfig);
		IScmService scm = getScmService();
		IRepositoryItemService iris = getRepositoryItemServiceForScm();
		
		for (IChangeHistoryAddOperandDelta delta : deltaSource.getDeltas(IChangeHistoryAddOperandDelta.class)) {
			IWorkspaceHandle sourceHandle = delta.getSourceWorkspace();
			if (sourceHandle == null) {
				// no source workspace to compare against
				continue;
			}
			// Both workspaces are fetched completely because their names and item ids feed the
			// messages and the error data.
			IWorkspace sourceWs = (IWorkspace) iris.fetchItem(sourceHandle, IRepositoryItemService.COMPLETE);
			IWorkspace targetWs = (IWorkspace) iris.fetchItem(delta.getTargetWorkspace(), IRepositoryItemService.COMPLETE);
			
			// Only components accepted by the configured block take part; with no configuration,
			// matchAll keeps every entry.
			List<IComponentHandle> sourceComps = config.block.filter(getScmService().getComponentEntries(sourceWs, null));
			List<IComponentHandle> targetComps = config.block.filter(getScmService().getComponentEntries(targetWs, null));
			
			Collection<IComponentHandle> missing = findTargetCompsMissingFromSource(sourceComps, targetComps);
			// Returning here stops at the first delta with missing components, so neither the
			// history check for this delta nor any later delta is examined.
			if (!missing.isEmpty()) {
				IAdvisorInfo problem = collector.createProblemInfo(Messages.getString("DisallowIncomingChangeAdvisor.01"), //$NON-NLS-1$
						NLS.bind(Messages.getString("DisallowIncomingChangeAdvisor.MISSING_COMPONENTS_IN_SOURCE"), targetWs.getName()),
						"com.ibm.team.process.definitions.server.disallowIncomingChanges"); //$NON-NLS-1$
				generateErrorData(sourceWs, targetWs, missing, ErrorNature.MISSING_COMPONENT, problem);
				collector.addInfo(problem);
				return;
			}

			// Sized to the target list, since at most every target component can be added.
			List<IComponentHandle> compsWithIncomingChanges = new ArrayList<IComponentHandle>(targetComps.size());
			for (IComponentHandle comp : targetComps) {
				ServiceHistoryProvider targetHistory = ServiceHistoryProvider.FACTORY.create(targetWs, comp);
				// A null source history means this delta carries nothing for the component, so it
				// cannot have incoming changes and is skipped.
				ServiceHistoryProvider sourceHistory = delta.getSource(comp);
				if (sourceHistory == null) {
					// component is not part of this delta
					continue;
				}
				IChangeHistorySyncReport rpt;
				
				try {
					// if the histories cannot be compared, report the component conservatively
					rpt = scm.compareChangeHistories(sourceHistory, targetHistory, null, null, null);
				} catch (ComponentNotInWorkspaceException e) {
					compsWithIncomingChanges.add(comp);
					continue;
				}
				// A single incoming change set in the report is enough to flag the component.
				if (rpt.incomingChangeSets().size() > 0) {
					compsWithIncomingChanges.add(comp);
				}
			}
			// Unlike the missing-component case, this does not return, so later deltas are still
			// checked and may add further problems.
			if (compsWithIncomingChanges.size() > 0) {
				IAdvisorInfo problem = collector.createProblemInfo(Messages.getString("DisallowIncomingChangeAdvisor.01"), //$NON-NLS-1$
						NLS.bind(Messages.getString("DisallowIncomingChangeAdvisor.02"), targetWs.getName()), //$NON-NLS-1$
						"com.ibm.team.process.definitions.server.disallowIncomingChanges"); //$NON-NLS-1$
				generateErrorData(sourceWs, targetWs, compsWithIncomingChanges, ErrorNature.INCOMING_CHANGE_SETS, problem);
				collector.addInfo(problem);
			}
		}

	}

	/**
	 * Maps target components by item id, then removes every id found in the source; what remains
	 * is target-only. For example, target {A,B,C} and source {B,D} leave {A,C}, and D is ignored.
	 * Target entries sharing an id collapse to one, and the result is the map's values view.
	 */
	private Collection<IComponentHandle> findTargetCompsMissingFromSource(List<IComponentHandle> sourceComps,
			List<IComponentHandle> targetComps) {
		HashMap<UUID, IComponentHandle> targetCompMap = new HashMap<UUID, IComponentHandle>();
		for (IComponentHandle comp : targetComps) {
			targetCompMap.put(comp.getItemId(), comp);
		}
		
		for (IComponentHandle sourceComp : sourceComps) {
			targetCompMap.remove(sourceComp.getItemId());
		}
		return targetCompMap.values();
	}

	/**
	 * Builds one error description keyed by the repository root id and the source workspace. It
	 * fetches every bad component for its name, pairs each with the target workspace, and stores
	 * the serialized result as the problem's data.
	 */
	private void generateErrorData(IWorkspace sourceWs, IWorkspace targetWs, Collection<IComponentHandle> badComponents, ErrorNature nature,
			IAdvisorInfo problem) throws TeamRepositoryException {
		IRepositoryItemService iris = getRepositoryItemServiceForScm();

		DisallowIncomingChangeErrorDescription badWs = new DisallowIncomingChangeErrorDescription(iris.getRepositoryRoot().getItemId(), 
				sourceWs.getName(), sourceWs.getItemId(), nature);
		IItemHandle[] handles = badComponents.toArray(new IItemHandle[badComponents.size()]);
		// All handles are fetched in one call, and each result is cast to IComponent, so every
		// element of badComponents must be a component handle.
		IItem[] fetched = getService(IRepositoryItemService.class).fetchItems(handles, IRepositoryItemService.COMPLETE);
		for (IItem obj : fetched) {
			IComponent comp = (IComponent) obj;
			badWs.components.add(new DisallowedComponent(comp.getName(), comp.getItemId(), targetWs.getName(), targetWs.getItemId()));
		}
		problem.setData(badWs.serialize());
	}

	/**
	 * Zero child elements select a match-all filter, and exactly one is read as a
	 * ComponentMatchBlock. More than one is rejected with an exception naming the component
	 * element.
	 */
	private Config configure(IProcessConfigurationElement processConfig) throws TeamRepositoryException {
		IProcessConfigurationElement[] children = processConfig.getChildren();
		ComponentMatchBlock block;
		switch (children.length) {
		case 0:
			block = ComponentMatchBlock.matchAll();
			break;
		case 1:
			block = ComponentMatchBlock.read(children[0]);
			break;
		default:
			throw new TeamRepositoryException(NLS.bind(Messages.getString("DisallowIncomingChangeAdvisor.03"), "component")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new Config(block);
	}
}
