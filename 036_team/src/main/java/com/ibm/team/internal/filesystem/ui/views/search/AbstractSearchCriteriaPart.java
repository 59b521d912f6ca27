/*
 * Builds the criteria controls of a search view and keeps them consistent while the user edits
 * them. The controls are repository, component, location, owner, a versionable picker and a
 * max-results field. Callers first create the controls they want with the create methods, then
 * call initialize once; initialize sets defaults, attaches listeners and adds each control's
 * validation to one combined status. A repository change is pushed to the dependent combos. A
 * component or location change starts a background check that the component belongs to the
 * location, and the result is posted back through the data binding realm. Every edit then notifies
 * the registered criteria listeners.
 */
package com.ibm.team.internal.filesystem.ui.views.search;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.snapshot.BaselineId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContextWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.ComponentCombo;
import com.ibm.team.internal.filesystem.ui.picker.LocationCombo;
import com.ibm.team.internal.filesystem.ui.picker.OwnerSelectionField;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryCombo;
import com.ibm.team.internal.filesystem.ui.picker.VersionablePicker;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.databinding.CombinedStatus;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.prefs.Preferences;

/**
 * Base part holding the shared criteria controls and their validation; T only types getResult,
 * which returns null in this class.
 */
public class AbstractSearchCriteriaPart<T extends AbstractSearchInput> extends AbstractPart {
    public AbstractSearchCriteriaPart(IControlSite site, Object input) {
        super(site, input);
    }

    /**
     * Set to null by dispose, which is why add, remove and notify each check it before use.
     */
    private ListenerList fSearchCriteriaListenerList = new ListenerList();

    public interface ISearchCriteriaListener {
        public void searchCriteriaUpdated();
    }

    /**
     * Captured only by the createComponentCombo overloads; updateComponentValidation uses it only
     * when a component is selected, which needs that combo to exist.
     */
    private IOperationRunner background;
    private RepositoryCombo repositoryCombo;
    private ComponentCombo componentCombo;

    private LocationCombo locationCombo;
    private OwnerSelectionField ownerCombo;
    private VersionablePicker versionablePicker;

    /**
     * Holds the max-results value as text; it is parsed and checked only when the user modifies
     * it.
     */
    private Text maxResultsText;
    /**
     * Node given to createMaxResultText; initialize and maxResultsModify read and write the
     * MAX_RESULTS_PREFS_KEY entry in it.
     */
    private Preferences maxResultsPrefs;
    public static final String MAX_RESULTS_PREFS_KEY = "maxResults"; //$NON-NLS-1$

    /** The aggregated validation situation */
    private CombinedStatus validationStatus = new CombinedStatus();

    /** Does the stream belong to the repository and component */
    private WritableValue componentLocationValidation = new WritableValue(Status.OK_STATUS, IStatus.class);

    /** Is the max results an integer > 0 */
    private WritableValue maxResultsValidation = new WritableValue(Status.OK_STATUS, IStatus.class);

    /**
     * Set by initialize; until then it is false, so updateComponentValidation treats the location
     * as absent.
     */
    private boolean isLocationPresent;

    /**
     * @return the repositoryCombo
     */
    public RepositoryCombo getRepositoryCombo() {
        return repositoryCombo;
    }

    /**
     * @return the componentCombo
     */
    public ComponentCombo getComponentCombo() {
        return componentCombo;
    }

    /**
     * @return the locationCombo
     */
    public LocationCombo getLocationCombo() {
        return locationCombo;
    }

    /**
     * @return the ownerCombo
     */
    public OwnerSelectionField getOwnerCombo() {
        return ownerCombo;
    }

    /**
     * @return the versionablePicker
     */
    public VersionablePicker getVersionablePicker() {
        return versionablePicker;
    }

    /**
     * @return the maxResultsText
     */
    public Text getMaxResultsText() {
        return maxResultsText;
    }

    /**
     * @return the validationStatus
     */
    public CombinedStatus getValidationStatus() {
        return validationStatus;
    }

    public Label createRepoLabel(Composite parent, WidgetFactoryContext context) {
        return context.getToolkit().createLabel(parent,
                context.getMnemonics().generate(Messages.ChangeSetSearchCriteriaPart_repositoryComboLabel));
    }

