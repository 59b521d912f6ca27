/*
 * Dialog that extends the name dialog with an iteration type combo and an optional customized
 * area. The combo lists the working copy's iteration types, followed by a "none" entry and a
 * "manage" entry. Choosing "manage" opens ManageIterationTypesDialog and writes the accepted
 * additions, archivals and property updates into the working copy before the combo is reloaded.
 * setIterationsWorkingCopy and setIteration must be called before createTypeSelector, because
 * filling the combo and choosing its first selection read both fields. getIterationType returns
 * the chosen type, or null for "none".
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.internal.ide.ui.editors.extension.IIterationEditorCustomizedAreaCreator;
import com.ibm.team.process.internal.ide.ui.editors.extension.IterationEditorCustomizedAreaCreatorRegistry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

class IterationPropertiesDialog extends NameDialog {
	
    /**
     * The two String entries are told apart by equality with NONE only; the listener treats any
     * other String entry as MANAGE.
     */
    private static final String NONE = Messages.IterationPropertiesDialog_0;
    private static final String MANAGE = Messages.IterationPropertiesDialog_1;
	
    private IIterationEditorCustomizedAreaCreator fCustomizedAreaCreator;

    private IIteration fIteration;
	private IIterationStructureWorkingCopy fWorkingCopy;
	
	/**
	 * Holds the combo's current choice; null stands for "none" or an empty selection.
	 */
	private IIterationType fIterationType;
	
	private ComboViewer fCombo;

    private class IterationTypeContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			IIterationType[] iterationTypes = fWorkingCopy.getAllIterationTypes();
			int length = iterationTypes == null ? 0 : iterationTypes.length;
			// Two extra slots hold the trailing entries. With 3 types the array has length 5, with
			// NONE at index 3 and MANAGE at 4. A null type array yields just the two strings.
			Object[] elements = new Object[length + 2];
			if (iterationTypes != null) {
				System.arraycopy(iterationTypes, 0, elements, 0, length);
			}
			elements[length] = NONE;
			elements[length + 1] = MANAGE;
			return elements;
		}
		public void dispose() {
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	private class IterationTypeLabelProvider extends LabelProvider {
		public String getText(Object element) {
			if (element instanceof IIterationType) {
				IIterationType type = (IIterationType)element;
				String label = type.getLabel();
				// Archived types stay listed, but their label is bound with an extra message so
				// they can be told apart.
				if( type.isArchived() ){
	                if ( type.isArchived() ) {
	                    label = NLS.bind(Messages.IterationPropertiesDialog_2, label, Messages.IterationPropertiesDialog_3);
	                } 
				}
				return label;	
			}
			return super.getText(element);
		}
	}

	public IterationPropertiesDialog(Shell parentShell, String title, String idHint, String shortNameHint, String helpContextId) {
	    super(parentShell, title, idHint, shortNameHint, helpContextId);
        fCustomizedAreaCreator = IterationEditorCustomizedAreaCreatorRegistry.getInstance().getIterationEditorCustomizedAreaCreator();
	}
	
	public void setIterationsWorkingCopy(IIterationStructureWorkingCopy workingCopy) {
		fWorkingCopy = workingCopy;
	}
	
	public void setIteration(IIteration input) {
		fIteration = input;
	}
	
	protected void createTypeSelector(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.IterationPropertiesDialog_4);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		fCombo= new ComboViewer(new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY));
		fCombo.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		fCombo.setContentProvider(new IterationTypeContentProvider());
		fCombo.setLabelProvider(new IterationTypeLabelProvider());
		fCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection s = event.getSelection();
				if (!s.isEmpty() && s instanceof IStructuredSelection) {
					IStructuredSelection ss = (IStructuredSelection)s;
					Object firstElement = ss.getFirstElement();
					if (firstElement instanceof IIterationType) {
						fIterationType = (IIterationType)firstElement;
					}
					else if (firstElement instanceof String) {
						if (NONE.equals(firstElement)) {
							fIterationType = null;
						}
						else {
							// After the manage dialog closes, whether by OK or cancel, the
							// selection is reset so MANAGE never stays selected. It falls back to
							// the iteration's type in the working copy, or NONE, not to the type
							// picked before. That reset fires this listener again and so updates
							// fIterationType.
							ManageIterationTypesDialog manageTypes = new ManageIterationTypesDialog(getShell());
							manageTypes.setIterationStructureWorkingCopy(fWorkingCopy);
							if (manageTypes.open() == Window.OK) {
								IIterationType[][] typeChanges = manageTypes.getIterationTypeChanges();
								// The manage dialog returns additions, removals and changes at
								// indices 0, 1 and 2, in that order.
								applyIterationTypeChanges(typeChanges[0], typeChanges[1], typeChanges[2]);
								fCombo.refresh();
							}
							setComboSelection();
						}
					}
				}
				else {
					// An empty selection clears the chosen type.
					fIterationType = null;
				}
				
			}
		});
		fCombo.setInput(fWorkingCopy);
		setComboSelection();
		
	}

	/**
	 * Selects the iteration's current type from the working copy, or NONE when there is no
	 * iteration or it has no type.
	 */
	private void setComboSelection() {
		ISelection selection= new StructuredSelection(NONE);
		if (fIteration != null) {
			IIterationType iterationType= fWorkingCopy.getIterationType(fIteration);
			if (iterationType != null) {
				selection= new StructuredSelection(iterationType);
			}
		}
		fCombo.setSelection(selection);
	}
	
	/**
	 * Additions are created first, then removals are archived, then properties are updated.
	 */
	private void applyIterationTypeChanges(IIterationType[] additions, IIterationType[] removals, IIterationType[] changes) {
		applyAdditions(additions);
		applyRemovals(removals);
		applyChanges(changes);
	}
	
	private void applyAdditions(IIterationType[] additions) {
		for (int i = 0; i < additions.length; i++) {
			IIterationType type = additions[i];
			fWorkingCopy.createIterationType(type.getId(), type.getName(), type.getDescription().getSummary());
		}
	}

	private void applyRemovals(IIterationType[] removals) {
		for (int i = 0; i < removals.length; i++) {
			IIterationType type = removals[i];
			// Removed types are archived in the working copy rather than deleted, so the label
			// provider can still show them as archived.
			fWorkingCopy.archiveIterationType(type);
		}
	}
	
	private void applyChanges(IIterationType[] changes) {
		for (int i = 0; i < changes.length; i++) {
			IIterationType type = changes[i];
			fWorkingCopy.updateIterationTypeProperties(type, type.getId(), type.getName(), type.getDescription().getSummary());
		}
	}
	
	public IIterationType getIterationType() {
		return fIterationType;
	}

    /**
     * Delegates to the creator obtained from the registry in the constructor; returns false when
     * none is registered.
     */
    protected boolean createCustmizedArea(Composite parent, IProgressMonitor monitor) {
        if (fCustomizedAreaCreator != null) {
            return fCustomizedAreaCreator.createCustomizedArea(fIteration, parent, monitor);
        }
        return false;
    }

    /**
     * True only when an iteration is set, it has a deliverable, and a customized area creator
     * exists.
     */
    protected boolean isCustomizationNeeded() {
        if (fIteration != null && fIteration.hasDeliverable() && fCustomizedAreaCreator != null) {
            return true;
        }
        return false;
    }

}
