/*
 * Holds the extension metadata for one property: type URI, candidate types, bounds, an optional
 * value-computing hook, extra triples and two flags. Type, bounds and hook are write-once, since
 * their setters fill a field only while it is null, so the first value wins and merge can only
 * fill gaps. Because the constructors always pass int bounds, lower and upper are set from
 * construction on and later calls leave them unchanged.
 */
package com.ibm.team.integration.reporting.metamodel.internal.extension;

import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.data.query.IQueryResults;

import java.util.List;

public class MetaPropertyExt extends MetaDataExt {

	/**
	 * Hook that turns a property and a raw value into a list of strings; a property keeps the
	 * first non-null one it is given.
	 */
	public static abstract class ComputeProperty {
		public abstract List<String> computeValue(IMetaProperty property, Object value);
	}

	private String     typeUri        = null;
	private List<String> possibleTypes = null;
	boolean mayNeedRefresh = false;
	private Integer    lower          = null;
	private Integer    upper          = null;
	private ComputeProperty computeClass  = null;
	private boolean multiDomain;
	private IQueryResults.QueryResultsList extraTriples = null;
	
	public MetaPropertyExt(String propertyUri, String name, String typeUri) {
		// Defaults the bounds to 0 and -1 and visibility to PUBLIC.
		this(propertyUri, name, typeUri, 0, -1);
	}

	public MetaPropertyExt(String propertyUri, String name, String typeUri, int lower,
			int upper) {
		this(propertyUri, name, typeUri, lower, upper, Visibility.PUBLIC);
	}

	public MetaPropertyExt(String propertyUri, String name, String typeUri, int lower,
			int upper, Visibility visible) {
		super(propertyUri, name, visible);
		// Every field is still null here, so each setter takes its argument; a null typeUri leaves
		// the type open for a later setType or merge.
		setType(typeUri);
		setLowerBound(lower);
		setUpperBound(upper);
	}

	public String getTypeUri() {
		return typeUri;
	}

	public List<String> getPossibleTypes() {
		return possibleTypes;
	}

	/**
	 * Unlike the other setters, this replaces the list every time, even with null.
	 */
	public void setPossibleTypes(List<String> types) {
		possibleTypes = types;
	}	
	
	public Integer getLowerBound() {
		return lower;
	}

	public Integer getUpperBound() {
		return upper;
	}

	public ComputeProperty getComputeClass() {
		return computeClass;
	}

	// Only takes effect while no type has been set yet
	public void setType(String newTypeUri) {
		if(typeUri == null)
			typeUri = newTypeUri;
	}

	public void setLowerBound(Integer newLower) {
		if(lower == null)
			lower = newLower;
	}

	public void setUpperBound(Integer newUpper) {
		if(upper == null)
			upper = newUpper;
	}

	public void setComputeClass(ComputeProperty newClass) {
		if(computeClass == null)
			computeClass = newClass;
	}

	public boolean hasMultiDomains() {
		return this.multiDomain;
	}
	
	public void setMayNeedRefresh(boolean b) {
		mayNeedRefresh = b;
	}
	
	public boolean mayNeedRefresh() {
		return mayNeedRefresh;
	}
	
	public void setMultiDomains(boolean multiDomain) {
		this.multiDomain = multiDomain;
	}

	public void addExtraTriple(String subject, String predicate, String object) {
		// Created lazily, so getExtraTriples returns null until the first triple is added.
		if (extraTriples == null) {
			extraTriples = new IQueryResults.QueryResultsList();
		}
		IQueryResults.QueryResultsEntry newTriple = new IQueryResults.QueryResultsEntry();
		// Each triple becomes one row keyed "uri", "predicate" and "value".
		newTriple.put("uri", subject);
		newTriple.put("predicate", predicate);
		newTriple.put("value", object);
		extraTriples.add(newTriple);
	}

	public IQueryResults.QueryResultsList getExtraTriples() {
		return extraTriples;
	}
	
	
	@Override
	public void merge(MetaDataExt ext) {
		super.merge(ext);
		// Only a property extension supplies property fields, and only after the base fields
		// merge; possible types are overwritten, while the flags and extra triples are not merged.
		if(ext instanceof MetaPropertyExt) {
			MetaPropertyExt propExt = (MetaPropertyExt) ext;
			setType(propExt.getTypeUri());
			setPossibleTypes(propExt.getPossibleTypes());
			setLowerBound(propExt.getLowerBound());
			setUpperBound(propExt.getUpperBound());
			setComputeClass(propExt.getComputeClass());
		}		
	}
	
	@Override
	public String toString() {		
		// Only non-null fields appear, for example " ( typeUri=X lower=0 upper=-1 )".
		StringBuffer buf = new StringBuffer(super.toString());
		buf.append(" (");
		if(getTypeUri() != null)
			buf.append(" typeUri=").append(getTypeUri());
		if(getLowerBound() != null)
			buf.append(" lower=").append(getLowerBound());
		if(getUpperBound() != null)
			buf.append(" upper=").append(getUpperBound());
		if(getComputeClass() != null)
			buf.append(" compute=").append(getComputeClass().getClass().toString());
		buf.append(" )");
		
		return buf.toString();
	}
}
