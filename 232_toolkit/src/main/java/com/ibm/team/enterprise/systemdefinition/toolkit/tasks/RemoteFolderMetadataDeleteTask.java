/*
 * Removes user properties from the items of a content list grouped by component and then project,
 * according to folder metadata delete rules. doContentList fills the inherited per-component
 * fields and clears changeSetHandle for each component. It then passes every item of each project,
 * folders included, to the inherited processRules, together with a parent folder looked up from
 * the folders already seen. doProcessItem deletes a property only when the item has it and the
 * rule gives no value or a value equal to the current one. An optional clean mode first strips all
 * properties once per item, tracked by the cleaned flag that doContentList resets before each
 * item.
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

/**
 * 
 * Ant task to process folder metadata delete rules.
 *
 */
@SuppressWarnings("nls")
public class RemoteFolderMetadataDeleteTask extends AbstractRemoteFolderMetadataTask {

    /**
     * Ant attribute; when true, the first doProcessItem call for an item removes all of its user
     * properties before the delete rule is checked.
     */
    private boolean clean = false;

    /**
     * Reset before each item's processRules and set true after clearing, so clearing happens at
     * most once per item.
     */
    private boolean cleaned = false;

    public RemoteFolderMetadataDeleteTask() {
        super();
    }
    
    @Override
    protected void doProcess() throws TeamRepositoryException {
        String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        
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
        String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }

        log(Messages.RMT_FOLDERDELETE_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE);
        
        for (IComponent component : contentList.keySet()) {
            
            componentName = component.getName();
            componentHandle = (IComponentHandle) component.getItemHandle();
            commentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
            // The comment text is built from the file-task message, combining the component name
            // and the timestamp.
            commentText = NLS.bind(Messages.RMT_FILE_TASK_COMMENT, componentName, new Object[] {commentDate});
            changeSetHandle = null;

            for (IVersionable project : contentList.get(component).keySet()) {
                
                projectName = project.getName();
                
                // Rebuilt for each project; an item's parent is found only if that folder appeared
                // earlier in the same project's list, else parent is null.
                Map<String, IFolder> folderMap = new HashMap<String, IFolder>();
                
                for (IVersionable versionable : contentList.get(component).get(project)) { 
                    
                    // Unlike the file task there is no else branch, so folders are both recorded
                    // and processed; recording first does not affect the lookup, which uses the
                    // item's parent id.
                    if (versionable instanceof IFolder) {
                        folderMap.put(versionable.getItemHandle().getItemId().getUuidValue(), (IFolder)versionable);
                    }

                    IFolder parent = folderMap.get(versionable.getParent().getItemId().getUuidValue());
                
                    if (dbg.isItems()) {
                        Debug.items(dbg, new String[] { simpleName, mnm, "File" , versionable.getName()});
                    }

                    // Clearing is tracked per item, so the flag must be reset before this item's
                    // rules run.
                    cleaned = false;

                    processRules(parent, versionable);
                }
            }
        }
        
        log(Messages.RMT_FOLDERDELETE_TASK_LEAVE + ISystemDefinitionConstants.FORMAT_NEWLINE);
        
        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm });
        }
    }

    @Override
    protected boolean doProcessItem(IFolder parent, IVersionable versionable) throws TeamRepositoryException {

        String mnm = dbg.isOn() ? new Mnm() {
        }.get() : null;
        
        if (dbg.isFlow()) {
            Debug.enter(dbg, new String[] { simpleName, mnm });
        }

        boolean result = false;
        
        /*
         * If clean mode is enabled, check if this is the first matching rule encountered for this
         * item. If so, remove all properties and then apply the current rule. Otherwise, apply the 
         * current rule without removing any properties.
         */
        if (clean && !cleaned) {
            
            // Result becomes true only when there were properties to remove.
            if (versionable.getUserProperties().size() > 0) {
                for (String key: versionable.getUserProperties().keySet()) {
                    versionable.removeUserProperty(key);
                } 
                result = true;                
            }

            cleaned = true;

            log(NLS.bind(Messages.RMT_FOLDERDELETE_RULE_CLEARED, versionable.getName()));
        } 

        String key = getPropertyName();
        String value = getPropertyValue();

        // A registered resolver may replace the rule value unless importAsis is on; a null result
        // keeps the original value.
        if (!importAsis && key != null && resolverMap.containsKey(key)) {
            IPropertyResolver resolver = resolverMap.get(key);
            String resolved = resolver.getValueAsis(value);
            if (resolved != null) {
                value = resolved;
            }
        }

        // Nothing happens when the key is null or absent. With "x"="1" stored, a rule value of "1"
        // removes it, "2" leaves it silently, and a null value removes it whatever it holds.
        if (key != null && versionable.getUserProperties().containsKey(key)) {
            if (value != null) {
                if (value.equals(versionable.getUserProperties().get(key))) {
                    versionable.removeUserProperty(key);
                    result = true;
                    log(NLS.bind(Messages.RMT_FOLDERDELETE_RULE_MATCHED, key, versionable.getName()));
                }
            } else {
                versionable.removeUserProperty(key);
                result = true;
                log(NLS.bind(Messages.RMT_FOLDERDELETE_RULE_MATCHED, key, versionable.getName()));
            }
        } 

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm });
        }
        
        // True if clearing or deleting changed the item in this call.
        return result;
    }

    /**
     * Property "clean".
     * 
     * @return clean flag.
     */
    public final boolean getClean() {
        return clean;
    }

    /**
     * Property "clean".
     * 
     * @param clean - value to be set.
     */
    public final void setClean(boolean clean) {
        // The new value is echoed to the debug log only under flow tracing.
        this.clean = clean;
        if (dbg.isFlow()) {
            Debug.inout(dbg, new String[] { simpleName, new Mnm() {
            }.get(), LogString.valueOf(clean) });
        }
    }
}
