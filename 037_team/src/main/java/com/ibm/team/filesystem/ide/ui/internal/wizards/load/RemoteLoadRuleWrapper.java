package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.client.ILoadRuleFactory;
import com.ibm.team.filesystem.client.operations.ILoadRule2;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Holds at most one load rule file per component. It can be built from a map or from a dialog
 * setting string, and turned back into that string.
 */
public class RemoteLoadRuleWrapper {

    // Load rule maps each component being loaded to the corresponding load rule file.
    Map<IComponentHandle, IFileItemHandle> fLoadRuleFile; // load rule is defined per component

    // Settings string in the format is a concatenation of records "component=<guid> fileitem=<guid> " for each load rule component
    // This class is used for encoding and decoding the Dialog Settings Property.
    // The encoded property consists of multiple instances following pattern:
    // component=uuid fileitem=uuid
    private final static String COMPONENT = "component="; //$NON-NLS-1$
    private final static String FILEITEM = "fileitem="; //$NON-NLS-1$

    /**
     * A null map gives an empty wrapper.
     */
    public RemoteLoadRuleWrapper(Map<IComponentHandle, IFileItemHandle> files) {
        fLoadRuleFile = new HashMap<IComponentHandle, IFileItemHandle>();
        if (files != null) {
            Set<UUID> componentIds = new HashSet<UUID>();
            for (Iterator<Map.Entry<IComponentHandle, IFileItemHandle>> iterator = files.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<IComponentHandle, IFileItemHandle> loadRuleFile = iterator.next();
                // Uniqueness is checked by item id, so two different handles for the same
                // component are rejected.
                if (!componentIds.add(loadRuleFile.getKey().getItemId())) {
                    throw new IllegalArgumentException();
                }
                fLoadRuleFile.put(loadRuleFile.getKey(), loadRuleFile.getValue());
            }
        }
    }

