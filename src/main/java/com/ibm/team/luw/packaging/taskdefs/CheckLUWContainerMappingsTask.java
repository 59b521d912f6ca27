/*
 * Copies the restore mapping file into the package directory when both are configured and exist.
 * An unset or empty property, a missing file or a missing directory makes the task return without
 * copying, so the step is optional.
 */
package com.ibm.team.luw.packaging.taskdefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

public class CheckLUWContainerMappingsTask extends Task {

	public CheckLUWContainerMappingsTask() {
		
	}
	
	@Override
	public void execute() throws BuildException {
		checkRestoreMappingPath();
	}
	
	private void checkRestoreMappingPath(){
		Project proj = this.getProject();
		
		String restoreMappingPath = proj.getProperty("team.package.common.restoreMappingPath"); //$NON-NLS-1$
		if (restoreMappingPath == null || restoreMappingPath.length() <= 0){
			return;
		}
		
		File restoreMappingFile = new File(restoreMappingPath);
		if (!restoreMappingFile.exists()){
			return;
		}

		String packageDirPath = proj.getProperty("team.package.common.package.dir"); //$NON-NLS-1$
		if (packageDirPath == null ||packageDirPath.length() <= 0){
			return;
		}
		
		File packageDir = new File(packageDirPath);
		if (!packageDir.exists()){
			return;
		}
		String fileName = restoreMappingFile.getName();
		try {
			// The copy keeps the source file's name, and FileOutputStream overwrites any file of
			// that name already in the package directory. An IOException becomes a BuildException
			// that names the package directory.
			copyFile(restoreMappingFile.getAbsolutePath(), packageDir.getAbsolutePath() + "/" + fileName); //$NON-NLS-1$
		} catch (IOException e) {
			throw new BuildException(NLS.bind(Messages.CheckLUWContainerMappingsTask_FAILED_TO_COPY_RESTORE_MAPPING_FILE_ERROR_MSG, packageDirPath), e);
		}
		
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1 at end of stream. With a non-empty buffer, read
	 * never returns 0, so the > 0 test stops only at the end.
	 */
	private void copyFile(String sourcePath, String targetPath) throws IOException {
		InputStream in = new FileInputStream(sourcePath);
		OutputStream out = new FileOutputStream(targetPath);

		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}
}
