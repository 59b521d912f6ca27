/*
 * Ant task that writes one UTF-8 XML file listing each workspace component together with its
 * files' ids, names and item UUIDs. doProcess validates the required attributes, using a project
 * property when the workspace UUID is not set. It then connects to the workspace and calls
 * setComponentList to build two parallel lists of component handles and components, filtered by
 * exclude and then include. Each component's files are collected into contentMap and streamed out
 * through static format strings. doneIdList spans all components, so each file id is written at
 * most once per output file.
 */
package com.ibm.team.enterprise.build.extensions.toolkit.ant.build.task;

import com.ibm.team.build.extensions.client.util.SCMComponent;
import com.ibm.team.build.extensions.client.util.SCMProperties;
import com.ibm.team.build.extensions.client.util.SCMWorkspace;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.debug.Statistics;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.FileUtilities;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Setters serve as task attributes; the lists, maps and connections are filled during doProcess,
 * and doneIdList is only ever added to.
 */
public class GenerateBuildableFilesUuidXmlTask extends AbstractExtensionsTeamTask 
{
  // Properties
  private String buildableFilesUuidXmlFolder;
  private String buildableFilesUuidXml;
  /**
   * Names of components to drop; it is applied before include, so a name in both lists is dropped.
   */
  private final List<String> exclude = new ArrayList<>();
  /**
   * When non-empty, only components whose names appear here are kept.
   */
  private final List<String> include = new ArrayList<>();

  // Attributes
  private String workspaceUUID;
  /**
   * Ids already written, checked before each file entry; because it is shared across components,
   * the first component to list an id keeps it.
   */
  private final List<String> doneIdList = new ArrayList<>();

  // Lists
  private List<IComponentHandle> comHandleList;
  /**
   * Parallel to comHandleList: index i of each list refers to the same component, which doProcess
   * relies on through indexOf.
   */
  private List<IComponent> componentList;

  // Maps
  private Map<IComponentHandle, List<IVersionable>> contentMap;

  // XML Generation Syntax
  private static String xmlSyntaxLine = System.getProperty("line.separator");
  private static String xmlSyntaxTab = "\t";
  /**
   * Two tabs indent file entries one level deeper than their component element.
   */
  private static String xmlSyntaxTab2 = xmlSyntaxTab + xmlSyntaxTab;

  // XML Generation Strings
  private static String tagXml = new StringBuilder()
    .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
    .append(xmlSyntaxLine)
    .toString();

