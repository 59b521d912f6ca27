/*
 * Generates an XML document that lists, for each selected SCM component of a workspace, every
 * versionable file with its id, name and UUID, and for each file that binder files include, the
 * ids of those binders. doProcess drives the run: it validates the attributes, calls
 * setComponentList to pick components by the include and exclude name lists, and collects each
 * component's files into contentMap and fileIdList. It then calls setFileBindMap to scan the Ant
 * filesets of binder files, and finally writes the XML. setFileBindMap must run after fileIdList
 * is filled, because a binder's NAME statement is checked against it.
 */
package com.ibm.team.enterprise.build.extensions.toolkit.ant.build.task;

import static com.ibm.team.build.extensions.client.util.SCMComponent.getComponentByWorkspace;
import static com.ibm.team.build.extensions.client.util.SCMComponent.getComponentFiles;
import static com.ibm.team.build.extensions.client.util.SCMComponent.getComponentList;
import static com.ibm.team.build.extensions.client.util.SCMProperties.SCM_WORKSPACE_UUID;
import static com.ibm.team.build.extensions.client.util.SCMWorkspace.getWorkspaceConnectionByUUID;
import static com.ibm.team.build.extensions.common.debug.Debug.debug;
import static com.ibm.team.build.extensions.common.debug.Debug.inout;
import static com.ibm.team.build.extensions.common.debug.Debug.items;
import static com.ibm.team.build.extensions.common.debug.LogString.valueOf;
import static com.ibm.team.build.extensions.common.nls.Common.COMMON_DUPLICATE_ID_SKIPPED;
import static com.ibm.team.build.extensions.common.nls.Common.COMMON_EXCEPTION_FILE_ENCODING;
import static com.ibm.team.build.extensions.common.nls.Common.COMMON_EXCEPTION_FILE_EXCEPTION;
import static com.ibm.team.build.extensions.common.nls.Common.COMMON_EXCEPTION_FILE_IOEXCEPTION;
import static com.ibm.team.build.extensions.common.nls.Common.COMMON_EXCEPTION_FILE_NOT_FOUND;
import static com.ibm.team.build.extensions.common.nls.Common.COMMON_EXCEPTION_FILE_NO_READ;
import static com.ibm.team.build.extensions.common.nls.Common.COMMON_EXCEPTION_IO;
import static com.ibm.team.build.extensions.common.nls.Common.COMMON_IOERROR_CREATE;
import static com.ibm.team.build.extensions.common.nls.Common.COMMON_IOERROR_MKDIRS;
import static com.ibm.team.build.extensions.common.nls.Common.COMMON_IOERROR_WRITE;
import static com.ibm.team.build.extensions.common.nls.Common.COMMON_NOTFOUND_BINDERELEMENT;
import static com.ibm.team.build.extensions.common.nls.Common.COMMON_REQUIRED_ATTRIBUTE;
import static com.ibm.team.build.extensions.common.nls.Common.COMMON_REQUIRED_WORKSPACEUUID;
import static com.ibm.team.build.extensions.common.util.FileUtilities.toFileName;
import static com.ibm.team.build.extensions.common.util.Verification.isNonBlank;
import static com.ibm.team.enterprise.build.extensions.toolkit.ant.build.task.AbstractBuildFilesTask.attributeBFBindXml;
import static com.ibm.team.enterprise.build.extensions.toolkit.ant.build.task.AbstractBuildFilesTask.attributeBFBindXmlFolder;
import static com.ibm.team.enterprise.build.extensions.toolkit.ant.build.task.AbstractBuildFilesTask.attributeBindId;
import static com.ibm.team.enterprise.build.extensions.toolkit.ant.build.task.AbstractBuildFilesTask.attributeComponentId;
import static com.ibm.team.enterprise.build.extensions.toolkit.ant.build.task.AbstractBuildFilesTask.attributeComponentName;
import static com.ibm.team.enterprise.build.extensions.toolkit.ant.build.task.AbstractBuildFilesTask.attributeComponentUuid;
import static com.ibm.team.enterprise.build.extensions.toolkit.ant.build.task.AbstractBuildFilesTask.attributeFileId;
import static com.ibm.team.enterprise.build.extensions.toolkit.ant.build.task.AbstractBuildFilesTask.attributeFileName;
import static com.ibm.team.enterprise.build.extensions.toolkit.ant.build.task.AbstractBuildFilesTask.attributeFileUuid;
import static com.ibm.team.enterprise.build.extensions.toolkit.ant.build.task.AbstractBuildFilesTask.elementBind;
import static com.ibm.team.enterprise.build.extensions.toolkit.ant.build.task.AbstractBuildFilesTask.elementBuildableFiles;
import static com.ibm.team.enterprise.build.extensions.toolkit.ant.build.task.AbstractBuildFilesTask.elementComponent;
import static com.ibm.team.enterprise.build.extensions.toolkit.ant.build.task.AbstractBuildFilesTask.elementFile;
import static com.ibm.team.enterprise.build.extensions.toolkit.ant.build.task.AbstractBuildFilesTask.literalTextComponent;
import static com.ibm.team.repository.common.util.NLS.bind;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.types.FileSet;

