package com.ibm.team.qp.server.internal.dto;

import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;

/**
 * Base class for converters.
 */
public abstract class AbstractConverter {
    /**
     * Extracts a field of the given type from a JSON Object.
     * 
     * @param json
     *            JSON Object.
     * @param field
     *            Field name.
     */
    @SuppressWarnings("unchecked")
    protected <T> T getField(JSONObject json, String field, Class<T> type) throws ConversionException {
        // A missing field reads as null, and isInstance is false for null, so a missing field and
        // a field of the wrong type both raise the same ConversionException.
        Object object = json.get(field);
        if (type.isInstance(object)) {
            return (T) object;
        }
        throw new ConversionException(NLS.bind(Messages.getString("AbstractConverter.BAD_REQUEST_MISSING_FIELD"), field, //$NON-NLS-1$
                new Object[] { json.toString() }));
    }

    /**
     * Extracts a field of the given type from a JSON Object, or null if the field is absent.
     * 
     * @param json
     *            JSON Object.
     * @param field
     *            Field name.
     */
    @SuppressWarnings("unchecked")
    protected <T> T getFieldOrNull(JSONObject json, String field, Class<T> type) throws ConversionException {
        Object object = json.get(field);
        // Here a missing key and an explicit null are treated alike and give null. Only a present
        // value of another type is rejected.
        if (object == null) {
            return null;
        }
        if (type.isInstance(object)) {
            return (T) object;
        }
        throw new ConversionException(NLS.bind(Messages.getString("AbstractConverter.BAD_REQUEST_INCORRECT_TYPE_FOR_FIELD"), field, //$NON-NLS-1$
                new Object[] { json.toString() }));
    }
}
