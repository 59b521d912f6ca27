/*
 * Base for deserializers that holds an immutable, non-null media type and a URI serializer shared
 * with subclasses; exception reading fails unless a subclass overrides it.
 */
package com.ibm.team.repository.common.serialize.internal;

import com.ibm.team.repository.common.serialize.IDeserializer2;
import com.ibm.team.repository.common.serialize.IStackAdjuster;
import com.ibm.team.repository.common.serialize.IURISerializer;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.Reader;

public abstract class AbstractDeserializer implements IDeserializer2 {
    
    private final HttpUtil.MediaType _mType;
    
    /**
     * May be null, because unlike the media type it is stored without a check; subclasses must
     * guard uses of it.
     */
    protected final IURISerializer _uriSerializer;
    
    AbstractDeserializer(HttpUtil.MediaType mType, IURISerializer uriSerializer) {
	if (mType == null){
	    throw new IllegalArgumentException("MediaType must not be null");
	}
	_mType = mType;
	_uriSerializer = uriSerializer;
    }
    
    @Override
    public HttpUtil.MediaType getMediaType() {
	return _mType;
    }

    // by default, an exception cannot be deserialized
    @Override
    public Throwable deserializeException(Reader r, ClassLoader loader, IStackAdjuster adj) throws SerializeException
    {
        // The exception is IllegalStateException, which is unchecked, so callers that catch only
        // the declared SerializeException will not catch it.
        throw new IllegalStateException("Not implemented.");
    }

}