/**
 * Generates the buildable files bind XML for buildable parts 
 *
 */
public class GenerateBuildableFilesBindXmlTask extends AbstractExtensionsTeamTask {
   
	/**
	 * Platform line separator, so the generated XML uses the host's line endings; every tag
	 * template below ends with it.
	 */
	private static String xmlSyntaxLine = System.getProperty("line.separator");
	/**
	 * The tab prefixes give the nesting: one tab for a component, two for a file, three for a bind
	 * entry.
	 */
	private static String xmlSyntaxTab = "\t";
	private static String xmlSyntaxTab2 = "\t\t";
	private static String xmlSyntaxTab3 = "\t\t\t";
	
    
    // String equivalents to XML file syntax and element and attribute names
    private static String tagXml = new StringBuilder()
			.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
			.append(xmlSyntaxLine).toString();

    /**
     * Root start tag with namespace and schema location; it is written once after the XML
     * declaration and closed by tagBuildableEnd.
     */
    private static String tagBuildableSta = new StringBuilder()
			.append("<")
			.append(elementBuildableFiles)
			.append(" xmlns=\"com.ibm.team.enterprise.build.extensions.toolkit.buildgeneration\"")
			.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
			.append(" xsi:schemaLocation=\"com.ibm.team.enterprise.build.extensions.toolkit.buildgeneration buildableFilesUuid.xsd\"")
			.append(">")
			.append(xmlSyntaxLine).toString();

    private static String tagBuildableEnd = new StringBuilder()
			.append("</")
			.append(elementBuildableFiles)
			.append(">")
			.append(xmlSyntaxLine).toString();

    /**
     * Template for String.format where %1$-1s, %2$-1s and %3$-1s take id, name and UUID by
     * position; the left-justified width of 1 leaves a non-empty value unchanged and pads an empty
     * one to a single space.
     */
    private static String tagComponentSta = new StringBuilder()
			.append(xmlSyntaxTab)
			.append("<")
			.append(elementComponent)
			.append(" ")
			.append(attributeComponentId)
			.append("=\"%1$-1s\"")
			.append(" ")
			.append(attributeComponentName)
			.append("=\"%2$-1s\"")
			.append(" ")
			.append(attributeComponentUuid)
			.append("=\"%3$-1s\"")
			.append(">")
			.append(xmlSyntaxLine).toString();

    private static String tagComponentEnd = new StringBuilder()
			.append(xmlSyntaxTab)
			.append("</")
			.append(elementComponent)
			.append(">")
			.append(xmlSyntaxLine).toString();

    /**
     * Shared opening of a file element without its closing bracket, so tagFileEntryOne can close
     * it as an empty element and tagFileEntrySta can open it for nested bind children.
     */
    private static String tagFileEntryBth = new StringBuilder()
			.append(xmlSyntaxTab2)			
			.append("<")
			.append(elementFile)
			.append(" ")
			.append(attributeFileId)
			.append("=\"%1$-1s\"")
			.append(" ")
			.append(attributeFileName)
			.append("=\"%2$-1s\"")
			.append(" ")
			.append(attributeFileUuid)
			.append("=\"%3$-1s\"").toString();


    /**
     * Self-closing file entry, used when no binder includes the file.
     */
    private static String tagFileEntryOne = new StringBuilder()
    		.append(tagFileEntryBth)
			.append("/>")
			.append(xmlSyntaxLine).toString();
	
