/*
 * Parses JSON from strings or HTTP response bodies with Jackson and turns objects back into JSON
 * text. Each parser comes from one shared JsonFactory, which is created on first use.
 * parseJson(HttpResponse) first reads the body through HttpUtils.entityToString, so a missing or
 * blank body is passed on as null. The readValue methods that take a response read the entity's
 * content stream directly and let checked exceptions propagate. The readValue methods that take a
 * string, and writeValue, wrap every Jackson or IO failure in the unchecked VvcRuntimeException.
 */
package com.ibm.team.vvc.sdk.core.models.internal;

import com.ibm.team.vvc.sdk.core.http.internal.HttpUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class JsonUtils {

	/**
	 * Holds no value until getJsonFactory first runs; after that the same factory serves every
	 * parser.
	 */
	private static JsonFactory Factory = null;
	
	/**
	 * Being synchronized stops concurrent first callers from each creating and storing a separate
	 * factory.
	 */
	private static synchronized JsonFactory getJsonFactory() {
		if (Factory == null)
			Factory = new JsonFactory();
		return Factory;
	}

	public static JsonNode parseJson(String json) throws JsonParseException, IOException {
		JsonParser jp = getJsonFactory().createJsonParser(json);
		if (jp == null) return null;
		// A new ObjectMapper is built on every call; only the factory is shared.
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readTree(jp);
	}
	
	/**
	 * Parse the response entity as json and return the tree
	 */
	public static JsonNode parseJson(HttpResponse response) throws JsonParseException, IOException {
		// entityToString returns null for a null response, a missing entity or a body that is
		// blank after trimming, and that null goes straight to parseJson(String).
		return parseJson(HttpUtils.entityToString(response));
	}
	
	/**
	 * Read in the value of the HttpResponse
	 */
	public static <T> T readValue(HttpResponse response, Class<T> valueType)
							throws JsonParseException, IllegalStateException, IOException {
		// A null response, or one without an entity, yields null rather than an exception.
		if (response == null) return null;
		HttpEntity entity = response.getEntity();
		if (entity == null) return null;
		// The body is parsed straight from the content stream, without the trimming or blank check
		// that parseJson(HttpResponse) gets from entityToString.
		JsonParser jp = getJsonFactory().createJsonParser(entity.getContent());
		if (jp == null) return null;
		return new ObjectMapper().readValue(jp, valueType);
	}
	
	/**
	 * Read in the value of the HttpResponse
	 */
	public static <T> T readValue(HttpResponse response, TypeReference<T> valueTypeRef) 
								throws JsonParseException, IllegalStateException, IOException {
		if (response == null) return null;
		HttpEntity entity = response.getEntity();
		if (entity == null) return null;
		JsonParser jp = getJsonFactory().createJsonParser(entity.getContent());
		if (jp == null) return null;
		return new ObjectMapper().readValue(jp, valueTypeRef);
	}
	
	/**
	 * Read in the value of the string
	 */
	public static <T> T readValue(String string, TypeReference<T> valueTypeRef) {
		try {
			// Each of Jackson's checked exceptions is caught separately but wrapped the same way,
			// so callers only need to handle VvcRuntimeException.
			return new ObjectMapper().readValue(string, valueTypeRef);
		} catch (JsonParseException e) {
			throw new VvcRuntimeException(e);
		} catch (JsonMappingException e) {
			throw new VvcRuntimeException(e);
		} catch (IOException e) {
			throw new VvcRuntimeException(e);
		}
	}
	
	/**
	 * Read in the value of the string
	 */
	public static <T> T readValue(String string, Class<T> valueType) {
		try {
			return new ObjectMapper().readValue(string, valueType);
		} catch (JsonParseException e) {
			throw new VvcRuntimeException(e);
		} catch (JsonMappingException e) {
			throw new VvcRuntimeException(e);
		} catch (IOException e) {
			throw new VvcRuntimeException(e);
		}	
	}

	/**
	 * Returns the JSON text of obj; any generation, mapping or IO failure surfaces as
	 * VvcRuntimeException.
	 */
	public static String writeValue(Object obj) {
		try {
			return new ObjectMapper().writeValueAsString(obj);
		} catch (JsonGenerationException e) {
			throw new VvcRuntimeException(e);
		} catch (JsonMappingException e) {
			throw new VvcRuntimeException(e);
		} catch (IOException e) {
			throw new VvcRuntimeException(e);
		}
	}

}
