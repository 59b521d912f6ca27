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
 * Remote File Metadata Task: Rename File Property
 *
 * Ant Task Name : RemoteFileMetadataRenameTask
 *
 * Description   : <p>The {@code RemoteFileMetadataRenameTask}
 * Ant task supports the renaming of a user file property for a set of files on a
 * remote workspace.</p>
 *
 * <p>The user property is renamed for properties that match the property name
 * in the request. If a value is specified for the property only those files
 * that also match the value are processed. A file that already has a property
 * with the new name is left unchanged.</p>
 *
 * Tip           : The complete set of user properties of a remote file
 * can be listed with the remote file report Ant task.
 *
 * <br>
 * <pre>
 * The metadata property name is changed for all files on the remote repository
 * workspace that match the rules. This is done by getting the current value with
 * IVersionable.getUserProperties(), removing the old property key with
 * IVersionable.removeUserProperty(oldKey) and finally setting the new property
 * name value pair with IVersionable.setUserProperty(newKey,value).
 *
 * &lt;taskdef name='RemoteFileMetadataRenameTask' classname='com.ibm.team.enterprise.systemdefinition.toolkit.tasks.RemoteFileMetadataRenameTask' /&gt;
 * </pre>
 *
 * <br>
 * The {@code RemoteFileMetadataAttributesGroup} is the group of attributes for the
 * remote file metadata tasks. The group is described in the AbstractRemoteFileMetadataTask.java
 * file.
 *
 * @see RemoteFileMetadataTask
 *
 */
public class RemoteFileMetadataRenameTask extends AbstractRemoteFileMetadataTask {

    /**
     * Take care of peculiar class initialization (if needed).
     */
    @Override
    public void init() {
        super.init();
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
        log(Messages.RMT_FILERENAME_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE);
        // Iterate through the content list and process each of the rules.
        for (IComponent component : contentList.keySet()) {
            componentName = component.getName();
            commentDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")).format(new Date());
            commentText = NLS.bind(Messages.RMT_FILE_TASK_COMMENT,componentName,commentDate);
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
        log(Messages.RMT_FILERENAME_TASK_LEAVE + ISystemDefinitionConstants.FORMAT_NEWLINE);
        Debug.lvmth(dbg,simpleName,methodName);
    }

    /**
     * This method processes a file with the property rename rule.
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
        // Process the property rename rule.
        if (versionable.getUserProperties().containsKey(metadataKey)) {
            // The new name is read only for files that carry the old key.
            String newMetadataKey = getPropertyRename();
            // The old value is read before the old key is removed, since it must be carried over
            // to the new key.
            String oldMetadataValue = (String) versionable.getUserProperties().get(metadataKey);
            // if property key conflict
            if (versionable.getUserProperties().containsKey(newMetadataKey)) {
                // A file that already has the new key is left unchanged, even when its old value
                // would match. If the new name equals the old one this branch is always taken, so
                // nothing is renamed.
                log(NLS.bind(Messages.RMT_FILERENAME_RULE_PRESENT, newMetadataKey, versionable.getName()));
            } else {
            	// if no value specified -or- the property value is set.
            	if (metadataValue != null) {
            		if (metadataValue.equals(oldMetadataValue)) {
            			// Only the key changes; the value moves over unchanged.
            			versionable.removeUserProperty(metadataKey);
            			versionable.setUserProperty(newMetadataKey, oldMetadataValue);
            			result = true;
            			log(NLS.bind(Messages.RMT_FILERENAME_RULE_MATCHED, metadataKey, versionable.getName()));
            		}
            	} else {
            		// With no value in the request the rename happens whatever the current value.
            		versionable.removeUserProperty(metadataKey);
            		versionable.setUserProperty(newMetadataKey, oldMetadataValue);
            		result = true;
            		log(NLS.bind(Messages.RMT_FILERENAME_RULE_MATCHED, metadataKey, versionable.getName()));
            	}
            }
        }
        Debug.lvmth(dbg,simpleName,methodName);
        // True only when a rename was made.
        return result;
    }
}
