package com.ibm.team.integration.lqe.lib.indexer.common;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

/**
 * Linked Data Platform Vocabulary
 * For the implementation of Direct Containers and related nodes
 *
 */
public final class ILDPVocabulary {

    private static final String NS = "http://www.w3.org/ns/ldp#";

    /**
     * The bare namespace URI itself, not a term within it.
     */
    public static final Resource NAMESPACE = ResourceFactory.createResource(NS);
    
    /**
     * The LQE ldp:DirectContainer
     */
    public static final Resource DIRECT_CONTAINER = resource("DirectContainer");

    /**
     * The LQE ldp:hasMemberRelation
     */
    public static final Property HAS_MEMBER_RELATION = property("hasMemberRelation");

    /**
     * The LQE ldp:member
     */
    public static final Property MEMBER = property("member");
    
    /**
     * The LQE ldp:Container
     */
    public static final Resource CONTAINER = resource("Container");
    
    /**
     * The LQE ldp:Page
     */
    public static final Resource PAGE = resource("Page");
    
    /**
     * The LQE ldp:membershipSubject
     */
    public static final Property MEMBERSHIP_SUBJECT_PROPERTY = property("membershipSubject");
    
    /**
     * The LQE ldp:membershipPredicate
     */
    public static final Property MEMBERSHIP_PREDICATE_PROPERTY = property("membershipPredicate");

    /**
     * The LQE ldp:pageOf
     */
    public static final Property PAGE_OF_PROPERTY = property("pageOf");
    
    /**
     * The LQE ldp:nextPage
     */
    public static final Property NEXT_PAGE_PROPERTY = property("nextPage");
    
    public static final Property CONTAINER_SORT_PREDS_PROPERTY = property("containerSortPredicates");
    
    private static Resource resource(String localName) {
        return ResourceFactory.createResource(NS + localName);
    }

    private static Property property(String localName) {
        return ResourceFactory.createProperty(NS + localName);
    }

}
