/*
 * Chooses the editor for a build configuration element by its id. createElementEditor compares the
 * id against five fixed, fully qualified element ids and builds the matching editor, passing the
 * id and title through unchanged.
 */
package com.ibm.team.enterprise.build.ui.editors;

import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.build.ui.editors.builddefinition.IConfigurationElementEditorFactory;
import com.ibm.team.enterprise.ibmi.build.ui.editors.IBMiCompoundDependencyBuildConfigurationEditor;
import com.ibm.team.enterprise.zos.build.ui.editors.ZosCompoundDependencyBuildConfigurationEditor;

/**
 * This editor factory provides editors for local configuration elements.
 * Local configuration elements will be placed in the configuration editor.
 *
 */
public class ConfigurationEditorFactory implements IConfigurationElementEditorFactory {

	public AbstractConfigurationElementEditor createElementEditor(String elementId, String editorTitle) {
		// Matching uses String.equals on elementId, so it is exact and case-sensitive. A null
		// elementId throws NullPointerException rather than returning null.
		if (elementId.equals("com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement")) //$NON-NLS-1$
			return new IBMiCompoundDependencyBuildConfigurationEditor(elementId, editorTitle);
		else if (elementId.equals("com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement")) //$NON-NLS-1$
			return new ZosCompoundDependencyBuildConfigurationEditor(elementId, editorTitle);
		else if (elementId.equals("com.ibm.team.enterprise.build.common.IFileAgentJazzScmConfigurationElement")) //$NON-NLS-1$
			return new FileAgentJazzScmConfigurationEditor(elementId, editorTitle);
		else if (elementId.equals("com.ibm.team.enterprise.build.common.IOutputPublishingConfigurationElement")) //$NON-NLS-1$
			return new OutputPublishingConfigurationEditor(elementId, editorTitle);
		else if (elementId.equals("com.ibm.team.enterprise.build.common.IEnterpriseGatewayConfigurationElement")) //$NON-NLS-1$
			return new EnterpriseGatewayConfigurationEditor(elementId, editorTitle);
		// Reached for any id not in the five above. Null means this factory offers no editor for
		// that element.
		return null;
	}

}
