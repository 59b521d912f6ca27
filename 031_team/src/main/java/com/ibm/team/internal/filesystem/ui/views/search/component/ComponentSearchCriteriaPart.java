/*
 * Builds the form for editing a component search (a repository selector, an optional name-prefix
 * field and an owner selector) and reads the widgets back into a ComponentSearchCriteria. The
 * Input value supplies the starting repository, whether the repository may be changed, the initial
 * prefix and the initial owner. The constructor creates all widgets and then calls initialize to
 * set the starting selections; getResult captures whatever the widgets hold when it is called.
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

public class ComponentSearchCriteriaPart extends AbstractSearchCriteriaPart<ComponentSearchCriteria> {

	private Text name;

	/**
	 * Holder of the form's starting values; a null startsWith means the name field is not created
	 * at all.
	 */
	public static class Input {
		private boolean lockRepository;
		private ITeamRepository repo;
		private String startsWith;
		private ItemId<? extends IAuditable> ownedBy;

		public Input(ITeamRepository repo, boolean lockRepository, String startsWith, ItemId<? extends IAuditable> ownedBy) {
			this.repo = repo;
			this.lockRepository = lockRepository;
			this.startsWith = startsWith;
			this.ownedBy = ownedBy;
		}
		
		public boolean getLockRepository() {
			return lockRepository;
		}

		public ITeamRepository getRepository() {
			return repo;
		}

		public String getStartsWith() {
			return startsWith;
		}

		public ItemId<? extends IAuditable> getOwnedBy() {
			return ownedBy;
		}
	}
	

	public ComponentSearchCriteriaPart(IControlSite site, Input input) {
		super(site, input);
		WidgetFactoryContext context = site.getContext();
		MnemonicGenerator mnemonics = new MnemonicGenerator(site
				.getMnemonicGenerator());
		Composite parent = site.getParent();
		WidgetToolkit toolkit = site.getToolkit();
		createRepoLabel(parent, context);
		createRepositoryCombo(parent, getConfigPrefs(), context);
		// A locked repository keeps the combo on the form but disabled.
		getRepositoryCombo().setEnabled(!input.getLockRepository());
		getRepositoryCombo().getSelectionProvider().addSelectionChangedListener(
				new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent e) {
						// Switching repository resets the owner selection to the any node instead
						// of keeping an owner picked on the previous repository.
						getOwnerCombo().selectTheAnyNode();
					}
				});

		// The name field exists only for a non-null prefix, which is why getResult and setEnabled
		// both check for its absence.
		if (input.getStartsWith() != null) {
			toolkit.createLabel(parent, mnemonics
					.generate(Messages.ComponentSearchCriteriaPart_nameStartsWithFieldLabel));
			name = toolkit.createText(parent,
					""); //$NON-NLS-1$
			name.setText(input.getStartsWith());
			name.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Every edit of the name notifies listeners that the criteria changed.
					notifySearchCriteriaUpdated();
				}
			});
		}
		createOwnerLabel(parent, context, Messages.PlaceSearchCriteriaPart_ownedByComboLabel);
		createOwnerCombo(parent, context, 15);
		
		
		Dialog.applyDialogFont(parent);
		// Two columns pair each label with the control created after it.
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(parent);
		
		// Runs after every widget exists, so the combos can be given their starting selections.
		initialize(input.getRepository(), null, null, input.getOwnedBy(), null);
	}
	
	protected IEclipsePreferences getConfigPrefs() {
		// Preferences are kept under a node named after the runtime class, so a subclass gets its
		// own node.
		IEclipsePreferences result = new ConfigurationScope().getNode(
				"com.ibm.team.filesystem.ide.ui/" + //$NON-NLS-1$
				getClass().getName());
		return result;
	}

	public Text getNameBeginsWithText() {
		return name;
	}

	public ComponentSearchCriteria getResult() {
		// A missing name field gives an empty prefix, and no owner selection gives a null
		// contributor item, matching the any-owner defaults of ComponentSearchCriteria; the
		// registry is passed as null.
		String nameContains = getNameBeginsWithText() == null ? "" : getNameBeginsWithText().getText(); //$NON-NLS-1$
		ItemId<? extends IAuditable> selectedOwner = getOwnerCombo().getSelection();
		if (selectedOwner == null) {
			selectedOwner = ItemId.getNullItem(IContributor.ITEM_TYPE);
		}
        ComponentSearchCriteria criteria = new ComponentSearchCriteria(getRepository(), null, nameContains, selectedOwner);
		return criteria;
	}

	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		// Skips the name field when it was never created or has already been disposed.
		if (getNameBeginsWithText() != null && ! getNameBeginsWithText().isDisposed()) {
			getNameBeginsWithText().setEnabled(isEnabled);
		}
	}
	
	
}
