/*
 * Holds the fixture data for tests in memory: numbered objects such as users, projects,
 * requirements, modules, tags and locks sit in one map keyed by a type prefix joined with their
 * number, beside lookup maps between locations, ids, numeric identifiers, attribute types and
 * well-known versus project-level names. Calls that need project-specific type data go to the
 * per-project type model registered by addProjectTypes, and the overloads without a project number
 * use project 1. Every map except valueMap is a synchronized wrapper. The Jena model is transient,
 * so after deserialization it is null and isInMemory reports false.
 */
package com.ibm.rdm.client.api.tests.model;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.common.locks.Lock;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestModel;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel.ArtifactProperty;
import com.ibm.rdm.fronting.server.common.test.model.IRRMTestProjectTypeModel.AttributeType;
import com.ibm.rdm.fronting.server.common.test.model.SuspectProfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract and Serializable, so the stored values must themselves be Serializable for the whole
 * model to serialize; subclasses populate it through the add and map methods.
 */
public abstract class RRMTestModel implements IRRMTestModel, Serializable {
	private static final long serialVersionUID = -5722195841568640749L;

	/**
	 * Prefixes are joined directly with an int in setObject, so keys such as "c3" and "com3", or
	 * "M3" and "MT3", never collide: after a prefix comes a digit or a minus sign, never a letter.
	 */
	private static final String USER_PREFIX = "u";
    private static final String PROJECT_PREFIX = "p";
    private static final String REQ_PREFIX = "r";
    private static final String COLLECTION_PREFIX = "c";
    private static final String MODULE_PREFIX = "M";
    private static final String MODULE_TREE_PREFIX = "MT";
    private static final String VIEW_PREFIX = "v";
    private static final String WRAPPED_RESOURCE_PREFIX = "w";
    private static final String FOLDER_PREFIX = "f";
    private static final String LINK_PREFIX = "l";
    private static final String BASELINE_PREFIX = "b";
    private static final String TAG_PREFIX = "t";
    private static final String COMMENT_PREFIX = "com";
    private static final String SUSPECT_PROFILE_PREFIX = "susp";
    private static final String LOCK_PREFIX = "lock";
    
    /**
     * Opening tag of the XHTML-namespaced wrapper that addDiv puts around content.
     */
    private static final String DIV_OPEN = "<div xmlns=\"http://www.w3.org/1999/xhtml\">";
    private static final String DIV_CLOSE = "</div>";

	/**
	 * Arrays.asList gives a fixed-size list, and getSystemProperties hands out this same instance,
	 * so callers cannot add or remove entries (UnsupportedOperationException).
	 */
	private static final java.util.List<ArtifactProperty> SYSTEM_PROPERTIES = Arrays.asList(ArtifactProperty.Identifier, ArtifactProperty.Creator, ArtifactProperty.CreatedOn, ArtifactProperty.Contributor, ArtifactProperty.ModifiedOn);
	
	public java.util.List<ArtifactProperty> getSystemProperties() {
		return SYSTEM_PROPERTIES;
	}

    /**
     * Not serialized; it is null after deserialization until setModel is called again.
     */
    private transient Model model;

	// Maps prefixed object numbers to the stored objects
    private Map<String, Serializable> objects = Collections.synchronizedMap(new HashMap<String, Serializable>());
    
    /**
     * Reverse of the project entries in objects: project URL to its number, filled only by
     * addProject.
     */
    private Map<String, Integer> projectNumMap = Collections.synchronizedMap(new HashMap<String, Integer>());

    private String user;
    private String userDisplayName;

    /**
     * Keyed by the number each type model reports through getProjectNum; registering a second
     * model with the same number replaces the first.
     */
    private Map<Integer, IRRMTestProjectTypeModel> ptms = Collections.synchronizedMap(new HashMap<Integer, IRRMTestProjectTypeModel>());

    // Stores mapping of artifacts to their mappings of attribute properties to values
    private Map<String, Map<ArtifactProperty, List<String>>> valueMap = new HashMap<String, Map<ArtifactProperty, List<String>>>();
	private Map<String, Serializable> locationToContentMap = Collections.synchronizedMap(new HashMap<String, Serializable>());
    private Map<String, String> locationToIdMap = Collections.synchronizedMap(new HashMap<String, String>());
    private Map<String, String> idToLocationMap = Collections.synchronizedMap(new HashMap<String, String>());
	private Map<String, String> adType = Collections.synchronizedMap(new HashMap<String, String>());