    public RepositoryCombo createRepositoryCombo(Composite parent, Preferences prefs, WidgetFactoryContext context) {
        // Repository selection state is kept under the child node "repository" of the given
        // preferences.
        repositoryCombo = new RepositoryCombo(parent, prefs.node("repository"), context); //$NON-NLS-1$
        repositoryCombo.setLoginButtonText(Messages.ChangeSetSearchCriteriaPart_loginButtonLabel);
        return repositoryCombo;
    }

    public Label createComponentLabel(Composite parent, WidgetFactoryContext context) {
        return createComponentLabel(Messages.ChangeSetSearchCriteriaPart_componentComboLabel, parent, context);
    }

    public Label createComponentLabel(String ComponentLabel, Composite parent, WidgetFactoryContext context) {
        return context.getToolkit().createLabel(parent, context.getMnemonics().generate(ComponentLabel));
    }

    public ComponentCombo createComponentCombo(Composite parent, WidgetFactoryContext context) {

        // This overload passes flag value 1; the next overload lets the caller choose the flags.
        // Both also record the background runner.
        componentCombo = new ComponentCombo(parent, context, 1);
        background = context.getBackgroundOperationRunner();
        return componentCombo;
    }

    public ComponentCombo createComponentCombo(Composite parent, WidgetFactoryContext context, int specialNodeFlags) {

        componentCombo = new ComponentCombo(parent, context, specialNodeFlags);
        background = context.getBackgroundOperationRunner();
        return componentCombo;
    }

    public Label createLocationLabel(Composite parent, WidgetFactoryContext context) {
        return context.getToolkit().createLabel(parent,
                context.getMnemonics().generate(Messages.ChangeSetSearchCriteriaPart_locationComboLabel));
    }

    public LocationCombo createLocationCombo(Composite parent, WidgetFactoryContext context, int flags) {
        // The third argument is passed as null here and in the overload below.
        locationCombo = new LocationCombo(parent, context, null, flags);
        return locationCombo;
    }

    public LocationCombo createLocationCombo(Composite parent, WidgetFactoryContext context, int flags,
            String anyNodeText) {
        locationCombo = new LocationCombo(parent, context, null, flags, anyNodeText);
        return locationCombo;
    }

    public Label createOwnerLabel(Composite parent, WidgetFactoryContext context, String ownerLabel) {
        return context.getToolkit().createLabel(parent, context.getMnemonics().generate(ownerLabel));
    }

    public OwnerSelectionField createOwnerCombo(Composite parent, WidgetFactoryContext context, int flags) {
        ownerCombo = new OwnerSelectionField(parent, context, null, flags);
        return ownerCombo;
    }

    public Label createVersionableLabel(Composite parent, WidgetFactoryContext context) {
        return context.getToolkit().createLabel(parent,
                context.getMnemonics().generate(Messages.ChangeSetSearchCriteriaPart_modifiesFileLabel));
    }

    public VersionablePicker createVersionablePicker(Composite parent, WidgetFactoryContext context) {
        versionablePicker = new VersionablePicker(parent, context, VersionablePicker.FLAG_NONE);
        return versionablePicker;
    }

    public Label createMaxResultLabel(Composite parent, WidgetFactoryContext context) {
        return context.getToolkit().createLabel(parent,
                context.getMnemonics().generate(Messages.AbstractSearchCriteriaPart_1));
    }

    /**
     * Keeps the node so that initialize and maxResultsModify can read and write the same key
     * later.
     */
    public Text createMaxResultText(Composite parent, Preferences maxResultsPrefs, WidgetFactoryContext context) {
        this.maxResultsPrefs = maxResultsPrefs;

        // Falls back to "100" when no value has been stored yet.
        String maxResults = maxResultsPrefs.get(MAX_RESULTS_PREFS_KEY, "100"); //$NON-NLS-1$
        maxResultsText = context.getToolkit().createText(parent, maxResults);
        return maxResultsText;
    }

