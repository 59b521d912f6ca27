/*
 * Answers enablement tests on build result records: build state and status are matched against the
 * value through their string form, while template id and configuration element tests look at the
 * record's build definition, as the query-node filter does.
 */
package com.ibm.team.build.internal.ui.adapters;

import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;

import org.eclipse.ui.IActionFilter;

public class BuildResultRecordActionFilter implements IActionFilter {
	
	public static final String BUILD_STATE_ENABLEMENT_KEY = "buildState"; //$NON-NLS-1$
	public static final String BUILD_STATUS_ENABLEMENT_KEY = "buildStatus"; //$NON-NLS-1$
	public static final String TEMPLATE_ID_KEY = "templateId"; //$NON-NLS-1$
	public static final String HAS_CONFIGURATION_ELEMENT_KEY = "hasConfigurationElement"; //$NON-NLS-1$

	public boolean testAttribute(Object target, String name, String value) {
		IBuildResultRecord node= (IBuildResultRecord) target;
		// State and status compare case-insensitively, so the value may be written in any case; a
		// record with no build result fails both tests.
		if (name.equals(BUILD_STATE_ENABLEMENT_KEY) && node.getBuildResult() != null) {
			return node.getBuildResult().getState().toString().equalsIgnoreCase(value);
		}
		if (name.equals(BUILD_STATUS_ENABLEMENT_KEY) && node.getBuildResult() != null) {
			return node.getBuildResult().getStatus().toString().equalsIgnoreCase(value);
		}
		if (name.equals(TEMPLATE_ID_KEY) && node.getBuildDefinition() != null ) {
			// Unlike state and status, the template id comparison is case-sensitive and fails when
			// the property is absent.
			String templateId = node.getBuildDefinition().getPropertyValue("com.ibm.team.build.internal.template.id", null); //$NON-NLS-1$
			if (templateId != null && templateId.equals(value))
				return true;
			else
				return false;
		}
		if (name.equals(HAS_CONFIGURATION_ELEMENT_KEY) && node.getBuildDefinition() != null) {
			if (node.getBuildDefinition().getConfigurationElement(value) != null)
				return true;
			else
				return false;
		}
		
		return false;
	}

}
