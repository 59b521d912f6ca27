package com.ibm.team.apt.internal.ide.ui.resource.parts;

import com.ibm.team.workitem.common.internal.query.presentations.IControlPresentationDescriptor;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.contributions.IQueryEditorControlFactory;
import com.ibm.team.workitem.ide.ui.internal.queryeditor.control.IConditionControl;

/**
 * A factory for providing non-standard condition controls for work item queries in the regular Team Query Editor.
 */
public final class WorkItemQueryEditorControlFactory implements IQueryEditorControlFactory {
	
	/**
	 * The descriptor is not inspected: every call returns a new duration control, whatever
	 * condition it is for.
	 */
	public IConditionControl createConditionControl(IControlPresentationDescriptor descriptor) {
		return new WorkItemQueryDurationControl();
	}
}
