package com.ibm.team.vvc.server.core.services.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.services.query.Optimized;
import com.ibm.team.vvc.server.common.services.query.QOption;
import com.ibm.team.vvc.server.common.services.query.QResult;
import com.ibm.team.vvc.server.common.services.query.QResults;
import com.ibm.team.vvc.server.common.services.query.QTemplate;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.common.util.QueryTemplateLoader;
import com.ibm.team.vvc.server.core.AbstractModelCrudService;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.server.core.cfunction.CFunctionService;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.events.ChangesetEventListener;
import com.ibm.team.vvc.server.core.util.AccessUtil;
import com.ibm.team.vvc.server.core.util.PointToTimeOrderValueCache;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;
import com.ibm.team.vvc.shared.core.models.ChangeSet;
import com.ibm.team.vvc.shared.core.models.ChangeSetInfo;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.Point;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

public class ChangesetService extends AbstractModelCrudService<ChangeSet> {

	public static String ACTIVE_FRAGMENT = 
			"\t\ta vvc:Configuration\n" +
			"\t\tvvc:visibleChanges ?uri.\n";
	
	@Optimized(workItems="41125") 
	public static QTemplate getChangeSetInfo;
	
	@Optimized(workItems="41125") 
	public static QTemplate findChangeSetMappings;
	
	@Optimized(workItems="41125") 
	public static QTemplate findDirectChangeSets;
	
	@Optimized(workItems="41125") 
	public static QTemplate findAllChangeSets;
	
	@Optimized(workItems="41125") 
	public static QTemplate findDirectChangeSetsForUser;
	
	@Optimized(workItems="41125") 
	public static QTemplate findAllChangeSetsForUser;
	
	@Optimized(workItems="41125") 
	public static QTemplate getChangesetFromChangesetConfiguration;
	
	@Optimized(workItems="41125") 
	public static QTemplate findChangesetConfiguration;
	
	@Optimized(workItems="41125") 
	public static QTemplate findChangesetConfigurations;
	
	@Optimized(workItems="41125") 
	public static QTemplate getChangesetFromDimensionValue;
	
	static {
		// Runs once when the class loads, before any method can use the QTemplate fields above.
		QueryTemplateLoader.load(ChangesetService.class);
	}
	
	@Override
	protected void doCreate(String securityContext, Collection<ChangeSet> objects) throws ServerRuntimeException {
		for (ChangeSet cs : objects) {
			// A new change set must arrive without changes. They are computed here only when the
			// end point's time order is already fixed; otherwise the set is marked incomplete and
			// computed later by complete().
			if (!cs.getChanges().isEmpty()) {
				throw new ServerRuntimeException("\"Selects\" property must not be set for a new Change Set resource.");
			}
			String endPointUri = cs.getEndPoint();
			if (hasFixedTimeOrder(endPointUri)) {
				cs.setIncomplete(null);
				cs.setChanges(findMappings(cs, true));
			} else {
				cs.setIncomplete("incomplete");
			}
			// securityContext is reassigned inside the loop. super.doCreate uses its final value
			// for every object in the batch.
			if (SecurityService.isPublicContext(securityContext)) {
				Point p = context.getService(PointService.class).get(endPointUri).get(0);
				ConfigurationSpace space = context.getService(ConfigurationSpaceService.class).get(p.getConfigurationSpace()).get(0);
				securityContext = space.getSecurityContext();
			}
			// Create a concept id
			if (cs.getChangesetConcept() == null) {
				String changesetConcept = context.getService(ChangesetHelperService.class).generateChangesetConceptId();
				cs.setChangesetConcept(changesetConcept);
			}
		}
		super.doCreate(securityContext, objects);
	}

