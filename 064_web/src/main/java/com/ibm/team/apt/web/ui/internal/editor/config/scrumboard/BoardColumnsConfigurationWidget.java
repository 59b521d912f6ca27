/*
 * Builds the board configuration editor. It shows a "Grouping" section with a workflow combo and
 * board preview, followed by any sections a subclass returns from createAdditionalSections. The
 * constructor creates the configuration through the overridable createConfiguration and collects
 * workflows from the plan mode's group provider. postCreate then builds the sections, the grouping
 * section only when at least one workflow was found. Choosing a workflow replaces the preview
 * input with the shared configuration paired with that workflow, and destroy releases the preview
 * viewer before the widget.
 */
package com.ibm.team.apt.web.ui.internal.editor.config.scrumboard;

import static com.ibm.jdojo.util.JSArrays.push;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSArrays.IComparator;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.api.ui.structure.GroupElementIdentifier;
import com.ibm.team.apt.api.ui.structure.IConfigurationElementFactory;
import com.ibm.team.apt.api.ui.structure.IGroupProvider;
import com.ibm.team.apt.shared.ui.internal.structure.WorkflowGroupProvider;
import com.ibm.team.apt.shared.ui.internal.viewmodes.BoardColumnsAndLimitsViewConfiguration;
import com.ibm.team.apt.web.ui.internal.editor.config.PlanModeConfigWidget.PlanModeEditData;
import com.ibm.team.apt.web.ui.internal.editor.config.scrumboard.BoardColumnsAndLimitsConfigurationViewMode.BoardKanbanConfigurationViewGadgetFactory;
import com.ibm.team.apt.web.ui.internal.editor.config.scrumboard.ScrumBoardConfigurationWidget.ScrumBoardConfigurationWidgetParams;
import com.ibm.team.rtc.foundation.api.common.CallBacks.ICallback;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer.GridViewerAttrs;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzVirtualTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView.ViewChangedEvent;
import com.ibm.team.workitem.web.mvvm.view.ComboView;
import com.ibm.team.workitem.web.mvvm.view.ComboView.ComboViewElement;
import com.ibm.team.workitem.web.mvvm.view.ComboView.ComboViewParams;

/**
 * Widget that provides UI to configure the grouping of board columns by
 * workflow, with a board preview.
 */
public class BoardColumnsConfigurationWidget extends _Widget implements _Templated {

    /**
     * Adds no fields; the constructor reads configuration, data and stateGroups from it.
     */
    public static class BoardColumnsAndLimitsConfigurationWidgetParams extends ScrumBoardConfigurationWidgetParams {
    }

    protected static final String SECTION_HEADER = "section-header"; //$NON-NLS-1$
    protected static final String SECTION_LABEL = "section-label"; //$NON-NLS-1$

    protected static final String CONFIG_SECTION = "config-section"; //$NON-NLS-1$

    protected static final String CONFIG_SELECT_SECTION = "config-select-section"; //$NON-NLS-1$
    protected static final String CONFIG_SELECT_ENTRY = "config-select-entry"; //$NON-NLS-1$
    protected static final String CONFIG_SELECT_LABEL = "config-select-label"; //$NON-NLS-1$
    protected static final String CLASS_COMBO = "config-combo"; //$NON-NLS-1$

    private static final String CLASS_HIDE = "hide"; //$NON-NLS-1$
    protected static final String CLASS_BOARD = "board"; //$NON-NLS-1$

    /**
     * Initialized on the prototype, as the annotation marks, so every instance uses the same
     * template path.
     */
    @InitializeInPrototype
    String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/editor/config/scrumboard/templates/BoardColumnsAndLimitsConfigurationWidget.html"); //$NON-NLS-1$ //$NON-NLS-2$

    @InitializeInPrototype
    private final Class<Messages> fMessages = Messages.class;

    /**
     * Parent of every section container made by createSectionContainer.
     */
    private HTMLElement ftBoardConfigSections;

    protected final BoardColumnsAndLimitsViewConfiguration fConfiguration;
    protected final IWorkflowStateGroup[] fStateGroups;
    protected final PlanModeEditData fData;
    /**
     * Workflows keyed by id. populateWorkflows fills it once, and the combo and setInput read it.
     */
    private final JSMap<IWorkflowInfo> fWorkflows;

