/*
 * Runs compare and deliver sessions between a source and a target configuration by delegating to
 * IDeliveryService, and shapes its answers for the client. getDeliverSession renders the session
 * header as RDF-JSON, along with its deliverable and selected change sets. getInterimResults
 * renders the session deltas as contributor JSON, with display names and compare provider
 * namespaces from getResourceInfoMap. For deliver sessions, getInterimResults locks the changed
 * concepts and the artifacts bound to changed module members in the target configuration;
 * commitSession and deleteSession release those locks. setSelectedVersionInfos merges the user's
 * conflict resolutions into the session under a per-session-URL lock kept in the static locks map.
 */
package com.ibm.rdm.fronting.server.services.vvc.deliver.internal;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.ServiceParams;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.IInternalExecutionService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.request.normaliser.json.RdfJsonConv;
import com.ibm.rdm.fronting.server.exception.ForbiddenException;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.exception.PreconditionFailedException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleResourceUris;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.locks.ILockService;
import com.ibm.rdm.fronting.server.services.locks.LockParams;
import com.ibm.rdm.fronting.server.services.process.IProjectAreaService;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationEventsService;
import com.ibm.rdm.fronting.server.services.vvc.JAFConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.deliver.DeliverServiceParameters;
import com.ibm.rdm.fronting.server.services.vvc.deliver.nls.MessagesCompareDeliver;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.vvc.ChangeSetInfo;
import com.ibm.team.repository.service.vvc.DeliverSession;
import com.ibm.team.repository.service.vvc.Delta;
import com.ibm.team.repository.service.vvc.IDeliveryService;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVersionInfo2;
import com.ibm.team.repository.service.vvc.SelectedVersionInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.osgi.util.NLS;

/**
 * Holds no per-instance state: each method looks up IDeliveryService or other services when it
 * runs, and the only shared mutable data is the static locks map declared at the end of the class.
 */
public class JAFCompareAndDeliverService extends AbstractService implements IDeliverService 
{
	/**
	 * Only its debug level is checked, to turn on the extra mapping checks and summaries; the
	 * resulting messages are written through the class's own logger.
	 */
	private static final PerfLog.Logger jafConfigurationCacheServiceLogger = 
			PerfLog.getLogger(JAFConfigurationCacheService.class);
	private static final PerfLog.Logger logger =
			PerfLog.getLogger(JAFCompareAndDeliverService.class);
	
	//Compare provider id strings
	public static final String COMPARE_ARTIFACT_NAMESPACE = "http://galbenia.net/rdm/compare/artifact";
	/**
	 * These namespace strings are stored in ResourceInfo.compareProvider and emitted under the
	 * compareProvider key of each resource diff.
	 */
	public static final String COMPARE_TYPE_SYSTEM_NAMESPACE = "http://galbenia.net/rdm/compare/types";
	public static final String COMPARE_FOLDER_NAMESPACE = "http://galbenia.net/rdm/compare/folder";
	public static final String COMPARE_DEFAULT_NAMESPACE = "http://galbenia.net/rdm/compare/default";
	
	//JSON field names
	public static final String CONCEPT = "concept";
	/**
	 * Keys written by resourceDiffJson, getContributorJSON and getInterimResults into the interim
	 * results JSON.
	 */
	public static final String VERSION = "version";
	public static final String DISPLAY_NAME = "displayName";
	public static final String CONTRIBUTOR_URI = "contributorUri";
	public static final String DELTA_TYPE = "deltaType";
	public static final String CONTRIBUTOR_ID = "contributorId";
	public static final String CONTRIBUTOR_DISPLAY_NAME = "contributorDisplayName";
	public static final String COMPARE_PROVIDER = "compareProvider";
	public static final String RESOURCE_DIFFS = "resourceDiffs";
	public static final String COMPARE_INTERIM_RESULT_URI = "compareInterimResultUri";
	public static final String SESSION_UUID = "sessionUUID";
	
	//Resource type names, as found after the last slash of an rdf:type
	private static final String NAVIGATION_TYPE = "navigation#";
    
    /**
     * Compared against the rdf:type local name produced in getResourceInfoMap, after any
     * navigation# prefix has been removed.
     */
    private static final String ARTIFACT_TYPE = "Artifact";
	private static final String SPLIT_MODULE_RESOURCE_TYPE = "SplitModuleResource";
    private static final String LINK_TYPE = "Link";
	private static final String FOLDER_TYPE = "folder";
    private static final String COMPOSITEARTIFACT_TYPE = "CompositeArtifact";
	private static final String VIEW_TYPE = "View";
    private static final String TAG_TYPE = "tag";
    private static final String GLOSSARY_TERM_INFO_TYPE = "GlossaryTermInfo";
    
