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
import com.ibm.team.scm.common.IVersionable;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * This class applies the folder metadata rules to the global folder metadata of the listed files.
 */
public class GlobalFolderMetadataTask extends AbstractGlobalFolderMetadataTask {

	/**
	 * When clean is set, existing entries are cleared before the rule is applied; cleaned limits
	 * that clearing to once per file.
	 */
	private boolean        clean    = false;
	private boolean        cleaned  = false;

	/**
	 * Prepare to walk the listed folders to locate and match files as
	 * candidates for the global folder metadata rules.
	 */
	@Override
	protected void doProcess() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
    	if(dbg.isFlow()) {
    		Debug.enter(dbg, new String[] {simpleName, mnm});
    	}
		super.doProcess();
    	if(dbg.isFlow()) {
    		Debug.leave(dbg, new String[] {simpleName, mnm});
    	}
	}

	/**
	 * Walk the listed folders to locate and match files as
	 * candidates for the global folder metadata rules and
	 * apply the rules to each file.
	 */
	@Override
	protected void doContentList() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
    	if(dbg.isFlow()) {
    		Debug.enter(dbg, new String[] {simpleName, mnm});
    	}
		log(Messages.GMT_FOLDER_TASK_ENTER + ISystemDefinitionConstants.FORMAT_NEWLINE);
		
	    for(IComponent component : this.contentList.keySet()) {
		    this.componentName = component.getName();

		    //	Read folder to find files needing updates.
			for(IVersionable project : this.contentList.get(component).keySet()) {
				this.projectName = project.getName();
				
				//	Read folder to find files needing updates.
				for(File file : this.contentList.get(component).get(project)) {
				    if(dbg.isItems()){
				    	Debug.items(dbg, new String[] {simpleName, mnm, "File",file.getName()}); //$NON-NLS-1$
				    }
				    // Reset before each file so the clean step runs again for the next file.
				    this.cleaned = false;
				    try {
						processRules(file);
					} catch (IOException e) {
						throw new TeamRepositoryException(e);
					}
				}
			} 
		} 
		
		log(Messages.GMT_FOLDER_TASK_LEAVE + ISystemDefinitionConstants.FORMAT_NEWLINE);
    	if(dbg.isFlow()) {
    		Debug.leave(dbg, new String[] {simpleName, mnm});
    	}
	}

	/**
	 * Called during `gftag' execution for all files residing in the specified folder location within the
	 * component/project workspace matching the `gftag' rules.
	 * <ul>
	 * <li>The specified folders are walked and a list of All files and sub-folders is passed here.</li>
	 * <li>The Metadata Tree property for the resource is CHANGED to update the metadata tag based
	 * on the `gftag' element setting.</li>
	 * <li>When no specific metadata value is identified, the property is set to an empty value.</li>
	 * </ul>
	 * 
	 * @param file A File object representing the file experiencing an `gftag' match condition
	 * @param map Global Folder file properties for the current file. 
	 * @return true if changes have been made to the resource metadata properties
	 */
	@Override
	protected boolean doProcessItem(final File file, final Map<String, String> map) throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
    	if(dbg.isFlow()) {
    		Debug.enter(dbg, new String[] {simpleName, mnm});
    	}
		boolean changed = false;
    	// The cleared message is logged even when the map was already empty, but changed is set
    	// only when entries were actually removed.
    	if(this.clean && !this.cleaned) {
    		if(map.size() > 0) {
    			//	Clear metadata entries from folder.
    			map.clear();
    			changed = true;
    		}
    		this.cleaned = true;
     		log(NLS.bind(Messages.GMT_FOLDER_RULE_CLEARED, file.getName() ));
    	}
		
    	String        keyName  = getPropertyName();
		String        keyValue = getPropertyValue();
		// Verify metadata name key/value pairs values against site specific property pair values
		// and substitute their value text if their asis attribute values are false.
		if(!this.importAsis) {
			if(keyName != null && this.resolverMap.containsKey(keyName)) {
				IPropertyResolver r =this.resolverMap.get(keyName);
				// This task uses getValueAsis, whereas the report task uses getValueText; a null
				// result keeps the original value.
				String            v = r.getValueAsis(keyValue); 
				if(v != null) {
					keyValue = v;
				}
			}
		}
		// A value that is already present is not written again, so an unchanged file returns
		// false.
		if(keyValue != null) {
			if(!keyValue.equals(map.get(keyName))) {
				map.put(keyName, keyValue);
				changed = true;
				log(NLS.bind(Messages.GMT_FOLDER_RULE_MATCHED, keyName, file.getName()));
			} else {
				log(NLS.bind(Messages.GMT_FOLDER_RULE_PRESENT, keyName, file.getName()));
			}
		} else if(!"".equals(map.get(keyName))) { //$NON-NLS-1$
			map.put(keyName, ""); //$NON-NLS-1$
			changed = true;
			log(NLS.bind(Messages.GMT_FOLDER_RULE_MATCHED, keyName, file.getName()));
		} else {

			log(NLS.bind(Messages.GMT_FOLDER_RULE_PRESENT, keyName, file.getName()));
		}

    	if(dbg.isFlow()) {
    		Debug.leave(dbg, new String[] {simpleName, mnm});
    	}
		// True only when this call cleared or modified the map.
		return(changed);
	}

	/**
	 * Returns the clean attribute. 
	 * 
	 * @return The value of the clean attribute.
	 */
	public final boolean getClean() {
		return this.clean;
	}

	/**
	 * Sets the clean attribute.
	 * 
	 * @param clean The value of the clean attribute.
	 */
	public final void setClean(final boolean clean) {
		this.clean = clean;
    	if(dbg.isFlow()) {
    		Debug.inout(dbg, new String[] {simpleName, new Mnm(){}.get(), LogString.valueOf(clean)});
    	}
	}
}
