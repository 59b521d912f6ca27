package com.ibm.team.workitem.service.process.internal.util;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractModel;
import com.ibm.team.process.internal.common.model.ElementBuilderDirectives;
import com.ibm.team.process.internal.common.model.ModelGenerator;
import com.ibm.team.process.internal.common.model.ModelParsingException;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataElement;
import com.ibm.team.process.internal.common.model.specification.DataElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationElement;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;
import com.ibm.team.process.internal.common.model.specification.ProjectConfigurationElement;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.Assert;

/**
 * Utility class to read and write compiled process specifications.
 * 
 * Supports:
 * 
 * - type configuration data
 * - enumeration data
 * - workflow data
 * - presentation data
 * - oslc and state group data.
 * 
 */
public class ProcessSpecificationStore {

    private final static String DEFAULT_INDENT = "\t"; //$NON-NLS-1$

    private final IProcessServerService fProcService;
    private final IContentService fContService;

    private IProcessContainer fContainer;
    /**
     * Compiled specification read from the container. Null until the first read and again after
     * each write.
     */
    private String fCache;
    /**
     * Line break found in fCache; null whenever no specification is cached.
     */
    private String fNewLine;
    /**
     * Content id of the specification last read, used as predecessor when writing.
     */
    private UUID fPredecessorUUID;
    
    /**
     * ID of the configuration data storing work item type and attribute type data.
     */
    private final static String WORKITEM_TYPES_ID = "com.ibm.team.workitem.configuration.workItemTypes"; //$NON-NLS-1$
    
    /**
     * Namespace used in the compiled process XML for the work item type configuration data.
     */
    private final static String WORKITEM_TYPES_NS = "http://com.ibm.team.workitem/workitemTypes"; //$NON-NLS-1$   
    
    /**
     * ID of the configuration data storing OSLC type binding.
     */
    private final static String WORKITEM_OSLC_CONFIGURATION_ID = "com.ibm.team.workitem.configuration"; //$NON-NLS-1$
    
    /**
     * Namespace used in the compiled process XML for the OSLC type binding configuration data.
     */
    private final static String WORKITEM_OSLC_CONFIGURATION_NS = "http://com.ibm.team.workitem/workitemConfiguration"; //$NON-NLS-1$
        
    /**
     * ID of the configuration data storing the mapping of editor IDs to work item types and categories.
     */
    private final static String WORKITEM_EDITOR_ID = "com.ibm.team.workitem.editor.configuration.workitemTypeEditorIdBinding"; //$NON-NLS-1$
    
    /**
     * Namespace used in the compiled process XML for the editor binding configuration data.
     */
    private final static String WORKITEM_EDITOR_NS = "http://com.ibm.team.workitem.editor/workitemTypeEditorIdBinding"; //$NON-NLS-1$

    /**
     * ID of the configuration data storing the mapping of workflow IDs to work item types and categories.
     */
    private final static String WORKITEM_WORKFLOW_BINDING_ID = "com.ibm.team.workitem.configuration.workflowBinding"; //$NON-NLS-1$
    
    /**
     * Namespace used in the compiled process XML for the workflow binding configuration data.
     */
    private final static String WORKITEM_WORKFLOW_BINDING_NS = "http://com.ibm.team.workitem/workflowBinding"; //$NON-NLS-1$
    
    /**
     * ID of the configuration data storing work item enumeration data.
     */
    private final static String WORKITEM_ENUMERATIONS_ID = "com.ibm.team.workitem.configuration.enumerations"; //$NON-NLS-1$
    
    /**
     * Namespace used in the compiled process XML for the enumeration configuration data.
     */
    private final static String WORKITEM_ENUMERATIONS_NS = "http://com.ibm.team.workitem/enumerations"; //$NON-NLS-1$

    /**
     * ID of the configuration data storing work item workflow data.
     */
    private final static String WORKITEM_WORKFLOW_ID = "com.ibm.team.workitem.configuration.workflow"; //$NON-NLS-1$
    
    /**
     * Namespace used in the compiled process XML for the workflow configuration data.
     */
    private final static String WORKITEM_WORKFLOW_NS = "http://com.ibm.team.workitem/workflow"; //$NON-NLS-1$
    
    /**
     * ID of the configuration data storing work item presentation data.
     */
    private final static String WORKITEM_PRESENTATION_ID = "com.ibm.team.workitem.editor.configuration.presentations"; //$NON-NLS-1$
    
    /**
     * Namespace used in the compiled process XML for the presentation configuration data.
     */
    private final static String WORKITEM_PRESENTATION_NS = "http://com.ibm.team.workitem.editor/presentations"; //$NON-NLS-1$
    
    /**
     * Constructor.
     * 
     * @param container process container holding the process specification.
     * @param procService {@link IProcessServerService} used to save the process container.
     * @param contService {@link IContentService} to be used to read and write data.
     * @throws TeamRepositoryException is any error occurs.
     */
    public ProcessSpecificationStore(IProcessContainer container, IProcessServerService procService,
                                     IContentService contService)
        throws TeamRepositoryException {
        // All three collaborators are required; a null one fails the assertion.
        Assert.isNotNull(container);
        Assert.isNotNull(procService);
        Assert.isNotNull(contService);
        this.fContainer = container;
        this.fProcService = procService;
        this.fContService = contService;
    }

    /**
     * Updates the process specification stored in the process container with the new input.
     * 
     * @param types {@link JSONObject} containing type, attribute, custom attribute, editor and workflow binding
     *            parameters.
     * @param enumerations {@link JSONObject} containing enumeration definitions.
     * @param oslc {@link JSONObject} containing OSLC to type bindings.
     * @param workflows {@link JSONObject} containing workflow definitions.
     * @param presentations {@link JSONObject} containing editor, section and tab definitions.
     * @throws TeamRepositoryException if any error occurs.
     */
    public void addWorkItemConfigData(JSONObject types, JSONObject enumerations, JSONObject oslc,
                                      JSONObject workflows, JSONObject presentations)
        throws TeamRepositoryException {

        // With no input at all, nothing is read, written or saved.
        if (types == null &&
            enumerations == null &&
            oslc == null &&
            workflows == null &&
            presentations == null) {
            return;
        }

        // All replace steps work on this one string in turn, and only the final result is stored
        // and saved. A failure in any step leaves the container's process data untouched.
        String processSpecification = readProcessSpecification(fContainer);

        if (types != null) {
            // Stays false when the specification has no types block yet, so a first write leaves
            // the final flag of the editor and workflow binding blocks as it is.
            boolean updateFinal = false;
            ConfigurationDataElement data = findProcessConfigurationData(WORKITEM_TYPES_ID, processSpecification);
            if (data != null) {
                Boolean isFinal = (Boolean) types.get("isFinal"); //$NON-NLS-1$
                if (isFinal == null) {
                    // With no isFinal in the request, the binding blocks are rewritten only if the
                    // types block is final now. replaceTypes then drops final from the types
                    // block, because only Boolean.TRUE keeps the attribute, and the binding blocks
                    // lose it along with it.
                    updateFinal = data.isFinal();
                }
                else {
                    // updateFinal is true only when the requested final flag differs from the flag
                    // the types block carries now. A request of true over a current false gives
                    // true, as does false over true; equal values give false. The flag is read
                    // before replaceTypes rewrites that block, so this comparison must stay ahead
                    // of it.
                    updateFinal = isFinal ^ data.isFinal();
                }
            }
            // Editor and workflow bindings are rebuilt from the same types array, so they are
            // always replaced together with the types.
            processSpecification = replaceTypes(types, processSpecification);
            processSpecification = replaceEditorBindings(types, processSpecification, updateFinal);
            processSpecification = replaceWorkflowBindings(types, processSpecification, updateFinal);
        }

        if (enumerations != null) {
            processSpecification = replaceEnumerations(enumerations, processSpecification);
        }

        if (oslc != null) {
            processSpecification = replaceOSLCTypeBindings(oslc, processSpecification);
        }

        if (workflows != null) {
            processSpecification = replaceWorkflows(workflows, processSpecification);
        }

        if (presentations != null) {
            processSpecification = replacePresentations(presentations, processSpecification);
        }

        IContent newContent = writeProcessSpecification(processSpecification);
        // Must use the same key that readProcessSpecification reads from.
        fContainer.getProcessData().put("com.ibm.team.internal.process.40.compiled.xml", newContent); //$NON-NLS-1$
        try {
            fProcService.saveProcessItems(new IProcessItem[] { fContainer });
        }
        catch (StaleDataException sde) {
            // A stale-data failure on save is rethrown as a TeamRepositoryException with a
            // localized message and the original exception as cause.
            throw new TeamRepositoryException(Messages.getClientString("WorkItemConfigRestService.StaleDataSavingProjectArea"), //$NON-NLS-1$
                                              sde);
        }
    }

