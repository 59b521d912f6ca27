/*
 * Turns an HTTP request body into a virtual resource, a new item, or a working copy of an existing
 * item, choosing the reader from the request's content type. Each public method checks its
 * arguments, reads the media type and charset from the request, and hands the body stream to a
 * private helper. JSON item bodies go through an IDeserializer2 built with a URI serializer tied
 * to the CRUD service, other item media types through a marshaller from MarshalFactory. An
 * unrecognised media type gets a 406 reply and an unreadable representation a 400 reply, and on
 * those paths the method returns null after sending the error.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.serialize.IDeserializer2;
import com.ibm.team.repository.common.serialize.IURISerializer;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.HttpUtil.CharsetEncoding;
import com.ibm.team.repository.common.transport.HttpUtil.MediaType;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Deserializes the representations specific to the CRUD services.
 * 
 */
public class BaseCrudDeserializer implements ICrudDeserializer {
	/**
	 * Rejects a null service before deriving the URI serializer from it, so both final fields are
	 * set on every constructed instance.
	 */
	protected BaseCrudDeserializer(ICrudService crudService) {
		super();
		
		if (crudService == null) {
			throw new IllegalArgumentException("crudService must not be null");
		}
		
		_crudService = crudService;
		// Built once and reused by every IDeserializer2 this instance creates, so URIs in all
		// bodies resolve against the same CRUD service.
		_uriSerializer = new BaseUriSerializer(_crudService);
	}
	private final ICrudService _crudService; 
	private final IURISerializer _uriSerializer;

