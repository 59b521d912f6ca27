package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IWebUIInitializer;

/*
 * ConfigPropertyInitializer loads configuration information into the client-accessible information parsing the configuration file
 * format* 
 * The configuration information is all stored in the same namespace as 
 * the service information, e.g.
 * 
 * depending on where an initialize method is implemented:
 * </ul>
 * <li>com.ibm.team.repository.service.web.helpuri=http://www.google.com
 * <li>com.ibm.team.workitem.web.helpuri=http://www.google.com
 * </ul>
 */
public class ConfigPropertyInitializer extends AbstractService implements IWebUIInitializer
{
    //Constant definition

	private static final String WEB_HELPURI = "web.helpuri"; //$NON-NLS-1$
	/**
	 * The same key is read by LogoutURIRenameConfigPropertyUpdater through this class's
	 * configuration, so the two must stay equal.
	 */
	private static final String WEB_LOGOUTURI = "web.logouturi"; //$NON-NLS-1$
	/**
	 * This must match SUPPRESSED_PAGES_KEY in ConfigPropertiesValidator, which checks this value
	 * as JSON.
	 */
	private static final String WEB_SUPPRESSED_PAGES = "web.suppressedPages"; //$NON-NLS-1$
    
    private void addProperty(JSONObject configProperties, String key) 
    {
        // The looked-up value is put as is, without trimming or checking.
        String value = getStringConfigProperty(key);
        addProperty(configProperties, key, value);
    }
    
    private void addProperty(JSONObject configProperties, String key, String value) 
    {
        String qualifiedKey = createQualifiedKey(key);
        configProperties.put(qualifiedKey, value);
    }
    
    /**
     * Prefixes the key with this service's component id. For a component id "a.b", the key
     * "web.helpuri" becomes "a.b.web.helpuri".
     */
    private String createQualifiedKey(String key) 
    {
        String componentId = getComponentId();
        String qualifiedKey = componentId + '.' + key;
        return qualifiedKey;
    }
    
	/**
	 * Always emits these three keys, each qualified by the component id.
	 */
	public JSONObject getInitializationData()
    {
        JSONObject configProperties = new JSONObject();
        
        addProperty(configProperties, WEB_HELPURI);
        addProperty(configProperties, WEB_LOGOUTURI);
        addProperty(configProperties, WEB_SUPPRESSED_PAGES);

        return configProperties;
    }
}
