/*
 * Checks that the project root holds a readable, parseable .project file that declares the
 * required nature, then stores the chosen source and object libraries on the root folder as
 * versioned metadata properties. Each library name given by the Ant attributes is resolved through
 * the InitTask singleton's resource definitions to that definition's UUID, and the UUID is what
 * gets stored. After the properties step, each regular top-level file whose name does not start
 * with a dot is passed to processFileProperties. Folder metadata and HFS roots contribute nothing
 * here.
 */
package team.ant.task;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractResolveMetadataTask;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.internal.util.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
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
import org.xml.sax.SAXException;

/**
 * This class extends AbstractResolveMetadataTask class to set the source and object
 * library metadata properties on the project root folder. There are two parameters that can be added:
 * <ul>
 * <li>sourcelibrary (optional): Resource definitions name for the source library</li>
 * <li>objectlibrary (optional): Resource definitions name for the object library (library where programs are created in)</li>
 * </ul>
 * Examples of using this task in a translator build definition file:
 * <pre>
 * &lt;ibmi.resolve.metadata <b>sourcelibrary="QGPL"</b> <b>objectlibrary="QBLDSYS1"</b>&gt;
 *  &lt;resdef name="QGPL" resourcename="QGPL" /&gt;
 *  &lt;resdef name="QBLDSYS1" resourcename="QBLDSYS1" /&gt;
 *  &lt;searchpath name="TEST123" sourcelibrary="QGPL" objectlibrary="QBLDSYS1" /&gt;
 * &lt;/ibmi.resolve.metadata&gt;
 * </pre>
 */
public class ResolveMetadataTask extends AbstractResolveMetadataTask {
	
	/**
	 * Names starting with this prefix, such as .project itself, are skipped when root files are
	 * processed.
	 */
	private static final String DOT = "."; //$NON-NLS-1$
	private static final String ZERO_LENGTH_STRING = ""; //$NON-NLS-1$
	
	//constants definition for .project xml file(XML document structure):
	private static final String PROJECT = ".project"; //$NON-NLS-1$
	/**
	 * The three element names are read as a chain: the first projectDescription, then its first
	 * natures, then every nature inside it.
	 */
	private static final String PROJECT_DESCRIPTION = "projectDescription"; //$NON-NLS-1$
	private static final String NATURES = "natures"; //$NON-NLS-1$
	private static final String NATURE = "nature"; //$NON-NLS-1$
	private static final String COM_IBM_ETOOLS_ISERIES_PERSPECTIVE_NATURE = "com.ibm.etools.iseries.perspective.nature"; //$NON-NLS-1$
	
	/**
	 * The empty default means no lookup is done; the resolved value then stays null, so the
	 * property is removed whenever a write happens.
	 */
	private String sourcelibrary= ZERO_LENGTH_STRING;
	private String objectlibrary= ZERO_LENGTH_STRING;
	
	/**
	 * Left empty, so no per-folder metadata is set by this task.
	 */
	@Override
	protected void processFolderMetadata(File dir) {		
	}

