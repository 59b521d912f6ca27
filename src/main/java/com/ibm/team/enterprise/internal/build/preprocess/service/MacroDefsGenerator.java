/*
 * Builds a macrodefs XML file from a set of language definitions, publishes it as a download on
 * the build result, and returns a FILE command block that transfers it to a destination directory.
 * The constructor works out the build kind (dependency-based, skip-MVS-exec) from the build
 * request, its configuration elements and the build properties. generateCmds creates a temp file
 * through getDestinationFile, and the inner MacroDefXmlGenerator picks a platform-specific
 * generator from MacrodefGeneratorFactory, copies the outer object's state onto it and writes its
 * output as UTF-8. The two output maps are shared with that generator and exposed by getters.
 * cleanUp deletes the temp file once the block is no longer needed.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.rational.brinonix.buildagent.service.BFACmdBlockType;
import com.ibm.rational.brinonix.buildagent.service.BuildAgentCmdBlock;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetService;
import com.ibm.team.enterprise.buildmap.common.IOutput;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.DownloadPublisher;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.IMacrodefGenerator;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.MacrodefGeneratorFactory;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Generate macrodef commands.
 */
public class MacroDefsGenerator extends AbstractBuildFileGenerator {
    /** Prefix for temp file for MacroDefs XML file */
    private static final String MACRODEFS_PREFIX = "macrodefs"; //$NON-NLS-1$

    private static final String MACRODEFS_XML = "macrodefs.xml"; //$NON-NLS-1$

    private static final String XML_EXTENSION = "xml"; //$NON-NLS-1$

    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

    private static final String HOME = "HOME"; //$NON-NLS-1$

    private static final String PATH_SEPARATOR = "/"; //$NON-NLS-1$

    private static final String DOT = "."; //$NON-NLS-1$

    public static final String OUTPUT_LIBRARY = "output.library"; //$NON-NLS-1$

    public static final String OUTPUT_NAME = "output.name"; //$NON-NLS-1$

    /**
     * Process area of the build definition, read in the constructor.
     */
    private IProcessAreaHandle fProcessAreaHandle;

    private IRepositoryItemService fRepositoryItemService;

    private IInternalTeamBuildService fInternalTeamBuildService;

    private IContentService fContentService;

    private IBuildRequest fBuildRequest;

    private String fBuildDefinitionId;

    /**
     * Outputs keyed by language definition; the same map object is handed to the platform
     * generator and returned by getLangDefOutputs.
     */
    private Map<String, Set<IOutput>> fLangDefOutputs;

    /**
     * Per-language-definition outputs paired with a DD name string; shared with the platform
     * generator like fLangDefOutputs.
     */
    private Map<String, Map<IOutput, String>> fLangDefOutputsWithDDName;

    /**
     * Lazily created temp file; stays null until getDestinationFile is first called, which is what
     * cleanUp checks.
     */
    private File fMacroDefsXml;

    private boolean fIsDependencyBasedBuild = false;

    private boolean fIsSkipMvsExec;

    private boolean fIsPreviewBuild;

    private IBuildDefinition fBuildDefinition;

    public MacroDefsGenerator(IRepositoryItemService repositoryItemService,
            IServerSideSystemDefinitionService systemDefService,
            ServerSideSystemDefinitionCache translatorCache,
            IBuildableSubsetService buildableSubsetService,
            IInternalTeamBuildService internalTeamBuildService,
            IContentService contentService, IBuildRequest buildRequest,
            Map<String, String> buildProperties,
            BuildComponents originalBuildComponents,
            IBuildDefinition buildDefinition, String buildDefinitionId,
            boolean isPersonalBuild, boolean isPreviewBuild,
            PrintWriter buildLog) throws IllegalArgumentException,
            TeamRepositoryException {
        super(systemDefService, translatorCache, buildableSubsetService,
                originalBuildComponents, buildProperties, isPersonalBuild, buildLog);

        fProcessAreaHandle = buildDefinition.getProcessArea();

        fRepositoryItemService = repositoryItemService;
        fInternalTeamBuildService = internalTeamBuildService;
        fContentService = contentService;
        fBuildRequest = buildRequest;
        fBuildDefinitionId = buildDefinitionId;
        fIsPreviewBuild = isPreviewBuild;
        fBuildDefinition = buildDefinition;
        // Dependency status is decided in order: no request and no item service; else an IBM i or
        // z/OS dependency configuration element; else the Ant element's createBuildMaps property
        // set to true. Otherwise it stays false.
        if (buildRequest == null && fRepositoryItemService == null) {
            // no build request and no repository service: treat as a dependency build
            fIsDependencyBasedBuild = true;
        } else { 
            IBuildDefinitionInstance buildDefinitionInstance = buildRequest.getBuildDefinitionInstance();
            IBuildConfigurationElement element = buildRequest
                    .getBuildDefinitionInstance()
                    .getConfigurationElement("com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement"); //$NON-NLS-1$
            // The IBM i element is tried first; the z/OS element is only looked up when it is
            // absent.
            if (element == null) {
                element = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement"); //$NON-NLS-1$
            }
            if (element != null) {
                fIsDependencyBasedBuild = true;
            } else {
                element = buildDefinitionInstance.getConfigurationElement("com.ibm.teamp.build.ant"); //$NON-NLS-1$
                if (element != null) {
                    IConfigurationProperty createBuildMapsProperty = element.getConfigurationProperty("team.enterprise.build.ant.createBuildMaps"); //$NON-NLS-1$
                    if (createBuildMapsProperty != null) {
                        String value = createBuildMapsProperty.getValue();
                        // a true createBuildMaps value makes this a dependency-based build
                        if (Boolean.valueOf(value)) {
                            fIsDependencyBasedBuild = true;
                        }
                    }
                }
            }
        }
        
        // Boolean.valueOf(null) is false, so a missing skipMvsExec property means the MVS exec
        // step is not skipped.
        fIsSkipMvsExec = Boolean.valueOf(fBuildProperties.get("team.enterprise.build.ant.skipMvsExec")).booleanValue(); //$NON-NLS-1$

        // Both maps start empty and are filled only by whatever the platform generator does with
        // them.
        fLangDefOutputs = new HashMap<String, Set<IOutput>>();
        fLangDefOutputsWithDDName = new HashMap<String, Map<IOutput, String>>();
    }