	private Map<String, com.ibm.rdm.fronting.server.common.views.AttributeDefinitionDetails> adMap = Collections.synchronizedMap(new HashMap<String, com.ibm.rdm.fronting.server.common.views.AttributeDefinitionDetails>());
	
	/**
	 * One well-known name can map to several project-level names, while the reverse map keeps a
	 * single well-known name per project-level name.
	 */
	private Map<String, List<String>> wellKnownToProjectLevel = Collections.synchronizedMap(new HashMap<String, List<String>>());
	private Map<String, String> projectLevelToWellKnown = Collections.synchronizedMap(new HashMap<String, String>());
	
	private Map<String, String> attributeTypeMap = Collections.synchronizedMap(new HashMap<String, String>());

	private Map<String, String> tagNames = Collections.synchronizedMap(new HashMap<String, String>());

	private Set<String> wellKnownLinkTypes = Collections.synchronizedSet(new HashSet<String>());
	
	/**
	 * Location to numeric identifier, separate from the string ids in locationToIdMap.
	 */
	private Map<String, Integer> locationToIdentifier = Collections.synchronizedMap(new HashMap<String, Integer>());

    private String server;

	/**
	 * Highest module number passed to addModule so far, the base for getNextModuleId.
	 */
	private int maxModuleNum;

	private Date modelCreationTime;


    public void addUser(int num, String value) {
        setObject(USER_PREFIX, num, value);
    }

    public String getUser(int num) {
        return (String) getObject(USER_PREFIX, num);
    }

    /**
     * Writes both directions; if the same URL is added again under another number, getProjectNum
     * returns the newer number, but the old numbered entry stays in objects.
     */
    public void addProject(int num, String value) {
        setObject(PROJECT_PREFIX, num, value);
        projectNumMap.put(value, num);
    }

    public String getProject(int num) {
        return (String) getObject(PROJECT_PREFIX, num);
    }

    public Integer getProjectNum(String url) {
        return projectNumMap.get(url);
    }

    public void addProjectTypes(IRRMTestProjectTypeModel ptm) {
        ptms.put(ptm.getProjectNum(), ptm);
    }

    public IRRMTestProjectTypeModel getProjectTypes(int num) {
        return (IRRMTestProjectTypeModel) ptms.get(num);
    }

    public void addReq(int num, String value) {
        setObject(REQ_PREFIX, num, value);
    }

    public String getReq(int num) {
        return (String) getObject(REQ_PREFIX, num);
    }

    public void addCollection(int num, String value) {
        setObject(COLLECTION_PREFIX, num, value);
    }

    public String getCollection(int num) {
        return (String) getObject(COLLECTION_PREFIX, num);
    }

    /**
     * Raising maxModuleNum first keeps generated ids above every registered module, e.g. after
     * adding modules 3 and 7, getNextModuleId returns "M8".
     */
    public void addModule(int num, Module value) {
    	maxModuleNum = Math.max(num, maxModuleNum);
        setObject(MODULE_PREFIX, num, value);
    }

    public Module getModule(int num) {
        return (Module) getObject(MODULE_PREFIX, num);
    }
    
	/**
	 * Pre-increment gives a new number on each call ("M8", then "M9"), but the id is only reserved
	 * by the counter, not stored in objects.
	 */
	public String getNextModuleId() {
		return MODULE_PREFIX + (++maxModuleNum);
	}

    public void addView(int num, String value) {
        setObject(VIEW_PREFIX, num, value);
    }

    public String getView(int num) {
        return (String) getObject(VIEW_PREFIX, num);
    }

	/**
	 * The cast throws ClassCastException if the entry under this key is not a Binding, and the
	 * method returns null when nothing is stored.
	 */
	public Binding getModuleTree(int num) {
        return (Binding) getObject(MODULE_TREE_PREFIX, num);
	}

	public void addWrappedResource(int num, String value) {
        setObject(WRAPPED_RESOURCE_PREFIX, num, value);
    }

    public String getWrappedResource(int num) {
        return (String) getObject(WRAPPED_RESOURCE_PREFIX, num);
    }

    public void addLink(int num, String value) {
        setObject(LINK_PREFIX, num, value);
    }

    public String getLink(int num) {
        return (String) getObject(LINK_PREFIX, num);
    }

    public void addFolder(int num, String value) {
        setObject(FOLDER_PREFIX, num, value);
    }

    public String getFolder(int num) {
        return (String) getObject(FOLDER_PREFIX, num);
    }

