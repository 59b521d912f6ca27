package com.ibm.team.build.internal.scm;

import com.ibm.team.filesystem.client.ILoadRule;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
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
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Maps each component to the file item that holds its load rules, one file per component.
 */
public class ComponentLoadRules {
    
    /**
     * Iteration order of this map sets the order of the rules from getLoadRules and of the pairs
     * in getBuildPropertySetting.
     */
    HashMap<IComponentHandle, IFileItemHandle> fLoadRuleFiles = new HashMap<IComponentHandle, IFileItemHandle>();

    /*
     * Constructors
     */
    
    public ComponentLoadRules(Map<IComponentHandle, IFileItemHandle> loadRuleFiles) {
        // A null map leaves the object empty. Duplicates are found by item id, so two different
        // handles for the same component are rejected.
        if (loadRuleFiles != null) {
        	// ensure no duplicate components
        	HashSet<UUID> componentIds = new HashSet<UUID>();
        	for (Entry<IComponentHandle, IFileItemHandle> entry : loadRuleFiles.entrySet()) {
        		if (! componentIds.add(entry.getKey().getItemId()))
        			throw new IllegalArgumentException();
        		fLoadRuleFiles.put(entry.getKey(), entry.getValue());
        	}
        }
    }
    
    private static final String COMPONENT = "component="; //$NON-NLS-1$
    private static final String FILEITEM = "fileitem="; //$NON-NLS-1$
    
    /*
     * Builds the list of load rule files from a build property setting.
     */
    public ComponentLoadRules(String propertySetting) {
    	// A null or empty setting yields no entries.
    	if (propertySetting != null && propertySetting.length() != 0) {
	    	// Expected form is pairs like "component=<uuid> fileitem=<uuid>", repeated, as written
	    	// by getBuildPropertySetting.
	    	String UUIDs = propertySetting.trim();
	
	        // Each pass consumes one component/fileitem pair. The loop ends when nothing is left.
	        while (UUIDs.length() > 0) {
	        	// Component
	        	if (! UUIDs.startsWith(COMPONENT))
	        		throw new IllegalArgumentException(NLS.bind(ScmMessages.ComponentLoadRules_MALFORMED_PROPERTY, propertySetting));
	        	UUIDs = UUIDs.substring(COMPONENT.length());
	    		int idx = UUIDs.indexOf(FILEITEM);
	    		if (idx == -1)
	    			throw new IllegalArgumentException(NLS.bind(ScmMessages.ComponentLoadRules_MALFORMED_PROPERTY_3, propertySetting));    		
	    		// The id is the text between the two markers, taken untrimmed, so any separator
	    		// before "fileitem=" reaches UUID.valueOf.
	    		String componentID = UUIDs.substring(0, idx);
	    		UUID componentUUID;
	    		try {
	    			componentUUID = UUID.valueOf(componentID);
	    		} catch (IllegalArgumentException e) {
	    			throw new IllegalArgumentException(NLS.bind(ScmMessages.ComponentLoadRules_MALFORMED_PROPERTY_COMPONENT, componentID, propertySetting));
	    		}
	
	    		// Fileitem
	    		if (idx + FILEITEM.length() + 1 > UUIDs.length())
	    			throw new IllegalArgumentException(NLS.bind(ScmMessages.ComponentLoadRules_MALFORMED_PROPERTY_2, propertySetting));
	    		// The check above needs at least one character after "fileitem=". For example, "X
	    		// fileitem=" has idx 2 and length 11, and 2 + 9 + 1 = 12 > 11, so it is rejected.
	    		UUIDs = UUIDs.substring(idx + FILEITEM.length());
	    		String fileID;
	    		// The file id runs to the next "component=" or to the end. The remainder keeps
	    		// that marker, so the next pass finds it at position 0.
	    		idx = UUIDs.indexOf(COMPONENT);
	    		if (idx == -1) {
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
	    			throw new IllegalArgumentException(NLS.bind(ScmMessages.ComponentLoadRules_MALFORMED_PROPERTY_FILE, fileID, propertySetting));
	    		}
	    		
	    		// Handles are made without state, and repeated components are not checked here,
	    		// unlike in the map constructor.
	    		fLoadRuleFiles.put((IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(componentUUID, null), 
	    					   	   (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(fileUUID, null));
	        }
    	}
    }
    
    /**
     * Creates the load rules for the load rule files held by this object.
     * @param workspaceConnection the workspace connection the load rules apply to
     * @param progress the progress monitor
     * @return the load rules, one per component
     * @throws TeamRepositoryException 
     */
    public Collection<ILoadRule> getLoadRules(IWorkspaceConnection workspaceConnection, IProgressMonitor progress) throws TeamRepositoryException
    {
        // One unit of work per component.
        SubMonitor monitor = SubMonitor.convert(progress, fLoadRuleFiles.size());
        
        ArrayList<ILoadRule> loadRules = new ArrayList<ILoadRule>(fLoadRuleFiles.size());
        for (Entry<IComponentHandle, IFileItemHandle> entry : fLoadRuleFiles.entrySet()) {
        	// Each component gets its own load rule, bound to the given connection.
        	ILoadRule loadRule = ILoadRule.loadRuleFactory.createLoadRule(workspaceConnection, entry.getKey());
            loadRule.addLoadRules(entry.getValue(), monitor.newChild(1));
            loadRules.add(loadRule);
        }
        
        return loadRules;
    }
    
    /**
     * Provides access to the load rule files held by this object.
     * @return an unmodifiable map of component to load rule file
     */
    public Map<IComponentHandle, IFileItemHandle> getLoadRuleFiles()
    {
        return Collections.unmodifiableMap(fLoadRuleFiles);
    }

    /**
     * Generates a build property setting for the load rules represented by this
     * object. The property is designed to be stored in a build output record.
     * @return
     */
    public String getBuildPropertySetting() 
    {
        // This is the form the String constructor parses. Each pair is followed by a space, and an
        // empty map gives an empty string, which reads back as no entries.
        StringBuilder builder = new StringBuilder();
        for (Entry<IComponentHandle, IFileItemHandle> entry : fLoadRuleFiles.entrySet()) {
	        builder.append(COMPONENT);
	        builder.append(entry.getKey().getItemId().getUuidValue());
	        builder.append(' ');        
	        builder.append(FILEITEM);
	        builder.append(entry.getValue().getItemId().getUuidValue());
	        builder.append(' ');
        }
        
        return builder.toString();
    }
    
    /**
     * Creates the load rules for the load rule files held by this object,
     * using a connection to the given workspace.
     * @param teamRepository
     * @param workspace
     * @param progress
     * @return
     * @throws TeamRepositoryException
     */
    public Collection<ILoadRule> getLoadRules(ITeamRepository teamRepository, IWorkspace workspace, IProgressMonitor progress) throws TeamRepositoryException
    {
        // 10 of 100 units go to opening the connection and 90 to building the rules.
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        
        IWorkspaceConnection workspaceConnection =
            SCMPlatform.getWorkspaceManager(teamRepository).getWorkspaceConnection(workspace, monitor.newChild(10));
            
        return getLoadRules(workspaceConnection, monitor.newChild(90));
    }
}
