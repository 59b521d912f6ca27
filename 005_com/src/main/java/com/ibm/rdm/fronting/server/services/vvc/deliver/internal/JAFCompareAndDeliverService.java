/*
 * Runs compare and deliver sessions on top of the JAF IDeliveryService and turns their state into
 * responses for clients: RDF/JSON for the session resource, and plain JSON for the interim compare
 * results. getInterimResults reads a session's deltas and asks a SPARQL query for the titles and
 * compare provider of each changed version. For deliver sessions it also takes locks in the target
 * configuration on every changed resource that already exists there. commitSession or
 * deleteSession later release those locks, and commitSession then raises configuration events.
 * setSelectedVersionInfos merges resolved conflicts into the session's selected versions, and the
 * static locks map keeps calls for the same session URL from running at once.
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
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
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
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.request.normaliser.json.RdfJsonConv;
import com.ibm.rdm.fronting.server.exception.ForbiddenException;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.exception.PreconditionFailedException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleResourceUris;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.locks.ILockService;
import com.ibm.rdm.fronting.server.services.locks.LockParams;
import com.ibm.rdm.fronting.server.services.process.IProjectAreaService;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationEventsService;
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
 * 
 * This class is where the actual compare and deliver related functionality is implemented.
 * It extracts necessary parameters and calls JAF APIs for the functionality.
 * 
 */
public class JAFCompareAndDeliverService extends AbstractService implements IDeliverService {

	private static final PerfLog.Logger logger = PerfLog.getLogger(JAFCompareAndDeliverService.class);

	// compareProvider namespaces
	public static final String COMPARE_ARTIFACT_NAMESPACE = 		"http://galbenia.net/rdm/compare/artifact";
	/**
	 * Together with the artifact namespace above, these are the compare provider values that
	 * getResourceInfoMap attaches to each version. The artifact namespace is also the fallback for
	 * any resource that the SPARQL query does not return.
	 */
	public static final String COMPARE_TYPE_SYSTEM_NAMESPACE = 		"http://galbenia.net/rdm/compare/types";
	public static final String COMPARE_FOLDER_NAMESPACE = 			"http://galbenia.net/rdm/compare/folder";
	public static final String COMPARE_DEFAULT_NAMESPACE = 			"http://galbenia.net/rdm/compare/default";

	// Response parameters
	public static final String CONCEPT = 			"concept";
	/**
	 * These keys name the fields of the JSON objects built by resourceDiffJson, getContributorJSON
	 * and getInterimResults.
	 */
	public static final String VERSION =			"version";
	public static final String DISPLAY_NAME = 		"displayName";
	public static final String CONTRIBUTOR_URI = 	"contributorUri";
	public static final String DELTA_TYPE = 		"deltaType";
	public static final String CONTRIBUTOR_ID = 	"contributorId";
	public static final String CONTRIBUTOR_DISPLAY_NAME = "contributorDisplayName";
	public static final String COMPARE_PROVIDER = 	"compareProvider";
	public static final String RESOURCE_DIFFS = 	"resourceDiffs";
	public static final String COMPARE_INTERIM_RESULT_URI = "compareInterimResultUri";
	public static final String SESSION_UUID =		"sessionUUID";

	//ARTIFACT PROVIDER TYPES
	private static final String NAVIGATION_TYPE =		"navigation#";
	/**
	 * Each type name here is compared with the last path segment of a resource's rdf:type URI, as
	 * trimmed in getResourceInfoMap. NAVIGATION_TYPE is the prefix removed from that segment
	 * before the comparison.
	 */
	private static final String ARTIFACT_TYPE = 		"Artifact";
	private static final String SPLIT_MODULE_RESOURCE_TYPE = "SplitModuleResource";
	private static final String LINK_TYPE = 			"Link";
	private static final String FOLDER_TYPE = 			"folder";
	private static final String COMPOSITEARTIFACT_TYPE ="CompositeArtifact";
	private static final String VIEW_TYPE = 			"View";
	private static final String TAG_TYPE = 				"tag";
	private static final String GLOSSARY_TERM_INFO_TYPE ="GlossaryTermInfo";

	/**
	 * Any type in this list gets the artifact compare provider with an empty title.
	 * CompositeArtifact is in the list, but getResourceInfoMap tests for it first so that it gets
	 * the module structure root label instead. The folder type is not in the list; it is matched
	 * on its own.
	 */
	private static final List<String> ARTIFACT_PROVIDER_TYPE_LIST =
			Collections.unmodifiableList(Arrays.asList(ARTIFACT_TYPE, SPLIT_MODULE_RESOURCE_TYPE, LINK_TYPE,
					VIEW_TYPE, TAG_TYPE, GLOSSARY_TERM_INFO_TYPE, COMPOSITEARTIFACT_TYPE));

	// TYPE SYSTEM PROVIDER TYPES
	private static final String ENUM_ENTRY_TYPE = 			"enumEntry";
	/**
	 * Type-system type names. Matching types are labelled with the type name and get the
	 * type-system compare provider.
	 */
	private static final String LINK_TYPE_TYPE = 			"LinkType";
	private static final String OBJECT_TYPE_TYPE = 			"ObjectType";
	private static final String ATTRIBUTE_TYPE_TYPE = 		"AttributeType";
	private static final String ATTRIBUTE_DEFINITION_TYPE = "AttributeDefinition";

	private static final String LINK_PREFERENCES_TYPE =		"LinkPreferences";
	private static final String LINK_CONSTRAINTS_TYPE = 	"LinkConstraints";

	private static final String REQ_IF_DEFINITION_TYPE = "ReqIFDataDefinition";
	private static final String REQ_IF_PACKAGE_TYPE =    "ReqIFPackage";

	/**
	 * Membership in this list selects the type-system compare provider. The title becomes "type:
	 * title", or just the type when the query returns no title.
	 */
	private static final List<String> TYPE_SYSTEM_PROVIDER_TYPE_LIST =
			Collections.unmodifiableList(Arrays.asList(LINK_TYPE_TYPE, OBJECT_TYPE_TYPE, ATTRIBUTE_TYPE_TYPE,
					ATTRIBUTE_DEFINITION_TYPE, ENUM_ENTRY_TYPE, LINK_PREFERENCES_TYPE, LINK_CONSTRAINTS_TYPE,
					REQ_IF_DEFINITION_TYPE, REQ_IF_PACKAGE_TYPE));

