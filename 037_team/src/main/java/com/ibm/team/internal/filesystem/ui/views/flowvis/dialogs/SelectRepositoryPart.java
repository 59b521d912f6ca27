/*
 * Builds a dialog part that asks the user to pick a repository, given a map from each repository
 * to its AddConnectionsCommand. The constructor creates a labelled repository combo, a label
 * showing the selected repository's workspace count, and an OK/Cancel bar, then preselects the
 * repository with the most workspaces. Each selection change reruns updateEnablement, which
 * refreshes the count and enables OK only while a repository is selected. OK stores the chosen
 * repository as the part input's result and closes the site; Cancel closes without a result.
 * openDialog wraps the map and the result callback to open the part.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.dialogs;

import com.ibm.team.filesystem.ui.views.SimplePartInput;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryCombo;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.AddConnectionsCommand;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.viewers.ButtonBar;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.PartFactory;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class SelectRepositoryPart extends AbstractPart {

	/**
	 * Supplies the repository map as input and receives the chosen repository as the result.
	 */
	private SimplePartInput<Map<ITeamRepository, AddConnectionsCommand>, ITeamRepository> input;
	private RepositoryCombo repo;
	private Control okayButton;
	private Label count;

	ISelectionChangedListener repoChangedListener = new ISelectionChangedListener() {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			updateEnablement();
		}
	};
	
	public SelectRepositoryPart(IControlSite site, SimplePartInput<Map<ITeamRepository, AddConnectionsCommand>, ITeamRepository> input) {
		super(site, input);
		
		WidgetFactoryContext context = site.getContext();
		MnemonicGenerator mnemonics = new MnemonicGenerator(site.getMnemonicGenerator());

		site.getNameable().setName(Messages.SelectRepositoryPart_0);
		site.getNameable().setImage(ImagePool.CHOICE);
		
		this.input = input;

		Composite parent = site.getParent();
		WidgetToolkit toolkit = site.getToolkit();
		toolkit.createLabel(parent, mnemonics.generate(Messages.SelectRepositoryPart_1));
		repo = new RepositoryCombo(parent, getConfigPrefs(), context);

		// Preselect the repository with the most workspaces
		ITeamRepository repository = null;
		// Starting at 0 means a repository whose command is null or has no workspaces is never
		// preselected, and on a tie the first entry met wins. Example: counts of 3 and 5 select
		// the second repository; if every count is 0, nothing is preselected.
		int max = 0;
		for (Entry<ITeamRepository, AddConnectionsCommand> entry : input.getInput().entrySet()) {
			AddConnectionsCommand command = entry.getValue();
			if (command != null && command.workspacesSize() > max) {
				max = command.workspacesSize();
				repository = entry.getKey();
			}
		}
		if (repository != null) {
			repo.setSelectedElement(repository);
		}
		// Width hint of 300, with -1 keeping the default height.
		GridDataFactory.fillDefaults().grab(true, false).hint(300, -1).applyTo(repo.getControl());
		
		count = toolkit.createLabel(parent, ""); //$NON-NLS-1$
		// The count label and the button bar each span both columns of the two-column layout set
		// below.
		GridDataFactory.generate(count, 2, 1);
				
		final ButtonBar bbar = MessageDialogFactory.createOkayCancelBar(toolkit, parent, new IPartResult() {		
			public void setResult(Object result) {
				if (result == MessageDialogFactory.OKAY.getValue())
					doOkay();
				else
					doCancel();
			}
		});
		GridDataFactory.generate(bbar.getControl(), 2, 1);
		okayButton = bbar.getButton(MessageDialogFactory.OKAY.getValue());
		
		Dialog.applyDialogFont(parent);
		
		// Runs after the explicit layout data above are set, and generates default grid data only
		// for children that have none, such as the first label.
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(parent);
		
		// The listener is attached after the preselection, so updateEnablement is called directly
		// at the end to reflect it.
		repo.getSelectionProvider().addSelectionChangedListener(repoChangedListener);		
		site.setDefaultButton((Button) okayButton);
		
		updateEnablement();
	}
	
	protected IEclipsePreferences getConfigPrefs() {
		// A configuration-scope preference node named from the plugin id plus this class's name,
		// handed to the repository combo.
		IEclipsePreferences result = new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui" + '/' + getClass().getName()); //$NON-NLS-1$
		return result;
	}
	/**
	 * If the selected repository has no map entry or a null command, the count shows 0. OK depends
	 * only on whether a repository is selected, not on the count.
	 */
	protected void updateEnablement() {
		ITeamRepository repo = getRepository();
		boolean enabled = repo != null;
		AddConnectionsCommand command = this.input.getInput().get(repo);
		int size = command == null ? 0 : command.workspacesSize();
		this.count.setText(NLS.bind(Messages.SelectRepositoryPart_3, Integer.valueOf(size)));
		this.okayButton.setEnabled(enabled);
	}

	private ITeamRepository getRepository() {
		return this.repo.getRepository();
	}
	
	/**
	 * Returns without setting a result or closing while OK is disabled, so a result is set only
	 * when a repository is selected.
	 */
	protected void doOkay() {
		if (!this.okayButton.isEnabled())
			return;
		this.input.setResult(getRepository());
		getControlSite().close();
	}
	/**
	 * Closes without calling setResult, so no repository is reported.
	 */
	protected void doCancel() {
		getControlSite().close();
	}

	/**
	 * Wraps the map and the callback in a SimplePartInput and lets a PartFactory for this class
	 * create the dialog content.
	 */
	public static void openDialog(UIContext context, Map<ITeamRepository, AddConnectionsCommand> input, IPartResult<ITeamRepository> result) {
		Parts.openDialog(context.getShell(), new SimplePartInput<Map<ITeamRepository, AddConnectionsCommand>, ITeamRepository>(input, result), new PartFactory(SelectRepositoryPart.class));
	}
}
