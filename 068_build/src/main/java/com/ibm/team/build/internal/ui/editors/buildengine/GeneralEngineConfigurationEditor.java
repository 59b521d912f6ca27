/*
 * Builds and runs the general page of a build engine editor. The page has a left column with the
 * engine description, an activation checkbox, and request processing and monitoring controls. To
 * its right is a table of the build definitions the engine supports, and a properties section
 * appears below when shouldShowProperties allows it. Widget listeners write edits straight into
 * the engine working copy set by setWorkingCopy, mark the page dirty and rerun validate, which
 * posts errors and warnings to the form. The supported definitions and the definition fetch state
 * live on the owning BuildEngineEditor. preSave copies the table's definitions and the editable
 * properties into the engine, and postSave refreshes the property list from the saved engine.
 * initialize and setWorkingCopy must run before createContent, since the builders read both
 * fEditor and fBuildEngine.
 */
package com.ibm.team.build.internal.ui.editors.buildengine;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.helper.BuildEngineHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildEngineStatusRecord;
import com.ibm.team.build.internal.common.registry.BuildEngineTemplateExtension;
import com.ibm.team.build.internal.common.registry.BuildEngineTemplateExtensionManager;
import com.ibm.team.build.internal.ui.AbstractBuildItemViewerComparator;
import com.ibm.team.build.internal.ui.BuildDefinitionLabelProvider;
import com.ibm.team.build.internal.ui.BuildPropertyControl;
import com.ibm.team.build.internal.ui.BuildUIMessages;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.IBuildPropertyControlListener;
import com.ibm.team.build.internal.ui.actions.EditBuildDefinitionActionDelegate;
import com.ibm.team.build.internal.ui.dialogs.AddBuildDefinitionsDialog;
import com.ibm.team.build.internal.ui.editors.builddefinition.BuildDefinitionEditorMessages;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.ui.editors.buildengine.AbstractEngineConfigurationElementEditor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class GeneralEngineConfigurationEditor extends AbstractEngineConfigurationElementEditor {

    public static final String GENERAL_ENGINE_CONFIG_ELEMENT_ID = "com.ibm.team.build.engine.general"; //$NON-NLS-1$
	/**
	 * Id of the configuration element that decides whether the properties section shows when the
	 * engine has any configuration elements; see shouldShowProperties.
	 */
	private static final String PROPERTIES_ENGINE_CONFIG_ELEMENT_ID = "com.ibm.team.build.engine.properties"; //$NON-NLS-1$

	/**
	 * Width of the definitions table measured in average characters; with a 7 pixel average
	 * character width the table is hinted to 175 pixels.
	 */
	private static final int MINIMUM_NUMBER_CHARACTERS_IN_BUILD_DEFINITIONS = 25;

    private static final int MINIMUM_NUMBER_BUILD_DEFINITIONS = 5;

	/**
	 * Message key for the last contact status, so validateLastContactTime can add and later remove
	 * that one message without touching others.
	 */
	private static final String LAST_CONTACT_WARNING_ID = "last.contact.warning.id"; //$NON-NLS-1$

    /**
     * Owning editor; it holds the supported definitions array, the count of all definitions, the
     * fetched flag and the engine status record that this page reads and writes.
     */
    private BuildEngineEditor fEditor;

    /**
     * Working copy changed by every listener on this page; read by all the section builders, so
     * setWorkingCopy must be called before createContent.
     */
    private IBuildEngine fBuildEngine;

    private FormToolkit fToolkit;

    // UI elements
    private Composite fGeneralAndDefinitionsGroup;
    /**
     * Left half of fGeneralAndDefinitionsGroup; holds the general, activation and request
     * processing sections stacked top to bottom.
     */
    private Composite fGeneralGroup;
    private Section fGeneralSection;
    private Section fBuildDefinitionsSection;
    private Section fActivationSection;
    private Section fPropertiesSection;
    protected Text fDescriptionText;
    protected Button fEngineActiveButton;
    private Section fRequestProcessingSection;
    protected Button fMonitoringButton;
    protected Text fMonitoringThresholdText;
    protected Button fRequestProcessingButton;
    /**
     * Built during field initialization when the object is constructed, and attached to the
     * property control only once createPropertiesSection builds that control.
     */
    private IBuildPropertyControlListener fBuildPropertyListener = getPropertyListener();
    private BuildPropertyControl fBuildPropertyControl;
    protected TableViewer fBuildDefinitionsTableViewer;
    protected Button fAddBuildDefinitionsButton;
    protected Button fRemoveBuildDefinitionButton;
    /**
     * Stays false until createEditor has built every widget; validate returns false while it is
     * false, because it reads the monitoring and table widgets.
     */
    private boolean fContentCreated = false;

    public GeneralEngineConfigurationEditor(String elementId, String title) {
    	super(elementId, title);
    }

    @Override
    public void initialize(BuildEngineEditor editor) {
    	super.initialize(editor);
        // Kept so this page can read and update the definition lists, counts and status held on
        // the editor.
        this.fEditor = editor;
    }

    /**
     * Stores the toolkit for the section builders and gives the parent a form layout with 10 pixel
     * spacing between attached children.
     */
    public void createContent(Composite parent, FormToolkit toolkit) {
    	fToolkit = toolkit;
    	FormLayout layout = new FormLayout();
        layout.spacing = 10;
        parent.setLayout(layout);
        
        // When the editor is not yet refreshed, the parent keeps only its layout and no widgets
        // are built, so fContentCreated stays false and validate reports false.
        if (fEditor.isRefreshed())
            createEditor(parent);
    }
    
    private FormToolkit getToolkit() {
    	return fToolkit;
    }
    
    /**
     * Creates the sections of the editor, then validates and reflows the form.
     * 
     * @param parent
     */
    private void createEditor(Composite parent) {
        // Full-width group pinned to the top of the parent; the properties section, when shown,
        // attaches beneath it.
        fGeneralAndDefinitionsGroup = getToolkit().createComposite(parent);
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        fGeneralAndDefinitionsGroup.setLayoutData(data);
        FormLayout formLayout = new FormLayout();
        
        fGeneralAndDefinitionsGroup.setLayout(formLayout);
        // The general column spans from the left edge to the 50 percent mark, and the definitions
        // section attaches its left edge to this column's right side, taking the other half.
        fGeneralGroup = getToolkit().createComposite(fGeneralAndDefinitionsGroup, SWT.NONE);
        data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.bottom = new FormAttachment(100);
        data.right = new FormAttachment(50);
        fGeneralGroup.setLayoutData(data);
        formLayout = new FormLayout();
        fGeneralGroup.setLayout(formLayout);
        
        // Order matters here: the activation section attaches below fGeneralSection, the request
        // processing section below fActivationSection, and the definitions section to
        // fGeneralGroup, so each anchor must exist first.
        createGeneralSection(fGeneralGroup);
        createActivationSection(fGeneralGroup);
        createRequestProcessingSection(fGeneralGroup);
        createBuildDefinitionsSection(fGeneralAndDefinitionsGroup);
        
        if (shouldShowProperties()) {
        	createPropertiesSection(parent);
        }
        
        // Set only after every widget exists, so the validate call just below is the first one
        // that actually checks anything.
        fContentCreated = true;
        validate();
        getManagedForm().reflow(true);
    }

	private boolean shouldShowProperties() {
		// The section is hidden only when the engine has configuration elements and none of them
		// has the properties id; an engine with no elements at all still shows it.
		if (!fBuildEngine.getConfigurationElements().isEmpty() &&
        		fBuildEngine.getConfigurationElement(PROPERTIES_ENGINE_CONFIG_ELEMENT_ID) == null) {
        	return false;
        }
    	return true;
	}

    protected void createGeneralSection(Composite parent) {
    	FormToolkit toolkit = getToolkit();
    	fGeneralSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
        FormData data = new FormData();
        data.top = new FormAttachment(0, 5);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        fGeneralSection.setLayoutData(data);
        fGeneralSection.setText(BuildEngineEditorMessages.GENERAL_HEADER);
        // The section description comes from the engine's template, not from the engine's own
        // description, which fills the text box below.
        fGeneralSection.setDescription(getEngineDescription());
        Composite composite = toolkit.createComposite(fGeneralSection);
        composite.setLayout(new GridLayout(2, false));
        fGeneralSection.setClient(composite);
        
        Label label = fToolkit.createLabel(composite, BuildDefinitionEditorMessages.BuildDefinitionEditor_DESCRIPTION_LABEL);
        GridData gridData = new GridData();
		gridData.verticalAlignment = SWT.TOP;
		label.setLayoutData(gridData);
		fDescriptionText = fToolkit.createText(composite, fBuildEngine.getDescription(), SWT.V_SCROLL | SWT.MULTI | SWT.BORDER | SWT.WRAP);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
    	gridData.heightHint = 60;
    	gridData.widthHint = 100;
    	fDescriptionText.setLayoutData(gridData);
        // Each edit stores the trimmed text in the working copy, so leading and trailing blanks
        // never reach the engine, and marks the page dirty.
        fDescriptionText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
            	fBuildEngine.setDescription(fDescriptionText.getText().trim());
            	setDirty(true);
            }
        });
    }
    
    private String getEngineDescription() {
		// Looks up the template id stored as an engine property; when it names a registered
		// template with a non-empty description, that description is used.
		IBuildProperty templateProperty = fBuildEngine.getProperty("com.ibm.team.build.internal.engine.template.id"); //$NON-NLS-1$
		
		if (templateProperty != null) {
			String templateId = templateProperty.getValue();
			String description = getEngineTemplateDescription(templateId);
			if (description != null && description.length() > 0) {
				return description;
			}
		}
		
		// Falls back to a fixed template id's description, and to an empty string when that too is
		// missing or empty, so the section description is never null.
		String description = getEngineTemplateDescription("com.ibm.team.build.engine.jbe"); //$NON-NLS-1$
		if (description != null && description.length() > 0) {
			return description;
		}
		
		return ""; //$NON-NLS-1$
	}

	private String getEngineTemplateDescription(String templateId) {
		// Returns null when no template with this id is registered, which both callers treat the
		// same as an empty description.
		BuildEngineTemplateExtension engineTemplate = 
			BuildEngineTemplateExtensionManager.getInstance().getBuildEngineTemplate(templateId);
		if (engineTemplate != null) {
			return engineTemplate.getDescription();
		}
		return null;
	}

    private void createActivationSection(Composite parent) {
    	fActivationSection = fToolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
        FormData data = new FormData();
        // Attached 10 pixels below the general section so the two stack in the left column.
        data.top = new FormAttachment(fGeneralSection, 10);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        fActivationSection.setLayoutData(data);
        fActivationSection.setText(BuildEngineEditorMessages.ACTIVATION_HEADER);
        fActivationSection.setDescription(BuildEngineEditorMessages.ACTIVATION_DESCRIPTION);
        Composite composite = fToolkit.createComposite(fActivationSection);
        composite.setLayout(new GridLayout(1, false));
        
        fEngineActiveButton = fToolkit.createButton(composite, BuildEngineEditorMessages.ACTIVE_BUTTON, SWT.CHECK);
        fEngineActiveButton.setLayoutData(new GridData());
        // The checkbox starts from the working copy's active flag, and the request processing
        // controls read this selection for their initial enabled state.
        fEngineActiveButton.setSelection(fBuildEngine.isActive());
        fEngineActiveButton.addSelectionListener(getActiveButtonSelectionListener());
        
        fActivationSection.setClient(composite);
    }

    private void createRequestProcessingSection(Composite parent) {
        fRequestProcessingSection = fToolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
        FormData data = new FormData();
        data.top = new FormAttachment(fActivationSection, 10);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        // The bottom attachment stretches this last section down to the foot of the left column.
        data.bottom = new FormAttachment(100, -5);
        fRequestProcessingSection.setLayoutData(data);
        fRequestProcessingSection.setText(BuildEngineEditorMessages.BuildEngineEditor_REQUEST_PROCESSING_SECTION);
        fRequestProcessingSection.setDescription(BuildEngineEditorMessages.BuildEngineEditor_REQUEST_PROCESSING_SECTION_DESCRIPTION);
        Composite composite = fToolkit.createComposite(fRequestProcessingSection);
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 10;
        composite.setLayout(layout);
        
        fRequestProcessingButton = fToolkit.createButton(composite, BuildEngineEditorMessages.BuildEngineEditor_REQUEST_PROCESSING_BUTTON, SWT.CHECK);
        GridData gridData = new GridData();
        gridData.horizontalSpan = 2;
        fRequestProcessingButton.setLayoutData(gridData);
        fRequestProcessingButton.setSelection(fBuildEngine.isRequestProcessingEnabled()); 
        fRequestProcessingButton.addSelectionListener(getRequestProcessingButtonSelectionListener());
        // Enabled states cascade: request processing needs the engine active, monitoring also
        // needs request processing checked, and the threshold field also needs monitoring checked.
        fRequestProcessingButton.setEnabled(this.fEngineActiveButton.getSelection());
                
        fMonitoringButton = fToolkit.createButton(composite, BuildEngineEditorMessages.BuildEngineEditor_MONITOR_BUTTON, SWT.CHECK);
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        fMonitoringButton.setLayoutData(gridData);
        // Monitoring counts as on when the stored threshold is above zero; see isMonitoring.
        fMonitoringButton.setSelection(isMonitoring());
        fMonitoringButton.addSelectionListener(getMonitoringButtonSelectionListener());
        fMonitoringButton.setEnabled(this.fEngineActiveButton.getSelection() && this.fRequestProcessingButton.getSelection());
        
        Label label = fToolkit.createLabel(composite, BuildEngineEditorMessages.BuildEngineEditor_THRESHOLD);
        gridData = new GridData();
        gridData.horizontalIndent = 15;
        label.setLayoutData(gridData);
        // Shows empty text when no positive threshold is stored, so a zero threshold appears as a
        // blank field.
        fMonitoringThresholdText = fToolkit.createText(composite, getThresholdString());
        fMonitoringThresholdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fMonitoringThresholdText.addModifyListener(getMonitoringTextModifyListener());
        // Verify events veto typed or pasted text holding any non-digit, so the field holds only
        // digits or nothing.
        fMonitoringThresholdText.addListener (SWT.Verify, getIntegerInputListener());
        fMonitoringThresholdText.setEnabled(this.fEngineActiveButton.getSelection() && this.fRequestProcessingButton.getSelection() && this.fMonitoringButton.getSelection());
        
        fRequestProcessingSection.setClient(composite);
    }

    private String getThresholdString() {
    	// A threshold of zero or below means monitoring is off and maps to empty text; a stored 30
    	// maps to "30".
    	String threshold = ""; //$NON-NLS-1$
		if (fBuildEngine.getMonitoringThreshold() > 0) {
    		threshold = String.valueOf(fBuildEngine.getMonitoringThreshold());
    	}
		return threshold;
	}

    protected ModifyListener getMonitoringTextModifyListener() {
		return new ModifyListener() {
			public void modifyText(ModifyEvent e) {
			    // Validation runs before the engine is updated, and the threshold is stored only
			    // for a positive number, so empty text or "0" leaves the previous value in the
			    // working copy while the page still turns dirty.
			    validate();
			    if (isPositiveInteger(fMonitoringThresholdText.getText())) {
			        fBuildEngine.setMonitoringThreshold(Integer.parseInt(fMonitoringThresholdText.getText()));
			    }
				setDirty(true);
			}
		};
	}
    
    protected Listener getIntegerInputListener() {
        return new Listener() {
            public void handleEvent(Event e) {
                // For a verify event e.text is the text about to be inserted; a deletion has empty
                // text and passes, while pasting "12a" is rejected whole because of its one
                // letter.
                char[] chars = e.text.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    if (!Character.isDigit(chars[i])) {
                        e.doit = false;
                        return;
                    }
                }
            }
        };
    }

	/**
	 * A stored threshold of zero is how the engine records monitoring as off, and the monitoring
	 * listener writes 0 when the box is cleared.
	 */
	private boolean isMonitoring() {
        if (fBuildEngine.getMonitoringThreshold() > 0) {
            return true;
        }
        return false;
    }
    
	protected SelectionListener getActiveButtonSelectionListener() {
        return new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e) {
            	// Only enabled states change here, not selections, so switching the engine back to
            	// active restores the request processing and monitoring controls with their
            	// earlier ticks.
            	fBuildEngine.setActive(fEngineActiveButton.getSelection());
                fRequestProcessingButton.setEnabled(fEngineActiveButton.getSelection());
                fMonitoringButton.setEnabled(fEngineActiveButton.getSelection() && fRequestProcessingButton.getSelection());
                fMonitoringThresholdText.setEnabled(fEngineActiveButton.getSelection() && fRequestProcessingButton.getSelection() && fMonitoringButton.getSelection());
                setDirty(true);
            }
        };
    }

    protected SelectionListener getMonitoringButtonSelectionListener() {
        return new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e) {
            	// Checking the box stores the typed threshold when the field is non-empty,
            	// otherwise the engine keeps its current value; clearing it stores 0, which
            	// isMonitoring reads as off.
            	if (fMonitoringButton.getSelection()) {
            		if (fMonitoringThresholdText.getText().trim().length() > 0) {
            			fBuildEngine.setMonitoringThreshold(Integer.parseInt(fMonitoringThresholdText.getText().trim()));
            		}
            	} else {
            		fBuildEngine.setMonitoringThreshold(0);
            	}
            	
            	// The field follows only this box here; the active and request processing
            	// listeners apply the fuller enabling rule.
            	fMonitoringThresholdText.setEnabled(fMonitoringButton.getSelection());  
            	setDirty(true);
            	// Runs after the threshold change so that an empty or zero field with monitoring
            	// checked is reported as an error.
            	validate();
            }
        };
    }
	
    protected SelectionListener getRequestProcessingButtonSelectionListener() {
        return new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e) {
                fBuildEngine.setRequestProcessingEnabled(fRequestProcessingButton.getSelection());
                // Monitoring is forced to match request processing, then the monitoring listener
                // is run directly with a null event to store the threshold or 0; that listener
                // reads only widgets, never its event.
                fMonitoringButton.setSelection(fRequestProcessingButton.getSelection());
                getMonitoringButtonSelectionListener().widgetSelected(null);
                // Enabling follows request processing alone; this listener only fires while its
                // checkbox is enabled, which already requires the engine to be active.
                fMonitoringButton.setEnabled(fRequestProcessingButton.getSelection());
                fMonitoringThresholdText.setEnabled(fRequestProcessingButton.getSelection());
                setDirty(true);
                validate();
            }
        };
    }
    
    private void createPropertiesSection(Composite parent) {
    	fPropertiesSection = fToolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
        FormData data = new FormData();
        // Sits 10 pixels below the general and definitions group and stretches to the bottom of
        // the parent.
        data.top = new FormAttachment(fGeneralAndDefinitionsGroup, 10);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100, -5);
        data.bottom = new FormAttachment(100, -5);
        fPropertiesSection.setLayoutData(data);
        fPropertiesSection.setText(BuildEngineEditorMessages.BuildEngineEditor_PROPERTIES_SECTION);
		fPropertiesSection.setDescription(BuildEngineEditorMessages.BuildEngineEditor_PROPERTIES_DESCRIPTION);
        Composite composite = fToolkit.createComposite(fPropertiesSection);
        composite.setLayout(new GridLayout(1, false));
        // The control edits the separate list built by copyProperties, not the engine's list;
        // applyPropertyChanges moves the editable entries back into the engine at save time.
        fBuildPropertyControl = createBuildPropertyControl(composite, copyProperties(fBuildEngine.getProperties()));
        // Width hint of 200 pixels; the control grabs extra horizontal space but not vertical
        // space.
        GridDataFactory.fillDefaults().grab(true, false).hint(200, -1).applyTo(fBuildPropertyControl.getComposite());
        fBuildPropertyControl.addListener(fBuildPropertyListener);
        fPropertiesSection.setClient(composite);
        
    }
    
    protected BuildPropertyControl createBuildPropertyControl(Composite parent, List<IBuildProperty> buildProperties) {
        // The last argument tells the control whether this engine supports the hidden property
        // flag.
        BuildPropertyControl buildPropertyControl =  new BuildPropertyControl(parent, fToolkit, buildProperties, 
        		getTeamRepository(), true, BuildPropertyControl.LayoutSize.FULL, BuildEngineHelper.supportsHiddenProperty(fBuildEngine));
        // Registering with the editor site lets global actions and the context menu act on the
        // property list while it has focus.
        buildPropertyControl.replaceGlobalActionsOnFocus(getEditorSite());
        buildPropertyControl.createAndRegisterDefaultContextMenu(getEditorSite());
        return buildPropertyControl;
    }

    private List copyProperties(List<IBuildProperty> properties) {
    	// Fills a fresh list with the result of copyProperty for each entry, so adding or removing
    	// entries in the control leaves the engine's own list untouched.
    	List<IBuildProperty> propertyCopies = new LinkedList<IBuildProperty>();
        for (IBuildProperty buildProperty : properties) {
        	propertyCopies.add(buildProperty.copyProperty());
		}
        return propertyCopies;
    }

    protected void createBuildDefinitionsSection(Composite parent) {
    	FormToolkit toolkit = getToolkit();
    	fBuildDefinitionsSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
        FormData data = new FormData();
        data.top = new FormAttachment(0, 5);
        // Attaches to the right edge of fGeneralGroup, so that group must already exist in the
        // same parent.
        data.left = new FormAttachment(fGeneralGroup, 5);
        data.right = new FormAttachment(100, -5);
        data.bottom = new FormAttachment(100, -5);
        fBuildDefinitionsSection.setLayoutData(data);
        fBuildDefinitionsSection.setText(BuildEngineEditorMessages.BUILD_DEFINITIONS_HEADER);
        fBuildDefinitionsSection.setDescription(BuildEngineEditorMessages.BUILD_DEFINITIONS_DESCRIPTION);
        Composite composite = toolkit.createComposite(fBuildDefinitionsSection);
        // The toolkit's border style is set before the table is created so that the table is drawn
        // with a border.
        toolkit.setBorderStyle(SWT.BORDER);
        composite.setLayout(new GridLayout(2, false));
        Table table = toolkit.createTable(composite, SWT.MULTI
                | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        // Height is hinted at five table rows and width at
        // MINIMUM_NUMBER_CHARACTERS_IN_BUILD_DEFINITIONS average characters, giving the list a
        // minimum visible area.
        gridData.heightHint = table.getItemHeight() * 5;
        int width = getAverageCharacterWidth(table);
        gridData.widthHint = width * MINIMUM_NUMBER_CHARACTERS_IN_BUILD_DEFINITIONS;
        table.setLayoutData(gridData);
        fBuildDefinitionsTableViewer = new TableViewer(table);
        fBuildDefinitionsTableViewer.setComparator(getComparator());
        fBuildDefinitionsTableViewer
                .setContentProvider(new ArrayContentProvider());
        fBuildDefinitionsTableViewer.setLabelProvider(getLabelProvider());
        fBuildDefinitionsTableViewer
                .setInput(getSupportedBuildDefinitions());
        fBuildDefinitionsTableViewer.addOpenListener(getOpenListener());
        createButtonBar(composite);
        fBuildDefinitionsSection.setClient(composite);
    }

    private BuildDefinitionLabelProvider getLabelProvider() {
        return new BuildDefinitionLabelProvider() {
            @Override
            public void updateLabel(ViewerLabel label, Object element) {
                // After the default label, the array from getBuildDefinitionLabelObjects decides
                // the text: when both slots are null the element itself is the definition id, and
                // when the first slot is set it holds the id. Either way the text is built from
                // the id and the project area found for it.
                super.updateLabel(label, element);
                Object[] definitionObjects = getBuildDefinitionLabelObjects(element);
                if (definitionObjects[0] == null
                        && definitionObjects[1] == null) {
                    // The label has not been set and this is an orphan id.
                    String definitionId = (String) element;
                    String projectAreaName = getProjectAreaNameFromId(definitionId);
                    label.setText(formatText(definitionId, projectAreaName));
                } else if (definitionObjects[0] != null) {
                    // The label has been set.  Check to see if we know the project
                    // area.
                    String definitionId = (String) definitionObjects[0];
                    String projectAreaName = getProjectAreaNameFromId(definitionId);
                    label.setText(formatText(definitionId, projectAreaName));
                }
            }
        };
    };

	/**
	 * Status record held by the editor; a null record makes validateLastContactTime do nothing.
	 */
	protected IBuildEngineStatusRecord getBuildEngineStatusRecord() {
		return fEditor.getBuildEngineStatusRecord();
	}
    
    protected Collection<IBuildDefinition> getBuildDefinitions() {
        return fEditor.getBuildDefinitions();
    }
    
    /**
     * Editor-owned array that backs the table; the add and remove paths replace it with a new
     * array through setSupportedBuildDefinitions.
     */
    protected IBuildDefinition[] getSupportedBuildDefinitions() {
        return fEditor.getSupportedBuildDefinitions();
    }
    
    protected void setSupportedBuildDefinitions(IBuildDefinition[] supportedBuildDefinitions) {
    	fEditor.setSupportedBuildDefinitions(supportedBuildDefinitions);
    }
    
    protected Map<IBuildDefinition, String> getBuildDefinitionToProjectAreaName() {
        return fEditor.getBuildDefinitionToProjectAreaName();
    }
    
    private String getProjectAreaNameFromId(String definitionId) {
		// Linear search of the supported definitions for a matching id, then a map lookup; returns
		// null when no supported definition has the id or the map has no entry for it.
		Map<IBuildDefinition, String> map = getBuildDefinitionToProjectAreaName();
        for (IBuildDefinition definition : getSupportedBuildDefinitions()) {
            if (definition.getId().equals(definitionId)) {
                return map.get(definition);
            }
        }
        
        return null;
}

    protected String getProjectAreaName() {
        return fEditor.getProjectAreaName();
    }

    private String formatText(String definitionId, String projectAreaName) {
        // Definitions in the editor's own project area show the bare id; others show the id with
        // their area name through EXTENDED_LABEL, and an unknown area shows the id with the
        // unknown-area text. A null id yields null.
        if (definitionId != null) {
            if (projectAreaName != null) {
                if (projectAreaName.equals(getProjectAreaName())) {
                	return definitionId;
                } else {
                    return NLS.bind(BuildUIMessages.EXTENDED_LABEL,
                            definitionId, projectAreaName);
                }
            }
            return NLS.bind(BuildUIMessages.EXTENDED_LABEL, definitionId,
            BuildUIMessages.UNKNOWN_PROJECT_AREA);
        }
        return null;
    }
    
    protected IOpenListener getOpenListener() {
        return new IOpenListener() {
            public void open(OpenEvent event) {
                // Opens a definition editor only when exactly one definition is selected; a
                // multiple selection does nothing.
                IStructuredSelection selection = (IStructuredSelection) fBuildDefinitionsTableViewer.getSelection();
                if (selection.size() == 1) {
                    IBuildDefinition definition = (IBuildDefinition) selection
                            .getFirstElement();
                    if (definition != null) {
                        EditBuildDefinitionActionDelegate.run(definition,
                                getSite().getPage());
                    }
                }
            }
        };
    }

    private int getAverageCharacterWidth(Composite composite) {
        GC gc = null;
        int width;
        try {
        	// Measures the table's font for the average character width, which is used to size the
        	// table in characters.
        	gc = new GC(composite);
        	width = gc.getFontMetrics().getAverageCharWidth();
        } catch (Exception exception) {
        	// Falls back to 20 pixels if measuring fails; the finally block still disposes any GC
        	// that was created before this return.
        	width = 20;
			return width;
        }
        finally {
            // A GC holds a native resource, so it is disposed on every path out of the method.
            if (gc != null) {
                gc.dispose();
            }
            
        }
        return width;
    }

    protected ViewerComparator getComparator() {
        return new AbstractBuildItemViewerComparator() {
            @Override
            protected String getProject(Object element) {
                // Supplies the comparator with each definition's project area name from the
                // editor's map, and with the editor's own area as the top project.
                return (String) getBuildDefinitionToProjectAreaName().get(element);
            }

            @Override
            protected String getTopProject() {
                return getProjectAreaName();
            }
        };
    }

    private void createButtonBar(Composite parent) {
    	FormToolkit toolkit = getToolkit();
        Composite buttonBar = toolkit.createComposite(parent);
        // The bar sits to the right of the table in the two-column grid and fills its height.
        buttonBar.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
        buttonBar.setLayout(new GridLayout(1, false));
        
        fAddBuildDefinitionsButton = toolkit.createButton(buttonBar, BuildEngineEditorMessages.BUILD_DEFINITIONS_ADD_DEFINITIONS_LABEL, SWT.PUSH);
        fAddBuildDefinitionsButton.addSelectionListener(getAddBuildDefinitionsListener());
        
        fRemoveBuildDefinitionButton = toolkit.createButton(buttonBar, BuildEngineEditorMessages.BUILD_DEFINITIONS_REMOVE_DEFINITION_LABEL, SWT.PUSH);
        fRemoveBuildDefinitionButton.addSelectionListener(getRemoveBuildDefinitionListener());
        
        // Both buttons get a width hint from BuildUIHelper and align to the end of the bar.
        GridDataFactory.fillDefaults().hint(BuildUIHelper.getPreferredButtonWidth(fAddBuildDefinitionsButton), -1).grab(true, false).align(SWT.END, SWT.CENTER).applyTo(fAddBuildDefinitionsButton);
        GridDataFactory.fillDefaults().hint(BuildUIHelper.getPreferredButtonWidth(fRemoveBuildDefinitionButton), -1).grab(true, false).align(SWT.END, SWT.CENTER).applyTo(fRemoveBuildDefinitionButton);
    }
   
    protected SelectionAdapter getAddBuildDefinitionsListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	// Checks run in order. No definitions at all gives a warning, and a count of all
            	// definitions equal to the supported count means every one is already added, which
            	// gives another warning. Otherwise the dialog opens, after a background fetch if
            	// the full list is not yet loaded.
            	if (fEditor.getAllDefinitionsSize() <= 0) {
            		openNoDefinitionsWarningDialog();
            	} else if (fEditor.getAllDefinitionsSize() == getSupportedBuildDefinitions().length) {
            		openAllDefinitionsAlreadyAddedWarningDialog();
            	} else if (!fEditor.isAllBuildDefinitionsFetched()) {
                    // The fetch runs in a background job so the UI stays responsive. It loads all
                    // definitions and their project area names into the editor, then sets the
                    // fetched flag so later clicks go straight to the dialog.
                    Job job = new Job(BuildEngineEditorMessages.BuildEngineEditor_FETCHING_BUILD_DEFINITIONS) {
                        @Override
                        protected IStatus run(IProgressMonitor monitor) {
                            try {
                            	IBuildDefinition[] allDefinitions = fEditor.fetchBuildDefinitions(monitor);
                            	fEditor.setBuildDefinitionToProjectAreaName(fEditor.fetchDefinitionToProjectName(allDefinitions, monitor));
                            	fEditor.setAllBuildDefinitionsFetched(true);
                                // The dialog must be built and opened on the UI thread, so the job
                                // waits in syncExec while that runs there.
                                Display.getDefault().syncExec(new Runnable() {
                                    @Override
                                    public void run() {
                                        AddBuildDefinitionsDialog dialog = getAddBuildDefinitionsDialog();
                                        if (dialog.open() == Dialog.OK) {
                                            // The dialog's changed set goes through the toggle in
                                            // updateSupportedBuildDefinitions, then the table is
                                            // reset to the new supported array.
                                            updateSupportedBuildDefinitions(dialog.getChangedBuildDefinitions());
                                            refreshTableView(getSupportedBuildDefinitions());
                                        }
                                    }
                               });
                            } catch (TeamRepositoryException exception) {
                                // A failed fetch is logged and the job still reports OK, so no
                                // dialog opens and the fetched flag stays unset for the next
                                // click.
                                BuildUIPlugin.log(exception);
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    job.schedule();
                } else {
                    AddBuildDefinitionsDialog dialog = getAddBuildDefinitionsDialog();
                    if (dialog.open() == Dialog.OK) {
                        updateSupportedBuildDefinitions(dialog.getChangedBuildDefinitions());
                        refreshTableView(getSupportedBuildDefinitions());
                    }
                }
            }            
        };
    }

    protected SelectionAdapter getRemoveBuildDefinitionListener() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Selected rows are matched to entries of the supported array by item id, so the
                // set holds the array's own instances.
                IStructuredSelection selectedDefinition = (IStructuredSelection) fBuildDefinitionsTableViewer.getSelection();
                
                if (selectedDefinition != null &&
                    selectedDefinition.size() > 0) {
                    Set<IBuildDefinition> selectedDefinitionSet = new HashSet();
                    for (Object selectedBuildDefinition : selectedDefinition.toArray()) {
                        for (IBuildDefinition supportedDefinition : getSupportedBuildDefinitions()) { 
                            if (supportedDefinition.getItemId().equals(((IBuildDefinition)selectedBuildDefinition).getItemId())) {
                                selectedDefinitionSet.add(supportedDefinition);
                                break;
                            }
                        }
                    }
                    // Every definition in the set is already supported, so the toggle in
                    // updateSupportedBuildDefinitions removes them all.
                    updateSupportedBuildDefinitions(selectedDefinitionSet);
                    refreshTableView(getSupportedBuildDefinitions());
                }
            }            
        };
    }

    private void updateSupportedBuildDefinitions(Set<IBuildDefinition> changedDefinitions) {
        // An empty change set returns without marking the page dirty or touching the supported
        // array.
        if (changedDefinitions.size() > 0) {
            setDirty(true);
        } else {
            return;
        }
        // Treats the set as a toggle and consumes it: each supported definition found in it is
        // removed from both, and whatever the set still holds afterwards is appended. For
        // supported {A, B} and changed {B, C} the result is {A, C}, and the caller's set ends as
        // {C}.
        Set<IBuildDefinition> addedDefinitions = changedDefinitions;
        Collection<IBuildDefinition> updatedSupported = new LinkedList<IBuildDefinition>();
        for (IBuildDefinition definition : getSupportedBuildDefinitions()) {
            if (!addedDefinitions.remove(definition)) {
                updatedSupported.add(definition);
            }
        }
        for (IBuildDefinition definition : addedDefinitions) {
            updatedSupported.add(definition);
        }
        // Surviving definitions keep their order and new ones follow in the set's iteration order;
        // the table comparator decides the order shown.
        setSupportedBuildDefinitions(updatedSupported.toArray(new IBuildDefinition[updatedSupported.size()]));
    }	
    
    private void updateSupportedDefinitions() {
		// Skipped when the table was never built, so a page that was never refreshed leaves the
		// engine's supported list as it is.
		if (fBuildDefinitionsTableViewer != null) {
	    	List supportedBuildDefinitions = fBuildEngine.getSupportedBuildDefinitions();
	    	// Clears and refills the engine's own list in place from the editor's array, so the
	    	// engine matches the table at save time.
	    	supportedBuildDefinitions.clear();
	    	for (IBuildDefinition definition : getSupportedBuildDefinitions()) {
	    		supportedBuildDefinitions.add(definition);
			}
    	}
	}
    
    protected AddBuildDefinitionsDialog getAddBuildDefinitionsDialog() {
        // Built fresh on each use from the editor's current supported array, project area map,
        // repository and project area id.
        return new AddBuildDefinitionsDialog(fAddBuildDefinitionsButton.getShell(),
                getBuildDefinitionToProjectAreaName(), getSupportedBuildDefinitions(),
                getProjectAreaName(), fEditor.getTeamRepository(), fEditor.getProjectAreaItemId());
    }
    
    protected void openNoDefinitionsWarningDialog() {
        MessageDialog.openWarning(fAddBuildDefinitionsButton.getShell(),
                BuildEngineEditorMessages.BuildEngineEditor_NO_DEFS_WARNING_TITLE,
                BuildEngineEditorMessages.BuildEngineEditor_NO_DEFS_WARNING_MESSAGE);
    }
    
    /**
     * Uses the same title as the no-definitions warning but shows the all-added message.
     */
    protected void openAllDefinitionsAlreadyAddedWarningDialog() {
        MessageDialog.openWarning(fAddBuildDefinitionsButton.getShell(),
                BuildEngineEditorMessages.BuildEngineEditor_NO_DEFS_WARNING_TITLE,
                BuildEngineEditorMessages.BuildEngineEditor_ALL_DEFS_ADDED_WARNING_MESSAGE);
    }

    private void refreshTableView(IBuildDefinition[] definitions) {
        // Resetting the input redraws the table from the new array, and validate rechecks each
        // definition against the engine kind.
        fBuildDefinitionsTableViewer.setInput(definitions);
        validate();
    }
    
    protected IBuildPropertyControlListener getPropertyListener() {
    	// Routes each property control event to a handler that marks the page dirty; additions and
    	// removals also reflow the form because the list changes height.
    	return new IBuildPropertyControlListener() {

			public void propertyAdded(IBuildProperty buildProperty) {
				handlePropertyAdded(buildProperty);
			}

			public void propertyEdited(IBuildProperty buildProperty) {
				handlePropertyEdited(buildProperty);
			}

			public void propertiesRemoved(IBuildProperty[] buildProperties) {
				handlePropertiesRemoved(buildProperties);
			}
    	};
    }
    
    private void handlePropertyAdded(IBuildProperty buildProperty) {
		// reflow the page
        getManagedForm().reflow(true);
        setDirty(true);
    	}
    	
    private void handlePropertyEdited(IBuildProperty editedProperty) {						
        setDirty(true);			
    			
    }
    
    private void handlePropertiesRemoved(IBuildProperty[] removedProperties) {
		// reflow the page
        getManagedForm().reflow(true);
        setDirty(true);
    }

    public void setWorkingCopy(IBuildEngine engine) {
    	// Must be called before createContent; every section builder and listener reads this
    	// working copy.
    	this.fBuildEngine = engine;
    }

	public boolean validate() {
		boolean isValid = true;
		boolean isWarning = false;
		
		// There is nothing to check before the widgets exist, and false is returned so callers do
		// not treat the page as valid.
		if (!fContentCreated) {
			return false;
		}
		
		// A positive threshold is required only while the monitoring box is checked; the message
		// key is the unformatted text, and the shown text binds Integer.MAX_VALUE as the upper
		// bound.
		if (fMonitoringButton.getSelection() && !isPositiveInteger(fMonitoringThresholdText.getText())) {
        	addErrorMessage(BuildEngineEditorMessages.BuildEngineEditor_THRESHOLD_MUST_BE_POSITIVE_INTEGER, 
        			NLS.bind(BuildEngineEditorMessages.BuildEngineEditor_THRESHOLD_MUST_BE_POSITIVE_INTEGER, Integer.MAX_VALUE),
        			fMonitoringThresholdText);
        	isValid = false;
        } else {
        	removeMessage(BuildEngineEditorMessages.BuildEngineEditor_THRESHOLD_MUST_BE_POSITIVE_INTEGER, fMonitoringThresholdText);
        }
		
		// Each engine falls into exactly one kind: one of the two named kinds, or the remaining
		// kind when it is neither.
		boolean isBrinoNixEngine = BuildEngineHelper.isBrinoNixEngine(fBuildEngine);
		boolean isBuildAgentEngine = BuildEngineHelper.isBuildAgentEngine(fBuildEngine);
		boolean isJazzBuildEngine = !isBrinoNixEngine && !isBuildAgentEngine;
		
		boolean isBrinoNixBasedBuildDefinitionExpected = false;
		boolean isBuildAgentBasedBuildDefinitionExpected = false;
		boolean isJazzBuildEngineBasedBuildDefinitionExpected = false;
		// Each supported definition of a different kind from the engine adds a warning on the
		// table, and the matching flag records that this kind of warning was raised in this pass.
		for (Object object : getSupportedBuildDefinitions()) {
			IBuildDefinition buildDefinition = (IBuildDefinition)object;
			
			boolean isBrinoNixBasedBuildDefinition = BuildEngineHelper.isBrinoNixDefinition(buildDefinition);
			boolean isBuildAgentBasedBuildDefinition = BuildEngineHelper.isBuildAgentDefinition(buildDefinition);
			boolean isJazzBuildEngineBasedBuildDefinition = !isBrinoNixBasedBuildDefinition && !isBuildAgentBasedBuildDefinition;
			
			if (isBrinoNixEngine && !isBrinoNixBasedBuildDefinition) {
				addWarningMessage(BuildEngineEditorMessages.BuildEngineEditor_BrinoNixBasedBuildDefinitionExpected, 
	        			NLS.bind(BuildEngineEditorMessages.BuildEngineEditor_BrinoNixBasedBuildDefinitionExpected, 
	        					buildDefinition.getId()),
	        			fBuildDefinitionsTableViewer.getControl());
				isBrinoNixBasedBuildDefinitionExpected = true;
				isWarning = true;
			} else if (isBuildAgentEngine && !isBuildAgentBasedBuildDefinition) {
				addWarningMessage(BuildEngineEditorMessages.BuildEngineEditor_BuildAgentBasedBuildDefinitionExpected, 
	        			NLS.bind(BuildEngineEditorMessages.BuildEngineEditor_BuildAgentBasedBuildDefinitionExpected, 
	        					buildDefinition.getId()),
	        			fBuildDefinitionsTableViewer.getControl());
				isBuildAgentBasedBuildDefinitionExpected = true;
				isWarning = true;
			} else if (isJazzBuildEngine && !isJazzBuildEngineBasedBuildDefinition) {
				addWarningMessage(BuildEngineEditorMessages.BuildEngineEditor_JazzBuildEngineBasedBuildDefinitionExpected, 
	        			NLS.bind(BuildEngineEditorMessages.BuildEngineEditor_JazzBuildEngineBasedBuildDefinitionExpected, 
	        					buildDefinition.getId()),
	        			fBuildDefinitionsTableViewer.getControl());
				isJazzBuildEngineBasedBuildDefinitionExpected = true;
				isWarning = true;
			}
		}
		
		// Warning keys that no definition raised in this pass are removed, so correcting the list
		// clears stale warnings.
		if (!isBrinoNixBasedBuildDefinitionExpected) {
			removeMessage(BuildEngineEditorMessages.BuildEngineEditor_BrinoNixBasedBuildDefinitionExpected, fBuildDefinitionsTableViewer.getControl());
		}
		if (!isBuildAgentBasedBuildDefinitionExpected) {
			removeMessage(BuildEngineEditorMessages.BuildEngineEditor_BuildAgentBasedBuildDefinitionExpected, fBuildDefinitionsTableViewer.getControl());
		}
		if (!isJazzBuildEngineBasedBuildDefinitionExpected) {
			removeMessage(BuildEngineEditorMessages.BuildEngineEditor_JazzBuildEngineBasedBuildDefinitionExpected, fBuildDefinitionsTableViewer.getControl());
		}
		
		// Engine status messages are posted separately and do not change isValid or isWarning.
		validateLastContactTime();
		
		// The page indicator shows an error when the threshold check failed and a warning when any
		// definition mismatched.
		setPageStatusIndicator(!isValid, isWarning);
		return isValid;
	}

	private boolean isPositiveInteger(String number) {
		try {
			// Empty text, non-numbers and values outside int range throw and count as not
			// positive; "0" parses but fails the check, while "007" gives 7 and passes.
			int i = Integer.parseInt(number);
			if (i <= 0) {
				return false;
			}
		} catch (NumberFormatException exception) {
			return false;
		}
		return true;
	}

	protected void validateLastContactTime() {
		IBuildEngineStatusRecord engineRecord = getBuildEngineStatusRecord();
		// With no status record, no status message is added or removed.
		if (engineRecord != null) {
			if (engineRecord.isEngineInWarningState()) {
				// An engine in the warning state that has never made contact gets the
				// never-contacted status, and one whose threshold is exceeded gets a status naming
				// the stored threshold. Both go under LAST_CONTACT_WARNING_ID, so a later call can
				// remove them.
				if (engineRecord.getLastContactTime() == null) {
					IStatus status =  new Status(Status.WARNING, BuildUIPlugin.getUniqueIdentifier(), 
							BuildEngineEditorMessages.BuildEngineEditor_NEVER_CONTACTED);
					addErrorMessage(LAST_CONTACT_WARNING_ID, BuildEngineEditorMessages.BuildEngineEditor_NOT_RUNNING,
							status);
				} else if (engineRecord.isMonitoringThresholdExceeded()) {
					IStatus status = new Status(Status.WARNING, BuildUIPlugin.getUniqueIdentifier(),  
							NLS.bind(BuildEngineEditorMessages.BuildEngineEditor_THRESHOLD_EXCEEDED, 
							fBuildEngine.getMonitoringThreshold()));
					addErrorMessage(LAST_CONTACT_WARNING_ID, BuildEngineEditorMessages.BuildEngineEditor_NOT_RUNNING,
							status);
				}
				
			} else {
				// Once the engine leaves the warning state the earlier message is removed; a
				// warning state that matches neither case leaves any earlier message in place.
				removeMessage(LAST_CONTACT_WARNING_ID);
			}
			
		}
	}

	private void applyPropertyChanges() {
		// Don't apply changes to any non-editable properties
		for (Iterator iterator = fBuildEngine.getProperties().iterator(); iterator.hasNext();) {
			IBuildProperty property = (IBuildProperty) iterator.next();
			if (property.isGenericEditAllowed()) {
				iterator.remove();
			}
		}
		
		// The second pass appends the editable properties from the control, so edits, additions
		// and removals made there replace the old editable set, while non-editable entries in the
		// control are ignored.
		for (Object object : fBuildPropertyControl.getBuildProperties()) {
			IBuildProperty property = (IBuildProperty) object;
			if (property.isGenericEditAllowed()) {
				fBuildEngine.getProperties().add(property);
			}
		}
	}
	
	public void preSave() {
		// Supported definitions are copied into the engine before properties; both must run before
		// the save so the saved engine matches the page.
		updateSupportedDefinitions();
		applyPropertyChanges();
	}
	
	public void postSave() {
		// Rechecks the engine status after the save, then hands the property control a fresh list
		// built from the saved properties.
		validateLastContactTime();
		// Make sure the list of build properties being displayed in the list view is
		// consistent with the set of properties we just saved.
		fBuildPropertyControl.setBuildProperties(copyProperties(fBuildEngine.getProperties()));
	}
	
	protected Section getBuildDefinitionsSection() {
		return fBuildDefinitionsSection;
	}
	
	/**
	 * Passes the total definition count to the editor; the add listener compares it with the
	 * supported count.
	 */
	protected void setAllBuildDefinitionsSize(int allDefinitions) {
		fEditor.setAllDefinitionsSize(allDefinitions);
	}
	
	/**
	 * Setting false makes the next add click fetch the definitions again in a background job.
	 */
	protected void setAllBuildDefinitionsFetched(boolean allDefinitions) {
		fEditor.setAllBuildDefinitionsFetched(allDefinitions);
	}
}
