/*
 * Builds a hidden configuration panel for a board and reports the edited configuration when it is
 * closed. The constructor wraps the given configuration and, if the plan mode groups by workflow,
 * collects the available workflows by id. postCreate adds a grouping section only when workflows
 * exist, holding a workflow combo and a grid driven by ScrumBoardConfigurationViewMode, and then
 * adds any sections a subclass supplies. Picking a workflow in the combo replaces the grid's input
 * with that single workflow. show and close toggle a hide class, and close hands the updated
 * configuration to the close handler.
 */
package com.ibm.team.apt.web.ui.internal.editor.config.scrumboard;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.api.ui.structure.GroupElementIdentifier;
import com.ibm.team.apt.api.ui.structure.IConfigurationElementFactory;
import com.ibm.team.apt.api.ui.structure.IGroupProvider;
import com.ibm.team.apt.shared.ui.internal.structure.WorkflowGroupProvider;
import com.ibm.team.apt.shared.ui.internal.viewmodes.BoardColumnsAndLimitsViewConfiguration;
import com.ibm.team.apt.web.ui.internal.editor.config.PlanModeConfigWidget;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzVirtualTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.workitem.web.mvvm.view.ComboView;

@Deprecated
public class ScrumBoardConfigurationWidget extends _Widget implements _Templated {

    /**
     * Called by close with the configuration produced from this widget's edits.
     */
    public static interface ICloseHandler extends IJSFunction {
        void onClose(IConfigurationElement configuration);
    }

    @InitializeInPrototype
    String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/editor/config/scrumboard/templates/ScrumBoardConfigurationWidget.html"); //$NON-NLS-1$

    @InitializeInPrototype
    private final Class<Messages> fMessages = Messages.class;

    /**
     * This class on domNode is the widget's only visibility state: postCreate adds it, show
     * removes it, and isShown and close test it.
     */
    static private final String CLASS_HIDE = "hide";
    protected static final String SECTION_HEADER = "section-header";
    protected static final String SECTION_LABEL = "section-label";
    protected static final String CONFIG_SECTION = "config-section";
    protected static final String CONFIG_SELECT_SECTION = "config-select-section";
    protected static final String CONFIG_SELECT_ENTRY = "config-select-entry";
    protected static final String CONFIG_SELECT_LABEL = "config-select-label";
    protected static final String CLASS_COMBO = "config-combo";

    /**
     * set for each kanban board
     */
    protected static final String CLASS_BOARD = "board";

    @Deprecated
    public static class ScrumBoardConfigurationWidgetParams extends _Widget._WidgetParameters {
        public PlanModeConfigWidget.PlanModeEditData data;
        public IConfigurationElement configuration;
        public IWorkflowStateGroup[] stateGroups;
        public ICloseHandler closeHandler;
    }

    /**
     * Parent into which createSectionContainer appends every section container, in creation order.
     */
    private HTMLElement ftBoardConfigSections;

    protected final BoardColumnsAndLimitsViewConfiguration fConfiguration;
    protected final IWorkflowStateGroup[] fStateGroups;
    protected final PlanModeConfigWidget.PlanModeEditData fData;

    /* filled in populateWorkflows, provides indexed access to all available workflows */
    private final JSMap<IWorkflowInfo> fWorkflows;

    private ICloseHandler fCloseHandler;

    private ComboView fWorkflowCombo;

    private GridViewer fGroupingBoardViewer;

    /**
     * createConfiguration runs before the other fields are assigned, so an override cannot use
     * them; populateWorkflows runs last because it needs fData and the map.
     */
    public ScrumBoardConfigurationWidget(ScrumBoardConfigurationWidgetParams params) {
        fConfiguration = createConfiguration(params.configuration, params.data.planMode);
        fStateGroups = params.stateGroups;
        fData = params.data;
        fCloseHandler = params.closeHandler;
        fWorkflows = new JSMap<IWorkflowInfo>();
        populateWorkflows();
    }

