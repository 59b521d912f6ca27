/*
 * Writes an Ant log report of the system definitions of one item type in a named project area, one
 * line per definition with its name and UUID. doProcess resolves the project area from the
 * projectArea parameter and fetches each definition found. It collects them in a map sorted by
 * name while tracking the longest name. It then builds header, divider and line-format strings
 * from that width and logs the lines followed by a total. The replaceBlank and replaceUuids
 * parameters, set through the public setters, alter each line's name and UUID before it is logged.
 * itemType is never set in this class and is passed as it stands to the lookup.
 */
package team.ant.task;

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

/**
 * Abstract class for list System Definition Uuid Ant tasks.
 * 
 */
public class AbstractListSystemDefinitionUuidTask extends AbstractExtensionsTeamTask implements IDebugAnt {

	// Definition: UUID:
	//------------------------------------------
	// xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx
	// xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx
	// (Blank line)
	// Total definitions N

	protected static String ReportBlank = " "; //$NON-NLS-1$
	/**
	 * Two blanks placed between the name column and the UUID column in the header, divider and
	 * data lines.
	 */
	protected static String ReportSeparator = "  "; //$NON-NLS-1$
	protected static String ReportHeaderUuid = "UUID:"; //$NON-NLS-1$
	protected static String ReportHeaderDiv = "-"; //$NON-NLS-1$
	protected static String ReportTrailerDiv = ""; //$NON-NLS-1$
	/**
	 * The name pattern is completed at run time by inserting the column width between
	 * ReportTxtLineName and ReportTxtLineType, giving for example %1$-20s. The UUID column is
	 * left-justified in 24 characters.
	 */
	protected static String ReportTxtLineName = "%1$-";	         //$NON-NLS-1$
	protected static String ReportTxtLineType = "s";	         //$NON-NLS-1$
	protected static String ReportTxtLineUuid = "%2$-24s";	     //$NON-NLS-1$ 

	/**
	 * Used in place of every real UUID when replaceUuids is set, so all data lines show the same
	 * UUID text.
	 */
	protected static String ReplaceUuidString = "_xxxxxxxxxxxxxxxxxxxxxx"; //$NON-NLS-1$
	protected String ReportHeaderName = "Definition:"; //$NON-NLS-1$
	protected String ReportTrailerTxt = "Total definitionas: %1$-4s"; //$NON-NLS-1$

	protected IItemType itemType;
	protected IProcessArea processArea;
	protected IProjectAreaHandle projectAreaHandle;
	protected ISystemDefinitionModelClient systemDefinitionClient;
	protected ITeamRepository repo;
	protected NullProgressMonitor monitor;
	protected UUID projectAreaUUID;

	// Parameter variables
	protected boolean replaceUuids;
	protected boolean replaceBlank;
	protected String projectArea;
	protected List<ISystemDefinitionHandle> definitionHandleList = new ArrayList<ISystemDefinitionHandle>();
	/**
	 * Keyed by definition name, so the report comes out in name order. A definition whose name
	 * repeats an earlier one replaces it in the map and in the total.
	 */
	protected Map<String, ISystemDefinition> definitionList = new TreeMap<String, ISystemDefinition>();

