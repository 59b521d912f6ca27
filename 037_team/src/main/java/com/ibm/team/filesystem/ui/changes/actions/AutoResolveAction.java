/*
 * Runs the auto-resolve command on a selection that may hold both IConflictItem and
 * ILocalConflictItem entries. run splits the selection by type and asks which kind to handle when
 * both are present. Each kind then goes to autoResolve or autoResolveLocalConflict, which enqueue
 * ConflictAutoResolveOperation or LocalConflictAutoResolveOperation on the context's user
 * operation runner. Those operations call the static getConflictedItems and
 * getLocalConflictedItems afterwards to re-read the sync model. selectionChanged uses the same
 * type split as run, so the action is enabled only when run would find at least one item.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.ui.internal.util.StandardAutoResolveDilemmaHandler;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action to merge conflicts with the proposed resolution
 */
public class AutoResolveAction extends AbstractActionDelegate {

    public void run(Shell shell, IWorkbenchPage activePage, IStructuredSelection selection) {

        // The code reads slot 0 as the IConflictItem set and slot 1 as the ILocalConflictItem set,
        // following the order of the class array passed in.
        Set[] views = ComponentSyncUtil.filter(selection.toList(), new Class[] { IConflictItem.class, ILocalConflictItem.class });
        Set<IConflictItem> conflictItems = views[0];
        Set<ILocalConflictItem> localConflictItems = views[1];
        UIContext context = getContext();

        // If both sets are empty, an error is shown. If both are non-empty, the user is asked.
        // Otherwise the one non-empty kind is resolved without a question.
        if (conflictItems.isEmpty() && localConflictItems.isEmpty()) {
            MessageDialogFactory.showMessage(context.getShell(), Messages.AutoResolveAction_0,
                    StatusUtil.newStatus(AutoResolveAction.class, IStatus.ERROR, Messages.AutoResolveAction_1));
        } else if (!conflictItems.isEmpty() && !localConflictItems.isEmpty()) {

            // ask which kind of conflicts to auto-resolve
            DialogUtil.pauseIfNeededBeforeShowingDialog();
            // The three buttons map to indexes 0, 1 and 2. Any index other than 0 or 1, including
            // the third button, falls to the default branch, and nothing is resolved. Only one
            // kind is handled per run, so with both kinds selected the user must run the action
            // again for the other kind.
            final int index = JFaceUtils.showMessageButtonsBlocking(Messages.AutoResolveAction_11,
                                                                    Messages.AutoResolveAction_12,
                                                                    new String[] {
                                                                                  Messages.AutoResolveAction_LocalConflict,
                                                                                  Messages.AutoResolveAction_RemoteConflict,
                                                                            Messages.PreferencesListener_14 },
                                                                    MessageDialog.WARNING,2);
            switch (index) {
                case 0: {
                    //auto-resolve local conflicts
                    autoResolveLocalConflict(context, localConflictItems);
                    break;
                }
                case 1: {
                    //auto-resolve remote conflicts
                    autoResolve(context, conflictItems);
                    break;
                }
                default: {
                    //just cancel it out;
                    break;
                }
            }
            
        } else {
          
          // Reached only when exactly one set is non-empty, so at most one of these two branches
          // runs.
          if(!conflictItems.isEmpty()){
            //auto-resolve remote conflicts
            autoResolve(context, conflictItems);
          }
          if(!localConflictItems.isEmpty()){
            //auto-resolve local conflicts
            autoResolveLocalConflict(context, localConflictItems);
          }
        }

    }

