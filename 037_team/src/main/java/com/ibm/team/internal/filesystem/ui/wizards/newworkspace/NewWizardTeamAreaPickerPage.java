/*
 * Wizard page where the user picks a repository, unless the constructor fixes it, and then either
 * creates a workspace that flows to no stream or picks a stream from a tree grouped by team area.
 * A WritableValue holds the radio choice. Selecting something in the tree switches it to reuse,
 * and choosing create clears the tree selection. Both paths call updateArea, which recomputes the
 * chosen stream and page completion. tableChanged watches the tree's known elements and, while no
 * process area is present, disables the tree and the reuse radio and forces create. Callers read
 * the outcome through dontCollaborate, getStream and getRepository.
 */
package com.ibm.team.internal.filesystem.ui.wizards.newworkspace;

import com.ibm.team.filesystem.ui.views.StreamsInTeamAreaTreeProvider;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryCombo;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.databinding.CombinedStatus;
import com.ibm.team.repository.rcp.ui.internal.databinding.DatabindingUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.ToolkitUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreePathRunnable;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableValue;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;

import java.util.Collection;
import java.util.Comparator;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class NewWizardTeamAreaPickerPage extends BaseWizardPage {

	private RepositoryCombo repoCombo;
	private SimpleTreeViewer stv;
	private JobRunner operationRunner = new JobRunner(false);
	private AbstractPlaceWrapper area;
	/**
	 * new String makes these distinct instances; the page compares radioValue against them with
	 * ==, so identity, not text, decides the choice.
	 */
	public static final Object RADIO_CREATE = new String("Create"); //$NON-NLS-1$
	public static final Object RADIO_REUSE = new String("Reuse"); //$NON-NLS-1$
	private WritableValue radioValue = new WritableValue(RADIO_CREATE);
	private CombinedStatus validationStatus = new CombinedStatus();
	private Control streamRadio;
	private boolean forceRepo = false;
	/**
	 * Replaced by the combo's repository whenever the combo exists and its selection changes.
	 */
	private ITeamRepository repo; // set to an initial value.
	private ISetListener tableElementListener = new ISetListener<Object>() {
		public void changed(SetDiff<Object> diff) {
			tableChanged();
		}
	};

	public NewWizardTeamAreaPickerPage(ITeamRepository initialRepo) {
		this(initialRepo, false);
	}
	
	public NewWizardTeamAreaPickerPage(ITeamRepository initialRepo, boolean forceRepo) {
		super("Select Stream", com.ibm.team.internal.filesystem.ui.Messages.NewWizardTeamAreaPickerPage_pageTitle, null); //$NON-NLS-1$ // no page image
		setDescription(com.ibm.team.internal.filesystem.ui.Messages.NewWizardTeamAreaPickerPage_pageDescription);
		// Stays incomplete until createBody calls updateArea.
		setPageComplete(false);
		repo = initialRepo;
		this.forceRepo = forceRepo;
	}

	protected IEclipsePreferences getConfigPrefs() {
		// One configuration node per page class; the repository combo keeps its state in the
		// "repo" child of it.
		return new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui" + '/' + getClass().getName()); //$NON-NLS-1$
	}
	
	protected void createBody(Composite composite) {
		WidgetFactoryContext context = WidgetFactoryContext.forWizardPage(this);
		WidgetToolkit toolkit = context.getToolkit();
		Object input = null;
		MnemonicGenerator mnemonics = context.getMnemonics();
		// With forceRepo set no combo is created, so repoCombo stays null and the combo listener
		// below is not added.
		if (!forceRepo) {
			toolkit.createLabel(composite, mnemonics.generate(com.ibm.team.internal.filesystem.ui.Messages.NewWizardTeamAreaPickerPage_repositoryLabel));
	        repoCombo = new RepositoryCombo(composite, getConfigPrefs().node("repo"), context); //$NON-NLS-1$
	        if (repo != null)
	        	repoCombo.setSelectedElement(repo);
			validationStatus.addStatus(repoCombo.getValidationStatus());
		}
		
		// The tree is rooted at the forced repository, or else at the combo's current repository.
		if (forceRepo && repo != null) {
			input = repo;
		} else {
			input = repoCombo.getRepository();
		}
		
		Composite buttonsComposite = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).generateLayout(buttonsComposite);
        ToolkitUtil.createRadio(context, buttonsComposite, com.ibm.team.internal.filesystem.ui.Messages.NewWizardTeamAreaPickerPage_dontShareCombo, RADIO_CREATE, radioValue);
        streamRadio = ToolkitUtil.createRadio(context, buttonsComposite, com.ibm.team.internal.filesystem.ui.Messages.NewWizardTeamAreaPickerPage_flowToStreamCombo, RADIO_REUSE, radioValue);
        // Picking create empties the tree selection so a previously chosen stream cannot linger;
        // updateArea then clears area.
        radioValue.addListener(new IChangeListener(){
			public void changed(Object source, Object property) {
				if (radioValue.getValue() == RADIO_CREATE) {
					stv.getSelectionProvider().setSelection(StructuredSelection.EMPTY);
				}
				updateArea();
			}});
        
        
        
        ITreeProvider treeProvider = null;
		treeProvider = new StreamsInTeamAreaTreeProvider(operationRunner);
		
		stv = new SimpleTreeViewer(toolkit.createTree(composite, SWT.SINGLE | SWT.BORDER), treeProvider);
		// Two stream wrappers sort by workspace name and two process areas by name, both ignoring
		// case. A stream wrapper mixed with any other element sorts after it; for example,
		// compare(stream, teamArea) returns 1. Any other pair counts as equal.
		stv.setSorter(new Comparator() {
			public int compare(Object e1, Object e2) {
				if (e1 instanceof AbstractPlaceWrapper && e2 instanceof AbstractPlaceWrapper){
					AbstractPlaceWrapper apw1 = (AbstractPlaceWrapper)e1;
					AbstractPlaceWrapper apw2 = (AbstractPlaceWrapper)e2;
					return apw1.getWorkspace().getName().compareToIgnoreCase(apw2.getWorkspace().getName());
				} else if (e1 instanceof IProcessArea && e2 instanceof IProcessArea){
					IProcessArea ta1 = (IProcessArea)e1;
					IProcessArea ta2 = (IProcessArea)e2;
					return ta1.getName().compareToIgnoreCase(ta2.getName());
				} else if (e1 instanceof AbstractPlaceWrapper){
					return 1;
				} else if (e2 instanceof AbstractPlaceWrapper){
					return -1;
				}
				return 0;
			}
		});
		// getStream is non-null only when reuse is chosen and a stream wrapper is selected.
		// Double-clicking a stream therefore advances the wizard, while double-clicking a team
		// area expands or collapses it.
		stv.setDoubleClickHandler(new ITreePathRunnable(){
			public void run(TreePath selectedObject, Shell targetShell) {
				if (getStream() != null) {
					AdvanceableWizard.advance(getWizard());
				} else {
					// Toggle expand/collapse for Team Areas
					stv.toggleExpandedState(selectedObject);
				}
			}});
		stv.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection leaves the radio as it is. A non-empty one switches to reuse,
				// which also fires the radio listener.
				if (!event.getSelection().isEmpty()) {
					radioValue.setValue(RADIO_REUSE);
				}
				updateArea();
			}
		});
		stv.setInput(input);
		// Registered after the input is set and removed in dispose.
		stv.getKnownElements().addListener(tableElementListener);
		
		// Screen readers get the reuse radio's label as the tree's name, since the tree has no
		// label of its own.
		stv.getTree().getAccessible().addAccessibleListener(new AccessibleListener() {
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = com.ibm.team.internal.filesystem.ui.Messages.NewWizardTeamAreaPickerPage_flowToStreamCombo;
				}
			}
			public void getKeyboardShortcut(AccessibleEvent e) {}
			public void getHelp(AccessibleEvent e) {}
			public void getDescription(AccessibleEvent e) {
				e.result = com.ibm.team.internal.filesystem.ui.Messages.NewWizardTeamAreaPickerPage_accessibleTreeViewerDescription;
			}	
		});
		if (!forceRepo) {
	        // A new repository re-roots the tree and refreshes completion and the wizard buttons,
	        // because isPageComplete depends on the repository being logged in.
	        repoCombo.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					repo = repoCombo.getRepository();
					stv.setInput(repo);
					setPageComplete(isPageComplete());
					getContainer().updateButtons(); // so can press finish...
				}});
			repo = repoCombo.getRepository();
		}

		Dialog.applyDialogFont(composite);
		GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);
		// Run once so the enabled state and completion match the tree's starting contents before
		// messages are bound.
		tableChanged();
		updateArea();
		DatabindingUtil.bindMessage(this, validationStatus);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, getHelpId());
	}

	private void tableChanged(){
		// The known-elements listener can still fire after the page's widgets are disposed.
		if (streamRadio.isDisposed())
			return;
		Collection elements = stv.getKnownElements().toCollection();
		boolean enabled = false;
		// The tree and the reuse radio are enabled if any loaded element is a process area, so
		// they stay disabled until team areas are known.
		for (Object next : elements) {
			if (next instanceof IProcessArea){
				enabled = true;
			}
		}
		stv.getControl().setEnabled(enabled);
		streamRadio.setEnabled(enabled);
		if (!enabled){
			// Forcing create keeps the page completable when there is nothing to reuse.
			radioValue.setValue(RADIO_CREATE);
		}
	}
	protected void updateArea(){
		// A selected team area leaves area null, so under reuse the page stays incomplete until a
		// stream is chosen.
		area = null;
		Object selection = stv.getSelection().getFirstElement();
		if (selection instanceof AbstractPlaceWrapper) {
			area = (AbstractPlaceWrapper) selection;
		} 
		setPageComplete(isPageComplete());
	}
	
	/**
	 * True when create is chosen or a stream is selected, and the repository is non-null and
	 * logged in. For example, reuse with only a team area selected gives false.
	 */
	public boolean isPageComplete() {
		if (dontCollaborate() || area != null){
			if (getRepository() != null && getRepository().loggedIn()){
				return true;
			}
		}
		return false;
	}

	public void dispose() {
		stv.getKnownElements().removeListener(tableElementListener);
		super.dispose();
	}

	public boolean dontCollaborate() {
		if (radioValue.getValue() == RADIO_CREATE) {
			return true;
		}
		return false;
	}
	
	/**
	 * Under create this returns null even if area still holds a wrapper.
	 */
	public AbstractPlaceWrapper getStream(){
		if (dontCollaborate()){
			return null;
		}
		return area;
	}
	
	public ITeamRepository getRepository(){ 
		return repo;
	}

	protected String getHelpId() {
		return "com.ibm.team.filesystem.ide.ui.wizard_newworkspace_selectteamarea"; //$NON-NLS-1$
	}

	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpId());
	}

}
