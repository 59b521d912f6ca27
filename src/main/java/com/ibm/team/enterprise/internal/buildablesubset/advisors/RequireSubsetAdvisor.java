package com.ibm.team.enterprise.internal.buildablesubset.advisors;

import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.buildablesubset.common.process.ProcessConstants;
import com.ibm.team.enterprise.internal.buildablesubset.service.nls.Messages;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Check that there is a Subset used for the build
 *
 */
public class RequireSubsetAdvisor extends AbstractService implements IOperationAdvisor {

	/**
	 * Build problem message ID for the case when an intended problem marker is set
	 */
	private static final String REQUIRE_SUBSET_BUILD_PROBLEM_ID =
			"com.ibm.team.enterprise.buildablesubset.requireSubsetBuild"; //$NON-NLS-1$

	private Log logger = LogFactory.getLog("com.ibm.team.enterprise.buildablesubset"); //$NON-NLS-1$


	@Override
	public void run(AdvisableOperation operation,
			IProcessConfigurationElement advisorConfiguration,
            IAdvisorInfoCollector collector,
            IProgressMonitor monitor) throws TeamRepositoryException {

		Object operationData = operation.getOperationData();
		// Operations that carry no build request parameters are let through, with only a warning
		// logged.
		if (!(operationData instanceof IBuildRequestParams)) {
			logger.warn("RequireSubsetAdvisor: No build parameters received in the request"); //$NON-NLS-1$
			monitor.done();
			return;
		}

		IBuildRequestParams buildRequestParams = (IBuildRequestParams) operationData;

		// Get template ID from build properties
		String templateId = IBuildUtility.getPropertyValue("com.ibm.team.build.internal.template.id", //$NON-NLS-1$
				buildRequestParams.getNewOrModifiedBuildProperties());

		// Only requests built from the dependency build template are checked. Requests from any
		// other template pass without any info being added.
		if (!templateId.equals("") && "com.ibm.team.enterprise.zos.build.dependency.template".equals(templateId)) { //$NON-NLS-1$ //$NON-NLS-2$

			// An advisor with no configuration children lets the operation through instead of
			// failing it.
			if (advisorConfiguration.getChildren().length == 0) {
				logger.warn("RequireSubsetAdvisor: No advisor process configuration specified"); //$NON-NLS-1$
				monitor.done();
				return;
			}

			// Create a RequestValidator object to validate the request based on the advisor configuration
			RequestValidator validator = parseConfiguration(advisorConfiguration);
			// The validator is null when that first child is not named requireSubset, and then no
			// check is made.
			if (validator != null)
				validator.validate(buildRequestParams, collector);
		}
	}

	/**
	 * Parse the advisor configuration and create a RequestValidator object based on the configuration
	 */
	private RequestValidator parseConfiguration(IProcessConfigurationElement advisorConfiguration) {

		// Only the first child element is read, and any further children are ignored.
		IProcessConfigurationElement rootElement = advisorConfiguration.getChildren()[0];
		RequestValidator validator = null;

		if (rootElement.getName().equals("requireSubset")) { //$NON-NLS-1$

			String changedItems = rootElement.getAttribute("request.scope"); //$NON-NLS-1$
			String requestType = rootElement.getAttribute("request.types"); //$NON-NLS-1$

			logger.debug(NLS.bind(Messages.RequireSubsetAdvisor_2, requestType, changedItems));

			validator = new RequestValidator(changedItems, requestType);

			// This child element is optional
			if (rootElement.getChildren().length > 0
					&&	rootElement.getChildren()[0].getName().equals("scope") //$NON-NLS-1$
					&& rootElement.getChildren()[0].getChildren().length > 0) {

				// Only the first child of requireSubset can be the scope, and each of its children
				// contributes its uuid attribute.
				IProcessConfigurationElement[] scopedBuilds = rootElement.getChildren()[0].getChildren();

				for (IProcessConfigurationElement build : scopedBuilds) {

					String buildUuid = build.getAttribute("uuid"); //$NON-NLS-1$
					validator.addAllowedBuild(buildUuid);
					logger.debug(NLS.bind(Messages.RequireSubsetAdvisor_3, buildUuid));
				}
			}
		}

		return validator;
	}

	/**
	 * Inner class to validate the request based on the configuration
	 */
	private class RequestValidator {

		/**
		 * Request type and build scope are separate dimensions, so PERSONAL and INCREMENTAL can
		 * share 1, and TEAM and FULL can share 2. ANY (4) and INVALID (8) sit outside both bits.
		 * For example, with allowed TEAM (2), a personal request gives 1 & 2 = 0, which is not 2,
		 * so it is not checked.
		 */
		private static final int PERSONAL_BUILD = (1 << 0);
		private static final int INCREMENTAL_BUILD = (1 << 0);
		private static final int TEAM_BUILD = (1 << 1);
		private static final int FULL_BUILD = (1 << 1);
		private static final int ANY_VALUE = (1 << 2);
		private static final int INVALID_VALUE = (1 << 3);

