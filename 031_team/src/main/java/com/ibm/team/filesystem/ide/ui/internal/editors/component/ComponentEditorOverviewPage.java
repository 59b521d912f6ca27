/*
 * Builds the overview page of the component editor: one details section that shows the component's
 * owner and its visibility (read scope), each with a button to change it. All edits go to the
 * shared ComponentWorkingCopy. The page listens to the working copy and refreshes enablement and
 * the owner and visibility labels from its change events, so the buttons never write labels
 * directly. Fetching the chosen owner, the owner's project area and an access group's name runs as
 * repository operations on the operation runner, and each result is posted back to the UI thread
 * through SWTUtil.greedyExec. The listener is added in createFormContent and removed in dispose.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.component;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemEditorHeader;
import com.ibm.team.filesystem.ui.editor.FileSystemEditorToolkit;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.OwnerPicker;
import com.ibm.team.internal.filesystem.ui.picker.VisibilityPicker;
import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.process.client.IAccessGroupClientService;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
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
import com.ibm.team.scm.common.dto.IAccessGroupScope;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.ui.editor.TeamFormPage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The overview page of the component editor.
 */
public class ComponentEditorOverviewPage extends TeamFormPage {

    public static final String PAGE_ID = "com.ibm.team.filesystem.ide.ui.ComponentEditor.ComponentOverviewPage"; //$NON-NLS-1$

    /**
     * A custom control for showing the component's owner.
     */
    private class OwnerControl extends Composite {

        /**
         * Shown in place of the hyperlink when there is no owner; setOwner makes exactly one of
         * the two controls visible.
         */
        private Label fMissingLabel;
        /**
         * Renders the owner item as a decorated image hyperlink inside this composite.
         */
        private StandardControlLabelProvider fLabelProvider;

        /**
         * Stacks the no-owner label above the owner hyperlink in a one-column grid. Both start
         * laid out, so setOwner must be called to hide one of them.
         */
        public OwnerControl(FileSystemEditorToolkit toolkit, Composite parent, String id) {
            super(parent, SWT.NONE);
            GridLayoutFactory.fillDefaults().applyTo(this);

            // No owner label
            fMissingLabel = new Label(this, SWT.NONE);
            fMissingLabel.setText(Messages.ComponentEditorOverviewPage_OwnerNone); 
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(fMissingLabel);

            // Our label provider
            fLabelProvider = toolkit.createDecoratedImageHyperlink(this, getSite(), getSite().getId() + "." + id); //$NON-NLS-1$
            // The hyperlink gets a minimum width of 100 pixels. Its id is the site id plus the
            // given suffix, for example "<site id>.owner" for the owner row.
            GridDataFactory.fillDefaults().minSize(100, 0).align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(fLabelProvider.getControl());
        }

        /**
         * Set the owner to be displayed.
         * @param owner the owner to be displayed, or <code>null</code> if no owner is available
         * @param isInaccessible if <code>true</code> then the message that the owner being inaccessible is shown if the specified owner is <code>null</code>,
         *   otherwise a general "no owner" message for the case that the owner is <code>null</code>
         */
        public void setOwner(IAuditable owner, boolean isInaccessible) {
            // Text is shown only when there is an owner; for a team-area owner it is turned off
            // again further down, after the element has been set.
            fLabelProvider.setTextAware(owner != null);
            fLabelProvider.setElement(owner);

            Control labelControl = fLabelProvider.getControl();
            if (labelControl instanceof ImageHyperlink) {
                // The text is read once, after setElement, so the accessible name describes the
                // owner passed to this call.
                final String ownerText = ((ImageHyperlink)labelControl).getText();
                fLabelProvider.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
                    @Override
                    public void getName(AccessibleEvent e) {
                        e.result = NLS.bind(Messages.ComponentEditorOverviewPage_OwnerAccessibleLabel, ownerText);
                    }
                });
            }

            // With no owner, the fallback label tells an owner that could not be read apart from
            // one that was never set.
            if (owner == null) {
                if (isInaccessible) {
                    fMissingLabel.setText(Messages.ComponentEditorOverviewPage_OwnerInaccessible);
                } else {
                    fMissingLabel.setText(Messages.ComponentEditorOverviewPage_OwnerNone);
                }
            } else if (owner instanceof ITeamArea) {
                fLabelProvider.setTextAware(false);
            }

            // Exactly one control is visible. Setting exclude on its GridData keeps the hidden
            // control from taking space in the grid.
            boolean hasOwner = owner != null;
            Control c1 = fMissingLabel;
            Control c2 = fLabelProvider.getControl();

