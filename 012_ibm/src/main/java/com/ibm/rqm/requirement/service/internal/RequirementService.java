/*
 * Creates, finds, moves and deletes requirement items and the links around them. A CALM
 * requirement is created together with a new risk and a link to that risk. An external requirement
 * is built from a requirement helper, and both kinds receive a numeric id on their first save.
 * updateExternalRequirement turns a work item with a prefixed source id into an external
 * requirement, then re-points the work item's test case, test plan and related-artifact links to
 * it. URI lookups check items saved in the current transaction before querying the repository.
 * Deleting a CALM requirement removes its risk links and risk first, and unlinking a test case
 * deletes the requirement once no other links remain. Two static flags, refreshed from service
 * configuration, are shared by every instance.
 */
package com.ibm.rqm.requirement.service.internal;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmLogger;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rqm.common.service.util.TransactionUtils;
import com.ibm.rqm.planning.common.IExecutionElement2;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.service.internal.IIdGeneratorService;
import com.ibm.rqm.planning.service.internal.TestArtifactCommon;
import com.ibm.rqm.requirement.common.IAbstractRequirement;
import com.ibm.rqm.requirement.common.IAbstractRequirementHandle;
import com.ibm.rqm.requirement.common.ICalmRequirement;
import com.ibm.rqm.requirement.common.ICalmRequirementHandle;
import com.ibm.rqm.requirement.common.IExternalRequirement;
import com.ibm.rqm.requirement.common.IExternalRequirementHandle;
import com.ibm.rqm.requirement.common.IRequirementHelper;
import com.ibm.rqm.requirement.common.RequirementUtils;
import com.ibm.rqm.requirement.common.model.StatusTraceType;
import com.ibm.rqm.requirement.common.model.query.BaseAbstractRequirementQueryModel;
import com.ibm.rqm.requirement.common.model.query.BaseCalmRequirementQueryModel;
import com.ibm.rqm.requirement.common.model.query.BaseExternalRequirementQueryModel;
import com.ibm.rqm.requirement.common.service.IRequirementService;
import com.ibm.rqm.requirement.service.internal.rest.Util;
import com.ibm.rqm.requirement.service.rmproxy.util.RMRepository;
import com.ibm.rqm.risk.common.IRisk;
import com.ibm.rqm.risk.common.IRiskHandle;
import com.ibm.rqm.risk.common.service.IRiskService;
import com.ibm.rqm.service.util.StringUtils;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.ILinkFactory;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Extends the test-artifact base class and also implements the id-generator contract, so it
 * supplies the query model and max-id query that id generation works from; save calls the
 * inherited computeId for new items.
 */
public class RequirementService extends TestArtifactCommon implements IRequirementService, IIdGeneratorService {
	
	/**
	 * Tracer under the requirement service category, used for the paired entry and exit traces
	 * around most public methods.
	 */
	private static final ITracer logger = RlmTracer.getTracer(
			"com.ibm.rqm.requirement.service");

	/**
	 * Passed as the source class to every trace and error-log call in this class.
	 */
	private static final Class<RequirementService>		CLAZZ					= RequirementService.class;
	
	/** Work item related artifact link type id */
	private static final String LINKTYPE_REQUIREMENT_ITEM = "com.ibm.team.workitem.linktype.relatedartifact"; //$NON-NLS-1$
	/** Test case validates requirement link type id */
	private static final String LINK_ID_VALIDATES_REQUIREMENT = "com.ibm.rqm.planning.linktype.testcase.validatesRequirement";//$NON-NLS-1$	

	/**
	 * Configuration key read in configurationChanged; its boolean value is mirrored into isEnabled
	 * and pushed to RMRepository as the string custom attribute migration setting.
	 */
	private static final String ENABLED_PROPERTY = "enhableCustomAttributes";//$NON-NLS-1$
	/**
	 * Configuration key read by isSameJtsRequired.
	 */
	private static final String SAME_JTS_REQUIRED_PROPERTY = "requireSameJtsRmProvider";//$NON-NLS-1$

	/**
	 * Static, so the value is shared by all instances; it stays false until configurationChanged
	 * reads a true value and flips it.
	 */
	private static boolean isEnabled = false;
	/**
	 * Static flag exposed through isEnableRiskInfo; like isEnabled it changes only when
	 * configurationChanged sees a non-null value that differs from the current one.
	 */
	private static boolean enableRiskInfo = false;
	/**
	 * Configuration key for enableRiskInfo, read in configurationChanged.
	 */
	private static final String RISK_ENABLED = "enableRisk";//$NON-NLS-1$
	
	/**
	 * Query model used for id generation; it returns the abstract requirement root, the same model
	 * that getMaxIdQuery builds on.
	 */
	public ISingleItemQueryModel getISingleItemQueryModel() {
		return BaseAbstractRequirementQueryModel.AbstractRequirementQueryModel.ROOT;
	}
	
	/**
	 * Looks the distributed operation service up in the service registry on each call rather than
	 * caching it.
	 */
	public IDistributedOperationService getCacheService()
	{
		return getService(IDistributedOperationService.class);
	}

