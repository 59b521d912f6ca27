/*
 * Sets up a newly created project area from a participant configuration element. It makes the
 * logged-in user the first administrator, then creates an optional root team area, then work item
 * categories and work items, and last an optional stream with its components and a repository
 * workspace on it. Each step finds its settings in a direct child element by tag name and reads
 * attributes through getAttribute. That method fills in ${team-area-name}, ${project-area-name}
 * and ${stream-name} from the fields fTeamArea, fProjectArea and fStream, so a placeholder
 * resolves only once the step that sets its field has run. Most problems go into the collector as
 * error infos rather than being thrown. A work item or stream failure whose only error is a
 * license-not-granted info is downgraded to a warning, and setup goes on.
 */
package com.ibm.team.process.internal.definitions.server;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.common.advice.runtime.IOperationParticipant;
import com.ibm.team.process.common.advice.runtime.IParticipantInfoCollector;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.process.internal.common.advice.ProcessReport;
import com.ibm.team.process.internal.common.advice.ReportInfo;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.validation.IItemValidator;
import com.ibm.team.repository.common.validation.IPropertyConstraintErrorStatus;
import com.ibm.team.repository.common.validation.IStringSizeConstraintErrorStatus;
import com.ibm.team.repository.common.validation.PropertyConstraintException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * This is responsible for caring out the creation of the workitems, team area and stream defined in the participant.
 * 
 */
public class SetupProjectParticipant extends AbstractService implements IOperationParticipant 
{    
    /**
     * The team-area element needs a literal "name" attribute and a timeline attribute. The
     * timeline value is matched against development line ids in getDevelopmentLine.
     */
    private static final String TAG_TEAM_AREA = "team-area"; //$NON-NLS-1$
    private static final String ATTR_DEVELOPMENT_LINE = "timeline"; //$NON-NLS-1$
    
    /**
     * The stream element's name and description are validated against the workspace item type
     * before the stream is created. They also serve as defaults for the repository workspace.
     */
    private static final String TAG_STREAM = "stream"; //$NON-NLS-1$
    private static final String ATTR_STREAM_NAME = "name"; //$NON-NLS-1$
    private static final String ATTR_STREAM_DESCRIPTION = "description"; //$NON-NLS-1$
    
    
    /**
     * Component children of the stream element each name one component to create. Their names can
     * use ${stream-name}, because fStream is already set when they are read.
     */
    private static final String TAG_COMPONENT = "component";
    private static final String ATTR_COMPONENT_NAME = "name";
    
    /**
     * An optional workspace element. Its non-blank name and description override the stream's
     * values for the repository workspace.
     */
    private static final String TAG_WORKSPACE = "workspace"; //$NON-NLS-1$
    private static final String ATTR_WORKSPACE_NAME = "name"; //$NON-NLS-1$
    private static final String ATTR_WORKSPACE_DESCRIPTION = "description"; //$NON-NLS-1$

    /**
     * The workitems element holds category and workitem children in any order. Children with any
     * other tag are ignored.
     */
    private static final String TAG_WORKITEMS = "workitems"; //$NON-NLS-1$
    private static final String TAG_CATEGORY = "category"; //$NON-NLS-1$
        /**
         * A slash-separated category path such as "Dev/UI". Path splits it into name segments.
         */
        private static final String ATTR_PATH = "path"; //$NON-NLS-1$
    private static final String TAG_WORKITEM = "workitem"; //$NON-NLS-1$
        private static final String ATTR_TYPE = "type"; //$NON-NLS-1$
        /**
         * The category path for a single work item. When it is absent, the first existing category
         * is used, or a new one named after the project area.
         */
        private static final String ATTR_CATEGORY_PATH = "categoryPath"; //$NON-NLS-1$
        private static final String ATTR_SUMMARY = "summary"; //$NON-NLS-1$
        private static final String ATTR_DESCRIPTION = "description"; //$NON-NLS-1$
        /**
         * Read by both category and workitem children. A workitem must have exactly one of
         * description and htmlDescription.
         */
        private static final String ATTR_HTML_DESCRIPTION = "htmlDescription"; //$NON-NLS-1$
        
    /**
     * Written in attribute values as ${team-area-name} and so on. replaceVariable builds the
     * matching pattern.
     */
    private static final String VARIABLE_TEAM_AREA_NAME = "team-area-name"; //$NON-NLS-1$
    private static final String VARIABLE_PROJECT_AREA_NAME = "project-area-name"; //$NON-NLS-1$
    private static final String VARIABLE_STREAM_NAME = "stream-name"; //$NON-NLS-1$
    
    
    /**
     * Set first thing in run. getElement reads its children, so nothing may look up settings
     * before run assigns it.
     */
    private IProcessConfigurationElement fConfigurationElement;
    /**
     * Replaced several times during run with the latest saved or working copy. Later saves and
     * working copies always start from this field.
     */
    private IProjectArea fProjectArea;
    /**
     * Stays null until createTeamArea succeeds. While it is null, ${team-area-name} is left in
     * attribute values unchanged.
     */
    private ITeamArea fTeamArea;
    /**
     * Set only after createStream creates the stream. Only attributes read after that point see
     * ${stream-name} replaced.
     */
    private IWorkspace fStream;
    
