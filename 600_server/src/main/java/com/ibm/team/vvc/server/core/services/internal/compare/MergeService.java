/*
 * Commits a merge into a mutable target configuration by turning delta descriptions into bulk
 * mapping changes and committing them as one change set. It has two entry points: run reads a JSON
 * request body, and commitMergeResult takes a typed MergeResult. Both sort deltas into add, delete
 * and change groups, build a BulkMappings plus lists of mappings to add and remove, create a
 * MergeParticipant, and hand these to doCommitMergeResult. That method runs the participant's pre-
 * and post-commit hooks around the mapping write and saves the configuration. The caller then
 * retitles the committed change set, updates base mappings of a child configuration, and returns
 * the change set URI in a response header.
 */
package com.ibm.team.vvc.server.core.services.internal.compare;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.services.jfs.JfsResource;
import com.ibm.team.vvc.server.common.services.jfs.JfsStorageAreaService;
import com.ibm.team.vvc.server.common.services.jfs.JfsUser;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.core.services.internal.ChangesetService;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.MappingService;
import com.ibm.team.vvc.server.core.services.internal.RepositoryService;
import com.ibm.team.vvc.server.core.services.internal.SecurityService;
import com.ibm.team.vvc.server.core.util.AccessUtil;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.BulkMapping;
import com.ibm.team.vvc.shared.core.models.BulkMappings;
import com.ibm.team.vvc.shared.core.models.ChangeSet;
import com.ibm.team.vvc.shared.core.models.CompareProvider;
import com.ibm.team.vvc.shared.core.models.CompareProviderList;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.EnumerationValue;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.MergeResult;
import com.ibm.team.vvc.shared.core.models.ResourceDiff;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Each instance serves one request context and one target configuration URI fixed at construction;
 * the static in-progress map below is the only state shared between instances.
 */
public class MergeService {

	private final RequestContext context;
	
    private final String mergeTargetConfigurationUri;
    
    /**
     * Shared by every instance and keyed by target configuration URI. Entries are added only in
     * startMerge, under a lock on this map, and removed in the finally block of
     * doCommitMergeResult.
     */
    private static Map<String,MergeInProgress> configToMergeInProgressMap = new HashMap<String,MergeInProgress>();

    /**
     * Marker for a merge that started while its participant could not connect; the stored user
     * name goes into the error raised for a second merge on the same target.
     */
    private class MergeInProgress {
    	
    	private String configUri;
    	private String userName;
    	
    	MergeInProgress( String configUri, String userName ) {
    		this.configUri = configUri;
    		this.userName = userName;
    	}
    	   
    	public String getConfigUri() {
    		return configUri;
    	}
    	
    	public String getUserName() {
    		return userName;
    	}
    	
    }
    
    /**
     * Gives a year/month/day, 24-hour time stamp that updateTitleAndDescription writes into both
     * the change set title and its description.
     */
    private static final SimpleDateFormat SHORT_DATE = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");  //$NON-NLS-1$
    
    public MergeService(RequestContext context,
            String mergeTargetConfigurationUri) {
        this.context = context;
        this.mergeTargetConfigurationUri = mergeTargetConfigurationUri;
    }

    /**
     * Finds the provider list that contains a provider whose URI equals the argument and returns
     * that list's URI; the first match in the map's iteration order wins. A null argument, no
     * match, or any exception from the storage service all yield null.
     */
    private String getCompareProviderListUri(String compareProviderUri) {
    	
    	try {
    		if (compareProviderUri != null) {
    	    	
	            CompareProviderStorageService compareStorageService = (CompareProviderStorageService)this.context.getService(CompareProviderStorageService.class);
	            Map<String,CompareProviderList> providerLists = compareStorageService.getAllCompareProviders();
	            
	            for (CompareProviderList providerList : providerLists.values()) {
	            	
	            	for (CompareProvider compareProvider : providerList.getProviders()) {
	            		if (compareProviderUri.equals(compareProvider.getUri())) {
	            			return providerList.getUri();
	            		}
	            	}
	            }
    		}
            
    	} catch (Exception e) {
    		// ignore    		
    	}
    	
    	return null;
    }
    
