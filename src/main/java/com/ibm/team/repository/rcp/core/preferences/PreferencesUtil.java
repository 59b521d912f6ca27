package com.ibm.team.repository.rcp.core.preferences;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * This class is for utility methods for manipulating {@link Preferences} objects.
 * 
 * 
 */
public class PreferencesUtil
{
    private final static String ATTR_STATUS_SEVERITY = "severity";
    private final static String ATTR_STATUS_MESSAGE = "message";

    /**
     * Returns the shared instance of Preferences that never contains anything.
     * 
     * @return the shared instance
     */
    public static Preferences getEmptyPreferences()
    {
        return EmptyPreferences.getInstance();
    }

    /**
     * Writes out a {@link Preferences} object to a stream for
     * later reading via {@link #readPreferences(FileInputStream, Preferences, IProgressMonitor)}.
     * 
     * @param outStream
     *            the stream to write out to.
     * @param toWrite
     *            the preferences to write out.
     * @param monitor
     *            for progress and cancellation.
     * @throws IOException
     *             if writing the preferences fail.
     * @throws BackingStoreException
     *             if reading the preferences fails.
     */
    public static void writePreference(OutputStream outStream, Preferences toWrite, IProgressMonitor monitor) throws IOException, BackingStoreException
    {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        Properties properties;
        properties = convertToProperties(toWrite, progress.newChild(50));
        properties.store(outStream, "");
    }

    /**
     * create a properties object that matches the input preferences.
     * 
     * @param toWrite
     *            the preferences to convert.
     * @param monitor
     *            for progress and cancellation.
     * @return the created property object.
     * @throws BackingStoreException
     *             if reading the preferences fails.
     */
    public static Properties convertToProperties(Preferences toWrite, IProgressMonitor monitor) throws BackingStoreException
    {
        Properties result;
        result = new Properties();
        // The empty root path keeps top-level keys free of any prefix, so a root key "k" is stored
        // as just "k".
        convertToProperties(result, toWrite, new Path(""), monitor);
        return result;
    }

    /**
     * Flattens one node into result. Each key is stored under its slash-joined path from the root,
     * so key "k" in child "b" of child "a" becomes "a/b/k". One unit of the 100 goes to this
     * node's keys and the other 99 are shared among the children.
     */
    private static void convertToProperties(Properties result, Preferences toWrite, IPath path, IProgressMonitor monitor) throws BackingStoreException
    {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        String[] children = toWrite.childrenNames();
        String[] keys = toWrite.keys();
        SubMonitor keyProgress = progress.newChild(1).setWorkRemaining(keys.length);
        for (int i = 0; i < keys.length; i++)
        {
            String next = keys[i];
            result.setProperty(path.append(next).toString(), toWrite.get(next, ""));
            keyProgress.worked(1);
        }
        SubMonitor loopProgress = progress.newChild(99).setWorkRemaining(children.length);
        for (int i = 0; i < children.length; i++)
        {
            String next = children[i];
            Preferences nextPrefs = toWrite.node(next);
            convertToProperties(result, nextPrefs, path.append(next), loopProgress.newChild(1));
        }
    }

    static Preferences getPreferencesFor(IConfigurationElement toConvert)
    {
        // Exposes the configuration element through the Preferences interface.
        return new StringStoreToPreferencesAdapter(new ConfigElementStore(toConvert));
    }

    /**
     * creates a new in-memory store.
     * @return the created store.
     */
    public static IEclipsePreferences createPreferences()
    {
        return new StringStoreToPreferencesAdapter(new WritableStore());
    }

    /**
     * Clear the node and remove its child nodes
     * 
     * @param toClear
     *            the node
     * @throws BackingStoreException
     *             if accessing the preferences fails.
     */
    public static void clearDescendants(Preferences toClear) throws BackingStoreException
    {
        // Removes this node's own keys and all of its children, but the node itself stays in the
        // tree.
        toClear.clear();
        String[] children = toClear.childrenNames();
        for (int i = 0; i < children.length; i++)
        {
            String next = children[i];
            toClear.node(next).removeNode();
        }
    }

