/*
 * Lists the system definitions of one project area as a two-column name and UUID report written to
 * the Ant log. Ant first calls init(), which creates the debugger, then sets the project area, the
 * replace flags and the debug flags through the setters. doExecute then resolves the process area
 * and fetches every definition handle of itemType. It stores the definitions in a name-sorted map
 * and widens the name column to fit the longest name. Finally it logs a header, one fixed-width
 * line per definition and a count trailer.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.build.ant.task.AbstractTeamBuildTask;
import com.ibm.team.build.extensions.client.util.CCMProcessArea;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.StringUtil;
import com.ibm.team.build.extensions.toolkit.ant.DebuggerAnt;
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

/**
 * Base class for the various system definition commands
 */
@SuppressWarnings("nls")
public class AbstractListSystemDefinitionUuidTask extends AbstractTeamBuildTask implements IDebugAnt
{
   protected static String      ReportBlank = " ";
   protected static String      ReportSeparator = ReportBlank + ReportBlank;
   protected static String      ReportHeaderUuid = "UUID:";
   protected static String      ReportHeaderDiv = "-";
   protected static String      ReportTrailerDiv = "";
   /**
    * The name format is assembled at run time as this prefix, the column width and
    * ReportTxtLineType, giving a left-justified first argument; a width of 25 yields "%1$-25s".
    */
   protected static String      ReportTxtLineName = "%1$-";
   protected static String      ReportTxtLineType = "s";
   /**
    * The UUID is the second format argument, left-justified to at least 24 characters; longer
    * values are not cut.
    */
   protected static String      ReportTxtLineUuid = "%2$-24s";

   /**
    * Printed in place of every definition's UUID when replaceUuids is set, so each line shows the
    * same text.
    */
   protected static String      ReplaceUuidString = "_xxxxxxxxxxxxxxxxxxxxxx";

   /**
    * These two are instance fields rather than static ones, so each task object can carry its own
    * header and trailer text.
    */
   protected String             ReportHeaderName = "Definition:";
   protected String             ReportTrailerTxt = "Total definitionas: %1$-4s";

   // -----------------------------------------------------------------------------------------------------------

   protected IItemType          itemType;
   protected IProcessArea       processArea;
   protected IProjectAreaHandle projectAreaHandle;
   protected ISystemDefinitionModelClient
                                systemDefinitionClient;
   protected ITeamRepository    repo;
   protected NullProgressMonitor
                                monitor;
   protected UUID               projectAreaUUID;
   protected DebuggerAnt        dbg;
   protected String             simpleName;
   protected boolean            replaceUuids;
   protected boolean            replaceBlank;

   /**
    * Constructor
    */
   public AbstractListSystemDefinitionUuidTask()
   {
      super();
   }

   protected List<ISystemDefinitionHandle>
                                definitionHandleList = new ArrayList<ISystemDefinitionHandle>();
   protected Map<String, ISystemDefinition>
                                definitionList = new TreeMap<String, ISystemDefinition>();
   protected String             projectArea;

   /**
    * Init
    */
   @Override
   public void init()
   {
      super.init();
      // The debugger must exist before Ant calls any attribute setter, because every setter below
      // dereferences dbg.
      dbg = new DebuggerAnt(this);
      // Holds the runtime subclass name, used as the trace label in the setters.
      simpleName = this.getClass().getSimpleName();
   }
   /**
    * Left empty, so no attributes are added to the list.
    */
   @Override
   protected void collectAntAttributes(List attributes)
   {
      // MUST override: this is only way for sub-classes to set attributes!
   }

