/*
 * Shows a resizable dialog in which the user picks and orders a build definition's pre-build,
 * post-build and other configuration elements, with one tab for each. When the dialog area is
 * created, the definition's current elements fill the selected lists. The available lists combine
 * those elements with either the definition's template or the whole registry. Each tab's editing
 * control receives the dialog's own lists, so checks and moves land directly in the fields here,
 * and getOrderedSelectedElementIds then reads the result in display order. The OK button starts
 * disabled and is updated on each change.
 */
package com.ibm.team.build.internal.ui.editors.builddefinition;

import com.ibm.team.build.common.builddefinition.BuildConfigurationRegistry;
import com.ibm.team.build.common.builddefinition.IBuildDefinitionTemplate;
import com.ibm.team.build.common.model.BuildPhase;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.PlatformUI;

public class EditConfigurationDialog extends TrayDialog {
    
    protected TabFolder fTabFolder;
    
    protected IBuildDefinition fBuildDefinition;

    /**
     * Ids currently checked for each phase, shared with the tab controls, which add and remove
     * entries in place; filled from the definition in initializeElementIds.
     */
    protected List<String> fSelectedUnspecifiedElementIds = new ArrayList<String>();

    protected List<String> fSelectedPreBuildElementIds = new ArrayList<String>();

    protected List<String> fSelectedPostBuildElementIds = new ArrayList<String>();
    
    /**
     * Ids offered for each phase, in display order; null until the dialog area is built, then
     * reordered in place by the tab controls' move buttons.
     */
    protected List<String> fAvailableUnspecifiedElementIds;

    protected List<String> fAvailablePreBuildElementIds;

    protected List<String> fAvailablePostBuildElementIds;
    
    /**
     * Read while the dialog area is built, so setIgnoreTemplate only takes effect if it is called
     * before that.
     */
    private boolean fIgnoreTemplate;

    public EditConfigurationDialog(Shell parent, IBuildDefinition buildDefinition) {
        super(parent);
        fBuildDefinition = buildDefinition;
        // Adds resize and maximize to the inherited shell style.
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
    }

