/*
 * Reads an XML list of deleted buildable files and their outputs, then removes the matching build
 * maps from the repository and deletes the listed outputs from the file system. parseDeletedFiles
 * fills the two collections that doExecute then walks, so it must run first in each execution.
 * Outputs are dropped from the list when their required buildable file was not built successfully
 * or when this build produced them. In simulation mode the outputs are only logged, while build
 * map deletion still happens.
 */
package com.ibm.team.enterprise.build.ant.tasks;

import com.ibm.team.enterprise.build.ant.IFileSystemUtil;
import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.build.ant.internal.utils.FileSystemUtilFactory;
import com.ibm.team.enterprise.build.ant.internal.utils.SimulationUtil;
import com.ibm.team.enterprise.build.ant.types.resources.BuildableResource;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFileHandle;
import com.ibm.team.enterprise.build.client.buildmap.IBuildMapClient;
import com.ibm.team.enterprise.build.common.IDeletedBuildableFile;
import com.ibm.team.enterprise.build.common.IDeletedOutputFile;
import com.ibm.team.enterprise.build.common.util.DeleteFilesUtils;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeleteBuildMapsTask extends AbstractEETask {

	// ant task attributes
    private File deletedBuildableFilesFile;
    /**
     * Parsed with UUID.valueOf for every build map lookup, together with each file's uuid.
     */
    private String buildDefinitionUuid;
    private String repositoryAddress;
    private String userId;
    private File passwordFile;
	private String certificateFile;
	private boolean smartCard;
	private boolean kerberos;
    
    /**
     * Null until parseDeletedFiles runs, which always assigns a new list, empty when the input
     * file is missing.
     */
    private List<IDeletedBuildableFile> deletedBuildMaps;
    /**
     * A set, so outputs that compare equal are deleted only once.
     */
    private Set<IDeletedOutputFile> deletedOutputFiles;
    
    /**
	 * @param deletedBuildableFilesFile
	 *            the location of the deleted buildable files file
	 */
	public void setDeletedBuildableFilesFile(File deletedBuildableFilesFile) {
		this.deletedBuildableFilesFile = deletedBuildableFilesFile;
	}


	/**
	 * @param buildDefinitionUuid
	 *            the uuid of the build definition that the build maps are for
	 */
	public void setBuildDefinitionUuid(final String buildDefinitionUuid) {
		this.buildDefinitionUuid = buildDefinitionUuid;
	}


	/**
	 * @param repositoryAddress
	 *            the repositoryAddress to set
	 */
	public void setRepositoryAddress(String repositoryAddress) {
		this.repositoryAddress = repositoryAddress;
	}


	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}


	/**
	 * @param passwordFile
	 *            the password file to set
	 */
	public void setPasswordFile(File passwordFile) {
		this.passwordFile = passwordFile;
	}
	
    /**
     * Set certificate
     * @param certificateFile
     */
    public void setCertificateFile(String certificateFile) {
        this.certificateFile = certificateFile;
    }
	
	
	/**
	 * @return the smartcard
	 */
	public boolean isSmartCard() {
		return smartCard;
	}


	/**
	 * @param smartCard
	 *            smartcard to set
	 */
	public void setSmartCard(boolean smartCard) {
		this.smartCard = smartCard;
	}


	/**
	 * @return the kerberos
	 */
	public boolean isKerberos() {
		return kerberos;
	}


	/**
	 * @param kerberos
	 *            the kerberos to set
	 */
	public void setKerberos(boolean kerberos) {
		this.kerberos = kerberos;
	}


	/**
	 * Runs two phases in order: build map deletion for each parsed buildable file, then output
	 * deletion. A repository error in the first phase aborts the task before any output is
	 * touched.
	 */
	@Override
	public void doExecute() {
		logMsg(Messages.DELETE_BUILD_MAPS_OUTPUTS_MSG, 2);
		
		// Must precede everything below, since both collections are null until this call assigns
		// them.
		parseDeletedFiles();
		
		
		// Delete the build maps for the deleted files
		if (deletedBuildMaps.size() > 0){
			logMsg(NLS.bind(Messages.DELETE_BUILD_MAPS_SIZE, Integer.valueOf(deletedBuildMaps.size())), 2);
			// The client comes from the repository held by the shared InitTask instance and is
			// fetched only when there is something to delete.
			IBuildMapClient buildMapClient = (IBuildMapClient)InitTask.getInstance().getTeamRepository().getClientLibrary(IBuildMapClient.class);
			for (IDeletedBuildableFile deleteFile : deletedBuildMaps){
				try {
					IBuildMap buildMap = null;
					String uuid = deleteFile.getFileUUID();
					String componentUuid = deleteFile.getComponentUUID();
					boolean deleteBuildMap = false;
					
					// An entry with a null or empty uuid is skipped without any message, since
					// deleteBuildMap stays false.
					if (uuid != null && uuid.length()>0){
						// The map is looked up by file uuid and build definition uuid. A null
						// result means there is no map for this pair, so only a skip message is
						// logged.
						buildMap = buildMapClient.getBuildMap(UUID.valueOf(deleteFile.getFileUUID()), UUID.valueOf(buildDefinitionUuid), null);
						
						if (buildMap != null) {
							deleteBuildMap = true;							
							IInputBuildFileHandle selfHandle = buildMap.getSelf();
							// The component comparison runs only when the map's self handle is a
							// full IInputBuildFile and a component uuid was recorded. Otherwise a
							// found map is deleted without it.
							if (selfHandle instanceof IInputBuildFile){
								IInputBuildFile self = (IInputBuildFile)selfHandle;
								String selfUuid = self.getComponent().getItemId().getUuidValue();
								// keep the build map when it belongs to a different component
								if (componentUuid != null && !selfUuid.equals(componentUuid)) {
									deleteBuildMap = false;
									logMsg(NLS.bind(Messages.DELETE_BUILD_MAPS_FOR_FILE_COMP_NO_MATCH, deleteFile.getFileName()), 2);
								}
							}							
						} else {
							logMsg(NLS.bind(Messages.DELETE_BUILD_MAPS_FOR_FILE_SKIPPED, deleteFile.getFileName()), 2);
						}
					}

					if (deleteBuildMap) {
						if (buildMap != null) {
							logMsg(NLS.bind(Messages.DELETE_BUILD_MAPS_FOR_FILE, deleteFile.getFileName()), 2);
							if (buildMap != null) {
								// Deletion reports progress through the task's monitor.
								buildMapClient.delete(buildMap, monitor);
							}
						}
					}
				} catch (TeamRepositoryException e){
					String msg = NLS.bind(Messages.DELETE_BUILD_MAP_ERROR,deleteFile.getFileName(), e.getLocalizedMessage());
					throw new BuildException(msg, e);
				}
			}
		} else {
			logMsg(Messages.DELETE_BUILD_MAPS_NONE, 2);
		}
		
		if (!deletedOutputFiles.isEmpty()){
			// Simulation mode lists the display names and returns, so no output file is checked or
			// deleted.
			if (SimulationUtil.isSimulationMode()){
				logMsg(NLS.bind(Messages.DELETING_OUTPUTS_SIMULATION_MSG, Integer.valueOf(deletedOutputFiles.size())), 2);
				for(IDeletedOutputFile output: deletedOutputFiles){
					logMsg(getFormattedDisplayName(output), 2);
				}
				return;
			}
			IFileSystemUtil util = FileSystemUtilFactory.createFileSystemUtil();
			logMsg(NLS.bind(Messages.DELETING_OUTPUTS_MSG, Integer.valueOf(deletedOutputFiles.size())), 2);
			for(IDeletedOutputFile output:deletedOutputFiles){
				String buildFile = output.getBuildFile();
				String buildPath = output.getBuildPath();

				// An output without a build path cannot be located, so it is logged as an error
				// and skipped rather than failing the build.
				if(buildPath == null || buildPath.isEmpty()){
					logMsg(NLS.bind(Messages.DELETE_OUTPUT_EMPTY_PATH_ERROR,buildFile),0);
					continue;
				}
				try{					
					// exists, lastModified and delete all receive this task and the sequential
					// flag, which the file system utility uses to address the output.
					if (util.exists(this, buildFile, buildPath, output.getSequential())){
						long timestampOnSystem = util.lastModified(this, output);
						// A zero timestamp is treated as unreadable, so the output is kept instead
						// of being deleted blindly.
						if(timestampOnSystem == 0L){
							logMsg(NLS.bind(Messages.DELETED_BUILDABLE_FILES_NO_SYSTEM_TIMESTAMP_ERROR, getFormattedDisplayName(output)), 0);
							continue;
						}
						
						// A recorded timestamp of -1 means the XML had none, so only the existence
						// check applies. Otherwise both values must be equal. For example,
						// recorded 1000 against 2000 on the system keeps the file.
						if(output.getTimestamp() != -1L && timestampOnSystem != output.getTimestamp()){
							logMsg(NLS.bind(Messages.DELETED_BUILDABLE_FILES_TIMESTAMPS_NOT_MATCH_ERROR, new String[]{getFormattedDisplayName(output), String.valueOf(output.getTimestamp()), String.valueOf(timestampOnSystem)}), 0);
							continue;
						}
						
						// A failed delete is only logged, so the loop continues with the next
						// output. A failure in exists or lastModified reaches the outer catch and
						// fails the build.
						try{
							util.delete(this, buildFile, buildPath, output.getSequential());
							logMsg(NLS.bind(Messages.DELETED_OUTPUT_MSG, getFormattedDisplayName(output)), 2);
						} catch (Exception e){
							logMsg(NLS.bind(Messages.DELETE_OUTPUT_ERROR, getFormattedDisplayName(output), e.getLocalizedMessage()), e, 0);
						}
					} else {
						logMsg(NLS.bind(Messages.DELETED_BUILDABLE_FILES_NOT_EXIST_ERROR, getFormattedDisplayName(output)), 0);
					}
				} catch(Exception e){
					logMsg(NLS.bind(Messages.DELETE_OUTPUT_ERROR,  getFormattedDisplayName(output), e.getLocalizedMessage()), 0);
					throw new org.apache.tools.ant.BuildException(e);
				}
			}
		} else {
			logMsg(Messages.DELETE_OUTPUTS_NONE, 2);
		}
	}
	
	/**
	 * Builds the key under which an output is listed in the generated output properties,
	 * using '/' as separator.
	 * @param file
	 * {@link IDeletedOutputFile}
	 * @return
	 * buildPath/buildFile[/sequential][.outputType without its first character]
	 */
	private String buildFileFullPathNameForProperties(IDeletedOutputFile file){
		// Example: path "A.B", file "C", sequential "true", type "*obj" gives "A.B/C/true.obj".
		// The result must match the keys of the generated output properties checked in
		// parseDeletedFiles.
		StringBuilder buf = new StringBuilder(100);
		
		buf.append(file.getBuildPath());
		buf.append('/');
		buf.append(file.getBuildFile());
		
		String sequential = file.getSequential();
		// Any sequential value longer than one character is appended, including "false", so the
		// key carries it either way.
		if (sequential != null && sequential.length() > 1) {
			buf.append('/');
			buf.append(sequential);
		} 
	
		String type = file.getOutputType();
		if (type != null && type.length() > 1) {
			buf.append('.');
			// Appends the type from its second character on, so "*obj" becomes "obj".
			buf.append(type, 1, type.length());
		}
		
		return buf.toString();
	}
	
	/**
	 * Builds the name shown in log messages only. Sequential outputs ("true" in any case) appear
	 * as path.file. Others appear as path/file.type, without the type's first character, when a
	 * type is present, and as path(file) otherwise. For example, path "A.B", file "C" and an empty
	 * type give "A.B(C)".
	 */
	private String getFormattedDisplayName(IDeletedOutputFile file) {
		StringBuilder buf = new StringBuilder(100);
		buf.append(file.getBuildPath());
		
		String sequential = file.getSequential();
		if (Boolean.parseBoolean(sequential)) {
			if (file.getBuildFile() != null && !file.getBuildFile().isEmpty()) {
				buf.append('.');
				buf.append(file.getBuildFile());
			}	
		} else {
			String type = file.getOutputType();
			if (type != null && type.length() > 1) {
				buf.append('/');
				buf.append(file.getBuildFile());
				buf.append('.');
				buf.append(type, 1, type.length());
			}
			else {
				buf.append('(');
				buf.append(file.getBuildFile());
				buf.append(')');
			}
		}
		
		return buf.toString();
	}

	/**
	 * Fills deletedBuildMaps and deletedOutputFiles from the XML file. Both are always reassigned,
	 * and a missing file leaves them empty so doExecute only logs that there is nothing to delete.
	 */
	protected void parseDeletedFiles(){
		if (deletedBuildableFilesFile == null || !deletedBuildableFilesFile.exists()){
			logMsg(Messages.DELETED_BUILD_FILES_NOT_FOUND, 3);
			deletedBuildMaps = new ArrayList<IDeletedBuildableFile>();
			deletedOutputFiles = new HashSet<IDeletedOutputFile>();
			return;
		}
		try{
			/*
			 * A list of output files that were produced during this build. We use it to determine
			 * that we should not delete file that has just been created.
			 */
			Properties outputList = BuildableResource.loadGeneratedOutputProperties(getProject());

			deletedBuildMaps = new ArrayList<IDeletedBuildableFile>() ;
			deletedOutputFiles = new HashSet<IDeletedOutputFile>();
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			
			// Namespace awareness is required for getElementsByTagNameNS and getAttributeNS below.
			// Without it those lookups find nothing.
			documentBuilderFactory.setNamespaceAware(true);
			// do not resolve external entities
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			documentBuilderFactory.setExpandEntityReferences(false);
			String outputNS = "http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/";   //$NON-NLS-1$
			String buildableNS = "http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/"; //$NON-NLS-1$ 
			Document document = documentBuilderFactory.newDocumentBuilder().parse(deletedBuildableFilesFile);
			
			// Both sections use the element name "file" and are told apart only by namespace.
			// Attributes must carry the same namespace, or getAttributeNS returns an empty string.
			NodeList fileList = document.getElementsByTagNameNS(buildableNS, "file"); //$NON-NLS-1$
			
			for (int i=0; i<fileList.getLength(); i++){
				Element fileElement = (Element) fileList.item(i);
				String uuid = fileElement.getAttributeNS(buildableNS, "uuid"); //$NON-NLS-1$
				String name = fileElement.getAttributeNS(buildableNS, "name"); //$NON-NLS-1$
				String componentUuid = fileElement.getAttributeNS(buildableNS, "componentUuid"); //$NON-NLS-1$
				
				// A bad uuid skips only this entry with an error log instead of failing the whole
				// parse.
				if (!isValidUuid(uuid)) {
					logMsg(NLS.bind(Messages.DELETED_BUILD_MAP_INVALID_UUID, uuid, name), 0);
					continue;
				}
				
				IDeletedBuildableFile deletedBuildFile = DeleteFilesUtils.createDeletedBuildableFile(uuid, name, componentUuid);
				deletedBuildMaps.add(deletedBuildFile);
			}
			
			NodeList outputs = document.getElementsByTagNameNS(outputNS,  "file"); //$NON-NLS-1$
			for(int j=0; j<outputs.getLength(); j++){
				Element outputElement = (Element) outputs.item(j);
				String buildFile = outputElement.getAttributeNS(outputNS, "buildFile"); //$NON-NLS-1$
				String buildPath = outputElement.getAttributeNS(outputNS, "buildPath"); //$NON-NLS-1$
				String outputType = outputElement.getAttributeNS(outputNS, "outputType"); //$NON-NLS-1$
				String sequential = outputElement.getAttributeNS(outputNS, "sequential"); //$NON-NLS-1$
				String requireBuiltUUID = outputElement.getAttributeNS(outputNS, "requireBuiltUUID"); //$NON-NLS-1$
				String timestampValue = outputElement.getAttributeNS(outputNS, "timestamp"); //$NON-NLS-1$
				// A missing timestamp becomes the -1 sentinel that doExecute treats as "do not
				// compare". A non-numeric value throws and fails the build through the catch
				// below.
				long timestamp = "".equals(timestampValue) ? -1L : Long.parseLong(timestampValue); //$NON-NLS-1$
				
				IDeletedOutputFile deletedOutputFile = DeleteFilesUtils.createDeletedOuputFile(buildFile, buildPath, outputType, sequential, requireBuiltUUID, timestamp);

				// When a required uuid is recorded, the output is kept unless that uuid is in
				// AbstractCompileTask's static collection of successfully built files.
				if (requireBuiltUUID != null && !requireBuiltUUID.isEmpty() && !AbstractCompileTask.fileUUIDsBuiltSuccessfully.contains(requireBuiltUUID)) {
					logMsg(new StringBuilder("Removing ").append(getFormattedDisplayName(deletedOutputFile)) //$NON-NLS-1$
							.append(" from the list of outputs to delete because its buildable file was not rebuilt.") //$NON-NLS-1$
									.toString(), 4);
					continue;
				}
				/*
				 * Make sure the output was not produced in this build.
				 */
				String outputKey = buildFileFullPathNameForProperties(deletedOutputFile);
				// An output whose key appears in the generated output properties was just produced
				// by this build, so it is kept.
				if (outputList.containsKey(outputKey)) {
					logMsg(new StringBuilder("Removing ").append(getFormattedDisplayName(deletedOutputFile)) //$NON-NLS-1$
							.append(" from the list of outputs to delete because it has been produced by " //$NON-NLS-1$
									+ "this build.").toString(), 4); //$NON-NLS-1$
					continue;
				}
				
				deletedOutputFiles.add(deletedOutputFile);
			}
		} catch (Exception e){
			logMsg(NLS.bind(Messages.DELETED_BUILDABLE_FILES_PARSE_ERROR, deletedBuildableFilesFile.getAbsolutePath()), 0);
			throw new BuildException(e);
		}
	}
	
	/**
	 * Reports whether UUID.valueOf accepts the value, turning any exception it throws into false.
	 */
	private boolean isValidUuid(String uuidValue) {
		try {
			UUID.valueOf(uuidValue);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
