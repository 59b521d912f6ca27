package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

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
 * Build Toolkit source control rename task for global folder metadata.
 * 
 * <p>Renames folder property key names based on the filter rules.</p>
 *
 * <p>The following metadata options are supported:</p>
 * <ul>
 *   <li>The {@code <b>importAsis</b>} option specifies not to translate the filter property value.</li>
 * </ul>
 * 
 * <p>The following metadata filter options are supported:</p>
 * <ul>
 *   <li>The {@code <b>property</b>}/@{@code name} option can be used to filter on property name to be renamed.</li>
 *   <li>The optional {@code <b>property</b>}/@{@code value} option can be used to filter on property value being renamed.</li>
 *   <li>The {@code <b>property</b>}/@{@code newname} option specifies the property rename string.</li>
 * </ul>
 */
public class GlobalFolderMetadataRenameTask extends AbstractGlobalFolderMetadataTask {

    @Override
    protected void doProcess() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }
        super.doProcess();
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm });
        }
    }

    @Override
    protected void doContentList() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }

        // Unlike the export task, components and projects are processed in whatever order
        // contentList iterates, because no file is generated from them.
        log(Messages.GMT_FOLDERRENAME_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE);

        // process all components
        for (final IComponent component : contentList.keySet()) {

            // process all projects in the component
            componentName = component.getName();
            for (final IVersionable project : contentList.get(component).keySet()) {

                // process all folders in the project
                projectName = project.getName();
                for (final File folder : contentList.get(component).get(project)) {
                    if (dbg.isItems()) {
                        Debug.items(dbg, new String[] { simpleName, mnm, "File", folder.getName() }); //$NON-NLS-1$
                    }
                    try {
                        processRules(folder);
                    } catch (final IOException e) {
                        throw new TeamRepositoryException(e);
                    }
                }
            }
        }

        log(Messages.GMT_FOLDERRENAME_TASK_LEAVE + ISystemDefinitionConstants.FORMAT_NEWLINE);

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm });
        }
    }

    @Override
    protected boolean doProcessItem(final File item, final Map<String, String> properties) throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm() {}.get() : null;
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }

        boolean update = false;

        String metadataKey = getPropertyName();
        String metadataValue = getPropertyValue();
        // The filter value is converted to its stored form so that it can be compared with the
        // stored property values.
        if (!importAsis && metadataKey != null && resolverMap.containsKey(metadataKey)) {
            final IPropertyResolver resolver = resolverMap.get(metadataKey);
            final String val = resolver.getValueAsis(metadataValue);
            if (val != null) {
                metadataValue = val;
            }
        }

        if (properties.containsKey(metadataKey)) {
            final String renameKey = getPropertyRename();
            final String propertyValue = properties.get(metadataKey);

            // An existing property with the new name is never overwritten; the item is left
            // unchanged and only logged. This also covers a rename to the same name.
            if (properties.containsKey(renameKey)) {
                log(NLS.bind(Messages.GMT_FOLDERRENAME_RULE_PRESENT, renameKey, new Object[] { item.getName() }));
            } else {
                // If base propertyValue was specified, match value before rename
                if (metadataValue != null) {
                    if (metadataValue.equals(propertyValue)) {
                        // The old key is removed and the new key is given the unchanged value, so
                        // the property is renamed without altering its value.
                        properties.remove(metadataKey);
                        properties.put(renameKey, propertyValue);
                        update = true;
                        log(NLS.bind(Messages.GMT_FOLDERRENAME_RULE_MATCHED, metadataKey, new Object[] { item.getName() }));
                    }
                } else {
                    properties.remove(metadataKey);
                    properties.put(renameKey, propertyValue);
                    update = true;
                    log(NLS.bind(Messages.GMT_FOLDERRENAME_RULE_MATCHED, metadataKey, new Object[] { item.getName() }));
                }
            }
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm });
        }
        // The result is true only when a rename happened in this item's properties.
        return update;
    }

}