    /**
     * Must run after the create methods, because only controls created by then get defaults,
     * listeners and validation. repositoryCombo is dereferenced unconditionally, so
     * createRepositoryCombo must have been called. The method ends by pushing the current
     * repository to the dependent combos, so they start in step with the repository combo.
     */
    public void initialize(ITeamRepository repo, IComponentHandle componentHandle, IContextHandle contextHandle,
            ItemId<? extends IAuditable> ownerId, IVersionableHandle versionableHandle) {
        // Initialize the repository combo
        if (repo != null) {
            // A null repo leaves the combo's own selection in place; the listener and validation
            // below are added in either case.
            repositoryCombo.setSelectedElement(repo);
        }
        repositoryCombo.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                repositoryComboSelectionChanged(event);
            }
        });
        // Repository validation is added first, so the combined status covers it whatever other
        // controls exist.
        validationStatus.addStatus(repositoryCombo.getValidationStatus());

        // Initialize the component combo
        // if the component combo is present
        if (componentCombo != null) {
            // set the defaults for the component combo
            if (componentHandle != null && repo != null) {
                // Default order: the given component when a repository is also known, otherwise
                // the "any" node, then the "one" node, otherwise the combo's current component
                // selected again.
                ItemId<IComponent> componentId = new ItemId<IComponent>(componentHandle);
                componentCombo.setSelectedComponent(repo, componentId);
            }
            // if the any node is set then pick the any node
            else if (componentCombo.isAnyNodePresent()) {
                componentCombo.selectTheAnyNode();
            } else if (componentCombo.isOneNodePresent()) {
                componentCombo.selectTheOneNode();
            } else {
                componentCombo.setSelectedElement(componentCombo.getComponent());
            }
            componentCombo.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    // Once a real component is chosen, the ONE_NODE_LABEL entry is removed so the
                    // combo no longer offers it.
                    if (componentCombo.getComponent() != null) {
                        componentCombo.removeSpecialNode(ComponentCombo.ONE_NODE_LABEL);
                    }
                    componentComboSelectionChanged();
                }
            });
            // The component/location check can only fail when a component combo exists, so its
            // status is added only in that case.
            validationStatus.addStatus(componentLocationValidation);
        }
        // Initialize the location combo
        if (locationCombo != null) {
            // set the defaults for the location combo
            SnapshotId initialSnapshot = null;
            // Only workspace and baseline handles map to a snapshot; any other context, or a
            // missing repo, falls through to the any/one node defaults below.
            if (contextHandle != null && repo != null) {
                if (contextHandle instanceof IWorkspaceHandle) {
                    IWorkspaceHandle wh = (IWorkspaceHandle) contextHandle;
                    initialSnapshot = WorkspaceId.create(repo, wh);
                } else if (contextHandle instanceof IBaselineHandle) {
                    IBaselineHandle bh = (IBaselineHandle) contextHandle;
                    initialSnapshot = BaselineId.create(repo, bh);
                }
            }
            // if the any node is set then pick the any node
            if (initialSnapshot == null) {
                if (locationCombo.isAnyNodePresent()) {
                    locationCombo.selectTheAnyNode();
                } else if (locationCombo.isOneNodePresent()) {
                    locationCombo.selectTheOneNode();
                }
            } else {
                locationCombo.setSelectedSnapshot(initialSnapshot);
            }
            // Recorded here so updateComponentValidation knows whether to ask the location combo
            // for its selection.
            isLocationPresent = true;
            locationCombo.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    locationComboSelectionChanged();
                }
            });
        } else {
            isLocationPresent = false;
        }
        // Initialize the owner combo
        if (ownerCombo != null) {
            // set the defaults for the owner combo
            if (ownerId != null && repo != null && !ownerId.isNull()) {
                ownerCombo.setRepository(repo);
                ownerCombo.setSelection(ownerId);
            }
            // otherwise pick the any node
            else {
                ownerCombo.selectTheAnyNode();
            }
            ownerCombo.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    ownerComboSelectionChanged();
                }
            });
        }

        // Initialize the versionable picker
        if (versionablePicker != null) {
            // Only set the element if there is enough information to do so
            if (versionableHandle != null && componentHandle != null) {
                // The picker's validation below is added even when no item is set.
                SiloedItemId item = SiloedItemId.create(versionableHandle, componentHandle);
                versionablePicker.setItem(item);
            }
            // Add the validation status
            validationStatus.addStatus(versionablePicker.getValidationStatus());
        }

        // Initialize the maxResults text control
        if (maxResultsText != null) {
            // Re-reads the stored value so the field shows the latest preference even if it
            // changed after createMaxResultText.
            String maxResults = maxResultsPrefs.get(MAX_RESULTS_PREFS_KEY, "100"); //$NON-NLS-1$
            maxResultsText.setText(maxResults);
            // The listener is added after setText, so the initial value is neither validated nor
            // announced and maxResultsValidation stays OK until the first edit.
            maxResultsText.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    maxResultsModify(e);
                    notifySearchCriteriaUpdated();
                }
            });

            // Add the validation status to the list
            validationStatus.addStatus(maxResultsValidation);
        }

        // Push the current repository to the dependent combos
        updateRepository(repositoryCombo.getRepository());
    }

    /**
     * Reads the repository from the combo rather than the event, then updates the dependants
     * before telling listeners.
     */
    public void repositoryComboSelectionChanged(SelectionChangedEvent event) {
        ITeamRepository repository = this.repositoryCombo.getRepository();
        updateRepository(repository);
        notifySearchCriteriaUpdated();
    }

    /**
     * Passes the repository, which may be null, on to each dependent combo that was created.
     */
    public void updateRepository(ITeamRepository repository) {
        if (componentCombo != null) {
            componentCombo.setRepository(repository);
        }
        if (locationCombo != null) {
            locationCombo.setRepository(repository);
        }
        if (ownerCombo != null) {
            ownerCombo.setRepository(repository);
        }
    }

    /**
     * A new location can make the selected component valid or invalid, so validation is rerun
     * before listeners are notified.
     */
    public void locationComboSelectionChanged() {
        updateComponentValidation();
        notifySearchCriteriaUpdated();
    }

    /**
     * Sets componentLocationValidation to a pending error and then checks the pair in the
     * background; with no location or no component the status becomes OK at once. Requires
     * locationCombo to exist whenever a versionable picker does, since it is dereferenced for the
     * picker.
     */
    public void updateComponentValidation() {
        if (versionablePicker != null) {
            // The picker resolves versionables against the chosen snapshot, so it follows each
            // location change.
            versionablePicker.setWorkspace(locationCombo.getSelectedSnapshot());
        }
        ContextWrapper location = isLocationPresent ? locationCombo.getSelectedLocation() : null;
        final ComponentWrapper componentWrapper;
        if (componentCombo != null) {
            componentWrapper = componentCombo.getComponent();
        } else {
            componentWrapper = null;
        }
        if (location != null && componentWrapper != null) {
            // The status is set to an error before the job runs, so the combined status blocks the
            // search while the check is pending.
            componentLocationValidation.setValue(StatusUtil.newStatus(this, IStatus.ERROR, -1163014131,
                    Messages.ChangeSetSearchCriteriaPart_0));
            // Captured on the calling thread so the job's result can be applied in the realm that
            // owns the observable value.
            final Realm realm = componentLocationValidation.getRealm();
            background.enqueue(Messages.ChangeSetSearchCriteriaPart_validatingSelectionJobName,
                    new RepositoryOperation() {
                        @Override
                        public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                                throws TeamRepositoryException, FileSystemException, OperationFailedException {

                            ItemId<IComponent> component = componentWrapper.getLocator().getItemId();
                            // Fetches the location's components through the progress monitor on
                            // the background runner and tests membership by item id.
                            final boolean containsWrapper = location.getComponents(monitor).contains(component);
                            // The observable must be changed in its realm, so the outcome is
                            // posted there instead of set from the job thread.
                            realm.asyncExec(new Runnable() {
                                public void run() {
                                    if (containsWrapper) {
                                        componentLocationValidation.setValue(Status.OK_STATUS);
                                    } else {
                                        componentLocationValidation.setValue(StatusUtil.newStatus(this,
                                                Messages.ChangeSetSearchCriteriaPart_missingComponentErrorMessage));
                                    }
                                }
                            });
                        }
                    });
        } else {
            // Nothing to cross-check, so any earlier error from a previous selection is cleared.
            componentLocationValidation.setValue(Status.OK_STATUS);
        }
    }

    /**
     * Narrows the location combo to the chosen component, or to the null component item when
     * nothing is selected, then revalidates and notifies.
     */
    public void componentComboSelectionChanged() {
        ComponentWrapper selectedComponent = componentCombo.getComponent();
        if (locationCombo != null) {
            locationCombo.setComponent(selectedComponent != null ? selectedComponent.getLocator().getItemId()
                    : ItemId.getNullItem(IComponent.ITEM_TYPE));
        }
        updateComponentValidation();
        notifySearchCriteriaUpdated();
    }

    public void ownerComboSelectionChanged() {
        notifySearchCriteriaUpdated();
    }

    /**
     * Accepts only a positive int and stores it back in normalized form; for example "007" becomes
     * valid and is stored as "7". Text such as "0" or "-5" gives an error status. "abc", " 25" and
     * "3000000000" also give an error status, because parseInt throws on them.
     */
    public void maxResultsModify(ModifyEvent event) {
        String text = maxResultsText.getText();
        // The message is bound with Integer.MAX_VALUE as its second argument, since values above
        // it cannot be parsed.
        String error = NLS.bind(Messages.AbstractSearchCriteriaPart_0, Messages.AbstractSearchCriteriaPart_2,
                Integer.valueOf(Integer.MAX_VALUE));
        try {
            int i = Integer.parseInt(text);
            if (i > 0) {
                maxResultsValidation.setValue(Status.OK_STATUS);
                // The preference is written only for valid input, so an invalid edit leaves the
                // last good value stored.
                maxResultsPrefs.put(MAX_RESULTS_PREFS_KEY, Integer.toString(i));
            } else {
                maxResultsValidation.setValue(StatusUtil.newStatus(this, error));
            }
        } catch (NumberFormatException e) {
            maxResultsValidation.setValue(StatusUtil.newStatus(this, error));
        }
    }

    /**
     * Reads the repository combo directly, so createRepositoryCombo must have been called.
     */
    public ITeamRepository getRepository() {
        return repositoryCombo.getRepository();
    }

    /**
     * Always returns null in this class.
     */
    public T getResult() {
        return null;
    }

    /**
     * After dispose the list is null, so registration is silently ignored.
     */
    public void addListener(ISearchCriteriaListener listener) {
        if (fSearchCriteriaListenerList != null) {
            fSearchCriteriaListenerList.add(listener);
        }
    }

    public void removeListener(ISearchCriteriaListener listener) {
        if (fSearchCriteriaListenerList != null) {
            fSearchCriteriaListenerList.remove(listener);
        }
    }

    /**
     * Iterates over the array returned by getListeners and calls only entries that implement
     * ISearchCriteriaListener; after dispose nothing is notified.
     */
    protected void notifySearchCriteriaUpdated() {
        if (fSearchCriteriaListenerList != null) {
            Object[] listeners = fSearchCriteriaListenerList.getListeners();
            for (int i = 0; i < listeners.length; i++) {
                if (listeners[i] instanceof ISearchCriteriaListener) {
                    ISearchCriteriaListener listener = ((ISearchCriteriaListener) listeners[i]);
                    listener.searchCriteriaUpdated();
                }
            }
        }
    }

    /**
     * Skips controls that were never created or are already disposed, so it can be called for any
     * subset of controls. The versionable picker is checked through its button control.
     */
    public void setEnabled(boolean isEnabled) {
        RepositoryCombo repoCombo = getRepositoryCombo();
        if (repoCombo != null && !repoCombo.getControl().isDisposed()) {
            repoCombo.setEnabled(isEnabled);
        }
        LocationCombo locationCombo = getLocationCombo();
        if (locationCombo != null && !locationCombo.getControl().isDisposed()) {
            locationCombo.getControl().setEnabled(isEnabled);
        }
        ComponentCombo componentCombo = getComponentCombo();
        if (componentCombo != null && !componentCombo.getControl().isDisposed()) {
            componentCombo.getControl().setEnabled(isEnabled);
        }
        OwnerSelectionField ownerCombo = getOwnerCombo();
        if (ownerCombo != null && !ownerCombo.getControl().isDisposed()) {
            ownerCombo.getControl().setEnabled(isEnabled);
        }

        VersionablePicker versionablePicker = getVersionablePicker();
        if (versionablePicker != null && !versionablePicker.getButtonControl().isDisposed()) {
            versionablePicker.setEnabled(isEnabled);
        }

        Text maxResultsText = getMaxResultsText();
        if (maxResultsText != null && !maxResultsText.isDisposed()) {
            maxResultsText.setEnabled(isEnabled);
        }
    }

    /**
     * Clears and drops the listener list so later events notify no one and registrations are
     * ignored, then lets the base part dispose.
     */
    protected void dispose() {
        if (fSearchCriteriaListenerList != null) {
            fSearchCriteriaListenerList.clear();
            fSearchCriteriaListenerList = null;
        }
        super.dispose();
    }
}
