package team.ant.task;

import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractSourceCodeDataTask;

import java.io.File;

import org.apache.tools.ant.BuildException;

/**
 * This class extends from AbstractSourceCodeDataTask and matches each file
 * in the project root folder to the rules in the translator build definition file.
 * Directories and files whose names start with a dot are skipped.
 */
public class SourceCodeDataTask extends
		AbstractSourceCodeDataTask {

	private static final String DOT = "."; //$NON-NLS-1$
	
	/**
	 * Only plain files directly in the root whose names do not start with a dot are matched
	 * against rules; the returned array still contains every entry.
	 */
	@Override
	protected File[] processProjectRootDir(String projectRootDir) {
		//files starting with a dot, such as the .project descriptor file, are excluded
		//from the files to be processed.
		File projectRootDirFile = new File(projectRootDir);	
		File[] files = projectRootDirFile.listFiles();
		try{
			for (File file : files) {
				if (!file.isDirectory() && (!file.getName().startsWith(DOT))) {					
					findMatchingRules(file,true);					
				}
			}
			return files;
		}catch(IllegalArgumentException e){
			throw new BuildException(e);
		}		
	}
}
