package com.ibm.team.jfs.app.resource.entity;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jis.lqe.resource.InputProcessingFailedException;
import com.ibm.team.json.IJSONSerializable;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * The application framework's JSON entity. Content types, charset checks and the conversion
 * between JSON and RDF models are those of {@link com.ibm.team.jis.lqe.resource.JSONEntity};
 * this class adds the framework's JSON values ({@link com.ibm.team.json}): it is created from
 * them, and {@link #getJSON()} reads the body as them.
 */
public class JSONEntity extends com.ibm.team.jis.lqe.resource.JSONEntity {

	private final static String CHARSET_SUFFIX = ";charset=" + DEFAULT_CONTENT_CHARSET; //$NON-NLS-1$

	private final static String UNEXPECTED_TYPE = "The type \"{0}\" was encountered, rather than the expected type \"{1}\""; //$NON-NLS-1$

	/**
	 * Validates the wrapped entity's charset and Content-Type.
	 * 
	 * @param wrapped HttpEntity
	 * @throws IOException
	 */
	public JSONEntity(HttpEntity wrapped) throws IOException {
		super(wrapped);
	}

	/**
	 * Creates an entity from a JSON object or array, as application/json.
	 * 
	 * @param json JSON object or array
	 * @return JSONEntity
	 * @throws IOException
	 */
	public static JSONEntity createJSONEntity(IJSONSerializable json) throws IOException {
		return createJSONEntity(json, null);
	}

	/**
	 * Creates an entity from a JSON object or array.
	 * 
	 * @param json JSON object or array
	 * @param contentType content type, or null for application/json
	 * @return JSONEntity
	 * @throws IOException
	 */
	public static JSONEntity createJSONEntity(IJSONSerializable json, String contentType) throws IOException {
		if (json == null) {
			throw new IllegalArgumentException("JSON argument 'json' must not be null"); //$NON-NLS-1$
		}
		StringEntity entity = new StringEntity(json.toString(false), DEFAULT_CONTENT_CHARSET);
		if (contentType == null) {
			contentType = DEFAULT_CONTENT_TYPE;
		} else {
			validateContentType(contentType);
		}
		entity.setContentType(contentType + CHARSET_SUFFIX);
		return new JSONEntity(entity);
	}

	/**
	 * Creates an entity from an RDF model, in its JSON form.
	 * 
	 * @param model RDF model
	 * @return JSONEntity
	 * @throws IOException
	 */
	public static JSONEntity createJSONEntity(Model model) throws IOException {
		return new JSONEntity(com.ibm.team.jis.lqe.resource.JSONEntity.createJSONEntity(model));
	}

	/**
	 * Reads the body as the framework's JSON values.
	 * 
	 * @return a {@link JSONObject} or a {@link com.ibm.team.json.JSONArray}, or null when there
	 *         is no content
	 * @throws IOException when the body is no JSON object or array
	 */
	@Override
	public Object getJSON() throws IOException {
		InputStream is = getContent();
		if (is == null) {
			return null;
		}
		InputStreamReader reader = new InputStreamReader(is, DEFAULT_CONTENT_CHARSET);
		try {
			return JSONObject.parseAny(reader);
		} catch (IOException e) {
			throw new InputProcessingFailedException(e);
		} finally {
			reader.close();
		}
	}

	/**
	 * The typed reads ({@link #getJSONObject()}, {@link #getJSONArray()}) and {@link #getModel()}
	 * keep the values of the class this one extends.
	 */
	@Override
	protected Object getJSON(Class forType) throws IOException {
		Object json = super.getJSON();
		if (json == null) {
			return null;
		}
		if (!forType.isInstance(json)) {
			throw new IOException(MessageFormat.format(UNEXPECTED_TYPE, json.getClass(), forType));
		}
		return json;
	}
}