    /**
     * Copies the values from one preferences into another one. If the destination one has extra
     * children in the tree, they will be removed.
     * 
     * @param destination
     *            the preferences to copy to. This one will be modified to match the source.
     * @param source
     *            the preferences to copy from.
     * @param monitor
     *            for progress and cancellation.
     * @throws BackingStoreException
     *             if reading the preferences fails.
     */
    public static void copyTree(Preferences destination, Preferences source, IProgressMonitor monitor) throws BackingStoreException
    {
        // Work is 10 per source child, 1 per destination child and 10 for this node's values, so 3
        // source and 2 destination children give 42 units.
        String[] destChildren = destination.childrenNames();
        String[] sourceChildren = source.childrenNames();
        SubMonitor mon = SubMonitor.convert(monitor, sourceChildren.length * 10 + destChildren.length + 10);

        copyValues(destination, source, mon.newChild(10));
        HashSet sourceChildrenSet = new HashSet();
        sourceChildrenSet.addAll(Arrays.asList(sourceChildren));
        // Destination children that the source lacks are removed before recursing, so afterwards
        // the destination has only the source's children.
        for (int i = 0; i < destChildren.length; i++)
        {
            String next = destChildren[i];
            if (!sourceChildrenSet.contains(next))
                destination.node(next).removeNode();
            mon.worked(1);
        }
        for (int i = 0; i < sourceChildren.length; i++)
        {
            String next = sourceChildren[i];
            // node creates the destination child if it does not exist yet.
            Preferences destChild = destination.node(next);
            Preferences sourceChild = source.node(next);
            copyTree(destChild, sourceChild, mon.newChild(10));
        }
    }

    /**
     * Copies the values from one preferences node into another one. If the destination node has
     * extra keys, they will be removed.
     * 
     * @param destination
     *            the preferences to copy to. This node will be modified to match the source.
     * @param source
     *            the preferences node to copy from.
     * @param monitor
     *            for progress and cancellation.
     * @throws BackingStoreException
     *             if reading the preferences fails.
     */
    public static void copyValues(Preferences destination, Preferences source, IProgressMonitor monitor) throws BackingStoreException
    {
        String[] destChildren = destination.keys();
        String[] sourceChildren = source.keys();
        IProgressMonitor mon = SubMonitor.convert(monitor, sourceChildren.length + destChildren.length);
        HashSet sourceChildrenSet = new HashSet();
        sourceChildrenSet.addAll(Arrays.asList(sourceChildren));
        // Keys that only the destination has are removed first, so afterwards it holds exactly the
        // source's keys.
        for (int i = 0; i < destChildren.length; i++)
        {
            String next = destChildren[i];
            if (!sourceChildrenSet.contains(next))
                destination.remove(next);
            mon.worked(1);
        }
        for (int i = 0; i < sourceChildren.length; i++)
        {
            String next = sourceChildren[i];
            // The null default tells a missing key apart from one holding the empty string, so
            // both get written. Keys whose value already matches are not written again.
            String destValue = destination.get(next, null);
            String sourceValue = source.get(next, "");
            if (destValue == null || !sourceValue.equals(destValue))
                destination.put(next, sourceValue);
            mon.worked(1);
        }
    }

    /**
     * Retrieves a UUID from the preferences with the given key.
     * 
     * @param prefs
     *            the preferences to read from.
     * @param key
     *            the key to use to find it.
     * @return the UUID.
     * @throws CoreException
     *             if no valid string representation of a UUID was found.
     */
    public static UUID getUUID(Preferences prefs, String key) throws CoreException
    {
        // A missing key fails in getString and a present but malformed value fails below; both
        // surface as CoreException.
        String value = getString(prefs, key);
        try
        {
            return UUID.valueOf(value);
        }
        catch (IllegalArgumentException e)
        {
            throw new CoreException(StatusUtil.newStatus(PreferencesUtil.class, NLS.bind("Preference {0} is not a valid UUID", key, e)));
        }
    }

    /**
     * Returns the String value for the given key.
     * 
     * @param prefs
     *            the preferences from which it should be read.
     * @param key
     *            the key to use.
     * @return the value
     * @throws CoreException
     *             if a value could not be found.
     */
    public static String getString(Preferences prefs, String key) throws CoreException
    {
        // A null default is the only way to detect absence; a stored empty string counts as
        // present.
        String result = prefs.get(key, null);
        if (result == null)
        {
            throw new CoreException(StatusUtil.newStatus(PreferencesUtil.class, NLS.bind("Unable to find preference key {0}", key)));
        }
        return result;
    }

    /**
     * Returns the String value for the given key
     * 
     * @param prefs
     *            the preferences from which it should be read.
     * @param key
     *            the key to use.
     * @param defaultValue
     *            the default value when it isn't found.
     * @return the retrieved value
     */
    public static String getString(Preferences prefs, String key, String defaultValue)
    {
        return prefs.get(key, defaultValue);
    }

    /**
     * Writes out a UUID to the preferences using the specified key.
     * 
     * @param child
     *            the preferences to write to.
     * @param key
     *            the key to use.
     * @param uuid
     *            the UUID to write.
     */
    public static void putUUID(Preferences child, String key, UUID uuid)
    {
        child.put(key, uuid.getUuidValue());
    }

