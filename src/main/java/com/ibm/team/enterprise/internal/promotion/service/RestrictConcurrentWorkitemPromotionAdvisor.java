/*
 * Checks a work-item promotion request against other promotions of the same build definition that
 * are not yet finished, and reports conflicts as problems. run reads the request and calls
 * getConcurrentRunningPromotionBuild to find the other running non-preview builds. It then either
 * denies outright when concurrency is off, or compares the requested work items with those each
 * running build has promoted. Build properties come either from a build request's definition
 * properties or from a build.properties artifact, read by getBuildProperties and
 * constructBuildProperties. They are cached per build label in fOldBuildPropertiesMap, so the
 * query step and the overlap check usually read each build only once.
 */
package com.ibm.team.enterprise.internal.promotion.service;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.automation.common.util.PropertyParser;
import com.ibm.team.enterprise.internal.process.common.IRequireWorkItemStatesProcessDataParameter;
import com.ibm.team.enterprise.internal.process.common.RequireWorkItemStatesProcessDataParameter;
import com.ibm.team.enterprise.internal.promotion.service.nls.Messages;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Findings are reported only as problem infos through addErrorMessage; run returns normally on
 * every path except repository errors.
 */
public class RestrictConcurrentWorkitemPromotionAdvisor extends AbstractService implements IOperationAdvisor {
	
	/**
	 * Set on each run before the running-build query, which fetches build results and build
	 * requests through it.
	 */
	private IRepositoryItemService fRepositoryItemService;
	/**
	 * Build properties keyed by build label, filled in getConcurrentRunningPromotionBuild and read
	 * again in run. A label may map to null when its build had no build request and no
	 * build.properties artifact. Recreated at the start of each run, and cleared and set to null
	 * on most early exits after the query.
	 */
	private Map<String, Map<String, String>> fOldBuildPropertiesMap;
	/** {@inheritDoc} */

