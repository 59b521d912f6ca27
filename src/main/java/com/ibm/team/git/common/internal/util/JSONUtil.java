/*
 * Helpers over two JSON libraries. The repository JSON classes pull error messages out of response
 * text and build or write a default repository configuration. The Juno serializer and strict
 * parser turn GitRepositoryDescriptorConfig beans into strings and back. Most failures come back
 * as null rather than as exceptions.
 */
package com.ibm.team.git.common.internal.util;

import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.team.git.common.GitRepositoryDescriptorConfig;
import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

public class JSONUtil {
	private static String ErrorMessage = "errorMessage"; //$NON-NLS-1$
	
	/**
	 * Any exception in parsing or extraction is swallowed and yields null, including the
	 * NullPointerException that a null jStr causes.
	 */
	public static String getErrorMessage(String jStr){
		String message = null;
		try{
			Object o = JSONObject.parseAny((new StringReader(jStr)));
			message = JSONUtil.getErrorMessage(o);
		}
		catch(Exception e){ }
		return message;
	}
	
	/**
	 * Dispatches on the exact class of the value. An array joins the messages of its object and
	 * nested-array elements, each followed by a newline. An object yields its errorMessage entry,
	 * and any other valid value yields its toString. For [{"errorMessage":"a"},{}] the result is
	 * "a\n"; an array with no messages gives "" rather than null.
	 */
	private static String getErrorMessage(Object possiblyJSON){
		String message = null;
		if (com.ibm.team.repository.common.json.JSONObject.isValidObject(possiblyJSON)){
			if(com.ibm.team.repository.common.json.JSONArray.class == possiblyJSON.getClass()){
				JSONArray jArray = (JSONArray)possiblyJSON;
				StringBuilder messageBuffer = new StringBuilder();
				for (Object json : jArray){
					if(json instanceof com.ibm.team.repository.common.json.JSONObject){
						String msg = getErrorMessage((JSONObject)json);
						if(null != msg){
							messageBuffer.append(msg);
							messageBuffer.append('\n'); // this might be wrong for various OSes
						}
					}
					else if(com.ibm.team.repository.common.json.JSONArray.class == json.getClass()){
						String msg = getErrorMessage(json);
						if(null != msg){
							messageBuffer.append(msg);
							messageBuffer.append('\n'); // this might be wrong for various OSes
						}
					}
				} // end loop
				message = messageBuffer.toString();
			}
			else if(com.ibm.team.repository.common.json.JSONObject.class == possiblyJSON.getClass()){
				JSONObject jObj = (JSONObject)possiblyJSON;
				message = getErrorMessage(jObj);
			}
			else{
				message = possiblyJSON.toString();
			}
		}
		return message;
	}
	
	/**
	 * A non-string errorMessage value throws ClassCastException, which the public method turns
	 * into null.
	 */
	private static String getErrorMessage(JSONObject jsonObject){
		if(jsonObject.containsKey(ErrorMessage)){
			return (String)jsonObject.get(ErrorMessage);
		}
		return null;
	}
	
	/**
	 * A null or invalid object gives null rather than an exception.
	 */
	public static String convertToString(JSONObject jsonObj) throws IOException {
		String sJSONObj = null;
		
		if (jsonObj != null && com.ibm.team.repository.common.json.JSONObject.isValidObject(jsonObj)) {
			StringWriter sw = new StringWriter();
			jsonObj.serialize(sw);
			sJSONObj = sw.toString();
		}
		
		return sJSONObj;
	}
	
	/**
	 * The flag is stored as the string "true" or "false", and a null URL format becomes an empty
	 * string. The user-branch namespace and the nested credential user id and password all start
	 * empty.
	 */
	public static com.ibm.team.repository.common.json.JSONObject createPreferenceJson(
			boolean useRepositoryProcessAreaForUnmappedRefs, String commitUrlFormat)
	{
		com.ibm.team.repository.common.json.JSONObject defaultConfigData = new JSONObject();
		defaultConfigData.put(IGitRepositoryDescriptor.CONFIG_KEY_USE_REPOSITORY_PROCESS_AREA_FOR_UNMAPPED_REFS, new Boolean(useRepositoryProcessAreaForUnmappedRefs).toString().toLowerCase());
		defaultConfigData.put(IGitRepositoryDescriptor.CONFIG_KEY_COMMIT_URL_FORMAT, commitUrlFormat != null ? commitUrlFormat : "");
		defaultConfigData.put(IGitRepositoryDescriptor.CONFIG_KEY_USER_BRANCHES_NAMESPACE, ""); //$NON-NLS-1$
		com.ibm.team.repository.common.json.JSONObject gitServerCreds = new JSONObject();
		gitServerCreds.put(IGitRepositoryDescriptor.CONFIG_KEY_GIT_SERVER_CREDENTIALS_USER_ID, ""); //$NON-NLS-1$
		gitServerCreds.put(IGitRepositoryDescriptor.CONFIG_KEY_GIT_SERVER_CREDENTIALS_ENCRYPTED_PASSWORD, ""); //$NON-NLS-1$
		defaultConfigData.put(IGitRepositoryDescriptor.CONFIG_KEY_GIT_SERVER_CREDENTIALS, gitServerCreds);
		return defaultConfigData;
	}
	
	public static String serializeRepositoryDescriptorConfig(GitRepositoryDescriptorConfig configData) {
		return JSONUtil.serialize(configData);
	}
	
	/**
	 * Any serializer exception yields null.
	 */
	public static String serialize(Object o) {
		try {
			return JsonSerializer.DEFAULT.serialize(o);
		} catch(Exception e) {
			return null;
		}
	}
	
	public static GitRepositoryDescriptorConfig parseRepositoryDescriptorConfig(String sConfigData){
		return parse(sConfigData, GitRepositoryDescriptorConfig.class);
	}

	/**
	 * Only ParseException is absorbed, leaving null; other runtime exceptions from the parser
	 * propagate.
	 */
	public static<T> T parse(String sObj, Class<T> resultCls){
		T obj = null;
		try{
			obj = JsonParser.DEFAULT_STRICT.parse(sObj, resultCls);
		}
		catch(ParseException e){
			// swallow this
		}
		return obj;
	}

}