    /**
     * Replaces the presentations in the process specification.
     * 
     * A presentation defines the layout of a work item. The work item layout is split over three levels. The first
     * level is the work item editor, followed by work item tabs and sections. Finally the JSON object will contain the
     * presentation attributes and properties for the document.
     * 
     * JSON schema:
     * 
     * <pre>
     * {
     * "editor": [
     *     {
     *       "id": "workitem.defectEditor",
     *       "childTabs": [
     *         {
     *           "title": "?(General Information)",
     *           "tabId": "generalTab",
     *           "properties": [
     *             {
     *               "value": "icons/editor/tab_general_obj.gif",
     *               "key": "icon"
     *             }
     *           ]
     *         }
     *      ]
     *    }
     *  ],
     * "section": [
     *    {
     *      "id": "descriptSection",
     *      "presentations": [
     *         {
     *           "description": "?(Describe the defect so information can easily be found later.)",
     *           "attributeId": "description",
     *           "label": "?(Description)",
     *           "kind": "combined",
     *           "id": "descriptSection_description",
     *           "properties": [
     *             {
     *               "value": "2",
     *               "key": "rows"
     *             }
     *          ]
     *        }
     *     ]
     *   }
     * ],
     * "tab": [
     *   {
     *     "id": "generalTab",
     *     "childSections": [
     *       {
     *         "sectionId": "descriptSection",
     *         "slot": "none",
     *         "title": "?(Description)",
     *         "properties": [
     *            {
     *             "value": "icons/editor/section_base_obj.gif",
     *             "key": "icon"
     *            },
     *            {
     *             "value": "true",
     *             "key": "expanded"
     *            }
     *          ]
     *        }
     *    ],
     *    "layout": "1"
     *   }
     *  ]
     * }
     * </pre>
     * 
     * @param presentationsJsonObject {@link JSONObject} with work item presentation definitions.
     * @param processSpecification {@link String} current process specification.
     * @return {@link String} with updated process specification.
     * @throws TeamRepositoryException in case anything goes wrong.
     */
    private String replacePresentations(JSONObject presentationsJsonObject, String processSpecification)
        throws TeamRepositoryException {

        // Only editor, tab and section children are removed from the presentations block; other
        // children stay. The new ones are appended after them in editor, section, tab order.
        processSpecification =
            removeSpecificationData(WORKITEM_PRESENTATION_ID, "editor", processSpecification); //$NON-NLS-1$
        processSpecification =
            removeSpecificationData(WORKITEM_PRESENTATION_ID, "tab", processSpecification); //$NON-NLS-1$
        processSpecification =
            removeSpecificationData(WORKITEM_PRESENTATION_ID, "section", processSpecification); //$NON-NLS-1$

        JSONArray editorArray = (JSONArray) presentationsJsonObject.get("editor"); //$NON-NLS-1$
        processSpecification = createPresentationEditorXMLMementos(editorArray, processSpecification);
        JSONArray sectionArray = (JSONArray) presentationsJsonObject.get("section"); //$NON-NLS-1$
        processSpecification = createPresentationSectionXMLMementos(sectionArray, processSpecification);
        JSONArray tabArray = (JSONArray) presentationsJsonObject.get("tab"); //$NON-NLS-1$
        processSpecification = createPresentationTabXMLMementos(tabArray, processSpecification);

        // The final flag is set last because it rebuilds the start tag around whatever body the
        // block holds at that moment.
        Boolean isFinal = (Boolean) presentationsJsonObject.get("isFinal"); //$NON-NLS-1$
        processSpecification =
            setSpecificationDataFinal(WORKITEM_PRESENTATION_ID, WORKITEM_PRESENTATION_NS, processSpecification,
                                      isFinal);
        return processSpecification;
    }

    /**
     * Creates a memento structure for the work item editor configurations.
     * 
     * Example memento structure:
     * 
     * <pre>
     * &lt;editor id="workitem.defectEditor"&gt; 
     *    &lt;tab tabId="generalTab" title="?(General Information)"&gt;
     *      &lt;property key="icon" value="icons/editor/tab_general_obj.gif"/&gt;
     *    &lt;/tab&gt;
     * &lt;/editor&gt;
     * </pre>
     * 
     * @param editorArray {@link JSONArray} with editor definitions.
     * @param processSpecification {@link String} current process specification.
     * @return {@link String} updated process specification.
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private String createPresentationEditorXMLMementos(JSONArray editorArray, String processSpecification)
        throws TeamRepositoryException {

        JSONArrayConversionInfo propertyArrayInfo = new JSONArrayConversionInfo();
        propertyArrayInfo.mementoName = "property";//$NON-NLS-1$
        propertyArrayInfo.attributesToExtract = new String[] { "key", "value" };//$NON-NLS-1$//$NON-NLS-2$

        JSONArrayConversionInfo tabArrayInfo = new JSONArrayConversionInfo();
        tabArrayInfo.mementoName = "tab";//$NON-NLS-1$
        tabArrayInfo.attributesToExtract = new String[] { "tabId", "title" };//$NON-NLS-1$//$NON-NLS-2$
        tabArrayInfo.hasChildArray = true;
        tabArrayInfo.childArrayName = "properties";//$NON-NLS-1$
        tabArrayInfo.childArrayConversionInfo = propertyArrayInfo;

        JSONArrayConversionInfo editorArrayInfo = new JSONArrayConversionInfo();
        editorArrayInfo.mementoName = "editor";//$NON-NLS-1$
        editorArrayInfo.attributesToExtract = new String[] { "id" };//$NON-NLS-1$
        editorArrayInfo.hasChildArray = true;
        editorArrayInfo.childArrayName = "childTabs";//$NON-NLS-1$
        editorArrayInfo.childArrayConversionInfo = tabArrayInfo;

        return convertJsonArrayOfJsonObjectsToMemento(editorArrayInfo, editorArray, processSpecification, null);
    }

    /**
     * Creates a memento structure for the work item section configurations.
     * 
     * Example memento structure:
     * 
     * <pre>
     * &lt;section id="generalSection"&gt;
     *   &lt;presentation id="generalSection_startDate" attributeId="startDate" label="?(Start Date)"/&gt;
     *   &lt;presentation id="generalSection_endDate" attributeId="endDate" label="?(End Date)"/&gt;
     * &lt;/section&gt;
     * </pre>
     * 
     * @param sectionArray {@link JSONArray} with section definitions.
     * @param processSpecification {@link String} current process specification.
     * @return {@link String} updated process specification.
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private String createPresentationSectionXMLMementos(JSONArray sectionArray, String processSpecification)
        throws TeamRepositoryException {

        JSONArrayConversionInfo propertyArrayInfo = new JSONArrayConversionInfo();
        propertyArrayInfo.mementoName = "property";//$NON-NLS-1$
        propertyArrayInfo.attributesToExtract = new String[] { "key", "value" };//$NON-NLS-1$//$NON-NLS-2$

        JSONArrayConversionInfo presentationArrayInfo = new JSONArrayConversionInfo();
        presentationArrayInfo.mementoName = "presentation";//$NON-NLS-1$
        presentationArrayInfo.attributesToExtract =
            new String[] { "id", "attributeId", "kind", "label", "description" };//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
        presentationArrayInfo.hasChildArray = true;
        presentationArrayInfo.childArrayName = "properties";//$NON-NLS-1$
        presentationArrayInfo.childArrayConversionInfo = propertyArrayInfo;

        JSONArrayConversionInfo sectionArrayInfo = new JSONArrayConversionInfo();
        sectionArrayInfo.mementoName = "section";//$NON-NLS-1$
        sectionArrayInfo.attributesToExtract = new String[] { "id" };//$NON-NLS-1$
        sectionArrayInfo.hasChildArray = true;
        sectionArrayInfo.childArrayName = "presentations";//$NON-NLS-1$
        sectionArrayInfo.childArrayConversionInfo = presentationArrayInfo;

        return convertJsonArrayOfJsonObjectsToMemento(sectionArrayInfo, sectionArray, processSpecification, null);
    }

    /**
     * Creates a memento structure for the work item tab configurations.
     * 
     * Example memento structure:
     * 
     * <pre>
     * &lt;tab id="generalTab"&gt;
     *   &lt;section sectionId="generalSection"/&gt;
     * &lt;/tab&gt;
     * </pre>
     * 
     * @param tabArray {@link JSONArray} with tab definitions.
     * @param processSpecification {@link String} current process specification.
     * @return {@link String} updated process specification.
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private String createPresentationTabXMLMementos(JSONArray tabArray, String processSpecification)
        throws TeamRepositoryException {

        JSONArrayConversionInfo propertyArrayInfo = new JSONArrayConversionInfo();
        propertyArrayInfo.mementoName = "property";//$NON-NLS-1$
        propertyArrayInfo.attributesToExtract = new String[] { "key", "value" };//$NON-NLS-1$//$NON-NLS-2$

        JSONArrayConversionInfo sectionArrayInfo = new JSONArrayConversionInfo();
        sectionArrayInfo.mementoName = "section";//$NON-NLS-1$
        sectionArrayInfo.attributesToExtract = new String[] { "sectionId", "slot", "title" };//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
        sectionArrayInfo.hasChildArray = true;
        sectionArrayInfo.childArrayName = "properties";//$NON-NLS-1$
        sectionArrayInfo.childArrayConversionInfo = propertyArrayInfo;

        JSONArrayConversionInfo tabArrayInfo = new JSONArrayConversionInfo();
        tabArrayInfo.mementoName = "tab";//$NON-NLS-1$
        tabArrayInfo.attributesToExtract = new String[] { "id", "layout" };//$NON-NLS-1$//$NON-NLS-2$
        tabArrayInfo.hasChildArray = true;
        tabArrayInfo.childArrayName = "childSections";//$NON-NLS-1$
        tabArrayInfo.childArrayConversionInfo = sectionArrayInfo;

        return convertJsonArrayOfJsonObjectsToMemento(tabArrayInfo, tabArray, processSpecification, null);
    }

    /**
     * Recursive method to create a memento structure.
     * 
     * @param arrayDetails {@link JSONArrayConversionInfo} with the details of the JSON array.
     * @param array {@link JSONArray} to process.
     * @param processSpecification {@link String} current process specification.
     * @param parentMemento {@link IMemento} the parent memento (XML element)
     * @return {@link String} with update process configuration.
     * @throws TeamRepositoryException in case anything goes wrong.
     */
    private String convertJsonArrayOfJsonObjectsToMemento(JSONArrayConversionInfo arrayDetails, JSONArray array,
                                                          String processSpecification, IMemento parentMemento)
        throws TeamRepositoryException {

        // A missing array leaves the specification unchanged. Callers pass the JSON value as
        // found, so editor, section, tab, resolutions, actions or states may each be absent.
        if (array == null) {
            return processSpecification;
        }
        int numArrayItems = array.size();
        for (int i = 0; i < numArrayItems; i++) {
            IMemento rootMemento;
            if (parentMemento == null) {
                rootMemento = XMLMemento.createWriteRoot(arrayDetails.mementoName);
            }
            else {
                rootMemento = parentMemento.createChild(arrayDetails.mementoName);
            }
            // Each array item must be a JSONObject.
            JSONObject jsonObject = (JSONObject) array.get(i);
            addJsonObjectAttrsToIMemento(jsonObject, rootMemento, arrayDetails.attributesToExtract);
            if (arrayDetails.hasChildArray) {
                JSONArray childArray = (JSONArray) jsonObject.get(arrayDetails.childArrayName);
                // For string child arrays each string becomes a child element with one attribute,
                // named by the first entry of the child's attributesToExtract. Example: actionIds
                // ["a", "b"] on a state yield <action id="a"/> and <action id="b"/>. A missing
                // child array falls through to the recursive call, which returns at once on null.
                if (arrayDetails.isChildArrayOfStrings && childArray != null) {
                    // deal with strings
                    JSONArrayConversionInfo childArrayInfo = arrayDetails.childArrayConversionInfo;
                    int numChildItems = childArray.size();
                    for (int x = 0; x < numChildItems; x++) {
                        String attribute = (String) childArray.get(x);
                        IMemento childMemento = rootMemento.createChild(childArrayInfo.mementoName);
                        childMemento.putString(childArrayInfo.attributesToExtract[0], attribute);
                    }
                }
                else {
                    convertJsonArrayOfJsonObjectsToMemento(arrayDetails.childArrayConversionInfo, childArray, null,
                                                           rootMemento);
                }
            }
            // Only top-level items are serialized and inserted. Nested calls build into the parent
            // memento, and their return value is ignored. Each top-level item becomes its own root
            // element in the presentations block whatever the caller, so a null parent only makes
            // sense for presentation data.
            if (parentMemento == null && processSpecification != null) {
                String validConfigData = asXMLString((XMLMemento) rootMemento, newLine());
                processSpecification =
                    addSpecificationData(WORKITEM_PRESENTATION_ID, WORKITEM_PRESENTATION_NS, validConfigData,
                                         processSpecification);
            }
        }
        return processSpecification;
    }