    public void addBaseline(int num, String value) {
        setObject(BASELINE_PREFIX, num, value);
    }

    public String getBaseline(int num) {
        return (String) getObject(BASELINE_PREFIX, num);
    }

    /**
     * The title is also kept, keyed by the tag URL, so getTagName can resolve it later.
     */
    public void addTag(int num, String title, String url) {
        setObject(TAG_PREFIX, num, url);
        tagNames.put(url, title);
    }

    public void addComment(int num, String title, String url) {
        setObject(COMMENT_PREFIX, num, url);
    }

    public void addSuspectProfile(int num, SuspectProfile profile) {
        setObject(SUSPECT_PROFILE_PREFIX, num, profile);
    }

    public void addLock(int num, Lock lock) {
        setObject(LOCK_PREFIX, num, lock);
    }

    public String getTag(int num) {
        return (String) getObject(TAG_PREFIX, num);
    }

    public String getComment(int num) {
        return (String) getObject(COMMENT_PREFIX, num);
    }

    public SuspectProfile getSuspectProfile(int num) {
        return (SuspectProfile) getObject(SUSPECT_PROFILE_PREFIX, num);
    }
    
    public Lock getLock(int num) {
        return (Lock) getObject(LOCK_PREFIX, num);
    }

    public String getTagName(String tag) {
        return tagNames.get(tag);
    }
    
    /**
     * Looks up project 1 directly in ptms; with no model registered for that number this fails
     * with a NullPointerException instead of the RuntimeException thrown by the getAttrType
     * overloads.
     */
    public String getObjectType(int num) {
        return getObjectType(1, num);
    }
    
    public String getObjectType(int projectNum, int num) {
        return ptms.get(projectNum).getObjectType(num);
    }

    public String getAttrType(AttributeType at) {
        return getAttrType(1, at);
    }

    /**
     * Throws when no type model is registered for projectNum, so tests fail at the lookup rather
     * than later on a null attribute type.
     */
    public String getAttrType(int projectNum, AttributeType at) {
    	IRRMTestProjectTypeModel ptm = getProjectTypes(projectNum);
		if (ptm == null) {
            throw new RuntimeException("Could not find project type model: " + projectNum);
        }
        return ptm.getAttrType(at);
    }

    public String getAttrDef(ArtifactProperty property) {
        return getAttrDef(1, property);
    }

    public String getAttrDef(int projectNum, ArtifactProperty property) {
    	IRRMTestProjectTypeModel ptm = getProjectTypes(projectNum);
		if (ptm == null) {
            throw new RuntimeException("Could not find project type model: " + projectNum);
        }
        return ptm.getAttrDef(property);
    }

    /**
     * Tries each registered project model in HashMap key order, which is unspecified, and returns
     * the first non-null match; with no models, or no match, the result is null.
     */
    public ArtifactProperty getArtifactProperty(String attrDef) {
    	for (int projNum : ptms.keySet()) {
    		ArtifactProperty property = getArtifactProperty(projNum, attrDef);
    		if (property != null) {
    			return property;
    		}
    	}
    	return null;
    }
    /**
     * Unlike the loop above, a project number with no model throws instead of returning null.
     */
    public ArtifactProperty getArtifactProperty(int projectNum, String attrDef) {
    	IRRMTestProjectTypeModel ptm = getProjectTypes(projectNum);
		if (ptm == null) {
            throw new RuntimeException("Could not find project type model: " + projectNum);
        }
    	return ptm.getArtifactProperty(attrDef);
    }

    public String getLinkType(ArtifactProperty property) {
        return getLinkType(1, property);
    }

    public String getLinkType(int projectNum, ArtifactProperty property) {
    	IRRMTestProjectTypeModel ptm = getProjectTypes(projectNum);
		if (ptm == null) {
            throw new RuntimeException("Could not find project type model: " + projectNum);
        }
        return ptm.getLinkType(property);
    }

    public String getRole(ArtifactProperty property) {
        return getRole(1, property);
    }

    /**
     * Builds a role string from the link type in angle brackets, a dot, and the string form of the
     * property's direction, e.g. link type T gives "<T>." followed by the direction.
     */
    public String getRole(int projectNum, ArtifactProperty property) {
        String linkType = getLinkType(projectNum, property);
        IRRMTestProjectTypeModel.Dir dir = property.getDir();
        return "<" + linkType + ">." + dir;
    }

    public void addWellKnownLinkType(String url) {
        wellKnownLinkTypes.add(url);
    }

    public Set<String> getWellKnownLinkTypes() {
        return wellKnownLinkTypes;
    }