    /** Types shown by the artifact compare provider */
    private static final Set<String> ARTIFACT_PROVIDER_TYPE_LIST =
            Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            		ARTIFACT_TYPE, 
            		SPLIT_MODULE_RESOURCE_TYPE, 
            		LINK_TYPE,
            		VIEW_TYPE, 
            		TAG_TYPE, 
            		GLOSSARY_TERM_INFO_TYPE,
            		COMPOSITEARTIFACT_TYPE)));
    
    /**
     * These names route a resource to the type system compare provider, whose display title
     * becomes the type name followed by the dc:title.
     */
    private static final String ENUM_ENTRY_TYPE = "enumEntry";
    private static final String LINK_TYPE_TYPE = "LinkType";
    private static final String OBJECT_TYPE_TYPE = "ObjectType";
    private static final String ATTRIBUTE_TYPE_TYPE = "AttributeType";
    private static final String ATTRIBUTE_DEFINITION_TYPE = "AttributeDefinition";
    private static final String LINK_PREFERENCES_TYPE = "LinkPreferences";
    private static final String LINK_CONSTRAINTS_TYPE = "LinkConstraints";
    private static final String REQ_IF_DEFINITION_TYPE = "ReqIFDataDefinition";
    private static final String REQ_IF_PACKAGE_TYPE = "ReqIFPackage";
    
    /** Types shown by the type system compare provider */
    private static final Set<String> TYPE_SYSTEM_PROVIDER_TYPE_LIST =
            Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            		LINK_TYPE_TYPE, 
            		OBJECT_TYPE_TYPE, 
            		ATTRIBUTE_TYPE_TYPE, 
            		ATTRIBUTE_DEFINITION_TYPE, 
            		ENUM_ENTRY_TYPE, 
            		LINK_PREFERENCES_TYPE,
            		LINK_CONSTRAINTS_TYPE,
            		REQ_IF_DEFINITION_TYPE,
            		REQ_IF_PACKAGE_TYPE)));
    
	/**
	 * Returns the id that IDeliveryService.createSession gives the new session; note that the
	 * delivery service takes the type before the source and target.
	 */
	public String create(String sourceConfig, String targetConfig, String title, DeliverSession.Type deliverType) throws TeamRepositoryException {
		IDeliveryService JAFDelService = getService(IDeliveryService.class);
		String sId = JAFDelService.createSession(deliverType, sourceConfig, targetConfig, title);
		return sId;
	}

	/**
	 * Fills the source, target and operation of p from the stored session, so p must already carry
	 * the session UUID. A failed lookup is logged with the id and then rethrown unchanged.
	 */
	public void intializeSessionDetails(DeliverServiceParameters p) throws Exception {
		IDeliveryService jafDelService = getService(IDeliveryService.class);
		DeliverSession session = null;
		try {
			session = jafDelService.getSession(p.getSessionUUID());
			p.setSourceConfig(session.getSource());
			p.setTargetConfig(session.getTarget());
			p.setOperation(session.getType());
		} catch (Exception e) {
			logger.error("Got an exception while retrieving the session with session id"+p.getSessionUUID()+"from JAF", e);
			throw e;
		}
		return;
	}

	/**
	 * Maps each module structure concept in params to every version of it found in the session's
	 * selected change sets. For example, concept C with versions v1 and v2 in those change sets
	 * yields C -> [v1, v2]. The result is an empty map when params has no concept URIs or the
	 * session has no selected change sets, and a concept with no versions gets no key.
	 */
	public Map<String /*concept*/, List<String /*versions*/>> getAllVersionsForConceptsInSession(DeliverServiceParameters params) throws Exception
	{
		Map<String, List<String>> versionsMap = Maps.newHashMap();
		IDeliveryService deliveryService = getService(IDeliveryService.class);
		DeliverSession session = deliveryService.getSession(params.getSessionUUID());
		List<String> conceptUris = params.getModuleStructureConceptUris();
		if (conceptUris == null)
		{			
			return versionsMap;
		}
		Collection<ChangeSetInfo> changeSets = session.getSelectedChangeSets();
		if (changeSets != null)
		{
			List<String> changeSetIds = Lists.newArrayList();
			for (ChangeSetInfo info : changeSets)
			{
				changeSetIds.add(info.getChangeSetId());
			}
			// A single getAllVersionsInChangeSets call covers all concepts and all selected change
			// set ids at once, rather than one call per concept.
			ILocalConfigurationManagementService localConfigMgmtService = getService(ILocalConfigurationManagementService.class);
			Map<String /*concept*/, List<IVersionInfo2>> jafVersions = 
					localConfigMgmtService.getAllVersionsInChangeSets(conceptUris, changeSetIds);
			// Read once before the loops, so the cost of the level check is not paid per version.
			boolean debugEnabled = jafConfigurationCacheServiceLogger.isDebugEnabled(); 
			for (String concept : conceptUris)
			{
				List<IVersionInfo2> versions = jafVersions.get(concept); 
				if (versions != null)
				{
					List<String> urlList = Lists.newArrayList();
					for (IVersionInfo2 versionInfo : versions) 
					{
						String version = versionInfo.getVersion();
						if (debugEnabled)
						{
							ModuleResourceUris.debugCheckMappingLooksRight(null, concept, version, "getAllVersionsInChangeSets"); //$NON-NLS-1$
						}
						urlList.add(version);
					}
					versionsMap.put(concept, urlList);	
				}
			}	
			return versionsMap;
		}
		return versionsMap;
	}
	
	/**
	 * Builds a Jena model that describes the session (source, target, operation type and mapped
	 * state) and returns it as RDF-JSON. For sessions other than compare, it also adds one node
	 * per deliverable change set, with dependency links, plus references to the selected change
	 * sets.
	 */
	public String getDeliverSession(DeliverServiceParameters p) 
			throws Exception 
	{
		IDeliveryService jafDelService = getService(IDeliveryService.class);
		DeliverSession session = null;
		try {
			session = jafDelService.getSession(p.getSessionUUID());
		} catch (Exception e) {
			logger.error("Got an exception while retrieving the session with session id"+p.getSessionUUID()+"from JAF", e);
			throw e;
		}
		DeliverSession.State state = session.getState();
		Collection<ChangeSetInfo> selectedChangeSets = session.getSelectedChangeSets();
		
		// update the state of the session
		DeliverServiceParameters.DeliverState stateOfSession = DeliverServiceParameters.DeliverState.UNINITIALIZED;
		// Maps delivery session states to the client's states: initialized goes to UNINITIALIZED,
		// scoped to PENDING and delivered to FINISHED. Any other state also reports UNINITIALIZED.
		switch (state) {
		case initialized:
			stateOfSession = DeliverServiceParameters.DeliverState.UNINITIALIZED;
			break;
		case scoped:
			stateOfSession = DeliverServiceParameters.DeliverState.PENDING;
			break;
		case delivered:
			stateOfSession = DeliverServiceParameters.DeliverState.FINISHED;
			break;
		default:
			stateOfSession = DeliverServiceParameters.DeliverState.UNINITIALIZED;
			break;
		}
		
		// The model starts with the RDF, RRS, deliver, Dublin Core and VVC prefixes, so the JSON
		// output can use their short names.
		Model deliverSessionModel= initialiseVVCModel();
		Resource deliverSessionRes = deliverSessionModel.createResource(p.getSessionUrl());
		deliverSessionRes.addProperty(RDF.type, RRMDeliverModel.DeliverSessionType);
		
		deliverSessionRes.addProperty(RRMDeliverModel.source, deliverSessionModel.createResource(session.getSource()));
		deliverSessionRes.addProperty(RRMDeliverModel.target, deliverSessionModel.createResource(session.getTarget()));
		deliverSessionRes.addProperty(RRMDeliverModel.operation, session.getType().name());
		deliverSessionRes.addProperty(RRMDeliverModel.stateOfSession, stateOfSession.getName());

		// A compare session reports only the header triples above; dependency and selection data
		// are built only for the other session types.
		if(session.getType() != DeliverSession.Type.compare)
		{
			//Navigate the dependency graph to get a list of all deliverable changesets and their 
			//dependencies. 	
			Map<ChangeSetInfo, Collection<ChangeSetInfo>> changeSetDependencies = 
					getDeliverableChangesetsAndTheirDependencies(session.getId());
			Iterator<ChangeSetInfo> changeSetIterator = changeSetDependencies.keySet().iterator();
			
			// The cache is keyed by change set id, so a change set that is both a deliverable key
			// and a dependency of another gets exactly one node. For example, if A and B both
			// depend on C, C's node is created once and the second lookup reuses it.
			Map<String/*ChangeSetId*/, Resource/*ChangesetNodeInVVC*/> hasNodeForDeliverableChangeset 
					= new HashMap<String, Resource>(changeSetDependencies.size());
			
			//For each deliverable changeset
			while(changeSetIterator.hasNext())
		    {
				// The cast is redundant given the generic iterator type, but it does no harm.
				ChangeSetInfo changeSet = (ChangeSetInfo) changeSetIterator.next() ;
				Collection<ChangeSetInfo> dependencies= changeSetDependencies.get(changeSet);
				Iterator<ChangeSetInfo> dependenciesIterator = dependencies.iterator();
				
				//Find out if we've created a node for this changeset in our response yet
				Resource deliverableChangeSetResource = hasNodeForDeliverableChangeset.get(changeSet.getChangeSetId());
				// A change set may already have a node here because an earlier iteration met it as
				// a dependency.
				if(null == deliverableChangeSetResource)
				{
					//if not, create one and cache it
					deliverableChangeSetResource = getDeliverableChangesetJSON(changeSet,deliverSessionModel);
					deliverSessionRes.addProperty(RRMDeliverModel.deliverableChangesets, deliverableChangeSetResource);
					hasNodeForDeliverableChangeset.put(changeSet.getChangeSetId(), deliverableChangeSetResource);
				}
				
				//for each dependency
				while(dependenciesIterator.hasNext())
				{
					//test if we've created a node in our response for this dependent changeset yet
					ChangeSetInfo depeCS = dependenciesIterator.next();
					// The gap link further down points to a resource named by this id, not to the
					// cached anonymous node, so clients match dependencies through the node's
					// concept value.
					String changeSetId = depeCS.getChangeSetId();
					Resource depChangeSetResource = hasNodeForDeliverableChangeset.get(depeCS.getChangeSetId());
					if(null == depChangeSetResource)
					{
						//if not, make one
						depChangeSetResource = getDeliverableChangesetJSON(depeCS, deliverSessionModel);
						deliverSessionRes.addProperty(RRMDeliverModel.deliverableChangesets, depChangeSetResource);
						//cache it
						hasNodeForDeliverableChangeset.put(depeCS.getChangeSetId(), depChangeSetResource);
					}
					//Have the root change set in our response reference id of this dependent changeset
					deliverableChangeSetResource.addProperty(RRMDeliverModel.gapDependentChangesets, deliverSessionModel.createResource(changeSetId));
				}
		    }
			
			//output a list of all selected changesets
			Iterator<ChangeSetInfo> selectedChangeSetsIterator = selectedChangeSets.iterator();
			while(selectedChangeSetsIterator.hasNext())
		    {
				ChangeSetInfo changeSetInfo = (ChangeSetInfo) selectedChangeSetsIterator.next();
				// Selected change sets are listed as resources named by their ids only; their
				// titles and states come from the deliverable nodes.
				Resource selectedChangeSetResource = deliverSessionModel.createResource(changeSetInfo.getChangeSetId());
				deliverSessionRes.addProperty(RRMDeliverModel.selectedChangesets, selectedChangeSetResource);	
		    }
		}

		//Express deliver session model as JSON and return it
		String json = RdfJsonConv.getInstance().fromModel(deliverSessionModel);	

		return json;
	}

	/**
	 * Creates an anonymous resource in the given model that carries the change set id as its
	 * concept, its name as dcterms:title, its state name and its creator's user id. The caller is
	 * responsible for attaching it to the session resource.
	 */
	private Resource getDeliverableChangesetJSON(ChangeSetInfo changeSet, Model deliverSessionModel)
	{
		Resource deliverableChangeSetResource = deliverSessionModel.createResource();
		deliverableChangeSetResource.addProperty(RRMDeliverModel.concept, changeSet.getChangeSetId());
		deliverableChangeSetResource.addProperty(DCTerms.title, changeSet.getChangeSetName());
		deliverableChangeSetResource.addProperty(RRMDeliverModel.state, changeSet.getState().name());
		deliverableChangeSetResource.addProperty(DCTerms.creator, changeSet.getCreator().getUserId());
		return deliverableChangeSetResource;
	}

	/**
	 * Returns each deliverable change set of the session mapped to the change sets it depends on.
	 * When there are no deliverable change sets it returns an empty map and skips the dependency
	 * call.
	 */
	private Map<ChangeSetInfo, Collection<ChangeSetInfo>> getDeliverableChangesetsAndTheirDependencies(String sessionId) throws Exception
	{
		IDeliveryService jafDelService = getService(IDeliveryService.class);
		Collection<ChangeSetInfo> deliverableChangeSets = jafDelService
				.getSessionDeliverableChangeSets(sessionId);
		if(deliverableChangeSets.size() == 0)
		{
			return new HashMap<ChangeSetInfo, Collection<ChangeSetInfo>>();
		}
		else
		{
			Iterator<ChangeSetInfo> iterator = deliverableChangeSets.iterator();
			ArrayList<String> changeSetIds = new ArrayList<String>();
			while(iterator.hasNext())
			{
				ChangeSetInfo changeSet = (ChangeSetInfo) iterator.next();
				changeSetIds.add(changeSet.getChangeSetId());
			}
			return jafDelService.getSessionChangeSetDependencies(sessionId, changeSetIds);
		}
	}
	
	/**
	 * An empty selection returns early, so it never replaces the selection already stored on the
	 * session.
	 */
	public void setSelectedChangesets(DeliverServiceParameters params) 
	throws Exception
	{
		if(params.getSelectedChangeSets().isEmpty())
		{
			return;
		}
		IDeliveryService jafDelService = getService(IDeliveryService.class);
		jafDelService.setSessionSelectedChangeSets(params.getSessionUUID(), params.getSelectedChangeSets());
	}
	
	/**
	 * Diagnostic method that lists the number of, and optionally the content of, the passed selected version info objects
	 */
	private void debugValidate(Collection<SelectedVersionInfo> infos, String config, String action)
	{
		// Does nothing unless debug logging is on. When it is on, every info with a non-null value
		// is passed to the mapping check, and the infos are summarized in one debug message.
		if (jafConfigurationCacheServiceLogger.isDebugEnabled())
		{
			StringBuilder sb=new StringBuilder(action);
			sb.append(" * ").append(infos.size());
			int lines=0;
			boolean multiline=infos.size()>1;
			for (SelectedVersionInfo ver : infos)
			{
				if (ver != null)
				{
					ModuleResourceUris.debugCheckMappingLooksRight(config, ver.concept, ver.version, action);
					// Only the first 100 non-null entries are written to the message, but the
					// mapping check above still runs for every one.
					if (lines++ < 100) // don't log massive numbers
					{
						// With more than one info, each entry starts on a new indented line and
						// its concept is abbreviated to 55 characters; with a single info, the
						// entry stays on the same line. Ignored infos are prefixed with ign, and
						// merged statuses get two extra spaces before C= so the columns align.
						sb.append(multiline?"\r\n   ":" ").append(ver.ignored?"ign ":"    ").append(ver.status).append(ver.status==SelectedVersionInfo.Status.merged?"  C=":"C=").append(PerfLog.abbreviateUri(ver.concept, multiline?55:0)); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$ //$NON-NLS-5$
						// A version equal to its concept is shown as C==V rather than repeating
						// the URI.
						if (ver.concept != null && ver.concept.equals(ver.version))
							sb.append(" C==V"); //$NON-NLS-1$
						else
							sb.append(" V=").append(PerfLog.abbreviateUri(ver.version, 0)); //$NON-NLS-1$
					}
				}
			}
			logger.debug(sb.toString());
		}
	}
	
	/** A debug wrapper around IDeliveryService.getSessionSelectedVersionInfos */
	private Collection<SelectedVersionInfo> getSessionSelectedVersionInfos(String sessionID, String action) throws TeamRepositoryException 
	{
		// Validation runs after the fetch, so the debug output shows exactly what the delivery
		// service returned.
		IDeliveryService jafDelService = getService(IDeliveryService.class);
		Collection<SelectedVersionInfo> infos = jafDelService.getSessionSelectedVersionInfos(sessionID);
		debugValidate(infos, sessionID, action);
		return infos;
	}
	
	/** A debug wrapper around IDeliveryService.setSessionSelectedVersionInfos */
	private void setSessionSelectedVersionInfos(String sessionID, Collection<SelectedVersionInfo> infos) throws TeamRepositoryException
	{
		// Validation runs before the write, so the debug output shows what is about to be stored
		// even if the call then fails.
		IDeliveryService jafDelService = getService(IDeliveryService.class);
		debugValidate(infos, sessionID, "setSessionSelectedVersionInfos"); //$NON-NLS-1$
		jafDelService.setSessionSelectedVersionInfos(sessionID, infos);
	}
	
	/**
	 * Returns the session deltas unchanged. At debug level, it also checks each delta's source and
	 * target version mappings under the action name with a .getSessionDeltas.source or
	 * .getSessionDeltas.target suffix, skipping null deltas and null version sides.
	 */
	private Collection<Delta> getSessionDeltas(String sessionId, String action) throws TeamRepositoryException
	{
		IDeliveryService jafDelService = getService(IDeliveryService.class);
		Collection<Delta> deltas = jafDelService.getSessionDeltas(sessionId);
		if (jafConfigurationCacheServiceLogger.isDebugEnabled())
		{
			String tgtAction=new StringBuilder(String.valueOf(action)).append(".getSessionDeltas.target").toString();//$NON-NLS-1$
			String srcAction=new StringBuilder(String.valueOf(action)).append(".getSessionDeltas.source").toString();//$NON-NLS-1$
			for(Delta dt : deltas)
			{
				if (dt != null)
				{
					if (dt.sourceVersion != null)
						ModuleResourceUris.debugCheckMappingLooksRight(sessionId, dt.concept, dt.sourceVersion.getVersion(), srcAction);
					if (dt.targetVersion != null)
						ModuleResourceUris.debugCheckMappingLooksRight(sessionId, dt.concept, dt.targetVersion.getVersion(), tgtAction);							
				}
			}
		}
		return deltas;
	}
	
	/**
	 * @see IDeliverService#commitSession
	 */
	@Override
	public void commitSession(DeliverServiceParameters params) 
			throws Exception 
	{
		// Only TeamRepositoryException is wrapped with the session id; other exceptions from the
		// session lookup, commit or unlock pass through unchanged.
		IDeliveryService jafDelService = getService(IDeliveryService.class);
		String sessionID = params.getSessionUUID();
		try {
			DeliverSession session = jafDelService.getSession(sessionID);
			// The concept-to-version map is captured before the commit so it can be passed to
			// handleConfigurationUpdates afterwards; if a concept appears twice, the later entry
			// wins.
			Collection<SelectedVersionInfo> versionInfos = getSessionSelectedVersionInfos(sessionID, "commitSession.getSessionSelectedVersionInfos"); //$NON-NLS-1$
			Map<String /*concept*/, String /*version*/> concepts = new HashMap<String, String>(versionInfos.size());
			for (SelectedVersionInfo ver : versionInfos)
			{
				concepts.put(ver.concept, ver.version);
			}
			List<String> empty = Lists.newArrayList();
			List<String> unlockResources = Lists.newArrayList();
			// Only deliver sessions release locks; other session types commit with an empty unlock
			// list.
			if (session.getType() == DeliverSession.Type.deliver)
			{
				//Unlock all the deltas for deliver
				Collection<Delta> sessionDeltas = getSessionDeltas(sessionID, "commitSession"); //$NON-NLS-1$
				for(Delta delta : sessionDeltas)
				{
					unlockResources.add(delta.concept);
				}
			}

			Date now = new Date();
			// Formats the current time for the change set title; the pattern writes a literal Z
			// after the milliseconds.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()); //$NON-NLS-1$
			String deliverTitle = NLS.bind(RRSNLS.getNLS(MessagesCompareDeliver.class).DeliveryChangeSetTitle,
					new String[] { session.getSourceName() , dateFormat.format(now)}); 
			// The commit happens first and the unlock second; passing the empty failure list means
			// every lockable delta concept gets a release request.
			jafDelService.commitSession(sessionID, deliverTitle);
			unlockResourcesForWorkspaceMerge((RestParams) params.as(RestParams.class), session.getTarget(), unlockResources, empty);
			////////////////////////////
			// Post process the configuration updates and user notifications.
			////////////////////////////
			try 
			{
				// By this point the commit has already succeeded, so failures in event handling
				// are only logged as warnings and not thrown.
				handleConfigurationUpdates(session.getSelectedChangeSets(), session.getTarget(), concepts);
			} 
			catch (Exception e) 
			{
				logger.warnf(
						e, 
						"Exception occurred while handling the post delivery event processing for sessionIS=%s",  //$NON-NLS-1$
						sessionID);
			}
		} catch(TeamRepositoryException te) {
			// Translate the exception so that our caller has some idea what was going on
			throw new TeamRepositoryException(String.format("JAFCompareAndDeliverService.commitSession(%s) failed", sessionID), te); //$NON-NLS-1$
		}
	}
	
	/**
	 * Notifies the configuration events service that configUrl was updated with the given
	 * concepts, then reports each change set as completed in that configuration. A null change set
	 * collection skips the second step. It is static because it looks its service up through
	 * Activator rather than through an instance.
	 */
	public static void handleConfigurationUpdates(Collection<ChangeSetInfo> changesets, String configUrl, Map<String /*concept*/, String /*version*/> concepts) throws Exception
	{
		IConfigurationEventsService events = (IConfigurationEventsService) Activator.getInstance().getService(IConfigurationEventsService.class);
		events.handleConfigurationUpdated(configUrl, concepts);
		if (changesets != null)
		{
			for(ChangeSetInfo thisChangeSetInfo : changesets)
			{
				events.handleChangesetCompleted(thisChangeSetInfo.getChangeSetId(), configUrl);
			}
		}
	}

	/**
	 * Deletes the session, first releasing target locks for a deliver session in the scoped state.
	 * A session that cannot be found is treated as already deleted, and the method returns without
	 * error.
	 */
	public void deleteSession(DeliverServiceParameters params) throws Exception
	{
		IDeliveryService jafDelService = getService(IDeliveryService.class);
		DeliverSession session;
		try 
		{
			session = jafDelService.getSession(params.getSessionUUID());
		}
		catch(ItemNotFoundException e)
		{
			return;
		}
		List<String> empty = Lists.newArrayList();
		// Locks are released only for deliver sessions that are scoped; every other type or state
		// goes straight to deletion.
		if (session.getType() == DeliverSession.Type.deliver && session.getState() == DeliverSession.State.scoped)
		{
			Collection<Delta> sessionDeltas = getSessionDeltas(params.getSessionUUID(), "deleteSession"); //$NON-NLS-1$

			//Unlock all the deltas
			List <String> unlockResources = Lists.newArrayList();
			for(Delta delta : sessionDeltas)
			{
				unlockResources.add(delta.concept);
			}
			unlockResourcesForWorkspaceMerge((RestParams) params.as(RestParams.class), session.getTarget(), unlockResources, empty);
		}
		jafDelService.deleteSession(params.getSessionUUID());
	}
	
	/**
	 * Rebuilds the session's selected version infos. Unresolved entries are kept, with rejected
	 * ones turned into accepted, and the resolved conflicts are added as accepted entries. The
	 * result replaces the stored list in a single write.
	 */
	public void setSelectedVersionInfos(DeliverServiceParameters params) throws Exception
	{
		boolean ignoreDependency;
		Map<String /*resolved conflict mapping*/, String/*version*/> resolvedConflicts = params.getResolvedConflicts();
		
		// putIfAbsent makes every concurrent call for the same session URL share one Lock; the new
		// lock is used only when none existed, and otherwise the existing one replaces it.
		Lock lock = new ReentrantLock();
		Lock existingLock = locks.putIfAbsent(params.getSessionUrl(), lock);
		if( existingLock != null )
		{
			lock = existingLock;
		}
		// The lock is taken before the try block, so the finally block only unlocks a lock that
		// this thread actually holds.
		lock.lock();
		try
		{
			// Get the currently selected version infos
			Collection<SelectedVersionInfo> currentSelectedVersionInfos = getSessionSelectedVersionInfos(params.getSessionUUID(), "setSelectedVersionInfos.getSessionSelectedVersionInfos");//$NON-NLS-1$
			// And now add the resolved conflicts and their versions to the selected
			Collection<SelectedVersionInfo> updatedSelectedVersionInfos = new ArrayList<SelectedVersionInfo>();
			Iterator<SelectedVersionInfo> currentVersionsIterator = currentSelectedVersionInfos.iterator();
			while(currentVersionsIterator.hasNext())
			{
				SelectedVersionInfo selectedVersionInfo = currentVersionsIterator.next();
				// Skip items that have been resolved. 
				if(!resolvedConflicts.containsKey(selectedVersionInfo.concept))
				{
					// Any changes left unresolved at this point are accepted.
					if (selectedVersionInfo.status == SelectedVersionInfo.Status.rejected)
					{
						selectedVersionInfo.status = SelectedVersionInfo.Status.accepted;
					}
					updatedSelectedVersionInfos.add(selectedVersionInfo);
				}
			}
			
			Iterator<String> resolvedConfictsIterator= resolvedConflicts.keySet().iterator();        			
			IConfigurationCacheService configService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);  
			// Add the resolved conflicts to the selected version infos.
			while(resolvedConfictsIterator.hasNext())
			{
				String concept = resolvedConfictsIterator.next();
				String version = resolvedConflicts.get(concept);
				// look up the current version in the target configuration
				CoreParams cp = new CoreParams(); 
				cp.setConceptUri(concept); 
				cp.setConfigurationUri(params.getTargetConfig());
				// The target's current version comes from the configuration cache, not from the
				// delivery service.
				String currentVersion = configService.getVersion(cp); // this returns cached version
				// if its different then we have not merged it yet.
				if(currentVersion == null || !currentVersion.equals(version)){ 
					SelectedVersionInfo.Status status = SelectedVersionInfo.Status.accepted;
					// Module structure concepts are added with ignoreDependency set to true; every
					// other concept gets false.
					ignoreDependency = ModuleResourceUris.isModuleStructureConcept(concept);
					SelectedVersionInfo info = new SelectedVersionInfo( concept, version, status, ignoreDependency );
					updatedSelectedVersionInfos.add(info); 
				}
			}
			// This summary goes through the AbstractService log and depends on its debug level,
			// not on the class's static loggers.
			if (getLog().isDebugEnabled()) {
				StringBuilder sb = new StringBuilder("Updating deliver outcome\n"); //$NON-NLS-1$
				for (SelectedVersionInfo svi : updatedSelectedVersionInfos) {
					sb.append("Map " + svi.concept + " to " + svi.version + " (status "+svi.status+")\n"); //$NON-NLS-1$//$NON-NLS-2$
				}
				sb.append("----------------\n"); //$NON-NLS-1$
				getLog().debug(sb);
			}
			// Send the updated list of selected and resolved objects off to JAF where they will be taken care of.
			setSessionSelectedVersionInfos(params.getSessionUUID(), updatedSelectedVersionInfos);

		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Gets an ID from the URI string, by taking the portion after the last slash.
	 */
	private String getIdFromUrl(String url)
	{
		// Returns the text after the last slash; for example, a/b/v3 gives v3. String.split drops
		// trailing empty parts, so a/b/ gives b.
		String[] segments = url.split("/");  //$NON-NLS-1$
		return segments[segments.length - 1];

	}
	
	/**
	 * Builds the compare result JSON. It has four contributor objects: source as descendant,
	 * target as otherDescendant, merge on the target configuration, and an empty ancestor. Each
	 * delta appears on the source side, and on the target side unless it is an Add. For deliver
	 * sessions the affected target resources are locked, and if any lock fails the session is
	 * deleted and PreconditionFailed is thrown.
	 */
	public String getInterimResults(DeliverServiceParameters p) throws Exception {
		JSONObject interimResults = new JSONObject();
		IDeliveryService jafDelService = getService(IDeliveryService.class);
		DeliverSession session = jafDelService.getSession(p.getSessionUUID());
		Collection<Delta> sessionDeltas = getSessionDeltas(p.getSessionUUID(), "getInterimResults"); //$NON-NLS-1$
		interimResults.put(COMPARE_INTERIM_RESULT_URI, p.getInterrimResultsUrl());
		
		JSONArray arraySource = new JSONArray();
		JSONArray arrayTarget = new JSONArray();
		// Nothing in this method ever adds to the ancestor array.
		JSONArray arrayAncestor = new JSONArray(); /*should be always empty*/
		
		JSONObject resultSource = getContributorJSON(session.getSource(), ContributorType.DESCENDANT.getName(), session.getSourceName());
		
		JSONObject resultTarget = getContributorJSON(session.getTarget(), ContributorType.OTHERDESCENDANT.getName(), session.getTargetName());
		
		JSONObject resultAncestor = new JSONObject();
		// The ancestor entry carries only its contributor id, with no configuration URI or display
		// name.
		resultAncestor.put(CONTRIBUTOR_ID, ContributorType.ANCESTOR.getName());
		
		// The merge contributor points at the target configuration but has no display name,
		// because null skips that key.
		JSONObject resultMerge = getContributorJSON(session.getTarget(), ContributorType.MERGE.getName(), null);

		Iterator<Delta> deltas = sessionDeltas.iterator();
		// Keys are version URIs: the target version for Delete deltas and the source version for
		// all others, matching the lookups below.
		Map<String/*versionUri*/, ResourceInfo> titlesOfRMArtifacts = getTitlesOfRMArtifacts(p, sessionDeltas, session);
		Map<String /*thingInModuleUri*/, String /*artifactUri*/> boundArtifacts = new HashMap<String, String>();
		List<String> lockResourceList = Lists.newArrayList();
		while(deltas.hasNext())
		{
			Delta delta = (Delta) deltas.next();
			Delta.Type deltaType = delta.type;
			
			String deltaLiteral = getDeltaLiteral(delta, false);
			String compareProvider = null;

			// For a changed module structure, the target version's module is read and its bound
			// artifacts are recorded; a module that cannot be read adds nothing.
			if (ModuleResourceUris.isModuleStructureConcept(delta.concept))
			{
				Module module = getModuleStructure(delta.concept, delta.targetVersion.getVersion(), session.getTarget());
				if (module != null)
					getAllBoundArtifacts(module.getRoot(), boundArtifacts);
			}

			ResourceInfo resourceInfo = null;
			String displayName = null;
            // A Delete is looked up by its target version, because getTitlesOfRMArtifacts keys
            // Delete deltas by target version.
            if(deltaType == Delta.Type.Delete){
				resourceInfo = titlesOfRMArtifacts.get(delta.targetVersion.getVersion());
			}
			else {
				resourceInfo = titlesOfRMArtifacts.get(delta.sourceVersion.getVersion());
			}
            // When delivering, lock every changed concept in the target except those added by this delivery.
			if(session.getType() == DeliverSession.Type.deliver){
				if(!(deltaType == Delta.Type.Add)) 
					lockResourceList.add(delta.concept);
			}
			// Without resource info, the diff entries get no displayName and no compareProvider.
			if (resourceInfo != null) {
				displayName = resourceInfo.name;
				compareProvider = resourceInfo.compareProvider;
			}

			// Every delta, including Delete, gets a source entry, using the source version and the
			// source-side literal.
			JSONObject resourceDiffJsonSource = resourceDiffJson(
					delta.concept, 
					delta.sourceVersion.getVersion(), 
					displayName, 
					deltaLiteral, 
					compareProvider);
			arraySource.add(resourceDiffJsonSource);

			// Added concepts get no target entry; Change and Delete deltas do, labelled by the
			// target-side literal.
			if(deltaType != Delta.Type.Add)
			{
				String deltaLiteralTarget = getDeltaLiteral(delta, true);
				JSONObject resourceDiffJsonTarget = resourceDiffJson(
						delta.concept, 
						delta.targetVersion.getVersion(), 
						displayName, 
						//No target concept to get a display name from, so use the source name if at all
						deltaLiteralTarget, 
						compareProvider);
				arrayTarget.add(resourceDiffJsonTarget);
			}
		}
		// This second pass runs after the first loop has filled boundArtifacts from every changed
		// module, so a changed member is matched even when its module came later in the iteration.
		deltas = sessionDeltas.iterator();
		while(deltas.hasNext())
		{
	
			Delta d = deltas.next();
			String artifact = boundArtifacts.get(d.concept);
			if (artifact != null)
			{
				//Also lock the artifact bound to a changed module member
				lockResourceList.add(artifact);
			}
		}
		// When any lock fails, the resources that were locked are released again, skipping the
		// ones that failed, and the session is deleted. The failed URIs are then reported
		// comma-separated in the PreconditionFailed message; for example, failures on r1 and r2
		// give r1,r2.
		if(session.getType() == DeliverSession.Type.deliver){
			RestParams params = (RestParams) p.copy(new RestParams());
			List<String> resourceFailedToLock = lockResourcesForWorkspaceMerge(params, session.getTarget(), lockResourceList);
		
			if(resourceFailedToLock.size() > 0){
				StringBuffer commaSeplistOFResources = new StringBuffer();
				Iterator<String> iterator = resourceFailedToLock.iterator();
				while(iterator.hasNext()){
					String couldNotLockResource  = (String) iterator.next();
					commaSeplistOFResources.append(couldNotLockResource);
					if(iterator.hasNext()) 
						commaSeplistOFResources.append(",");
				}
				unlockResourcesForWorkspaceMerge(params, session.getTarget(), lockResourceList, resourceFailedToLock );

				//delete the session
				jafDelService.deleteSession(p.getSessionUUID());
				
				throw RRSException.newPreconditionFailedException(commaSeplistOFResources.toString());
			}
		}
		resultSource.put(RESOURCE_DIFFS, arraySource);
		resultTarget.put(RESOURCE_DIFFS, arrayTarget);
		// The merge tab reuses the same array object as the target side, so both serialize the
		// same entries.
		resultMerge.put(RESOURCE_DIFFS, arrayTarget); // this tab will show items we will merge initially.
		resultAncestor.put(RESOURCE_DIFFS, arrayAncestor);

		interimResults.put(ContributorType.DESCENDANT.getName(), resultSource);
		interimResults.put(ContributorType.OTHERDESCENDANT.getName(), resultTarget);
		interimResults.put(ContributorType.MERGE.getName(), resultMerge);			
		interimResults.put(ContributorType.ANCESTOR.getName(), resultAncestor);
		interimResults.put(SESSION_UUID, p.getSessionUUID());
		
		return interimResults.toString();
	}
	
	/**
	 * Sends a bulk release request for each lockable resource that is not listed as failed to
	 * lock. The project context is resolved once from the first lockable resource and used for
	 * every request. NotFound responses are ignored, and other failures are logged, so this method
	 * never throws on a response.
	 */
	private void unlockResourcesForWorkspaceMerge(RestParams params, String targetConfig, List<String> unlockResources, List<String> resourcesFailedToLock){
		List<IServiceRequest> actions = Lists.newArrayList();
		IProjectAreaService projService = (IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class);
		String resourceContext = null;
		for (String unlockableResource : unlockResources)
		{
			// A resource listed as failed to lock was never locked by this flow, so no release
			// request is built for it.
			if (resourcesFailedToLock.contains(unlockableResource)) {
				// If we tried to lock and failed then don't unlock.
				logger.debug("We couldn't lock the resource so don't try to unlock it: "+unlockableResource);
				continue;
			}
			if (ModuleResourceUris.isResourceLockable(unlockableResource))
			{
				if (resourceContext == null)
					resourceContext = projService.getProjectForResource(unlockableResource, (RestParams) params.copy(new RestParams()));
				actions.add(getUnlockServiceRequest(params, targetConfig, unlockableResource, resourceContext));
			}
		}
		// IGNORE_AND_CONTINUE lets every release run even when some fail; the results are examined
		// one by one below.
		Collection<IServiceExchange> responses = CoreServices.bulk(new CoreParams().setPreauthorizedUser().setConfigurationUri(targetConfig)
				.setProjectContext(resourceContext)
				.setExceptionStrategy(ServiceParams.ExecutionExceptionStrategy.IGNORE_AND_CONTINUE), actions);
		for(IServiceExchange exchange : responses){
			try
			{
				// Get the response
				exchange.getResponse();					
			}
			catch(NotFoundException nfe)
			{
				//If the resource isn't there, the record is already deleted
			}
			catch (Exception e)
			{
				logger.warn("Attempt to unlock the resource in target stream failed :"+((LockParams) exchange.getRequest().getParameters().as(LockParams.class)).getResourceURI(),e);
			}	
		}
	}
	
	
	/**
	 * Sends a bulk acquire request for each lockable concept in the target configuration, owned by
	 * the current user, and returns the URIs reported as locked by someone else. The project
	 * context is resolved once, from the first lockable concept.
	 */
	private List<String> lockResourcesForWorkspaceMerge(RestParams params, String targetConfig, List<String> lockResources){
		List<IServiceRequest> actions = Lists.newArrayList();
		List<String> unableToLock = Lists.newArrayList();
		IProjectAreaService service = (IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class);
		String user = service.getCurrentUser();
		String resourceContext = null;
		for (String conceptUri : lockResources){
			if (ModuleResourceUris.isResourceLockable(conceptUri)) // Only lock those resources that are lockable
			{
				if (resourceContext == null)
					resourceContext = service.getProjectForResource(conceptUri, (RestParams) params.copy(new RestParams()));
				LockParams lockParams = new LockParams();
				lockParams.setConfigurationUri(targetConfig);
				lockParams.setResourceURI(conceptUri);
				lockParams.setLockCreator(user); 
				lockParams.setPreauthorizedUser();
				// Each request carries IfDoesNotMatch set to * and no IfMatches; the same pair is
				// used for the release requests.
				lockParams.setIfDoesNotMatch("*");
				lockParams.setIfMatches(null);
				lockParams.setProjectContext(resourceContext);
				IServiceRequest lockRequest = ILockService.ACQUIRE.create(lockParams);          
				actions.add(lockRequest);
			}
		}
		CoreParams coreParams = new CoreParams();
		coreParams.setConfigurationUri(targetConfig);
		coreParams.setPreauthorizedUser();
		coreParams.setExceptionStrategy(ServiceParams.ExecutionExceptionStrategy.IGNORE_AND_CONTINUE);
		coreParams.setProjectContext(resourceContext);
		Collection<IServiceExchange> responses = CoreServices.bulk(coreParams, actions);
		for(IServiceExchange exchange : responses){
			try {
				exchange.getResponse();
			} catch (ForbiddenException fe) {
				// A Forbidden response adds to the result only when its body parses as a lock in
				// RDF; if there is no body, or the lock does not load, nothing is recorded for
				// that resource.
				String clientResponseBody = fe.getClientResponseBody();
				if (clientResponseBody != null)
				{
					com.ibm.rdm.fronting.server.common.locks.Lock l = com.ibm.rdm.fronting.server.common.locks.Lock.fromRDF(StreamUtil.stringToUTFByteStream(clientResponseBody));
					// If the Rdf loaded then we can get the resource uri and add it
					if(l != null)
						unableToLock.add(l.getResourceURI());
				}
			} 
            // OK to ignore if this current user does already own the lock
			catch (PreconditionFailedException e)
			{
				// PreconditionFailed does not count as a failure, so the resource stays out of the
				// result and delivery continues.
				logger.warn("Seems like the current user has the lock for this resource. Just ignore this and allow the delivery");	
			}
			catch(NotFoundException e){ /* ignore this may happen with deleted resources but it isn't a problem*/  }
			catch(Exception e)
			{
				// Any other failure is rethrown, unchecked if needed, which ends the loop and the
				// lock pass.
				Throwables.propagate(e);
			}
		}
		return unableToLock;
	}

	
	/**
	 * Builds a release request with the same configuration, precondition pair and project context
	 * as the acquire request, but without a lock creator.
	 */
	private IServiceRequest getUnlockServiceRequest(RestParams params, String configurationUri, String conceptUri, String resourceContext){
		LockParams lockParams = new LockParams();
		lockParams.setResourceURI(conceptUri);
		lockParams.setConfigurationUri(configurationUri);
		lockParams.setPreauthorizedUser();
		lockParams.setIfDoesNotMatch("*");
		lockParams.setIfMatches(null);
		lockParams.setProjectContext(resourceContext);
		IServiceRequest unlockRequest = ILockService.RELEASE.create(lockParams);
		return unlockRequest;
	}
	
	/**
	 * Looks up display info for every delta. Delete deltas are resolved in the target
	 * configuration by target version, and all other deltas in the source configuration by source
	 * version. The two maps are merged, with deleted entries winning on equal keys.
	 */
	private Map<String /*version uri*/, ResourceInfo> getTitlesOfRMArtifacts(DeliverServiceParameters p, Collection<Delta> sessionDeltas, DeliverSession session) throws Exception{
		//Generate concept/version pairs, so that we can get the title of artifacts

		List<ConceptVersionPair> resourceURIs = new ArrayList<ConceptVersionPair>(sessionDeltas.size()*2);
		List<ConceptVersionPair> resourceURIsDeleted = new ArrayList<ConceptVersionPair>();
		Iterator<Delta> deltas = sessionDeltas.iterator();
		while(deltas.hasNext())
		{
			Delta next = (Delta) deltas.next();
            if(next.type == Delta.Type.Delete)
			    resourceURIsDeleted.add( new ConceptVersionPair(next.concept, next.targetVersion.getVersion()) );
			else
			    resourceURIs.add( new ConceptVersionPair(next.concept, next.sourceVersion.getVersion()) );
		}
		RestParams params = new RestParams();
		p.copy(params); //To copy over auth info
		Map<String /*version URI*/, ResourceInfo> versionToInfoMap = getResourceInfoMap(params, resourceURIs, session.getSource());
		if(resourceURIsDeleted.size() > 0)
		{
			Map<String /*version URI*/, ResourceInfo> versionToInfoMapDeleted = getResourceInfoMap(params, resourceURIsDeleted, session.getTarget());				
			versionToInfoMap.putAll(versionToInfoMapDeleted);
		}
		return versionToInfoMap;
	}

	/**
	 * Builds one contributor object; the display name key is left out when configName is null.
	 */
	private JSONObject getContributorJSON(String configUrl, String contribId, String configName)
	{
		JSONObject resultSource = new JSONObject();
		resultSource.put(CONTRIBUTOR_URI, configUrl);		
		resultSource.put(CONTRIBUTOR_ID, contribId);
		if(configName != null)
		{
			resultSource.put(CONTRIBUTOR_DISPLAY_NAME, configName);
		}
		return resultSource;
	}

	/**
	 * Converts a session delta into a string literal such as ChangeDelta, with optional boiler-plate.
	 */
	private String getDeltaLiteral(Delta delta, boolean isTarget)
	{
		// On the target side, a delta without a conflict is always OtherContributorChangeDelta.
		String deltaLiteral = null;
		
		String noChangeInTarget = "OtherContributorChangeDelta"; //$NON-NLS-1$
		if (isTarget && !delta.isConflict)
			{
			return noChangeInTarget;
			}

		// The source side uses the delta type and the target side uses the target type.
		Delta.Type type = isTarget ? delta.targetType : delta.type;
		switch (type) {
		case Add:
			deltaLiteral = DeltaType.ADD_DELTA.getName();
			break;
		case Change:
			deltaLiteral = DeltaType.CHANGE_DELTA.getName();
			break;
		case Delete:
			deltaLiteral  = DeltaType.DELETE_DELTA.getName();
			break;
		default:
			// For a type outside Add, Change and Delete, the source side stays null, so
			// resourceDiffJson leaves out deltaType.
			if (isTarget)
				deltaLiteral = "OtherContributorChangeDelta"; //$NON-NLS-1$
			break;
		}
		// A conflict whose target side is a Delete is labelled DeleteDelta on both sides. For
		// example, a source Change against a target Delete gives DeleteDelta on the source entry
		// as well.
		if(delta.isConflict && delta.targetType == Delta.Type.Delete){
			deltaLiteral = DeltaType.DELETE_DELTA.getName();
		}

		return deltaLiteral;
	}

	/**
	 * Builds one diff entry. Version, deltaType and compareProvider appear only when they are
	 * non-null, and a display name needs both a name and a version. For example, name Req with
	 * version a/b/v3 becomes Req version v3.
	 */
	public JSONObject resourceDiffJson(String conceptUri, String version, String displayName, String deltaLiteral, String compareProvider)
	{
		JSONObject json = new JSONObject();
		json.put(CONCEPT, conceptUri);
		if (version != null)
			json.put(VERSION, version);
		if (displayName != null && version != null)
		{
			String label = displayName;
			label += " version " + getIdFromUrl(version); //$NON-NLS-1$
			json.put(DISPLAY_NAME, label);
		}
		if(deltaLiteral != null)
			json.put(DELTA_TYPE, deltaLiteral);
		if (compareProvider != null)
			json.put(COMPARE_PROVIDER, compareProvider);
		return json;
	}

	/**
	 * Carries the display name and the compare provider namespace for one version; either field
	 * may be null. toString joins them as name:provider, using empty text for a null field.
	 */
	private static class ResourceInfo
	{
		public final String name;
		public final String compareProvider;
		ResourceInfo(String name, String compareProvider)
		{
			this.name=name;
			this.compareProvider=compareProvider;
		}
		ResourceInfo(String name)
		{
			this(name,null);
		}
		@Override
		public String toString()
		{
			StringBuilder sb=new StringBuilder();
			if (name != null)
				sb.append(name);
			sb.append(':');
			if (compareProvider != null)
				sb.append(compareProvider);
			return sb.toString();
		}
	}
	
	/**
	 * Pairs a concept with the version whose info is wanted; getResourceInfoMap queries by concept
	 * and stores the result under the version.
	 */
	private static class ConceptVersionPair
	{
		public final String conceptURI;
		public final String versionURI;
		public ConceptVersionPair(String conceptURI, String versionURI) {
			this.conceptURI = conceptURI;
			this.versionURI = versionURI;
		}
	}
	
    /**
     * Each name is used both as a top-level key of the interim results and as that object's
     * contributorId.
     */
    public enum ContributorType{
		ANCESTOR("ancestor"), //$NON-NLS-1$
		OTHERDESCENDANT("otherDescendant"), //$NON-NLS-1$
		MERGE("merge"), //$NON-NLS-1$
		DESCENDANT("descendant"); //$NON-NLS-1$
		private ContributorType(String name){
			this.name = name;
		}
		String name;
		public String getName()
		{
			return name;
		}
	}
    
    /**
     * Names written as the deltaType value of diff entries.
     */
    public enum DeltaType{
    	ADD_DELTA("AddDelta"), //$NON-NLS-1$
    	DELETE_DELTA("DeleteDelta"), //$NON-NLS-1$
    	CHANGE_DELTA("ChangeDelta"); //$NON-NLS-1$

		String name;

    	DeltaType(String name)
    	{
    		this.name = name;
    	}
    	
    	public String getName()
    	{
    		return name;
    	}
    }
    
	/**
	 * Creates an empty Jena model with the RDF, RRS, VVC deliver, Dublin Core and VVC prefixes
	 * registered.
	 */
	public static Model initialiseVVCModel()
	{
		return initialiseRRMModel(XmlNamespaces.Rdf, XmlNamespaces.RRS30, XmlNamespaces.VvcDeliver, XmlNamespaces.DcTerms, XmlNamespaces.Vvc);
	}
	
	/**
	 * Registers each namespace's prefix and URL on a new default model; a null array gives a model
	 * with no prefixes.
	 */
	public static Model initialiseRRMModel(XmlNamespaces... namespaces)
	{
		Model rrmModel = ModelFactory.createDefaultModel();
		
		if (namespaces != null)
		{
			PrefixMapping prefixMapping;
			for (XmlNamespaces namespace : namespaces)
			{
				prefixMapping = rrmModel.setNsPrefix(namespace.getPrefix(), namespace.getURL());
				rrmModel.setNsPrefixes(prefixMapping);		
			}
		}
		
		return rrmModel;
	}
	
	
	/**
	 * Only used during diff. Returns resource title and compare provider ID
	 * @return map from versionUri to ResourceInfo
	 * @throws Exception
	 */
	public final Map<String, ResourceInfo> getResourceInfoMap(RestParams params, List<ConceptVersionPair> resourceVersionURIs, String configUri) 
			throws Exception 
	{
		PerfLog perf = PerfLog.getInstanceForLogger(PerfLog.mappingLogger, this, "getResourceInfoMap"); //$NON-NLS-1$
		try{
			Map<String /*versionUri*/, ResourceInfo> map = new HashMap<String, ResourceInfo>();
			Map<String /*conceptUri*/, String /*versionUri*/> retrieveMap = new HashMap<String, String>();
	
			if (perf.isEnabled())
				perf.log("reading %d uris", resourceVersionURIs.size()); //$NON-NLS-1$
			
			for (ConceptVersionPair resourceURIs : resourceVersionURIs)
			{
				CompareAndDeliverUtils res = new CompareAndDeliverUtils(resourceURIs.conceptURI);
				// Module structure and module system concepts all get the same localized label and
				// the artifact provider.
				if (res.isModuleStructureConcept() || res.isModuleSystemConcept())
				{
					ResourceInfo resInfo = new ResourceInfo(NLS.bind(RRSNLS.getNLS(MessagesCompareDeliver.class).ChangesetContents_ModuleStructure, "", ""), COMPARE_ARTIFACT_NAMESPACE);
					map.put(resourceURIs.versionURI, resInfo);
				}
				else if (res.isWrappedResource() || res.isViewResource() || res.isService(RRCConstants.Service.Bookmarks) || res.isService(RRCConstants.Service.Comments))
				{
					// Wrapped, view, bookmark and comment resources use the artifact provider with
					// no name.
					ResourceInfo resInfo = new ResourceInfo(null, COMPARE_ARTIFACT_NAMESPACE);
					map.put(resourceURIs.versionURI, resInfo);
				}
				else if (res.isReqIFResource()) // handled by the type system view provider
				{

					ResourceInfo resInfo = new ResourceInfo(null, COMPARE_TYPE_SYSTEM_NAMESPACE);
					map.put(resourceURIs.versionURI, resInfo);
				}
				else
				{
					// Only these concepts are queried; the map is keyed by concept, so a concept
					// listed twice keeps its last version.
					retrieveMap.put(resourceURIs.conceptURI, resourceURIs.versionURI);
				}
			}
			QueryParams qp = (QueryParams) params.copy(new QueryParams());
			qp.setConfigurationUri(configUri);		
			String queryStr = 
					"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" + //$NON-NLS-1$
							"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
							"SELECT ?resource ?title ?type\n" +  //$NON-NLS-1$
							"WHERE { \n" + //$NON-NLS-1$
							"VALUES ?resource {%VALUES%} \n" + //$NON-NLS-1$
							"OPTIONAL {?resource rdf:type ?type}\n" + //$NON-NLS-1$
							"OPTIONAL {?resource dc:title ?title}\n" + //$NON-NLS-1$
							"}\n"; //$NON-NLS-1$
	
			// The VALUES list is the queried concept IRIs, each wrapped in angle brackets and
			// followed by a space.
			StringBuilder valuesArgs = new StringBuilder();
			for(String thisResource : retrieveMap.keySet())
			{
				valuesArgs.append('<');
				valuesArgs.append(thisResource);
				valuesArgs.append('>');
				valuesArgs.append(' ');
			}
			queryStr = queryStr.replace("%VALUES%", valuesArgs.toString());
	
			QueryResults queryResults = QueryServiceUtil.querySparql(queryStr, params, qp, null, true, true);
			Set<String> foundResults = new HashSet<String>();
			for(Result queryResult : queryResults.getResults())
			{
				// The query can return several rows for one resource, such as one per rdf:type;
				// each matching row writes the same version key, so the last row processed wins.
				String conceptUri = queryResult.getBindingByName("resource").getUri(); //$NON-NLS-1$
				foundResults.add(conceptUri);
				String versionUri = retrieveMap.get(conceptUri);
				Binding typeBinding = queryResult.getBindingByName("type"); //$NON-NLS-1$
				String type = null;
				if (typeBinding != null) {
					type = typeBinding.getUri();
				}
				
				if (type != null)
				{
					// Keeps the text after the last slash and then removes a leading navigation#
					// prefix; for example, a type ending in /navigation#folder becomes folder.
					type = type.substring(type.lastIndexOf("/") + 1); //$NON-NLS-1$
					if (type.startsWith(NAVIGATION_TYPE))
					{
						type = type.substring(NAVIGATION_TYPE.length());
					}
				}
				
				// A row with no type records the concept as found but adds no map entry, so the
				// fallback below does not cover it either.
				if( type != null && versionUri != null)
				{
					String title = null;
					String compareProviderNamespace;
					if (COMPOSITEARTIFACT_TYPE.equals(type))
					{
						compareProviderNamespace = COMPARE_ARTIFACT_NAMESPACE;
						// Composite artifacts get a localized module root label instead of their
						// dc:title.
						title = NLS.bind(RRSNLS.getNLS(MessagesCompareDeliver.class).ChangesetContents_ModuleStructureRoot, "", "");
					}
					else if(ARTIFACT_PROVIDER_TYPE_LIST.contains(type))
					{
						compareProviderNamespace = COMPARE_ARTIFACT_NAMESPACE;
						// The artifact provider types use an empty title, and a folder gets a null
						// title.
						title = ""; //$NON-NLS-1$
					} 
					else if(FOLDER_TYPE.equals(type))
					{
						compareProviderNamespace =COMPARE_FOLDER_NAMESPACE;
					}
					else if (TYPE_SYSTEM_PROVIDER_TYPE_LIST.contains(type))
					{
						// Type system resources show the type name and then the title; for
						// example, AttributeType with title Priority gives AttributeType:
						// Priority, or AttributeType alone when there is no title.
						title = queryResult.getString("title");
						title = type + (title != null ? ": " + title : "");
						compareProviderNamespace = COMPARE_TYPE_SYSTEM_NAMESPACE;
					}
					else
					{
						compareProviderNamespace = COMPARE_DEFAULT_NAMESPACE;
					}
					ResourceInfo resInfo = new ResourceInfo(title, compareProviderNamespace);
					map.put(versionUri, resInfo);
				}
			}
			// Only do this iff the number of results is less than the items that we looking for.
			// This is because the query results don't return anything for a resource that hasn't
			// been found in the backend store.
			if(foundResults.size() != retrieveMap.keySet().size())
			{
				// Concepts that returned no rows at all fall back to the artifact provider with no
				// name.
				for (String thisConcept : retrieveMap.keySet()) {
					if (!foundResults.contains(thisConcept))
					{
						ResourceInfo resInfo = new ResourceInfo(null, COMPARE_ARTIFACT_NAMESPACE);
						map.put(retrieveMap.get(thisConcept), resInfo);	
					}
				}
			}
			return map;
		}
		catch(Exception e){
			// endTiming receives the exception and returns it, and the result is rethrown; the
			// finally block then ends the timing again.
			throw (Exception)perf.endTiming(e);
		}
		finally{
			perf.endTiming();
		}
	}
	
	/**
	 * Reads the module structure stored at versionUri in configUri and sets its URL to the
	 * concept. It returns null when the version is null or when any step fails, so callers skip
	 * collecting bound artifacts.
	 */
	private Module getModuleStructure(String conceptUri, String versionUri, String configUri)
	{
		InternalHttpExecutionContext ctx = createContext(configUri);
		IModuleStorage moduleStorage = ModuleStorage.create(ctx);	
		try
		{
			if(versionUri == null)
				return null;
			Module m = moduleStorage.getModuleStructureStorage().getModuleStructureByVersion(null, versionUri, false);
			m.setUrl(conceptUri);
			return m;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Creates a GET command context for the Diff service in configUrl, with empty headers, and
	 * sets its project context from the configuration cache. Failures while creating the context
	 * are rethrown unchecked.
	 */
	private InternalHttpExecutionContext createContext(String configUrl)
	{
		InternalHttpExecutionContext typesContext = null;
		IInternalExecutionService ixs = (IInternalExecutionService) ServiceManager.getService(this,IInternalExecutionService.class);
		Map<String,String> headers = Maps.newHashMap();
		try 
		{
			typesContext = ixs.createCommandContextForGet(RRCConstants.Service.Diff,"", headers ,"", configUrl); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch(Exception e){
			throw Throwables.propagate(e);
		} 
		IConfigurationCacheService configurationCacheService = 
				(IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
		typesContext.setProjectContext(configurationCacheService.findProjectForConfiguration(configUrl));
		return typesContext;
	}
	
	/**
	 * Walks the binding tree depth first from the given node, mapping each binding's URL to its
	 * bound artifact; bindings without an artifact are skipped, but their children are still
	 * visited.
	 */
	private void getAllBoundArtifacts(com.ibm.rdm.fronting.server.common.modules.Binding binding, Map<String /*thingInModuleUri*/, String /*artifactUri*/> boundArtifacts)
	{	
		if(binding.getBoundArtifact() != null)
		{
			boundArtifacts.put(binding.getUrl(), binding.getBoundArtifact());
		}
		if (binding.getChildren() != null)
		{
			for(com.ibm.rdm.fronting.server.common.modules.Binding child : binding.getChildren())
			{
				getAllBoundArtifacts(child, boundArtifacts);
			}	
		}
	}

	/**
	 * Static, so it is shared by every instance of the service; setSelectedVersionInfos adds one
	 * Lock per session URL with putIfAbsent.
	 */
	private static ConcurrentMap<String /*sessionUrl*/,Lock> locks = Maps.newConcurrentMap();
}
