package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Holds the settings of one data partition and round-trips them through UTF-8 JSON bytes. Only the
 * field constructor requires name and tdbLocation.
 */
public class DataPartitionConfig implements IDataPartitionConfig{

    private String name;
    private String tdbLocation;
    private String textIndexLocation;
    private String askFilter;
    private String constructTransformer;
    private Boolean includeVocabularies;

    public static final String NAME = "name"; //$NON-NLS-1$
    public static final String TDB_LOCATION = "tdbLocation"; //$NON-NLS-1$
    public static final String TEXT_INDEX_LOCATION = "textIndexLocation"; //$NON-NLS-1$
    public static final String ASK_FILTER = "askFilter"; //$NON-NLS-1$
    public static final String CONSTRUCT_TRANSFORMER = "constructTransformer"; //$NON-NLS-1$
    public static final String INCLUDE_VOCABULARIES = "includeVocabularies"; //$NON-NLS-1$
    /**
     * Keys accepted by validateJSON. A new field needs its key added here and also in toBytes and
     * the byte constructor, or it will be rejected or lost.
     */
    private static final List<String> allowedKeys = Arrays.asList(NAME, TDB_LOCATION, TEXT_INDEX_LOCATION, ASK_FILTER, CONSTRUCT_TRANSFORMER, INCLUDE_VOCABULARIES);

    /**
     * Constructor
     * @param name The name of the data partition
     * @param tdbLocation The TDB file location (required)
     * @param textIndexLocation Location of the text index (optional)
     * @param askFilter filter uri to apply to ask queries
     * @param constructTransformer filter uri to apply to construct queries
     * @param includeVocabularies if vocabularies should be included
     *
     */
    public DataPartitionConfig(String name, String tdbLocation, String textIndexLocation, String askFilter, String constructTransformer, Boolean includeVocabularies){
        // Only null is rejected, so an empty name or tdbLocation is still accepted.
        if (name == null){
            throw new IllegalArgumentException("name must not be null");
        }
        if (tdbLocation ==null){
            throw new IllegalArgumentException("tdbLocation must not be null");
        }
        this.name = name;
        this.tdbLocation = tdbLocation;
        this.textIndexLocation = textIndexLocation;
        this.askFilter = askFilter;
        this.constructTransformer = constructTransformer;
        this.includeVocabularies = includeVocabularies;
    }

    /**
     * Constructor
     * @param bytes serialized representation of an IDataPartitionConfig object
     * @throws JSONException
     */
    public DataPartitionConfig(byte[] bytes) throws JSONException{
    	// Unlike the field constructor, this one does not require name or tdbLocation to be
    	// present in the stored JSON.
    	if(bytes == null){
    		throw new IllegalArgumentException("serialized must not be null"); //$NON-NLS-1$
    	}

        // Reads the form that toBytes writes: a JSON object whose keys are the constants above.
        JSONObject json = new JSONObject(new ByteArrayInputStream(bytes));
        name = ConfigUtil.getString(json, NAME, null);
        tdbLocation = ConfigUtil.getString(json, TDB_LOCATION, null);
        textIndexLocation = ConfigUtil.getString(json, TEXT_INDEX_LOCATION, null);
        askFilter = ConfigUtil.getString(json, ASK_FILTER, null);
        constructTransformer = ConfigUtil.getString(json, CONSTRUCT_TRANSFORMER, null);
        includeVocabularies = ConfigUtil.getBoolean(json, INCLUDE_VOCABULARIES, false);
    }

    /**
     * Returns a serialized representation of this IDataPartitionConfig object.
     * @throws JSONException
     */
    public byte[] toBytes() throws JSONException{
    	// The keys written here must match those read by the byte constructor, or a round trip
    	// drops values.
    	JSONObject json = new JSONObject();
        ConfigUtil.put(json, NAME, name, null);
        ConfigUtil.put(json, TDB_LOCATION, tdbLocation, null);
        ConfigUtil.put(json, TEXT_INDEX_LOCATION, textIndexLocation, null);
        ConfigUtil.put(json, ASK_FILTER, askFilter, null);
        ConfigUtil.put(json, CONSTRUCT_TRANSFORMER, constructTransformer, null);
        ConfigUtil.put(json, INCLUDE_VOCABULARIES, includeVocabularies, false);
        // The charset is given explicitly so the bytes do not depend on the platform default.
        return json.toString().getBytes(Consts.UTF_8);
    }

    @Override
    public String getName(){
        return name;
    }

    @Override
    public String getTdbLocation() {
        return tdbLocation;
    }

    @Override
    public String getTextIndexLocation() {
        return textIndexLocation;
    }

    @Override
    public String getAskFilter() {
        return askFilter;
    }

    @Override
    public String getConstructTransformer() {
        return constructTransformer;
    }

    /**
     * Returns a Boolean that can be null when set that way, so callers that unbox it must handle
     * null.
     */
    @Override
    public Boolean includeVocabularies() {
        return includeVocabularies;
    }

    /**
     * The setters do no null checks, so they can clear fields the field constructor requires.
     */
    public void setName(String value){
        name = value;
    }

    public void setTdbLocation(String value){
        tdbLocation = value;
    }

    public void setTextIndexLocation(String value){
        textIndexLocation = value;
    }

    public void setAskFilter(String value){
        askFilter = value;
    }

    public void setConstructTransformer(String value){
        constructTransformer = value;
    }

    public void setIncludeVocabularies(Boolean value){
        includeVocabularies = value;
    }

    /**
     * Validates the JSON format for this configuration POJO
     *
     * @param json configuration JSON
     * @param checkMandatory true if mandatory keys should be checked, else false
     * @throws JSONException if a parsing error occurs
     */
    public static void validateJSON(JSONObject json, boolean checkMandatory) throws JSONException {
        // NAME and TDB_LOCATION are required below even when checkMandatory is false.
        ConfigUtil.validateJSONKeys(json, allowedKeys, checkMandatory);
        // This checks only that the key is present, so a present key with an empty value passes.
        if(!json.containsKey(DataPartitionConfig.NAME)){
        	throw new JSONException(MessageFormat.format(Messages.getServerString("JSONKey.empty"), DataPartitionConfig.NAME)); //$NON-NLS-1$
        }
        if(!json.containsKey(DataPartitionConfig.TDB_LOCATION)){
        	throw new JSONException(MessageFormat.format(Messages.getServerString("JSONKey.empty"),DataPartitionConfig.TDB_LOCATION)); //$NON-NLS-1$
        }
    }
}
