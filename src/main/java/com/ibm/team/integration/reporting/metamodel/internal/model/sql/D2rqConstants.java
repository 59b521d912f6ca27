package com.ibm.team.integration.reporting.metamodel.internal.model.sql;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

/**
 * The n-prefixed constants are local names; DwMetaManager strips the d2rq or jrs namespace from a
 * predicate and stores the rest as the key that getValue and getList look up.
 */
public class D2rqConstants {

	public static final String mapModelUri = "http://dwse";
	/**
	 * Resolved against the web application root; DwMetaManager falls back to a ./WebContent/
	 * prefix when it cannot be resolved.
	 */
	public static final String dwseMapFilePath = "WEB-INF/mappingFiles/mapping-ridw405SQL.ttl";

	// Full qualified namespaces
	public static final String d2rq = "http://www.wiwiss.fu-berlin.de/suhl/bizer/D2RQ/0.1#";
	/**
	 * Both namespaces must end with '#', since keys are taken as the predicate URI minus this
	 * exact prefix.
	 */
	public static final String jrs = "http://galbenia.net/jrs/reportbuilder/datawarehouse#";

	// resource types
	public static final String nClassMap = "ClassMap";
	/**
	 * rdf:type objects are compared with these resources to decide whether a subject becomes a
	 * D2rqClass or a D2rqProperty.
	 */
	public static final Resource ClassMap = new ResourceImpl(d2rq, nClassMap);
	public static final String nPropertyBridge = "PropertyBridge";
	public static final Resource PropertyBridge = new ResourceImpl(d2rq, nPropertyBridge);

	// D2rq, the class map a property bridge belongs to
	public static final String nbelongsToClassMap = "belongsToClassMap";

	// labels of classes and properties
	public static final String nclassDefinitionLabel = "classDefinitionLabel";
	public static final String npropertyDefinitionLabel = "propertyDefinitionLabel";

	// D2rq, this is the property name
	public static final String ncolumn = "column";
	// D2rq, this is the property type
	public static final String nrefersToClassMap = "refersToClassMap";

	// jrs, used for display key metrics
	public static final String nmetricLabel = "metricLabel";

	// D2rq, this is the class name
	public static final String ntable = "table";
	// D2rq, basic data value type
	public static final String ndatatype = "datatype";

	// D2rq, cases where the property name is composite and need pattern mapping
	public static final String npattern = "pattern";

	// D2rq, joins used for extending queries
	public static final String njoin = "join";

	// D2rq, this is the class URI
	public static final String nuriPattern = "uriPattern";

	// D2rq, this property is used to determine the key of the class
	public static final String nprimaryKey = "primaryKey";
	
	// jrs, this property is used to determine the meta model of the class
	public static final String nmetaModel = "metaModel";
	
	// D2rq, this is the column alias.
	public static final String nalias = "alias";
	
	// jrs, query expression, optionally suffixed with a database vendor.
	public static final String sqlExpression = "sqlExpression";
	
	// jrs, the lower limit of a property.
	public static final String nlower = "lower";
}