	@Override
	protected void validateProjectFile(String projectRootDir) {
		
		// project file validation found .project in the project root folder.
		File projectFile = new File(new StringBuffer(projectRootDir).append(File.separator).append(PROJECT).toString());		
		// The file is checked in a fixed order (exists, readable, parses, has the nature), and
		// each failure stops the build with its own BuildException.
		if(! projectFile.exists() ){
			throw new BuildException(NLS.bind(com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages.PROJECT_FILE_NOT_FOUND, projectRootDir));
		}
		
		// check readable
		if(! projectFile.canRead() ){
			throw new BuildException(com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages.PROJECT_FILE_NOT_READABLE);
		}
		
		//.project xml validation to check whether the project is IBMi project.
		DocumentBuilderFactory dbf;
		DocumentBuilder db = null;
		Document doc = null;						
		try{
			// The parser factory comes from XMLUtil's secure variant rather than
			// DocumentBuilderFactory.newInstance.
			dbf = XMLUtil.getSecureDocumentBuilderFactory();
			db = dbf.newDocumentBuilder();
		}catch(ParserConfigurationException pce){
			throw new BuildException(pce);
		}
					
		try{
			doc = db.parse(projectFile);//.project is valid XML file or not.
		}catch(SAXException se){
			throw new BuildException(se);
		}catch(IOException ioe){
			throw new BuildException(ioe);
		}
		// Becomes true if any nature matches; the loop has no break, so duplicate or extra natures
		// do not matter.
		boolean antzBuild = false;
		NodeList projectDescriptions = doc.getElementsByTagName(PROJECT_DESCRIPTION);
		Element projectDescription = (Element)projectDescriptions.item(0);		
		NodeList naturesNodes = projectDescription.getElementsByTagName(NATURES);
		Element naturesElement = (Element)naturesNodes.item(0);
		NodeList natureNodes = naturesElement.getElementsByTagName(NATURE);
		int length = natureNodes.getLength();
		for(int i = 0; i < length; i++){
			Element nature = (Element)natureNodes.item(i);
			// Trimming lets the match succeed when the nature text is wrapped in whitespace or
			// newlines in .project.
			String text = nature.getTextContent().trim();
			if(COM_IBM_ETOOLS_ISERIES_PERSPECTIVE_NATURE.equals(text)){
				antzBuild = true;							
			}					
		}//for(...)
		if(! antzBuild){		
				throw new BuildException(com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages.NOT_IBMI_PROJECT);
		}		
	}