    /**
     * Replaces the workflow configuration by the new definition provided. The JSON contains the workflow definitions
     * where each definition contains workflows with their resolutions, actions and states.
     * 
     * JSON Schema:
     * 
     * <pre>
     * {
     * "workflowDefinitions": [
     *    {
     *      "id": "defectWorkflow",
     *      "workflows": [
     *        {
     *          "duplicateResolutionId": "duplicate",
     *          "startActionId": "defaultleavestateaction",
     *          "description": "defect workflow",
     *          "name": "Defect Workflow",
     *          "reopenActionId": "stat_s_4_To_stat_n_1_aopndefect",
     *          "resolveActionId": "stat_s_5_To_stat_n_1_aopndefect",
     *          "states": [...], 
     *          "actions": [...], 
     *          "resolutions": [...] 
     *        }
     *      ]
     *    }
     *  ]
     * }
     * </pre>
     * 
     * @param workflowJsonObject {@link JSONObject} with workflow definitions.
     * @param processSpecification {@link String} current process specification.
     * @return {@link String} updated process specification.
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private String replaceWorkflows(JSONObject workflowJsonObject, String processSpecification)
        throws TeamRepositoryException {

        // Only workflowDefinition children of the workflow block are removed; other children are
        // kept.
        processSpecification =
            removeSpecificationData(WORKITEM_WORKFLOW_ID, "workflowDefinition", processSpecification); //$NON-NLS-1$

        JSONArray workflowsDefinitionsArray = (JSONArray) workflowJsonObject.get("workflowDefinitions"); //$NON-NLS-1$
        if (workflowsDefinitionsArray != null) {
            int numWorkflowDefinitions = workflowsDefinitionsArray.size();
            for (int i = 0; i < numWorkflowDefinitions; i++) {
                // Each workflow definition becomes a separate root element, appended to the block
                // in array order.
                XMLMemento workflowDefinitionMemento = XMLMemento.createWriteRoot("workflowDefinition");//$NON-NLS-1$
                JSONObject workflowDefinition = (JSONObject) workflowsDefinitionsArray.get(i);
                addJsonObjectAttrsToIMemento(workflowDefinition, workflowDefinitionMemento, "id");//$NON-NLS-1$
                JSONArray workflowsArray = (JSONArray) workflowDefinition.get("workflows"); //$NON-NLS-1$
                if (workflowsArray != null) {
                    int numWorkflows = workflowsArray.size();
                    for (int j = 0; j < numWorkflows; j++) {
                        JSONObject workflow = (JSONObject) workflowsArray.get(j);
                        IMemento workflowMemento = workflowDefinitionMemento.createChild("workflow"); //$NON-NLS-1$
                        addJsonObjectAttrsToIMemento(workflow, workflowMemento, "description", "name", //$NON-NLS-1$ //$NON-NLS-2$
                                                     "reopenActionId", "resolveActionId", "startActionId", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
                                                     "duplicateResolutionId"); //$NON-NLS-1$
                        JSONArray resolutions = (JSONArray) workflow.get("resolutions"); //$NON-NLS-1$
                        createWorkflowResolutionXMLMementos(resolutions, workflowMemento);
                        JSONArray actions = (JSONArray) workflow.get("actions"); //$NON-NLS-1$
                        createWorkflowActionXMLMementos(actions, workflowMemento);
                        JSONArray states = (JSONArray) workflow.get("states"); //$NON-NLS-1$
                        createWorkflowStateXMLMementos(states, workflowMemento);
                    }
                }
                String validConfigData = asXMLString(workflowDefinitionMemento, newLine());
                processSpecification =
                    addSpecificationData(WORKITEM_WORKFLOW_ID, WORKITEM_WORKFLOW_NS, validConfigData,
                                         processSpecification);
            }
        }
        Boolean isFinal = (Boolean) workflowJsonObject.get("isFinal"); //$NON-NLS-1$
        processSpecification =
            setSpecificationDataFinal(WORKITEM_WORKFLOW_ID, WORKITEM_WORKFLOW_NS, processSpecification, isFinal);

        return processSpecification;
    }

    /**
     * Creates a memento structure for a workflow JSON array.
     * 
     * @param resolutionsArray {@link JSONArray} with resolution definitions.
     * @param parentMemento {@link IMemento} parent memento.
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private void createWorkflowResolutionXMLMementos(JSONArray resolutionsArray, IMemento parentMemento)
        throws TeamRepositoryException {
        JSONArrayConversionInfo resolutionArrayInfo = new JSONArrayConversionInfo();
        resolutionArrayInfo.mementoName = "resolution"; //$NON-NLS-1$
        resolutionArrayInfo.attributesToExtract =
            new String[] { "icon", "id", "name", "description", "group" }; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        convertJsonArrayOfJsonObjectsToMemento(resolutionArrayInfo, resolutionsArray, null, parentMemento);
    }

    /**
     * Creates a memento structure for a workflow JSON array.
     * 
     * @param resolutionsArray {@link JSONArray} with action definitions.
     * @param parentMemento {@link IMemento} parent memento.
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private void createWorkflowActionXMLMementos(JSONArray resolutionsArray, IMemento parentMemento)
        throws TeamRepositoryException {
        // Resolutions nested in an action carry only id and group, unlike the full resolution
        // entries of the workflow.
        JSONArrayConversionInfo resolutionArrayInfo = new JSONArrayConversionInfo();
        resolutionArrayInfo.mementoName = "resolution";//$NON-NLS-1$
        resolutionArrayInfo.attributesToExtract = new String[] { "id", "group" };//$NON-NLS-1$//$NON-NLS-2$
        JSONArrayConversionInfo actionArrayInfo = new JSONArrayConversionInfo();
        actionArrayInfo.mementoName = "action"; //$NON-NLS-1$
        actionArrayInfo.attributesToExtract =
            new String[] { "icon", "id", "name", "state", "description" }; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        actionArrayInfo.hasChildArray = true;
        actionArrayInfo.childArrayName = "resolutions"; //$NON-NLS-1$
        actionArrayInfo.childArrayConversionInfo = resolutionArrayInfo;
        convertJsonArrayOfJsonObjectsToMemento(actionArrayInfo, resolutionsArray, null, parentMemento);
    }

    /**
     * Creates a memento structure for a workflow JSON array.
     * 
     * @param resolutionsArray {@link JSONArray} with state definitions.
     * @param parentMemento {@link IMemento} parent memento.
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private void createWorkflowStateXMLMementos(JSONArray resolutionsArray, IMemento parentMemento)
        throws TeamRepositoryException {
        JSONArrayConversionInfo actionArrayInfo = new JSONArrayConversionInfo();
        actionArrayInfo.mementoName = "action"; //$NON-NLS-1$
        actionArrayInfo.attributesToExtract = new String[] { "id" }; //$NON-NLS-1$
        JSONArrayConversionInfo stateArrayInfo = new JSONArrayConversionInfo();
        stateArrayInfo.mementoName = "state"; //$NON-NLS-1$
        stateArrayInfo.attributesToExtract =
            new String[] { "group", "icon", "id", "name", "showResolution", "description" }; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$  //$NON-NLS-6$
        stateArrayInfo.hasChildArray = true;
        // actionIds is a plain array of action id strings, each turned into an action element with
        // an id attribute.
        stateArrayInfo.isChildArrayOfStrings = true;
        stateArrayInfo.childArrayName = "actionIds"; //$NON-NLS-1$
        stateArrayInfo.childArrayConversionInfo = actionArrayInfo;
        convertJsonArrayOfJsonObjectsToMemento(stateArrayInfo, resolutionsArray, null, parentMemento);
    }

    /**
     * Adds the given JSONObject properties as String attributes to the given IMemento.
     * 
     * @param jsonObject {@link JSONObject}
     * @param iMemento {@link IMemento}
     * @param attributeNames String ...
     */
    private void addJsonObjectAttrsToIMemento(JSONObject jsonObject, IMemento iMemento,
                                              String... attributeNames) {
        if (attributeNames == null) {
            return;
        }
        for (int i = 0; i < attributeNames.length; i++) {
            Object value = jsonObject.get(attributeNames[i]);
            // Boolean values are written as "true" or "false". Any other value is cast to String,
            // so attributes must be strings or booleans in the JSON.
            if (value instanceof Boolean) {
                Boolean boolValue = (Boolean) value;
                iMemento.putString(attributeNames[i], boolValue.toString());
            }
            else {
                iMemento.putString(attributeNames[i], (String) value);
            }
        }
    }

