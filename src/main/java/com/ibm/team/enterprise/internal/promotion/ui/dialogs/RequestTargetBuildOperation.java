/*
 * Requests a build of the target build definition and logs the build result that the request
 * creates. The request carries every property of the definition plus one extra
 * "teamz.build.dependency.promotionBuild" property. That property's value is the component list
 * read from the configuration of the promotion build's first request.
 */
package com.ibm.team.enterprise.internal.promotion.ui.dialogs;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.common.model.dto.BuildResultRecord;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class RequestTargetBuildOperation extends AbstractPromoteOperation {

	public RequestTargetBuildOperation(BuildResultRecord buildResultRecord) {
		super(Messages.RequestTargetBuildOperation_Label, buildResultRecord);
	}

	protected void execute(IProgressMonitor monitor) throws TeamRepositoryException {
		
		IBuildDefinition targetBuildDefinition = getTargetBuildDefinition(monitor);
		requestBuild(targetBuildDefinition);
	}
	
	/**
	 * When the definition's origin is not a repository the method does nothing, and every failure
	 * inside is rethrown as a TeamRepositoryException.
	 */
	private void requestBuild(IBuildDefinition buildDefinition) throws TeamRepositoryException {
		
		ITeamRepository repo = (ITeamRepository)buildDefinition.getOrigin();

		if (repo != null) {
			try {
				if (buildDefinition != null)
				{
					// get the properties
					List<IBuildProperty> buildProps = buildDefinition.getProperties();
					
					// get the building records from the promotion build result record.
					// they should have only one based on current conventions
					IBuildProperty[] requestProps;
					// Leaves one extra slot for the promotion property, so a definition with 3
					// properties gives an array of 4 with indices 0 to 2 copied and index 3 filled
					// below.
					requestProps = new IBuildProperty[buildProps.size() + 1];
					int i = 0;
					for (IBuildProperty p: buildProps)
					{
						requestProps[i++] = p;
					}
					IBuildRequest[] promotionBuildRequests = buildResultRecord.getBuildRequests();
					// Only the first build request of the promotion record is read.
					IBuildDefinitionInstance buildDefInstance = promotionBuildRequests[0].getBuildDefinitionInstance();
					IConfigurationProperty componentListProperty = buildDefInstance.getConfigurationElement("com.ibm.team.enterprise.promotion.build").getConfigurationProperty("team.enterprise.promotion.componentList"); //$NON-NLS-1$ //$NON-NLS-2$
					String componentList = componentListProperty.getValue();
					// add on a property for the promotion build
					IBuildProperty promoProp = BuildItemFactory.createBuildProperty();
					promoProp.setName("teamz.build.dependency.promotionBuild"); //$NON-NLS-1$
					promoProp.setValue(componentList);
					requestProps[requestProps.length-1] = promoProp;
					// A NullProgressMonitor is passed here, so the caller's monitor sees no
					// progress from the request.
					IBuildRequest targetBuildRequest = ClientFactory.getTeamBuildRequestClient(repo).requestBuild(buildDefinition, requestProps, true, new NullProgressMonitor());
					IBuildResultHandle buildResultHandle = targetBuildRequest.getBuildResult();						
					// The new result is fetched completely only so that it can be logged.
					IBuildResult buildResult = (IBuildResult) getTeamRepository().itemManager().fetchCompleteItem(buildResultHandle,
							0,
							null);
					log(Messages.PromoteLog_TargetBuildResultInfo, buildResult);
				}
			} catch (Exception e) {
				// Any exception, including runtime ones such as an empty request array, is
				// rethrown carrying only its localized message.
				throw new TeamRepositoryException(e.getLocalizedMessage());
			}	
		}
	}

}