	/**
	 * Maps a session URL to the ReentrantLock that serializes setSelectedVersionInfos for that
	 * session. The map is static, so every instance of the service and every concurrent request
	 * shares the same lock per session.
	 */
	private static ConcurrentMap<String, Lock> locks = Maps.newConcurrentMap();
	 /**
	  * Enum for compare delta types
	  *
	  */
	 public enum DeltaType{
		 /**
		  * getDeltaLiteral writes these names into the deltaType field of each resource diff.
		  */
		 ADD_DELTA ("AddDelta"),
		 DELETE_DELTA ("DeleteDelta"),
		 CHANGE_DELTA ("ChangeDelta");

		 /**
		  * The wire value returned by getName.
		  */
		 String name;

		 public String getName() {
			return name;
		}

		DeltaType(String nameValue){
			 name = nameValue;
		 }
	}

	 public enum ContributorType{
		 /**
		  * These names are both the top-level keys of the interim results JSON and the
		  * contributorId values inside each contributor object.
		  */
		 ANCESTOR ("ancestor"),
		 OTHERDESCENDANT ("otherDescendant"),
		 MERGE ("merge"),
		 DESCENDANT ("descendant");

		 String name;

		 public String getName() {
			return name;
		}

		ContributorType(String nameValue){
			 name = nameValue;
		 }
	}
	/**
	 * Create a compare or deliver delta session
	 */
	public String create(String sourceConfig, String targetConfig, String title,DeliverSession.Type deliverType) throws TeamRepositoryException{
		// Returns the identifier string that JAF's createSession gives back. That identifier is
		// the session UUID used by every other method here.
		IDeliveryService JAFDelService = (IDeliveryService) getService(IDeliveryService.class);
		return JAFDelService.createSession(deliverType, sourceConfig, targetConfig, title);
	}

	@Override
	public void intializeSessionDetails(DeliverServiceParameters deliverParams) throws Exception{
		// Copies the session's source, target and operation type into the parameters so that later
		// steps can read them. A failed lookup is logged and then rethrown unchanged.
		IDeliveryService jafDelService = (IDeliveryService) getService(IDeliveryService.class);
		DeliverSession session=null;
		try {
			session = jafDelService.getSession(deliverParams.getSessionUUID());
			deliverParams.setSourceConfig(session.getSource());
			deliverParams.setTargetConfig(session.getTarget());
			deliverParams.setOperation(session.getType());
		}catch (Exception e) {
			logger.error("Got an exception while retrieving the session with session id" +
			     deliverParams.getSessionUUID() + "from JAF",e);
			 throw e;
		}
	}

	@Override
	public Map<String,List<String>>  getAllVersionsForConceptsInSession(DeliverServiceParameters params) throws Exception{
		// Builds a map from each requested module structure concept to the version URIs it has in
		// the session's selected change sets. The map comes back empty when no concepts are given
		// or the session has no selected change sets, and concepts without versions are left out.
		Map<String, List<String>> versionsMap = Maps.newHashMap();
		IDeliveryService deliveryService = (IDeliveryService) getService(IDeliveryService.class);
		DeliverSession session = deliveryService.getSession(params.getSessionUUID());

		List<String> conceptUris = params.getModuleStructureConceptUris();

		if(conceptUris == null){
			return versionsMap;
		}

		Collection<ChangeSetInfo>changeSets = session.getSelectedChangeSets();
		if (null != changeSets) {

			List<String> changeSetIds = Lists.newArrayList();
			for (ChangeSetInfo info : changeSets) {
				changeSetIds.add(info.getChangeSetId());
			}

			ILocalConfigurationManagementService localConfigMgmtService = (ILocalConfigurationManagementService) getService(ILocalConfigurationManagementService.class);


			// One bulk call fetches versions for all concepts across all selected change sets,
			// keyed by concept URI.
			Map<String, List<IVersionInfo2>> jafVersions = localConfigMgmtService.getAllVersionsInChangeSets(conceptUris, changeSetIds);


			// For example, if concept c has versions v1 and v2 in the change sets, the entry is c
			// → [v1, v2] in the order JAF returned them.
			for(String concept : conceptUris) {
				List<IVersionInfo2> versions = jafVersions.get(concept);
				if(versions != null){
					List<String> urlList = (List<String>) Lists.newArrayList();
					for(IVersionInfo2 versionInfo : versions) {
						urlList.add(versionInfo.getVersion());
					}
					versionsMap.put(concept, urlList);
				}
			}
			return versionsMap;
		}
		return versionsMap;

	}


