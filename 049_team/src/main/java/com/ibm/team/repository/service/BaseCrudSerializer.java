package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.serialize.IURISerializer;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default implementation of the ICrudSerializer interface
 */
public class BaseCrudSerializer implements ICrudSerializer {

	/**
	 * Constructor with an ICrudService object.
	 * 
	 * @param crudService
	 *            The Crud Service
	 */
	protected BaseCrudSerializer(ICrudService crudService) {
		if (crudService == null) {
			throw new IllegalArgumentException("crudService must not be null"); //$NON-NLS-1$
		}

		_crudService = crudService;
		// The URI serializer is built once and passed to every ISerializer2 created here.
		_uriSerializer = new BaseUriSerializer(_crudService);
	}

	/**
	 * Returns the location of the given object.
	 * 
	 * @param obj
	 *            The Object for which the location is requested
	 * @return Returns the Location of the object
	 * @throws TeamRepositoryException
	 */
	public Location getLocation(Object obj) throws TeamRepositoryException,
			URISyntaxException {

		if (obj == null) {
			throw new IllegalArgumentException("item must not be null"); //$NON-NLS-1$
		}

		// Resolving the location is left entirely to the CRUD service.
		return _crudService.getLocation(obj);
	}
	
	/**
	 * A utility method that serializes an IItem object and sends an HTTP
	 * response with the proper status
	 * 
	 * @param req
	 *            The incoming HttpServletRequest request
	 * @param resp
	 *            The outgoing HttpServletResponse response
	 * @param loc
	 *            The location of the item being serialized
	 * @param item
	 *            The item serialized to the response
	 * @throws IOException
	 *             the item could not be serialized to the client
	 */
	public void serializeItem(HttpServletRequest req, HttpServletResponse resp,
			Location loc, IItem item) throws IOException {

		if (req == null) {
			throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
		}

		if (resp == null) {
			throw new IllegalArgumentException("response must not be null"); //$NON-NLS-1$
		}

		if (loc == null) {
			throw new IllegalArgumentException("loc must not be null"); //$NON-NLS-1$
		}

		if (item == null) {
			throw new IllegalArgumentException("item must not be null"); //$NON-NLS-1$
		}

		// set the content type
		ServerHttpUtil.setContentType(req, resp);

		// parse the mime type
		HttpUtil.MediaType mimeType = ServerHttpUtil.getRequestedRepresentation(req);

		// get the character set
		HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(req);

		// serialize the item
		OutputStream oStream = new BufferedOutputStream(resp.getOutputStream());
		try {
			// JSON, TEXT_PLAIN and ANY all use a serializer created for JSON, whatever was
			// requested. Only ANY has its content type switched to JSON; TEXT_PLAIN keeps the type
			// that setContentType(req, resp) chose.
			if (mimeType == HttpUtil.MediaType.JSON || mimeType == HttpUtil.MediaType.TEXT_PLAIN || mimeType == HttpUtil.MediaType.ANY) {
				
				if(mimeType == HttpUtil.MediaType.ANY) {
					ServerHttpUtil.setContentType(HttpUtil.MediaType.JSON, charset, resp);
				}
				
				ISerializer2 serializer = ISerializer2.FACTORY.newInstance(
						HttpUtil.MediaType.JSON, loc.getRepoUri(), ServerHttpUtil.prettyPrintRequested(req),
						_uriSerializer);

				// serialize the item
				Writer writer = HttpUtil.createWriter(oStream, charset);
				serializer.serialize(item, writer);
			} else {
				// Only the remaining types reach the marshaller. XML and TEXT map to
				// EOBJECT_LITERAL, and any other type throws IllegalArgumentException, which the
				// catch below reports to the client.
				MarshallerType marshallerType = getMarshallerType(mimeType);
				Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(marshallerType);
				marshaller.marshalObjectToOutputStream(item, oStream, charset.toCharset());
			}
		} catch (Exception ex) {
			// Give up and report error to the client
			String msg = NLS.bind(Messages
					.getServerString("BaseCrudSerializer.ErrorMarshallingItem"), //$NON-NLS-1$
					new Object[] { loc, ex.getMessage() });
			_logger.info(msg);
			// Any exception, including one from getMarshallerType, is mapped to a status by
			// toHttpStatusCode. The method then returns without flushing or closing the stream.
			resp.sendError(ServerHttpUtil.toHttpStatusCode(ex), msg);
			return;
		}

		// The 200 status is set before flushing, because flushing can commit the response and a
		// later status change would then have no effect.
		resp.setStatus(HttpServletResponse.SC_OK);
		oStream.flush();
		oStream.close();
	}

