/*
 * Models a configuration: its RDF type, point, base, mutability, archived state, controlling
 * resource, title, description and the URIs it selects. Annotated fields are persisted as RDF. The
 * checksum, its modification date and the under-construction flag carry no annotation and are set
 * only through their accessors. String constants name the query path, query parameters, sync path
 * and checksum header names.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUriCollection;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConfigurationResource extends AbstractModel {

	@FrontingName
	public static final String FRONTING_NAME = "configurations";
	/**
	 * Parameter name for the space URI on the fronting query service. It differs from
	 * CONFIGURATION_SPACE_URI_QUERY_PARAM, whose value is "space".
	 */
	public static final String FRONTING_QUERY_SERVICE_SPACE_PARAM = "spaceUri";
	
	
	@Deprecated
	public static final String TYPE = "http://galbenia.net/ns/vvc#Configuration";

	public static final String QUERY_PATH = "query";
	public static final String CONCEPT_URI_QUERY_PARAM = "concept";
	public static final String CONFIGURATION_URI_QUERY_PARAM = "configuration";
    public static final String CONFIGURATION_SPACE_URI_QUERY_PARAM = "space";
	public static final String POINT_URI_QUERY_PARAM = "point";
	public static final String ONE_GREATER_THAN_QUERY_PARAM = "oneGreaterThan";
	public static final String SYNC_PATH = "/sync";
	public static final String CONFIGURATION_CHECKSUM_HEADER = "X-vvc-configuration-checksum";
    public static final String CONFIGURATION_CHECKSUM_MODIFIED_HEADER = "X-vvc-configuration-checksum-modified";
	
	/**
	 * Starts as the deprecated TYPE constant, and setType may replace it. Unlike the static TYPE
	 * of the other models, this is an instance field, so each configuration can carry its own
	 * type.
	 */
	@RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
	private String type = TYPE;

	@RdfPersistentUri("http://galbenia.net/ns/vvc#point")
	private String point;
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc#base")
	private String base;
	
	/**
	 * Has no initializer, so it starts false, as archived does.
	 */
	@RdfPersistent(value="http://galbenia.net/ns/vvc#mutable")
	private boolean mutable;
	
	@RdfPersistent(value="http://galbenia.net/ns/vvc#archived")
	private boolean archived = false;

	@RdfPersistentUri("http://galbenia.net/ns/vvc#controlledBy")
	private String controlledBy;

	/**
	 * Title and description start as empty strings rather than null.
	 */
	@Slug
	@RdfPersistent(value="http://purl.org/dc/terms/title")
	private String title = "";
	
	@RdfPersistent(value="http://purl.org/dc/terms/description")
	private String description = "";

	/**
	 * Starts empty. getSelects returns the live list, and setSelects swaps the reference without
	 * copying.
	 */
	@RdfPersistentUriCollection("http://galbenia.net/ns/vvc#selects")
	private List<String> selects = new ArrayList<String>();
	
	/**
	 * Has no RDF annotation, unlike the fields above, and is filled only by setChecksum.
	 */
	private BigInteger checksum;
	private Date checksumModified;

	/**
	 * Has no annotation and stays false until setUnderConstruction(true) is called.
	 */
	private boolean underConstruction;
	 
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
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

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getBase() {
		return base;
	}

	public void setBase(String base) {
		this.base = base;
	}

	public boolean isMutable() {
		return mutable;
	}

	public void setMutable(boolean mutable) {
		this.mutable = mutable;
	}
	
    public boolean isArchived() {
        return archived;
    }
    
    public void setArchived(boolean isArchived) {
        this.archived = isArchived;
    }

	public List<String> getSelects() {
		return selects;
	}

	public void setSelects(List<String> selects) {
		this.selects = selects;
	}

	public BigInteger getChecksum() {
		return checksum;
	}

	public void setChecksum(BigInteger checksum) {
		this.checksum = checksum;
	}

    public Date getChecksumModified() {
        return checksumModified;
    }

    public void setChecksumModified(Date checksumModified) {
        this.checksumModified = checksumModified;
    }

	public String getControlledBy() {
		return controlledBy;
	}
	
	public void setControlledBy(String controlledBy) {
		this.controlledBy = controlledBy;
	}
	
	/**
	 * Marks the configuration as under construction.
	 * 
	 * @param b true when still under construction
	 */
	public void setUnderConstruction(boolean b) {
	    underConstruction = b;
	}
	
	/**
	 * If true, then the configuration is still under construction.
	 */
	public boolean isUnderConstruction() {
	    return underConstruction;
	}
	
}
