package com.ibm.team.rmm.client.common.util;

import com.ibm.team.rmm.client.common.StringUtils;
import com.ibm.team.vvc.shared.common.json.JSONParser;
import com.ibm.team.vvc.shared.common.json.JSONSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * Utility for HttpClient-relative operations
 */
public final class HttpUtils {

    /**
     * Serializes the content to JSON text and sends it as a UTF-8 string entity.
     */
    public static <T> HttpEntity createEntity(T entityContent) throws IOException {
        StringWriter writer = new StringWriter();
        JSONSerializer.serialize(writer, entityContent);
        return new StringEntity(writer.toString(), "UTF-8");
    }

    /**
     * Retrieve object from entity after json deserialization.
     * Resource is closed after method execution
     */
    public static <T> T retrieveObjectFromEntity(HttpEntity entity, Class<T> resultClass)
            throws IOException, JSONParser.JSONParserException {
        InputStream stream = null;
        try {
            stream = entity.getContent();
            // The whole body is read into a string before parsing. The cast throws
            // ClassCastException if the parsed value is not a resultClass.
            Object obj = new JSONParser().ParseJSONText(StringUtils.isToString(stream));
            return resultClass.cast(obj);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }
}
