package com.ibm.team.enterprise.common.common;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogField;
import com.ibm.team.build.extensions.common.debug.Mnm;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Acts as a cache for Eclipse properties variable.
 */
public class BuildPropertyTable {
	
    private static final String cls = BuildPropertyTable.class.getSimpleName();
    /**
     * Volatile is needed for the double-checked locking in getInstance: without it another thread
     * could see a non-null instance before its fields are fully set.
     */
    private static volatile BuildPropertyTable instance = null;
    
    private final IDebugger dbg;
    private final Properties propertyTable;
    
    /**
     * Private constructor and lazy instantiation.
     */
    private BuildPropertyTable() {
        dbg = new Debugger(getClass());
        propertyTable = new Properties();
    }
    
    /**
     * Gets the Properties to use.
     * 
     * Locally thread stored variables override the
     * statically stored variables.
     * 
     * @return
     * The properties being used.
     */
    public Properties get() {
        // The thread's local table replaces the shared one whole when it has any entry. The two
        // are not merged, so a key present only in the shared table is not found while the local
        // table is non-empty.
        return LocalPropertyTable.get().get().isEmpty() ? propertyTable : LocalPropertyTable.get().get() ;
    }
    
    /**
     * Gets the Debugger.
     * 
     * @return
     * The Debugger.
     */
    public IDebugger getDbg() {
        return dbg;
    }

    /**
     * Gets the BuildPropertyTable singleton.
     * 
     * @return
     * The singleton.
     */
    public static BuildPropertyTable getInstance() {
        // Checked again inside the lock because two threads can both pass the first check; only
        // the first to enter creates the instance.
        if (instance == null) {
            synchronized (BuildPropertyTable.class) {
                if (instance == null) {
                    instance = new BuildPropertyTable();
                }
            }
        }
        return instance;
    }
    
    /**
     * Sets properties from a Hashtable of String objects.
     * 
     * @param hashtable
     * The Hashtable of String objects.
     */
    public void set(Hashtable hashtable) {
        // Adds to the shared table only, never to the thread-local one, and overwrites existing
        // keys. Properties is a Hashtable, so a null key or value throws NullPointerException.
        propertyTable.putAll(hashtable);
    }
    
    /**
     * Sets properties from a Properties object.
     * 
     * @param properties
     * The Properties object.
     */
    public void set(Properties properties) {
        propertyTable.putAll(properties);
    }
    
    /**
     * Replaces Eclipse property variables with their corresponding
     * values in the given String.
     * 
     * @param s
     * The String with Eclipse property variables.
     * 
     * @return
     * The replaced String.
     */
    public String replaceProperties(String s) {
        final String mnm = (dbg.isOn()) ? new Mnm(){}.get() : null;
        if (dbg.isDebug()) Debug.enter(dbg, new String [] {cls,mnm} );
        // With no properties at all the string is returned untouched, so a null s comes back as
        // null. Once a table has entries, parsing needs a non-null s.
        if (get().isEmpty()) {
            return s;
        } else {
            final Vector<String> frags = new Vector<String>();
            final Vector<String> props = new Vector<String>();
            // Afterwards frags holds exactly one more element than props, in the order frag 0,
            // prop 0, frag 1, and so on to the last frag.
            parsePropertyString(s,frags,props);
            final String ret = replacePropertyStrings(frags,props);
            if (dbg.isDebug()) Debug.leave(dbg, new String [] {cls,mnm,ret} );
            return ret;
        }  // end of if..else
    }
    