	/**
	 * @see com.ibm.team.repository.service.ICrudDeserializer#deserializeVirtual(com.ibm.team.repository.common.IVirtualType, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public IVirtual deserializeVirtual(IVirtualType type, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException {
		if (type == null) {
			throw new IllegalArgumentException("type must not be null");
		}
		if (request == null) {
			throw new IllegalArgumentException("request must not be null");
		}
		
		IVirtual item = null;
		BufferedInputStream istream = new BufferedInputStream(request.getInputStream());
		// Check to see if there is any data to read
		// If not, we can return the default instance
		istream.mark(2);
		// The mark of 2 allows this one-byte peek; a first byte of -1 means an empty body, and a
		// default virtual is returned without looking at the Content-Type.
		int firstByte = istream.read();
		if (firstByte == -1) {
			return type.createVirtual();
		}
		// Rewinds to the marked start so the peeked byte still reaches the deserializer; without
		// it the body's first character would be lost.
		istream.reset();
		// There will be data, we need to find the media type and dispatch
		MediaType mimeType = ServerHttpUtil.getEntityContentType(request);
		if (mimeType == MediaType.UNKNOWN) {
			// We could not figure out what the media type is, so we cannot deserialize the data
			String msg = Messages.getServerString("BaseCrudDeserializer.ErrorUnsupportedMediaType");
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_ACCEPTABLE, msg);
			return null;
		}
		// Get the charset
		CharsetEncoding charset = ServerHttpUtil.getCharset(request);
		try {
			// Virtuals are always read by IDeserializer2 for the request's media type, with no
			// marshaller fallback as the item paths have.
			item = deserializeResource(type, mimeType, charset, istream);
		} catch (SerializeException ex) {
			String msg = NLS.bind(Messages.getServerString("BaseCrudDeserializer.ErrorUnsupportedRepresentation"), ex.getMessage(), new Object[] {
			});
			// The failure is only logged at debug level; item is still null here, so the caller
			// gets null after the 400 reply.
			_logger.debug(msg);
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, msg);
		}
		return item;
	}

	/**
	 * @see com.ibm.team.repository.service.ICrudDeserializer#deserializeNewItem(com.ibm.team.repository.common.IItemType, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public IItem deserializeNewItem(IItemType itemType, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException {
		if (itemType == null) {
			throw new IllegalArgumentException("itemType must not be null");
		}
		if (request == null) {
			throw new IllegalArgumentException("request must not be null");
		}
		
		IItem item = null;
		BufferedInputStream istream = new BufferedInputStream(request.getInputStream());
		// Check to see if there is any data to read
		// If not, we can return the default instance
		istream.mark(2);
		int firstByte = istream.read();
		if (firstByte == -1) {
			// An empty body yields a fresh item of the requested type, whatever the Content-Type
			// says.
			return itemType.createItem();
		}
		istream.reset();
		// There will be data, we need to find the media type and dispatch
		MediaType mimeType = ServerHttpUtil.getEntityContentType(request);
		if (mimeType == MediaType.UNKNOWN) {
			// We could not figure out what the media type is, so we cannot deserialize the data
			String msg = Messages.getServerString("BaseCrudDeserializer.ErrorUnsupportedMediaType");
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_ACCEPTABLE, msg);
			return null;
		}
		// Get the charset
		CharsetEncoding charset = ServerHttpUtil.getCharset(request);
		try {
			// Only MarshallingException, raised on the non-JSON path, becomes a 400 here; a JSON
			// SerializeException arrives wrapped in TeamRepositoryException and propagates to the
			// caller.
			item = deserializeNewItem(itemType, mimeType, charset, istream);
		} catch (MarshallingException ex) {
			String msg = NLS.bind(Messages.getServerString("BaseCrudDeserializer.ErrorUnsupportedRepresentation"), ex.getMessage(), new Object[] {
			});
			_logger.debug(msg);
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, msg);
		}
		
		return item;
	}

	/**
	 * Dispatches on media type: JSON is read as characters through a reader in the given charset,
	 * anything else as raw bytes by a marshaller, so the charset only affects JSON bodies.
	 */
	private IItem deserializeNewItem(IItemType itemType, MediaType mimeType, CharsetEncoding charset, InputStream stream) throws MarshallingException, TeamRepositoryException {
		if (itemType == null) {
			throw new IllegalArgumentException("itemType must not be null");
		}
		if (mimeType == null) {
			throw new IllegalArgumentException("mimeType must not be null");
		}
		if (charset == null) {
			throw new IllegalArgumentException("charset must not be null");
		}
		if (stream == null) {
			throw new IllegalArgumentException("stream must not be null");
		}
		IItem deserializedItem = null;
		if (mimeType == MediaType.JSON) {
			IDeserializer2 deserializer = IDeserializer2.FACTORY.newInstance(mimeType, _uriSerializer);
			try {
				Reader reader = HttpUtil.createReader(stream, charset); 
				deserializedItem = deserializer.deserializeNewItem(itemType, reader);
			} catch (SerializeException ex) {
				String msg = NLS.bind(Messages.getServerString("BaseCrudDeserializer.ErrorDeserializingRepresentation"), ex.getMessage(), new Object[] {
				});
				throw new TeamRepositoryException(msg, ex);
			}
		} else {
			// JSON is handled above, so this call can only yield EOBJECT_LITERAL for XML, TEXT,
			// TEXT_PLAIN or ANY; any other media type throws IllegalArgumentException.
			MarshallerType marshallerType = getMarshallerType(mimeType);
			Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(marshallerType);
			// The demarshalled object is cast to IItem, so a body holding some other type raises
			// ClassCastException.
			deserializedItem = (IItem)marshaller.demarshalInputStreamToObject(stream);
		}
		return deserializedItem;
	}

