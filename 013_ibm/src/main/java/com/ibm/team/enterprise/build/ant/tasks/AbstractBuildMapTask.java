package com.ibm.team.enterprise.build.ant.tasks;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.publishing.AbstractContributionPublisher;
import com.ibm.team.build.internal.publishing.LinkPublisher;
import com.ibm.team.enterprise.build.ant.IFileSystemUtil;
import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.build.ant.internal.utils.FileSystemUtilFactory;
import com.ibm.team.enterprise.build.ant.types.resources.BuildMapLinkCollection;
import com.ibm.team.enterprise.build.ant.types.resources.BuildableResource;
import com.ibm.team.enterprise.build.ant.types.resources.OutputResource;
import com.ibm.team.enterprise.buildmap.client.IBuildMapClient;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.IInput;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.buildmap.common.impl.BuildFile;
import com.ibm.team.enterprise.buildmap.common.impl.Output;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapUtil;
import com.ibm.team.enterprise.dependencyset.common.BuildMapLinkResource;
import com.ibm.team.enterprise.dependencyset.common.util.BuildReportGenerator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.PropertyHelper;
import org.apache.tools.ant.types.Reference;
import org.eclipse.osgi.util.NLS;

/**
 * Provides basic task behavior for tasks that manipulate build maps.
 */
public abstract class AbstractBuildMapTask extends AbstractEETask {	
	static final String XML        = ".xml";
	static final String BUILDMAP   = "buildmap";
	
	/** Name of the property that can be set to indicate a build map exists */
	static final String BUILDMAP_EXISTS = ".buildmapExists";	//$NON-NLS-1$
		
	/* fFile identifies a build map xml file which describes the resource outputs and their
	 * dependencies.
	 * Each entry of fResources describes a single output; the outputs are added
	 * to the build map read from fFile.
	 */
	private String buildResultUUID;
	private File fFile; // buildFile  
	private String langDef;
	private String languageCode;
	private String buildableFile;
	private boolean preview;
	private String repositoryAddress;
	private String userId;
	private File passwordFile;
	private String prefix;			// the team.enterprise.scm.resourcePrefix value
	private String certificateFile;
	private boolean smartCard;
	
	/**
	 * @return the certificateFile
	 */
	protected String getCertificateFile() {
		return certificateFile;
	}

	/**
	 * @param certificateFile the certificateFile to set
	 */
	protected void setCertificateFile(String certificateFile) {
		this.certificateFile = certificateFile;
	}

	/**
	 * @return the smartCard
	 */
	protected boolean isSmartCard() {
		return smartCard;
	}

	/**
	 * @param smartCard the smartCard to set
	 */
	protected void setSmartCard(boolean smartCard) {
		this.smartCard = smartCard;
	}
	
	// Output resources added to this task
	private List<OutputResource> fResources = new ArrayList<OutputResource>(DEFAULT_SIZE);

	private static final int DEFAULT_SIZE = 10;

	public final String getBuildResultUUID() {
		return buildResultUUID;
	}

	public final void setBuildResultUUID(final String pBuildResult) {
		this.buildResultUUID = pBuildResult;
	}

	/**
	 * Return a file (directory or file) to act upon.
	 */
	public File getFile() {
		return fFile;
	}
	
	/**
	 * Provide a file (directory or file) to process.
	 * @param file file
	 */
	public void setFile(File file) {
		this.fFile =  file;
	}
	
	public final String getLangDef() {
		return langDef;
	}

	public final void setLangDef(String langDef) {
		this.langDef = langDef;
	}

	public final String getLanguageCode() {
		return languageCode;
	}

