package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.LangDefRule;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.RegularExpression;
import org.apache.tools.ant.util.regexp.Regexp;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * This class includes common methods and attributes to the task.
 * Two subtasks should be created that extend this class: one which
 * processes local FS metadata and one which processes team repository
 * file metadata.
 * 
 */

public abstract class AbstractResolveMetadataTask extends Task
{
   private static final String REGEXP_END_OF_STRING = "$"; // $NON-NLS-1$

   private static final String REGEXP_DOT = "\\."; // $NON-NLS-1$

   private static final int DEFAULT_ARRAY_SIZE = 5;

   private static final char SLASH = '/';

   private static final String DOT = "."; // $NON-NLS-1$

   private static final String ZERO_LENGTH_STRING = ""; // $NON-NLS-1$

   private Set<ILanguageDefinition> langDefs; // setup in init()

   /**
    * Insertion order of this list is the rule priority used in findMatchingLangdefUUID.
    */
   private final ArrayList<LangDefRule> langdefrules = new ArrayList<LangDefRule>(DEFAULT_ARRAY_SIZE);

   /**
    * TODO: remove debug property
    */
   private boolean clean;

   /**
    * Attribute that indicates whether default langauage definition rules should be used when explicit
    * ones do not match.
    */
   private boolean useDefaultRules = true;

   /**
    * The directory where the project resides. This directory could
    * contain the .project file or hold the directories
    * that contain the .project file.
    */
   private String projectRoot;

   /** Sandbox in which the processing occurs.  Null if operating on a shared project. */
   protected ISandbox sandbox;

   /** Root location of the project.  Used for finding shared metadata in a sandbox. */
   protected ILocation rootLocation;

   /**
    * {@inheritDoc}
    * 
    * This sets up private data structures that are necessary for working.
    * 
    * @see org.apache.tools.ant.Task#init()
    */
   @Override
   public void init() throws BuildException
   {
      super.init();
      // get the cached launguage definitions.
      langDefs = AbstractInitTask.getInstance().getLanguageDefinitions();
   }

   /**
    * {@inheritDoc}
    * 
    * This method sets up the needed data structures for processing the 
    * top directory and the subdirectories. No files in the projectRoot
    * directory are processed.
    * 
    * @see org.apache.tools.ant.Task#execute()
    */
   @Override
   public void execute() throws BuildException
   {
      // Resolve the project root and trace it
      projectRoot = initProjectRoot(this, projectRoot);
      // Ant log level 2 is info; the trace messages below use 4, which is debug.
      log(NLS.bind(Messages.RESOLVE_METADATA, projectRoot), 2); // $NON-NLS-1$

      // ---Determine if local FS project is in a sandbox or a shared directory
      try
      {
         // A root outside any workspace project container is treated as a sandbox, whose location
         // is the parent of the project directory. For a shared project, sandbox stays null, and
         // processFileProperties then resolves files through the Eclipse workspace instead.
         if( AbstractFileMetadataTask.getProjectContainer( projectRoot)==null )
         {
            // Not shared project -- assume a sandbox
            rootLocation = new PathLocation( new Path( new File(projectRoot).getParentFile().getCanonicalPath() ));
            sandbox = SharingManager.getInstance().getSandbox(rootLocation, false);
         }
      }
      catch( IOException e)
      {
         // Overcome to avoid the checked-exception of getCanonicalPath, above
         throw new BuildException(e);
      }

      // start by validating the projectfile and processing the project root
      // local target directory.
      validateProjectFile(projectRoot);
      // Order: validate the project, handle each subdirectory (folder metadata, then its files),
      // then handle the HFS directories as single items.
      File[] dirs = processProjectRootDir(projectRoot);
      try
      {
         // iterate over the files in each subdirectory
         for (File dir : dirs)
         {
            processDir(dir);
         }
      }
      catch ( IllegalArgumentException e)
      {
         throw new BuildException( e);
      }
      catch ( TeamRepositoryException e)
      {
         throw new BuildException( e);
      }

      // now process any HFS containers in the top-level repo folder
      File[] hfsDirs = processProjectRootHFSDir(projectRoot);
      try
      {
         // iterate over the files in each subdirectory
         for (File dir : hfsDirs)
         {
            processHFSDir(dir);
         }
      }
      catch ( IllegalArgumentException e)
      {
         throw new BuildException( e);
      }
      catch ( TeamRepositoryException e)
      {
         throw new BuildException( e);
      }

   }

   /**
    * Validate the project file.
    * 
    * @param root the location of the project
    */
   protected abstract void validateProjectFile(String root);

