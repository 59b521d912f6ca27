package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.toolkit.ant.DebuggerAnt;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.util.ISystemDefinitionConstants;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Remote File Metadata Task: Delete File Property
 *
 * Ant Task Name : RemoteFileMetadataDeleteTask
 *
 * Description   : <p>The {@code RemoteFileMetadataDeleteTask}
 * Ant task supports the deletion of a user file property for a set of files on a
 * remote workspace.</p>
 *
 * <p>The user property is removed from the file for properties that match the property
 * name in the request. If a value is specified for the property only those files
 * that also match the value are processed.</p>
 *
 * Tip           : The complete set of user properties of a remote file
 * can be listed with the remote file report Ant task.
 *
 * <br>
 * <pre>
 * The metadata property is deleted from the remote repository
 * workspace files that match the rules specified for the task. This is done
 * by calling the IVersionable.removeUserProperty(key) API.
 *
 * &lt;taskdef name='RemoteFileMetadataDeleteTask' classname='com.ibm.team.enterprise.systemdefinition.toolkit.tasks.RemoteFileMetadataDeleteTask' /&gt;
 * </pre>
 *
 * <br>
 * The attributes of the RemoteFileMetadataDeleteTask element are:
 *
 * <br>
 * <table border="1" cellpadding="5" style="border-collapse:collapse">
 *     <tr>
 *         <th width="200">Attribute Name</th>
 *         <th width="100">Required</th>
 *         <th width="400">Description</th>
 *     </tr>
 *     <tr>
 *         <td width="200"><u><strong>clean</strong></u></td>
 *         <td width="100" align="center">Optional</td>
 *         <td width="400">The clean flag.</td>
 *     </tr>
 * </table>
 *
 * <br>
 * The {@code RemoteFileMetadataAttributesGroup} is the group of attributes for the
 * remote file metadata tasks. The group is described in the AbstractRemoteFileMetadataTask.java
 * file.
 *
 * @see RemoteFileMetadataTask
 *
 */
public class RemoteFileMetadataDeleteTask extends AbstractRemoteFileMetadataTask {

    /**
     * Take care of peculiar class initialization (if needed).
     */
    @Override
    public void init() {
        super.init();
        // Assigned after super.init() so these values replace whatever the superclass set for the
        // debugger and the trace name.
        dbg = new DebuggerAnt(this);
        simpleName = getClass().getSimpleName();
    }

    /**
     * This method contains the worker code that processes the content list
     * for a given repository workspace.
     *
     * @throws TeamRepositoryException
     *             Thrown if the retrieval of the versioned items fails.
     */
    @Override
    protected void doContentList() throws TeamRepositoryException {
        MethodName mn = new MethodName() { };
        final String methodName = mn.getName();
        Debug.enter(dbg,simpleName,methodName);
        log(Messages.RMT_FILEDELETE_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE);
        // Iterate through the content list and process each of the rules.
        for (IComponent component : contentList.keySet()) {
            componentName = component.getName();
            // The timestamp is taken once per component, so every file of one component shares the
            // same comment text, to the millisecond.
            commentDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")).format(new Date());
            commentText = NLS.bind(Messages.RMT_FILE_TASK_COMMENT,componentName,commentDate);
            // Both handles are cleared for each component so nothing from the previous component
            // carries over into this one.
            componentHandle = null;
            changeSetHandle = null;
            for (IVersionable project : contentList.get(component).keySet()) {
                projectName = project.getName();
                Map<String,IFolder> folderMap = new HashMap<String,IFolder>();
                for (IVersionable versionable : contentList.get(component).get(project)) {
                    if (versionable instanceof IFolder) {
                        // Folders are only recorded by UUID and skipped; only non-folder items
                        // reach processRules.
                        folderMap.put(versionable.getItemHandle().getItemId().getUuidValue(), (IFolder) versionable);
                        continue;
                    }
                    // The parent is found only if its folder appeared earlier in this project's
                    // list; otherwise null is passed on as the parent.
                    IFolder parent = folderMap.get(versionable.getParent().getItemId().getUuidValue());
                    Debug.items(dbg, simpleName, methodName, "File", versionable.getName());
                    processRules(component, parent, versionable);
                }
            }
        }
        log(Messages.RMT_FILEDELETE_TASK_LEAVE + ISystemDefinitionConstants.FORMAT_NEWLINE);
        Debug.lvmth(dbg,simpleName,methodName);
    }

    /**
     * This method processes a file with the property delete rule.
     *
     * @throws TeamRepositoryException
     *             If an exception is detected during the rules processing the
     *             exception is passed to the next level to be processed.
     */
    @Override
    protected boolean doProcessItem(IFolder parent, IVersionable versionable) throws TeamRepositoryException {
        MethodName mn = new MethodName() { };
        final String methodName = mn.getName();
        Debug.enter(dbg,simpleName,methodName);
        boolean result = false;
        // Initialize the property keys and values for the processing rules.
        String metadataKey = getPropertyName();
        String metadataValue = getPropertyValue();
        // Process the property delete rule.
        if (versionable.getUserProperties().containsKey(metadataKey)) {
            // if no value specified -or- the property value is set.
            if (metadataValue != null) {
                // The requested value must equal the stored one exactly; a file whose property has
                // a different value keeps it.
                if (metadataValue.equals(versionable.getUserProperties().get(metadataKey))) {
                    versionable.removeUserProperty(metadataKey);
                    result = true;
                    log(NLS.bind(Messages.RMT_FILEDELETE_RULE_MATCHED, metadataKey, versionable.getName()));
                }
            } else {
                // With no value in the request the property is removed whatever its current value.
                versionable.removeUserProperty(metadataKey);
                result = true;
                log(NLS.bind(Messages.RMT_FILEDELETE_RULE_MATCHED, metadataKey, versionable.getName()));
            }
        }
        Debug.lvmth(dbg,simpleName,methodName);
        // True only when a property was removed; a file without the key, or with a different
        // value, returns false.
        return result;
    }

    /**
     * Returns the clean flag.
     *
     * @return  The clean flag.
     */
    protected final boolean getClean() {
        return clean;
    }
    
    /**
     * Sets the clean flag.
     *
     * @param   clean
     *              Forces the clean flag true or false
     */
    public void setClean(boolean clean) {
        this.clean = clean;
        Debug.inout(dbg,simpleName,new MethodName() { }.getName(),this.clean);
    }
}