    /**
     * Open file entry, followed by one tagBindEntryOne per binder id and then tagFileEntryEnd.
     */
    private static String tagFileEntrySta = new StringBuilder()
    		.append(tagFileEntryBth)
			.append(">")
			.append(xmlSyntaxLine).toString();
	
    private static String tagFileEntryEnd = new StringBuilder()
			.append(xmlSyntaxTab2)
			.append("</")
			.append(elementFile)
			.append(">")
			.append(xmlSyntaxLine).toString();
	
	/**
	 * Child element naming one binder id that includes the enclosing file.
	 */
	private static String tagBindEntryOne = new StringBuilder()
			.append(xmlSyntaxTab3)
			.append("<")
			.append(elementBind)
			.append(" ")
			.append(attributeBindId)
			.append("=\"%1$-1s\"")
			.append("/>")
			.append(xmlSyntaxLine).toString();
	
    
    /**
     * Binder statement keywords; setFileBindMap maps the first word of each line through valueOf,
     * so a first word not listed here makes valueOf throw IllegalArgumentException, which ends up
     * wrapped as a BuildException. Only INCLUDE and NAME change any state.
     */
    public static enum BinderStatement {
    	ALIAS,
    	AUTOCALL,
    	CHANGE,
    	ENTRY,
    	EXPAND,
    	IDENTIFY,
    	IMPORT,
    	INCLUDE,
    	INSERT,
    	LIBRARY,
    	MODE,
    	NAME,
    	ORDER,
    	OVERLAY,
    	PAGE,
    	RENAME,
    	REPLACE,
    	SETCODE,
    	SETOPT,
    	SETSSI    	
    }
    
    // Member variables
    private ITeamRepository repository;
    /**
     * Connection resolved from workspaceUUID in doProcess and used by the component and file
     * lookups.
     */
    private IWorkspaceConnection wsConnection;

    // Ant task attributes
    private String buildableFilesBindXml;
    /**
     * Folder for the output file, created together with its parents when missing.
     */
    private String buildableFilesBindXmlFolder;
    /**
     * Optional attribute; when it is null, doProcess takes the value from the SCM_WORKSPACE_UUID
     * project property.
     */
    private String workspaceUUID;
    
    /**
     * Component names from comma-separated attribute values; repeated setter calls append to these
     * lists.
     */
    private final List<String> exclude = new ArrayList<String>();
    private final List<String> include = new ArrayList<String>();
    /**
     * Binder file sets that setFileBindMap reads.
     */
    private final Vector<FileSet> filesets = new Vector<FileSet>();

    // Work variables
    private final List<String> doneIdList = new ArrayList<String>();
    /**
     * Ids of every file in the selected components, duplicates kept; setFileBindMap requires a
     * binder's own id to appear here.
     */
    private final List<String> fileIdList = new ArrayList<String>();
    /**
     * Maps a part name to the ids of the binders that include it; keys come from INCLUDE operands
     * and doProcess looks them up by the toFileName result of each versionable's name.
     */
    private final Map<String, List<String>> fileBindMap = new HashMap<String, List<String>>();
    /**
     * comHandleList and componentList are index-aligned: entry i of one describes entry i of the
     * other, and the filters in setComponentList keep that pairing.
     */
    private List<IComponentHandle> comHandleList;
    private List<IComponent> componentList;
    /**
     * Files of each selected component, keyed by its handle.
     */
    private Map<IComponentHandle, List<IVersionable>> contentMap;

