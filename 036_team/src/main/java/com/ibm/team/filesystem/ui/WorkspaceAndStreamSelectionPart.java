/*
 * Builds an SWT panel for picking workspaces or streams in a team repository. Typing in the filter
 * field drives a WorkspaceStreamSelector after a 500 ms pause, progress and result counts go to an
 * IStatusCollector, and a confirmed selection is handed to an IPartResult. When the options carry
 * a component list, the panel also offers the target workspace's default incoming and outgoing
 * flow targets, worked out from its flow table, plus a repository-change button and a "same as
 * repository workspace" choice. For an empty component list it adds flow-direction radios instead,
 * seeded from the flow table's collaborations. All widgets are built in the constructor before the
 * viewer is started, and fLastStatus keeps the last reported status so it can be sent again when
 * the selection changes.
 */
package com.ibm.team.filesystem.ui;

import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.framework.geometry.Units;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryCombo;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryPicker;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.jface.internal.IElementSelectorStatusListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspace;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class WorkspaceAndStreamSelectionPart {
	
	public static final boolean	MULTIPLE_SELECTION	= true;
	/**
	 * OK status with an empty message. Whenever the last status is the shared Status.OK_STATUS
	 * instance, this is reported in its place.
	 */
	private static final IStatus INIT_STATUS = new Status(IStatus.OK, "com.ibm.team.filesystem.ide.ui",IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$
	
	private Text fFilter;
	private WorkspaceStreamSelector fViewer;
	private Label fProgressLabel;
	private ITeamRepository fRepo; 
	private final IStatusCollector fStatusCollector;
	private final IPartResult<AbstractPlaceWrapper[]> fPartResult;
	/**
	 * Compared by identity against Status.OK_STATUS, so only that exact instance counts as
	 * "nothing reported yet".
	 */
	private IStatus fLastStatus = Status.OK_STATUS;
	/**
	 * Created once on first use and reused, so repeated keystrokes reschedule a single pending
	 * search instead of queuing several.
	 */
	private Runnable timerRunnable;
	/**
	 * Repository the viewer is first built against, resolved in createControls before the viewer
	 * exists.
	 */
	private ITeamRepository repoPrimer;
	private final WorkspaceAndStreamSelectionDialogOptions fOptions;
	private RepositoryCombo combo;
	private Button selectDefaultIncomingButton;
	private Button selectDefaultOutgoingButton;
	private Button incomingFlowDirectionButton;
	private Button outgoingFlowDirectionButton;
	private Button bothFlowDirectionButton;
	/**
	 * Set once the user picks a flow direction that differs from the detected one. While it is
	 * set, re-selecting the same workspace leaves the user's choice untouched.
	 */
	private boolean isFlowDirectionButtonUpdated = false;
	/**
	 * One-element holder for the first element of the previous table selection; starts as null.
	 */
	private AbstractPlaceWrapper[] previousWrapperSelection = new AbstractPlaceWrapper[1];
	
	//Shared by the default incoming and default outgoing buttons; selects the matching
	//default flow target depending on which button was pressed.
	private SelectionListener defaultButtonListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			if (fOptions.getTarget() != null) {
				Object[] defaultItems = getSelectDefault();
				// The event item is used when present, otherwise the widget that fired, so the
				// listener can tell which of the two buttons was pressed.
				Widget defaultButton = (Widget) ((e.item != null)? e.item : e.getSource());
				
				// getSelectDefault returns [incoming node, incoming repo, outgoing node, outgoing
				// repo]; index 0 is used for the incoming button and index 2 for the outgoing one.
				fViewer.setSelection(defaultButton == selectDefaultIncomingButton? (IItemHandle)defaultItems[0]: (IItemHandle)defaultItems[2]); 
				
				// Re-reports the last status, or INIT_STATUS when nothing specific has been
				// reported yet.
				updateStatus(fLastStatus==Status.OK_STATUS? INIT_STATUS: fLastStatus);
			}
		}
	};
	
	public WorkspaceAndStreamSelectionPart(Composite parent, ITeamRepository repo, IWorkspaceConnection target, boolean multi,
			List<IComponentHandle> components, WORKSPACES_OR_STREAMS showWorkspaces, boolean showWorkspacesRadio, String exactOwnerName, 
			IFilter filter, IStatusCollector statusCollector, 
			IPartResult<AbstractPlaceWrapper[]> partResult, boolean forceRepo) {
		// Packs the separate arguments into an options object and delegates to the options-based
		// constructor.
		this( parent, repo, new WorkspaceAndStreamSelectionDialogOptions().setTarget(target).
								setAllowMultiSelect(multi).setComponents(components).
								setShowWorkspaces(showWorkspaces).
								setShowWorkspacesRadio(showWorkspacesRadio).
								setExactOwnerName(exactOwnerName)
								.setFilter(filter).
								setForceRepo(forceRepo), statusCollector, partResult);	
	}
	
	public WorkspaceAndStreamSelectionPart(Composite parent,
			ITeamRepository repo,
			WorkspaceAndStreamSelectionDialogOptions options,
			IStatusCollector statusCollector,
			IPartResult<AbstractPlaceWrapper[]> partResult) {
		fRepo = repo;
		this.fOptions = options;
		fStatusCollector = statusCollector;
		fPartResult = partResult;
		// A non-empty component list gets the extra radio layer from createComponentControls. A
		// null or empty list builds the controls straight into the parent. An empty but non-null
		// list still takes the component branches inside createControls.
		if(fOptions.getComponents() != null && !fOptions.getComponents().isEmpty()) {
			createComponentControls(parent);
		} else {
			createControls(parent);
		}
		// Started only after all controls and listeners exist, so the first search can report
		// through them.
		fViewer.startup();		
	}
	
	public ISelectionProvider getSelectionProvider() {
		return fViewer.getSelectionProvider();
	}
	
	protected IEclipsePreferences getConfigPrefs() {
		// Uses the configuration scope under the plugin id plus the runtime class name, so a
		// subclass gets its own preference node. The repository combo stores its state there.
		IEclipsePreferences result = new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui" + "/" + this.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		return result;
	}
	
	private Control createInputControl(Composite parent) {
		
		Label label = new Label(parent, SWT.NONE);
		// The prompt names only streams or only workspaces when the kind is fixed and no radio
		// lets the user switch; otherwise it names both.
		if(!fOptions.isShowWorkspacesRadio() && fOptions.getShowWorkspaces() == WORKSPACES_OR_STREAMS.STREAMS) {
			label.setText(Messages.WorkspaceAndStreamSelectionPart_EnterStreamNameLabel);
		} else if(!fOptions.isShowWorkspacesRadio() && fOptions.getShowWorkspaces() == WORKSPACES_OR_STREAMS.WORKSPACES) { 
			label.setText(Messages.WorkspaceAndStreamSelectionPart_EnterWorkspaceNameLabel);
		} else {
			label.setText(Messages.WorkspaceAndStreamSelectionPart_EnterStreamOrWorkspaceNameLabel);
		}
		
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = false;
		label.setLayoutData(gd);
		
		// Progress label shares the first row with the prompt and takes the spare width; the
		// filter text spans both columns below them.
		fProgressLabel= new Label(parent, SWT.RIGHT);
		gd= new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		fProgressLabel.setLayoutData(gd);
		
		fFilter= new Text(parent, SWT.BORDER);
		gd= new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		fFilter.setLayoutData(gd);
		// Each edit goes through patternChanged, which delays the search until typing pauses.
		fFilter.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent evt) {
				patternChanged((Text) evt.widget);
			}
		});
		fFilter.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// Down-arrow moves focus from the filter into the result table.
				if (event.keyCode == SWT.ARROW_DOWN)
					fViewer.setFocus();
			}
		});
		fFilter.addSelectionListener(new SelectionAdapter() {
			// Enter in the filter field confirms the current table selection, the same as a
			// double-click in the table.
			public void widgetDefaultSelected(SelectionEvent event) {
				apply();
			}
		});
		
		DialogUtil.setFocusControl(label, fFilter);
		
		fFilter.setFocus();
		
		return fFilter;
	}

	private void createRepoPicker(Composite parent) {
		
		// The repository choice is offered only in the distributed UI and only when the options do
		// not force the given repository.
		if (!fOptions.isForceRepo() && UiPlugin.isDistributedUI()) {
			Label repoLabel = new Label(parent, SWT.NONE);
			repoLabel.setText(Messages.WorkspaceAndStreamSelectionPart_1);
			repoLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			
			final Button useSameRepo = new Button(parent, SWT.RADIO);
			final Button useDistributed = new Button(parent, SWT.RADIO);

			// The combo remembers its choice in the configuration preferences from getConfigPrefs.
			combo = new RepositoryCombo(parent, getConfigPrefs(), WidgetFactoryContext.forDialogBox());
			combo.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					changeRepository(combo.getRepository());
					// Switching repository reports an OK status with code 1 and an empty message.
					fStatusCollector.reportProblem(new Status(IStatus.OK, "com.ibm.team.filesystem.ide.ui", 1, "", null)); //$NON-NLS-1$ //$NON-NLS-2$
				}
			});
			
			// Shows the logged-in user id on the "same repository" option, or a placeholder text
			// when the primer repository is not logged in.
			String userId = repoPrimer.loggedIn() ? repoPrimer.loggedInContributor().getUserId() : Messages.WorkspaceAndStreamSelectionPart_6;
			useSameRepo.setText(NLS.bind(Messages.WorkspaceAndStreamSelectionPart_2, userId + "@" + RepositoryUtils.getLabel(repoPrimer))); //$NON-NLS-1$
			useSameRepo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					combo.setEnabled(false);
					changeRepository(repoPrimer);
					fStatusCollector.reportProblem(new Status(IStatus.OK, "com.ibm.team.filesystem.ide.ui", 1, "", null)); //$NON-NLS-1$ //$NON-NLS-2$
				}
			});
			
			// Defaults to the same repository: the combo is preselected with repoPrimer but stays
			// disabled until the other radio is chosen.
			useSameRepo.setSelection(true);
			useSameRepo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
	
			useDistributed.setText(Messages.WorkspaceAndStreamSelectionPart_3);
			useDistributed.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					combo.setEnabled(true);
					changeRepository(combo.getRepository());
				}
			});
			useDistributed.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			
			combo.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			combo.setSelectedElement(repoPrimer);
			combo.setEnabled(false);
			// Brings fRepo in line with the repository the viewer was built with, because
			// repoPrimer may have been resolved from defaults while fRepo was still null.
			fRepo=repoPrimer;
		}
	}
	
	private void createComponentControls(final Composite parent) {
		
		// Top row holds the "same as repository workspace" and "select workspace" radios in one
		// column.
		final Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(buttonComposite);
		Dialog.applyDialogFont(buttonComposite);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(buttonComposite);
		
		createSameAsRepositoryWorkspaceRadioButton(buttonComposite, Messages.WorkspaceAndStreamSelectionPart_SameAsRepositoryWorkspace, Messages.WorkspaceAndStreamSelectionPart_SetFlowTarget);
		createSelectWorkspaceRadioButton(buttonComposite, Messages.WorkspaceAndStreamSelectionPart_SelectWorkspace, Messages.WorkspaceAndStreamSelectionPart_SetFlowTarget);
		
		// The indented composite built second holds the normal selector. The radios find it as
		// child index 1 of the shared parent, so it must stay the second child created there.
		Composite selectWorkspaceComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(selectWorkspaceComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).indent(20, 0).grab(true, true).applyTo(selectWorkspaceComposite);
		Dialog.applyDialogFont(selectWorkspaceComposite);
		createControls(selectWorkspaceComposite);
	}
	
	private void createControls(Composite result) {
			
		createInputControl(result);
		
		// Stream, workspace and both radios appear only when the options ask for them; each one
		// re-runs the search for its kind.
		if(fOptions.isShowWorkspacesRadio()) {
			Composite buttonComposite = new Composite(result, SWT.NONE);
			GridDataFactory.fillDefaults().span(2, 1).applyTo(buttonComposite);
			Dialog.applyDialogFont(buttonComposite);
			GridLayoutFactory.fillDefaults().numColumns(4).applyTo(buttonComposite);
			final Label buttonsLabel = new Label(buttonComposite, SWT.NONE);
			buttonsLabel.setText(Messages.WorkspaceAndStreamSelectionPart_ShowButton);
			
			createRadioButton(buttonComposite, Messages.WorkspaceAndStreamSelectionPart_StreamsRadioButton, WORKSPACES_OR_STREAMS.STREAMS, Messages.WorkspaceAndStreamSelectionPart_ShowButton);
			createRadioButton(buttonComposite, Messages.WorkspaceAndStreamSelectionPart_WorkspacesRadioButton, WORKSPACES_OR_STREAMS.WORKSPACES, Messages.WorkspaceAndStreamSelectionPart_ShowButton);
			createRadioButton(buttonComposite, Messages.WorkspaceAndStreamSelectionPart_BothRadioButton, WORKSPACES_OR_STREAMS.BOTH, Messages.WorkspaceAndStreamSelectionPart_ShowButton);	
		}
		
		ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		repoPrimer = fRepo;
		
		// Order of preference: the given repository, then the default incoming flow's repository,
		// then the default outgoing one, then the first known repository.
		if (repoPrimer == null) {
			Object[] defaultItems = getSelectDefault();
			repoPrimer = (ITeamRepository) defaultItems[1];
			if(repoPrimer == null)
				repoPrimer = (ITeamRepository) defaultItems[3];
			if(repoPrimer == null) {
				// No given or default repository and none known to the platform leaves nothing to
				// search, so construction fails.
				if (repos.length == 0) {
					throw new IllegalArgumentException(Messages.WorkspaceAndStreamSelectionPart_0);
				}
				repoPrimer = repos[0];
			}
		}
		String message = Messages.WorkspaceAndStreamSelectionPart_12;
		message = MessageFormat.format(message, RepositoryUtils.getLabel(repoPrimer));
		// The initial status names the repository about to be searched.
		updateStatus(new Status(IStatus.OK, "com.ibm.team.filesystem.ide.ui", IStatus.OK, message, null)); //$NON-NLS-1$
			
		Label label= new Label(result, SWT.NONE);
		label.setText(Messages.WorkspaceAndStreamSelectionPart_MatchingItemsLabel); 
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).applyTo(label);

		int flags = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL;
		Composite viewerComposite = result;
		int tableSpan = 2;
		String historySeparatorMessage = Messages.WorkspaceAndStreamSelectionPart_SUGGESTED_MATCHES;
		// In component mode the table shares a two-column composite with a button column, so it
		// spans one column, and history entries are labelled as flow-table matches instead of
		// recent ones.
		if(fOptions.getComponents() != null ) {
			viewerComposite = new Composite(result, SWT.NONE);
			tableSpan = 1;
			historySeparatorMessage = Messages.WorkspaceAndStreamSelectionPart_WORKSPACE_FLOW_TARGET_MATCHES;
		}
		
		// The multi-select option adds SWT.MULTI to the table style.
		fViewer= new WorkspaceStreamSelector(repoPrimer, fOptions.getTarget(), viewerComposite, fOptions.isAllowMultiSelect() ? flags | SWT.MULTI : flags, "", fOptions.getExactOwnerName(), historySeparatorMessage); //$NON-NLS-1$
		
		fViewer.setShowWorkspaces(fOptions.getShowWorkspaces());
		
		fViewer.setOwner(fOptions.getOwnerHandle());
		
		fViewer.setProgressLabel(fProgressLabel);
		
		fViewer.addStatusListener(new IElementSelectorStatusListener() {
			
			// Set by error() so that stopped() does not overwrite the error status with a count.
			private boolean fIsError;

			public void reset() {
				String message = Messages.WorkspaceAndStreamSelectionPart_12;
				// Reset uses fRepo, which may differ from repoPrimer after a repository change.
				message = MessageFormat.format(message, RepositoryUtils.getLabel(fRepo));
				started(message);
			}

			public void started(String message) {
				fIsError= false;
				updateStatus(new Status(IStatus.OK, "com.ibm.team.filesystem.ide.ui", IStatus.OK, message, null)); //$NON-NLS-1$
			}

			public void progress(String message, double actualWork, int totalWork) {
			}

			public void stopped() {
				if (!fIsError) {
					// History entries are subtracted from the match count. For example, 5 items
					// with 2 in history report 3 matches and 2 history items.
					int itemCount= fViewer.getItemCount();
					int historyCount= 0;
					AbstractPlaceWrapper[] results = fViewer.getItems();
					Set<AbstractPlaceWrapper> historyElements = fViewer.getHistoryWrappers();
					for (AbstractPlaceWrapper result : results) {
						if(historyElements.contains(result)) {
							--itemCount;
							++historyCount;
						}
					}
					
					String messageFormat = ( itemCount == 1) ? 
							Messages.WorkspaceAndStreamSelectionPart_ItemFoundMessage : Messages.WorkspaceAndStreamSelectionPart_ItemsFoundMessage;
					String infoMessage = MessageFormat.format(messageFormat, new Integer(itemCount), RepositoryUtils.getLabel(fRepo));
					String historyMessage = (historyCount == 1) ? Messages.WorkspaceAndStreamSelectionPart_ItemInRecentlyAccessed : Messages.WorkspaceAndStreamSelectionPart_ItemsInRecentlyAccessed;
					// In component mode the history entries come from the flow table, so the
					// flow-table wording is used.
					if(fOptions.getComponents() != null)
						historyMessage = historyCount == 1? Messages.WorkspaceAndStreamSelectionPart_ItemInFlowTable : Messages.WorkspaceAndStreamSelectionPart_ItemsInFlowTable;
					historyMessage = MessageFormat.format(historyMessage, new Integer(historyCount));
					// Reported as INFO, with the history sentence placed in front of the match
					// sentence.
					updateStatus(new Status(IStatus.INFO, "com.ibm.team.filesystem.ide.ui", IStatus.INFO, historyMessage + infoMessage, null)); //$NON-NLS-1$
				}
			}

			public void error(CoreException e) {
				// Turns the CoreException into a status and flags the error so stopped() stays
				// quiet.
				updateStatus(StatusUtil.newStatus(this, e));
				fIsError= true;
			}			
		});
		
		if (fOptions.getFilter() != null) {
			fViewer.addFilter(fOptions.getFilter());
		}
		
		Table table= fViewer.getTable();
		// The preferred table size is 250 by 120 dialog units, converted to pixels.
		GridDataFactory.fillDefaults().grab(true, true).span(tableSpan, 1).hint(Units.getDLUToPixels().multiply(new Point(250, 120))).applyTo(table);
		
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only the first selected element is compared, so changing the tail of a
				// multi-selection counts as the same selection.
				AbstractPlaceWrapper[] currentWrapperSelection = getItems();
				boolean sameAsPreviousWrapperSelection = true;
				
				//Determine if previous selection is the same.
				if(currentWrapperSelection != null && currentWrapperSelection.length > 0)
				{
					//Only the first selected element is compared with the previous selection.
					if (previousWrapperSelection[0] != null && !previousWrapperSelection[0].equals(currentWrapperSelection[0])){
						sameAsPreviousWrapperSelection = false;
					}
				} 
				
				//If the user has already changed the flow direction and is not selecting a different workspace, then don't update status and flow direction/enablement.
				if(!isFlowDirectionButtonUpdated || !sameAsPreviousWrapperSelection) {
					updateStatus(fLastStatus==Status.OK_STATUS? INIT_STATUS: fLastStatus);
					
					// Flow-direction radios exist only when the component list is non-null and
					// empty, so they are refreshed only then.
					if(fOptions.getComponents() != null && fOptions.getComponents().isEmpty()) {
						updateFlowDirectionRadioButton();
					}
					updateEnablement();
				}
				
				// An empty selection keeps the previous element for the next comparison.
				if(currentWrapperSelection != null && currentWrapperSelection.length > 0) {
					previousWrapperSelection[0] = currentWrapperSelection[0];
				}
			}
			
		    public void widgetDefaultSelected(SelectionEvent event) {
		    		// Double-click or Enter in the table confirms the selection.
		    		apply();
		    }
		});
		
		if(fOptions.getComponents() != null) {
			
			final Composite buttonComposite = new Composite(viewerComposite, SWT.NONE);
			
			// Callback for the repository picker. It switches the viewer to the picked repository
			// and reports which repository is now searched.
			IPartResult<ITeamRepository> repoResult = new IPartResult<ITeamRepository>() {
				public void setResult(ITeamRepository result) {
					changeRepository(result);
					String infoMessage = Messages.WorkspaceAndStreamSelectionPart_12;
					String message = MessageFormat.format(infoMessage, RepositoryUtils.getLabel(fRepo));
					updateStatus(new Status(IStatus.OK, "com.ibm.team.filesystem.ide.ui", IStatus.INFO, message, null)); //$NON-NLS-1$
				}
			};
			
			// The change-repository button appears only when more than one repository is known.
			if(repos.length > 1) {
				final Button changeRepositoryButton = new Button(buttonComposite, SWT.PUSH);
				changeRepositoryButton.setText(Messages.WorkspaceAndStreamSelectionPart_4);
	
				changeRepositoryButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						Shell shell = e.display.getActiveShell();
						RepositoryPicker.pickRepository(shell, Messages.WorkspaceAndStreamSelectionPart_5, repoResult);
					}
				});
			}

			selectDefaultIncomingButton = new Button(buttonComposite, SWT.PUSH);
			selectDefaultIncomingButton.setText(Messages.WorkspaceAndStreamSelectionPart_SelectDefaultIncomingButton);
			
			selectDefaultOutgoingButton = new Button(buttonComposite, SWT.PUSH);
			selectDefaultOutgoingButton.setText(Messages.WorkspaceAndStreamSelectionPart_SelectDefaultOutgoingButton);
			
			// Without a target workspace there are no defaults, so the buttons stay without
			// listeners.
			if (fOptions.getTarget() != null) {
				selectDefaultIncomingButton.addSelectionListener(defaultButtonListener);
				selectDefaultOutgoingButton.addSelectionListener(defaultButtonListener);
			}
			
			//Set up stacking of composites
			Dialog.applyDialogFont(buttonComposite);
			// generateLayout lays out the buttons column and gives them layout data.
			GridLayoutFactory.fillDefaults().generateLayout(buttonComposite);
			
			Dialog.applyDialogFont(viewerComposite);
			GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(viewerComposite);
			GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(viewerComposite);
			
			//set up flow direction selection for single workspace selection
			if(fOptions.getComponents().isEmpty()) {

				final Composite flowDirectionButtonComposite = new Composite(result, SWT.NONE);
				GridDataFactory.fillDefaults().span(2, 1).applyTo(flowDirectionButtonComposite);
				Dialog.applyDialogFont(flowDirectionButtonComposite);
				GridLayoutFactory.fillDefaults().numColumns(4).applyTo(flowDirectionButtonComposite);
				final Label buttonsLabel = new Label(flowDirectionButtonComposite, SWT.NONE);
				buttonsLabel.setText(Messages.WorkspaceAndStreamSelectionPart_SetFlowDirectionButton);
				
				incomingFlowDirectionButton = createFlowDirectionRadioButton(flowDirectionButtonComposite, Messages.WorkspaceAndStreamSelectionPart_IncomingRadioButton, INCOMING_OR_OUTGOING.INCOMING, Messages.WorkspaceAndStreamSelectionPart_SetFlowDirectionButton);
				outgoingFlowDirectionButton = createFlowDirectionRadioButton(flowDirectionButtonComposite, Messages.WorkspaceAndStreamSelectionPart_OutgoingRadioButton, INCOMING_OR_OUTGOING.OUTGOING, Messages.WorkspaceAndStreamSelectionPart_SetFlowDirectionButton);
				bothFlowDirectionButton = createFlowDirectionRadioButton(flowDirectionButtonComposite, Messages.WorkspaceAndStreamSelectionPart_BothFlowDirectionRadioButton, INCOMING_OR_OUTGOING.BOTH, Messages.WorkspaceAndStreamSelectionPart_SetFlowDirectionButton);
				
			}
		}
		
		// Repository picker rows go last, under the table and any radios.
		createRepoPicker(result);
	}

	private void updateEnablement() {
		// Only component mode creates the default buttons, so this guard also keeps them from
		// being touched when they do not exist.
		if(fOptions.getComponents() != null) {			
			boolean incomingEnabled = false;
			boolean outgoingEnabled = false;
			
			if (fOptions.getTarget() != null) {
				Object[] defaultItems = getSelectDefault();
				IItemHandle selectDefaultIncoming = (IItemHandle) defaultItems[0];
				IItemHandle selectDefaultOutgoing = (IItemHandle) defaultItems[2];
				
				// A default button is enabled only if its default node is among the viewer's
				// current items; with no defaults at all both stay disabled.
				if (selectDefaultIncoming != null || selectDefaultOutgoing != null) {
					for (AbstractPlaceWrapper item : fViewer.getItems()) {
						if (item.getItem().sameItemId(selectDefaultIncoming)) {
							incomingEnabled = true;
						}
						
						if (item.getItem().sameItemId(selectDefaultOutgoing)) {
							outgoingEnabled = true;
						}
						
						// Stops early once every non-null default has been found, so a missing
						// default does not force a full scan.
						if ((selectDefaultIncoming == null || incomingEnabled) 
								&& (selectDefaultOutgoing == null || outgoingEnabled)) {
							break;
						}
					}
				}
			}
			
			// Re-reports the last status before the button states change.
			updateStatus(fLastStatus==Status.OK_STATUS? INIT_STATUS: fLastStatus);
			selectDefaultIncomingButton.setEnabled(incomingEnabled);
			selectDefaultOutgoingButton.setEnabled(outgoingEnabled);
		}
	}
	
	private Button createRadioButton(Composite parent, final String text,
			final WORKSPACES_OR_STREAMS value, final String groupLabel) {
		
		final Button button = new Button(parent, SWT.RADIO);
		button.setText(text);
		// Only the radio matching the options' initial kind starts selected.
		button.setSelection(value == fOptions.getShowWorkspaces());
		
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (button.getSelection()) {
					fViewer.setShowWorkspaces(value);
					// Setting the same pattern again makes the viewer repeat the search under the
					// new kind.
					String searchPattern = fViewer.getSearchPattern();
					fViewer.setSearchPattern(searchPattern);
				}
			}
		});
		button.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				// Screen readers hear the group label followed by the button text.
				e.result = groupLabel + " " + text; //$NON-NLS-1$
			}
		});
		
		return button;
	}
	
	private Button createFlowDirectionRadioButton(Composite flowDirectionButtonComposite, final String text,
			final INCOMING_OR_OUTGOING value, final String groupLabel) {
		
		final Button button = new Button(flowDirectionButtonComposite, SWT.RADIO);
		button.setText(text);
		
		button.setSelection(value == fOptions.getFlowDirection());
		// The enum value is stored on the button under "FlowDirection" so setFlowDirection can
		// read it back and compare it by identity.
		button.setData("FlowDirection", value); //$NON-NLS-1$
		
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setFlowDirection(button);
			}
		});
		
		button.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = groupLabel + " " + text; //$NON-NLS-1$
			}
		});
		
		return button;
	}
	
	private Button createSameAsRepositoryWorkspaceRadioButton(Composite composite, final String text, final String groupLabel) {
		final Button button = new Button(composite, SWT.RADIO);
		button.setText(text);
		
		button.setSelection(false);
		
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (button.getSelection()) {
					// Child 1 of the outer parent is the indented selector composite from
					// createComponentControls; it is disabled because the result no longer comes
					// from it.
					Composite child = (Composite) composite.getParent().getChildren()[1];
					recursiveSetEnabled(child, false);
					// With this flag set, getItems returns a one-element array holding null
					// instead of the table selection.
					fOptions.setSameAsRepositoryWorkspace(true);
					updateStatus(INIT_STATUS);
				}
			}
		});
		
		button.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = groupLabel + " " + text; //$NON-NLS-1$
			}
		});
		
		return button;
	}

	private Button createSelectWorkspaceRadioButton(Composite composite, final String text, final String groupLabel) {
		final Button button = new Button(composite, SWT.RADIO);
		button.setText(text);
		
		// Starts selected, so the selector is active by default.
		button.setSelection(true);
		
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (button.getSelection()) {
					Composite child = (Composite) composite.getParent().getChildren()[1];
					recursiveSetEnabled(child, true);
					fOptions.setSameAsRepositoryWorkspace(false);
					updateStatus(INIT_STATUS);
				}
			}
		});
		
		button.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = groupLabel + " " + text; //$NON-NLS-1$
			}
		});
		
		return button;
	}
	
	private void apply() {
		// Nothing is sent when there is no result receiver or the selection is empty.
		if (fPartResult != null) {
			AbstractPlaceWrapper[] items = getItems();
			if (items.length > 0) {
				fPartResult.setResult(items);
			}
		}
	}
	
	private void updateStatus(IStatus status) {
		// The status is recorded even without a collector, so later re-reports still see it.
		fLastStatus = status;
		if (fStatusCollector != null) {
			fStatusCollector.reportProblem(status);
		}
	}
	
	private void patternChanged(final Text text) {
		if (timerRunnable == null) {
			timerRunnable= new Runnable() {
				public void run() {
					if (!text.isDisposed()) {
						fViewer.setSearchPattern(text.getText());
					}
				}
			};
		}
		// Fires 500 ms after the last call. SWT reschedules an already pending runnable, so typing
		// "abc" quickly gives one search for "abc".
		text.getDisplay().timerExec(500, timerRunnable);
	}

	public AbstractPlaceWrapper[] getItems() {
		// In component mode with "same as repository workspace" chosen, this is a one-element
		// array holding null, which apply still passes on because its length is 1.
		return (fOptions.getComponents() != null && fOptions.isSameAsRepositoryWorkspace()) ? new AbstractPlaceWrapper[1] : fViewer.getWrapperSelection();
	}
	
	private Object[] getSelectDefault() {
		
		// Defaults need both a target workspace and a component list; otherwise all four slots are
		// null.
		if (fOptions.getTarget() != null && fOptions.getComponents() != null) {
			
			ITeamRepository repoIncoming = null;
			ITeamRepository repoOutgoing = null;
			IFlowTable flowTable = fOptions.getTarget().getFlowTable();
			IItemHandle selectDefaultIncoming = null;
			IItemHandle selectDefaultOutgoing = null;
			boolean processIncoming = true;
			boolean processOutgoing = true;
			
			// A per-component default is kept only while every component agrees on it. For
			// example, components A and B both defaulting to stream S give S; if B points to T,
			// the result is null.
			for (IComponentHandle component : fOptions.getComponents()) {
				
				if (processIncoming) {
					IFlowEntry defaultAcceptFlow = flowTable.getDefaultAcceptFlow(component);
					
					// A component without a default accept flow ends the incoming search with no
					// common default.
					if (defaultAcceptFlow == null) {
						selectDefaultIncoming = null;
						processIncoming = false;
					} else {
						IFlowNodeHandle flowNode = defaultAcceptFlow.getFlowNode();
					
						// The first component's node sets the candidate and its repository is
						// resolved from the flow entry's remote URI and identifier.
						if (selectDefaultIncoming == null) {
							selectDefaultIncoming = flowNode;
							repoIncoming = com.ibm.team.filesystem.client.internal.utils.RepositoryUtils.getTeamRepository(defaultAcceptFlow.getRemoteRepositoryURI(), defaultAcceptFlow.getRemoteRepositoryIdentifier());
						} else if (!selectDefaultIncoming.sameItemId(flowNode)) {
							selectDefaultIncoming = null;
							processIncoming = false;
						}
					}
				}
				
				if (processOutgoing) {
					IFlowEntry defaultDeliverFlow = flowTable.getDefaultDeliverFlow(component);
					
					if (defaultDeliverFlow == null) {
						selectDefaultOutgoing = null;
						processOutgoing = false;
					} else {
						IFlowNodeHandle flowNode = defaultDeliverFlow.getFlowNode();
						
						if (selectDefaultOutgoing == null) {
							selectDefaultOutgoing = flowNode;
							repoOutgoing = com.ibm.team.filesystem.client.internal.utils.RepositoryUtils.getTeamRepository(defaultDeliverFlow.getRemoteRepositoryURI(), defaultDeliverFlow.getRemoteRepositoryIdentifier());
						} else if (!selectDefaultOutgoing.sameItemId(flowNode)) {
							selectDefaultOutgoing = null;
							processOutgoing = false;
						}
					}
				}
				
				// Stops once neither direction can still produce a common default.
				if (!processIncoming && !processOutgoing) {
					break;
				}
			}
			
			// check for default workspace flow table
			if (selectDefaultIncoming == null) {
				IFlowEntry defaultAcceptFlow = flowTable.getDefaultAcceptFlow();
				if (defaultAcceptFlow != null) {
					selectDefaultIncoming = defaultAcceptFlow.getFlowNode();
					// A flow entry without a remote URI lives in the target workspace's own
					// repository.
					if (defaultAcceptFlow.getRemoteRepositoryURI() == null) {
						repoIncoming = fOptions.getTarget().teamRepository();
					} else {
						repoIncoming = com.ibm.team.filesystem.client.internal.utils.RepositoryUtils.getTeamRepository(defaultAcceptFlow.getRemoteRepositoryURI(), defaultAcceptFlow.getRemoteRepositoryIdentifier());
					}
				}
			}
			
			if (selectDefaultOutgoing == null) {
				IFlowEntry defaultDeliverFlow = flowTable.getDefaultDeliverFlow();
				if (defaultDeliverFlow != null) {
					selectDefaultOutgoing = defaultDeliverFlow.getFlowNode();
					if (defaultDeliverFlow.getRemoteRepositoryURI() == null) {
						repoOutgoing = fOptions.getTarget().teamRepository();
					} else {
						repoOutgoing = com.ibm.team.filesystem.client.internal.utils.RepositoryUtils.getTeamRepository(defaultDeliverFlow.getRemoteRepositoryURI(), defaultDeliverFlow.getRemoteRepositoryIdentifier());
					}
				}
			}
			
			// Slot order is [incoming node, incoming repository, outgoing node, outgoing
			// repository]; callers index it by these positions.
			return new Object[]{selectDefaultIncoming, repoIncoming, selectDefaultOutgoing, repoOutgoing};
		}
		
		return new Object[4];
	}
	
	public void changeRepository (ITeamRepository repo) { 
		// Null or the current repository is ignored. Otherwise the viewer is retargeted and the
		// current filter text is searched again after the usual delay.
		if(repo != null && !repo.equals(fRepo)) {
			fRepo=repo;
			fViewer.setRepository(repo);
			patternChanged(fFilter);
		}
	}
	
	private void recursiveSetEnabled(Control ctrl, boolean enabled) {
	    // Children are disabled before their composite, so every nested control follows the
	    // composite's state.
	    if (ctrl instanceof Composite) {
	        Composite comp = (Composite) ctrl;
	        for (Control c : comp.getChildren()) {
	            recursiveSetEnabled(c, enabled);
	        }
	        comp.setEnabled(enabled);
	    } else {
	        ctrl.setEnabled(enabled);
	    }
	}
	
	private INCOMING_OR_OUTGOING getFlowDirection() {
		INCOMING_OR_OUTGOING flowDirection = null;
		
		// With nothing selected, no detection runs and null is returned.
		final AbstractPlaceWrapper[] item = fViewer.getWrapperSelection();
		
		if(item.length != 0) {
		
			try {
				IWorkspaceConnection source = fOptions.getTarget();
				IWorkspace target = item[0].getWorkspace();
				 
				boolean hasIncomingCollaboration = false;
				boolean hasOutgoingCollaboration = false;
				
				
				// Collaborations currently in effect are checked first; all collaborations are
				// consulted only if none are current in either direction.
				if (FlowTableUtil.hasCurrentCollaboration(source)) {
					
					if (FlowTableUtil.isCurrentIncomingCollaboration(source, target)) {
						hasIncomingCollaboration = true;
					}
					
					if (FlowTableUtil.isCurrentOutgoingCollaboration(source, target)) {
						hasOutgoingCollaboration = true;
					}
				}
				
				if (!hasIncomingCollaboration && !hasOutgoingCollaboration) {
					
					if (FlowTableUtil.hasIncomingCollaboration(source, target)) {
						hasIncomingCollaboration = true;
					}
					
					if (FlowTableUtil.hasOutgoingCollaboration(source, target)) {
						hasOutgoingCollaboration = true;
					}
				}
				
				// Incoming only gives INCOMING, outgoing only gives OUTGOING, and both or neither
				// gives BOTH.
				if (hasIncomingCollaboration && !hasOutgoingCollaboration) {
					flowDirection = INCOMING_OR_OUTGOING.INCOMING;
				} else if (!hasIncomingCollaboration && hasOutgoingCollaboration) {
					flowDirection = INCOMING_OR_OUTGOING.OUTGOING;
				} else if (hasIncomingCollaboration && hasOutgoingCollaboration) {
					flowDirection = INCOMING_OR_OUTGOING.BOTH;
				} else {
					flowDirection = INCOMING_OR_OUTGOING.BOTH;
				}
				
			} catch (TeamRepositoryException e) {
				// Flow-table errors are reported as an error status and leave the result null.
				updateStatus(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", IStatus.ERROR, Messages.WorkspaceAndStreamSelectionPart_FetchFlowDirectionException, e)); //$NON-NLS-1$
			}

		}
		
		return flowDirection;
	}
	
	//Initialize flow direction radio button upon selecting a workspace
	private void updateFlowDirectionRadioButton() {

		// Detects the direction for the newly selected workspace, falling back to BOTH when none
		// can be determined.
		INCOMING_OR_OUTGOING flowDirection = getFlowDirection();
		
		if(flowDirection == null) {
			flowDirection = INCOMING_OR_OUTGOING.BOTH;
		}
		
		// The direction is stored in the options before the three radios are set to match it.
		fOptions.setFlowDirection(flowDirection);
		
		incomingFlowDirectionButton.setSelection(flowDirection == INCOMING_OR_OUTGOING.INCOMING);
		outgoingFlowDirectionButton.setSelection(flowDirection == INCOMING_OR_OUTGOING.OUTGOING);
		bothFlowDirectionButton.setSelection(flowDirection == INCOMING_OR_OUTGOING.BOTH);

	}
	
	//Records the flow direction chosen by the user in the options, and whether it
	//differs from the flow direction currently detected for the selected workspace.
	private void setFlowDirection(final Button button) {
		INCOMING_OR_OUTGOING flowDirection = getFlowDirection();
		
		// Without a selection or when detection fails, the click is not recorded in the options.
		if(flowDirection == null) {
			return;
		}
		
		//If the chosen flow direction differs from the detected one, remember that the user changed it.
		if(button.getData("FlowDirection") != flowDirection) { //$NON-NLS-1$
			isFlowDirectionButtonUpdated = true;
		}	
		
		// The user's choice wins over the detected direction and is stored in the options.
		fOptions.setFlowDirection((INCOMING_OR_OUTGOING)button.getData("FlowDirection")); //$NON-NLS-1$
		updateStatus(fLastStatus==Status.OK_STATUS? INIT_STATUS: fLastStatus);
	}
}
