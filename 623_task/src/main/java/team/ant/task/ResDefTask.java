package team.ant.task;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractSystemDefinitionTask;

import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * The ResDefTask class defines the task to create a Resource Definition in
 * a project area.
 * This task supports the following parameters:
 * <ul>
 * <li>name: name of the resource definition.</li>
 * <li>resourcename: name of the resource. For a library resource definition, this is the name of the library.</li>
 * <li>usagetype: usage type for the resource definition, either 1 or 0 (default 0)</li>
 * <li>description (optional): description of the resource definition</li>
 * <li>nonImpacting (optional): a flag to indicate the change to this resource definition is a non impacting change or not</li>
 * </ul>
 * Examples of using this task in a translator build definition file:
 *<pre>
 * <b>&lt;resdef name="MYLIB1" resourcename="MYLIB1" usagetype="1"/&gt;</b>
 * <b>&lt;resdef name="MYLIB2" resourcename="MYLIB2" usagetype="0"/&gt;</b>
 * <b>&lt;resdef name="MYSBMF1" resourcename="MYLIB1/MYSBMF1" usagetype="1" /&gt;</b>
 *</pre>
 *
 */
public class ResDefTask extends AbstractSystemDefinitionTask {
	
	/**
	 * Default for resourcename, so setResourceName receives an empty string rather than null when
	 * the attribute is omitted.
	 */
	private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$
	
	private String resourcename = ZERO_LENGTH_STRING;
	/**
	 * Only 0 and 1 are accepted, enforced by setUsagetype; 0 applies when the attribute is
	 * omitted.
	 */
	private int usagetype = 0;
	
	@Override
	public void execute() {
		
		log(NLS.bind(Messages.CREATE_RES_DEF, getName()));
		
		try{		
			IResourceDefinition resDef = null;
			IResourceDefinition existingResDef = null;
			Set<IResourceDefinition> resDefs;
			
			resDefs = InitTask.getInstance().getResourceDefinitionsInThisProjectArea();
			if(resDefs != null){
				for(IResourceDefinition def: resDefs){
					if(getName().equals(def.getName())){
						existingResDef = def;
						break;
					}
				}
			}		
			boolean found = existingResDef != null;
			// An existing definition with this name is updated in place: its usage type and name
			// are kept, and only project area, description, non-impacting flag and resource name
			// are overwritten below.
			if(found ){
				log(NLS.bind(Messages.SAME_RES_DEF_FOUND_IN_THIS_PROJECT_AREA, getName()), Project.MSG_INFO);
				// A definition created earlier in this build is refreshed from the cache before a
				// working copy is taken.
				if(existingResDef.isNewItem()){
					existingResDef = (IResourceDefinition)InitTask.getInstance().refreshCachedCopy(existingResDef);
				}	
				resDef = (IIBMiResourceDefinition)existingResDef.getWorkingCopy();				
			}else{				
				int usageType = getUsagetype();
				resDef = (IIBMiResourceDefinition)IIBMiResourceDefinition.ITEM_TYPE.createItem();
				resDef.setUsageType(usageType);
				resDef.setName(getName());
			}
			resDef.setProjectArea(InitTask.getInstance().getProjectAreaHandle());	
			resDef.setDescription(getDescription());
			resDef.setNonImpacting(isNonImpacting());
			resDef.setResourceName(getResourcename());
			
			//check existing resdef for duplicate resdef if 'ignoreDuplicateItemException'
			if(!found && InitTask.getInstance().isIgnoreDuplicateItemException()){//skip the second lookup if already found.
				resDefs = ((InitTask)InitTask.getInstance()).getResourceDefinitions();
				for(IResourceDefinition rd: resDefs){
					if(rd.getName().equals(getName())){
						log(NLS.bind(Messages.SAME_RES_DEF_FOUND, getName()), Project.MSG_INFO);
						return;
					}			
				}
			}		
			((InitTask)InitTask.getInstance()).saveResourceDefinition(resDef);						
		} catch (Exception e) {
			e.printStackTrace();
			throw new BuildException(e);			
		}		
	}		
	
	public String getResourcename() {
		return resourcename;
	}

	public void setResourcename(String resourcename) {
		this.resourcename = resourcename;
	}
	
	public int getUsagetype() {
		return usagetype;
	}

	public void setUsagetype(int usagetype) {
		// Any other value fails the build while attributes are set, before execute runs.
		if(usagetype != 1 && usagetype != 0){
			throw new BuildException(NLS.bind(com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages.INVALID_USAGE_TYPE, String.valueOf(usagetype)));
		}
		this.usagetype = usagetype;
	}
	
}
