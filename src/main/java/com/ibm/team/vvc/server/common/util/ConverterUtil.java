/*
 * Static helpers that convert HTTP request bodies, response bodies and raw streams into bytes,
 * text, RDF models, JSON values and XML-bound Java objects, and that turn RDF models back into
 * JSON text. The HTTP overloads first get the entity stream through toInputStream, which throws
 * when there is no entity, and then delegate to the InputStream overloads. Stream-to-RDF
 * conversion picks a reader language from rdfContentTypeToLanguageMap. IO and parse failures are
 * mostly rethrown as ServerRuntimeException. One BindingFactory is built when the class loads and
 * is shared by every XML conversion.
 */
package com.ibm.team.vvc.server.common.util;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.arp.JenaReader;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFReader;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.jfs.app.resource.format.JsonRdfEmitter;
import com.ibm.team.jfs.app.resource.format.JsonRdfParser;
import com.ibm.team.jfs.app.xml.binding.BindingFactory;
import com.ibm.team.json.DeserializationException;
import com.ibm.team.json.JSONObject;
import com.ibm.team.json.SerializationException;
import com.ibm.team.vvc.server.common.bundle.Messages;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

public final class ConverterUtil {
	
	private static final ServerLog LOG = ServerLog.getLog(ConverterUtil.class);

	/**
	 * Assigned once in the static block below and reused by every toXmlToJava call.
	 */
	private static final BindingFactory bindingFactory;
	
	static
	{
		try
		{
			bindingFactory = new BindingFactory();
		}
		catch (ParserConfigurationException e)
		{
			LOG.error(e,"Error occurred while initializing binding factory.");
			// Throwing from a static initializer makes class initialization fail, so ConverterUtil
			// cannot be used if the factory cannot be built.
			throw new ServerRuntimeException(e);
		}
	}

	/**
	 * Returned by toByteArray for a null stream; every such caller gets this same array instance,
	 * so it must not be written to.
	 */
	public static final byte[] NO_BYTES = new byte[0];

	public static final Map<String,String> rdfContentTypeToLanguageMap;
	static
	{
		// Case-insensitive ordering lets a lookup match regardless of letter case, so TEXT/TURTLE
		// finds TURTLE.
		Map<String,String> map = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		map.put("application/rdf+xml", "RDF/XML-ABBREV");
		map.put("application/ntriples", "N-TRIPLE");
		map.put("application/x-turtle", "TURTLE");
		map.put("text/turtle","TURTLE");
		map.put("text/n3", "N3");
		// Wrapped as unmodifiable so callers cannot change this shared public map.
		rdfContentTypeToLanguageMap = Collections.unmodifiableMap(map);
	}

