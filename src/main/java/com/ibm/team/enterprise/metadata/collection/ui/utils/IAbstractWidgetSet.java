package com.ibm.team.enterprise.metadata.collection.ui.utils;

import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;

/**
 * Common contract for the editor's widget sets: dirty tracking, a user-added flag, the property
 * key, and listener registration for cell editors, selection, content changes and focus. An
 * implementation may leave a registration empty when its widgets have no such event.
 */
public interface IAbstractWidgetSet {

  /**
   * Allows for quick determination if this widget property has changed. This is
   * particularly important for requiring save to be possible on bulk attributes
   * or single attributes. Furthermore, it may be required for complex
   * attributes i.e. PDS Members which composes several actual attributes in
   * to a single table.
   *
   * @return True if the current property has changed, False it not
   */
  boolean isDirty();
  
  /**
   * This is used as to determine if a widget is the results of SO Global Config
   * Attribute Set (User Added) or an existing Attribute of the System
   * 
   * @return true if the widget was defined by an User Attribute
   */
  boolean isUserAdded();

  /**
   * This is used to obtain the actual property key associated i.e. Storage PDS
   * Type or Storage PDS Members to the widgetset
   *
   * @return The property key as a string object
   */
  String getPropertyName();

  /**
   * Registers a listener on the widget's cell editors
   *
   * @param listener The listener to use for all cell editors
   */
  void registerCellEditorListener(ICellEditorListener listener);

  /**
   * Registers a listener on the widget to notify on selection changes
   *
   * @param listener The listener to use for all selections
   */
  void registerSelectionListener(SelectionListener listener);

  /**
   * Registers a listener on the widget to notify on content change
   *
   * @param listener The Modify listener to signal changes on one of the manipulation triggers
   */
  void registerModifyListener(ModifyListener listener);

  /**
   * Registers a focus listener on the widget
   *
   * @param listener The listener to use for focus changes
   */
  void registerFocusListener(FocusListener listener);
}