	/**
	 * With excludeDuplicateMappings set, keeps one mapping per concept: the one whose point has
	 * the highest time order. For example, if concept C has m1 at time order 5 and m2 at time
	 * order 7, only m2 is returned. Because the comparison is strict, the first row seen wins a
	 * tie. The result follows HashMap iteration order, not query order. Without the flag, every
	 * mapping is returned, including superseded ones.
	 */
	public List<String> findMappings(ChangeSet cs, boolean excludeDuplicateMappings) {
		Point endPoint = context.getService(PointService.class).load(cs.getEndPoint());

		Query query = Query.of(findChangeSetMappings, 
			"purpose", endPoint.getDimensionsAndValues().get("http://galbenia.net/ns/vvc/ootb#purpose").toString(),
			"changeSet", endPoint.getDimensionsAndValues().get("http://galbenia.net/ns/vvc/ootb#changeSet").toString());
		if (!excludeDuplicateMappings) {
			return context.getQueryService().queryForValue(query, "mapping");
		}
		List<String> results = new ArrayList<String>();
		Map<String, String> conceptToMapping = new HashMap<String, String>();
		Map<String, BigInteger> mappingToTimeOrder = new HashMap<String, BigInteger>();
		QResults qResults = context.getQueryService().query(query);
		for (QResult result: qResults) {
			String concept = result.get("concept");
			String mapping = result.get("mapping");
			String point = result.get("point");
			// One time order lookup is made per result row, so a concept with many mappings costs
			// one lookup per mapping.
			BigInteger timeOrder = context.getService(PointService.class).getTimeOrderValue(point);
			String currentMapping = conceptToMapping.get(concept);
			if (currentMapping != null) {
				BigInteger currentMappingTO = mappingToTimeOrder.get(currentMapping);
				if (timeOrder.compareTo(currentMappingTO) > 0) {
					// Change set's latest mapping for concept
					conceptToMapping.put(concept, mapping);
					mappingToTimeOrder.put(mapping, timeOrder);
				}
			} else {
				conceptToMapping.put(concept, mapping);
				mappingToTimeOrder.put(mapping, timeOrder);
			}
		}
		results.addAll(conceptToMapping.values());
		return results;
	}

	private List<String> findConceptUrisOfIncompleteChangeSetMappings(ChangeSet cs) {
		Point endPoint = context.getService(PointService.class).load(cs.getEndPoint());

		Query query = Query.of(findChangeSetMappings, 
			"purpose", endPoint.getDimensionsAndValues().get("http://galbenia.net/ns/vvc/ootb#purpose").toString(),
			"changeSet", endPoint.getDimensionsAndValues().get("http://galbenia.net/ns/vvc/ootb#changeSet").toString());
		return context.getQueryService().queryForValue(query, "concept");
	}

	/**
	 * Only the cache is consulted, so a point missing from the cache counts as not fixed.
	 */
	private boolean hasFixedTimeOrder(String endPointUri) {
		// Look in the cache
		if (PointToTimeOrderValueCache.getTimeOrderValue(endPointUri) != null) {
			return true;
		}
		return false;
	}

	@Override
	protected void doUpdate(String securityContext, boolean notifyListeners, Collection<ChangeSet> objects) {
		// Every change set is checked before any of them is updated, so one unauthorized item
		// blocks the whole batch.
		for (ChangeSet cs : objects) {
			AccessUtil.assertAuthorizedToModifyChangeset(context, cs);
		}
		super.doUpdate(securityContext, notifyListeners, objects);
	}

	public void complete(String changeSetId) {
		ChangeSet cs = getFromId(changeSetId).get(0);
		complete(cs);
	}

	public void commit(String changeSetId, String targetConfigurationUri) {
		ChangeSet cs = getFromId(changeSetId).get(0);
		commit(cs, targetConfigurationUri);
	}
	
	/**
	 * Assigns a new name to a change set
	 * @param changeSetId
	 * @param newName
	 */
	public void rename(String changeSetId, String newName) {
		ChangeSet cs = getFromId(changeSetId).get(0);
		AccessUtil.assertAuthorizedToAdministerOrModifyChangeset(context, cs);
		// A null newName throws here. An unchanged name returns before any authorization-dependent
		// update is written.
		if (newName.equals(cs.getTitle())) {
			return;
		} else {
			// Change the change set title and the title of its configuration resource
			cs.setTitle(newName);
			this.update(cs.getSecurityContext(), new ChangeSet[] { cs });
			ConfigurationResource changesetConfiguration = getChangesetConfiguration(cs.getUri());
			if (changesetConfiguration != null) {
				changesetConfiguration.setTitle(newName);
				((ConfigurationResourceService) context.getService(ConfigurationResourceService.class)).update(changesetConfiguration.getSecurityContext(), new ConfigurationResource[] {changesetConfiguration});
			}
		}
	}
	
	public void complete(ChangeSet cs) {
		complete(cs, false);
	}

