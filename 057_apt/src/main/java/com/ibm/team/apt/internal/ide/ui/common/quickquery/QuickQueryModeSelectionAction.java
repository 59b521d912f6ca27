/*
 * Drop-down toolbar action that lets the user pick one quick-query mode from radio menu items.
 * Subclasses supply the available modes and read and store the current one. The button icon
 * follows the current mode. Each menu is rebuilt on request, and its item images are owned by a
 * local resource manager that dispose releases.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import com.ibm.team.apt.internal.ide.ui.ImagePool;

import java.util.Collection;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public abstract class QuickQueryModeSelectionAction extends Action implements IMenuCreator {

   private ResourceManager fResourceManager;
   private Menu fMenu;
   private SelectionListener fSelectionListener = new SelectionAdapter() {
      
      @Override
      public void widgetSelected(SelectionEvent e) {
         // SWT radio items also fire for the item being deselected, so only the newly selected
         // item changes the mode; its mode comes from the data set in fillMenu.
         MenuItem item = (MenuItem) e.widget;  
         if (item.getSelection()) {
            setCurrentMode((QuickQueryMode) item.getData());
         }
      }
   };
   
   public QuickQueryModeSelectionAction() {
      fResourceManager = new LocalResourceManager(JFaceResources.getResources());
   }

   protected abstract Collection<QuickQueryMode> getAvailableModes();
   
   protected abstract QuickQueryMode getCurrentMode();
   
   protected abstract void setCurrentMode(QuickQueryMode mode);

   @Override
   public ImageDescriptor getImageDescriptor() {
      QuickQueryMode currentMode = getCurrentMode();
      // Falls back to the Find icon when no mode is current.
      return currentMode != null ? currentMode.getImage() : ImagePool.QUICKFILTER_FIND;
   }

   @Override
   public IMenuCreator getMenuCreator() {
      return this;
   }

   @Override
   public int getStyle() {
      return IAction.AS_DROP_DOWN_MENU;
   }

   @Override
   public void dispose() {
      if (fMenu != null) {
         fMenu.dispose();
         fMenu = null;
      }
      if (fResourceManager != null) {
         fResourceManager.dispose();
         fResourceManager = null;
      }
   }

   @Override
   public Menu getMenu(Control parent) {
      // The previous menu is disposed and a fresh one is filled, so the radio state reflects
      // getCurrentMode at the moment the menu is requested.
      if (fMenu != null) {
         fMenu.dispose();
      }
      fMenu = new Menu(parent);
      fillMenu(fMenu);
      return fMenu;
   }

   public Menu getMenu(Menu parent) {
      if (fMenu != null) {
         fMenu.dispose();
      }
      fMenu = new Menu(parent);
      fillMenu(fMenu);
      return fMenu;
   }

   protected void fillMenu(Menu menu) {
      for (QuickQueryMode mode : getAvailableModes()) {
         MenuItem item = new MenuItem(menu, SWT.RADIO);
         item.setData(mode);
         item.setSelection(mode == getCurrentMode());
         item.addSelectionListener(fSelectionListener );
         item.setText(mode.getLabel());
         // Images come from fResourceManager, so they live until dispose rather than with the
         // menu. createImageWithDefault supplies a default image if the descriptor cannot produce
         // one.
         item.setImage(fResourceManager.createImageWithDefault(mode.getImage()));
      }
   }

}
