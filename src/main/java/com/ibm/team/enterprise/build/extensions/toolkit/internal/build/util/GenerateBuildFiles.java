/*
 * Writes two XML files that describe a build: a buildable-files document that lists each source
 * file by component and project, with its inputs, optional outputs and variables, and, when the
 * task asks for it, a load document naming the same files for fetching. All data comes from the
 * IBuildFilesTask given to the constructor. generateBuildFile is the single entry point and drives
 * private helpers, each writing one element opening or closing through a shared BufferedWriter.
 * The XML is built by concatenating the static tag and attribute fragments, so the opening and
 * closing helpers must be called in matching nested order. Each file item is marked processed when
 * written, so it lands under at most one project.
 */
package com.ibm.team.enterprise.build.extensions.toolkit.internal.build.util;

import com.ibm.team.build.extensions.client.util.SCMProperties;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.enterprise.build.extensions.common.IBuildFileItem;
import com.ibm.team.enterprise.build.extensions.common.IBuildFilesTask;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IComponent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no per-call state beyond the task and debugger, so each call to generateBuildFile rereads
 * everything from the task. The only state it changes is the processed flag on the task's items.
 */
public class GenerateBuildFiles {

	/**
	 * Source of every list, folder, file name, prefix and option flag read by the generator;
	 * nothing from it is copied into fields here.
	 */
	private final IBuildFilesTask task;
	private final IDebugger dbg;
	/**
	 * Class name passed to each Debug call to label setup and trace output.
	 */
	private final String simpleName;
	
	/**
	 * Written as the inputs:type value of every file entry.
	 */
	private static String xmlLiteralSelf = "SELF";
	private static String xmlLiteralTrue = "true";
	/**
	 * Appended to the fetch destination to form the resultFile attribute of loadWorkspace, which
	 * is why it starts with a slash.
	 */
	private static String xmlLiteralFetchedFile = "/fetchedFiles.xml";
	/**
	 * Prefix for promotion build paths: a literal ${...} reference to the SCM resource-prefix
	 * property followed by a dot. Nothing in this class substitutes a value for the reference; it
	 * is written as text.
	 */
	private static String xmlLiteralPfxProperty = "${" + SCMProperties.SCM_RESOURCEPREFIX_STRING + "}.";
	
	/**
	 * Closes an attribute value. Every attr constant opens its value with a leading space, the
	 * name and a quote, so attr + value + xmlSyntaxEnd yields a complete name="value" pair.
	 */
	private static String xmlSyntaxEnd = "\"";
	/**
	 * Platform line separator, so the generated files use the line endings of the machine running
	 * the build rather than a fixed one.
	 */
	private static String xmlSyntaxLine = System.getProperty("line.separator");
	/**
	 * Indent levels of one to six tabs. Each tag constant uses the tab count of its nesting depth,
	 * from component at one tab down to leaf values at six.
	 */
	private static String xmlSyntaxTab = "\t";
	private static String xmlSyntaxTab2 = "\t\t";
	private static String xmlSyntaxTab3 = "\t\t\t";
	private static String xmlSyntaxTab4 = "\t\t\t\t";
	private static String xmlSyntaxTab5 = "\t\t\t\t\t";
	private static String xmlSyntaxTab6 = "\t\t\t\t\t\t";
	/**
	 * Finishes an opening tag that was left open for attributes and starts a new line.
	 */
	private static String xmlSyntaxTagClose = ">"+xmlSyntaxLine;
	
	/**
	 * Declares UTF-8, matching the encoding of both writers in generateBuildFile; the two must
	 * agree.
	 */
	private static String tagXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+xmlSyntaxLine;
	/**
	 * Root element of the build file. It declares every namespace prefix the later tags use (bf,
	 * ds, inputs, outputs, parserOutputs, rdf), so new prefixes must be declared here.
	 */
	private static String tagBuildableSta = "<bf:buildable xmlns:bf=\"http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/\" xmlns:buildmap=\"http://www.ibm.com/team/enterprise/build/buildmap/1.0/\" xmlns:ds=\"http://www.ibm.com/team/enterprise/build/dependencyset/1.0/\" xmlns:inputs=\"http://www.ibm.com/team/enterprise/build/buildmap/inputs/1.0/\" xmlns:outputs=\"http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/\" xmlns:parserOutputs=\"http://www.ibm.com/team/enterprise/build/buildmap/parserOutputs/1.0/\" xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"+xmlSyntaxLine;
	private static String tagBuildableEnd = "</bf:buildable>"+xmlSyntaxLine;
	
