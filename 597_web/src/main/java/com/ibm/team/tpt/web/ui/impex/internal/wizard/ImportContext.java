package com.ibm.team.tpt.web.ui.impex.internal.wizard;

import com.ibm.jdojo.dojox.xml.DomParser;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.jazz.ui.Wizard;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;

/**
 * Share variable to be access by all wizard pages.
 * 
 */
class ImportContext extends DojoObject {

	/**
	 * One instance is built per wizard and handed to every page through the page parameters, so
	 * any value a page sets here is visible to the pages after it.
	 */
	public ImportContext(PlanEditor editor) {
		super();
		fPlanEditor = editor;
		// The user map starts empty rather than null, so pages can read and add entries without
		// first checking that it exists.
		fUserMap = new JSMap<String>();
	}

	/** Reference to the editor. */
	public final PlanEditor fPlanEditor;

	/** Jazz project area. */
	public IProjectArea fProjectArea;
	
	/** The plan model. */
	public IPlanModel fPlanModel;
	
	/** Imported uploaded file freeform request ID. */
	public String fImportRequestItemId;
	
	/** Name of the uploaded file. */
	public String fFileName;

	/** Count of work item included in the uploaded XML file. */
	public int fWorkItemsCount;
	
	/** Reference to the wizard. */
	public Wizard fWizard;
	
	/** The work item types to use for the imported plan. */
	public String fWorkItemTypes;
	
	/** The mapped summary task matrix. */
	public String fMappedSummaryTask;
	
	/** The mapped task matrix. */
	public String fMappedTask;
	
	/** The mapped summary task display label. */
	public String fMappedSummaryTaskLabel;
	
	/** The mapped task display label. */
	public String fMappedTaskLabel;
	
	/** The mapped project users matrix. */
	public String fMappedUsers;
	
	/** The date range for the plan to be imported. */
	public String fDateRange;
	

	/** Whether or not the import should create new tasks only. */
	public boolean fCreateNewTasksOnly;
	
	/** Whether or not to resolve completed tasks. */
	public boolean fResolveCompletedTasks;
	
	/** The mapped summary task done state identifier. */
	public String fSummaryTaskMappedDoneStateId;
	
	/** The mapped task done state identifier. */
	public String fTaskMappedDoneStateId;
	
	/**
	 * The plan identifier found in the uploaded XML file.
	 */
	public String fPlanIdInXML;

	/**
	 * Import status DOM parser node
	 */
	public DomParser.DomParserNode fImportStatus;

	/**
	 * The import job Id
	 */
	public String fImportJobId;
	
	/**
	 * Map from import user id to plan internal collaborator id
	 */
	public JSMap<String> fUserMap;
	
	/**
	 * Reference to the file upload control.
	 */
	public HTMLInputElement fUploadFileInput;
	
}
