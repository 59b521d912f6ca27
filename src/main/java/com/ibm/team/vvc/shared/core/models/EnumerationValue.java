/*
 * Models one allowed value of an enumerated dimension. The dimension URI is stored as the value's
 * RDF type. Its ordering link and its cap on the next lesser dimension are stored as separate
 * properties. That cap can be either a URI or an integer, and both forms map to the same
 * predicate. The serialization overrides therefore reject an instance that has both forms set.
 * Equality and hashing follow the resource URI.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

import java.math.BigInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;

public class EnumerationValue extends AbstractModel  {

	@FrontingName
	public static final String FRONTING_NAME = "enumerations";

	@Slug
	@RdfPersistent("http://purl.org/dc/terms/title")
	private String title;

	/**
	 * The dimension URI is written under rdf:type, so this value is typed by its dimension rather
	 * than by a fixed constant.
	 */
	@RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
	private String dimension;

	@RdfPersistentUri("http://galbenia.net/ns/vvc#oneGreaterThan")	
	private String oneGreaterThan;

	/**
	 * This field and the BigInteger field below share one predicate. At most one of them may be
	 * non-null when the object is serialized.
	 */
	@RdfPersistentUri("http://galbenia.net/ns/vvc#maxValueOfNextLesserDimension")	
	private String maxEnumValueOfNextLesserDimension;

	@RdfPersistent("http://galbenia.net/ns/vvc#maxValueOfNextLesserDimension")	
	private BigInteger maxIntValueOfNextLesserDimension;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
	
	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public String getDimension() {
		return dimension;
	}

	public void setOneGreaterThan(String oneGreaterThan) {
		this.oneGreaterThan = oneGreaterThan;
	}

	public String getOneGreaterThan() {
		return oneGreaterThan;
	}
	
	public void setMaxEnumValueOfNextLesserDimension(String maxValueOfNextLesserDimension) {
		this.maxEnumValueOfNextLesserDimension = maxValueOfNextLesserDimension;
	}

	public void setMaxIntValueOfNextLesserDimension(BigInteger maxValueOfNextLesserDimension) {
		this.maxIntValueOfNextLesserDimension = maxValueOfNextLesserDimension;
	}

	public String getMaxEnumValueOfNextLesserDimension() {
		return maxEnumValueOfNextLesserDimension;
	}

	public BigInteger getMaxIntValueOfNextLesserDimension() {
		return maxIntValueOfNextLesserDimension;
	}
	
	/*
	 * Shorter aliases of the setters above
	 */
	public void setMaxEnumValueOfNextLesserDim(String maxValueOfNextLesserDimension) {
		this.maxEnumValueOfNextLesserDimension = maxValueOfNextLesserDimension;
	}
	public void setMaxIntValueOfNextLesserDim(BigInteger maxValueOfNextLesserDimension) {
		this.maxIntValueOfNextLesserDimension = maxValueOfNextLesserDimension;
	}

	@Override
	public void serializeIntoRequest(HttpEntityEnclosingRequest request) {
		// This runs before delegating, so neither serialization path can produce both forms of the
		// cap. It throws RuntimeException as soon as both are non-null.
		if (null != maxEnumValueOfNextLesserDimension && null != maxIntValueOfNextLesserDimension) {
			throw new RuntimeException("Both maxEnumValueOfNextLesserDimension and maxIntValueOfNextLesserDimension " +
					"properties are defined for the same EnumerationValue resource.");
		}
		super.serializeIntoRequest(request);
	}

	@Override
	public HttpEntity serializeToEntity() {
		// This is the same check as in serializeIntoRequest, repeated because a caller may
		// serialize through either method.
		if (null != maxEnumValueOfNextLesserDimension && null != maxIntValueOfNextLesserDimension) {
			throw new RuntimeException("Both maxEnumValueOfNextLesserDimension and maxIntValueOfNextLesserDimension " +
					"properties are defined for the same EnumerationValue resource.");
		}
		return super.serializeToEntity();
	}

	
    @Override
    public boolean equals(Object o) {
    	// Base-class equality is tried first. Otherwise any two EnumerationValue objects with
    	// matching URIs are equal, whatever their other fields hold.
    	if (super.equals(o))
    		return true;
    	if (!(o instanceof EnumerationValue))
    		return false;
		return uri.toString().equals(((EnumerationValue)o).getUri());
    }

    @Override
    public int hashCode() {
    	// Hashes only the URI string, which keeps it consistent with the URI-based equality above.
    	return uri.toString().hashCode();
    }

	
}
