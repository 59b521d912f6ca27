/*
 * Converts the JSON values of ten packaging detail properties, the distlib, syslib and location
 * values of folders and files, between resource definition names and their UUIDs, using the
 * resource list held by the shared PropertyResolverItems singleton. getValueAsis turns names into
 * UUIDs and getValueText turns UUIDs back into names; both parse the input into a JSONObject,
 * replace each value of a String key in place and return the object as compact JSON. Spaces inside
 * values are carried as %20, decoded for the lookup and encoded again before storing. A value that
 * matches no resource is kept unchanged and logged.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.DebugInstance;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.smpe.toolkit.internal.packaging.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IPropertyResolver;
import com.ibm.team.enterprise.systemdefinition.common.PropertyResolverItems;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Resolve resource references within IPropertyGroup lists.
 */
public class PropertyResolverResource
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
        // Required by the anonymous ArrayList subclass, since ArrayList is Serializable.
        private static final long serialVersionUID = 1L;

        // List of all property names accepted by this extension
        {
            // The list is static and mutable, and getPropertyNames returns it without copying, so
            // changes made by a caller affect every instance.
            add("team.enterprise.smpe.packagingdetail.folder.distlib");
            add("team.enterprise.smpe.packagingdetail.folder.location");
            add("team.enterprise.smpe.packagingdetail.folder.originaldistlib");
            add("team.enterprise.smpe.packagingdetail.folder.originalsyslib");
            add("team.enterprise.smpe.packagingdetail.folder.syslib");
            add("team.enterprise.smpe.packagingdetail.file.distlib");
            add("team.enterprise.smpe.packagingdetail.file.location");
            add("team.enterprise.smpe.packagingdetail.file.originaldistlib");
            add("team.enterprise.smpe.packagingdetail.file.originalsyslib");
            add("team.enterprise.smpe.packagingdetail.file.syslib");
        }
    };

    /**
     * Constructor
     */
    public PropertyResolverResource() {
        // The debugger comes from the DebugInstance singleton and is shared across instances.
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
        // The method name is computed only while debugging is on; mnm is null otherwise.
        final String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, simpleName, mnm);
        
        // An IOException during parsing leaves jo empty, so the loop is skipped and the empty
        // object is returned in serialised form.
        JSONObject jo = getJsonObject(extendedValue);
        
        Iterator<?> it = jo.keySet().iterator();
        while (it.hasNext()) {
            Object objKey = it.next();
            if (objKey instanceof String) {
                // Each value has to be a String; another type makes this cast throw
                // ClassCastException.
                String extendedValueName = (String) jo.get(objKey);
                // For example "SYS%20LIB" is looked up as "SYS LIB", and a UUID found for it is
                // stored with spaces encoded back as %20.
                String extendedValueUuid = getResourceUuid(extendedValueName.replaceAll("%20", " "));
                if (extendedValueUuid != null) {
                    // Only an existing key's value changes, so the key set being iterated keeps
                    // the same members.
                    jo.replace(objKey, extendedValueUuid.replaceAll(" ", "%20"));
                }
                else {
                    // The unresolved name stays in place, so the object is returned partly
                    // resolved rather than failing.
                    dbg.log(NLS.bind(Messages.PRF_UNABLE_TO_RESOLVE_RESOURCE, extendedValueName));
                }
            }
        }
        
        // All whitespace goes, inside values too, which is why spaces were encoded as %20 before
        // the value was stored.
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
                // Mirror of getValueAsis: the decoded UUID is looked up and a found name is stored
                // with spaces encoded as %20.
                String extendedValueName = getResourceName(extendedValueUuid.replaceAll("%20", " "));
                if (extendedValueName != null) {
                    jo.replace(objKey, extendedValueName.replaceAll(" ", "%20"));
                }
                else {
                    dbg.log(NLS.bind(Messages.PRF_UNABLE_TO_RESOLVE_RESOURCE, extendedValueUuid));
                }
            }
        }
        
        // Stripping whitespace keeps resource names intact only because their spaces are already
        // %20.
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
     * Get the name of the <code>IResourceDefinition</code> with the supplied <code>uuid</code>
     * @param uuid
     * @return
     */
    private final String getResourceName(String uuid) {
        final String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, simpleName, mnm);
        
        // Results depend on the resources the singleton holds when the call is made.
        final PropertyResolverItems extensionItems = PropertyResolverItems.getInstance();
        
        String name = null;
        // Find out resource definition matching to the provided uuid (value extendedValue)
        for (final IResourceDefinition r : extensionItems.getResources()) {
            // Each resource's item ID must be non-null, or this comparison throws
            // NullPointerException.
            if (r.getItemId().getUuidValue().equals(uuid)) {
                name = r.getName();
                break;
            }
        }
        
        if (dbg.isFlow()) Debug.leave(dbg, simpleName, mnm, name);
        return name;
    }

    /**
     * Get <code>uuid</code> of the <code>IResourceDefinition</code> with the supplied <code>name</code>
     * @param name
     * @return
     */
    public final String getResourceUuid(String name) {
        final String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, simpleName, mnm);
        
        final PropertyResolverItems extensionItems = PropertyResolverItems.getInstance();
        
        String uuid = null;
        // Find out resource definition matching to the provided name (value extendedValue)
        for (final IResourceDefinition r : extensionItems.getResources()) {
            // Exact, case-sensitive comparison; a null name matches nothing and yields null.
            if (r.getName().equals(name)) {
                uuid = r.getItemId().getUuidValue();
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
        // Returned unchanged when parsing throws IOException, so the callers' loops see an empty
        // object instead of null.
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