	public void mapLocationToContent(String location, Serializable content) {
		locationToContentMap.put(location,content);
	}
	
    /**
     * Returns the content stored under the exact location string, or null when none was mapped.
     */
    public Object getContent(String location, String resourceContext) {
    	Object content = locationToContentMap.get(location);

    	return content;	
    }

    public Map<String, String> getLocationToIdMap() {
        return locationToIdMap;
    }

    /**
     * Stores both directions so either side can be looked up; remapping a location to a new id
     * leaves the old id's reverse entry in place.
     */
    public void mapLocationToId(String location, String id) {
        locationToIdMap.put(location, id);
        idToLocationMap.put(id, location);
    }
    /**
     * Ids are collected first and removed in a second loop because removing from the key set while
     * iterating it would throw ConcurrentModificationException. The match is by prefix, so "r1"
     * also removes "r10" and "r12".
     */
    public void removeLocationToIdMapForIdsStartingWith(String removeId) {
        List<String> toRemove = new ArrayList<String>();
        for (String id : idToLocationMap.keySet()) {
        	if (id.startsWith(removeId)) {
        		toRemove.add(id);
        	}
        }
        for (String id : toRemove) {
        	String location = idToLocationMap.get(id);
        	locationToIdMap.remove(location);
        	idToLocationMap.remove(id);	
        }
    }

    public String getIdFromLocation(String url) {
        return locationToIdMap.get(url);
    }

    public String getLocationFromId(String id) {
        return idToLocationMap.get(id);
    }
    

	public void mapIdentifier(String location, Integer identifier) {
		locationToIdentifier.put(location, identifier);
	}
    

	public Integer getIdentifier(String location) {
		return locationToIdentifier.get(location);
	}
    
    
	public void mapAttributeType(String at, String resource) {
		attributeTypeMap.put(at, resource);
	}
    
	public String getAttributeType(String at) {
		return attributeTypeMap.get(at);
	}

	public void mapAttributeDefinitionType(String ad, String type) {
		adType.put(ad, type);
	}
	
	public String getAttributeDefinitionType(String ad){
		return adType.get(ad);
	}

	public Model getModel() {
		return model;
	}
	
    public void setModel(Model model) {
		this.model = model;
	}

	/**
	 * True only once a Jena model has been set, and false again after deserialization.
	 */
	public boolean isInMemory() {
		if(model != null){
			return true;
		}
		return false;
	}


	/**
	 * Strips everything from the last '#' and appends "At" unless the text already ends with it,
	 * so "base/Priority#high" is checked as "base/PriorityAt" against the union of all projects'
	 * enumeration types.
	 */
	public boolean isEnumType(String url) {
		int idx = url.lastIndexOf("#");
		if (idx >= 0) {
			url = url.substring(0, idx);
		}
		if (!url.endsWith("At")) {
			url = url + "At";
		}
		return getEnumAttrTypes().contains(url);
	}

	/**
	 * Builds a new union set on each call, so changes to it do not reach the project models.
	 */
	public Set<String> getEnumAttrTypes() {
		Set<String> enumAttrTypes = new HashSet<String>();
		for (IRRMTestProjectTypeModel ptm : ptms.values()) {
			enumAttrTypes.addAll(ptm.getEnumAttrTypes());
		}
		return enumAttrTypes;
	}

	public com.ibm.rdm.fronting.server.common.views.AttributeDefinitionDetails getAttributeDefinitionDetails(String url) {
		return (com.ibm.rdm.fronting.server.common.views.AttributeDefinitionDetails) adMap.get(url);
	}

	public void mapAttributeDefinitionDetails(String url, com.ibm.rdm.fronting.server.common.views.AttributeDefinitionDetails ad) {
		adMap.put(url, ad);

	}

	/**
	 * The list grows on each call, so mapping the same pair twice stores a duplicate; in the
	 * reverse map the last well-known name mapped for a project-level name wins.
	 */
	public void mapWellKnownToProjectLevel(String sameAs, String projectLevel) {

		List<String> projectLevelList = (List<String>) wellKnownToProjectLevel.get(sameAs);
		if (projectLevelList == null) {
			projectLevelList = new ArrayList<String>();
			wellKnownToProjectLevel.put(sameAs, projectLevelList);
		}
		projectLevelList.add(projectLevel);
		projectLevelToWellKnown.put(projectLevel, sameAs);
	}