	/**
	 * A utility method that serializes a list of IItem objects and sends an
	 * HTTP response with the proper status
	 * 
	 * @param req
	 *            The incoming HttpServletRequest request
	 * @param resp
	 *            The outgoing HttpServletResponse response
	 * @param loc
	 *            The location of the resource being serialized
	 * @param items
	 *            The list of IItem to be serialized
	 * @throws IOException
	 *             the item could not be serialized to the client
	 */
	public void serializeItems(HttpServletRequest req, HttpServletResponse resp,
			Location loc, List<IItem> items) throws IOException {

		if (req == null) {
			throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
		}

		if (resp == null) {
			throw new IllegalArgumentException("response must not be null"); //$NON-NLS-1$
		}

		if (loc == null) {
			throw new IllegalArgumentException("loc must not be null"); //$NON-NLS-1$
		}

		if (items == null) {
			throw new IllegalArgumentException("items must not be null"); //$NON-NLS-1$
		}

		// set the content type
		ServerHttpUtil.setContentType(req, resp);

		// parse the mime type
		HttpUtil.MediaType mimeType = ServerHttpUtil.getRequestedRepresentation(req);

		// get the character set
		HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(req);

		// serialize the item list
		OutputStream oStream = new BufferedOutputStream(resp.getOutputStream());
		try {
			// Media types are handled as in serializeItem, and the JSON path passes the list on
			// even when it is empty.
			if (mimeType == HttpUtil.MediaType.JSON || mimeType == HttpUtil.MediaType.TEXT_PLAIN || mimeType == HttpUtil.MediaType.ANY) {
				
				if(mimeType == HttpUtil.MediaType.ANY) {
					ServerHttpUtil.setContentType(HttpUtil.MediaType.JSON, charset, resp);
				}
				
				ISerializer2 serializer = ISerializer2.FACTORY.newInstance(
						HttpUtil.MediaType.JSON, loc.getRepoUri(), ServerHttpUtil.prettyPrintRequested(req),
						_uriSerializer);

				// serialize the items
				Writer writer = HttpUtil.createWriter(oStream, charset);
				serializer.serialize(items, writer);
			} else {
				// On the marshaller path an empty list writes no body but still ends with 200.
				if(items.size() != 0) {
					// a single item is marshalled on its own, several as a list
					Object object = items.size() == 1 ? items.iterator().next() : items; 
					MarshallerType marshallerType = getMarshallerType(mimeType);
					Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(marshallerType);
					marshaller.marshalObjectToOutputStream(object, oStream, charset.toCharset());
				}
			}
		} catch (Exception ex) {
			// Give up and report error to the client
			String msg = NLS.bind(Messages
					.getServerString("BaseCrudSerializer.ErrorMarshallingItem"), //$NON-NLS-1$
					new Object[] { loc, ex.getMessage() });
			_logger.info(msg);
			resp.sendError(ServerHttpUtil.toHttpStatusCode(ex), msg);
			return;
		}

		resp.setStatus(HttpServletResponse.SC_OK);
		oStream.flush();
		oStream.close();
	}

	/**
	 * A utility method that serializes an IVirtual object and sends an HTTP
	 * response with the proper status
	 * 
	 * @param req
	 *            The incoming HttpServletRequest request
	 * @param resp
	 *            The outgoing HttpServletResponse response
	 * @param loc
	 *            The location of the resource being serialized
	 * @param item
	 *            The IVirtual to be serialized
	 * @throws IOException
	 *             the object could not be serialized to the client
	 */
	public void serializeVirtual(HttpServletRequest req,
			HttpServletResponse resp, Location loc, IVirtual item)
			throws IOException {

		if (req == null) {
			throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
		}

		if (resp == null) {
			throw new IllegalArgumentException("response must not be null"); //$NON-NLS-1$
		}

		if (loc == null) {
			throw new IllegalArgumentException("loc must not be null"); //$NON-NLS-1$
		}

		if (item == null) {
			throw new IllegalArgumentException("item must not be null"); //$NON-NLS-1$
		}

		// set the content type
		ServerHttpUtil.setContentType(req, resp);

		// parse the mime type
		HttpUtil.MediaType mimeType = ServerHttpUtil.getRequestedRepresentation(req);

		// get the character set
		HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(req);

		// serialize the IVirtual
		OutputStream oStream = new BufferedOutputStream(resp.getOutputStream());
		try {
			// Virtuals have no marshaller path, so the requested media type goes straight to
			// ISerializer2. ANY switches the content type to JSON, and TEXT_PLAIN changes nothing
			// here.
			if(mimeType == HttpUtil.MediaType.ANY || mimeType == HttpUtil.MediaType.TEXT_PLAIN) {
				if(mimeType == HttpUtil.MediaType.ANY) {
					ServerHttpUtil.setContentType(HttpUtil.MediaType.JSON, charset, resp);
				}
			}
			
			// Unlike the item methods, the serializer is created with the requested type rather
			// than forced to JSON.
			ISerializer2 serializer = ISerializer2.FACTORY.newInstance(mimeType,
					loc.getRepoUri(), ServerHttpUtil.prettyPrintRequested(req), _uriSerializer);

			// serialize the virtual
			Writer writer = HttpUtil.createWriter(oStream, charset);
			serializer.serialize(item, writer);
		} catch (Exception ex) {
			// Give up and report error to the client
			String msg = NLS.bind(Messages
					.getServerString("BaseCrudSerializer.ErrorMarshallingItem"), //$NON-NLS-1$
					new Object[] { loc, ex.getMessage() });
			_logger.info(msg);
			resp.sendError(ServerHttpUtil.toHttpStatusCode(ex), msg);
			return;
		}

		resp.setStatus(HttpServletResponse.SC_OK);
		oStream.flush();
		oStream.close();
	}