    /**
     * Subclasses can override this to supply their own configuration wrapper; the default wraps
     * the element with the plan mode as factory.
     */
    protected BoardColumnsAndLimitsViewConfiguration createConfiguration(IConfigurationElement configuration,
     IConfigurationElementFactory factory) {
        return new BoardColumnsAndLimitsViewConfiguration(configuration, factory);
    }

    /**
     * Leaves the map empty unless the plan mode's group provider is a WorkflowGroupProvider.
     * Otherwise each default group id is turned into its element, and the group value is stored
     * under the workflow's id, with a later duplicate id replacing an earlier one.
     */
    private void populateWorkflows() {
        IGroupProvider groupProvider = fData.planMode.getGroupProvider();
        if (groupProvider == null || !(groupProvider instanceof WorkflowGroupProvider)) {
            return;
        }
        for (GroupElementIdentifier identifier : groupProvider.getDefaultGroupIds()) {
            IWorkflowInfo workflow = (IWorkflowInfo) groupProvider.createElement(identifier).getGroupValue();
            fWorkflows.put(workflow.getId(), workflow);
        }
    }

    @Override
    public void postCreate() {
        // The hide class is added here, so the widget starts invisible until show is called.
        dojo.addClass(domNode,
         "com-ibm-team-apt-web-ui-internal-editor-config-ScrumBoardConfigurationWidget shadow " + CLASS_HIDE);
        createBoardConfiguration();
    }

    /**
     * The grouping section is built only when at least one workflow exists, because the combo
     * starts on its first entry; additional sections are built either way, each in a new container
     * of its own.
     */
    protected void createBoardConfiguration() {
        // Check for available workflows
        if (fWorkflows.keys() != null && fWorkflows.keys().length > 0) {
            // create workflows selection to group by
            createGroupConfigSection(createSectionContainer());
        }

        // create additional sections.
        HTMLElement[] sections = createAdditionalSections();
        if (sections != null) {
            for (HTMLElement section : sections) {
                dojo.place(section, createSectionContainer());
            }
        }
    }

    protected HTMLElement createSectionContainer() {
        return (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(CONFIG_SECTION),
         ftBoardConfigSections);
    }

    /**
     * Subclass hook; returning null or an empty array adds no sections.
     */
    protected HTMLElement[] createAdditionalSections() {
        return null;
    }


    protected HTMLElement createSectionHeader(String name) {
        HTMLElement groupingHeaderDiv =
         (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(SECTION_HEADER));
        dojo.create(HTMLTags.LABEL, new HTMLElement.HTMLElementAttrs().innerHTML(name).className(SECTION_LABEL), groupingHeaderDiv);
        return groupingHeaderDiv;
    }

    /**
     * The combo is created before the board because createBoardForGrouping reads the combo's
     * current value to set the grid's first input.
     */
    private void createGroupConfigSection(HTMLElement sectionContainer) {
        // group header
        dojo.place(createSectionHeader("Grouping"), sectionContainer);

        // workflow selection
        HTMLElement workflowsSection =
         (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(CONFIG_SELECT_SECTION),
          sectionContainer);

        HTMLElement workflowsDiv =
         (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(CONFIG_SELECT_ENTRY), workflowsSection);
        dojo.create(HTMLTags.LABEL, new HTMLElement.HTMLElementAttrs().className(CONFIG_SELECT_LABEL).innerHTML("Workflow:"), workflowsDiv);

        createWorkflowCombo((HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(CLASS_COMBO),
         workflowsDiv));

        // create board for grouping.
        createBoardForGrouping(sectionContainer);
    }