	public void run(AdvisableOperation operation, IProcessConfigurationElement config,
			IAdvisorInfoCollector advisorInfoCollector,
			IProgressMonitor monitor) throws TeamRepositoryException {
			// A fresh map per call, so properties cached for one request are not reused for the
			// next.
			fOldBuildPropertiesMap = new HashMap<String, Map<String, String>>();
		
			//get the request params from the operation and check for allowConcurrent flag
			Object data = operation.getOperationData();
			if (data == null) {
				getLog().debug("Cannot run RestrictConcurrentWorkitemPromotionAdvisor because the operation data is NULL"); //$NON-NLS-1$
				return;
			}
			
			if (!(data instanceof IRequireWorkItemStatesProcessDataParameter)) {
				getLog().debug("Cannot run RestrictConcurrentWorkitemPromotionAdvisor because the operation data is not an instance of IBuildRequestParams"); //$NON-NLS-1$
				return;
			}
			RequireWorkItemStatesProcessDataParameter workitemPromoteParams = (RequireWorkItemStatesProcessDataParameter) data;
			IBuildDefinitionHandle buildDefineHandle = workitemPromoteParams.getBuildDefinition();
			if (buildDefineHandle == null) return;
			
			
			// Must come before the query below, whose fetchItems and fetchItem calls go through
			// this field.
			fRepositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			
			//check if there is another in-progress promotion build
			List<IBuildResult> anotherBuildResults=getConcurrentRunningPromotionBuild(buildDefineHandle);
			// With no other running non-preview build of this definition nothing can conflict, so
			// no problem is reported.
			if (anotherBuildResults==null||anotherBuildResults.isEmpty()) {
				System.out.println("There are no running builds!");
				getLog().debug("There is no promotion in progress status and no need to run RestrictConcurrentWorkitemPromotionAdvisor.");
				fOldBuildPropertiesMap.clear();
				fOldBuildPropertiesMap=null;
				return;
			}
			
			//deny the request if concurrent promotion is not allowed
			boolean allowConcurrent = workitemPromoteParams.isAllowConcurrent();
			// When concurrency is off, any single running build is enough to deny, whatever work
			// items it holds.
			if (allowConcurrent==false) {
				addErrorMessage(advisorInfoCollector,"Concurrent Promotion Denied","The allow concurrent property is false and there is already a in-progress promotion.");
				getLog().debug("Cannot run RestrictConcurrentWorkitemPromotionAdvisor because the promotion request does not allow the concurrent promotion.");
				fOldBuildPropertiesMap.clear();
				fOldBuildPropertiesMap=null;
				return;
			}
			IWorkItemHandle[] workItmes = workitemPromoteParams.getWorkItems();
			
			//check if the requested promoted workitems are overlapped
			if (workItmes !=null && workItmes.length>0){
				//get current workitem ids
				Set<String> oldWorkitemSets = new HashSet<String>();
				// Gathers the UUIDs of every work item promoted by every running build into one
				// set. Properties are normally cached from the query step, so the reload below
				// runs only when the cache holds null for the label.
				for (IBuildResult anotherBuildResult :  anotherBuildResults){
					String buildLabel=anotherBuildResult.getLabel();
					Map<String,String> buildPropertiesMap=fOldBuildPropertiesMap.get(buildLabel);
					if (buildPropertiesMap==null) {
						try {
							// Reloads from the build.properties artifact. If that is still
							// missing, the map stays null, is cached as null, and this build adds
							// no UUIDs.
							buildPropertiesMap=constructBuildProperties(getBuildProperties(anotherBuildResult));
						}catch (IOException e) {
							String msg = e.getLocalizedMessage();
							if (msg == null || msg.isEmpty()) {
								// Falls back to the stack trace so the reported problem never has
								// an empty description.
								msg = Arrays.toString(e.getStackTrace());
							}
							addErrorMessage(advisorInfoCollector,Messages.RestrictConcurrentWorkitemPromotionAdvisor_ERROR_SUMMARY,msg);
							fOldBuildPropertiesMap.clear();
							fOldBuildPropertiesMap=null;
							return;
						}
						fOldBuildPropertiesMap.put(buildLabel, buildPropertiesMap);
					}
					if (buildPropertiesMap!=null) {
						boolean isWorkitemPro=getBooleanPropertyValue(buildPropertiesMap,"team.enterprise.promotion.workitemPromotion");
						// A running build whose properties do not mark it as a work-item promotion
						// (a missing flag counts as false) is reported with the component
						// description. It ends the check before any overlap comparison.
						if (isWorkitemPro==false) {
							addErrorMessage(advisorInfoCollector,Messages.RestrictConcurrentWorkitemPromotionAdvisor_ERROR_SUMMARY,Messages.RestrictConcurrentWorkitemPromotionAdvisor_ERROR_DESCRIPTION_COMPONENT);
							fOldBuildPropertiesMap.clear();
							fOldBuildPropertiesMap=null;
							return;
						}
						String oldWorkitems = buildPropertiesMap.get("team.enterprise.promotion.promotedWorkitems");
						// The parser turns the stored property text into UUID strings, which are
						// compared below with each requested handle's UUID value.
						Set<String> oldWorkitemUUIDs = PropertyParser.toWorkItemUUIDs(oldWorkitems);
						oldWorkitemSets.addAll(oldWorkitemUUIDs);
					}
				}
				// No UUIDs recorded by the running builds means no overlap can be found, so
				// nothing is reported.
				if (oldWorkitemSets.isEmpty()) return;
				
				Set<IWorkItemHandle> sharedWorkitems = new HashSet<IWorkItemHandle>();
				for (IWorkItemHandle workItemHandle : workItmes){
					String worksItemUUID=workItemHandle.getItemId().getUuidValue();
					// Example: requested items A and B against running builds holding B and C puts
					// only B's handle in the shared set.
					if (oldWorkitemSets.contains(worksItemUUID)) sharedWorkitems.add(workItemHandle);
				}
				
				//output errors
				if (sharedWorkitems.size()>0) {
					StringBuilder errorMsg = new StringBuilder();
					// Fetches only the ID and summary of the shared items, the two fields the
					// message uses.
					IItem[] sharedWIs = Utils.getItemsFromRepository(fRepositoryItemService, sharedWorkitems.toArray(new IWorkItemHandle[sharedWorkitems.size()]), new String[] { IWorkItem.ID_PROPERTY, IWorkItem.SUMMARY_PROPERTY });
					if(sharedWIs != null && sharedWIs.length > 0) {
						String enter = System.getProperty("line.separator"); //$NON-NLS-1$
						for(int i = 0; i < sharedWIs.length; i++) {		
							IWorkItem sharedWI = (IWorkItem) sharedWIs[i];
							errorMsg.append(sharedWI.getId()).append(':').append(sharedWI.getHTMLSummary().getPlainText());
							//Don't add line separator for the last workitem 
							if(i < sharedWIs.length - 1) {
								errorMsg.append(enter);
							}
						}
						// One problem lists all shared items together rather than one problem per
						// item.
						addErrorMessage(advisorInfoCollector,Messages.RestrictConcurrentWorkitemPromotionAdvisor_ERROR_SUMMARY, NLS.bind(Messages.RestrictConcurrentWorkitemPromotionAdvisor_ERROR_DESCRIPTION, errorMsg.toString(), new Object[0]));
					}
				}
			}
		
		return;
	}
	