	public static byte[] toByteArray(InputStream is) throws ServerRuntimeException {
		try {
			if (is == null) {
				return NO_BYTES;
			}
			// Copies in 1024-byte chunks until read returns -1; a read that returns 0 bytes just
			// loops again.
			byte buf[] = new byte[1024];
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			for (;;) {
				int count = is.read(buf, 0, buf.length);
				if (count < 0) {
					break;
				}
				out.write(buf, 0, count);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new ServerRuntimeException(e);
		}
	}	
	
	public static String toString(HttpResponse response) throws ServerRuntimeException {
		HttpEntity entity;
		try {
			// A null response, or one without an entity, yields an empty string rather than the
			// exception that toInputStream throws.
			if (response == null || (entity = response.getEntity()) == null) {
				return "";
			}
			return EntityUtils.toString(entity);
		} catch (IllegalStateException e) {
			throw new ServerRuntimeException(e);
		} catch (IOException e) {
			throw new ServerRuntimeException(e);
		}
	}

	public static String toString(InputStream is) throws ServerRuntimeException {
		try {
			if (is == null) {
				return "";
			}
			// Decodes as UTF-8 line by line and appends a newline to each line, so CR LF endings
			// become LF; trim then removes leading and trailing whitespace, including the final
			// newline.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			StringBuilder sb = new StringBuilder();
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line);
					sb.append('\n');
				}
			} finally {
				// Closes the caller's stream even when reading fails.
				is.close();
			}
			return sb.toString().trim();
		} catch (IOException e) {
			throw new ServerRuntimeException(e);
		}
	}


	public static Model toRdf(HttpResponse response) throws ServerRuntimeException {
		try {
			return RDFEntity.getModel(response);
		} catch (IOException e) {
			throw new ServerRuntimeException(e);
		}
	}

	public static Model toRdf(HttpRequest request) throws ServerRuntimeException {
		try {
			return RDFEntity.getModel(request);
		} catch (IOException e) {
			throw new ServerRuntimeException(e);
		}
	}
	
	public static Model toRdf(InputStream inputStream, String baseUri, String contentType) throws ServerRuntimeException {
		// A null stream yields null rather than an empty model.
		if (inputStream == null) {
			return null;
		}
		Model model = ModelFactory.createDefaultModel();
		//No Content-Type default n-triples
		if(contentType == null) {
			// With no content type, the body is read as N-Triples.
			contentType = "application/ntriples";
		} else {
			MediaRange[] mediaRanges = MediaRange.parse(contentType);
			if (mediaRanges.length == 0) {
				throw new IllegalStateException("Wrapped entity has no content-type");
			}
			// Only the first parsed media range is used, and its type is the key looked up in the
			// map below.
			contentType = mediaRanges[0].getType();
		}		
		String lang = rdfContentTypeToLanguageMap.get(contentType);
		// Any type missing from the map, such as application/json, fails with
		// IllegalStateException rather than ServerRuntimeException.
		if (lang == null) {
			throw new IllegalStateException("no RDF language for content-type "
					+ contentType);
		}
		RDFReader reader = model.getReader(lang);
		// Only a JenaReader gets this property, which suppresses the warning about resolving
		// relative URIs when baseUri is empty or null.
		if (reader instanceof JenaReader) {
			reader.setProperty("WARN_RESOLVING_URI_AGAINST_EMPTY_BASE", "EM_IGNORE");
		}
		reader.read(model, inputStream, baseUri);
		return model;
	}
	
	public static Object toJson(HttpResponse response) throws ServerRuntimeException {
		// toInputStream throws when the response has no entity, so the stream overload never gets
		// null from this path.
		return toJson(toInputStream(response));
	}
	public static Object toJson(HttpRequest request) throws ServerRuntimeException {
		return toJson(toInputStream(request));
	}
	/**
	 * Returns whatever JSONObject.parseAny yields, typed as Object; a null stream yields null
	 * instead of throwing.
	 */
	public static Object toJson(InputStream inputStream) {
		InputStreamReader reader = null;
		try {
			if (inputStream == null) {
				return null;
			}
			reader = new InputStreamReader(inputStream, "UTF-8");
			Object json = JSONObject.parseAny(reader);		
			return json;
		} catch (DeserializationException e) {
			throw new ServerRuntimeException(e);
		} catch (SerializationException e) {
			throw new ServerRuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new ServerRuntimeException(e);
		} catch (IOException e) {
			throw new ServerRuntimeException(e);
		} finally {
			// Closing the reader also closes the caller's stream; a failure to close is only
			// logged, so it cannot replace the parse result or a parse exception.
			if (reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					LOG.error(e, "Error occurred while serializing.");
				}
			}
		}	
	}

	public static <T> T toXmlToJava(HttpResponse response, Class<T> xmlInterface) throws ServerRuntimeException {
		try {
			return toXmlToJava(toInputStream(response), xmlInterface);
		} catch (IllegalStateException e) {
			throw new ServerRuntimeException(e);
		}
	}
	public static <T> T toXmlToJava(InputStream inputStream, Class<T> xmlInterface) throws ServerRuntimeException
	{
		try
		{
			return bindingFactory.createBinding(xmlInterface, inputStream);
		}
		catch (IllegalStateException e)
		{
			throw new ServerRuntimeException(e);
		}
		catch (IOException e)
		{
			throw new ServerRuntimeException(e);
		}
		catch (SAXException e)
		{
			throw new ServerRuntimeException(e);
		}
	}

	public static InputStream toInputStream(HttpRequest request) throws ServerRuntimeException {
		// Only a BasicHttpEntityEnclosingRequest can supply a body here; any other request type, a
		// null request or a null entity ends in the RequestRequiresBody error.
		if (request instanceof BasicHttpEntityEnclosingRequest) {
			HttpEntity entity = ((BasicHttpEntityEnclosingRequest)request).getEntity();
			try {
				if (entity != null) {
					return entity.getContent();
				}
			} catch (IllegalStateException e) {
				throw new ServerRuntimeException(e);
			} catch (IOException e) {
				throw new ServerRuntimeException(e);
			}
		}
		throw new ServerRuntimeException(Messages.ConverterUtil_RequestRequiresBody);
	}
	
	public static InputStream toInputStream(HttpResponse response) {
		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				return entity.getContent();
			}
		} catch (IllegalStateException e) {
			throw new ServerRuntimeException(e);
		} catch (IOException e) {
			throw new ServerRuntimeException(e);
		}
		// Reached when the response has no entity.
		throw new ServerRuntimeException(Messages.ConverterUtil_ResponseRequiresBody);
	}

	public static String toJson(Iterable<Model> models) {
		// Joins the per-model JSON texts into one bracketed array, with a comma and newline
		// between elements; an empty iterable gives an opening bracket, two newlines and a closing
		// bracket.
		return  "[\n"+Joiner.on(",\n").join(toJsonList(models))+"\n]";
	}
	
	/**
	 * Serializes each element to its own Model, in iteration order, so the result has one Model
	 * per element.
	 */
	public static List<Model> toRdf(Iterable<?> serializables) {
		List<Model> res = Lists.newArrayList();
		for(Object serializable : serializables) {			
			res.add(RdfSerializer.serialize(serializable));
		}
		return res;
	}
	
	public static List<String> toJsonList(Iterable<Model> models) {
		List<String> res = Lists.newArrayList();
		for(Model model : models) {			
			res.add(toJson(model));
		}
		return res;
	}
	
	public static String toJson(Model rdfModel) throws ServerRuntimeException {
		// A new emitter is built on every call, so calls share no emitter state.
		JsonRdfEmitter emitter = new JsonRdfEmitter();
		StringBuilder sb = new StringBuilder();
		try {
			emitter.write(rdfModel, sb);
			return sb.toString();
		} catch (IOException e) {
			throw new ServerRuntimeException(e);
		}
	}
	
	public static Model toRdf(JSONObject json) {
		JsonRdfParser parser = new JsonRdfParser();
		Model model = parser.parse(json);		
		return model;
	}
	/**
	 * Traverses across a json tree starting from the root json object using specified path element list and into the sub-structure, if there is one.
	 * NOTE: The method does not support keys separated by '/', ie rdf:type/dc:title.
	 * @param jsonObject The root JSONObject of the json tree
	 * @param path List of keys to walk down to sub-json object
	 * @return An Object (JSONObject, or other json type, ie String) resulting from the traversal using keys, or null if there is no corresponding sub-json object.
	 */
	public static Object getJsonAttribute(Map<?, ?> jsonObject, List<?> path) {
		// obj stays null for an empty path, so the root map itself is never returned.
		Object obj = null;
		
		int length = path.size();
		if (length > 0){
			Map<?,?> map = jsonObject;
			
			int index = 0;
			while (true) {
				Object key = path.get(index);			
				obj = map.get(key);
				
				index += 1;
				// Stops after the last key or as soon as a value is not a Map: for path [a, b], a
				// missing a gives null, and an a that maps to a String returns that String without
				// looking up b.
				if ((index >= length) || !(obj instanceof Map))
					break;
				
				map = (Map<?, ?>) obj;
			}
		}
		
		return obj;
	}

}