    /**
     * Writes out the status into the preferences. The status can be read back in using
     * {@link #getStatus(Preferences)}.
     * 
     * @param prefs
     *            the preferences to write into.
     * @param status
     *            the status to write to the preferences.
     */
    public static void putStatus(Preferences prefs, IStatus status)
    {
        // Only severity and message are stored; the status's plugin, code, exception and children
        // are not kept.
        prefs.putInt(ATTR_STATUS_SEVERITY, status.getSeverity());
        prefs.put(ATTR_STATUS_MESSAGE, status.getMessage());
    }

    /**
     * Reads the status that was written via {@link #putStatus(Preferences, IStatus)}.
     * 
     * @param prefs
     *            the preferences to read from.
     * @return the status.
     */
    public static IStatus getStatus(Preferences prefs)
    {
        // A node without these keys reads back as an OK status with an empty message.
        return StatusUtil.newStatus(PreferencesUtil.class, prefs.getInt(ATTR_STATUS_SEVERITY, IStatus.OK), prefs.get(ATTR_STATUS_MESSAGE, ""));
    }

    /**
     * Writes a boolean to the preferences.
     * 
     * @param prefs
     *            the preferences to write to.
     * @param key
     *            the key to use.
     * @param value
     *            the value to write.
     */
    public static void putBoolean(Preferences prefs, String key, boolean value)
    {
        prefs.putBoolean(key, value);
    }

    /**
     * Writes an integer to the preferences.
     * @param prefs
     *            the preferences to write to.
     * @param key
     *            the key to use.
     * @param value
     *            the value to write.
     */
    public static void putInteger(Preferences prefs, String key, int value)
    {
        prefs.putInt(key, value);
    }

    /**
     * Writes a string to the preferences.
     * @param prefs
     *            the preferences to write to.
     * @param key
     *            the key to use.
     * @param value
     *            the value to write.
     */
    public static void putString(Preferences prefs, String key, String value)
    {
        prefs.put(key, value);
    }
    
    /**
     * Reads a boolean from the preferences.
     * 
     * @param prefs
     *            the preferences to look in
     * @param key
     *            the key to use
     * @return the value found
     * @throws CoreException
     *             if no value could be found in the preferences for the given key.
     */
    public static boolean getBoolean(Preferences prefs, String key) throws CoreException
    {
        // Presence is checked with get because getBoolean returns its default for a missing key,
        // which could not be told apart from a stored false. A stored value other than true or
        // false still reads as false.
        if (prefs.get(key, null) == null)
        {
            throw new CoreException(StatusUtil.newStatus(PreferencesUtil.class, NLS.bind("Unable to find preference key {0}", key)));
        }
        return prefs.getBoolean(key, false);
    }

    /**
     * Reads an integer from the preferences.
     * 
     * @param prefs
     *            the preferences to look in
     * @param key
     *            the key to use
     * @return the value found
     * @throws CoreException
     *             if no value could be found in the preferences for the given key.
     */
    public static int getInteger(Preferences prefs, String key) throws CoreException
    {
        // This is the same presence check as in getBoolean. A present value that does not parse as
        // an int reads as 0.
        if (prefs.get(key, null) == null)
        {
            throw new CoreException(StatusUtil.newStatus(PreferencesUtil.class, NLS.bind("Unable to find preference key {0}", key)));
        }
        return prefs.getInt(key, 0);
    }

    /**
     * Reads a set of preferences from an input stream that was written by
     * {@link #writePreference(OutputStream, Preferences, IProgressMonitor)}.
     * 
     * @param inputStream
     *            the stream to read the properties from.
     * @param prefs
     *            the preferences to modify with the properties.
     * @param monitor
     *            not used.
     * @throws CoreException
     *             if reading the properties fails.
     */
    public static void readPreferences(FileInputStream inputStream, Preferences prefs, IProgressMonitor monitor) throws CoreException
    {
        Properties properties;
        properties = new Properties();
        try
        {
            properties.load(inputStream);
            for (Iterator iter = properties.keySet().iterator(); iter.hasNext();)
            {
                Object key = iter.next();
                // Properties can hold non-String keys; those are skipped.
                if (key instanceof String)
                {
                    String next = (String) key;
                    String value = properties.getProperty(next);
                    // The last segment is the key and the rest names the node, which undoes the
                    // flattening in convertToProperties: "a/b/k" puts k into node "a/b", while "k"
                    // goes into prefs itself. Nodes are created as needed. Keys already in prefs
                    // but absent from the stream are left as they are.
                    IPath path = new Path(next);
                    String prefKey = path.lastSegment();
                    path = path.removeLastSegments(1);
                    Preferences realNode = prefs;
                    if (!path.isEmpty())
                        realNode = prefs.node(path.toString());
                    realNode.put(prefKey, value);
                }
            }
        }
        catch (IOException e)
        {
            throw new CoreException(StatusUtil.newStatus(PreferencesUtil.class, e));
        }
    }
}