  /**
   * Root opening tag carrying the namespace and the schema location that the generated file
   * declares.
   */
  private static String tagBuildableSta = new StringBuilder()
    .append("<")
    .append(AbstractBuildFilesTask.elementBuildableFiles).append(" ").append("xmlns=\"com.ibm.team.enterprise.build.extensions.toolkit.buildgeneration\"").append(" ")
    .append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"").append(" ")
    .append("xsi:schemaLocation=\"com.ibm.team.enterprise.build.extensions.toolkit.buildgeneration buildableFilesUuid.xsd\"")
    .append(">")
    .append(xmlSyntaxLine)
    .toString();
  
  private static String tagBuildableEnd = new StringBuilder()
    .append("</")
    .append(AbstractBuildFilesTask.elementBuildableFiles).append(">")
    .append(xmlSyntaxLine)
    .toString();

  /**
   * %1$, %2$ and %3$ take id, name and UUID; "-1s" is left-justified with minimum width one, so
   * any non-empty value is written unpadded.
   */
  private static String tagComponentSta = new StringBuilder()
    .append(xmlSyntaxTab)
    .append("<")
    .append(AbstractBuildFilesTask.elementComponent).append(" ")
    .append(AbstractBuildFilesTask.attributeComponentId).append("=\"%1$-1s\"").append(" ")
    .append(AbstractBuildFilesTask.attributeComponentName).append("=\"%2$-1s\"").append(" ")
    .append(AbstractBuildFilesTask.attributeComponentUuid).append("=\"%3$-1s\"")
    .append(">")
    .append(xmlSyntaxLine)
    .toString();

  private static String tagComponentEnd = new StringBuilder()
    .append(xmlSyntaxTab)
    .append("</")
    .append(AbstractBuildFilesTask.elementComponent).append(">")
    .append(xmlSyntaxLine)
    .toString();

  /**
   * Self-closing file element with id, name and UUID placeholders in the same order as the
   * component tag.
   */
  private static String tagFileEntryOne = new StringBuilder()
    .append(xmlSyntaxTab2)
    .append("<")
    .append(AbstractBuildFilesTask.elementFile).append(" ")
    .append(AbstractBuildFilesTask.attributeFileId).append("=\"%1$-1s\"").append(" ")
    .append(AbstractBuildFilesTask.attributeFileName).append("=\"%2$-1s\"").append(" ")
    .append(AbstractBuildFilesTask.attributeFileUuid).append("=\"%3$-1s\"")
    .append("/>")
    .append(xmlSyntaxLine)
    .toString();

  // Connections
  private ITeamRepository repository;
  /**
   * Set in doProcess before setComponentList, which reads both connection fields.
   */
  private IWorkspaceConnection wsConnection;

  @Override
  protected final void doProcess() throws TeamRepositoryException
  {
    Debug.enter(dbg, simpleName);

    // An explicitly set attribute wins; the project property is only a fallback.
    if (workspaceUUID == null)
    {
      workspaceUUID = getProject().getProperty(SCMProperties.SCM_WORKSPACE_UUID);
    }

    // Checks run in order (file name, folder, workspace UUID), and the first missing one aborts
    // before any repository call.
    if (!Verification.isNonBlank(buildableFilesUuidXml))
    {
      throw new TeamRepositoryException(NLS.bind(Common.COMMON_REQUIRED_ATTRIBUTE, AbstractBuildFilesTask.attributeBFUuidXml));
    }

    if (!Verification.isNonBlank(buildableFilesUuidXmlFolder))
    {
      throw new TeamRepositoryException(NLS.bind(Common.COMMON_REQUIRED_ATTRIBUTE, AbstractBuildFilesTask.attributeBFUuidXmlFolder));
    }

    if (!Verification.isNonBlank(workspaceUUID))
    {
      throw new TeamRepositoryException(Common.COMMON_REQUIRED_WORKSPACEUUID);
    }
    
    Statistics.logTiming("Initialization", dbg);
    
    this.repository = getTeamRepository();
    // Both connection fields must be set here, before setComponentList and the content loop use
    // them.
    this.wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(repository, workspaceUUID, monitor, dbg);
    
    Statistics.logTiming("Set component list", dbg);
    
    this.setComponentList();
    
    Statistics.logTiming("Build content list", dbg);
    
    // Keyed by component handle; each value is a new list copied from the component's files.
    this.contentMap = new HashMap<>();
    
    for (IComponentHandle componentHandle: this.comHandleList)
    {
      List<IVersionable> versionableList = new ArrayList<>(SCMComponent.getComponentFiles(
        this.repository, 
        this.wsConnection, 
        componentHandle,
        this.monitor,
        dbg));

      this.contentMap.put(componentHandle, versionableList);
    }
    
    // Set location and name and create file
    String folderPath = this.buildableFilesUuidXmlFolder;
    String xmlFileName = this.buildableFilesUuidXml;

    File xmlFolder = new File(folderPath);
    // The file name is resolved inside the folder path, so both attributes together locate the
    // output.
    File xmlFile = new File(folderPath, xmlFileName);
    
    // Buffer for the file entries of each component
    StringBuilder line = new StringBuilder();
    
    try
    {
      // Create and write to the file
      if (!xmlFolder.exists())
      {
        // mkdirs also creates missing parents; a false return means the folder could not be made.
        if (!xmlFolder.mkdirs())
        {
          throw new TeamRepositoryException(NLS.bind(Common.COMMON_IOERROR_MKDIRS, folderPath));
        }
      }
      
      if (!xmlFile.exists())
      {
        // An existing file is kept here, but opening the FileOutputStream below truncates it, so
        // its contents are replaced.
        if (!xmlFile.createNewFile())
        {
          throw new TeamRepositoryException(NLS.bind(Common.COMMON_IOERROR_CREATE, xmlFileName));
        }
      }
      
      // Fails early with a localized message instead of an IOException from opening the stream.
      if (!xmlFile.canWrite())
      {
        throw new TeamRepositoryException(NLS.bind(Common.COMMON_IOERROR_WRITE, xmlFileName));
      }
      
      // Open filewriter
      try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8")))
      {
        // Write header and open buildable files portion of file
        bw.write(tagXml);
        bw.write(tagBuildableSta);
                
        // Iteration follows HashMap key order, so component order in the output need not match
        // workspace order.
        for (IComponentHandle componentHandle : this.contentMap.keySet())
        {
          List<IVersionable> versionableList = this.contentMap.get(componentHandle);
          
          String componentHandleUuid = componentHandle.getItemId().getUuidValue();
          
          // The handle's position in comHandleList indexes the matching component in
          // componentList, since both lists were filtered in step.
          String componentName = this.componentList.get(this.comHandleList.indexOf(componentHandle)).getName();
          
          // The component name fills both the id and name attributes; the UUID comes from the
          // handle.
          bw.write(String.format(tagComponentSta, componentName, componentName, componentHandleUuid));
          
          // Clears the previous component's entries so they are not written again under this
          // component.
          line.setLength(0);

          String fileId;
          
          String fileName;
          
          String fileHandle;
          
          for (IVersionable versionable : versionableList)
          {
            // Example: "A$B@C#D" becomes the id "A_B_C_D" through toFileNameId.
            fileId = toFileNameId(versionable.getName());
            
            fileName = FileUtilities.toFileName(versionable.getName());
            
            fileHandle = versionable.getItemHandle().getItemId().getUuidValue();
              
            // A duplicate id is logged with the original file name and skipped, leaving the first
            // occurrence in the output.
            if (this.doneIdList.contains(fileId))
            {
              log(NLS.bind(Common.COMMON_DUPLICATE_ID_SKIPPED, versionable.getName()));
              
              continue;
            }
            
            this.doneIdList.add(fileId);
            
            // The id is lowercased only in the written entry; doneIdList stores it as produced by
            // toFileNameId.
            line.append(String.format(tagFileEntryOne, fileId.toLowerCase(), fileName, fileHandle));
          }
          
          // All entries of one component are buffered and written in a single call before its
          // closing tag.
          bw.write(line.toString());
          
          bw.write(tagComponentEnd);
        }
        
        // Close buildable files portion of file
        bw.write(tagBuildableEnd);
      }
    }
    catch (IOException e)
    {
      // The writer has already been closed by try-with-resources; the IOException is kept as the
      // cause.
      throw new TeamRepositoryException(NLS.bind(Common.COMMON_EXCEPTION_IO, simpleName), e);
    }
    
    Statistics.logTiming("Termination", dbg);
    
    Debug.leave(dbg, simpleName);
  }

