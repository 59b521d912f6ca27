/*
 * Builds the baseline search form and turns it back into a BaselineSearchCriteria. The form has a
 * context group (repository, component, an optional max-results field, a name or pattern text and
 * an ignore-case check), a property group (creator, created-after and created-before date pickers)
 * and a custom attribute section. Most widget changes call notifySearchCriteriaUpdated, and name,
 * date, owner, component and repository changes also call validateSearchDialog. That method writes
 * an IStatus into a WritableValue, which the constructor adds to the inherited validation status.
 * getResult reads the live widgets into a new criteria object, and dispose detaches the custom
 * attribute listener before the superclass disposes.
 */
package com.ibm.team.internal.filesystem.ui.views.search.baseline;

import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeEntry;
import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeSectionForBaselineQueryEditor;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.ComponentCombo;
import com.ibm.team.internal.filesystem.ui.picker.DatePickerControl;
import com.ibm.team.internal.filesystem.ui.picker.OwnerSelectionField;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryCombo;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;

import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.prefs.Preferences;

public class BaselineSearchCriteriaPart extends AbstractSearchCriteriaPart<BaselineSearchCriteria> {

    /**
     * Current validation result of this part. It starts as OK and is added to
     * getValidationStatus() in the constructor, so every setValue made by validateSearchDialog
     * reaches the page-level status.
     */
    private WritableValue baselineSearchCriteriaValidation = new WritableValue(Status.OK_STATUS, IStatus.class);
    /**
     * Fallback used only when the max-results text cannot be parsed; when no max-results field is
     * supplied, getMaxResults returns 1024 instead.
     */
    public static final int DEFAULT_MAX_RESULTS = 100;

    private RepositoryCombo repo;
    private ComponentCombo component;
    private Text nameOrPatternText;
    private Button ignoreCaseButton;
    private OwnerSelectionField creator;
    private DatePickerControl createdAfterDate;
    private DatePickerControl createdBeforeDate;
    private CustomAttributeSectionForBaselineQueryEditor customAttributeSection;
    /**
     * Kept in a field so dispose can remove the same listener instance that
     * createCustomAttributeFilter added.
     */
    private IChangeListener listener;

    public BaselineSearchCriteriaPart(IControlSite site, BaselineSearchCriteria input) {
        this(site, input, true);
    }

    /**
     * @param site
     * @param input
     * @param showMaxResultsWidget Set to true if the Number Results widget should be shown; false otherwise.
     */
    public BaselineSearchCriteriaPart(IControlSite site, BaselineSearchCriteria input, boolean showMaxResultsWidget) {
        super(site, input);
        WidgetFactoryContext context = site.getContext();
        Composite parent = site.getParent();
        MnemonicGenerator mnemonics = context.getMnemonics();
        // Shared layout template: fill horizontally, center vertically, grab extra width, width
        // hint 300. Each use calls copy() first, so a span set on one control does not change the
        // template.
        GridDataFactory dynamicData = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, -1);
        // The same node is used twice: a "repository" child node goes to the repository combo, and
        // the node itself goes to the max-results field.
        Preferences prefs = getConfigPrefs();
        WidgetToolkit toolkit = context.getToolkit();

        Group contextGroup = new Group(parent, SWT.NONE);
        contextGroup.setText(Messages.ChangeSetSearchCriteriaPart_contextGroup);
        createRepoLabel(contextGroup, context);
        String prefKey = "repository"; //$NON-NLS-1$
        repo = createRepositoryCombo(contextGroup, prefs.node(prefKey), context);
        // Each field spans 2 of the group's 3 columns and its label takes the first, so every row
        // is one label plus one field.
        dynamicData.copy().span(2, 1).applyTo(repo.getControl());
        createComponentLabel(contextGroup, context);
        int includeFlags = 2;
        component = createComponentCombo(contextGroup, context, includeFlags);