   /**
    * Process the project root dir. There are two different ways to process a FS
    * path and <b>it is specific to the implementation.</b> An escaped file system path
    * can only be passed to a subprocess. An unencoded FS path can be passed
    * to another service (e.g., FileInputStream and File).
    * @param root the location of the project
    * @return the directory that contains the files in the root
    */
   protected abstract File[] processProjectRootDir(String root);

   /**
    * Process the top-level repo HFS dir. There are two different ways to process a FS
    * path and <b>it is specific to the implementation.</b> An escaped file system path
    * can only be passed to a subprocess. An unencoded FS path can be passed
    * to another service (e.g., FileInputStream and File).
    * @param root the location of the project
    * @return the directory that contains the files in the root
    */
   protected abstract File[] processProjectRootHFSDir(String root);

   /**
    * Process a directory. Set the metadata attribute for each
    * file in the directory. Hidden directories are ignored.
    * 
    * @param dir directory to process
    * @throws IllegalArgumentException
    * @throws TeamRepositoryException
    */
   private void processDir(File dir) throws IllegalArgumentException, TeamRepositoryException
   {
      // ignore directories that are hidden and process the next one
      if (isHiddenDir(dir.getName()) || !dir.isDirectory())
      {
         return;
      }

      // set the metadata attribute for the directory
      processFolderMetadata(dir);
        
      //now process the files in the target directory
      for (File file : dir.listFiles())
      {
         processFileProperties(file);
      }
   }

   /**
    * Process an HFS directory, which is handled like a file.
    * 
    * @param dir directory to process
    * @throws IllegalArgumentException
    * @throws TeamRepositoryException
    */
   private void processHFSDir(File dir) throws IllegalArgumentException, TeamRepositoryException
   {
      // ignore directories that are hidden and process the next one
      if (isHiddenDir(dir.getName()) || !dir.isDirectory())
      {
         return;
      }

      // process HFS directories as if they were files
      processFileProperties(dir, false);
   }

   /**
    * Dispatch setting the folder metadata based on local FS or scm-based
    * action invoking differing services.  This sets the default metadata
    * setting using the same name as the folder name.
    * 
    * @param dir folder that contains the files to process.
    */
   protected abstract void processFolderMetadata(File dir);

   /**
    * Process the file properties with default arguments.
    * This may be subsequently invoked after processing the folder value.
    * 
    * @param file -- File to process
    * @throws IllegalArgumentException
    * @throws TeamRepositoryException
    */
   protected void processFileProperties( File file ) throws IllegalArgumentException, TeamRepositoryException
   {
      // isRoot false makes the not-found message include the parent folder name.
      processFileProperties( file, false );
   }
   
