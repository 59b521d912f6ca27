/*
 * Applies file metadata import rules to the file items of a content list grouped by component and
 * then project, setting one user property per rule and reporting a line delimiter or content type
 * that differs from the rule's. doContentList walks each component, fills the inherited
 * per-component fields (name, handle, timestamped comment text) and clears changeSetHandle, then
 * walks each project's items. Folders are only recorded by UUID so that later files can look up
 * their parent, and each file is handed to the inherited processRules. The cleaned flag is state
 * shared between doContentList and doProcessItem: it is reset before each file so clean mode
 * strips properties once per file.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.systemdefinition.common.IPropertyResolver;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.RemoteFileMetadataRule;
import com.ibm.team.enterprise.systemdefinition.toolkit.util.ISystemDefinitionConstants;
import com.ibm.team.filesystem.common.IFileItem;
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
 * Ant task to process file metadata import rules.
 *
 */
public class RemoteFileMetadataTask extends AbstractRemoteFileMetadataTask {

    /**
     * Ant attribute; when true, the first doProcessItem call for a file removes every existing
     * user property before the rule's property is applied.
     */
    private boolean clean = false;

    /**
     * Reset to false before each file's processRules and set true after clearing, so later rules
     * for the same file keep what earlier rules set.
     */
    private boolean cleaned = false;
    
    public RemoteFileMetadataTask() {
        super();
    }
    
    @Override
    protected void doProcess() throws TeamRepositoryException {
        // The method name is only needed for debug output, so it is computed only when debugging
        // is on.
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

        log(Messages.RMT_FILE_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE);

        for (IComponent component : contentList.keySet()) {
            
            componentName = component.getName();
            componentHandle = (IComponentHandle) component.getItemHandle();
            // Millisecond timestamp that goes into commentText; one value is produced for each
            // component.
            commentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
            commentText = NLS.bind(Messages.RMT_FILE_TASK_COMMENT, componentName, new Object[] {commentDate});
            // Cleared for each component so that no change set handle from the previous component
            // carries over.
            changeSetHandle = null;

            for (IVersionable project : contentList.get(component).keySet()) {
                
                projectName = project.getName();
                
                // The folder map is rebuilt for each project, so a file finds its parent only if
                // that folder came earlier in the same project's list; otherwise parent is null.
                Map<String, IFolder> folderMap = new HashMap<String, IFolder>();
                
                for (IVersionable versionable : contentList.get(component).get(project)) { 
                    
                    if (versionable instanceof IFolder) {
                        folderMap.put(versionable.getItemHandle().getItemId().getUuidValue(), (IFolder)versionable);
                    } else {
                        IFolder parent = folderMap.get(versionable.getParent().getItemId().getUuidValue());
                
                        if (dbg.isItems()) {
                            Debug.items(dbg, new String[] { simpleName, mnm, "File" , versionable.getName()});
                        }

                        // Clean-mode clearing is tracked per file, so the flag must be reset
                        // before this file's rules run.
                        cleaned = false;

                        processRules(parent, versionable);
                    }
                }
            }
        }
        
        log(Messages.RMT_FILE_TASK_LEAVE + ISystemDefinitionConstants.FORMAT_NEWLINE);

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
         * file. If so, remove all properties and then apply the current rule. Otherwise, apply the 
         * current rule without removing any properties.
         */
        if (clean && !cleaned) {

            // Result becomes true only if there were properties to remove; a file with none still
            // counts as cleaned.
            if (versionable.getUserProperties().size() > 0) {
                for (String key: versionable.getUserProperties().keySet()) {
                    versionable.removeUserProperty(key);
                } 
                result = true;                
            }

            cleaned = true;

            log(NLS.bind(Messages.RMT_FILE_RULE_CLEARED, versionable.getName()));
        } 

        String key = getPropertyName();
        String value = getPropertyValue();

        // A resolver is consulted only when importAsis is off and one is registered for this key;
        // a null result keeps the raw rule value.
        if (!importAsis && key != null && resolverMap.containsKey(key)) {
            IPropertyResolver resolver = resolverMap.get(key);
            String resolved = resolver.getValueAsis(value);
            if (resolved != null) {
                value = resolved;
            }
        }

        if (value != null) {
            // Only an actual change is written, so result reports a real modification, e.g.
            // existing "A" and rule value "A" logs PRESENT and leaves result unchanged.
            if (!value.equals(versionable.getUserProperties().get(key))) {
                versionable.setUserProperty(key, value);
                result = true;
                log(NLS.bind(Messages.RMT_FILE_RULE_MATCHED, key, versionable.getName()));
            } else {
                log(NLS.bind(Messages.RMT_FILE_RULE_PRESENT, key, versionable.getName()));
            }
        } else {
            // A null value is stored as an empty string; a property that is already "" is left
            // alone.
            if (!"".equals(versionable.getUserProperties().get(key))) {
                versionable.setUserProperty(key, "");
                result = true;
                log(NLS.bind(Messages.RMT_FILE_RULE_MATCHED, key, versionable.getName()));
            } else {
                log(NLS.bind(Messages.RMT_FILE_RULE_PRESENT, key, versionable.getName()));
            }
        }

        if (dbg.isFlow()) {
            Debug.leave(dbg, new String[] { simpleName, mnm });
        }
        
        // True if clearing or setting changed the file in this call.
        return result;
    }

    @Override
    protected String doProcessLine(IVersionable versionable, RemoteFileMetadataRule fmr)
            throws TeamRepositoryException {
        // Returns the rule's delimiter only when the rule names one and it differs from the file's
        // current delimiter; null means nothing to change.
        if (fmr.getLineDelimiter() == null) {
            return null;
        }
        
        // The cast requires a file item here; folders must not reach this method.
        if (((IFileItem) versionable).getContent().getLineDelimiter().toString().equals(fmr.getLineDelimiter())) {
            return null;
        }
        
        return fmr.getLineDelimiter();
    }

    @Override
    protected String doProcessType(IVersionable versionable, RemoteFileMetadataRule fmr) throws TeamRepositoryException {
        // Same pattern as doProcessLine: null when the rule has no content type or the file
        // already has it, otherwise the rule's type.
        if (fmr.getContentType() == null) {
            return null;
        }
        
        if (((IFileItem) versionable).getContentType().equals(fmr.getContentType())) {
            return null;
        }
        
        return fmr.getContentType();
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
     * @param clean - flag to be set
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