    /**
     * Entry point for a JSON request: checks the target, either disposes a merge session or
     * collects deltas, then commits them and records the resulting change set URI in the response.
     */
    public void run() {
    	
    	// first check if configuration can be merged into
    	ConfigurationResourceService resourceService = (ConfigurationResourceService) this.context
        .getService(ConfigurationResourceService.class);
    	
    	// Only the first configuration returned is used, and mutability is checked before the
    	// request body is even read.
    	ConfigurationResource config = resourceService.get(mergeTargetConfigurationUri).get(0);
    	if (!config.isMutable()) {
    		// configuration can't be merged
    		throw new ServerRuntimeException("Merge target configuration must be mutable."); //$NON-NLS-1$
    	}
    	
        // A body that is not a JSON object leaves deltas null, which ends in the exception below.
        Object value = ConverterUtil.toJson(this.context.getRequest());
        JSONArray deltas = null;
        String newParentConfigurationUri = null;
        JSONObject json = null;
        String operation = null;
        if (value instanceof JSONObject) {  
            json = (JSONObject) value;
            value = json.get("deltas");
            if (value instanceof JSONArray) {
                deltas = (JSONArray) value;
            }
            
            value = json.get("rebaseParentConfiguration");
    		if (value instanceof String) {
    			newParentConfigurationUri = (String) value;
    		}
    		
            operation = (String)json.get("operation");
            // Disposal returns early and commits nothing. It posts to the provider list's
            // lockResources endpoint only when the participant URI resolves to a provider list and
            // resourceLockInfo is an object; otherwise it just returns.
            if ("disposeMergeSession".equals(operation)) {
            	// check if merge session needs to be disposed
	            String participantUri = getCompareProviderListUri((String)json.get("compareParticipant"));
	            value = json.get("resourceLockInfo");
	            if (participantUri != null && value instanceof JSONObject) {
                    participantUri = UrlUtils.appendSegmentToUrl(participantUri, "lockResources");	                

	                JSONObject postData = new JSONObject();
					postData.put("operation", operation);
					postData.put("configuration", mergeTargetConfigurationUri);
					postData.put("lockHandlerUri", ((JSONObject)value).get("lockHandlerUri"));
					
	            	JfsHttpService service = this.context.getHttpService();
	            	
	            	HttpEntity entity = HttpUtils.createStringEntity(postData.toString());
	        		HttpResponse postResource = null;
	        		try {
	        			// The response body is not read; the finally block releases the response
	        			// even when the post throws.
	        			postResource = service.postResource(participantUri, null, null, entity, "application/json", null, null);  //$NON-NLS-1$
	        			
	        			// nothing to do	
						
	        		} finally {
	        			service.cleanup(postResource);
	        		}
     		
	            }
	            return;
            }

        }
        // Reaching here needs a JSON object body whose deltas value is an array.
        if (deltas == null) {
            throw new RuntimeException("Content in request body must be in JSONArray format."); //$NON-NLS-1$
        }
        
        final SecurityService securityService = (SecurityService) this.context.getService(SecurityService.class);
		
        // Permission is checked after the disposal branch, so disposing a session needs no merge
        // permission, while any commit does.
        securityService.assertAllOperationActions(AccessUtil.getConfigurationControlledByOrSecurityContext(config.getUri()), "com.ibm.unlicensed.team.vvc.process.operations.configuration", "merge");

        List<JSONObject> addDeltaMappings = new ArrayList<JSONObject>();
        List<JSONObject> deleteDeltaMappings = new ArrayList<JSONObject>();
        List<JSONObject> changeDeltaMappings = new ArrayList<JSONObject>();

        String addDeltaType = DeltaType.ADD_DELTA_LITERAL.getName();
        String deleteDeltaType = DeltaType.DELETE_DELTA_LITERAL.getName();
        String changeDeltaType = DeltaType.CHANGE_DELTA_LITERAL.getName();

        // Splits deltas by deltaType. Entries that are not objects or carry any other type,
        // including OverrideAddDelta, are skipped here.
        for (int i = 0; i < deltas.size(); i++) {
            value = deltas.get(i);
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                value = object.get("deltaType");
                if (addDeltaType.equals(value)) {
                    addDeltaMappings.add(object);
                } else if (deleteDeltaType.equals(value)) {
                    deleteDeltaMappings.add(object);
                } else if (changeDeltaType.equals(value)) {
                    changeDeltaMappings.add(object);
                }
            }
        }
        
