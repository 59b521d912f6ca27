package com.ibm.team.enterprise.packaging.taskdefs;

import com.ibm.team.build.ant.task.AbstractTeamBuildTask;
import com.ibm.team.enterprise.automation.common.util.PropertyParser;
import com.ibm.team.enterprise.build.client.packaging.IPackagingClient;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.LinkedList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * Ant task that finds the child work items of one or more parent work items, given either as work
 * item numbers or as UUIDs, and writes the result into one or both of two Ant properties.
 */
public class RetrieveChildrenWorkItemsTask extends AbstractTeamBuildTask {

    /*
     * ANT task definition attributes
     */
    public static final String TASK_NAME = "RetrieveChildrenWorkItemsTask"; //$NON-NLS-1$
    /**
     * Exactly one of the two parent attributes must be set; validateAttributes rejects a task with
     * neither or with both.
     */
    public static final String PARENT_WORKITEMS_ATTRIBUTE = "parentWorkItems"; //$NON-NLS-1$
    public static final String PARENT_WORKITEM_UUIDS_ATTRIBUTE = "parentWorkItemUUIDs"; //$NON-NLS-1$
    /**
     * At least one of these two output property names must be set. The UUID value is always
     * computed, and work item numbers are derived from it only when this property is requested.
     */
    public static final String OUTPUT_WORKITEMS_PROPERTY_NAME = "outputWorkItemsProperty"; //$NON-NLS-1$
    public static final String OUTPUT_WORKITEM_UUIDS_PROPERTY_NAME = "outputWorkItemUUIDsProperty"; //$NON-NLS-1$

    // ANT Task attributes
    String fParentWorkItems = null;
    String fParentWorkItemUUIDs = null;
    String fOutputWorkItemsProperty = null;
    String fOutputWorkItemUUIDsProperty = null;

    // Output properties
    String fOutputWorkItemsPropertyValue = null;
    String fOutputWorkItemUUIDsPropertyValue = null;


    /**
     * Collects the Ant Task attributes.
     * 
     * @param antAttributes
     *            - place to collect the Ant Task attributes
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void collectAntAttributes(List antAttributes) {

        // Every attribute is registered as not required, because the either/or rules cannot be
        // stated per attribute; validateAttributes enforces them instead.
        antAttributes.add(new AntAttribute(PARENT_WORKITEMS_ATTRIBUTE, fParentWorkItems, false));
        antAttributes.add(new AntAttribute(PARENT_WORKITEM_UUIDS_ATTRIBUTE, fParentWorkItemUUIDs, false));
        antAttributes.add(new AntAttribute(OUTPUT_WORKITEMS_PROPERTY_NAME, fOutputWorkItemsProperty, false));
        antAttributes.add(new AntAttribute(OUTPUT_WORKITEM_UUIDS_PROPERTY_NAME, fOutputWorkItemUUIDsProperty, false));
    }

    /**
     * Called by Ant to execute the RetrieveChildrenWorkItemsTask. Retrieves the child work items of the
     * given parent work items and sets the requested output properties.
     * 
     * @throws Exception
     *             - if the child work items cannot be retrieved or none are found
     */
    protected void doExecute() throws Exception {

        // Validate parameters input by caller
        validateAttributes();

        // Get the handles corresponding to the parent work item numbers/UUIDs
        IWorkItemHandle[] parentWorkItemHandles = getWorkItemHandles(fParentWorkItems, fParentWorkItemUUIDs);

        // Get all the child work items for the given parent work items
        IPackagingClient packagingClient = (IPackagingClient) getTeamRepository().getClientLibrary(IPackagingClient.class);
        // The children come back as one UUID string. An empty string means no children were found,
        // and that is reported as an invalid value of whichever parent attribute was given.
        fOutputWorkItemUUIDsPropertyValue = packagingClient.getChildrenWorkItems(parentWorkItemHandles);
        if (fOutputWorkItemUUIDsPropertyValue.isEmpty()) {
            // Only one parent attribute can be set at this point, so the message names the one
            // that was supplied.
            if (fParentWorkItemUUIDs != null) {
                throw new BuildException(NLS.bind(Messages.RequestPackagingBuildTask_INVALID_ATTRIBUTE_WITH_VALUE, new Object[] { TASK_NAME, PARENT_WORKITEM_UUIDS_ATTRIBUTE, fParentWorkItemUUIDs }));
            } else {
                throw new BuildException(NLS.bind(Messages.RequestPackagingBuildTask_INVALID_ATTRIBUTE_WITH_VALUE, new Object[] { TASK_NAME, PARENT_WORKITEMS_ATTRIBUTE, fParentWorkItems }));
            }
        }

        // Set Output Properties
        if (fOutputWorkItemUUIDsProperty != null) {
            // The UUID property is set first, so it is already in place even if resolving work
            // item numbers below fails.
            setOutputWorkItemUUIDsPropertyValue();
        }
        if (fOutputWorkItemsProperty != null) {
            // This needs one repository lookup per child work item to turn UUIDs into numbers.
            setOutputWorkItemsPropertyValue();
        }
    }

