/*
 * Lists the system definitions of one item type in a named project area as a two-column report of
 * name and UUID, written through the task log. doProcess resolves the project area and fetches
 * every definition handle. It then fetches each definition into a name-sorted map while widening
 * the name column, and logs a header, a divider, one formatted row per definition and a count
 * trailer. The setters for projectArea, replaceBlank and replaceUuids must run before doProcess.
 * The query also reads itemType, which this class never assigns.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.extensions.client.util.CCMProcessArea;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.StringUtil;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.NullProgressMonitor;

public class AbstractListSystemDefinitionUuidTask
  extends    AbstractExtensionsTeamTask
  implements IDebugAnt
{
  protected static String ReportBlank           = " "      ;
  protected static String ReportSeparator       = "  "     ;
  protected static String ReportHeaderUuid      = "UUID:"  ;
  protected static String ReportHeaderDiv       = "-"      ;
  protected static String ReportTrailerDiv      = ""       ;
  /**
   * Left-justified first argument; doProcess inserts the name column width between this and
   * ReportTxtLineType, forming for example "%1$-20s".
   */
  protected static String ReportTxtLineName     = "%1$-"   ;
  protected static String ReportTxtLineType     = "s"      ;
  protected static String ReportTxtLineUuid     = "%2$-24s";
  /**
   * Written in place of each real UUID when replaceUuids is true.
   */
  protected static String ReplaceUuidString     = "_xxxxxxxxxxxxxxxxxxxxxx";
  //
  protected        String ReportHeaderName      = "Definition:";
  protected        String ReportTrailerTxt      = "Total definitionas: %1$-4s";
  //

  protected IItemType                      itemType;
  protected IProcessArea                   processArea;
  protected IProjectAreaHandle             projectAreaHandle;
  protected ISystemDefinitionModelClient   systemDefinitionClient;
  protected ITeamRepository                repo;
  protected NullProgressMonitor            monitor;
  protected UUID                           projectAreaUUID;
  protected List<ISystemDefinitionHandle>  definitionHandleList = new ArrayList<ISystemDefinitionHandle>();
  /**
   * Keyed by definition name, so rows come out sorted by name. Definitions sharing a name keep
   * only the last one fetched, so the trailer counts distinct names, not handles.
   */
  protected Map<String, ISystemDefinition> definitionList       = new TreeMap<String, ISystemDefinition>();
  protected boolean                        replaceUuids;
  protected boolean                        replaceBlank;
  protected String                         projectArea;
  
  protected void doProcess()
    throws TeamRepositoryException
  {
    this.repo = getTeamRepository();

    this.processArea = CCMProcessArea.getProcessArea(this.repo, this.projectArea, this.monitor, dbg);

    // We need this for the findSystemDefinitionHandles() method
    this.systemDefinitionClient = (ISystemDefinitionModelClient) 
      getTeamRepository().getClientLibrary(ISystemDefinitionModelClient.class);

    // A null process area means the name did not resolve, and the else branch throws with that
    // name.
    if (this.processArea != null) {
      
      // Get the Project Area Handle
      this.projectAreaHandle = processArea.getProjectArea();
      this.projectAreaUUID   = projectAreaHandle.getItemId();
      
      // The name column is never narrower than 20 characters, and it grows to fit the longest
      // fetched name.
      int rptNameMaximum = 20;
      // Replaces the initially empty list with the query result.
      this.definitionHandleList = 
        this.systemDefinitionClient.findSystemDefinitionHandles(itemType, this.projectAreaHandle,
                                                                -1,
                                                                Boolean.FALSE, monitor);
      for (ISystemDefinitionHandle definitionHandle : definitionHandleList) {

        // Fetch a System Definition
        ISystemDefinition definition =
          this.systemDefinitionClient.fetchSystemDefinition(definitionHandle, null, monitor);
        
        definitionList.put(definition.getName(), definition);
        rptNameMaximum = Math.max(rptNameMaximum, definition.getName().length());
      }

      // Generate our column header.
      final String reportHeaderTxt = this.ReportHeaderName + StringUtil.copies(this.ReportBlank, rptNameMaximum 
                                     - this.ReportHeaderName.length()) + this.ReportSeparator + this.ReportHeaderUuid;
      // Dashes as wide as the name column, the separator, then as many dashes as "UUID:" has
      // characters (5).
      final String reportHeaderDiv = StringUtil.copies(this.ReportHeaderDiv, rptNameMaximum) + this.ReportSeparator 
                                     + StringUtil.copies(this.ReportHeaderDiv, this.ReportHeaderUuid.length());
      // At width 25 this yields "%1$-25s  %2$-24s": the name padded to 25, two spaces, then the
      // UUID padded to 24.
      final String reportDataLines = this.ReportTxtLineName + Integer.toString(rptNameMaximum) + this.ReportTxtLineType 
                                     + this.ReportSeparator + this.ReportTxtLineUuid;

      // The header pads "Definition:" (11 characters) with blanks to the column width. At the
      // minimum width of 20 that is 9 blanks, so "UUID:" lines up with the data column.
      log(reportHeaderTxt);
      log(reportHeaderDiv);

      for (String definitionName : this.definitionList.keySet()) {
        ISystemDefinition definition = this.definitionList.get(definitionName);
        String name = definition.getName();
        String uuid = definition.getItemId().getUuidValue();
        if(this.replaceBlank){
        	// Each space becomes a dot. This runs after the width is computed, but the length is
        	// unchanged, so alignment still holds.
        	name = name.replace(" ", ".");
        }
        if(this.replaceUuids){
        	uuid=this.ReplaceUuidString;
        }
        log(String.format(reportDataLines, name, uuid));
      }

      // ReportTrailerDiv is empty, so this logs a blank line before the total.
      log(this.ReportTrailerDiv);
      // The total is the number of map entries, which can be fewer than the handles found when
      // names repeat.
      log(String.format(this.ReportTrailerTxt, Integer.toString(this.definitionList.size())));

    } else {
      
      // the project area could not be found, get out of here
      throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_PROJECTAREA,
                                                 this.projectArea, new Object[0]));
    }
  }
  
  protected final String getProjectArea() {
    return this.projectArea;
  }

  /**
   * Stores the project area name that doProcess resolves, and traces the new value when flow
   * debugging is on.
   */
  public final void setProjectArea( final String projectAreaName ) {
    this.projectArea = projectAreaName;
    if( dbg.isFlow() )
      Debug.inout( dbg, simpleName, new MethodName(){}.getName(),
                   LogString.valueOf( this.projectArea ));
  }
  
  protected final boolean getReplaceBlank(){
	return this.replaceBlank;
  }
  
  /**
   * When true, doProcess logs names with spaces replaced by dots.
   */
  public final void setReplaceBlank(final boolean replace){
	  this.replaceBlank = replace;
	  if( dbg.isFlow() )
		  Debug.inout( dbg, simpleName, new MethodName(){}.getName(),
               LogString.valueOf( this.replaceBlank ));
  }
  
  protected final boolean getReplaceUuids(){
	  return this.replaceUuids;
  }

  /**
   * When true, doProcess logs ReplaceUuidString instead of each definition's real UUID.
   */
  public final void setReplaceUuids(final boolean uuidReplace){
	  this.replaceUuids = uuidReplace;
	  if( dbg.isFlow() )
		  Debug.inout( dbg, simpleName, new MethodName(){}.getName(),
               LogString.valueOf( this.replaceUuids ));
  }
}