   /**
    * Establish objects and load into memory
    */
   protected void doExecute() throws TeamRepositoryException
   {
      repo = getTeamRepository();
      // A project area name that does not resolve gives null, which makes the check below throw.
      processArea = CCMProcessArea.getProcessArea(repo, projectArea, monitor, dbg);
      systemDefinitionClient = (ISystemDefinitionModelClient) getTeamRepository().getClientLibrary(ISystemDefinitionModelClient.class);
      if(processArea == null)
      {
         // The unresolved project area name is bound into the message, so the build stops before
         // any lookup of definitions.
         throw new TeamRepositoryException( NLS.bind(Common.COMMON_NOTFOUND_PROJECTAREA, projectArea) );
      }
      else
      {
         projectAreaHandle = processArea.getProjectArea();
         // Kept for use by other members; doExecute itself only needs the handle.
         projectAreaUUID = projectAreaHandle.getItemId();
      }
      // Build  report and retain name lengths across multiple definitionas
      int rptNameMaximum = 20;              // ..minimum report-field width
      // Replaces the field's initial empty list with the handles of itemType found in the resolved
      // project area.
      definitionHandleList = systemDefinitionClient.findSystemDefinitionHandles(itemType, projectAreaHandle, -1, false, monitor);
      for( ISystemDefinitionHandle definitionHandle : definitionHandleList )
      {
         ISystemDefinition definition = systemDefinitionClient.fetchSystemDefinition(definitionHandle, null, monitor);
         // Keying by name in a TreeMap sorts the report alphabetically. Two definitions with the
         // same name keep only the later one, and the trailer counts map entries rather than
         // handles.
         definitionList.put(definition.getName(), definition);
         // The width never drops below 20; a longest name of 31 characters gives 31.
         rptNameMaximum = Math.max(rptNameMaximum, definition.getName().length());
      }
      // Prepare formating structures
      String reportHeaderTxt = (   ReportHeaderName +
                                   StringUtil.copies(ReportBlank, rptNameMaximum - ReportHeaderName.length()) +
                                   ReportSeparator +
                                   ReportHeaderUuid);
      // The dashes cover the name column, then the separator, then as many dashes as "UUID:" has
      // characters (5).
      String reportHeaderDiv = (   StringUtil.copies(ReportHeaderDiv, rptNameMaximum) +
                                   ReportSeparator +
                                   StringUtil.copies(ReportHeaderDiv, ReportHeaderUuid.length()));
      // With width 20 this builds "%1$-20s  %2$-24s", so every name fits its column because the
      // width is at least each name's length.
      String reportDataLines = ( ReportTxtLineName + Integer.toString(rptNameMaximum) + ReportTxtLineType +
                                   ReportSeparator +
                                   ReportTxtLineUuid);
      // Report on each definition
      log(reportHeaderTxt);
      log(reportHeaderDiv);
      for( String definitionName : definitionList.keySet() )
      {
         ISystemDefinition   definition = definitionList.get(definitionName);
         String              name  = definition.getName();
         String              uuid  = definition.getItemId().getUuidValue();
         // Only the displayed name changes; the map key and the sort order stay as fetched.
         if( replaceBlank )
             name = name.replace(" ", ".");         // blanks become dots
         if( replaceUuids)
             uuid = ReplaceUuidString;              // replace the normally long UUID string
         log(String.format( reportDataLines, name, uuid));
         }
      // Trailer and exit
      log(ReportTrailerDiv);
      // The size is passed as a string into the trailer's left-justified four-character field.
      log(String.format( ReportTrailerTxt, Integer.toString(definitionList.size())));
   }

   // -----------------------------------------------------------------------------------------------------------------
   // Magic Ant methods
   //
   public final void setDebugOn(      Boolean debugOn      ) { dbg.debugOn = debugOn;       }
   /**
    * Each setter writes straight into dbg, so it is valid only after init() has run.
    */
   public final void setTimerOn(      Boolean timerOn      ) { dbg.timerOn = timerOn;       }
   public final void setDebug(        Boolean debug        ) { dbg.debug   = debug;         }
   public final void setItems(        Boolean items        ) { dbg.items   = items;         }
   public final void setTimer(        Boolean timer        ) { dbg.timer   = timer;         }
   public final void setTrace(        Boolean trace        ) { dbg.trace   = trace;         }

   /**
    * These return the Boolean objects held by dbg rather than primitive values.
    */
   public final Boolean isDebugOn(        ) { return dbg.debugOn;       }
   public final Boolean isTimerOn(        ) { return dbg.timerOn;       }
   public final Boolean isDebug(          ) { return dbg.debug;         }
   public final Boolean isItems(          ) { return dbg.items;         }
   public final Boolean isTimer(          ) { return dbg.timer;         }
   public final Boolean isTrace(          ) { return dbg.trace;         }

   /**
    * getProjectArea - provides access to internal field
    * @return the projectArea
    */
   protected final String getProjectArea()
   {
      return projectArea;
   }
   /**
    * setProjectArea - provides access for injection
    * @param projectArea the projectArea to set
    */
   public final void setProjectArea(String projectArea)
   {
      this.projectArea = projectArea;
      // Traces the assigned value through dbg, which relies on init() having set dbg and
      // simpleName first.
      Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.projectArea));
   }
   /**
    * getReplaceBlank - provides access to internal field
    * @return the replaceBlank
    */
   protected final boolean getReplaceBlank()
   {
      return replaceBlank;
   }
   /**
    * setReplaceBlank - provides access for injection
    * @param replaceBlank the replaceBlank to set
    */
   public final void setReplaceBlank(boolean replaceBlank)
   {
      // When set, blanks in each displayed name become dots; the setting is read only during
      // doExecute.
      this.replaceBlank = replaceBlank;
      Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.replaceBlank));
   }
   /**
    * getReplaceUuids - provides access to internal field
    * @return the replaceUuids
    */
   protected final boolean getReplaceUuids()
   {
      return replaceUuids;
   }
   /**
    * setReplaceUuids - provides access for injection
    * @param replaceUuids the replaceUuids to set
    */
   public final void setReplaceUuids(boolean replaceUuids)
   {
      // When set, every UUID in the report is replaced by ReplaceUuidString; the setting is read
      // only during doExecute.
      this.replaceUuids = replaceUuids;
      Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.replaceUuids));
   }

}