    /**
     * Replaces the configuration data for the work item types, custom attributes and attribute definitions in the
     * process specification.
     * 
     * @param types {@link JSONObject} with work item type definitions.
     * @param processSpecification {@link String} current process specification.
     * @return {@link String} updated process specification.
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private String replaceTypes(JSONObject types, String processSpecification)
        throws TeamRepositoryException {

        // Remove old data.
        processSpecification = removeSpecificationData(WORKITEM_TYPES_ID, "type", processSpecification); //$NON-NLS-1$
        // Old types, custom attribute groups and attribute definitions are removed, and any other
        // child of the types block stays.
        processSpecification =
            removeSpecificationData(WORKITEM_TYPES_ID, "customAttributes", processSpecification); //$NON-NLS-1$
        processSpecification =
            removeSpecificationData(WORKITEM_TYPES_ID, "attributeDefinitions", processSpecification); //$NON-NLS-1$

        // Add the new data.
        JSONArray typesArray = (JSONArray) types.get("types"); //$NON-NLS-1$
        JSONArray customAttributesArray = (JSONArray) types.get("customAttributes"); //$NON-NLS-1$
        JSONArray attrDefArray = (JSONArray) types.get("attributeDefinitions"); //$NON-NLS-1$

        // Add types
        if (typesArray != null) {
            int numTypes = typesArray.size();
            for (int i = 0; i < numTypes; i++) {
                // Each type is serialized and appended as its own element.
                XMLMemento memento = XMLMemento.createWriteRoot("type");//$NON-NLS-1$
                JSONObject type = (JSONObject) typesArray.get(i);
                String[] attrs = { "id", "name", "icon", "dimmedicon", "category" };//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                for (int j = 0; j < attrs.length; j++) {
                    memento.putString(attrs[j], (String) type.get(attrs[j]));
                }
                Object ignoreName = type.get("ignoreNameInLinkDetection"); //$NON-NLS-1$
                // ignoreNameInLinkDetection is always written, as false when the JSON omits it.
                memento.putBoolean("ignoreNameInLinkDetection", ignoreName != null ? ((Boolean) ignoreName).booleanValue() : false); //$NON-NLS-1$

                JSONArray aliases = (JSONArray) type.get("aliases");//$NON-NLS-1$
                if (aliases != null) {
                    int numAliases = aliases.size();
                    for (int k = 0; k < numAliases; k++) {
                        IMemento child = memento.createChild("alias");//$NON-NLS-1$
                        child.putString("name", (String) aliases.get(k));//$NON-NLS-1$
                    }
                }

                String validConfigData = asXMLString(memento, newLine());
                processSpecification =
                    addSpecificationData(WORKITEM_TYPES_ID, WORKITEM_TYPES_NS, validConfigData, processSpecification);
            }
        }

        // Add custom attribute groups and their custom attributes.
        if (customAttributesArray != null) {
            int numAttrs = customAttributesArray.size();
            for (int i = 0; i < numAttrs; i++) {
                XMLMemento memento = XMLMemento.createWriteRoot("customAttributes"); //$NON-NLS-1$
                JSONObject customAttr = (JSONObject) customAttributesArray.get(i);
                String[] attrs = { "category" }; //$NON-NLS-1$
                for (int j = 0; j < attrs.length; j++) {
                    memento.putString(attrs[j], (String) customAttr.get(attrs[j]));
                }

                JSONArray attributes = (JSONArray) customAttr.get("attributes"); //$NON-NLS-1$
                if (attributes != null) {
                    int numAttributs = attributes.size();
                    for (int k = 0; k < numAttributs; k++) {
                        IMemento child = memento.createChild("customAttribute"); //$NON-NLS-1$

                        JSONObject attribute = (JSONObject) attributes.get(k);
                        child.putString("id", (String) attribute.get("id")); //$NON-NLS-1$  //$NON-NLS-2$
                        child.putString("name", (String) attribute.get("name")); //$NON-NLS-1$ //$NON-NLS-2$
                        // The JSON key typeId is written as the XML attribute type.
                        child.putString("type", (String) attribute.get("typeId")); //$NON-NLS-1$  //$NON-NLS-2$

                    }
                }

                String validConfigData = asXMLString(memento, newLine());
                processSpecification =
                    addSpecificationData(WORKITEM_TYPES_ID, WORKITEM_TYPES_NS, validConfigData, processSpecification);
            }
        }

        // Add Attribute Definitions
        if (attrDefArray != null) {
            // Unlike types and custom attribute groups, all attribute definitions share one
            // attributeDefinitions element.
            XMLMemento memento = XMLMemento.createWriteRoot("attributeDefinitions"); //$NON-NLS-1$
            int len = attrDefArray.size();
            for (int i = 0; i < len; i++) {
                IMemento child = memento.createChild("attributeDefinition"); //$NON-NLS-1$
                JSONObject attrDef = (JSONObject) attrDefArray.get(i);

                child.putString("id", (String) attrDef.get("id"));  //$NON-NLS-1$//$NON-NLS-2$
                child.putString("name", (String) attrDef.get("name"));  //$NON-NLS-1$ //$NON-NLS-2$
                child.putString("type", (String) attrDef.get("typeId"));  //$NON-NLS-1$ //$NON-NLS-2$
                Boolean readOnly = (Boolean) attrDef.get("readOnly"); //$NON-NLS-1$
                // readOnly is written only when true; an absent or false value leaves the
                // attribute out.
                if (readOnly != null && readOnly) {
                    child.putString("readOnly", "true"); //$NON-NLS-1$//$NON-NLS-2$
                }

                JSONArray dependOnArray = (JSONArray) attrDef.get("dependsOn");  //$NON-NLS-1$
                if (dependOnArray != null) {
                    int len2 = dependOnArray.size();
                    for (int j = 0; j < len2; j++) {
                        IMemento grandChild = child.createChild("dependsOn"); //$NON-NLS-1$
                        grandChild.putString("id", (String) dependOnArray.get(j));  //$NON-NLS-1$
                    }
                }

                JSONArray valueSetArray = (JSONArray) attrDef.get("valueSetProvider"); //$NON-NLS-1$
                if (valueSetArray != null) {
                    int len2 = valueSetArray.size();
                    for (int j = 0; j < len2; j++) {
                        IMemento grandChild = child.createChild("valueSetProvider"); //$NON-NLS-1$
                        grandChild.putString("providerId", (String) valueSetArray.get(j));  //$NON-NLS-1$
                    }
                }

                JSONArray valueArray = (JSONArray) attrDef.get("valueProvider"); //$NON-NLS-1$
                if (valueArray != null) {
                    int len2 = valueArray.size();
                    for (int j = 0; j < len2; j++) {
                        IMemento grandChild = child.createChild("valueProvider"); //$NON-NLS-1$
                        grandChild.putString("providerId", (String) valueArray.get(j));//$NON-NLS-1$
                    }
                }

                JSONArray defaultValueArray = (JSONArray) attrDef.get("defaultValueProvider"); //$NON-NLS-1$
                if (defaultValueArray != null) {
                    int len2 = defaultValueArray.size();
                    for (int j = 0; j < len2; j++) {
                        IMemento grandChild = child.createChild("defaultValueProvider"); //$NON-NLS-1$
                        grandChild.putString("providerId", (String) defaultValueArray.get(j)); //$NON-NLS-1$
                    }
                }

                JSONArray validatorArray = (JSONArray) attrDef.get("validator"); //$NON-NLS-1$
                if (validatorArray != null) {
                    int len2 = validatorArray.size();
                    for (int j = 0; j < len2; j++) {
                        IMemento grandChild = child.createChild("validator"); //$NON-NLS-1$
                        grandChild.putString("providerId", (String) validatorArray.get(j)); //$NON-NLS-1$
                    }
                }

            }
            String validConfigData = asXMLString(memento, newLine());
            processSpecification =
                addSpecificationData(WORKITEM_TYPES_ID, WORKITEM_TYPES_NS, validConfigData, processSpecification);
        }

        Boolean isFinal = (Boolean) types.get("isFinal");  //$NON-NLS-1$
        processSpecification =
            setSpecificationDataFinal(WORKITEM_TYPES_ID, WORKITEM_TYPES_NS, processSpecification, isFinal);

        return processSpecification;
    }

    /**
     * Replaces the configuration data for the work item editor id bindings.
     * 
     * @param types {@link JSONObject} with work item type definitions.
     * @param processSpecification {@link String} current process specification.
     * @param updateFinal boolean indicating whether the final attributed of the existing configuration elements should
     *            be updated/overwritten.
     * @return {@link String} updated process specification.
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private String replaceEditorBindings(JSONObject types, String processSpecification, boolean updateFinal)
        throws TeamRepositoryException {
        // Remove existing data from specification.
        processSpecification =
            removeSpecificationData(WORKITEM_EDITOR_ID, processSpecification);
        // Add new data.
        JSONArray typesArray = (JSONArray) types.get("types"); //$NON-NLS-1$

        if (typesArray != null) {
            int numTypes = typesArray.size();
            for (int i = 0; i < numTypes; i++) {
                JSONObject type = (JSONObject) typesArray.get(i);
                JSONArray editorBindings = (JSONArray) type.get("editorBindings"); //$NON-NLS-1$
                if (editorBindings != null) {
                    int numEditors = editorBindings.size();
                    for (int k = 0; k < numEditors; k++) {
                        JSONObject editor = (JSONObject) editorBindings.get(k);
                        // One binding element per editor entry of each type; workitemType is the
                        // id of the type that lists it.
                        XMLMemento memento = XMLMemento.createWriteRoot("workitemTypeEditorIdBinding"); //$NON-NLS-1$

                        memento.putString("editorId", (String) editor.get("id")); //$NON-NLS-1$ //$NON-NLS-2$
                        String target = (String) editor.get("target"); //$NON-NLS-1$
                        // target is written only when present.
                        if (target != null) {
                            memento.putString("target", target); //$NON-NLS-1$
                        }
                        memento.putString("workitemType", (String) type.get("id")); //$NON-NLS-1$  //$NON-NLS-2$

                        String validConfigData = asXMLString(memento, newLine());
                        processSpecification =
                            addSpecificationData(WORKITEM_EDITOR_ID, WORKITEM_EDITOR_NS, validConfigData,
                                                 processSpecification);
                    }
                }
            }
        }
        // The binding block's final flag is touched only when addWorkItemConfigData decided that
        // the types request changes it.
        if (updateFinal) {
            Boolean isFinal = (Boolean) types.get("isFinal"); //$NON-NLS-1$
            processSpecification =
                setSpecificationDataFinal(WORKITEM_EDITOR_ID, WORKITEM_EDITOR_NS, processSpecification, isFinal);
        }
        return processSpecification;
    }

    /**
     * Replaces the configuration data for the work item category to workflow bindings.
     * 
     * @param types {@link JSONObject} with work item type definitions.
     * @param processSpecification {@link String} current process specification.
     * @param updateFinal boolean indicating whether the final attributed of the existing configuration elements should
     *            be updated/overwritten.
     * @return {@link String} updated process specification.
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private String replaceWorkflowBindings(JSONObject types, String processSpecification, boolean updateFinal)
        throws TeamRepositoryException {
        // Remove existing data from specification.
        processSpecification =
            removeSpecificationData(WORKITEM_WORKFLOW_BINDING_ID, processSpecification);
        // Add new data.
        JSONArray typesArray = (JSONArray) types.get("types"); //$NON-NLS-1$

        if (typesArray != null) {
            Set<String> workFlowBindings = new HashSet<String>();
            int numTypes = typesArray.size();
            for (int i = 0; i < numTypes; i++) {
                JSONObject type = (JSONObject) typesArray.get(i);
                String category = (String) type.get("category"); //$NON-NLS-1$
                // Only the first type carrying a given category produces a binding. The category
                // is marked as handled even when that type has no workflowId, so a later type of
                // the same category cannot supply one. Example: types A and B in category c, A
                // without workflowId and B with w, produce no binding for c.
                if (category != null && !workFlowBindings.contains(category)) {
                    String workflowId = (String) type.get("workflowId"); //$NON-NLS-1$
                    if (workflowId != null) {
                        XMLMemento memento = XMLMemento.createWriteRoot("workItemCategoryBinding"); //$NON-NLS-1$
                        memento.putString("workItemCategoryId", category); //$NON-NLS-1$
                        memento.putString("workflowId", workflowId); //$NON-NLS-1$
                        String validConfigData = asXMLString(memento, newLine());
                        processSpecification =
                            addSpecificationData(WORKITEM_WORKFLOW_BINDING_ID, WORKITEM_WORKFLOW_BINDING_NS,
                                                 validConfigData, processSpecification);
                    }
                    workFlowBindings.add(category);
                }
            }
        }
        if (updateFinal) {
            Boolean isFinal = (Boolean) types.get("isFinal"); //$NON-NLS-1$
            processSpecification =
                setSpecificationDataFinal(WORKITEM_WORKFLOW_BINDING_ID, WORKITEM_WORKFLOW_BINDING_NS,
                                          processSpecification, isFinal);
        }
        return processSpecification;
    }

    /**
     * Replaces the enumeration definition in the new process specification.
     * 
     * @param enumerations {@link JSONObject} description.
     * @param processSpecification {@link String} current process specification.
     * @return {@link String} updated process specification.
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private String replaceEnumerations(JSONObject enumerations, String processSpecification)
        throws TeamRepositoryException {

        // Remove old enumerations.
        processSpecification =
            removeSpecificationData(WORKITEM_ENUMERATIONS_ID, processSpecification);

        // Add new enumerations.
        JSONArray enumArray = (JSONArray) enumerations.get("enumerations");  //$NON-NLS-1$
        // Unlike the other inputs, where a missing array is skipped, the request must carry an
        // "enumerations" array here.
        int numEnum = enumArray.size();
        for (int i = 0; i < numEnum; i++) {
            JSONObject enumeration = (JSONObject) enumArray.get(i);
            // Enumerations flagged storeInDb are left out of the process XML entirely. A missing
            // or false storeInDb means the enumeration is written.
            if (enumeration.get("storeInDb") == null || !((Boolean) enumeration.get("storeInDb"))) { //$NON-NLS-1$//$NON-NLS-2$
                XMLMemento memento = XMLMemento.createWriteRoot("enumeration"); //$NON-NLS-1$
                memento.putString("attributeTypeId", (String) enumeration.get("id")); //$NON-NLS-1$  //$NON-NLS-2$
                memento.putString("name", (String) enumeration.get("displayName")); //$NON-NLS-1$ //$NON-NLS-2$
                // externalValue is written only when non-empty, for enumerations and literals
                // alike.
                String externalValue = (String) enumeration.get("externalValue"); //$NON-NLS-1$
                if (externalValue != null && externalValue.length() > 0) {
                    memento.putString("externalValue", externalValue); //$NON-NLS-1$
                }

                JSONArray literals = (JSONArray) enumeration.get("literals"); //$NON-NLS-1$
                if (literals != null) {
                    int numliterals = literals.size();
                    for (int j = 0; j < numliterals; j++) {
                        JSONObject literal = (JSONObject) literals.get(j);
                        IMemento child = memento.createChild("literal"); //$NON-NLS-1$

                        // default, null and archived are written only when their JSON flag is
                        // true. The JSON flag unassigned maps to the XML attribute null.
                        Boolean isDefault = (Boolean) literal.get("defaultValue"); //$NON-NLS-1$
                        if (isDefault != null && isDefault) {
                            child.putString("default", "true"); //$NON-NLS-1$//$NON-NLS-2$
                        }
                        child.putString("icon", (String) literal.get("icon")); //$NON-NLS-1$ //$NON-NLS-2$
                        child.putString("id", (String) literal.get("id")); //$NON-NLS-1$  //$NON-NLS-2$
                        child.putString("name", (String) literal.get("name")); //$NON-NLS-1$//$NON-NLS-2$
                        String lexternalValue = (String) literal.get("externalValue"); //$NON-NLS-1$
                        if (lexternalValue != null && lexternalValue.length() > 0) {
                            child.putString("externalValue", lexternalValue); //$NON-NLS-1$
                        }

                        Boolean isUnassigned = (Boolean) literal.get("unassigned"); //$NON-NLS-1$
                        if (isUnassigned != null && isUnassigned) {
                            child.putString("null", "true"); //$NON-NLS-1$//$NON-NLS-2$
                        }

                        Boolean isArchived = (Boolean) literal.get("archived"); //$NON-NLS-1$
                        if (isArchived != null && isArchived) {
                            child.putString("archived", "true"); //$NON-NLS-1$//$NON-NLS-2$
                        }
                    }
                }

                String validConfigData = asXMLString(memento, newLine());
                processSpecification =
                    addSpecificationData(WORKITEM_ENUMERATIONS_ID, WORKITEM_ENUMERATIONS_NS, validConfigData,
                                         processSpecification);
            }
        }

        Boolean isFinal = (Boolean) enumerations.get("isFinal");  //$NON-NLS-1$
        processSpecification =
            setSpecificationDataFinal(WORKITEM_ENUMERATIONS_ID, WORKITEM_ENUMERATIONS_NS, processSpecification,
                                      isFinal);

        return processSpecification;
    }

    /**
     * Replaces the OSLC type bindings and state defaults in the new process specification.
     * 
     * @param oslc {@link JSONObject} description.
     * @param processSpecification {@link String} current process specification.
     * @return {@link String} updated process specification.
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private String replaceOSLCTypeBindings(JSONObject oslc, String processSpecification)
        throws TeamRepositoryException {

        // The whole OSLC block is emptied, not just the two configuration elements, so all of its
        // children are replaced.
        processSpecification =
            removeSpecificationData(WORKITEM_OSLC_CONFIGURATION_ID, processSpecification); 

        JSONObject typeBindings = (JSONObject) oslc.get("typeBindings"); //$NON-NLS-1$
        // Type bindings sit under typeBindings.typeBinding and state groups under
        // stateGroups.stateGroup. A missing outer object counts as no array.
        JSONArray typeBindingArray = (typeBindings != null) ? (JSONArray) typeBindings.get("typeBinding") : null; //$NON-NLS-1$
        JSONObject stateGroups = (JSONObject) oslc.get("stateGroups"); //$NON-NLS-1$
        JSONArray stateGroupArray = (stateGroups != null) ? (JSONArray) stateGroups.get("stateGroup") : null; //$NON-NLS-1$

        if (typeBindingArray != null) {

            // All type bindings go into one configuration element, which is written even when the
            // array is empty. State groups get a second one below, and both sit in the same
            // configuration-data block.
            XMLMemento memento = XMLMemento.createWriteRoot("configuration"); //$NON-NLS-1$
            memento.putString("id", "com.ibm.team.workitem.configuration.oslc.types"); //$NON-NLS-1$//$NON-NLS-2$
            String[] oslcTypes = { "defect", "planItem", "task", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "requirementChangeRequest" }; //$NON-NLS-1$

            int numBindings = typeBindingArray.size();
            
            for (int i = 0; i < numBindings; i++) {
                JSONObject typeBinding = (JSONObject) typeBindingArray.get(i);
                String oslcTypeId = (String) typeBinding.get("oslcTypeId"); //$NON-NLS-1$
                for (int j = 0; j < oslcTypes.length; j++) {
                    // Only bindings whose oslcTypeId matches one of the four listed ids, ignoring
                    // case, are written. The id is stored with the casing it had in the request.
                    // Bindings with another id, or without workItemTypeId, are dropped.
                    if (oslcTypes[j].equalsIgnoreCase(oslcTypeId)) {
                        String workItemTypeId = (String) typeBinding.get("workItemTypeId"); //$NON-NLS-1$
                        if (workItemTypeId != null) {
                            IMemento child = memento.createChild("typeBinding"); //$NON-NLS-1$
                            child.putString("oslcTypeId", oslcTypeId); //$NON-NLS-1$
                            child.putString("workItemTypeId", workItemTypeId); //$NON-NLS-1$
                        }
                    }
                }
            }

            String validConfigData = asXMLString(memento, newLine());
            processSpecification =
                addSpecificationData(WORKITEM_OSLC_CONFIGURATION_ID, WORKITEM_OSLC_CONFIGURATION_NS, validConfigData,
                                     processSpecification);
        }

        if (stateGroupArray != null) {

            XMLMemento memento = XMLMemento.createWriteRoot("configuration"); //$NON-NLS-1$
            memento.putString("id", "com.ibm.team.workitem.configuration.stateGroups"); //$NON-NLS-1$//$NON-NLS-2$
            String[] stateGroupIds = { "com.ibm.team.rqm.stateGroup.readyForTesting.defect", //$NON-NLS-1$
            "com.ibm.team.rqm.stateGroup.readyForTesting" }; //$NON-NLS-1$

            int numState = stateGroupArray.size();
            for (int i = 0; i < numState; i++) {
                JSONObject stateGroup = (JSONObject) stateGroupArray.get(i);
                String stateGroupId = (String) stateGroup.get("id"); //$NON-NLS-1$
                for (int j = 0; j < stateGroupIds.length; j++) {
                    // Only the two listed state group ids are accepted, matched ignoring case.
                    // Every accepted group gets exactly one state child and one resolution child.
                    if (stateGroupIds[j].equalsIgnoreCase(stateGroupId)) {
                        IMemento child = memento.createChild("stateGroup"); //$NON-NLS-1$
                        child.putString("id", stateGroupId); //$NON-NLS-1$
                        IMemento stateNode = child.createChild("state"); //$NON-NLS-1$
                        stateNode.putString("id", (String) stateGroup.get("state")); //$NON-NLS-1$ //$NON-NLS-2$
                        IMemento resolutionNode = child.createChild("resolution"); //$NON-NLS-1$
                        resolutionNode.putString("id", (String) stateGroup.get("resolution")); //$NON-NLS-1$  //$NON-NLS-2$
                    }
                }
            }

            String validConfigData = asXMLString(memento, newLine());
            processSpecification =
                addSpecificationData(WORKITEM_OSLC_CONFIGURATION_ID, WORKITEM_OSLC_CONFIGURATION_NS, validConfigData,
                                     processSpecification);
        }

        Boolean isFinal = (Boolean) oslc.get("isFinal"); //$NON-NLS-1$
        processSpecification =
            setSpecificationDataFinal(WORKITEM_OSLC_CONFIGURATION_ID, WORKITEM_OSLC_CONFIGURATION_NS,
                                      processSpecification, isFinal);

        return processSpecification;
    }

    /**
     * Returns an empty string before the first read and after a write, since fNewLine is null
     * then.
     */
    private String newLine() {
        if (fNewLine == null) {
            return ""; //$NON-NLS-1$
        }
        return fNewLine;
    }