	/**
	 * @see com.ibm.team.repository.service.ICrudDeserializer#deserializeWorkingCopy(com.ibm.team.repository.common.IItem, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public IItem deserializeWorkingCopy(IItem item, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException {
		// The original item must be a non-working-copy because its working copy is taken below;
		// unlike the other two entry points there is no empty-body check, and response is required
		// up front.
		if (item == null || item.isWorkingCopy()) {
			throw new IllegalArgumentException("item must not be null and not be a working copy");
		}
		if (request == null) {
			throw new IllegalArgumentException("request must not be null");
		}
		if (response == null) {
			throw new IllegalArgumentException("response must not be null");
		}
		
		MediaType mimeType = ServerHttpUtil.getEntityContentType(request);
		if (mimeType == MediaType.UNKNOWN) {
			// We could not figure out what the media type is, so we cannot deserialize the data
			String msg = Messages.getServerString("BaseCrudDeserializer.ErrorUnsupportedMediaType");
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_NOT_ACCEPTABLE, msg);
			return null;
		}
		// Get the charset
		CharsetEncoding charset = ServerHttpUtil.getCharset(request);
		// The servlet stream is passed on unbuffered since nothing is peeked from it.
		InputStream istream = request.getInputStream();
		try {
			item = deserializeWorkingCopy(item, mimeType, charset, istream);
		} catch (MarshallingException ex) {
			String msg = NLS.bind(Messages.getServerString("BaseCrudDeserializer.ErrorUnsupportedRepresentation"), ex.getMessage(), new Object[] {
			});
			_logger.debug(msg);
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST, msg);
			// Explicit null so the caller sees that the 400 reply has already been written.
			return null;
		}
		
		return item;
	}
	/**
	 * Same dispatch as the new-item helper, but the JSON path fills a working copy of the given
	 * item rather than creating one.
	 */
	private IItem deserializeWorkingCopy(IItem item, MediaType mimeType, CharsetEncoding charset, InputStream stream) throws MarshallingException, TeamRepositoryException {
		if (item == null || item.isWorkingCopy()) {
			throw new IllegalArgumentException("item must not be null and must not be a working copy");
		}
		if (mimeType == null) {
			throw new IllegalArgumentException("mimeType must not be null");
		}
		if (charset == null) {
			throw new IllegalArgumentException("charset must not be null");
		}
		if (stream == null) {
			throw new IllegalArgumentException("stream must not be null");
		}
		
		IItem deserializedItem = null;
		if (mimeType == MediaType.JSON) {
			IDeserializer2 deserializer = IDeserializer2.FACTORY.newInstance(mimeType, _uriSerializer);
			try {
				Reader reader = HttpUtil.createReader(stream, charset); 
				// The JSON body is applied onto item.getWorkingCopy(); the non-JSON branch below
				// ignores item and returns whatever object the stream holds.
				deserializedItem = deserializer.deserializeWorkingCopy(item.getWorkingCopy(), reader);
			} catch (SerializeException ex) {
				String msg = NLS.bind(Messages.getServerString("BaseCrudDeserializer.ErrorDeserializingRepresentation"), ex.getMessage(), new Object[] {
				});
				throw new TeamRepositoryException(msg, ex);
			}
		} else {
			MarshallerType marshallerType = getMarshallerType(mimeType);
			Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(marshallerType);
			deserializedItem = (IItem)marshaller.demarshalInputStreamToObject(stream);
		}
		
		return deserializedItem;
	}

	/**
	 * Maps a media type to a marshaller kind, for example JSON to JSON_LITERAL and XML to
	 * EOBJECT_LITERAL; UNKNOWN and any unlisted type throw IllegalArgumentException.
	 */
	private MarshallerType getMarshallerType(MediaType mimeType) {
		if (mimeType == null) {
			throw new IllegalArgumentException("mimeType must not be null");
		}
		MarshallerType marshallerType = null;
		if (mimeType == MediaType.JSON) {
			marshallerType = MarshallerType.JSON_LITERAL;
		} else if (mimeType == MediaType.XML || mimeType == MediaType.TEXT || mimeType == MediaType.TEXT_PLAIN || mimeType == MediaType.ANY) {
			marshallerType = MarshallerType.EOBJECT_LITERAL;
		} else {
			throw new IllegalArgumentException(String.format("MimeType '%s' not supported", mimeType));
		}
		return marshallerType;
	}

	/**
	 * Has no argument checks of its own and relies on deserializeVirtual's earlier checks; its
	 * SerializeException is left to that caller, which reports it as a 400.
	 */
	private IVirtual deserializeResource(IVirtualType type, MediaType mimeType, CharsetEncoding charset, InputStream stream) throws SerializeException {
		IVirtual deserializedVirtual = null;
		IDeserializer2 deserializer = IDeserializer2.FACTORY.newInstance(mimeType, _uriSerializer);
		Reader reader = HttpUtil.createReader(stream, charset);
		deserializedVirtual = deserializer.deserializeVirtual(type, reader);
		return deserializedVirtual;
	}
	
	/**
	 * Shared by all instances and used only for debug messages about rejected representations.
	 */
	private static Log _logger = LogFactory.getLog(BaseCrudDeserializer.class);
}