	/**
	 * Get session details
	 */
	public String getDeliverSession(DeliverServiceParameters deliverParams)throws Exception{
		// Builds an RDF description of the session and returns it as RDF/JSON. The description
		// holds source, target, operation and state, and for sessions that are not compare
		// sessions it also lists the deliverable, dependent and selected change sets.
		IDeliveryService jafDelService = (IDeliveryService) getService(IDeliveryService.class);
		 DeliverSession session=null;
		 try {
			 session = jafDelService.getSession(deliverParams.getSessionUUID());
		 }catch (Exception e) {
			 logger.error("Got an exception while retrieving the session with session id" +
				     deliverParams.getSessionUUID() + "from JAF",e);
			 throw e;

		 }
		 DeliverSession.State state = session.getState();
		 Collection<ChangeSetInfo> selectedChangeSets = session.getSelectedChangeSets();

		 // Maps JAF states onto client states: initialized becomes UNINITIALIZED, scoped becomes
		 // PENDING, and delivered becomes FINISHED. Any other state is reported as UNINITIALIZED.
		 DeliverServiceParameters.DeliverState stateOfSession = DeliverServiceParameters.DeliverState.UNINITIALIZED;
		 switch (state) {
		case initialized: stateOfSession = DeliverServiceParameters.DeliverState.UNINITIALIZED;
			break;
		case scoped: stateOfSession = DeliverServiceParameters.DeliverState.PENDING;
			break;
		case delivered : stateOfSession = DeliverServiceParameters.DeliverState.FINISHED;
			break;
		default: stateOfSession = DeliverServiceParameters.DeliverState.UNINITIALIZED;
			break;
		}

		 // The model is created with the RDF, RRS, deliver, DC terms and VVC prefixes, so the
		 // serialized output uses the short prefix names.
		 Model deliverSessionModel = initialiseVVCModel();
		 Resource deliverSessionRes = deliverSessionModel.createResource(deliverParams.getSessionUrl());

		 deliverSessionRes.addProperty(RDF.type,RRMDeliverModel.DeliverSessionType);
		 deliverSessionRes.addProperty(RRMDeliverModel.source, deliverSessionModel.createResource(session.getSource()));
		 deliverSessionRes.addProperty(RRMDeliverModel.target, deliverSessionModel.createResource(session.getTarget()));

		 deliverSessionRes.addProperty(RRMDeliverModel.operation, session.getType().name());
		 deliverSessionRes.addProperty(RRMDeliverModel.stateOfSession, stateOfSession.getName());

		 // Compare sessions stop here. Only deliver-type sessions describe their change sets.
		 if(session.getType() != DeliverSession.Type.compare){
	     	//Deliverable ChangeSets
			Map<ChangeSetInfo, Collection<ChangeSetInfo>> changeSetDependencies = getDeliverableChangesetsAndTheirDependencies(session.getId());
			Iterator<ChangeSetInfo> iterator = changeSetDependencies.keySet().iterator();

			// Keyed by change set id, so each change set gets exactly one blank node. This holds
			// even when a change set is itself deliverable and is also a dependency of several
			// others.
			Map<String, Resource> hasNodeForDeliverableChangeset = new HashMap<>(changeSetDependencies.size());
			while (iterator.hasNext()) {
				ChangeSetInfo changeSet = iterator.next();
				Collection<ChangeSetInfo> dependencies= changeSetDependencies.get(changeSet);
				Iterator<ChangeSetInfo> dependenciesIterator = dependencies.iterator();
				Resource deliverableChangeSetResource = hasNodeForDeliverableChangeset.get(changeSet.getChangeSetId());
				if (deliverableChangeSetResource == null) {
					deliverableChangeSetResource = getDeliverableChangesetJSON(changeSet, deliverSessionModel);
					deliverSessionRes.addProperty(RRMDeliverModel.deliverableChangesets, deliverableChangeSetResource);
					hasNodeForDeliverableChangeset.put(changeSet.getChangeSetId(), deliverableChangeSetResource);
				}

				while (dependenciesIterator.hasNext()) {
					ChangeSetInfo depeCS = dependenciesIterator.next();
					String changeSetId = depeCS.getChangeSetId();

					Resource depChangeSetResource = hasNodeForDeliverableChangeset.get(depeCS.getChangeSetId());
					if (depChangeSetResource == null) {
						depChangeSetResource = getDeliverableChangesetJSON(depeCS,deliverSessionModel);
						deliverSessionRes.addProperty(RRMDeliverModel.deliverableChangesets, depChangeSetResource);
						hasNodeForDeliverableChangeset.put(depeCS.getChangeSetId(), depChangeSetResource);
					}
					// The dependency link points to a resource named by the dependent change set's
					// id, not to its blank node. Clients match it against the concept value on the
					// deliverableChangesets nodes.
					deliverableChangeSetResource.addProperty(RRMDeliverModel.gapDependentChangesets, deliverSessionModel.createResource(changeSetId));
				}
			}

			//selected changesets
			Iterator<ChangeSetInfo> selectedChangeSetsIterator = selectedChangeSets.iterator();
			// Selected change sets are listed only by id, as resources named by that id.
			while (selectedChangeSetsIterator.hasNext()) {
					ChangeSetInfo changeSetInfo = selectedChangeSetsIterator.next();
					Resource selectedChangeSetResource = deliverSessionModel.createResource(changeSetInfo.getChangeSetId());
					deliverSessionRes.addProperty(RRMDeliverModel.selectedChangesets, selectedChangeSetResource);
			}
		 }
		return RdfJsonConv.getInstance().fromModel(deliverSessionModel);
	}


	/**
	 * Get deliverable changeset json
	 * @param changeSet
	 * @param deliverSessionModel
	 */
	private Resource getDeliverableChangesetJSON(ChangeSetInfo changeSet,Model deliverSessionModel) {
		// A blank node that carries the change set id as a concept literal, together with its
		// title, state name and the creator's user id.
		Resource deliverableChangeSetResource = deliverSessionModel.createResource();
		deliverableChangeSetResource.addProperty(RRMDeliverModel.concept, changeSet.getChangeSetId());
		deliverableChangeSetResource.addProperty(DCTerms.title, changeSet.getChangeSetName());
		deliverableChangeSetResource.addProperty(RRMDeliverModel.state, changeSet.getState().name());
		deliverableChangeSetResource.addProperty(DCTerms.creator, changeSet.getCreator().getUserId());
		return deliverableChangeSetResource;
	}



	/**
	 * Returns a map from each deliverable change set to the change sets it depends on. The
	 * dependency call is skipped when there is nothing deliverable.
	 */
	private Map<ChangeSetInfo, Collection<ChangeSetInfo>> getDeliverableChangesetsAndTheirDependencies(String sessionId) throws Exception {
	    IDeliveryService jafDelService = (IDeliveryService) getService(IDeliveryService.class);

		Collection<ChangeSetInfo> deliverableChangeSets = jafDelService.getSessionDeliverableChangeSets(sessionId);

		// If there are no deliverable changesets then return an empty map without asking JAF for dependencies.
		if (deliverableChangeSets.size() == 0) {
			return new HashMap<>();
		}

		Iterator<ChangeSetInfo> iterator = deliverableChangeSets.iterator();
		ArrayList<String> arrayList = new ArrayList<>();
		while(iterator.hasNext()){
			ChangeSetInfo changeSet = iterator.next();
			arrayList.add(changeSet.getChangeSetId());
		}
	    return jafDelService.getSessionChangeSetDependencies(sessionId,arrayList);
	}

	/**
	 * Set selected changesets
	 */
	public void setSelectedChangesets(DeliverServiceParameters params) throws Exception{
		// An empty selection leaves the session's current selection unchanged instead of clearing
		// it.
		if (params.getSelectedChangeSets().isEmpty()) {
			// Nothing to do
			return;
		}
		IDeliveryService jafDelService = (IDeliveryService) getService(IDeliveryService.class);
		jafDelService.setSessionSelectedChangeSets(params.getSessionUUID(), params.getSelectedChangeSets());
	}

