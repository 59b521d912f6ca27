/*
 * Models one mapped property (a property bridge) of a class, reading its settings from the
 * key/value data it inherits and caching each derived value in a field on first use. The owner and
 * referred-to class are linked in from outside, and the referred-to class decides whether the
 * property is a navigation to another class or a plain value. Join conditions are normalised into
 * two-element arrays, and the column name can come from a column entry or from a pattern. The
 * setters override the cached values, and dispose clears the links so the surrounding objects can
 * be released.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model.sql;

import com.ibm.team.integration.reporting.metamodel.internal.extension.dw.DWEnumerationExtension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class D2rqProperty extends D2rqData {

	/**
	 * The class this property refers to.
	 */
	private D2rqClass refersToClass;

	/**
	 * The URI used to represent this property.
	 */
	private String propertyUri;
	/**
	 * Cached on first call to getOriginalPropertyUri; after that, changes to the column value are
	 * not picked up.
	 */
	private String originalPropertyUri;

	private String column;
	/**
	 * Each entry is {target side, source side}, already trimmed; built lazily by getJoins_.
	 */
	private List<String[]> joins;

	private String alias;
	private String sqlExpression;
    private Integer lower;
	/**
	 * Two-way link: dispose clears this side and the back-reference held by the DwMetaProperty.
	 */
	private DwMetaProperty deMetaProperty;
	private D2rqClass owner;

	public D2rqProperty() {
		super();
	}
	public D2rqProperty(String name) {
		super(name);

	}
	public D2rqProperty(D2rqData rawData) {
		super(rawData);

	}
	public D2rqClass getOwner() {
		return owner;
	}
	public void setOwner(D2rqClass owner) {
		this.owner = owner;
	}

	public String getLabel() {
		return getValue(D2rqConstants.npropertyDefinitionLabel);
	}

	/**
	 * Falls back to the original URI (column, else meta name) unless setPropertyUri was called
	 * first.
	 */
	public String getPropertyUri() {
		if (propertyUri == null) {
			propertyUri = getOriginalPropertyUri();
		}
		return propertyUri;
	}
	public void setPropertyUri(String propertyUri) {
		this.propertyUri = propertyUri;
	}
	public String getOriginalPropertyUri() {
		if (originalPropertyUri == null) {
			String column = getValue(D2rqConstants.ncolumn);
			originalPropertyUri =  column != null ? column : getMetaName();
		}
		return originalPropertyUri;
	}

	public String getPropertyName() {
		return getMetaName();
	}

	public D2rqClass getRefersToClass() {
		return refersToClass;
	}
	public void setRefersToClass(D2rqClass refersToClass) {
		this.refersToClass = refersToClass;
	}

	/*
	 * 1. if the refersToClass is not null, and the property has no specified datatype
	 * 	  then it's a navigation property, return refersToType.
	 * 2. if there is specified datatype, means it's a simple value property.
	 * 3. or the datatype is not specified, we set it to be a string type.
	 *
	 */
	public String getTypeUri() {
		// For example, with no datatype and a referred class whose owner URI is "A/" and meta type
		// URI "T", the result is "A/T".
		if (refersToClass != null && getValue(D2rqConstants.ndatatype) == null) {
			return refersToClass.getOwnerUri() + refersToClass.getMetaTypeUri();
		} else {
			String typeUri = getValue(D2rqConstants.ndatatype);
			return typeUri != null ? typeUri : "http://www.w3.org/2001/XMLSchema#string";
		}
	}

	public String getColumn() {
		if (column == null) {
			// An empty string, rather than null, is what gets cached when no column can be found,
			// so later calls return "" without recomputing.
			column = getColumn_();
		}
		return column;
	}
	public void setColumn(String column) {
		this.column = column;
	}

	private String getColumn_() {
		String column = getValue(D2rqConstants.ncolumn);
		if (column == null) {
			String pattern = getValue(D2rqConstants.npattern);
			if (pattern != null) {
				// For pattern "T.@@COL@@", i1 = 2 and the length is 9, so substring(4, 7) gives
				// "COL"; the last two characters are always dropped. A pattern that starts with
				// "@@" gives i1 = 0 and is not used.
				int i1 = pattern.indexOf("@@");
				if (i1 > 0) {
					int i2 = pattern.length();
					column = pattern.substring(i1+2, i2-2);
				}
			}
		}
		return column == null ? "" : column;
	}
	public List<String[]> getJoins() {
		if (joins == null) {
			joins = getJoins_();
		}
		return joins;
	}
	private List<String[]> getJoins_() {
		List<String[]> joins = new ArrayList<String[]>();
		for (String joinString : getList(D2rqConstants.njoin)) {
			// "a <= b" keeps its order as {a, b}; "a => b" is swapped to {b, a}, so index 0 is
			// always the side the arrow points to. A string with neither form adds nothing.
			String[] join = joinString.split("<=");
			if(join != null && join.length == 2){
				joins.add(join);
				
			}else{
				join = joinString.split("=>");
				if (join != null && join.length == 2) {
					String join0 = join[0];
					join[0] = join[1];
					join[1] = join0;
					joins.add(join);
				}
			}
			// The arrays already added to the list are trimmed in place here, after being added.
			for (int i=0; i<join.length; i++) {
				join[i] = join[i].trim();
			}
		}
		return joins;
	}
	public void setJoins(List<String[]> joins) {
		this.joins = joins;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Clears the back-reference before dropping this side so neither object keeps the other
		// reachable.
		if (deMetaProperty != null) {
			deMetaProperty.setD2rqProperty(null);
			deMetaProperty = null;
		}
		owner = null;
		refersToClass = null;
		joins = null;
	}

	/**
	 * Matches either side of each join exactly; the column must already be trimmed, because the
	 * stored sides are.
	 */
	public boolean joinsContain(String column) {
		for (String[] joins : getJoins())
			if (column.equals(joins[0]) || column.equals(joins[1]))
				return true;
		return false;
	}
	public DwMetaProperty getDeMetaProperty() {
		return deMetaProperty;
	}
	public void setDeMetaProperty(DwMetaProperty deMetaProperty) {
		this.deMetaProperty = deMetaProperty;
	}
	
	public boolean isEnumerationProperty(){
		// Only a property with exactly one join and a referred-to class can count as an
		// enumeration; the extension then judges the referred class's type.
		if(getJoins().isEmpty() || getJoins().size() != 1){
			return false;
		}
		
		if(refersToClass == null){
			return false;
		}
		
		return DWEnumerationExtension.getInstance().isEnumerationType(refersToClass.getDwMetaType());
		
	}
	
	public String getAlias() {
		if(alias == null){
			alias = getValue(D2rqConstants.nalias);
		}
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	public String getQueryExpression(String dbVendor) {
		if(sqlExpression == null){
			if(dbVendor != null){
				// For vendor "DB2" the key becomes "sqlExpression_db2"; if that is absent, the
				// plain key is used. The first result is cached, so the vendor given on the first
				// call decides what later calls return.
				sqlExpression = getValue(D2rqConstants.sqlExpression + "_" + dbVendor.toLowerCase(Locale.ENGLISH));
			}
			if(sqlExpression == null){
				sqlExpression = getValue(D2rqConstants.sqlExpression);
			}
		}
		return sqlExpression;
	}
	
	public void setQueryExpression(String queryExpression) {
		this.sqlExpression = queryExpression;
	}
	
    public Integer getLower() {
		// A value that does not parse as an integer leaves lower null, and it is parsed again on
		// every later call.
		if(lower == null && getValue(D2rqConstants.nlower)!=null){
			try{
				lower = Integer.parseInt(getValue(D2rqConstants.nlower));
			}catch(Exception e){
				
			}
		}
		return lower;
	}
	public void setLower(int lower) {
		this.lower = lower;
	}
}