	public final void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public boolean isPreview() {
		return preview;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public final String getBuildableFile() {
		return buildableFile;
	}

	public final void setBuildableFile(String buildableFile) {
		this.buildableFile = buildableFile;
	}

	public final void add(OutputResource outputResource) {
		fResources.add(outputResource);
	}

	/**
	 * Reads the build map, adds one output per nested OutputResource and records timestamps. A
	 * normal build then saves the map and may link it; a personal build replaces its numbered
	 * build report. Inline resources (names starting "&&") are skipped.
	 */
	public void execute() {
		// Inline resources get no build map
		if (buildableFile != null && buildableFile.startsWith("&&") ) {		 //$NON-NLS-1$
			log("Do not generate a build map for an inline resource.", Project.MSG_VERBOSE); //$NON-NLS-1$
			return;
		}
		
		// get the property file for generated resources
		Properties outputsProperties = null;
		try {
			// The generated-output properties are loaded before the map-file check and are always
			// stored back after the loop.
			outputsProperties = BuildableResource.loadGeneratedOutputProperties(getProject());
		}
		catch (FileNotFoundException e1) {
			throw new BuildException(e1);
		}
		catch (IOException e1) {
			throw new BuildException(e1);
		}

		try {
			// A missing map file ends the task quietly unless this is a preview, which needs no
			// file.
			if ((!isPreview() && (fFile == null || !fFile.isFile()))) {
				log("Build map is not found for " + getBuildableFile() + ".", Project.MSG_VERBOSE); //$NON-NLS-1$
				return;
			}
			
			IBuildMap buildMap = null;
			// In preview the map is never read and stays null; each later use of buildMap is
			// guarded by isPreview() or a null check.
			if (!isPreview()) {
				buildMap =
					BuildMapUtil.createBuildMapFromRDFXML(fFile);
				// The map file is deleted once parsed, so a later run with the same file path
				// finds no file and returns early.
				fFile.delete();	
			}
			
			/* is this a build or a personal build?
			 * Only builds publish build map URLs */
			boolean needCreateBuildMap = !isPreview() && !buildMap.isPersonalBuild();
			
			IFileSystemUtil fsUtil = FileSystemUtilFactory.createFileSystemUtil();
			Project project = getProject();
			
			// The prefix field must be set before the loop, because
			// buildFileFullPathNameForBuildMap reads it.
			prefix = project.getProperty("team.enterprise.scm.resourcePrefix"); //$NON-NLS-1$
			fsUtil.setPrefix(prefix);
			fsUtil.setWorkspaceUuid(project.getProperty("team.enterprise.scm.workspaceUUID")); //$NON-NLS-1$
			
			// the property helper is used to interpret properties contained in the
			// build path which would indicate an embedded output
			PropertyHelper propertyHelper =  PropertyHelper.getPropertyHelper(getProject());

			for (OutputResource res : fResources) {						
					String fullPathName = buildFileFullPathNameForBuildMap(res);
					// fullPathName may hold the ${team.enterprise.scm.resourcePrefix} placeholder;
					// only the build path gets it resolved. The promotion path below keeps the
					// placeholder.
					String resolvedName =
						propertyHelper.replaceProperties(null, fullPathName, getProject().getProperties());										
					IBuildFile file =
								new BuildFile();
					file.setBuildFile(res.getBuildFile());
					file.setBuildPath(resolvedName);
					file.setResourceDefinitionStateID(res.getResourceDefinitionStateId());
					file.setResourceDefinitionID(res.getResourceDefinitionId());
					file.setOutputType(res.getOutputType());
					
					// add a build map, collecting the timestamp
					long timestamp =
						fsUtil.lastModified(this, file, !isPreview());
					
					// Records each output's timestamp under its path, so later runs of this task
					// in the same script see outputs written earlier.
					outputsProperties.put(BuildReportGenerator.buildFileFullPathNameForProperties(file),
										  String.valueOf(timestamp));
					
					/* This requires knowledge of how the promotion build system works
					 * as the promotion build system does the lookup of promoteable
					 * artifacts. The following section is only called for each promoteable
					 * type of resource.
					 */
					if (needCreateBuildMap) {
						file.setTimestamp(timestamp);
						Reference ref = res.getRefid();
						// A non-empty refid makes the promotion path an unresolved ${refid}
						// placeholder; otherwise the prefix-substituted path is used.
						if (ref != null && ! "".equals(ref.getRefId()))
							file.setPromotionBuildPath("${" + ref.getRefId() + "}"); //$NON-NLS-1$ //$NON-NLS-2$
						else {
							file.setPromotionBuildPath(fullPathName);
						}
						// Runs only for non-preview, non-personal builds, after the timestamp and
						// promotion path are set.
						addIntrospectionInformation(file);
					}
					
					if (!isPreview())
						buildMap.getOutputs().add(new Output(file));
			}
			
			// save the property file just in case there are more invocations of this task later in the script
			BuildableResource.storeGeneratedOutputProperties(getProject(), outputsProperties);
			
			if (needCreateBuildMap) {
                IBuildMapClient buildMapClient = (IBuildMapClient)
                	InitTask.getInstance()
                    	.getTeamRepository()
                    		.getClientLibrary(IBuildMapClient.class);

				String s = BuildMapUtil.getXmlString(buildMap);

				String buildMapURL = buildMapClient.saveBuildMap(s);
                
				// Without a web URL, the repositoryAddress project property (not the task field)
				// becomes the link root.
				String publicUriRoot = project.getProperty("server.webapp.url"); //$NON-NLS-1$
				if (publicUriRoot == null || publicUriRoot.length() == 0) 
					publicUriRoot = project.getProperty("repositoryAddress"); // just use the repo //$NON-NLS-1$
                
				// may not succeed
				gatherInformationForBuildReport(buildMap, buildMapURL);
				
				// Publish the map URL	
				
				// Check for property which may turn off buildmap link publication
				// Build map links can be turned off by setting a property
				// named team.enterprise.build.suppressBuildMapLinks to true

				String suppressBuildMapLinksProperty = getProject().getProperty("team.enterprise.build.suppressBuildMapLinks"); //$NON-NLS-1$
				
				// Links are suppressed when the property is unset as well as when it is "true" in
				// any case; they are published only when it holds some other value.
				boolean suppressBuildMapLinks = (suppressBuildMapLinksProperty == null) ||  Boolean.parseBoolean(suppressBuildMapLinksProperty);
				
				if (suppressBuildMapLinks) {
					log("Publishing build map links to build results is suppressed.",Project.MSG_VERBOSE); //$NON-NLS-1$
				}
				else {
					// this call may not succeed
					publish(BuildMapUtil.getBuildMapURIRoot(publicUriRoot) + buildMapURL);
				}
				// A non-personal build ends here and never reaches the personal build report
				// branch.
				return;
			}
			else if ( buildMap != null && buildMap.isPersonalBuild() ) {
				
				gatherInformationForBuildReport(buildMap, null);
				
				// Move the build report from the personal build map to the build result
				String inputFileName = ""; //$NON-NLS-1$
				
				Set<IInput>inputs = buildMap.getInputs();

				for (IInput input: inputs) {
					IBuildFile ibf = (IBuildFile)input.getArtifact();
					
					// The first SELF input names the report; if there is none, the label gets an
					// empty file name.
					if ( "SELF".equals(ibf.getType())) { //$NON-NLS-1$
						inputFileName = ibf.getBuildPath() + "(" + ibf.getBuildFile() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						break;
					}					
				}	
				
				int index = 0;
				ITeamRepository teamRepository = InitTask.getInstance().getTeamRepository();
				IBuildResultHandle buildResultHandle = (IBuildResultHandle)
					IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(getBuildResultUUID()), null);
				ITeamBuildClient client = ClientFactory.getTeamBuildClient(teamRepository);
				String url = "com.ibm.team.enterprise.build.buildReport"; //$NON-NLS-1$
    			
				// order the build reports numbering them 
				IBuildResultContribution[] brcontributions =
					client.getBuildResultContributions(buildResultHandle, url , null);
				
				// look for any existing build report... if one exists 
				// then remove it and increment -- should delete exactly one
				if ( brcontributions != null && brcontributions.length>0) {
					// The report counter is kept in the file-size property (written by
					// initializeContribution), so the highest number comes from the first
					// contribution found. All contributions found are then deleted, and a value
					// that isn't a number fails the task through the catch below.
					index = Integer.parseInt(brcontributions[0].getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE));
					client.deleteBuildResultContributions(buildResultHandle, brcontributions, null);
				}
				
				// bump the index so the current report is assigned the right number
				index++;
    			
				// Do the contribution
				String status = BuildStatus.OK.name();
				
				// use one label for the first report, another for all others
				String label = NLS.bind(index==1?Messages.PERSONAL_BUILD_REPORT_LABEL_1:Messages.PERSONAL_BUILD_REPORT_LABEL, index, inputFileName);
				// The four-argument constructor is chosen so the buildReport id becomes the
				// contribution type and the URL stays empty. That type is what the lookup above
				// queries, so the next personal build finds this report and numbers after it.
				BuildReportExtendedContributionPublisher publisher = new
					BuildReportExtendedContributionPublisher(url, "", label, index);

				IBuildResultContribution buildResultContribution =
					publisher.publish(buildResultHandle, BuildStatus.valueOf(status), teamRepository );
				
				// A null contribution means publishing failed; the outer catch wraps this
				// BuildException again.
				if (buildResultContribution ==  null) {
					throw new BuildException(
							NLS.bind(Messages.PUBLISH_FAILED, publisher.getClass().getSimpleName()));							
				}
			}
		} catch (Exception e) {
			// Every failure, BuildExceptions included, reaches Ant wrapped in a new
			// BuildException.
			throw new BuildException(e);
		}											
	}

	private void gatherInformationForBuildReport(IBuildMap buildMap, String buildMapURL) {
		// Every SELF input is registered in the shared BuildMapLinkCollection, and each one
		// carries the full output set of the map. The URL is null for personal builds.
		Set<IInput> inputs = buildMap.getInputs();
		/*
		 * Go through the inputs and find the one that is the buildable
		 * resource itself -- as opposed to a detected dependent input
		 */
		for (Iterator<IInput> inputIterator = inputs.iterator(); inputIterator.hasNext();) {
			IInput input = inputIterator.next();
			IBuildFile bf = (IBuildFile)(input.getArtifact());
			Set<IOutput> outputs = buildMap.getOutputs();
			
			/*
			 * Gather the information for the summary build report of the build
			 * report contributed to the build result by the build toolkit
			 */ 
			if ( bf.getType().equals("SELF")) //$NON-NLS-1$
			{
				/*
				 * Information from the input
				 */
				String componentName = bf.getComponentName();
				String projectName = bf.getProjectName();
				String scmLocation = bf.getSCMLocation();
				String path = bf.getBuildPath();
				String buildFile = bf.getBuildFile();
				
				BuildMapLinkResource resource = new BuildMapLinkResource(componentName, 
																projectName, 
																scmLocation, 
																path, 
																buildFile, 
																buildMapURL, 
																outputs);
			
				/*
				 * Add the resource with the build toolkit in 
				 * the BuildMapLinkCollection (a singleton) that has
				 * a map from project name to collection of build map
				 * resources -- one per project. These contribute separate 
				 * sections to the build report
				 */
				BuildMapLinkCollection.getInstance()
					.addResource(componentName, projectName, resource);
				
			}
		}
    		
	}
	
	/**
	 * Check for a prefix that we know about and substitute the property name if it matches.
	 */
	private String buildFileFullPathNameForBuildMap(OutputResource res) {
		// Replaces a known resource prefix with a property placeholder. With prefix "BLD", the
		// path "BLD.LOAD" becomes "${team.enterprise.scm.resourcePrefix}.LOAD"; isPrefix() turns
		// "LOAD" into the same result.
		String s = res.getBuildPath();
		if (res.isPrefix())
			s = "${team.enterprise.scm.resourcePrefix}." + s; //$NON-NLS-1$
		else if (prefix != null && s.startsWith(prefix))
			s = "${team.enterprise.scm.resourcePrefix}" + s.substring(prefix.length()); //$NON-NLS-1$
		return s;
	}
	
	/**
	 * Publish the particular link to the map file
	 * @param mapXMLURL the url of the map			
	 */
    private void publish(final String mapXMLURL) throws TeamRepositoryException{
    	// Publishes the map URL as a link on the build result, grouped under the build maps
    	// component; a null contribution fails the task.
    	ITeamRepository teamRepository = InitTask.getInstance().getTeamRepository();
    	IBuildResultHandle buildResultHandle = (IBuildResultHandle)
			IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(getBuildResultUUID()), null);
		String status = BuildStatus.OK.name();
		LinkPublisher publisher = new LinkPublisher(mapXMLURL,
		NLS.bind(Messages.BUILD_MAP_INFO,
				getLangDef(),
				getBuildableFile()));
		
		// group the link under the build maps component
		publisher.setComponentName(Messages.BUILD_MAPS);
		IBuildResultContribution buildResultContribution =
			publisher.publish(buildResultHandle, BuildStatus.valueOf(status), teamRepository);
		
		if (buildResultContribution ==  null) {
			throw new BuildException(
					NLS.bind(Messages.PUBLISH_FAILED, publisher.getClass().getSimpleName()));							
		}			
	}
	
	/**
	 * Lets subclasses add more detail to an output before it is stored in the map.
	 */
	protected abstract void addIntrospectionInformation(IBuildFile buildFile);

	public String getRepositoryAddress() {
		return repositoryAddress;
	}

	public void setRepositoryAddress(String repositoryAddress) {
		this.repositoryAddress = repositoryAddress;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public File getPasswordFile() {
		return passwordFile;
	}

	public void setPasswordFile(File passwordFile) {
		this.passwordFile = passwordFile;
	}

	/**
	 * Special purpose internal class used to publish the build 
	 * report as a hyperlink to the list of attached build reports.
	 */
	class BuildReportExtendedContributionPublisher extends AbstractContributionPublisher {
		
		private final String fUrl;
		private final int fIndex;
		
		/**
		 * Uses the generic link contribution type; execute calls the four-argument form instead.
		 */
		public BuildReportExtendedContributionPublisher(String url, String label, int index) {
			this(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID, url , label, index);
		}
		
		public BuildReportExtendedContributionPublisher(String extendedContributionTypeId, String url , String label, int index) {
			super(extendedContributionTypeId, label);
			fUrl = url;
			fIndex = index;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.team.build.internal.publishing.AbstractContributionPublisher#initializeContribution(com.ibm.team.build.common.model.IBuildResultContribution, com.ibm.team.repository.client.ITeamRepository)
		 */
		protected void initializeContribution(IBuildResultContribution contribution, ITeamRepository teamRepository) throws TeamRepositoryException {
			contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, fUrl);			
			// Stores the report number where the lookup in execute reads it back; changing the
			// property here breaks the numbering.
			contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE, Integer.toString(fIndex));
		}
	}
}
