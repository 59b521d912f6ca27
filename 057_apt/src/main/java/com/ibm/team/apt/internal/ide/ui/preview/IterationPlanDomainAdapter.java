/*
 * Adapts iteration plan record handles to the preview framework: HTML content is delegated to
 * PlanHTMLGenerator, while the title and plain text come from resolving only the plan's name.
 * Objects of any other type produce no HTML and a null title.
 */
package com.ibm.team.apt.internal.ide.ui.preview;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.util.BlockingItemResolver;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Implements a jface preview domain adapter for iterationPlanRecords
 */
@SuppressWarnings("nls")
public class IterationPlanDomainAdapter extends DomainAdapter {

	@Override
	protected Object convertToDomainObject(Object object) {
		// Plan record handles pass through unchanged; any other object maps to null.
		if (object instanceof IIterationPlanRecordHandle) {
			return object;
		} else {
			return null;
		}
	}

	@Override
	public void generateContentAsHTML(HashMap headDefinitions, StringBuffer buffer, Object selectedObject, IDomainAdapter.Info info) {
		if (selectedObject instanceof IIterationPlanRecordHandle) {
			PlanHTMLGenerator htmlGenerator= new PlanHTMLGenerator((IIterationPlanRecordHandle)selectedObject);
			htmlGenerator.generate(headDefinitions, buffer, info);
		}
	}

	@Override
	public String generateContentAsText(Object selectedObject) {
		// Plain-text content is just the title, so it shares the resolve and the null cases of
		// generateTitle.
		return generateTitle(selectedObject);
	}

	@Override
	public String generateTitle(Object selectedObject) {
		String title= null;
		if (selectedObject instanceof IIterationPlanRecordHandle) {
			try {
				IIterationPlanRecordHandle rHandle = (IIterationPlanRecordHandle)selectedObject;
				// Resolves the handle while blocking, loading only the name property; a null
				// result or an interruption gives a null title, while a failed resolve is logged
				// and gives a fixed failure title instead.
				IIterationPlanRecord iteration = (IIterationPlanRecord) new BlockingItemResolver().resolvePartial(rHandle, Arrays.asList(IIterationPlanRecord.NAME_PROPERTY));
				if (iteration == null) {
					return null;
				}
				title = iteration.getName();
			} catch (InvocationTargetException e) {
				PlanningUIPlugin.log(e);
				title = Messages.PlanDomainAdapter_FAILED_GENERATE_TITLE;
			}
			catch (InterruptedException e) {
				return null;
			}
		}
		return title;
	}

	@Override
	public String generateJobInfo(Object selectedObject, IDomainAdapter.Info info) {
		// Hover tooltips get null; otherwise the message naming the plan is used only when the
		// object is a full record with its name loaded, else the generic message.
		if (info.isHoverTooltip) {
			return null;
		}

		if (selectedObject instanceof IIterationPlanRecord) {
			IIterationPlanRecord iteration = (IIterationPlanRecord)selectedObject;
			if (iteration.isPropertySet(IIterationPlanRecord.NAME_PROPERTY)) {
				return NLS.bind(Messages.PlanDomainAdapter_JOB_INFO_DETAIL, new Object[] {iteration.getName()});
			}
		}
		return Messages.PlanDomainAdapter_JOB_INFO;
	}
}