	/**
	 * Start fragments without a closing bracket, such as this one, take attributes and must be
	 * finished with xmlSyntaxTagClose. The matching end fragments already carry their indent and
	 * line break.
	 */
	private static String tagComponentSta = xmlSyntaxTab+"<bf:component";
	private static String tagComponentEnd = xmlSyntaxTab+"</bf:component>"+xmlSyntaxLine;
	
	private static String tagProjectSta = xmlSyntaxTab2+"<bf:project";
	private static String tagProjectEnd = xmlSyntaxTab2+"</bf:project>"+xmlSyntaxLine;
	
	private static String tagFileSta = xmlSyntaxTab3+"<bf:file";
	private static String tagFileEnd = xmlSyntaxTab3+"</bf:file>"+xmlSyntaxLine;
	
	/**
	 * Each file gets one dependency set holding exactly one inputs:file entry, which describes the
	 * file itself.
	 */
	private static String tagDependencySta = xmlSyntaxTab4+"<ds:dependency-set>"+xmlSyntaxLine;
	private static String tagDependencyEnd = xmlSyntaxTab4+"</ds:dependency-set>"+xmlSyntaxLine;
	
	private static String tagInputsFileSta = xmlSyntaxTab5+"<inputs:file rdf:parseType=\"Resource\">"+xmlSyntaxLine;
	private static String tagInputsFileEnd = xmlSyntaxTab5+"</inputs:file>"+xmlSyntaxLine;
	
	/**
	 * Leaf value tags: the start fragment carries the indent and the end fragment the line break,
	 * so tags and value form a single line.
	 */
	private static String tagInputsTypeSta = xmlSyntaxTab6+"<inputs:type>";
	private static String tagInputsTypeEnd = "</inputs:type>"+xmlSyntaxLine;
	
	private static String tagInputsCNameSta = xmlSyntaxTab6+"<inputs:componentName>";
	private static String tagInputsCNameEnd = "</inputs:componentName>"+xmlSyntaxLine;
	
	private static String tagInputsCUuidSta = xmlSyntaxTab6+"<inputs:componentUUID>";
	private static String tagInputsCUuidEnd = "</inputs:componentUUID>"+xmlSyntaxLine;
	
	private static String tagInputsPNameSta = xmlSyntaxTab6+"<inputs:pathName>";
	private static String tagInputsPNameEnd = "</inputs:pathName>"+xmlSyntaxLine;
	
	private static String tagInputsTStmpSta = xmlSyntaxTab6+"<inputs:timestamp>";
	private static String tagInputsTStmpEnd = "</inputs:timestamp>"+xmlSyntaxLine;
	
	private static String tagInputsUuidSta = xmlSyntaxTab6+"<inputs:uuid>";
	private static String tagInputsUuidEnd = "</inputs:uuid>"+xmlSyntaxLine;
	
	private static String tagInputsStateSta = xmlSyntaxTab6+"<inputs:stateUuid>";
	private static String tagInputsStateEnd = "</inputs:stateUuid>"+xmlSyntaxLine;
	
	private static String tagInputsRDIDSta = xmlSyntaxTab6+"<inputs:resourceDefinitionID>";
	private static String tagInputsRDIDEnd = "</inputs:resourceDefinitionID>"+xmlSyntaxLine;
	
	private static String tagInputsRDSIDSta = xmlSyntaxTab6+"<inputs:resourceDefinitionStateID>";
	private static String tagInputsRDSIDEnd = "</inputs:resourceDefinitionStateID>"+xmlSyntaxLine;
	
	private static String tagInputsBFileSta = xmlSyntaxTab6+"<inputs:buildFile>";
	private static String tagInputsBFileEnd = "</inputs:buildFile>"+xmlSyntaxLine;
	
	private static String tagInputsBPathSta = xmlSyntaxTab6+"<inputs:buildPath>";
	private static String tagInputsBPathEnd = "</inputs:buildPath>"+xmlSyntaxLine;
	
	private static String tagInputsPBPthSta = xmlSyntaxTab6+"<inputs:promotionBuildPath>";
	private static String tagInputsPBPthEnd = "</inputs:promotionBuildPath>"+xmlSyntaxLine;
	
