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
 * GlobalFolderMetadataRenameTask is used to locally rename Global Folder Metadata properties.
 * 
 * <pre>
 * &lt;!-- Ant Task Definitions --&gt;
 * &lt;taskdef uri=&quot;antlib:com.ibm.team.build.extensions.toolkit&quot; resource=&quot;com/ibm/team/build/extensions/antlib.xml&quot;/&gt;
 * 
 * &lt;property name=&quot;codeDir&quot; location=&quot;C:\jazzscm\Jazz603\My CCM\IntegrationTests\jazz\SDT_602_IT&quot;/&gt;
 * &lt;property name=&quot;exportFile&quot; value=&quot;GlobalFolderMetadataRuleExport.xml&quot;/&gt;
 * &lt;property name=&quot;exportFolder&quot; location=&quot;${codeDir}\SystemDefinitions\GlobalFolderMetadata&quot;/&gt;
 * 
 * &lt;target name=&quot;rename&quot; description=&quot;Rename Global Folder Metadata Rules&quot; depends=&quot;init&quot;&gt;
 * 
 *     &lt;globalFolderMetadataRename 
 *         repositoryAddress=&quot;${repositoryAddress}&quot; 
 *         userId=&quot;${userId}&quot; 
 *         password=&quot;${password}&quot; 
 *         workspaceName=&quot;${workspaceName}&quot; 
 *         componentName=&quot;${componentName}&quot; 
 *         clean=&quot;false&quot;
 *         recursive=&quot;true&quot;
 *     /&gt;
 * &lt;/target&gt;
 * </pre>
 * 
 * <p><b> globalFolderMetadataRename Attributes</b> </p>
 * <table border="1" cellpadding="2" cellspacing="0" width="100%">
 * <tbody>
 * <tr>
 * <td valign="top" width="10%"><b>Attribute</b></td>
 * <td valign="top" width="60%"><b>Description</b></td>
 * <td valign="top" align="center" width="10%"><b>Required</b></td>
 * <td valign="top" align="center" width="20%"><b>Default</b></td>
 * </tr>
 * <tr>
 * <td valign="top">importAsis</td>
 * <td valign="top">Flag to import Global Folder metadata as is without property value resolvers. Supported values are true
 * and false.<br/>
 * The default value is false.</td>
 * <td valign="top" align="center">No</td>
 * <td valign="top" align="center">false</td>
 * </tr>
 * </tbody>
 * </table>
 * <p>
 * The following Parameters require values provided in the Ant Task or the init task.
 * </p>
 * <table border="1" cellpadding="2" cellspacing="0" width="100%">
 * <tbody>
 * <tr>
 * <td valign="top" width="10%"><b>Parameter</b></td>
 * <td valign="top" width="60%"><b>Description</b></td>
 * <td valign="top" align="center" width="10%"><b>Required</b></td>
 * <td valign="top" align="center" width="20%"><b>Default</b></td>
 * </tr>
 * <tr>
 * <td valign="top">componentName</td>
 * <td valign="top">Component Name used by the globalFolderMetadata task. May be blank or use a pattern containing
 * WildCard characters.</td>
 * <td valign="top" align="center">Yes</td>
 * <td valign="top" align="center"></td>
 * </tr>
 * <tr>
 * <td valign="top">password</td>
 * <td valign="top">Team Repository password used by the globalFolderMetadata task.</td>
 * <td valign="top" align="center">Yes</td>
 * <td valign="top" align="center"></td>
 * </tr>
 * <tr>
 * <td valign="top">repositoryAddress</td>
 * <td valign="top">Team Repository URI used by the globalFolderMetadata task.</td>
 * <td valign="top" align="center">Yes</td>
 * <td valign="top" align="center"></td>
 * </tr>
 * <tr>
 * <td valign="top">userId</td>
 * <td valign="top">Team Repository user id used by the globalFolderMetadata task.</td>
 * <td valign="top" align="center">Yes</td>
 * <td valign="top" align="center"></td>
 * </tr>
 * <tr>
 * <td valign="top">workspaceName</td>
 * <td valign="top">Repository workspace name used by the globalFolderMetadata task.</td>
 * <td valign="top" align="center">Yes</td>
 * <td valign="top" align="center"></td>
 * </tr>
 * <tr>
 * <td valign="top">workspaceUUID</td>
 * <td valign="top">Repository workspace UUID used by the globalFolderMetadata task.</td>
 * <td valign="top" align="center">Yes</td>
 * <td valign="top" align="center"></td>
 * </tr>
 * </tbody>
 * </table>
 * 
 */
