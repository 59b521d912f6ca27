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
import com.ibm.team.repository.common.transport.HttpUtil.MediaType;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.ComponentConfigurationContext;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CRUD serializer for common tasks such as marshalling/serialization
 */
public class BaseCrudSerializer implements ICrudSerializer {

    // The CRUD service
    private final ICrudService _crudService;
    /**
     * Built once from the CRUD service and handed to every ISerializer2 created by this class.
     */
    private final IURISerializer _uriSerializer;
    /**
     * Used only for error responses; successful responses take the repository URI from the
     * Location instead.
     */
    private final String _repoUri;
    
    // Marshalling component tags
    private static final String FOUNDATION_COMPONENT_TAG = "com.ibm.team.jazz.foundation";	
    private static final String RTC_COMPONENT_TAG = "com.ibm.team.rtc";
    private static final String THREE_DOT_OH = "3.0";
	
   /**
    * Fallback component configuration for marshalling a single item when the request context
    * supplies none: both the foundation and RTC tags map to "3.0". The same static map is returned
    * each time, so callers must not modify it.
    */
   private static final Map<String, String> DEFAULT_REQUESTING_CONFIGURATION = new HashMap<String, String>(3);
    static {
    	DEFAULT_REQUESTING_CONFIGURATION.put(FOUNDATION_COMPONENT_TAG, THREE_DOT_OH);
    	DEFAULT_REQUESTING_CONFIGURATION.put(RTC_COMPONENT_TAG,         THREE_DOT_OH);
    }
    
    // logger
    private static Log _logger = LogFactory.getLog(BaseCrudSerializer.class);

    /**
     * Constructor
     * 
     * @param crudService the crud service managing interaction with the data
     * source. Cannot be {@code null}.
     * @param repoUri A string containing the repository URI. Cannot be {@code null}.
     */
    protected BaseCrudSerializer(ICrudService crudService, String repoUri) {
        if (crudService == null) {
            throw new IllegalArgumentException("crudService must not be null");
        }
        if (repoUri == null) {
            throw new IllegalArgumentException("repoUri must not be null");
        }

        _crudService = crudService;
        // The URI serializer wraps the same CRUD service, so it is created only after the null
        // check above has passed.
        _uriSerializer = new BaseUriSerializer(_crudService);
        _repoUri = repoUri;
    }

    @Override
	public Location getLocation(Object item) throws TeamRepositoryException, URISyntaxException {
        if (item == null) {
            throw new IllegalArgumentException("item must not be null");
        }

        // Pure delegation: the location comes entirely from the CRUD service, and its exceptions
        // propagate unchanged.
        return _crudService.getLocation(item);
	}

    @Override
	public void serializeItem(HttpServletRequest request,
			                  HttpServletResponse response,
			                  Location loc, 
			                  IItem item)
			throws IOException {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        if (response == null) {
            throw new IllegalArgumentException("response must not be null");
        }
        if (loc == null) {
            throw new IllegalArgumentException("loc must not be null");
        }
        if (item == null) {
            throw new IllegalArgumentException("item must not be null");
        }
        
        // The content type is set from the request first and is overridden to JSON below only when
        // the client accepts any type. Status 200 is set before writing, and a later failure calls
        // sendError instead of leaving it as the final outcome.
        ServerHttpUtil.setContentType(request, response);
        response.setStatus(HttpServletResponse.SC_OK);
        HttpUtil.MediaType mimeType = ServerHttpUtil.getRequestedRepresentation(request);
        HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(request);
		
		// Everything the serializer or marshaller writes is buffered here. The flush and close at
		// the end push it to the response, and both are skipped when an error is sent.
		OutputStream oStream = new BufferedOutputStream(response.getOutputStream());

		try {
			if (mimeType == MediaType.JSON || mimeType == MediaType.TEXT_PLAIN || mimeType == MediaType.ANY) {
                if (mimeType == MediaType.ANY) {
                    ServerHttpUtil.setContentType(MediaType.JSON, charset, response);
                }
				// Pretty printing follows the request, and the repository URI comes from the
				// Location rather than the constructor's repoUri.
				ISerializer2 serializer = ISerializer2.FACTORY.newInstance(MediaType.JSON,
						                                                   loc.getRepoUri(),
                                                                           ServerHttpUtil.prettyPrintRequested(request),
                                                                           _uriSerializer);
				Writer writer = HttpUtil.createWriter(oStream, charset);
				serializer.serialize(item, writer);
			} else { 
				// use local marshalling for XML
				MarshallerType marshallerType = getMarshallerType(mimeType);
				// Reached for the remaining media types: XML and text map to EOBJECT_LITERAL, and
				// any other type throws in getMarshallerType, which the catch block reports as an
				// error response.
				Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(marshallerType);
				// Only this single-item path passes the requesting configuration, which is either
				// the context's configuration or the 3.0 default.
				marshaller.marshalObjectToOutputStream(item, oStream, charset.toCharset(), getRequestingConfiguration());
			}
		} catch (Exception ex) {
            // Any failure, including an unsupported media type, becomes an error response whose
            // status is derived from the exception. Returning here leaves the buffered stream
            // unflushed, so this method does not push partial output.
            String msg = NLS.bind(Messages.getServerString("BaseCrudSerializer.ErrorMarshallingItem"),
  			                      loc,
                                  new Object[] { ex.getMessage()});
            _logger.debug(msg);
            ServerHttpUtil.sendError(response, ServerHttpUtil.toHttpStatusCode(ex), msg);
            return;
		}
		
		oStream.flush();
		oStream.close();
	}
    