    private void createBoardForGrouping(HTMLElement parent) {
        fGroupingBoardViewer =
         new GridViewer(new GridViewer.GridViewerAttrs(new ScrumBoardConfigurationViewMode.KanbanConfigurationViewGadgetFactory(), new JazzVirtualTableStyle(),
          false, true));
        // The model is wired to this viewer and given the transformer before setInput runs, since
        // setInput reaches the model through fGroupingBoardViewer.
        ViewModel viewModel = new ViewModel();
        viewModel.setViewer(fGroupingBoardViewer);
        viewModel.setModelTransformer(new ScrumBoardConfigurationViewMode(fData.planModel, fStateGroups));
        fGroupingBoardViewer.setActive(true);

        // set input before placing it into the tree.
        setInput(fWorkflowCombo.getValue());

        dojo.addClass(fGroupingBoardViewer.domNode, CLASS_BOARD);
        dojo.place(fGroupingBoardViewer.domNode, parent);
    }

    /**
     * The combo starts on the first element of the sorted list, i.e. the workflow whose label
     * sorts first, and each later selection feeds the grid again through setInput.
     */
    private void createWorkflowCombo(HTMLElement parent) {
        ComboView.ComboViewParams comboParams = new ComboView.ComboViewParams();
        comboParams.ariaLabel = "Workflow:";
        fWorkflowCombo =
         new ComboView(comboParams, (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs(), parent));
        final ComboView.ComboViewElement[] input = getInputForWorkflowsCombo();
        fWorkflowCombo.setInput(input[0], input);
        fWorkflowCombo.addSelectionChangedListener(new CallBacks.ICallback<AbstractView.ViewChangedEvent<ComboView.ComboViewElement>>() {
            @Override
            public void invokeCallback(AbstractView.ViewChangedEvent<ComboView.ComboViewElement> callbackArg) {
                setInput(callbackArg.value);
            }
        });
    }

    /**
     * Builds one combo element per workflow, using the workflow id as value and its label as
     * display text, then sorts them by label.
     */
    private ComboView.ComboViewElement[] getInputForWorkflowsCombo() {
        ComboView.ComboViewElement[] input = new ComboView.ComboViewElement[0];
        for (IWorkflowInfo workflow : fWorkflows.values()) {
            JSArrays.push(input, new ComboView.ComboViewElement(workflow.getId(), workflow.getLabel()));
        }
        return sort(input);
    }

    /**
     * The grid always receives exactly one workflow, the one whose id the combo element carries,
     * together with the shared configuration.
     */
    private void setInput(ComboView.ComboViewElement value) {
        fGroupingBoardViewer.getViewModel().setInput(
         new ScrumBoardConfigurationViewMode.Input(fConfiguration, new IWorkflowInfo[] {
             fWorkflows.get(value.id)
         }));
    }

    public void show() {
        dojo.removeClass(domNode, CLASS_HIDE);
    }

    public boolean isShown() {
        return !dojo.hasClass(domNode, CLASS_HIDE);
    }

    /**
     * Does nothing when the widget is already hidden, so the handler is notified at most once per
     * show.
     */
    public void close() {
        if (isShown()) {
            dojo.addClass(domNode, CLASS_HIDE);
            if (fCloseHandler != null) {
                fCloseHandler.onClose(fConfiguration.getUpdatedConfiguration());
            }
        }
    }

    /**
     * Sorts the given array in place by label using String compareTo, so the order is
     * case-sensitive ("Zeta" sorts before "alpha"), and returns the same array.
     */
    private ComboView.ComboViewElement[] sort(ComboView.ComboViewElement[] workflows) {
        JSArrays.sort(workflows, new JSArrays.IComparator<ComboView.ComboViewElement>() {
            @Override
            public int compare(ComboView.ComboViewElement left, ComboView.ComboViewElement right) {
                return left.label.compareTo(right.label);
            }
        });
        return workflows;
    }

    /**
     * The viewer is destroyed and cleared before the widget itself, and the null check keeps a
     * repeated destroy from touching it again.
     */
    @Override
    public void destroy(boolean preserveDom) {
        if (fGroupingBoardViewer != null) {
            fGroupingBoardViewer.destroy(preserveDom);
            fGroupingBoardViewer = null;
        }
        super.destroy(preserveDom);
    }
}
