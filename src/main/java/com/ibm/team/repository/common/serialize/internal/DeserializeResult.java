package com.ibm.team.repository.common.serialize.internal;

import com.ibm.team.repository.common.serialize.IDeserializeResult;

import org.eclipse.emf.ecore.EObject;

/**
 * Container for the results of a deserialize request.  This class contains the object produced after successfully deserializing
 * the incoming data, along with the exact version number of that data.
 *
 *
 * @see IDeserializeResult
 *
 */
public class DeserializeResult implements IDeserializeResult
{
    /**
     * Neither value is validated, so both may be null, and they are returned exactly as given.
     * There are no setters, so they stay fixed after construction.
     */
    private EObject eObject;
    private String serializeVersion;

    public DeserializeResult(EObject eObject, String serializeVersion)
    {
       this.eObject = eObject;
       this.serializeVersion = serializeVersion;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public EObject getEObject()
    {
        return eObject;
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public String getSerializeVersion()
    {
        return serializeVersion;
    }
}