    /**
	 * Returns the requesting Configuration
	 * @return the requesting configuration
	 */
	private Map<String, String> getRequestingConfiguration() {
    	// Prefers the configuration attached to the current request context. Otherwise the shared
    	// default is used; for example, a request without one marshals with both component tags at
    	// 3.0.
    	Map<String, String> specifiedConfig = ComponentConfigurationContext.requestingConfiguration();
    	if(specifiedConfig!=null) return specifiedConfig;
    	return DEFAULT_REQUESTING_CONFIGURATION;
    }

    
    
    @Override
	public void serializeItems(HttpServletRequest request,
			                   HttpServletResponse response,
			                   Location loc, 
			                   List<IItem> items)
			throws IOException {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        if (response == null) {
            throw new IllegalArgumentException("response must not be null");
        }
        if (loc == null) {
            throw new IllegalArgumentException("loc must not be null");
        }
        if (items == null) {
            throw new IllegalArgumentException("items must not be null");
        }
        
        ServerHttpUtil.setContentType(request, response);
        response.setStatus(HttpServletResponse.SC_OK);
        HttpUtil.MediaType mimeType = ServerHttpUtil.getRequestedRepresentation(request);
        HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(request);

		OutputStream oStream = new BufferedOutputStream(response.getOutputStream());

		try {
			// On the JSON path the whole list, including an empty one, is serialized as a
			// collection.
			if (mimeType == MediaType.JSON || mimeType == MediaType.TEXT_PLAIN || mimeType == MediaType.ANY) {
                if (mimeType == MediaType.ANY) {
                    ServerHttpUtil.setContentType(MediaType.JSON, charset, response);
                }
				ISerializer2 serializer = ISerializer2.FACTORY.newInstance(MediaType.JSON, loc.getRepoUri(),
                                                                           ServerHttpUtil.prettyPrintRequested(request),
                                                                           _uriSerializer);
				Writer writer = HttpUtil.createWriter(oStream, charset);
				serializer.serialize(items, writer);
			} else if (items.size() != 0) {
				// use local marshalling
				// If there's only one item in the array, unwrap it
				// It shows up as bare object e.g. {} in JSON or <> in XML in the wiring
				// direction client-to-server. 
				Object object = items;
				// Local marshalling runs only for a non-empty list, so an empty list on this path
				// leaves an empty body with status 200. A one-element list is marshalled as its
				// bare element, e.g. [a] is written as a, while two or more elements are
				// marshalled as the list itself.
				if (items.size() == 1) {
					object = items.iterator().next();
				}
				MarshallerType marshallerType = getMarshallerType(mimeType);
				Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(marshallerType);
				// This is the three-argument overload, without the requesting configuration that
				// serializeItem passes.
				marshaller.marshalObjectToOutputStream(object, oStream, charset.toCharset());
			}
		} catch (Exception ex) {
            String msg = NLS.bind(Messages.getServerString("BaseCrudSerializer.ErrorMarshallingItem"),
	                                  loc,
	                                                new Object[] { ex.getMessage()});
	                _logger.debug(msg);
	                ServerHttpUtil.sendError(response, ServerHttpUtil.toHttpStatusCode(ex), msg);
	                return;
		}
		
		oStream.flush();
		oStream.close();
	}