	/**
	 * Wraps the summary and description in a problem info tagged with this class's name and adds
	 * it to the collector.
	 */
	private void addErrorMessage(IAdvisorInfoCollector advisorInfoCollector, String summary, String errorMessage) {
		advisorInfoCollector.addInfo(advisorInfoCollector.createProblemInfo(summary, errorMessage, this
				.getClass().getName()));
	}
	
	/**
	 * Query the not started and in-progress builds of the given build definition, excluding preview builds.
	 * @param buildDefinitionHandle
	 * @return     the running non-preview build results of the build definition.
	 * @throws TeamRepositoryException
	 */
	private List<IBuildResult> getConcurrentRunningPromotionBuild(IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException{
		IBaseBuildResultQueryModel.IBuildResultQueryModel buildResultQueryModel=IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
		IItemQuery query=(IItemQuery)IItemQuery.FACTORY.newInstance(buildResultQueryModel);
		IPredicate isBuildDefinitionEqual =buildResultQueryModel.buildDefinition().itemId()._eq(query.newUUIDArg());
		// Only builds not yet started or still running count as concurrent; finished builds are
		// left out whatever their result.
		String[] statesArray={BuildState.NOT_STARTED.name(),BuildState.IN_PROGRESS.name()};
		IPredicate buildStatus=buildResultQueryModel.buildState()._in(statesArray);
		query.filter(isBuildDefinitionEqual._and(buildStatus));
		// Newest start time first; this order carries into the returned list.
		query.orderByDsc(buildResultQueryModel.buildStartTime());
		final int pageSize = 10;
		IQueryService queryService=(IQueryService)getService(IQueryService.class);
		Object[] queryParameters={buildDefinitionHandle.getItemId()};
		// The definition's UUID fills the single UUID argument created for the filter.
		IItemQueryPage queryPage=queryService.queryItems(query, queryParameters, pageSize);
		List<IBuildResult> buildResults=new ArrayList<IBuildResult>();
		try {
			while (queryPage.getSize() > 0) {
			IItem[] items=fRepositoryItemService.fetchItems(queryPage.handlesAsArray(), IRepositoryItemService.COMPLETE);
			for (IItem item:items){
				IBuildResult buildResult=(IBuildResult) item;
				List<?> buildRequestHandles=buildResult.getBuildRequests();
				String buildLabel=buildResult.getLabel();
				Map<String,String> buildPropertiesMap=fOldBuildPropertiesMap.get(buildLabel);
				// A build with a request takes its properties from the first request's build
				// definition properties; one without takes them from its build.properties
				// artifact.
				if (buildRequestHandles.size()>0) {
					IBuildRequest buildRequest=(IBuildRequest) fRepositoryItemService.fetchItem((IBuildRequestHandle)buildRequestHandles.get(0), IRepositoryItemService.COMPLETE);
					if (buildPropertiesMap==null) {
						buildPropertiesMap=buildRequest.getBuildDefinitionProperties();
						fOldBuildPropertiesMap.put(buildLabel, buildPropertiesMap);
					}
					String isPreviewBuildValue=buildPropertiesMap.get("teamz.build.dependency.previewBuild");
					// parseBoolean is true only for "true" in any case, so a missing value means
					// the build is not a preview and is kept.
					boolean isPreviewBuild=Boolean.parseBoolean(isPreviewBuildValue);
					if (!isPreviewBuild) buildResults.add(buildResult);
				}else{
					if (buildPropertiesMap==null) {
						Properties properties=getBuildProperties(buildResult);
						buildPropertiesMap=constructBuildProperties(properties);
						fOldBuildPropertiesMap.put(buildLabel, buildPropertiesMap);
					}
					// A null map, from a build without the artifact, also reads as false, so such
					// a build is kept.
					boolean isPreviewBuild=getBooleanPropertyValue(buildPropertiesMap,"teamz.build.dependency.previewBuild");
					if (!isPreviewBuild) buildResults.add(buildResult);
				}
			}
			// Stops after the last page; otherwise the next page is fetched with the query token
			// and the next start position, 10 items at a time.
			if (!queryPage.hasNext())break;
			queryPage=(IItemQueryPage) queryService.fetchPage(queryPage.getToken(), queryPage.getNextStartPosition(), pageSize);
		}
		}catch (IOException e) {
			// An IOException from reading artifact content is rethrown as a repository exception,
			// so callers deal with one exception type.
			throw new TeamRepositoryException(e);
		}
		return buildResults;
	}
	
	/**
	 *      Get the build properties from the build result.
	 * @param buildResultHandle
	 * @return    the build properties
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
	private Properties getBuildProperties(IBuildResultHandle buildResultHandle) throws TeamRepositoryException, IOException{
		IInternalTeamBuildService buildService = (IInternalTeamBuildService) getService(IInternalTeamBuildService.class);	
		// Only extended artifact contributions are requested; the first one whose file name
		// property is build.properties is read.
		IBuildResultContribution[] buildResultContributions =buildService.getBuildResultContributions(buildResultHandle, new String[] {IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID});
		for (IBuildResultContribution buildResultContribution : buildResultContributions){
			if ("build.properties".equals(buildResultContribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME))) {
				IContent content=buildResultContribution.getExtendedContributionData();
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				IContentService contentService=(IContentService)getService(IContentService.class);
				contentService.retrieveContent(content, baos);
				Properties properties = new Properties();
				// Properties.load on a byte stream reads ISO 8859-1 text in the standard key=value
				// format.
				properties.load(new ByteArrayInputStream(baos.toByteArray()));
				baos.close();
				return properties;
			}
		}
		// Null when no such artifact exists; callers treat that as having no properties.
		return null;
	}
	
	
	/**
	 * Construct the build properties into a map.
	 * @param properties
	 * @return   the Map structure for build properties.
	 */
	private Map<String,String> constructBuildProperties(Properties properties){
		Map<String,String> result=null;
		// Null stays null, so callers can tell "no properties" apart from "empty properties".
		if (properties==null) return result;
		result=new HashMap<String,String>();
		Set<Object> keys=properties.keySet();
		for (Object key:keys) {
			Object value=properties.get(key);
			// Keys and values are turned into strings with toString.
			result.put(key.toString(),value==null?null:value.toString());
		}
		return result;
	}
	
	/**
	 * Get the boolean value for the given property name from the given map
	 * @param properties
	 * @param name
	 * @return
	 */
	private boolean getBooleanPropertyValue(Map<String,String> properties,String name) {
		boolean result=false;
		// A missing map, empty map, missing or empty name, or absent key all give false.
		if (properties==null||properties.isEmpty()||name==null||name.isEmpty()) return result;
		String resultStr=properties.get(name);
		// Boolean.valueOf ignores case: "TRUE" gives true, while "yes" or "1" gives false.
		result=resultStr==null?false:Boolean.valueOf(resultStr).booleanValue();
		return result;
	}

}
