/*
 * Edits a process configuration aspect that holds a workspace name pattern and a read scope, shown
 * as a text field and a read-only combo. The private init loads both from the aspect's
 * configuration element and falls back to scope index 0 and a default name built around the
 * stream-name placeholder. updateWidgets pushes those fields into the controls, and the control
 * listeners copy user edits back and mark the editor dirty. saveState writes the values under a
 * newWorkspaceConfigurationData child of the memento. createControl relies on init having already
 * run, because updateWidgets reads the state init loads.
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

public class NewWorkspaceConfigurationDataAspectEditor extends AbstractConfigurationDataAspectEditor {
    private final String processAspectId;
    /**
     * Kept in step with nameField by its modify listener; a null or empty pattern is never saved.
     */
    private String namePattern;
    /**
     * Index shared by scopeList and scopeValues; 0 is the fallback for missing or unknown stored
     * values.
     */
    private int selectedReadScope;
    private Text nameField;
    private Combo readScopeField;
    
    /**
     * Display labels, parallel to scopeValues: combo item i stands for scopeValues[i], so picking
     * the second item stores "public".
     */
    private String[] scopeList = new String[] {
	    Messages.NewWorkspaceConfigurationDataAspectEditor_0,
	    Messages.NewWorkspaceConfigurationDataAspectEditor_1,
	    Messages.NewWorkspaceConfigurationDataAspectEditor_3
	};
    
    private String[] scopeValues = new String[] {
	    "private", //$NON-NLS-1$
	    "public", //$NON-NLS-1$
	    "project"}; //$NON-NLS-1$
    
    
    
	public NewWorkspaceConfigurationDataAspectEditor(final String id) {
		this.processAspectId = id;
	}
	
	@Override
    protected boolean saveState(IMemento memento) {
        memento.putString("id", processAspectId); //$NON-NLS-1$
        
        final String namespace = getAspect().getSchemaNamespaceURI();
        if (namespace != null) {
            memento.putString("xmlns", namespace); //$NON-NLS-1$
        }
        
        IMemento configMemento = memento.createChild("newWorkspaceConfigurationData"); //$NON-NLS-1$
        
        // Leaving an empty pattern out makes init fall back to the default name when the
        // configuration is loaded again.
        if (namePattern != null && namePattern.length() > 0) {
            configMemento.putString("namePattern", namePattern); //$NON-NLS-1$
        }
        
        // An index outside 0..2 gives null, and then no readScope attribute is written.
        String readScope = getReadScopeForIndex(selectedReadScope);
        if(readScope != null) {
            configMemento.putString("readScope", readScope);
        }
        
        return true;
    }

	
	@Override
	public void createControl(Composite parent, FormToolkit toolkit){
		// The message is bound to the literal ${stream-name} and ${user-id} tokens, and the label
		// spans both columns of the grid set below.
		Label descriptionLabel = toolkit.createLabel(parent, NLS.bind(Messages.NewWorkspaceConfigurationDataAspectEditor_6, "${stream-name}", "${user-id}"), SWT.WRAP); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		GridDataFactory.defaultsFor(descriptionLabel).span(2,1).applyTo(descriptionLabel);

		Label namelabel = toolkit.createLabel(parent, Messages.NewWorkspaceConfigurationDataAspectEditor_4, SWT.NONE);
		namelabel.setLayoutData(new GridData());
	     
	    nameField = toolkit.createText(parent,null, SWT.SINGLE | SWT.BORDER);
	    nameField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	    nameField.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // The comparison keeps programmatic setText calls from marking the editor dirty.
                // For example, during revert the text equals the freshly loaded pattern.
                if (!nameField.getText().equals(namePattern)) {
                    namePattern = nameField.getText();
                    setDirty();
                }
            }});
	    
	    Label readScopeLabel = toolkit.createLabel(parent, Messages.NewWorkspaceConfigurationDataAspectEditor_5, SWT.NONE);
        readScopeLabel.setLayoutData(new GridData());
        
        readScopeField = new Combo(parent, SWT.READ_ONLY);
        readScopeField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        toolkit.adapt(readScopeField);
        readScopeField.setItems(scopeList);
        readScopeField.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Same guard as the name field: reselecting the current index does not set dirty.
                if (readScopeField.getSelectionIndex() != selectedReadScope) {
                    selectedReadScope = readScopeField.getSelectionIndex();
                    setDirty();
                }
            }
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
            });

	    // Two columns: label on the left, field on the right, with the description spanning both.
	    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		updateWidgets();
	}
	
    public boolean needsApplyAndRevertButtons() {
        return true;
    }
    
    public void dispose(){
	    // no op
	}

	
    @Override
    public void init(IProcessAspectEditorSite editorSupport, ProcessAspect inputAspect) {
        // super.init runs first so that getAspect returns inputAspect before the private init
        // reads it.
        super.init(editorSupport, inputAspect);
        init();
    }

    @Override
    public void revert() {
        // Order matters: values are reloaded first, then shown, and only then is the dirty flag
        // cleared.
        init();
        updateWidgets();
        setDirty(false);
    }
    
    private void init() {
        ModelElement rootConfigElement = getAspect().getConfigurationElement();
        selectedReadScope = 0;
        
        if (rootConfigElement != null) {
            List children = rootConfigElement.getChildElements();
            // Only a single child element is read. With none or several, the scope stays 0 and
            // namePattern keeps its earlier value, then falls back to the default if that is
            // empty.
            if (children.size() == 1) {
                IProcessConfigurationElement configElement = (IProcessConfigurationElement)children.get(0);
                namePattern = configElement.getAttribute("namePattern"); //$NON-NLS-1$
                String readValue = configElement.getAttribute("readScope"); //$NON-NLS-1$
                selectedReadScope = getReadScopeValueIndex(readValue);
            }
        }
        if (namePattern == null || namePattern.length() == 0) {
            namePattern = NewWorkspaceSeedData.getDefaultWorkspaceName("${stream-name}"); //$NON-NLS-1$
        }
    }
    
    /**
     * Maps a stored value to its position: "project" gives 2, while null or an unlisted value such
     * as "team" gives 0.
     */
    private int getReadScopeValueIndex(String readValue) {
        if(readValue != null) {
            for (int i = 0; i < scopeValues.length; i++) {
                String value = scopeValues[i];
                if(readValue.equals(value)) {
                    return i;
                }
                
            }
            return 0;
        } else {
            return 0;
        }
    }
    
    /**
     * Inverse of getReadScopeValueIndex; returns null for any out-of-range index.
     */
    private String getReadScopeForIndex(int i) {
        if(i>=0 && i< scopeValues.length) {
            return scopeValues[i];
        }
        return null;
    }

    private void updateWidgets() {
        nameField.setText(namePattern);
        readScopeField.select(selectedReadScope);
    }


    
    

}
