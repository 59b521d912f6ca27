/*
 * Serves the attributes of one file contribution on a build result as OSLC child resources. The
 * four-argument getChildResource fetches the build result named by the "resultId" path variable,
 * then loads its contributions item and picks the contribution whose internal UUID matches the
 * path variable named by pathId. It then maps the requested attribute's public identifier to a
 * value: the stored file name, a formatted byte length, the content type, or a download URL built
 * from repositoryUrl. Each lookup fetches the build result from the repository again, so a
 * fileContent request fetches it twice. The two-argument overload yields nothing.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.common.model.BuildResultContributions;
import com.ibm.team.build.internal.common.model.IBuildResultContributionsHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.internal.oslc.mappings.IAttributeDescriptor;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IAttributeResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;

public class FileContributionResource extends AbstractBuildResultContributionResource {
	/**
	 * Name of the path variable that holds the build result UUID; getBuildResult reads it.
	 */
	private static final String VAR_BUILD_RESULT_ID = "resultId";
	/**
	 * Prefix of the fileContent URL. No separator is inserted after it, so it must end with a
	 * slash. It goes through String.valueOf, so a null value becomes the text "null".
	 */
	private final String repositoryUrl;


	public FileContributionResource(ResourceContext context, String type, String repositoryUrl) {
		super(context, type);
		this.repositoryUrl = repositoryUrl;
	}

	/**
	 * Expects pathId to name a path variable holding the UUID of a contribution that exists on the
	 * build result. It returns null when the attribute identifier is not one of the four handled
	 * here, or when the chosen value is null.
	 */
	public IResource getChildResource(IAttributeResource attributeResource, RequestParameters parameters, String pathId,
			IRepositoryItemService fRepositoryItemService) throws TeamRepositoryException, BadRequestException
	{
		BuildResultContribution buildResultContribution = createItemHandle(pathId, fRepositoryItemService);
		IAttributeDescriptor attribute = attributeResource.getDescriptor();

		Object value = null;

		// Identifiers are compared exactly and case-sensitively, so "FileName" matches no branch
		// and leads to a null result.
		if(attribute.getPublicIdentifier().equals("fileName"))
		{
			value = buildResultContribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
		}
		else if(attribute.getPublicIdentifier().equals("fileSize"))
		{
			// A contribution without content data gets no fileSize. The raw length is bound into a
			// localized message pattern, so the value is a formatted string rather than a number.
			IContent content = buildResultContribution.getExtendedContributionData();
			if(content != null)
			{
				value = NLS.bind(com.ibm.team.build.internal.service.Messages.getClientString("FileContributionResource_0"), buildResultContribution.getExtendedContributionData().getRawLength()); //$NON-NLS-1$
			}
		}
		else if(attribute.getPublicIdentifier().equals("mediaType"))
		{
			if(buildResultContribution.getExtendedContributionData() != null)
			{
				value = buildResultContribution.getExtendedContributionData().getContentType();
			}
		}
		else if(attribute.getPublicIdentifier().equals("fileContent"))
		{
			// The value is a URL pointing at the file, not the file's bytes.
			value = getContributionFileName(fRepositoryItemService, buildResultContribution);
		}

		if (value != null) {
			return getResource(attribute.getPublicIdentifier(), attribute.getAttributeType(), value);
		}
		return null;
	}

	/**
	 * Child resources are only produced by the overload that takes a path id; this one always
	 * returns null.
	 */
	@Override
	public IResource getChildResource(IAttributeResource attribute, RequestParameters parameters)
			throws TeamRepositoryException, BadRequestException {
		return null;
	}

	/**
	 * With repositoryUrl R ending in "/", result UUID A, contribution UUID B and file name
	 * "log.txt", this gives R + "resource/virtual/build/result/A/contribution/B/log.txt". The file
	 * name is appended as stored, without encoding.
	 */
	private Object getContributionFileName(IRepositoryItemService fRepositoryItemService,
			BuildResultContribution buildResultArtifact) throws TeamRepositoryException {
		String fileName = buildResultArtifact.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
		BuildResult result = getBuildResult(VAR_BUILD_RESULT_ID, fRepositoryItemService);
		Object value = new StringBuilder(String.valueOf(repositoryUrl))
			.append("resource/virtual/build/result/") //$NON-NLS-1$
			.append(result.getItemId().getUuidValue())
			.append("/contribution/") //$NON-NLS-1$
			.append(buildResultArtifact.getInternalId().getUuidValue())
			.append("/") //$NON-NLS-1$
			.append(fileName).toString();
		return value;
	}

	/**
	 * Despite the name, this returns the full contribution object from the contributions item, not
	 * a handle. It returns null if no contribution's UUID matches.
	 */
	private BuildResultContribution createItemHandle(String pathId, IRepositoryItemService fRepositoryItemService) throws TeamRepositoryException
	{
		BuildResult result = getBuildResult(VAR_BUILD_RESULT_ID, fRepositoryItemService);
		
		IBuildResultContributionsHandle contributionsHandle = result.getBuildResultContributions();
		// The contributions live in a separate item referenced by the result, so a second COMPLETE
		// fetch is needed to read the list.
		BuildResultContributions conributions =  (BuildResultContributions) fRepositoryItemService.fetchItem(contributionsHandle, com.ibm.team.repository.service.IRepositoryItemService.COMPLETE);
		
		// pathId is the name of a path variable, not the contribution id itself.
		String resultArtifactId= getContext().getPathVariable(pathId);
		
		for (Object object : conributions.getContributions()) {
			BuildResultContribution contribution = (BuildResultContribution)object;
			// UUID strings are compared exactly. The first match is returned.
			if(contribution.getInternalId().getUuidValue().equals(resultArtifactId))
			{
				return contribution;
			}
		}

		return null;

	}
	
	/**
	 * Parses the UUID string bound to pathVariable into a build result handle and fetches the
	 * complete item.
	 */
	private BuildResult getBuildResult(String pathVariable, IRepositoryItemService repositoryItemService)
			throws TeamRepositoryException {
		BuildResult result = null;

		String resultId = this.getContext().getPathVariable(pathVariable);
		IBuildResultHandle buildResultHandle = (IBuildResultHandle)IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(resultId), null);
		result = (BuildResult)repositoryItemService.fetchItem(buildResultHandle, com.ibm.team.repository.service.IRepositoryItemService.COMPLETE);
		return result;
	}
}
