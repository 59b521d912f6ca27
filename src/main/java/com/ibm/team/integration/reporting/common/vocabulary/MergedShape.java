/*
 * Defines the constants of an RDF vocabulary for merged resource shapes. Each term has three
 * parts: a local name, a prefixed id such as "merge:Shape", and a Jena Resource or Property made
 * from the namespace plus that local name. The interface also holds string keys for a
 * shape-support setting and its possible values. All fields are interface constants, so they are
 * implicitly public, static and final, and are built once when the interface is initialized.
 */
package com.ibm.team.integration.reporting.common.vocabulary;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

public interface MergedShape {
	
	/**
	 * The setting key and the three value strings below are plain strings; nothing in this
	 * interface links them or checks a value against them.
	 */
	public static final String LqeShapeSupport = "lqe.resource.shape.support";
	public static final String LqeMergedShapes = "mergedShapes";	
	public static final String LqeResourceShapes = "resourceShapes";
	public static final String LqeBothShapes = "bothShapes";   //if both resourceShapes and mergedShapes are supported

	/**
	 * Every prefixed id and every Jena term below is built from this namespace and prefix, so
	 * changing either one changes all of them. For example, nMergeShape yields the id
	 * "merge:Shape" and a resource whose URI is mergeNS followed by "Shape".
	 */
	public static final String mergeNS = "http://galbenia.net/ns/lqe/merge/";
	public static final String mergePrefix = "merge";

	/**
	 * Only the two terms that follow are Resources, usable as classes; every term from
	 * allowedValue down is a Property, usable as a predicate.
	 */
	public static final String nMergeShape = "Shape";
	public static final String MergeShapeId = mergePrefix + ":" + nMergeShape;
	public static final Resource MergeShape = new ResourceImpl(mergeNS, nMergeShape);

	public static final String nMergeProperty = "Property";
	public static final String MergePropertyId = mergePrefix + ":" + nMergeProperty;
	public static final Resource MergeProperty = new ResourceImpl(mergeNS, nMergeProperty);
	
	public static final String nallowedValue = "allowedValue";
	public static final String allowedValueId = mergePrefix + ":" + nallowedValue;
	public static final Property allowedValue = new PropertyImpl (mergeNS, nallowedValue);
	
	public static final String ndescribes = "describes";
	public static final String describesId = mergePrefix + ":" + ndescribes;
	public static final Property describes = new PropertyImpl (mergeNS, ndescribes);

	public static final String nhidden = "hidden";
	public static final String hiddenId = mergePrefix + ":" + nhidden;
	public static final Property hidden = new PropertyImpl (mergeNS, nhidden);

	public static final String nname = "name";
	public static final String nameId = mergePrefix + ":" + nname;
	public static final Property name = new PropertyImpl (mergeNS, nname);
	
	public static final String nproperty  = "property";
	public static final String propertyId = mergePrefix + ":" + nproperty;
	public static final Property property = new PropertyImpl (mergeNS, nproperty);

	public static final String npropertyDefinition = "propertyDefinition";
	public static final String propertyDefinitionId = mergePrefix + ":" + npropertyDefinition;
	public static final Property propertyDefinition = new PropertyImpl (mergeNS, npropertyDefinition);
	
	public static final String nrange = "range";
	public static final String rangeId = mergePrefix + ":" + nrange;
	public static final Property range = new PropertyImpl (mergeNS, nrange);

	public static final String nrepresentation = "representation";
	public static final String representationId = mergePrefix + ":" + nrepresentation;
	public static final Property representation = new PropertyImpl (mergeNS, nrepresentation);
	
	public static final String nserviceProvider  = "serviceProvider";
	public static final String serviceProviderId = mergePrefix + ":" + nserviceProvider;
	public static final Property serviceProvider = new PropertyImpl (mergeNS, nserviceProvider);
	
	public static final String nvalueShape = "valueShape";
	public static final String valueShapeId = mergePrefix + ":" + nvalueShape;
	public static final Property valueShape = new PropertyImpl (mergeNS, nvalueShape);
	
	public static final String nvalueType = "valueType";
	public static final String valueTypeId = mergePrefix + ":" + nvalueType;
	public static final Property valueType = new PropertyImpl (mergeNS, nvalueType);

	/**
	 * The Java names mergeShape and MergeShape differ only in case, but they are distinct terms:
	 * their URIs end in "mergeShape" and "Shape" respectively.
	 */
	public static final String nmergeShape = "mergeShape";
	public static final String mergeShapeId = mergePrefix + ":" + nmergeShape;
	public static final Property mergeShape = new PropertyImpl (mergeNS, nmergeShape);
	
	}