    /**
     * Returns an indent representation for the given indent represented as the number of indent levels.
     * 
     * @param indent number of indent levels.
     * @return {@link String} with indentation.
     */
    private static String indent(int indent) {
        // Always at least one tab: indent(3) gives three tabs, and indent(0) or a negative count
        // still gives one.
        String result = DEFAULT_INDENT;
        for (int idx = 1; idx < indent; idx++) {
            result += DEFAULT_INDENT;
        }
        return result;
    }

    /**
     * Adds a new configuration XML block to the process specification.
     * 
     * @param configDataId ID of the configuration block to add.
     * @param configDataNS {@link String} NS of the configuration data.
     * @param dataXML {@link String} XML with configuration data.
     * @param processSpecification {@link String} current process specification.
     * @return {@link String} updated process specification.
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private String addSpecificationData(String configDataId, String configDataNS, String dataXML,
                                        String processSpecification)
        throws TeamRepositoryException {

        // Existing xml content data is stored in elements.
        IProcessConfigurationElement[] configElems;
        int insertIdx;

        ConfigurationDataElement configData = findProcessConfigurationData(configDataId, processSpecification);

        ConfigurationEntry newEntry;
        if (configData != null) {
            configElems = configData.getElements();
            // With existing entries the new one goes after the last of them, so entries appear in
            // the order they are added.
            if (configElems.length > 0) {
                // Element is add at the end of the last element.
                ModelElement lastElem = (ModelElement) configElems[configElems.length - 1];
                insertIdx = lastElem.getEndOffset();
            }
            else {
                // Element is add at the end of the configuration-data start tag.
                insertIdx = configData.getStartTagEndOffset() + 1;
            }
            // The new entry begins with its own indentation and ends with a line break (see
            // asXMLString). It must therefore be inserted at the start of the following line, past
            // the line break that ends the previous element or the start tag.
            insertIdx = skipNewLine(processSpecification, insertIdx);
            newEntry = new ConfigurationEntry(insertIdx, insertIdx, dataXML);
        }
        else {
            // Construct XML to be added
            String content =
                newLine() + indent(3) + '<' + "configuration-data" + //$NON-NLS-1$
                    " xmlns=\"" + configDataNS + '\"' + //$NON-NLS-1$
                    " " + //$NON-NLS-1$
                    "id" + //$NON-NLS-1$
                    "=\"" + configDataId + "\">" + //$NON-NLS-1$ //$NON-NLS-2$ 
                    newLine() + //
                    dataXML +
                    newLine() + //
                    indent(3) + "</" + "configuration-data" + '>'; //$NON-NLS-1$ //$NON-NLS-2$

            // existing places to add the content.
            ConfigurationDataElement[] dataElems = getAllConfigData(processSpecification);
            if (dataElems != null && dataElems.length > 0) {
                // A new block is placed after the last existing configuration-data block.
                ConfigurationDataElement lastElem = dataElems[dataElems.length - 1];
                insertIdx = lastElem.getEndOffset();
            }
            else {
                // New 'data' or 'project-configuration' elements has to be added before adding new content.
                ProcessSpecificationModel model = createProcessSpecificationModel(processSpecification);
                ProjectConfigurationElement projectConfiguration = model.getProjectConfiguration();
                DataElement data = null;
                if (projectConfiguration == null) {
                    content =
                        newLine() + indent(1) + '<' + "project-configuration" + '>' + //$NON-NLS-1$
                            newLine() +
                            indent(2) + '<' + "data" + '>' + //$NON-NLS-1$
                            content + //
                            newLine() + //
                            indent(2) + "</" + "data" + '>' + //$NON-NLS-1$ //$NON-NLS-2$
                            newLine() +
                            indent(1) + "</" + "project-configuration" + '>';//$NON-NLS-1$ //$NON-NLS-2$
                    ProcessSpecificationElement root = model.getRoot();
                    // Goes directly after the root element's start tag.
                    insertIdx = root.getStartTagEndOffset() + 1;
                }
                else {
                    data = projectConfiguration.getData();
                    if (data != null) {
                        // A data element without configuration-data children takes the new block
                        // right after its start tag.
                        insertIdx = data.getStartTagEndOffset() + 1;
                    }
                    else {
                        content =
                            newLine() + indent(2) + '<' + "data" + '>' + //$NON-NLS-1$
                                content + //
                                newLine() + //
                                indent(2) + "</" + "data" + '>';//$NON-NLS-1$ //$NON-NLS-2$

                        insertIdx = projectConfiguration.getStartTagEndOffset() + 1;
                    }
                }
            }
            newEntry = new ConfigurationEntry(insertIdx, insertIdx, content);
        }
        return writeConfigurationEntry(newEntry, processSpecification);
    }

    /**
     * Sets or clears the final flag of the entire configuration data block.
     * 
     * @param configDataId configuration data block id.
     * @param configDataNS configuration namespace.
     * @param processSpecification current process specification.
     * @param isFinal final flag for configuration data block.
     * @return String with updated process specification.
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private String setSpecificationDataFinal(String configDataId, String configDataNS,
                                             String processSpecification, Boolean isFinal)
        throws TeamRepositoryException {

        ConfigurationDataElement configData = findProcessConfigurationData(configDataId, processSpecification);
        if (configData != null && processSpecification != null) {
            String dataXML = ""; //$NON-NLS-1$
            IProcessConfigurationElement[] configElems = configData.getElements();
            if (configElems.length > 0) {
                int startIdx = configData.getStartTagEndOffset() + 1;
                ModelElement lastElem = (ModelElement) configElems[configElems.length - 1];
                int endIdx = skipNewLine(processSpecification, lastElem.getEndOffset());
                // The kept body runs from right after the start tag to past the last element's
                // line break. It starts with the start tag's own line break and ends with one, so
                // the closing tag follows on a new line at level 3. With no elements the body is
                // empty and the closing tag follows the start tag on the same line.
                dataXML = processSpecification.substring(startIdx, endIdx);
            }

            // Only Boolean.TRUE writes final="true". Both false and null produce a start tag
            // without the attribute, so passing null clears the flag rather than keeping it.
            String finalStr = Boolean.TRUE.equals(isFinal) ? " final=\"true\"" : ""; //$NON-NLS-1$ //$NON-NLS-2$

            // The start tag is rebuilt from xmlns, the optional final and id only; no other
            // attribute of the existing tag is carried over. The text before the old start tag,
            // including its indentation, lies outside the replaced range and stays.
            String content =
                "<configuration-data" + //$NON-NLS-1$
                    " xmlns=\"" + configDataNS + '\"' + //$NON-NLS-1$
                    finalStr + " " + //$NON-NLS-1$
                    "id" + //$NON-NLS-1$
                    "=\"" + configDataId + "\">" + //$NON-NLS-1$ //$NON-NLS-2$ 
                    dataXML +
                    indent(3) + "</" + "configuration-data" + '>'; //$NON-NLS-1$ //$NON-NLS-2$
            ConfigurationEntry newEntry =
                new ConfigurationEntry(configData.getStartOffset(), configData.getEndOffset(), content);
            processSpecification = writeConfigurationEntry(newEntry, processSpecification);
        }
        return processSpecification;
    }

    /**
     * Skips a new line character if the character at offset i is a new line.
     * 
     * @param text text to be checked.
     * @param i offset in the text.
     * @return offset after the new line, or the given offset if there is no new line.
     */
    private int skipNewLine(String text, int i) {
        // Accepts either the stored line break or a bare "\n". For "\r\n" both characters are
        // skipped.
        if (text.charAt(i) == newLine().charAt(0)) {
            i += newLine().length();
        }
        else if (text.charAt(i) == '\n') {
            i++;
        }
        return i;
    }

