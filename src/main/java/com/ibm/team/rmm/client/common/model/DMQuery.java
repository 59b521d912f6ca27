/*
 * Declares the query vocabulary as Jena constants: class resources for the query, its condition
 * kinds, operations, signs, predicate ends and sort orders; the properties that connect them; and
 * named values for those enumerations. Class resources spell out the full URI, properties pass the
 * namespace and local name separately, and the enumeration values derive their URIs from the class
 * resources. Static fields initialize from top to bottom, so the derived values depend on the
 * class resources being declared first.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

/**
 * The query-rdf schema uri and properties
 */
public class DMQuery {
    public final static String PREFIX = "dmquery";
    /**
     * Protected; the resources and properties below repeat this namespace as a literal rather than
     * reading it, so a change here does not reach them.
     */
    protected static final String uri ="http://galbenia.net/ns/dm/query#";
    public static String getURI() {
        return uri;
    }
    /**
     * Full URIs written out; each equals the namespace plus the field's own name.
     */
    public static final Resource Query= new ResourceImpl("http://galbenia.net/ns/dm/query#Query");
    public static final Resource Condition= new ResourceImpl("http://galbenia.net/ns/dm/query#Condition");
    public static final Resource ChainCondition= new ResourceImpl("http://galbenia.net/ns/dm/query#ChainCondition");
    public static final Resource ExpressionCondition= new ResourceImpl("http://galbenia.net/ns/dm/query#ExpressionCondition");
    public static final Resource LinkCondition= new ResourceImpl("http://galbenia.net/ns/dm/query#LinkCondition");
    public static final Resource LogicalCondition= new ResourceImpl("http://galbenia.net/ns/dm/query#LogicalCondition");
    public static final Resource Operation= new ResourceImpl("http://galbenia.net/ns/dm/query#Operation");
    public static final Resource PredicateCondition= new ResourceImpl("http://galbenia.net/ns/dm/query#PredicateCondition");
    public static final Resource PredicateEnd= new ResourceImpl("http://galbenia.net/ns/dm/query#PredicateEnd");
    public static final Resource ResourceCondition= new ResourceImpl("http://galbenia.net/ns/dm/query#ResourceCondition");
    public static final Resource Sign= new ResourceImpl("http://galbenia.net/ns/dm/query#Sign");
    public static final Resource SortOrder= new ResourceImpl("http://galbenia.net/ns/dm/query#SortOrder");
    public static final Resource TypeCondition= new ResourceImpl("http://galbenia.net/ns/dm/query#TypeCondition");
    public static final Resource ValueCondition= new ResourceImpl("http://galbenia.net/ns/dm/query#ValueCondition");
    public static final Resource UriCondition= new ResourceImpl("http://galbenia.net/ns/dm/query#UriCondition");
    
    /**
     * The two-argument PropertyImpl takes a namespace and a local name, and its URI is their
     * concatenation, for example the namespace plus "condition".
     */
    public static final Property condition= new PropertyImpl("http://galbenia.net/ns/dm/query#","condition");
    public static final Property exactPredicate= new PropertyImpl("http://galbenia.net/ns/dm/query#","exactPredicate");
    public static final Property exactType= new PropertyImpl("http://galbenia.net/ns/dm/query#","exactType");
    public static final Property expression= new PropertyImpl("http://galbenia.net/ns/dm/query#","expression");
    public static final Property groupingProperty= new PropertyImpl("http://galbenia.net/ns/dm/query#","groupingProperty");
    public static final Property ignoreContext= new PropertyImpl("http://galbenia.net/ns/dm/query#","ignoreContext");
    public static final Property language= new PropertyImpl("http://galbenia.net/ns/dm/query#","language");
    public static final Property next= new PropertyImpl("http://galbenia.net/ns/dm/query#","next");
    public static final Property operation= new PropertyImpl("http://galbenia.net/ns/dm/query#","operation");
    public static final Property predicate= new PropertyImpl("http://galbenia.net/ns/dm/query#","predicate");
    public static final Property predicateEnd= new PropertyImpl("http://galbenia.net/ns/dm/query#","predicateEnd");
    public static final Property presentation= new PropertyImpl("http://galbenia.net/ns/dm/query#","presentation");
    public static final Property resource= new PropertyImpl("http://galbenia.net/ns/dm/query#","resource");
    public static final Property sign= new PropertyImpl("http://galbenia.net/ns/dm/query#","sign");
    public static final Property sorting= new PropertyImpl("http://galbenia.net/ns/dm/query#","sorting");
    public static final Property sortingOrder= new PropertyImpl("http://galbenia.net/ns/dm/query#","sortingOrder");
    public static final Property sortingProperty= new PropertyImpl("http://galbenia.net/ns/dm/query#","sortingProperty");
    public static final Property subcondition= new PropertyImpl("http://galbenia.net/ns/dm/query#","subcondition");
    public static final Property type= new PropertyImpl("http://galbenia.net/ns/dm/query#","type");
    public static final Property value= new PropertyImpl("http://galbenia.net/ns/dm/query#","value");
    public static final Property ontology= new PropertyImpl("http://galbenia.net/ns/dm/query#","ontology");
    public static final Property id= new PropertyImpl("http://galbenia.net/ns/dm/query#","id");
    /**
     * The Java name differs from the local name here: the field is resourceUri, but its URI ends
     * in "uri".
     */
    public static final Property resourceUri= new PropertyImpl("http://galbenia.net/ns/dm/query#","uri");
    
    /**
     * Derived from Operation's URI plus a suffix, for example the namespace, "Operation" and
     * "-and". These reads need Operation to be set already. Static initializers run in textual
     * order, so moving these lines above the class resources would find Operation null and make
     * class initialization fail.
     */
    public static final Resource operationAnd= new ResourceImpl(DMQuery.Operation.getURI()+"-and");
    public static final Resource operationOr= new ResourceImpl(DMQuery.Operation.getURI()+"-or");
    public static final Resource operationNot= new ResourceImpl(DMQuery.Operation.getURI()+"-not");
    
    /**
     * The PredicateEnd URI gains "-subject" or "-object"; the same ordering rule applies to these
     * lines and to the groups below.
     */
    public static final Resource predicateEndSubject= new ResourceImpl(DMQuery.PredicateEnd.getURI()+"-subject");
    public static final Resource predicateEndObject= new ResourceImpl(DMQuery.PredicateEnd.getURI()+"-object");
    
    /**
     * Five comparison values, each the Sign URI with a hyphenated suffix such as "-lessOrEqual".
     */
    public static final Resource signEqual= new ResourceImpl(DMQuery.Sign.getURI()+"-equal");
    public static final Resource signLess= new ResourceImpl(DMQuery.Sign.getURI()+"-less");
    public static final Resource signMore= new ResourceImpl(DMQuery.Sign.getURI()+"-more");
    public static final Resource signLessOrEqual= new ResourceImpl(DMQuery.Sign.getURI()+"-lessOrEqual");
    public static final Resource signMoreOrEqual= new ResourceImpl(DMQuery.Sign.getURI()+"-moreOrEqual");
    
    /**
     * Two sort directions, built from the SortOrder URI in the same way.
     */
    public static final Resource sortOrderAscending= new ResourceImpl(DMQuery.SortOrder.getURI()+"-ascending");
    public static final Resource sortOrderDescending= new ResourceImpl(DMQuery.SortOrder.getURI()+"-descending");
}
