/*
 * Keeps the admin properties in memory, backed by admin.properties in the context's location,
 * through one shared instance. The first access loads the file if it exists, overlays server
 * credentials from LpaAdminConsoleClient, and saves the merged set back to the file. The setters
 * put fixed keys into a Properties object supplied by the caller, which writeLpaProperties then
 * saves. Neither path updates the cached copy.
 */
package com.ibm.team.lpa.common.clients;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import unnamed.ConfigUtil;
import unnamed.HttpParams;
import unnamed.IAppStaticContext;

public class LpaPropertiesClient {

    /**
     * Null until loadLpaProperties runs; after that it holds the merged file and credential
     * values.
     */
    private Properties fProps;
    private static LpaPropertiesClient instance;
    private File fPropsFile;

    private IAppStaticContext fContext;

    private HttpParams fParams;
    
    private static final String LPA_PROPERTIES_FILENAME = "admin.properties";
    
    private static final String JTS_DISCOVERY_URL = "com.ibm.team.lpa.app.jtsDiscoveryUrl";

    /**
     * These keys and the two around them are only written by the setters below and are never read
     * in this class.
     */
    private static final String STORAGE_AREA_LABEL = "com.ibm.team.jfs.app.context.storage.area.label";
    private static final String STORAGE_AREA_NAME = "com.ibm.team.jfs.app.context.storage.area.name";
    private static final String JFS_ROOTSERVICES_URL = "com.ibm.team.jfs.app.context.jfs.rootservices.url";

    private static final String FRONTSIDE_URL = "com.ibm.team.jfs.app.context.frontside.url";
    

    private LpaPropertiesClient(IAppStaticContext context, HttpParams params) {
        fContext = context;
        fParams = params;
        fPropsFile = new File(context.getLocationToUse() + "/" + LPA_PROPERTIES_FILENAME);

    }

    public static LpaPropertiesClient instance() {
        return instance;

    }

    /**
     * The first call fixes the context and params; later calls ignore their arguments.
     */
    public static LpaPropertiesClient instance(IAppStaticContext context, HttpParams params) {
        return (instance == null) ? instance = new LpaPropertiesClient(context, params)
                : instance;
    }

    public Properties getLpaProperties() throws FileNotFoundException, IOException {
        // Loads only once; later calls return the cached object even if the file changes, unless
        // loadLpaProperties is called directly.
        if (fProps == null) {
            loadLpaProperties();
        }
        return fProps;
    }

    public void loadLpaProperties() throws FileNotFoundException, IOException {
        // Credentials are fetched again on every load, not cached between calls.
        Properties defaultProperties = LpaAdminConsoleClient.getLpaServerCredentials(fContext, fParams);
        
        
        Properties loadedProperties;
        if (fPropsFile.exists()) {
            loadedProperties = fProps = ConfigUtil.loadPropertiesFromFile(fPropsFile);

        } else {
            loadedProperties = new Properties();
            
        }
        
        // Credentials are applied after the file, so they win on shared keys: a file value X=a and
        // a credential value X=b leave X=b.
        loadedProperties.putAll(defaultProperties);
        this.fProps = loadedProperties;
        
        // Writes the merged set back to the same file, which creates it on the first run.
        fProps.store(new FileOutputStream(fPropsFile), "Updated LpaServer Credentials");

    }

    public void writeLpaProperties(Properties props) throws FileNotFoundException,
            IOException {
        // Saves the argument as given; fProps is not updated, so getLpaProperties keeps returning
        // the earlier cached copy.
        ConfigUtil.writePropertiesToFile(props, fPropsFile);
    }
    
    public void setFrontsideUrl(Properties props, String frontsideUrl) {
        // A null URL throws NullPointerException, because Properties is a Hashtable; the same
        // holds for every setter below.
        props.put(FRONTSIDE_URL, frontsideUrl);
    }
    
    public void setJfsRootServices(Properties props, String rootServicesUrl) {
        props.put(JFS_ROOTSERVICES_URL, rootServicesUrl);
    }

    public void setJtsDiscoveryUrl(Properties props, String discoveryUrl) {
        props.put(JTS_DISCOVERY_URL, discoveryUrl);
    }

    public void setStorageAreaName(Properties props, String storageName) {
        props.put(STORAGE_AREA_NAME, storageName);
    }

    public void setStorageAreaLabel(Properties props, String storageLabel) {
        props.put(STORAGE_AREA_LABEL, storageLabel);
    }


}