   /**
    * Process the file properties.
    * <p>
    * This is common logic, but calls the implementation methods to 
    * access the file system/property file service specific to its
    * needs.
    * 
    * @param file -- File to process
    * @param isRoot -- true is the file is located in the root of the project
    * @throws IllegalArgumentException
    * @throws TeamRepositoryException
    */
   protected void processFileProperties( File file, boolean isRoot ) throws IllegalArgumentException, TeamRepositoryException
   {
      // Eclipse IFile used when processing a local FS project
      
      /* Get the absolute path of the file.
       */
      String path = file.getAbsolutePath();

      /* Get the Eclipse resource representing the file and then its
       * "shareable" implementation which holds the file properties.
       */
      IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
      
      IPath sourceFilePath = new Path(path);
      IShareable sourceShareable;
      // Without a sandbox the file comes from the workspace. Otherwise it is found relative to
      // rootLocation, the same location the sandbox was looked up with.
      if( sandbox == null )
      {
         // no sandbox -- get the Eclipse resource and cast to IShareable
         IResource eclipseResource = root.getFileForLocation(sourceFilePath);
         sourceShareable = (IShareable) eclipseResource.getAdapter(IShareable.class);
      }
      else
      {
         // project is rooted in a sandbox -- get the versionable in the sandbox
         ILocation location = new PathLocation(sourceFilePath);
         IRelativeLocation relativeLocation = location.getLocationRelativeTo(rootLocation);
         ResourceType typeHint = ResourceType.FILE;
         sourceShareable = sandbox.findShareable(relativeLocation, typeHint);
      }
      
      /* Read the existing properties and form the change property operation.
       */
      try
      {
         /* Get the previous map of meta data properties.
          */
         IMetadataProperties versionableProperties = sourceShareable.getMetadataProperties(new NullProgressMonitor());
         /* Create the change properties operation.
          */
         IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(
               new ChangePropertiesDilemmaHandler());
         /* Get the existing properties map so we can remove or add the language definition property.
          */
         Map<String, String> propertyMap = versionableProperties.getCurrentProperties();
         
         // retrieve and compute expected results to the matching langdef for the property
         String currentValue = propertyMap.get("team.enterprise.language.definition"); // $NON-NLS-1$
         String metadataValue;
         // Clean mode skips rule matching altogether. The empty value removes an existing property
         // and does nothing when none is set.
         if (isClean())
         {
            // no metadata value is just deleting.
            metadataValue = ZERO_LENGTH_STRING;  // empty value.
         }
         else
         {
            // Find the metadata value to be used for setting the new value
            metadataValue = findMatchingLangdefUUID( file);
            // With no match, the file's property is left as it is and only an info message is
            // logged. Files at the root show as "/name".
            if( metadataValue == null)
            {
               // no langdef found
               String pathNameToMatch = (isRoot ? ZERO_LENGTH_STRING : file.getParentFile().getName()) + SLASH + file.getName();
               log(NLS.bind(Messages.LANG_DEF_NOT_FOUND, pathNameToMatch), 2);  // $NON-NLS-1$
               return;
            }
         }
         // skip setting metadata, at minimum, when previous value is unchanged
         if( (metadataValue != null && metadataValue.equals( currentValue))
         ||  (currentValue == null && (metadataValue == null || metadataValue.length()==0)))
         {
            return;
         }
         
         // Determine new/revised properties to be associated with the file/folder
         Map<String, String> newPropertyMap = new HashMap<String, String>();
         // Starts from a copy of all current properties, so only the language definition key is
         // added, replaced or removed.
         newPropertyMap.putAll(propertyMap);
         if (metadataValue == null || metadataValue.length() == 0)
         {
            // removing the property when value is null or empty
            newPropertyMap.remove( "team.enterprise.language.definition"); // $NON-NLS-1$
         }
         else
         {
            // first location of the property...
            newPropertyMap.put(  "team.enterprise.language.definition", metadataValue); // $NON-NLS-1$
         }
         //
         operation.setProperties( sourceShareable, newPropertyMap);
         operation.run( new NullProgressMonitor());
         return;
      }
      catch (FileSystemException e)
      {
         throw new BuildException(e);
      }
      catch (TeamRepositoryException e)
      {
         throw new BuildException(e);
      }
   }

   /**
    * This method iterates through the rules to find one whose pattern matches
    * the parent folder and name of the file. If a rule matches, the UUID
    * of the language definition named by the rule is returned. If no rule matches
    * and default rules are used, the default patterns of the language definitions
    * are tried against the file extension and the matching UUID is returned.
    * If none of these fit, then it returns null.
    * 
    * @param file the file whose name is being tested for matches
    * @return the UUID of the matching language definition
    * @throws TeamRepositoryException
    */
   private String findMatchingLangdefUUID( File file)
                                          throws IllegalArgumentException, TeamRepositoryException
   {
      // build up the path string from the parent and the file name
      String fileName = file.getName();
      // Rule patterns are matched against only the parent folder name, a slash and the file name,
      // such as "COBOL/PROG1.cbl", not against the full path.
      String pathNameToMatch = file.getParentFile().getName() + SLASH + fileName;

      // See if any langDef pattern matches the name of the file.
      for( LangDefRule langdefrule : langdefrules )
      {
         // attempt to match the complete-path name
         RegularExpression regexp = new RegularExpression();
         String match = langdefrule.getMatch();
         regexp.setPattern( match );
         Regexp re = regexp.getRegexp( getProject() );
         
         // trace message
         log( NLS.bind( Messages.TRYING_TO_MATCH_REGEXP, match, pathNameToMatch), 4);  // $NON-NLS-1$
         if ( re.matches( pathNameToMatch))
         {
            // found the matching rule -- get the definition bound through the rule
            String langDefName = langdefrule.getLanguageDefinition();
            
            for( ILanguageDefinition langDef : langDefs)
            {
               // does the name match definition name?
               String name = langDef.getName();
               if ( langDefName.equals( name))
               {
                  // found matching patterns, return the matching UUID
                  // trace message
                  log( NLS.bind( Messages.LANG_DEF_FOUND_FOR, langDefName, pathNameToMatch), 2);  // $NON-NLS-1$
                  return langDef.getItemId().getUuidValue();
               }
            }
         }
      }
      
      // if accept default rules, try them
      if( isUseDefaultRules())
      {
         // Default patterns are tried per language definition in the set's iteration order. When
         // two definitions claim the same extension, the first one found wins.
         for( ILanguageDefinition langDef : langDefs)
         {
            // One expression object per language definition; its pattern is reset for each default
            // pattern.
            RegularExpression regexp = new RegularExpression();
   
            // Does another pattern in the langdef match the file?
            List<IStringHelper> defaultPatterns = langDef.getDefaultPatterns();
            if ((defaultPatterns == null) || defaultPatterns.isEmpty())
            {
               continue;
            }
   
            for( IStringHelper pattern : defaultPatterns)
            {
               // attempt to match a default file with-extension pattern
               //          * <b>NOTE:</b> the default pattern is constructed by prefixing
               //          * it with the '.' and suffixing with '$', so only a match
               //          * on the extension will match potentially multiple items in
               //          * the included-files.
               regexp.setPattern( REGEXP_DOT + pattern.getValue() + REGEXP_END_OF_STRING );
               Regexp re = regexp.getRegexp( getProject() );
               // trace message
               log( NLS.bind( Messages.TRYING_TO_MATCH_REGEXP, pattern.getValue(), fileName), 4);  // $NON-NLS-1$
   
               if ( re.matches( fileName, Regexp.MATCH_CASE_INSENSITIVE))
               {
                  // trace message
                  log( NLS.bind( Messages.LANG_DEF_FOUND_FOR, langDef.getName(), pathNameToMatch), 2);  // $NON-NLS-1$

                  // found matching patterns, return the matching UUID
                  return langDef.getItemId().getUuidValue();
               }
            }
         }
      }
      
      // no rule matched the file -- return result indicating not found
      return null;
   }

