package com.ibm.team.enterprise.build.ant.tasks;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.enterprise.build.ant.internal.utils.BuildReportUtils;
import com.ibm.team.enterprise.build.ant.types.resources.BuildMapLinkCollection;
import com.ibm.team.enterprise.build.ant.types.resources.BuildableResource;
import com.ibm.team.enterprise.build.ant.types.resources.FailedBuildableResourceCollection;
import com.ibm.team.enterprise.build.common.buildreport.BuildMapLinkResource;
import com.ibm.team.enterprise.build.common.buildreport.BuildReportGenerator;
import com.ibm.team.enterprise.build.common.buildreport.ReturnCodeResource;
import com.ibm.team.enterprise.build.common.buildreport.ReturnCodeResourceCollection;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * @see BuildReportGenerator
 *
 */
public class BuildReportTask extends Task {
	
	 private String loadDir;
	 private File fBuildableList;
	 private String buildResultUUID;
	 private boolean preview;
	 
	 private File fPasswordFile;
	 private String fPassword;
	 private String fUserId;
	 private String fRepositoryAddress;
	 private String certificateFile;
	 private boolean smartCard;
	 private boolean kerberos;

	 
	 /**
	 * @return String of the location of the Certificate
	 */
	protected String getCertificateFile() {
		return certificateFile;
	}

	/**
	 * Location of certificate file for secure connection.
	 * 
	 * @param certificateFile	Location of certificate for the repository
	 */
	protected void setCertificateFile(String certificateFile) {
		this.certificateFile = certificateFile;
	}

	protected boolean isSmartCard() {
		return smartCard;
	}

	protected void setSmartCard(boolean smartCard) {
		this.smartCard = smartCard;
	}

	
	public boolean isKerberos() {
		return kerberos;
	}

	public void setKerberos(boolean kerberos) {
		this.kerberos = kerberos;
	}

	public File getPasswordFile() {
		return fPasswordFile;
	}

	public void setPasswordFile(File passwordFile) {
		fPasswordFile = passwordFile;
	}

	public String getPassword() {
		return fPassword;
	}

	public void setPassword(String password) {
		fPassword = password;
	}

	public String getUserId() {
		return fUserId;
	}

	public void setUserId(String userId) {
		fUserId = userId;
	}

	public String getRepositoryAddress() {
		return fRepositoryAddress;
	}

	public void setRepositoryAddress(String repositoryAddress) {
		fRepositoryAddress = repositoryAddress;
	}

	
	/**
	 * Writes buildReport.xml under team.enterprise.scm.fetchDestination. If that property is
	 * missing, new File(null) throws NullPointerException before the try block, so it is not
	 * wrapped in BuildException.
	 */
	@Override
	public void execute(){
		//location of the BuildReport file
		File outfile = new File(new File(getProject().getProperty("team.enterprise.scm.fetchDestination"))
						,"buildReport.xml");
		
		//Deletes existing outfile if present
		if(outfile.exists()){
			// Removes any earlier report so it cannot be published again. The result of delete()
			// is ignored.
			outfile.delete();
		}
		
		try {
			//Loads generated output properties
			Properties outputsProperties = BuildableResource.loadGeneratedOutputProperties(getProject());
			// These singleton collections and the static success set are filled by earlier tasks
			// in the same JVM. This task must therefore run after those tasks, or the report will
			// be missing their results.
			Map<String, ? extends Map<String, List<BuildMapLinkResource>>> componentsBuildMapLinks = 
				BuildMapLinkCollection.getInstance().getResources();
			Map<String, ? extends Map<String, List<ReturnCodeResource>>> componentsReturnCodes = 
				ReturnCodeResourceCollection.getInstance().getResources();
			// A missing property, or any value other than "true" (case ignored), counts as not a
			// personal build.
			boolean isPersonalBuild =  Boolean.valueOf(getProject()
					.getProperty(IBuildResult.PROPERTY_PERSONAL_BUILD));
			//Creates report
			BuildReportGenerator buildReportGenerator =  new BuildReportGenerator(
					fBuildableList, outfile, getProject().getProperty("team.enterprise.scm.resourcePrefix"), outputsProperties, 
					componentsBuildMapLinks, componentsReturnCodes, 
					AbstractCompileTask.fileUUIDsBuiltSuccessfully, FailedBuildableResourceCollection
						.getInstance().getFailedUUIDSet(), preview, isPersonalBuild);
			// Generation must finish writing the outfile before it is published below.
			buildReportGenerator.run();
			//publishes the report for the buildResultUUID
			BuildReportUtils.publishBuildReport(outfile, getProject(),buildResultUUID,preview);
			
			// publish failures if there are any
			if ( FailedBuildableResourceCollection.getInstance().getSize() > 0 ){
				// The failure report is published in addition to the main report, and only when at
				// least one buildable failed.
				BuildReportUtils.generateFailedBuildReport(getProject(), buildResultUUID);
			}
		
		} catch (Exception e) {
			// Any checked or runtime exception becomes a BuildException, so Ant fails the target.
			throw new BuildException(e);
		}
	}
	
	 /**
	 * The fully qualified path to the buildableList on the build machine.
	 */
	public File getBuildableList() {
		return fBuildableList;
	}

	/**
	 * See Buildable list
	 */
	public void setBuildableList(File buildableList) {
		this.fBuildableList = buildableList;
	}
	
	/**
	 * The fully qualified path to the load directory on the build machine.
	 */
	public String getLoadDir() {
		return loadDir;
	}

	/**
	 *  See LoadDir
	 */
	public void setLoadDir(String loadDir) {
		this.loadDir = loadDir;
	}
	
	/**
	 * The string UUID representation of the BuildResult to which the report
	 * will be published
	 */
	public String getBuildResultUUID() {
		return buildResultUUID;
	}

	/**
	 *  See BuildResultUUID
	 */
	public void setBuildResultUUID(String buildResultUUID) {
		this.buildResultUUID = buildResultUUID;
	}
	
	/**
	 * Indicates if the build was simulated
	 */
	public boolean isPreview() {
		return preview;
	}


	/**
	 * @param preview indicates if the build was simulated
	 */
	public void setPreview(boolean preview) {
		this.preview = preview;
	}

}