    /**
     * Validates the Ant Task Attributes.
     * 
     * @throws BuildException
     *             - if a given attribute is invalid
     */
    private void validateAttributes() {

        // One and only one of the following attributes should be specified by the caller
        if ((fParentWorkItems == null) && (fParentWorkItemUUIDs == null)) {
            throw new BuildException(NLS.bind(Messages.RequestPackagingBuildTask_MUST_SPECIFY_ATTRIBUTE_A_OR_B,
                                              new Object[] {TASK_NAME, PARENT_WORKITEMS_ATTRIBUTE, PARENT_WORKITEM_UUIDS_ATTRIBUTE}));
        }
        if ((fParentWorkItems != null) && (fParentWorkItemUUIDs != null)) {
            throw new BuildException(NLS.bind(Messages.RequestPackagingBuildTask_CONFLICTING_TASK_ATTRIBUTES,
                                              new Object[] {TASK_NAME, PARENT_WORKITEMS_ATTRIBUTE, PARENT_WORKITEM_UUIDS_ATTRIBUTE}));
        }

        // One of the following attributes should have a value
        if ((fOutputWorkItemsProperty == null) && (fOutputWorkItemUUIDsProperty == null)) {
            throw new BuildException(NLS.bind(Messages.RequestPackagingBuildTask_MUST_SPECIFY_ATTRIBUTE_A_OR_B,
                                              new Object[] {TASK_NAME, OUTPUT_WORKITEMS_PROPERTY_NAME, OUTPUT_WORKITEM_UUIDS_PROPERTY_NAME}));
        }

        // Numbers are syntax-checked here, before any repository call. UUID strings are only
        // checked when they are parsed in getWorkItemHandles.
        if (fParentWorkItems != null) {
            if (!PropertyParser.isValidIntList(fParentWorkItems)) {
                throw new BuildException(NLS.bind(Messages.RequestPackagingBuildTask_INVALID_ATTRIBUTE_WITH_VALUE, new Object[] { TASK_NAME, PARENT_WORKITEMS_ATTRIBUTE, fParentWorkItems }));
            }
        }
    }

    /**
     * Translates the given parentWorkItems and parentWorkItemUUIDs into work item handles.
     * 
     * @param parentWorkItems
     *            the input work item numbers
     * @param parentWorkItemUUIDs
     *            the input work item uuid
     * @return the handles corresponding the work item numbers/UUIDs
     */
    @SuppressWarnings("unchecked")
    IWorkItemHandle[] getWorkItemHandles(String parentWorkItems, String parentWorkItemUUIDs) {

        // The UUID branch would win if both inputs were given, but validateAttributes has already
        // ruled that out.
        IWorkItemHandle[] workItemHandles = null;

        // If parentWorkItemUUIDs is given parse it into a list of handles
        if (parentWorkItemUUIDs != null) {
            workItemHandles = PropertyParser.toWorkItemHandles(parentWorkItemUUIDs);
            // A null result from the parser is treated as an unparsable UUID list.
            if (workItemHandles == null) {
                throw new BuildException(NLS.bind(Messages.RequestPackagingBuildTask_INVALID_ATTRIBUTE_WITH_VALUE,
                                                  new Object[] { TASK_NAME, PARENT_WORKITEM_UUIDS_ATTRIBUTE, fParentWorkItemUUIDs }));
            }
        }

        else {
            // Convert the parentWorkItems string into a list of WI numbers
            List<Integer> parentWorkItemNumbers = PropertyParser.toWorkItemNumbers(parentWorkItems);

            // Map the given work item numbers to work item handles
            List<IWorkItemHandle> workItemHandleList = null;
            try {
                IWorkItemClient workItemClient = (IWorkItemClient) getTeamRepository().getClientLibrary(IWorkItemClient.class);
                workItemHandleList = workItemClient.findWorkItemsById(parentWorkItemNumbers, getProgressMonitor());
                workItemHandles = workItemHandleList.toArray(new IWorkItemHandle[workItemHandleList.size()]);
            } catch (TeamRepositoryException e) {
                // A repository failure is reported as an invalid parentWorkItems value, with the
                // cause attached.
                throw new BuildException(NLS.bind(Messages.RequestPackagingBuildTask_INVALID_ATTRIBUTE_WITH_VALUE, new Object[] { TASK_NAME, PARENT_WORKITEMS_ATTRIBUTE, fParentWorkItems }), e);
            }
        }
        return workItemHandles;
    }

