package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.common.internal.util.StringUtils;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.queries.LoadedPlacesQuery;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContextWrapper;
import com.ibm.team.internal.filesystem.ui.BaselineSelectionDialog;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.adapters.WrapperUtil;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.wizards.component.ComponentConfigurationPickerWizard;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.menus.IActionExt;
import com.ibm.team.repository.rcp.ui.internal.menus.MenuExt;
import com.ibm.team.repository.rcp.ui.internal.menus.PushAction;
import com.ibm.team.repository.rcp.ui.internal.viewers.ComboWithActions;
import com.ibm.team.repository.rcp.ui.internal.viewers.EmptySetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collections;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * This is a combo that is used to prompt the user for either a stream or a baseline. 
 * Optionally it allows users to pick the {@value #ANY_NODE_DEFAULT_TEXT} special node
 * 
 *
 */

public class LocationCombo {

    /**
     * Every use of this widget goes through the control; it is enabled only while a repository is
     * set.
     */
    private ComboWithActions combo;
    private IOperationRunner runner;
    private ITeamRepository repo;
    private int flags;
    /**
     * Holds Status.OK_STATUS or an error status. It is set at the end of the constructor and again
     * on every selection change, so observers see a value from construction on.
     */
    private WritableValue validationStatus= new WritableValue();
    
    /**Default text representation of {@value #ANY_NODE_DEFAULT_TEXT} */
    public static final String ANY_NODE_DEFAULT_TEXT = Messages.LocationCombo_0;
    /**
     * A non-empty text passed to the constructor replaces this when FLAG_INCLUDE_ANY_NODE is set.
     * The selection checks compare it by reference, so the combo must hand back this same
     * instance.
     */
    private String anyNodeText = ANY_NODE_DEFAULT_TEXT;
    
    /**Default text representation of {@value #ONE_NODE_DEFAULT_TEXT} */
    public static final String ONE_NODE_DEFAULT_TEXT = Messages.LocationCombo_9;
    /**
     * A non-empty constructor text replaces this when only FLAG_INCLUDE_ONE_NODE is set. It is
     * compared by reference, like anyNodeText.
     */
    private String oneNodeText = ONE_NODE_DEFAULT_TEXT;
    /**
     * Stays null unless a non-empty text reaches the constructor for an included node, or a node
     * is added or selected later. getSpecialNodeText turns null into "".
     */
    private String specialNodeText;
    private boolean anyNodePresent;
    private boolean oneNodePresent;

    
    /**
     * Used to select the behavior of the snapshot combo
     */
    
    /** Default flag to do nothing */
    public static final int FLAG_NONE =                     0x0000;
    
    /** This flag is used to present users with choice to select the {@value #ANY_NODE_DEFAULT_TEXT} node. Default text is used and is {@value #ANY_NODE_DEFAULT_TEXT}*/
    public static final int FLAG_INCLUDE_ANY_NODE =         0x0001;
    /** This flag is used to present users with choice to select the {@value #ONE_NODE_DEFAULT_TEXT} node, unless {@link #FLAG_INCLUDE_ANY_NODE} is also set */
    public static final int FLAG_INCLUDE_ONE_NODE =         0x0020;
    
    /** Include baselines in the picker */
    public static final int FLAG_INCLUDE_BASELINES =        0x0002;
    /**
     * If this flag is set the streams can include current states of repository workspaces
     */
    public static final int FLAG_INCLUDE_WORKSPACES =       0x0004;
    
    /**
     * The selection must be non null
     */
    public static final int FLAG_REQUIRED =                 0x0010;
    
    /**
     * Starts as the null item until setComponent is called. browseBaselinePressed passes it to the
     * baseline dialog as a handle.
     */
    private ItemId<IComponent> component = ItemId.getNullItem(IComponent.ITEM_TYPE);
    /**
     * Construct a new location combo using the default special node text.
     * @param parent
     * @param context
     * @param repo
     * @param flags
     */
    public LocationCombo(Composite parent, WidgetFactoryContext context, ITeamRepository repo, int flags) {
        // The any node wins when both flags are set. FLAG_INCLUDE_ONE_NODE alone gives the
        // one-node text, and no special flag gives the any-node text, which the other constructor
        // then ignores. Because the chosen default is non-empty, getSpecialNodeText returns it
        // rather than "".
        this(parent, context,repo,flags,((flags & FLAG_INCLUDE_ANY_NODE) == FLAG_INCLUDE_ANY_NODE) ?
                ANY_NODE_DEFAULT_TEXT : ((flags & FLAG_INCLUDE_ONE_NODE) == FLAG_INCLUDE_ONE_NODE) ? 
                ONE_NODE_DEFAULT_TEXT : ANY_NODE_DEFAULT_TEXT);
    }
    

    /**
     * This constructor is used to create a location combo with the text of the included special node
     * (any node or one node) changed to the specialNodeText provided by the user.
     * 
     * @param parent
     * @param context
     * @param repo
     * @param flags
     * @param specialNodeText
     */
    public LocationCombo(Composite parent, WidgetFactoryContext context, ITeamRepository repo, int flags, String specialNodeText) {
        // This must come first: the menu label, the query and updateValidationState all read
        // flags.
        this.flags = flags;
        MenuExt menu = new MenuExt();
        // The label depends on FLAG_INCLUDE_WORKSPACES. The workspace browse entry is always
        // added; the baseline entry is added only with FLAG_INCLUDE_BASELINES.
        IActionExt browseWorkspaceAction = new PushAction(
                ((flags & FLAG_INCLUDE_WORKSPACES) == 0) ? Messages.LocationCombo_8 : Messages.LocationCombo_1, 
                new Runnable() {
                    public void run() {
                        browseWorkspacePressed();
                    }});
        menu.add(browseWorkspaceAction);
        if ((flags & FLAG_INCLUDE_BASELINES) != 0) {
            IActionExt browseBaselineAction = new PushAction(Messages.LocationCombo_2, 
                    new Runnable() {
                        public void run() {
                            browseBaselinePressed();
                        }});
            menu.add(browseBaselineAction);
        }
        // The runner must be set before the label provider and setRepository, because both hand it
        // on.
        runner = context.getBackgroundOperationRunner();
        combo= new ComboWithActions(parent);
        combo.setMenu(menu);
        // see if we need to add the special node
        if((flags & FLAG_INCLUDE_ANY_NODE) == FLAG_INCLUDE_ANY_NODE) {
            this.anyNodePresent = true;
            this.oneNodePresent = false;
            // An empty or null text keeps the default label and leaves specialNodeText null.
            if(!StringUtils.isEmpty(specialNodeText)) {
                this.anyNodeText = specialNodeText;
                this.specialNodeText = anyNodeText;
            }            
            combo.addSpecialValue(anyNodeText);            
        } else if((flags & FLAG_INCLUDE_ONE_NODE) == FLAG_INCLUDE_ONE_NODE) {
            this.anyNodePresent = false;
            this.oneNodePresent = true;
            if(!StringUtils.isEmpty(specialNodeText)) {
                this.oneNodeText = specialNodeText;
                this.specialNodeText = oneNodeText;
            }            
            combo.addSpecialValue(oneNodeText);            
        }
        combo.setLabelProvider(new MixedLocationLabelProvider(combo.getKnownElements(), runner));
        combo.getSelectionProvider().addSelectionChangedListener(validationListener);
        // repo is still null here, so this first call never counts as a repository change. A null
        // repo leaves the control disabled with empty input.
        setRepository(repo);
        // With FLAG_REQUIRED and nothing selected yet, this starts as an error status.
        updateValidationState();
    }
    
    /**
     * @param component current selected component
     */
    public void setComponent(ItemId<IComponent> component) {
        this.component = component;
    }
    private ISelectionChangedListener validationListener= new ISelectionChangedListener() {
        public void selectionChanged(SelectionChangedEvent event) {
            updateValidationState();
          }
    };
    
    
    /**
     * Only FLAG_REQUIRED can produce an error. Without it the status is always OK, whatever is
     * selected.
     */
    private void updateValidationState() {
        if ((flags & FLAG_REQUIRED) != 0) {
            if (getSelectedSnapshot() == null) {
                validationStatus.setValue(StatusUtil.newStatus(this, Messages.LocationCombo_3)); 
            } else {
                validationStatus.setValue(Status.OK_STATUS);
            }
        } else {
            validationStatus.setValue(Status.OK_STATUS);
        }
    }


    protected void browseBaselinePressed() {
        // This does nothing without a repository; setRepository(null) also disables the control.
        if (repo == null) {
           return;
        }
        RepositoryUtils.asyncLogin(repo, runner);
        final UIContext context = UIContext .createShellContext(combo.getControl().getShell());
        IComponentHandle componentHandle = (IComponentHandle) component.toHandle();
        BaselineSelectionDialog.getBaseline(
                new ComponentConfigurationPickerWizard.ConfigurationPickerInput(ComponentConfigurationPickerWizard.ConfigurationPickerInput.ConfigurationPickerMode.NON_SPECIFIC, false),
                context, Messages.LocationCombo_7, repo, null, null, componentHandle, new IPartResult<BaselineSelectionDialog.BaselineSelectionDialogResult>() {
                    public void setResult(final BaselineSelectionDialog.BaselineSelectionDialogResult result) {
                        // The wrapper is built in a background operation because it takes a
                        // progress monitor. The selection is then applied through
                        // context.asyncExec, since SWT widgets may only be touched on their UI
                        // thread.
                        runner.enqueue(Messages.LocationCombo_6, new RepositoryOperation() {
                            @Override
                            public void repositoryRun(IProgressMonitor monitor,
                                    IStatusCollector problems)
                                    throws TeamRepositoryException,
                                    FileSystemException,
                                    OperationFailedException {
                                final Object wrapper = WrapperUtil.createWrapperFromNamespace(result.getBaselineNamespace(), monitor);
                                context.asyncExec(new Runnable() {
                                    public void run() {
                                        combo.setSelectedElement(wrapper);
                                    }});
                            }});
                    }
                                
                });
    }
    
    private void browseWorkspacePressed() {
        if (repo == null) {
            return;
        }
        RepositoryUtils.asyncLogin(repo, runner);
         // This dialog opens synchronously and returns null on cancel, which leaves the selection
         // unchanged. The result goes straight to the combo, so a present one node is not removed.
         AbstractPlaceWrapper selection = WorkspaceAndStreamSelectionDialog .getWorkspaceOrStream(
                        combo.getControl().getShell(), repo, null, null, 
                        WORKSPACES_OR_STREAMS.STREAMS, (flags & FLAG_INCLUDE_WORKSPACES) != 0, null, 
                        Collections.EMPTY_LIST);
        if (selection != null) {
            combo.setSelectedElement(selection);
        }
    }

    /**
     * Set the repository to pick baselines from.
     * @param newRepository the repository or <code>null</code>
     */
    public void setRepository(ITeamRepository newRepository) {
        combo.getControl().setEnabled(newRepository != null);
        if (newRepository == null) {
            combo.setInput(EmptySetWithListeners.<AbstractPlaceWrapper>createInstance());
        } else {
            // This is true only when switching between two different non-null repositories. It is
            // false on the first set and when the same repository is set again. It must be read
            // before repo is overwritten.
            boolean repoChanged = repo != null && !repo.equals(newRepository);
            combo.setInput(new LoadedPlacesQuery(runner, (flags & FLAG_INCLUDE_WORKSPACES) != 0, true, newRepository), repoChanged);
        }
        repo = newRepository;
    }

    public void setSelectedElement(Object wrapper) {
    	// Only the one node is dropped after an explicit selection; the any node stays in the
    	// list.
    	combo.setSelectedElement(wrapper);
    	// user has manually selected a snapshot, no longer need the text
        // since it is no longer necessary, remove the special text
        if (isOneNodePresent()) {
            combo.removeSpecialValue(oneNodeText);
        }
    }
    
    /**
     * @return the combo control
     */
    public Control getControl() {
        return combo.getControl();
    }

    public void setSelectedSnapshot(final SnapshotId snapshot) {
        // Call this on the UI thread. Display.getCurrent() returns null elsewhere, and the
        // asyncExec below would then throw.
        final Display display = Display.getCurrent();
        runner.enqueue(Messages.LocationCombo_5, new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                final Object selectedWrapper = WrapperUtil.createWrapperFromSnapshot(snapshot, monitor);
                display.asyncExec(new Runnable() {
                    public void run() {
                        combo.setSelectedElement(selectedWrapper);
                    }
                });
            };
        });
    }
    
    public SnapshotId getSelectedSnapshot() {
        Object sel = combo.getSelectedElement();
        // No selection yields null, which updateValidationState treats as missing under
        // FLAG_REQUIRED.
        if (sel == null) {
            return null;
        }
        return WrapperUtil.getSnapshotFromWrapper(sel);
    }
    
    public ContextWrapper getSelectedLocation() {
        Object result = combo.getSelectedElement();
        // Any selection that is not a ContextWrapper, including none, gives null.
        if(result instanceof ContextWrapper) {
            return (ContextWrapper)result;
        }
        return null;
    }
    /**
     * Return the selection provider.
     * @return the selection provider
     */
    public ISelectionProvider getSelectionProvider() {
        return combo.getSelectionProvider();
    }
    
    /**
     * @return the validation status
     */
    public IObservableValue getValidationStatus() {
        return validationStatus ;
    }
    
    
    /**
     * @return true if user has selected the Any Node
     */
    public boolean selectedTheAnyNode() {
        // This is a reference comparison: it matches only if the combo returns the very String
        // instance that was added. Same test as isTheAnyNodeSelected.
        if(combo.getSelectedSpecialValue() == anyNodeText) {
            return true;
        }
        return false;
    }
    
   /**
    * 
    * @return true if user has selected the One Node
    */
    public boolean selectedTheOneNode() {
        if(combo.getSelectedSpecialValue() == oneNodeText) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Sets the state to Any Node, selects it
     */
    public void selectTheAnyNode(){
        // This does not check that the node is present. It records the text even if the combo has
        // no such value.
        combo.selectSpecialValue(anyNodeText);
        specialNodeText = anyNodeText;
    }
    
    
    /**
     * Select The OneNode, provided a node is present to select
     */
    public void selectTheOneNode() {
        combo.selectSpecialValue(oneNodeText);  
        specialNodeText = oneNodeText;
    }
    
    public void addTheAnyNode() {
        // This is idempotent: a second call neither adds a duplicate nor changes specialNodeText.
        if(!isAnyNodePresent()) {
            anyNodePresent = true;
            combo.addSpecialValue(anyNodeText);
            specialNodeText = anyNodeText;
        }
    }
    
    public void addTheOneNode() {
        // This is idempotent. specialNodeText follows the node added last.
        if(!isOneNodePresent()) {
            oneNodePresent = true;
            combo.addSpecialValue(oneNodeText);
            specialNodeText = oneNodeText;
        }
    }
    
    /**
     * @return If the Any Node is currently selected
     */
    
    public boolean isTheAnyNodeSelected() {
        if(combo.getSelectedSpecialValue() == anyNodeText) {
            return true;
        }
        return false;
    }
    
    public boolean isTheOneNodeSelected() {
        if(combo.getSelectedSpecialValue() == oneNodeText) {
            return true;
        }
        return false;
    }
    
    /**
     * @return If the Any Node is present
     */
    public boolean isAnyNodePresent() {       
        return this.anyNodePresent;
    }
    
    public boolean isOneNodePresent() {
        return this.oneNodePresent;
    }
    
    /**
     * Removes the special node provided and updates the state of boolean values indicating
     * the state of the node.
     * @param nodeName name of the special node
     */
    public void removeSpecialNode(String nodeName) {
        // nodeName must not be null. Matching ignores case and checks the one-node text first, so
        // if both texts match, only the one node is handled. An absent node is left alone, and
        // specialNodeText is not cleared.
        if (nodeName.equalsIgnoreCase(oneNodeText)) {
            if (isOneNodePresent()) {
                combo.removeSpecialValue(oneNodeText);
                oneNodePresent = false;
            }
        } else if (nodeName.equalsIgnoreCase(anyNodeText) && isAnyNodePresent()) {
            combo.removeSpecialValue(anyNodeText);
            anyNodePresent = false;
        }

    }
    
    /**
     * @return text representation of the special node returns an empty string if no special node text has been set
     */
    public String getSpecialNodeText() {
        
        // This returns "" instead of null so callers need no null check.
        return (!StringUtils.isEmpty(specialNodeText))? specialNodeText: "";  //$NON-NLS-1$
    }
    
       
}
