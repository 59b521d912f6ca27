/*
 * Builds the form for entering a component search: a repository combo, an optional name field and
 * an owner combo, laid out in two columns. The Input object sets the starting values and whether
 * the repository may be changed. getResult reads the widgets back into a new
 * ComponentSearchCriteria.
 */
package com.ibm.team.internal.filesystem.ui.views.search.component;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ComponentSearchCriteriaPart extends AbstractSearchCriteriaPart<ComponentSearchCriteria> {

	private Text name;
	
	/**
	 * Holds the form's starting values. A null startsWith means the name field is not created at
	 * all.
	 */
	public static class Input {
		private boolean lockRepository;
		private ITeamRepository repo;
		private String startsWith;
        private ItemId<? extends IAuditable> ownedBy;

		public Input(ITeamRepository repo, boolean lockRepository,
				String startsWith, ItemId<? extends IAuditable> ownedBy) {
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
		MnemonicGenerator mnemonics = new MnemonicGenerator(site.getMnemonicGenerator());
		Composite parent = site.getParent();
        WidgetToolkit toolkit = site.getToolkit();
        
		createRepoLabel(parent, context);	
		createRepositoryCombo(parent, getConfigPrefs(), context);
		// When the repository is locked, the combo shows it but cannot be changed.
		getRepositoryCombo().setEnabled(!input.getLockRepository());
		// Switching repositories resets the owner choice to the "any" node.
		getRepositoryCombo().getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				getOwnerCombo().selectTheAnyNode();
			}
		});
        // `name` stays null when no start value is given. getResult handles that case by using an
        // empty prefix.
        if (input.getStartsWith() != null) {
            toolkit.createLabel(parent, mnemonics
                    .generate(Messages.ComponentSearchCriteriaPart_nameStartsWithFieldLabel));
            name = toolkit.createText(parent, ""); //$NON-NLS-1$
            name.setText(input.getStartsWith());
        }

		createOwnerLabel(parent, context, Messages.PlaceSearchCriteriaPart_ownedByComboLabel);
		createOwnerCombo(parent, context, 15);

		Dialog.applyDialogFont(parent);
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(parent);
		// Runs after all widgets and the layout exist, so the combos can be filled with the
		// starting repository and owner.
		initialize(input.getRepository(), null, null, input.getOwnedBy(), null);
	}
	
    /**
     * Keeps the combo's preferences under a configuration-scope node named after this class, so
     * subclasses get a separate node.
     */
    protected IEclipsePreferences getConfigPrefs() {
		IEclipsePreferences result = new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui" + '/' + getClass().getName()); //$NON-NLS-1$
		return result;
	}

	/**
	 * No owner selection becomes the null contributor item, the same default that
	 * ComponentSearchCriteria uses for "any owner". A missing name field gives an empty prefix.
	 * Together these make the result an all-components search.
	 */
	@Override
	public ComponentSearchCriteria getResult() {
		ItemId<? extends IAuditable> selectedOwner = getOwnerCombo().getSelection();
		if(selectedOwner == null) {
			selectedOwner = ItemId.getNullItem(IContributor.ITEM_TYPE);
		}
		ComponentSearchCriteria criteria = new ComponentSearchCriteria(getRepository(),
				ConnectedProjectAreaRegistry.getDefault(), name == null ? "" : name.getText(), selectedOwner);
		return criteria;
	}

}
