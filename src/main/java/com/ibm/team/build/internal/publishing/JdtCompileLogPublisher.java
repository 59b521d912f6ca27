package com.ibm.team.build.internal.publishing;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.CompileProblemType;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompileOutputFile;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.ICompileProblem;
import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.internal.client.util.ContentUtil;
import com.ibm.team.build.internal.common.helper.FileHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.parser.JdtSimpleCompileLogParser;
import com.ibm.team.build.internal.parser.JdtXmlCompileLogParser;
import com.ibm.team.build.internal.parser.data.JdtParserCompileData;
import com.ibm.team.build.internal.parser.data.JdtParserProblemData;
import com.ibm.team.build.internal.parser.data.JdtParserSourceData;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXParseException;

/**
 * Publishes the contributions from the Eclipse JDT compile logs in the specified file or directory.
 * <p>
 * The log format is detected from the file suffix.  Files ending in <code>.log</code> (<code>.bin.log</code>
 * for PDE builds) are treated as simple compile logs.  All other files are parsed as XML compile logs.
 * If a compile log can't be parsed, a <code>TeamBuildException</code> is thrown.
 * </p>
 * <p>
 * Component information may be supplied either as a single component name or as a component map file,
 * which is loaded into a {@link ComponentMapRegistry} that maps Java packages to components.
 * </p>
 * <p>
 * The publisher transforms the parsed Eclipse compile log data into the <code>ICompilePackage</code> 
 * structure using <code>BuildItemFactory</code>.  That data is then saved to the repository.
 * </p>
 * 
 * @see JdtXmlCompileLogParser
 * @see JdtSimpleCompileLogParser
 */
public class JdtCompileLogPublisher {

  /**
   * Suffix tests use endsWith, so a .bin.log name also ends with .log. In a Java build every
   * .bin.log file is therefore treated as a simple log.
   */
  private static final String SIMPLE_LOG_SUFFIX = ".log"; //$NON-NLS-1$
  private static final String XML_LOG_SUFFIX = ".xml"; //$NON-NLS-1$
  private static final String PDE_BUILD_SIMPLE_LOG_SUFFIX = ".bin.log"; //$NON-NLS-1$
  private static final String PDE_BUILD_XML_LOG_SUFFIX = ".bin.xml"; //$NON-NLS-1$
  
  /** The name of the current component.
   * This is used to determine the contribution that the parser data should be added to.
   */
  private String fComponentName;
  
  /** The component map file or <code>null</code> */
  private File fComponentMapFile;
  /**
   * Loaded from fComponentMapFile at the start of each createBuildResultContributions call; stays
   * null when no map file is set.
   */
  private ComponentMapRegistry fComponentMap;
  
  /** The contributions created from the simple compile logs */
  private List<IBuildResultContribution> fSimpleCompileContributions = new LinkedList<IBuildResultContribution>();
  /**
   * XML contributions keyed by component name. The empty string stands for no component, because a
   * Hashtable cannot hold a null key.
   */
  private Hashtable<String, IBuildResultContribution> fCompileContributions = new Hashtable<String, IBuildResultContribution>();
  
  /** Denotes whether this build is a PDE build or a Java build */
  private boolean fPdeBuild = false;
  
  /**
   * Sets the name of the component for the compile log file to be published.
   * @param componentName the name of the current component
   */
  public void setComponentName(String componentName) {
    ValidationHelper.validateNotEmpty("componentName", componentName);  //$NON-NLS-1$
    this.fComponentName = componentName;
  }
  
  /**
   * Sets the component map file that maps the Java packages of the compile logs to components.
   * 
   * @param componentMap the component map file
   * @see ComponentMapRegistry#mapPackageToComponent(String)
   */
  public void setComponentMap(File componentMap) {
    this.fComponentMapFile = componentMap;
  }
  
  /**
   * Indicates whether the build that produced the compile logs was a PDE build or not
   * 
   * @param isPdeBuild True if this build is a PDE build
   */
  public void setPdeBuild(boolean isPdeBuild) {
    fPdeBuild = isPdeBuild;
  }
  