    /**
     * An empty collection only shows the error message. The confirmation dialog lists only the
     * items whose getType() returns 3. If no item matches, the operation is enqueued without
     * asking. The full items collection, not only the matching subset, is passed to the operation,
     * which filters it again against the current model.
     */
    public static void autoResolve(final UIContext context, final Collection<IConflictItem> items) {
        if (items.size() == 0) {
            MessageDialogFactory.showMessage(context.getShell(), Messages.AutoResolveAction_0,
                    StatusUtil.newStatus(AutoResolveAction.class, IStatus.ERROR, Messages.AutoResolveAction_1));
        } else {


            Collection<IConflictItem> autoResolveItems = NewCollection.arrayList();
            for (Iterator<IConflictItem> i = items.iterator(); i.hasNext(); ) {
                IConflictItem item = i.next();
                if (item.getType() == 3) {
                    autoResolveItems.add(item);
                }
            }


            if (autoResolveItems.size() > 0) {
                String question;
                // One matching item selects AutoResolveAction_2 as the question; two or more
                // select AutoResolveAction_3.
                if (autoResolveItems.size() == 1) {
                    question = Messages.AutoResolveAction_2;
                } else {
                    question = Messages.AutoResolveAction_3;
                }

                List<ILogicalChange> autoResolveChanges = new ArrayList<ILogicalChange>(autoResolveItems.size());
                for (IConflictItem autoResolveItem : autoResolveItems) {
                    autoResolveChanges.add(autoResolveItem.getLogicalChange());
                }

                // show a dialog for the auto changes
                Dialog resolveDialog = ResolveWithProposed.createConflictDialog(context.getShell(),
                        autoResolveChanges,
                        Messages.AutoResolveAction_5,
                        question);
                // Any result other than OK returns before anything is enqueued, so cancelling
                // leaves the conflicts untouched.
                if (resolveDialog.open() != Window.OK) {
                    return;
                }
            }

            // The handler is built here on the calling side and carried through
            // ConflictAutoResolveOperation into AutoResolveOperation.
            StandardAutoResolveDilemmaHandler dilemmaHandler = new StandardAutoResolveDilemmaHandler(context, true);
            context.getUserOperationRunner().enqueue(Messages.AutoResolveAction_6, new ConflictAutoResolveOperation(items, context, dilemmaHandler));
        }

    }

    /**
     * Unlike autoResolve, this neither checks for an empty collection nor asks for confirmation.
     * It enqueues at once, with a BackupDilemmaHandler whose backupEnabled() always returns false.
     */
    public static void autoResolveLocalConflict(final UIContext context, final Collection<ILocalConflictItem> autoResolvedItems){
      BackupDilemmaHandler dilemmaHandler = new BackupDilemmaHandler(){
        public boolean backupEnabled(){
          return false;
        }
      };
      context.getUserOperationRunner().enqueue(Messages.AutoResolveAction_6, new LocalConflictAutoResolveOperation(autoResolvedItems, dilemmaHandler, context));
    }
    
    /**
     * Get the outgoing conflict items.
     */
    public static List<IConflictItem> getConflictedItems() {
        List<IConflictItem> conflictedItems = new ArrayList<IConflictItem>();
        // The list is rebuilt on each call from every context's outgoing activity source, so
        // callers see the conflicts as they are at call time. Duplicates across contexts are kept.
        for (IComponentSyncContext context : FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncContexts()) {
            conflictedItems.addAll(context.getOutgoingActivitySource().getConflictItems());
        }

        return conflictedItems;
    }
    
    /**
     * Refreshes the component sync model before reading it. It then gathers the item ids of local
     * conflict items from every unresolved folder of each connected context, skipping disconnected
     * contexts. Ids go into a set, so an item found in several folders appears once.
     */
    public static Set<UUID> getLocalConflictedItems() throws FileSystemException, TeamRepositoryException{
      FileSystemResourcesPlugin.getComponentSyncModel().refresh(true, null);
      Set<UUID> localConflictedItemsIds = new HashSet<UUID>();
      for(IComponentSyncContext context:FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncContexts()){
        if(!ComponentSyncUtil.isDisconnected(context)){
          Collection<IUnresolvedFolder> folders = context.getUnresolvedSource().getFolders();
          for(IUnresolvedFolder folder:folders){
            Collection<ILocalConflictItem> localConflictItems = folder.getLocalConflictItems();
            for(ILocalConflictItem item:localConflictItems)
              localConflictedItemsIds.add(item.getItem().getItemId());
          }
        }
      }
      return localConflictedItemsIds;
    }

    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // Assumes the selection is an IStructuredSelection; any other kind of selection raises a
        // ClassCastException here.
        IStructuredSelection ss = (IStructuredSelection)selection;
        Set[] filtered = ComponentSyncUtil.filter(ss.toList(), new Class[] {IConflictItem.class, ILocalConflictItem.class});
        
        // Enabled when either filtered set has an element, which is exactly the case where run
        // does not end in the error message.
        action.setEnabled(!filtered[0].isEmpty() || !filtered[1].isEmpty());
    }

}
