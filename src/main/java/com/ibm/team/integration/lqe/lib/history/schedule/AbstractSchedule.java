package com.ibm.team.integration.lqe.lib.history.schedule;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * General superclass for schedule implementations
 */
public abstract class AbstractSchedule implements ISchedule {

    private final boolean enabled;
    
    private static final String ENABLED = "enabled"; //$NON-NLS-1$

    /**
     * Constructor for a new instance from a JSON representation
     * @param json	JSON representation
     * @throws JSONException
     */
    public AbstractSchedule(JSONObject json) throws JSONException {
        // A missing "enabled" key gives a disabled schedule, so older or partial JSON still loads.
        this.enabled = getBoolean(json, ENABLED, false);
    }
    
    /**
     * Constructor for a new instance
     * @param enabled	true, if this schedule is enabled
     */
    public AbstractSchedule(boolean enabled) {
        this.enabled = enabled;
    }
    
    @Override
    public boolean enabled() {
        return this.enabled;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ENABLED, this.enabled);
        // ScheduleFactory reads this key to pick the subclass, so getType() must return the value
        // it checks.
        json.put("scheduleType", getType()); //$NON-NLS-1$
        // Subclass fields are written after the common ones, so a subclass reusing "enabled" or
        // "scheduleType" would overwrite them.
        toJson(json);
        return json;
    }
    
    protected abstract void toJson(JSONObject json) throws JSONException;
    
    protected abstract String getType();

    /**
     * Returns an Integer from a JSON object. Integer values stored as strings are parsed.
     * @param json	JSON object
     * @param key	key of the value
     * @param defaultValue	value returned if the key is missing
     * @return the integer value, or the default value
     */
    protected static Integer getInteger(JSONObject json, String key, Integer defaultValue)
    	throws JSONException {
        try {
        	// Accepts numbers or numeric strings, so 7 and "7" both give 7.
        	if(!json.containsKey(key)) return defaultValue;
            return json.get(key) instanceof String
                ? Integer.parseInt((String) json.get(key))
                : json.getInt(key);
        } catch (NumberFormatException e) {
            // The parse message quotes the input text, so it is HTML-escaped before it goes into
            // the JSONException.
            throw new JSONException(StringEscapeUtils.escapeHtml(e.getMessage()));
        }
    }
    

    /**
     * Returns a Boolean from a JSON object.
     * @param json	JSON object
     * @param key	key of the value
     * @param defaultValue	value returned if the key is missing
     * @return the boolean value, or the default value
     */
    protected static Boolean getBoolean(JSONObject json, String key, Boolean defaultValue) throws JSONException {
        if(json.containsKey(key)) return json.getBoolean(key);
        return defaultValue;
    }
}
