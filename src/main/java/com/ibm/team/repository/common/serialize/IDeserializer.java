package com.ibm.team.repository.common.serialize;

import java.io.Reader;

/**
 * The deserializer interface into the RTC Server
 * 
 * 
 */
//NOT TO BE IMPLEMENTED BY CLIENTS
public interface IDeserializer {

    /**
     * Deserializes the passed in serialized string into the proxy object of the specified type. The
     * returned object is also fully resolved into this server
     * 
     * @param serialized The serialized string to be deserialized
     * @param cls The expected proxy type to be created and populated
     * @return the deserialized object which will be of the type passed in
     * @throws SerializeException thrown for problems in the data or during deserializing
     */
    Object deserializeString(String serialized, Class cls) throws SerializeException;

    /**
     * Deserializes the passed in serialized string into the representative object graph. Each deserialized record (IFoo and IFooBar)
     * are fully resolved within this server.
     * 
     * @param serialized The serialized string containing the representative object graph
     * @return Result containing the object graph representing the serialized string
     * @throws SerializeException thrown for problems in the data or during deserializing
     */
    IDeserializeResult deserialize(Reader serialized) throws SerializeException;

    /**
     * @return the format (one of {@link ISerializerFactory#SERIALIZED_FORMAT_XML} or {@link ISerializerFactory#SERIALIZED_FORMAT_JSON}) of the 
     *         serialized data which this deserializer reads.
     */
    String getFormat();

}
