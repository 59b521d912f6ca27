package com.ibm.team.filesystem.ide.ui.internal.dialogs.gap;

import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReportFragment;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.RemotePathResolver;
import com.ibm.team.filesystem.ui.changes.views.LocalSynchronizeDecorator;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.changes.CustomSimpleTreeViewer;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeSetInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesTreeProvider;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.SnapshotPair;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.StructuralChangesViewComparator;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.StructuralChangesViewLabelProvider;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesChangeSetNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesPlaceholderNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * A dialog that prompts using for acceptance of the changes to reconcile across
 * a gap.
 */
@SuppressWarnings("restriction")
public class GapFillingDialog extends TrayDialog {

	private UIContext uicontext;
	private IWorkspaceConnection workspaceConnection;
	private Map<UUID, IChangeSetHandle> changeSetsWithGapMap;
	private List<IChangeSetHandle> gapFillingChangeSets;
	private SnapshotSyncReport gapFillingChangeSetsSyncReport;
	private boolean handlingSuspended;
	private IOperationRunner operationRunner;
	private Button showChangeExplorerButton;

	/**
	 * Creates a new gap filling dialog.
	 * 
	 * @param uicontext
	 *            The context used to set-up the dialog and any background
	 *            operations needed.
	 * @param workspaceConnection
	 *            The workspace connection for the gap fill.
	 * @param changeSetsWithGap
	 *            The change sets with a gap from the remote component.
	 * @param gapFillingChangeSets
	 *            The gap filling changes from all components.
	 * @param handlingSuspended
	 *            Indicates if the gap fill is being performed in response to a
	 *            suspended merge. We just want to differentiate the dialog
	 *            messages and questions to the user in that case.
	 * @param operationRunner
	 *            The operation runner to use.
	 */
	public GapFillingDialog(UIContext uicontext,
			IWorkspaceConnection workspaceConnection,
			List<IChangeSetHandle> changeSetsWithGap,
			Map<IComponentHandle, List<IChangeSetHandle>> gapFillingChangeSets,
			boolean handlingSuspended, IOperationRunner operationRunner) {
		super(uicontext.getShell());
		// The dialog must be resizable because expanding the twistie grows the shell.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.workspaceConnection = workspaceConnection;
		// Create map of change sets with gap
		changeSetsWithGapMap = new HashMap<UUID, IChangeSetHandle>(
				changeSetsWithGap.size());
		for (IChangeSetHandle changeSet : changeSetsWithGap) {
			// Keyed by item id so the label provider can test membership by id, not by handle
			// identity.
			changeSetsWithGapMap.put(changeSet.getItemId(), changeSet);
		}
		// Create and cache some data used to display the synch report
		this.gapFillingChangeSets = new ArrayList<IChangeSetHandle>();
		// The change sets of all components are flattened into one list for counting and for the
		// Change Explorer input.
		for (List<IChangeSetHandle> componentChangeSets : gapFillingChangeSets
				.values()) {
			this.gapFillingChangeSets.addAll(componentChangeSets);
		}
		SnapshotSyncReportFragment emptyOutgoingReportFragment = SnapshotSyncReportFragment
				.emptyReport();
		SnapshotSyncReportFragment gapFillingChangeSetsReportFragment = SnapshotSyncReportFragment
				.createFromChangeSets(gapFillingChangeSets);
		// The gap-filling change sets form the incoming side and the outgoing side is empty. This
		// matches FlowType.Incoming in createTree.
		gapFillingChangeSetsSyncReport = new SnapshotSyncReport(
				gapFillingChangeSetsReportFragment,
				emptyOutgoingReportFragment);
		this.uicontext = uicontext;
		this.handlingSuspended = handlingSuspended;
		this.operationRunner = operationRunner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets
	 * .Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.WarnUpdateCurrentPortDilemmaHandler_FILL_THE_GAP_DIALOG_TITLE);
		String helpContextId = getHelpContextId();
		if (helpContextId != null) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(shell,
					helpContextId);
		}
	}

	/**
	 * Returns the help context id for this dialog.
	 */
	protected String getHelpContextId() {
		return "com.ibm.team.filesystem.ide.ui.dialog_fillgap"; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.
	 * widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.defaultsFor(composite).grab(true, true)
				.applyTo(composite);
		// This is the count of change sets that have no gap of their own. For example, 5
		// gap-filling change sets with 2 that have a gap gives 3. It can be 0 or negative if the
		// lists do not overlap that way.
		int numGapFillingChangeSets = gapFillingChangeSets.size()
				- changeSetsWithGapMap.size();
		// Display a message at the top of the panel.
		Label label = new Label(composite, SWT.WRAP);
		// The singular text is used only for exactly one change set with a gap. Zero uses the
		// plural text.
		String labelText = (changeSetsWithGapMap.size() == 1) ? // singular
		(handlingSuspended) ? Messages.GapFillingDialog_RESUME_SINGULAR
				: Messages.GapFillingDialog_ACCEPT_SINGULAR
				: (handlingSuspended) ? Messages.GapFillingDialog_RESUME_PLURAL
						: Messages.GapFillingDialog_ACCEPT_PLURAL;
		label.setText(labelText);
		Composite stackComposite = new Composite(composite, SWT.NONE);
		GridDataFactory.defaultsFor(stackComposite).grab(true, true)
				.applyTo(stackComposite);
		final StackLayout stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);
		// Create the twistie to show/hide the sync report
		ExpandableComposite twistie = new ExpandableComposite(stackComposite,
				ExpandableComposite.TWISTIE | ExpandableComposite.FOCUS_TITLE
						| ExpandableComposite.COMPACT);
		String twistieText = Messages.GapFillingDialog_SHOW_MISSING_SINGULAR;
		// The singular text takes no count. The plural one is bound to the number.
		if (numGapFillingChangeSets > 1) {
			twistieText = NLS.bind(
					Messages.GapFillingDialog_SHOW_MISSING_PLURAL,
					numGapFillingChangeSets);
		}
		twistie.setText(twistieText);
		// Ensure the twistie is what is initially shown
		stackLayout.topControl = twistie;
		twistie.addExpansionListener(new IExpansionListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.ui.forms.events.IExpansionListener#expansionStateChanging
			 * (org.eclipse.ui.forms.events.ExpansionEvent)
			 */
			public void expansionStateChanging(ExpansionEvent e) {
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.ui.forms.events.IExpansionListener#expansionStateChanged
			 * (org.eclipse.ui.forms.events.ExpansionEvent)
			 */
			public void expansionStateChanged(ExpansionEvent e) {
				// A new tree composite is built on each expansion event. Because it becomes the
				// top control, the twistie is no longer shown.
				Composite treeComposite = createTreeComposite(stackComposite);
				stackLayout.topControl = treeComposite;
				int treeItemHeight = 0;
				int otherControlsHeight = 0;
				// The tree contributes only its row height. The other children are measured at the
				// current width of the stack.
				for (Control control : treeComposite.getChildren()) {
					if (control instanceof Tree) {
						Tree tree = (Tree) control;
						treeItemHeight = tree.getItemHeight();
					} else {
						Point size = control.computeSize(
								stackComposite.getSize().x, SWT.DEFAULT);
						otherControlsHeight += size.y;
					}
				}
				// Estimate how big the shell needs to grow to show all change
				// sets
				int numTreeItems = gapFillingChangeSetsSyncReport
						.getAffectedComponents().size()
						+ gapFillingChangeSets.size();
				// We want to show at most 10 component, or change set rows
				numTreeItems = Math.min(numTreeItems, 10) + 2; // Account for
																// title and
																// expansion
																// rows
				int totalTreeItemsHeights = treeItemHeight * numTreeItems;
				Point treeSize = stackComposite.getSize();
				Point shellSize = getShell().getSize();
				int heightToAdd = totalTreeItemsHeights + otherControlsHeight;
				// The shell only grows, never shrinks. If the content already fits, the height
				// stays the same.
				if (heightToAdd < treeSize.y) {
					heightToAdd = 0;
				} else {
					heightToAdd -= treeSize.y;
				}
				getShell().setSize(shellSize.x, shellSize.y + heightToAdd);
				// StackLayout sets visibility during layout, so this is what shows the tree
				// composite created hidden.
				stackComposite.layout();
			}
		});

		// generateLayout runs after all children exist so each of them receives grid data.
		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins())
				.generateLayout(composite);
		applyDialogFont(composite);
		return parent;
	}

	/**
	 * Creates a composite showing all of the gap filling change sets.
	 * 
	 * @param composite
	 *            The parent composite
	 * @return The new composite
	 */
	private Composite createTreeComposite(Composite composite) {
		ITeamRepository repository = workspaceConnection.teamRepository();
		RemotePathResolver pathResolver = new RemotePathResolver(
				workspaceConnection);
		WorkspaceId workspaceId = WorkspaceId.create(repository,
				workspaceConnection.getResolvedWorkspace());
		// The workspace is paired with an empty snapshot to form the flow root for the changes
		// provider.
		SnapshotId emptyId = SnapshotId.createEmptyId(repository);
		SnapshotPair workspacePair = new SnapshotPair(workspaceId, emptyId);
		Composite treeComposite = new Composite(composite, SWT.NONE);
		Label twistieOpen = new Label(treeComposite, SWT.WRAP);
		twistieOpen.setText(Messages.GapFillingDialog_ALL_CHANGE_SETS);
		GridDataFactory.defaultsFor(twistieOpen).grab(true, false)
				.applyTo(twistieOpen);
		int style = SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER;
		SnapshotSyncReport input = gapFillingChangeSetsSyncReport;
		final Tree tree = createTree(treeComposite, style, repository,
				pathResolver, workspacePair, input, operationRunner);
		GridDataFactory.defaultsFor(tree).grab(true, true).applyTo(tree);
		// This checkbox exists only once the tree composite has been built, which is why
		// cancelPressed checks for null.
		showChangeExplorerButton = new Button(treeComposite, SWT.CHECK);
		showChangeExplorerButton
				.setText(Messages.GapFillingDialog_SHOW_CHANGE_EXPLORER);
		GridLayoutFactory.fillDefaults().generateLayout(treeComposite);
		// Start out hidden
		treeComposite.setVisible(false);
		return treeComposite;
	}

	/**
	 * Creates a tree of the gap filling change sets.
	 * 
	 * @param composite
	 *            The parent composite.
	 * @param style
	 *            The tree style.
	 * @param repository
	 *            The associated repository.
	 * @param pathResolver
	 *            The current path resolver.
	 * @param workspacePair
	 *            The workspace (flow root) snapshot pair.
	 * @param input
	 *            The sync report containing the gap filling change sets.
	 * @param operationRunner
	 *            The operation runner to use.
	 * @return The new tree.
	 */
	private Tree createTree(Composite composite, int style,
			ITeamRepository repository, RemotePathResolver pathResolver,
			SnapshotPair workspacePair, SnapshotSyncReport input,
			IOperationRunner operationRunner) {
		Tree tree = new Tree(composite, style);
		CustomTreeViewer customTreeViewer = new CustomTreeViewer(tree);
		ChangesTreeProvider provider = new ChangesTreeProvider(repository,
				FlowType.Incoming, workspacePair, pathResolver, false,
				operationRunner);
		CustomSimpleTreeViewer customsimpleTreeViewer = new CustomSimpleTreeViewer(
				customTreeViewer, provider);
		customsimpleTreeViewer.setInput(input);
		// Set up the label provider to show the change sets without a gap
		// in bold with an asterix.
		StructuralChangesViewLabelProvider labelProvider = new StructuralChangesViewLabelProvider(
				customsimpleTreeViewer.getKnownElements(), operationRunner,
				true) {
			@Override
			protected void updateLabelChangeSetNode(ViewerLabel label,
					StructuralChangesChangeSetNode changeSetNode) {
				super.updateLabelChangeSetNode(label, changeSetNode);
				String text = label.getText();
				ChangeSetWrapper changeSetWrapper = changeSetNode.getWrapper();
				// Change sets not in the gap map are the ones filling the gap. They get the bold
				// asterisk label.
				if (!changeSetsWithGapMap.containsKey(changeSetWrapper
						.getChangeSet().getItemId())) {
					// Not a change set with a gap so display with asterix
					text = CustomTreeViewer.removeMarkup(text);
					text = CustomTreeViewer.markupBold(
							NLS.bind(Messages.GapFillingDialog_ASTERIX_BOLD,
									text), customMarkup);
				}
				label.setText(text);
			}
		};
		labelProvider.setPathResolver(pathResolver);
		customTreeViewer.init(new DecoratingLabelProvider(labelProvider,
				new LocalSynchronizeDecorator(true)));

		customsimpleTreeViewer.setSorter(StructuralChangesViewComparator
				.getComparator());
		// Only component and placeholder nodes expand initially, which shows the change set rows
		// without opening the change sets themselves.
		customsimpleTreeViewer.expandMatching(new IFilter() {
			public boolean select(Object toTest) {
				if (!(toTest instanceof StructuralChangesComponentNode)
						&& !(toTest instanceof StructuralChangesPlaceholderNode)) {
					return false;
				}
				return true;
			}
		});
		return tree;
	}

	/**
	 * Returns the configuration node for this dialog.
	 */
	protected IEclipsePreferences getConfigPrefs() {
		// The node path is the plugin's string value, a slash, then the runtime class name. A
		// subclass therefore gets its own node.
		IEclipsePreferences result = new ConfigurationScope()
				.getNode(String.valueOf(StatusUtil.getPlugin(this))
						+ '/' + getClass().getName());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse
	 * .swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// Cancel is the default button. The caller tells accept-all and begin-merge apart by OK_ID
		// versus YES_ID.
		createButton(parent, IDialogConstants.OK_ID,
				Messages.GapFillingDialog_ACCEPT_ALL_CHANGE_SETS, false);
		createButton(parent, IDialogConstants.YES_ID,
				Messages.GapFillingDialog_BEGIN_MERGE, false);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		// Dialog.buttonPressed has no handling for YES_ID, so it is routed here.
		case IDialogConstants.YES_ID:
			yesPressed();
			break;
		default:
			super.buttonPressed(buttonId);
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
	 */
	protected void cancelPressed() {
		// The checkbox only affects Cancel. It is null if the twistie was never expanded.
		if (showChangeExplorerButton != null) {
			boolean cancelOpensChangeExplorer = showChangeExplorerButton
					.getSelection();
			// The explorer opens before the dialog closes.
			if (cancelOpensChangeExplorer)
				showInChangeExplorer();
		}
		super.cancelPressed();
	}

	/**
	 * Handle pressing of the yes button.
	 */
	private void yesPressed() {
		// YES_ID is kept as a return code distinct from OK and CANCEL.
		setReturnCode(IDialogConstants.YES_ID);
		close();
	}

	/**
	 * Opens the Change Explorer for exploring the gap filling change set
	 * changes.
	 */
	private void showInChangeExplorer() {
		// The explorer compares the gap-filling change sets against the current state of the
		// resolved workspace.
		SnapshotId snapshot = WorkspaceId.create(
				workspaceConnection.teamRepository(),
				workspaceConnection.getResolvedWorkspace());
		ChangesViewConverter.openChangeExplorer(uicontext.getPage(),
				new ChangeSetInput(snapshot, gapFillingChangeSets));
	}

}