    /**
     * Generate macrodef command.
     * 
     * @param path
     *            Destination directory for the macrodefs file
     * @param langdefUUIDSet
     *            UUIDs of the language definitions to generate macrodefs for
     */
    public BuildAgentCmdBlock generateCmds(String path, Set<String> langdefUUIDSet) throws Exception {
        // this is file command block
        BuildAgentCmdBlock cmdBlock = new BuildAgentCmdBlock(BFACmdBlockType.FILE, true);
        // A null set returns a FILE block with no file path or destination set, and no temp file
        // is created.
        if (langdefUUIDSet != null) {
            File macroDefXml = getDestinationFile();
            // The array has the same size as the set and is filled in the set's iteration order.
            ILanguageDefinition[] languageDefinitions = new ILanguageDefinition[langdefUUIDSet.size()];
            int index = 0;
            for (String langDefUUID : langdefUUIDSet) {
            	languageDefinitions[index++] = getLanguageDefinition(langDefUUID);
            }
            
            // for a full or binary rebuild, use the language definitions with their old state
            if (fIsFullRebuild || fIsBinaryRebuild) {
                // Full and binary rebuilds replace each definition with a fresh lookup by its
                // UUID.
                languageDefinitions = getLanguageDefinitionsWithOldState(languageDefinitions);
            }
            MacroDefXmlGenerator macroXmlGenerator = new MacroDefXmlGenerator(languageDefinitions);
    
            // Overwrites the temp file; repeated calls reuse the same file from
            // getDestinationFile.
            macroXmlGenerator.generateFile(macroDefXml);
    
            // publish the MacroDefs XML file after it has been generated
            DownloadPublisher dp = new DownloadPublisher();
            // Published under the fixed name macrodefs.xml, matching the file name used on the
            // destination side.
            dp.publishDownload(fBuildRequest.getBuildResult(),
                               fInternalTeamBuildService, 
                               fContentService, 
                               macroDefXml,
                               MACRODEFS_XML,
                               Messages.MacroDefsGenerator_MACRO_DEFS_FILE_LABEL);
            // The working directory is the unexpanded text "${HOME}", built by property().
            cmdBlock.setWorkingDir(property(HOME));
            cmdBlock.setFilePath(macroDefXml.getCanonicalPath());
            // The block owns the temp file, so the transfer side is asked to delete it after use.
            cmdBlock.setNeedDeleteFile(true);
            // For example, a path of "/u/build" gives a destination of "/u/build/macrodefs.xml".
            cmdBlock.setDestinationPath(path + PATH_SEPARATOR + MACRODEFS_XML);
            cmdBlock.setActivity(Messages.ACTIVITY_LABEL_TransferMacroDefs);
        }
        return cmdBlock;
    }

    /**
     * Looks up each language definition again by its UUID, so that the
     * state to use for the build is returned.
     */
    private ILanguageDefinition[] getLanguageDefinitionsWithOldState(
            ILanguageDefinition[] languageDefinitions)
            throws IllegalArgumentException, TeamRepositoryException {

        // The result keeps the input's length and order, so position i still matches the same
        // UUID.
        ILanguageDefinition[] oldState = new ILanguageDefinition[languageDefinitions.length];
        int count = 0;

        for (ILanguageDefinition ld : languageDefinitions) {
            oldState[count++] = getLanguageDefinition(ld.getUuid());
        }

        return oldState;
    }

    /**
     * Returns the live map, not a copy, so callers see later changes made during generation.
     */
    public Map<String, Set<IOutput>> getLangDefOutputs() {
        return fLangDefOutputs;
    }

    public Map<String, Map<IOutput, String>> getLangDefOutputsWithDDName() {
        return fLangDefOutputsWithDDName;
    }