    /**
     * Sorts the definition's elements by phase into the three selected lists, and elements of any
     * other phase, such as BUILD, go into none of them. The lists are appended to, not cleared.
     */
    private void initializeElementIds() {
        IBuildDefinition buildDefinition = fBuildDefinition;
        for (Object object : buildDefinition.getConfigurationElements()) {
            IBuildConfigurationElement element = (IBuildConfigurationElement)object;
            if (element.getBuildPhase() == BuildPhase.UNSPECIFIED) {
                fSelectedUnspecifiedElementIds.add(element.getElementId());
            } else if (element.getBuildPhase() == BuildPhase.PRE_BUILD) {
                fSelectedPreBuildElementIds.add(element.getElementId());
            } else if (element.getBuildPhase() == BuildPhase.POST_BUILD) {
                fSelectedPostBuildElementIds.add(element.getElementId());
            }
        }
        fAvailableUnspecifiedElementIds = getAvailableElements(buildDefinition, BuildPhase.UNSPECIFIED);
        fAvailablePreBuildElementIds = getAvailableElements(buildDefinition, BuildPhase.PRE_BUILD);
        fAvailablePostBuildElementIds = getAvailableElements(buildDefinition, BuildPhase.POST_BUILD);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The lists must exist before the tabs are built, since each editing control is
        // initialized with them.
        initializeElementIds();
        Composite composite = (Composite) super.createDialogArea(parent);
        Label label = new Label(composite, SWT.WRAP);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.widthHint = 400;
        label.setLayoutData(gridData);
        label.setText(BuildDefinitionEditorMessages.EditConfigurationDialog_DESCRIPTION);

        fTabFolder = new TabFolder(composite, SWT.TOP);
        gridData = new GridData(GridData.FILL_BOTH);
        fTabFolder.setLayoutData(gridData);
        TabItem tabItem = new TabItem(fTabFolder, SWT.NONE);
        tabItem.setText(BuildDefinitionEditorMessages.EditConfigurationDialog_PRE_BUILD);
        // A phase with no available ids gets an explanatory label instead of an editing control.
        // Otherwise the control may still show an empty table when none of the ids has an editor
        // extension.
        if (fAvailablePreBuildElementIds.size() > 0) {
            ConfigurationEditingControl editingControl = new ConfigurationEditingControl(fTabFolder, true);
            editingControl.initialize(fAvailablePreBuildElementIds, fSelectedPreBuildElementIds);
            editingControl.addListener(getConfigurationListener());
            tabItem.setControl(editingControl.getControl());
        } else {
            label = new Label(fTabFolder, SWT.WRAP);
            label.setText(BuildDefinitionEditorMessages.EditConfigurationDialog_NO_PRE_BUILD);
            tabItem.setControl(label);
        }

        tabItem = new TabItem(fTabFolder, SWT.NONE);
        tabItem.setText(BuildDefinitionEditorMessages.EditConfigurationDialog_POST_BUILD);
        if (fAvailablePostBuildElementIds.size() > 0) {
            ConfigurationEditingControl editingControl = new ConfigurationEditingControl(fTabFolder, true);
            editingControl.initialize(fAvailablePostBuildElementIds, fSelectedPostBuildElementIds);
            editingControl.addListener(getConfigurationListener());
            tabItem.setControl(editingControl.getControl());
        } else {
            label = new Label(fTabFolder, SWT.WRAP);
            label.setText(BuildDefinitionEditorMessages.EditConfigurationDialog_NO_POST_BUILD);
            tabItem.setControl(label);
        }

        tabItem = new TabItem(fTabFolder, SWT.NONE);
        tabItem.setText(BuildDefinitionEditorMessages.EditConfigurationDialog_OTHER);
        if (fAvailableUnspecifiedElementIds.size() > 0) {
            // The other tab is built with reordering off, so it has no move buttons.
            ConfigurationEditingControl editingControl = new ConfigurationEditingControl(fTabFolder, false);
            editingControl.initialize(fAvailableUnspecifiedElementIds, fSelectedUnspecifiedElementIds);
            editingControl.addListener(getConfigurationListener());
            tabItem.setControl(editingControl.getControl());
        } else {
            label = new Label(fTabFolder, SWT.WRAP);
            label.setText(BuildDefinitionEditorMessages.EditConfigurationDialog_NO_OTHER);
            tabItem.setControl(label);
        }

        // Associates the workbench help context id with the dialog area.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.ibm.team.build.ui.dialog_editconfiguration"); //$NON-NLS-1$
        
        return composite;
    }

    /**
     * The OK button is enabled on any change, except when the definition has no BUILD-phase
     * element and all three selected lists are empty. For example, unchecking the only pre-build
     * element of such a definition disables it.
     */
    protected IConfigurationListener getConfigurationListener() {
        return new IConfigurationListener() {
            public void configurationChanged() {
                Button button = getButton(IDialogConstants.OK_ID);
                button.setEnabled(true);
                if (getConfigurationElementIds(fBuildDefinition, BuildPhase.BUILD).length == 0) {
                    if ((fSelectedUnspecifiedElementIds.size() +
                            fSelectedPreBuildElementIds.size() +
                            fSelectedPostBuildElementIds.size())
                            > 0) {
                        button.setEnabled(true);
                    } else {
                        button.setEnabled(false);
                    }
                }
            }
        };
    }

    /**
     * Returns the ids of the definition's elements in the given phase, in stored order; used with
     * BUILD to check whether the definition has any build-phase element.
     */
    private String[] getConfigurationElementIds(IBuildDefinition definition, BuildPhase buildPhase) {
        List<String> elementIds = new ArrayList<String>();
        for (Object object : definition.getConfigurationElements()) {
            IBuildConfigurationElement element = (IBuildConfigurationElement)object;
            if (element.getBuildPhase() == buildPhase) {
                elementIds.add(element.getElementId());
            }
        }
        return (String[])(elementIds.toArray(new String[elementIds.size()]));
    }

