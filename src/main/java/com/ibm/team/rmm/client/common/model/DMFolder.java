/*
 * Holds the folder vocabulary in the dmfolder namespace: the Folder and RootFolder resources and a
 * folder property.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

public class DMFolder {
	public static final String PREFIX = "dmfolder"; //$NON-NLS-1$
	protected static final String uri="http://galbenia.net/ns/dm/folder#";
	
	public static String getURI()
    {
        return uri;
    }
    
    public static final Resource Folder = new ResourceImpl(uri+"Folder");
    /**
     * The folder property differs from the Folder resource only by the case of the local name, so
     * "#folder" and "#Folder" are distinct URIs.
     */
    public static final Property folder = new PropertyImpl(uri+"folder");
    public static final Resource RootFolder = new ResourceImpl(uri +"RootFolder");
}