public class GlobalFolderMetadataRenameTask extends AbstractGlobalFolderMetadataTask {

    @Override
    protected void doProcess() throws TeamRepositoryException {

        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;

        if (dbg.isTrace())
            Debug.enter(dbg, simpleName, mnm);

        super.doProcess();

        if (dbg.isTrace())
            Debug.leave(dbg, simpleName, mnm);
    }

    /**
     * Walks the content map in its own order, with no sorting, because renaming writes no combined
     * output whose order would matter.
     */
    @Override
    protected void doContentList() throws TeamRepositoryException {

        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;

        if (dbg.isTrace())
            Debug.enter(dbg, simpleName, mnm);

        // Task begin
        log(Messages.GMT_FOLDERRENAME_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE);

        // Iterate over the content list
        for (final IComponent component : contentList.keySet()) {

            // Kept in fields, like the export task does, so rule handling for the current file can
            // read the component and project names.
            componentName = component.getName();
            for (final IVersionable project : contentList.get(component).keySet()) {

                projectName = project.getName();
                for (final File file : contentList.get(component).get(project)) {

                    if (dbg.isItems())
                        Debug.items(dbg, simpleName, mnm, "File", file.getName());

                    try {
                        // Process the files
                        processRules(file);
                    } catch (final IOException e) {
                        throw new TeamRepositoryException(e);
                    }
                }
            }
        }

        // Task end
        log(Messages.GMT_FOLDERRENAME_TASK_LEAVE + ISystemDefinitionConstants.FORMAT_NEWLINE);

        if (dbg.isTrace())
            Debug.leave(dbg, simpleName, mnm);
    }

    /**
     * Renames one property key in the given map in place and keeps its value. Returns true only
     * when the map was changed.
     */
    @Override
    protected boolean doProcessItem(final File file, final Map<String, String> propertyMap) throws TeamRepositoryException {

        final String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;

        if (dbg.isTrace())
            Debug.enter(dbg, simpleName, mnm);

        boolean result = false;

        String metadataKey = getPropertyName();
        String metadataValue = getPropertyValue();
        // The rule's value is resolved with getValueAsis before it is compared with stored values.
        // A null result keeps the value as given.
        if (!importAsis && metadataKey != null) {
            // Check against the resolver list
            if (resolverMap.containsKey(metadataKey)) {
                final IPropertyResolver resolver = resolverMap.get(metadataKey);
                final String resolvedValue = resolver.getValueAsis(metadataValue);
                if (resolvedValue != null) {
                    metadataValue = resolvedValue;
                }
            }
        }

        // Confirm the metadata key exists in the current metadata
        if (propertyMap.containsKey(metadataKey)) {

            // The value moves unchanged from the old key to the new key; only the key is renamed.
            final String newKey = getPropertyRename();
            final String newValue = propertyMap.get(metadataKey);

            // Confirm the new metadata key does not exists in the current metadata
            if (propertyMap.containsKey(newKey)) {

                // An existing target key is never overwritten. This also covers a rename to the
                // same key, which leaves the map as it was.
                log(NLS.bind(Messages.GMT_FOLDERRENAME_RULE_PRESENT, newKey, new Object[] { file.getName() }));

            } else
            // Confirm the metadata value matches the rule
            if (metadataValue != null) {

                // With a value given, the rename happens only when the stored value equals it
                // exactly. With no value, any stored value is renamed.
                if (metadataValue.equals(newValue)) {
                    propertyMap.remove(metadataKey);
                    propertyMap.put(newKey, newValue);
                    result = true;
                    log(NLS.bind(Messages.GMT_FOLDERRENAME_RULE_MATCHED, metadataKey, new Object[] { file.getName() }));
                }
            } else {
                propertyMap.remove(metadataKey);
                propertyMap.put(newKey, newValue);
                result = true;
                log(NLS.bind(Messages.GMT_FOLDERRENAME_RULE_MATCHED, metadataKey, new Object[] { file.getName() }));
            }
        }

        if (dbg.isTrace())
            Debug.leave(dbg, simpleName, mnm);

        // False when the key is missing, the new key already exists, or the value does not match.
        return result;
    }
}