	@Override
	public void commitSession(DeliverServiceParameters params) throws Exception {
		IDeliveryService jafDelService = (IDeliveryService) getService(IDeliveryService.class);
		String sessionID = params.getSessionUUID();
		try {
			// The session is read before the commit so that its type, target and selected change
			// sets are still available after the commit.
			DeliverSession session = jafDelService.getSession(sessionID);

			List<String> concepts = new ArrayList<String>();
			// The concepts of the selected versions are gathered here and later passed to the
			// configuration-updated event.
			Collection<SelectedVersionInfo>  selectedVersionInfos = jafDelService.getSessionSelectedVersionInfos(sessionID);
			for (SelectedVersionInfo ver : selectedVersionInfos) {
				concepts.add(ver.concept);
			}

		    List<String> empty = Lists.newArrayList();
		    List<String> unlockResources = Lists.newArrayList();

		    // only deliveries need to do unlocking in workspace merge.
			if (session.getType() == DeliverSession.Type.deliver) {
				Collection<Delta> sessionDeltas =  jafDelService.getSessionDeltas(sessionID);
				for (Delta delta : sessionDeltas) {
					unlockResources.add(delta.concept);
				}
			}

			Date now = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

			// The change set title combines the source configuration's name with the current time
			// in the pattern above.
			String deliverTitle = NLS.bind(RRSNLS.getNLS(MessagesCompareDeliver.class).DeliveryChangeSetTitle, new String[] {
					jafDelService.getSession(sessionID).getSourceName(),
					dateFormat.format(now) });

			// The commit runs before the unlock, so the target locks taken in getInterimResults
			// stay held until the commit succeeds. If the commit throws a TeamRepositoryException,
			// the locks are not released here and the error is wrapped with the session id.
			jafDelService.commitSession(sessionID, deliverTitle);

			// The empty list means no resource is skipped as failed-to-lock.
			unlockResourcesForWorkspaceMerge((RestParams) params.as(RestParams.class),session.getTarget(),unlockResources, empty);

			// Event handling failures are only logged, because the commit has already taken effect
			// by this point.
			try {
				handleConfigurationUpdates(session.getSelectedChangeSets(),   session.getTarget(), concepts);
			} catch (Exception e) {
				logger.warnf(e, "Exception occurred while handling the post delivery event processing for sessionIS=%s", sessionID);
			}
		} catch (TeamRepositoryException te) {
			throw new TeamRepositoryException(String.format("JAFCompareAndDeliverService.commitSession(%s) failed", sessionID), te) ;
		}
	}

	/**
	 * @param changesets
	 * @param configUrl
	 * @param concepts
	 * @throws Exception
	 */
	private void handleConfigurationUpdates(Collection<ChangeSetInfo> changesets, String configUrl, List<String> concepts) throws Exception {
		// First raises one configuration-updated event for all concepts in the target, then raises
		// one change-set-completed event for each change set. A null change set collection skips
		// the second step.
		IConfigurationEventsService events = (IConfigurationEventsService)Activator.getInstance().getService(IConfigurationEventsService.class);

		events.handleConfigurationUpdated(configUrl, concepts);
		if(changesets != null) {
			for(ChangeSetInfo thisChangeSetInfo : changesets) {
				events.handleChangesetCompleted(thisChangeSetInfo.getChangeSetId(), configUrl);
			}
		}
	}

	/**
	 * Delete a deliver session
	 */
	@Override
	public void deleteSession(DeliverServiceParameters params) throws Exception {
		IDeliveryService jafDelService = (IDeliveryService) getService(IDeliveryService.class);

		DeliverSession session;
		try {
			// Deleting a session that JAF no longer knows is treated as already done.
			session = jafDelService.getSession(params.getSessionUUID());
		} catch(ItemNotFoundException e) {
			return;//if the session is not in JAF anymore, we just return silently.
		}
		List<String> empty = Lists.newArrayList();
		// Only unlock if deliver session that is still scoped
		if ( session.getType() == DeliverSession.Type.deliver && session.getState() == DeliverSession.State.scoped) {
			//unlock resources that were locked
			Collection<Delta> sessionDeltas =  jafDelService.getSessionDeltas(params.getSessionUUID());

			List<String> unlockResources = Lists.newArrayList();
			for (Delta delta : sessionDeltas) {
				unlockResources.add(delta.concept);
			}

		    unlockResourcesForWorkspaceMerge((RestParams) params.as(RestParams.class),session.getTarget(),unlockResources, empty);
		}
		// The session is deleted in JAF after any locks are released.
		jafDelService.deleteSession(params.getSessionUUID());
	}