	/**
	 * Completing a change set means computing its visible changes.
	 * 
	 * @param cs
	 * @param completingJustBeforeCommitting true if this change set will be committed next
	 */
	public void complete(ChangeSet cs, boolean completingJustBeforeCommitting) {
		// Throws if already completed or if there are no mappings. The mappings are gathered
		// before the end point's time order is frozen, and then stored as the change set's fixed
		// changes.
		AccessUtil.assertAuthorizedToAdministerOrModifyChangeset(context, cs);
		if (cs.getIncomplete() == null) {
			// already completed
			throw new ServerRuntimeException(new HttpBadRequestException(Messages.ChangesetService_alreadyCompleted));
		}
		List<String> mappings = findMappings(cs, true);
		
		if (mappings == null || mappings.isEmpty()) {
			throw new ServerRuntimeException(new HttpBadRequestException(Messages.ChangesetService_cannotCompleteEmptyChangeset));
		}
		cs.setChanges(mappings);
		// store time order value in cache
		Point newEndPoint = context.getService(PointService.class).freezeTimeOrder(cs.getEndPoint());
		cs.setEndPoint(newEndPoint.getUri());
		// Remove the incomplete status
		cs.setIncomplete(null);
		
		// Complete/lock the changeset configuration 
		ConfigurationResource csConf = getChangesetConfiguration(cs.getUri());
		if (csConf != null) {
			// When a commit follows, the configuration is deleted rather than locked to the new
			// end point, and no change event is sent.
			if (completingJustBeforeCommitting) {
				context.getService(ConfigurationResourceService.class).delete(csConf);
			} else {
				context.getService(ConfigurationResourceService.class).modifyConfigurationResource(csConf, newEndPoint, false,
						csConf.getSecurityContext());
			}				
		}
		
		// Don't send a change event if we will commit next, as we don't want to expose a incomplete strawman change set on the strem
		boolean notifyListeners = !completingJustBeforeCommitting;
		super.doUpdate(cs.getSecurityContext(), notifyListeners, Arrays.asList(cs));
	}

    /**
     * Make the mappings of a change set visible on promotion target configuration
     * and prevent changes to them via the change set from now on
     * 
     * @param cs
     * @param targetConfigurationUri
     */
    public void commit(ChangeSet cs, String targetConfigurationUri) {
    	// Checked before any authorization, so repeating a commit returns quietly even for a
    	// caller who could not commit. After a commit, the end point is the target configuration's
    	// point, which is what this check then inspects.
    	if (isAlreadyCommitted(cs)) {
    		// Already committed - do nothing
    		return;
    	}
    	AccessUtil.assertAuthorizedToAdministerChangeset(context, cs);
    	// The mappings are read before complete(cs, true) runs below. That call changes the end
    	// point and stores the changes, and the mappings copied to the target come from this
    	// earlier list.
    	List<Mapping> changeSetMappings = getChangesetMappings(cs);
    	if (changeSetMappings == null || changeSetMappings.isEmpty()) {
    		throw new ServerRuntimeException(new HttpBadRequestException(Messages.ChangesetService_cannotShareEmptyChangeset));
    	}
    	AccessUtil.assertAuthorizedToWriteMapping(context, AccessUtil.getConfigurationControlledByOrSecurityContext(targetConfigurationUri));
    	String crPoint = MetadataModelManager.getConf(targetConfigurationUri).point.getUri();
    	// store time order value in cache
    	Point newVarPoint = context.getService(PointService.class).freezeTimeOrder(crPoint);
    	
    	// Try to take read locks on all the affected change set concepts/conf resources so that
    	// we don't mess with readers when we do the provisional commit.
    	Set<String> conceptResourcesLocked = new HashSet<String>();
    	try {
    		Set<String> conceptResourcesToLock = new HashSet<String>();
    		for (Mapping changeSetMapping : changeSetMappings) {
				conceptResourcesToLock.add(changeSetMapping.getConcept());
			}
    		// The locked set is filled only from what lockResources returns, so the finally block
    		// releases exactly those resources. If lockResources throws, nothing is released.
    		conceptResourcesLocked.addAll(context.getService(PointLockService.class).lockResources(conceptResourcesToLock, newVarPoint, context));
    		
    		// Complete/freeze the change set
	    	boolean needToDelete = false;
			if (cs.getIncomplete() != null) {
	    		complete(cs, true);
	    	} else {
	    		needToDelete  = true;
	    	}

	    	// Get changeset mappings
	    	if (changeSetMappings != null) {
	    		// Now create the corresponding mappings at the target configuration.
	    		List<Mapping> newMappings = new LinkedList<Mapping>();
	    		for (Mapping changeSetMapping : changeSetMappings) {
	    			Mapping newMapping = new Mapping();
					newMapping.setConcept(changeSetMapping.getConcept());
					newMapping.setVersion(changeSetMapping.getVersion());
	    			// The copies keep the concept and version but are placed at the frozen point
	    			// of the target configuration, which makes them visible there.
	    			newMapping.setPoint(newVarPoint.getUri());
					newMappings.add(newMapping);
	    		}
	    		context.getService(MappingService.class).internalCreateMappings(cs.getSecurityContext(), newMappings.toArray(new Mapping[newMappings.size()]));
	    	}

	    	// Delete the change set configuration
	    	if (needToDelete) {
	    		ConfigurationResource csConfiguration = getChangesetConfiguration(cs.getUri());
	    		if (csConfiguration != null) {
	        		context.getService(ConfigurationResourceService.class).delete(csConfiguration);
	        	}
			}
			cs.setEndPoint(newVarPoint.getUri());
			
			// Save updates
			update(cs.getSecurityContext(), false, new ChangeSet[] { cs });
			
			// Notify listeners that the change set was committed
			ChangesetEventListener.INSTANCE.fireCommitChangesetEvent(cs, context);
    	} finally {
    		context.getService(PointLockService.class).unlockResources(conceptResourcesLocked, newVarPoint, context);
    	}
	}

