/*
 * Shared constants for building metamodel URIs, paths and queries, plus full RDF, RDFS, OWL and
 * XSD term URIs made by appending a local name to a namespace, and a locale-aware string
 * comparator; fields in an interface are implicitly public, static and final.
 */
package com.ibm.team.integration.reporting.metamodel.internal;

import java.text.Collator;
import java.util.Comparator;

public interface MetamodelConstants {

	static final String PathSeparator = "/";
	static final String QuerySeparator = "?";
	static final char   UriDelimiter  = '#';
	static final char   PropertyDelimiter = '-';
	static final char   PathDelimiter = '/';
	static final String BLANK = "";
	static final String COLON = ":";
	static final String COMMA = ",";
	static final String SPACE = " ";
	static final String UNDER_SCORE = "_";
	static final String AttrCompatible = "compatibleAlias";
	static final String AttrConcreteType = "concreteType";
	static final String AttrFields = "fields";
	static final String AttrHref = "href";
	static final String AttrName = "name";
	static final String AttrSuperTypes = "superTypes";
	static final String PathList = "List";
	static final String ReportMetaModelUri = "http://jazz.reporting.service/rootMetaModel/";
	/**
	 * The base URI already ends in a slash, so this yields the base followed directly by Alias,
	 * with no extra separator.
	 */
	static final String AliasTypeUri  = ReportMetaModelUri+"Alias";
	static final String LiveOntology = "<live>";
	static final String DefaultEncoding = "UTF-8";

	// XSD namespace.
	static final String XSD_URI = "http://www.w3.org/2001/XMLSchema#";
	/**
	 * Each namespace constant ends in '#', so plain concatenation forms the full term URI, such as
	 * the XSD namespace followed by string.
	 */
	static final String XSD_STRING = XSD_URI+"string";

	// RDF namespace.
	static final String RDF_URI = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	static final String RDF_TYPE = RDF_URI+"type";
	static final String RDF_PROPERTY = RDF_URI+"Property";

	// RDFS namespace.
	static final String RDFS_URI = "http://www.w3.org/2000/01/rdf-schema#";
	static final String RDFS_LABEL = RDFS_URI+"label";
	static final String RDFS_RANGE = RDFS_URI+"range";
	static final String RDFS_SUBCLASSOF = RDFS_URI+"subClassOf";
	
	// OWL namespace
	static final String OWL_URI = "http://www.w3.org/2002/07/owl#";
	static final String OWL_DATATYPE = OWL_URI+"DatatypeProperty" ;
	static final String OWL_OBJECT_PROP = OWL_URI+"ObjectProperty" ;
	
	/**
	 * Each call fetches the default-locale Collator, so ordering follows that locale's collation
	 * rather than UTF-16 code order; under an English locale "apple" sorts before "Banana", while
	 * String.compareTo puts "Banana" first.
	 */
	static final Comparator<String> stringSorter = new Comparator<String>() {
		@Override
		public int compare(String str1, String str2) {
			return Collator.getInstance().compare(str1, str2);
		}
	};
	
}