    /**
     * Removes configuration data for the given element name in the given configuration data block.
     * 
     * @param configDataId configuration data block id.
     * @param elementName element name to be removed.
     * @param processSpecification current process specification.
     * @return String with updated process specification.
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private String removeSpecificationData(String configDataId, String elementName,
                                           String processSpecification)
        throws TeamRepositoryException {
        ConfigurationDataElement confData = findProcessConfigurationData(configDataId, processSpecification);
        if (confData != null) {
            IProcessConfigurationElement[] confElems = confData.getElements();
            if (confElems != null) {
                int numElements = confElems.length;
                // Walks backwards because every removal shortens the string. Offsets taken from
                // the single parse above stay valid only while each edit happens behind the
                // elements still to be visited. Going forwards would cut at shifted offsets after
                // the first match.
                for (int i = numElements - 1; i >= 0; i--) {
                    IProcessConfigurationElement curElem = confElems[i];
                    if (curElem.getName().equals(elementName)) {
                        ModelElement modElm = (ModelElement) curElem;
                        // The cut starts after the previous sibling, or after the start tag, and
                        // its line break. It ends after this element's own line break, so the
                        // element's indentation and trailing newline go with it. Example: in
                        // "<type/>\n\t\t\t\t<customAttributes/>\n", removing customAttributes cuts
                        // exactly "\t\t\t\t<customAttributes/>\n". Anything else between the two
                        // siblings is removed as well.
                        int startOffset =
                            skipNewLine(processSpecification,
                                        (i == 0)
                                            ? confData.getStartTagEndOffset() + 1
                                            : ((ModelElement) confElems[i - 1]).getEndOffset());
                        int endOffset = skipNewLine(processSpecification, modElm.getEndOffset());
                        ConfigurationEntry emptyEntry = new ConfigurationEntry(startOffset, endOffset, null);
                        processSpecification = writeConfigurationEntry(emptyEntry, processSpecification);
                    }
                }
            }
        }
        return processSpecification;
    }

    /**
     * Removes the content of a configuration data block from the process specification.
     * 
     * @param configDataId ID of the configuration data block to be emptied.
     * @param processSpecification current process specification.
     * 
     * @return String with updated process specification.
     * 
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private String removeSpecificationData(String configDataId, String processSpecification)
        throws TeamRepositoryException {

        ConfigurationDataElement confData = findProcessConfigurationData(configDataId, processSpecification);
        if (confData != null) {
            // Create the empty xml content to be updated in the compiles process.xml
            ConfigurationEntry emptyElement =
                new ConfigurationEntry(
                    confData.getStartTagEndOffset() + 1,
                    confData.getEndOffset(),
                    newLine() + indent(3) + "</configuration-data>"); //$NON-NLS-1$
            return writeConfigurationEntry(emptyElement, processSpecification);
        }
        return processSpecification;
    }

    /**
     * Finds the configuration data block for a given configData Id.
     * 
     * @param configDataId ID of the configuration data block.
     * @param processSpecification current process specification.
     * @return {@link ConfigurationDataElement} representing the configuration data block.
     * 
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private ConfigurationDataElement findProcessConfigurationData(String configDataId, String processSpecification)
        throws TeamRepositoryException {
        ConfigurationDataElement[] configData = getAllConfigData(processSpecification);

        // No project-configuration or data element means there are no blocks, reported as null
        // just like an unknown id.
        if (configData != null) {
            for (ConfigurationDataElement curConf : configData) {
                if (curConf.getId().equals(configDataId)) {
                    return curConf;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Reads the compiled process XML from the given process container and stores it in a cache.
     * 
     * @param container {@link IProcessContainer}
     * @return {@link String} with the current compiled process
     * @throws TeamRepositoryException if the content cannot be read.
     */
    private String readProcessSpecification(IProcessContainer container)
        throws TeamRepositoryException {
        // The specification is read once and cached until writeProcessSpecification clears the
        // cache. Later calls return the cached string without reading the container.
        if (fCache == null) {
            Map<String, IContent> procData = container.getProcessData();
            IContent procContent = procData.get("com.ibm.team.internal.process.40.compiled.xml"); //$NON-NLS-1$
            // The id of the content read here is passed to storeContent3 as the predecessor of the
            // content written back.
            fPredecessorUUID = (procContent != null) ? procContent.getContentId() : null;
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            fContService.retrieveContent(procContent, outStream);
            try {
                // Decoded as UTF-8, matching the UTF-8 encoding used when the specification is
                // written back.
                fCache = outStream.toString("UTF-8"); //$NON-NLS-1$
            }
            catch (UnsupportedEncodingException ex) {
                throw new TeamRepositoryException(ex, ex.getLocalizedMessage());
            }
            if (fNewLine == null) {
                // The line break style is taken from the stored text so that inserted XML uses the
                // same one.
                fNewLine = computeNewLine(fCache);
            }
        }
        return fCache;
    }