    /**
     * Executes the task.
     * 
     * @throws TeamRepositoryException
     */
    protected final void doProcess() throws TeamRepositoryException {
        Debug.enter(dbg, simpleName);

        // Validate attributes
        if (workspaceUUID == null) {
			// An explicitly set attribute takes precedence; the project property is only a
			// fallback when the attribute was never set.
			workspaceUUID = getProject().getProperty(SCM_WORKSPACE_UUID);
		}
		
		// These checks reject null and whatever isNonBlank treats as blank, before any repository
		// work starts.
		if (!isNonBlank(buildableFilesBindXml))
        	throw new TeamRepositoryException(bind(COMMON_REQUIRED_ATTRIBUTE, attributeBFBindXml));        
        
		if (!isNonBlank(buildableFilesBindXmlFolder))
        	throw new TeamRepositoryException(bind(COMMON_REQUIRED_ATTRIBUTE, attributeBFBindXmlFolder));
        
		if (!isNonBlank(workspaceUUID))
        	throw new TeamRepositoryException(COMMON_REQUIRED_WORKSPACEUUID);
        
	    // Timing statistics
        Statistics.logTiming("Initialization", dbg);
   
        // Gather required information: SCM components, files
        repository = getTeamRepository();
        // setComponentList reads repository and wsConnection from the fields, so both assignments
        // must come before it.
        wsConnection = getWorkspaceConnectionByUUID(repository, workspaceUUID, monitor, dbg);
        
        // Timing statistics 
        Statistics.logTiming("Set component list", dbg);
        
        setComponentList();

        // Timing statistics 
        Statistics.logTiming("Build content list", dbg);
        
        contentMap = new HashMap<IComponentHandle, List<IVersionable>>();
        
        for (IComponentHandle componentHandle : comHandleList) {
        	
        	// The returned files are copied into a new list, which is stored in contentMap and
        	// scanned here so that every file id is in fileIdList before setFileBindMap checks
        	// binder ids against it.
        	List<IVersionable> versionableList = new ArrayList<IVersionable> (getComponentFiles(repository, wsConnection, componentHandle, monitor, dbg));
        	
        	for (IVersionable versionable : versionableList) {
        		fileIdList.add(toFileNameId(versionable.getName()));
        	}
 
        	contentMap.put(componentHandle, versionableList);
        }
        
        // Timing statistics 
        Statistics.logTiming("Set part name map", dbg);
        
        // Runs after the loop above because NAME statements are validated against the complete
        // fileIdList.
        setFileBindMap();      
        
        // Define directory and XML file. Throw exceptions where needed.
        final String xmlFolderPath = buildableFilesBindXmlFolder;
        final String xmlFileName = buildableFilesBindXml;
        final File xmlFolder = new File(xmlFolderPath);
        // If the file already exists, the FileOutputStream below truncates it, so the output
        // replaces the old content rather than appending to it.
        final File xmlFile = new File(xmlFolderPath, xmlFileName);
        // Buffer for one component's file entries; it is reset for each component and written
        // before that component's end tag.
        StringBuilder line = new StringBuilder();

        try {
            // mkdirs and createNewFile failures raise TeamRepositoryException, which the
            // IOException handler below does not catch; an IOException thrown by createNewFile
            // itself is caught there.
            if (!xmlFolder.exists())
                if (!xmlFolder.mkdirs())
                    throw new TeamRepositoryException(bind(COMMON_IOERROR_MKDIRS, xmlFolderPath));
            if (!xmlFile.exists())
                if (!xmlFile.createNewFile())
                    throw new TeamRepositoryException(bind(COMMON_IOERROR_CREATE, xmlFileName));
            if (!xmlFile.canWrite())
                throw new TeamRepositoryException(bind(COMMON_IOERROR_WRITE, xmlFileName));

            // try-with-resources closes the writer even when a write fails; the writer encodes in
            // UTF-8, matching the encoding declared in tagXml.
            try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8"))) {
				bw.write(tagXml);
				bw.write(tagBuildableSta);

				// Components are written in the iteration order of the contentMap HashMap, not in
				// the order of comHandleList.
				for (IComponentHandle componentHandle : contentMap.keySet()) {

					List<IVersionable> versionableList = contentMap.get(componentHandle);
					final String componentHandleUuid = componentHandle.getItemId().getUuidValue();
					// indexOf finds the handle's position in comHandleList, and the same index in
					// componentList gives its component, which relies on the two lists staying
					// aligned.
					final String componentName = componentList.get(comHandleList.indexOf(componentHandle)).getName();

					// The component name fills both the id and the name attribute.
					bw.write(String.format(tagComponentSta, componentName, componentName, componentHandleUuid));

					line.setLength(0);

					for (IVersionable versionable : versionableList) {

						String fileId = toFileNameId(versionable.getName());
						String fileName = toFileName(versionable.getName());
						String fileHandle = versionable.getItemHandle().getItemId().getUuidValue();

						// doneIdList spans all components, so a file whose id matches one already
						// written, even in another component, is logged and skipped, and the first
						// one reached keeps the entry. For example, A$1 and A@1 both give the id
						// A_1, so only the first of them is written.
						if (doneIdList.contains(fileId)) {
							log(NLS.bind(COMMON_DUPLICATE_ID_SKIPPED, versionable.getName()));
						} else {
							doneIdList.add(fileId);
							// A file that some binder includes gets an open element with one bind
							// child per binder id. In that branch the id attribute is written in
							// lower case, while the self-closing branch writes the id as derived.
							if (fileBindMap.containsKey(fileName)) {
								line.append(String.format(tagFileEntrySta, fileId.toLowerCase(), fileName,
										fileHandle));
								for (String bind : fileBindMap.get(fileName)) {
									line.append(String.format(tagBindEntryOne, bind));
								}
								line.append(tagFileEntryEnd);
							} else {
								line.append(String.format(tagFileEntryOne, fileId, fileName, fileHandle));
							}
							
						}
					}
					// The component element is written even when all of its files were skipped,
					// which yields an empty component.
					bw.write(line.toString());
					bw.write(tagComponentEnd);
				}
				bw.write(tagBuildableEnd);
			}

        } catch (IOException e) {
            throw new TeamRepositoryException(bind(COMMON_EXCEPTION_IO, simpleName), e);
        }
        
