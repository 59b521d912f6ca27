/*
 * Answers enablement tests on build definition status records for two attribute names: whether the
 * definition's template id property equals the given value, and whether the definition has a
 * configuration element with that id.
 */
package com.ibm.team.build.internal.ui.adapters;

import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;

import org.eclipse.ui.IActionFilter;

public class BuildDefinitionQueryNodeActionFilter implements IActionFilter {
	
	public static final String TEMPLATE_ID_KEY = "templateId"; //$NON-NLS-1$
	public static final String HAS_CONFIGURATION_ELEMENT_KEY = "hasConfigurationElement"; //$NON-NLS-1$

  public boolean testAttribute(Object target, String name, String value) {
		// The cast assumes a status record, which is the only kind of object the matching adapter
		// factory returns this filter for.
		IBuildDefinitionStatusRecord node= (IBuildDefinitionStatusRecord) target;
	  
		if (name.equals(TEMPLATE_ID_KEY) && node.getBuildDefinition() != null ) {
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
		
		// Unknown names, and either name when the record has no build definition, give false.
		return false;
	}
}
