/*
 * Edits the new-workspace configuration data of a process aspect through a two-column form with a
 * wrapped description, a text field for the workspace name pattern and a read-only combo for the
 * read scope. State lives in namePattern and selectedReadScope. The private init fills them from
 * the aspect's configuration element, updateWidgets copies them into the controls, and the
 * listeners copy user edits back and mark the editor dirty. saveState writes that state to a
 * memento, and revert reloads it from the aspect. init(site, aspect) must run before
 * createControl, which ends by pushing namePattern into the text field.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.internal.filesystem.ui.wizards.join.NewWorkspaceSeedData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.AbstractConfigurationDataAspectEditor;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.common.NLS;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Editor for the new workspace configuration data element
 * of the process editor.
 */
public class NewWorkspaceConfigurationDataAspectEditor extends AbstractConfigurationDataAspectEditor {
    private final String processAspectId;
    private String namePattern;
    private int selectedReadScope;
    private Text nameField;
    private Combo readScopeField;

    /**
     * Combo labels; position i here pairs with scopeValues[i], so both arrays must keep the same
     * length and order.
     */
    private String[] scopeList = new String[] {
            Messages.NewWorkspaceConfigurationDataAspectEditor_0,
            Messages.NewWorkspaceConfigurationDataAspectEditor_1,
            Messages.NewWorkspaceConfigurationDataAspectEditor_3
    };
    /**
     * Stored read-scope values, indexed by selectedReadScope; for example, index 2 is saved as
     * project.
     */
    private String[] scopeValues = new String[] {
            "private",  //$NON-NLS-1$
            "public",  //$NON-NLS-1$
            "project",  //$NON-NLS-1$
    };
    
    public NewWorkspaceConfigurationDataAspectEditor(String processAspectId) {
        this.processAspectId = processAspectId;
  }

  /**
   * Writes id, the optional xmlns namespace and a newWorkspaceConfigurationData child. An empty
   * pattern is left out, and so is an out-of-range scope index such as -1.
   */
  protected boolean saveState(IMemento memento) {
      memento.putString("id", processAspectId); //$NON-NLS-1$
      String namespace = getAspect().getSchemaNamespaceURI();
      if (namespace != null) {
          memento.putString("xmlns", namespace); //$NON-NLS-1$
      }
      IMemento child = memento.createChild("newWorkspaceConfigurationData"); //$NON-NLS-1$
      
      if (namePattern != null && namePattern.length() > 0) {
          child.putString("namePattern", namePattern); //$NON-NLS-1$
      }
      
      String readScope = this.getReadScopeForIndex(this.selectedReadScope);
      if (readScope != null) {
          child.putString("readScope", readScope); //$NON-NLS-1$
      }
      return true;
  }

  
  public void createControl(Composite parent, FormToolkit toolkit)
  {
      // create the description
      Label descriptionLabel = toolkit.createLabel(parent, NLS.bind(Messages.NewWorkspaceConfigurationDataAspectEditor_6, 
          "${stream-name}", "${user-id}"), SWT.WRAP); //$NON-NLS-1$ //$NON-NLS-2$
      GridDataFactory.defaultsFor(descriptionLabel).span(2, 1).applyTo(descriptionLabel);
      
      Label namelabel = toolkit.createLabel(parent, Messages.NewWorkspaceConfigurationDataAspectEditor_4, SWT.NONE);
      namelabel.setLayoutData(new GridData());
      this.nameField = toolkit.createText(parent, null, SWT.SINGLE | SWT.BORDER);
      this.nameField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
      this.nameField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // The equality check keeps updateWidgets' own setText, which fires this listener
                // with the unchanged pattern, from marking the editor dirty.
                if (!NewWorkspaceConfigurationDataAspectEditor.this.nameField.getText().equals(namePattern)) {
                    NewWorkspaceConfigurationDataAspectEditor.this.namePattern = NewWorkspaceConfigurationDataAspectEditor.this.nameField.getText();
                    NewWorkspaceConfigurationDataAspectEditor.this.setDirty();
                }
            }
      });
      Label readScopeLabel = toolkit.createLabel(parent, Messages.NewWorkspaceConfigurationDataAspectEditor_5, SWT.NONE);
      readScopeLabel.setLayoutData(new GridData());
      this.readScopeField = new Combo(parent, SWT.READ_ONLY);
      this.readScopeField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
      toolkit.adapt(this.readScopeField);

      this.readScopeField.setItems(scopeList);
      this.readScopeField.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                        // Only a change of index marks the editor dirty; picking the already
                        // selected entry does nothing.
                        if (NewWorkspaceConfigurationDataAspectEditor.this.readScopeField.getSelectionIndex() != selectedReadScope) {
                            NewWorkspaceConfigurationDataAspectEditor.this.selectedReadScope = NewWorkspaceConfigurationDataAspectEditor.this.readScopeField.getSelectionIndex();
                            NewWorkspaceConfigurationDataAspectEditor.this.setDirty();
                        }
            }
            public void widgetDefaultSelected(SelectionEvent e) {
            }
      });
      // Two columns: the description spans both, then each label sits beside its field.
      GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
      updateWidgets();
  }
  
  public boolean needsApplyAndRevertButtons()
  {
      return true;
  }
  

  public void dispose() {
    // Nothing to do
  }

  /**
   * The base init runs first because the private init reads getAspect().
   */
  @Override
  public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
    super.init(site, inputAspect);
    init();
  }
  
  public void revert()
  {
     init();
     updateWidgets();
     // Dirty is cleared last, after the reloaded values are in the widgets.
     setDirty(false);
  }
  
  private void init()
  {
      ModelElement root = getAspect().getConfigurationElement();
      // Scope resets to 0 on every call. namePattern keeps its previous value unless the element
      // has exactly one child that carries a pattern. An empty result falls back to the default
      // name built from ${stream-name}, so namePattern is never null or empty after this method.
      this.selectedReadScope = 0;
      if (root != null) {
         List childElements = root.getChildElements();
         if (childElements.size() == 1) 
         {
             IProcessConfigurationElement element = (IProcessConfigurationElement)childElements.get(0);
             namePattern = element.getAttribute("namePattern"); //$NON-NLS-1$
             String readScopeValue = element.getAttribute("readScope"); //$NON-NLS-1$
             this.selectedReadScope = getReadScopeValueIndex(readScopeValue);
         }
      }
      if (namePattern == null ||  namePattern.length() == 0)
      {
          namePattern = NewWorkspaceSeedData.getDefaultWorkspaceName("${stream-name}"); //$NON-NLS-1$
      }
      
  }
  
  /**
   * Linear, case-sensitive lookup: project gives 2, while null, Public or any unknown value gives
   * 0, the private entry.
   */
  private int getReadScopeValueIndex(String readScopeValue)
  {
      if (readScopeValue != null)
      {
          for (int i = 0; i < this.scopeValues.length; i++)
          {
            String value = scopeValues[i];
            if (readScopeValue.equals(value))
            {
                return i;
            }
          }
          return 0;
      }
      else {
          return 0;
      }
  }
  
  private String getReadScopeForIndex(int index)
  {
      if ((index >= 0) && (index < this.scopeValues.length) )return this.scopeValues[index];
      return null;
  }
  
  /**
   * Needs the widgets that createControl builds; setText would fail on null, which init rules out.
   */
  private void updateWidgets()
  {
      this.nameField.setText(this.namePattern);
      this.readScopeField.select(this.selectedReadScope);
  }

}
