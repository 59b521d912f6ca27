/*
 * Exposes the W3C Linked Data Platform vocabulary as constants: URI strings in ResourceUris and
 * PropertyUris, and Jena Resource and Property objects in Resources and Properties built from
 * those strings. Because the objects read the string constants, each URI is written only once, and
 * each Jena object carries the same URI as its string counterpart. Every member lives in a nested
 * interface, so each one is implicitly public, static and final.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

public class LDP {
    public static final String URI = "http://www.w3.org/ns/ldp#";
    public static final String PREFIX = "ldp";
    
    /**
     * Reads ResourceUris, which is declared further down; this works because those fields are
     * compile-time constant strings, inlined where they are used, so declaration order does not
     * matter.
     */
    public interface Resources  {
        public static final Resource Resource = new ResourceImpl (ResourceUris.Resource);
        public static final Resource RDFSource = new ResourceImpl (ResourceUris.RDFSource);
        public static final Resource NonRDFSource = new ResourceImpl (ResourceUris.NonRDFSource);
        public static final Resource Container = new ResourceImpl (ResourceUris.Container);
        public static final Resource BasicContainer = new ResourceImpl (ResourceUris.BasicContainer);
        public static final Resource DirectContainer = new ResourceImpl (ResourceUris.DirectContainer);
        public static final Resource IndirectContainer = new ResourceImpl (ResourceUris.IndirectContainer);
        /**
         * In LDP these Prefer terms are values for the include and omit parameters of an HTTP
         * Prefer header sent when reading a container, not types given to resources.
         */
        public static final Resource PreferContainment = new ResourceImpl (ResourceUris.PreferContainment);
        public static final Resource PreferMembership = new ResourceImpl (ResourceUris.PreferMembership);
        public static final Resource PreferMinimalContainer = new ResourceImpl (ResourceUris.PreferMinimalContainer);
        public static final Resource PreferEmptyContainer = new ResourceImpl (ResourceUris.PreferEmptyContainer);
        /**
         * In LDP, MemberSubject is a value for insertedContentRelation meaning that the member is
         * the subject resource itself.
         */
        public static final Resource MemberSubject = new ResourceImpl (ResourceUris.MemberSubject);
    }
    
    /**
     * Each Property is created from its PropertyUris string with no model attached; a name added
     * here needs a matching string in PropertyUris, or the code will not compile.
     */
    public interface Properties  {
        public static final Property constrainedBy = new PropertyImpl (PropertyUris.constrainedBy);
        public static final Property contains = new PropertyImpl (PropertyUris.contains);
        public static final Property insertedContentRelation = new PropertyImpl (PropertyUris.insertedContentRelation);
        public static final Property isMemberOfRelation = new PropertyImpl (PropertyUris.isMemberOfRelation);
        public static final Property hasMemberRelation = new PropertyImpl (PropertyUris.hasMemberRelation);
        public static final Property member = new PropertyImpl (PropertyUris.member);
        public static final Property membershipResource = new PropertyImpl (PropertyUris.membershipResource);
    }
    
    public interface ResourceUris {
        public static final String Resource = URI + "Resource";
        public static final String RDFSource = URI + "RDFSource";
        public static final String NonRDFSource = URI + "NonRDFSource";
        public static final String Container = URI + "Container";
        public static final String BasicContainer = URI + "BasicContainer";
        public static final String DirectContainer = URI + "DirectContainer";
        public static final String IndirectContainer = URI + "IndirectContainer";
        public static final String PreferContainment = URI + "PreferContainment";
        public static final String PreferMembership = URI + "PreferMembership";
        public static final String PreferMinimalContainer = URI + "PreferMinimalContainer";
        public static final String PreferEmptyContainer = URI + "PreferEmptyContainer";
        public static final String MemberSubject = URI + "MemberSubject";
    }
    
    public interface PropertyUris {
        public static final String constrainedBy = URI + "constrainedBy";
        public static final String contains = URI + "contains";
        public static final String insertedContentRelation = URI + "insertedContentRelation";
        public static final String isMemberOfRelation = URI + "isMemberOfRelation";
        public static final String hasMemberRelation = URI + "hasMemberRelation";
        public static final String member = URI + "member";
        public static final String membershipResource = URI + "membershipResource";
    }
}
