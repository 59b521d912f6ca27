/*
 * Builds an editor form page that shows and edits a query's owner, visibility (read scope) and
 * description, all held in a shared ScmQueryWorkingCopy. User actions write into the working copy,
 * and a change listener registered in the constructor refreshes the matching widget and the
 * enablement whenever a property changes. Choosing an owner fetches the full item in a background
 * operation, then applies it on the UI thread through SWTUtil.greedyExec. A team area owner
 * triggers a second background fetch of its project area, which is stored as the parent owner and
 * later read by the visibility picker. dispose removes the listener.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.query;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditorPage;
import com.ibm.team.filesystem.ui.editor.FileSystemEditorToolkit;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.OwnerPicker;
import com.ibm.team.internal.filesystem.ui.picker.VisibilityPicker;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.scm.client.IReadScopeDescriber;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;
import com.ibm.team.scm.common.dto.IProcessAreaScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ITeamAreaPrivateScope;
import com.ibm.team.scm.common.internal.dto.ProcessAreaScope;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public abstract class ScmQueryDetailsPage extends ScmItemEditorPage {
	/**
	 * Maximum description length, 32 * 1024 = 32768 characters, applied through setTextLimit on
	 * the description text.
	 */
	public static final int QUERY_DESCRIPTION_LIMIT = 32 * 1024;

	/**
	 * Shared model for this page; widgets read from it in the update methods and write to it from
	 * the pickers and the modify listener.
	 */
	private ScmQueryWorkingCopy fWorkingCopy;

	private OwnerControl fOwnerControl;
	private Button fBrowseOwnerButton;
	
	private Label fVisibilityControl;
	private Button fChangeVisibilityButton;
	private Text fDescriptionText;
	/**
	 * Passed to calcTextHeight with the description text to derive the height hint of that field.
	 */
	private static final int DESCRIPTION_HEIGHT = 10;

	/**
	 * Each event first refreshes enablement, then refreshes only the widget tied to the changed
	 * property. A search-criteria change clears the owner, parent owner and read scope, plus their
	 * original values, when the owner's origin repository differs from the criteria's repository.
	 * The query then keeps nothing from the previous repository, and the owner and visibility
	 * widgets are refreshed explicitly.
	 */
	private IChangeListener fChangeListener = new IChangeListener() {
		public void changed(Object source, Object property) {
			updateEnablement();
			if (property == ScmQueryWorkingCopy.PROPERTY.QUERY_OWNER) {
				updateOwner();
			} else if (property == ScmQueryWorkingCopy.PROPERTY.QUERY_VISIBILITY) {
				updateVisibility();
			} else if (property == ScmQueryWorkingCopy.PROPERTY.QUERY_DESCRIPTION) {
				updateDescription();
			} else if (property == ScmQueryWorkingCopy.PROPERTY.QUERY_SEARCH_CRITERIA) {
				IAuditable currentOwner = fWorkingCopy.getQueryOwner();
				AbstractSearchInput searchCriteria = fWorkingCopy.getQuerySearchCriteria();
				if (currentOwner != null && searchCriteria != null) {
					ITeamRepository newRepo = searchCriteria.getRepository();
					if (newRepo != null) {
						if (currentOwner.getOrigin() != null && currentOwner.getOrigin() instanceof ITeamRepository) {
							ITeamRepository oldRepo = (ITeamRepository) currentOwner.getOrigin();
							// When the repository is the same, the owner and visibility are kept
							// unchanged.
							if (!oldRepo.equals(newRepo)) {
								fWorkingCopy.setQueryOwner(null);
								fWorkingCopy.setOriginalQueryOwner(null);
								fWorkingCopy.setParentOwner(null);
								fWorkingCopy.setOriginalQueryParentOwner(null);
								fWorkingCopy.setQueryReadScope(null);
								fWorkingCopy.setOriginalQueryReadScope(null);
								updateOwner();
								updateVisibility();
							}
						}
					}
				}
			}
		}
	};
	
	/**
	 * The listener is attached before any control exists, so the update methods check their
	 * controls for null before touching them.
	 */
	public ScmQueryDetailsPage(FormEditor editor, String pageID, ScmQueryWorkingCopy workingCopy, IOperationRunner runner) {
		super(editor, pageID, Messages.ScmQueryDetailsPage_PAGE_NAME, runner);
		fWorkingCopy = workingCopy;
		fWorkingCopy.addListener(fChangeListener);
	}

	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		Composite body = form.getBody();
		GridLayoutFactory.fillDefaults().numColumns(2).
			extendedMargins(LayoutConstants2.getFormBodyMargins()).
			spacing(LayoutConstants2.getFormBodySpacing()).
			applyTo(body);
		
		Control detailsSection = createDetailsSection(body);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(detailsSection);
		// Runs after the controls are created so that a busy working copy disables them from the
		// start.
		updateEnablement();
	}

	private Section createDetailsSection(Composite parent) {
		FileSystemEditorToolkit toolkit = (FileSystemEditorToolkit) getManagedForm().getToolkit();
		Section detailsSection = createSection(toolkit, parent, Section.DESCRIPTION | Section.TITLE_BAR, Messages.ScmQueryDetailsPage_DETAILS_SECTION_TITLE);
		detailsSection.setDescription(Messages.ScmQueryDetailsPage_DETAILS_SECTION_DESCRIPTION);
		Composite detailsComposite = toolkit.createComposite(detailsSection);
		detailsSection.setClient(detailsComposite);
		// Three columns per row: caption label, value control, and action button; the description
		// field spans the last two.
		GridLayoutFactory.fillDefaults().numColumns(3).
			spacing(LayoutConstants.getSpacing()).
			extendedMargins(0, 0, 10, 0).
			applyTo(detailsComposite);

		
		toolkit.createLabel(detailsComposite, Messages.ScmQueryDetailsPage_OWNED_BY_LABEL);
		fOwnerControl = new OwnerControl(toolkit, detailsComposite, "owner"); //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fOwnerControl);
		fBrowseOwnerButton = createPushButton(detailsComposite, Messages.ScmQueryDetailsPage_BROWSE_OWNER_BUTTON_LABEL, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doBrowseOwner();
			}
		});

		toolkit.createLabel(detailsComposite, Messages.ScmQueryDetailsPage_VISIBILITY_LABEL);
		fVisibilityControl = toolkit.createLabel(detailsComposite, ""); //$NON-NLS-1$
		// Width hint of 350 keeps the visibility text from sizing the column by itself.
		GridDataFactory.swtDefaults().hint(350, -1).applyTo(fVisibilityControl);
		fChangeVisibilityButton = createPushButton(detailsComposite, Messages.ScmQueryDetailsPage_CHANGE_VISIBILITY_BUTTON_LABEL, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doChangeVisibility();
			}
		});
		
		
		Label textLabel = toolkit.createLabel(detailsComposite, Messages.ScmQueryDetailsPage_DESCRIPTION_LABEL);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(textLabel);
		fDescriptionText = toolkit.createText(detailsComposite, "", SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL); //$NON-NLS-1$
		fDescriptionText.setTextLimit(QUERY_DESCRIPTION_LIMIT);
		// Each keystroke pushes the text into the working copy. The resulting description event
		// reaches updateDescription, which skips setText when the text is already equal, so no
		// modify loop follows.
		fDescriptionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fWorkingCopy.setQueryDescription(fDescriptionText.getText());
			}
		});
		
		int h = calcTextHeight(fDescriptionText, DESCRIPTION_HEIGHT);
		// A width hint of 1 with horizontal grab lets the column width, not the text content,
		// decide the field's width, so long descriptions wrap.
		GridDataFactory.fillDefaults().grab(true, true).hint(1, h).span(2, 1).applyTo(fDescriptionText);
		
		// Fills the new controls from the working copy's current values.
		updateOwner();
		updateVisibility();
		updateDescription();
	
		return detailsSection;
	}

	/**
	 * For a new query, or when there is no item wrapper, the repository is taken in this order:
	 * the search criteria's repository; otherwise the original repository; otherwise the first
	 * logged-in repository; and as a last resort the first registered one. Otherwise the wrapper's
	 * repository is used. The result is null when no repository is registered at all.
	 */
	private ITeamRepository getRepository(){
		ITeamRepository repo = null; 
		QueryItemWrapper wrapper = fWorkingCopy.getQueryItemWrapper();
		if (fWorkingCopy.isCreation() || wrapper == null) { 
			try {
				AbstractSearchInput searchCriteria = fWorkingCopy.getQuerySearchCriteria();
				if (searchCriteria != null) {
					repo = searchCriteria.getRepository();
				} else {
					repo = fWorkingCopy.getOriginalRepository();
				}
				if (repo == null) {
					ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
					for (int i = 0; i < repos.length; i++) {
						ITeamRepository teamRepository = repos[i];
						if (teamRepository.loggedIn()) {
							repo = teamRepository;
							break;
						}
					}
				}
			} catch (IllegalArgumentException e) {
				repo = null;
			}
			
			if (repo == null) {
				ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
				// Example: with two registered repositories and neither logged in, repos[0] is
				// returned.
				if (repos.length > 0) {
					repo = repos[0];
				}
			}
		} else { 
			repo = wrapper.getRepository();
		}
		return repo; 
	}

	/**
	 * The Display is captured here on the UI thread so the background job can post back to it. The
	 * repository is resolved before the dialog opens and is reused for the fetch. Cancelling the
	 * picker or getting a null owner changes nothing.
	 */
	private void doBrowseOwner() {
		final Display display = Display.getCurrent();
		
		final ITeamRepository repo = getRepository(); 
		
		OwnerPicker ownerPicker = new OwnerPicker(getSite().getShell(), repo, Messages.ScmQueryDetailsPage_OWNER_PICKER_DESCRIPTION);
		if (ownerPicker.open() == IDialogConstants.OK_ID) {
			final IAuditableHandle owner = ownerPicker.getOwner();
			final IReadScope readScope = ownerPicker.getReadScope(); 
			if (owner != null) {
				getOperationRunner().enqueue(Messages.ScmQueryDetailsPage_CHANGE_OWNER_JOB_NAME, new RepositoryOperation() {
					@Override
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
						// The picker returns a handle, so the complete item is fetched off the UI
						// thread; a null result leaves the owner unchanged.
						final IAuditable ownerItem = (IAuditable) repo.itemManager().fetchCompleteItem(owner, IItemManager.DEFAULT, monitor);
						if (ownerItem != null) {
							SWTUtil.greedyExec(display, new Runnable() {
								public void run() {
									doSetOwner(ownerItem);
									// A null read scope from the picker keeps the query's current
									// visibility.
									if (readScope != null) { 
										// update the process area to be null for team area owners of queries
										if (owner instanceof ITeamArea && readScope instanceof ProcessAreaScope) { 
											ProcessAreaScope processAreaScope = (ProcessAreaScope) readScope;
											processAreaScope.setProcessArea((IProcessArea) null);
										}
										// update the project area for project area owners 
										if (owner instanceof IProjectArea && readScope instanceof ProcessAreaScope) { 
											ProcessAreaScope processAreaScope = (ProcessAreaScope) readScope;
											processAreaScope.setProcessArea((IProjectArea) owner);
										}
										
										// Storing the scope updates the model that
										// updateVisibility reads for its label.
										fWorkingCopy.setQueryReadScope(readScope);
									}
								}
							});
						}
					}
				});
			}
		}
	}

	/**
	 * Team area owners also need their project area as parent owner, which doChangeVisibility
	 * passes to the picker.
	 */
	private void doSetOwner(IAuditable owner) {
		fWorkingCopy.setQueryOwner(owner);
		if (owner != null && owner instanceof ITeamArea) {
			doSetParentOwner((ITeamArea) owner);
		}
	}
	
	/**
	 * Fetches the team area's project area in a background operation using the repository resolved
	 * at run time. It then sets that item as the parent owner on the Display captured at enqueue
	 * time.
	 */
	private void doSetParentOwner(final ITeamArea owner){
		if (owner != null) { 
			final Display d = Display.getCurrent();
			getOperationRunner().enqueue(Messages.ScmQueryDetailsPage_FETCH_PROJECT_AREA_JOB_NAME, new RepositoryOperation() {
				@Override
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
					ITeamRepository repo = getRepository();
					IProjectAreaHandle projectArea = owner.getProjectArea();
					final IAuditable fetchedProjectArea = (IAuditable) repo.itemManager().fetchCompleteItem(projectArea, IItemManager.DEFAULT, monitor);
					SWTUtil.greedyExec(d, new Runnable() {
						public void run() {
							fWorkingCopy.setParentOwner(fetchedProjectArea);
						}
					});
				}
			});
		}
	}

	
	/**
	 * Skipped until the control exists or once it is disposed. Each refresh with a team area owner
	 * queues another fetch of its project area.
	 */
	private void updateOwner() {
		if (fOwnerControl != null && !fOwnerControl.isDisposed()) {
			IAuditable owner = fWorkingCopy.getQueryOwner();
			fOwnerControl.setOwner(owner);
			
			if (owner instanceof ITeamArea) {
				doSetParentOwner((ITeamArea) owner);
			}
		}
	}
	
	/**
	 * A project area owner is passed as the project area. A team area owner is passed along with
	 * the stored parent owner, which is still null if its fetch has not finished. Any other owner,
	 * or none, passes both areas as null. Only OK replaces the read scope.
	 */
	private void doChangeVisibility() {
		IAuditable owner = fWorkingCopy.getQueryOwner();
		IProjectArea projectArea = null;
		ITeamArea teamArea = null;
		if (owner instanceof IProjectArea) {
			projectArea = (IProjectArea) owner;
		} else if (owner instanceof ITeamArea) {
			teamArea = (ITeamArea) owner;
			projectArea = (IProjectArea) fWorkingCopy.getQueryParentOwner();
		}
		VisibilityPicker picker = new VisibilityPicker(getSite(), getRepository() , fWorkingCopy.getQueryReadScope(), VisibilityPicker.PickerMode.QUERY, Messages.ScmQueryDetailsPage_0);
		picker.setOwner(owner);
       picker.setProcessAreas(projectArea, teamArea);
		if (picker.open() == IDialogConstants.OK_ID) {
			fWorkingCopy.setQueryReadScope(picker.getReadScope());
		}
	}

	/**
	 * The label is the scope's short description. When the scope's area handle is an IProcessArea
	 * item, its name is appended; for example, "X" with an area named "Y" gives "X (Y)". A null
	 * scope shows the no-visibility label.
	 */
	private void updateVisibility() {
		if (fVisibilityControl != null && !fVisibilityControl.isDisposed()) {
			IReadScope readScope = fWorkingCopy.getQueryReadScope();
			if (readScope != null) {
				String text = IReadScopeDescriber.FACTORY.shortDescription(readScope);
				IAuditableHandle scope = null;
				if (readScope instanceof IContributorDeferringScope) {
					scope = ((IContributorDeferringScope) readScope).getScope();
				} else if (readScope instanceof ITeamAreaPrivateScope) {
					scope = ((ITeamAreaPrivateScope) readScope).getTeamArea();
				} else if (readScope instanceof IProcessAreaScope) {
					scope = ((IProcessAreaScope) readScope).getProcessArea();
				}
				if (scope != null && scope instanceof IProcessArea) {
					text += " (" + ((IProcessArea)scope).getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				fVisibilityControl.setText(text);
			} else {
				fVisibilityControl.setText(Messages.ScmQueryDetailsPage_NO_VISIBILITY_LABEL);
			}
		}
	}
	
	private void updateDescription() {
		String description = fWorkingCopy.getQueryDescription();
		// A null description leaves the field untouched, and equal text is not re-set, which keeps
		// the caret where it is while the user types.
		if (description != null && fDescriptionText != null && !fDescriptionText.isDisposed() && !description.equals(fDescriptionText.getText())) {
			fDescriptionText.setText(description);
		}
	}
	
	/**
	 * Focus goes back to the last active part when there is one, otherwise to the owner browse
	 * button.
	 */
	public void setFocus() {
		if (getLastActivePart() != null) {
			getLastActivePart().setFocus();
		} else if (fBrowseOwnerButton != null) {
			fBrowseOwnerButton.setFocus();
		}
	}

	/**
	 * Stops only once the owner control is disposed. Before creation, each null check skips the
	 * missing control. All four inputs are enabled exactly when the working copy is not busy.
	 */
	private void updateEnablement() {
		Control first = fOwnerControl;
		if (first != null && first.isDisposed()) {
			return;
		}
		
		boolean isBusy = fWorkingCopy.isBusy();
		if (fOwnerControl != null) {
			fOwnerControl.setEnabled(!isBusy);
		}
		if (fBrowseOwnerButton != null) {
			fBrowseOwnerButton.setEnabled(!isBusy);
		}
		if (fChangeVisibilityButton != null) {
			fChangeVisibilityButton.setEnabled(!isBusy);
		}
		if (fDescriptionText != null) {
			fDescriptionText.setEnabled(!isBusy);
		}
	}

	/**
	 * Holds two stacked controls, a missing-owner label and the owner hyperlink, and shows exactly
	 * one of them.
	 */
	private class OwnerControl extends Composite {

		private Label fMissingLabel;
		private StandardControlLabelProvider fLabelProvider;

		public OwnerControl(FileSystemEditorToolkit toolkit, Composite parent, String id) {
			super(parent, SWT.NONE);
			GridLayoutFactory.fillDefaults().applyTo(this);
			
			// Label shown when there is no owner
			fMissingLabel = new Label(this, SWT.NONE);
			fMissingLabel.setText(Messages.ScmQueryDetailsPage_OWNER_MISSING_LABEL);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(fMissingLabel);

			// Label/hyperlink provider
			fLabelProvider = toolkit.createDecoratedImageHyperlink(this, getSite(), getSite().getId() + "." + id); //$NON-NLS-1$
			// The hyperlink's minimum width of 100 keeps it visible even in a narrow column.
			GridDataFactory.fillDefaults().minSize(100, 0).align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(fLabelProvider.getControl());
		}

		/**
		 * Text awareness is turned on before setElement and turned off afterwards only for team
		 * area owners. The accessible name is built from the hyperlink text as it reads right
		 * after setElement.
		 */
		public void setOwner(IAuditable owner) {
			fLabelProvider.setTextAware(true);

			fLabelProvider.setElement(owner);
			Control labelControl = fLabelProvider.getControl();

			if (labelControl instanceof ImageHyperlink) {
				final String ownerText = ((ImageHyperlink)labelControl).getText();
				fLabelProvider.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter(){
					public void getName(AccessibleEvent e) {
						e.result = NLS.bind(Messages.ScmQueryDetailsPage_OWNED_BY_ACCESSIBILITY_LABEL, ownerText);
					}
				});
			}
			if (owner instanceof  ITeamArea) { 
				fLabelProvider.setTextAware(false);
			}
			boolean hasOwner = owner != null;
			
			Control missingControl = fMissingLabel;
			Control hyperlinkControl = fLabelProvider.getControl();

			// Hiding alone would still reserve space, so the hidden control is also excluded from
			// the grid layout, and layout() recomputes the positions.
			missingControl.setVisible(!hasOwner);
			hyperlinkControl.setVisible(hasOwner);

			((GridData)missingControl.getLayoutData()).exclude = hasOwner;
			((GridData)hyperlinkControl.getLayoutData()).exclude = !hasOwner;
			
			layout();
		}
		
		/**
		 * Only the hyperlink is toggled, and only when its state actually differs; the
		 * missing-owner label keeps its state.
		 */
		public void setEnabled(boolean enabled) {
			if (enabled != fLabelProvider.getControl().getEnabled()) {
				fLabelProvider.getControl().setEnabled(enabled);
			}
		}		
	}
	
	/**
	 * The listener is removed first so later working-copy events no longer reach this page's
	 * disposed widgets.
	 */
	public void dispose() {
		fWorkingCopy.removeListener(fChangeListener);
		fWorkingCopy = null;
		fChangeListener = null;
		fOwnerControl = null;
		initialize(null);
		super.dispose();
	}
	
}