	@Override
	protected File[] processProjectRootDir(String projectRootDir) {
		
		File projectRootDirFile = new File(projectRootDir);
		String path = projectRootDirFile.getAbsolutePath();
		
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IPath sourceFilePath = new Path(path);
		
		IShareable sourceShareable = null;	
		
		// Without a sandbox the absolute path is resolved through the Eclipse workspace and
		// adapted to IShareable; with one, the path is made relative to rootLocation and looked up
		// as a folder.
		if(sandbox == null){
			IResource eclipseResource = root.getContainerForLocation(sourceFilePath);			
			sourceShareable = (IShareable)eclipseResource.getAdapter(IShareable.class);
		}else{
			ILocation location = new PathLocation(sourceFilePath);
			IRelativeLocation relativeLocation = location.getLocationRelativeTo(rootLocation); 		
			ResourceType typeHint = ResourceType.FOLDER;
			sourceShareable = sandbox.findShareable(relativeLocation, typeHint);
		}
		
		try {
			IMetadataProperties versionableProperties = sourceShareable.getMetadataProperties(new NullProgressMonitor());
			IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(new ChangePropertiesDilemmaHandler());
			Map<String, String> propertyMap = versionableProperties.getCurrentProperties();		
			
			// The stored values are kept so the properties are rewritten only when they change.
			String currentSourceLibraryValue = propertyMap.get("team.enterprise.source.library"); //$NON-NLS-1$
			String currentObjectLibraryValue = propertyMap.get("team.enterprise.object.library"); //$NON-NLS-1$
			
			String sourceLibraryValue = null;
			String objectLibraryValue = null;
			
			// In clean mode the whole lookup-and-write block below is skipped, so no properties
			// are changed and processing goes on to the root files.
			if(isClean()){				
				sourceLibraryValue =ZERO_LENGTH_STRING;
				objectLibraryValue =ZERO_LENGTH_STRING;
			}else{
				Set<IResourceDefinition>resDefs = null;			
				try{
					resDefs = ((InitTask)InitTask.getInstance()).getResourceDefinitions();
				}catch(IllegalArgumentException e){
					throw new BuildException(e);
				}catch(TeamRepositoryException e){
					throw new BuildException(e);
				}
							
				if(resDefs != null){
					// The scan has no break, so if several definitions share the name, the UUID of
					// the last one seen wins.
					if(sourcelibrary != null && sourcelibrary.length() > 0){
						boolean found = false;
						for(IResourceDefinition resDef : resDefs){
							if(sourcelibrary.equals(resDef.getName())){
								found = true;							
								log(NLS.bind(com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages.RES_DEF_FOUND_FOR_SOURCE_LIB, sourcelibrary),Project.MSG_INFO);				
								// The property holds the definition's UUID string, not its name;
								// an unmatched name leaves the value null.
								String uuid = resDef.getItemId().getUuidValue();
								sourceLibraryValue = uuid;				
							}
						}
						if(!found){
							log(NLS.bind(com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages.RES_DEF_NOT_FOUND_FOR_SOURCE_LIB, sourcelibrary),Project.MSG_INFO);
						}
					}
					if(objectlibrary != null && objectlibrary.length() > 0){
						boolean found = false;
						for(IResourceDefinition resDef : resDefs){					
							if(objectlibrary.equals(resDef.getName())){
								found = true;							
								log(NLS.bind(com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages.RES_DEF_FOUND_FOR_OBJECT_LIB, objectlibrary),Project.MSG_INFO);	
								String uuid = resDef.getItemId().getUuidValue();
								objectLibraryValue = uuid;
							}
						}
						if(!found){
							log(NLS.bind(com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages.RES_DEF_NOT_FOUND_FOR_OBJECT_LIB, objectlibrary),Project.MSG_INFO);
						}
					}
				}
				
				// Example: stored source U1 and resolved U1, but no stored object value, so the
				// test is true and both keys are written. If the resolved value is null, equals is
				// false, so a stored key gets removed.
				if(currentSourceLibraryValue == null || !currentSourceLibraryValue.equals(sourceLibraryValue)	||
				   currentObjectLibraryValue == null || ! currentObjectLibraryValue.equals(objectLibraryValue)){
					
					// Starts from a copy of all current properties, so keys other than the two
					// library keys are carried over unchanged.
					Map<String,String> newPropertyMap = new HashMap<String,String>();
					newPropertyMap.putAll(propertyMap);
				
					// A null or empty resolved value removes the key instead of storing an empty
					// string.
					if(sourceLibraryValue != null && sourceLibraryValue.length() != 0){
						newPropertyMap.put("team.enterprise.source.library", sourceLibraryValue); //$NON-NLS-1$
					}else{
						newPropertyMap.remove("team.enterprise.source.library"); //$NON-NLS-1$
					}
				
					if(objectLibraryValue != null && objectLibraryValue.length() != 0){
						newPropertyMap.put("team.enterprise.object.library", objectLibraryValue); //$NON-NLS-1$
					}else{
						newPropertyMap.remove("team.enterprise.object.library"); //$NON-NLS-1$
					}
					// The operation was created with a ChangePropertiesDilemmaHandler and applies
					// the whole new map when run.
					operation.setProperties(sourceShareable, newPropertyMap);
					operation.run(new NullProgressMonitor());						
				}			
			}//else
		} catch (FileSystemException e) {
			throw new BuildException(e);
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		}
		
		// Only direct children are listed; subfolders are not descended into.
		File[] files = projectRootDirFile.listFiles();
		// process properties of the files in the project root folder
		try{
			for (File file : files) {						
				if (!file.isDirectory() && !file.getName().startsWith(DOT)) { 					
					processFileProperties(file,true);				
				}
			}//for(File file: files)
		}catch(IllegalArgumentException e){
			throw new BuildException(e);
		}catch(TeamRepositoryException e){
			throw new BuildException(e);
		}
				
		// The returned array holds every entry of the root, including folders and dot files that
		// were skipped above.
		return files;
	}	
	
	/**
	 * HFS project roots give no files to process.
	 */
	protected File[] processProjectRootHFSDir(String projectRootDir){
		return new File[0];
	}

	public String getSourcelibrary() {
		return sourcelibrary;
	}

	public void setSourcelibrary(String sourcelibrary) {
		this.sourcelibrary = sourcelibrary;
	}

	public String getObjectlibrary() {
		return objectlibrary;
	}

	public void setObjectlibrary(String objectlibrary) {
		this.objectlibrary = objectlibrary;
	}
}