	/**
	 * Lists the system definitions of <code>itemType</code> in the project area
	 * with their UUIDs.
	 * 
	 * @throws TeamRepositoryException
	 */
	protected void doProcess() throws TeamRepositoryException {
		repo = getTeamRepository();
		// Looks up the project area by the name given to the task; a null result leads to the
		// exception at the end of this method.
		processArea = CCMProcessArea.getProcessArea(repo, projectArea, monitor, dbg);
		systemDefinitionClient = (ISystemDefinitionModelClient) getTeamRepository().getClientLibrary(ISystemDefinitionModelClient.class);
		if (processArea != null) {
			projectAreaHandle = processArea.getProjectArea();
			projectAreaUUID = projectAreaHandle.getItemId();

			// Name column width starts at 20, so the header label still fits, and grows to the
			// longest definition name.
			int rptNameMaximum = 20;
			
			definitionHandleList = systemDefinitionClient.findSystemDefinitionHandles(itemType, projectAreaHandle, -1, false, monitor);
			for (ISystemDefinitionHandle definitionHandle : definitionHandleList) {
				ISystemDefinition definition = 
						systemDefinitionClient.fetchSystemDefinition(definitionHandle, null, monitor);
				definitionList.put(definition.getName(), definition);
				// With names of 12 and 27 characters the width becomes 27, and data lines use
				// %1$-27s  %2$-24s.
				rptNameMaximum = Math.max(rptNameMaximum, definition.getName().length());
			}
			
			// header line
			String reportHeaderTxt = 
			  ReportHeaderName 
			  + StringUtil.copies(ReportBlank, rptNameMaximum - ReportHeaderName.length())
			  + ReportSeparator
			  + ReportHeaderUuid;

			// header dash lines
			String reportHeaderDiv = 
			  StringUtil.copies(ReportHeaderDiv, rptNameMaximum)
			  + ReportSeparator
			  + StringUtil.copies(ReportHeaderDiv, ReportHeaderUuid.length());

			// report line
			String reportDataLines = 
			  ReportTxtLineName
	          + Integer.toString(rptNameMaximum)
			  + ReportTxtLineType
			  + ReportSeparator
			  + ReportTxtLineUuid;

			//-----------------------------------------------------------------
            log(reportHeaderTxt);
            // With width 20, the header is "Definition:" (11 characters) followed by 9 blanks, the
            // separator and "UUID:". The divider is 20 dashes, the separator and 5 dashes.
            log(reportHeaderDiv);
			for (String definitionName : definitionList.keySet()) {
				ISystemDefinition definition =
				  definitionList.get(definitionName);

				String name = definition.getName();
				String uuid = definition.getItemId().getUuidValue();
                if(replaceBlank) {
                   // Changes every blank in the name to a period, not only leading or trailing
                   // ones.
                   name = name.replace(" ", ".");
                }
				
                if(replaceUuids) {
                   uuid = ReplaceUuidString;
				}
                // Names never exceed the column width, because the width was raised to the longest
                // name, so every UUID starts in the same column.
                log(String.format(reportDataLines, name, uuid));
			}
			
	     	log(ReportTrailerDiv);
	     	// The count is the number of map entries, that is unique names, which can be fewer
	     	// than the handles found.
	     	log(String.format(ReportTrailerTxt, Integer.toString(definitionList.size())));
		} else {
			// The message is bound with the project area name exactly as it was passed to the
			// task.
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_PROJECTAREA, projectArea));
		}
	}
	
	/**
	 * Returns the project area name.
	 * 
	 * @return a project area name.
	 */
	protected final String getProjectArea() {
		return projectArea;
	}

	/**
	 * Sets the project area name
	 * 
	 * @param projectArea Name of project area
	 */
	public final void setProjectArea(String projectArea) {
		this.projectArea = projectArea;

		// Traces the call with the new value only when the debug flow level is on; the same
		// pattern is used by the other setters.
		if (dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.projectArea));
	}
	
	/**
	 * get replace blank command-line parameter 
	 * 
	 * @return replaceBlank boolean
	 */
	protected final boolean getReplaceBlank() {
		return replaceBlank;
	}

	/**
	 * Sets replace blank command-line parameter
	 * 
	 * @param replaceBlank boolean
	 */
	public final void setReplaceBlank(boolean replaceBlank) {
		this.replaceBlank = replaceBlank;

		if (dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.replaceBlank));
	}

	/**
	 * get replace UUIDs command-line parameter 
	 * 
	 * @return replaceUuids boolean
	 */
	protected final boolean getReplaceUuids() {
		return replaceUuids;
	}

	/**
	 * Sets replace UUIDs command-line parameter
	 * 
	 * @param replaceUuids boolean
	 */
	public final void setReplaceUuids(boolean replaceUuids) {
		this.replaceUuids = replaceUuids;

		if (dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(this.replaceUuids));
	}

}
