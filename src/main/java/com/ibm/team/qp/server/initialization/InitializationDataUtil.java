package com.ibm.team.qp.server.initialization;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

public class InitializationDataUtil {

    /**
     * Add the message of an error to the "error" array property of the json object.
     * 
     * This routine installs an "error" property on the json object.  That is its a well known return
     * that is an array of string values.
     * 
     * @param json The json object that is being initialized.
     * @param error Exception or any Throwable object.
     * @return the same json object.
     */
    public static JSONObject addError(JSONObject json, Throwable error) {
        // A null error throws NullPointerException. A Throwable without a message passes null on
        // as the error string.
        return addError(json, error.getMessage());
    }

    /**
     * A less fancy version of the same.  If you do not have an exception but just a simple error
     * message use this routine.
     * 
     * @param json The json object that is being initialized.
     * @param error The error message.
     * @return the same json object.
     */
    public static JSONObject addError(JSONObject json, String error) {
        // The array is created on first use, so repeated calls collect every message in call
        // order.
        if (!json.containsKey("error")) {
            json.put("error", new JSONArray());
        }
        Object values;
        // An existing non-array "error" is rejected rather than overwritten. An "error" key mapped
        // to null also fails this check.
        if (! ((values = json.get("error")) instanceof JSONArray)) throw new IllegalArgumentException("Object cannot have an error property which is not an array");
        ((JSONArray)values).add(error);
        return json;
    }
}
