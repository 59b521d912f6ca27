package com.ibm.team.enterprise.build.ui.dialogs;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.IPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosPlatformObject;
import com.ibm.team.process.common.IProcessAreaHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * {@link EnterpriseBuildDefinitionSelectionDialog} for dependency build definitions 
 */
@SuppressWarnings("restriction")
public class DependencyBuildDefinitionSelectionDialog extends EnterpriseBuildDefinitionSelectionDialog {

	/**
	 * When this is null, no platform is set and the filter falls back to the dependency-build
	 * template check.
	 */
	Class<? extends IPlatformObject> platform = null;
	private static final String IBMidependencyBuildId = "com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement"; //$NON-NLS-1$
	private static final String zOSdependencyBuildId = "com.ibm.teamz.build.dependency"; //$NON-NLS-1$
	private static final String zOSNewdependencyBuildId = "com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement"; //$NON-NLS-1$
	
	/**
	 * Constructor for this dialog.  ProcessArea is used to provide context on the associated process area for the build definition.
	 * @param parent parent shell
	 * @param isMultiSelectAllowed multi select allowed.
	 * @param processArea the Process Area
	 * @param p the build platform
	 */
	public DependencyBuildDefinitionSelectionDialog(Shell parent, boolean isMultiSelectAllowed, IProcessAreaHandle processArea, Class<? extends IPlatformObject> p) {
		super(parent, isMultiSelectAllowed, processArea);
		platform = p;
	}

	/**
	 * Constructor for this dialog.  ProcessArea is used to provide context on the associated process area for the build definition.
	 * @param parent parent shell
	 * @param isMultiSelectAllowed multi select allowed.
	 * @param processArea the Process Area
	 */
	public DependencyBuildDefinitionSelectionDialog(Shell parent, boolean isMultiSelectAllowed, IProcessAreaHandle processArea) {
		super(parent, isMultiSelectAllowed, processArea);
	}

	/**
	 * Keeps only dependency build definitions for the chosen platform, and drops
	 * non-IBuildDefinition elements. If nothing matches, including for a platform class other than
	 * the two handled, the unfiltered elements are shown instead.
	 */
	@Override
	public void setListElements(Object[] elements) {
		List<IBuildDefinition> buildDefinitions = new ArrayList<IBuildDefinition>();
		boolean isAtLeastOneBuildDefinition = false;
		for (Object element : elements) {
			if(element instanceof IBuildDefinition) {
				IBuildDefinition buildDefinition = (IBuildDefinition)element;
				if (platform == null) {					
					if(isDependencyBuildTemplate(buildDefinition)) {
						buildDefinitions.add(buildDefinition);
					}
				} else if  (platform.equals(IIBMiPlatformObject.class)) {
					if(buildDefinition.getConfigurationElement(IBMidependencyBuildId) != null) {
						buildDefinitions.add(buildDefinition);
					}
				} else if (platform.equals(IZosPlatformObject.class)) {
					// For z/OS, either of the two configuration element ids qualifies a
					// definition.
					if(buildDefinition.getConfigurationElement(zOSdependencyBuildId) != null || buildDefinition.getConfigurationElement(zOSNewdependencyBuildId) != null) {
						buildDefinitions.add(buildDefinition);
					}
				}
			}
		}
		if(buildDefinitions.size() > 0) {
			super.setListElements(buildDefinitions.toArray());
		} else {
			super.setListElements(elements);
		}
	}

	private boolean isDependencyBuildTemplate(IBuildDefinition depBuildDefinition) {				
		// A definition counts if it is either the current or the old kind of dependency build.
		return IBuildUtility.isDependencyBuild(depBuildDefinition) || IBuildUtility.isOldDependencyBuild(depBuildDefinition);
	}
}
