/*
 * Model of a change set as sent to and from the change-set service: title and description, an end
 * point, a minimum time order, the URIs under the selects property in changes, and other link
 * pairs in clmLinks. The constants name the service paths, query parameters, headers and operator
 * words that go with it. Fields are written and read by RdfSerializer through their annotations.
 * The title supplies the debug slug for generated resource names, and getClmLinks cleans the raw
 * pairs once, on first access.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPair;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentPairs;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUriCollection;

import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChangeSet extends AbstractModel {
    
    @AbstractModel.FrontingName
	public static final String FRONTING_NAME = "changesets";
	
	public static final String LINKS_FRONTING_NAME = "changesetLinks";
	
	public static final String CHANGESET_CONCEPT_FRONTING_NAME = "changesetConcept";
	
	public static final String SELECTS_SEGMENT = "selects";

	public static final String QUERY_PATH = "query";
	
	public static final String CHANGESET_CONFIGURATION_URI_QUERY_PARAM = "changesetConfiguration";
	
	public static final String CHANGESET_URI_QUERY_PARAM = "changeset";
	
	public static final String RESOURCE_URI_QUERY_PARAM = "resource";
	
	public static final String USER_URI_QUERY_PARAM = "user";
	
	public static final String SPACE_URI_QUERY_PARAM = "space";
	
	public static final String STATE_QUERY_PARAM = "state";
	
	public static final String CONFIGURATION_URI_QUERY_PARAM = "configuration";
	
	public static final String INCOMPLETE = "incomplete";
	
	public static final String WITH_RESOURCES_QUERY_PARAM = "withResources";
	
	public static final String MAPPINGS_QUERY_PARAM = "mappings";
	
	public static final String LINKS_PREDICATE_PARAM = "predicate";
	
    public static final String LINKS_TARGET_PARAM = "target";
    
    public static final String LINKS_BACKLINK_PREDICATE_PARAM = "backlinkPredicate";
    
    //headers
	public static final String TARGET_WORKSPACE_HEADER = "VvcChangeSetTargetWorkspace";
	
	public static final String CHANGE_SET_LOCATION_HEADER = "VVcChangeSetLocation";
	
	public static final String RENAME_NEW_NAME_HEADER = "VvcChangesetRenameNewName";

	// operators
	public static final String COMPLETE = "COMPLETE";

    public static final String COMMIT = "COMMIT";

    public static final String RENAME = "RENAME";

    public static final String REVERSE = "REVERSE";	

	// V A L U E S
	@RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
    public static final String TYPE = "http://galbenia.net/ns/vvc#ChangeSet";
    
	@RdfPersistentUri("http://galbenia.net/ns/vvc#endPoint")
	private String endPoint;
	
	@RdfPersistent("http://galbenia.net/ns/vvc#minTimeOrder")
	private BigInteger minTimeOrder;

    /**
     * Holds the targets of the selects property; getClmLinks drops selects pairs from clmLinks
     * because they are already kept here. The list starts empty, but setChanges can replace it
     * with any list, including null.
     */
    @RdfPersistentUriCollection("http://galbenia.net/ns/vvc#selects")
    private List<String> changes = new ArrayList<String>(4);
    
    @Slug
    @RdfPersistent("http://purl.org/dc/terms/title")
	private String title;

	@RdfPersistent("http://purl.org/dc/terms/description")
	private String description;
	
	@RdfPersistent("http://galbenia.net/ns/vvc#incomplete")
	private String incomplete;
	
	/**
	 * Raw predicate and target pairs, read without a fixed predicate; getClmLinks filters and
	 * converts them on first access.
	 */
	@RdfPersistentPairs
	private Collection<RdfPair> clmLinks = new ArrayList<RdfPair>(4);
	
	@RdfPersistent("http://galbenia.net/ns/vvc#concept")
	private String changesetConcept;
	
	/**
	 * This flag records that clmLinks has already been filtered, so the conversion runs at most
	 * once per object.
	 */
	private boolean initializedClmLinks = false;
	
	/**
	 * Distinct from ChangeSetInfo.States, which uses IN_PROGRESS, COMPLETED and COMMITTED, so
	 * values of the two enums are not interchangeable.
	 */
	public static enum States {
		ACTIVE, COMPLETED, SUSPENDED;
	}
	
	public ChangeSet() {
	    
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	public BigInteger getMinTimeOrder() {
		return minTimeOrder;
	}

	public void setMinTimeOrder(BigInteger minTimeOrder) {
		this.minTimeOrder = minTimeOrder;
	}

	public List<String> getChanges() {
		return changes;
	}

	public void setChanges(List<String> changes) {
		this.changes = changes;
	}

	public String getIncomplete() {
		return incomplete;
	}

	public void setIncomplete(String incomplete) {
		this.incomplete = incomplete;
	}

	public Collection<RdfPair> getClmLinks() {
		// On the first call this builds a new list: pairs whose predicate is the selects URI are
		// skipped, and String targets are replaced in place with java.net.URI on the existing
		// RdfPair objects. For example, the pairs (selects, a) and (p, b as a String) become the
		// single pair (p, URI b). URI.create throws IllegalArgumentException for a string that is
		// not a valid URI.
		if (!initializedClmLinks) {
			initializedClmLinks = true;
			List<RdfPair> newClmLinks = new ArrayList<RdfPair>(clmLinks.size());
			for (RdfPair p : clmLinks) {
				// the "selects" pairs are already held in changes
				if ("http://galbenia.net/ns/vvc#selects".equals(p.predicate)) {
					continue;
				}
				else if (p.target instanceof String) {
					p.target = URI.create((String)p.target);
				}
				newClmLinks.add(p);
			}
			clmLinks = newClmLinks;
		}
		return clmLinks;
	}

	public String getChangesetConcept() {
		return changesetConcept;
	}

	public void setChangesetConcept(String changesetConcept) {
		this.changesetConcept = changesetConcept;
	}

}