        dynamicData.copy().span(2, 1).applyTo(component.getControl());
        component.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent e) {
                notifySearchCriteriaUpdated();
            }
        });
        // Each row added here fills all three columns, so leaving this row out keeps the grid
        // aligned.
        if (showMaxResultsWidget) {
            // only show the "Number Results" widget when requested
            createMaxResultLabel(contextGroup, context);
            Text maxResultText = createMaxResultText(contextGroup, prefs, context);
            dynamicData.copy().span(2, 1).applyTo(maxResultText);
        }
        /**
         * Filter by name section
         */
        toolkit.createLabel(contextGroup, mnemonics.generate(Messages.BaslineSearchCriteriaPart_nameOrPatternFieldLabel));
        nameOrPatternText = toolkit.createText(contextGroup, "");
        // A null name leaves the text empty, and getFullOrPartialBaselineName maps empty text back
        // to null, so a null name survives a round trip.
        String inputNameOrPattern = input.getNameOrPattern();
        if (inputNameOrPattern != null) {
            nameOrPatternText.setText(inputNameOrPattern);
        }
        GridDataFactory.generate(nameOrPatternText, 2, 1);

        nameOrPatternText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                notifySearchCriteriaUpdated();
            }
        });

        /**
         * Ignore Case section
         */
        new Label(contextGroup, SWT.NONE); // making a place holder row for the case
        ignoreCaseButton = toolkit.createButton(contextGroup, Messages.BaselineSearchCriteriaPart_IgnoreCaseButton, SWT.CHECK);
        ignoreCaseButton.setSelection(input.isIgnoreCase());
        ignoreCaseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                notifySearchCriteriaUpdated();
            }
        });

        Dialog.applyDialogFont(contextGroup);
        // The three columns match the label-plus-span-2 rows above; the layout is generated only
        // after all children of the group exist.
        GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(contextGroup);

        Group propertyGroup = new Group(parent, SWT.NONE);
        propertyGroup.setText(Messages.ChangeSetSearchCriteriaPart_propertyGroup);
        createOwnerLabel(propertyGroup, context, Messages.ChangeSetSearchCriteriaPart_creatorComboLabel);

        int showUnassignedFlags = 5;
        creator = createOwnerCombo(propertyGroup, context, showUnassignedFlags);
        dynamicData.copy().span(2, 1).applyTo(creator.getControl());

        creator.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent e) {
                notifySearchCriteriaUpdated();
            }
        });

        toolkit.createLabel(propertyGroup, mnemonics.generate(Messages.ChangeSetSearchCriteriaPart_afterDateLabel));
        createdAfterDate = new DatePickerControl(propertyGroup, context, DateFormat.getDateInstance(DateFormat.MEDIUM));
        // The created-after and created-before pickers are seeded from the input's modified-after
        // and modified-before dates. getResult later passes these picker values positionally into
        // create.
        Date createdAfterDateValue = input.getModifiedAfter();
        if (createdAfterDateValue != null) {
            createdAfterDate.setSelection(new StructuredSelection(createdAfterDateValue));
        }
        createdAfterDate.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent e) {
                notifySearchCriteriaUpdated();
            }
        });
        dynamicData.copy().span(2, 1).applyTo(createdAfterDate.getControl());
        toolkit.createLabel(propertyGroup, mnemonics.generate(Messages.ChangeSetSearchCriteriaPart_beforeDateLabel));
        createdBeforeDate = new DatePickerControl(propertyGroup, context, DateFormat.getDateInstance(DateFormat.MEDIUM));
        Date createdBeforeDateValue = input.getModifiedBefore();
        if (createdBeforeDateValue != null) {
            createdBeforeDate.setSelection(new StructuredSelection(createdBeforeDateValue));
        }
        createdBeforeDate.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent e) {
                notifySearchCriteriaUpdated();
            }
        });
        dynamicData.copy().span(2, 1).applyTo(createdBeforeDate.getControl());

        Dialog.applyDialogFont(propertyGroup);
        GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(propertyGroup);
        // Custom Attributes group
        createCustomAttributeFilter(parent, toolkit, input);
        Dialog.applyDialogFont(parent);
        GridLayoutFactory.fillDefaults().generateLayout(parent);
        // Seeds the repository, component and creator selections from the input once all widgets
        // exist; the third and fifth arguments are passed as null.
        initialize(input.getRepo(), input.getComponentHandle(), null, input.getCreatedBy(), null);
        // Without this registration the statuses set by validateSearchDialog would not affect the
        // page's overall validation.
        getValidationStatus().addStatus(this.baselineSearchCriteriaValidation);
        // These are second listeners on widgets that already notify criteria updates; these ones
        // revalidate with error reporting turned on.
        nameOrPatternText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validateSearchDialog(true);
            }
        });
        createdBeforeDate.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent selChgEvt) {
                validateSearchDialog(true);
            }
        });
        createdAfterDate.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent selChgEvt) {
                validateSearchDialog(true);
            }
        });
        // The first validation passes false, which always sets the page-description status instead
        // of a missing-repository or missing-component error.
        validateSearchDialog(false);

    }

    private void createCustomAttributeFilter(Composite parent, WidgetToolkit toolkit, BaselineSearchCriteria input) {

        // The section is built with the site's operation runner and the search input, then given
        // the same input through setInput.
        this.customAttributeSection = new CustomAttributeSectionForBaselineQueryEditor(getControlSite().getOperationRunner(), parent, toolkit, input);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(this.customAttributeSection.getControl());
        this.customAttributeSection.setInput(input);
        // Any change in the custom attribute section is reported as a search criteria update.
        this.listener = new IChangeListener() {
            public void changed(Object source, Object property) {
                notifySearchCriteriaUpdated();
            }
        };
        this.customAttributeSection.addListener(listener);
    }

    public Label createComponentLabel(Composite parent, WidgetFactoryContext context) {
        return context.getToolkit().createLabel(parent, context.getMnemonics().generate(Messages.BaslineSearchCriteriaPart_componentComboLabel));
    }

    /**
     * Builds a fresh criteria object from the current widget state on each call; repository and
     * component selection handlers also call it to refresh the custom attribute section. Note that
     * create takes the before date ahead of the after date.
     */
    public BaselineSearchCriteria getResult() {
        // return the literal information in the user input fields
        BaselineSearchCriteria criteria = BaselineSearchCriteria.create(getRepository(), getComponentHndlFromComponentComboSelection(),
                getFullOrPartialBaselineName(), getContributorHandleFromCreatorComboSelection(), getCreatedBeforeOrAfterDate(this.createdBeforeDate),
                getCreatedBeforeOrAfterDate(this.createdAfterDate), getMaxResults(getMaxResultsText()));
        criteria.setIgnoreCase(this.ignoreCaseButton.getSelection());
        // Only elements that are CustomAttributeEntry instances are copied; any other element type
        // is skipped silently.
        Object[] customAttributesArray = this.customAttributeSection.getCustomAttributes();
        for (Object object : customAttributesArray) {
            if (object instanceof CustomAttributeEntry) {
                CustomAttributeEntry entry = (CustomAttributeEntry) object;
                criteria.setCustomAttribute(entry.getName(), entry.getValue());
            }
        }

        return criteria;
    }

    private IComponentHandle getComponentHndlFromComponentComboSelection() {
        ComponentWrapper componentWrapper = getComponentCombo().getComponent();
        // Returns null when no component is selected.
        return (componentWrapper != null) ? componentWrapper.getComponent() : null;
    }

    /**
     * Will simply return null if the text is empty
     *
     * @return
     */
    private String getFullOrPartialBaselineName() {
        String baselineNameText = this.nameOrPatternText.getText();
        // Only the exact empty string becomes null; whitespace such as "  " is passed through
        // unchanged.
        baselineNameText = "".equals(baselineNameText) ? null : baselineNameText;
        return baselineNameText;
    }

    /**
     * @return the ignoreCaseButton
     */
    public Button getIgnoreCaseButton() {
        return this.ignoreCaseButton;
    }

    private int getMaxResults(Text maxResultText) {
        // Without a max-results field the limit is 1024, not DEFAULT_MAX_RESULTS.
        if (maxResultText == null) {
            return 1024;
        }
        int maxResults = DEFAULT_MAX_RESULTS;
        String maxResltTxt = maxResultText.getText();
        try {
            // Example: "250" gives 250; "abc" or "" throws, is logged, and leaves 100. There is no
            // range check, so "-5" gives -5 and "0" gives 0.
            maxResults = Integer.parseInt(maxResltTxt);
        } catch (NumberFormatException e) {
            // if there's an error show that and leave the maxResults to be a 100
            StatusUtil.log(this, e);
        }
        return maxResults;
    }

    /**
     * @return IContributorHandle corresponding to the IContributorHandle that is selected in the creatorCombo, null if
     *         response was "specific user not selected"
     *
     */
    private IContributorHandle getContributorHandleFromCreatorComboSelection() {

        ItemId<? extends IAuditable> selectedOwner = getOwnerCombo().getSelection();

        if (selectedOwner == null) {
            // creator not selected, therefore not a valid user handle
            return null;
        }

        // else get the IAuditableHandle from the ItemId and return it if it is a contributor handle
        IAuditableHandle result = (IAuditableHandle) selectedOwner.toHandle();
        if (result instanceof IContributorHandle)
            return (IContributorHandle) result;

        return null;

    }

    /**
     * <p>
     * retrieve a Date object specifying a "before" or "after" date
     *
     * @return either a Date object representing the users selection, or null if nothing was selected.
     */
    private Date getCreatedBeforeOrAfterDate(DatePickerControl beforeOrAfter) {
        // Returns null for a null or non-structured selection, an empty selection, or a first
        // element that is not a Timestamp. Only a Timestamp produces a Date, which carries the
        // same millisecond value, so nanoseconds beyond the millisecond are dropped.
        Date beforeOrAfterDate = null;

        ISelection selection = beforeOrAfter.getSelection();
        IStructuredSelection structuredSel = null;
        Object timeStmpObj = null;
        Timestamp timeStamp = null;

        if (selection == null)
            return null;

        if (selection instanceof IStructuredSelection) {
            structuredSel = (IStructuredSelection) selection;
            timeStmpObj = structuredSel.getFirstElement();
            if (timeStmpObj == null)
                return beforeOrAfterDate;
            if (!(timeStmpObj instanceof Timestamp))
                return beforeOrAfterDate;
            timeStamp = (Timestamp) timeStmpObj;

            beforeOrAfterDate = new Date(timeStamp.getTime());
        }

        return beforeOrAfterDate;
    }

    protected IEclipsePreferences getConfigPrefs() {

        // The node path is the plug-in id, a slash, then the runtime class name, so a subclass
        // gets its own node. Configuration scope is shared by every workspace of the installation.
        IEclipsePreferences node = new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui/" + this.getClass().getName()); //$NON-NLS-1$
        return node;
    }

    /**
     * After the superclass switches repository, the component and creator combos are reset to
     * their special nodes and validation runs with errors shown. The null guards let this run even
     * when the fields have not been assigned yet.
     */
    public void updateRepository(ITeamRepository repository) {
        super.updateRepository(repository);
        if (this.component != null) {
            this.component.addTheOneNode();
            this.component.selectTheOneNode();
        }
        if (this.creator != null) {
            this.creator.selectTheAnyNode();
        }
        validateSearchDialog(true);
    }

    /**
     * Rebuilding the criteria from the widgets keeps the custom attribute section in step with the
     * new repository.
     */
    public void repositoryComboSelectionChanged(SelectionChangedEvent event) {
        super.repositoryComboSelectionChanged(event);
        if (this.customAttributeSection != null) {
            this.customAttributeSection.setSearchCriteria(getResult());
        }
    }

    /**
     * Unlike the owner and repository handlers, this does not call the superclass. It notifies,
     * revalidates and then refreshes the custom attribute section itself.
     */
    public void componentComboSelectionChanged() {
        this.notifySearchCriteriaUpdated();
        this.validateSearchDialog(true);
        if (this.customAttributeSection != null) {
            this.customAttributeSection.setSearchCriteria(getResult());
        }
    }

    /**
     * Revalidation here runs after the superclass has handled the owner change.
     */
    public void ownerComboSelectionChanged() {
        super.ownerComboSelectionChanged();
        validateSearchDialog(true);
    }

    /**
     * Updates the validation status: with showErrorIcon, reports a missing repository or component; otherwise
     * shows the page description.
     **/
    public void validateSearchDialog(boolean showErrorIcon) {
        // Both checks treat an unassigned combo the same as an empty selection.
        boolean repoSelected = repo != null && repo.getRepository() != null;
        boolean componentSelected = component != null && component.getComponent() != null;

        IStatus status = org.eclipse.core.runtime.Status.OK_STATUS;
        if (showErrorIcon) {
            // If both the repository and the component are missing, the component message wins
            // because it is assigned last.
            if (!repoSelected)
                status = StatusUtil.newStatus(this, IStatus.ERROR, Messages.RepositoryCombo_5);
            if (!componentSelected)
                status = StatusUtil.newStatus(this, IStatus.ERROR, -1163014131, Messages.BaslineSearchCriteriaPart_baselineComponentMissing);
        }
        // With showErrorIcon false, the result is always an ERROR-severity status carrying the
        // page description, whatever is selected. With true and both selections present, the
        // result stays OK.
        if (!showErrorIcon) {
            status = StatusUtil.newStatus(this, IStatus.ERROR, -1163014131, Messages.ChangeSetSearchCriteriaWizardPage_pageDescription);
        }

        this.baselineSearchCriteriaValidation.setValue(status);
    }

    /**
     * Disposed widgets are skipped, because calling setEnabled on them would throw. The custom
     * attribute section is not enabled or disabled here.
     */
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        if (nameOrPatternText != null && !nameOrPatternText.isDisposed())
            nameOrPatternText.setEnabled(isEnabled);
        if (ignoreCaseButton != null && !ignoreCaseButton.isDisposed())
            ignoreCaseButton.setEnabled(isEnabled);
        if (createdAfterDate != null && !createdAfterDate.getControl().isDisposed())
            createdAfterDate.getControl().setEnabled(isEnabled);
        if (createdBeforeDate != null && !createdBeforeDate.getControl().isDisposed())
            createdBeforeDate.getControl().setEnabled(isEnabled);
    }

    /**
     * The listener is removed before super.dispose, while the section still exists.
     */
    protected void dispose() {
        // Remove custom attribute section listener from customAttributeSection
        if (this.customAttributeSection != null)
            this.customAttributeSection.removeListener(this.listener);
        super.dispose();
    }
}
