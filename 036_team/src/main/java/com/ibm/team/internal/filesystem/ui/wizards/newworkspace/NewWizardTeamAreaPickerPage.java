/*
 * Lets the user pick a repository and then either create a workspace that flows to no stream, or
 * pick a stream under a process area shown in a tree. A shared radio value holds that choice.
 * Selecting in the tree switches it to reuse, and choosing create clears the tree selection.
 * updateArea records the selected place wrapper and recomputes completion. tableChanged enables
 * the tree and the reuse radio only while the tree holds a process area handle, otherwise forcing
 * create. Without forceRepo, a repository combo supplies the tree input and resets the tree when
 * it changes.
 */
package com.ibm.team.internal.filesystem.ui.wizards.newworkspace;

import com.ibm.team.filesystem.ui.views.StreamsInTeamAreaTreeProvider;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryCombo;
import com.ibm.team.internal.filesystem.ui.wizards.AdvanceableWizard;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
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

/**
 * Stream picker page for the New Workspace wizard
 */
public class NewWizardTeamAreaPickerPage extends BaseWizardPage {

    private RepositoryCombo repoCombo;
    private SimpleTreeViewer stv;
    private JobRunner operationRunner = new JobRunner(false);
    private AbstractPlaceWrapper area;
    /**
     * These markers are compared by identity (==) in the listeners and in dontCollaborate, so each
     * is a distinct String instance, and radioValue must always hold one of these exact objects.
     */
    public static final Object RADIO_CREATE = new String("Create"); //$NON-NLS-1$
    public static final Object RADIO_REUSE = new String("Reuse"); //$NON-NLS-1$
    private WritableValue radioValue = new WritableValue(RADIO_CREATE);
    private CombinedStatus validationStatus = new CombinedStatus();
    private Control justBackUpRadio;
    private Control streamRadio;
    /**
     * When true, createBody builds no repository combo and the tree uses the repository passed to
     * the constructor.
     */
    private boolean forceRepo = false;

    private ITeamRepository repo;

    /**
     * Construct
     * @param initialRepo
     */
    public NewWizardTeamAreaPickerPage(ITeamRepository initialRepo) {
        // Delegates with forceRepo false, so the page shows the repository combo.
        this(initialRepo, false);
	}
	
	/**
	 * Construct
	 */
	public NewWizardTeamAreaPickerPage(ITeamRepository initialRepo, boolean forceRepo) {
		super("Select Stream", Messages.NewWizardTeamAreaPickerPage_pageTitle, null); //$NON-NLS-1$
		setDescription(Messages.NewWizardTeamAreaPickerPage_pageDescription);
		setPageComplete(false);
		this.repo = initialRepo;
		this.forceRepo = forceRepo;
	}
	
	/**
	 * Get preference store
	 */
	protected IEclipsePreferences getConfigPrefs() {
		// The preference node is keyed by the concrete class name, so subclasses keep separate
		// stored state, such as the combo's "repo" child node.
		return new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui/"+getClass().getName()); //$NON-NLS-1$
	}

