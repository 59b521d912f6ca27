/*
 * Declares the registry a test model exposes. Caller-chosen integer keys map to server ids for
 * users, projects, requirements, collections, modules, views, wrapped resources, links, folders,
 * baselines, tags, comments, suspect profiles and locks. String mappings link locations, ids,
 * attribute types and definitions, well-known and project-level names, and per-artifact property
 * values. Session settings (user, display name, server), a Jena model and a creation time complete
 * it, and implementations must also fulfil ContentLoader.
 */
package com.ibm.rdm.fronting.server.common.test.model;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.common.locks.Lock;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.views.AttributeDefinitionDetails;
import com.ibm.rdm.fronting.server.common.views.ContentLoader;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IRRMTestModel extends ContentLoader {

	/**
	 * Each addX(key, value) pairs with getX(key) using the same integer key. The interface does
	 * not say what a get returns for an unknown key.
	 */
	public abstract void addUser(int userKey, String username);

	public abstract String getUser(int userKey);

	public abstract void addProject(int projectKey, String projectId);

	public abstract String getProject(int projectKey);

	/**
	 * Reverse lookup from a project id back to its key. The return type is boxed, so null is a
	 * possible result.
	 */
	public abstract Integer getProjectNum(String projectId);

	public abstract void addProjectTypes(IRRMTestProjectTypeModel projectTypes);

	public abstract IRRMTestProjectTypeModel getProjectTypes(int projectKey);

	public abstract void addReq(int reqKey, String reqId);

	public abstract String getReq(int reqKey);

	public abstract void addCollection(int collectionKey, String collectionId);

	public abstract String getCollection(int collectionKey);

	public abstract void addModule(int moduleKey, Module module);

	public abstract Module getModule(int moduleKey);

	public abstract String getNextModuleId();

	public abstract void addView(int viewKey, String viewUrl);

	public abstract String getView(int viewKey);

	public abstract void addWrappedResource(int wresKey, String wresId);

	public abstract String getWrappedResource(int wresKey);

	public abstract void addLink(int linkKey, String linkId);

	public abstract String getLink(int linkKey);

	public abstract void addFolder(int folderKey, String folderId);

	public abstract String getFolder(int folderKey);

	public abstract void addBaseline(int folderKey, String folderId);

	public abstract String getBaseline(int folderKey);

	/**
	 * A tag stores both an id and a display name. getTagName looks the name up by tag id, not by
	 * integer key.
	 */
	public abstract void addTag(int tagKey, String tagId, String tagName);

	public abstract String getTag(int tagKey);

	public abstract String getTagName(String tagId);

	public abstract void addComment(int commentKey, String commentId,
			String commentText);

	public abstract String getComment(int commentKey);

	public abstract void addSuspectProfile(int suspectKey, SuspectProfile profile);

	public abstract SuspectProfile getSuspectProfile(int suspectKey);

	public abstract void addLock(int lockKey, Lock lock);

	public abstract Lock getLock(int lockKey);

	/**
	 * Object type, attribute type, attribute definition, link type and role lookups each come in
	 * two forms: one scoped by a project key and one without.
	 */
	public abstract String getObjectType(int objectKey);

	public abstract String getObjectType(int projectKey, int objectKey);

	public abstract String getAttrType(IRRMTestProjectTypeModel.AttributeType attrKey);

	public abstract String getAttrType(int projectKey, IRRMTestProjectTypeModel.AttributeType attrKey);

	public abstract String getAttrDef(IRRMTestProjectTypeModel.ArtifactProperty property);

	public abstract String getAttrDef(int projectKey, IRRMTestProjectTypeModel.ArtifactProperty property);

	public abstract String getLinkType(IRRMTestProjectTypeModel.ArtifactProperty property);

	public abstract String getLinkType(int projectKey, IRRMTestProjectTypeModel.ArtifactProperty property);

	public abstract String getRole(IRRMTestProjectTypeModel.ArtifactProperty property);

	public abstract String getRole(int projectKey, IRRMTestProjectTypeModel.ArtifactProperty property);

	public abstract void addWellKnownLinkType(String linkType);

	public abstract Set<String> getWellKnownLinkTypes();

	/**
	 * Stored content must be Serializable, but getContent takes both a location and an id and
	 * returns a plain Object.
	 */
	public abstract void mapLocationToContent(String loc, Serializable content);

	public abstract Object getContent(String loc, String id);

	/**
	 * Returns the location-to-id mapping as a String-to-String map. mapLocationToId and
	 * getIdFromLocation read and write the same relation.
	 */
	public abstract Map<String, String> getLocationToIdMap();

	public abstract void mapLocationToId(String key, String id);

	public abstract String getIdFromLocation(String loc);

	public abstract String getLocationFromId(String id);

	/**
	 * Removes location mappings by id prefix, so several entries can be removed in one call.
	 */
	public abstract void removeLocationToIdMapForIdsStartingWith(String id);

	/* identifiers (test model names to model id)
	 */
	public abstract void mapIdentifier(String id, Integer modelId);

	public abstract Integer getIdentifier(String id);

	/* Attribute id mapping.
	 */
	public abstract void mapAttributeType(String id, String attributeURI);

	public abstract String getAttributeType(String rdmId);

	public abstract void mapAttributeDefinitionType(String id,
			String attributeDefinitionURI);

	public abstract String getAttributeDefinitionType(String rdmId);

	/**
	 * isEnumType answers for a single id, while getEnumAttrTypes returns the whole set.
	 */
	public abstract boolean isEnumType(String id);

	public abstract Set<String> getEnumAttrTypes();

	public abstract AttributeDefinitionDetails getAttributeDefinitionDetails(
			String key);

	public abstract void mapAttributeDefinitionDetails(String id,
			AttributeDefinitionDetails details);

	/**
	 * The mapping can be one-to-many on read: a well-known name yields a list of project-level
	 * names, while the reverse lookup yields a single name.
	 */
	public abstract void mapWellKnownToProjectLevel(String key, String val);

	public abstract List<String> getProjectLevelFromWellKnown(String id);

	public abstract String getWellKnownFromProjectLevel(String id);

	/**
	 * Artifact values are keyed by link type and property together, and each value is a list of
	 * strings.
	 */
	public abstract List<String> getArtifactValue(String linkType,
			IRRMTestProjectTypeModel.ArtifactProperty property);

	public abstract void setArtifactValue(String linkType,
			IRRMTestProjectTypeModel.ArtifactProperty property, List<String> value);

	/*
	 * Moves the artifact's mapped values from the old name to the new name.
	 */
	public abstract void renameArtifactInValueMapping(String oldId, String newId);

	/**
	 * Copy existing attribute values mapped for the old artifact to the new
	 * artifact
	 * 
	 * @param oldId
	 *            old artifact name
	 * @param newId
	 *            new artifact name
	 */
	public abstract void copyArtifactValueMapping(String oldId, String newId);

	/**
	 * The no-argument getUser is the session user, set by setUser. It is separate from the keyed
	 * getUser(int).
	 */
	public abstract String getUser();

	public abstract void setUser(String user);

	public abstract String getUserDisplayName();

	public abstract void setUserDisplayName(String user);

	public abstract String getServer();

	public abstract void setServer(String server);

	public abstract String getUserLastPart();

	public abstract String getUserUrl(String user);

	/**
	 * Gives access to the Jena model behind the test data. isInMemory reports how that model is
	 * held.
	 */
	public abstract Model getModel();

	public abstract void setModel(Model model);

	public abstract boolean isInMemory();

	public abstract List<IRRMTestProjectTypeModel.ArtifactProperty> getSystemProperties();

	/**
	 * The creation time is kept as a Date and read back by getTestModelCreationTime.
	 */
	public void setTestModelCreationTime(Date testReqListCreationTime);

	public Date getTestModelCreationTime() ;

}
