package com.ibm.team.luw.packaging.taskdefs;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.automation.manifest.Resource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * 
 * A basic Ant Task to convert the Manifest file into a LUW/Unix compatible
 * file set list. Only resources of type file or directory inside containers
 * of type directory are included.
 * 
 */
public class ConvertManifestToLUWAntFileSetTask extends Task {

	protected String includesFile;
	protected String baseDir;

	public void execute() throws BuildException {
		Project proj = this.getProject();

		// The includesFile attribute overrides the ship list path property.
		String packageShipListFileName = (includesFile == null) ? proj
				.getProperty("team.package.common.shiplistFilePath") //$NON-NLS-1$
				: includesFile;
		File manifestFile = new File(packageShipListFileName);

		if (baseDir == null) {
			baseDir = proj.getProperty("team.package.common.packageRoot.dir"); //$NON-NLS-1$
		}

		// Output goes to <baseDir>/<manifest name>.asLUWFileSet, so shiplist.xml becomes
		// shiplist.xml.asLUWFileSet. The path is published as a property for later steps.
		String zipCompatibleShipListFileName = baseDir + File.separator
				+ manifestFile.getName() + ".asLUWFileSet"; //$NON-NLS-1$
		proj.setProperty("team.package.luw.temp.convertedShipListFile", zipCompatibleShipListFileName); //$NON-NLS-1$

		try {

			// The output file is created even when the manifest does not exist, which leaves an
			// empty file set.
			PrintWriter out = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(
							zipCompatibleShipListFileName), "UTF-8"))); //$NON-NLS-1$
			ManifestReader mr = ManifestReader.getInstance();

			// loop over all containers of type "directory" and write each
			// resource as container name + separator + resource name
			Resource resourceFilter;

			if (manifestFile.exists()) {

				Manifest mf = mr.getManifest(manifestFile);
				List<Container> containers = mf.getContainers();
				for (Container c : containers) {
					// Type matching is case-insensitive. Containers of any other type are skipped
					// along with all their resources.
					if (c.getType().equalsIgnoreCase("directory")) { //$NON-NLS-1$
						String folder = c.getName();
						Iterator<Resource> iter = c.getResourcesIterator();
						while (iter.hasNext()) {
							resourceFilter = iter.next();
							if (resourceFilter.getType().equalsIgnoreCase("file") //$NON-NLS-1$
									|| resourceFilter.getType().equalsIgnoreCase("directory")) { //$NON-NLS-1$
								// Each line is the container name, the platform separator and the
								// resource name, for example src/a.c on Unix.
								out.println(folder
										+ File.separator
										+ resourceFilter.getName());
							}
						}
					}
				}

			}

			out.flush();
			out.close();

		} catch (Exception e) {
			// Any failure, including an output directory that does not exist, stops the build.
			throw new BuildException(
					Messages.ConvertManifestToLUWAntFileSetTask_UNABLE_TO_CONVERT_MANIFEST_TO_ZIP_FILE_SET_ERROR_MSG, e);
		}
	}

	public void setIncludesFile(String includesFile) {
		this.includesFile = includesFile;
	}

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

}
