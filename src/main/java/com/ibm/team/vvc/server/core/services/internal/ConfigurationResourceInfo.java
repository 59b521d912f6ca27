/*
 * Holds descriptive data about a configuration on top of ConfigurationResource, with most fields
 * marked by RdfPersistent or RdfPersistentStringCollection annotations that give each one an RDF
 * property name. The creation time is kept as a string: the Date accessors convert it through
 * DateUtil's XSD date helpers, while the String setter stores text as given. Dimensions are
 * flattened into single strings so they fit a string collection. The purpose dimension fields and
 * the time order value carry no RDF annotation, unlike the rest.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentStringCollection;
import com.ibm.team.vvc.shared.common.util.DateUtil;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.EnumerationValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConfigurationResourceInfo extends ConfigurationResource {

	/**
	 * Kept as XSD date text rather than a Date, so the persisted form is a plain string and each
	 * read parses it again.
	 */
	@RdfPersistent(value = "created")
	private String created;

	@RdfPersistent(value = "creator")
	private String creator;

	@RdfPersistent(value = "parentName")
	private String parentName;
	
	@RdfPersistent(value = "parentWorkspaceUri")
	private String parentWorkspaceUri;
	
	@RdfPersistent(value = "parentWorkspaceName")
	private String parentWorkspaceName;
	
	@RdfPersistent(value = "parentSnapshotUri")
	private String parentSnapshotUri;
	
	@RdfPersistent(value = "parentSnapshotName")
	private String parentSnapshotName;

	@RdfPersistent(value = "spaceUri")
	private String spaceUri;

	@RdfPersistent(value = "spaceName")
	private String spaceName;
	
	@RdfPersistent(value = "type")
	private String type;
	
	/**
	 * Each entry joins a dimension name and its value with a newline, built only by addDimension.
	 */
	@RdfPersistentStringCollection(value = "dimensions")
	private List<String> dimensionNameWithValues = new ArrayList<String>();
	
	@RdfPersistentStringCollection(value = "permissions")
	private List<String> permissions = new ArrayList<String>();

	@RdfPersistent(value = "controllingAreaName")
	private String controllingAreaName;
	
	@RdfPersistent(value = "controllingAreaUri")
	private String controllingAreaUri;
	
	/**
	 * These three fields have no RDF annotation and are reached only through their own getters and
	 * setters.
	 */
	private String purposeDimensionValueUri;
	
	private EnumerationValue purposeDimensionValue;
	
	private String timeOrderValue;
	
	@Override
	public Date getCreated() {
		// A null string gives a null Date without calling the parser; any other text is parsed by
		// DateUtil on every call.
		return created == null ? null : DateUtil.xsdDateFromString(created);
	}
	
	/**
	 * Stores the text unchanged with no check, so it must already be in the form
	 * DateUtil.xsdDateFromString accepts or getCreated will fail on it.
	 */
	public void setCreated(String created) {
		this.created = created;
	}

	@Override
	public void setCreated(Date created) {
		// Passing null clears the stored value instead of formatting it.
		this.created = created == null ? null : DateUtil.xsdDateToString(created);
	}
	
	@Override
	public String getCreator() {
		return creator;
	}
	
	@Override
	public void setCreator(String creator) {
		this.creator = creator;
	}
	
	public String getParentName() {
		return parentName;
	}
	
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	
	public String getParentWorkspaceUri() {
		return parentWorkspaceUri;
	}

	public void setParentWorkspaceUri(String parentUri) {
		this.parentWorkspaceUri = parentUri;
	}

	public String getParentWorkspaceName() {
		return parentWorkspaceName;
	}

	public void setParentWorkspaceName(String parentWorkspaceName) {
		this.parentWorkspaceName = parentWorkspaceName;
	}

	public String getParentSnapshotUri() {
		return parentSnapshotUri;
	}

	public void setParentSnapshotUri(String parentSnapshotUri) {
		this.parentSnapshotUri = parentSnapshotUri;
	}

	public String getParentSnapshotName() {
		return parentSnapshotName;
	}

	public void setParentSnapshotName(String parentSnapshotName) {
		this.parentSnapshotName = parentSnapshotName;
	}

	public String getSpaceName() {
		return spaceName;
	}
	
	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	public String getSpaceUri() {
		return spaceUri;
	}

	public void setSpaceUri(String spaceUri) {
		this.spaceUri = spaceUri;
	}

	public String getPurposeDimensionValueUri() {
		return purposeDimensionValueUri;
	}

	public void setPurposeDimensionValueUri(String purposeDimensionUri) {
		this.purposeDimensionValueUri = purposeDimensionUri;
	}

	private static final String DIMENSION_NAME_VALUE_SEPARATOR = "\n";
	/**
	 * Appends without checking for an existing name, so adding the same dimension twice leaves two
	 * entries. For example, addDimension("Release", "2.0") adds the entry "Release\n2.0".
	 */
	public void addDimension(String dimensionName, String dimensionValue){
		dimensionNameWithValues.add(dimensionName+DIMENSION_NAME_VALUE_SEPARATOR+dimensionValue);
	}

	public EnumerationValue getPurposeDimensionValue() {
		return purposeDimensionValue;
	}

	public void setPurposeDimensionValue(EnumerationValue purposeDimensionValue) {
		this.purposeDimensionValue = purposeDimensionValue;
	}

	public String getTimeOrderValue() {
		return timeOrderValue;
	}

	public void setTimeOrderValue(String timeOrderValue) {
		this.timeOrderValue = timeOrderValue;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it alter this object's permissions.
	 */
	public List<String> getPermissions() {
	    return permissions;
	}

    /**
     * Keeps the given list reference, replacing the initial empty list; passing null makes
     * getPermissions return null.
     */
    public void setPermissions(List<String> permissions) {
	    this.permissions = permissions;
	}

    public String getControllingAreaName() {
        return controllingAreaName;
    }

    public void setControllingAreaName(String controllingAreaName) {
        this.controllingAreaName = controllingAreaName;
    }

    public String getControllingAreaUri() {
        return controllingAreaUri;
    }

    public void setControllingAreaUri(String controllingAreaUri) {
        this.controllingAreaUri = controllingAreaUri;
    }
		
}
