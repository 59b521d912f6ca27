/*
 * Renames a folder metadata property on processed files: when a file holds the configured rule
 * property, its key is replaced by the rename name and its value is kept. doContentList walks
 * every component, project and file of the content list and passes each file to processRules.
 * doProcessItem edits the given property map in place and reports through its return value whether
 * it changed it.
 */
package team.ant.task;

import com.ibm.team.build.extensions.common.debug.Debug;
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
 * Process files for global folder metadata rename.
 */
public class GlobalFolderMetadataRenameTask extends AbstractGlobalFolderMetadataTask {

    /*
     * (non-Javadoc)
     * 
     * @see team.ant.task.AbstractGlobalFolderMetadataTask#doProcess()
     */
    @Override
    protected void doProcess() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] {simpleName, mnm});
        }
        // hand-off to super class for further processing...
        super.doProcess();
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] {simpleName, mnm});
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see team.ant.task.AbstractGlobalFolderMetadataTask#doContentList()
     */
    @Override
    protected void doContentList() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] {simpleName, mnm});
        }
        log(Messages.GMT_FOLDERRENAME_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE);
        // process all components for projects
        for (IComponent component : contentList.keySet()) {
            componentName = component.getName();
            // process projects for files
            for (IVersionable project : contentList.get(component).keySet()) {
                projectName = project.getName();
                // process files for rules
                for (File file : contentList.get(component).get(project)) {
                    if (dbg.isItems()) {
                        Debug.items(dbg, new String[] {simpleName, mnm, "File", file.getName()});
                    }
                    // An IOException from rule processing stops the task, wrapped as a
                    // TeamRepositoryException.
                    try {
                        processRules(file);
                    } catch (IOException e) {
                        throw new TeamRepositoryException(e);
                    } // end try
                } // end for
            } // end for
        } // end for
        log(Messages.GMT_FOLDERRENAME_TASK_LEAVE + ISystemDefinitionConstants.FORMAT_NEWLINE);
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] {simpleName, mnm});
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see team.ant.task.AbstractGlobalFolderMetadataTask#doProcessItem(java.io.File, java.util.Map)
     */
    @Override
    protected boolean doProcessItem(File file, Map<String, String> propertyMap) throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] {simpleName, mnm});
        }
        boolean matched = false;
        // extract the match rules from the item
        String rulePropName = getPropertyName();
        String rulePropValue = getPropertyValue();
        // When importAsis is off and a resolver exists for the rule name, the configured value is
        // replaced by getValueAsis, keeping the original if that returns null.
        if (!importAsis && rulePropName != null && resolverMap.containsKey(rulePropName)) {
            IPropertyResolver resolver = resolverMap.get(rulePropName);
            String resolverName = resolver.getValueAsis(rulePropValue);
            if (resolverName != null) {
                rulePropValue = resolverName;
            } // end if
        }
        // A rename happens only when the rule name is present and the rename name is not yet in
        // the map, so an existing target key is never overwritten; when a rule value is set, the
        // stored value must equal it. For example, {OLD=x} with rule OLD, rename NEW and no value
        // becomes {NEW=x}, and with rule value y it stays unchanged.
        if (propertyMap.containsKey(rulePropName)) {
            String renamePropName = getPropertyRename();
            String renamePropValue = propertyMap.get(rulePropName);
            if (propertyMap.containsKey(renamePropName)) {
                // renamed property already exists - leave it alone
                log(NLS.bind(Messages.GMT_FOLDERRENAME_RULE_PRESENT, renamePropName, file.getName()));
            } else if (rulePropValue != null) {
                // check the property value too
                if (rulePropValue.equals(renamePropValue)) {
                    // rename by replacing the key
                    propertyMap.remove(rulePropName);
                    propertyMap.put(renamePropName, renamePropValue);
                    matched = true;
                    // log the file was matched
                    log(NLS.bind(Messages.GMT_FOLDERRENAME_RULE_MATCHED, rulePropName, file.getName()));
                }
            } else {
                // no value matching - name only
                propertyMap.remove(rulePropName);
                propertyMap.put(renamePropName, renamePropValue);
                matched = true;
                // log the file was matched
                log(NLS.bind(Messages.GMT_FOLDERRENAME_RULE_MATCHED, rulePropName, file.getName()));
            } // end if
        } // end if
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] {simpleName, mnm});
        }
        // True only when the map was changed; an existing rename target or a value mismatch leaves
        // it false.
        return matched;
    }

}
