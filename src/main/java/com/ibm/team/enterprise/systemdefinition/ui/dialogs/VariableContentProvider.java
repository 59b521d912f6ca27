/*
 * Feeds a structured viewer from its own list: inputChanged copies a List input into the field,
 * getElements returns it as an array, and dispose empties it.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.common.model.IVariable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class VariableContentProvider implements IStructuredContentProvider{

  /**
   * Null until the first List input arrives.
   */
  List<IVariable> variableList = null;
  
  @Override
  public Object[] getElements(Object inputElement) {
    // Before any List input, the viewer gets an empty array.
    if (variableList != null){  
      return variableList.toArray();
    }
    
    return new Object[0];
  }
  
  @Override
  public void dispose() {
    // clean after ourselves
    if (variableList != null && !variableList.isEmpty()) {
        // Only this provider's copy is cleared, because inputChanged fills a separate ArrayList.
        variableList.clear();
    }
  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    // Inputs that are not a List, null included, leave the earlier contents in place.
    if (newInput instanceof List) {
      if (variableList == null) {
          variableList = new ArrayList<IVariable>();
      }
      if (!variableList.isEmpty()) {
          variableList.clear();
      }
      // The cast is unchecked, so the element types are not checked here.
      variableList.addAll((Collection<? extends IVariable>) newInput);
  }
  }
  
  /**
   * Returns the live internal list, so changes made through it alter what getElements returns.
   */
  public List<IVariable> getVariableList(){
    return variableList;
  }
}