	/**
	 * A utility method that serializes a list of IVirtual objects and sends an
	 * HTTP response with the proper status
	 * 
	 * @param req
	 *            The incoming HttpServletRequest request
	 * @param resp
	 *            The outgoing HttpServletResponse response
	 * @param loc
	 *            The location of the resource being serialized
	 * @param items
	 *            The list of IVirtual to be serialized
	 * @throws IOException
	 *             the objects could not be serialized to the client
	 */
	public void serializeVirtuals(HttpServletRequest req,
			HttpServletResponse resp, Location loc, List<IVirtual> items)
			throws IOException {

		if (req == null) {
			throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
		}

		if (resp == null) {
			throw new IllegalArgumentException("response must not be null"); //$NON-NLS-1$
		}

		if (loc == null) {
			throw new IllegalArgumentException("loc must not be null"); //$NON-NLS-1$
		}

		if (items == null) {
			throw new IllegalArgumentException("items must not be null"); //$NON-NLS-1$
		}

		// An empty list ends with 200 before any content type is set or any body is written.
		if (items.size() == 0) {
			resp.setStatus(HttpServletResponse.SC_OK);
			return;
		}

		// set the content type
		ServerHttpUtil.setContentType(req, resp);

		// parse the mime type
		HttpUtil.MediaType mimeType = ServerHttpUtil.getRequestedRepresentation(req);

		// get the character set
		HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(req);

		// serialize the item list
		OutputStream oStream = new BufferedOutputStream(resp.getOutputStream());
		try {
			if(mimeType == HttpUtil.MediaType.ANY || mimeType == HttpUtil.MediaType.TEXT_PLAIN) {
				// ANY and TEXT_PLAIN are both serialized as JSON.
				mimeType = HttpUtil.MediaType.JSON;
				if(mimeType == HttpUtil.MediaType.ANY) {
					ServerHttpUtil.setContentType(HttpUtil.MediaType.JSON, charset, resp);
				}
			}
			
			ISerializer2 serializer = ISerializer2.FACTORY.newInstance(mimeType,
					loc.getRepoUri(), ServerHttpUtil.prettyPrintRequested(req), _uriSerializer);

			// serialize the virtuals
			Writer writer = HttpUtil.createWriter(oStream, charset);
			serializer.serializeVirtuals(items, writer);
		} catch (Exception ex) {
			// Give up and report error to the client
			String msg = NLS.bind(Messages
					.getServerString("BaseCrudSerializer.ErrorMarshallingVirtual"), //$NON-NLS-1$
					new Object[] { loc, ex.getMessage() });
			_logger.info(msg);
			resp.sendError(ServerHttpUtil.toHttpStatusCode(ex), msg);
			return;
		}

		resp.setStatus(HttpServletResponse.SC_OK);
		oStream.flush();
		oStream.close();
	}
	
