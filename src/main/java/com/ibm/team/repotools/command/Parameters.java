/*
 * Stores named string arguments in one map, keyed by the lower-cased name, so every lookup ignores
 * case. The array constructor splits each "name=value" string, rejects a name given twice, and
 * then feeds each pair through set, where the key is lower-cased. The typed getters are layered:
 * getBoolean and getInteger call get, and get calls basicGetArgument, so they all share its
 * trimming and its empty-to-default rule. Each read or write locks the map itself; getAll,
 * getAllNames and iterator return copies made while the lock is held.
 */
package com.ibm.team.repotools.command;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.command.internal.nls.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Parameters implements IParameters {
    private static final String NLS_DUPLICATE_ARGUMENT_DETECTED = "_NoId.Parameters.DuplicateArgumentDetected"; //$NON-NLS-1$
    
    /**
     * Sizes the HashMap so that cap entries fit without a rehash at the default load factor of
     * 0.75.
     */
    private static Map<String, String> createMap(int cap) {
        int estimatedSize = estimateHashedCollectionSize(cap);
        Map<String, String> map = new HashMap<String, String>(estimatedSize);
        return map;
    }
    
    private static int estimateHashedCollectionSize(int cap) {
        if (cap <= 0) { return 0; }
        // For cap 6 this gives 6*4/3+1 = 9 buckets, and 9*0.75 = 6.75 holds all 6 entries. A zero
        // or negative cap gives 0.
        int size = ((cap * 4) / 3) + 1;
        return size;
    }
    
    /**
     * Splits each argument at its first '=', so "a=b=c" gives the name "a" and the value "b=c". A
     * null array or null element fails with NullPointerException.
     */
    private static Map<String, String> toMap(String[] applicationArgs) {
        int argsLength = applicationArgs.length;
        Map<String, String> map = new HashMap<String, String>(argsLength * 3);
        for (int i = 0; i < argsLength; i++) {
            String arg = applicationArgs[i];
            int indexOfEquals = arg.indexOf('=');
            String name;
            String value;
            if (indexOfEquals == -1) {
                // no equals sign (e.g. "-verbose")
                name = arg;
                // A flag with no '=' stores its own text as its value. exists finds it, but
                // getBoolean throws for it, because "-verbose" is not one of the accepted words.
                value = arg;
            } else {
                name = arg.substring(0, indexOfEquals);
                value = arg.substring(indexOfEquals + 1);
            }
            // The check compares names as written. Folding to lower case happens later, in set.
            boolean exists = map.containsKey(name);
            if (exists) {
                String pattern = Messages.getString(NLS_DUPLICATE_ARGUMENT_DETECTED);
                String errorMessage = NLS.bind(pattern, name);
                throw new IllegalArgumentException(errorMessage);
            }
            map.put(name, value);
        }
        return map;
    }
    
    
    
    /**
     * Keys are always lower-cased names and values are never null, because set rejects null. The
     * map object is also the lock for every access.
     */
    private Map<String, String> map;
    
    
    
    public Parameters(int argsMapSize) {
        Map<String, String> map1 = createMap(argsMapSize);
        setMap(map1);
    }
    
    /**
     * Sizes a new map for the parsed entries, then copies them in through set, which lower-cases
     * each key.
     */
    private Parameters(Map<String, String> argsMap) {
        this(argsMap.size());
        populate(argsMap);
    }

    public Parameters(String[] applicationArgs) {
        this(toMap(applicationArgs));
    }
    
    private String basicGetArgument(String name) {
        if (name == null) { throw new IllegalArgumentException("name must not be null"); } //$NON-NLS-1$
        String key = createKey(name);
        Map<String, String> map1 = getMap();
        String value;
        // Only the map read is locked; the null check and key creation need no lock.
        synchronized (map1) {
            value = map1.get(key);
        }
        return value;
    }

    private String createInvalidBooleanParameterMessage(String value) {
        String pattern = "The value \"{0}\" is not valid.  Only \"{1}\", \"{2}\", \"{3}\" and \"{4}\" are valid."; //$NON-NLS-1$
        String message = NLS.bind(pattern, value, new Object[] {YES, NO, TRUE, FALSE});
        return message;
    }

    private String createKey(String name) {
        // Uses the default locale, so the same name always maps to the same key within one run.
        String key = name.toLowerCase();
        return key;
    }

    private IParameter createParameter(final String name1, final String value1) {
        // Returns a read-only view of one entry; toString prints it as "name=value".
        IParameter parameter = new IParameter() {
            
            public String getName() { return name1; }
            public String getValue() { return value1; }
            
            private void printOn(StringBuffer sbuf) {
                String name = getName();
                String value = getValue();
                sbuf.append(name);
                sbuf.append('=');
                sbuf.append(value);
            }
            
            @Override
            public String toString() {
                StringBuffer sbuf = new StringBuffer(50);
                printOn(sbuf);
                String text = sbuf.toString();
                return text;
            }
        };
        return parameter;
    }

    public boolean exists(final String name) {
        if (name == null) { throw new IllegalArgumentException("name must not be null"); } //$NON-NLS-1$
        String key = createKey(name);
        Map<String, String> map1 = getMap();
        final boolean exists;
        synchronized (map1) {
            exists = map1.containsKey(key);
        }
        return exists;
    }
    
    public String get(final String name) {
        String value = get(name, null);
        return value;
    }
    
    public String get(String name, String defaultValue) {
        String value = basicGetArgument(name);
        // A missing argument falls back to defaultValue. Either value is then trimmed, and a blank
        // result becomes the untrimmed defaultValue. Stored " 5 " gives "5"; stored "  " with
        // default "d" gives "d".
        if (value == null) value = defaultValue;
        if (value != null) {
            value = value.trim();
            int valueLength = value.length();
            if (valueLength == 0) value = defaultValue;
        }
        return value;
    }

    public List<IParameter> getAll() {
        Map<String, String> map1 = getMap();
        // The copy is built under the lock, so the list is a consistent snapshot. Names come back
        // lower-cased, in no fixed order.
        synchronized (map1) {
            int capacity = map1.size();
            List<IParameter> parameters = new ArrayList<IParameter>(capacity);
            Set<Map.Entry<String, String>> entries = map1.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String name = entry.getKey();
                String value = entry.getValue();
                IParameter parameter = createParameter(name, value);
                parameters.add(parameter);
            }
            return parameters;
        }
    }
    
    public List<String> getAllNames() {
        Map<String, String> map1 = getMap();
        synchronized (map1) {
            Set<String> keys = map1.keySet();
            List<String> names = new ArrayList<String>(keys);
            return names;
        }
    }
    
    public boolean getBoolean(String name) {
        boolean booleanValue = getBoolean(name, false);
        return booleanValue;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = get(name);
        if (value == null) { return defaultValue; }
        // Folding with Locale.ENGLISH means "YES", "True" and "no" are all accepted; any other
        // non-blank value throws IllegalArgumentException with the four accepted words in the
        // message.
        value = value.toLowerCase(Locale.ENGLISH);
        if (value.equals(TRUE)) { return true; }
        if (value.equals(YES)) { return true; }
        if (value.equals(FALSE)) { return false; }
        if (value.equals(NO)) { return false; }
        String errorMessage = createInvalidBooleanParameterMessage(value);
        throw new IllegalArgumentException(errorMessage);
    }
    
    public int getInteger(final String name) {
        int intValue = getInteger(name, 0);
        return intValue;
    }

    public int getInteger(final String name, int defaultValue) {
        String value = get(name);
        int intValue;
        if (value != null) {
            // The value is already trimmed by get, so " 42 " gives 42. A blank value gives the
            // default, and a non-numeric one throws NumberFormatException.
            intValue = Integer.parseInt(value);
        } else {
            intValue = defaultValue;
        }
        return intValue;
    }

    private Map<String, String> getMap() { return map; }
    
    /**
     * Iterates a snapshot from getAll, so changing the parameters during iteration does not affect
     * it.
     */
    public Iterator<IParameter> iterator() {
        List<IParameter> parameters = getAll();
        Iterator<IParameter> parameterIterator = parameters.iterator();
        return parameterIterator;
    }

    private void populate(Map<String, String> argsMap) {
        Set<Map.Entry<String, String>> argEntries = argsMap.entrySet();
        for (Map.Entry<String, String> e : argEntries) {
            String name = e.getKey();
            String value = e.getValue();
            set(name, value);
        }
    }
    
    private void printOn(StringBuffer sbuf) {
        Iterator<IParameter> iterator = iterator();
        while (iterator.hasNext()) {
            IParameter parameter = iterator.next();
            sbuf.append(parameter);
            if (iterator.hasNext()) {
                sbuf.append(", "); //$NON-NLS-1$
            }
        }
    }
    
    public boolean remove(String name) {
        if (name == null) { throw new IllegalArgumentException("name must not be null"); } //$NON-NLS-1$
        String key = createKey(name);
        boolean removed = false;
        Map<String, String> map1 = getMap();
        synchronized (map1) {
            // True only when a key was actually removed; removing an unknown name leaves the map
            // unchanged.
            boolean exists = map1.containsKey(key);
            if (exists) {
                map1.remove(key);
                removed = true;
            }
        }
        return removed;
    }

    public void set(IParameter parameter) {
        if (parameter == null) { throw new IllegalArgumentException("parameter must not be null"); } //$NON-NLS-1$
        String name = parameter.getName();
        String value = parameter.getValue();
        set(name, value);
    }
    
    public void set(String name, String value) {
        if (name == null) { throw new IllegalArgumentException("name must not be null"); } //$NON-NLS-1$
        if (value == null) { throw new IllegalArgumentException("value must not be null"); } //$NON-NLS-1$
        String key = createKey(name);
        Map<String, String> map1 = getMap();
        synchronized (map1) {
            map1.put(key, value);
        }
    }

    private void setMap(Map<String, String> map1) {
        if (map1 == null) { throw new IllegalArgumentException("map must not be null"); } //$NON-NLS-1$
        this.map = map1;
    }

    public int size() {
        Map<String, String> map1 = getMap();
        int size;
        synchronized (map1) {
            size = map1.size();
        }
        return size;
    }
    
    @Override
    public String toString() {
        int count = size();
        // Presizes the buffer at about 55 characters for each "name=value, " entry.
        int sbufCap = count * 55;
        StringBuffer sbuf = new StringBuffer(sbufCap);
        printOn(sbuf);
        String text = sbuf.toString();
        return text;
    }
}