        String propertyName = "mappingUri";
        BulkMappings bulkMappings = new BulkMappings();
        // The bulk change is applied at the target configuration's current point.
        bulkMappings.point = config.getPoint();

        List<Mapping> addMappings = new ArrayList<Mapping>();
        List<Mapping> deleteMappings = new ArrayList<Mapping>();

        MappingService mappingService = (MappingService) context
                .getService(MappingService.class);
        // A change delta counts only when both mapping URIs are present and differ, both resolve,
        // they share a concept, and their versions are non-null and differ. For example, concept C
        // at ancestor version 3 and new version 5 adds the new mapping, removes the ancestor
        // mapping, and adds BulkMapping(C, 5).
        for (JSONObject change : changeDeltaMappings) {
        	String mappingUri = getPropertyValue(change, propertyName);
            String ancestorMappingUri = getPropertyValue(change, "ancestorMappingUri");
            if (mappingUri != null && ancestorMappingUri != null && !mappingUri.equals(ancestorMappingUri)) {
	            Mapping m1 = mappingService.get(mappingUri).get(0);
	            Mapping m2 = mappingService.get(ancestorMappingUri).get(0);
	            if (m1 != null && m2 != null) {
	            	// check if mappings concept is the same
	                String c1 = m1.getConcept();
	                String c2 = m2.getConcept();
	                if (c1 != null && c2 != null && c1.equals(c2)) {
	                	// check if the mapping versions are different
		                String u1 = m1.getVersion();
		                String u2 = m2.getVersion();
		                if (u1 != null && u2 != null && !u1.equals(u2)) {
		                	addMappings.add(m1);
		                	deleteMappings.add(m2);
		                    BulkMapping bulkMapping = new BulkMapping(m1.getConcept(), m1.getVersion());
		                    bulkMappings.mappings.add(bulkMapping);
		                }
	                }
	            }
            }
        }
        
        // A delete becomes a bulk entry with a null version for the concept. When the stored
        // mapping has no version, the delta's version string is copied onto it, so the mapping
        // passed on in deleteMappings carries a version.
        for (JSONObject delete : deleteDeltaMappings) {
        	String mappingUri = getPropertyValue(delete, propertyName);
            if (mappingUri != null) {
	            Mapping m1 = mappingService.get(mappingUri).get(0);
	            if (m1 != null) {
	            	deleteMappings.add(m1);
	                BulkMapping bulkMapping = new BulkMapping(m1.getConcept(), null);
	                bulkMappings.mappings.add(bulkMapping);
	                
	                value = delete.get("version"); //$NON-NLS-1$
	                if (m1.getVersion() == null && value instanceof String) {
	                	m1.setVersion(String.valueOf(value));
	                }
	            }
            }
        }
        
        // Adds write the mapping's own version for its concept; bulk entries end up in the order
        // change, delete, add.
        for (JSONObject add : addDeltaMappings) {
        	String mappingUri = getPropertyValue(add, propertyName);
            if (mappingUri != null) {
	            Mapping m1 = mappingService.get(mappingUri).get(0);
	            if (m1 != null) {
	            	addMappings.add(m1);
	                BulkMapping bulkMapping = new BulkMapping(m1.getConcept(), m1.getVersion());
	                bulkMappings.mappings.add(bulkMapping);
	            }
            }
        }
        