	/**
	 * Builds a data query whose single selected column is the maximum id over abstract
	 * requirements; it carries no filter, so every project area is included.
	 */
	protected IDataQuery getMaxIdQuery() {
        logger.trace(CLAZZ, "getMaxIdQuery", null);
		BaseAbstractRequirementQueryModel.AbstractRequirementQueryModel model = BaseAbstractRequirementQueryModel.AbstractRequirementQueryModel.ROOT;
		// The factory returns a general query type, so the cast is needed before calling select
		// and max.
		IDataQuery query = (IDataQuery) (IDataQuery.FACTORY.newInstance(model));
		query.select(query.max(model.id()));
        logger.trace(CLAZZ, "getMaxIdQuery", null);
		return query;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws TeamRepositoryException
	 */
	@Override
	public ICalmRequirement createCalmRequirment(String calmLink,
			String communityRisk, String riskAssessment, String statusTrace, IProjectAreaHandle projectArea)
			throws TeamRepositoryException {
	    // Saves the requirement before building any reference, because the item reference and risk
	    // link must point at the stored item and its assigned id. statusTrace is upper-cased with
	    // the English locale so that "new", for example, maps to the NEW value under any default
	    // locale. A null statusTrace would fail at that call. Unlike external requirements, empty
	    // risk strings are kept as given here.
	    logger.trace(CLAZZ, "createCalmRequirment",
				Util.paramsToString(new Object[]{calmLink, communityRisk, riskAssessment, statusTrace, projectArea}));
		ILinkService linkService = getService(ILinkService.class);
		IRiskService riskSvc = getService(IRiskService.class);
		
		ICalmRequirement calmReq = (ICalmRequirement) ICalmRequirement.ITEM_TYPE.createItem();
		calmReq.setCalmLink(calmLink);
		calmReq.setRiskAssessment(riskAssessment);
		calmReq.setCommunityRisk(communityRisk);
		calmReq.setProjectArea(projectArea);
		calmReq.setStatusTrace(StatusTraceType.get(statusTrace.toUpperCase(Locale.ENGLISH)));		
		// save assigns a fresh id because the item is new; the returned copy, not calmReq, is used
		// from here on.
		ICalmRequirement savedRequirement = (ICalmRequirement) save(calmReq);

		IItemReference source = IReferenceFactory.INSTANCE.createReferenceToItem(savedRequirement);

		// Create the risk
		IRiskHandle riskHandle = riskSvc.createRisk(true);
		// The risk reference carries the text "Requirement Risk Assessment" as its comment;
		// deleteRisk later finds the risk from the requirement side through this link type.
		IReference target = IReferenceFactory.INSTANCE.createReferenceToItem(riskHandle, "Requirement Risk Assessment");

		// Create the link
		ILink link = ILinkFactory.INSTANCE.createLink("com.ibm.rqm.risk.linkType.requirementToRisk", source, target);
		// Saved inside the current transaction, so the requirement, the risk and this link are
		// written together with the caller's work.
		linkService.saveAuditableLinkInTxn(link);
		logger.trace(CLAZZ, "createCalmRequirment",
				Util.paramsToString(new Object[]{calmLink, communityRisk, riskAssessment, statusTrace, projectArea}));
		return savedRequirement;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IExternalRequirement createExternalRequirment(
			IRequirementHelper reqInfo, String communityRisk,
			String riskAssessment, String statusTrace, IProjectAreaHandle projectArea)
			throws TeamRepositoryException {
	    logger.trace(CLAZZ, "createExternalRequirment",
				Util.paramsToString(new Object[]{reqInfo, communityRisk, riskAssessment, statusTrace, projectArea}));
		// Null or empty risk values default to "0"; for example, riskAssessment "" is stored as
		// "0". No risk item or risk link is created for external requirements.
		IExternalRequirement externalReq = (IExternalRequirement) IExternalRequirement.ITEM_TYPE.createItem();
		externalReq.setRequirementInfo(reqInfo);
		if (riskAssessment == null || riskAssessment.equals("")) //$NON-NLS-1$
			riskAssessment = "0";//$NON-NLS-1$
		externalReq.setRiskAssessment(riskAssessment);
		if (communityRisk == null || communityRisk.equals(""))//$NON-NLS-1$
			communityRisk = "0";//$NON-NLS-1$
		externalReq.setCommunityRisk(communityRisk);
		externalReq.setProjectArea(projectArea);
		// statusTrace is upper-cased with the English locale, so it must not be null, and its text
		// must match a StatusTraceType literal.
		externalReq.setStatusTrace(StatusTraceType.get(statusTrace.toUpperCase(Locale.ENGLISH)));
		
		IExternalRequirement savedRequirement = (IExternalRequirement) save(externalReq);
		logger.trace(CLAZZ, "createExternalRequirment",
				Util.paramsToString(new Object[]{reqInfo, communityRisk, riskAssessment, statusTrace, projectArea}));
		return savedRequirement;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IRequirementHelper createRequirementInfo(String name,
			String srcId, String srcTag, String description, String priority,
			String reviewStatus, String packageInfo, String launchURL, IContributorHandle owner) throws TeamRepositoryException {
	    logger.trace(CLAZZ, "createRequirementInfo",
				Util.paramsToString(new Object[]{name, srcId, srcTag, description, priority, reviewStatus, launchURL, packageInfo, owner}));
		// Builds an unsaved helper. Name, tag, short description and package are cut to the
		// "mediumString" limit, while srcId, launch URL, priority, review status and owner are
		// stored unchanged. The closing trace shows the truncated name and tag but the original
		// description.
		IRequirementHelper reqInfo = (IRequirementHelper) IRequirementHelper.HELPER_TYPE.createHelper();
		name = StringUtils.truncate(name, "mediumString");
		reqInfo.setName(name);
		srcTag = StringUtils.truncate(srcTag, "mediumString");
		reqInfo.setSrcTag(srcTag);
		// The caller's description becomes the helper's short description after truncation; no
		// long description is set here.
		String shortDescription = StringUtils.truncate(description, "mediumString");
		reqInfo.setShortDescription(shortDescription);
		reqInfo.setLaunchURL(launchURL);
		reqInfo.setOwner(owner);
		reqInfo.setPriority(priority);
		reqInfo.setReviewStatus(reviewStatus);
		reqInfo.setRequirementPackage(StringUtils.truncate(packageInfo, "mediumString"));
		reqInfo.setSrcId(srcId);
		logger.trace(CLAZZ, "createRequirementInfo",
				Util.paramsToString(new Object[]{name, srcId, srcTag, description, priority, reviewStatus, launchURL, packageInfo, owner}));
		return reqInfo;
	}

	/**
	 * {@inheritDoc}
	 */
	public IExternalRequirement[] findAllExternalRequirements()
			throws TeamRepositoryException {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IAbstractRequirement[] findAllRequirements()
			throws TeamRepositoryException {
		return null;
	}

	@Override
	public List<IItemHandle> findCalmRequirementsByURIs(String[] uris, IProjectAreaHandle projectArea)
			throws TeamRepositoryException
	{
		// Matches any URI in the array within the given project area and excludes items whose
		// status trace value is 3.
		BaseCalmRequirementQueryModel.CalmRequirementQueryModel model = 
				BaseCalmRequirementQueryModel.CalmRequirementQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IPredicate predicate = model.calmLink()._in(uris)._and(
				model.projectArea()._eq(projectArea))._and(
						model.statusTrace()._eq(3)._not());
		query.filter(predicate);
		// 512 is the page size passed to the query service; getAllItemHandlesForPages gathers the
		// handles from the result page.
		IItemQueryPage page = getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
		List<IItemHandle> results = getAllItemHandlesForPages(page);
		// Returns null rather than an empty list when nothing matches, so callers must check for
		// null.
		if (results != null && results.size() >= 1){
			return results;
		}
		return null;
	}
	

	/**
	 * {@inheritDoc}
	 */
	public List<IItemHandle> findAllCalmRequirements()
			throws TeamRepositoryException {
		// Has no project area filter, so it spans all project areas; only items with status trace
		// value 3 are excluded. It returns null when nothing is found.
		BaseCalmRequirementQueryModel.CalmRequirementQueryModel model = 
			BaseCalmRequirementQueryModel.CalmRequirementQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IPredicate predicate = (model.statusTrace()._eq(3))._not();		
		query.filter(predicate);
		IItemQueryPage page = getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
		List<IItemHandle> results = getAllItemHandlesForPages(page);
		if (results != null && results.size() >= 1){
			return results;
		}
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IAbstractRequirement save(IAbstractRequirement workingCopy)
			throws TeamRepositoryException {
	    // Only new items get an id from computeId; an existing item keeps its id. The item is
	    // stored through TransactionUtils with the repository item service, and the returned saved
	    // item is what createCalmRequirment and createExternalRequirment hand back.
	    logger.trace(CLAZZ, "save", Util.paramsToString(workingCopy));
		// Generate an identifier for the new requirement
		if (workingCopy.isNewItem()) {
			int id = computeId();
			workingCopy.setId(id);
		}
		IAbstractRequirement item = (IAbstractRequirement)TransactionUtils.saveItem(getService(IRepositoryItemService.class), workingCopy);
		logger.trace(CLAZZ, "save", Util.paramsToString(workingCopy));
		return item;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void updateExternalRequirement(IWorkItem requirementWorkitem) throws TeamRepositoryException { 
		logger.trace(CLAZZ, "updateExternalRequirement", Util.paramsToString(requirementWorkitem));
		// Helper fields start as empty strings, so attributes missing from the work item are
		// passed on as "", while the two risk values stay null and later become "0" in
		// createExternalRequirment.
		String name = ""; //$NON-NLS-1$
		String srcId = ""; //$NON-NLS-1$ 
		String tag = ""; //$NON-NLS-1$
		String description = ""; //$NON-NLS-1$
		String priority = ""; //$NON-NLS-1$
		String reviewStatus = ""; //$NON-NLS-1$
		String packageInfo = ""; //$NON-NLS-1$
		String launchURL = ""; //$NON-NLS-1$
		String  statusTrace = ""; //$NON-NLS-1$
		
		IContributorHandle owner = requirementWorkitem.getOwner();
		IProjectAreaHandle projectArea = requirementWorkitem.getProjectArea();
		String riskAssessment = null;
		String communityRisk = null;
		// Becomes false only when the source id attribute has a recognized external prefix;
		// otherwise nothing is created after the loop.
		boolean isLocal = true;

		// Calls go through the service interface obtained from the registry rather than straight
		// to this instance.
		IRequirementService reqService = getService(IRequirementService.class);
		
		IRepositoryItemService repoService = getService(IRepositoryItemService.class);		
		for (Object obj : requirementWorkitem.getCustomAttributes()) {
			IAttributeHandle attributeHandle = (IAttributeHandle) obj;
			// Each custom attribute handle is fetched so its identifier can be compared with the
			// fixed attribute ids below; attributes with other identifiers are ignored.
			IAttribute attribute = (IAttribute) repoService.fetchItem(attributeHandle, null);
			String attId = attribute.getIdentifier();
			Object value = requirementWorkitem.getValue(attribute);
			// A null attribute value stays null instead of becoming the string "null".
			String stringValue = value != null ? value.toString() : null;
			if(attId.equals("com.ibm.team.workitem.workitemType.requirement.statusTrace")) {
				statusTrace = stringValue;
			}else if(attId.equals("com.ibm.team.workitem.workItemType.requirement.shortDescription")){
				// A missing or blank short description falls back to the plain text of the description
				if (stringValue == null) {
					if (requirementWorkitem.getHTMLDescription() != null)
					{
						
						stringValue = requirementWorkitem.getHTMLDescription().getPlainText();
					}
				} else if (stringValue.trim().length() == 0) {
					if (requirementWorkitem.getHTMLDescription() != null)
					{
						
						stringValue = requirementWorkitem.getHTMLDescription().getPlainText();
					}
				}
				// Truncation happens after the fallback, so a plain-text description taken from
				// the HTML description is also cut to medium length. If both values are missing,
				// null is passed on.
				description = StringUtils.truncateMedium(stringValue);
			} else if(attId.equals("com.ibm.team.workitem.workItemType.requirement.riskAssessment")){
			
				riskAssessment = stringValue;
			} else if(attId.equals("com.ibm.team.workitem.workItemType.requirement.communityRisk")){
				communityRisk = stringValue;
				
			} else if(attId.equals("com.ibm.team.workitem.workItemType.requirement.reqSrcId")) {
				// An id without a recognized prefix leaves srcId empty and isLocal true, so the
				// work item is treated as local and skipped.
				if ( isGeneralizedExternalId(stringValue))
				{
					srcId = stringValue;
					isLocal = false;
	
				}
			} else if(attId.equals("com.ibm.team.workitem.workItemType.requirement.tag")) {
				tag = stringValue;
				
			}else if(attId.equals("com.ibm.team.workitem.workItemType.requirement.packageInfo")) {
				packageInfo = StringUtils.truncateMedium(stringValue);
				
			}else if(attId.equals("com.ibm.team.workitem.workItemType.requirement.reviewStatus")) {
				reviewStatus = stringValue;
				
			}else if(attId.equals("com.ibm.team.workitem.workItemType.requirement.launchUrl")) {
				launchURL = stringValue;
				
			}		
		}

		if(!isLocal){
			// The name comes from the plain text of the HTML summary, cut to medium length; this
			// and priority are read only for non-local items.
			name = requirementWorkitem.getHTMLSummary().getPlainText().toString();
			name = StringUtils.truncateMedium(name);
			
			priority = requirementWorkitem.getPriority().toString();			
			// Duplicates are avoided: if an active external requirement with the same rewritten
			// source id already exists in this project area, nothing is created and no links move.
			if (getRequirementBySourceId(srcId, projectArea) == null) {
				IRequirementHelper reqInfo = reqService.createRequirementInfo(name, srcId, tag, description  , priority  , reviewStatus, packageInfo, launchURL, owner);
				IExternalRequirement req =reqService.createExternalRequirment(reqInfo, communityRisk, riskAssessment, statusTrace, projectArea);

				// Test case and test plan links that target the work item are recreated to target
				// the new requirement, and the originals are deleted.
				updateLinks("com.ibm.rqm.requirement.linkType.testCase", requirementWorkitem.getItemHandle(), req.getItemHandle()); 
				updateLinks("com.ibm.rqm.requirement.linkType.testPlan", requirementWorkitem.getItemHandle(), req.getItemHandle()); 
				// Related-artifact links have the work item as their source, so they go through
				// the source-side variant, which makes the requirement the new source.
				updateLinksForReqItem(LINKTYPE_REQUIREMENT_ITEM,requirementWorkitem.getItemHandle(), req.getItemHandle()); 
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * @throws TeamRepositoryException 
	 */
	public void updateCalmRequirement() throws TeamRepositoryException {
		// Reads every validates-requirement link in the repository. For each one it creates a CALM
		// requirement from the link target's URI, with empty risks and status NEW, in the test
		// case's project area, and then links the test case to it. The original links are left in
		// place.
		IRequirementService requirementSrv = (IRequirementService) getService(IRequirementService.class);
		ILinkService linkSvc = getService(ILinkService.class);
		IRepositoryItemService repSrv =  getService(IRepositoryItemService.class);
		
	    String[] linkTypeid = new String[1];
	    linkTypeid[0] = LINK_ID_VALIDATES_REQUIREMENT;
		ILink[]    links = (ILink[]) linkSvc.findAuditableLinksByNames(linkTypeid);

		for(int i = 0 ; i < links.length; i++){
			ILink linkItem = links[i];
			String linkUri = ((IReference)linkItem.getTargetRef()).createURI().toString();
			IItemReference testCaseRef = (IItemReference) linkItem.getSourceRef();
			
			// The link source is fetched and its working copy's handle is fetched again as a test
			// case. The process area is fetched COMPLETE so its project area can be read.
			IItemHandle testCaseHandle = repSrv.fetchItem((IItemHandle) linkItem.getSourceRef().resolve(), null).getWorkingCopy();
			IVersionedTestCase testCase = (IVersionedTestCase)repSrv.fetchItem(testCaseHandle, null);
			
			IProcessArea processArea = (IProcessArea) repSrv.fetchItem(testCase.getProcessArea(), IRepositoryItemService.COMPLETE);
			
			IProjectAreaHandle projectArea = processArea.getProjectArea();
			
			// createCalmRequirment also creates a risk and a requirement-to-risk link for each new
			// requirement.
			ICalmRequirement calmRequirement = requirementSrv.createCalmRequirment(linkUri, "", "", "NEW", projectArea);
			IReference        target = IReferenceFactory.INSTANCE.createReferenceToItem(calmRequirement.getItemHandle(),"");
			ILink link = ILinkFactory.INSTANCE.createLink("com.ibm.rqm.calmrequirement.linkType.testCase", testCaseRef, target);
			
			
			ILinkService linkService = getService(ILinkService.class);
			linkService.saveAuditableLink(link);
		}
	}
	
	/**
	 * Wraps a single link type id in an array and finds auditable links whose target is the given
	 * item.
	 */
	private ILink[] getLinksByTarget(String linkType, IItemHandle targetHandle) throws TeamRepositoryException{
        logger.trace(CLAZZ, "getLinksByTarget", Util.paramsToString(linkType, targetHandle));
		ILinkService linkService = getService(ILinkService.class);
		IItemReference target = IReferenceFactory.INSTANCE.createReferenceToItem(targetHandle);
		ILink[] links =  (ILink[]) linkService.findAuditableLinksByNamesByTarget(new String[]{linkType}, target);
        logger.trace(CLAZZ, "getLinksByTarget", Util.paramsToString(linkType, targetHandle));
		return links;
	}
	
	/**
	 * Source-side counterpart of getLinksByTarget, with the same single-type lookup.
	 */
	private ILink[] getLinksBySource(String linkType, IItemHandle srcHandle) throws TeamRepositoryException{
        logger.trace(CLAZZ, "getLinksBySource", Util.paramsToString(linkType, srcHandle));
		ILinkService linkService = getService(ILinkService.class);
		IItemReference src = IReferenceFactory.INSTANCE.createReferenceToItem(srcHandle);
		ILink[] links =  (ILink[]) linkService.findAuditableLinksByNamesBySource(new String[]{linkType}, src);
        logger.trace(CLAZZ, "getLinksBySource", Util.paramsToString(linkType, srcHandle));
		return links;
	}

	
	/**
	 * For each link of the type whose target is the work item, a link with the same source and the
	 * old source reference's comment is saved to the requirement before the old link is deleted,
	 * so a link exists at every step of the loop.
	 */
	private void updateLinks(String linkType, IItemHandle wiTarget, IItemHandle reqTarget) throws TeamRepositoryException{
		ILink[] links = getLinksByTarget(linkType, wiTarget );
		for (ILink link : links) {
			IReference reference = link.getSourceRef();
			IItemHandle source = (IItemHandle) reference.resolve();
			createNewLink(linkType, source, reqTarget, reference.getComment()); 
			ILinkService linkService = getService(ILinkService.class);
			linkService.deleteAuditableLink(link);
		}
		
	}
	
	
	/**
	 * Here the work item is the source. Each new link has the requirement as its source and keeps
	 * the old target and that target's comment.
	 */
	private void updateLinksForReqItem(String linkType, IItemHandle wiTarget, IItemHandle reqTarget) throws TeamRepositoryException{
		ILink[] links = getLinksBySource(linkType, wiTarget );
		for (ILink link : links) {
			IReference reference = link.getTargetRef();
			IItemHandle target = (IItemHandle) reference.resolve();
			createNewLinkForReqItem(linkType, reqTarget, target, link.getTargetRef().getComment()); 
			ILinkService linkService = getService(ILinkService.class);
			linkService.deleteAuditableLink(link);
		}
		
	}
	
	/**
	 * Puts the comment on the target reference, matching where updateLinksForReqItem reads it.
	 */
	private void createNewLinkForReqItem(String linkType, IItemHandle srcHanle,IItemHandle targetHandle, String comment) throws TeamRepositoryException{
		IItemReference target = IReferenceFactory.INSTANCE.createReferenceToItem(targetHandle, comment);
		IReference source = IReferenceFactory.INSTANCE.createReferenceToItem(srcHanle);
		ILink link = ILinkFactory.INSTANCE.createLink(linkType,source,target);
		ILinkService linkService = getService(ILinkService.class);
		linkService.saveAuditableLink(link);
	}

	
	/**
	 * Puts the comment on the source reference, matching where updateLinks reads it.
	 */
	private void createNewLink(String linkType, IItemHandle srcHanle,IItemHandle targetHandle, String comment) throws TeamRepositoryException{
		IItemReference target = IReferenceFactory.INSTANCE.createReferenceToItem(targetHandle);
		IReference source = IReferenceFactory.INSTANCE.createReferenceToItem(srcHanle, comment);
		ILink link = ILinkFactory.INSTANCE.createLink(linkType,source,target);
		ILinkService linkService = getService(ILinkService.class);
		linkService.saveAuditableLink(link);
	}

	
	/**
	 * Whether the given id starts with one of the known external
	 * requirement source prefixes.
	 *  
	 * @param eid the external id, may be null
	 * @return true if the id has a known prefix
	 */
	public static boolean isGeneralizedExternalId(String eid)
	{
		// Null returns false. Otherwise the id is lower-cased with the default locale and checked
		// against four fixed prefixes that each end in "/". A prefix followed by a slash matches
		// in any case, and a prefix without the slash does not match.
		if(eid == null)
			return false;
		String lowerEid = eid.toLowerCase();
		if(lowerEid.startsWith("reqpro/") || lowerEid.startsWith("reqprohttps/") ||
				lowerEid.startsWith("doors/") ||
				lowerEid.startsWith("caliberrm/"))//$NON-NLS-1$
		{
			return true;
		}

		return false;
	}
	
	
	/**
	 * Returns the first active external requirement in the project area whose stored source id
	 * equals the rewritten srcId, or null if there is none. Only the first handle is returned even
	 * when several match.
	 */
	protected IExternalRequirementHandle getRequirementBySourceId(String srcId, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        logger.trace(CLAZZ, "getRequirementBySourceId", Util.paramsToString(srcId));
		BaseExternalRequirementQueryModel.ExternalRequirementQueryModel model = 
					BaseExternalRequirementQueryModel.ExternalRequirementQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		// Rewrite the source id before comparing it in the query.
		IPredicate predicate = model.requirementInfo().srcId()._eq(
				RequirementUtils.rewriteRequirementExternalId(this.getService(IJPIMappingService.class), srcId, false))
				._and(model.projectArea()._eq(projectArea))
					._and(model.statusTrace()._eq(3)._not());
		query.filter(predicate);
		IItemQueryPage page = getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
		List<IItemHandle> results = getAllItemHandlesForPages(page);
		if (results != null && results.size() >= 1){
			logger.trace(CLAZZ, "getRequirementBySourceId", Util.paramsToString(srcId));
			return (IExternalRequirementHandle) results.get(0);
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public ICalmRequirement[] findCalmRequirementsByTestCaseItemID(UUID testCaseItemId)
			throws TeamRepositoryException
	{
	    // The test case handle is built from the UUID alone. Each CALM link from it is resolved,
	    // and its requirement is fetched with one fetch per link. No links yields an empty array,
	    // not null.
	    logger.trace(CLAZZ, "findCalmRequirementsByTestCaseItemID", Util.paramsToString(testCaseItemId));
		IItemHandle testCaseHandle = IVersionedTestCase.ITEM_TYPE.createItemHandle(testCaseItemId, null);
        IReference source = IReferenceFactory.INSTANCE.createReferenceToItem(testCaseHandle);
        ILink[] links = (ILink[]) getService(ILinkService.class).findAuditableLinksByNamesBySource(
                new String[] { "com.ibm.rqm.calmrequirement.linkType.testCase" }, source);

        List<ICalmRequirement> results = new ArrayList<ICalmRequirement>(links.length);
        for (ILink link : links)
        {
            // Get CalmRequirement
            ICalmRequirementHandle itemHandle = (ICalmRequirementHandle)link.getTargetRef().resolve();
            ICalmRequirement requirement = (ICalmRequirement)getService(IRepositoryItemService.class)
                    .fetchItem(itemHandle, null);
            results.add(requirement);
        }
        logger.trace(CLAZZ, "findCalmRequirementsByTestCaseItemID", Util.paramsToString(testCaseItemId));
        return results.toArray(new ICalmRequirement[results.size()]);
	}
	
	/** {@inheritDoc} */
	public String[] findCalmRequirementsByTestStepItemID(UUID testStepItemId)
			throws TeamRepositoryException
	{
	    logger.trace(CLAZZ, "findCalmRequirementsByTestStepItemID", Util.paramsToString(testStepItemId));
		// Same pattern as the test case lookup, but it uses the test step link type and returns
		// the requirements' CALM link strings instead of items.
		IItemHandle testStepHandle = IExecutionElement2.ITEM_TYPE.createItemHandle(testStepItemId, null);
		IReference source = IReferenceFactory.INSTANCE.createReferenceToItem(testStepHandle);
		ILink[] links = (ILink[]) getService(ILinkService.class)
				.findAuditableLinksByNamesBySource(
						new String[] { "com.ibm.rqm.calmrequirement.linkType.testStep" }, source);

		List<String> results = new ArrayList<String>(links.length);
		for (ILink link : links)
		{
			// Get CalmRequirement
			ICalmRequirementHandle itemHandle = (ICalmRequirementHandle) link
					.getTargetRef().resolve();
			ICalmRequirement requirement = (ICalmRequirement) getService(
					IRepositoryItemService.class).fetchItem(itemHandle, null);
			results.add(requirement.getCalmLink());
		}
		logger.trace(CLAZZ, "findCalmRequirementsByTestStepItemID", Util.paramsToString(testStepItemId));
		return results.toArray(new String[results.size()]);
	}

	/** {@inheritDoc} */
	public ICalmRequirementHandle findCalmRequirementByURI(String uri, IProjectAreaHandle projectArea)
			throws TeamRepositoryException
	{
	    // First scans items saved in the current transaction, so a requirement created earlier in
	    // the same transaction is found before a query could see it. Otherwise it falls back to a
	    // query limited to the project area.
	    logger.trace(CLAZZ, "findCalmRequirementByURI", Util.paramsToString(uri, projectArea));
		ICalmRequirementHandle calmHandle = null;
		
		
		// Check the transaction first
		IRepositoryItemService itemSvc = getService(IRepositoryItemService.class);
		int txnType = getService(ITransactionService.class).currentTransactionType();
		// The in-transaction scan runs only for transaction types 2 and 4. The scan is not limited
		// to the project area; it matches on the CALM link and a status trace value other than 3.
		if (txnType == 2 || txnType == 4)
		{
			List<IItemHandle> list = itemSvc.statesSavedInTxn();
			for (IItemHandle handle : list)
			{
				if (handle.getItemType() == ICalmRequirement.ITEM_TYPE)
				{
					ICalmRequirement item = (ICalmRequirement)
						itemSvc.fetchItem(handle, new String[] {"calmLink"});
					
					if (uri.equals(item.getCalmLink()) && item.getStatusTrace().getValue() != 3)
					{
						calmHandle = (ICalmRequirementHandle) handle;
						break;
					}
				}
			}
		}
		
		// Repository fallback: same URI, the given project area, status trace value other than 3.
		// The first handle wins, and null is returned when nothing matches.
		if (calmHandle == null)
		{
			// No match in transaction, check the repository
			BaseCalmRequirementQueryModel.CalmRequirementQueryModel model = 
				BaseCalmRequirementQueryModel.CalmRequirementQueryModel.ROOT;
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
			IPredicate predicate = model.calmLink()._eq(uri)._and(
					model.projectArea()._eq(projectArea))._and(model.statusTrace()._eq(3)._not());
			query.filter(predicate);
			IItemQueryPage page = getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
			List<IItemHandle> results = getAllItemHandlesForPages(page);
			if (results != null && results.size() >= 1)
			{
				calmHandle = (ICalmRequirementHandle) results.get(0);
			}
			else
			{
				return null;
			}
		}
		logger.trace(CLAZZ, "findCalmRequirementByURI", Util.paramsToString(uri, projectArea));
		return calmHandle;
	}

	/** {@inheritDoc} */
	@Override
	public void deleteCalmRequirement(String uri, IProjectAreaHandle projectArea)
			throws TeamRepositoryException
	{
	    logger.trace(CLAZZ, "deleteCalmRequirement", Util.paramsToString(uri, projectArea));
		// A URI with no active match gives null, which the private overload ignores, so deleting
		// an unknown URI does nothing.
		ICalmRequirementHandle reqHandle = findCalmRequirementByURI(uri, projectArea);
		
		deleteCalmRequirement(reqHandle);
		logger.trace(CLAZZ, "deleteCalmRequirement", Util.paramsToString(uri, projectArea));
	}
	
	/**
	 * Order matters: the risk links and the risk are removed before the requirement itself is
	 * deleted in the transaction.
	 */
	private void deleteCalmRequirement(ICalmRequirementHandle reqHandle) throws TeamRepositoryException{
		if (reqHandle == null)
			return;
		IRepositoryItemService reqItemService = getService(IRepositoryItemService.class);
		IReference req = IReferenceFactory.INSTANCE.createReferenceToItem(reqHandle);
		deleteRisk(req);
		reqItemService.deleteItemInTxn(reqHandle);
	}

	/** {@inheritDoc} */
	@Override
	public void deleteCalmRequirementLinksFromTestCase(
			UUID testcaseItemId, IProjectAreaHandle projectArea) throws TeamRepositoryException
	{
	    // For each CALM link from this test case, it fetches the target requirement and applies
	    // the per-requirement unlink rules for this test case's id. The requirement may be deleted
	    // when that link was its last one.
	    logger.trace(CLAZZ, "deleteCalmRequirementLinksFromTestCase", Util.paramsToString(testcaseItemId));
		IItemHandle testCaseHandle = IVersionedTestCase.ITEM_TYPE.createItemHandle(testcaseItemId, null);
		
		ILinkService linkService = getService(ILinkService.class);
		IRepositoryItemService reqItemService = getService(IRepositoryItemService.class);
		
		IReference source = IReferenceFactory.INSTANCE.createReferenceToItem(testCaseHandle);
		
		ILink[] calmLinks = (ILink[]) linkService.findAuditableLinksByNamesBySource(
				new String[]{"com.ibm.rqm.calmrequirement.linkType.testCase"}, source);
		
		for (ILink link : calmLinks)
		{
			ICalmRequirementHandle calmReqHandle = (ICalmRequirementHandle)
				reqItemService.fetchItem((IItemHandle)link.getTargetRef().resolve(), null).getWorkingCopy();
			// The resolved source is the handle built from testcaseItemId, so the same id is
			// passed to each call.
			deleteCalmRequirementTestCaseLinks(calmReqHandle, ((IItemHandle)source.resolve()).getItemId());
		}
		logger.trace(CLAZZ, "deleteCalmRequirementLinksFromTestCase", Util.paramsToString(testcaseItemId));
	}
	
	/** {@inheritDoc} */
	@Override
	public void deleteCalmRequirementLinkFromTestCase(String uri, UUID testCaseItemId, IProjectAreaHandle projectArea)
			throws TeamRepositoryException
	{
	    logger.trace(CLAZZ, "deleteCalmRequirementLinkToTestCase", Util.paramsToString(uri));
		ICalmRequirementHandle reqHandle = findCalmRequirementByURI(uri, projectArea);
		if (reqHandle == null)
			return;

		deleteCalmRequirementTestCaseLinks(reqHandle, testCaseItemId);
		logger.trace(CLAZZ, "deleteCalmRequirementLinkToTestCase", Util.paramsToString(uri));
	}
	
	/**
	 * Counts links of three CALM types that target the requirement. With none, the requirement is
	 * deleted. With exactly one, the link and the requirement are deleted only when its item
	 * source is this test case. With more, only this test case's test-case-type links are removed
	 * and the requirement stays. For example, a test case link plus a test step link counts as
	 * two, so only the first is removed.
	 */
	private void deleteCalmRequirementTestCaseLinks(ICalmRequirementHandle reqHandle, UUID testCaseItemId)
			throws TeamRepositoryException
	{
		ILinkService linkService = getService(ILinkService.class);
		IRepositoryItemService service = getService(IRepositoryItemService.class);

		IReference req = 
				IReferenceFactory.INSTANCE.createReferenceToItem(reqHandle);

		ILink[] links = (ILink[]) linkService.findAuditableLinksByNamesByTarget(
				new String[]{
						"com.ibm.rqm.calmrequirement.linkType.testCase", 
						"com.ibm.rqm.calmrequirement.linkType.testStep",
						"com.ibm.rqm.calmrequirement.linkType.testResultStep" },
				req);

		if (links == null || links.length < 1)
		{
			// No more links to this requirement, so just delete it right away.
			deleteCalmRequirement(reqHandle);			
		}
		else if (links.length != 1)
		{
			// Extract the TestCase links out and delete. Do not delete the
			// requirement yet, because it may still have other non-TestCase links.
			for (ILink link : links)
			{
				if (link.getLinkTypeId().equals("com.ibm.rqm.calmrequirement.linkType.testCase"))
				{
					IItemHandle itemHandle = (IItemHandle) link.getSourceRef().resolve();
					if (itemHandle.getItemId().equals(testCaseItemId))
					{
						linkService.deleteAuditableLink(link);
					}
				}
			}
		}
		else if (links.length == 1)
		{
			// A non-item source, or a source that is another test case, leaves both the link and
			// the requirement untouched.
			IReference source = links[0].getSourceRef();
			if (source.isItemReference())
			{
				IItemHandle srcHandle = (IItemHandle) source.resolve();
				if (srcHandle.getItemId().equals(testCaseItemId))
				{
					linkService.deleteAuditableLink(links[0]);
					deleteCalmRequirement(reqHandle);
				}
			}
		}
		
	}
	
	/**
	 * Finds requirement-to-risk links from the requirement and records the first target that is a
	 * risk item. It deletes all found links, then deletes that one risk, so at most one risk is
	 * removed per call.
	 */
	private void deleteRisk(IReference req) throws TeamRepositoryException{
		ILinkService linkService = getService(ILinkService.class);
		ILink[] links = (ILink[]) linkService.findAuditableLinksByNamesBySource(new String[]{"com.ibm.rqm.risk.linkType.requirementToRisk"}, req);
		IRiskHandle riskHandle = null;
		for(ILink linkObj : links){
			IReference  target = linkObj.getTargetRef();
			if(target.isItemReference()){
				IItemHandle itemHdl = ((IItemReference)target).getReferencedItem();
				if (IRisk.ITEM_TYPE.equals(itemHdl.getItemType())) {
					riskHandle = (IRiskHandle) itemHdl;
					break;
				}
			}
		}
		
		linkService.deleteAuditableLinks((ILinkHandle[]) links);
		if(riskHandle != null){
			IRiskService riskService = getService(IRiskService.class);
			riskService.deleteRisk(riskHandle);
		}
		
	}

	/**
	 * Unlike the active variant, this does not exclude status trace value 3, and it returns the
	 * helper's list without turning an empty result into null.
	 */
	@Override
	public List<IItemHandle> findRequirementsBasedonURI(String uri,	IProjectAreaHandle pa) throws TeamRepositoryException {
		BaseCalmRequirementQueryModel.CalmRequirementQueryModel model = 
		BaseCalmRequirementQueryModel.CalmRequirementQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IPredicate predicate = model.projectArea()._eq(pa);
		
		predicate = predicate._and(model.calmLink()._eq(uri));
		
		query.filter(predicate);
		IItemQueryPage page = getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
		return getAllItemHandlesForPages(page);
	}

	@Override
	public List<IItemHandle> findActiveRequirementsBasedonURI(String uri,
			IProjectAreaHandle pa) throws TeamRepositoryException {
		BaseCalmRequirementQueryModel.CalmRequirementQueryModel model = 
		BaseCalmRequirementQueryModel.CalmRequirementQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IPredicate predicate = model.projectArea()._eq(pa);
		
		predicate = predicate._and(model.calmLink()._eq(uri));
		
		// This extra clause is the only difference from findRequirementsBasedonURI.
		predicate = predicate._and(model.statusTrace()._eq(3)._not());
		
		query.filter(predicate);
		IItemQueryPage page = getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
		return getAllItemHandlesForPages(page);
	}


	/**
	 * Looks up by numeric id within the project area with a page size of 100. Exactly one match
	 * returns its handle, zero returns null, and more than one throws, since an id should be
	 * unique per project area.
	 */
	public IAbstractRequirementHandle findRequriementByInternalId(int id,
			IProjectAreaHandle pa) throws TeamRepositoryException {
		BaseAbstractRequirementQueryModel.AbstractRequirementQueryModel model= 
			BaseAbstractRequirementQueryModel.AbstractRequirementQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IPredicate predicate = model.projectArea()._eq(pa);
		
		predicate = predicate._and(model.id()._eq(id));
		
		query.filter(predicate);
		IItemQueryPage page = getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 100);
		int resultSize = page.getResultSize();
		if (resultSize == 1) {
			return (IAbstractRequirementHandle) page.getItemHandles().get(0);
		} else if (resultSize > 1) {
			throw new TeamRepositoryException("Unexpected result size when querying for IAbstractRequirementHandle with id = "+id); //$NON-NLS-1$
		} else {
			return  null;
		}
	}
	
	/**
	 * Same rule as the abstract lookup, but limited to CALM requirements and with a page size of
	 * 512.
	 */
	public ICalmRequirementHandle findCalmRequirementByInternalId(int id,
			IProjectAreaHandle pa) throws TeamRepositoryException {
		BaseCalmRequirementQueryModel.CalmRequirementQueryModel model= 
			BaseCalmRequirementQueryModel.CalmRequirementQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IPredicate predicate = model.projectArea()._eq(pa);
		
		predicate = predicate._and(model.id()._eq(id));
		
		query.filter(predicate);
		IItemQueryPage page = getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
		int resultSize = page.getResultSize();
		if (resultSize == 1) {
			return (ICalmRequirementHandle) page.getItemHandles().get(0);
		} else if (resultSize > 1) {
			throw new TeamRepositoryException("Unexpected result size when querying for CalmRequirement with id = "+id); //$NON-NLS-1$
		} else {
			return  null;
		}
	}

	/**
	 * Results are ordered by modification time, newest first, so with duplicates the most recently
	 * modified requirement is returned. For example, three matches give a warning, or a debug
	 * message listing all three, and the first handle is returned.
	 */
	public ICalmRequirementHandle findCalmRequirementByExternalId(String externalId,
			IProjectAreaHandle pa) throws TeamRepositoryException {
		BaseCalmRequirementQueryModel.CalmRequirementQueryModel model= 
			BaseCalmRequirementQueryModel.CalmRequirementQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		
		IPredicate predicate = model.projectArea()._eq(pa);
		predicate = predicate._and(model.externalId()._eq(externalId));
		query.filter(predicate);
		// Get the most recently-modified CalmRequirement
		query.orderByDsc(model.modified());
		IItemQueryPage page = getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
		int resultSize = page.getResultSize();
		if (resultSize>0) {
			if (resultSize > 1) {
			    StringBuffer message = new StringBuffer();
	            message.append("Unexpected result size '");
	            message.append(resultSize);
	            message.append("' when querying for CalmRequirement with externalId '");
	            message.append(externalId);
	            message.append("'.");
			    // Output more information only at the debug level
		        if (getLog().isDebugEnabled())
		        {
		            message.append("  Query results: ");
    	            List<IItem> items = getAllItemsForPages(page);
    	            message.append(Util.paramsToString(items.toArray()));
    	            getLog().debug(message.toString().trim());
		        }
		        else
		        {
		            getLog().warn(message.toString().trim());
		        }
			}
			return (ICalmRequirementHandle) page.getItemHandles().get(0);
		} else {
			return  null;
		}
	}


	public int getRequirementFeedMaxEntries() {
		// Falls back to 10 entries when the property is unset.
		Integer max = getIntegerConfigProperty("requirement.feed.maxentries"); //$NON-NLS-1$
		if (max == null)
			return 10;
		return max;
	}
	
	public String getRmProxyUserId() {
		// Read from service configuration on every call; there is no caching or default here.
		return getStringConfigProperty("userName");//$NON-NLS-1$
	}
	
	public String getRmProxyPassword() {
		return getStringConfigProperty("userPassword");//$NON-NLS-1$
	}
	
	protected void configurationChanged() {
		// A null property leaves each flag as it is. RMRepository is notified only when the custom
		// attributes flag actually changes value.
		Boolean temp = getBooleanConfigProperty(ENABLED_PROPERTY);
		if(temp !=null  && temp.booleanValue()!= isEnabled){
			isEnabled = temp.booleanValue();
			RMRepository.setMigrateStringCustomAttributes(isEnabled);
		}
		temp = getBooleanConfigProperty(RISK_ENABLED);
		if(temp !=null  && temp.booleanValue()!= enableRiskInfo){
			// Reads the property a second time; it was just checked as non-null and different, so
			// the new value is stored.
			enableRiskInfo = getBooleanConfigProperty(RISK_ENABLED);
		}	
	}
	
	/**
	 * Static accessor, so code without a service instance can read the shared flag.
	 */
	public static boolean isEnabled(){
		return isEnabled;
	}
	
	  public boolean isEnableRiskInfo() {
	    return enableRiskInfo;
	  }

	@Override
	public ICalmRequirement[] findCalmRequirementsByTestPlanItemID(UUID testPlanItemId, IProjectAreaHandle qmProjectArea)
			throws TeamRepositoryException {
		// Unlike the test case lookup, this reads links of every type from the test plan and keeps
		// only those whose target resolves to a CALM requirement handle, fetching each one.
		logger.trace(CLAZZ, "findCalmRequirementsByTestPlanItemID", Util.paramsToString(testPlanItemId));
		IItemHandle testPlanHandle = IVersionedTestPlan.ITEM_TYPE.createItemHandle(testPlanItemId, null);
        IReference source = IReferenceFactory.INSTANCE.createReferenceToItem(testPlanHandle);
        ILink[] links = (ILink[]) getService(ILinkService.class).findAuditableLinksBySource(source);
        List<ICalmRequirement> results = new ArrayList<ICalmRequirement>(links.length);
        for (ILink link : links)
        {
        	if (link.getTargetRef().resolve() instanceof ICalmRequirementHandle) {
	        	 // Get CalmRequirement
	            ICalmRequirementHandle itemHandle = (ICalmRequirementHandle)link.getTargetRef().resolve();
	            ICalmRequirement requirement = (ICalmRequirement)getService(IRepositoryItemService.class)
	                    .fetchItem(itemHandle, null);
	            results.add(requirement);
        	}
        }
        logger.trace(CLAZZ, "findCalmRequirementsByTestPlanItemID", Util.paramsToString(testPlanItemId));
        return results.toArray(new ICalmRequirement[results.size()]);
	}

	public boolean isSameJtsRequired() {
		// Reads the flag straight from service configuration on every call.
		return getBooleanConfigProperty(SAME_JTS_REQUIRED_PROPERTY);
	}

	/**
	 * Walks the plan's test cases and skips null handles, test cases that fail to fetch, and
	 * archived test cases. It collects the linked CALM requirement handles in first-seen order,
	 * without duplicates. Failures are logged and skipped rather than thrown. For example, two
	 * test cases that link the same requirement give one handle.
	 */
	public List<ICalmRequirementHandle> getCalmRequirementsInTestPlan(IVersionedTestPlan vtp) {
		// Get the calm requirement ids in the testplan
		List<IVersionedTestCaseHandle> vtcHandles = vtp.getTestCases();
		
		// Holds the UUID strings already added, so each requirement's handle is added once.
		HashSet<String> calmReqIds = new HashSet<String>() {
			
		};
		
		Iterator<IVersionedTestCaseHandle> vtcIt = vtcHandles.iterator();
		
		List<ICalmRequirementHandle> calmReqHandles = new ArrayList<ICalmRequirementHandle>() {
			
		};
		
		while (vtcIt.hasNext()) {
			IVersionedTestCaseHandle vtcHandle = (IVersionedTestCaseHandle) vtcIt.next();
			IVersionedTestCase testCase = null;
			if (vtcHandle != null) {
				try {
					testCase = (IVersionedTestCase)
							getService(IRepositoryItemService.class).fetchItem(vtcHandle, null);
				} catch (TeamRepositoryException e) {
					// On a fetch failure testCase stays null, so the null check below skips that
					// test case.
					RlmLogger.getLogger("com.ibm.rqm.requirement.service").error(CLAZZ, "getCalmRequirementsInTestPlan", "RRC_FAILED_GET_CALMREQUIREMENTS_ERROR", new Object[]{vtcHandle.getItemId(), vtp.getName(), e.getMessage()});
				}
				if (testCase != null && !testCase.isArchived()) {
					try {
						ICalmRequirement[] calmReqs = findCalmRequirementsByTestCaseItemID(vtcHandle.getItemId());	
						for (ICalmRequirement calmReq: calmReqs) {
							if (!calmReqIds.contains(calmReq.getItemId().getUuidValue())) {
								calmReqHandles.add((ICalmRequirementHandle)calmReq.getItemHandle());
								calmReqIds.add(calmReq.getItemId().getUuidValue());
							}
						}
					} catch (TeamRepositoryException e) {
						// A failure while reading one test case's requirements is logged with its
						// name, and the loop goes on with the next test case.
						RlmLogger.getLogger("com.ibm.rqm.requirement.service").error(CLAZZ, "getCalmRequirementsInTestPlan", "RRC_FAILED_GET_CALMREQUIREMENTS_ERROR", new Object[]{testCase.getName(), vtp.getName(), e.getMessage()});
					}					
				}	
			}	
		}
		// Only the id set is cleared; the list of handles is returned unchanged.
		calmReqIds.clear();
		return calmReqHandles;
	}
}