	private boolean isAlreadyCommitted(ChangeSet cs) {
		Point point = context.getService(PointService.class).load(cs.getEndPoint());
		boolean committed = !point.getDimensionsAndValues().containsKey("http://galbenia.net/ns/vvc/ootb#changeSet");
		return committed;
	}

	public List<Mapping> getChangesetMappings(String changeSetId) {
		ChangeSet cs = getFromId(changeSetId).get(0);
		return getChangesetMappings(cs);
	}

	/**
	 * A complete change set uses its stored changes, and an incomplete one recomputes the latest
	 * mapping per concept. Duplicates are removed through Mapping equality, and the original order
	 * is not kept.
	 */
	protected List<Mapping> getChangesetMappings(ChangeSet cs) {
		List<String> mappingUris = cs.getIncomplete() == null ? cs.getChanges() : findMappings(cs, true);
		// Reduce duplicates
		Set<Mapping> mappings = new HashSet<Mapping>(mappingUris.size());
		for (String m : mappingUris) {
			mappings.add(context.getService(MappingService.class).get(m).get(0));
		}
		return new ArrayList<Mapping>(mappings);
	}

	public Model getChangeSetInfo(String changeSetId) {
		return RdfSerializer.serialize(getChangeSetInfoObject(changeSetId));
	}

	public ChangeSetInfo getChangeSetInfoObject(String changeSetId) {
		return new ChangeSetInfoImpl(context, changeSetId);
	}

	/**
	 * Returns the list of resources in a change set
	 * @param changeSetId
	 * @return
	 */
	public List<String> getChangesetResources(String changeSetId) {
		ChangeSet cs = getFromId(changeSetId).get(0);
		List<Mapping> changes = getChangesetMappings(cs);
        if (changes != null && changes.size() > 0) {
            List<String> concepts = new ArrayList<String>();
            for (Mapping mapping : changes) {
            	String concept = mapping.getConcept();
                if (!concepts.contains(concept))
                	concepts.add(mapping.getConcept());
            }
            return concepts;
        } else {
        	// Used when no mapping objects are found. This query returns one concept per mapping
        	// row, so a concept can appear more than once.
        	return findConceptUrisOfIncompleteChangeSetMappings(cs);
        }
	}
	
	/*
	 * Provides a translated format for the *Deleted* identifier
	 */
	private String getDeletedVersionString(String deletedElement)
	{
		Locale locale = HttpUtils.getLocaleOfRequest(context.getRequest());
		return MessageFormat.format(Messages.getClientString("ChangesetService_DeletedResource", locale), deletedElement);
	}