	@Override
	public void setSelectedVersionInfos(DeliverServiceParameters params) throws Exception{
		IDeliveryService jafDelService = (IDeliveryService) getService(IDeliveryService.class);
		// Maps each conflicted concept to the version the user chose.
		Map<String,String> resolvedConflicts = params.getResolvedConflicts();

		Lock lock = new ReentrantLock();
		// putIfAbsent returns the lock already stored for this session URL, if there is one.
		// Concurrent calls for one session therefore share a lock, and the read-modify-write of
		// selected versions below cannot interleave.
		Lock existingLock = locks.putIfAbsent(params.getSessionUrl(), lock);
		if (existingLock != null) {
			lock = existingLock;
		}
		lock.lock();
		try {
			Collection<SelectedVersionInfo>  currentSelectedVersionInfos = jafDelService.getSessionSelectedVersionInfos(params.getSessionUUID());
			Collection<SelectedVersionInfo> updatedSelectedVersionInfos = new ArrayList<SelectedVersionInfo>();

			Iterator<SelectedVersionInfo> currentVersionsIterator = currentSelectedVersionInfos.iterator();

			while (currentVersionsIterator.hasNext()) {
				SelectedVersionInfo selectedVersionInfo = currentVersionsIterator.next();
				// Keeps every current selection whose concept was not resolved in this call.
				// Resolved concepts are rebuilt in the next loop.
				if (!resolvedConflicts.containsKey(selectedVersionInfo.concept)) {
					//if the user had deleted the conflict then its status would be marked as rejected which would cause
					//an exception on commit. switch that back to accepted here
					if (selectedVersionInfo.status == SelectedVersionInfo.Status.rejected) {
						selectedVersionInfo.status = SelectedVersionInfo.Status.accepted;
					}
					updatedSelectedVersionInfos.add(selectedVersionInfo);
				}
			}
			Iterator<String> resolvedConfictsIterator = resolvedConflicts.keySet().iterator();

			IConfigurationCacheService configService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
			while (resolvedConfictsIterator.hasNext()) {
				String concept = resolvedConfictsIterator.next();
				String version = resolvedConflicts.get(concept);


				CoreParams cp = new CoreParams();
				cp.setConceptUri(concept);
				cp.setConfigurationUri(params.getTargetConfig());
				// A resolution is added only when the chosen version differs from the target's
				// current version, or when the target has none. For example, if concept c is
				// resolved to v3 and the target already holds v3, c gets no entry, so it leaves
				// the selection.
				String currentVersion = configService.getVersion(cp);
				if (currentVersion == null || (currentVersion != null && !currentVersion.equals(version))) {
					SelectedVersionInfo.Status status = SelectedVersionInfo.Status.accepted;
					// Module structure concepts are marked to ignore dependencies.
					boolean ignoreDependency = ModuleResourceUris.isModuleStructureConcept(concept);
	              SelectedVersionInfo info = new SelectedVersionInfo(concept, version, status, ignoreDependency);
					updatedSelectedVersionInfos.add(info);
				}
			}

			// Builds the debug listing only when debug logging is on, so the concatenation costs
			// nothing otherwise.
			if(getLog().isDebugEnabled()){
				Iterator<SelectedVersionInfo> debug = updatedSelectedVersionInfos.iterator();
				StringBuffer sb = new StringBuffer();
				sb.append("Updating deliver outcome\n"); //$NON-NLS-1$
				while (debug.hasNext()) {
					SelectedVersionInfo svi = debug.next();
					sb.append("Map ").append(svi.concept).append(" to ").append(svi.version).append(" (status ").append(svi.status).append(")\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				}
				sb.append("----------------\n"); //$NON-NLS-1$
				getLog().debug(sb);
			}

			// Replaces the session's whole selection with the merged list.
			jafDelService.setSessionSelectedVersionInfos(params.getSessionUUID(), updatedSelectedVersionInfos);
		} finally {
			lock.unlock();
		}
	}


	/**
	 * Returns the last path segment. For example, "a/b/v7" gives "v7", and "a/b/" gives "b"
	 * because split drops trailing empty strings.
	 */
	private String getIdFromUrl(String url){
		String[] segments = url.split("/");
		return segments[segments.length - 1];
	}


	/**
	 * Builds the interim compare JSON. Each delta appears under descendant (the source), and also
	 * under otherDescendant and merge (both the target) unless it is an add. The ancestor entry
	 * stays empty. For deliver sessions the touched target resources are locked before the JSON is
	 * returned.
	 */
	public String getInterimResults(DeliverServiceParameters deliverParams) throws Exception{

		JSONObject interimResults = new JSONObject();

		IDeliveryService jafDelService = (IDeliveryService) getService(IDeliveryService.class);
		DeliverSession session = jafDelService.getSession(deliverParams.getSessionUUID());
		Collection<Delta> sessionDeltas =  jafDelService.getSessionDeltas(deliverParams.getSessionUUID());

		interimResults.put(COMPARE_INTERIM_RESULT_URI, deliverParams.getInterrimResultsUrl());

		JSONArray arraySource = new JSONArray();
		JSONArray arrayTarget = new JSONArray();
		JSONArray arrayAncestor = new JSONArray();

		// The merge contributor points at the target configuration but carries no display name.
		// The ancestor has only an id.
		JSONObject resultSource = getContributorJSON(session.getSource(), ContributorType.DESCENDANT.getName(), session.getSourceName());
		JSONObject resultTarget = getContributorJSON(session.getTarget(), ContributorType.OTHERDESCENDANT.getName(), session.getTargetName());
		JSONObject resultAncestor = new JSONObject();
		resultAncestor.put(CONTRIBUTOR_ID, ContributorType.ANCESTOR.getName());
		JSONObject resultMerge = getContributorJSON(session.getTarget(), ContributorType.MERGE.getName(), null);
		Iterator<Delta> deltas = sessionDeltas.iterator();

		// Titles and compare providers are keyed by version URI and looked up per delta below.
		Map<String, ResourceInfo> titlesOfRMArtifacts = getTitlesOfRMArtifacts(deliverParams, sessionDeltas, session);
		List<String> lockResourceList = Lists.newArrayList();
		List<String> structureConcepts = Lists.newArrayList();
		while (deltas.hasNext()) {
			Delta delta = deltas.next();
			Delta.Type deltaType = delta.type;
			String deltaLiteral = getDeltaLiteral(delta,false);
			String compareProvider = null;

			if (ModuleResourceUris.isModuleStructureConcept(delta.concept)) {
				structureConcepts.add(delta.concept);
			}

			ResourceInfo resourceInfo = null;
			String displayName = null;
			// A delete has no source version to describe, so its title comes from the target
			// version.
			if (deltaType == Delta.Type.Delete) {
				resourceInfo = titlesOfRMArtifacts.get(delta.targetVersion.getVersion());
			} else {
				resourceInfo = titlesOfRMArtifacts.get(delta.sourceVersion.getVersion());
			}

			// In a deliver session, every delta except an add refers to a resource that already
			// exists in the target, so that resource must be locked there.
			if (session.getType() == DeliverSession.Type.deliver && deltaType != Delta.Type.Add) {
			    lockResourceList.add(delta.concept);
			}


			if (resourceInfo != null) {
				displayName = resourceInfo.name;
				compareProvider = resourceInfo.compareProvider;
			}

			JSONObject resourceDiffJsonSource = resourceDiffJson(delta.concept, delta.sourceVersion.getVersion(), displayName, deltaLiteral, compareProvider);
			arraySource.add(resourceDiffJsonSource);

			// Adds appear only on the source side, because the target has no version of them.
			if (deltaType != Delta.Type.Add) {
			   String deltaLiteralTarget = getDeltaLiteral(delta, true);
			   JSONObject resourceDiffJsonTarget = resourceDiffJson(delta.concept, delta.targetVersion.getVersion(), displayName, deltaLiteralTarget, compareProvider);
			   arrayTarget.add(resourceDiffJsonTarget);
			}

		}

        // Locks are taken after all diffs are built. If any resource is locked by someone else,
        // the locks just taken are released, the session is deleted, and a precondition-failed
        // error names the blocked resources.
        if (session.getType() == DeliverSession.Type.deliver) {

			//We need to lock all the resources that need to be committed and make sure they are locked in the target configuration.


			RestParams params = (RestParams)deliverParams.copy(new RestParams());
			List<String> resourceFailedToLock = lockResourcesForWorkspaceMerge(params, session.getTarget(), lockResourceList);


			//check if we failed to lock some resources because somebody else had the lock for these resources.
			if (resourceFailedToLock.size() > 0) {
				// The message is the localized prefix with the target name, followed by the
				// blocked resource URIs joined by commas, for example "...r1,r2".
				StringBuffer commaSeplistOFResources = new StringBuffer(NLS.bind(RRSNLS.getNLS(MessagesCompareDeliver.class).CouldNotLockResourcesInTarget, session.getTargetName()));
				Iterator<String> iterator = resourceFailedToLock.iterator();
				while (iterator.hasNext()) {
					String couldNotLockResource = iterator.next();
					commaSeplistOFResources.append(couldNotLockResource);

					if (iterator.hasNext()) {
						commaSeplistOFResources.append(",");
                    }
				}

				//try to unlock all the resources
				unlockResourcesForWorkspaceMerge(params, session.getTarget(), lockResourceList, resourceFailedToLock);

				//delete the session in JAF
				jafDelService.deleteSession(deliverParams.getSessionUUID());

				//throw an exception so the fronting server will return the error to the client.
				throw RRSException.newPreconditionFailedException(commaSeplistOFResources.toString());
			}
		}

		resultSource.put(RESOURCE_DIFFS, arraySource);
		resultTarget.put(RESOURCE_DIFFS, arrayTarget);
		// The otherDescendant and merge entries share one JSONArray, so they always list the same
		// target diffs.
		resultMerge.put(RESOURCE_DIFFS, arrayTarget);
		resultAncestor.put(RESOURCE_DIFFS, arrayAncestor);

		interimResults.put(ContributorType.DESCENDANT.getName(), resultSource);
		interimResults.put(ContributorType.OTHERDESCENDANT.getName(), resultTarget);
		interimResults.put(ContributorType.MERGE.getName(), resultMerge);
		interimResults.put(ContributorType.ANCESTOR.getName(), resultAncestor);
		interimResults.put(SESSION_UUID, deliverParams.getSessionUUID());
		return interimResults.toString();
	}



	/**
	 * Releases the locks held in the target configuration for the given resources,
	 * skipping the resources that could not be locked.
	 * @param params
	 * @param targetConfig
	 * @param unlockResources
	 * @param resourcesFailedToLock
	 */
	private void unlockResourcesForWorkspaceMerge(RestParams params, String targetConfig, List <String> unlockResources, List<String> resourcesFailedToLock) {
		// Builds one release request for each lockable resource that is not in
		// resourcesFailedToLock and runs them as one bulk call that continues past failures. The
		// project context is resolved from the first lockable resource only and is used for the
		// whole batch.
		List<IServiceRequest> actions = Lists.newArrayList();
		IProjectAreaService projService = (IProjectAreaService)Activator.getInstance().getService(IProjectAreaService.class);
		String resourceContext = null;
		for (String unlockableResource : unlockResources) {
			if (resourcesFailedToLock.contains(unlockableResource)) {
				//we couldn't lock the resource so don't try to unlock it.
				logger.debug("We couldn't lock the resource so don't try to unlock it: "+ unlockableResource);
				continue;
			}
			if (ModuleResourceUris.isResourceLockable(unlockableResource)) {
				if(resourceContext == null) {
					resourceContext = projService.getProjectForResource(unlockableResource,
						(RestParams)params.copy(new RestParams()));
				}
				actions.add(getUnlockServiceRequest(params, targetConfig, unlockableResource, resourceContext));
			}
		}
		Collection<IServiceExchange> responses = CoreServices.bulk(
				new CoreParams().setPreauthorizedUser().setConfigurationUri(targetConfig).setProjectContext(resourceContext).setExceptionStrategy(ServiceParams.ExecutionExceptionStrategy.IGNORE_AND_CONTINUE),
				actions);

		// getResponse raises each request's own failure. A missing lock is expected when nothing
		// was locked in the target; every other failure is only logged with the resource URI.
		for(IServiceExchange exchange : responses) {
			try {
				exchange.getResponse();
			} catch(NotFoundException e) {
				//It is possible that nothing was locked in the target stream for this session, nothing to do here.
			}
			catch(Exception e) {
				logger.warn("Attempt to unlock the resource in target stream failed :" + ((LockParams)exchange.getRequest().getParameters().as(LockParams.class)).getResourceURI(), e);
			}
		}
	}

	/**
	 * Locks the given resources in the target configuration.
	 * @param params
	 * @param targetConfig
	 * @param lockResources
	 * @return the URIs of the resources whose lock is held by someone else
	 */
	private List<String> lockResourcesForWorkspaceMerge(RestParams params, String targetConfig, List<String> lockResources) {
	    // Sends one acquire request per lockable resource, all in one bulk call in the target
	    // configuration, and returns the URIs whose lock is held by another user. As in unlock,
	    // the project context comes from the first lockable resource.
	    List<IServiceRequest> actions = Lists.newArrayList();
		List<String> unableToLock = Lists.newArrayList();
		IProjectAreaService service = (IProjectAreaService)Activator.getInstance().getService(IProjectAreaService.class);
		String user = service.getCurrentUser();
		String resourceContext = null;
		for (String conceptUri : lockResources) {
			if (ModuleResourceUris.isResourceLockable(conceptUri)) {
				if(resourceContext == null) {
					resourceContext = service.getProjectForResource(conceptUri,
						(RestParams)params.copy(new RestParams()));
				}
				                LockParams lockParams = new LockParams();
				lockParams.setConfigurationUri(targetConfig);
				lockParams.setResourceURI(conceptUri);
				lockParams.setLockCreator(user);
				lockParams.setPreauthorizedUser();

				// The acquire request carries "*" as its does-not-match condition and clears the
				// match condition, the same conditions the release request in
				// getUnlockServiceRequest uses.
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

		for(IServiceExchange exchange : responses) {
			try {
				exchange.getResponse();
			} catch(ForbiddenException fe) {
				// A forbidden response carries the existing lock as RDF. The resource URI of that
				// lock is what gets reported as blocked, and a response with no body or an
				// unparsable lock adds nothing.
				String clientResponseBody = fe.getClientResponseBody();
				if ( clientResponseBody != null) {
					com.ibm.rdm.fronting.server.common.locks.Lock lock = com.ibm.rdm.fronting.server.common.locks.Lock.fromRDF(StreamUtil.stringToUTFByteStream(clientResponseBody));
					if (lock != null) {
						unableToLock.add(lock.getResourceURI());
					}
				}
			} catch (PreconditionFailedException e) {
				//this can happen when the current user already holds the lock for resources
				//that are affected by these changesets.
				logger.warn("Seems like the current user has the lock for this resource. Just ignore this and allow the delivery");
			}
			catch(NotFoundException e) {
				//the resource URI is not there in the target, nothing to lock.
			}
			catch(Exception e) {
				//any other type of exception, we can't handle so just propagate it up.
				Throwables.propagate(e);
			}
		}
		return unableToLock;
	}



	/**
	 * Builds a release request with the same resource, configuration, preauthorized user and
	 * conditions as the acquire request, but without a lock creator.
	 */
	private IServiceRequest getUnlockServiceRequest(RestParams params, String configurationUri, String conceptUri, String resourceContext) {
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
	 * Splits the deltas into deletes and all others, so that each version is looked up in the
	 * configuration that still contains it. Deletes use their target version in the target
	 * configuration; the others use their source version in the source configuration.
	 */
	private Map<String, ResourceInfo> getTitlesOfRMArtifacts(DeliverServiceParameters deliverParams, Collection<Delta> sessionDeltas, DeliverSession session) throws Exception {
		List<ConceptVersionPair> resourceURIs = new ArrayList<>(2*sessionDeltas.size());
		List<ConceptVersionPair> resourceURIsDeleted = new ArrayList<>();

		Iterator<Delta> deltas = sessionDeltas.iterator();
		while (deltas.hasNext()) {
			Delta next = deltas.next();
			if(next.type == Delta.Type.Delete){
				resourceURIsDeleted.add(new ConceptVersionPair(next.concept, next.targetVersion.getVersion()));
			}
			else{
				resourceURIs.add(new ConceptVersionPair(next.concept, next.sourceVersion.getVersion()));
			}
		}

		RestParams params = new RestParams();
		deliverParams.copy(params);
		Map<String, ResourceInfo> versionToInfoMap = getResourceInfoMap(params, resourceURIs,session.getSource());
		if (resourceURIsDeleted.size() > 0) {
			//For the deleted resources now we search using target config.
		  Map<String, ResourceInfo> versionToInfoMapDeleted = getResourceInfoMap(params, resourceURIsDeleted,session.getTarget());
		  // Both maps are keyed by version URI, so a delete result replaces an earlier entry with
		  // the same version key.
		  versionToInfoMap.putAll(versionToInfoMapDeleted);
		}

		return versionToInfoMap;
	}


	/**
	 * The display name is added only when one is given; the merge contributor passes null.
	 */
	private JSONObject getContributorJSON(String configUrl, String contribId, String configName){
		JSONObject resultSource = new JSONObject();
		resultSource.put(CONTRIBUTOR_URI, configUrl);
		resultSource.put(CONTRIBUTOR_ID, contribId);
		if (configName != null) {
			resultSource.put(CONTRIBUTOR_DISPLAY_NAME, configName);
		}
		return resultSource;
	}

	/**
	 * On the source side this returns the name of the delta type. On the target side a delta
	 * without a conflict is OtherContributorChangeDelta, and a conflict uses the target's own
	 * type. A source type outside add, delete and change gives null, so resourceDiffJson then
	 * omits deltaType.
	 */
	private String getDeltaLiteral(Delta delta, boolean isTarget){

		String deltaLiteral = null;
		String noChangeInTarget = "OtherContributorChangeDelta";
		if(isTarget && !delta.isConflict){
			return noChangeInTarget;
		}
		Delta.Type type = isTarget ? delta.targetType : delta.type;
		switch(type){
			case Add :
                deltaLiteral = DeltaType.ADD_DELTA.getName();
                break;
            case Delete :
				deltaLiteral = DeltaType.DELETE_DELTA.getName();
				break;
			case Change :
				deltaLiteral = DeltaType.CHANGE_DELTA.getName();
				break;
			default : if(isTarget){
				deltaLiteral = noChangeInTarget;
			}
			break;
		}
		// A conflict where the target side deleted the resource is reported
		// as a delete delta on both sides.
		if(delta.isConflict && delta.targetType == Delta.Type.Delete){
			deltaLiteral = DeltaType.DELETE_DELTA.getName();
		}
		return deltaLiteral;
	}



	/**
	 * The display label is built only when both a name and a version are present, for example "Req
	 * 12 version v7". An empty title gives " version v7", and null fields are left out of the
	 * JSON.
	 */
	public JSONObject resourceDiffJson(String conceptUri, String version, String displayName, String deltaLiteral, String compareProvider) {
		JSONObject json =  new JSONObject();
		json.put(CONCEPT, conceptUri);

		if(version != null){
			json.put(VERSION, version);
		}
		if(displayName != null && version != null){
			String label = displayName;
			label += " version " + getIdFromUrl(version);
			json.put(DISPLAY_NAME, label);
		}
		if(deltaLiteral != null){
			json.put(DELTA_TYPE, deltaLiteral);
		}
		if(compareProvider != null) {
			json.put(COMPARE_PROVIDER, compareProvider);
		}
		return json;
	}



	public static Model initialiseVVCModel(){
		// These are the prefixes used by getDeliverSession's output.
		return initialiseRRMModel(XmlNamespaces.Rdf, XmlNamespaces.RRS30, XmlNamespaces.VvcDeliver, XmlNamespaces.DcTerms, XmlNamespaces.Vvc);
	}

	/**
	 * Registers each namespace's prefix on a new default model. A null array leaves the model
	 * without prefixes.
	 */
	public static Model initialiseRRMModel(XmlNamespaces... namespaces){
		Model rrmModel = ModelFactory.createDefaultModel();
		if(namespaces != null){
			for(XmlNamespaces namespace : namespaces){
				PrefixMapping prefixMapping = rrmModel.setNsPrefix(namespace.getPrefix(), namespace.getURL());
				rrmModel.setNsPrefixes(prefixMapping);
			}
		}
		return rrmModel;
	}

	/**
	 * <p>Constructs a mapping between version uris and resource info instances.</p>
	 *
	 * @param params The parameters to pass to the query.
	 * @param resourceVersionURIs
	 * @param configUri
	 * @return
	 * @throws Exception
	 */
	public final Map<String, ResourceInfo> getResourceInfoMap(RestParams params, List<ConceptVersionPair> resourceVersionURIs, String configUri)
			throws Exception {
		PerfLog perf = PerfLog.getInstanceForLogger(PerfLog.mappingLogger, this, "getResourceInfoMap"); //$NON-NLS-1$
		try {
			Map<String, ResourceInfo> map = new HashMap<String, ResourceInfo>();
			Map<String, String> retrieveMap = new HashMap<String, String>();
			if(perf.isEnabled()) {
				perf.log("reading %d uris", resourceVersionURIs.size()); //$NON-NLS-1$
			}

			// Classifies each pair before running any query. Module structure and module system
			// concepts get the localized module structure label; wrapped, view, bookmark and
			// comment resources get the artifact provider with no name; ReqIF resources get the
			// type-system provider. All remaining pairs are queued for the query, keyed by concept
			// URI.
			for (ConceptVersionPair resourceURIs : resourceVersionURIs) {
				CompareAndDeliverUtils res = new CompareAndDeliverUtils(resourceURIs.conceptURI);

				if (!res.isModuleStructureConcept() && !res.isModuleSystemConcept()) {
					if(!(res.isWrappedResource() || res.isViewResource() ) &&
							 !(res.isService(RRCConstants.Service.Bookmarks) || res.isService(RRCConstants.Service.Comments))) {
						if(res.isReqIFResource()) {
							ResourceInfo resInfo = new ResourceInfo(null, COMPARE_TYPE_SYSTEM_NAMESPACE);
							map.put(resourceURIs.versionURI, resInfo);
						} else {
							retrieveMap.put(resourceURIs.conceptURI, resourceURIs.versionURI);
						}
					} else {
						ResourceInfo resInfo = new ResourceInfo(null, COMPARE_ARTIFACT_NAMESPACE);
						map.put(resourceURIs.versionURI, resInfo);
					}
				} else {
					ResourceInfo resInfo = new ResourceInfo(NLS.bind(RRSNLS.getNLS(MessagesCompareDeliver.class).ChangesetContents_ModuleStructure, "", ""), COMPARE_ARTIFACT_NAMESPACE); //$NON-NLS-1$
					map.put(resourceURIs.versionURI, resInfo);
				}
			}

			// The query runs against configUri, so callers choose the source or the target
			// configuration.
			QueryParams qp = (QueryParams) params.copy(new QueryParams());
			qp.setConfigurationUri(configUri);

			final String queryStr = "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n" + //$NON-NLS-1$
					"PREFIX dc: <http://purl.org/dc/terms/>\n" + //$NON-NLS-1$
					"SELECT ?resource ?title ?type\n" + //$NON-NLS-1$
					"WHERE { \n" + //$NON-NLS-1$
					"VALUES ?resource {%VALUES%} \n" + //$NON-NLS-1$
					"OPTIONAL {?resource rdf:type ?type}\n" + //$NON-NLS-1$
					"OPTIONAL {?resource dc:title ?title}\n" + //$NON-NLS-1$
					"}\n"; //$NON-NLS-1$

			StringBuilder valuesArgs = new StringBuilder();

			// Each queued concept is written as "<uri> ", for example "<c1> <c2> ". When nothing
			// is queued the VALUES block is empty.
			for (String thisResource : retrieveMap.keySet()) {
				valuesArgs.append('<');
				valuesArgs.append(thisResource);
				valuesArgs.append('>');
				valuesArgs.append(' ');
			}

			String queryStr2 = queryStr.replace("%VALUES%", valuesArgs.toString()); //$NON-NLS-1$
			QueryResults queryResults = QueryServiceUtil.querySparql(queryStr2, params, qp, null, true, true);

			Set<String> foundResults = new HashSet<String>();
			for (Result queryResult : queryResults.getResults()) {

				// A resource with several types gives several rows. Each row with a known type
				// overwrites the entry for its version, so the last such row wins.
				String conceptUri = queryResult.getBindingByName("resource").getUri(); //$NON-NLS-1$
				foundResults.add(conceptUri);
				String versionUri = retrieveMap.get(conceptUri);
				Binding typeBinding = queryResult.getBindingByName("type"); //$NON-NLS-1$
				String type = null;
				if(typeBinding != null) {
					type = typeBinding.getUri();
				}
				if (type!=null) {
					// Keeps only the part after the last slash and then drops the navigation
					// prefix. For example, "x/y/navigation#folder" becomes "folder".
					type = type.substring(type.lastIndexOf("/")+1);
					if (type.startsWith(NAVIGATION_TYPE))
						type = type.substring(NAVIGATION_TYPE.length());
				}

				if (type != null && versionUri != null) {
					String title = null;
					String compareProviderNamespace = null;

					// The order of these tests matters because CompositeArtifact is also in the
					// artifact list. A folder gets a null title, and a type-system resource is
					// labelled, for example, "AttributeType: Priority".
					if(COMPOSITEARTIFACT_TYPE.equals(type)){
						compareProviderNamespace = COMPARE_ARTIFACT_NAMESPACE;
						title = NLS.bind(RRSNLS.getNLS(MessagesCompareDeliver.class).ChangesetContents_ModuleStructureRoot, "", ""); //$NON-NLS-1$
					} else if(ARTIFACT_PROVIDER_TYPE_LIST.contains(type)){
						compareProviderNamespace = COMPARE_ARTIFACT_NAMESPACE;
						title = "";
					} else if (FOLDER_TYPE.equals(type)) {
						compareProviderNamespace = COMPARE_FOLDER_NAMESPACE;
					} else if (TYPE_SYSTEM_PROVIDER_TYPE_LIST.contains(type)) {
						//Type system concepts are labelled with their type, followed by the title when there is one.
						title = queryResult.getString("title");
						title =  type + (title == null? "" : ": " + title);
						compareProviderNamespace = COMPARE_TYPE_SYSTEM_NAMESPACE;
					}else {
						compareProviderNamespace = COMPARE_DEFAULT_NAMESPACE;
					}
					ResourceInfo resInfo = new ResourceInfo(title, compareProviderNamespace);
					map.put(versionUri, resInfo);
				}
			}

			//artifacts that weren't found we can assume are resources that were deleted so we have to set them the right compare provider
			if(foundResults.size() != retrieveMap.keySet().size()){
				for(String thisConcept : retrieveMap.keySet()){
					if(!foundResults.contains(thisConcept)){
						ResourceInfo resInfo = new ResourceInfo(null, JAFCompareAndDeliverService.COMPARE_ARTIFACT_NAMESPACE);
						map.put(retrieveMap.get(thisConcept), resInfo);
					}
				}
			}

			return map;
		}
		catch(Exception e) {
			// endTiming(e) records the failure and returns the throwable, which is then rethrown.
			// The finally block ends the timing in every case.
			throw (Exception) perf.endTiming(e);
		}
		finally {
			perf.endTiming();
		}
	}


	/**
	 * <p>
	 * A small class that just groups a concept URI and version URI.
	 * This is used for tracking purposes.
	 * </p>
	 *
	 */
	private static class ConceptVersionPair{

		/**
		 * Ties a concept URI to the version URI whose info is wanted, so results found by concept
		 * can be stored under the version.
		 */
		public final String conceptURI;
		public final String versionURI;
		public ConceptVersionPair(String conceptURI, String versionURI){
			this.conceptURI = conceptURI;
			this.versionURI = versionURI;
		}
	}

	/**
	 * Holds the display name (null when none is known) and the compare provider namespace.
	 * getInterimResults copies both into each resource diff.
	 */
	private static class ResourceInfo {
		public final String name;
		public final String compareProvider;
		ResourceInfo(String name, String compareProvider) {
			this.name = name;
			this.compareProvider = compareProvider;
		}
		ResourceInfo(String name) {
			this(name, null /* compareProvider */);
		}
		@Override
		public String toString() {
			// Renders "name:provider" and leaves out any missing part. For example, an entry
			// without a name gives ":" followed by the namespace.
			StringBuilder sb = new StringBuilder();
			if(name != null) {
				sb.append(name);
			}
			sb.append(':');
			if(compareProvider != null) {
				sb.append(compareProvider);
			}
			return sb.toString();
		}
	}
}
