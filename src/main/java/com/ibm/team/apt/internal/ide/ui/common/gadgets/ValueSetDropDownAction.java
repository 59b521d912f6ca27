package com.ibm.team.apt.internal.ide.ui.common.gadgets;

import com.ibm.team.apt.internal.ide.core.util.TeamFuture;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureAdapter;
import com.ibm.team.apt.internal.ide.core.util.TeamFutureEvent;
import com.ibm.team.apt.internal.ide.ui.util.UITeamFutureAdapter;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * An action that can be used for a drop down menu.
 * It provides a menu by attaching an <code>IMenuCreator</code> to itself.
 */
public abstract class ValueSetDropDownAction<E> extends Action implements IMenuCreator {

 //---- Fields

 /**
  * The widget that receives our menu.
  */
 private Menu fMenu;

 /**
  * One listener is shared by every value item; it reads the chosen value back from the item's
  * data.
  */
 private SelectionAdapter fListener;


 //---- Constructive

 /**
  * Constructor.
  */
 public ValueSetDropDownAction() {
  fListener= new SelectionAdapter() {
   public void widgetSelected(SelectionEvent e) {
    MenuItem item= (MenuItem) e.widget;
    setValue((E) item.getData());
   }
  };
  // Registering itself as menu creator makes the action show a drop-down; the same object builds
  // and disposes the menu.
  setMenuCreator(this);
 }

 //---- Implementation of IMenuCreator

 public void dispose() {
  if (fMenu != null) {
   // A menu that is already disposed only needs its reference cleared. A menu that is still
   // visible is left alone, and the field keeps pointing at it.
   if (fMenu.isDisposed()) // avoid disposing menu multiple times
    fMenu= null;
   else if (! fMenu.isVisible()) {
    // can now safely dispose the menu
    fMenu.dispose();
    fMenu= null;
   }
  }
 }

 private boolean isDisposed() {
  if (fMenu != null && !fMenu.isDisposed())
   return false;
  return true;
 }

 public Menu getMenu(Control parent) {
  dispose(); // get rid of any old menu and prepare for a new one
  fMenu= new Menu(parent);
  fillMenu();
  return(fMenu);
 }

 public Menu getMenu(Menu parent) {
  dispose(); // get rid of any old menu and prepare for a new one
  fMenu= new Menu(parent);
  fillMenu();
  return(fMenu);
 }

 //---- Helper methods

 private void fillMenu() {
  List<E> values= fastResolveValues();
  if (values != null) {
   // An empty list shows a disabled placeholder only when getNotAvailableText gives text;
   // otherwise the menu stays empty.
   if (values.size() != 0 || getNotAvailableText() == null) {
    for (E element : values)
     makeMenuItem(element);
   } else {
    MenuItem item= new MenuItem(fMenu, SWT.NONE);
    item.setEnabled(false);
    item.setText(getNotAvailableText());
   }
  } else {
   // The loading item is the first item added, so it is always at index 0 and can be removed by
   // position once resolving ends.
   MenuItem item= new MenuItem(fMenu, SWT.NONE);
   item.setText(Messages.ValueSetDropDownAction_LOADING_MESSAGE);
   final TeamFuture<List<E>> future= new TeamFuture<List<E>>() {
    @Override
    public List<E> resolve(IProgressMonitor monitor) throws TeamRepositoryException {
     return slowResolveValues(monitor);
    }
   };
   // The adapter is bound to the menu's display. The callbacks touch widgets, and each one first
   // checks that the menu still exists, because it may close before resolving ends.
   future.addListener(UITeamFutureAdapter.create(fMenu.getDisplay(), new TeamFutureAdapter<List<E>>() {
    @Override
    public void resolvingDone(TeamFutureEvent<List<E>> event) {
     if (isDisposed())
      return;
     // This drops the loading item; the resolved values are appended after any items added by
     // addMenuItems.
     fMenu.getItems()[0].dispose();
     List<E> values= event.getTeamFuture().getResult();
     if (values.size() != 0 || getNotAvailableText() == null) {
      for (E element : values)
       makeMenuItem(element);
     } else {
      MenuItem item= new MenuItem(fMenu, SWT.NONE);
      item.setEnabled(false);
      item.setText(getNotAvailableText());
     }
    }
    @Override
    public void resolvingFailed(TeamFutureEvent<List<E>> event) {
     if (isDisposed())
      return;
     ErrorDialog.openError(fMenu.getShell(), Messages.ValueSetDropDownAction_LOADING_FAILED_DIALOG_TITLE, Messages.ValueSetDropDownAction_LOADING_FAILED_DIALOG_MESSAGE, event.getTeamFuture().getStatus());
     dispose();
    }

    @Override
    public void resolvingCanceled(TeamFutureEvent<List<E>> event) {
     if (isDisposed())
      return;
     dispose();
    }
   }));
   // Closing the menu cancels a resolve that is still running. The check and the cancel share the
   // future's lock.
   fMenu.addDisposeListener(new DisposeListener() {
    public void widgetDisposed(DisposeEvent e) {
     synchronized(future) {
      if (!future.isResolved())
       future.cancel();
     }
     menuDisposed();
    }
   });
  }
  // Runs in both paths. In the slow path it runs before the values arrive, so its items come
  // before the resolved values.
  addMenuItems(fMenu);
 }

 protected void addMenuItems(Menu menu) {
  // hook
 }

 /**
  * The value stored as item data is what fListener passes to setValue.
  */
 private void makeMenuItem(E value) {
  MenuItem item= createMenuItem(fMenu, value);
  item.addSelectionListener(fListener);
  item.setData(value);
 }

 /**
  * Hook to perform immediate clean up.
  */
 protected void menuDisposed() {
  // no implementation
 }

 /**
  * Returns the set of values or <code>null</code> if it can not be provided efficiently, i.e without a long running operation.
  * @return the element set or <code>null</code>.
  */
 protected abstract List<E> fastResolveValues();

 /**
  * Returns the set of values.
  * This method will only be called if the {@link #fastResolveValues()} returned <code>null</code>. It thus offers a long running
  * operation to get the values.
  * @param monitor the progress monitor.
  * @return the set of values.
  * @throws TeamRepositoryException if an error occurs.
  */
 protected abstract List<E> slowResolveValues(IProgressMonitor monitor) throws TeamRepositoryException;

 protected abstract MenuItem createMenuItem(Menu menu, E value);

 protected abstract void setValue(E value);

 /**
  * Null means an empty value list gives an empty menu instead of a disabled placeholder.
  */
 protected String getNotAvailableText() {
  return null;
 }
}
