/*
 * Reads ATOM/APP JSON input into items, virtuals and EObjects, but every deserialize method here
 * throws UnsupportedOperationException as soon as it is called. Only the constructor does work: it
 * hands the media type and URI serializer to AbstractDeserializer. getMediaType and
 * deserializeException are inherited from that base, so the media type can still be queried.
 * Asking for an exception gives IllegalStateException rather than UnsupportedOperationException.
 */
package com.ibm.team.repository.common.serialize.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.serialize.IURISerializer;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.Reader;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Placeholder implementation for ATOM/APP (json) deserialization
 * 
 */
@SuppressWarnings({"unchecked", "nls"})
public class APPDeserializer extends AbstractDeserializer {

    // AbstractDeserializer rejects a null media type with IllegalArgumentException but accepts a
    // null URI serializer, so only the first argument is required.
    public APPDeserializer(HttpUtil.MediaType type, IURISerializer uriSerializer) {
	super(type, uriSerializer);
    }

    // Throws before touching the reader, so the stream position stays where the caller left it and
    // closing the reader stays the caller's job.
    @Override
    public IItem deserializeItem(Reader reader) throws SerializeException {
	throw new UnsupportedOperationException("not yet implemented");
    }

    @Override
    public List<IItem> deserializeItems(Reader reader) throws SerializeException {
	throw new UnsupportedOperationException("not yet implemented");
    }

    // The EObject argument is not read or changed; the call fails with the same unchecked
    // exception as the reader-only overloads.
    @Override
    public Object deserialize(EObject object, Reader reader) throws SerializeException {
	throw new UnsupportedOperationException("not yet implemented");
    }

    @Override
    public IItem deserializeNewItem(IItemType itemType, Reader reader) throws SerializeException {
	throw new UnsupportedOperationException("not yet implemented");
    }

    @Override
    public IItem deserializeWorkingCopy(IItem item, Reader reader) throws SerializeException {
	throw new UnsupportedOperationException("not yet implemented");
    }

    @Override
    public IVirtual deserializeVirtual(Reader reader) throws SerializeException {
	throw new UnsupportedOperationException("not yet implemented");
    }

    @Override
    public List<IVirtual> deserializeVirtuals(Reader reader) throws SerializeException {
	throw new UnsupportedOperationException("not yet implemented");
    }

    // The typed overloads behave the same way; the IVirtualType argument is not consulted.
    @Override
    public IVirtual deserializeVirtual(IVirtualType type, Reader reader) throws SerializeException {
	throw new UnsupportedOperationException("not yet implemented");
    }

    @Override
    public List<IVirtual> deserializeVirtuals(IVirtualType type, Reader reader) throws SerializeException {
	throw new UnsupportedOperationException("not yet implemented");
    }

}
