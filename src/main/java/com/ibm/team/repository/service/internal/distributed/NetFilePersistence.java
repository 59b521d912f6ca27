/*
 * Keeps named maps of String keys to byte arrays in memory and persists each map as its own
 * gzip-compressed, Java-serialized file under a configured directory. A properties file in that
 * directory maps each map id to a random UUID file name; it is loaded on activate and rewritten
 * whenever an id is assigned or removed. Updates and key deletions load the map lazily, from its
 * file or empty, change it in memory, then rewrite the whole map file. activate must run before
 * any other call, because the in-memory store and the id mapping are created there, and deactivate
 * drops both.
 */
package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.eclipse.core.runtime.IStatus;

public class NetFilePersistence extends AbstractService implements IDistributedPersistenceLayer {
    public static final String LOCATION_PROPERTY = "netFilePersistence.location";
    private static final String MAPID_PROPERTIES = "mapId.properties";

    private JazzLog log = JazzLog.getLog(NetFilePersistence.class);

    /**
     * Resolved and validated on first use, then cached for the life of the instance.
     */
    private File baseDirectory = null;
    /**
     * Map id to file name inside baseDirectory, mirrored on disk in mapId.properties.
     */
    private Properties mapIdToFilename = null;
    /**
     * Map id to the live map that callers change; it is filled lazily by getMap.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, byte[]>> inMemoryStorage = null;

    @Override
    public void activate() {
        inMemoryStorage = new ConcurrentHashMap<String, ConcurrentHashMap<String, byte[]>>();
        try {
            File propertiesFile = new File(getBaseDirectory(), MAPID_PROPERTIES);
            mapIdToFilename = read(propertiesFile, Properties.class);
        } catch (FileNotFoundException e) {
            // No properties file yet means no map has ever been stored, so start with an empty
            // mapping.
            mapIdToFilename = new Properties();
        } catch (IOException | ClassNotFoundException e) {
            // malformed file?
            mapIdToFilename = new Properties();
            // Also reached when getBaseDirectory rejects the configured location, since that
            // failure is an IOException; FileNotFoundException is a subclass, so its catch above
            // must come first.
            log.fatal("Could not load mapId.properties file.", e);
        }
    }

    @Override
    public void deactivate() {
        inMemoryStorage = null;
        mapIdToFilename = null;
    }

    /**
     * Throws IOException carrying the validator's message when the location is invalid; the field
     * then stays null, so a later call validates again.
     */
    private File getBaseDirectory() throws IOException {
        if (baseDirectory == null) {
            String path = this.getStringConfigProperty(LOCATION_PROPERTY);
            IStatus status = NetFilePersistenceValidator.validateLocation(path);
            if (!status.isOK()) {
                throw new IOException(status.getMessage());
            }
            baseDirectory = NetFilePersistenceValidator.getFile(path);
        }
        return baseDirectory;
    }

    private File getMapIdFile() throws IOException {
        return new File(getBaseDirectory(), MAPID_PROPERTIES);
    }

    /** Returns the File used to persist the map identified by mapId. */
    private File getFile(String mapId) throws IOException {
        if (mapId == null) {
            throw new IllegalArgumentException("The mapId cannot be null"); //$NON-NLS-1$
        }
        return new File(getBaseDirectory(), getFilename(mapId));
    }

    /**
     * Assigns a random UUID on first use, redrawing until it is not already taken, and writes the
     * mapping to disk at once so the same id finds the same file after a restart.
     */
    private String getFilename(String mapId) throws IOException {
        String fileName = mapIdToFilename.getProperty(mapId);

        if (fileName == null) {
            do {
                fileName = UUID.randomUUID().toString();
            } while (mapIdToFilename.containsValue(fileName));
            mapIdToFilename.setProperty(mapId, fileName);
            write(getMapIdFile(), mapIdToFilename);
        }
        return fileName;
    }

    /**
     * When two threads miss the cache for the same id at once, putIfAbsent makes both use the
     * instance stored first; the other thread's restored copy is dropped.
     */
    private ConcurrentHashMap getMap(String mapId) throws TeamRepositoryException {
        ConcurrentHashMap map = inMemoryStorage.get(mapId);

        if (map == null) {
            ConcurrentHashMap newMap = restoreMap(mapId);

            if (newMap == null) {
                newMap = new ConcurrentHashMap();
            }
            ConcurrentHashMap oldMap = inMemoryStorage.putIfAbsent(mapId, newMap);

            map = (oldMap == null) ? newMap : oldMap;
        }
        return map;
    }

    /**
     * Rewrites the whole map into its file, replacing the previous contents; the cost grows with
     * map size on every single update.
     */
    protected void backupMap(ConcurrentHashMap map, String mapId) throws TeamRepositoryException {
        try {
            File file = getFile(mapId);
            write(file, map);
        } catch (IOException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }
    }

