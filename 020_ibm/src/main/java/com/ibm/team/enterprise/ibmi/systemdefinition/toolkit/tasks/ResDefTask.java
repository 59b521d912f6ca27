package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IBMiSystemDefinitionFactory;
import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractSystemDefinitionTask;

import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * 
 * IBM i resource definition build configuration task 
 * 
 * A resource definition captures the locations of the physical resources 
 * that may be used during the build as well as define a valid subset of those 
 * source locations. 
 */
public class ResDefTask extends AbstractSystemDefinitionTask {
	
	private static final String ZERO_LENGTH_STRING = "";
	
	private String resourcename = ZERO_LENGTH_STRING;
	/**
	 * 0 selects a load or object library and 1 an existing library; setUsagetype rejects any other
	 * value.
	 */
	private int usagetype = 0;
	
	/**
	 * create and save the resource definition
	 */
	@Override
	public void execute() {
		log(NLS.bind(Messages.CREATE_RES_DEF, getName()));
		try {
			Object resource = null;
			// No default branch is needed, because setUsagetype admits only 0 and 1, so resource
			// is always assigned.
			switch (getUsagetype()){
			case 0 : 
				// 0 == loadup lib or objlib
				resource = IBMiSystemDefinitionFactory.createIBMiLoadorObjectLibrary();
				break;
			case 1 : 
				// 1 == existing lib
				resource = IBMiSystemDefinitionFactory.createIBMiExistingLibrary();
				break;
			}

			( (IResourceDefinition) resource).setProjectAreaUuid(((InitTask) InitTask.getInstance()).getProjectAreaHandle().getItemId().getUuidValue());
			( (IResourceDefinition) resource).setName(getName());
			( (IResourceDefinition) resource).setDescription(getDescription());
			( (IResourceDefinition) resource).setNonImpacting(isNonImpacting());
			( (IResourceDefinition) resource).setResourceName(getResourcename());

			IResourceDefinition existingResDef = null;

			//
			// first, check for any resource definition in this project area with the same user-friendly name
			//
			boolean found = false;
			// When a definition with this name already exists in this project area, that existing
			// definition is saved as it is. The one built above, with this task's description and
			// resource name, is discarded.
			Set<IResourceDefinition> resDefs = ((InitTask) InitTask.getInstance()).getResourceDefinitionsInThisProjectArea();
			if (resDefs != null) {
				for (IResourceDefinition def : resDefs) {
					if (getName().equals(def.getName())) {
						existingResDef = def;
						break;
					}
				}
			}
			if (existingResDef != null) {
				found = true;
			}
			if (found) {
				log(NLS.bind(Messages.SAME_RES_DEF_FOUND_IN_THIS_PROJECT_AREA, getName()), Project.MSG_INFO);
				// the existing definition is saved instead of the new one
				resource = existingResDef;
			}

			// 
			// Then if duplicate items are ignored, skip saving when any resource definition has the same user-friendly name in any project area
			// 
			if (!found && ((InitTask) InitTask.getInstance()).isIgnoreDuplicateItemException()) {
				resDefs = ((InitTask) InitTask.getInstance()).getResourceDefinitions();
				for (IResourceDefinition rd : resDefs) {
					if (rd.getName().equals(getName())) {
						log(NLS.bind(Messages.SAME_RES_DEF_FOUND, getName()), Project.MSG_INFO);
						return;
					}
				}
			}
			
			((InitTask) InitTask.getInstance()).saveResourceDefinition((IResourceDefinition) resource);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure stops the Ant build.
			throw new BuildException(e);
		}
	}

	public String getResourcename() {
		return resourcename;
	}

	public void setResourcename(String resourcename) {
		this.resourcename = resourcename;
	}
	
	public int getUsagetype(){
		return usagetype;
	}
	
	public void setUsagetype(int usagetype){
		// Checked when Ant sets the attribute, so a bad value fails before execute runs.
		if (usagetype != 1 && usagetype != 0) {
			throw new BuildException(NLS.bind(
					Messages.INVALID_USAGE_TYPE, String.valueOf(usagetype)));
		}
		this.usagetype = usagetype;
	}
	
}
