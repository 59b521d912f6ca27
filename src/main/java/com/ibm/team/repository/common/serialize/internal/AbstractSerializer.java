/*
 * Base for serializers that keeps the media type, repository URI, format flag and URI serializer
 * fixed after construction and exposes them through getters. It adds helpers that decide whether
 * an item is written as its item handle and then perform that conversion.
 */
package com.ibm.team.repository.common.serialize.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.serialize.IPrimitiveRegistry;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.serialize.IURISerializer;
import com.ibm.team.repository.common.transport.HttpUtil;

import org.eclipse.emf.ecore.EObject;

/**
 * Abstract Serializer implementation
 * 
 */
@SuppressWarnings({"unchecked", "nls", "boxing"})
public abstract class AbstractSerializer implements ISerializer2 {
    // One registry shared by all serializer instances, reached through
    // IPrimitiveRegistry.INSTANCE.
    protected static final IPrimitiveRegistry PrimitiveReg = IPrimitiveRegistry.INSTANCE;
    private final HttpUtil.MediaType _mType;
    private final String _repoUri;
    private final boolean _format;
    protected final IURISerializer _uriSerializer;
    
    AbstractSerializer(HttpUtil.MediaType mType, String repoUri, boolean format, IURISerializer uriSerializer) {
	// Checks run in order, so when several arguments are null the message names the media type
	// first.
	if (mType == null){
	    throw new IllegalArgumentException("MediaType must not be null");
	}
    	if(repoUri == null) {
    	    throw new IllegalArgumentException("Repository URI must not be null");
    	}
	if(uriSerializer == null) {
	    throw new IllegalArgumentException("URI Serializer must not be null");
	}
	_mType = mType;
	_repoUri = repoUri;
	_format = format;
	_uriSerializer = uriSerializer;
    }
    
    @Override
    public HttpUtil.MediaType getMediaType() {
	return _mType;
    }
    
    @Override
    public String getRepoUri() {
	return _repoUri;
    }
    
    @Override
    public boolean format() {
        return _format;
    }
    
    /**
     * Returns true if the given object is an item that should be written as its item handle,
     * i.e. when the expected type is not assignable to IItem.
     */
    protected boolean shouldMorphItemToHandle(EObject eObject, Class expectedType) {
	if (eObject == null) {
	    return false;
	}
	if (!(eObject instanceof IItem)) {
	    return false;
	}
	// Example: for expectedType Object, IItem is not assignable from Object, so this is false and
	// the method returns true (write a handle); for expectedType IItem or a subtype it returns
	// false. expectedType must be non-null once eObject is an IItem.
	if (IItem.class.isAssignableFrom(expectedType)) {
	    return false;
	}
	return true;
    }
    
    public EObject morphItemToHandle(EObject item) {
	if (item == null) {
	    return null;
	}
	// The item must be an IItem, as shouldMorphItemToHandle confirms, or this cast throws
	// ClassCastException; the returned handle must itself be an EObject.
	return (EObject) ((IItem) item).getItemHandle();
    }

}
