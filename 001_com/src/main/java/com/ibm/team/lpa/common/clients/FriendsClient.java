/*
 * Keeps one shared instance that reads and writes an RDF/XML friends file in the context's
 * location. getFriendsConfig reloads the file only when its modification time is later than the
 * last load or update. updateFriendsConfig overwrites the file and moves that timestamp forward.
 * instance(context) must run once before instance() returns anything but null.
 */
package com.ibm.team.lpa.common.clients;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.ConfigUtil;
import unnamed.FriendsConfig;
import unnamed.IAppStaticContext;

public class FriendsClient {

    private static final String FRIENDS_FILENAME = "friends.rdf";
    private static FriendsClient instance;
    private IAppStaticContext fContext;
    /**
     * Milliseconds since the epoch, starting at 0, so the first getFriendsConfig call loads any
     * existing file with a positive modification time.
     */
    private long lastUpdated;
    private File fFriendsFile;

    private FriendsClient(IAppStaticContext context) {
        fContext = context;

        fFriendsFile = new File(context.getLocationToUse() + "/" + FRIENDS_FILENAME);
    }

    public static FriendsClient instance() {
        return instance;
    }
    
    public static FriendsClient instance(IAppStaticContext context) {
        // The first call fixes the context; later calls ignore their argument and return the same
        // instance.
        return (instance == null) ? instance = new FriendsClient(context) : instance;
    }

    public FriendsConfig loadFriendsConfig() throws IOException {
        // A missing file is created empty and null is returned rather than a parsed configuration.
        if (!fFriendsFile.exists()) {
            fFriendsFile.createNewFile();
            return null;
        } else {
            InputStream is = new FileInputStream(fFriendsFile);
            return FriendsConfig.newInstance(is, ConfigUtil.RDF_XML);
        }

    }
    
    public FriendsConfig getFriendsConfig() throws IOException {
        FriendsConfig config = null;
        // Reload only when the file changed since the last load or update
        if (lastUpdated < fFriendsFile.lastModified()) {
            config = loadFriendsConfig();
            lastUpdated = System.currentTimeMillis();
        }
        
        return config;
    }
    
    public FriendsConfig updateFriendsConfig(InputStream newFriendsStream) throws IOException {
        // Passing false truncates the file, so the new content replaces the old content instead of
        // being appended.
        FileOutputStream fos = new FileOutputStream(fFriendsFile, false);
        ConfigUtil.copy(newFriendsStream, fos);
        // Setting the timestamp after the write keeps this write from making getFriendsConfig
        // reload.
        lastUpdated = System.currentTimeMillis();
        // Parses from the file rather than the argument stream, because the copy has already
        // consumed that stream.
        return FriendsConfig.newInstance(new FileInputStream(fFriendsFile), ConfigUtil.RDF_XML);
    }
}
