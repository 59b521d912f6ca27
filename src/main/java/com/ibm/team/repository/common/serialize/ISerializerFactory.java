package com.ibm.team.repository.common.serialize;

import com.ibm.team.repository.common.serialize.internal.SerializerFactory;

/**
 * Returns instances of serializers and deserializers
 * 
 * 
 */
public interface ISerializerFactory {

    /**
     * A single shared factory instance, created when the interface is initialized.
     */
    public static final ISerializerFactory INSTANCE = new SerializerFactory();
    
    /**
     * Format names that getFormat returns and that the factory methods take as their format
     * argument.
     */
    public static final String SERIALIZED_FORMAT_XML = "xml"; //$NON-NLS-1$
    public static final String SERIALIZED_FORMAT_JSON = "json"; //$NON-NLS-1$
    
    /**
     * Version strings for the version attribute on the root element.
     * IDeserializeResult.getSerializeVersion returns this attribute as read, and it may be null.
     */
    public static final String SERIALIZED_VERSION_0_3 = "0.3"; //$NON-NLS-1$
    public static final String SERIALIZED_VERSION_0_4 = "0.4"; //$NON-NLS-1$
    
    /**
     * Gets a serializer which will serialize in the requested format and version
     * 
     * @param format the requested format
     * @param version the requested version
     * @return the serializer
     * 
     * @see ISerializerFactory#SERIALIZED_FORMAT_XML
     * @see ISerializerFactory#SERIALIZED_VERSION_0_3
     */
    public ISerializer getSerializer(String format, String version);

    /**
     * Gets a serializer which will serialize in the requested format and the current version
     * 
     * @param format the request format
     * @return the serializer
     */
    public ISerializer getSerializer(String format);
    
    /**
     * Gets a deserializer which will deserialize from the requested format
     * 
     * @param format the request format
     * @return the deserializer
     */
    public IDeserializer getDeserializer(String format);
    
}