	/**
	 * A utility method that serializes an IItem or IVirtual object or a list of
	 * IItem or IVirtual objects and sends an HTTP
	 * response with the proper status
	 * 
	 * @param req
	 *            The incoming HttpServletRequest request
	 * @param resp
	 *            The outgoing HttpServletResponse response
	 * @param loc
	 *            The location of the object(s) being serialized
	 * @param items
	 *            The Object to be serialized to the response
	 * @throws IOException
	 *             the object could not be serialized to the client
	 */
	public void serialize(HttpServletRequest req, HttpServletResponse resp, Location loc,
			Object items) throws IOException {

		if (req == null) {
			throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
		}

		if (resp == null) {
			throw new IllegalArgumentException("response must not be null"); //$NON-NLS-1$
		}

		if (loc == null) {
			throw new IllegalArgumentException("loc must not be null"); //$NON-NLS-1$
		}

		if (items == null) {
			throw new IllegalArgumentException("items must not be null"); //$NON-NLS-1$
		}

		// Anything other than an IItem, an IVirtual or a List is rejected before the response is
		// touched.
		if (!((items instanceof IItem) || (items instanceof IVirtual) || (items instanceof List<?>))) {
			throw new IllegalArgumentException(
					"items must be of type IItem, IVirtual, or List"); //$NON-NLS-1$
		}
		
		// A single IItem or IVirtual is handed to the matching method, which sets the status and
		// writes the body itself.
		if (items instanceof IItem) {
			serializeItem(req, resp, loc, (IItem)items);
			return;
		}
		else if (items instanceof IVirtual) {
			serializeVirtual(req, resp, loc, (IVirtual)items);
			return;
		}

		// The element type is checked one element at a time below. A list mixing IItem and
		// IVirtual passes, but any other element throws before anything is written.
		List<Object> itemList = (List<Object>)items;
		Iterator<Object> iterator = itemList.iterator();
		while (iterator.hasNext()) {
			Object item = iterator.next();
			if (!(item instanceof IItem || item instanceof IVirtual)) {
				throw new IllegalArgumentException(
						"Object to be serialized must be either IItem or IVirtual"); //$NON-NLS-1$
			}
		}

		// set the content type
		ServerHttpUtil.setContentType(req, resp);

		// parse the mime type
		HttpUtil.MediaType mimeType = ServerHttpUtil.getRequestedRepresentation(req);

		// get the character set
		HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(req);

		// serialize the item
		OutputStream oStream = new BufferedOutputStream(resp.getOutputStream());
		try {
			// Lists follow the same media type rules as serializeItems: JSON, TEXT_PLAIN and ANY
			// use the JSON serializer.
			if (mimeType == HttpUtil.MediaType.JSON || mimeType == HttpUtil.MediaType.TEXT_PLAIN || mimeType == HttpUtil.MediaType.ANY) {
				
				if(mimeType == HttpUtil.MediaType.ANY) {
					ServerHttpUtil.setContentType(HttpUtil.MediaType.JSON, charset, resp);
				}
				
				ISerializer2 serializer = ISerializer2.FACTORY.newInstance(
						HttpUtil.MediaType.JSON, loc.getRepoUri(), ServerHttpUtil.prettyPrintRequested(req),
						_uriSerializer);

				// serialize the item
				Writer writer = HttpUtil.createWriter(oStream, charset);
				serializer.serialize(itemList, writer);
			}
			else {
				if(itemList.size() != 0) {
					// One element is marshalled on its own and several as the list. An empty list
					// writes nothing but still gets 200.
					Object object = itemList.size() == 1 ? itemList.iterator().next() : itemList; 
					MarshallerType marshallerType = getMarshallerType(mimeType);
					Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(marshallerType);
					marshaller.marshalObjectToOutputStream(object, oStream, charset.toCharset());
				}
			}
		} catch (Exception ex) {
			// Give up and report error to the client
			String msg = NLS.bind(Messages
					.getServerString("BaseCrudSerializer.ErrorMarshallingItem"), //$NON-NLS-1$
					new Object[] { loc, ex.getMessage() });
			_logger.info(msg);
			resp.sendError(ServerHttpUtil.toHttpStatusCode(ex), msg);
			return;
		}

		resp.setStatus(HttpServletResponse.SC_OK);
		oStream.flush();
		oStream.close();
	}
	
	/**
	 * Returns the appropriate Marshaller type given a mime-type
	 * 
	 * @param mimeType The requested media type
	 * @return The Marshaller type
	 */
	private MarshallerType getMarshallerType(HttpUtil.MediaType mimeType) {
		if (mimeType == null) {
			throw new IllegalArgumentException("mimeType must not be null"); //$NON-NLS-1$
		}
		
		MarshallerType marshallerType = null;
		
		// TEXT_PLAIN maps to JSON_LITERAL here but to EOBJECT_LITERAL in BaseCrudDeserializer.
		// Callers in this class send JSON, TEXT_PLAIN and ANY to ISerializer2 first, so only XML
		// and TEXT get this far.
		if (mimeType == HttpUtil.MediaType.JSON || mimeType == HttpUtil.MediaType.TEXT_PLAIN) {
			marshallerType = MarshallerType.JSON_LITERAL;
		} else if (mimeType == HttpUtil.MediaType.XML || mimeType == HttpUtil.MediaType.TEXT || mimeType == HttpUtil.MediaType.ANY) {
			marshallerType = MarshallerType.EOBJECT_LITERAL;
		} else {
			throw new IllegalArgumentException(
					String.format("MimeType '%s' not supported", mimeType)); //$NON-NLS-1$
		}
		
		return marshallerType;
	}
	
	/**
	 * Used by getLocation and to build the URI serializer.
	 */
	private final ICrudService _crudService;
	private final IURISerializer _uriSerializer;

	private static Log _logger = LogFactory.getLog(BaseCrudSerializer.class);
}