	private static String tagInputsSLocSta = xmlSyntaxTab6+"<inputs:scmLocation>";
	private static String tagInputsSLocEnd = "</inputs:scmLocation>"+xmlSyntaxLine;
	
	private static String tagInputsChgedSta = xmlSyntaxTab6+"<inputs:changed>";
	private static String tagInputsChgedEnd = "</inputs:changed>"+xmlSyntaxLine;
	
	/**
	 * Wrapper and entry tags for output data sets, written only when the outputs option is on and
	 * the language lists outputs.
	 */
	private static String tagOutputsSta = xmlSyntaxTab4+"<bf:outputs>"+xmlSyntaxLine;
	private static String tagOutputsEnd = xmlSyntaxTab4+"</bf:outputs>"+xmlSyntaxLine;
	
	private static String tagOutputSta = xmlSyntaxTab5+"<outputs:file rdf:parseType=\"Resource\">"+xmlSyntaxLine;
	private static String tagOutputEnd = xmlSyntaxTab5+"</outputs:file>"+xmlSyntaxLine;
	
	private static String tagOutputsFileSta = xmlSyntaxTab6+"<outputs:buildFile>";
	private static String tagOutputsFileEnd = "</outputs:buildFile>"+xmlSyntaxLine;
	
	private static String tagOutputsPathSta = xmlSyntaxTab6+"<outputs:buildPath>";
	private static String tagOutputsPathEnd = "</outputs:buildPath>"+xmlSyntaxLine;
	
	private static String tagOutputsPromoSta = xmlSyntaxTab6+"<outputs:promotionBuildPath>";
	private static String tagOutputsPromoEnd = "</outputs:promotionBuildPath>"+xmlSyntaxLine;
	
	/**
	 * Wrapper and entry tags for build variables taken from the file's user properties.
	 */
	private static String tagVariablesSta = xmlSyntaxTab4+"<bf:variables>"+xmlSyntaxLine;
	private static String tagVariablesEnd = xmlSyntaxTab4+"</bf:variables>"+xmlSyntaxLine;
	
	private static String tagVariableSta = xmlSyntaxTab5+"<bf:variable>"+xmlSyntaxLine;
	private static String tagVariableEnd = xmlSyntaxTab5+"</bf:variable>"+xmlSyntaxLine;
	
	private static String tagVariableNameSta = xmlSyntaxTab6+"<bf:name>";
	private static String tagVariableNameEnd = "</bf:name>"+xmlSyntaxLine;
	
	private static String tagVariableValueSta = xmlSyntaxTab6+"<bf:value>";
	private static String tagVariableValueEnd = "</bf:value>"+xmlSyntaxLine;
	
	/**
	 * Root of the load file, written at column zero; everything below it is indented from one tab.
	 */
	private static String tagOperationsSta = "<operations>"+xmlSyntaxLine;
	private static String tagOperationsEnd = "</operations>"+xmlSyntaxLine;
	
	/**
	 * Self-closing element: it is finished by tagLoadWrkspcEnd and never gets a separate closing
	 * tag.
	 */
	private static String tagLoadWrkspcSta = xmlSyntaxTab+"<loadWorkspace";
	private static String tagLoadWrkspcEnd = "/>"+xmlSyntaxLine;
	
	private static String tagLoadFilesSta = xmlSyntaxTab+"<loadFiles";
	private static String tagLoadFilesEnd = xmlSyntaxTab+"</loadFiles>"+xmlSyntaxLine;
	
	/**
	 * Each loaded file is one self-closing file element inside loadFiles.
	 */
	private static String tagLoadFileSta = xmlSyntaxTab2+"<file";
	private static String tagLoadFileEnd = "/>"+xmlSyntaxLine;
	
	/**
	 * Component and project names share the same attribute text; the element start written before
	 * them tells them apart.
	 */
	private static String attrComponentName = " bf:name=\"";
	
	private static String attrProjectName = " bf:name=\"";
	
