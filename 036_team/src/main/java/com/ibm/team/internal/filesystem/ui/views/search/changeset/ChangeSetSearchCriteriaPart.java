/*
 * Builds the change-set search form as SWT groups for context, properties, change details and
 * custom attributes, seeded from an Input's saved criteria. Every editable control reports edits
 * through notifySearchCriteriaUpdated, and getResult reads the widgets back into a fresh
 * IChangeSetSearchCriteria wrapped with the repository and a result limit. Component and location
 * choices are also pushed into the custom attribute section's own criteria, so its choices follow
 * the rest of the form. The result limit defaults from a configuration-scope preference node that
 * getConfigPrefs builds from the plugin id and the ChangeSetSearchCriteria class name.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset;

import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeEntry;
import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeSectionForChangeSetQueryEditor;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContextWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.ComponentCombo;
import com.ibm.team.internal.filesystem.ui.picker.DatePickerControl;
import com.ibm.team.internal.filesystem.ui.picker.LocationCombo;
import com.ibm.team.internal.filesystem.ui.picker.OwnerSelectionField;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryCombo;
import com.ibm.team.internal.filesystem.ui.picker.VersionablePicker;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.Geometry;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.prefs.Preferences;

public class ChangeSetSearchCriteriaPart extends AbstractSearchCriteriaPart<ChangeSetSearchCriteria> {
    /**
     * Holds the starting values for the part, with chained setters that return this. The criteria
     * default to an empty factory instance, so the constructor can read from getSearchCriteria
     * without a null check.
     */
    public static class Input {
        private ITeamRepository repo = null;
        private IChangeSetSearchCriteria searchCriteria = IChangeSetSearchCriteria.FACTORY.newInstance();
        private boolean changePropertiesEnabled;
        /**
         * Keyed by entry name, so adding an attribute whose name is already present replaces the
         * earlier entry instead of adding a second one.
         */
        private Map<String, CustomAttributeEntry> customAttributes = new HashMap<String, CustomAttributeEntry>();
        private ItemId<IComponent> component = ItemId.getNullItem(IComponent.ITEM_TYPE);
        private IWorkspaceHandle wsStream = null;
        private IBaselineHandle baseline = null;

        public Input setChangePropertiesEnabled(boolean enabled) {
            changePropertiesEnabled = enabled;
            return this;
        }

        public Input setRepository(ITeamRepository repo) {
            this.repo = repo;
            return this;
        }

        public Input setSearchCriteria(IChangeSetSearchCriteria searchCriteria) {
            this.searchCriteria = searchCriteria;
            return this;
        }

        public ITeamRepository getRepository() {
            return this.repo;
        }

        public IChangeSetSearchCriteria getSearchCriteria() {
            return this.searchCriteria;
        }

        public boolean changePropertiesEnabled() {
            return changePropertiesEnabled;
        }

        public IComponentHandle getComponentHandle() {
            // The default is the null component item, so this returns null until a real component
            // id is stored; a null field is treated the same way.
            if (component == null || component.isNull()) {
                return null;
            } else {
                return (IComponentHandle) component.toHandle();
            }
        }

        public IWorkspaceHandle getWsStreamHandle() {
            return wsStream;
        }

        public IBaselineHandle getBaselineHandle() {
            return baseline;
        }

        /**
         * A later value for the same name overwrites the earlier entry because the map key is the
         * name.
         */
        public void setCustomAttribute(String name, String newValue) {
            CustomAttributeEntry customAttributeEntry = 
                    new CustomAttributeEntry(name, newValue);

            customAttributes.put(customAttributeEntry.getName(), customAttributeEntry);
        }

        /**
         * Matches by name only, so an entry whose value differs from the one passed in is still
         * removed.
         */
        public void removeCustomAttributes(Collection<CustomAttributeEntry> toRemove) {
            for (CustomAttributeEntry customAttributeEntry : toRemove) {
                customAttributes.remove(customAttributeEntry.getName());
            }
        }

        /**
         * Stores a new entry built from the name and value, not the caller's object, so later
         * changes to the passed entry are not seen here.
         */
        public void addCustomAttribute(CustomAttributeEntry entry) {
            CustomAttributeEntry customAttributeEntry = 
                    new CustomAttributeEntry(entry.getName(), entry.getValue());

            customAttributes.put(customAttributeEntry.getName(), customAttributeEntry);
        }

        public Object[] getCustomAttributesArray() {
            // Order follows HashMap iteration and is not the order in which attributes were added.
            return customAttributes.values().toArray(new CustomAttributeEntry[customAttributes.size()]);
        }

        public Map<String, CustomAttributeEntry> getCustomAttributes() {
            // Returns the backing map itself, so callers that change it change this Input.
            return customAttributes;
        }
    }

    /**
     * Master checkbox for the change-type filter; while it is cleared the type checkboxes are
     * disabled and getSelectedTypeFlags reports -1.
     */
    private Button searchByTypeButton;

    /**
     * Each button carries its bit flag as Integer widget data; setTypeFlags and
     * getSelectedTypeFlags read it back from there.
     */
    private List<Button> typeButtons = new ArrayList<Button>();

    private DatePickerControl afterDate;
    private DatePickerControl beforeDate;
    private OwnerSelectionField suspendedByCombo;
    private Text filename;

    private CustomAttributeSectionForChangeSetQueryEditor customAttributeSection;

    private IChangeListener listener;
    
    public ChangeSetSearchCriteriaPart(final IControlSite site, final Input input) {
        super(site, input);
        final WidgetFactoryContext context = site.getContext();
        final Composite parent = site.getParent();
        MnemonicGenerator mnemonics = context.getMnemonics();

        // Shared layout data that fills horizontally with a 300 pixel width hint; each control
        // applies a copy so its two-column span does not change the shared factory.
        GridDataFactory gldf = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false);
        gldf = gldf.hint(300, SWT.DEFAULT);

        // The repository combo gets the "repository" child node of these preferences, and the
        // max-results field gets the node itself.
        Preferences prefs = getConfigPrefs();
        
        WidgetToolkit toolkit = context.getToolkit();
        Group group = new Group(parent, SWT.NONE);
        
        group.setText(Messages.ChangeSetSearchCriteriaPart_contextGroup);

        createRepoLabel(group, context);
        RepositoryCombo repo = createRepositoryCombo(group, prefs.node("repository"), context);
        // Replaces the input's repository with the combo's current one, so the later reads for the
        // suspended-by restore and for initialize use what the combo shows.
        input.setRepository(repo.getRepository());
        
        gldf.copy().span(2, 1).applyTo(repo.getControl());

        createComponentLabel(group, context);
        ComponentCombo component = createComponentCombo(group, context);
        gldf.copy().span(2, 1).applyTo(component.getControl());

        createLocationLabel(group, context);
        LocationCombo location = createLocationCombo(group, context, 7);
        gldf.copy().span(2, 1).applyTo(location.getControl());

        toolkit.createLabel(group, mnemonics.generate(Messages.ChangeSetSearchCriteriaPart_suspendedComboLabel));
        suspendedByCombo = new OwnerSelectionField(group, context, null, 5);
        // Starts on the "any" choice so the field has a valid selection even if the saved
        // contributor below cannot be restored.
        suspendedByCombo.selectTheAnyNode();
        gldf.copy().span(2, 1).applyTo(suspendedByCombo.getControl());

        ITeamRepository r = input.getRepository();
        IContributorHandle uc = input.getSearchCriteria().getSuspendedBy();
        // A null handle becomes a null id, which sends the check below to the "any" branch.
        ItemId<? extends IAuditable> suspendedByItemId = (uc == null) ? null : ItemId.create(uc);
        // The saved contributor is restored only when there is both a repository and a non-null
        // id; for example, a saved contributor with no repository still leaves the field on "any".
        if (r != null && suspendedByItemId != null && !suspendedByItemId.isNull()) {
            suspendedByCombo.setRepository(r);
            suspendedByCombo.setSelection(suspendedByItemId);
        } else {
            suspendedByCombo.selectTheAnyNode();
        }

        suspendedByCombo.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener(){
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                notifySearchCriteriaUpdated();
            }});
        
        createMaxResultLabel(group, context);
        Text maxResultsText = createMaxResultText(group, prefs, context);
        gldf.copy().span(2, 1).applyTo(maxResultsText);

        Dialog.applyDialogFont(group);
        // Three columns: each label fills one column and each control spans the other two, which
        // is why every control applies span(2, 1).
        GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(group);

        Group group2 = new Group(parent, SWT.NONE);
        group2.setText(Messages.ChangeSetSearchCriteriaPart_propertyGroup);

        createOwnerLabel(group2, context, 
                Messages.ChangeSetSearchCriteriaPart_creatorComboLabel);
        final OwnerSelectionField creator = createOwnerCombo(group2, context, 5);
        gldf.copy().span(2, 1).applyTo(creator.getControl());

        toolkit.createLabel(group2, mnemonics.generate(Messages.ChangeSetSearchCriteriaPart_afterDateLabel));
        afterDate = new DatePickerControl(group2, context, DateFormat.getDateInstance(DateFormat.MEDIUM));
        Timestamp afterTimeStamp = input.getSearchCriteria().getModifiedAfter();
        // A saved date is restored only when present; otherwise the picker keeps its own empty
        // state, which getAfterDate reads back as null.
        if (afterTimeStamp != null) afterDate.setSelection(new StructuredSelection(afterTimeStamp));
        afterDate.addSelectionChangedListener(new ISelectionChangedListener(){
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                notifySearchCriteriaUpdated();
            }});
        gldf.copy().span(2, 1).applyTo(afterDate.getControl());

        toolkit.createLabel(group2, mnemonics.generate(Messages.ChangeSetSearchCriteriaPart_beforeDateLabel));
        beforeDate = new DatePickerControl(group2, context, DateFormat.getDateInstance(DateFormat.MEDIUM));
        Timestamp beforeTimeStamp = input.getSearchCriteria().getModifiedBefore();
        if (beforeTimeStamp != null) beforeDate.setSelection(new StructuredSelection(beforeTimeStamp));
        beforeDate.addSelectionChangedListener(new ISelectionChangedListener(){
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                notifySearchCriteriaUpdated();
            }});
        gldf.copy().span(2, 1).applyTo(beforeDate.getControl());

        Dialog.applyDialogFont(group2);
        GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(group2);

        Group group3 = new Group(parent, SWT.NONE);
        group3.setText(Messages.ChangeSetSearchCriteriaPart_changeGroup);

        createVersionableLabel(group3, context);
        VersionablePicker versionable = createVersionablePicker(group3, context);
        // The picker's text control may be null, so the modify listener is added only when it
        // exists.
        if (versionable.getTextControl() != null) {
            ((Text)versionable.getTextControl()).addModifyListener(new ModifyListener(){
                @Override
                public void modifyText(ModifyEvent e) {
                    notifySearchCriteriaUpdated();
                }});
        }
        GridDataFactory t = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(170, SWT.DEFAULT);
        t.applyTo(versionable.getTextControl());

        toolkit.createLabel(group3, mnemonics.generate(Messages.ChangeSetSearchCriteriaPart_filenameFieldLabel));
        // A null saved name shows as an empty field through safeString; getResult turns empty text
        // back into a null name.
        filename = toolkit.createText(group3, NullUtil.safeString(input.getSearchCriteria().getName()));
        filename.addModifyListener(new ModifyListener(){
            @Override
            public void modifyText(ModifyEvent e) {
                notifySearchCriteriaUpdated();
            }});
        GridDataFactory.generate(filename, 2, 1);
        
        Composite searchByTypeWrapper = toolkit.createComposite(group3);
        // Toggling this checkbox first updates the enabled state of the type buttons and then
        // reports the change, so listeners see the new state.
        searchByTypeButton = toolkit.createButton(searchByTypeWrapper, mnemonics.generate(Messages.ChangeSetSearchCriteriaPart_searchByTypeCheckbox), SWT.CHECK);
        searchByTypeButton.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
                super.widgetSelected(e);
                updateSearchByType();
                notifySearchCriteriaUpdated();
            }});
        
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, true).applyTo(searchByTypeButton);
        
        Dialog.applyDialogFont(searchByTypeWrapper);
        GridLayoutFactory.fillDefaults().generateLayout(searchByTypeWrapper);
        // The wrapper's height hint is the tallest of the checkbox, the filename text and the
        // versionable browse button. Geometry.max takes the larger x and y separately, so only s.y
        // is used and the checkbox row lines up with the rows above it.
        Point s = searchByTypeButton.computeSize(-1, -1);
        s = Geometry.max(Geometry.max(filename.computeSize(-1, -1), getVersionablePicker().getButtonControl().computeSize(-1, -1)), s);
        GridDataFactory.fillDefaults().hint(-1, s.y).align(SWT.FILL, SWT.CENTER).applyTo(searchByTypeWrapper);
        
        Composite typeButtonWrapper = toolkit.createComposite(group3);
        Composite typeButtonRow = toolkit.createComposite(typeButtonWrapper);
        // The flags are powers of two so they can be OR-ed together: add 1, modify 2, rename 4,
        // move 8, delete 16, even though the buttons are laid out in a different order.
        createTypeButton(typeButtonRow, context, Messages.ChangeSetSearchCriteriaPart_addKindCheckbox, 1);
        createTypeButton(typeButtonRow, context, Messages.ChangeSetSearchCriteriaPart_deleteKindCheckbox, 16);
        createTypeButton(typeButtonRow, context, Messages.ChangeSetSearchCriteriaPart_modifyKindCheckbox, 2);
        createTypeButton(typeButtonRow, context, Messages.ChangeSetSearchCriteriaPart_renameKindCheckbox, 4);
        createTypeButton(typeButtonRow, context, Messages.ChangeSetSearchCriteriaPart_moveKindCheckbox, 8);
        // Must run after all five buttons exist, because it only sets the buttons already in
        // typeButtons.
        setTypeFlags(input.getSearchCriteria().getChangeType());
        // A packed row with zero margins keeps the checkboxes flush with the other controls in the
        // group's grid.
        RowLayout rowLayout= new RowLayout();
        rowLayout.fill= true;
        rowLayout.marginBottom= 0;
        rowLayout.marginTop= 0;
        rowLayout.marginLeft= 0;
        rowLayout.marginRight= 0;
        rowLayout.pack= true;
        typeButtonRow.setLayout(rowLayout);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).applyTo(typeButtonRow);
        GridLayoutFactory.fillDefaults().applyTo(typeButtonWrapper);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(typeButtonWrapper);
        
        Dialog.applyDialogFont(group3);
        GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(group3);

        // Created after the three groups so it sits below them, and before initialize and
        // componentComboSelectionChanged, which push values into the section.
        createCustomAttributeFilter(parent, toolkit, input);

        IContributorHandle authorHandle = input.getSearchCriteria().getAuthor();
        ItemId<IContributor> authorId = authorHandle == null ? null : new ItemId<IContributor>(authorHandle);
        // Loads the saved component, context, author and versionable item into the inherited
        // combos and picker.
        initialize(input.getRepository(), input.getSearchCriteria().getComponent(), input.getSearchCriteria().getContext(), authorId, input.getSearchCriteria().getItem());
        
        Dialog.applyDialogFont(parent);
        GridLayoutFactory.fillDefaults().generateLayout(parent);
        
        // Run once by hand so the location combo and custom attribute section get the initial
        // component, then the type buttons take the enabled state matching the restored master
        // checkbox.
        componentComboSelectionChanged();
        updateSearchByType();
    }

    private void createCustomAttributeFilter(final Composite parent, WidgetToolkit toolkit, final Input input) {
        // The section edits the same Input, so custom attributes added or removed there change the
        // map the Input holds.
        customAttributeSection = new CustomAttributeSectionForChangeSetQueryEditor(getControlSite().getOperationRunner(),
                parent, toolkit, input);
        
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(customAttributeSection.getControl());
        
        customAttributeSection.setInput(input);
        
        // Kept in a field so that the same listener object is the one registered with the section.
        listener = new IChangeListener(){
            @Override
            public void changed(Object source, Object property) {
                notifySearchCriteriaUpdated();
            }};
        customAttributeSection.addListener(listener);
    }

    /**
     * A value of -1 means no type filter: the master checkbox is cleared and the value is replaced
     * by 16, so only the delete checkbox ends up checked. Any other value checks the master; for
     * example 6 (2|4) checks modify and rename and clears the rest.
     */
    private void setTypeFlags(int changeType) {
        if (changeType == -1) { // all
            searchByTypeButton.setSelection(false);
            changeType = 16;
        } else {
            searchByTypeButton.setSelection(true);
        }
        for (Button next : typeButtons){
            int nextData = ((Integer) next.getData()).intValue();
            next.setSelection((nextData & changeType) != 0);
        }
    }
    
    /**
     * Returns -1 when the master checkbox is cleared; otherwise it ORs the flags of the checked
     * buttons, so add and move give 1|8 = 9, and no checked buttons give 0.
     */
    private int getSelectedTypeFlags() {
        if (!searchByTypeButton.getSelection()) {
            return -1;
        } else {
            int flags = 0;
            for (Button next : typeButtons){
                int nextData = ((Integer) next.getData()).intValue();
                if (next.getSelection()) {
                    flags |= nextData;
                }
            }
            return flags;
        }
    }
    
    /**
     * Only changes enabled state, not selection, so checked type buttons keep their values while
     * disabled and come back when the master is checked again.
     */
    protected void updateSearchByType() {
        boolean enabled = searchByTypeButton.getSelection();
        for (Button typeButton : typeButtons) {
            typeButton.setEnabled(enabled);
        }
    }

    private Button createTypeButton(Composite row, WidgetFactoryContext context, String label, int flag) {
        // Registers the button in typeButtons, which is what makes setTypeFlags,
        // getSelectedTypeFlags and updateSearchByType see it.
        Button result =  context.getToolkit().createButton(row, context.getMnemonics().generate(label), SWT.CHECK);
        result.setData(Integer.valueOf(flag));
        typeButtons.add(result);
        result.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e) {
                notifySearchCriteriaUpdated();
            }});
        return result;
    }

    @Override
    public void updateRepository(ITeamRepository r) {
        super.updateRepository(r);
        suspendedByCombo.setRepository(r);
        suspendedByCombo.selectTheAnyNode();
        ComponentCombo componentCombo = getComponentCombo();
        // The inherited combos are checked for null before use, while suspendedByCombo is used
        // without a check because the constructor always creates it.
        if (componentCombo != null) {
            componentCombo.selectTheAnyNode();
        }
        LocationCombo locationCombo = getLocationCombo();
        if (locationCombo != null) {
            locationCombo.selectTheAnyNode();
        }
        OwnerSelectionField ownerCombo = getOwnerCombo();
        if (ownerCombo != null) {
            ownerCombo.selectTheAnyNode();
        }
    }

    static public IEclipsePreferences getConfigPrefs() {
        // Uses the configuration scope rather than instance scope, so these values are read from
        // the shared configuration area instead of a per-workspace store.
        ConfigurationScope cs = new ConfigurationScope();
        return cs.getNode("com.ibm.team.filesystem.ide.ui/" + ChangeSetSearchCriteria.class.getName()); //$NON-NLS-1$
    }

    /**
     * Reads the stored "maxResults" value, defaulting to 100. Text that is not an integer or a
     * value below 1 also gives 100; for example "0" and "abc" both give 100, while "250" gives
     * 250.
     */
    public static int getChangeSetSearchMaxResults() {
        IEclipsePreferences prefs = getConfigPrefs();
        String string = prefs.get("maxResults", "100"); //$NON-NLS-1$ //$NON-NLS-2$
        int result = 100;
        try {
            result  = Integer.parseInt(string);
            if (result < 1) {
                result = 100;
            }
        } catch (NumberFormatException e) {
        }
        return result;
    }

    @Override
    public ChangeSetSearchCriteria getResult() {
    	 IChangeSetSearchCriteria criteria = IChangeSetSearchCriteria.FACTORY.newInstance();
        ComponentWrapper cw = getComponentCombo().getComponent();
        if (cw != null) {
            criteria.setComponent((IComponentHandle) cw.getLocator().toHandle());
        }
        IContributorHandle author = getOwner();
        IContributorHandle suspendedBy = getSuspendedBy();
        ContextWrapper context = getLocationCombo().getSelectedLocation();
        
        if (suspendedBy != null) {
            criteria.setSuspendedBy(suspendedBy);
        }
        // A suspended-by contributor takes precedence: the chosen location is added only when no
        // suspended-by contributor is selected.
        if (context != null && suspendedBy == null) {
            criteria.setContext(context.getContextHandle());
        }
        if (author != null) {
            criteria.setAuthor(author);
        }

        SiloedItemId item = getVersionablePicker().getSelection();
        if (!item.isNull()) {
            criteria.setItem(item.toHandle());
        }
        String nameText = filename.getText();
        // Empty text is stored as a null name rather than an empty string.
        if (nameText.equals("")) { //$NON-NLS-1$
            criteria.setName(null);
        } else {
            criteria.setName(nameText);
        }
        criteria.setChangeType(getSelectedTypeFlags());
        criteria.setModifiedBefore(getBeforeDate());
        criteria.setModifiedAfter(getAfterDate());
        
        // The preference value is only the fallback: text in the field that parses as an integer
        // replaces it, and non-numeric text leaves the preference value in place.
        int maxResults = getChangeSetSearchMaxResults();
        String text = getMaxResultsText().getText();
        try {
            maxResults = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            //ignore
        }
        
        // Only CustomAttributeEntry objects become filters; anything else the section returns is
        // skipped. Each entry is appended to the criteria's optional filter list.
        for (Object object : customAttributeSection.getCustomAttributes()) {
            if (object instanceof CustomAttributeEntry) {
                CustomAttributeEntry entry = (CustomAttributeEntry) object;

                criteria.getFilterByCustomAttributeOptional().add(entry.asCustomAttributeSearchFilter());
            }
        }
        
        // Pairs the built criteria with the part's current repository and the chosen result limit.
        return new ChangeSetSearchCriteria(getRepository(), criteria, maxResults);
    }

    public OwnerSelectionField getSuspendedByCombo() {
        return this.suspendedByCombo;
    }

    private IContributorHandle getSuspendedBy() {
        return getContributorFrom(suspendedByCombo);
    }

    public DatePickerControl getBeforeDateControl() {
        return this.beforeDate;
    }

    /**
     * Yields the picker's first selected element only if it is a Timestamp; an empty or
     * non-structured selection gives null, which leaves the date bound unset.
     */
    private Timestamp getBeforeDate() {
        Object sel = getSelection(beforeDate.getSelection());
        if (sel instanceof Timestamp) {
            return (Timestamp) sel;
        }
        return null;
    }

    public DatePickerControl getAfterDateControl() {
        return this.afterDate;
    }

    private Timestamp getAfterDate() {
        Object sel = getSelection(afterDate.getSelection());
        if (sel instanceof Timestamp) {
            return (Timestamp) sel;
        }
        return null;
    }

    public Text getFilenameText() {
        return this.filename;
    }

    /**
     * Gives the first element of a structured selection, which is null for an empty one, and null
     * for any other selection type.
     */
    private Object getSelection(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            return ss.getFirstElement();
        }
        return null;
    }

    private IContributorHandle getOwner() {
        return getContributorFrom(getOwnerCombo());
    }

    /**
     * Converts a field's selected item into a contributor handle. It returns null when nothing is
     * selected or when the selected handle is not an IContributorHandle, which getResult treats as
     * no contributor filter.
     */
    private static IContributorHandle getContributorFrom(OwnerSelectionField field) {
        ItemId<? extends IAuditable> selectedOwner = field.getSelection();
        if (selectedOwner == null) {
            return null;
        }
        IAuditableHandle result = (IAuditableHandle) selectedOwner.toHandle();
        if (result instanceof IContributorHandle) {
            return (IContributorHandle)result;
        }
        return null;
    }
    
    public Button getSearchByTypeButton() {
        return searchByTypeButton;
    }

    public List<Button> getTypeButtons() {
        return typeButtons;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        if (suspendedByCombo != null && !suspendedByCombo.getControl().isDisposed()) {
            suspendedByCombo.getControl().setEnabled(isEnabled);
        }
        if (filename != null && !filename.isDisposed()) {
            filename.setEnabled(isEnabled);
        }
        if (afterDate != null && !afterDate.getControl().isDisposed()) {
            afterDate.getControl().setEnabled(isEnabled);
        }
        if (beforeDate != null && !beforeDate.getControl().isDisposed()) {
            beforeDate.getControl().setEnabled(isEnabled);
        }
        if (searchByTypeButton != null && !searchByTypeButton.isDisposed()) {
            searchByTypeButton.setEnabled(isEnabled);
        }
    }

    @Override
    public void componentComboSelectionChanged() {
        ComponentWrapper selectedComponent = getComponentCombo().getComponent();

        if (getLocationCombo() != null) {
            getLocationCombo().setComponent((selectedComponent != null) ? (selectedComponent.getLocator().getItemId()) : (ItemId.getNullItem(IComponent.ITEM_TYPE)));
        }

        // The section is checked for null because it exists only once createCustomAttributeFilter
        // has run in the constructor.
        if (customAttributeSection != null) {
            if (selectedComponent != null) {
                customAttributeSection.getSearchCriteria().component = selectedComponent.getLocator().getItemId();
            } else {
                customAttributeSection.getSearchCriteria().component = ItemId.getNullItem(IComponent.ITEM_TYPE);
            }
            // The section's own criteria object is changed in place and then passed back to
            // setSearchCriteria, so the section re-reads it.
            customAttributeSection.setSearchCriteria(customAttributeSection.getSearchCriteria());
        }
        
        updateComponentValidation();
        notifySearchCriteriaUpdated();
    }

    @Override
    public void locationComboSelectionChanged() {
        super.locationComboSelectionChanged();

        ContextWrapper locationComboSelection = getLocationCombo().getSelectedLocation();
        IWorkspaceHandle wsStream = null;
        IBaselineHandle baseline = null;
        if (null != locationComboSelection) {
            IContextHandle contextHandle = locationComboSelection.getContextHandle();

            if (contextHandle instanceof IWorkspaceHandle) {
                wsStream = (IWorkspaceHandle) contextHandle;
            } else if (contextHandle instanceof IBaselineHandle) {
                baseline = (IBaselineHandle) contextHandle;
            }
        }

        if (customAttributeSection != null) {
            if (null != wsStream) {
                customAttributeSection.getSearchCriteria().wsStream = wsStream;
                customAttributeSection.setSearchCriteria(customAttributeSection.getSearchCriteria());
            } else if (null != baseline) {
                customAttributeSection.getSearchCriteria().baseline = baseline;
                customAttributeSection.setSearchCriteria(customAttributeSection.getSearchCriteria());
            } else {
                customAttributeSection.getSearchCriteria().wsStream = null;
                customAttributeSection.getSearchCriteria().baseline = null;
            }
        }
    }
}
