/*
 * Declares flag-style and metadata properties in the same internal namespace and prefix that
 * DMInternal uses. Each is uri plus a local name, given as a string and as a Jena Property.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;

public class DMLegacy {
    /**
     * This namespace equals DMInternal.uri, so terms here share that namespace.
     */
    public static final String uri="http://galbenia.net/ns/dm/internal#";
    
    public static final String PREFIX="dminternal"; //$NON-NLS-1$

	/**
	 * Flags such as "#isAbstract" and "#isReadOnly" are properties, not resources; their values
	 * are stored as statement objects.
	 */
	public static final String isAbstractUri=uri+"isAbstract"; //$NON-NLS-1$
	public static final String isReadOnlyUri=uri+"isReadOnly"; //$NON-NLS-1$
	public static final String isTransientUri=uri+"isTransient"; //$NON-NLS-1$
	public static final String isDerivedUri=uri+"isDerived"; //$NON-NLS-1$
 	public static final String isCompositeUri=uri+"isComposite"; //$NON-NLS-1$
	public static final String externalMetaDataUri=uri+"externalMetaData";
	public static final String fileExtensionUri=uri+"fileExtension";
    public static final String groupUri=uri+"group"; //$NON-NLS-1$
	public static final String providerUri=uri+"provider";

	public static String getURI()
    {
        return uri;
    }
    
    
	/**
	 * Each Property wraps its string above, though the declaration order differs from the string
	 * order.
	 */
	public static final Property isAbstract = new PropertyImpl(isAbstractUri);
	public static final Property isDerived = new PropertyImpl(isDerivedUri);
	public static final Property isReadOnly = new PropertyImpl(isReadOnlyUri);
	public static final Property isTransient = new PropertyImpl(isTransientUri);
	public static final Property isComposite= new PropertyImpl(isCompositeUri);
	public static final Property externalMetaData = new PropertyImpl(externalMetaDataUri);
	public static final Property fileExtension = new PropertyImpl(fileExtensionUri);
	public static final Property group= new PropertyImpl(groupUri);
	public static final Property provider= new PropertyImpl(providerUri);

}
