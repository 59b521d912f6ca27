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
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default implementation of the ICrudDeserializer interface
 */
public class BaseCrudDeserializer implements ICrudDeserializer {

	/**
	 * Constructor with an ICrudService object.
	 * @param crudService The Crud Service 
	 */
	BaseCrudDeserializer(ICrudService crudService) {
		if (crudService == null) {
			throw new IllegalArgumentException("crudService must not be null"); //$NON-NLS-1$
		}
		
		_crudService = crudService;
		// The URI serializer is built once from the service and passed to every IDeserializer2
		// this object creates.
		_uriSerializer = new BaseUriSerializer(_crudService);
	}

	/**
	 * A utility method that deserializes an IVirtual object and sends an HTTP response with the 
	 * proper status 
	 * 
	 * @param type The type of the item to be deserialized
	 * @param req The incoming HttpServletRequest request
	 * @param resp The outgoing HttpServletResponse response
	 * @return The deserialized item, or null if there was an error (which is then reported via a response)
	 * @throws IOException the service could not send the error response to the client
	 * @throws TeamRepositoryException the item could not be deserialized
	 */
	public IVirtual deserializeVirtual(IVirtualType type, HttpServletRequest req,
			HttpServletResponse resp) throws IOException, TeamRepositoryException {
		if (type == null) {
			throw new IllegalArgumentException("type must not be null"); //$NON-NLS-1$
		}
		
		if (req == null) {
			throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
		}
		
		BufferedInputStream istream = new BufferedInputStream(req.getInputStream());
		
		// detect empty stream
		istream.mark(2);
		// Reading one byte tells an empty body apart, and mark(2) leaves room to rewind past it.
		// An empty body yields a fresh virtual from the type before the content type is looked at,
		// so an empty request succeeds whatever its Content-Type says.
		int eof = istream.read();
		if(eof == -1)
		{
			// TODO: initialize virtual object in some way?
			return type.createVirtual();
		}
		// Rewind so the deserializer also sees the byte read by the probe.
		istream.reset();

		// parse the content type
		HttpUtil.MediaType mimeType = ServerHttpUtil.getEntityContentType(req);
		// An unrecognised content type is answered with 406 and null is returned. Callers must
		// treat null as meaning the response has already been sent.
		if (mimeType == HttpUtil.MediaType.UNKNOWN) {
			String msg = Messages.getServerString("BaseCrudDeserializer.ErrorUnsupportedMediaType"); //$NON-NLS-1$
			resp.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, msg);
			return null;
		}
		
		// get the character set
		HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(req);
				