    /**
     * Starts from the definition's own elements in this phase, so they come first in display
     * order. If a template applies, its configuration ids and then its available ids are appended
     * when they are registered, in this phase and not yet present. Otherwise every registry
     * element of this phase that is not yet present is appended. For example, pre-build [x] with a
     * template listing x and a registered pre-build y gives [x, y].
     */
    private List<String> getAvailableElements(IBuildDefinition buildDefinition, BuildPhase buildPhase) {
        List<String> availableElements = new ArrayList<String>();
        for (Object object : fBuildDefinition.getConfigurationElements()) {
            IBuildConfigurationElement element = (IBuildConfigurationElement)object;
            if (element.getBuildPhase() == buildPhase) {
                availableElements.add(element.getElementId());
            }
        }

        IBuildDefinitionTemplate template = null;
        // The template is looked up from the definition's template id property only when it is not
        // ignored; a missing property or a null lookup result leaves it null, and the registry
        // branch runs.
        if (!getIgnoreTemplate()) {
            IBuildProperty templateIdProperty = fBuildDefinition.getProperty("com.ibm.team.build.internal.template.id"); //$NON-NLS-1$
            if (templateIdProperty != null) {
                template = BuildConfigurationRegistry.getInstance().getBuildDefinitionTemplate(templateIdProperty.getValue());
            }
        }

        // If the data is being created using a template, include all of the elements available for the build definition.
        if (template != null) {
            List<String> templateElements = new ArrayList<String>();
            templateElements.addAll(Arrays.asList(template.getConfigurationElementIds()));
            templateElements.addAll(Arrays.asList(template.getAvailableConfigurationElementIds()));
            for (String elementId : templateElements) {
                if (!availableElements.contains(elementId)) {
                    IBuildConfigurationElement element = BuildConfigurationRegistry.getInstance().getBuildConfigurationElement(elementId);
                    if (element != null) {
                        if (element.getBuildPhase() == buildPhase) {
                            availableElements.add(elementId);
                        }
                    }
                }
            }
        } else {
            for (IBuildConfigurationElement element : BuildConfigurationRegistry.getInstance().getBuildConfigurationElements()) {
                if (element.getBuildPhase() == buildPhase) {
                    if (!availableElements.contains(element.getElementId())) {
                        availableElements.add(element.getElementId());
                    }
                }
            }
        }
        return availableElements;
    }

    /**
     * Returns a phase's selected ids in display order, since the selected lists keep checking
     * order while the available lists carry the moves. Available [a, b, c] and selected [c, a]
     * give [a, c]. Valid only after the dialog area exists and only for UNSPECIFIED, PRE_BUILD or
     * POST_BUILD; any other phase leaves both lists null, and the loop throws a
     * NullPointerException.
     */
    public List<String> getOrderedSelectedElementIds(BuildPhase buildPhase) {
        List<String> orderedSelectedElementIds = new ArrayList<String>();

        List<String> availableElementIds = null;
        List<String> selectedElementIds = null;
        if (buildPhase == BuildPhase.UNSPECIFIED) {
            availableElementIds = fAvailableUnspecifiedElementIds;
            selectedElementIds = fSelectedUnspecifiedElementIds;
        } else if (buildPhase == BuildPhase.PRE_BUILD) {
            availableElementIds = fAvailablePreBuildElementIds;
            selectedElementIds = fSelectedPreBuildElementIds;
        } else if (buildPhase == BuildPhase.POST_BUILD) {
            availableElementIds = fAvailablePostBuildElementIds;
            selectedElementIds = fSelectedPostBuildElementIds;
        }
        for (String elementId : availableElementIds) {
            if (selectedElementIds.contains(elementId)) {
                orderedSelectedElementIds.add(elementId);
            }
        }
        return orderedSelectedElementIds;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(BuildDefinitionEditorMessages.EditConfigurationDialog_TITLE);
    }

    /**
     * OK starts disabled, so the dialog can be confirmed only after a tab control reports a
     * change. JFace builds the button bar after the dialog area, so the tabs already exist at this
     * point.
     */
    @Override
    protected Control createButtonBar(Composite parent) {
        Control control = super.createButtonBar(parent);
        Button button = getButton(IDialogConstants.OK_ID);
        button.setEnabled(false);        
        return control;
    }

    /**
     * Indicates whether the configuration editing UI should ignore the template specified for the build definition.
     * 
     * @param ignore Indicates whether the configuration editing UI should ignore the template specified for the build definition.
     */
    public void setIgnoreTemplate(boolean ignore) {
        fIgnoreTemplate = ignore;
    }
    
    /**
     * Returns whether the configuration editing UI should ignore the template specified for the build definition.
     * 
     * @return Indicates whether the configuration editing UI should ignore the template specified for the build definition.
     */
    public boolean getIgnoreTemplate() {
        return fIgnoreTemplate;
    }
}
