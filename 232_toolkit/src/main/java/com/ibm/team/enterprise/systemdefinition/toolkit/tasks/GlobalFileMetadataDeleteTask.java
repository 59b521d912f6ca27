/*
 * Removes properties from global file metadata for files grouped by component and then by project
 * in the inherited contentList. doContentList walks every file, stores the current component and
 * project names, resets the per-file cleaned flag and runs the inherited rule processing.
 * doProcessItem edits the given property map in place and returns whether it changed it. The clean
 * and cleaned fields are shared between the two methods, so a clean clears a file's metadata at
 * most once however often doProcessItem runs for that file.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.systemdefinition.common.IPropertyResolver;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.util.ISystemDefinitionConstants;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Removes global file metadata properties. When clean is set, all metadata of each
 * file is cleared once first. The named property is removed, and when a property
 * value is given, only if the stored value matches it.
 */

public class GlobalFileMetadataDeleteTask extends AbstractGlobalFileMetadataTask {
    
    /**
     * whether all metadata of a file is cleared before the property rule is applied
     */
    private boolean clean = false;
    
    /**
     * whether the current file's metadata has already been cleared
     */
    private boolean cleaned = false;
    
    public GlobalFileMetadataDeleteTask() {
        super();
    }

    @Override
    protected void doProcess() throws TeamRepositoryException {
        // The method name is worked out only when debugging is on, so normal runs skip the
        // anonymous-class lookup.
        final String mnm = dbg.isOn() ? new Mnm() {} .get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, new String[] { simpleName, mnm });
        
        super.doProcess();
        
        if (dbg.isFlow()) Debug.leave(dbg, new String[] { simpleName, mnm });
    }
    
    @Override
    protected void doContentList() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {} .get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, new String[] { simpleName, mnm });

        log(Messages.GMT_FILEDELETE_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE);
        
        
        // componentName and projectName are inherited fields set before each file is processed, so
        // they always name the location of the file being worked on.
        for (IComponent component : contentList.keySet()) {
            componentName = component.getName();
            for (IVersionable project : contentList.get(component).keySet()) {
                projectName = project.getName();
                
                for (File file : contentList.get(component).get(project)) {
                    
                    if (dbg.isItems()) Debug.items(dbg, new String[] { simpleName, mnm, "File", file.getName() });
                    
                    // Resetting here lets the clean step run again for each new file while staying
                    // one-shot within a file.
                    cleaned = false;
                    
                    try {
                        processRules(file);
                    } catch (IOException e) {
                        // IOException from rule processing is wrapped so the method keeps its
                        // TeamRepositoryException contract.
                        throw new TeamRepositoryException(e);
                    }
                }
            }
        }

        log(Messages.GMT_FILEDELETE_TASK_LEAVE + ISystemDefinitionConstants.FORMAT_NEWLINE);

        if (dbg.isFlow()) Debug.leave(dbg, new String[] { simpleName, mnm });
    }

    
    @Override
    protected boolean doProcessItem(File file, Map<String, String> propertyMap)
    throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {} .get() : null;
        if (dbg.isFlow()) Debug.enter(dbg, new String[] { simpleName, mnm });

        boolean result = false;
        
        // Clearing counts as a change only when the map had entries, but cleaned is set and the
        // clear is logged even for an empty map.
        if (clean && !cleaned) {
            if (propertyMap.size() > 0) {
                propertyMap.clear();
                result = true;
            }
            cleaned = true;
            log(NLS.bind(Messages.GMT_FILEDELETE_RULE_CLEARED, file.getName()));
        }

        String name = getPropertyName();
        String value = getPropertyValue();

        // When not importing as-is and a resolver is registered for the property name, the rule
        // value is mapped through getValueAsis. A null result keeps the original value.
        if (!importAsis && name != null && resolverMap.containsKey(name)) {
            IPropertyResolver resolver = resolverMap.get(name);
            String vpair = resolver.getValueAsis(value);
            if (vpair != null) {
                value = vpair;
            }
        }
        
        // With no value the property is removed whenever it is present. With a value, say rule
        // value A and stored value B, the property is kept and no match is logged.
        if (name != null && propertyMap.containsKey(name)) {
            if (value != null) {
                if (value.equals(propertyMap.get(name))) {
                    propertyMap.remove(name);
                    result = true;
                    log(NLS.bind(Messages.GMT_FILEDELETE_RULE_MATCHED, 
                            name, new Object[] { file.getName() }));
                }
            } else {
                propertyMap.remove(name);
                result = true;
                log(NLS.bind(Messages.GMT_FILEDELETE_RULE_MATCHED, 
                        name, new Object[] { file.getName() }));    
            }
        }
        
        if (dbg.isFlow()) Debug.leave(dbg, new String[] { simpleName, mnm });
        
        // True if either the clean step cleared entries or the named property was removed.
        return result;
    }
    
    public final boolean getClean() {
        return clean;
    }
    
    /**
     * The new value is logged only when flow debugging is on.
     */
    public final void setClean(boolean clean) {
        this.clean = clean;
        
        if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, 
                new Mnm() {}.get(), LogString.valueOf(clean) });
    }
}