  /**
   * Parses the file or directory for compile log information and stores the summary
   * data in the contributions of the <code>IBuildResult</code> and both the results summary 
   * data and the detailed data in the repository.
   * <p>
   * This method assumes that the specified <code>IBuildResult</code> has been saved to the 
   * repository prior to calling this method.
   * </p>
   * <p>
   * After all the logs have been processed, the contributions are saved to the repository and
   * added to the specified <code>IBuildResult</code>.
   * </p>
   * 
   * @param buildResult the <code>IBuildResult</code> for this build
   * @param filePath the compile log file or folder
   * @param teamRepository the team repository
   * @param monitor the progress monitor where status will be reported
   * @return the build result contributions
   * @throws TeamRepositoryException if the contributions could not be saved to the repository
   */
  public Collection publish(IBuildResult buildResult, String filePath, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
    
    // Get the log files from the specified directory
    String[] logFiles = null;
    // directory keeps the given path only when it names a directory. For a single file it becomes
    // null, and labels then use the full log path instead of a path relative to a root.
    String directory = filePath;
    File file = new File(filePath);
    if (file.isDirectory()) {
        logFiles = getLogFiles(file);

    } else {
    	logFiles = new String[] {filePath};
    	directory = null;
    }
    
    // Create the contribution data structures from the compile logs
    createBuildResultContributions(buildResult, logFiles, directory, teamRepository, monitor);

    // Save the contribution data to the repository
    Collection<IBuildResultContribution> buildResultContributions = fSimpleCompileContributions;
    // The result is either the simple-contribution list itself, with the XML contributions
    // appended to it, or, when there are no simple logs, the values view of fCompileContributions.
    // In both cases the fields themselves are returned.
    if (buildResultContributions.size() == 0) {
        buildResultContributions = fCompileContributions.values();
    } else {
        buildResultContributions.addAll(fCompileContributions.values());
    }
    // Saving runs bottom-up: each package tree is saved before the contribution that lists it.
    // Only after every contribution is saved are they attached to the build result.
    for (IBuildResultContribution buildResultContribution: buildResultContributions) {
        ICompileContribution contribution = (ICompileContribution)buildResultContribution.getExtendedContribution();
        for (Object compilePackageObj : contribution.getCompilePackages()) {
            ICompilePackage compilePackage = (ICompilePackage)compilePackageObj;
            saveCompilePackage(compilePackage, teamRepository, monitor);
        }
        ClientFactory.getTeamBuildClient(teamRepository).save(contribution, monitor);
      }
    
    // Add the contributions to the IBuildResult
    ClientFactory.getTeamBuildClient(teamRepository).addBuildResultContributions(buildResult, buildResultContributions.toArray(new IBuildResultContribution[buildResultContributions.size()]), monitor);
    
    return buildResultContributions;
  }

  /**
   * Saves the specified compile package plus all of its children to the repository
   * @param compilePackage the compile package
   * @param teamRepository the team repository
   * @param monitor the progress monitor
   * @throws TeamRepositoryException if an error occurs
   */
  private void saveCompilePackage(ICompilePackage compilePackage, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
      // Sub-packages are saved recursively before this package, so the tree is saved depth-first
      // with the leaves first.
      for (Object subCompilePackageObj : compilePackage.getSubCompilePackages()) {
          ICompilePackage subPackage = (ICompilePackage)subCompilePackageObj;
          saveCompilePackage(subPackage, teamRepository, monitor);
      }
      ClientFactory.getTeamBuildClient(teamRepository).save(compilePackage, monitor);
  }