    /**
     * Writes the given process specification back to the process container and resets all internal data caches.
     * 
     * @param processSpecification {@link String} the new process specification.
     * @return {@link IContent} new process specification content to be stored in the process container.
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private IContent writeProcessSpecification(String processSpecification)
        throws TeamRepositoryException {
        // Clearing the caches makes the next addWorkItemConfigData call read the content again
        // from the container. By then the container holds the content stored here, and the line
        // break and predecessor id are recomputed from it.
        fCache = null;
        fNewLine = null;
        byte[] bytes;
        try {
            bytes = processSpecification.getBytes("UTF-8"); //$NON-NLS-1$
        }
        catch (UnsupportedEncodingException ex) {
            throw new TeamRepositoryException(ex, ex.getLocalizedMessage());
        }
        ByteArrayInputStream inStream = new ByteArrayInputStream(bytes);
        return fContService.storeContent3("application/xml", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, //$NON-NLS-1$ //$NON-NLS-2$
                                                          inStream, bytes.length, fPredecessorUUID,
                                                          getHashCode(inStream));
    }

    /**
     * Returns all configuration data blocks from the given process specification.
     * 
     * @param processSpecification {@link String} current process specification.
     * @return {@link ConfigurationDataElement} the represents all configuration data blocks in the process
     *         specification.
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private ConfigurationDataElement[] getAllConfigData(String processSpecification)
        throws TeamRepositoryException {
        // Each call parses the current string afresh, so offsets always match the text being
        // edited. This is why every step looks its block up again instead of keeping one from an
        // earlier edit.
        ProcessSpecificationModel model = createProcessSpecificationModel(processSpecification);
        DataElement data = null;
        ProjectConfigurationElement projectConfiguration = model.getProjectConfiguration();
        if (projectConfiguration != null) {
            data = projectConfiguration.getData();
        }
        if (data != null) {
            return data.getConfigurationData();
        }
        return null;
    }

    /**
     * Returns an initialized {@link ProcessSpecificationModel} from the given process specification.
     * 
     * @param processSpecification {@link String} current process specification.
     * @return {@link ProcessSpecificationModel} 
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private ProcessSpecificationModel createProcessSpecificationModel(String processSpecification)
        throws TeamRepositoryException {
        ProcessSpecificationModel model = new ProcessSpecificationModel() {
            @Override
            protected ModelGenerator createModelGenerator() {
                ModelGenerator generator = new ModelGenerator(this);
                // Element offsets must be computed because every edit in this class is a string
                // splice at start, start-tag-end and end offsets of parsed elements.
                generator.setDirective(ElementBuilderDirectives.COMPUTE_ELEMENT_OFFSETS, Boolean.TRUE);
                return generator;
            }
        };
        // initialize reports failure by returning the exception instead of throwing it. A parse
        // failure becomes a TeamRepositoryException with an empty message; any other failure is
        // wrapped as the cause.
        Exception ex = model.initialize(processSpecification);
        if (ex != null) {
            if (ex instanceof ModelParsingException) {
                throw new TeamRepositoryException(""); //$NON-NLS-1$
            }
            throw new TeamRepositoryException(ex);
        }
        return model;
    }

    /**
     * Returns a hash code for the given stream.
     * 
     * @param inStream {@link InputStream}
     * @return {@link HashCode} for the given stream
     * @throws TeamRepositoryException if anything goes wrong 
     */
    private HashCode getHashCode(InputStream inStream)
        throws TeamRepositoryException {
        try {
            HashCode result = HashCode.createHashCode(inStream);
            // Rewinds the stream to its start so the same bytes can be read again. Java evaluates
            // every argument before the call, so in writeProcessSpecification the hash is computed
            // and the stream reset before storeContent3 reads it.
            inStream.reset();
            return result;
        }
        catch (IOException ex) {
            throw new TeamRepositoryException(ex);
        }
    }

