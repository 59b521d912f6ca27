package com.ibm.team.integration.core.common.http;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;

import com.ibm.team.integration.core.common.json.JSONObject;

/**
 * Reads the JSON bodies of HTTP responses.
 */
public final class JSONEntity {

	private JSONEntity() {
	}

	/**
	 * Reads the body of the response as a JSON object, in the charset that its content type names
	 * (UTF-8 when it names none). The body is consumed.
	 *
	 * @return the JSON object of the body, or null when the response has no body
	 * @throws IOException if the body cannot be read or is no JSON object
	 */
	public static JSONObject getJSONObject(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return null;
		}
		Charset charset = null;
		ContentType contentType = ContentType.get(entity);
		if (contentType != null) {
			charset = contentType.getCharset();
		}
		String text = EntityUtils.toString(entity, charset != null ? charset : StandardCharsets.UTF_8);
		return JSONObject.parse(new StringReader(text));
	}
}
