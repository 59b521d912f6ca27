/*
 * Builds the form for a change-set search in three groups: where to search (repository, component,
 * location, suspender, max results), who and when (creator and a date range), and what changed
 * (versionable item, file name and change-type checkboxes). The constructor seeds each widget from
 * the Input's IChangeSetSearchCriteria, and every edit calls notifySearchCriteriaUpdated so the
 * host can react. getResult reads the widgets back into a fresh criteria object plus a result
 * limit. Change kinds are bit flags stored as each checkbox's data, and -1 means type filtering is
 * off. The typeButtons list must be filled before setTypeFlags and updateSearchByType run.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset;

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
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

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

/**
 * Provides the widgets that allow the user to enter the data for a search.
 */
public class ChangeSetSearchCriteriaPart extends AbstractSearchCriteriaPart<ChangeSetSearchCriteria> {

	/**
	 * The input for the ChangeSetSearchCriteriaPart
	 */
	public static class Input {
		private ITeamRepository repo = null;
		/**
		 * Defaults to a fresh criteria object, so the constructor can read its fields without a
		 * null check unless setSearchCriteria is later given null.
		 */
		private IChangeSetSearchCriteria searchCriteria = IChangeSetSearchCriteria.FACTORY.newInstance(); 
		private boolean changePropertiesEnabled;		
		
		/**
		 * Set if the properties can be changed in this part
		 * 
		 * @param enabled
		 * @return this
		 */
		public Input setChangePropertiesEnabled(boolean enabled){
			changePropertiesEnabled = enabled;
			return this;			
		}
		
		/**
		 * Set the repo to use when accessing repo data.
		 * 
		 * @param repo
		 * @return this
		 */
		public Input setRepository(ITeamRepository repo) {
			this.repo = repo;
			return this;
		}
		
		/**
		 * @param searchCriteria
		 * @return this
		 */
		public Input setSearchCriteria(IChangeSetSearchCriteria searchCriteria) {
			// Returns this so calls can be chained, like the other setters.
			this.searchCriteria = searchCriteria;
			return this;
		}

		/**
		 * @return the repository context for input data
		 */
		public ITeamRepository getRepository() {
			return repo;
		}
		
		/**
		 * @return the search criteria
		 */
		public IChangeSetSearchCriteria getSearchCriteria(){
			return searchCriteria;
		}
		
		/**
		 * @return if the search criteria properties can be changed in this part. 
		 */
		public boolean changePropertiesEnabled(){
			return changePropertiesEnabled;
		}
	}
	// Date-related widgets
	private DatePickerControl afterDate;
	private DatePickerControl beforeDate;
	
	private OwnerSelectionField suspendedByCombo;
	private Text filename;
	private Button searchByTypeButton;
	/**
	 * Filled by createTypeButton in creation order, which is also display order. Each button
	 * carries its Integer change-type flag as widget data.
	 */
	private List<Button> typeButtons = new ArrayList<Button>();
	
