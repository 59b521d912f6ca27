/*
 * Checks the persistence location property: a non-blank path, made absolute, must be an existing
 * readable and writable directory, or a path that does not exist yet whose nearest existing
 * ancestor is readable and writable. Results are keyed by the location property, and the fast flag
 * and services map do not change them.
 */
package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.repository.service.AbstractConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NetFilePersistenceValidator extends AbstractConfigurationPropertyValidator {
    private static final String PLUGIN_ID = "com.ibm.team.repository.service";
    private static final String NLS_EMPTY_VALUE = "NetFilePersistenceValidator.EmptyValue";
    private static final String NLS_NOT_A_DIRECTORY = "NetFilePersistenceValidator.NonDirectory";
    private static final String NLS_INVALID_LOCATION = "NetFilePersistenceValidator.InvalidLocation";
    private static final String NLS_READ_ERROR = "NetFilePersistenceValidator.ReadError";
    private static final String NLS_WRITE_ERROR = "NetFilePersistenceValidator.WriteError";

    @Override
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
        Map<String, IStatus> results = new HashMap<String, IStatus>();

        results.put(NetFilePersistence.LOCATION_PROPERTY, validateLocation((String) properties.get(NetFilePersistence.LOCATION_PROPERTY)));

        return results;
    }

    @Override
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast, Map<String, Object> services) {
        return validateProperties(properties, fast);
    }

    /**
     * A relative path is resolved against the current working directory.
     */
    public static File getFile(String location) {
        return Paths.get(location).toAbsolutePath().toFile();
    }

    public static IStatus validateLocation(String location) {
        if (location.trim().isEmpty()) {
            return error(NLS_EMPTY_VALUE);
        }

        File dir = getFile(location);

        /*
         * If the directory exists then it must be a directory. If it does not exist then one or more of its ancestors must be directories.
         */
        if (dir.exists() && !dir.isDirectory()) {
            return error(NLS_NOT_A_DIRECTORY);
        }

        // Walks up until some path exists, e.g. for /data/maps/a with only /data present it checks
        // /data's read and write access and returns OK.
        do {
            if (dir.exists()) {
                // In this case the dir must be a directory.
                if (!dir.canRead()) {
                    return error(NLS_READ_ERROR, dir);
                }
                if (!dir.canWrite()) {
                    return error(NLS_WRITE_ERROR, dir);
                }
                return Status.OK_STATUS;
            }
            dir = dir.getParentFile();
        } while (dir != null);

        // Reached only when no ancestor exists, not even a root.
        return error(NLS_INVALID_LOCATION);
    }

    /**
     * Builds an ERROR status whose text is the localized message filled with args.
     */
    private static IStatus error(String nls_message, Object... args) {
        return new Status(IStatus.ERROR, PLUGIN_ID, Messages.getServerString(nls_message, args));
    }
}