	/**
	 * Attributes of bf:file, appended by buildFileElement in the order listed here.
	 */
	private static String attrFileBuildFile = " bf:buildFile=\"";
	private static String attrFileBuildMacro = " bf:buildMacro=\"";
	private static String attrFileBuildPath = " bf:buildPath=\"";
	private static String attrFileChgDpndUuids = " bf:changedDependencyUUIDs=\"";
	private static String attrFileComponentUuid = " bf:componentUUID=\"";
	private static String attrFileInputType = " bf:inputType=\"";
	private static String attrFileLangDefName = " bf:langDefName=\"";
	private static String attrFileLangDefState = " bf:langDefStateId=\"";
	private static String attrFileLanguageCode = " bf:languageCode=\"";
	private static String attrFileObjLib = " bf:objLib=\"";
	private static String attrFileReason = " bf:reason=\"";
	private static String attrFileRebuild = " bf:rebuild=\"";
	private static String attrFileSrcLib = " bf:srcLib=\"";
	private static String attrFileStateId = " bf:stateID=\"";
	private static String attrFileUuid = " bf:uuid=\"";
	private static String attrFileVersionId = " bf:versionId=\"";
	
	/**
	 * Attributes of loadWorkspace. dataSetPrefix and workspaceUUID have the same text as
	 * attrDatasetPrefix and attrWorkspaceUUID below, which loadFiles uses.
	 */
	private static String attrHFSDestination = " HFSDestination=\"";
	private static String attrDataSetPrefix = " dataSetPrefix=\"";
	private static String attrLoadHFS = " loadHFS=\"";
	private static String attrResultFile = " resultFile=\"";
	private static String attrHFSWorkspaceUUID = " workspaceUUID=\"";
	
	private static String attrDatasetPrefix = " dataSetPrefix=\"";
	private static String attrWorkspaceUUID = " workspaceUUID=\"";
	
	/**
	 * Attributes of each file entry in the load file.
	 */
	private static String attrFileComponent = " componentName=\"";
	private static String attrFileDataset = " dataSetDefinitionUUID=\"";
	private static String attrFilePath = " filePath=\"";
	private static String attrFileStateUUID = " fileStateUUID=\"";
	private static String attrFileUUID = " fileUUID=\"";
	
	/**
	 * Debug.setup runs only when debugging is on. Trace enter and leave calls in every method are
	 * guarded separately by isTrace.
	 */
	public GenerateBuildFiles(IBuildFilesTask task, IDebugger dbg) {
		this.task = task;
		this.dbg = dbg;
		this.simpleName = this.getClass().getSimpleName();
		
		if (dbg.isDebug()) {
			Debug.setup(dbg, simpleName);
		}
	}
	
	/**
	 * Always writes the build file, then writes the load file only when the load-file option is
	 * set. Before each file is written, its folder is created if absent, the file is created if
	 * absent, and the file is checked for writability. Any failure in these steps is raised as
	 * TeamRepositoryException with the folder or file name bound into the message.
	 * FileOutputStream replaces any existing content, so each run rewrites the files from scratch.
	 * IOExceptions from writing pass to the caller, and try-with-resources still closes the
	 * writer.
	 */
	public final void generateBuildFile() throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		// Both files read this one item list, and the first loop changes the processed flags on
		// its items.
		List<IBuildFileItem> buildFileItemList = task.getBuildFileItemList();
		List<IComponent> componentList = task.getComponentList();
		// Maps a component name to the names of its projects; the lookup below is by
		// IComponent.getName().
		Map<String, Set<String>> componentProjectList = task.getComponentProjectMap();
		
		String work = task.getBuildFolder();
		String file = task.getBuildFile();
		
		File fileFolder = new File(work);
		File fileFile = new File(work, file);
		
