package team.ant.task;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.IResourceNameRule;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.PreviewableTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * Ant task to delete search paths.
 *
 * @see InitTask
 */
public class DeleteSearchPathsTask extends org.apache.tools.ant.Task implements PreviewableTask
{
	/**
	 * Collection of names and name rules of the search paths that 
	 * should be deleted  	
	 */
	final private List<IResourceNameRule> nameRuleList = new ArrayList<IResourceNameRule>();
	/**
	 * Indicates the task will preview its operations.
	 */
	private boolean preview;
	
	public void execute()
	{
		// Any exception is printed and wrapped in a BuildException, which stops the build.
		try
		{
			// With no nested rules, every search path in this project area is deleted or
			// previewed. Otherwise only those matching the rules are.
			if (nameRuleList.size() > 0)
			{
				log(preview ? Messages.DELETING_REQ_SEARCH_PATHS_PREVIEW : Messages.DELETING_REQ_SEARCH_PATHS, Project.MSG_INFO);
				((InitTask)InitTask.getInstance()).deleteAllSearchPaths(preview, nameRuleList);
			}			
			else
			{
				log(preview ? Messages.DELETING_ALL_SEARCH_PATHS_PREVIEW : Messages.DELETING_ALL_SEARCH_PATHS, Project.MSG_INFO);
				((InitTask)InitTask.getInstance()).deleteAllSearchPaths(preview);
			}		
		}
	    catch (Exception e) {   e.printStackTrace(); throw new BuildException(e);  }

	}
	
	/**
	 * Add a name rule to a collection of names and name rules
	 * specified for delete
	 */
	public void add(IResourceNameRule rule) 
	{
		// Rules keep their order. Duplicates and nulls are stored as given.
		nameRuleList.add(rule);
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
