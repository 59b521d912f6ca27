/*
 * Applies remote folder rules that write user properties onto the items in contentList.
 * doContentList walks each component and project in map order, stamps a fresh comment date and
 * text for each component, and clears changeSetHandle. For each item it resets cleaned and calls
 * processRules with the item and its parent folder, if one is known. doProcessItem, when clean is
 * set, strips all existing user properties once per item, then sets the rule's property. It
 * returns true only when it changed the item.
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
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RemoteFolderMetadataTask extends AbstractRemoteFolderMetadataTask {

    /** remove existing property values flag */
    private boolean clean = false;
    /**
     * cleaned is reset before each item, so with clean on, existing properties are removed at most
     * once per item even when doProcessItem runs several times for it.
     */
    private boolean cleaned = false;

    @Override
    protected void doProcess() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
        if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);

        super.doProcess();

        if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm);
    }

    @Override
    protected void doContentList() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
        if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);
        String msg;

        /** begin file processing task */
        msg = Messages.RMT_FOLDER_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE; log(msg);

        for (IComponent component : contentList.keySet()) {
            componentName = component.getName();
            componentHandle = (IComponentHandle) component.getItemHandle();
            // The comment date and text are rebuilt per component, so each component's comment
            // carries its own timestamp.
            commentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
            commentText = NLS.bind(Messages.RMT_FILE_TASK_COMMENT, componentName, commentDate);
            changeSetHandle = null;

            for (IVersionable project : contentList.get(component).keySet()) {
                this.projectName = project.getName();

                // Folders are registered as they are met, so an item's parent is found only when
                // that folder came earlier in the list; otherwise null is passed as parent.
                Map<String, IFolder> folderMap = new HashMap<String, IFolder>();
                for (IVersionable versionable : contentList.get(component).get(project)) {

                    if (versionable instanceof IFolder)
                        folderMap.put(versionable.getItemHandle().getItemId().getUuidValue(), (IFolder) versionable);

                    IFolder parent = folderMap.get(versionable.getParent().getItemId().getUuidValue());

                    if (dbg.isItems()) Debug.items(dbg, simpleName, mnm, "File", versionable.getName());
                    cleaned = false;
                    processRules(parent, versionable);
                }
            }
        }

        /** end file processing task */
        msg = Messages.RMT_FOLDER_TASK_LEAVE + ISystemDefinitionConstants.FORMAT_NEWLINE; log(msg);

        if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm);
    }

    @Override
    protected boolean doProcessItem(IFolder parent, IVersionable versionable) throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
        if (dbg.isTrace()) Debug.enter(dbg, simpleName, mnm);

        boolean result = false;

        // The clear is logged even when the item had no properties; result becomes true only if
        // something was actually removed.
        if (clean && !cleaned) {
            if (versionable.getUserProperties().size() > 0) {
                for (String key : versionable.getUserProperties().keySet())
                    versionable.removeUserProperty(key);
                result = true;
            }
            cleaned = true;
            log(NLS.bind(Messages.RMT_FOLDER_RULE_CLEARED, versionable.getName()));
        }

        String metadataKey = getPropertyName();
        String metadataValue = getPropertyValue();

        // Resolution here uses getValueAsis, whereas the report task uses getValueText; a null
        // result keeps the rule value unchanged.
        if (!importAsis && metadataKey != null) {
            if (resolverMap.containsKey(metadataKey)) {
                IPropertyResolver resolver = resolverMap.get(metadataKey);
                String resolvedValue = resolver.getValueAsis(metadataValue);
                if (resolvedValue != null)
                    metadataValue = resolvedValue;
            }
        }

        // A value is written only when it differs from the stored one: a rule value "X" over a
        // stored "X" only logs that it is present. A rule with no value stores an empty string,
        // again only when the stored value is not already empty.
        if (metadataValue != null) {
            if (!metadataValue.equals(versionable.getUserProperties().get(metadataKey))) {
                versionable.setUserProperty(metadataKey, metadataValue);
                result = true;
                log(NLS.bind(Messages.RMT_FOLDER_RULE_MATCHED, metadataKey, versionable.getName()));
            } else
                log(NLS.bind(Messages.RMT_FOLDER_RULE_PRESENT, metadataKey, versionable.getName()));
        } else {
            if (!"".equals(versionable.getUserProperties().get(metadataKey))) {
                versionable.setUserProperty(metadataKey, "");
                result = true;
                log(NLS.bind(Messages.RMT_FOLDER_RULE_MATCHED, metadataKey, versionable.getName()));
            } else
                log(NLS.bind(Messages.RMT_FOLDER_RULE_PRESENT, metadataKey, versionable.getName()));
        }

        if (dbg.isTrace()) Debug.leave(dbg, simpleName, mnm);
        // true when the clean step removed properties or the property was changed; false when the
        // item was left as it was.
        return result;
    }

    public final boolean getClean() {
        return clean;
    }

    public final void setClean(boolean clean) {
        this.clean = clean;
        if (dbg.isTrace()) Debug.inout(dbg, simpleName, new Mnm(){}.get(), LogString.valueOf(clean));
    }

}