	/**
	 * Constructor for a SearchCriteriaPart
	 * @param site The part's parent
	 * @param _in The part's input 
	 */
	public ChangeSetSearchCriteriaPart(IControlSite site, Input _in){
		super(site, _in);
		WidgetFactoryContext context = site.getContext();		
		Composite parent = site.getParent();
		MnemonicGenerator mnemonics = context.getMnemonics();
		
		// A shared template. Each use calls copy() before span(), so span settings stay off the
		// template and do not leak into later widgets.
		GridDataFactory dynamicData = GridDataFactory.fillDefaults().align(
				SWT.FILL, SWT.CENTER).grab(true, false).hint(300, -1);

		Preferences prefs = getConfigPrefs();
		WidgetToolkit toolkit = context.getToolkit();
		
		Group whereToSearch = new Group(parent, SWT.NULL);
		whereToSearch.setText(Messages.ChangeSetSearchCriteriaPart_contextGroup);
		
		createRepoLabel(whereToSearch, context);
		// The repository combo gets its own child node of the configuration preferences. The
		// max-results field below receives the parent node.
		RepositoryCombo repo = createRepositoryCombo(whereToSearch, prefs.node("repository"), context); //$NON-NLS-1$
		dynamicData.copy().span(2, 1).applyTo(repo.getControl());
		
		createComponentLabel(whereToSearch, context);
		ComponentCombo component = createComponentCombo(whereToSearch, context);
		dynamicData.copy().span(2, 1).applyTo(component.getControl());
		
		createLocationLabel(whereToSearch, context);
		LocationCombo locationCombo = createLocationCombo(whereToSearch, context, 7);		
		dynamicData.copy().span(2, 1).applyTo(locationCombo.getControl());
		
		toolkit.createLabel(whereToSearch, mnemonics.generate(Messages.ChangeSetSearchCriteriaPart_suspendedComboLabel));
		// The constructor arguments null and 5 are passed through unchanged to
		// OwnerSelectionField.
		suspendedByCombo = new OwnerSelectionField(whereToSearch, context,  null, 5);
		suspendedByCombo.selectTheAnyNode();
		dynamicData.copy().span(2, 1).applyTo(suspendedByCombo.getControl());
		
		ITeamRepository repo1 = _in.getRepository();
		IContributorHandle suspendedByHandle = _in.getSearchCriteria().getSuspendedBy();
		// A missing suspender handle becomes a null id, so the check below treats "no handle" and
		// a null id the same way.
		ItemId<? extends IAuditable> suspendedByItemId = suspendedByHandle == null ? null : ItemId.create(suspendedByHandle);
		// Without a repository, the field cannot resolve a contributor, so it stays on the "any"
		// entry. A real selection is made only when both a repository and a non-null id exist.
		if (repo1 == null || suspendedByItemId == null || suspendedByItemId.isNull()) {
			suspendedByCombo.selectTheAnyNode();
		} else {
			// The repository is set before the selection, so the selected id is resolved against
			// it.
			suspendedByCombo.setRepository(repo1);
			suspendedByCombo.setSelection(suspendedByItemId);
		}
		
		suspendedByCombo.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				notifySearchCriteriaUpdated();
			}
		});

		createMaxResultLabel(whereToSearch, context); 		
		Text maxResultText = createMaxResultText(whereToSearch, prefs, context);
		dynamicData.copy().span(2, 1).applyTo(maxResultText);
		
		Dialog.applyDialogFont(whereToSearch);
		// Three columns: each label takes the first column and each control spans the other two.
		// This matches the span(2, 1) applied to every control above.
		GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(whereToSearch);
		
		
		// Search based on other properties
		Group propertyGroup = new Group(parent, SWT.NULL);
		propertyGroup.setText(Messages.ChangeSetSearchCriteriaPart_propertyGroup);

		createOwnerLabel(propertyGroup, context, Messages.ChangeSetSearchCriteriaPart_creatorComboLabel);
		OwnerSelectionField ownerCombo = createOwnerCombo(propertyGroup, context, 5);
		dynamicData.copy().span(2, 1).applyTo(ownerCombo.getControl());
		
		// before - after field
		toolkit.createLabel(propertyGroup, mnemonics.generate(Messages.ChangeSetSearchCriteriaPart_afterDateLabel));
		// Both date pickers use the locale's medium date format. Each is preset only when the
		// criteria holds a timestamp, so a null bound leaves the picker empty.
		afterDate = new DatePickerControl(propertyGroup, context, DateFormat.getDateInstance(DateFormat.MEDIUM));
		Timestamp afterTimeStamp = _in.getSearchCriteria().getModifiedAfter();
		if (afterTimeStamp != null) {
			afterDate.setSelection(new StructuredSelection(afterTimeStamp));
		}
		afterDate.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				notifySearchCriteriaUpdated();
			}
		});
		dynamicData.copy().span(2, 1).applyTo(afterDate.getControl());
		
		toolkit.createLabel(propertyGroup, mnemonics.generate(Messages.ChangeSetSearchCriteriaPart_beforeDateLabel));
		beforeDate = new DatePickerControl(propertyGroup, context, DateFormat.getDateInstance(DateFormat.MEDIUM));
		Timestamp beforeTimeStamp = _in.getSearchCriteria().getModifiedBefore();
		if (beforeTimeStamp != null) {
			beforeDate.setSelection(new StructuredSelection(beforeTimeStamp));
		}
		beforeDate.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				notifySearchCriteriaUpdated();
			}
		});
		dynamicData.copy().span(2, 1).applyTo(beforeDate.getControl());
	
		Dialog.applyDialogFont(propertyGroup);
		GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(propertyGroup);

		// Search fields with content
		Group changeGroup = new Group(parent, SWT.NULL);
		changeGroup.setText(Messages.ChangeSetSearchCriteriaPart_changeGroup);

		createVersionableLabel(changeGroup, context);
		VersionablePicker versionable = createVersionablePicker(changeGroup, context);
		// A listener is added only when the picker exposes a text control, and that control is
		// assumed to be an SWT Text.
		if (versionable.getTextControl() != null) {
			((Text) versionable.getTextControl()).addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					notifySearchCriteriaUpdated();
				}
			});
		}
		GridDataFactory.fillDefaults()
							  .align(SWT.FILL, SWT.CENTER)
							  .grab(true, false)
							  .hint(170, -1)
							  .applyTo(versionable.getTextControl());

		// Create filename field				
		toolkit.createLabel(changeGroup, mnemonics.generate(Messages.ChangeSetSearchCriteriaPart_filenameFieldLabel));
		// The field is seeded from the criteria's name through NullUtil.safeString. getResult maps
		// an empty field back to a null name.
		filename = toolkit.createText(changeGroup, NullUtil.safeString(_in.getSearchCriteria().getName()));
		filename.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				notifySearchCriteriaUpdated();
			}
		});
		GridDataFactory.generate(filename, 2, 1);
		
		// create the "search by type" button
		Composite searchByTypeWrapper = toolkit.createComposite(changeGroup);
		searchByTypeButton = toolkit.createButton(searchByTypeWrapper, mnemonics.generate(Messages.ChangeSetSearchCriteriaPart_searchByTypeCheckbox), SWT.CHECK);
		// updateSearchByType runs before the notification, so the type checkboxes are already
		// enabled or disabled when listeners read the new state.
		searchByTypeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				updateSearchByType();
				notifySearchCriteriaUpdated();
			}
		});
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, true).applyTo(searchByTypeButton);
		Dialog.applyDialogFont(searchByTypeWrapper);
		GridLayoutFactory.fillDefaults().generateLayout(searchByTypeWrapper);
		// The wrapper's height hint is the component-wise maximum of the preferred sizes of the
		// checkbox, the filename field and the versionable picker's button. The checkbox row is
		// therefore at least as tall as the tallest of these.
		Point preferredSize = searchByTypeButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point previousRowSize = filename.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point buttonSize = getVersionablePicker().getButtonControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		preferredSize = Geometry.max(Geometry.max(buttonSize, previousRowSize), preferredSize);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, preferredSize.y).align(SWT.FILL, SWT.CENTER).applyTo(searchByTypeWrapper);
		
		// build a panel for each of the types
		Composite typesWrapper = toolkit.createComposite(changeGroup);
		Composite types = toolkit.createComposite(typesWrapper);
		
		// create the type buttons in the proper order
		createTypeButton(types, context, Messages.ChangeSetSearchCriteriaPart_addKindCheckbox,		1);
		createTypeButton(types, context, Messages.ChangeSetSearchCriteriaPart_deleteKindCheckbox, 	16);
		createTypeButton(types, context, Messages.ChangeSetSearchCriteriaPart_modifyKindCheckbox,	2);
		createTypeButton(types, context, Messages.ChangeSetSearchCriteriaPart_renameKindCheckbox,	4);
		createTypeButton(types, context, Messages.ChangeSetSearchCriteriaPart_moveKindCheckbox,		8);	
		
		// This must run after all five createTypeButton calls. Otherwise the loop in setTypeFlags
		// sees an empty list and no checkbox gets preset.
		setTypeFlags(_in.getSearchCriteria().getChangeType());
		
		// The checkboxes flow left to right and wrap, with no margins, so they line up with the
		// other rows of the grid.
		RowLayout buttonLayout = new RowLayout();
		buttonLayout.fill = true;
		buttonLayout.marginBottom = 0;
		buttonLayout.marginTop = 0;
		buttonLayout.marginLeft = 0;
		buttonLayout.marginRight = 0;
		buttonLayout.pack = true;
		types.setLayout(buttonLayout);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).applyTo(types);
		
		GridLayoutFactory.fillDefaults().applyTo(typesWrapper);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(typesWrapper);
		
		Dialog.applyDialogFont(changeGroup);
		GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(changeGroup);

		IContributorHandle authorHandle = _in.getSearchCriteria().getAuthor();
		// The author handle is wrapped as an id, or null when absent, and passed with the
		// repository, component, context and item to the inherited initialize.
		ItemId<IContributor> authorId = authorHandle == null ? null : new ItemId<IContributor>(authorHandle);
		initialize(_in.getRepository(), _in.getSearchCriteria().getComponent(), 
					_in.getSearchCriteria().getContext(), authorId, _in.getSearchCriteria().getItem());
		Dialog.applyDialogFont(parent);
		
		GridLayoutFactory.fillDefaults().generateLayout(parent);
		
		// Invoked once after initialize, so whatever the inherited handler derives from the
		// component selection reflects the initial component.
		componentComboSelectionChanged();
		// Syncs the type checkboxes' enabled state with the main checkbox set in setTypeFlags.
		updateSearchByType();
	}
	
	/**
	 * Updates the type buttons according to the flags in the given value
	 * @param changeType
	 */
	private void setTypeFlags( int changeType) {
		// -1 turns the main checkbox off and presets only the delete box (16), so turning type
		// search on later starts with delete checked. Any other value turns it on, and each box
		// whose flag bit is set in the value gets checked. For example, 6 (2|4) checks modify and
		// rename.
		if (changeType == -1) {
			// search by type is off, preselect only the delete button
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
	 * Computes and returns the constant flags representing the types that are 
	 * selected in the type buttons
	 * @return the flags for search types, or -1 if search by type is not selected
	 */
	private int getSelectedTypeFlags() {
		// With the main checkbox off, the result is -1 whatever the individual boxes show.
		if (!searchByTypeButton.getSelection()) {
			return -1;
		}
		
		// ORs the flags of the checked boxes: add (1) and move (8) give 9. With the main checkbox
		// on and no box checked, the result is 0.
		int flags = 0;
		
		for (Button next : typeButtons){
			int nextData = ((Integer) next.getData()).intValue();	
			if(next.getSelection()){
				flags |=  nextData;
			}	
		}
		
		return flags;
	}
	
	
	/**
	 * Updates the enabled state of the type buttons to match the main search by
	 * type button
	 */
	protected void updateSearchByType() {
		// Only the enabled state changes. Each box keeps its checked state, so re-enabling
		// restores the earlier choice.
		boolean enabled = searchByTypeButton.getSelection();
		for (Button typeButton : typeButtons) {
			typeButton.setEnabled(enabled);
		}
	}
	
	/**
	 * Creates a type button with the given label and flag, and adds it to the
	 * provided row composite
	 * @param row
	 * @param context
	 * @param label
	 * @param flag
	 * @return the created button
	 */
	private Button createTypeButton(Composite row, WidgetFactoryContext context, String label, int flag) {
		Button result = context.getToolkit().createButton(
				row, 
				context.getMnemonics().generate(label), 
				SWT.CHECK);
		// The flag is autoboxed to an Integer. setTypeFlags and getSelectedTypeFlags cast it back.
		result.setData(flag);
		typeButtons .add(result);
		
		result.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				 notifySearchCriteriaUpdated();
			}
		});
		
		return result;
	}

	@Override
	public void updateRepository(ITeamRepository repository) {
		// After the repository changes, the suspender, component, location and creator fields are
		// all reset to "any", dropping selections made against the previous repository. The
		// inherited combos are checked for null before use.
		super.updateRepository(repository);
		suspendedByCombo.setRepository(repository);
		suspendedByCombo.selectTheAnyNode();
		
		ComponentCombo component = getComponentCombo();
		if(component != null){
			component.selectTheAnyNode();
		}
		
		LocationCombo location = getLocationCombo();
		if(location != null){
			location.selectTheAnyNode();
		}
		
		OwnerSelectionField creator = getOwnerCombo();
		if(creator != null){
			creator.selectTheAnyNode();
		}
	}
	
	/**
	 * Get the preferences node for this part
	 * @return the prefs node 
	 */
	public static IEclipsePreferences getConfigPrefs(){
		// Preferences are stored in configuration scope under the plug-in id joined with the
		// criteria class name. This same node backs the repository combo's child node and the
		// max-results default.
		return new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui/" + ChangeSetSearchCriteria.class.getName()); //$NON-NLS-1$
	}
	
	/**
	 * Get the default max result count for this part
	 * @return the default max results
	 */
	public static int getChangeSetSearchMaxResults(){
		// Falls back to 100 when the key is missing, when the stored text is not a number, or when
		// it is below 1. For example, "0" or "abc" both yield 100.
		String string = getConfigPrefs().get("maxResults", "100");   //$NON-NLS-1$ //$NON-NLS-2$
		int maxResults = 100;
		try{
			maxResults = Integer.parseInt(string);
			if(maxResults < 1){
				maxResults = 100;
			}
		}catch(NumberFormatException e){}	
		
		return maxResults;
	}
	
	/** {@inheritDoc} */
	@Override
	public ChangeSetSearchCriteria getResult() {
		IChangeSetSearchCriteria criteria = IChangeSetSearchCriteria.FACTORY.newInstance();
		
		// No component selected leaves the component unset, so the criteria does not filter by
		// component.
		ComponentWrapper componentWrapper = getComponentCombo().getComponent();
		if (componentWrapper != null) {
			criteria.setComponent((IComponentHandle) componentWrapper.getLocator().toHandle());			
		}
		
		IContributorHandle owner = getOwner();
		IContributorHandle suspendedBy = getSuspendedBy();
		ContextWrapper location = getLocationCombo().getSelectedLocation();
		
		// must have a suspendedBy or the context can be specified (not both)		
		if (suspendedBy != null){
			criteria.setSuspendedBy(suspendedBy);			
		}	 
		if (location != null && suspendedBy == null){
			criteria.setContext(location.getContextHandle());			
		}
		
		if (owner != null) {
			criteria.setAuthor(owner);
		}				

		SiloedItemId item = getVersionablePicker().getSelection();
		// A null item id from the picker leaves the item filter unset.
		if (!item.isNull()) {
			criteria.setItem(item.toHandle());
		}			
		
		String nameText = filename.getText();
		// An empty field becomes a null name, so the criteria carries no name filter.
		if (nameText.equals(""))  //$NON-NLS-1$
			criteria.setName(null);
		else {	
			criteria.setName(nameText);
		}	
		
		// Stores -1 when type search is off, otherwise the OR of the checked flags, which may be
		// 0.
		criteria.setChangeType( getSelectedTypeFlags());
		
		criteria.setModifiedBefore(getBeforeDate());
		criteria.setModifiedAfter(getAfterDate());
				
		// The preference value is the fallback. Text in the field that parses as an integer
		// replaces it as is, while unparsable text keeps the fallback.
		int maxResults = getChangeSetSearchMaxResults();		
		String text = getMaxResultsText().getText();			
		try{
			maxResults = Integer.parseInt(text);
		}catch(NumberFormatException e){}	
		
		return new ChangeSetSearchCriteria(getRepository(), criteria,  maxResults);
	}

	/**
	 * @return the combo control used to select the suspender
	 */
	public OwnerSelectionField getSuspendedByCombo() {
		return suspendedByCombo;
	}
	
	private IContributorHandle getSuspendedBy() {
		return getContributorFrom(suspendedByCombo);
	}
	
	/**
	 * @return the "until" Date control
	 */
	public DatePickerControl getBeforeDateControl() {
		return beforeDate;
	}
	
	/**
	 * Returns the first selected element when it is a Timestamp, and null for an empty or
	 * non-structured selection.
	 */
	private Timestamp getBeforeDate() {
		Object sel = getSelection(beforeDate.getSelection());
		if (sel instanceof Timestamp)
			return (Timestamp)sel;
		return null;
	}

	/**
	 * @return the "after" Date control
	 */
	public DatePickerControl getAfterDateControl() {
		return afterDate;
	}

	private Timestamp getAfterDate() {
		Object sel = getSelection(afterDate.getSelection());
		if (sel instanceof Timestamp)
			return (Timestamp)sel;
		return null;
	}

	/**
	 * @return the text control for filename entry
	 */

	public Text getFilenameText() {
		return filename;
	}
	
	/**
	 * Only structured selections are read. JFace's getFirstElement returns null for an empty one,
	 * so callers get null in both cases.
	 */
	private Object getSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection)selection;
			return ss.getFirstElement();
		}
		return null;
	}
	

	private IContributorHandle getOwner() {
		return getContributorFrom(getOwnerCombo());
	}
	
	/**
	 * Returns null when nothing is selected or when the selected item's handle is not a
	 * contributor handle.
	 */
	private static IContributorHandle getContributorFrom(OwnerSelectionField field) {
		ItemId<? extends IAuditable> selectedOwner = field.getSelection();
		if (selectedOwner == null) {
			return null;
		}
		IAuditableHandle result = (IAuditableHandle) selectedOwner.toHandle();
		if (result instanceof IContributorHandle) {
			return (IContributorHandle) result;
		}
		return null;
	}
	
	/**
	 * @return the button used to enable search by change type
	 */
	public Button getSearchByTypeButton() {
		return searchByTypeButton;
	}

	/**
	 * @return a list of the given search types include in the search
	 */
	public List<Button> getTypeButtons() {
		return typeButtons;
	}
	
	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		// Each widget is touched only if it exists and is not disposed, so the method can be
		// called during or after teardown. The type checkboxes are left to updateSearchByType.
		if(suspendedByCombo != null && !suspendedByCombo.getControl().isDisposed()){
			suspendedByCombo.getControl().setEnabled(isEnabled);
		}
		if(filename != null && !filename.isDisposed()){
			filename.setEnabled(isEnabled);
		}
		if(afterDate != null && !afterDate.getControl().isDisposed()){
			afterDate.getControl().setEnabled(isEnabled);
		}
		if(beforeDate != null && !beforeDate.getControl().isDisposed()){
			beforeDate.getControl().setEnabled(isEnabled);
		}
		if(searchByTypeButton != null && !searchByTypeButton.isDisposed()){
			searchByTypeButton.setEnabled(isEnabled);
		}
	}
}
