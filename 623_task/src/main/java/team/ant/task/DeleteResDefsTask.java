package team.ant.task;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.IResourceNameRule;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.PreviewableTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Ant task to delete resource definitions.
 * 
 * @see InitTask
 */
public class DeleteResDefsTask extends org.apache.tools.ant.Task implements PreviewableTask
{
	/**
	 * Collection of names or name rules of the resource definitions that 
	 * should be deleted 	
	 */
	final private List<IResourceNameRule> resourceNameRuleList = new ArrayList<IResourceNameRule>();
	/**
	 * Indicates the task will preview its operations.
	 */
	private boolean preview;

	
	/**
	 * Perform the delete resource definitions task
	 * 
	 */
	public void execute()
    {
		// Any exception, including a failed cast of the shared instance, is printed and rethrown
		// as a BuildException so the Ant build fails.
		try 
		{
			InitTask initTask = (InitTask) InitTask.getInstance();
				
			// An empty rule list means no nested rules were given, so every resource definition is
			// deleted. A single added rule narrows the delete to matching definitions only.
			if (resourceNameRuleList.size() > 0)
			{
				log(preview ? Messages.DELETING_REQ_RES_DEFS_PREVIEW :  Messages.DELETING_REQ_RES_DEFS, Project.MSG_INFO);
				initTask.deleteResourceDefinitions(preview, resourceNameRuleList); 
			}
			else
			{
				log(preview ? Messages.DELETING_ALL_RES_DEFS_PREVIEW : Messages.DELETING_ALL_RES_DEFS , Project.MSG_INFO);
				initTask.deleteAllResourceDefinitions(preview); 
			}
		}
		catch (Exception e) {   e.printStackTrace(); throw new BuildException(e);  }
    }
		
	/**
	 * Add a name rule to the collection of resource definitions to 
	 * be deleted 
	 */
	public void add(IResourceNameRule rule)
	{
		// Rules are kept in the order added. Duplicates and nulls are not filtered here.
		resourceNameRuleList.add(rule);
	}

	public final boolean getPreview() 
	{
		return this.preview;
	}

	public void setPreview(boolean previewOperations)
	{
		this.preview = previewOperations;
	}
}
