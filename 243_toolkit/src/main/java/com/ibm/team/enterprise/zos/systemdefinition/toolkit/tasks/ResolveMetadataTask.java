/*
 * Sets or clears the resource definition property on folders of a z/component project. init loads
 * the resource definitions from the shared InitTask instance, and Ant fills the rule list through
 * add. processFolderMetadata handles one folder. It finds the folder as a shareable, takes a
 * definition UUID from the rules or from an exact name match, and writes the property only when
 * the value would change. validateProjectFile and validateZOSsrc check the .project natures and
 * the zOSsrc folder, and they stop the build with a BuildException when a check fails.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractResolveMetadataTask;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.types.DsDefRule;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.RegularExpression;
import org.apache.tools.ant.util.regexp.Regexp;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResolveMetadataTask extends AbstractResolveMetadataTask {
	private final static String ZERO_LENGTH_STRING="";
	/**
	 * Sets only the starting capacity of the rule list; more rules can still be added.
	 */
	private static final int DEFAULT_ARRAY_SIZE = 5;
	
	private static final String PROJECT = ".project";
	
	private static final String PROJECT_DESCRIPTION = "projectDescription";
	private static final String NATURES = "natures";
	private static final String NATURE = "nature";
	/**
	 * Both nature ids must appear in .project for validateProjectFile to accept the project.
	 */
	private static final String COM_IBM_TEAMZ_ZCOMPONENT_Z_COMPONENT = "com.ibm.teamz.zcomponent.zComponent";
	private static final String COM_IBM_TEAMZ_ZCOMPONENT_ANTZ_BUILD = "com.ibm.teamz.zcomponent.AntzBuild";
	
	private static final String ZOSSRC = "zOSsrc";
	private Set<IResourceDefinition>    dsDefs;
	private final List<DsDefRule> dsdefrules = new ArrayList<DsDefRule>(DEFAULT_ARRAY_SIZE);
	
    @Override
    public void init() throws BuildException {
    	super.init();
		try {
			// Loads the definitions once per task, so every folder is matched against the same
			// set.
			dsDefs = InitTask.getInstance().getResourceDefinitions();
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}
    }
	
	/** scans directories in build path, i.e. "zOSsrc" folder in the local project sandbox */
	protected File[] processProjectRootDir(String projectRoot) {
		// Returns every entry in zOSsrc, files and folders alike, and only after validateZOSsrc
		// passes.
		File zOSsrc = new File(new StringBuffer(projectRoot)
											.append(File.separator)
											.append(ZOSSRC).toString());
		validateZOSsrc(zOSsrc, projectRoot);
		return zOSsrc.listFiles();
	}

	/** scans directories in project that are not in build path, i.e. all but "zOSsrc" folder in the local project sandbox */
	protected File[] processProjectRootHFSDir(String projectRootDir) {
		// Only directories are kept, and zOSsrc is skipped by name. Given projectRoot with zOSsrc,
		// bin and .project, the result is just bin.
		File[] files = new File(projectRootDir).listFiles();
		List<File> val = new ArrayList<File>(files.length);
		for (File f: files) {
			if (f.isDirectory() && !ZOSSRC.equals( f.getName() )) {
				val.add(f);
			}
		}
		return val.toArray(new File[  val.size() ]  );
	}

	protected void processFolderMetadata(File folder) {
		String path = folder.getAbsolutePath();
		
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IPath sourceFilePath = new Path(path);
		
		IShareable sourceShareable;
		
		// The sandbox and rootLocation fields are inherited; FolderMetadataTask sets them from the
		// project when it has no project container.
		if (sandbox == null) {
			// no sandbox: resolve the folder through the Eclipse workspace
			IResource eclipseResource = root.getFileForLocation(sourceFilePath);
			sourceShareable = (IShareable) eclipseResource.getAdapter(IShareable.class);
		}
		else {
			// find the folder in the sandbox, relative to the root location
			ILocation location = new PathLocation(sourceFilePath);
			// The folder's absolute path is made relative to rootLocation, so the sandbox can look
			// it up as a folder.
			IRelativeLocation relativeLocation = location.getLocationRelativeTo(rootLocation);
			ResourceType typeHint = ResourceType.FOLDER;
			sourceShareable = sandbox.findShareable(relativeLocation, typeHint);
		}
		
		try {
			IMetadataProperties versionableProperties 
				= sourceShareable.getMetadataProperties(new NullProgressMonitor());
			
			IChangePropertiesOperation op
				= IOperationFactory.instance.getChangePropertiesOperation(
						new ChangePropertiesDilemmaHandler());
			
			Map<String, String> propertyMap = versionableProperties.getCurrentProperties();
			String currentValue = propertyMap.get("team.enterprise.resource.definition");
			String metadataValue;
			// In clean mode the target value is empty, which removes the property below rather
			// than setting it.
			if ( isClean() ) {
				metadataValue = ZERO_LENGTH_STRING;
			} else {
			
				String folderName = folder.getName();
				metadataValue = findMatchingDsdefUUID(folderName);
				// When no rule and no name match is found, the folder is only logged and left as
				// it is.
				if ( metadataValue == null) {
					log(NLS.bind(Messages.DS_DEF_NOT_FOUND, folderName), Project.MSG_INFO);
					return;
				}
			}
			// Nothing is written when the value would not change. For example, if the target is
			// "abc" and the stored value is "abc", or if clean mode finds no stored value, the
			// method returns here.
			if ( (metadataValue != null && metadataValue.equals(currentValue)) 
				 ||
			     (currentValue == null && (metadataValue == null || metadataValue.length() == 0))
			 )
			{
				return;
			}
			
			// Copies every existing property, so only the resource definition key changes in the
			// map that is written back.
			Map<String, String> newPropertyMap = new HashMap<String, String>();
			newPropertyMap.putAll(propertyMap);
			if (metadataValue == null || metadataValue.length() == 0)
			{
				newPropertyMap.remove("team.enterprise.resource.definition");
			}
			else
			{
				newPropertyMap.put("team.enterprise.resource.definition", metadataValue);
			}
			op.setProperties(sourceShareable, newPropertyMap);
			// The properties take effect only when the operation runs; before that, setProperties
			// only queues them.
			op.run(new NullProgressMonitor());
		} catch (FileSystemException e) {
			throw new BuildException(e);
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}
	}
	
	/**
	 * Tries the rules in the order they were added. A rule whose regex matches but whose named
	 * definition is absent is skipped, and the next rule is tried. For example, folder COBOL with
	 * rule COB.* naming COBOLSRC returns COBOLSRC's UUID if that definition exists. If no rule
	 * yields a definition, the exact name COBOL is tried next. The method returns null only when
	 * both searches fail.
	 */
	private String findMatchingDsdefUUID(String dirname) {
	
		for (DsDefRule dsdefrule :  dsdefrules ) {
			RegularExpression regexp = new RegularExpression();
			String match =  dsdefrule.getMatch();
			regexp.setPattern( match );
			// A fresh Ant regular expression is compiled for each rule on every call, through the
			// project's regexp implementation.
			Regexp re = regexp.getRegexp(getProject());
			
			log(NLS.bind(Messages.TRYING_TO_MATCH_REGEXP,match, dirname), Project.MSG_DEBUG);
			if (re.matches(dirname))
			{
				String dsDefName = dsdefrule.getDataSetDefinition();
				String id;
				for (IResourceDefinition dsDef : dsDefs )
				{
					if ( dsDef != null &&
							dsDefName.equals( dsDef.getName() ) )
					{
						log(NLS.bind(Messages.DS_DEF_FOUND, dsDefName), Project.MSG_INFO);
						id = dsDef.getItemId().getUuidValue();
						return id;
					}
				}
			}
		}
		//match not found; but look for name equivalent
		
		String dsName;
		for (IResourceDefinition dsDef : dsDefs )
		{
			dsName = dsDef.getName();
			// The fallback needs the folder name to equal the definition name exactly, including
			// case.
			if (dirname.equals(dsName)) {
				log(NLS.bind(Messages.DS_DEF_FOUND, dsName), Project.MSG_INFO);
				return dsDef.getItemId().getUuidValue();
			}
		}
		
		return null;
	}
	
	/** Verifies that the project has both the z/component and the Antz build nature. */
	protected void validateProjectFile(String projectRoot) {

		File projectFile = new File(new StringBuffer(projectRoot)
				.append(File.separator)
				.append(PROJECT).toString());
		if (!projectFile.exists()) {
			throw new BuildException(NLS.bind(Messages.PROJECT_FILE_NOT_FOUND, projectRoot));
		}
		if (!projectFile.canRead()) {
			throw new BuildException(Messages.PROJECT_FILE_NOT_READABLE)  ;
		}
		
		DocumentBuilderFactory dbf = 
			DocumentBuilderFactory.newInstance();
		DocumentBuilder  db = null;
		try 
		{
			// no external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(projectFile);
			// Reads the first projectDescription element, then the first natures element inside
			// it, then every nature element under that.
			NodeList nl = doc.getElementsByTagName(PROJECT_DESCRIPTION);
			Element element = (Element) nl.item(0);
			nl = element.getElementsByTagName(NATURES);
			element = (Element) nl.item(0);
			nl = element.getElementsByTagName(NATURE);
			int numNatures = nl.getLength();
			boolean antzBuild = false;
			boolean zcomponent = false;
			for (int i = 0; i < numNatures; i++) {
				element = (Element) nl.item(i);
				// Whitespace is trimmed before the compare, so a nature id padded with spaces or
				// line breaks still counts.
				String   val = element.getTextContent().trim();
				
				if (COM_IBM_TEAMZ_ZCOMPONENT_ANTZ_BUILD.equals(val)) {
					antzBuild = true;
				} else if ( COM_IBM_TEAMZ_ZCOMPONENT_Z_COMPONENT.equals(val) ) {
					zcomponent = true;
				}
			}
			if (!antzBuild || !zcomponent) {
				throw new BuildException (Messages.NOT_ZCOMPONENT_PROJECT);
			}
		} catch (Exception e) {
			throw new BuildException(e);
		}
	}
	
	private void validateZOSsrc(File zOSsrc, String projectRoot) {
		if (!zOSsrc.exists()) {
			throw new BuildException(Messages.SOURCE_DIR_NOT_FOUND);
		}
		if (!zOSsrc.isDirectory()) {
			throw new BuildException(Messages.SOURCE_DIR_NOT_DIRECTORY);
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IPath sourceFilePath = new Path(zOSsrc.getAbsolutePath());
		// getFileForLocation gives null when the path is outside the workspace. In that case the
		// share check is skipped.
		IResource eclipseResource = root.getFileForLocation(sourceFilePath);
		if (eclipseResource != null) {
			// zOSsrc is in the workspace: it must be shared
			IShareable sourceShareable = (IShareable) eclipseResource.getAdapter(IShareable.class);
			IShare share;
			try {
				share = sourceShareable.getShare(new NullProgressMonitor());
				if (share == null) {
					throw new BuildException(NLS.bind(Messages.CANNOT_EXECUTE_OP, projectRoot));
				}
			} catch (FileSystemException e) {
				throw new BuildException(e);
			}
		}
	}
	
	
	// Nested types added to this Ant task
	
	/** Adder: collects the DsDefRules
	 * @param dsdefrule a rule mapping folder names to a data set definition
	 */
	public final void add(DsDefRule dsdefrule) {
		// Ant calls this once for each nested rule, in build file order, and that order sets rule
		// priority during matching.
		dsdefrules.add( dsdefrule );
	}
	
}