    /**
     * Create file if needed and answer a reference to it.
     * 
     * @return File reference
     */
    public File getDestinationFile() throws IOException {
        // Created once per instance with File.createTempFile, e.g. a name like macrodefs12345.xml
        // in the default temp directory.
        if (fMacroDefsXml == null) {
            fMacroDefsXml = File.createTempFile(MACRODEFS_PREFIX, DOT
                    + XML_EXTENSION);
        }
        return fMacroDefsXml;
    }
          
    /**
     * Wraps text as a property reference: property("HOME") returns "${HOME}".
     */
    private static String property(String text) {
        return "${" + text + "}"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Wraps text as a macrodef attribute reference: attribute("name") returns "@{name}".
     */
    private static String attribute(String text) {
        return "@{" + text + "}"; //$NON-NLS-1$ //$NON-NLS-2$ 
    }
    
    /**
     * Non-static inner class, so it reads the enclosing generator's fields (build flags, maps,
     * services) directly.
     */
    public class MacroDefXmlGenerator {

        /**
         * Xalan output property key that controls indentation width.
         */
        private static final String XALAN_INDENT_AMOUNT = "{http://xml.apache.org/xalan}indent-amount"; //$NON-NLS-1$
        
        private static final String YES = "yes"; //$NON-NLS-1$
        
        private static final int INDENT_AMOUNT = 3;
        
        private ILanguageDefinition[] languageDefinitions;
         
        /**
         * Keeps the array reference as given; generateFile passes it unchanged to the platform
         * generator.
         */
        public MacroDefXmlGenerator(ILanguageDefinition[] languageDefinitions) {
            this.languageDefinitions = languageDefinitions;
        }
                 
        public void generateFile(File file) throws Exception {
      
            String content = null;
            // Defaults to z/OS; only an IBM i dependency build definition switches the platform to
            // ibmi.
            String platform = ISystemDefinition.Platform.zos.name();
            
            if (IBuildUtility.isIBMiDependencyBuild(fBuildDefinition)) {
                platform = ISystemDefinition.Platform.ibmi.name();
            }
            
            IMacrodefGenerator macrodefGenerator = MacrodefGeneratorFactory.getInstance().getMacrodefGenerator(platform);
            
            // Every piece of outer state is copied onto the platform generator before
            // createMacroDef, so flag changes made after this call have no effect on the content.
            if(macrodefGenerator != null) {
            	macrodefGenerator.setIsPreviewBuild(fIsPreviewBuild);
            	macrodefGenerator.setLangDefOutputs(fLangDefOutputs);
            	macrodefGenerator.setLangDefOutputsWithDDName(fLangDefOutputsWithDDName);
            	macrodefGenerator.setBuildProperties(fBuildProperties);
            	macrodefGenerator.setBuildDefinitionId(fBuildDefinitionId);
            	macrodefGenerator.setSystemDefinitionService(fSystemDefinitionService);
            	macrodefGenerator.setOriginalBuildComponents(fOriginalBuildComponents);
            	macrodefGenerator.setIsFullRebuild(fIsFullRebuild);
            	macrodefGenerator.setIsBinaryRebuild(fIsBinaryRebuild);
            	// Reads fIsPersonalDependencyBuild, so setPersonalDependencyBuild must be called
            	// before generateCmds for it to count.
            	macrodefGenerator.setIsPersonalDependencyBuild(fIsPersonalDependencyBuild);
            	macrodefGenerator.setIsSkipMvsExec(fIsSkipMvsExec);
            	macrodefGenerator.setIsDependencyBasedBuild(fIsDependencyBasedBuild);
            	macrodefGenerator.setTranslatorCache(translatorCache);
            	
                content = macrodefGenerator.createMacroDef(languageDefinitions);
            }
            
            // Content is written whether or not a generator was found.
            saveContent2File(content, file);
        }
         
            
            
        private void saveContent2File(String content, File file) throws IOException {
        	
            File parentDirectory = file.getParentFile();
            // Missing parent directories are created first so the FileOutputStream can open the
            // file.
            if (parentDirectory != null && !parentDirectory.exists()) {
                parentDirectory.mkdirs();
            }
            
            // The stream is opened without append, so any earlier content in the file is replaced.
            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), UTF_8);
            BufferedWriter bw = new BufferedWriter(osw);
            
            bw.write(content);
            
            // Flushing pushes buffered text to the file before the writer and its underlying
            // stream are closed.
            bw.flush();
            bw.close();
       }
    }


    /**
     * Clean up and remove the temporary file
     */
    public void cleanUp() {
        // Deletes only a file this instance created; the field is left set, so a later
        // getDestinationFile returns the same, now deleted, path.
        if (fMacroDefsXml != null) {
            fMacroDefsXml.delete();	
        }
    }

	/**
	 * Sets a field inherited from AbstractBuildFileGenerator that generateFile later passes to the
	 * platform generator.
	 */
	public void setPersonalDependencyBuild(boolean isPersonalDependencyBuild) {
		this.fIsPersonalDependencyBuild = isPersonalDependencyBuild;
	}  
}