    /**
     * When a load rule is preloaded, it could come from the dialog settings that were
     * stored with save state. In this case, it is provided in string format to this API,
     * which builds the per component loadrules map.
     *
     * @param propertySetting
     */
    public RemoteLoadRuleWrapper(String propertySetting) {
        fLoadRuleFile = new HashMap<IComponentHandle, IFileItemHandle>();
        // A null or empty setting gives an empty wrapper.
        if (propertySetting != null && propertySetting.length() != 0) {
            // Trimming drops the trailing space that getDialogSettingProperty() appends after the
            // last record.
            String UUIDs = propertySetting.trim();
            while (UUIDs.length() > 0) {
                // the setting contains repeated groups of 2 UUIDs:
                if (!UUIDs.startsWith(COMPONENT)) {
                    throw new IllegalArgumentException(NLS.bind("Malformed load rules property setting {0}", propertySetting)); //$NON-NLS-1$
                }
                UUIDs = UUIDs.substring(COMPONENT.length());
                // The component id is the text between "component=" and the next "fileitem=".
                int idx = UUIDs.indexOf(FILEITEM);
                if (idx == -1) {
                    throw new IllegalArgumentException(NLS.bind("Malformed load rules property setting {0}", propertySetting)); //$NON-NLS-1$
                }
                String componentID = UUIDs.substring(0, idx);
                UUID componentUUID;
                try {
                    componentUUID = UUID.valueOf(componentID);
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException(NLS.bind("Malformed UUID {0} in load rules parameter {1}", //$NON-NLS-1$
                            componentID, propertySetting));
                }

                // At least one character must follow "fileitem=". For example, "component=X
                // fileitem=" is rejected.
                if ((idx + FILEITEM.length() + 1) > UUIDs.length()) {
                    // invalid string
                    throw new IllegalArgumentException(NLS.bind("Malformed load rules property setting {0}", propertySetting)); //$NON-NLS-1$
                }
                UUIDs = UUIDs.substring(idx + FILEITEM.length());

                // The file id runs up to the next "component=", or to the end of the string.
                idx = UUIDs.indexOf(COMPONENT);
                String fileID;

                if (idx == -1) {
                    // last element in string
                    fileID = UUIDs;
                    UUIDs = ""; //$NON-NLS-1$
                } else {
                    fileID = UUIDs.substring(0, idx);
                    UUIDs = UUIDs.substring(idx);
                }
                UUID fileUUID;
                try {
                    fileUUID = UUID.valueOf(fileID);
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException(NLS.bind("Malformed File UUID {0} in load rules parameter {1}", //$NON-NLS-1$
                            fileID, propertySetting));
                }
                // make dummy handles, we only need the UUIDs to retrieve the live objects
                fLoadRuleFile.put((IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(componentUUID, null), (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(fileUUID, null));

            }
        }
    }

    /**
     * Take the loadRule UUIDs encoded in the DialogSetting property
     * and convert to valid load rule items.
     */
    public Collection<ILoadRule2> getLoadRules(ITeamRepository teamRepository, IWorkspace workspace, IProgressMonitor monitor) throws TeamRepositoryException {
        // 10 of 100 work units go to getting the connection and 90 to resolving rules.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IWorkspaceConnection workspaceConnection = SCMPlatform.getWorkspaceManager(teamRepository).getWorkspaceConnection(workspace, progress.newChild(10));
        return getLoadRules(workspaceConnection, progress.newChild(90));
    }

    /**
     * Take the loadRule UUIDs encoded in the DialogSetting property
     * and convert to valid load rule items.
     */
    public Collection<ILoadRule2> getLoadRules(IWorkspaceConnection workspaceConnection, IProgressMonitor monitor) throws TeamRepositoryException {
        // One work unit per component.
        SubMonitor progress = SubMonitor.convert(monitor, getLoadRuleFiles().size());
        ArrayList<ILoadRule2> rulesToAdd = new ArrayList<ILoadRule2>(getLoadRuleFiles().size());
        for (Iterator<Map.Entry<IComponentHandle, IFileItemHandle>> iterator = getLoadRuleFiles().entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<IComponentHandle, IFileItemHandle> loadRuleFile = iterator.next();
            // Rules come out in the map's iteration order, which a HashMap does not fix.
            ILoadRule2 rule = ILoadRuleFactory.loadRuleFactory.getLoadRule(workspaceConnection, loadRuleFile.getKey(), loadRuleFile.getValue(), progress.newChild(1));
            rulesToAdd.add(rule);
        }
        return rulesToAdd;
    }

    /**
     * Take the loadRule UUIDs encoded in the DialogSetting property
     * and convert to valid load rule items.
     */
    public ILoadRule2 getLoadRule(ITeamRepository teamRepository, IWorkspace workspace, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IWorkspaceConnection workspaceConnection = SCMPlatform.getWorkspaceManager(teamRepository).getWorkspaceConnection(workspace, progress.newChild(10));
        return getLoadRule(workspaceConnection, true, progress.newChild(90));
    }

    /**
     * Take the loadRule UUIDs encoded in the DialogSetting property
     * and convert to valid load rule items.
     */
    public ILoadRule2 getLoadRule(IConnection connection, boolean allowNestedShares, IProgressMonitor monitor)
            throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, getLoadRuleFiles().size());
        ILoadRule2 loadRule = null;

        // If several entries exist, which one is "first" depends on HashMap order.
        if (getLoadRuleFiles().size() > 0) {
            // Only the first element in the getLoadRuleFiles() is used
            Map.Entry<IComponentHandle, IFileItemHandle> loadRuleFile = getLoadRuleFiles().entrySet().iterator().next();
            // Connection types other than these two give null.
            if (connection instanceof IWorkspaceConnection) {
                IWorkspaceConnection wc = (IWorkspaceConnection) connection;
                loadRule = ILoadRuleFactory.loadRuleFactory.getLoadRule(wc, loadRuleFile.getKey(), loadRuleFile.getValue(), allowNestedShares, progress.newChild(1));
            }

            if (connection instanceof IBaselineConnection) {
                IBaselineConnection bc = (IBaselineConnection) connection;
                // A baseline connection gives a rule only when its component matches the entry's
                // key. Otherwise the result is null.
                if (bc.getComponent().sameItemId(loadRuleFile.getKey())) {
                    loadRule = ILoadRuleFactory.loadRuleFactory.getLoadRule(bc, loadRuleFile.getValue(), allowNestedShares, progress.newChild(1));
                }
            }
        }
        return loadRule;
    }

    public Map<IComponentHandle, IFileItemHandle> getLoadRuleFiles() {
        // This is a read-only view that reflects later changes to the internal map.
        return Collections.unmodifiableMap(fLoadRuleFile);
    }

    /**
     * Each entry is written as "component=<id> fileitem=<id> ", with a trailing space. An empty
     * map gives an empty string, which the string constructor reads back as empty.
     */
    public String getDialogSettingProperty() {
        StringBuilder builder = new StringBuilder();
        for (Iterator<Map.Entry<IComponentHandle, IFileItemHandle>> iterator = fLoadRuleFile.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<IComponentHandle, IFileItemHandle> loadRuleFile = iterator.next();
            builder.append(COMPONENT);
            builder.append(loadRuleFile.getKey().getItemId().getUuidValue());
            builder.append(' ');
            builder.append(FILEITEM);
            builder.append(loadRuleFile.getValue().getItemId().getUuidValue());
            builder.append(' ');
        }
        return builder.toString();
    }
}