// Component Selection ****************************************************** //

  private final void setComponentList() throws TeamRepositoryException
  {
    String methodName = new MethodName() {}.getName();

    Debug.enter(dbg, simpleName, methodName);

    Statistics.logTimingSubset("Get component lists", dbg);

    // Handles come from the workspace and are then resolved to components; the filters below pair
    // index i of both lists, taking components to be in handle order.
    this.comHandleList = new ArrayList<>(SCMComponent.getComponentByWorkspace(this.repository, this.wsConnection, dbg));

    this.componentList = new ArrayList<>(SCMComponent.getComponentList(this.repository, this.comHandleList, this.monitor, dbg));
    
    Statistics.logTimingSubset("Process exclude list", dbg);

    // Builds new paired lists that keep handle and component together; example: exclude [B] on [A,
    // B, C] leaves [A, C].
    if (this.exclude.size() > 0)
    {
      List<IComponent> tempComponentList = new ArrayList<>();
      List<IComponentHandle> tempComHandleList = new ArrayList<>();

      for (int i = 0; i < this.componentList.size(); i++)
      {
        if (!this.exclude.contains(this.componentList.get(i).getName()))
        {
          tempComponentList.add(this.componentList.get(i));
          tempComHandleList.add(this.comHandleList.get(i));
        }
      }

      this.componentList = tempComponentList;
      this.comHandleList = tempComHandleList;
    }

    Statistics.logTimingSubset("Process include list", dbg);

    // Works on the result of exclusion; example: include [C, B] after the step above leaves only
    // [C].
    if (this.include.size() > 0)
    {
      List<IComponent> tempComponentList = new ArrayList<>();
      List<IComponentHandle> tempComHandleList = new ArrayList<>();

      for (int i = 0; i < this.componentList.size(); i++)
      {
        if (this.include.contains(this.componentList.get(i).getName()))
        {
          tempComponentList.add(this.componentList.get(i));
          tempComHandleList.add(this.comHandleList.get(i));
        }
      }

      this.componentList = tempComponentList;
      this.comHandleList = tempComHandleList;
    }

    Statistics.logTimingSubset("Log final components", dbg);

    // Logs the components that will appear in the output, after both filters.
    for (IComponent component : this.componentList)
    {
      Debug.items(dbg, simpleName, methodName, AbstractBuildFilesTask.literalTextComponent, component.getName());
    }

    Debug.leave(dbg, simpleName, methodName);
  }