            c1.setVisible(!hasOwner);
            c2.setVisible(hasOwner);

            ((GridData)c1.getLayoutData()).exclude = hasOwner;
            ((GridData)c2.getLayoutData()).exclude = !hasOwner;

            // Lays the composite out again so the exclude changes take effect.
            layout();
        }

        /**
         * Only the hyperlink is enabled or disabled. super.setEnabled is not called, so the
         * composite and the no-owner label keep their state.
         */
        @Override
        public void setEnabled(boolean enabled) {
            // Optimized to reduce noise.
            if (enabled != fLabelProvider.getControl().getEnabled())
                fLabelProvider.getControl().setEnabled(enabled);
        }
    }

    /**
     * The model shared with the rest of the editor. This page writes through its setters and reads
     * its state back in change events.
     */
    private ComponentWorkingCopy fWorkingCopy;
    /**
     * Runs background repository work; it is also returned by getOperationRunner.
     */
    private IOperationRunner fRunner;

    private Section fDetailsSection;

    private OwnerControl fOwnerControl;
    private Button fBrowseOwnerButton;
    private Label fVisibilityControl;
    private Button fChangeVisibilityButton;

    /**
     * Every working-copy change refreshes enablement, because the busy state may have changed.
     * Only the owner and visibility properties refresh their labels. updateOwner also refreshes
     * visibility, because the visibility text can use the owner's project area.
     */
    private IChangeListener fChangeListener = new IChangeListener() {
        @Override
        public void changed(Object source, Object property) {

            // Update enablement
            updateEnablement();

            // Update the owner
            if (property == ComponentWorkingCopy.PROPERTY.COMPONENT_OWNER) {

                updateOwner();

            // Update the visibility
            } else if (property == ComponentWorkingCopy.PROPERTY.COMPONENT_VISIBILITY) {

                updateVisibility();
            }
        }
    };

    /**
     * Constructor.
     * @param editor the component editor
     * @param workingCopy the component being edited
     * @param runner the operation runner; must not be <code>null</code>
     */
    public ComponentEditorOverviewPage(FormEditor editor, ComponentWorkingCopy workingCopy, IOperationRunner runner) {
        super(editor, PAGE_ID, Messages.ComponentEditorOverviewPage_PageTitle);
        fWorkingCopy = workingCopy;
        fRunner = runner;
    }

    @Override
    protected void createFormContent(IManagedForm managedForm) {

        ScrolledForm form = managedForm.getForm();

        Composite body = form.getBody();
        // The body has two columns, and the details section spans both.
        GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(LayoutConstants2.getFormBodyMargins()).spacing(LayoutConstants2.getFormBodySpacing()).applyTo(body);

        Control detailsSection = createDetailsSection(body);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(detailsSection);

        // Added only after the details controls exist, so change events find widgets to update.
        // dispose removes it.
        fWorkingCopy.addListener(fChangeListener);

        // Sets the initial enablement from the busy state; the owner and visibility were already
        // filled in by createDetailsSection.
        updateEnablement();
    }

    //
    // Details section
    //

    private Section createDetailsSection(Composite parent) {

        // The cast assumes the managed form was created with a FileSystemEditorToolkit, which
        // OwnerControl needs to build its hyperlink.
        FileSystemEditorToolkit toolkit = (FileSystemEditorToolkit)getManagedForm().getToolkit();

        fDetailsSection = createSection(toolkit, parent, Section.TITLE_BAR, Messages.ComponentEditorOverviewPage_DetailsSectionTitle);

        Composite detailsComposite = toolkit.createComposite(fDetailsSection);
        fDetailsSection.setClient(detailsComposite);
        // Three columns per row: a label, the value control and an action button. The owner row
        // comes first, then the visibility row.
        GridLayoutFactory.fillDefaults().numColumns(3).spacing(LayoutConstants.getSpacing()).applyTo(detailsComposite);

        // Display the owner
        toolkit.createLabel(detailsComposite, Messages.ComponentEditorOverviewPage_OwnedByLabel);
        // "owner" becomes the suffix of the hyperlink id inside OwnerControl.
        fOwnerControl = new OwnerControl(toolkit, detailsComposite, "owner"); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fOwnerControl);
        // Display the 'browse owner' button
        fBrowseOwnerButton = createPushButton(detailsComposite, Messages.ComponentEditorOverviewPage_BrowseOwnerButtonText,
                new SelectionAdapter() { @Override public void widgetSelected(SelectionEvent e) { doBrowseOwner(); } });
        // Display the visibility
        toolkit.createLabel(detailsComposite, Messages.ComponentEditorOverviewPage_VisibilityLabel);
        // Starts empty; updateVisibility fills it once the read scope is known.
        fVisibilityControl = toolkit.createLabel(detailsComposite, "", SWT.WRAP);
        GridDataFactory.defaultsFor(fVisibilityControl).align(SWT.BEGINNING, SWT.CENTER).hint(SWT.DEFAULT, SWT.DEFAULT).applyTo(fVisibilityControl);
        // Display the 'change contributor visibility' button
        fChangeVisibilityButton = createPushButton(detailsComposite, Messages.ComponentEditorOverviewPage_ChangeVisibilityButtonText,
                new SelectionAdapter() { @Override public void widgetSelected(SelectionEvent e) { doChangeContributorVisibility(); } });
        GridDataFactory.defaultsFor(fChangeVisibilityButton).align(SWT.BEGINNING, SWT.CENTER).applyTo(fChangeVisibilityButton);

        // Runs after every control exists, so both the owner row and, through updateVisibility,
        // the visibility row are filled.
        updateOwner();

        return fDetailsSection;
    }

    /**
     * Browse for a new component owner.
     */
    private void doBrowseOwner() {
        // Captured on the UI thread so the background operation can post its result back to that
        // display.
        final Display display = Display.getCurrent();
        final ITeamRepository repo = fWorkingCopy.getComponentWrapper().getRepository();
        String pickerDescription = null;
        // The dialog description names the component only when it has a name; an unnamed component
        // gets a null description.
        if (fWorkingCopy.getComponentName() != null) {
            pickerDescription = NLS.bind(Messages.ComponentEditorOverviewPage_OwnerPickerDialogMessage, fWorkingCopy.getComponentName()); 
        }
        // Show the picker dialog
        final OwnerPicker ownerPicker = new OwnerPicker(getSite().getShell(), repo, pickerDescription);
        // Cancelling the picker, or closing it without an owner, changes nothing.
        if (ownerPicker.open() == Window.OK) {
            final IAuditableHandle owner = ownerPicker.getOwner();
            final IReadScope readScope = ownerPicker.getReadScope();
            if (owner != null) {
                // The picker returns only a handle. The full item is fetched in the background
                // because the owner label and the team-area check need its contents.
                getOperationRunner().enqueue(Messages.ComponentEditorOverviewPage_FetchComponentOwnerJobName, new RepositoryOperation() {
                   @Override
                   public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                       @SuppressWarnings("rawtypes")
                       IAuditable ownerItem = (IAuditable)repo.itemManager().fetchCompleteItem(owner, 0, monitor);
                       if (ownerItem != null) {
                           // The owner and read scope are applied together on the UI thread. The
                           // read scope is applied only when the owner fetch returned an item.
                           SWTUtil.greedyExec(display, new Runnable() {
                               @Override
                               public void run() {
                                   // The owner is set first, so for a team area the project-area
                                   // lookup is already queued before the read-scope change event
                                   // refreshes the visibility label.
                                   doSetOwner(ownerItem);
                                   if (readScope != null) {
                                       fWorkingCopy.setComponentReadScope(readScope);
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
     * Stores the owner in the working copy. For a team area it also queues a lookup of the parent
     * project area, which updateVisibility and doChangeContributorVisibility read back as the
     * parent owner.
     */
    private void doSetOwner(@SuppressWarnings("rawtypes") IAuditable owner) {
        fWorkingCopy.setComponentOwner(owner);
        if (owner != null && owner instanceof ITeamArea) {
            //Load parent project area info
            doSetParentOwner((ITeamArea)owner);
        }
    }

    private void doSetParentOwner(ITeamArea owner) {
        if (owner != null) {
            // Reads the current display, so this method must be called on the UI thread, as it is
            // from the greedyExec runnable in doBrowseOwner.
            final Display d = Display.getCurrent();
            getOperationRunner().enqueue(Messages.ComponentEditorOverviewPage_FetchProjectAreaJobName, new RepositoryOperation() {
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                    // Runs in the background: it fetches the full project area of the team area
                    // and then stores it through setParentOwner on the UI thread.
                    ITeamRepository repo = fWorkingCopy.getComponentWrapper().getRepository();
                    IProjectAreaHandle projectArea = owner.getProjectArea();
                    @SuppressWarnings({ "rawtypes", "unchecked" })
                    final
                    IAuditable fetchedProjectArea = (IAuditable) (repo.itemManager().fetchCompleteItem(projectArea, 0, monitor));
                    // The parent owner is set on the UI thread, and that setter's change event
                    // drives the usual label refresh.
                    SWTUtil.greedyExec(d, new Runnable() {
                        @Override
                        public void run() {
                            fWorkingCopy.setParentOwner(fetchedProjectArea);
                        }
                    });
                }
            });
        }
    }

    /**
     * Skips the owner control before it is created or after it is disposed, but always goes on to
     * refresh visibility, which makes its own check.
     */
    private void updateOwner() {
        if (fOwnerControl != null && !fOwnerControl.isDisposed()) {
            fOwnerControl.setOwner(fWorkingCopy.getComponentOwner(), fWorkingCopy.isOwnerInaccessible());
        }
        updateVisibility();
    }

    /**
     * Change the component visibility.
     */
    private void doChangeContributorVisibility() {
        // The picker receives process areas derived from the owner. A project-area owner fills
        // only projectArea. A team-area owner supplies itself and the parent owner fetched
        // earlier. Any other owner leaves both null.
        IProjectArea projectArea = null;
        ITeamArea teamArea = null;

        IAuditable owner = fWorkingCopy.getComponentOwner();
        if (owner instanceof IProjectArea) {
            projectArea = (IProjectArea)owner;
        } else if (owner instanceof ITeamArea) {
            teamArea = (ITeamArea)owner;
            // The cast relies on the parent owner being the project area stored by
            // doSetParentOwner; it stays null until that fetch has finished.
            projectArea = (IProjectArea) fWorkingCopy.getParentOwner();
        }

        VisibilityPicker picker = new VisibilityPicker(getSite(), fWorkingCopy.getComponentWrapper().getRepository(),
                fWorkingCopy.getComponentReadScope(), VisibilityPicker.PickerMode.COMPONENT, Messages.ComponentEditorOverviewPage_VisibilityPickerDescription);
        picker.setOwner(owner);
        picker.setProcessAreas(projectArea, teamArea);
        // On OK only the read scope is written; the label then changes through the working copy's
        // visibility event.
        if (picker.open() == Window.OK) {
            fWorkingCopy.setComponentReadScope(picker.getReadScope());
        }
    }

    /**
     * Builds the visibility text from the short description of the read scope. A process-area
     * scope gets its area name added synchronously, while an access-group scope gets its group
     * name later from a background fetch. A null read scope leaves the previous text in place.
     */
    private void updateVisibility() {
        if (fVisibilityControl != null && !fVisibilityControl.isDisposed()) {
            IReadScope readScope = fWorkingCopy.getComponentReadScope();
            if (readScope != null) {
                final String shortDescription = IReadScopeDescriber.FACTORY.shortDescription(readScope);
                String labelText = shortDescription;
                if (readScope instanceof IContributorDeferringScope) {
                    IAuditableHandle scope = ((IContributorDeferringScope) readScope).getScope();

                    // Object is a Process Area
                    if (scope instanceof IProcessAreaHandle) {

                        // Object is resolved.
                        if (scope instanceof IProcessArea) {
                            // A resolved process area already carries its name.
                            labelText = NLS.bind(Messages.ComponentEditorOverviewPage_VisibilityScopeAndName, shortDescription, ((IProcessArea)scope).getName());
                        } else {
                            //Process Area is unresolved, see if we can match it with the
                            //Owner project area.
                            IAuditable parentOwner = fWorkingCopy.getParentOwner();
                            // For an unresolved handle, the name is available only when its item
                            // id matches the parent owner, for example a scope on the team area's
                            // own project area. Otherwise the plain description stays.
                            if (parentOwner != null && parentOwner.sameItemId((IProcessAreaHandle)scope)) {
                                labelText = NLS.bind(Messages.ComponentEditorOverviewPage_VisibilityScopeAndName, shortDescription, ((IProcessArea)parentOwner).getName());
                            }
                        }
                    }
                } else if (readScope instanceof IAccessGroupScope) {
                    final IAccessGroupScope accessGroupScope = (IAccessGroupScope)readScope;
                    // The group name needs a server call. The setText after this block runs first
                    // and shows the plain description, and this operation later replaces it with
                    // the description plus the group name.
                    fRunner.enqueue(Messages.ComponentEditorOverviewPage_FetchingAccessGroupJobName, new RepositoryOperation() {
                        @Override
                        public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                            final IAccessGroupClientService accessGroupService = (IAccessGroupClientService)fWorkingCopy.getComponentWrapper().getRepository().getClientLibrary(IAccessGroupClientService.class);
                            final IAccessGroup accessGroup = accessGroupService.getAccessGroupForGroupContextId(accessGroupScope.getAccessGroupId(), monitor);
                            if (accessGroup != null) {
                                final String name = accessGroup.getName();
                                final Display display = fVisibilityControl.getDisplay();
                                // Nothing is posted when the group has no name or the display is
                                // already gone.
                                if (name != null && !display.isDisposed()) {
                                    SWTUtil.greedyExec(display, new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again on the UI thread because the editor
                                            // may have closed while the fetch ran.
                                            if (!fVisibilityControl.isDisposed()) {
                                                fVisibilityControl.setText(NLS.bind(Messages.ComponentEditorOverviewPage_VisibilityScopeAndName, shortDescription, name));
                                                fDetailsSection.layout(true, true);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }

                // Set synchronously. For an access-group scope this is only the plain description
                // until the background update arrives.
                fVisibilityControl.setText(labelText);
            }
        }

        if (fDetailsSection != null && !fDetailsSection.isDisposed()) {
            // Lays out all descendants so the wrapping visibility label can take its new size.
            fDetailsSection.layout(true, true);
        }
    }

    @Override
    public void setFocus() {
        // Gives focus back to the last active part, or else to the editor header; the cast assumes
        // the page belongs to a ComponentEditor.
        if (getLastActivePart() != null) {
            getLastActivePart().setFocus();
        } else {
            ScmItemEditorHeader formPart = ((ComponentEditor) getEditor()).getEditorHeader();
            formPart.setFocus();
        }
    }

    /**
     * Disables the owner control and both buttons while the working copy is busy.
     */
    private void updateEnablement() {
        Control first = fOwnerControl;
        // A disposed owner control means the whole page is gone. A null one means the content has
        // not been created yet, and the null checks below then skip each control.
        if (first != null && first.isDisposed()) {
            // The controls are already disposed.
            return;
        }

        boolean isBusy = fWorkingCopy.isBusy();

        if (fOwnerControl != null) fOwnerControl.setEnabled(!isBusy);
        if (fBrowseOwnerButton != null) fBrowseOwnerButton.setEnabled(!isBusy);
        if (fChangeVisibilityButton != null) fChangeVisibilityButton.setEnabled(!isBusy);
    }

    //
    // Helper methods for creating controls
    //

    /**
     * Create a push button.
     * @param parent the parent composite, not <code>null</code>
     * @param text the text on the button, not <code>null</code>
     * @param listener the selection listener to notify, not <code>null</code>
     * @return the button, not <code>null</code>
     */
    private Button createPushButton(Composite parent, String text, SelectionListener listener) {
        FormToolkit toolkit = getManagedForm().getToolkit();
        Button button = toolkit.createButton(parent, text, SWT.PUSH);
        button.addSelectionListener(listener);
        // The width hint is the larger of the button's preferred width and the platform's minimum
        // button width. For example, a preferred width of 40 and a minimum of 75 give a 75-pixel
        // hint.
        int minX = Math.max(button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, LayoutConstants.getMinButtonSize().x);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).hint(minX, SWT.DEFAULT).applyTo(button);
        return button;
    }

    /**
     * Create a Section in this page.
     * @param toolkit the toolkit to use for creating the section, not <code>null</code>
     * @param parent the parent composite, not <code>null</code>
     * @param style the SWT style bits for the section
     * @param title the title of the section, not <code>null</code>
     * @return the section, not <code>null</code>
     */
    private Section createSection(FormToolkit toolkit, Composite parent, int style, String title) {
        // LEFT_TEXT_CLIENT_ALIGNMENT is always added to the caller's style bits.
        Section section = toolkit.createSection(parent, style | Section.LEFT_TEXT_CLIENT_ALIGNMENT);
        section.setText(title);
        return section;
    }

    private IOperationRunner getOperationRunner() {
        return fRunner;
    }

    @Override
    public void dispose() {

        // Unregisters first so that no working-copy event reaches the page after its fields are
        // cleared.
        fWorkingCopy.removeListener(fChangeListener);
        fWorkingCopy= null;
        fChangeListener = null;

        fOwnerControl = null;
        fRunner = null;
        // Detaches the page from its editor before the superclass disposes it.
        initialize(null);

        super.dispose();
    }
}