		// mkdirs also creates missing parent folders. exists is checked first because mkdirs
		// returns false for a folder that is already there.
		if (!fileFolder.exists() && !fileFolder.mkdirs()) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_IOERROR_MKDIRS, work));
		}
		
		// createNewFile returns false when the file already exists, hence the exists check first.
		if (!fileFile.exists() && !fileFile.createNewFile()) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_IOERROR_CREATE, file));
		}
		
		// Checked on its own because a file that already existed may still be read-only.
		if (!fileFile.canWrite()) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_IOERROR_WRITE, file));
		}
		
		try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileFile), "UTF-8"))) {
			
			buildXmlElement(bw);
			buildBuildableElement(bw);
			
			// Nesting is component, then each project of that component, then each file item in
			// that project. Output order follows the order of the component list, the project set
			// and the item list.
			for (IComponent component : componentList) {
				
				buildComponentElement(bw, component);
				
				// A project name listed under two components is written under both, but its items
				// appear only under the first one, because of the processed flag.
				Set<String> projectList = componentProjectList.get(component.getName());
				for (String project : projectList) {
					
					buildProjectElement(bw, project);
					
					for (IBuildFileItem buildFileItem : buildFileItemList) {
					
						// An item is written under the first project whose name matches, then
						// marked processed so later matches skip it. Items whose project is never
						// reached are left out of this file but still listed in the load file. The
						// flags are not reset here, so a second call with the same item objects
						// writes no file elements.
						if (!buildFileItem.isProcessed() && buildFileItem.getFileProject().equals(project)) {
							
							buildFileItem.setProcessed(true);
							
							// Helper order mirrors the nesting. The file element opens, then
							// dependency-set and inputs:file open and the input values are
							// written. inputs:file and dependency-set then close in reverse order,
							// before outputs and variables, which sit directly inside the file
							// element. Last, the file element closes.
							buildFileElement(bw, buildFileItem);
							buildDependencyElement(bw, buildFileItem);
							buildInputsFileElement(bw, buildFileItem);
							buildInputsTypeElement(bw, buildFileItem);
							closeInputsFileElement(bw);
							closeDependencyElement(bw);
							buildOutputsElements(bw, buildFileItem);
							buildVariableElements(bw, buildFileItem);
							closeFileElement(bw);
							
						}
					}
					closeProjectElement(bw);
				}
				closeComponentElement(bw);
			}
			closeBuildableElement(bw);
		}
		
		// The load file lists every item, processed or not, except those that
		// buildLoadFileElements skips.
		if (task.isOptionFileLoadFile()) {
			String ldir = task.getBuildLoadFolder();
			String load = task.getBuildLoadFile();
			
			File loadFolder = new File(ldir);
			File loadFile = new File(ldir, load);
			
			if (!loadFolder.exists() && !loadFolder.mkdirs()) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_IOERROR_MKDIRS, ldir));
			}
			
			if (!loadFile.exists() && !loadFile.createNewFile()) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_IOERROR_CREATE, load));
			}
			
			if (!loadFile.canWrite()) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_IOERROR_WRITE, load));
			}
			
			try (BufferedWriter lbw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(loadFile), "UTF-8"))) {
			
				buildXmlElement(lbw);
				buildOperationsElement(lbw);
				// loadWorkspace may be absent. loadFiles is written either way, even when it ends
				// up with no file entries.
				buildLoadWSpaceElement(lbw);
				buildLoadFilesElement(lbw);
				
				for (IBuildFileItem buildFileItem : buildFileItemList) { 
					buildLoadFileElements(lbw, buildFileItem);
				}
				
				closeLoadFilesElement(lbw);
				closeOperationsElement(lbw);
			}
		}
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	private final void buildXmlElement(BufferedWriter bw) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		bw.write(tagXml);
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	private final void buildBuildableElement(BufferedWriter bw) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		bw.write(tagBuildableSta);
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	/**
	 * Writes the component start tag named by the component's name; the element stays open until
	 * closeComponentElement.
	 */
	private final void buildComponentElement(BufferedWriter bw, IComponent component) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		StringBuilder line = new StringBuilder();
		
		line.append(tagComponentSta);
		line.append(attrComponentName+component.getName()+xmlSyntaxEnd);
		line.append(xmlSyntaxTagClose);
		
		bw.write(line.toString());
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	private final void buildProjectElement(BufferedWriter bw, String project) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		StringBuilder line = new StringBuilder();
		
		line.append(tagProjectSta);
		line.append(attrProjectName+project+xmlSyntaxEnd);
		line.append(xmlSyntaxTagClose);
		
		bw.write(line.toString());
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	/**
	 * Writes the opening bf:file tag with sixteen attributes on one line. changedDependencyUUIDs,
	 * objLib and srcLib are written empty, and rebuild is always true. buildMacro carries the
	 * language UUID, while componentUUID and stateID come from the item IDs of the component and
	 * the versionable.
	 */
	private final void buildFileElement(BufferedWriter bw, IBuildFileItem buildFileItem) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		StringBuilder line = new StringBuilder();
		
		line.append(tagFileSta);
		line.append(attrFileBuildFile+buildFileItem.getFileName()+xmlSyntaxEnd);
		line.append(attrFileBuildMacro+buildFileItem.getFileLanguageUuid()+xmlSyntaxEnd);
		line.append(attrFileBuildPath+buildFileItem.getFileResourcePath()+xmlSyntaxEnd);
		line.append(attrFileChgDpndUuids+xmlSyntaxEnd);
		line.append(attrFileComponentUuid+buildFileItem.getFileComponent().getItemId().getUuidValue()+xmlSyntaxEnd);
		line.append(attrFileInputType+buildFileItem.getFileType()+xmlSyntaxEnd);
		line.append(attrFileLangDefName+buildFileItem.getFileLanguageName()+xmlSyntaxEnd);
		line.append(attrFileLangDefState+buildFileItem.getFileLanguage().getStateId().getUuidValue()+xmlSyntaxEnd);
		line.append(attrFileLanguageCode+buildFileItem.getFileLanguageCode()+xmlSyntaxEnd);
		line.append(attrFileObjLib+xmlSyntaxEnd);
		line.append(attrFileReason+buildFileItem.getFileBuildReason()+xmlSyntaxEnd);
		line.append(attrFileRebuild+xmlLiteralTrue+xmlSyntaxEnd);
		line.append(attrFileSrcLib+xmlSyntaxEnd);
		line.append(attrFileStateId+buildFileItem.getFileVersionable().getStateId().getUuidValue()+xmlSyntaxEnd);
		line.append(attrFileUuid+buildFileItem.getFileUuid()+xmlSyntaxEnd);
		// versionId takes the short form of the versionable identifier.
		line.append(attrFileVersionId+buildFileItem.getFileVersionableIdentifier().getShortVersionId()+xmlSyntaxEnd);
		line.append(xmlSyntaxTagClose);
		
		bw.write(line.toString());
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	private final void buildDependencyElement(BufferedWriter bw, IBuildFileItem buildFileItem) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		bw.write(tagDependencySta);
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	private final void buildInputsFileElement(BufferedWriter bw, IBuildFileItem buildFileItem) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		bw.write(tagInputsFileSta);
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	/**
	 * Writes the fourteen leaf values of the inputs:file entry, one per line. The file name,
	 * resource path, file UUID and state UUID repeat values already written as bf:file attributes.
	 */
	private final void buildInputsTypeElement(BufferedWriter bw, IBuildFileItem buildFileItem) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		StringBuilder line = new StringBuilder();
		// The long from getTime() is written as plain decimal digits, with no date formatting.
		long unixtime = buildFileItem.getFileTimestamp().getTime();
		
		line.append(tagInputsTypeSta+xmlLiteralSelf+tagInputsTypeEnd);
		line.append(tagInputsCNameSta+buildFileItem.getFileComponent().getName()+tagInputsCNameEnd);
		line.append(tagInputsCUuidSta+buildFileItem.getFileComponent().getItemId().getUuidValue()+tagInputsCUuidEnd);
		// pathName uses the inner path, while scmLocation below uses the full file path.
		line.append(tagInputsPNameSta+buildFileItem.getFilePathInner()+tagInputsPNameEnd);
		line.append(tagInputsTStmpSta+Long.toString(unixtime)+tagInputsTStmpEnd);
		line.append(tagInputsUuidSta+buildFileItem.getFileUuid()+tagInputsUuidEnd);
		line.append(tagInputsStateSta+buildFileItem.getFileVersionable().getStateId().getUuidValue()+tagInputsStateEnd);
		line.append(tagInputsRDIDSta+buildFileItem.getFileResourceId()+tagInputsRDIDEnd);
		line.append(tagInputsRDSIDSta+buildFileItem.getFileResourceStateId()+tagInputsRDSIDEnd);
		line.append(tagInputsBFileSta+buildFileItem.getFileName()+tagInputsBFileEnd);
		line.append(tagInputsBPathSta+buildFileItem.getFileResourcePath()+tagInputsBPathEnd);
		// promotionBuildPath is the property reference followed by the resource name: for a
		// resource named COBOL it is the ${...} reference, a dot, then COBOL.
		line.append(tagInputsPBPthSta+xmlLiteralPfxProperty+buildFileItem.getFileResourceName()+tagInputsPBPthEnd);
		line.append(tagInputsSLocSta+buildFileItem.getFilePath()+tagInputsSLocEnd);
		line.append(tagInputsChgedSta+Boolean.toString(buildFileItem.isFileChanged())+tagInputsChgedEnd);
		
		bw.write(line.toString());
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	/**
	 * Writes one outputs:file entry for each output resource definition of the file's language.
	 * When the option is off or the list is empty, nothing is written, not even an empty
	 * bf:outputs wrapper. Every resource definition must be an IDataSetDefinition, or the cast
	 * throws ClassCastException.
	 */
	private final void buildOutputsElements(BufferedWriter bw, IBuildFileItem buildFileItem) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		if (task.isOptionBuildOutputs()) {
			if (buildFileItem.getFileLanguageOutputList().size() > 0) {
		
				StringBuilder line = new StringBuilder();
				
				line.append(tagOutputsSta);
				
				for (IResourceDefinition resourceDefinition : buildFileItem.getFileLanguageOutputList()) {
					
					IDataSetDefinition dsDefinition = (IDataSetDefinition) resourceDefinition;
					// buildPath joins the build prefix and the data set name with a dot, so prefix
					// BLD and data set OBJ give BLD.OBJ. promotionBuildPath gets the property
					// reference in place of the prefix.
					String dsname = task.getBuildPrefix()+"."+dsDefinition.getDsName();
					
					line.append(tagOutputSta);
					// buildFile repeats the source file name for every output entry.
					line.append(tagOutputsFileSta+buildFileItem.getFileName()+tagOutputsFileEnd);
					line.append(tagOutputsPathSta+dsname+tagOutputsPathEnd);
					line.append(tagOutputsPromoSta+xmlLiteralPfxProperty+dsDefinition.getDsName()+tagOutputsPromoEnd);
					line.append(tagOutputEnd);
				}
				
				line.append(tagOutputsEnd);
				
				bw.write(line.toString());
			}
		}
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	/**
	 * Writes user properties whose keys begin with the build-variable prefix as name and value
	 * pairs, with the prefix cut from the name. The first pass only checks whether any such key
	 * exists, so the bf:variables wrapper is written only when there is at least one variable.
	 * Nothing is written when the option is off or the file has no user properties.
	 */
	private final void buildVariableElements(BufferedWriter bw, IBuildFileItem buildFileItem) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		if (task.isOptionSetVariables()) {
			if (buildFileItem.getFileVersionable().getUserProperties().size() > 0) {
				Boolean variableFound = false;
				Map<String,String> userPropertyMap = buildFileItem.getFileVersionable().getUserProperties();
				
				for (String userProperty : userPropertyMap.keySet()) {
					if (userProperty.startsWith(SCMProperties.SCM_BUILDVARIABLE_STRING)) {
						variableFound = true;
						break;
					}
				}
				
				if (variableFound) {
					StringBuilder line = new StringBuilder();
					line.append(tagVariablesSta);
					
					// Variables appear in the key-set iteration order of the map returned by
					// getUserProperties.
					for (String userProperty : userPropertyMap.keySet()) {
						if (userProperty.startsWith(SCMProperties.SCM_BUILDVARIABLE_STRING)) {
							line.append(tagVariableSta);
							// substring drops exactly the prefix length, so a key made of the
							// prefix followed by LEVEL yields the name LEVEL.
							line.append(tagVariableNameSta+userProperty.substring(SCMProperties.SCM_BUILDVARIABLE_STRING.length())+tagVariableNameEnd);
							line.append(tagVariableValueSta+userPropertyMap.get(userProperty)+tagVariableValueEnd);
							line.append(tagVariableEnd);
						}
					}
					
					line.append(tagVariablesEnd);
					
					bw.write(line.toString());
				}
			}
		}
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	/**
	 * Must run before closeDependencyElement, because inputs:file is nested inside the dependency
	 * set.
	 */
	private final void closeInputsFileElement(BufferedWriter bw) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		bw.write(tagInputsFileEnd);
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	private final void closeDependencyElement(BufferedWriter bw) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		bw.write(tagDependencyEnd);
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	/**
	 * Ends the element opened by buildFileElement, after any outputs and variables have been
	 * written.
	 */
	private final void closeFileElement(BufferedWriter bw) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		bw.write(tagFileEnd);
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	private final void closeProjectElement(BufferedWriter bw) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		bw.write(tagProjectEnd);
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	private final void closeComponentElement(BufferedWriter bw) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		bw.write(tagComponentEnd);
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	/**
	 * Last write to the build file; the caller's try-with-resources then closes the writer.
	 */
	private final void closeBuildableElement(BufferedWriter bw) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		bw.write(tagBuildableEnd);
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	private final void buildOperationsElement(BufferedWriter lbw) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		lbw.write(tagOperationsSta);
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	/**
	 * Writes loadWorkspace only when fetching the workspace is requested. HFSDestination and
	 * resultFile share the fetch destination, so a destination of /u/build gives a resultFile of
	 * /u/build/fetchedFiles.xml. loadHFS is always true.
	 */
	private final void buildLoadWSpaceElement(BufferedWriter lbw) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		if (task.getFetchWorkspace()) {
			
			StringBuilder line = new StringBuilder();
			
			line.append(tagLoadWrkspcSta);
			line.append(attrHFSDestination+task.getFetchDestination()+xmlSyntaxEnd);
			line.append(attrDataSetPrefix+task.getBuildPrefix()+xmlSyntaxEnd);
			line.append(attrLoadHFS+xmlLiteralTrue+xmlSyntaxEnd);
			line.append(attrResultFile+task.getFetchDestination()+xmlLiteralFetchedFile+xmlSyntaxEnd);
			line.append(attrHFSWorkspaceUUID+task.getWorkspaceUUID()+xmlSyntaxEnd);
			line.append(tagLoadWrkspcEnd);
			
			lbw.write(line.toString());
		}
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	/**
	 * Opens loadFiles with the same build prefix and workspace UUID as loadWorkspace.
	 * closeLoadFilesElement ends it after all file entries are written.
	 */
	private final void buildLoadFilesElement(BufferedWriter lbw) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		StringBuilder line = new StringBuilder();
		line.append(tagLoadFilesSta);
		line.append(attrDatasetPrefix+task.getBuildPrefix()+xmlSyntaxEnd);
		line.append(attrWorkspaceUUID+task.getWorkspaceUUID()+xmlSyntaxEnd);
		line.append(xmlSyntaxTagClose);
		
		lbw.write(line.toString());
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	/**
	 * Writes one self-closing file entry for the item, unless the user property checked below
	 * skips it.
	 */
	private final void buildLoadFileElements(BufferedWriter lbw, IBuildFileItem buildFileItem) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		// Files flagged to skip file agent operations are left out of the load file
		if (buildFileItem.getFileVersionable().getUserProperties().containsKey("team.enterprise.build.scm.noFAOperations")) {
			Map<String,String> fileProperties = buildFileItem.getFileVersionable().getUserProperties();
			// Only a value equal to true, ignoring case, skips the file; any other value, such as
			// false, keeps it. The containsKey check ensures the key is present before its value
			// is read.
			if (fileProperties.get("team.enterprise.build.scm.noFAOperations").equalsIgnoreCase("true")) {
				return;
			}
		}
		
		StringBuilder line = new StringBuilder();
		
		line.append(tagLoadFileSta);
		line.append(attrFileComponent+buildFileItem.getFileComponent().getName()+xmlSyntaxEnd);
		// dataSetDefinitionUUID is filled from the item's resource id.
		line.append(attrFileDataset+buildFileItem.getFileResourceId()+xmlSyntaxEnd);
		// A slash is put in front of the item's path, so comp/src/a.cbl becomes /comp/src/a.cbl.
		line.append(attrFilePath+"/"+buildFileItem.getFilePath()+xmlSyntaxEnd);
		line.append(attrFileStateUUID+buildFileItem.getFileStateUuid()+xmlSyntaxEnd);
		line.append(attrFileUUID+buildFileItem.getFileUuid()+xmlSyntaxEnd);
		line.append(tagLoadFileEnd);
		
		lbw.write(line.toString());
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	private final void closeLoadFilesElement(BufferedWriter lbw) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		lbw.write(tagLoadFilesEnd);
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
	
	/**
	 * Ends the root, so it must follow closeLoadFilesElement for loadFiles to nest inside
	 * operations.
	 */
	private final void closeOperationsElement(BufferedWriter lbw) throws TeamRepositoryException, IOException {
		if (dbg.isTrace()) {
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		}
		
		lbw.write(tagOperationsEnd);
		
		if (dbg.isTrace()) {
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		}
	}
}