    /**
     * Runs the setup steps in a fixed order. Each step depends on fields the earlier steps set.
     */
    public void run
    (
        AdvisableOperation operation, 
        IProcessConfigurationElement participantConfig, 
        IParticipantInfoCollector collector, 
        IProgressMonitor monitor
    ) throws TeamRepositoryException 
    {
        // Must come before any getElement or getAttribute call, because both read this element.
        fConfigurationElement = participantConfig;
        
        IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        
        // The operation's process area is fetched completely and cast to a project area.
        // joinAdministrators then takes a working copy of it.
        fProjectArea = (IProjectArea)itemService.fetchItem(operation.getProcessArea(), IRepositoryItemService.COMPLETE);        
        // The saved copy that joinAdministrators returns replaces the field. The team area step
        // later re-fetches and edits that saved state.
        fProjectArea = (IProjectArea)joinAdministrators(fProjectArea, Messages.getClientString("SetupProjectParticipant.18"), Messages.getClientString("SetupProjectParticipant.19"), collector); //$NON-NLS-1$ //$NON-NLS-2$
      
        // The team area is created before the work items. That way work item attributes can use
        // ${team-area-name}, and the team area is set as the default before any item is made.
        fTeamArea = createTeamArea(collector);
        
        IWorkItemServer workItemServer = (IWorkItemServer)getService(IWorkItemServer.class);
        // The stream will belong to the team area if one was created, and otherwise to the project
        // area.
        IProcessArea streamArea = fProjectArea;
        if (fTeamArea != null)
        {
            workItemServer.setDefaultTeamArea(fTeamArea, monitor);
            streamArea = fTeamArea;
        }

        try {
        	// A canceled work item step is passed to handleExceptionForOptionalComponent. If that
        	// method returns instead of rethrowing, stream creation still runs.
        	createWorkItems(Messages.getClientString("SetupProjectParticipant.20"), Messages.getClientString("SetupProjectParticipant.21"), collector); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch (TeamOperationCanceledException e) {        	
        	handleExceptionForOptionalComponent(e, Messages.getClientString("SetupProjectParticipant.1")); //$NON-NLS-1$
        }

        try {
        	// The stream gets the same treatment. A lone license error becomes a warning and run
        	// ends normally.
        	createStream(streamArea, collector);
        }
        catch (TeamOperationCanceledException e) {        	
        	handleExceptionForOptionalComponent(e, Messages.getClientString("SetupProjectParticipant.0")); //$NON-NLS-1$
        }
    }
     
    /**
     * Some users of participants in this file create an exception if there is a problem with the license.
     * This would not bring the whole operation down, so if this one is the only error it is
     * downgraded to a warning instead of rethrowing the exception.
     * 
     * @param e
     * @param optionalComponentErrorExplanation String that goes into the report info in replacement of the error 
     * in the TeamOperationCanceledException.
     */
    protected static void handleExceptionForOptionalComponent(TeamOperationCanceledException e, String optionalComponentErrorExplanation) throws TeamOperationCanceledException {
    	
    	// Gathers every error-severity info from the report tree, so the method can tell whether
    	// exactly one error caused the cancel.
    	List errors = new ArrayList(); 
        IProcessReport report= e.getReport();        
        collectErrors(report, errors);
        // Downgrading happens only when there is exactly one error in total. For example, one
        // license info plus a nested report with only warnings gives a size of 1. Two errors of
        // any kind give 2, and the exception is rethrown.
        if (errors.size() == 1) {        	
        	IReportInfo reportInfo = (IReportInfo) errors.get(0);
        	
        	if (isLicenseNotGrantedInfo(reportInfo)) {
        		
        		// downgrade this to a warning, and inform the parent reports:
        		setSeverity(reportInfo, IStatus.WARNING);        		
	        	String description = reportInfo.getDescription();			    
	        	// The new description binds the caller's explanation as the first argument and the
	        	// original description as the second.
	        	setDescription(reportInfo, NLS.bind(Messages.getClientString("SetupProjectParticipant.51"), optionalComponentErrorExplanation, description)); //$NON-NLS-1$
	        	// change severity of parent:
	    		for (IProcessReport parent=reportInfo.getProcessReport(); parent != null; parent =parent.getParentReport()) {
	    			// Walks from the info's own report up through every parent. Only parents at
	    			// ERROR are lowered to WARNING; parents already at a lower severity keep it.
	    			if (parent.getSeverity() == IStatus.ERROR) {
	    				setSeverity(parent, IStatus.WARNING);
	    			}
	    		}
	    		// Returning here swallows the exception, so the caller goes on with its next step.
	    		return;
    		}
        }
        // Any other case, including zero errors or a different single error, rethrows the original
        // exception unchanged.
        throw e;
    }

    private static boolean isLicenseNotGrantedInfo(IReportInfo reportInfo) {
        // Calling equals on the literal returns false for a null identifier, so null needs no
        // separate check.
        return "com.ibm.team.process.internal.licenseNotGranted".equals(reportInfo.getIdentifier()); //$NON-NLS-1$
    }
    
    /**
     * Casts to the internal implementation classes to change the value. An object of any other
     * implementation would cause a ClassCastException.
     */
    private static void setSeverity(IProcessReport report, int severity) {
        ((ProcessReport) report).setSeverity(severity);
    }

    private static void setSeverity(IReportInfo reportInfo, int severity) {
        ((ReportInfo) reportInfo).setSeverity(severity);
    }

    private static void setDescription(IReportInfo reportInfo, String description) {
        ((ReportInfo) reportInfo).setDescription(description);
    }

	/**
	 * Depth first: a report's own error infos come before those of its nested reports. A null
	 * report adds nothing.
	 */
	private static void collectErrors(IProcessReport report, List errors) {
		if (report != null) {
		
	        IReportInfo[] infos= report.getInfos();
	        for (int i= 0; i < infos.length; i++) {
	            IReportInfo info= infos[i];
	            // Only exact ERROR severity counts. Warnings and infos are left out of the count
	            // that handleExceptionForOptionalComponent checks.
	            if (info.getSeverity() == IStatus.ERROR) {
	            	errors.add(info);
	            }
	        }
	        IProcessReport[] nestedReports= report.getNestedReports();
	        for (int i= 0; i < nestedReports.length; i++) {
	            IProcessReport nestedReport= nestedReports[i];
	            collectErrors(nestedReport, errors);
	        }		
		}
	}
    
    /**
     * Returns the saved project area taken from the save response, not the working copy that was
     * edited.
     */
    private IProcessArea joinAdministrators(IProcessArea processArea, String summary, String message, IParticipantInfoCollector collector ) throws TeamRepositoryException {
        // Edits happen on a working copy, so the fetched item the caller passed in is not changed.
        IProcessArea dirtyProcessArea = (IProcessArea)processArea.getWorkingCopy();
        
        IContributorHandle loggedInUser = getAuthenticatedContributor(); 
        // With no authenticated contributor, the administrators are left as they are, but the area
        // is still saved and the info is still added.
        if (loggedInUser != null)
        {
            // The logged-in user goes first and the other administrators follow in their existing
            // order, skipping any entry with the same item id. For example, [B, U, C] with user U
            // becomes [U, B, C].
            List merged = new ArrayList();
            merged.add(loggedInUser);
            IContributorHandle[] current = dirtyProcessArea.getAdministrators();
            for (int i = 0; i < current.length; i++) 
            {
                IContributorHandle administrator = current[i];
                if (!loggedInUser.sameItemId(administrator)) 
                {
                    merged.add(administrator);
                }
            }
            
            dirtyProcessArea.setAdministrators((IContributorHandle[])merged.toArray(new IContributorHandle[merged.size()]));  
        }
        
        //Save the model
        IProcessServerService processService = (IProcessServerService)getService(IProcessServerService.class); 
        // Saving goes through the process server service, and the response carries the saved item
        // that is returned below.
        IItemsResponse response = processService.saveProcessItem(dirtyProcessArea);
        
        // Add an information into the collector
        IReportInfo info = collector.createInfo(summary, message);
        // The info is added whether or not the administrator list changed.
        collector.addInfo(info);
        
        // The first client item of the response is the saved project area.
        return (IProcessArea)response.getFirstClientItem();
    }

    private void createWorkItems(String summary, String message, IParticipantInfoCollector collector) throws TeamRepositoryException 
    {
        // When there is no workitems element, nothing is created and no info is added.
        IProcessConfigurationElement element = getElement(TAG_WORKITEMS);
        if (element != null)
        {
            IWorkItemServer workItemService = (IWorkItemServer)getService(IWorkItemServer.class);
            
            // Create the nested categories and workitems
            
            IProcessConfigurationElement[] children  = element.getChildren();
            
            // Set only when a work item is saved. Categories alone do not produce the summary
            // info.
            boolean added = false;
            for (int i = 0; i < children.length; i++) 
            {
                IProcessConfigurationElement child = children[i];
               
                if (child.getName().equals(TAG_CATEGORY))
                {
                    // A category child without a path is skipped without any error info.
                    String categoryPath = getAttribute(child, ATTR_PATH);
                    if (categoryPath != null)
                    {
                        XMLString htmlDescription = null;
                        // Categories read only htmlDescription and parse it as XML text. A plain
                        // description attribute on a category is ignored.
                        String description  = getAttribute(child, ATTR_HTML_DESCRIPTION);
                        if (description != null)
                        {
                            htmlDescription = XMLString.createFromXMLText(description);
                        }
                        // Finds or creates the category ahead of time. The handle is not needed
                        // here, so it is dropped.
                        getCategory(fProjectArea, categoryPath, htmlDescription);
                    }
                 }
                else if (child.getName().equals(TAG_WORKITEM))
                {
                    String summaryAttr = getAttribute(child, ATTR_SUMMARY);
                    // Summary is required. Without it an error is recorded and this child is
                    // skipped.
                    if (summaryAttr == null)
                    {
                        addErrorInfo(Messages.getClientString("SetupProjectParticipant.22"),NLS.bind(Messages.getClientString("SetupProjectParticipant.23"), ATTR_SUMMARY), collector); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    else
                    {
                        String description = getAttribute(child, ATTR_DESCRIPTION);
                        String htmlDescription = getAttribute(child, ATTR_HTML_DESCRIPTION);
                        // Exactly one description form is allowed. Neither one, or both, records
                        // an error and creates no work item.
                        if (description == null && htmlDescription == null)
                        {
                            addErrorInfo(Messages.getClientString("SetupProjectParticipant.24"),NLS.bind(Messages.getClientString("SetupProjectParticipant.25"), ATTR_DESCRIPTION, ATTR_HTML_DESCRIPTION), collector); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        else
                        {
                            if (description != null && htmlDescription != null)
                            {
                                addErrorInfo(Messages.getClientString("SetupProjectParticipant.26"),NLS.bind(Messages.getClientString("SetupProjectParticipant.27"), ATTR_DESCRIPTION, ATTR_HTML_DESCRIPTION), collector); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                            else
                            {
                                IWorkItemType workItemType = null;
                                String typeName = getAttribute(child, ATTR_TYPE);
                                // With no type attribute, the "task" type is tried first. If it is
                                // missing, the first type the server lists is used, and if there
                                // are none an error is recorded and the child is skipped.
                                if (typeName == null)
                                {
                                  
                                    workItemType = workItemService.findWorkItemType(fProjectArea, getTaskWorkItemType(), null);
                                
                                    if (workItemType == null)
                                    {
                                        List workItemTypes = workItemService.findWorkItemTypes(fProjectArea, null);
                                        if (!workItemTypes.isEmpty())
                                        {
                                            workItemType = (IWorkItemType)workItemTypes.get(0);
                                        }
                                    }
                                    
                                    if (workItemType == null)
                                    {
                                        addErrorInfo(Messages.getClientString("SetupProjectParticipant.22"), Messages.getClientString("SetupProjectParticipant.16"), collector); //$NON-NLS-1$ //$NON-NLS-2$
                                        continue;
                                    }
                                }
                                else
                                {
                                    // A named type must exist in the project area. Otherwise an
                                    // error naming the type is recorded and the loop moves to the
                                    // next child.
                                    workItemType = workItemService.findWorkItemType(fProjectArea, typeName, null);
                                    if (workItemType == null)
                                    {
                                        addErrorInfo(Messages.getClientString("SetupProjectParticipant.22"),NLS.bind(Messages.getClientString("SetupProjectParticipant.17"), typeName), collector); //$NON-NLS-1$ //$NON-NLS-2$
                                        continue;                                        
                                    }
                                }
                                IWorkItem workItem = workItemService.createWorkItem2(workItemType);
                                // The summary attribute is treated as plain text and wrapped in an
                                // XMLString.
                                workItem.setHTMLSummary(XMLString.createFromPlainText(summaryAttr));
                                // An HTML description is parsed as XML text. A plain description
                                // goes through the plain-text factory instead.
                                if (htmlDescription != null)
                                {
                                    workItem.setHTMLDescription(XMLString.createFromXMLText(htmlDescription));
                                }
                                else
                                {
                                    workItem.setHTMLDescription(XMLString.createFromPlainText(description));
                                }
                                // The owner is the authenticated contributor running the
                                // operation.
                                workItem.setOwner(getAuthenticatedContributor());
                                
                                ICategoryHandle category = null;
                                String categoryPath = getAttribute(child, ATTR_CATEGORY_PATH);
                                // Without categoryPath the fallback category is used. With a path,
                                // the category is found or created the same way as for category
                                // children, but without a description.
                                if (categoryPath == null)
                                {
                                    category = getCategoryWhenNotSpecified(fProjectArea);
                                }
                                else
                                {
                                    category = getCategory(fProjectArea, categoryPath, null);
                                }
                                workItem.setCategory(category);
                                // The work item is saved right away, so items created before a
                                // later failure stay saved.
                                workItemService.saveWorkItem2(workItem, null, null);
                                added = true;
                            }
                        }
                    }
                }
            }        
    
            
            if (added)
            {
                // Add an information into the collector
                IReportInfo info = collector.createInfo(summary, message);
                // One info covers the whole batch, however many work items were saved.
                collector.addInfo(info);
            }
        }
    }

    /**
     * Returns the existing category when the whole path is found. Otherwise it builds the chain
     * level by level and returns the last level.
     */
    private ICategoryHandle getCategory(IProjectArea projectArea, String namePath, XMLString htmlDescription) throws TeamRepositoryException 
    {
        IWorkItemServer workItemService = (IWorkItemServer)getService(IWorkItemServer.class);
        
        Path path = new Path(namePath);
        // For example, "Dev/UI" gives the segments [Dev, UI].
        List pathList = Arrays.asList(path.segments());
        // The lookup uses the full path. If it finds a match, the description argument is not
        // applied to it.
        ICategoryHandle handle = workItemService.findCategoryByNamePath(projectArea, pathList, null);
        if (handle != null)
        {
            return handle;
        }
        
        // The first segment becomes a top-level category. Each later segment becomes a subcategory
        // of the category saved just before it.
        ICategory parentCategory = workItemService.createCategory(projectArea, (String)pathList.get(0), null);
        // Each level is saved before its child is created, because createSubcategory is given the
        // saved parent.
        parentCategory = workItemService.saveCategory(parentCategory, null);
        
        if (pathList.size() > 1)
        {
            Iterator iter = pathList.iterator();
            // Skips the first segment, which was already created above.
            iter.next();     
            
            while (iter.hasNext())
            {
                String subCategory = (String)iter.next();
                parentCategory = workItemService.createSubcategory(parentCategory, subCategory, null);
                parentCategory = workItemService.saveCategory(parentCategory, null);
            }                 
        }
        
        // Only the newly created deepest category gets the description.
        if (parentCategory != null && htmlDescription != null)
        {
            // A saved category is edited through a working copy and then saved again.
            parentCategory = (ICategory)parentCategory.getWorkingCopy();
            parentCategory.setHTMLDescription(htmlDescription);
            parentCategory = workItemService.saveCategory(parentCategory, null);
        }
        
        return parentCategory;
    }

    private ICategoryHandle getCategoryWhenNotSpecified(IProjectArea projectArea) throws TeamRepositoryException 
    {
        IWorkItemServer workItemService = (IWorkItemServer)getService(IWorkItemServer.class);

        // Returns the first category in the order findCategories gives them.
        List categories = workItemService.findCategories(projectArea, ICategory.FULL_PROFILE, null);
        if (categories.size() > 0)
        {
            return (ICategoryHandle)categories.get(0);
        }
        
        // When the project area has no categories yet, one named after the project area is created
        // and saved.
        ICategory defaultCategory = workItemService.createCategory(projectArea, projectArea.getName(), null);
        defaultCategory = workItemService.saveCategory(defaultCategory, null);
        return defaultCategory;
    }

    /**
     * Returns null when the element is missing, a required attribute is missing, or the name fails
     * validation. In every case except a missing element, an error info is recorded first.
     */
    private ITeamArea createTeamArea(IParticipantInfoCollector collector) throws TeamRepositoryException
    {
        IProcessConfigurationElement element = getElement(TAG_TEAM_AREA);
        if (element != null)
        {
            String name = getAttribute(element, "name"); //$NON-NLS-1$
            if (name == null)
            {
                addErrorInfo(Messages.getClientString("SetupProjectParticipant.28"),NLS.bind(Messages.getClientString("SetupProjectParticipant.29"), "name"), collector); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            else
            {
                String developmentLineId = getAttribute(element, ATTR_DEVELOPMENT_LINE);
                if (developmentLineId == null)
                {
                    addErrorInfo(Messages.getClientString("SetupProjectParticipant.30"),NLS.bind(Messages.getClientString("SetupProjectParticipant.31"), ATTR_DEVELOPMENT_LINE), collector); //$NON-NLS-1$ //$NON-NLS-2$
                }
                else
                {
                    IProcessServerService service = (IProcessServerService)getService(IProcessServerService.class);      
                    IRepositoryItemService repositoryItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
                    
                    ITeamArea teamArea = (ITeamArea)ITeamArea.ITEM_TYPE.createItem();
                    // The name is checked against the process area name attribute before anything
                    // is saved, so a bad name leaves the repository unchanged.
                    IStatus status = IItemValidator.INSTANCE.validateAttribute(ITeamArea.ITEM_TYPE, ProcessPackage.eINSTANCE.getProcessArea_Name().getName(), name);
                    
                    if (!status.isOK())
                    {
                        // The non-OK status is cast to a property constraint status and turned
                        // into a message by code.
                        String msg = getErrorMessage((IPropertyConstraintErrorStatus)status, new ErrorMessages() 
                          {
                            // This anonymous subclass supplies the introduction, too-long and
                            // empty messages. Null and duplicate codes fall back to the
                            // introduction bound with the status message.
                            String getIntroductionForStatusErrorMessage() 
                            {
                                return Messages.getClientString("SetupProjectParticipant.33");//$NON-NLS-1$
                            }
                             
                            String getStringTooLongMessage(IStringSizeConstraintErrorStatus status) 
                            {
                                // The maximum size is bound as the first argument and the current
                                // byte size as the second.
                                return NLS.bind(Messages.getClientString("SetupProjectParticipant.14"),  //$NON-NLS-1$
                                                new Long(status.getMaxSize()),
                                                new Long(status.getCurrentSizeInBytes()));
                            }
                            
                            String getEmptyStringMessage(IPropertyConstraintErrorStatus status)
                            {
                                return Messages.getClientString("SetupProjectParticipant.15"); //$NON-NLS-1$
                            }                    
                        });
                        addErrorInfo(Messages.getClientString("SetupProjectParticipant.32"), msg, collector); //$NON-NLS-1$
                        // A null result makes run skip the default team area and create the stream
                        // under the project area.
                        return null;
                    }
                    
                    teamArea.setName(name);
                    teamArea.setProjectArea(fProjectArea);
                    
                    // Re-fetches the project area and takes a working copy. The hierarchy change
                    // has to be saved together with the new team area.
                    fProjectArea = (IProjectArea)repositoryItemService.fetchItem(fProjectArea, null).getWorkingCopy();
                    ITeamAreaHierarchy hierarchy = fProjectArea.getTeamAreaHierarchy();
           
                    // An unknown timeline id records an error, but the team area is still added as
                    // a root with the null line.
                    IDevelopmentLine line = getDevelopmentLine(developmentLineId);
                    if (line == null)
                    {
                        addErrorInfo(Messages.getClientString("SetupProjectParticipant.34"),NLS.bind(Messages.getClientString("SetupProjectParticipant.35"), developmentLineId), collector); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    hierarchy.addRoot(teamArea, line);
                    
                    // Both items are saved in one call. The code reads them back by position:
                    // index 0 as the project area and index 1 as the team area.
                    IItemsResponse response = service.saveProcessItems(new IProcessItem[]{fProjectArea, teamArea});
                    IItem[] items = response.getClientItems();
                    fProjectArea = (IProjectArea)items[0];
                    teamArea = (ITeamArea)items[1];
                    
                    // The info reports the team area's name as the only argument.
                    collector.addInfo(collector.createInfo(Messages.getClientString("SetupProjectParticipant.36"), NLS.bind(Messages.getClientString("SetupProjectParticipant.37"), new Object[]{name}))); //$NON-NLS-1$ //$NON-NLS-2$
                    
                    // The returned team area is the saved copy, which run stores in fTeamArea.
                    return teamArea;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Returns null when there is no stream element or when validation fails. In that case no
     * components and no workspace are created.
     */
    private IWorkspaceHandle createStream(IProcessArea processArea, IParticipantInfoCollector collector) throws TeamRepositoryException
    {
        IProcessConfigurationElement element = getElement(TAG_STREAM);
        
        if (element != null)
        {
            // The name may be null. The validator reports that, and the null message of the
            // anonymous subclass handles it.
            String name = getAttribute(element, ATTR_STREAM_NAME);
            
            // The name is checked against the workspace name property before the stream exists.
            IStatus status = IItemValidator.INSTANCE.validateAttribute(IWorkspace.ITEM_TYPE, IWorkspace.NAME_PROPERTY, name);
            if (!status.isOK())
            {
                String msg = getErrorMessage((IPropertyConstraintErrorStatus)status, new ErrorMessages() 
                {
                    String getIntroductionForStatusErrorMessage() 
                    {
                        return Messages.getClientString("SetupProjectParticipant.39");//$NON-NLS-1$
                    }
                     
                    String getStringTooLongMessage(IStringSizeConstraintErrorStatus status) 
                    {
                        return NLS.bind(Messages.getClientString("SetupProjectParticipant.12"),  //$NON-NLS-1$
                                        new Long(status.getMaxSize()),
                                        new Long(status.getCurrentSizeInBytes()));
                    }
                    
                    String getEmptyStringMessage(IPropertyConstraintErrorStatus status)
                    {
                        return Messages.getClientString("SetupProjectParticipant.13"); //$NON-NLS-1$
                    }
                    
                    String getNullMessage(IPropertyConstraintErrorStatus status)
                    {
                        return Messages.getClientString("SetupProjectParticipant.11"); //$NON-NLS-1$
                    }
                });            
                addErrorInfo(Messages.getClientString("SetupProjectParticipant.38"), msg, collector); //$NON-NLS-1$
                return null;
            }
            
            String description = getAttribute(element, ATTR_STREAM_DESCRIPTION);            
            
            // The description is validated the same way. An empty or too-long description stops
            // stream creation.
            status = IItemValidator.INSTANCE.validateAttribute(IWorkspace.ITEM_TYPE, IWorkspace.DESCRIPTION_PROPERTY, description);
            if (!status.isOK())
            {
                String msg = getErrorMessage((IPropertyConstraintErrorStatus)status, new ErrorMessages() 
                {
                    String getIntroductionForStatusErrorMessage() 
                    {
                        return Messages.getClientString("SetupProjectParticipant.41");//$NON-NLS-1$
                    }
                     
                    String getStringTooLongMessage(IStringSizeConstraintErrorStatus status) 
                    {
                        return Messages.getClientString("SetupProjectParticipant.3");//$NON-NLS-1$
                    }
                    
                    String getEmptyStringMessage(IPropertyConstraintErrorStatus status)
                    {
                        return Messages.getClientString("SetupProjectParticipant.8"); //$NON-NLS-1$
                    }
                    
                    String getNullMessage(IPropertyConstraintErrorStatus status)
                    {
                        return Messages.getClientString("SetupProjectParticipant.7"); //$NON-NLS-1$
                    }
                });            
                addErrorInfo(Messages.getClientString("SetupProjectParticipant.40"), msg, collector); //$NON-NLS-1$
                return null;
            }
            
            IScmService scmService = (IScmService)getService(IScmService.class);

            // The stream belongs to the given process area. Storing it in fStream lets the
            // component and workspace attributes read below resolve ${stream-name}.
            fStream = scmService.createStream(processArea, name, description, null, null).getWorkspace();
            

            IProcessConfigurationElement[] componentElements = element.getChildren();
            // With component children present, only those tagged component create components.
            // Children present with none of them tagged component means no component is created at
            // all.
            if (componentElements.length > 0) {
	            for (int i = 0; i < componentElements.length; i++) {
					IProcessConfigurationElement child = componentElements[i];
					if (child.getName().equals(TAG_COMPONENT)) {
						String componentName = getAttribute(child, ATTR_COMPONENT_NAME);
						createStreamComponent(scmService, componentName, processArea, fStream, collector);
					}				
	            }
            } else {
            	// if none were specified, create a component named after the process area: 
            	String componentName = NLS.bind(Messages.getClientString("SetupProjectParticipant.42"),processArea.getName()); //$NON-NLS-1$
				// With no children at all, one component is created, named from a message bound
				// with the process area name.
				createStreamComponent(scmService,componentName, processArea, fStream, collector);

            }
            

            // The info names the stream. It comes after component creation, whose failures are
            // only warnings.
            collector.addInfo(collector.createInfo(Messages.getClientString("SetupProjectParticipant.43"), NLS.bind(Messages.getClientString("SetupProjectParticipant.44"), name))); //$NON-NLS-1$ //$NON-NLS-2$
            
            // The workspace is created after the stream so it can be based on it. The stream's
            // name and description serve as its defaults.
            createWorkspace(fStream, name, description, collector);
            
            // The stream is returned whether or not the workspace step recorded an error.
            return fStream;
        }
        return null;
    }

    /**
     * Returns the stream handle on success, or null when validation fails. Failures are recorded
     * in the collector and not thrown.
     */
    private IWorkspaceHandle createWorkspace(IWorkspaceHandle streamHandle, String dfltName, String dfltDescription, IParticipantInfoCollector collector) throws TeamRepositoryException
    {
        String name = dfltName;
        String description = dfltDescription;

        IProcessConfigurationElement element = getElement(TAG_WORKSPACE);
        if (element != null)
        {
            String attr = getAttribute(element, ATTR_WORKSPACE_NAME);
            // Blank or whitespace-only attributes are ignored. For example, a name of "  " keeps
            // the stream's name.
            if (attr != null && attr.trim().length() > 0)
            {
                name = attr;
            }
            attr = getAttribute(element, ATTR_WORKSPACE_DESCRIPTION);
            if (attr != null && attr.trim().length() > 0)
            {
                description = attr;
            }
        }
        // The chosen name is validated again, since an override from the workspace element may
        // break the name constraints.
        IStatus status = IItemValidator.INSTANCE.validateAttribute(IWorkspace.ITEM_TYPE, IWorkspace.NAME_PROPERTY, name);
        if (!status.isOK())
        {
            String msg = getErrorMessage((IPropertyConstraintErrorStatus)status, new ErrorMessages() 
            {
                String getIntroductionForStatusErrorMessage() 
                {
                    return Messages.getClientString("SetupProjectParticipant.46");//$NON-NLS-1$
                }
                 
                String getStringTooLongMessage(IStringSizeConstraintErrorStatus status) 
                {
                    return NLS.bind(Messages.getClientString("SetupProjectParticipant.10"),  //$NON-NLS-1$
                                    new Long(status.getMaxSize()),
                                    new Long(status.getCurrentSizeInBytes()));
                }
                
                // Empty strings fall back to the introduction bound with the validator's message.
                String getEmptyStringMessage(IPropertyConstraintErrorStatus status)
                {
                    return createUserFriendlyStatusMessage(status);
                }
                
                String getNullMessage(IPropertyConstraintErrorStatus status)
                {
                    return Messages.getClientString("SetupProjectParticipant.9"); //$NON-NLS-1$
                }
            });            
            addErrorInfo(Messages.getClientString("SetupProjectParticipant.45"), msg, collector); //$NON-NLS-1$
            return null;
        }        
        
        // The description goes through the same validation. A failure records an error and creates
        // no workspace.
        status = IItemValidator.INSTANCE.validateAttribute(IWorkspace.ITEM_TYPE, IWorkspace.DESCRIPTION_PROPERTY, description);
        if (!status.isOK())
        {
            String msg = getErrorMessage((IPropertyConstraintErrorStatus)status, new ErrorMessages() 
            {
                String getIntroductionForStatusErrorMessage() 
                {
                    return Messages.getClientString("SetupProjectParticipant.48");//$NON-NLS-1$
                }
                 
                String getStringTooLongMessage(IStringSizeConstraintErrorStatus status) 
                {
                    return NLS.bind(Messages.getClientString("SetupProjectParticipant.2"),  //$NON-NLS-1$
                                    new Long(status.getMaxSize()),
                                    new Long(status.getCurrentSizeInBytes()));
                }
                
                String getEmptyStringMessage(IPropertyConstraintErrorStatus status)
                {
                    return createUserFriendlyStatusMessage(status);
                }
                
                String getNullMessage(IPropertyConstraintErrorStatus status)
                {
                    return Messages.getClientString("SetupProjectParticipant.6"); //$NON-NLS-1$
                }
            });
            addErrorInfo(Messages.getClientString("SetupProjectParticipant.47"), msg, collector); //$NON-NLS-1$
            return null;
        }        
        IContributorHandle contributor = getAuthenticatedContributor();
        
        IScmService scmService = (IScmService)getService(IScmService.class);
        // The workspace is created for the authenticated contributor from the stream handle, which
        // is passed in two argument positions.
        scmService.createWorkspace(contributor, name, description, streamHandle, null, streamHandle, null, null, null);

        // The info names the workspace after it has been created.
        collector.addInfo(collector.createInfo(Messages.getClientString("SetupProjectParticipant.49"), NLS.bind(Messages.getClientString("SetupProjectParticipant.50"), name))); //$NON-NLS-1$ //$NON-NLS-2$
        return streamHandle;
    }
    
    /**
     * Returns the first direct child with a matching tag, or null. Later children with the same
     * tag and deeper elements are never seen.
     */
    private IProcessConfigurationElement getElement(String name) 
    {
        IProcessConfigurationElement[] children = fConfigurationElement.getChildren();
        for (int i = 0; i < children.length; i++) 
        {
            IProcessConfigurationElement child = children[i];
            if (child.getName().equals(name))
            {
                return child;
            }
        }
        
        return null;
    }
    
    /**
     * Returns null when the attribute is absent. Otherwise placeholders are replaced in this
     * order: team area, project area, stream. A placeholder whose field is still null stays as
     * literal text.
     */
    private String getAttribute(IProcessConfigurationElement element, String attributeName)
    {
        String attribute = element.getAttribute(attributeName);
        
        if (attribute != null)
        {
            // Check for variable substitution
            if (fTeamArea != null)
            {
                // For example, "${project-area-name} Dev" in a project named Alpha becomes "Alpha
                // Dev".
                attribute = replaceVariable(attribute, VARIABLE_TEAM_AREA_NAME, fTeamArea.getName());
            }
            if (fProjectArea != null)
            {
                attribute = replaceVariable(attribute, VARIABLE_PROJECT_AREA_NAME, fProjectArea.getName());
            }
            if (fStream != null)
            {
                attribute = replaceVariable(attribute, VARIABLE_STREAM_NAME, fStream.getName());
            }
        }
        
        return attribute;
    }
    
    private String replaceVariable(String sourceString, String variable, String variableValue)
    {
        // The dollar sign and braces are escaped so the placeholder is matched literally.
        // replaceAll replaces every occurrence, not just the first.
        String pattern = new StringBuffer("\\$\\{").append(variable).append(  //$NON-NLS-1$
            "\\}").toString(); //$NON-NLS-1$
        // the value is inserted literally, '$' and '\' in names are not group references
        return sourceString.replaceAll(pattern, Matcher.quoteReplacement(variableValue));
    }
    
    /**
     * Records an error-severity info. The caller then decides whether to skip the item or return.
     */
    private void addErrorInfo(String summary, String description, IParticipantInfoCollector collector)
    {
        IReportInfo info = collector.createInfo(summary, description);
        info.setSeverity(IStatus.ERROR);
        collector.addInfo(info);
    }
    

    protected IDevelopmentLine getDevelopmentLine(String id) throws TeamRepositoryException
    {
        IRepositoryItemService repositoryItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        // Fetches every development line of the current project area completely, then compares ids
        // exactly, including case.
        IItem[] lines = repositoryItemService.fetchItems(fProjectArea.getDevelopmentLines(), IRepositoryItemService.COMPLETE);
        for (int i = 0; i < lines.length; i++) 
        {
            IDevelopmentLine line = (IDevelopmentLine)lines[i];
            if (line.getId().equals(id))
            {
                return line;                
            }
        }
    
        // Return null for default. 
        return null;
    }
    
    /**
     * The type id tried first when a workitem element gives no type.
     */
    private String getTaskWorkItemType() 
    {
        return "task"; //$NON-NLS-1$
    }
    
    /**
     * Subclasses must supply the introduction, too-long and empty messages. The null and duplicate
     * cases default to the introduction bound with the status message, and subclasses may override
     * them.
     */
    private abstract class ErrorMessages {
    	String getNullMessage(IPropertyConstraintErrorStatus status) {
            return createUserFriendlyStatusMessage(status);
        }
        
        String getDuplicateItemHandleMessage(IPropertyConstraintErrorStatus status) {
            return createUserFriendlyStatusMessage(status);
        }
        
        String getDuplicateHelperMessage(IPropertyConstraintErrorStatus status) {
            return createUserFriendlyStatusMessage(status);
        }
        
        /**
         * The introduction message is the pattern, and the validator's message is bound as its
         * only argument.
         */
        protected String createUserFriendlyStatusMessage(IPropertyConstraintErrorStatus status) {
            return NLS.bind(getIntroductionForStatusErrorMessage(), status.getMessage());
        }
        
        abstract String getStringTooLongMessage(IStringSizeConstraintErrorStatus status);
        abstract String getEmptyStringMessage(IPropertyConstraintErrorStatus status);
        abstract String getIntroductionForStatusErrorMessage();
    }
    
    /**
     * Chooses the message builder by the validator's status code. Codes not listed here get the
     * same introduction-plus-message text as the defaults.
     */
    private String getErrorMessage(IPropertyConstraintErrorStatus status, ErrorMessages messages) {
        if (status.isOK()) {
            return null;
        }

        // validator status codes
        switch (status.getCode()) {
            case -2: // null value
                return messages.getNullMessage(status);
            case -3: // string too long
                // The too-long case is cast to the size status so the builder can report the
                // maximum and current sizes.
                return messages.getStringTooLongMessage((IStringSizeConstraintErrorStatus) status);
            case -4: // empty string
               	return messages.getEmptyStringMessage(status);
            case -5: // duplicate item handle
                return messages.getDuplicateItemHandleMessage(status);
            case -6: // duplicate helper
                return messages.getDuplicateHelperMessage(status);
        }
        // Reached for any code without a case.
        return NLS.bind(messages.getIntroductionForStatusErrorMessage(), status.getMessage());
    }


	/**
	 * Creates a component and adds it to the given stream, retrying with a unique name if the name is rejected.
	 */
	private IComponent createStreamComponent(final IScmService scmService, String componentName, IProcessArea processArea,
			IWorkspace stream, IParticipantInfoCollector collector) {
		// try to create the new component, if it doesn't work, create it with a different name
		IComponent component = null;
		try {
			// The component belongs to the process area. It is added to the stream only when a
			// stream is given.
			component = scmService.createComponent(componentName, processArea, null, null);
			if(stream != null)
				scmService.addComponent(stream, component, false, IScmService.DELTA_PER_INVOCATION, null, null);
		} 
		catch (PropertyConstraintException pce) {
			// if the component couldn't be created, retry with a different name
			String newComponentName = componentName+"_"+UUID.generate().getUuidValue();//$NON-NLS-1$
			// A rejected name is retried as the name plus "_" plus a new UUID value. For example,
			// "Core" becomes "Core_" followed by that value, and the rename is reported as an
			// info.
			collector.addInfo(collector.createInfo(Messages.getClientString("SetupProjectParticipant.52"), NLS.bind(Messages.getClientString("SetupProjectParticipant.53"), componentName, newComponentName))); //$NON-NLS-1$ //$NON-NLS-2$
			// The retry calls this method again, so a name that is rejected again gets yet another
			// suffix.
			createStreamComponent(scmService, newComponentName, processArea, stream, collector);
		}
		catch (Throwable t) {
			// Any other failure becomes a warning info instead of being thrown, so stream and
			// workspace creation continue.
			IReportInfo info = collector.createInfo(Messages.getClientString(Messages.getClientString("SetupProjectParticipant.55")), NLS.bind(Messages.getClientString("SetupProjectParticipant.54"), componentName)); //$NON-NLS-1$ //$NON-NLS-2$
			info.setSeverity(IStatus.WARNING);
			collector.addInfo(info);
		}
		// Holds the component created by the first attempt, or null when that attempt threw.
		return component;
	}
    
}