    private ComboView fWorkflowCombo;

    /**
     * Grouping preview; it stays null when no workflow exists, because the grouping section is
     * then skipped.
     */
    private GridViewer fGroupingBoardViewer;

    public BoardColumnsConfigurationWidget(BoardColumnsAndLimitsConfigurationWidgetParams params) {
        // The overridable createConfiguration lets a subclass choose the configuration type; it
        // runs before any subclass constructor body.
        fConfiguration = createConfiguration(params.configuration, params.data.planMode);
        fStateGroups = params.stateGroups;
        fData = params.data;
        fWorkflows = new JSMap<IWorkflowInfo>();
        // Reads fData, so this call must stay after the assignment above.
        populateWorkflows();
    }

    protected BoardColumnsAndLimitsViewConfiguration createConfiguration(IConfigurationElement configuration, IConfigurationElementFactory factory) {
        return new BoardColumnsAndLimitsViewConfiguration(configuration, factory);
    }

    private void populateWorkflows() {
        // Only a WorkflowGroupProvider contributes workflows; with any other provider, or none,
        // the map stays empty and no grouping section is built.
        IGroupProvider groupProvider = fData.planMode.getGroupProvider();
        if (groupProvider != null && groupProvider instanceof WorkflowGroupProvider) {
            for (GroupElementIdentifier identifier : groupProvider.getDefaultGroupIds()) {
                IWorkflowInfo workflow = (IWorkflowInfo) groupProvider.createElement(identifier).getGroupValue();
                // Keyed by workflow id, so a later group with the same id replaces the earlier
                // one.
                fWorkflows.put(workflow.getId(), workflow);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.jdojo.dijit._Widget#postCreate()
     */
    public void postCreate() {
        dojo.addClass(domNode, "com-ibm-team-apt-web-ui-internal-editor-config-BoardColumnsAndLimitsConfigurationWidget"); //$NON-NLS-1$

        createBoardConfiguration();
    }

    protected void createBoardConfiguration() {
        // The grouping section comes first and only when at least one workflow exists. Each
        // additional section then gets its own container in array order, and a null array adds
        // none.
        if (fWorkflows.keys() != null && fWorkflows.keys().length > 0) {
            createGroupConfigSection(createSectionContainer());
        }
        final HTMLElement[] sections = createAdditionalSections();
        if (sections != null) {
            for (HTMLElement section : sections) {
                dojo.place(section, createSectionContainer());
            }
        }
    }

    protected HTMLElement createSectionContainer() {
        // Each call appends a new container DIV to ftBoardConfigSections, so containers appear in
        // the order they were requested.
        return dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className(CONFIG_SECTION), ftBoardConfigSections);
    }

    protected HTMLElement[] createAdditionalSections() {
        // Null means no extra sections; subclasses override this to return theirs.
        return null;
    }

    protected HTMLElement createSectionHeader(String name) {
        // Add container DIV for the section header
        HTMLElement groupingHeaderDiv = dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className(SECTION_HEADER));

        // Add label with the given name to header DIV
        dojo.create(HTMLTags.LABEL, new HTMLElementAttrs().innerHTML(name).className(SECTION_LABEL),
                groupingHeaderDiv);

        return groupingHeaderDiv;
    }

    private void createGroupConfigSection(HTMLElement sectionContainer) {
        //Header
        dojo.place(createSectionHeader("Grouping"), sectionContainer); //$NON-NLS-1$

        //configure workflows
        HTMLElement workflowsSection = dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className(CONFIG_SELECT_SECTION), sectionContainer);

        HTMLElement workflowsDiv = dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className(CONFIG_SELECT_ENTRY), workflowsSection);
        dojo.create(HTMLTags.LABEL, new HTMLElementAttrs().className(CONFIG_SELECT_LABEL).innerHTML("Workflow:"), workflowsDiv); //$NON-NLS-1$
        // The combo must exist before the board preview, because createBoardForGrouping reads its
        // current value to set the first input.
        createWorkflowCombo(dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className(CLASS_COMBO), workflowsDiv));

        //board preview for grouping
        createBoardForGrouping(sectionContainer);
    }

    private void createBoardForGrouping(HTMLElement parent) {
        fGroupingBoardViewer = new GridViewer(new GridViewerAttrs(new BoardKanbanConfigurationViewGadgetFactory(),
                new JazzVirtualTableStyle(),
                false,
                true
        ));
        ViewModel viewModel = new ViewModel();

        viewModel.setViewer(fGroupingBoardViewer);

        // The transformer receives the plan model and state groups; the configuration and workflow
        // arrive later as input through setInput.
        viewModel.setModelTransformer(new BoardColumnsAndLimitsConfigurationViewMode(fData.planModel, fStateGroups));

        fGroupingBoardViewer.setActive(true);

        // fGroupingBoardViewer must already be assigned, since setInput reaches the view model
        // through it.
        setInput(fWorkflowCombo.getValue());

        dojo.addClass(fGroupingBoardViewer.domNode, CLASS_BOARD);
        dojo.place(fGroupingBoardViewer.domNode, parent);
    }

    private void createWorkflowCombo(HTMLElement parent) {
        ComboViewParams comboParams = new ComboViewParams();
        comboParams.ariaLabel = "Workflow:"; //$NON-NLS-1$

        fWorkflowCombo = new ComboView(comboParams,dojo.create(HTMLTags.DIV, new HTMLElementAttrs(), parent));

        ComboViewElement[] input = getInputForWorkflowsCombo();
        // Starts on the first element, which after sorting is the workflow with the lowest label.
        // Example: labels "Task" and "Defect" sort to Defect, Task, so the preview opens on
        // Defect.
        fWorkflowCombo.setInput(input[0], input);

        fWorkflowCombo.addSelectionChangedListener(new ICallback<ViewChangedEvent<ComboViewElement>>() {
            public void invokeCallback(ViewChangedEvent<ComboViewElement> callbackArg) {
                // Each selection replaces the preview input. createGroupConfigSection creates the
                // board right after this combo, before the selection can change.
                setInput(callbackArg.value);
            }
        });
    }

    /**
     * One element per workflow, with its id as the value and its label as the text, sorted by
     * label.
     */
    private ComboViewElement[] getInputForWorkflowsCombo() {
        ComboViewElement[] input = new ComboViewElement[0];
        for (IWorkflowInfo workflow : fWorkflows.values()) {
            push(input, new ComboViewElement(workflow.getId(), workflow.getLabel()));
        }
        return sort(input);
    }

    private void setInput(ComboViewElement value) {
        // The preview input pairs the shared configuration with a one-element array holding the
        // workflow whose id the combo element carries.
        fGroupingBoardViewer.getViewModel().setInput(
                new BoardColumnsAndLimitsConfigurationViewMode.Input(fConfiguration,
                        new IWorkflowInfo[] { fWorkflows.get(value.id) }));
    }

    public void show() {
        dojo.removeClass(domNode, CLASS_HIDE);
    }

    public boolean isShown() {
        // Visibility is tracked only through the hide class on domNode.
        return !dojo.hasClass(domNode, CLASS_HIDE);
    }

    public void updatePlanMode() {
    }

    /**
     * Sorts the array in place by label with compareTo and returns the same array.
     */
    private ComboViewElement[] sort(ComboViewElement[] workflows) {
        JSArrays.sort(workflows, new IComparator<ComboViewElement>() {
            public int compare(ComboViewElement left, ComboViewElement right) {
                return left.label.compareTo(right.label);
            }
        });
        return workflows;
    }

    /* (non-Javadoc)
     * @see com.ibm.jdojo.dijit._Widget#destroy(boolean)
     */
    public void destroy(boolean preserveDom) {
        // Destroys and clears the preview first, so a second call skips it; the preview is null
        // when no grouping section was built.
        if(fGroupingBoardViewer != null) {
            fGroupingBoardViewer.destroy(preserveDom);
            fGroupingBoardViewer = null;
        }
    
        super.destroy(preserveDom);
    }

}
