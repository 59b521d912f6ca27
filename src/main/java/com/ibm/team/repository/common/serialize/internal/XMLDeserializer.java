/*
 * XML deserializer that passes a media type and URI serializer to AbstractDeserializer, then
 * answers every read request, whether for an EObject, an item, a list of items, a new item of a
 * given type, a working copy, or virtuals with or without a type, by throwing
 * UnsupportedOperationException before reading the Reader. Callers get no partial result, and
 * since that exception is unchecked it is not a SerializeException.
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

public class XMLDeserializer extends AbstractDeserializer{

	/**
	 * Both arguments go straight to the base class; nothing here stores or checks them.
	 */
	public XMLDeserializer(HttpUtil.MediaType type, IURISerializer uriSerializer) {
		super(type, uriSerializer);
	}
	
	public Object deserialize(EObject object, Reader reader)
			throws SerializeException {
		throw new UnsupportedOperationException("deserialize not implemented");
	}

	public IItem deserializeItem(Reader reader) throws SerializeException {
		throw new UnsupportedOperationException("deserializeItem not implemented");
	}

	public List<IItem> deserializeItems(Reader reader)throws SerializeException {
		throw new UnsupportedOperationException("deserializeItems not implemented");
	}

	public IItem deserializeNewItem(IItemType itemType, Reader reader)
			throws SerializeException {
		throw new UnsupportedOperationException("deserializeNewItem not implemented");
	}

	public IItem deserializeWorkingCopy(IItem item, Reader reader)
			throws SerializeException {
		throw new UnsupportedOperationException("deserializeWorkingCopy not implemented");
	}

	/**
	 * The four virtual methods share one shorter message, so the message alone does not name which
	 * of them was called.
	 */
	public IVirtual deserializeVirtual(Reader reader) throws SerializeException {
		throw new UnsupportedOperationException("not yet implemented");
	}

	public List<IVirtual> deserializeVirtuals(Reader reader) throws SerializeException {
		throw new UnsupportedOperationException("not yet implemented");
	}

	public IVirtual deserializeVirtual(IVirtualType type, Reader reader)
			throws SerializeException {
		throw new UnsupportedOperationException("not yet implemented");
	}

	public List<IVirtual> deserializeVirtuals(IVirtualType type, Reader reader)
			throws SerializeException {
		throw new UnsupportedOperationException("not yet implemented");
	}

}