        // Timing statistics 
        Statistics.logTiming("Termination", dbg);
        
        Debug.leave(dbg, simpleName);
	}
    
    /**
     * Retrieves list of components based on workspace UUID, and the include and exclude lists.
     * 
     * @throws TeamRepositoryException
     */
    private final void setComponentList()
            throws TeamRepositoryException {
        final String methodName = new MethodName() { }.getName();
        Debug.enter(dbg, simpleName, methodName);

        Statistics.logTimingSubset("Get component lists", dbg);
        
        // Gets the handles of the workspace's components and then resolves them to full
        // components; the filters below pair entry i of each list by position.
        comHandleList = new ArrayList<IComponentHandle>(getComponentByWorkspace(repository, wsConnection, dbg));
        componentList = new ArrayList<IComponent>(getComponentList(repository, comHandleList, monitor, dbg));
        
        Statistics.logTimingSubset("Process exclude list", dbg);
        
        // Exclude runs first and include then filters what remains, so a name in both lists is
        // dropped, and an empty list leaves the components unchanged. Names must match exactly as
        // split: with exclude "A, B" the second entry is " B" and matches no component named B.
        if (exclude.size() > 0) {
            List<IComponent> tempComponentList = new ArrayList<IComponent>();
            // Each handle is copied together with its component so that both lists stay aligned.
            List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();
            for (int i = 0; i < componentList.size(); i++)
                if (!exclude.contains(componentList.get(i).getName())) {
                    tempComponentList.add(componentList.get(i));
                    tempComHandleList.add(comHandleList.get(i));
                }
            componentList = tempComponentList;
            comHandleList = tempComHandleList;
        }
        
        Statistics.logTimingSubset("Process include list", dbg);
        
        if (include.size() > 0) {
            List<IComponent> tempComponentList = new ArrayList<IComponent>();
            List<IComponentHandle> tempComHandleList = new ArrayList<IComponentHandle>();
            for (int i = 0; i < componentList.size(); i++)
                if (include.contains(componentList.get(i).getName())) {
                    tempComponentList.add(componentList.get(i));
                    tempComHandleList.add(comHandleList.get(i));
                }
            componentList = tempComponentList;
            comHandleList = tempComHandleList;
        }
        
        Statistics.logTimingSubset("Log final components", dbg);
        
        // Logs each remaining component name for the debug trace.
        for (IComponent component : componentList)
            items(dbg, simpleName, methodName, literalTextComponent, component.getName());

        Debug.leave(dbg, simpleName, methodName);
    }
    
    
    /**
     * Populates the fileBindMap with the part names included by the binder files. 
     * Contents of the value list are the ids of the binder files that include the part.
     * 
     * @throws TeamRepositoryException
     */
    private final void setFileBindMap()
            throws TeamRepositoryException {

		final String methodName = new MethodName() { }.getName();

		Debug.enter(dbg, simpleName, methodName);

		Iterator<FileSet> iteratorFileSets = this.filesets.iterator();

		while (iteratorFileSets.hasNext()) {
			FileSet fileSet = iteratorFileSets.next();
			// The scanner resolves the fileset's patterns for the project; the included paths it
			// returns are relative to its base directory.
			DirectoryScanner directoryScanner = fileSet.getDirectoryScanner(getProject());

			String[] includedFiles = directoryScanner.getIncludedFiles();
			File bndBase = directoryScanner.getBasedir();

			for (String includedFile : includedFiles) {						

				debug(dbg, simpleName, methodName, "file", includedFile.replace('\\', '/'));

				File bndFile = new File(bndBase, includedFile);

				// Backslashes become slashes so the last path segment is the file name on any
				// platform. The id of that name, not the NAME operand, is what gets recorded as
				// the binder id.
				String filePath = includedFile.replace('\\', '/');
				String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
				String fileId = toFileNameId(fileName);

				// These checks sit outside the try, so their exceptions propagate as
				// TeamRepositoryException instead of being wrapped.
				if (!bndFile.exists())
					throw new TeamRepositoryException(bind(COMMON_EXCEPTION_FILE_NOT_FOUND, bndFile.toString()));
				if (!bndFile.canRead())
					throw new TeamRepositoryException(bind(COMMON_EXCEPTION_FILE_NO_READ, bndFile.toString()));
				
				try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(bndFile), "UTF-8"))) {
					
					String line;
					// Parts included so far by this binder file. A NAME statement attaches the
					// binder id only to parts seen before it, and a set keeps a repeated INCLUDE
					// from adding the same part twice.
					Set<String> bindPartSet = new HashSet<String>(); 
					
					while ((line = br.readLine()) != null) {
						
						// Lines starting with an asterisk and blank lines are skipped here, and
						// lines with fewer than two words are skipped below, so a keyword without
						// an operand is ignored.
						if (line.startsWith("*")
							|| line.trim().equals("")) {
								
							continue;
						}
						
						final String[] words = line.trim().split("\\s+");
						
						if (words.length < 2) {
							continue;
						}
						
						// Upper-casing lets keywords match in any letter case; valueOf fails for
						// any other first word.
						String statement = words[0].toUpperCase();
						BinderStatement binderStatement = BinderStatement.valueOf(statement);
						
						switch (binderStatement) {

						case INCLUDE:

							String partName;

							// A qualified operand keeps the text inside the parentheses.
							// SYSLIB(PARTA) becomes "SYSLIB PARTA " and temp[1] is PARTA, while
							// (PARTA) splits into a leading empty string and PARTA, so temp[1] is
							// still PARTA. An unqualified operand such as PARTB is used as is.
							if (words[1].contains("(")) {

								String[] temp = words[1].replace("(", " ").replace(")", " ").split("\\s+");
								partName = temp[1];

							} else {

								partName = words[1];
							}

							bindPartSet.add(partName);

							// The key is created with an empty list, so a part included only by
							// binders without a NAME still gets an open file element with no bind
							// children in doProcess.
							if (!fileBindMap.containsKey(partName)) {

								fileBindMap.put(partName, new ArrayList<String>());
							}

							break;

						case NAME:

							final String bindId = fileId;

							// The binder's own id must belong to a file in the selected
							// components. This exception is thrown inside the try, so it reaches
							// the caller wrapped as a BuildException by the final catch.
							if (!fileIdList.contains(bindId)) {
								throw new TeamRepositoryException(bind(COMMON_NOTFOUND_BINDERELEMENT, bindId));
							}

							for (String part: bindPartSet) {

								// Every part in the set already has a key from its INCLUDE, so get
								// does not return null here.
								fileBindMap.get(part).add(bindId);
								debug(dbg, simpleName, methodName, part, fileBindMap.get(part).toString());
							}
							
			            default:
								
						}
					}

				} catch (FileNotFoundException e) {
					// Read failures are rethrown as Ant BuildException with the binder path. The
					// catch for Exception also covers valueOf failures and the NAME check above.
					throw new BuildException(bind(COMMON_EXCEPTION_FILE_NOT_FOUND, bndFile.toString()), e);
				} catch (UnsupportedEncodingException e) {
					throw new BuildException(bind(COMMON_EXCEPTION_FILE_ENCODING, bndFile.toString()), e);
				} catch (IOException e) {
					throw new BuildException(bind(COMMON_EXCEPTION_FILE_IOEXCEPTION, bndFile.toString()), e);
				} catch (Exception e) {
					throw new BuildException(bind(COMMON_EXCEPTION_FILE_EXCEPTION, bndFile.toString()), e);
				}			
			}
		}
        Debug.leave(dbg, simpleName, methodName);
	}

    /**
     * Receives a fileName and return a valid fileNameId for the resource. 
     * There are certain characters in a resource name that are not allowed in an XML id data type.
     * 
     * @param fileName member name of a PDS
     * 
     * @return formatted id 
     */
    private static final String toFileNameId(String fileName) {
    
    	// Replaces dollar, at and hash with underscores; for example A$B@C#D gives A_B_C_D.
    	// Distinct names can therefore share an id, which doProcess handles through doneIdList. A
    	// null name throws NullPointerException.
    	return (fileName.replace("$", "_").replace("@", "_").replace("#", "_"));
	}

	/**
     * Returns the name of the buildable files bind XML file.
     * @return buildableFilesBindXml
     */
    public final String getBuildableFilesBindXml() {
        return buildableFilesBindXml;
    }

    /**
     * Sets the name of the buildable files bind XML file.
     * @param buildableFilesBindXml xml file name
     */
    public final void setBuildableFilesBindXml(String buildableFilesBindXml) {
        this.buildableFilesBindXml = buildableFilesBindXml;
        if (dbg.isTrace())
            inout(dbg, simpleName, new MethodName() { }.getName(), valueOf(this.buildableFilesBindXml));
    }

    /**
     * Returns the path to the folder of the buildable files bind XML file.
     * @return buildableFilesBindXmlFolder
     */
    public final String getBuildableFilesBindXmlFolder() {
        return buildableFilesBindXmlFolder;
    }

    /**
     * Sets the path to the folder containing the XML file describing all 
     * buildable files and their associated UUIDs
     * @param buildableFilesBindXmlFolder path to xml file folder
     */
    public final void setBuildableFilesBindXmlFolder(String buildableFilesBindXmlFolder) {
        this.buildableFilesBindXmlFolder = buildableFilesBindXmlFolder;
        if (dbg.isTrace())
            inout(dbg, simpleName, new MethodName() { }.getName(), valueOf(this.buildableFilesBindXmlFolder));
    }

    /**
     * Returns the list of components to exclude from the list of components to process.
     * @return List<String> exclude list
     */
    public final List<String> getExclude() {
        // Returns the field itself, so changes made by the caller affect the filtering.
        return exclude;
    }

    /**
     * Comma-delimited list of components to exclude from the list of components to process.
     * @param exclude comma-delimited list of components
     */
    public final void setExclude(String exclude) {
        // Blank values add nothing. Otherwise the comma-separated names are appended without
        // trimming, so each call extends the list rather than replacing it.
        if (isNonBlank(exclude))
            this.exclude.addAll(new ArrayList<String>(Arrays.asList(exclude.split(","))));
        if (dbg.isTrace())
            inout(dbg, simpleName, new MethodName() { }.getName(), valueOf(this.exclude));
    }

    /**
     * Returns the list of components to include in the list of components to process.
     * @return List<String> include list
     */
    public final List<String> getInclude() {
        return include;
    }

    /**
     * Comma-delimited list of components to include in the list of components to process.
     * @param include comma-delimited list of components
     */
    public final void setInclude(String include) {
        // Same rules as setExclude: names are appended untrimmed, and a blank value adds nothing.
        if (isNonBlank(include))
            this.include.addAll(new ArrayList<String>(Arrays.asList(include.split(","))));
        if (dbg.isTrace())
            inout(dbg, simpleName, new MethodName() { }.getName(), valueOf(this.include));
    }

    /**
     * Returns the uuid of the SCM workspace to be inventoried.
     * @return workspaceUUID
     */
    public final String getWorkspaceUUID() {
        return workspaceUUID;
    }

    /**
     * Sets the uuid of the SCM workspace to be inventoried.
     * @param workspaceUUID UUID of SCM workspace to be queried
     */
    public final void setWorkspaceUUID(String workspaceUUID) {
        // Setting this overrides the project-property fallback in doProcess.
        this.workspaceUUID = workspaceUUID;
        if (dbg.isTrace())
            inout(dbg, simpleName, new MethodName() { }.getName(), valueOf(this.workspaceUUID));
}
    
   /**
     * Adds a fileSet object to the task
     * 
     * @param fileset fileset of binder files
     */
    public final void addFileset(FileSet fileset) {

        // Each call adds another fileset, and setFileBindMap reads all of them in the order they
        // were added.
        this.filesets.add(fileset);
    }
}