   /**
    * Returns true if the directory name starts with a dot.
    * @param dir directory
    * @return True if the passed string is a hidden directory
    */
   private static boolean isHiddenDir( String dir)
   {
      // Only a leading dot counts as hidden; a null name is not hidden.
      if( dir != null && dir.startsWith( DOT))
         return true;
      return false;
   }

   /**
    * Does some common logic on computing the project root given the
    * passed in string and base dir of this task. This only works
    * for the local FS based tasks.
    * 
    * @param task task requiring init
    * @param projectRoot  -- project argument
    * @return the project root.
    */
   static String initProjectRoot(Task task, String projectRoot ) throws BuildException
   {
      // if the projectRoot attribute exists then verify that it
      // is absolute. If it is absolute then leave it alone. If it
      // is not then create it using the base working directory.
      // If the projectRoot was not specified, then use the base work
      // directory.
      try
      {
         // A null root becomes the canonical base directory. A relative root is resolved against
         // the base directory and canonicalized, so "proj" under /u/build becomes /u/build/proj.
         // An absolute root is returned unchanged.
         File baseDir = task.getProject().getBaseDir();
         if (projectRoot == null)
         {
            // default to top-level of root
            projectRoot = baseDir.getCanonicalPath();
         }
         else
         {
            File root = new File( projectRoot );
            if (!root .isAbsolute())
            {
               // evaluate the root name as relative to the base directory
               projectRoot = new File( baseDir, projectRoot).getCanonicalPath();
            }
         }
      }
      catch ( IOException e)
      {
         // Overcome to avoid the checked-exception of getCanonicalPath, above
         throw new BuildException(e);
      }
      return projectRoot;
   }

   /**
    * TODO: remove this method and usage of debug property
    * @param clean
    */
   public void setClean(boolean clean)
   {
      this.clean = clean;
   }

   /**
    * TODO : remove this property and the dependencies on it.
    * 
    * @return true if the language definition property is to be removed
    */
   public boolean isClean()
   {
      return clean;
   }

   /**
    * The attribute setter for the projectRoot. This identifies
    * the directory that holds the project.
    * @param sbRoot project root directory
    */
   public void setProjectRoot(String sbRoot)
   {
      this.projectRoot = sbRoot;
   }

   /**
    * Gets the project root as an attribute.
    * @return project root directory
    */
   public String getProjectRoot()
   {
      return projectRoot;
   }

   /**
    * Retrieves the use default rules attributes
    * 
    * @return {@link #useDefaultRules}
    */
   public boolean isUseDefaultRules()
   {
      return useDefaultRules;
   }

   /**
    * Sets the {@link #useDefaultRules} attribute.
    * 
    * @param useDefaultRules
    */
   public void setUseDefaultRules( boolean useDefaultRules)
   {
      this.useDefaultRules = useDefaultRules;
   }

   
   /**
    * Ant uses the add method to set the objects representing the nested
    * elements of the current element.
    * Adds the rule to the internal list.
    * 
    * @param langdefrule 
    */
   public final void add(LangDefRule langdefrule)
   {
      // Nested rules are added in document order, which sets their matching priority.
      langdefrules.add(langdefrule);
   }
   
}