	@Override
	public void serializeVirtual(HttpServletRequest request,
			                     HttpServletResponse response,
			                     Location loc, 
			                     IVirtual item)
			throws IOException {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        if (response == null) {
            throw new IllegalArgumentException("response must not be null");
        }
        if (loc == null) {
            throw new IllegalArgumentException("loc must not be null");
        }
        if (item == null) {
            throw new IllegalArgumentException("item must not be null");
        }
        
        ServerHttpUtil.setContentType(request, response);
        response.setStatus(HttpServletResponse.SC_OK);
        HttpUtil.MediaType mimeType = ServerHttpUtil.getRequestedRepresentation(request);
        HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(request);

		OutputStream oStream = new BufferedOutputStream(response.getOutputStream());

		try {
		    if (mimeType == MediaType.ANY || mimeType == MediaType.TEXT_PLAIN) {
		        if (mimeType == MediaType.ANY) {
		            ServerHttpUtil.setContentType(MediaType.JSON, charset, response);
		        }
		    }

            ISerializer2 serializer = ISerializer2.FACTORY.newInstance(mimeType,
                                                                       loc.getRepoUri(),
                                                                       ServerHttpUtil.prettyPrintRequested(request),
                                                                       _uriSerializer);
            Writer writer = HttpUtil.createWriter(oStream, charset);
            serializer.serialize(item, writer);
		} catch (Exception ex) {
            String msg = NLS.bind(Messages.getServerString("BaseCrudSerializer.ErrorMarshallingItem"),
  			                      loc,
                                  new Object[] { ex.getMessage()});
            _logger.debug(msg);
            ServerHttpUtil.sendError(response, ServerHttpUtil.toHttpStatusCode(ex), msg);
            return;
		}
		
		oStream.flush();
		oStream.close();
	}

	@Override
	public void serializeVirtuals(HttpServletRequest request,
			                      HttpServletResponse response,
			                      Location loc, 
			                      List<IVirtual> items)
			throws IOException {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        if (response == null) {
            throw new IllegalArgumentException("response must not be null");
        }
        if (loc == null) {
            throw new IllegalArgumentException("loc must not be null");
        }
        if (items == null) {
            throw new IllegalArgumentException("items must not be null");
        }
        
        // An empty list returns before any content type is set or the output stream is opened, so
        // the response has status 200 and no body.
        if (items.size() == 0) {
        	// if there are no items, then there is nothing to be serialized
            response.setStatus(HttpServletResponse.SC_OK);
            return;
	    }

        ServerHttpUtil.setContentType(request, response);
        response.setStatus(HttpServletResponse.SC_OK);
        HttpUtil.MediaType mimeType = ServerHttpUtil.getRequestedRepresentation(request);
        HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(request);

		OutputStream oStream = new BufferedOutputStream(response.getOutputStream());

		try {
		    if (mimeType == MediaType.ANY || mimeType == MediaType.TEXT_PLAIN) {
		        // use JSON for text/plain and */* mime types
		        if (mimeType == MediaType.ANY) {
		            ServerHttpUtil.setContentType(MediaType.JSON, charset, response);
		        }
		        mimeType = MediaType.JSON;
		    }

            ISerializer2 serializer = ISerializer2.FACTORY.newInstance(mimeType,
                                                                       loc.getRepoUri(),
                                                                       ServerHttpUtil.prettyPrintRequested(request),
                                                                       _uriSerializer);
            Writer writer = HttpUtil.createWriter(oStream, charset);
            serializer.serializeVirtuals(items, writer);
		} catch (Exception ex) {
            // Uses the virtual-specific message key, unlike the item methods.
            String msg = NLS.bind(Messages.getServerString("BaseCrudSerializer.ErrorMarshallingVirtual"),
  			                      loc,
                                  new Object[] { ex.getMessage()});
            _logger.debug(msg);
            ServerHttpUtil.sendError(response, ServerHttpUtil.toHttpStatusCode(ex), msg);
            return;
		}
		
		oStream.flush();
		oStream.close();
	}
	