	/**
	 * Create body
	 */
	@Override
	protected void createBody(Composite composite) {
	    WidgetFactoryContext context = WidgetFactoryContext.forWizardPage(this);
		WidgetToolkit toolkit = context.getToolkit();
		Object input = null;
        MnemonicGenerator mnemonics = context.getMnemonics();
		
		if (!forceRepo) {
            toolkit.createLabel(composite, mnemonics.generate(Messages.NewWizardTeamAreaPickerPage_repositoryLabel));
			repoCombo = new RepositoryCombo(composite, getConfigPrefs().node("repo"), context); //$NON-NLS-1$
			if (repo != null) {
				repoCombo.setSelectedElement(repo);
			}
			// The combo's status joins validationStatus, which is bound to the page message at the
			// end of createBody.
			validationStatus.addStatus(repoCombo.getValidationStatus());
		}
		
		// With a forced, non-null repository, that repository is the tree input; otherwise the
		// combo's current choice replaces repo and becomes the input.
		if (forceRepo && repo != null) {
		    input = repo;	
		} else {
		    repo = repoCombo.getRepository();
		    input = repo;
		}

        Composite buttonsComposite = new Composite(composite, SWT.RADIO);
        GridLayoutFactory.fillDefaults().margins(0, 0).generateLayout(buttonsComposite);
        
        // create radio buttons
        justBackUpRadio = ToolkitUtil.createRadio(buttonsComposite, context,
                Messages.NewWizardTeamAreaPickerPage_dontShareCombo, RADIO_CREATE, radioValue);
        streamRadio = ToolkitUtil.createRadio(buttonsComposite, context,
                Messages.NewWizardTeamAreaPickerPage_flowToStreamCombo, RADIO_REUSE, radioValue);
        justBackUpRadio.setEnabled(true);
        
        // Choosing create empties the tree selection so a previously picked stream is dropped;
        // updateArea then recomputes area and completion.
        radioValue.addListener(new IChangeListener() {
            public void changed(Object source, Object property) {
                if (radioValue.getValue() == RADIO_CREATE) {
                    stv.getSelectionProvider().setSelection(StructuredSelection.EMPTY);
                }
                updateArea();
            }
        });
        
        // Tree for stream selection
        ITreeProvider treeProvider = null;
        treeProvider = new StreamsInTeamAreaTreeProvider(operationRunner);

		stv = new SimpleTreeViewer(toolkit.createTree(composite, SWT.SINGLE | SWT.BORDER), treeProvider);
		// Place wrappers sort by workspace name and process areas by their name, both ignoring
		// case. A wrapper compared with any other kind of element returns 1, e.g. wrapper versus
		// process area gives 1, so process areas come first.
		stv.setSorter(new Comparator() {
			@Override
			public int compare(Object e1, Object e2) {
				if (e1 instanceof AbstractPlaceWrapper && e2 instanceof AbstractPlaceWrapper) {
					AbstractPlaceWrapper apw1 = (AbstractPlaceWrapper)e1;
					AbstractPlaceWrapper apw2 = (AbstractPlaceWrapper)e2;
					return apw1.getWorkspace().getName().compareToIgnoreCase(apw2.getWorkspace().getName());
				} else if (e1 instanceof IProcessArea && e2 instanceof IProcessArea) {
					IProcessArea ta1 = (IProcessArea)e1;
					IProcessArea ta2 = (IProcessArea)e2;
					return ta1.getName().compareToIgnoreCase(ta2.getName());
				} else if (e1 instanceof AbstractPlaceWrapper) {
					return 1;
				} else if (e2 instanceof AbstractPlaceWrapper) {
					return -1;
				}
				return 0;
			}
		});
		stv.setDoubleClickHandler(new ITreePathRunnable() {
			public void run(TreePath selectedObject, Shell targetShell) {
				// single click on a stream in team area selects but double-clicking goes to the next page.
				if (getStream() != null) {
					AdvanceableWizard.advance(getWizard());
				} else {
					stv.toggleExpandedState(selectedObject);
				}
			}
		});
		stv.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Any non-empty selection switches the radio to reuse, which also runs updateArea
				// through the radio listener.
				if (!event.getSelection().isEmpty()) {
					radioValue.setValue(RADIO_REUSE);
				}
				updateArea();
			}
		});
		
		stv.setInput(input);
		// Keeps the tree and reuse radio enablement in step as the set of elements known to the
		// tree changes.
		stv.getKnownElements().addListener(tableElementListener);
		stv.getTree().getAccessible().addAccessibleListener(new AccessibleListener(){
            public void getName(AccessibleEvent e) {
                // The accessible name is supplied only for the tree control itself, not for its
                // items.
                if (e.childID == ACC.CHILDID_SELF)
                    e.result = Messages.NewWizardTeamAreaPickerPage_flowToStreamCombo;
            }
            public void getKeyboardShortcut(AccessibleEvent e) {
            }
            public void getHelp(AccessibleEvent e) {
            }
            public void getDescription(AccessibleEvent e) {
                e.result = Messages.NewWizardTeamAreaPickerPage_accessibleTreeViewerDescription;
            }
        });
		
		if (!forceRepo) {
		    // repository updates
		    repoCombo.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener(){
		        @Override
		        public void selectionChanged(SelectionChangedEvent event) {
		            repo = repoCombo.getRepository();
		            stv.setInput(repo);
		            // A fresh tree provider is installed for each repository choice instead of
		            // reusing the old one.
		            stv.setTreeProvider(new StreamsInTeamAreaTreeProvider(operationRunner));
		            // Completion depends on the selected repository being logged in, so it is
		            // recomputed and the wizard buttons refreshed on every change.
		            setPageComplete(isPageComplete());
		            getContainer().updateButtons();
		        }
		    });
		    repo = repoCombo.getRepository();
		}

        Dialog.applyDialogFont(composite);
        GridLayoutFactory.fillDefaults().extendedMargins(LayoutConstants2.getWizardPageMargins()).generateLayout(composite);
        // Run once after building so the initial enablement and completion match the starting
        // input.
        tableChanged();
        updateArea();
        DatabindingUtil.bindMessage(this, validationStatus);
        
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, getHelpId());
	}
	
	private ISetListener tableElementListener = new ISetListener<Object>(){
        public void changed(SetDiff<Object> diff) {
            tableChanged();
        }
	};

    private void tableChanged() {
		// The known-elements listener can fire after the widgets are disposed; touching them then
		// would fail.
		if (streamRadio.isDisposed()) {
			return;
		}
		/*
		 * disable the tree and the stream radio unless the tree contains a process area.
		 */
    	Collection elements = stv.getKnownElements().toCollection();
    	boolean enabled = false;
    	for (Object next : elements) {
    		if (next instanceof IProcessAreaHandle) {
    			enabled = true;
    			break;
    		}
    	}
    	stv.getControl().setEnabled(enabled);
    	streamRadio.setEnabled(enabled);
    	// Without a process area there is nothing to reuse, so create is forced and the page can
    	// still complete.
    	if (!enabled) {
    		radioValue.setValue(RADIO_CREATE);
    	}
    }
	
	protected void updateArea() {
		// area is reset each time, and only a place wrapper selection sets it; selecting a process
		// area leaves it null.
		area = null;
		Object selection = stv.getSelection().getFirstElement();
		if (selection instanceof AbstractPlaceWrapper) {
			area = (AbstractPlaceWrapper)selection;
		}
		setPageComplete(isPageComplete());
	}

	/**
	 * Page is complete
	 */
	@Override
	public boolean isPageComplete() {
	    // For example, reuse chosen with only a process area selected gives false, while create
	    // chosen with a logged-in repository gives true whatever the tree holds.
	    if ((dontCollaborate() || area != null) && getRepository() != null && getRepository().loggedIn()) {
	        return true;
	    }
	    return false;
	}
	
	@Override
    public void dispose() {
        // the tree only exists once the page has been shown
        if (stv != null) {
            // Detaches the listener so tableChanged is not called on this page after it is
            // disposed.
            stv.getKnownElements().removeListener(tableElementListener);
        }
        super.dispose();
	}

	/**
	 * True if not sharing
	 * @return
	 */
	public boolean dontCollaborate() {
        if (radioValue.getValue() == RADIO_CREATE) {
            return true;
        }
        return false;
	}
	
	/**
	 * Gets stream
	 * @return stream
	 */
	public AbstractPlaceWrapper getStream() {
		// In create mode this returns null even if area still refers to an earlier selection.
		if (dontCollaborate()) {
        	return null;
        }
		return area;
	}
	
	/**
	 * Gets repository
	 * @return repository
	 */
	public ITeamRepository getRepository() {
		return repo;
	}
	
	/**
     * Returns the help context id to associate with this wizard page.
     * 
     * @return the help context id
     */
    protected String getHelpId() {
        return "com.ibm.team.filesystem.ide.ui.wizard_newworkspace_selectteamarea"; //$NON-NLS-1$
    }

    /** 
     * Show help contents.
     */
    public void performHelp() {
        // Uses the same context id that createBody attached to the page body.
        PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpId());
    }

}
