/*
 * Converts between repository item handles or virtuals and their relative location URIs,
 * delegating parsing and building to Location. Location failures become SerializeException with a
 * localized message, while null or wrongly typed arguments raise IllegalArgumentException.
 */
package com.ibm.team.repository.common.serialize.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.serialize.IURISerializer;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.net.URI;

public class UriSerializer implements IURISerializer{

	/**
	 * {@inheritDoc}
	 */
	public IItemHandle getItemHandle(URI loc) throws SerializeException {
		Location itemLoc = null;
		try{
			itemLoc = Location.location(loc);
		}catch(TeamRepositoryException e){
			// Binds the offending URI and the underlying error text into the localized message.
			String msg = NLS.bind(Messages.getServerString("UriSerializer.0"), loc, new Object[]{e.getMessage()});
			throw new SerializeException(msg);
		}
		return itemLoc.getItemHandle();
	}

	/**
	 * {@inheritDoc}
	 */
	public URI getUri(Object item) throws SerializeException{
		if (item == null)
			throw new IllegalArgumentException("item must not be null");

		// Rejects anything that is neither a handle nor a virtual; an object that is both takes
		// the handle branch below.
		if (!(item instanceof IItemHandle) & !(item instanceof IVirtual))
			throw new IllegalArgumentException("item must be of type IType or IVirtual");

		if (item instanceof IItemHandle){
			return Location.itemLocation((IItemHandle)item, null).toRelativeUri();
		}
		else{
			String uri = ((IVirtual)item).getLocation(); 
			if (uri == null)
				throw new IllegalArgumentException("referenced virtual contains no location information");
			try{
				// Parsing the virtual's stored location through Location yields the relative form;
				// a malformed string or a Location failure becomes a SerializeException carrying
				// only the original message.
				return Location.location(new URI(uri)).toRelativeUri();
			}catch(Exception e){
				throw new SerializeException(e.getMessage());
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public IType getType(URI loc) throws SerializeException {
		if (loc == null)
			throw new IllegalArgumentException("location must not be null");
		Location itemLoc = null;
		try{
			itemLoc = Location.location(loc);
		}catch(TeamRepositoryException e){
			String msg = NLS.bind(Messages.getServerString("UriSerializer.0"), loc, new Object[]{e.getMessage()});
			throw new SerializeException(msg);
		}
		return itemLoc.getType();
	}

}