        // add override to delete delta mappings
        for (int i = 0; i < deltas.size(); i++) {
            // OverrideAddDelta entries only add to deleteMappings and create no bulk entry, so
            // they alone cannot get past the emptiness check below.
            value = deltas.get(i);
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                value = object.get("deltaType");
                if ("OverrideAddDelta".equals(value)) {
                	String mappingUri = getPropertyValue(object, propertyName);
                    if (mappingUri != null) {
                        Mapping m1 = mappingService.get(mappingUri).get(0);
                        if (m1 != null) {
                        	deleteMappings.add(m1);
                        }
                    }

                }
            }
        }

        
        // Unlike commitMergeResult, which returns quietly, this path fails when there is nothing
        // to commit.
        if( bulkMappings.mappings.isEmpty() ){
        	throw new RuntimeException("Merge result is same as target configuration. No changes can be committed.");
        }
        
        MergeParticipant participant = getMergeParticipant(config, addMappings, deleteMappings); 
                
        // json is non-null here because deltas could only come from it. lockHandlerUri may be a
        // single string or an array, and each becomes a participant token.
        value = json.get("resourceLockInfo");
        JSONObject json2 = (JSONObject)value;
        if (json2 == null) {
        	// nothing
        } else {
        	value = json2.get("lockHandlerUri");
        	if (value instanceof String) {
        		participant.addParticipantToken((String)value);
        	} else if (value instanceof JSONArray) {
        		participant.addParticipantTokens((JSONArray)value);
        	}
        }
        
        // A non-null rebase parent makes the commit also update the time-order dimension.
        String committedChangesetUri = doCommitMergeResult( config, bulkMappings, participant, newParentConfigurationUri);
        
        // mapping changes were successful, so update changeset resource
        // to be used at the end when exiting out of the compare wizard
        if (committedChangesetUri != null) {
        	
        	// if commit was successful, make sure base is updated for descendant workspaces (accept, deliver or rebase)
        	if (isAcceptDeliverRebase(operation)) {
        		String descendantConfigUri = (String)json.get("descendantUri");
        		if (descendantConfigUri != null) {
        			this.updateBaseMappingsForChildConfiguration(descendantConfigUri, committedChangesetUri);
        		}
        	}
        	
            ChangesetService service = (ChangesetService) context
                    .getService(ChangesetService.class);
            ChangeSet cs = service.get(committedChangesetUri).get(0);
            JfsResource[] resources = context.getStorageAreaService().getResourcesUsingFrontingUris(new String[]{committedChangesetUri});
            
            // The change set is rewritten only when both the change set and its stored resource
            // are found; otherwise the generated title is not saved.
            if (cs != null && resources != null && resources.length > 0) {
	            if (cs != null) {
	            	updateTitleAndDescription(cs, json);
	            }
	            Model rdf = RdfSerializer.serialize(cs);
	            resources[0].setContents(rdf);
	            context.getStorageAreaService().saveResources(new JfsResource[]{resources[0]});
            }
        
            // The header carries the change set URI back to the client even when the title could
            // not be rewritten.
            context.getResponse().addHeader("VVcChangeSetLocation",
                    committedChangesetUri);
        }
    }
    
    /**
     * Method used to commit the merge result to the mappings to the mergeTargetConfigurationUri resource.    
     * Failures are propagated as runtime exceptions.
     * 
     * @param mergeConfig
     * @param bulkMappings
     * @param participant
     * @param rebaseBaseConfigurationUri
     * @return the URI of the committed change set
     */
    private String doCommitMergeResult(ConfigurationResource mergeConfig,
    		                           BulkMappings bulkMappings,   
    		                           MergeParticipant participant,
    		                           String rebaseBaseConfigurationUri) {
        
        // get configuration resource 
        JfsResource configResource = CompareService.getConfigurationResource(this.context, mergeTargetConfigurationUri);
        // Non-null only when this call recorded a marker itself, so the finally block never
        // removes a marker owned by another merge.
        MergeInProgress mergeInProgress = null;
        String changeSetUri = null;
        try 
        { 
        	
        	// The pre-commit hook runs first, and only after it is the participant's connection
        	// state checked to decide whether to take the in-progress marker.
        	participant.preCommitMerge();
	        
	        // check if compare participant failed to connect - if so, check if merge operation is already in progress
	        if (participant.isFailedToConnect()) { 
	        	// If another merge already holds the marker, this throws inside the try. The
	        	// participant is still disposed, and mergeInProgress stays null so the other
	        	// merge's marker is kept.
	        	mergeInProgress = startMerge();
	        }
	
	        // initialize bulkMappings
			bulkMappings.commitChangeSet = true;
	        MappingService mappingService = (MappingService) this.context
	            .getService(MappingService.class);
	        // With commitChangeSet set, the URI returned here is the change set this method hands
	        // back.
	        changeSetUri = mappingService.createMappings(bulkMappings);
	        
	        // The post-commit hook runs only after createMappings succeeds; any exception before
	        // this point skips it.
	        participant.postCommitMerge();
	        
	        // after delta changes committed, update Time Order repository dimension
	        // only when there has been change in the snapshot configuration of the 
	        // configuration being rebased
	        if (rebaseBaseConfigurationUri != null) {
	        	this.updateTimeOrderDimension(mergeConfig.getUri(), rebaseBaseConfigurationUri);
	        }
	
	        // The configuration object passed in is serialized over the stored configuration
	        // resource after the mapping changes.
	        Model rdf = RdfSerializer.serialize(mergeConfig);
	        configResource.setContents(rdf);
	        
	        JfsStorageAreaService storageAreaService = context.getStorageAreaService();
	        storageAreaService.saveResources(new JfsResource[] { configResource });

        } finally {       	
        	// remove merge in progress info
        	if (mergeInProgress != null) {
            	// Removing the marker in finally keeps a failed commit from blocking later merges
            	// on the same target.
            	configToMergeInProgressMap.remove(mergeInProgress.getConfigUri());	
        	}
        	// The participant is disposed on every path, whether the commit succeeds or fails.
        	participant.dispose();
        }
    	
    	return changeSetUri;
    }

    /**
     * The lookup and the insert happen inside one synchronized block, so two concurrent calls
     * cannot both record a marker for the same target. With no current user, nothing is recorded,
     * null is returned, and the merge goes ahead unguarded.
     */
    private MergeInProgress startMerge() {
    	
    	MergeInProgress mergeInfo = null;
    	MergeInProgress currentMergeIsInProgress = null;
    	
    	// throw exception if merge is in progress to same configuration
    	synchronized (configToMergeInProgressMap) {
    		currentMergeIsInProgress = configToMergeInProgressMap.get(mergeTargetConfigurationUri);
        	
        	if (currentMergeIsInProgress == null) {
        		JfsUser user = this.context.getUserService().getCurrentUser();
        		// remember that merge has started so that no other merge can start
        		if (user != null) {
        			mergeInfo = new MergeInProgress(mergeTargetConfigurationUri, user.getUsername());
        			configToMergeInProgressMap.put(mergeTargetConfigurationUri, mergeInfo );
        		}    		
        	}        	
    	}
    	
    	// The conflict is reported outside the lock, using the user name recorded by the merge
    	// already in progress.
    	if (currentMergeIsInProgress != null) {
    		StringBuilder message = new StringBuilder("Merge operation to target configuration is in progress. It is currently performed by user ");
    		message.append(currentMergeIsInProgress.getUserName());
    		throw new RuntimeException( message.toString() );
    	}
    	
    	return mergeInfo;
	}

    /**
     * Method used to updated the change set title and description.
     */
    private void updateTitleAndDescription(ChangeSet cs, JSONObject json) {
    	
		StringBuffer title = new StringBuffer();
		StringBuffer description = new StringBuffer();
		
		Object operation = json.get("operation");
		
		// keys, names and keyName line up by index. A key missing from the request leaves names[i]
		// null, and a null name is appended as the text "null" if the operation refers to it.
		String[] keys = new String[] { "ancestorUri", "descendantUri", "otherDescendantUri" };
		String[] names = new String[keys.length];
		String[] keyName = new String[] { "Ancestor Configuration", "Descendant Configuration", "Other Descendant Configuration" };
		
		StringBuffer params = new StringBuffer();
		for (int i=0; i<keys.length; i++) { 
			String key = keys[i];
			Object value = json.get(key);
			if (value != null ){
				names[i] = getConfigurationName(value.toString());
				params.append(keyName[i]).append(": ").append(names[i]).append("\n");
			}
		}
		
		title.append("Merged: ");
		description.append("Operation: ");
		
		// deliver names the descendant (names[1]), while accept and rebase name the other
		// descendant (names[2]). For deliver with descendant title "Dev", the title becomes
		// "Merged: Deliver changes from \"Dev\". " followed by the creator and the date. Any other
		// operation leaves "Operation: " with nothing after it.
		if (operation instanceof String) {
			if ("deliver".equals((String) operation)) {
				description.append("Delivery");
				title.append("Deliver changes from ").append("\"").append(names[1]).append("\". "); 
			} else if ("accept".equals((String) operation)) {
				description.append("Accept");
				title.append("Accept changes from ").append("\"").append(names[2]).append("\". ");
			} else if ("rebase".equals((String) operation)) {
				description.append("Rebase");
				title.append("Rebase to new snapshot ").append("\"").append(names[2]).append("\". ");
			}
		}
		description.append("\n");
		description.append(params);
		
		// add creator
		JfsUser user = this.context.getUserService().getCurrentUser();
		if (user != null) {
			StringBuilder buffer = new StringBuilder("Creator: ");
			buffer.append(user.getUsername());
			description.append(buffer.toString()).append("\n");
			title.append("Created by user ").append(user.getUsername()).append(". ");
		}

		// add date
		String createdDate = SHORT_DATE.format(new Date());
        
		StringBuilder buffer = new StringBuilder("Created: ");
		buffer.append(createdDate);
		description.append(buffer.toString()).append("\n");
        title.append("[ ").append(createdDate).append(" ]");
        
		cs.setTitle(title.toString());
		cs.setDescription(description.toString());
	}
    
    /**
     * Returns the title of the first matching configuration. Any exception, such as one from an
     * empty result, falls back to the URI itself.
     */
    private String getConfigurationName(String uri) {
    	try {
    		
	    	ConfigurationResourceService resourceService = (ConfigurationResourceService)context.getService(ConfigurationResourceService.class);
	    	return resourceService.get(uri).get(0).getTitle();
	    	
    	} catch (Exception e) {
    		return uri;
    	}
    }
    
    /**
     * Protected so that a subclass can supply its own participant; both entry points obtain their
     * participant through this method.
     */
    protected MergeParticipant getMergeParticipant(ConfigurationResource config, 
    											   List<Mapping> addDeltaMappings, 
    											   List<Mapping> deleteDeltaMappings) 
    {
    	return new MergeParticipant(context, config, addDeltaMappings, deleteDeltaMappings);
    }
    
    /**
     * Reads the purpose dimension value of the configuration and the time-order value of the
     * parent snapshot. When both exist and differ, it stores the snapshot's value as the
     * dimension's max value of the next lesser dimension. new BigInteger requires that value to be
     * a decimal digit string.
     */
    private void updateTimeOrderDimension(String configUri,
			String parentSnapshotUri) 
    {
		RepositoryService rService = new RepositoryService(this.context);        	
		EnumerationValue dimensionValue = rService.getPurposeValue(configUri);        	
		String timeOrderValue = rService.getTimeOrderValue(parentSnapshotUri);        	
		if( dimensionValue != null && timeOrderValue != null ){
			if (!timeOrderValue.equals(dimensionValue.getMaxIntValueOfNextLesserDimension())) {
				dimensionValue.setMaxIntValueOfNextLesserDimension(new BigInteger(timeOrderValue));
				JfsStorageAreaService storageAreaService = context.getStorageAreaService();
				JfsResource[] resources = storageAreaService.getResourcesUsingFrontingUris(new String[]{dimensionValue.getUri()});
	            // The dimension is saved only when its stored resource is found; otherwise the
	            // in-memory change is dropped.
	            if( resources != null && resources.length > 0){
	            	Model rdf = RdfSerializer.serialize(dimensionValue);        	            	
	            	resources[0].setContents(rdf);
	            	storageAreaService.saveResources(new JfsResource[]{resources[0]});
	            }					
			}
		} 	

	}
    
	/**
	 * Returns the property only when it is a string, so missing and non-string values both give
	 * null.
	 */
	private String getPropertyValue(JSONObject json, String propertyName) {
		
		Object value = json.get(propertyName);
        if (value instanceof String) { 
        	return (String)value;
        }
        return null;
	}

	/**
	 * Typed entry point: it compares each delta against the target's currently selected mappings
	 * rather than the delta's own ancestor, and returns quietly when nothing differs.
	 */
	public void commitMergeResult(MergeResult result) {
	
    	// check that the target configuration may be merged into
    	ConfigurationResourceService resourceService = (ConfigurationResourceService) this.context
        .getService(ConfigurationResourceService.class);
    	
    	ConfigurationResource targetConfig = resourceService.get(mergeTargetConfigurationUri).get(0);
        
        final SecurityService securityService = (SecurityService) this.context.getService(SecurityService.class);
		
        securityService.assertAllOperationActions(AccessUtil.getConfigurationControlledByOrSecurityContext(targetConfig.getUri()), "com.ibm.unlicensed.team.vvc.process.operations.configuration", "merge");

        JfsStorageAreaService storageAreaService = context.getStorageAreaService();
		// The configuration is loaded fresh from its stored resource, and doCommitMergeResult
		// serializes this copy back after the commit.
		JfsResource configResource = storageAreaService.getResourcesUsingFrontingUris(new String[]{mergeTargetConfigurationUri})[0];
		ConfigurationResource config = new ConfigurationResource();
		RdfSerializer.load(config, configResource.toInputStream());
		
        // Each delta becomes a bare Mapping carrying only its URI, concept and version.
        List<Mapping> addDeltaMappings = getMappings(result.getAddDeltaMappings());
        List<Mapping> deleteDeltaMappings = getMappings(result.getDeleteDeltaMappings());
        List<Mapping> changeDeltaMappings = getMappings(result.getChangeDeltaMappings());

        BulkMappings bulkMappings = new BulkMappings();
        bulkMappings.point = config.getPoint();
		bulkMappings.commitChangeSet = true;

        List<Mapping> addMappings = new ArrayList<Mapping>();
        List<Mapping> deleteMappings = new ArrayList<Mapping>();

        MappingService mappingService = (MappingService) this.context.getService(MappingService.class);
        ConfigurationResourceService configService = (ConfigurationResourceService) this.context.getService(ConfigurationResourceService.class);
		
        Map<String, Mapping> conceptToMapping = null;
        // The concept-to-mapping lookup is built only when some delta exists. If two selected
        // mappings share a concept, the later one replaces the earlier one.
        if( !addDeltaMappings.isEmpty() || !deleteDeltaMappings.isEmpty() || !changeDeltaMappings.isEmpty() ){
        	conceptToMapping = new HashMap<String,Mapping>();
        	List<String> selects = configService.getSelects(this.mergeTargetConfigurationUri);
        	String[] mappingArray = new String[selects.size()];
    		selects.toArray(mappingArray);
    		List<Mapping> mappings = mappingService.get(mappingArray);
    		
    		for( Mapping m : mappings ){
    			conceptToMapping.put(m.getConcept(), m);
    		}
    		
        }
        
        // check if mapping change delta
        for( Mapping mapping : changeDeltaMappings ){
        	
        	String concept = mapping.getConcept();
        	Mapping oldMapping = conceptToMapping.get(concept);
        	if(oldMapping != null){
        		String oldVersion = oldMapping.getVersion();
        		String newVersion = mapping.getVersion();
        		// check if the mapping versions are different
                if (oldVersion != null && newVersion != null && !oldVersion.equals(newVersion)) {
                    BulkMapping bulkMapping = new BulkMapping(concept, newVersion);
                    bulkMappings.mappings.add(bulkMapping);
                	addMappings.add(mapping);
                	deleteMappings.add(oldMapping);
                }
        	}
        }
        
        // check if mapping delete delta
        for( Mapping mapping : deleteDeltaMappings ){
        	
        	String concept = mapping.getConcept();
        	Mapping oldMapping = conceptToMapping.get(concept);
        	if(oldMapping != null){
        		if( oldMapping.getVersion() != null ){
                    BulkMapping bulkMapping = new BulkMapping(concept, null);
                    bulkMappings.mappings.add(bulkMapping);
                	deleteMappings.add(oldMapping);
        		}
            }
        }
        
        // check if mapping add delta
        for( Mapping mapping : addDeltaMappings ){
        	
        	String concept = mapping.getConcept();
        	String newVersion = mapping.getVersion();
        	Mapping oldMapping = conceptToMapping.get(concept);
        	if(oldMapping == null || ( newVersion != null && !newVersion.equals(oldMapping.getVersion()) ) ){
                BulkMapping bulkMapping = new BulkMapping(concept, mapping.getVersion());
                bulkMappings.mappings.add(bulkMapping);
            	addMappings.add(mapping);
        	}
        }
        
        if( bulkMappings.mappings.isEmpty() ){
        	// no changes to commit
        	return;
        }
        
        MergeParticipant participant = getMergeParticipant(config, addMappings, deleteMappings); 
        participant.clearParticipantTokens();
        participant.addParticipantToken("");
        
        // The snapshot URI from the result plays the rebase-parent role, so a non-null value
        // triggers the time-order update.
        String committedChangesetUri = doCommitMergeResult( config, bulkMappings, participant, result.getReBaseSnapshotUri());
        
        // mapping changes were successful, so update changeset resource
        // to be used at the end when exiting out of the compare wizard
        if (committedChangesetUri != null) {
        	
        	// if commit was successful, make sure base is updated for the child configuration
       		this.updateBaseMappingsForChildConfiguration(result.getChildConfigurationUri(), committedChangesetUri);
        	
            ChangesetService service = (ChangesetService) context
                    .getService(ChangesetService.class);
            ChangeSet cs = service.get(committedChangesetUri).get(0);
            JfsResource[] resources = context.getStorageAreaService().getResourcesUsingFrontingUris(new String[]{committedChangesetUri});
            
            if (cs != null && resources != null && resources.length > 0) {
	            if (cs != null) {
	            	// Title and description come from the result as given instead of being
	            	// generated.
	            	cs.setTitle(result.getTitle());
	            	cs.setDescription(result.getDescription());
	            }
	            Model rdf = RdfSerializer.serialize(cs);
	            resources[0].setContents(rdf);
	            context.getStorageAreaService().saveResources(new JfsResource[]{resources[0]});
            }
        
            context.getResponse().addHeader("VVcChangeSetLocation",
                    committedChangesetUri);
        }
		
	}

	/**
	 * A null delta list gives an empty list, so the emptiness checks in commitMergeResult treat it
	 * as no deltas.
	 */
	private List<Mapping> getMappings(List<ResourceDiff> deltas) {

		List<Mapping> mappings = new ArrayList<Mapping>();
		if( deltas != null ){
			for( ResourceDiff delta : deltas ){
				mappings.add(getMapping(delta));
			}
		}
		return mappings;
	}
	
	private static Mapping getMapping( ResourceDiff delta ){
		Mapping m = new Mapping();
		m.setUri(delta.mappingUri);
		m.setConcept(delta.getConcept());
		
		m.setVersion(delta.version);
		return m;
	}
	
	/**
	 * Exact, case-sensitive match on three operation names; null and anything else give false.
	 */
	private static boolean isAcceptDeliverRebase(String operation) {
        if ("accept".equals(operation)) { //$NON-NLS-1$
            return true;
        }
        if ("deliver".equals(operation)) { //$NON-NLS-1$
            return true;
        }
        if ("rebase".equals(operation)) { //$NON-NLS-1$
            return true;
        }
        return false;
    }
	
	/**
	 * Public so that both entry points and outside callers can rebase a descendant's base. The
	 * merge target URI is passed along so the base can be tied to the committed change set on this
	 * target.
	 */
	public void updateBaseMappingsForChildConfiguration(String descendantConfigurationUri, String committedChangesetUri) {
		
		CompareBase cb = new CompareBase( this.context );
		cb.updateBaseMappingsForChildWorkspace(descendantConfigurationUri, committedChangesetUri, this.mergeTargetConfigurationUri);
	}
    
}
