/*
 * Reads per-build-definition settings from the advisor configuration and writes two build map
 * flags onto the operation data before the build. The build definition's UUID selects a matching
 * buildDefinition element; if none matches, the element marked as default is used instead. That
 * element's children named checkBuildMapForSourceOnly and ignoreBuildMapValidation supply boolean
 * values. These are stored only when the operation data is a
 * RequireWorkItemStatesProcessDataParameter. Nothing is added to the collector; the advisor only
 * prepares the data.
 */
package com.ibm.team.enterprise.internal.process.advisors;

import com.ibm.team.enterprise.internal.process.common.RequireWorkItemStatesProcessDataParameter;
import com.ibm.team.enterprise.common.common.process.IAdditionalProcessDataParameter;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import org.eclipse.core.runtime.IProgressMonitor;

public class RequireBuildMapCheckAdvisor extends AbstractService implements IOperationAdvisor {

	// Configuration tags
	private final String TAG_CHECK_BUILD_MAP_SOURCE_ONLY = "checkBuildMapForSourceOnly"; //$NON-NLS-1$
	private final String TAG_IGNORE_BUILD_MAP_VALIDATION = "ignoreBuildMapValidation"; //$NON-NLS-1$

	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration,
			IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {

		IAdditionalProcessDataParameter param = (IAdditionalProcessDataParameter) operation.getOperationData();
		if (param == null) {
			return;
		}
		// When the parameter says preconditions should not run, this returns early and leaves the
		// build map flags on the data untouched.
		if(!param.canRunPreconditions()) {
			return;
		}
		String buildUUID = param.getBuildDefinition().getItemId().getUuidValue();

		IProcessConfigurationElement requireWorkItemStatesElement = advisorConfiguration.getChildren()[0];
		IProcessConfigurationElement[] buildDefinitionElements = requireWorkItemStatesElement.getChildren();

		IProcessConfigurationElement buildDefinitionElement = getConfiguration(buildUUID, buildDefinitionElements);
		// Both flags stay false unless a matching child element is present. Boolean.parseBoolean
		// turns any value other than a case-insensitive "true", including a missing attribute,
		// into false.
		boolean checkBuildMap = false;
		boolean reportValidationFailure = false;

		IProcessConfigurationElement checkNode = null;
		if (buildDefinitionElement == null) {
			buildDefinitionElement = getDefaultConfiguration(buildDefinitionElements);
		}
		// If the same tag appears more than once, the last occurrence wins, because each match
		// overwrites the flag.
		for (int i = 0; i < buildDefinitionElement.getChildren().length; i++) {
			checkNode = buildDefinitionElement.getChildren()[i];
			if (checkNode != null) {
				if (TAG_CHECK_BUILD_MAP_SOURCE_ONLY.equals(checkNode.getName())) {
					checkBuildMap =  Boolean.parseBoolean(checkNode.getAttribute("value")); //$NON-NLS-1$
				} else if (TAG_IGNORE_BUILD_MAP_VALIDATION.equals(checkNode.getName())) {
					reportValidationFailure =  Boolean.parseBoolean(checkNode.getAttribute("value")); //$NON-NLS-1$
				}
			}

		}

		if (operation.getOperationData() != null && operation.getOperationData() instanceof RequireWorkItemStatesProcessDataParameter) {
			RequireWorkItemStatesProcessDataParameter data = (RequireWorkItemStatesProcessDataParameter) operation.getOperationData();
			data.setCheckBuildMap(checkBuildMap);
			data.setReportBuildMapValidationFailure(reportValidationFailure);
		}
	}

	/**
	 * Returns the first buildDefinition element that has no default attribute and whose uuid
	 * attribute equals the build's UUID, or null when none does; elements with other names are
	 * skipped.
	 */
	private IProcessConfigurationElement getConfiguration(String buildUUID,
			IProcessConfigurationElement[] buildDefinitionElements) {
		for (IProcessConfigurationElement buildDefinitionElement : buildDefinitionElements) {
			if (!buildDefinitionElement.getName().equals("buildDefinition")) { //$NON-NLS-1$
				continue;
			}
			if (buildDefinitionElement.getAttribute("default") == null && buildDefinitionElement.getAttribute("uuid").equals(buildUUID)) { //$NON-NLS-1$ //$NON-NLS-2$
				return buildDefinitionElement;
			}
		}
		return null;
	}

	private IProcessConfigurationElement getDefaultConfiguration(
			IProcessConfigurationElement[] buildDefinitionElements) {
		for (IProcessConfigurationElement buildDefinitionElement : buildDefinitionElements) {
			if (isDefaultConfiguration(buildDefinitionElement)) {
				return buildDefinitionElement;
			}
		}
		return null;
	}

	/**
	 * An element counts as the default when it is named buildDefinition and has a default
	 * attribute with any value, even "false".
	 */
	private boolean isDefaultConfiguration(IProcessConfigurationElement buildDefinitionElement) {
		if (!buildDefinitionElement.getName().equals("buildDefinition")) { //$NON-NLS-1$
			return false;
		}

		if (buildDefinitionElement.getAttribute("default") != null) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

}