  /**
   * Processes the specified compile logs and creates the set of 
   * contributions from the log data.  This method doesn't save the contributions to the
   * repository, the contributions must be added to the <code>IBuildResult</code> in
   * order to be reachable in the repository.
   * <p>
   * Simple compile logs are processed by the <code>JdtSimpleCompileLogParser</code> and
   * all other compile logs by the <code>JdtXmlCompileLogParser</code>.
   * </p>
   * 
   * @param buildResult the <code>IBuildResult</code> for this build
   * @param logFiles compile log files
   * @param directory the root directory containing the log files
   * @param teamRepository the team repository
   * @param monitor the progress monitor where status will be reported
   * @throws TeamRepositoryException if an error occurs creating the build result contributions
   * 
   * @see JdtXmlCompileLogParser
   */
  private void createBuildResultContributions(IBuildResult buildResult, String[] logFiles, String directory, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {

	// In a PDE build only .bin.log counts as simple, so a plain .log file given directly goes to
	// the XML parser. In a Java build anything ending in .log, including .bin.log, is simple.
	String simpleLogSuffix = (fPdeBuild ? JdtCompileLogPublisher.PDE_BUILD_SIMPLE_LOG_SUFFIX : JdtCompileLogPublisher.SIMPLE_LOG_SUFFIX);
	  
    // Load the component map
  	if (fComponentMapFile != null) {
  	    try {
  	        // Any failure loading the map, of whatever type, is rethrown as
  	        // TeamRepositoryException before any log is parsed.
  	        fComponentMap = new ComponentMapRegistry(fComponentMapFile.getAbsolutePath());
  	    } catch (Exception e) {
  	        throw new TeamRepositoryException(e);
  	     }
  	}

  	// Create the contributions
    for (int i = 0; i < logFiles.length; i++) {
      // Each simple log gets a contribution of its own. All other files are merged into the
      // per-component XML contributions.
      if (logFiles[i].endsWith(simpleLogSuffix)) {
    	  createSimpleCompileContribution(buildResult, logFiles[i], directory, teamRepository, monitor);
      } else {
    	  createCompileContribution(logFiles[i], directory, teamRepository);
      }
    }
 
    // Finalize the contributions
    for (IBuildResultContribution buildResultContribution: fCompileContributions.values()) {
    	
        ICompileContribution compileContribution = (ICompileContribution)buildResultContribution.getExtendedContribution();
    	
        compileContribution.setBuildResult(buildResult);

        // Update the compile contribution's children and summary data and set its build result
        for (Object compilePackageObj : compileContribution.getCompilePackages()) {
            ICompilePackage compilePackage = (ICompilePackage)compilePackageObj;
            compilePackage.setBuildResult(buildResult);
            // This must run before the package counts are read, because it is what computes the
            // package totals from the sources.
            updateCompilePackage(buildResult, compilePackage);
            // Contribution totals are sums over its top-level packages, which already include
            // their sub-packages. For example, packages with 2 and 3 errors give 5.
            compileContribution.setErrorCount(compileContribution.getErrorCount()+compilePackage.getErrorCount());
            compileContribution.setWarningCount(compileContribution.getWarningCount()+compilePackage.getWarningCount());
            compileContribution.setClassCount(compileContribution.getClassCount()+compilePackage.getClassCount());
        }
      
        // Compute the contribution build status
        BuildStatus contributionStatus = buildResultContribution.getStatus();
        // An ERROR status already set is never downgraded. Otherwise the computed status is
        // applied only when it is WARNING or ERROR, so an OK result leaves the existing status in
        // place.
        if (contributionStatus != BuildStatus.ERROR) {
            BuildStatus buildStatus = getBuildStatus(compileContribution);
            if (buildStatus != BuildStatus.OK) {
                buildResultContribution.setStatus(buildStatus);
            }
        }
    }
 }
  
  /**
   * Processes the specified simple compile log and creates a contribution containing the contents of the
   * log file.  This method doesn't save the contributions to the repository, 
   * the contributions must be added to the <code>IBuildResult</code> in
   * order to be reachable in the repository.
   * 
   * @param buildResult the <code>IBuildResult</code> for this build
   * @param logFile compile log file
   * @param directory the root directory containing the log files
   * @param teamRepository the team repository
   * @param monitor the progress monitor where status will be reported
   * @throws TeamRepositoryException if an error occurs creating the build result contributions
   * 
   * @see JdtSimpleCompileLogParser
   */
  private void createSimpleCompileContribution(IBuildResult buildResult, String logFile, String directory, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
	  
	  // A parse failure surfaces as TeamBuildException, which ends the whole publish. No
	  // contribution is recorded for this log.
	  JdtSimpleCompileLogParser parser = new JdtSimpleCompileLogParser(logFile);
	    try {
	      parser.parse();
	    } catch (IOException e) {
	      throw new TeamBuildException(e);
	    }
	   
    	// Get the contribution
    	ICompileContribution compileContribution = BuildItemFactory.createCompileContribution();
    	compileContribution.setWarningCount(parser.getWarningCount());
    	compileContribution.setErrorCount(parser.getErrorCount());
    	compileContribution.setBuildResult(buildResult);
    	
        // Content is stored only when there is something to report. With zero warnings or zero
        // errors, that content stays unset.
        if (parser.getWarningCount() > 0) {
	        compileContribution.setWarnings(ContentUtil.stringToContent(teamRepository, parser.getWarnings(), monitor));
	    }
        
        if (parser.getErrorCount() > 0) {
        	compileContribution.setErrors(ContentUtil.stringToContent(teamRepository, parser.getErrors(), monitor));
        }

        // Create the build result contribution
    	IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
    	contribution.setLabel(getContributionLabel(logFile, directory));
        // Status comes straight from the parser counts. The finalize loop skips simple
        // contributions, so this is their final status.
        contribution.setStatus(getBuildStatus(parser));
        contribution.setImpactsPrimaryResult(true);
        
        contribution.setExtendedContribution(compileContribution);
        contribution.setExtendedContributionTypeId(ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID);
        
        // component data
        if (fComponentName != null) {
            contribution.setComponentName(fComponentName);
        }
        
        // Each simple log always adds a new contribution, even when another log has the same
        // component.
        this.fSimpleCompileContributions.add(contribution);
  }
  
  /** 
   * Returns the contribution for the specified component or a simple contribution
   * if no component name is specified.  If the specified component does not have an
   * existing contribution, then a new one is created.
   *
   * @param component the component name or <code>null</code>
   * @param logFileName the log file used for the label when no component name is specified
   * @param directory the root directory containing the log files
   * @return the build result contribution
   */
  private IBuildResultContribution getCompileContribution(String component, String logFileName, String directory) {
      // A null component is stored under the empty-string key, so every log without a component
      // shares one contribution.
      String componentName = component == null ? "" : component; //$NON-NLS-1$
      if (fCompileContributions.get(componentName) == null) {
          ICompileContribution compileContribution = BuildItemFactory.createCompileContribution();
          IBuildResultContribution buildResultContribution = BuildItemFactory.createBuildResultContribution();
          if (componentName.length() > 0) {
              buildResultContribution.setComponentName(componentName);
              buildResultContribution.setLabel(componentName);
          } else {
              // The label comes from whichever log first created the shared no-component
              // contribution. Later logs merged into it do not change the label.
              buildResultContribution.setLabel(getContributionLabel(logFileName, directory));
          }
          buildResultContribution.setImpactsPrimaryResult(true);
          buildResultContribution.setExtendedContribution(compileContribution);
          buildResultContribution.setExtendedContributionTypeId(ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID);
          fCompileContributions.put(componentName, buildResultContribution);
      }
      return fCompileContributions.get(componentName);
  }
  
  /**
   * Processes the specified xml compile log and adds its contents to the
   * contribution that it belongs to.
   * <p>
   * The compile log is parsed and the packages are added to the contribution for the same component
   * as the log file.
   * </p>
   * 
   * @param xmlFilePath the path to the xml compile log
   * @param directory the root directory containing the log files
   * @param teamRepository the team repository
   * @throws TeamRepositoryException if an error occurs creating the build result contributions
   * @throws TeamBuildException if the compile log file can't be parsed
   */
  private void createCompileContribution(String xmlFilePath, String directory, ITeamRepository teamRepository) throws TeamRepositoryException {
      JdtXmlCompileLogParser parser = new JdtXmlCompileLogParser(new File(xmlFilePath));
      try {
          parser.parse();
      } catch (SAXParseException e) {
          // Parse-position errors report the message and line number. Any other failure, including
          // I/O, is wrapped as it is.
          throw new TeamBuildException(NLS.bind(PublishingMessages.JdtCompileLogPublisher_SAX_PARSING_EXCEPTION, e.getMessage(), Integer.valueOf(e.getLineNumber())), e);
      } catch (Exception e) {
          throw new TeamBuildException(e);
      }
      
      JdtParserCompileData data = parser.getParsedData();
      // A null result adds nothing and is not treated as an error.
      if (data != null) {
          // Add the java packages from the compile data to the compile contribution
          
          String component = null;
          IBuildResultContribution buildResultContribution = null;
          ICompileContribution compileContribution = null;
          
          // Java build
          if (!fPdeBuild) {
              // In a Java build each package is placed on its own, so one log can feed several
              // component contributions. An explicit component name overrides the map. With
              // neither, or when the map returns null, the package goes to the no-component
              // contribution.
              for (String packageName : data.getPackageNames()) {
                  if (this.fComponentName != null) {
                      component = this.fComponentName;
                  } else {
                      if (fComponentMap != null) {
                          component = fComponentMap.mapPackageToComponent(packageName);
                      }
                  }
                  buildResultContribution = getCompileContribution(component, xmlFilePath, directory);
                  compileContribution = (ICompileContribution)buildResultContribution.getExtendedContribution();
                  List compilePackages = compileContribution.getCompilePackages();
                  addSourcesToJavaPackage(compilePackages, packageName, data.getSourcesInPackage(packageName));
              }
          }
          // PDE build
          else {
              // PDE build and component name specified, use the specified component name for all packages 
              if (fComponentName != null) {
                  // In a PDE build the whole log goes to one contribution: the explicit name, else
                  // the first package the map resolves. If none resolves, or there are no
                  // packages, component stays null and the no-component contribution is used.
                  component = fComponentName;
              } else {
                  if (fComponentMap != null) {
                      // Use the component of the first package that maps to one
                      Iterator iterator = data.getPackageNames().iterator();
                      while (iterator.hasNext()) {
                          String packageName = (String)iterator.next();
                          component = fComponentMap.mapPackageToComponent(packageName);
                          if (component != null) {
                              break;
                          }
                      }
                  }
              }
              buildResultContribution = getCompileContribution(component, xmlFilePath, directory);
              compileContribution = (ICompileContribution)buildResultContribution.getExtendedContribution();
              // Packages are grouped under a plugin package named from the log path, or named by
              // the full path when no plugins folder is found.
              addSourcesToPlugin(compileContribution, fileNameToPluginName(xmlFilePath), data);
              // Update the elapsed time
              if (buildResultContribution.getTimeTaken() == -1) { 
                  // A time of -1 marks an unset value. The first log sets the time, and later logs
                  // of the same component add to it. Only PDE builds record compile time.
                  buildResultContribution.setTimeTaken(data.getCompileTime());
              } else {
                  buildResultContribution.setTimeTaken(buildResultContribution.getTimeTaken() + data.getCompileTime());
              }
          }
      }
  }
  /**
   * Converts a log file name to a plugin name.  The plugin is determined by looking at the parent
   * structure of the log.  The <code>plugins</code> directory marks the beginning of the plugin base name.
   * The plugin name is that subdirectory of <code>plugins</code> that contains the log file.  The initial plugin
   * name might be something like <code>com.foo_123</code>.  Given this name, the version number is stripped
   * off, resulting in <code>com.foo</code>.  If no <code>plugins</code> directory is found, the log file name
   * is returned.
   *  
   * @param logFileName the name of a log file
   * @return the plugin name
   */
  protected String fileNameToPluginName(String logFileName) {
	  File logFile = new File(logFileName);
	  File pluginNameDir = logFile.getParentFile();
	  // A path with no parent, such as a bare file name, is returned as it is.
	  if (pluginNameDir == null) {
		  return logFileName;
	  }
	  File tempFile = pluginNameDir.getParentFile();
	  String pluginsDirectoryName = "plugins"; //$NON-NLS-1$
	  // Climbs from the grandparent until it finds a folder named plugins, in any case.
	  // pluginNameDir trails one level below, ending as the child of plugins that holds the log.
	  // For /ws/plugins/com.foo_1.0.0/bin/x.bin.xml that is com.foo_1.0.0.
	  while (tempFile != null && ! tempFile.getName().equalsIgnoreCase(pluginsDirectoryName)) {
		  pluginNameDir = tempFile;
		  tempFile = tempFile.getParentFile();
	  }
	  if ((tempFile != null) && (tempFile.getName().equalsIgnoreCase(pluginsDirectoryName))) {
		  String pluginName = pluginNameDir.getName();
		  // Everything from the first underscore on is dropped: com.foo_1.0.0 gives com.foo, and
		  // a_b_1.0 gives a.
		  if (pluginName.indexOf('_') != -1) {
			  pluginName = pluginName.substring(0,pluginName.indexOf('_'));
		  }
		  return pluginName;
	  } else {
		  // Returning the input unchanged is how getContributionLabel detects that no plugin was
		  // found.
		  return logFileName;
	  }
  }
  
  /**
   * Updates the statistics in the passed in compile package based on its children.
   * The statistics include error, warning and class counts.  The sub packages are updated
   * first, followed by the sources, followed by the compile package itself.
   *  
   * @param buildResult the build result to set on the compile package
   * @param compilePackage the compile package to update
   */
  private void updateCompilePackage(IBuildResult buildResult, ICompilePackage compilePackage) {
      int errorCount = 0;
      int warningCount = 0;
      int classCount = 0;
      for (Object compilePackageObj : compilePackage.getSubCompilePackages()) {
        ICompilePackage subPackage = (ICompilePackage)compilePackageObj;
        updateCompilePackage(buildResult, subPackage);
        errorCount += subPackage.getErrorCount();
        warningCount += subPackage.getWarningCount();
        classCount += subPackage.getClassCount();
      }
      for(Object compileSourceObj : compilePackage.getCompileSources()) {
        ICompileSource compileSource = (ICompileSource)compileSourceObj;
        // Update the error and warning counts using the converted problem sets
        compileSource.setErrorCount(compileSource.getErrors().size());
        compileSource.setWarningCount(compileSource.getWarnings().size());
        errorCount += compileSource.getErrorCount();
        warningCount += compileSource.getWarningCount();
        // Each source counts as one class. A package with 2 sources and a sub-package holding 3
        // has a class count of 5.
        classCount++;
      }
      compilePackage.setErrorCount(errorCount);
      compilePackage.setWarningCount(warningCount);
      compilePackage.setClassCount(classCount);
      compilePackage.setBuildResult(buildResult);
  }
   
  /**
   * Adds the packages and source data from the specified compile data to the plugin package
   * of the specified compile contribution.  Any existing data is retained.
   * 
   * @param compileContribution the contribution containing the plugin package
   * @param pluginName the name of the plugin containing the Java sources
   * @param compileData the compile data to add to the package
   */
  private void addSourcesToPlugin(ICompileContribution compileContribution, String pluginName, JdtParserCompileData compileData) {
      ICompilePackage compilePackage = null;
      List compilePackages = compileContribution.getCompilePackages();

      for (Object compilePackageObj : compilePackages) {
        ICompilePackage tmpCompilePackage = (ICompilePackage)compilePackageObj;
        // A plugin package is matched by type and name, so a Java package with the same name never
        // matches.
        if (tmpCompilePackage.getPackageType().equals("plugin") //$NON-NLS-1$
          && tmpCompilePackage.getPackageName().equals(pluginName)) {
              compilePackage = tmpCompilePackage;
              break;
            }
        }
      if (compilePackage == null) {
          compilePackage = BuildItemFactory.createCompilePackage();
          compilePackage.setPackageType("plugin"); //$NON-NLS-1$
          compilePackage.setPackageName(pluginName);
          // New plugin packages go into the contribution's own list, so they are saved and summed
          // as top-level packages.
          compileContribution.getCompilePackages().add(compilePackage);
      }
                
      // Add the Eclipse source files and result elements to the compile package
      for (String packageName : compileData.getPackageNames()) {
          addSourcesToJavaPackage(compilePackage.getSubCompilePackages(), packageName, compileData.getSourcesInPackage(packageName));
      }
  }
  
  /**
   * Adds the source data from the specified compile data to the specified 
   * Java package.  Any existing data is retained.
   * 
   * @param compilePackages the list of java packages
   * @param packageName the name of the java package
   * @param sourceData the data for this package
   */
  private void addSourcesToJavaPackage(List compilePackages, String packageName, Collection<JdtParserSourceData> sourceData) {
      
      // Get or create the Java package
      ICompilePackage compilePackage = null;
      // Linear search by type and name. When nothing matches, a new package is appended to the
      // same list, so later logs for that package reuse it.
      for (Object compilePackageObj : compilePackages) {
          ICompilePackage tmpCompilePackage = (ICompilePackage)compilePackageObj;
          if (tmpCompilePackage.getPackageType().equals("package") //$NON-NLS-1$
              && tmpCompilePackage.getPackageName().equals(packageName)) {
                  compilePackage = tmpCompilePackage;
                  break;
      }
      
      }
      if (compilePackage == null) {
          compilePackage = BuildItemFactory.createCompilePackage();
          compilePackage.setPackageType("package"); //$NON-NLS-1$
          compilePackage.setPackageName(packageName);
          compilePackages.add(compilePackage);
      }
                
      // Add the Eclipse source files and result elements to the compile package
      addSources(compilePackage.getCompileSources(), sourceData);
  }
  
  /**
   * Adds the specified sources to the list.  The Java compile data is converted into
   * <code>ICompileSource</code> instances and each one is added to the list.  The
   * supplied source data must not be <code>null</code>.
   * 
   * @param compileSources the list of compile sources 
   * @param sourceData the source data to add to the list, must not be <code>null</code>
   */
  private void addSources(List compileSources, Collection<JdtParserSourceData> sourceData) {
      for (JdtParserSourceData parserSourceData : sourceData) {
          ICompileSource compileSource = BuildItemFactory.createCompileSource();
          
          // source
          compileSource.setSourceName(parserSourceData.getClassName());
          compileSource.setSourcePath(parserSourceData.getPath());
          // These counts are provisional. updateCompilePackage later replaces them with the sizes
          // of the error and warning lists.
          compileSource.setErrorCount(parserSourceData.getErrorCount());
          compileSource.setWarningCount(parserSourceData.getWarningCount());
          
          // Construct the errors and warnings converting from the parser data
          for (JdtParserProblemData error : parserSourceData.getErrors()) {
              ICompileProblem problem = createCompileProblem(error);
              compileSource.getErrors().add(problem);
          }
          for (JdtParserProblemData warning : parserSourceData.getWarnings()) {
              ICompileProblem problem = createCompileProblem(warning);
              compileSource.getWarnings().add(problem);
          }
    
          // Output files
          String[] outputFiles = parserSourceData.getClassfileNames();
          // getClassfileNames is iterated directly and must not return null.
          for (String outputFile : outputFiles) {
              ICompileOutputFile compileOutputFile = BuildItemFactory.createCompileOutputFile();
              compileOutputFile.setOutputFilePath(outputFile);
              compileSource.getCompileOutputFiles().add(compileOutputFile);
          }
    
          compileSources.add(compileSource);
      }
  }
  
  /**
   * Creates an <code>ICompileProblem</code> instance using the specified JdtParserProblemData.
   * The data is copied to the compile data in the new <code>ICompileProblem</code> instance.
   * 
   * @param sourceProblemData the source problem data
   * @return the created compile problem
   */
  private ICompileProblem createCompileProblem(JdtParserProblemData sourceProblemData) {
      ICompileProblem jdtProblem = BuildItemFactory.createCompileProblem();
      jdtProblem.setLineNumber(sourceProblemData.getLineNumber());
      jdtProblem.setMessageText(sourceProblemData.getMessage());
      jdtProblem.setSourceText(sourceProblemData.getSource());
      jdtProblem.setSourceStart(sourceProblemData.getSourceStart());
      jdtProblem.setSourceEnd(sourceProblemData.getSourceEnd());
      // Only isError decides the type; anything that is not an error becomes a warning.
      jdtProblem.setProblemType((sourceProblemData.isError()) ? CompileProblemType.ERROR : CompileProblemType.WARNING);
      
      return jdtProblem;
  }
  
  /**
   * Gets the build status for the specified parser instance.  The build status is
   * computed as follows:
   * <ul>
   * <li>If there are no errors or warnings, then return BuildStatus.OK</li>
   * <li>If there are warnings but no errors, then return BuildStatus.WARNING</li>
   * <li>If there are errors, then return BuildStatus.ERROR</li>
   * </ul>
   * @return the build status based on the errors and warnings encountered while parsing
   */
  private BuildStatus getBuildStatus(JdtSimpleCompileLogParser parser) {
    // Errors outrank warnings. 0 errors and 0 warnings give OK, 0 errors and 4 warnings give
    // WARNING, and 1 error with any warnings gives ERROR.
    if (parser.getErrorCount() == 0 && parser.getWarningCount() == 0) {
      return BuildStatus.OK;
    }
    if (parser.getErrorCount() == 0) {
      return BuildStatus.WARNING;
    }
    return BuildStatus.ERROR;
  }
  
  /**
   * Computes the build status based upon the warnings and errors in the
   * compile contribution.  This status is computed exactly like the status in
   * <code>getBuildStatus()</code>.
   */
  private BuildStatus getBuildStatus(ICompileContribution contribution) {
    if (contribution.getErrorCount() == 0 && contribution.getWarningCount() == 0) {
      return BuildStatus.OK;
    }
    if (contribution.getErrorCount() == 0) {
      return BuildStatus.WARNING;
    }
    return BuildStatus.ERROR;
  }
  
  /**
   * Gets a label for the contribution.  For PDE builds, the plugin name derived from the log file path
   * is used.  For Java builds, the name of the log file without its suffix is used.  If neither gives
   * a usable name, the path of the log file relative to the root directory is used.
   * 
   * @param logFilePath The file name path
   * @param directory The root directory containing the log files
   * @return The contribution label
   */
  private String getContributionLabel(String logFilePath, String directory) {
	String logFileName = null;
    if (fPdeBuild) {
        logFileName = fileNameToPluginName(logFilePath);
        // fileNameToPluginName returns its input when no plugins folder is found. The label then
        // falls back to the relative path.
        if (! logFileName.equals(logFilePath)) {
            return logFileName;
        } else {
            logFileName = null;
        }
    } else {
        File logFile = new File(logFilePath);
        logFileName = logFile.getName(); 
        // The .bin checks must come before the plain ones, because a .bin.log name also contains
        // .log: foo.bin.log gives foo, not foo.bin.
        if (logFileName.indexOf(PDE_BUILD_SIMPLE_LOG_SUFFIX) != -1) {
            logFileName = logFileName.substring(0,logFileName.lastIndexOf(PDE_BUILD_SIMPLE_LOG_SUFFIX));
        } else if (logFileName.indexOf(PDE_BUILD_XML_LOG_SUFFIX) != -1) {
            logFileName = logFileName.substring(0,logFileName.lastIndexOf(PDE_BUILD_XML_LOG_SUFFIX));
        } else if (logFileName.indexOf(".log") != -1) { //$NON-NLS-1$
            logFileName = logFileName.substring(0,logFileName.lastIndexOf(SIMPLE_LOG_SUFFIX));
        } else { // .xml
            // Assumes the name contains .xml. Without it, lastIndexOf returns -1 and substring
            // throws.
            logFileName = logFileName.substring(0,logFileName.lastIndexOf(XML_LOG_SUFFIX));
        }
    }
    
    return ensureGoodFileName(logFileName, directory, logFilePath);
  }
  
  /**
   * Ensures that the given file name is usable as a label.  If the name is <code>null</code>
   * or <code>@dot</code>, the path of the log file relative to the root directory is used instead.
   * @param name The name to check
   * @param directory The root directory containing the log files
   * @param origLogFileName The full log file path
   * @return The given name, or the relative log file path if the given name isn't usable
   */
  protected String ensureGoodFileName(String name, String directory, String origLogFileName) {
	  // A name of @dot, as from @dot.bin.log, is replaced by the relative path, the same as a null
	  // name.
	  if ((name == null)
			  || (name.equals("@dot"))) { //$NON-NLS-1$
		  // Reset name to properly constructed path
		  try {
			// The catch below is reached only with a non-null directory, since getFileNameFromPath
			// does no I/O when the root is null.
			name = getFileNameFromPath(directory, origLogFileName);
		  } catch (java.io.IOException ioe) {
			  // Fall back to the non-canonical relative path
			  name = origLogFileName.substring(directory.length());
		  }
	  }
	  return name;
  }

  /**
   * Computes the relative path file name given the root and full file paths.
   * @param rootPath The root of the full file path to be truncated from 
   * @param origLogFileName The full file path
   * @return The relative file name
   * @throws IOException if a canonical path can't be computed
   */
  protected String getFileNameFromPath(String rootPath, String origLogFileName) throws java.io.IOException {
	  String logFileName = null;
	  if (rootPath != null) {
		  // Both paths are made canonical so the root prefix has the same form in each. For root
		  // /a/logs and file /a/logs/x/y.xml the result is /x/y.xml, with the leading separator
		  // kept. The file is assumed to lie under the root.
		  String rootPathCanonical = new File(rootPath).getCanonicalPath();
		  String origLogFileNameCanonical = new File(origLogFileName).getCanonicalPath();
		  logFileName = origLogFileNameCanonical.substring(rootPathCanonical.length());
	  } else {
		  logFileName = origLogFileName;
	  }
	  return logFileName;
  }

  
  /**
   * Searches the specified directory and all sub-directories for compile log files
   * and converts each one to an absolute path.
   * A list of all the simple and xml compile logs is returned.
   */
  private String[] getLogFiles(File directory) {
    // Files of a directory are listed before those of its subdirectories. Within one directory the
    // order follows listFiles, which guarantees none.
    ArrayList list = new ArrayList();
    
    // Add all the log files in this directory to the list
    File[] containedFiles = directory.listFiles(new FileFilter() {
      public boolean accept(File pathname) {
        if (pathname.isFile()) {
        	// In a PDE build only .bin.log and .bin.xml files are collected.
        	if (fPdeBuild) {
                return FileHelper.hasFileSuffix(pathname, new String[] {PDE_BUILD_SIMPLE_LOG_SUFFIX, PDE_BUILD_XML_LOG_SUFFIX});
        	} else {
                return FileHelper.hasFileSuffix(pathname, new String[] {SIMPLE_LOG_SUFFIX, XML_LOG_SUFFIX});
        	}
        }
        return false;
      }
      
    });
    for (int i = 0; i < containedFiles.length; i++) {
      list.add(containedFiles[i].getAbsolutePath());
    }
    
    // Search the subdirectories of this directory
    containedFiles = directory.listFiles(new FileFilter() {
      public boolean accept(File pathname) {
        return pathname.isDirectory();
      }
    });
    for (int i = 0; i < containedFiles.length; i++) {
      String[] containedFileList = getLogFiles(containedFiles[i]);
      for (int j = 0; j < containedFileList.length; j++) {
        list.add(containedFileList[j]);
      }
    }
    
    return (String[])list.toArray(new String[list.size()]);
  }
}
