/*
 * Supplies the text and image for each cell of a table of IBuildEngine rows. The columns are the
 * engine id, a short engine-type code, and the general-purpose and dedicated flags read from the
 * orchestrator configuration element; any other element or column index yields null.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.common.helper.BuildEngineHelper;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class OrchestratorEngineLabelProvider extends LabelProvider implements ITableLabelProvider {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		// Only column 0 gets an image; the other cases return null explicitly, which is the same
		// result as falling through to the end.
		if (element instanceof IBuildEngine) {
			switch (columnIndex) {
			case 0:
				return SmpeUIPlugin.getImage("icons/obj16/build_engine_obj.gif"); //$NON-NLS-1$
			case 1:
				return null; // type
			case 2:
				return null; // general
			case 3:
				return null; // dedicated
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof IBuildEngine) {
			IBuildEngine buildEngine = (IBuildEngine) element;
			// Fetched once before the switch, even for columns that never use it; it is null when
			// the engine has no such element.
			IBuildConfigurationElement configElement = buildEngine
					.getConfigurationElement("com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement"); //$NON-NLS-1$
			switch (columnIndex) {
			case 0:
				return buildEngine.getId();
			case 1:
				// The checks run in order and the first match wins; an engine matching none of
				// them is reported as JBE.
				if (BuildEngineHelper.isBuildAgentEngine(buildEngine)) {
					return "RBA";
				} else if (BuildEngineHelper.isBrinoNixEngine(buildEngine)) {
					return "RBF";
				} else if (BuildEngineHelper.isHudsonEngine(buildEngine)) {
					return "HDN";
				} else {
					return "JBE";
				}
			case 2:
				// General purpose engine?
				if (configElement != null) {
					IConfigurationProperty property = configElement
							.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.engine.general"); //$NON-NLS-1$
					if (property != null) {
						// Re-parsing normalizes the stored value: "TRUE" becomes "true", and any
						// other string, such as "yes", becomes "false".
						return Boolean.toString(Boolean.parseBoolean(property
								.getValue()));
					}
				}
				// Returns null rather than "false" when the element or property is absent, so the
				// cell stays empty.
				return null;
			case 3:
				// Dedicated engine?
				if (configElement != null) {
					IConfigurationProperty property = configElement
							.getConfigurationProperty("team.enterprise.smpe.build.orchestrator.engine.dedicated"); //$NON-NLS-1$
					if (property != null) {
						return Boolean.toString(Boolean.parseBoolean(property
								.getValue()));
					}
				}
				return null;
			}
		}
		return null;
	}
}
