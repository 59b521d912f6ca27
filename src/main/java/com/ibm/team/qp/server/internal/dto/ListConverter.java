/*
 * Converts lists to and from JSON arrays element by element, delegating each element to the
 * wrapped converter and keeping list order in both directions.
 */
package com.ibm.team.qp.server.internal.dto;

import com.ibm.team.json.IJSONSerializable;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ListConverter<K> extends AbstractConverter implements IJSONConverter<List<K>> {

    /**
     * The element converter, used for every item in both directions.
     */
    private IJSONConverter<K> fConverter;
    
    public ListConverter(IJSONConverter<K> converter) {
        fConverter = converter;
    }
    
    @Override
    public IJSONSerializable toJSON(List<K> values) {
        JSONArray items = new JSONArray();
        // values must be non-null, since iterating null throws. An empty list yields an empty
        // array.
        for (K c : values) {
            items.add(fConverter.toJSON(c));
        }
        return items;
    }

    @Override
    public List<K> fromJSON(Object json) throws ConversionException {
        // Anything other than a JSONArray, including null, is rejected before any element is
        // converted.
        if (!(json instanceof JSONArray)) {
            throw new ConversionException(Messages.getString("ListConverter.CONVERTER_ERROR_DATA_NOT_JSON_ARRAY"));
        }
        JSONArray items = (JSONArray) json;
        List<K> result = new ArrayList<K>(items.size());
        for (Object o : items) {
            result.add(fConverter.fromJSON((JSONObject) o));
        }
        return result;
    }

}
