/*
 * Supplies the icon and text for a table of orchestrator builds with seven columns. These are the
 * build definition, the included engines, four boolean flags and the definitions this build
 * depends on. Icons appear only in columns 0, 1 and 6, and only when the definition is set or the
 * list is non-empty. The two list columns join ids with ", " in the order the build returns them,
 * and they show nothing for an empty list.
 */
package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.common.IOrchestratorBuild;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class OrchestratorBuildLabelProvider extends LabelProvider implements ITableLabelProvider {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		// Non-build elements and unknown columns fall through to null.
		if (element instanceof IOrchestratorBuild) {
			IOrchestratorBuild orchestratorBuild = (IOrchestratorBuild) element;
			switch (columnIndex) {
			case 0:
				// The icon depends on whether a definition is set, so a row without one shows no
				// image in this column.
				if (orchestratorBuild.getBuildDefinition() != null) {
					return SmpeUIPlugin.getImage("icons/obj16/build.gif"); //$NON-NLS-1$
				} else {
					return null;
				}
			case 1:
				if (Verification.isNonEmpty(orchestratorBuild.getBuildEngines())) {
					return SmpeUIPlugin.getImage("icons/obj16/build_engine_obj.gif"); //$NON-NLS-1$
				} else {
					return null;
				}
			case 2:
				return null; // primary
			case 3:
				return null; // secondary
			case 4:
				return null; // dependent
			case 5:
				return null; // housekeeping
			case 6:
				if (Verification.isNonEmpty(orchestratorBuild.getDependsOn())) {
					return SmpeUIPlugin.getImage("icons/obj16/build.gif"); //$NON-NLS-1$
				} else {
					return null;
				}
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof IOrchestratorBuild) {
			IOrchestratorBuild orchestratorBuild = (IOrchestratorBuild) element;
			switch (columnIndex) {
			case 0:
				return orchestratorBuild.getBuildDefinition().getId();
			case 1:
				// A null or empty engine list gives null, leaving the cell blank rather than
				// showing an empty string.
				if (Verification.isNonEmpty(orchestratorBuild.getBuildEngines())) {
					StringBuilder builder = new StringBuilder();
					// Build engine includes
					{
						// The separator starts empty and becomes ", " after the first id, so
						// engines a, b and c join as "a, b, c" with no leading or trailing comma.
						String comma = ""; //$NON-NLS-1$
						for (IBuildEngine includedBuildEngine : orchestratorBuild.getBuildEngines()) {
							builder.append(comma).append(includedBuildEngine.getId());
							comma = ", "; //$NON-NLS-1$
						}
					}
					return builder.toString();
				} else {
					return null;
				}
			case 2:
				// The four flag columns always produce "true" or "false", never a blank cell.
				return Boolean.toString(orchestratorBuild.isPrimary());
			case 3:
				return Boolean.toString(orchestratorBuild.isSecondary());
			case 4:
				return Boolean.toString(orchestratorBuild.isDependent());
			case 5:
				return Boolean.toString(orchestratorBuild.isHousekeeping());
			case 6:
				// Joined the same way as the engine column, e.g. dependencies x and y show as "x,
				// y".
				if (Verification.isNonEmpty(orchestratorBuild.getDependsOn())) {
					StringBuilder builder = new StringBuilder();
					// Build definitions this build depends on
					{
						String comma = ""; //$NON-NLS-1$
						for (IBuildDefinition dependentBuildEngine : orchestratorBuild.getDependsOn()) {
							builder.append(comma).append(dependentBuildEngine.getId());
							comma = ", "; //$NON-NLS-1$
						}
					}
					return builder.toString();
				} else {
					return null;
				}
			}
		}
		return null;
	}
}