	public String getResourceVersionListFromChangeset(String changeSetId)
	{
		PointService ps = context.getService(PointService.class);
		
		ChangeSet cs = getFromId(changeSetId).get(0);
		List<Mapping> mappings = getChangesetMappings(cs);
		
		JSONArray mappingArray = new JSONArray();
		
		if (mappings != null && !mappings.isEmpty())
		{
			for (Mapping m : mappings)
			{
				String version = m.getVersion();
				String deletedVersion = null;
				
				// A mapping with no version records a deletion. The version shown is the one in
				// effect just before the deletion.
				if (version == null)
				{
					// we need to work out which version is deleted
					deletedVersion = getDeletedVersion(ps, m);
				}

				// Entries with neither a version nor a resolvable deleted version are left out of
				// the JSON.
				if (version != null || deletedVersion != null)
				{
					JSONObject mapping = new JSONObject();
					mapping.put("concept", m.getConcept());
					mapping.put("version", version == null ? deletedVersion : version);
					
					HttpResponse response = null;
					try
					{
						response = context.getHttpService().getResource(version, "application/rdf+xml", JfsHttpService.Options.DEFAULT);
						Model model = ModelFactory.createDefaultModel();
						model.read(response.getEntity().getContent(), null);
						
						Resource res = model.createResource(m.getConcept());
	
						// Only the first dcterms:title of the concept is used as the display name.
						// If there is none, the entry has no displayName.
						StmtIterator stmtIt = model.listStatements(res, DCTerms.title, (String)null);
						
						if (stmtIt.hasNext())
						{
							Statement s = stmtIt.next();
							mapping.put("displayName", deletedVersion != null ? getDeletedVersionString(s.getString()) : s.getString());
						}
					}
					catch(Exception e)
					{
						mapping.put("displayName", deletedVersion != null ? getDeletedVersionString(m.getConcept()) : m.getConcept());
					}
					finally
					{
						// The response is released whether or not parsing succeeded.
						if (response != null)
							context.getHttpService().cleanup(response);
					}
					mappingArray.add(mapping);
				}
			}
		}
		
		return mappingArray.toString();
	}

	/**
	 * Get the list of change sets the user is interested in.
	 * 
	 * @param configurationUri
	 * @param userUri
	 * @return
	 */
	public List<ChangeSetInfo> getChangeSetInfos(String configurationUri,
			String userUri) {
		return ChangeSetInfoImpl.getChangeSetInfos(context, configurationUri,
				userUri);
	}

	// Within a lock on the affected concepts, persist the change set
    public void createVerifiedChangeSet(String securityContext, ChangeSet cs) {
    	// Calls super.doCreate directly, so the checks and defaults in this class's doCreate
    	// (empty changes, incomplete flag, concept id) are not applied. Locks are taken at the
    	// change set's own end point.
    	Set<String> conceptResourcesLocked = new HashSet<String>();
    	Point point = context.getService(PointService.class).load(cs.getEndPoint());
    	// Try to take read locks on all the affected change set concepts/conf resources so that
    	// we don't mess with concurrent threads doing promotes and changeset manipulations.
    	try {
    		Set<String> conceptResourcesToLock = new HashSet<String>();
    		List<Mapping> changesetMappings = getChangesetMappings(cs);
    		for (Mapping mapping : changesetMappings) {
    			conceptResourcesToLock.add(mapping.getConcept());
    		}
    		conceptResourcesLocked.addAll(context.getService(PointLockService.class).lockResources(conceptResourcesToLock, point, context));

    		super.doCreate(securityContext, Collections.singletonList(cs));
    	} finally {
    		context.getService(PointLockService.class).unlockResources(conceptResourcesLocked, point, context);
    	}
	}

	/**
	 * Work out the change list URI from the change set configuration.
	 * @param CsConfUri
	 * @return changelist URI
	 */
	public String getChangesetUriFromCsConf(String CsConfUri) {
		String changesetUri = getSafeChangesetUriFromCsConf(CsConfUri);
		if (changesetUri == null) {
			// Unlike getSafeChangesetUriFromCsConf, a missing change set is reported as a 404
			// instead of null.
			throw new ServerRuntimeException(404, String.format("Change set for configuration %s not found", CsConfUri));
		}
		return changesetUri;
	}
	
	/**
	 * Work out the change list URI from the change set configuration.
	 * @param CsConfUri
	 * @return changelist URI or null if no incomplete or complete change set
	 */
	public String getSafeChangesetUriFromCsConf(String CsConfUri) {
		Query query = Query.of(getChangesetFromChangesetConfiguration, "csConfig", CsConfUri);
		String changesetUri = context.getQueryService().queryForSingleOptionalValue(query, "uri", QOption.SYNC_INDEX);
		return changesetUri;
	}