    /**
     * Sets the value for the outputWorkItemUUIDsProperty.
     */
    @SuppressWarnings("unchecked")
    private void setOutputWorkItemUUIDsPropertyValue() {

        this.getProject().setProperty(fOutputWorkItemUUIDsProperty, fOutputWorkItemUUIDsPropertyValue);
    }

    /**
     * Sets the value for the outputWorkItemsProperty. It translates the outputWorkItemUUIDsPropertyValue into a string 
     * containing the work item numbers for the set of work items portrayed by it.
     */
    @SuppressWarnings("unchecked")
    private void setOutputWorkItemsPropertyValue() throws Exception {

        // This re-parses the string returned by getChildrenWorkItems, so that string must be in
        // the format toWorkItemHandles reads.
        IWorkItemHandle[] workItemHandles = PropertyParser.toWorkItemHandles(fOutputWorkItemUUIDsPropertyValue);
        List<Integer> workItemNumbers = new LinkedList<Integer>();
        IWorkItemClient workItemClient;
        try {
            // Errors are logged before being rethrown, so the failure appears in the Ant log as
            // well as in the exception.
            workItemClient = (IWorkItemClient) getTeamRepository().getClientLibrary(IWorkItemClient.class);
        } catch (TeamRepositoryException e) {
            log("Workitem id could not be retrieved", e, Project.MSG_ERR); //$NON-NLS-1$
            throw e;
        }
        for (IWorkItemHandle wiHandle : workItemHandles) {
            IWorkItem workItem = null;
            try {
                // Only the id is read from the resolved item, so the small profile is requested.
                workItem = (IWorkItem) workItemClient.getAuditableCommon().resolveAuditable(wiHandle, IWorkItem.SMALL_PROFILE, null);
            } catch (TeamRepositoryException e) {
                log("Workitem id could not be retrieved", e, Project.MSG_ERR); //$NON-NLS-1$
                throw e;
            }
            // One number is added per handle, in handle order. Duplicates are kept.
            workItemNumbers.add(workItem.getId());
        }
        fOutputWorkItemsPropertyValue = PropertyParser.intsToString(workItemNumbers);
        this.getProject().setProperty(fOutputWorkItemsProperty, fOutputWorkItemsPropertyValue);
    }

    /**
     * @return the fParentWorkItems
     */
    public String getParentWorkItems() {
        return fParentWorkItems;
    }

    /**
     * @param parentWorkItems
     *            the value to set
     */
    public void setParentWorkItems(String parentWorkItems) {
        fParentWorkItems = parentWorkItems;
    }

    /**
     * @return the fParentWorkItemUUIDs
     */
    public String getParentWorkItemUUIDs() {
        return fParentWorkItemUUIDs;
    }

    /**
     * @param parentWorkItemUUIDs
     *            the value to set
     */
    public void setParentWorkItemUUIDs(String parentWorkItemUUIDs) {
        fParentWorkItemUUIDs = parentWorkItemUUIDs;
    }

    /**
     * @return the fOutputWorkItemsProperty
     */
    public String getOutputWorkItemsProperty() {
        return fOutputWorkItemsProperty;
    }

    /**
     * @param outputWorkItemsProperty
     *            the value to set
     */
    public void setOutputWorkItemsProperty(String outputWorkItemsProperty) {
        fOutputWorkItemsProperty = outputWorkItemsProperty;
    }

    /**
     * @return the fOutputWorkItemUUIDsProperty
     */
    public String getOutputWorkItemUUIDsProperty() {
        return fOutputWorkItemUUIDsProperty;
    }

    /**
     * @param outputWorkItemUUIDsProperty
     *            the value to set
     */
    public void setOutputWorkItemUUIDsProperty(String outputWorkItemUUIDsProperty) {
        fOutputWorkItemUUIDsProperty = outputWorkItemUUIDsProperty;
    }
}
