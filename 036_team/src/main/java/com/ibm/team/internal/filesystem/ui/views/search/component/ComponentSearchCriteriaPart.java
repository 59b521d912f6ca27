/*
 * Builds the component search form and turns its values into ComponentSearchCriteria. The form
 * holds a repository combo, an optional "name starts with" text field and an owner combo, laid out
 * in two columns. The Input object sets the starting repository, whether the repository may be
 * changed, the initial prefix and the initial owner. Changing the repository resets the owner
 * combo to its "any" entry, and editing the name text notifies listeners that the criteria
 * changed. The repository combo is given a configuration-scope preference node keyed by the
 * concrete class name.
 */
package com.ibm.team.internal.filesystem.ui.views.search.component;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Prompts a user for component search criteria
 * 
 */
public class ComponentSearchCriteriaPart extends AbstractSearchCriteriaPart<ComponentSearchCriteria> {

	/**
	 * Input for the "component name begins with" search
	 */
	public static class Input { 
		/**
		 * Starting repository, handed to initialize once all the widgets exist.
		 */
		private ITeamRepository repo;
		/**
		 * When true, the repository combo is created disabled, so the user cannot switch
		 * repository.
		 */
		private boolean lockRepository;
		/**
		 * A null prefix means the name field is never created, and getResult then uses an empty
		 * string as the prefix.
		 */
		private String startsWith;
		/**
		 * Initial owner, handed to initialize together with the repository.
		 */
		private ItemId<? extends IAuditable> ownedBy;

		public Input(ITeamRepository repo, boolean lockRepository,
				String startsWith, ItemId<? extends IAuditable> ownedBy) {
			this.repo = repo;
			this.lockRepository = lockRepository;
			this.startsWith = startsWith;
			this.ownedBy = ownedBy;
		}

		public boolean getLockRepository() { return lockRepository; }

		public ITeamRepository getRepository() { return repo; }

		public String getStartsWith() { return startsWith; }

		public ItemId<? extends IAuditable> getOwnedBy() { return ownedBy; }

	}

	private Text name;

	public ComponentSearchCriteriaPart(IControlSite site, final Input input) {
		super(site, input);

		WidgetFactoryContext context = site.getContext();
		MnemonicGenerator mnemonics = new MnemonicGenerator(site.getMnemonicGenerator());
		Composite parent = site.getParent();
		WidgetToolkit toolkit = site.getToolkit();		

		createRepoLabel(parent, context);
		createRepositoryCombo(parent, getConfigPrefs(), context);

		getRepositoryCombo().setEnabled(!input.getLockRepository());
		getRepositoryCombo().getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				// Any repository change drops the earlier owner choice and falls back to the "any"
				// node.
				getOwnerCombo().selectTheAnyNode();
			}
		});

		if (input.getStartsWith() != null) {
			toolkit.createLabel(parent, mnemonics.generate(Messages.ComponentSearchCriteriaPart_nameStartsWithFieldLabel));
			this.name = toolkit.createText(parent, ""); //$NON-NLS-1$
			// The initial text is set before the modify listener is attached, so filling the field
			// does not fire notifySearchCriteriaUpdated.
			name.setText(input.getStartsWith());
			name.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					notifySearchCriteriaUpdated();
				}
			});
		}  
		
		createOwnerLabel(parent, context, Messages.PlaceSearchCriteriaPart_ownedByComboLabel);
		createOwnerCombo(parent, context, 15);
		
		Dialog.applyDialogFont(parent);
		// Runs after every widget has been created, so that each label and its control share a row
		// of the two-column grid.
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(parent);
		
		// Only the repository and the owner are passed; the other three values are null.
		initialize(input.getRepository(), null, null, input.getOwnedBy(), null);
		
	}

	protected IEclipsePreferences getConfigPrefs() {
		// getClass() gives the runtime class, so a subclass reads and writes its own preference
		// node.
		IEclipsePreferences result = new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui/" + getClass().getName()); //$NON-NLS-1$
		return result;
	}
	
	public Text getNameBeginsWithText() {
		return name;
	}
	
	@Override
	public ComponentSearchCriteria getResult() {		
		// Without a name field the prefix is the empty string, never null.
		String nameContains = getNameBeginsWithText() == null ? "" : getNameBeginsWithText().getText(); //$NON-NLS-1$
		ItemId<? extends IAuditable> selectedOwner = getOwnerCombo().getSelection();
		// If no owner is selected, the null contributor item id is used, so the criteria never
		// carry a null owner.
		if (selectedOwner == null)
			selectedOwner = ItemId.getNullItem(IContributor.ITEM_TYPE);
		ComponentSearchCriteria criteria = new ComponentSearchCriteria(getRepository(), null, nameContains, selectedOwner);
		return criteria;
	}
	
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		// Skips the name field if it was never created or is already disposed, since calling
		// setEnabled on a disposed SWT widget throws.
		if (getNameBeginsWithText() != null &&  
				!getNameBeginsWithText().isDisposed())
			getNameBeginsWithText().setEnabled(isEnabled);
	}
}
