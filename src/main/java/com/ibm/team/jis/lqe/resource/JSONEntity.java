package com.ibm.team.jis.lqe.resource;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jis.lqe.http.error.HttpUnsupportedMediaTypeException;
import com.ibm.team.jis.lqe.resource.json.DeserializationException;
import com.ibm.team.jis.lqe.resource.json.IJSONSerializable;
import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.resource.json.SerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * A wrapped HttpEntity representing a JSON serialized content.<br>
 * Provides utility methods to parse JSON into JSONObject, JSONArray, 
 * and native JSON data types (boolean, number, numberf, string, or null)
 */
public class JSONEntity extends HttpEntityWrapper {
	/** Default content type */
	public final static String DEFAULT_CONTENT_TYPE = "application/json";
	/** Default content charset */
	public final static String DEFAULT_CONTENT_CHARSET = "UTF-8";
	
	/** Supported content charsets */
	public final static String SUPPORTED_CONTENT_CHARSETS[] = {
			"UTF-8"
	};
	
	/** Supported content types */
	public final static String SUPPORTED_CONTENT_TYPES[] = {
		"application/json",
		"application/jsonrequest",
		"application/javascript",
		"text/json",
		"text/plain",
	};
	
	/** Supported media ranges */
	public final static ArrayList<MediaRange> SUPPORTED_MEDIA_RANGES;
	static {
		// These list the same types as SUPPORTED_CONTENT_TYPES, all with the same 0.9 value; a
		// type added or removed in one list must change in both.
		SUPPORTED_MEDIA_RANGES = new ArrayList<MediaRange>();
		SUPPORTED_MEDIA_RANGES.add(new MediaRange("application/json", null, 0.9f, null));
		SUPPORTED_MEDIA_RANGES.add(new MediaRange("application/jsonrequest", null, 0.9f, null));
		SUPPORTED_MEDIA_RANGES.add(new MediaRange("application/javascript", null, 0.9f, null));
		SUPPORTED_MEDIA_RANGES.add(new MediaRange("text/json", null, 0.9f, null));
		SUPPORTED_MEDIA_RANGES.add(new MediaRange("text/plain", null, 0.9f, null));
	}
	
	/** Content type append for charsets */
	private final static String CHARSET_SUFFIX = ";charset=" + DEFAULT_CONTENT_CHARSET;
	
	/**
	 * Validate wrapped HttpEntity Content-Type.
	 * 
	 * @param wrapped HttpEntity
	 * @throws IOException
	 */
	public JSONEntity(HttpEntity wrapped) throws IOException {
		// Non-repeatable entities are buffered in memory so getJSON, getJSONObject and getModel
		// can each read the content again. Without this, a second read of a streamed body would
		// find nothing.
		super(wrapped == null 
				? null
				: wrapped.isRepeatable()
				? wrapped
				: new BufferedHttpEntity(wrapped));
		
		// A missing charset parameter is accepted, and the body is still read as UTF-8. Any other
		// charset is rejected with InputProcessingFailedException before the Content-Type is
		// checked.
		String charset = EntityUtils.getContentCharSet(wrapped);
		if (charset != null && !DEFAULT_CONTENT_CHARSET.equalsIgnoreCase(charset)) {
			throw new InputProcessingFailedException("JSONEntity charset must be " + DEFAULT_CONTENT_CHARSET);
		}

		// Check Content-Type
		validateContentType(getContentType().getValue());
	}
	
	/**
	 * Validate contentType string.
	 * 
	 * @param contentType content type
	 * @throws IOException
	 */
	public static void validateContentType(String contentType) throws IOException {
		// Unsupported types raise HttpUnsupportedMediaTypeException, unlike charset and parse
		// failures, which raise InputProcessingFailedException.
		if (!JSONEntity.isValidContentType(contentType)) {
			throw new HttpUnsupportedMediaTypeException("Unsupported JSONEntity Content-Type: " + contentType);
		}
	}
	
