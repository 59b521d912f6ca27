/*
 * Converts the JSON values of the four FMID override properties between function definition names
 * and their UUIDs, using the function list held by the shared PropertyResolverItems singleton.
 * getValueAsis turns names into UUIDs and getValueText turns UUIDs back into names; both parse the
 * input into a JSONObject, replace each value of a String key in place and return the object as
 * compact JSON. Spaces inside values travel encoded as %20 and are decoded before the lookup and
 * encoded again afterwards. A value that matches no function is left as it was and logged.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.DebugInstance;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IPropertyResolver;
import com.ibm.team.enterprise.systemdefinition.common.PropertyResolverItems;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Resolve function references within IPropertyGroup lists
 */
public class PropertyResolverFunction
implements IPropertyResolver
{
    /**
     * Debug instance
     */
    private final IDebugger dbg;
    /**
     * Class's <code>simpleName</code>
     */
    private final String simpleName;
    /**
     * {@link IPropertyResolver#isValueOnly()}
     */
    private final boolean valueOnly = true;
    /**
     * {@link IPropertyResolver#getPropertyNames()}
     */
    private static List<String> propertyNames = new ArrayList<String>() {
        // Needed because the list is an anonymous ArrayList subclass, which is Serializable.
        private static final long serialVersionUID = 1L;

        // List of all property names accepted by this extension
        {
            // The list is static and mutable, and getPropertyNames hands it out directly, so a
            // caller's change reaches every instance.
            add("team.enterprise.smpe.packagingdetail.folder.fmidoverride");
            add("team.enterprise.smpe.packagingdetail.folder.originalfmidoverride");
            add("team.enterprise.smpe.packagingdetail.file.fmidoverride");
            add("team.enterprise.smpe.packagingdetail.file.originalfmidoverride");
        }
    };

    /**
     * Constructor
     */
    public PropertyResolverFunction() {
        // All instances share the debugger held by the DebugInstance singleton.
        dbg = DebugInstance.getInstance().getDbg();
        simpleName = getClass().getSimpleName();
        if (dbg.isFlow()) {
            Debug.setup(dbg, simpleName);
        }
    }

    /**
     * {@link IPropertyResolver#getPropertyNames()}
     */
    @Override
    public final List<String> getPropertyNames() {
        return propertyNames;
    }

    /**
     * {@link IPropertyResolver#getValueAsis(String)}
     */
    @Override
    public final String getValueAsis(String extendedValue) {
        // The method name is worked out only while debugging is on; otherwise mnm stays null.
        final String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, simpleName, mnm);
        
        // If parsing throws IOException, jo is an empty object, the loop does nothing and the
        // result is that empty object serialised.
        JSONObject jo = getJsonObject(extendedValue);
        
        Iterator<?> it = jo.keySet().iterator();
        while (it.hasNext()) {
            Object objKey = it.next();
            if (objKey instanceof String) {
                // Each value must be a String; any other value type makes this cast throw
                // ClassCastException.
                String extendedValueName = (String) jo.get(objKey);
                // For example "My%20Func" is looked up as "My Func", and a UUID found for it is
                // stored with any spaces encoded back to %20.
                String extendedValueUuid = getFunctionUuid(extendedValueName.replaceAll("%20", " "));
                if (extendedValueUuid != null) {
                    // Only the value of a key already present is replaced, so the set of keys
                    // being iterated keeps the same members.
                    jo.replace(objKey, extendedValueUuid.replaceAll(" ", "%20"));
                }
                else {
                    // An unresolved name stays in the output, so a partly resolved object is still
                    // returned.
                    dbg.log(NLS.bind(Messages.PRF_UNABLE_TO_RESOLVE_FUNCTION, extendedValueName));
                }
            }
        }
        
        // Whitespace is stripped everywhere, including inside values, which is why spaces were
        // encoded as %20 before storing.
        String newExtendedValue = jo.toString().replaceAll("\\s", "");    // Remove any whitespace
        
        if (dbg.isFlow()) Debug.leave(dbg, simpleName, mnm, newExtendedValue);
        return newExtendedValue;
    }

    /**
     * {@link IPropertyResolver#getValueText(String)}
     */
    @Override
    public final String getValueText(String extendedValue) {
        final String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, simpleName, mnm);
        
        JSONObject jo = getJsonObject(extendedValue);
        
        Iterator<?> it = jo.keySet().iterator();
        while (it.hasNext()) {
            Object objKey = it.next();
            if (objKey instanceof String) {
                String extendedValueUuid = (String) jo.get(objKey);
                // Mirror of getValueAsis: a decoded UUID is looked up and the found name is stored
                // with spaces encoded as %20.
                String extendedValueName = getFunctionName(extendedValueUuid.replaceAll("%20", " "));
                if (extendedValueName != null) {
                    jo.replace(objKey, extendedValueName.replaceAll(" ", "%20"));
                }
                else {
                    dbg.log(NLS.bind(Messages.PRF_UNABLE_TO_RESOLVE_FUNCTION, extendedValueUuid));
                }
            }
        }
        
        // Removing whitespace here is safe for names only because their spaces are now %20.
        String newExtendedValue = jo.toString().replaceAll("\\s", "");    // Remove any whitespace
        
        if (dbg.isFlow()) Debug.leave(dbg, simpleName, mnm, newExtendedValue);
        return newExtendedValue;
    }

    /**
     * {@link IPropertyResolver#isValueOnly()}
     */
    @Override
    public final boolean isValueOnly() {
        // Always true for this resolver.
        return valueOnly;
    }

    /**
     * Get the name of the <code>IFunctionDefinition</code> with the supplied <code>uuid</code>
     * @param uuid
     * @return
     */
    private final String getFunctionName(String uuid) {
        final String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, simpleName, mnm);
        
        // The lookup sees whatever functions the singleton holds at the time of the call.
        final PropertyResolverItems extensionItems = PropertyResolverItems.getInstance();
        
        String name = null;
        // Find out Function definition matching to the provided uuid (value extendedValue)
        for (final IFunctionDefinition f : extensionItems.getFunctions()) {
            if (f.getItemId().getUuidValue().equals(uuid)) {
                name = f.getName();
                break;
            }
        }
        
        if (dbg.isFlow()) Debug.leave(dbg, simpleName, mnm, name);
        return name;
    }

    /**
     * Get <code>uuid</code> of the <code>IFunctionDefinition</code> with the supplied function <code>name</code>
     * @param name
     * @return
     */
    public final String getFunctionUuid(String name) {
        final String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, simpleName, mnm);
        
        final PropertyResolverItems extensionItems = PropertyResolverItems.getInstance();
        
        String uuid = null;
        
        // Find out Function definition matching to the provided name (value extendedValue)
        for (final IFunctionDefinition f : extensionItems.getFunctions()) {
            // Exact, case-sensitive match; a null name never matches, so the result is null.
            if (f.getName().equals(name)) {
                uuid = f.getItemId().getUuidValue();
                break;
            }
        }
        
        if (dbg.isFlow()) Debug.leave(dbg, simpleName, mnm, uuid);
        return uuid;
    }

    /**
     * Parse the <code>String</code> representation of a JSON object into a <code>JSONObject</code>
     * @param strObject
     * @return
     */
    private final JSONObject getJsonObject(final String strObject) {
        // Stays the returned value when parsing throws IOException, so callers always get a
        // non-null object from this path.
        JSONObject rObj = new JSONObject();
        
        try {
            rObj = JSONObject.parse(new StringReader(strObject));
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        
        return rObj;
    }

}