	public String getConfUriFromChangeset(String changesetUri) {
		Query query = Query.of(findChangesetConfiguration, "csUri", changesetUri);
		return context.getQueryService().queryForSingleOptionalValue(query, "uri", QOption.SYNC_INDEX);
	}

	/**
	 * The output lines up with the input list: each position holds the configuration URI for that
	 * change set, or null if it has none.
	 */
	public List<String> getConfUrisFromChangesets(List<String> changesetUris) {
		Query query = Query.of(findChangesetConfigurations, "csUris", changesetUris);
		QResults results = context.getQueryService().query(query, QOption.SYNC_INDEX);
		Map<String, String> map = new HashMap<String, String>();
		for (QResult result: results) {
			map.put(result.get("csUri"), result.get("confUri"));
		}
		List<String> confUris = new ArrayList<String>();
		for (String csUri: changesetUris) {
			confUris.add(map.get(csUri));
		}
		return confUris;
	}

	public void deleteChangeset(String changesetId) {
		String changesetUri = getFrontingUri() + "/" + changesetId;
		List<ChangeSet> changesets = get(changesetUri);
		// Deleting a change set that does not exist is a silent no-op.
		if (changesets.isEmpty())
			// We could issue a "second HTTP DELETE" style warning here
			return;
		ChangeSet changeset = get(changesetUri).get(0);
		AccessUtil.assertAuthorizedToAdministerChangeset(context, changeset);
		
		// Check if it's been completed
		if (changeset.getIncomplete() == null) {
			// A completed change set can only be deleted while its configuration still exists
			ConfigurationResource csConf = getChangesetConfiguration(changesetUri);
			if (csConf == null) {
				// Looks like the change set has indeed been committed so we can't delete it via the UI
				throw new ServerRuntimeException(Messages.ChangesetService_cannotDelete);
			}
		}
		
		ConfigurationResource csConfiguration = getChangesetConfiguration(changesetUri);
        if (csConfiguration != null) {
    		context.getService(ConfigurationResourceService.class).delete(csConfiguration);
    	}
		
		// Get mappings
		List<String> mappings = findMappings(changeset, false);
		
		// Delete Changeset
		super.delete(changeset);
		
		// Delete Mappings
		context.getService(MappingService.class).delete(mappings.toArray(new String[0]));
		
		// Delete Change Set Point
		context.getService(PointService.class).delete(changeset.getEndPoint());
	}

	private ConfigurationResource getChangesetConfiguration(String changesetUri) {
		String confUri = getConfUriFromChangeset(changesetUri);
		ConfigurationResource csConfiguration = null;
		if (confUri != null)
			csConfiguration = context.getService(ConfigurationResourceService.class).get(confUri).get(0);
		return csConfiguration;
	}

	/**
	 * Get a change set URI from a dimension value URI
	 * @param changeSetDimensionValue
	 * @return
	 */
	public String getChangesetFromDimensionValue(String changeSetDimensionValue) {
		return context.getQueryService().queryForSingleOptionalValue(Query.of(getChangesetFromDimensionValue, "changeSetDimensionValue", changeSetDimensionValue), "uri", QOption.SYNC_INDEX);
	}
	
	/**
	 * This method can only be used when dealing with a deleted version of a mapping as it determines the 
	 * Deleted element by decrementing the timeOrder for the Point.
	 * 
	 * @param ps
	 * @param m
	 * @return
	 */
	public String getDeletedVersion(PointService ps, Mapping m)
	{
		 // The dimension map is copied so the loaded point is left unchanged. The point must carry
		 // a timeOrder value, or the subtraction throws. For example, time order 42 becomes 41,
		 // and the concept's version is resolved at the moment just before the deletion.
		 Point p = ps.get(m.getPoint()).get(0);
		 Map<String, Object> map = new HashMap<String,Object>(p.getDimensionsAndValues());
		 BigInteger result = (BigInteger)map.get("http://galbenia.net/ns/vvc#timeOrder"); 
		 result = result.subtract(new BigInteger("1"));
		 map.put("http://galbenia.net/ns/vvc#timeOrder", result);
		 p = new Point(p.getConfigurationSpace(), map);
		
		 return CFunctionService.instance.getVersion(context, m.getConcept(), p);
	}
			 
}
