/*
 * Advisor that, when the operation data is a build request, reads an optional "maximumBuilds"
 * limit from the "allow" children of its configuration and reports a problem if the requested
 * build definition already has at least that many builds that are not started or in progress. run
 * resets the instance fields, parses the configuration into them and then compares them with the
 * count from the server query. A limit that is not a number is reported to the collector as
 * exception info instead of being thrown.
 */
package com.ibm.team.build.internal.service.process.advisor;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IServerQueryService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class CheckNumberOfBuildsAdvisor extends AbstractService implements IOperationAdvisor {

	public static final String ATTRIBUTE_BUILDS = "maximumBuilds"; //$NON-NLS-1$

	public static final String ELEMENT_ALLOW = "allow"; //$NON-NLS-1$

	/**
	 * Without a configured limit this stays at Integer.MAX_VALUE, so the check fires only if the
	 * count reaches that value.
	 */
	private int fNumBuilds = Integer.MAX_VALUE;
	/**
	 * Raw attribute text, kept so the NumberFormatException message can quote the value that
	 * failed to parse.
	 */
	private String fBuildsAttribute = null;

	@Override
	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration,
			IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {

		// The fields persist on the service instance between runs, so they are reset first;
		// otherwise a limit from an earlier configuration would carry over.
		initialize();

		if (operation.getOperationData() instanceof IBuildRequestParams) {

			IBuildRequestParams requestParams = (IBuildRequestParams) operation.getOperationData();
			IBuildDefinitionHandle buildDefinitionHandle = requestParams.getBuildDefinition();

			try {
				processAdvisorConfiguration(advisorConfiguration);

				int numberOfBuilds = getBuildCount(buildDefinitionHandle);
				// Example: maximumBuilds="3" with 3 builds not started or in progress gives 3 >=
				// 3, so a problem is added for the new request; with 2 existing builds nothing is
				// reported.
				if (numberOfBuilds >= fNumBuilds) {
					String message = NLS.bind(Messages.getClientString("CheckNumberOfBuildsAdvisor.0"), //$NON-NLS-1$
							fNumBuilds);
					IAdvisorInfo buildDefinitionProblem = collector.createProblemInfo(
							Messages.getClientString("CheckNumberOfBuildsAdvisor.1"), //$NON-NLS-1$
							message, getClass().getName());
					collector.addInfo(buildDefinitionProblem);
				}

			} catch (NumberFormatException e) {
				// The exception info names the operation and the attribute text, which was already
				// stored before parseInt threw.
				String format = Messages.getClientString("CheckNumberOfBuildsAdvisor.2");//$NON-NLS-1$
				String message = NLS.bind(format, operation.getOperationIdentifier(), fBuildsAttribute);
				IAdvisorInfo advisorInfo = collector.createExceptionInfo(message, e);
				collector.addInfo(advisorInfo);
			}
		}
	}

	private void processAdvisorConfiguration(IProcessConfigurationElement advisorConfiguration)
			throws NumberFormatException {
		IProcessConfigurationElement[] children = advisorConfiguration.getChildren();

		for (int i = 0; i < children.length; i++) {
			IProcessConfigurationElement child = children[i];
			// If several "allow" elements carry the attribute, the last one wins; an element
			// without it leaves the earlier value in place.
			if (child.getName().equals(ELEMENT_ALLOW)) {
				fBuildsAttribute = child.getAttribute(ATTRIBUTE_BUILDS);
				if (fBuildsAttribute != null) {
					// Non-numeric text throws NumberFormatException here, which run catches.
					fNumBuilds = Integer.parseInt(fBuildsAttribute);
				}
			}
		}
	}

	// Counts the builds of the definition that are not started or still in progress.
	private int getBuildCount(IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {

		IServerQueryService queryService = (IServerQueryService) this.getService(IServerQueryService.class);
		BaseBuildResultQueryModel.BuildResultQueryModel buildResultModel = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(buildResultModel);

		// The definition is a query argument bound in order from the Object array passed to
		// queryData below.
		IPredicate buildDefinitionPredicate = buildResultModel.buildDefinition()._eq(query.newItemHandleArg());
		IPredicate buildState = buildResultModel.buildState()
				._in(new String[] { BuildState.NOT_STARTED.name(), BuildState.IN_PROGRESS.name() });

		query.filter(buildDefinitionPredicate._and(buildState));
		// Selecting only the count yields a single row whose first column holds the number.
		query.select(query.count());
		IDataQueryResult queryResult = queryService.queryData(query, new Object[] { buildDefinitionHandle });
		try {
			IDataRow row = queryResult.nextDataRow();
			int sum = row.getInt(0);
			return sum;
		} finally {
			// Closing in finally releases the result even if reading the row throws.
			queryResult.close();
		}
	}

	private void initialize() {
		fNumBuilds = Integer.MAX_VALUE;

		fBuildsAttribute = null;
	}

}