    @Override
    public ConcurrentHashMap restoreMap(String mapId) throws TeamRepositoryException {
        try {
            File file = getFile(mapId);

            if (!file.exists()) {
                return null;
            }
            return read(file, ConcurrentHashMap.class);
        } catch (Exception e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }
    }

    @Override
    public void updateMapValue(String mapId, String key, byte[] value) throws TeamRepositoryException {
        ConcurrentHashMap map = getMap(mapId);
        // ConcurrentHashMap rejects null keys and values with NullPointerException.
        map.put(key, value);
        backupMap(map, mapId);
    }

    @Override
    public void deleteMapKey(String mapId, String key) throws TeamRepositoryException {
        // A null key is skipped because ConcurrentHashMap.remove(null) would throw
        // NullPointerException.
        if (key == null) {
            return;
        }
        ConcurrentHashMap map = getMap(mapId);
        map.remove(key);
        backupMap(map, mapId);
    }

    @Override
    public void deleteMap(String mapId) throws TeamRepositoryException {
        try {
            // getFile may assign a name here for an unknown id; that entry is removed again below
            // and the mapping rewritten.
            File file = getFile(mapId);

            if (file.exists()) {
                delete(file);
            }
            inMemoryStorage.remove(mapId);
            mapIdToFilename.remove(mapId);
            write(getMapIdFile(), mapIdToFilename);
        } catch (IOException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }
    }

    @Override
    public void deleteAllMaps() throws TeamRepositoryException {
        try {
            File file = getBaseDirectory();

            if (file.exists()) {
                delete(file);
            }

            inMemoryStorage.clear();
            mapIdToFilename.clear();
        } catch (IOException e) {
            throw TeamRepositoryExceptionHelper.wrapException(e);
        }
    }

    @Override
    public ConcurrentHashMap<String, ConcurrentHashMap<String, byte[]>> exportMaps() throws TeamRepositoryException {
        File mapDirectory = null;
        try {
            mapDirectory = getBaseDirectory();
        } catch (IOException e) {
            return null;
        }
        if (mapDirectory != null && mapDirectory.exists()) {
            File[] list = mapDirectory.listFiles();

            if (list == null) {
                return null;
            }

            ConcurrentHashMap<String, ConcurrentHashMap<String, byte[]>> allMaps = new ConcurrentHashMap<String, ConcurrentHashMap<String, byte[]>>();
            Enumeration<Object> e = mapIdToFilename.keys();

            while (e.hasMoreElements()) {
                String mapId = (String) e.nextElement();
                ConcurrentHashMap<String, byte[]> map = restoreMap(mapId);

                if (map != null) {
                    allMaps.put(mapId, map);
                }
            }

            return allMaps;
        }
        return null;
    }

    @Override
    public void importMaps(ConcurrentHashMap<String, ConcurrentHashMap<String, byte[]>> maps) throws TeamRepositoryException {
        deleteAllMaps();

        Iterator<Map.Entry<String, ConcurrentHashMap<String, byte[]>>> i = maps.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, ConcurrentHashMap<String, byte[]>> e = i.next();
            backupMap(e.getValue(), e.getKey());
        }
    }

    /**
     * Deletes children before their directory, since File.delete fails on a non-empty directory;
     * the first failure throws and leaves the rest in place.
     */
    private void delete(File file) throws IOException {
        if (file.isDirectory()) {
            File[] list = file.listFiles();
            if (list != null) {
                for (File child : list) {
                    delete(child);
                }
            }
        }
        if (!file.delete()) {
            throw new IOException(MessageFormat.format("Can not delete file {0}.", file)); //$NON-NLS-1$
        }
    }

    /**
     * Creates a new empty file replacing any existing file with such name.
     */
    private void createNewFile(File file) throws IOException {
        // Holds the cause when a step throws; when createNewFile just returns false, the final
        // exception has no cause.
        Exception e = null;
        try {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    throw new IOException(MessageFormat.format("Can not create directory {0}.", parent)); //$NON-NLS-1$
                }
            }
            if (file.exists()) {
                delete(file);
            }
            if (file.createNewFile()) {
                return;
            }
        } catch (IOException ex) {
            e = ex;
        }
        throw new IOException(MessageFormat.format("Can not create file {0}.", file), e); //$NON-NLS-1$
    }

    /**
     * Returns null when the stored object is not an instance of clazz, e.g. a non-Properties
     * object in mapId.properties.
     */
    public <T> T read(File file, Class<T> clazz) throws FileNotFoundException, IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(file)));

        Object result = in.readObject();
        in.close();
        // Check that it is the instance of the specified class
        boolean assignable = clazz.isAssignableFrom(result.getClass());

        if (assignable) {
            // Cast to the specified class
            @SuppressWarnings("unchecked")
            T t = (T) result;
            return t;
        }
        return null;
    }

    public void write(File file, Object content) throws FileNotFoundException, IOException {
        // Removes any old file and creates missing parent directories before the stream opens.
        createNewFile(file);
        ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)));

        out.writeObject(content);
        out.close();
    }

}