    /**
     * Parses Eclipse property variables from the given String.
     * 
     * @param s
     * The String to be parsed for Eclipse property variables.
     * @param frags
     * The String fragments between parsed Eclipse property variables.
     * @param props
     * The Eclipse property variables parsed from the String.
     */
    private void parsePropertyString(final String s, final Vector<String> frags, final Vector<String> props) {
        final String mnm = (dbg.isOn()) ? new Mnm(){}.get() : null;
        if (dbg.isDebug()) Debug.enter(dbg, new String [] {cls,mnm} );
        //
        int ndx=0;             // Location of the current starting index.
        int sta,fragSta,propSta;
        int end,fragEnd,propEnd;
        int len = s.length();  // Length of the entire string.
        fragSta = ndx;
        fragEnd = len;
        // A reference is "${" followed by at least one character, up to the first later '}'.
        // "${}", a '$' not followed by '{', and "${" with no '}' stay as literal text. Example:
        // "a${x}b${y}" gives frags "a", "b", "" and props "x", "y".
        while ( ndx < len && (sta=s.indexOf('$',ndx)) >= 0) {
            //
            // Found a property.
            //
            // Make sure that there is a '{' after the '$'.
            //
            if ( (len > sta+1) && (s.charAt(sta+1) == '{') ) {
                //
                // Get the index to the end of the property.
                //
                if ((end=s.indexOf('}',sta+1)) > sta+2) {
                    //
                    // Extract and save the property.
                    //
                    propSta = sta+2;
                    // The name ends at the first '}' after the '$', so "${a${b}}" yields the name
                    // "a${b" followed by a literal "}".
                    propEnd = end;
                    props.addElement(s.substring(propSta,propEnd));
                    //
                    // Extract and save the fragment.
                    //
                    fragEnd = sta;
                    frags.addElement(s.substring(fragSta,fragEnd));
                    //
                    // Prepare for the next property.
                    //
                    fragSta = ndx = end+1;
                    // fragSta equals ndx here, so this always sets fragEnd to len. The final
                    // fragment runs to the end of the string unless another reference is found.
                    fragEnd = fragSta + (len-ndx);
                    continue;
                }  // end of if - end of property found
            }  // end of if - property found
            // Skip only the '$' that did not start a reference, so a '$' right after it is still
            // examined; min keeps ndx from passing len.
            ndx = Math.min(sta+1,len);
        }  // end of while - not at the end of the string
        //
        // Add the last fragment.
        //
        frags.addElement(s.substring(fragSta,fragEnd));
        //
        if (dbg.isDebug()) {
            //
            // For fragments.
            //
            for (int n=0; n < frags.size(); n++) {
                Debug.debug(dbg, new String [] {cls,mnm,"frag",frags.get(n)} );
            }  // end of for - all fragments
            //
            // For properties.
            //
            for (int n=0; n < props.size(); n++) {
                Debug.debug(dbg, new String [] {cls,mnm,"prop",props.get(n)} );
            }  // end of for - all properties
            //
            final String data = Debug.data(
                    LogField.valueOf(frags.size()),
                    LogField.valueOf(props.size()));
            Debug.leave(dbg, new String [] {cls,mnm,data});
        }  // end of if - in debug mode
    }
    
    /**
     * Replaces parsed Eclipse property variables with their
     * corresponding values.
     * 
     * @param frags
     * The String fragments.
     * @param props
     * The Eclipse property variables.
     * 
     * @return
     * The replaced String.
     */
    private String replacePropertyStrings(final Vector<String> frags,final Vector<String> props) {
        final StringBuilder sb = new StringBuilder();
        // This local name shadows the field. It is the thread-local table whenever that has
        // entries, not necessarily the shared one.
        final Properties propertyTable = get();    
        for (int n=0; n < frags.size(); n++) {
            sb.append(frags.get(n));
            if (n < props.size()) {
                String property = props.get(n);
                if (propertyTable.containsKey(property)) {
                    // Substitution is a single pass: a value that itself contains "${...}" is
                    // appended as-is and not expanded again.
                    sb.append(propertyTable.get(property));
                } else {
                    // If property is not present, return as-is.
                    sb.append("${");
                    // An unknown name is written back in its "${name}" form, so the output for
                    // that reference matches its input.
                    sb.append(property);
                    sb.append("}");
                }  // end of if - property exists
            }  // end of if - more properties to process
        }  // end of for - all fragments
        return sb.toString();
    }
}
