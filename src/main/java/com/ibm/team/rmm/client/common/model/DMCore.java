/*
 * Defines the core data-model vocabulary as Jena RDF terms in the dmcore namespace. Each term
 * first appears as a full URI string, then as a Resource or Property built from that string, so
 * callers can use whichever form their API needs. The terms cover documents and document classes,
 * compatibility between classes, content type, cascade-delete modes, default and initial values,
 * and member cardinality.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

/**
 * Holds only static constants and a getter, so the class is used without creating an instance.
 */
public class DMCore {
	public static final String PREFIX = "dmcore"; //$NON-NLS-1$
    public static final String uri = "http://galbenia.net/ns/dm/core#";
    public final static String DocumentUri = uri + "Document";
    public final static String DocumentClassUri = uri + "DocumentClass";
    public final static String AnonymousClassUri = uri + "AnonymousClass";
    public static final String canDefineUri = uri + "canDefine"; //$NON-NLS-1$
    public static final String compatibleWithUri = uri + "compatibleWith"; //$NON-NLS-1$
    public static final String incompatibleWithUri = uri + "incompatibleWith";
    public static final String contentTypeUri = uri + "contentType"; //$NON-NLS-1$
    /**
     * The field is named cascade, but its local name is cascadeDelete, so the full URI ends in
     * "#cascadeDelete".
     */
    public static final String cascadeUri = uri + "cascadeDelete"; //$NON-NLS-1$
    public static final String CascadeNoneUri = uri + "CascadeDelete-none"; //$NON-NLS-1$
    public static final String CascadeSubjectUri = uri + "CascadeDelete-subject"; //$NON-NLS-1$
    public static final String CascadeObjectUri = uri + "CascadeDelete-object"; //$NON-NLS-1$
    public static final String CascadeEitherUri = uri + "CascadeDelete-either"; //$NON-NLS-1$
    public static final String defaultValueUri = uri + "defaultValue"; //$NON-NLS-1$
    public static final String allMembersFromUri = uri + "allMembersFrom"; //$NON-NLS-1$
    /**
     * Three separate properties cover cardinality: one for an exact member count and two for the
     * lower and upper bounds.
     */
    public static final String memberCardinalityUri=uri+"memberCardinality"; //$NON-NLS-1$
    public static final String minMemberCardinalityUri=uri+"minMemberCardinality"; //$NON-NLS-1$
    public static final String maxMemberCardinalityUri=uri+"maxMemberCardinality"; //$NON-NLS-1$
    public static final String hasNonUniqueMembersUri=uri+"hasNonUniqueMembers"; //$NON-NLS-1$
    public static final String hasInitialValueUri=uri+"hasInitialValue"; //$NON-NLS-1$
    public static final String hasValueUri = uri + "hasValue";
    
    /**
     * Returns the same string as the public uri field.
     */
    public static String getURI()
    {
        return uri;
    }
    /**
     * Each Jena term wraps the matching URI string above, so a string and its object always name
     * the same URI; change the string to rename both.
     */
    public static final Resource Document = new ResourceImpl(DocumentUri);
    public static final Resource DocumentClass = new ResourceImpl(DocumentClassUri);
    public static final Resource AnonymousClass = new ResourceImpl(AnonymousClassUri);
    public static final Property canDefine = new PropertyImpl (canDefineUri);
    public static final Property compatibleWith = new PropertyImpl (compatibleWithUri);
    public static final Property incompatibleWith = new PropertyImpl (incompatibleWithUri);
    public static final Property contentType = new PropertyImpl (contentTypeUri);
    /**
     * Uses cascadeUri, so this property's URI ends in "#cascadeDelete".
     */
    public static final Property cascade = new PropertyImpl (cascadeUri);
    public static final Resource CascadeNone = new ResourceImpl (CascadeNoneUri);
    public static final Resource CascadeSubject = new ResourceImpl (CascadeSubjectUri);
    public static final Resource CascadeObject = new ResourceImpl (CascadeObjectUri);
    public static final Resource CascadeEither = new ResourceImpl (CascadeEitherUri);
    public static final Property defaultValue = new PropertyImpl (defaultValueUri);
    public static final Property memberCardinality= new PropertyImpl(memberCardinalityUri);
    public static final Property minMemberCardinality= new PropertyImpl(minMemberCardinalityUri);
    public static final Property maxMemberCardinality= new PropertyImpl(maxMemberCardinalityUri);
    public static final Property hasNonUniqueMembers= new PropertyImpl(hasNonUniqueMembersUri);
    /**
     * allMembersFrom is declared in a different order from its string, but it still reads
     * allMembersFromUri.
     */
    public static final Property allMembersFrom = new PropertyImpl(allMembersFromUri);
    public static final Property hasInitialValue= new PropertyImpl(hasInitialValueUri);
    public static final Property hasValue = new PropertyImpl(hasValueUri);
    
    

}