	/**
	 * Check if contentType is valid.
	 * 
	 * @param contentType content type
	 * @return boolean
	 */
	public static boolean isValidContentType(String contentType)  {
		// One match is enough, so the order of SUPPORTED_CONTENT_TYPES does not change the result.
		for (String supportedContentType : SUPPORTED_CONTENT_TYPES) {
			if (HttpParseUtil.isMimeTypeMatchesContentType(contentType, supportedContentType, null)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Create wrapper JSONEntity from JSONObject.
	 * 
	 * @param json JSONObject
	 * @return JSONEntity
	 * @throws IOException
	 */
	public static JSONEntity createJSONEntity(IJSONSerializable json) throws IOException {
		return JSONEntity.createJSONEntity(json, null);
	}
	
	/**
	 * Create wrapper JSONEntity from JSONObject.
	 * 
	 * @param json JSONObject
	 * @param contentType content type
	 * @return JSONEntity
	 * @throws IOException
	 */
	public static JSONEntity createJSONEntity(IJSONSerializable json, String contentType) throws IOException {
		if (json == null) {
			throw new IllegalArgumentException("JSONObject argument 'json' must not be null");
		}
		// The body is always encoded as UTF-8, matching the suffix added below.
		StringEntity entity = new StringEntity(json.toString(), DEFAULT_CONTENT_CHARSET);
		if (contentType == null) {
			contentType = DEFAULT_CONTENT_TYPE;
		} else {
			// A caller's type is validated before use. A null type falls back to application/json
			// without a check.
			validateContentType(contentType);
		}
		// The charset suffix lets the constructor's charset check pass and tells readers to decode
		// as UTF-8. For example, "text/json" is sent as "text/json;charset=UTF-8".
		entity.setContentType(contentType + CHARSET_SUFFIX);
		return new JSONEntity(entity);
	}
	

	/**
	 * Create wrapper JSONEntity from a Rdf Model.
	 * 
	 * @param model Rdf Model
	 * @return JSONEntity
	 * @throws IOException
	 */
	public static JSONEntity createJSONEntity(Model model) throws IOException {
		if (model == null) {
			throw new IllegalArgumentException("Model argument 'model' must not be null");
		}
		StringBuilder sb = new StringBuilder();
        JsonRdfEmitter jsonEmitter = new JsonRdfEmitter();
        // The emitter produces text in sb, so the result is always labelled application/json in
        // UTF-8.
        jsonEmitter.write(model, sb);
		StringEntity entity = new StringEntity(sb.toString(), DEFAULT_CONTENT_CHARSET);
		entity.setContentType(DEFAULT_CONTENT_TYPE + CHARSET_SUFFIX);
		return new JSONEntity(entity);
	}
	
	/**
	 * Parse JSONEntity from {@link HttpMessage}.
	 * 
	 * @param message HttpMessage
	 * @return JSONEntity
	 * @throws IOException
	 */
	public static JSONEntity getJSONEntity(HttpMessage message) throws IOException {
		if (message == null) {
			throw new IllegalArgumentException("HttpMessage argument 'message' must not be null");
		}
		
		// Enclosing requests are tested before responses. A message that is neither, or has no
		// entity, yields null rather than an exception.
		if (message instanceof HttpEntityEnclosingRequest) {
			HttpEntity entity = ((HttpEntityEnclosingRequest) message).getEntity();
			if (entity != null) {
				return new JSONEntity(entity);
			}
		} else if (message instanceof HttpResponse) {
			HttpEntity entity = ((HttpResponse) message).getEntity();
			if (entity != null) {
				return new JSONEntity(entity);
			}
		}
		return null;
	}
	
	/**
	 * Parse JSONEntity from {@link HttpResponse}.
	 * 
	 * @param response HttpResponse
	 * @return JSONEntity
	 * @throws IOException
	 */
	public static JSONEntity getJSONEntity(HttpResponse response) throws IOException {
		if (response == null) {
			throw new IllegalArgumentException("HttpResponse argument 'response' must not be null");
		}
		
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			return new JSONEntity(entity);
		}
		return null;
	}
	
	/**
	 * Parse JSONEntity from {@link HttpRequest}.
	 * 
	 * @param request HttpRequest
	 * @return JSONEntity
	 * @throws IOException
	 */
	public static JSONEntity getJSONEntity(HttpRequest request) throws IOException {
		if (request == null) {
			throw new IllegalArgumentException("HttpRequest argument 'request' must not be null");
		}
		
		// Requests that cannot carry a body always yield null.
		if (request instanceof HttpEntityEnclosingRequest) {
			HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
			if (entity != null) {
				return new JSONEntity(entity);
			}
		}
		return null;
	}
	
	/**
	 * Get JSON data as a JSON data type (boolean, number, numberf, string, or null), 
	 * or null if contained in the {@link HttpMessage}.
	 * 
	 * @param message HttpMessage
	 * @return Object - JSON data type (boolean, number, numberf, string, or null), or null
	 * @throws IOException
	 */
	public static Object getJSON(HttpMessage message) throws IOException {
		JSONEntity jsonEntity = getJSONEntity(message);
		if (jsonEntity != null) {
			return jsonEntity.getJSON();
		}
		return null;
	}
	
	/**
	 * Get JSON data as a JSON data type (boolean, number, numberf, string, or null), 
	 * or null if contained in the {@link HttpResponse}.
	 * 
	 * @param response HttpResponse
	 * @return Object - JSON data type (boolean, number, numberf, string, or null), or null
	 * @throws IOException
	 */
	public static Object getJSON(HttpResponse response) throws IOException {
		JSONEntity jsonEntity = getJSONEntity(response);
		if (jsonEntity != null) {
			return jsonEntity.getJSON();
		}
		return null;
	}
	
	/**
	 * Get JSON instance as a JSON data type (boolean, number, numberf, string, or null), 
	 * or null if contained in the {@link HttpRequest}.
	 * 
	 * @param request HttpRequest
	 * @return Object - JSON data type (boolean, number, numberf, string, or null), or null
	 * @throws IOException
	 */
	public static Object getJSON(HttpRequest request) throws IOException {
		JSONEntity jsonEntity = getJSONEntity(request);
		if (jsonEntity != null) {
			return jsonEntity.getJSON();
		}
		return null;
	}
	
	/**
	 * Get JSON data as a JSON data type (boolean, number, numberf, string, or null), 
	 * or null if contained in the {@link HttpMessage}.
	 * 
	 * @param message HttpMessage
	 * @param forType JSON instance required
	 * @return Object - JSON data type (boolean, number, numberf, string, or null), or null
	 * @throws IOException
	 */
	public static Object getJSON(HttpMessage message, Class forType) throws IOException {
		// An absent body returns null; only a value of the wrong class throws. For example, an
		// array where JSONObject is wanted reports both class names in the message.
		Object json = getJSON(message);
		if (json == null) {
			return null;
		}
		if (!forType.isInstance(json)) {
			String msg = MessageFormat.format(UNEXPECTED_TYPE, json.getClass(), forType);
			throw new IOException(msg);
		}
		return json;
	}
	
	/**
	 * Get JSON data as a JSON data type (boolean, number, numberf, string, or null), 
	 * or null if contained in the {@link HttpResponse}.
	 * 
	 * @param response HttpResponse
	 * @param forType JSON instance required
	 * @return Object - JSON data type (boolean, number, numberf, string, or null), or null
	 * @throws IOException
	 */
	public static Object getJSON(HttpResponse response, Class forType) throws IOException {
		Object json = getJSON(response);
		if (json == null) {
			return null;
		}
		if (!forType.isInstance(json)) {
			String msg = MessageFormat.format(UNEXPECTED_TYPE, json.getClass(), forType);
			throw new IOException(msg);
		}
		return json;
	}
	
	/**
	 * Get JSON instance as a JSON data type (boolean, number, numberf, string, or null), 
	 * or null if contained in the {@link HttpRequest}.
	 * 
	 * @param request HttpRequest
	 * @param forType JSON instance required
	 * @return Object - JSON data type (boolean, number, numberf, string, or null), or null
	 * @throws IOException
	 */
	public static Object getJSON(HttpRequest request, Class forType) throws IOException {
		Object json = getJSON(request);
		if (json == null) {
			return null;
		}
		if (!forType.isInstance(json)) {
			String msg = MessageFormat.format(UNEXPECTED_TYPE, json.getClass(), forType);
			throw new IOException(msg);
		}
		return json;
	}
	
	/**
	 * Get JSONObject if contained in the {@link HttpMessage}.
	 * 
	 * @param message HttpMessage
	 * @return JSONObject, or null
	 * @throws IOException
	 */
	public static JSONObject getJSONObject(HttpMessage message) throws IOException {
		return (JSONObject) getJSON(message, JSONObject.class);
	}
	
	/**
	 * Get JSONObject if contained in the {@link HttpResponse}.
	 * 
	 * @param response HttpResponse
	 * @return JSONObject, or null
	 * @throws IOException
	 */
	public static JSONObject getJSONObject(HttpResponse response) throws IOException {
		return (JSONObject) getJSON(response, JSONObject.class);
	}
	
	/**
	 * Get JSONObject if contained in the {@link HttpRequest}.
	 * 
	 * @param request HttpRequest
	 * @return JSONObject, or null
	 * @throws IOException
	 */
	public static JSONObject getJSONObject(HttpRequest request) throws IOException {
		return (JSONObject) getJSON(request, JSONObject.class);
	}
	
	/**
	 * Get JSONArray if contained in the {@link HttpMessage}.
	 * 
	 * @param message HttpMessage
	 * @return JSONArray, or null
	 * @throws IOException
	 */
	public static JSONArray getJSONArray(HttpMessage message) throws IOException {
		return (JSONArray) getJSON(message, JSONArray.class);
	}
	
	/**
	 * Get JSONArray if contained in the {@link HttpResponse}.
	 * 
	 * @param response HttpResponse
	 * @return JSONArray, or null
	 * @throws IOException
	 */
	public static JSONArray getJSONArray(HttpResponse response) throws IOException {
		return (JSONArray) getJSON(response, JSONArray.class);
	}
	
	/**
	 * Get JSONArray if contained in the {@link HttpRequest}.
	 * 
	 * @param request HttpRequest
	 * @return JSONArray, or null
	 * @throws IOException
	 */
	public static JSONArray getJSONArray(HttpRequest request) throws IOException {
		return (JSONArray) getJSON(request, JSONArray.class);
	}

	
	/** Message for a JSON value of an unexpected type */
	private final static String UNEXPECTED_TYPE = "The type \"{0}\" was encountered, rather than the expected type \"{1}\"";

	
	/**
	 * Get JSONObject, or null.
	 * 
	 * @return JSONObject, or null
	 * @throws IOException
	 */
	public JSONObject getJSONObject() throws IOException {
		return (JSONObject) getJSON(JSONObject.class);
	}
	
	
	/**
	 * Get JSONArray, or null.
	 * 
	 * @return JSONArray, or null
	 * @throws IOException
	 */
	public JSONArray getJSONArray() throws IOException {
		return (JSONArray) getJSON(JSONArray.class);
	}

	
	/**
	 * This applies the same rule as the static getJSON overloads, but to this entity's own
	 * content.
	 */
	protected Object getJSON(Class forType) throws IOException {
		Object json = getJSON();
		if (json == null) {
			return null;
		}
		if (!forType.isInstance(json)) {
			String msg = MessageFormat.format(UNEXPECTED_TYPE, json.getClass(), forType);
			throw new IOException(msg);
		}
		return json;
	}
	

	/**
	 * Get JSON entity.
	 * 
	 * @return JSON data type (boolean, number, numberf, string, or null), or null
	 * @throws IOException
	 */
	public Object getJSON() throws IOException {
        // A null content stream yields null. Closing the reader in finally also closes the stream,
        // so each call reads from a fresh one. parseAny may return any JSON value, not only an
        // object or array.
        Object json = null;
        InputStreamReader reader = null;
        try {
    		InputStream is = getContent();
    		if (is == null) {
    			return null;
    		}
    		reader = new InputStreamReader(is, DEFAULT_CONTENT_CHARSET);
    		json = JSONObject.parseAny(reader);
		} catch (DeserializationException e) {
			// Parse and serialization failures are rethrown as InputProcessingFailedException, so
			// callers only need to handle IOException.
			throw new InputProcessingFailedException(e);
		} catch (SerializationException e) {
			throw new InputProcessingFailedException(e);
		} finally {
			if (reader != null) {
				reader.close();
			}
		}

		return json;
	}
	
	/**
	 * Create Rdf Model from a JSONEntity contained in an HttpMessage.
	 * @param message HttpMessage
	 * @return Rdf Model
	 * @throws IOException
	 */
	public static Model getModel(HttpMessage message) throws IOException {
		JSONEntity jsonEntity = getJSONEntity(message);
		if (jsonEntity != null) {
			return jsonEntity.getModel();
		}
		return null;
	}
	
	/**
	 * Create Rdf Model from a JSONEntity contained in an HttpResponse.
	 * @param response HttpResponse
	 * @return Rdf Model
	 * @throws IOException
	 */
	public static Model getModel(HttpResponse response) throws IOException {
		JSONEntity jsonEntity = getJSONEntity(response);
		if (jsonEntity != null) {
			return jsonEntity.getModel();
		}
		return null;
	}
	
	/**
	 * Create Rdf Model from a JSONEntity contained in an HttpRequest.
	 * @param request HttpRequest
	 * @return Rdf Model
	 * @throws IOException
	 */
	public static Model getModel(HttpRequest request) throws IOException {
		JSONEntity jsonEntity = getJSONEntity(request);
		if (jsonEntity != null) {
			return jsonEntity.getModel();
		}
		return null;
	}
	
	/**
	 * Create Rdf Model from a JSONEntity.
	 * @return Rdf Model
	 * @throws IOException
	 */
	public Model getModel() throws IOException {
		// Only a top-level object can become a model. An array raises IOException. A null content
		// stream gives a null object, which the parser rejects with IllegalArgumentException.
		JSONObject json = getJSONObject();
		JsonRdfParser parser = new JsonRdfParser();
		return parser.parse(json);
	}
	
}
