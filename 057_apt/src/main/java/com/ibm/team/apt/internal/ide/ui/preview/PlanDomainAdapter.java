/*
 * Builds the hover HTML for an iteration plan record handle. It fetches the plan record, its
 * iteration, its owning process area, the plan progress and the owner's complexity attribute from
 * the repository, then leaves layout to IterationPlanUtil.buildPlanHover. The title is the plan
 * name, resolved through a blocking partial fetch, and the plain text equals the title. Job info
 * is null for hover tooltips and otherwise names the plan when the input carries its name.
 */
package com.ibm.team.apt.internal.ide.ui.preview;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.progress.ProgressBarMarkupStrategy;
import com.ibm.team.apt.internal.common.util.IterationPlanUtil;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.progress.ProgressIDE;
import com.ibm.team.apt.internal.ide.ui.util.BlockingItemResolver;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.common.scriptengine.IScriptableProxy;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class PlanDomainAdapter extends DomainAdapter {

	@Override
	protected Object convertToDomainObject(Object object) {
		if (object instanceof IIterationPlanRecordHandle) {
			return object;
		}
		return null;
	}

	@Override
	public void generateContentAsHTML(HashMap head, StringBuffer content, Object input, IDomainAdapter.Info info, IProgressMonitor monitor) {
		if (!(input instanceof IIterationPlanRecordHandle)) {
			return;
		}
		// Five work units, one for each fetch below: the record, the iteration, the process area,
		// the progress and the complexity attribute.
		SubMonitor sub= SubMonitor.convert(monitor, 5);
		try {
			IItemHandle itemHandle= (IItemHandle) input;
			ITeamRepository teamRepository= PlanningClientPlugin.getTeamRepository(itemHandle);
			IItemManager itemManager= teamRepository.itemManager();
			
			// The record must be fetched first, because the iteration and owner handles used in
			// the next two fetches are read from it.
			IIterationPlanRecord planRecord= (IIterationPlanRecord) itemManager.fetchCompleteItem(itemHandle, 0, sub.newChild(1));
			IIteration iteration= (IIteration) itemManager.fetchCompleteItem(planRecord.getIteration(), 0, sub.newChild(1));
			IProcessArea processArea= (IProcessArea) itemManager.fetchCompleteItem(planRecord.getOwner(), 0, sub.newChild(1));
			
			IIterationPlanClient netClient= PlanningClientPlugin.getIterationPlanClient(planRecord);
			IProgressInformation planProgress= netClient.fetchPlanProgress(planRecord, sub.newChild(1));
			IComplexityAttribute complexity= netClient.findComplexityAttribute(planRecord.getOwner(), sub.newChild(1));
			
			// The progress object is cast to IScriptableProxy so the label provider can use its
			// script environment together with the complexity attribute.
			IProgressLabelProvider labelProvider= ProgressIDE.newLabelProvider(((IScriptableProxy) planProgress).getScriptEnvironment(), complexity);
			ProgressBarMarkupStrategy progressBarMarkupStrategy= new ProgressBarMarkupStrategy(labelProvider, planProgress);
			IterationPlanUtil.buildPlanHover(head, content, planRecord, processArea, iteration, progressBarMarkupStrategy, labelProvider,  planProgress, Locale.getDefault(), MarkupUtil.getFont(), info.isFocusTooltip);
		} catch (TeamRepositoryException e) {
			PlanningClientPlugin.log(e);
			return;
		} finally {
			// Runs after success and after failure, closing the caller's monitor when one was
			// given.
			if (monitor != null) {
				monitor.done();
			}
		}

	}
	
	@Override
	public String generateContentAsText(Object input) {
		return generateTitle(input);
	}
	
	@Override
	public String generateTitle(Object input) {
		if (input instanceof IIterationPlanRecordHandle) {
			BlockingItemResolver itemResolver= new BlockingItemResolver();
			IIterationPlanRecordHandle handle= (IIterationPlanRecordHandle) input;
			try {
				// Only NAME_PROPERTY is resolved. A null record gives a null title, a wrapped
				// failure is logged and returns the failure message, and an interruption returns
				// null without logging.
				IIterationPlanRecord record= (IIterationPlanRecord) itemResolver.resolvePartial(handle, Arrays.asList(IIterationPlanRecord.NAME_PROPERTY));
				if (record == null) {
					return null;
				}
				return record.getName();
			} catch (InvocationTargetException e) {
				PlanningUIPlugin.log(e);
				return Messages.PlanDomainAdapter_FAILED_GENERATE_TITLE;
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}


	public String generateJobInfo(Object input, IDomainAdapter.Info info) {
		if (info.isHoverTooltip) {
			return null;
		}
		// The detailed label is used only for a fully typed record whose name property is set.
		// Handles and records without a name fall back to the generic job message.
		if (input instanceof IIterationPlanRecord) {
			IIterationPlanRecord planRecord= (IIterationPlanRecord) input;
			if (planRecord.isPropertySet(IIterationPlanRecord.NAME_PROPERTY)) {
				return NLS.bind(Messages.PlanDomainAdapter_JOB_INFO_DETAIL, planRecord.getName());
			}
		}
		return Messages.PlanDomainAdapter_JOB_INFO;
	}

}