		// deserialize the item
		IVirtual item = null;
		try {
			// Virtuals always go through IDeserializer2 for the request's media type, never
			// through a Marshaller.
			item = deserializeResource(type, mimeType, charset, istream);
		} catch (SerializeException ex) {
			// A SerializeException is logged at info and answered with 400. Any other
			// TeamRepositoryException propagates to the caller.
			String msg = NLS.bind(Messages
					.getServerString("BaseCrudDeserializer.ErrorUnsupportedRepresentation"), //$NON-NLS-1$
					new Object[] { ex.getMessage() });
			_logger.info(msg);
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, msg);
			return null;
		}
		
		return item;
	}
	
	/**
	 * A utility method that deserializes an IItem object and sends an HTTP response with the 
	 * proper status 
	 * 
	 * @param itemType The type of the item to be deserialized
	 * @param req The incoming HttpServletRequest request
	 * @param resp The outgoing HttpServletResponse response
	 * @return The deserialized item, or null if there was an error (which is then reported via a response)
	 * @throws IOException the service could not send the error response to the client
	 * @throws TeamRepositoryException the item could not be deserialized
	 */
	public IItem deserializeNewItem(IItemType itemType, HttpServletRequest req,
			HttpServletResponse resp) throws IOException, TeamRepositoryException {
		if (itemType == null) {
			throw new IllegalArgumentException("itemType must not be null"); //$NON-NLS-1$
		}
		
		if (req == null) {
			throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
		}
		
		BufferedInputStream istream = new BufferedInputStream(req.getInputStream());
		
		// detect empty stream
		istream.mark(2);
		int eof = istream.read();
		if(eof == -1)
		{
			// An empty body creates a new item from the item type instead of parsing anything.
			return itemType.createItem();
		}
		istream.reset();

		// parse the content type
		HttpUtil.MediaType mimeType = ServerHttpUtil.getEntityContentType(req);
		if (mimeType == HttpUtil.MediaType.UNKNOWN) {
			String msg = Messages.getServerString("BaseCrudDeserializer.ErrorUnsupportedMediaType"); //$NON-NLS-1$
			resp.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, msg);
			return null;
		}
		
		// get the character set
		HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(req);
				
		// deserialize the item
		IItem item = null;
		// Only a MarshallingException, which comes from the non-JSON path, becomes a 400 here.
		// JSON failures arrive as TeamRepositoryException and propagate to the caller.
		try {
			// create the new item
			item = deserializeNewItem(itemType, mimeType, charset, istream);
		} catch (MarshallingException ex) {
			String msg = NLS.bind(Messages
					.getServerString("BaseCrudDeserializer.ErrorUnsupportedRepresentation"), //$NON-NLS-1$
					new Object[] { ex.getMessage() });
			_logger.info(msg);
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, msg);
			return null;
		}
		
		return item;
	}
	
	/**
	 * A utility method that deserializes a new IItem from the stream
	 * 
	 * @param itemType the type of the item to be deserialized
	 * @param mimeType mime type information
	 * @param charset character encoding set
	 * @param stream input stream from which to deserialize the item
	 * @return The new IItem instance
	 * @throws MarshallingException the item could not be deserialized
	 * @throws TeamRepositoryException the JSON representation could not be deserialized
	 */
	private IItem deserializeNewItem(IItemType itemType, HttpUtil.MediaType mimeType,
			HttpUtil.CharsetEncoding charset, InputStream stream)
		throws MarshallingException, TeamRepositoryException {

		if (itemType == null) {
			throw new IllegalArgumentException("itemType must not be null"); //$NON-NLS-1$
		}
		
		if (mimeType == null) {
			throw new IllegalArgumentException("mimeType must not be null"); //$NON-NLS-1$
		}
		
		if (charset == null) {
			throw new IllegalArgumentException("charset must not be null"); //$NON-NLS-1$
		}
		
		if (stream == null) {
			throw new IllegalArgumentException("stream must not be null"); //$NON-NLS-1$
		}
		
		IItem deserializedItem = null;
		// JSON uses the item type to build the item. The marshaller path ignores itemType and
		// charset and returns whatever object the stream describes.
		if (mimeType == HttpUtil.MediaType.JSON) {
			IDeserializer2 deserializer = 
				IDeserializer2.FACTORY.newInstance(mimeType, _uriSerializer);
			
			try {
				deserializedItem = 
					deserializer.deserializeNewItem(itemType, HttpUtil.createReader(stream, charset));
			} catch (SerializeException ex) {
				// The SerializeException is wrapped, so the public method does not report it as a
				// 400. The caller sees a TeamRepositoryException instead.
				String msg = NLS.bind(Messages
						.getServerString("BaseCrudDeserializer.ErrorDeserializingRepresentation"), //$NON-NLS-1$
						new Object[] { ex.getMessage() });
				throw new TeamRepositoryException(msg, ex);
			}
		} else {
			// getMarshallerType throws IllegalArgumentException for media types it does not map,
			// and the public method does not catch it.
			MarshallerType marshallerType = getMarshallerType(mimeType);
			Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(marshallerType);
			// The demarshalled object must be an IItem, or this cast throws ClassCastException.
			deserializedItem = (IItem) marshaller.demarshalInputStreamToObject(stream);
		}
				
		return deserializedItem;
	}
	
	/**
	 * Reads a working copy of the given IItem from the request
	 * 
	 * @param item The item whose working copy is read; must not be a working copy itself
	 * @param req The incoming HttpServletRequest request
	 * @param resp The outgoing HttpServletResponse response
	 * @return The deserialized item, or null if there was an error (which is then reported via a response)
	 * @throws IOException a problem occurred reading the input stream or sending the error response
	 * @throws TeamRepositoryException the item could not be deserialized
	 */
	public IItem deserializeWorkingCopy(IItem item, HttpServletRequest req,
			HttpServletResponse resp) throws IOException, TeamRepositoryException {
		// This entry point has no empty-body check and reads the raw request stream, so an empty
		// body is passed to the deserializer as is.
		if (item == null || item.isWorkingCopy()) {
			throw new IllegalArgumentException("item must not be null and not be a working copy"); //$NON-NLS-1$
		}
		
		if (req == null) {
			throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
		}
		
		if (resp == null) {
			throw new IllegalArgumentException("response must not be null"); //$NON-NLS-1$
		}
		
		// parse the content type
		HttpUtil.MediaType mimeType = ServerHttpUtil.getEntityContentType(req);
		if (mimeType == HttpUtil.MediaType.UNKNOWN) {
			String msg = Messages
					.getServerString("BaseCrudDeserializer.ErrorUnsupportedMediaType"); //$NON-NLS-1$
			resp.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, msg);
			return null;
		}
		
		// get the character set
		HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(req);
				
		// deserialize the item
		InputStream istream = req.getInputStream();
		try {
			// A MarshallingException becomes a 400 as in deserializeNewItem, and a
			// TeamRepositoryException propagates.
			IItem workingCopy = deserializeWorkingCopy(item, mimeType, charset, istream);
			return workingCopy;
		} catch (MarshallingException ex) {
			String msg = NLS
					.bind(
							Messages
									.getServerString("BaseCrudDeserializer.ErrorUnsupportedRepresentation"), //$NON-NLS-1$
							new Object[] { ex.getMessage() });
			_logger.info(msg);
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, msg);
			return null;
		}
	}
	
	/**
	 * Reads a working copy of the given IItem from the stream
	 * @param item the item whose working copy is read
	 * @param mimeType mime type information
	 * @param charset character encoding set
	 * @param stream input stream from which to deserialize the item
	 * @throws MarshallingException the item could not be deserialized
	 * @throws TeamRepositoryException the JSON representation could not be deserialized
	 */
	private IItem deserializeWorkingCopy(IItem item, HttpUtil.MediaType mimeType, HttpUtil.CharsetEncoding charset,
			InputStream stream) throws MarshallingException, TeamRepositoryException {
		if (item == null || item.isWorkingCopy()) {
			throw new IllegalArgumentException("item must not be null and must not be a working copy"); //$NON-NLS-1$
		}
				
		if (mimeType == null) {
			throw new IllegalArgumentException("mimeType must not be null"); //$NON-NLS-1$
		}
		
		if (charset == null) {
			throw new IllegalArgumentException("charset must not be null"); //$NON-NLS-1$
		}
		
		if (stream == null) {
			throw new IllegalArgumentException("stream must not be null"); //$NON-NLS-1$
		}
		
		IItem deserializedItem = null;
		if (mimeType == HttpUtil.MediaType.JSON) {
			IDeserializer2 deserializer = 
				IDeserializer2.FACTORY.newInstance(mimeType, _uriSerializer);
			
			try {
				// The JSON content is applied to the item's working copy, which is why the item
				// must not already be one.
				deserializedItem = 
					deserializer.deserializeWorkingCopy(item.getWorkingCopy(), HttpUtil.createReader(stream, charset));
			} catch (SerializeException ex) {
				String msg = NLS.bind(Messages
						.getServerString("BaseCrudDeserializer.ErrorDeserializingRepresentation"), //$NON-NLS-1$
						new Object[] { ex.getMessage() });
				throw new TeamRepositoryException(msg, ex);
			}
		} else {
			// On the marshaller path the given item is not used, and the result comes from the
			// stream alone.
			Object deserializedObject = null;
			MarshallerType marshallerType = getMarshallerType(mimeType);
			Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(marshallerType);
			deserializedObject = marshaller.demarshalInputStreamToObject(stream);
			deserializedItem = (IItem)deserializedObject;
		}
		
		return deserializedItem;
	}
	
	/**
	 * Returns the appropriate Marshaller type given a mime-type
	 * 
	 * @param mimeType The media type of the representation
	 * @return The Marshaller type
	 */
	private MarshallerType getMarshallerType(HttpUtil.MediaType mimeType) {
		if (mimeType == null) {
			throw new IllegalArgumentException("mimeType must not be null"); //$NON-NLS-1$
		}
		
		MarshallerType marshallerType = null;
		
		// Callers in this class only reach this for non-JSON types. TEXT_PLAIN maps to
		// EOBJECT_LITERAL here, but to JSON_LITERAL in BaseCrudSerializer.
		if (mimeType == HttpUtil.MediaType.JSON) {
			marshallerType = MarshallerType.JSON_LITERAL;
		} else if (mimeType == HttpUtil.MediaType.XML || mimeType == HttpUtil.MediaType.TEXT ||
				mimeType == HttpUtil.MediaType.TEXT_PLAIN || mimeType == HttpUtil.MediaType.ANY) {
			marshallerType = MarshallerType.EOBJECT_LITERAL;
		} else {
			throw new IllegalArgumentException(
					String.format("MimeType '%s' not supported", mimeType)); //$NON-NLS-1$
		}
		
		return marshallerType;
	}
	
	/**
	 * A utility method that deserializes an IVirtual resource
	 * 
	 * @param type the type of the resource to be deserialized
	 * @param mimeType mime type information
	 * @param charset character encoding set
	 * @param stream input stream from which to deserialize the object
	 * @return the deserialized object
	 * @throws SerializeException the item could not be deserialized
	 */
	private IVirtual deserializeResource(IVirtualType type, HttpUtil.MediaType mimeType, HttpUtil.CharsetEncoding charset,
			InputStream stream) throws SerializeException {

		// There are no argument checks here. The media type goes to the factory as is, so any type
		// other than UNKNOWN reaches IDeserializer2.
		IVirtual deserializedVirtual = null;
		IDeserializer2 deserializer = 
			IDeserializer2.FACTORY.newInstance(mimeType, _uriSerializer);
		
		deserializedVirtual = 
			deserializer.deserializeVirtual(type, HttpUtil.createReader(stream, charset));

		return deserializedVirtual;
	}
	
	/**
	 * Held only to build the URI serializer.
	 */
	private final ICrudService _crudService;
	private final IURISerializer _uriSerializer;
	
	private static Log _logger = LogFactory.getLog(BaseCrudDeserializer.class);
}