    /**
     * Returns the new line symbol used in the given content. The symbols are checked in the order [\r\n], [\n] and
     * [\r]; the first one found wins.
     * 
     * @param content {@link String} content to be checked.
     * @return {@link String} with the new line symbol to be used.
     */
    private String computeNewLine(String content) {
        String result = ""; //$NON-NLS-1$
        // "\r\n" is tested first because a CRLF file also contains "\n" and would otherwise be
        // taken as "\n". An empty string is returned when the text has no line break at all.
        if (content.indexOf("\r\n") > -1) { //$NON-NLS-1$
            result = "\r\n"; //$NON-NLS-1$
        }
        else if (content.indexOf("\n") > -1) { //$NON-NLS-1$
            result = "\n"; //$NON-NLS-1$
        }
        else if (content.indexOf("\r") > -1) { //$NON-NLS-1$
            result = "\r"; //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Writes and applies the given configuration entry to the given process specification and returns the updated
     * content.
     * 
     * @param entry {@link ConfigurationEntry} the new entry. Replaces the old entry in the process specification at the
     *            offset given by the configuration entry.
     * @param processSpecification {@link String} current process specification.
     * @return {@link String} updated process specification.
     * @throws TeamRepositoryException is anything goes wrong.
     */
    private String writeConfigurationEntry(ConfigurationEntry entry, String processSpecification)
        throws TeamRepositoryException {
        // Replaces the range from fStart up to fEnd. Equal start and end insert, and empty content
        // deletes.
        StringBuffer buffer = new StringBuffer(processSpecification);
        buffer.replace(entry.fStart, entry.fEnd, entry.fContent);
        return buffer.toString();
    }

    /**
     * Convenience class to keep track of the start and end offsets of a configuration block in the process
     * specification.
     */
    private static class ConfigurationEntry {
        private final int fStart;
        private final int fEnd;
        private final String fContent;

        /**
         * Constructor.
         * 
         * @param start offset of the the entry in the process specification.
         * @param end end offset of the the entry in the process specification.
         * @param content new element contents.
         */
        public ConfigurationEntry(int start, int end, String content) {
            // Offsets must not be negative.
            Assert.isTrue(start >= 0 && end >= 0);
            // A null content is stored as an empty string, which turns the entry into a plain
            // deletion.
            this.fContent = (content != null) ? content : ""; //$NON-NLS-1$
            this.fStart = start;
            this.fEnd = end;
        }
    }

    /**
     * Returns the XML serialization of the given {@link XMLMemento} using the given new line characters. The
     * serialization is idnented to match the indentation of the project configuration data given in the project
     * configuration.
     * 
     * @param memento {@link XMLMemento} to be serialized.
     * @param newline String representing the new line character to be used in the given process specification.
     * @return String XML for the given XMLMmemento.
     */
    private static String asXMLString(XMLMemento memento, String newline) {
        try {
            String xml = AbstractModel.serializeDocument(memento.getDocument());
            int i = xml.indexOf("<?xml"); //$NON-NLS-1$
            // Skips the XML declaration. The search for the next '<' starts after the five
            // characters of "<?xml", so the kept text begins at the root element, which is then
            // trimmed and indented to level 4.
            int j = xml.indexOf("<", i + 5); //$NON-NLS-1$
            if (j >= 0) {
                xml = ProcessSpecificationStore.indent(4) + xml.substring(j).trim();
            }

            // adapt platform specific new line characters.
            if (newline != null) {
                // The serializer breaks lines with the platform separator. Those breaks are turned
                // into the line break of the stored specification, so the file keeps a single
                // style.
                String platformDelimiter = System.getProperty("line.separator"); //$NON-NLS-1$
                if (platformDelimiter != null && !platformDelimiter.equals(newline)) {
                    xml = xml.replace(platformDelimiter, newline);
                }
            }
            // Indent every following line and end with a new line.
            xml = xml.replace(newline, newline + ProcessSpecificationStore.indent(4)) + newline;
            return xml;
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
        catch (TransformerException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encapsulates the information required to convert a JSONArray of JSONObjects into IMemento elements.
     */
    private class JSONArrayConversionInfo {

        public String mementoName;
        public String[] attributesToExtract;
        /**
         * When true, childArrayName names a nested array converted with childArrayConversionInfo.
         */
        public boolean hasChildArray;
        public String childArrayName;
        /**
         * When true, the nested array holds strings instead of objects, and each string fills only
         * the first attribute of childArrayConversionInfo.
         */
        public boolean isChildArrayOfStrings = false;
        public JSONArrayConversionInfo childArrayConversionInfo;

        public JSONArrayConversionInfo() {
            hasChildArray = false;
        }
    }
}
