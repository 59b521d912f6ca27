/*
 * Defines an RDF vocabulary as Jena constants, along with static helpers that read typed values
 * from Jena resources and models. The vocabulary is a public namespace and an internal one, each
 * with a prefix, type resources and properties. The single-value readers share one pattern: isReq
 * selects getRequiredProperty, which throws PropertyNotFoundException when the property is absent,
 * while getProperty lets an absent value yield null or a default. The multi-value readers list
 * every statement and throw only when a required property has none. Timestamps convert to and from
 * xsd:dateTime literals, and plain ISO 8601 strings are also accepted when reading. No state is
 * kept beyond the constants.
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
import java.util.GregorianCalendar;
import java.util.List;

public class VvcConstantsAndUtils {
    
    public final static String VVC_NAMESPACE = "http://galbenia.net/ns/vvc#" ;
    public final static String VVC_PREFIX = "vvc" ;

    // concept URIs 
    
    public final static String VVC_TYPE_CONFIGURATION_SPACE     = VVC_NAMESPACE + "ConfigurationSpace" ;
    /**
     * Each type URI is the namespace followed by a local name.
     */
    public final static String VVC_TYPE_CONFIGURATION = VVC_NAMESPACE + "Configuration" ;
    public final static String VVC_TYPE_CHANGESET     = VVC_NAMESPACE + "ChangeSet" ;
    
    public final static String VVC_PROPERTY_MUTABLE = VVC_NAMESPACE + "mutable" ;
    public final static String VVC_PROPERTY_ARCHIVED = VVC_NAMESPACE + "archived" ;
    public final static String VVC_PROPERTY_MIN_TIMEORDER = VVC_NAMESPACE + "minTimeOrder" ;
    public final static String VVC_PROPERTY_INCOMPLETE = VVC_NAMESPACE + "incomplete" ;
    public final static String VVC_PROPERTY_SELECTS = VVC_NAMESPACE + "selects" ;
    public final static String VVC_PROPERTY_VERSION_URI = VVC_NAMESPACE + "version" ;
    public final static String VVC_PROPERTY_CONCEPT_URI = VVC_NAMESPACE + "concept" ;
    public final static String VVC_PROPERTY_DEPENDENCIES = VVC_NAMESPACE + "dependencies" ;


    /**
     * These Resource constants wrap the type URIs so they can be passed straight to Jena lookups
     * such as listStatements on RDF.type.
     */
    public final static Resource RDF_TYPE_CONFIGURATION_SPACE = ResourceFactory.createResource(VVC_TYPE_CONFIGURATION_SPACE);

    public final static Resource RDF_TYPE_CONFIGURATION = ResourceFactory.createResource(VVC_TYPE_CONFIGURATION);

    public final static Resource RDF_TYPE_CHANGESET = ResourceFactory.createResource(VVC_TYPE_CHANGESET);

    /**
     * These Property constants wrap the property URIs defined above, one for each.
     */
    public final static Property MUTABLE = ResourceFactory.createProperty(VVC_PROPERTY_MUTABLE);

    public final static Property ARCHIVED = ResourceFactory.createProperty(VVC_PROPERTY_ARCHIVED);

    public final static Property MINTIMEORDER = ResourceFactory.createProperty(VVC_PROPERTY_MIN_TIMEORDER);

    public final static Property INCOMPLETE = ResourceFactory.createProperty(VVC_PROPERTY_INCOMPLETE);

    public final static Property SELECTS = ResourceFactory.createProperty(VVC_PROPERTY_SELECTS);

    public final static Property VERSION = ResourceFactory.createProperty(VVC_PROPERTY_VERSION_URI);

    public final static Property CONCEPT = ResourceFactory.createProperty(VVC_PROPERTY_CONCEPT_URI);

    public final static Property DEPENDENCIES = ResourceFactory.createProperty(VVC_PROPERTY_DEPENDENCIES);
    
    
    // VVC prefix and namespace
    public static String getVvcPrefix( ) {
        return VVC_PREFIX;
    }
    public static String getVvcNamespace( ) {
        return VVC_NAMESPACE;
    }
    /**
     * The URI and the namespace are the same string.
     */
    public static String getVvcURI( ) {
        return getVvcNamespace();
    }


    /*
     * VVCM related constants
     */
    public static final String getVvcmPrefix(){
        return "vvcm";
    }
    
    /**
     * Namespace for the internal properties; the constants below append their local names to it.
     */
    public static final String getVvcmURI(){
        return "http://galbenia.net/ns/internal/vvcm#";
    }
    
    /**
     * These are built during class initialisation by calling getVvcmURI, so they always share its
     * namespace.
     */
    public final static Property VVCM_COUNTER = ResourceFactory.createProperty(getVvcmURI()+"counter");
    public final static Property VVCM_BASELINE = ResourceFactory.createProperty(getVvcmURI()+"baseline");
    public final static Property VVCM_PARENT = ResourceFactory.createProperty(getVvcmURI()+"parent");
    public final static Property VVCM_TIMEORDER = ResourceFactory.createProperty(getVvcmURI()+"timeorder");
    public final static Property VVCM_UNDELIVERED = ResourceFactory.createProperty(getVvcmURI()+"undelivered");

    public final static Property VVCM_SOURCE =ResourceFactory.createProperty(getVvcmURI()+"source");
    public final static Property VVCM_TOPLEVEL =ResourceFactory.createProperty(getVvcmURI()+"toplevel");

    // helper methods  


    /*
     * create a new model with the dcterms, VVC and XSD namespace prefixes defined
     */

    public static Model createDefaultModel() {
        // The prefixes only shorten names when the model is written or read; the URIs stored in
        // statements are unchanged.
        Model model = ModelFactory.createDefaultModel();
        model.setNsPrefix("dcterms", DCTerms.getURI()) ;
        model.setNsPrefix(getVvcPrefix(), getVvcNamespace()) ;
        model.setNsPrefix("xsd", XSD.getURI());
        return model;
    }

    /**
     * Only one statement is read even when the property has several values; null comes back only
     * when the property is absent and not required.
     */
    public static String getSingleString(Resource rsrc, Property prop, boolean isReq) throws PropertyNotFoundException, LiteralRequiredException {
        Statement stmt;
        if (isReq) {
            stmt = rsrc.getRequiredProperty(prop);
        } else {
            stmt = rsrc.getProperty(prop);
        }
        if (stmt == null) {
            return null;
        }
        // getLiteral throws LiteralRequiredException when the object is a resource rather than a
        // literal.
        return stmt.getLiteral().getString();
    }

    public static BigInteger getSingleInteger(Resource rsrc, Property prop, boolean isReq) throws PropertyNotFoundException, LiteralRequiredException {
        Statement stmt;
        if (isReq) {
            stmt = rsrc.getRequiredProperty(prop);
        } else {
            stmt = rsrc.getProperty(prop);
        }
        if (stmt == null) {
            return null;
        }
        // The literal is read as a long, so the returned BigInteger never exceeds the long range.
        return BigInteger.valueOf(stmt.getLiteral().getLong());
    }

    public static List<String> getMultiValuedStringLiterals(Resource rsrc, Property prop, boolean isReq) throws PropertyNotFoundException, ResourceRequiredException {
        StmtIterator stmts = rsrc.listProperties(prop);

        // A required property with no statements throws, while an optional one with none returns
        // an empty list rather than null.
        if (isReq && !stmts.hasNext()) {
            throw new PropertyNotFoundException(prop);
        }
        List<String> results = new ArrayList<String>();
        while (stmts.hasNext()) {
        	Statement stmt = stmts.next();
        	// This uses toString rather than the getString call that getSingleString uses.
        	String lit = stmt.getLiteral().toString();
        	results.add(lit);
        	
        }
        return results;

    }

    /**
     * dflt applies only when the property is optional and absent; a required absent property
     * throws instead.
     */
    public static boolean getBoolean(Resource rsrc, Property prop, boolean isReq, boolean dflt) {
        Statement stmt;
        if (isReq) {
            stmt = rsrc.getRequiredProperty(prop);
        } else {
            stmt = rsrc.getProperty(prop);
        }
        if (stmt == null) {
            return dflt;
        }
        return stmt.getBoolean();
    }

    public static Timestamp getTimestamp(Resource rsrc, Property prop, boolean isReq) {
        Statement stmt;
        if (isReq) {
            stmt = rsrc.getRequiredProperty(prop);
        } else {
            stmt = rsrc.getProperty(prop);
        }
        // The literal's conversion is delegated to getTimestampFromLiteral.
        return stmt == null ? null : getTimestampFromLiteral(stmt.getLiteral());
    }

    public static Timestamp getTimestampFromLiteral(Literal literal) throws IllegalDateTimeFieldException {
        Object timeValue = literal.getValue();
        // Two literal forms are accepted: a typed dateTime value goes through its Calendar
        // milliseconds, and a plain string is parsed as ISO 8601. Any other value, such as an
        // integer literal, throws IllegalDateTimeFieldException carrying the literal's text.
        if (timeValue instanceof XSDDateTime) {
            XSDDateTime xsdDateTime = (XSDDateTime) timeValue;
            return new Timestamp(xsdDateTime.asCalendar().getTimeInMillis());
        } else if (timeValue instanceof String) {
            try {
                String dateTimeString = (String) timeValue;
                return DateUtil.parseTimeISO8601(dateTimeString);
            } catch (ParseException e) {
                IllegalDateTimeFieldException illegalDateTimeFieldException = new IllegalDateTimeFieldException(literal.toString());
                // The ParseException is attached as the cause so the parse detail is kept.
                illegalDateTimeFieldException.initCause(e);
                throw illegalDateTimeFieldException;
            }
        } else {
            throw new IllegalDateTimeFieldException(literal.toString());
        }
    }

    /*
     * get a single URI value, or null if none and the property is not required
     */
    public static String getSingleURI(Resource subj, Property prop, boolean isReq) throws PropertyNotFoundException {
        Statement stmt;
        if (isReq) {
            stmt = subj.getRequiredProperty(prop);
        } else {
            stmt = subj.getProperty(prop);
        }

        // getResource throws ResourceRequiredException when the object is a literal.
        return stmt == null ?
               null :
               stmt.getResource().getURI();
    }

    /**
     * Exactly one subject may carry the given rdf:type. A second match throws JenaException, and
     * no match throws PropertyNotFoundException for RDF.type.
     */
    public static Resource getSubjectForType(Model model, Resource type) throws JenaException {
        StmtIterator iter = model.listStatements(null, RDF.type, type);
        Resource result = null;
        while (iter.hasNext()) {
            Statement stmt = iter.next();
            // The check runs before the assignment, so the error fires on the second matching
            // statement, not the first.
            if (result != null) {
                throw new JenaException("multiple statements for type");
            }
            result = stmt.getSubject();
        }
        if (result == null) {
            throw new PropertyNotFoundException(RDF.type);
        }
        return result;
    }

    /**
     * Like getMultiValuedStringLiterals, except each object must be a resource and its URI is
     * collected.
     */
    public static List<String> getURIs(Resource rsrc, Property prop, boolean isReq) throws PropertyNotFoundException, ResourceRequiredException {
        StmtIterator stmts = rsrc.listProperties(prop);

        if (isReq && !stmts.hasNext()) {
            throw new PropertyNotFoundException(prop);
        }
        List<String> results = new ArrayList<String>();
        while (stmts.hasNext()) {
            Statement stmt = stmts.next();
            results.add(stmt.getResource().getURI());
        }
        return results;
    }



    // get a possibly multi-valued property as a list

    public static List<Resource> getResources(Resource rsrc, Property prop, boolean isReq) {
        // Returns the object resources themselves, not their URIs; a required property with no
        // values throws.
        StmtIterator stmts = rsrc.listProperties(prop);
        if (isReq && !stmts.hasNext()) {
            throw new PropertyNotFoundException(prop);
        }
        List<Resource> result = new ArrayList<Resource>();
        while (stmts.hasNext()) {
            result.add(stmts.next().getResource());
        }
        return result;

    }

    public static List<Resource> getResourcesWithProperty(Model model, Property prop) {
        List<Resource> resources = new ArrayList<Resource>();
        ResIterator resIter = model.listResourcesWithProperty(prop);
        while (resIter.hasNext()) {
            resources.add(resIter.nextResource());
        }

        return resources;
    }

    public static List<Resource> getResourcesWithPropertyAndLinkValue(Model model, Property prop, String link) {
        List<Resource> resources = new ArrayList<Resource>();
        // The link text becomes a URI resource, so only statements whose object is that resource
        // match, not string literals with the same text.
        ResIterator resIter = model.listResourcesWithProperty(prop, ResourceFactory.createResource(link));
        while (resIter.hasNext()) {
            resources.add(resIter.nextResource());
        }

        return resources;
    }

    public static boolean isResourceOfType(Resource rsrc, Resource type)
    {
        // Every rdf:type statement is scanned until one matches.
        StmtIterator typeStmts = rsrc.listProperties(RDF.type);
        while(typeStmts.hasNext())
        {
            Statement typeStmt = typeStmts.next();
            try
            {
                if(type.equals(typeStmt.getResource()))
                {
                    return true;
                }
            }
            catch (ResourceRequiredException re)
            {
                // ignore - not an object URI
            }
        }
        return false;
    }
    
    
    /**
     * Create a Literal from a Timestamp
     */

    public static Literal getLiteral(Timestamp timestamp){
        
        // The calendar uses the default time zone and is set to the timestamp's instant. Precision
        // below a millisecond in the Timestamp is not carried into the literal.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(timestamp);
        
        // Jena types a Calendar value as xsd:dateTime, which is the form getTimestampFromLiteral
        // reads back.
        return ResourceFactory.createTypedLiteral(cal);
    }
}
