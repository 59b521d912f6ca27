/*
 * Holds the RDF vocabulary for versioning data and static helpers that read typed values from a
 * Jena model. Namespace strings joined with local names give URIs, which become the Resource and
 * Property constants. The single-value getters share one pattern: the required flag chooses
 * getRequiredProperty, which throws when the property is absent, or getProperty, which gives null.
 * A missing optional value then comes back as null or a default. The list getters return an empty
 * list instead, and throw only when required. getLiteral goes the other way, turning a Timestamp
 * into a typed date-time literal.
 */
package com.ibm.team.repository.service.internal.vvc.migration;

import com.hp.hpl.jena.datatypes.xsd.IllegalDateTimeFieldException;
import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.LiteralRequiredException;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.ResourceRequiredException;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.shared.PropertyNotFoundException;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.team.jfs.app.http.util.DateUtil;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class VvcConstantsAndUtils {

	public static final String VVC_NAMESPACE = "http://galbenia.net/ns/vvc#";
	public static final String VVC_PREFIX = "vvc";
	
	public static final String VVC_TYPE_CONFIGURATION_SPACE = VVC_NAMESPACE + "ConfigurationSpace";
	public static final String VVC_TYPE_CONFIGURATION = VVC_NAMESPACE + "Configuration";
	public static final String VVC_TYPE_CHANGESET = VVC_NAMESPACE + "ChangeSet";
	public static final String VVC_PROPERTY_MUTABLE = VVC_NAMESPACE + "mutable";
	public static final String VVC_PROPERTY_ARCHIVED = VVC_NAMESPACE + "archived";
	public static final String VVC_PROPERTY_MIN_TIMEORDER = VVC_NAMESPACE + "minTimeOrder";
	public static final String VVC_PROPERTY_INCOMPLETE = VVC_NAMESPACE + "incomplete";
	public static final String VVC_PROPERTY_SELECTS = VVC_NAMESPACE + "selects";
	public static final String VVC_PROPERTY_VERSION_URI = VVC_NAMESPACE + "version";
	public static final String VVC_PROPERTY_CONCEPT_URI = VVC_NAMESPACE + "concept";
	public static final String VVC_PROPERTY_DEPENDENCIES = VVC_NAMESPACE + "dependencies";
	
	public static final Resource RDF_TYPE_CONFIGURATION_SPACE = ResourceFactory.createResource(VVC_TYPE_CONFIGURATION_SPACE);
	public static final Resource RDF_TYPE_CONFIGURATION = ResourceFactory.createResource(VVC_TYPE_CONFIGURATION);
	public static final Resource RDF_TYPE_CHANGESET = ResourceFactory.createResource(VVC_TYPE_CHANGESET);
	public static final Property MUTABLE = ResourceFactory.createProperty(VVC_PROPERTY_MUTABLE);
	public static final Property ARCHIVED = ResourceFactory.createProperty(VVC_PROPERTY_ARCHIVED);
	public static final Property MINTIMEORDER = ResourceFactory.createProperty(VVC_PROPERTY_MIN_TIMEORDER);
	public static final Property INCOMPLETE = ResourceFactory.createProperty(VVC_PROPERTY_INCOMPLETE);
	public static final Property SELECTS = ResourceFactory.createProperty(VVC_PROPERTY_SELECTS);	
	public static final Property VERSION = ResourceFactory.createProperty(VVC_PROPERTY_VERSION_URI);
	public static final Property CONCEPT = ResourceFactory.createProperty(VVC_PROPERTY_CONCEPT_URI);
	public static final Property DEPENDENCIES = ResourceFactory.createProperty(VVC_PROPERTY_DEPENDENCIES);
	
    /**
     * These initializers call getVvcmURI while the class is still loading; that works because it
     * returns a literal and reads no static field that might still be null.
     */
    public static final Property VVCM_COUNTER = ResourceFactory.createProperty(getVvcmURI() + "counter"); //$NON-NLS-1$
    public static final Property VVCM_BASELINE = ResourceFactory.createProperty(getVvcmURI() + "baseline"); //$NON-NLS-1$
    public static final Property VVCM_PARENT = ResourceFactory.createProperty(getVvcmURI() + "parent"); //$NON-NLS-1$
    public static final Property VVCM_TIMEORDER = ResourceFactory.createProperty(getVvcmURI() + "timeorder"); //$NON-NLS-1$
    public static final Property VVCM_UNDELIVERED = ResourceFactory.createProperty(getVvcmURI() + "undelivered"); //$NON-NLS-1$
    public static final Property VVCM_SOURCE = ResourceFactory.createProperty(getVvcmURI() + "source"); //$NON-NLS-1$
    public static final Property VVCM_TOPLEVEL = ResourceFactory.createProperty(getVvcmURI() + "toplevel"); //$NON-NLS-1$
	
	/**
	 * returns the prefix to use for VVC resources.
	 */
	public static String getVvcPrefix() {
		return VVC_PREFIX;
	}

	/**
	 * returns the namespace to use for VVC resources.
	 */
	public static String getVvcNamespace() {
		return VVC_NAMESPACE;
	}

	public static String getVvcURI(){
		// Gives the same string as getVvcNamespace, so either name can be used for the namespace.
		return getVvcNamespace();
	}
	
    /**
     * returns the prefix to use for internal VVCM resources.
     */
    public static final String getVvcmPrefix() {
        return "vvcm"; //$NON-NLS-1$
    }

    /**
     * returns the namespace to use for internal VVCM resources.
     */
    public static final String getVvcmURI() {
        return "http://galbenia.net/ns/internal/vvcm#"; //$NON-NLS-1$
    }    
	
	/**
	 * The registered prefixes affect only how the model is written out; the statements are the
	 * same without them.
	 */
	public static Model createDefaultModel() {
		Model model = ModelFactory.createDefaultModel();
		model.setNsPrefix("dcterms", DCTerms.getURI()); //$NON-NLS-1$
		model.setNsPrefix(getVvcPrefix(), getVvcNamespace());
		model.setNsPrefix("xsd", XSD.getURI()); //$NON-NLS-1$
		return model;
	}

	public static String getSingleString(Resource subject, Property predicate, boolean required) 
			throws PropertyNotFoundException, LiteralRequiredException {
		Statement statement;
		if (required) {
			// getRequiredProperty throws PropertyNotFoundException when the subject lacks the
			// predicate. If the predicate has several values, one of them is returned, and which
			// one is not specified.
			statement = subject.getRequiredProperty(predicate);
		}
		else {
			statement = subject.getProperty(predicate);
		}
		if (statement == null) {
			return null;
		}
		// getLiteral throws LiteralRequiredException when the object is a resource; getString
		// gives the lexical form without datatype or language.
		return statement.getLiteral().getString();
	}
	public static BigInteger getSingleInteger(Resource subject, Property predicate, boolean required) 
			throws PropertyNotFoundException, LiteralRequiredException {
		Statement statement;
		if (required) {
			statement = subject.getRequiredProperty(predicate);
		}
		else {
			statement = subject.getProperty(predicate);
		}
		if (statement == null) {
			return null;
		}
		// The value passes through a long, so the result stays within long range even though it is
		// returned as a BigInteger.
		return BigInteger.valueOf(statement.getLiteral().getLong());
	}

	public static List<String> getMultiValuedStringLiterals(Resource resource, Property property, boolean required) 
			throws PropertyNotFoundException, ResourceRequiredException {
		StmtIterator stmts = resource.listProperties(property);
		// An absent optional property yields an empty list, not null.
		if (required && !stmts.hasNext()) {
			throw new PropertyNotFoundException(property);
		}
		List<String> results = new ArrayList<String>();
		while(stmts.hasNext()) {
			Statement stmt = (Statement)stmts.next();
			// toString is used, not getString, so for a typed or language-tagged literal the text
			// keeps the datatype or language suffix after the lexical form.
			String lit = stmt.getLiteral().toString();
			results.add(lit);
		}
		return results;
	}


	public static boolean getBoolean(Resource subject, Property predicate, boolean required, boolean defaultValue) {
		Statement statement;
		if (required) {
			statement = subject.getRequiredProperty(predicate);
		}
		else {
			statement = subject.getProperty(predicate);
		}
		if (statement == null) {
			// A missing optional property yields the caller's default; the required path throws
			// before reaching this point.
			return defaultValue;
		}
		return statement.getBoolean();
	}
	  
	public static Timestamp getTimestamp(Resource subject, Property predicate, boolean required) {
	  	Statement statement;
		if (required) {
			statement = subject.getRequiredProperty(predicate);
		}
		else {
			statement = subject.getProperty(predicate);
		}
		return statement == null ? null : getTimestampFromLiteral(statement.getLiteral());
	}
	
	public static Timestamp getTimestampFromLiteral(Literal literal) throws IllegalDateTimeFieldException {
		// The value type depends on the literal: an xsd:dateTime literal gives an XSDDateTime,
		// while a plain literal gives a String that is parsed as ISO 8601.
		Object timeValue = literal.getValue();
		if (timeValue instanceof XSDDateTime) {
			XSDDateTime xsdDateTime = (XSDDateTime)timeValue;
			// Converts through Calendar to epoch milliseconds.
			return new Timestamp(xsdDateTime.asCalendar().getTimeInMillis());
		}
		if (timeValue instanceof String) {
			try {
				String dateTimeString = (String)timeValue;
				Timestamp timestamp = DateUtil.parseTimeISO8601(dateTimeString);
				return timestamp;
			} catch (ParseException e) {
				IllegalDateTimeFieldException illegalDateTimeFieldException = new IllegalDateTimeFieldException(literal.toString());
				// The ParseException is kept as the cause so the bad text and the reason travel
				// together.
				illegalDateTimeFieldException.initCause(e);
				throw illegalDateTimeFieldException;
			}
		}
		// Any other value type, such as a number, is rejected.
		throw new IllegalDateTimeFieldException(literal.toString());
	}

	public static String getSingleURI(Resource subject, Property predicate, boolean required) 
			throws PropertyNotFoundException {
		Statement stmt;
		if (required) {
			stmt = subject.getRequiredProperty(predicate);
		}
		else {
			stmt = subject.getProperty(predicate);
		}
		// getResource throws ResourceRequiredException when the object is a literal; a blank-node
		// object yields a null URI.
		return stmt == null ? null : stmt.getResource().getURI();
	}

	public static Resource getSubjectForType(Model model, Resource rdfType) throws JenaException {
		// A model holds each triple once, so a second matching statement always means a second
		// subject. That case throws JenaException, and no match throws PropertyNotFoundException
		// for rdf:type.
		StmtIterator stmtIterator = model.listStatements(null, RDF.type, rdfType);
		Resource subject = null;
		while(stmtIterator.hasNext()) {
			Statement statement = (Statement)stmtIterator.next();
			if (subject != null) {
				throw new JenaException("multiple statements for type");
			}
			subject = statement.getSubject();
		}
		if (subject == null){
			throw new PropertyNotFoundException(RDF.type);
		}
		return subject;
	}

	public static List<String> getURIs(Resource subject, Property predicate, boolean required) 
			throws PropertyNotFoundException, ResourceRequiredException {
		StmtIterator stmts = subject.listProperties(predicate);
		if (required && !stmts.hasNext()) {
			throw new PropertyNotFoundException(predicate);
		}
		List<String> results = new ArrayList<String>();
		while(stmts.hasNext()) {
			Statement stmt = (Statement)stmts.next();
			// Objects that are literals make getResource throw ResourceRequiredException, which
			// this method passes on rather than skipping.
			results.add(stmt.getResource().getURI());
		}
		return results;
	}

	public static List<Resource> getResources(Resource subject, Property predicate, boolean required) {
		StmtIterator stmtIterator = subject.listProperties(predicate);
		if (required && !stmtIterator.hasNext()) {
			throw new PropertyNotFoundException(predicate);
		}
		List<Resource> resources = new ArrayList<Resource>();
		while(stmtIterator.hasNext()) {
			try {
				// Literal objects are skipped, unlike in getURIs.
				resources.add(((Statement)stmtIterator.next()).getResource());
			}
			catch (ResourceRequiredException re) {
				// ignore
			}
		}
		// This second check catches a required property whose values were all literals: for
		// example, two literal values pass the first check, both are skipped, and the method then
		// throws.
		if (required && resources.isEmpty()) {
			throw new PropertyNotFoundException(predicate);
		}
		return resources;
	}

	public static List<Resource> getResourcesWithProperty(Model model, Property predicate) {
		List<Resource> resources = new ArrayList<Resource>();
		// Matches every subject that has the predicate with any value.
		ResIterator resIter = model.listResourcesWithProperty(predicate);
		while(resIter.hasNext()) {
			resources.add(resIter.nextResource());
		}
		return resources;
	}

	public static List<Resource> getResourcesWithPropertyAndLinkValue(Model model, Property predicate, String link) {
		List<Resource> resources = new ArrayList<Resource>();
		// The link is made into a resource, so only resource objects with exactly that URI match,
		// not a literal holding the same text.
		ResIterator resIter = model.listResourcesWithProperty(predicate,ResourceFactory.createResource(link));
		while(resIter.hasNext()) {
			resources.add(resIter.nextResource());
		}
		return resources;
	}
	
	public static boolean isResourceOfType(Resource resource, Resource typeURI) {
		// rdf:type values that are literals are ignored, and the method returns on the first
		// match.
		StmtIterator typeStmts = resource.listProperties(RDF.type);
		while(typeStmts.hasNext()) {
			Statement typeStmt = (Statement)typeStmts.next();
			try {
				if (typeURI.equals(typeStmt.getResource()) ) {
					return true;
				}
			}
			catch (ResourceRequiredException re) {
				// Ignore
			}
		}
		return false;
	}

	public static Literal getLiteral(Timestamp timestamp) {
		// The calendar takes the default time zone, and Timestamp nanoseconds below a millisecond
		// are dropped when it is set.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(timestamp);
		// A Calendar value makes Jena create an xsd:dateTime literal, which
		// getTimestampFromLiteral reads back as an XSDDateTime.
		return ResourceFactory.createTypedLiteral(calendar);
	}

}