		private Set<UUID> allowedBuilds = new HashSet<UUID>();
		private int scopeValue;
		private int allowedRequestTypeValue;

		/**
		 * The loop variables are not read. "personal" or "team" (any case) selects that request
		 * type, and any other text allows both. For scope, "incremental" selects incremental,
		 * "team" selects full, and any other text allows both.
		 */
		public RequestValidator(String scope, String requestType) {

			for (String string : ProcessConstants.ATT_SUBSET_REQTYPES_VALUES) {
				if (requestType.equalsIgnoreCase("personal")) { //$NON-NLS-1$
					allowedRequestTypeValue = PERSONAL_BUILD;
					break;
				} else if (requestType.equalsIgnoreCase("team")) { //$NON-NLS-1$
					allowedRequestTypeValue = TEAM_BUILD;
					break;
				} else {
					// Both personal and team builds allowed
					allowedRequestTypeValue = ANY_VALUE;
				}
			}
			for (String string : ProcessConstants.ATT_SUBSET_SCOPETYPES_VALUES) {
				if (scope.equalsIgnoreCase("incremental")) { //$NON-NLS-1$
					scopeValue = INCREMENTAL_BUILD;
					break;
				} else if (scope.equalsIgnoreCase("team")) { //$NON-NLS-1$
					scopeValue = FULL_BUILD;
					break;
				} else {
					// Both incremental and full builds allowed
					scopeValue = ANY_VALUE;
				}
			}
		}

		public void addAllowedBuild(UUID buildUuid) {
			allowedBuilds.add(buildUuid);
		}

		public void addAllowedBuild(String buildUuid) {
			allowedBuilds.add(UUID.valueOf(buildUuid));
		}

		public void validate(IBuildRequestParams buildRequestParams,
				IAdvisorInfoCollector collector) {

			// Personal requests map to 1 and all others to 2.
			int buildRequestValueType = (buildRequestParams.isPersonalBuild()) ? PERSONAL_BUILD : TEAM_BUILD;

			// Check the build request type - personal build or team build
			if ((allowedRequestTypeValue == ANY_VALUE)
					|| ((buildRequestValueType & allowedRequestTypeValue) == allowedRequestTypeValue)) {

				// Check the build request scope - incremental build or full build
				String changedValue = IBuildUtility.getPropertyValue("team.enterprise.build.ant.buildChangesOnly", //$NON-NLS-1$
						buildRequestParams.getNewOrModifiedBuildProperties());
				// A missing buildChangesOnly property leaves 8 here. 8 & 1 and 8 & 2 are both 0,
				// so such a request passes the scope test only when the scope is ANY.
				int buildScopeValueType = INVALID_VALUE;
				// Boolean.valueOf treats only "true" (any case) as incremental. Any other
				// non-empty text counts as a full build.
				if (!changedValue.equals("")) //$NON-NLS-1$
					buildScopeValueType = (Boolean.valueOf(changedValue)) ?
							INCREMENTAL_BUILD : FULL_BUILD;

				// Each failed filter ends validation silently. The filters only pick which
				// requests must name a subset. Requests outside them never get a problem marker.
				if ((scopeValue == ANY_VALUE)
						|| ((buildScopeValueType & scopeValue) == scopeValue)) {
					// An empty set means every build definition is in scope.
					if (allowedBuilds.isEmpty()
							|| (allowedBuilds.contains(buildRequestParams.getBuildDefinition().getItemId()))) {

						// Finally we check if there is a Subset ID specified in the request
						String subsetId = IBuildUtility.getPropertyValue("team.enterprise.build.ant.buildableSubset", //$NON-NLS-1$
								buildRequestParams.getNewOrModifiedBuildProperties());
						// The problem is reported only when the request names no buildable subset.
						if (subsetId.equals("") || subsetId.isEmpty()) { //$NON-NLS-1$

							// Set a problem marker, we have no buildable subset ID specified
							IAdvisorInfo info = collector.createProblemInfo(
									Messages.RequireSubsetAdvisor_6,
									Messages.RequireSubsetAdvisor_7,
									REQUIRE_SUBSET_BUILD_PROBLEM_ID);
							collector.addInfo(info);
						} else {
							logger.debug(NLS.bind(Messages.RequireSubsetAdvisor_8, subsetId));
						}
					}
				}
			}
		}
	}
}