	/**
	 * When nothing is mapped, the empty list is new and not stored, so adding to it has no effect;
	 * otherwise the stored list itself is returned and changes to it persist.
	 */
	public List<String> getProjectLevelFromWellKnown(String sameAs) {
		List<String> projectLevel =  wellKnownToProjectLevel.get(sameAs);
		if (projectLevel == null) {
			return new ArrayList<String>();
		}
		return projectLevel;
	}
	
	public String getWellKnownFromProjectLevel(String projectLevel) {
		return projectLevelToWellKnown.get(projectLevel);
	}
	
	/**
	 * Throws NullPointerException if no value was ever set for this id, and returns null if the id
	 * exists but this attribute was not set.
	 */
	public List<String> getArtifactValue(String id,
			ArtifactProperty attribute) {
		return (List<String>)valueMap.get(id).get(attribute);
	}
	
	/**
	 * The inner map is created on the first value for an id; the given list is stored as is, not
	 * copied.
	 */
	public void setArtifactValue(String id,
			ArtifactProperty attribute, List<String> values) {
		Map<ArtifactProperty, List<String>> attrVals = valueMap.get(id);
		if (attrVals == null) {
			attrVals = new HashMap<ArtifactProperty, List<String>>();
			valueMap.put(id, attrVals);
		}
		attrVals.put(attribute, values);
	}
	/**
	 * Moves the whole attribute map to the new name, replacing any map already under it, and does
	 * nothing when the old name has no values.
	 */
	public void renameArtifactInValueMapping(String oldName, String newName) {
		Map<ArtifactProperty, List<String>> attrVals = valueMap.get(oldName);
		if (attrVals != null) {
			valueMap.remove(oldName);
			valueMap.put(newName, attrVals);
		}
	}
	/**
	 * Adds to any values the new name already has, and both names then share the same list
	 * objects; an old name with no values throws NullPointerException.
	 */
	public void copyArtifactValueMapping(String oldName, String newName) {
		Map<ArtifactProperty, List<String>> attrVals = valueMap.get(oldName);
		for( ArtifactProperty property : attrVals.keySet() ) {
			setArtifactValue(newName, property, attrVals.get(property));
		}
	}

	public String getUser() {
		return user;
	}
	
	public String getUserDisplayName() {
		return userDisplayName;
	}

	/**
	 * Takes the text after the last '/', e.g. "a/b/jdoe" gives "jdoe"; a user without '/' is
	 * returned whole because lastIndexOf gives -1 and the substring starts at 0.
	 */
	public String getUserLastPart() {
		if (user == null) {
			return null;
		}
	    String userLastPart = user.substring(user.lastIndexOf("/") + 1);
		return userLastPart;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}
	
	/**
	 * Keeps everything up to and including the last '/', e.g. "a/b/jdoe" gives "a/b/"; a user with
	 * no '/' gives "".
	 */
	public String getUserUrl() {
		if (user == null) {
			return null;
		}
	    String firstPart = user.substring(0, user.lastIndexOf("/") + 1);
		return firstPart;
	}
	
	/**
	 * Joins the base from getUserUrl() with the given last part, e.g. "a/b/" and "x" give "a/b/x".
	 */
	public String getUserUrl(String userLastPart) {
		String userUrl = getUserUrl();		
	    userUrl += userLastPart;
		return userUrl;
	}

	/**
	 * Cycles through a to z, so size 28 gives the alphabet followed by "ab"; a size of zero or
	 * less gives "".
	 */
	protected static String generateLargeString(int size) {
	    StringBuilder sb = new StringBuilder();
	    for (int i = 0; i < size; i++) {
	    	char c = (char) ('a' + (i % 26));
	    	sb.append(c);
	    }
	    return sb.toString();
	}
	/**
	 * Wraps already-formed XHTML in a namespaced div; s is inserted without escaping.
	 */
	protected static String addDiv(String s) {
	    return DIV_OPEN + s + DIV_CLOSE;
	}

	/**
	 * Key is prefix plus number, e.g. ("r", 5) gives "r5"; an absent key yields null, and the
	 * typed getters throw ClassCastException if a different type was stored under that key.
	 */
	private Object getObject(String prefix, int num) {
		return objects.get(prefix + num);
	}

	/**
	 * A second call with the same prefix and number replaces the earlier value.
	 */
	private void setObject(String prefix, int num, Serializable value) {
		objects.put(prefix + num, value);
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setTestModelCreationTime(Date date) {
		modelCreationTime = date;
	}
	public Date getTestModelCreationTime() {
		return modelCreationTime;
	}

}
