package com.ibm.team.repository.common.serialize.internal;

import com.ibm.team.repository.common.json.JSONObject;

/**
 * Interface for input to the JSON deserialization progress.
 */
public interface IJSONDeserializationParticipant
{
    /**
     * API to call when the incoming REST resource is a Java exception
     */
    public Throwable deserializeErrorObj(JSONDeserializer deserializer, JSONObject errorObjContainerNode, Throwable e);
}