    @Override
	public void serialize(HttpServletRequest request, HttpServletResponse response, Location loc, Object items) throws IOException {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        if (response == null) {
            throw new IllegalArgumentException("response must not be null");
        }
        if (loc == null) {
            throw new IllegalArgumentException("loc must not be null");
        }
        if (items == null) {
            throw new IllegalArgumentException("items must not be null");
        }
        // Only a single IItem, a single IVirtual or a List is accepted. Single objects are
        // delegated to the dedicated methods, which do their own content negotiation.
        if (!(items instanceof IItem) && !(items instanceof IVirtual) && !(items instanceof List)) {
            throw new IllegalArgumentException("items must be of type IItem, IVirtual, or List");
        }
        
        if (items instanceof IItem) {
        	serializeItem(request, response, loc, (IItem)items);
        	return;
        } else if (items instanceof IVirtual) {
        	serializeVirtual(request, response, loc, (IVirtual)items);
        	return;
        }
        
        List itemList = (List)items;
        
        // verify the type of each item in the list
    	for (Object item: itemList) {
            // Every element is checked before anything is written, so a list containing, say, a
            // String fails with IllegalArgumentException rather than an error response. A list
            // mixing IItem and IVirtual elements passes this check.
            if (!(item instanceof IItem) && !(item instanceof IVirtual)) {
 	        	throw new IllegalArgumentException("Object to be serialized must be either IItem or IVirtual"); 
	        }
        }	
		
        ServerHttpUtil.setContentType(request, response);
        response.setStatus(HttpServletResponse.SC_OK);
        HttpUtil.MediaType mimeType = ServerHttpUtil.getRequestedRepresentation(request);
        HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(request);

		OutputStream oStream = new BufferedOutputStream(response.getOutputStream());

		try {
			if (mimeType == MediaType.JSON || mimeType == MediaType.TEXT_PLAIN || mimeType == MediaType.ANY) {
                if (mimeType == MediaType.ANY) {
                    ServerHttpUtil.setContentType(MediaType.JSON, charset, response);
                }
				ISerializer2 serializer = ISerializer2.FACTORY.newInstance(MediaType.JSON, loc.getRepoUri(),
                                                                           ServerHttpUtil.prettyPrintRequested(request),
                                                                           _uriSerializer);
				Writer writer = HttpUtil.createWriter(oStream, charset);
				serializer.serialize(itemList, writer);
			} else if (itemList.size() != 0) {
				// use local marshalling
				// If there's only one item in the array, unwrap it
				// It shows up as bare object e.g. {} in JSON or <> in XML in the wiring
				// direction client-to-server. 
				Object object = itemList;
				// An empty list on the marshalling path skips this block and leaves an empty 200
				// body.
				if (itemList.size() == 1) {
					object = itemList.iterator().next();
				}
				MarshallerType marshallerType = getMarshallerType(mimeType);
				Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(marshallerType);
				marshaller.marshalObjectToOutputStream(object, oStream, charset.toCharset());
			}
		} catch (Exception ex) {
            String msg = NLS.bind(Messages.getServerString("BaseCrudSerializer.ErrorMarshallingItem"),
  			                      loc,
                                  new Object[] { ex.getMessage()});
            _logger.debug(msg);
            ServerHttpUtil.sendError(response, ServerHttpUtil.toHttpStatusCode(ex), msg);
            return;
		}
		
		oStream.flush();
		oStream.close();
	}

    @Override
    public void serializeError(HttpServletRequest request,
                               HttpServletResponse response,
                               Throwable ex,
                               Integer status)
            throws IOException {
        // Error output is delegated entirely to ServerHttpUtil with the repository URI given to
        // the constructor. Unlike the other methods, this one does not validate its arguments.
        ServerHttpUtil.serializeError(request, response, _repoUri, ex, status);
    }


    private MarshallerType getMarshallerType(HttpUtil.MediaType mimeType) {
        if (mimeType == null) {
            throw new IllegalArgumentException("mimeType must not be null");
        }
		MarshallerType marshallerType = null;
		
		if (mimeType == MediaType.JSON || mimeType == MediaType.TEXT_PLAIN) {
			marshallerType = MarshallerType.JSON_LITERAL;
		} 
		else if (mimeType == MediaType.XML || mimeType == MediaType.TEXT || mimeType == MediaType.ANY) {
			marshallerType = MarshallerType.EOBJECT_LITERAL;
		} 
		else {
			throw new IllegalArgumentException(String.format("MimeType '%s' not supported", mimeType));
		}

		return marshallerType;
	}
}
