package com.ibm.team.repository.common.serialize;

import java.io.Writer;

import org.eclipse.emf.ecore.EObject;

/**
 * The RTC serializer
 * 
 * 
 */
//NOT TO BE IMPLEMENTED BY CLIENTS
public interface ISerializer {

    /**
     * The verbose flag of this serializer. Format and version come from
     * ISerializerFactory.getSerializer, not from setters.
     */
    public void setVerbose(boolean verbose);
    public boolean isVerbose();
    
    /**
     * Gets the format (one of {@link ISerializerFactory#SERIALIZED_FORMAT_XML} or {@link ISerializerFactory#SERIALIZED_FORMAT_JSON}) of
     * the generated serialied data
     * 
     * @return format string
     */
    String getFormat();

    /**
     * Gets the version that will be put in a newly generated version attribute.
     * 
     * @return the version
     */
    String getVersion();
    
    /**
     * Defines that base URI of the server; objects serialized by this serializer will
     * be serialized as URIs relative to this root URI.
     * 
     * @param repoUri
     */
    public void setRepoUri(String repoUri);
    
    /**
     * Returns the base URI of the server; objects serialized by this serializer will
     * be serialized as URIs relative to this root URI.
     * 
     * @return base URI
     */
    public String getRepoUri();
    
    /**
     * Serializes the provided <code>EObject</code> to the writer.
     *  
     * @param serialized
     * @param eObject
     * @throws SerializeException
     */
    public void serialize(Writer serialized, EObject eObject) throws SerializeException;


}