// Supporting Methods ******************************************************* //

  private static final String toFileNameId(final String fileName)
  {
    // Each of "$", "@" and "#" becomes "_", e.g. "X$Y@Z" yields "X_Y_Z"; a null name throws
    // NullPointerException.
    return fileName.replace("$", "_").replace("@", "_").replace("#", "_");
  }

// Getters and Setters ****************************************************** //

  public final String getBuildableFilesUuidXml()
  {
    return this.buildableFilesUuidXml;
  }

  /**
   * Required; doProcess fails when this is blank.
   */
  public final void setBuildableFilesUuidXml(String buildableFilesUuidXml)
  {
    this.buildableFilesUuidXml = buildableFilesUuidXml;

    if (dbg.isTrace())
    {
      Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(this.buildableFilesUuidXml));
    }
  }

  public final String getBuildableFilesUuidXmlFolder()
  {
    return this.buildableFilesUuidXmlFolder;
  }

  public final void setBuildableFilesUuidXmlFolder(String buildableFilesUuidXmlFolder)
  {
    this.buildableFilesUuidXmlFolder = buildableFilesUuidXmlFolder;

    if (dbg.isTrace())
    {
      Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(this.buildableFilesUuidXmlFolder));
    }
  }

  public final List<String> getExclude()
  {
    return this.exclude;
  }

  public final void setExclude(String exclude)
  {
    if (Verification.isNonBlank(exclude))
    {
      // Splits on commas without trimming, so "A,B" adds "A" and "B"; repeated calls append, and a
      // blank value adds nothing.
      this.exclude.addAll(new ArrayList<String>(Arrays.asList(exclude.split(","))));
    }

    if (dbg.isTrace())
    {
      Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(this.exclude));
    }
  }

  public final List<String> getInclude()
  {
    return this.include;
  }

  public final void setInclude(String include)
  {
    if (Verification.isNonBlank(include))
    {
      // Same splitting and appending as setExclude; names must match component names exactly.
      this.include.addAll(new ArrayList<String>(Arrays.asList(include.split(","))));
    }

    if (dbg.isTrace())
    {
      Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(this.include));
    }
  }

  public final String getWorkspaceUUID()
  {
    return this.workspaceUUID;
  }

  public final void setWorkspaceUUID(String workspaceUUID)
  {
    // A value set here takes precedence over the workspace UUID project property read in
    // doProcess.
    this.workspaceUUID = workspaceUUID;

    if (dbg.isTrace())
    {
      Debug.inout(dbg, simpleName, new MethodName() {}.getName(), LogString.valueOf(this.workspaceUUID));
    }
  }
}
