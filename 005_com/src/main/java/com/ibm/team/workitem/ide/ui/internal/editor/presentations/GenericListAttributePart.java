/*
 * Shows a list-valued work item attribute as a table with Add, Remove and an optional New button,
 * plus a context menu, and edits the list held by the working copy's work item. createContent
 * builds the label, a composite holding the table viewer and, unless read-only, the button row or
 * column. setInput binds the working copy, registers the inner updater with the site's
 * presentation handler manager, and hands the working copy to the viewer. addItem and removeItem
 * write a changed list back with setValue, and updateAttributeChange patches the viewer item by
 * item when a change event reaches the updater. Subclasses adjust buttons, sorting, drag and drop,
 * tooltips and open behavior through protected hooks.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPart;
import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.ui.editor.TeamFormLayouts;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.presentations.AbstractPresentationDescriptor;
import com.ibm.team.workitem.common.internal.presentations.EditorPresentation;
import com.ibm.team.workitem.common.internal.presentations.SectionDescriptor;
import com.ibm.team.workitem.common.internal.presentations.TabDescriptor;
import com.ibm.team.workitem.common.internal.util.CollectionUtils;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.ChangeDetails;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorTabs;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.ConstrainedTableViewer;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeComparatorFactory;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeLabelProviderFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Attribute part that represents a list-valued attribute by a table.
 */
public class GenericListAttributePart extends AttributePart {

	/**
	 * Created in createContent and null until then, which is why setFocus, doUpdateReadOnly and
	 * the updater check it before use.
	 */
	protected TableViewer fViewer;
	/**
	 * Only set when the site adapts to a ViewerPane; otherwise it stays null.
	 */
	private ViewerPart fViewerPart;
	/**
	 * Only created when isLabelVisible() is true, so every use checks for null and disposal.
	 */
	private RequiredPropertyLabel fAttributeName;
	/**
	 * One updater for the whole life of the part, so removeListener unregisters the same object
	 * that addListener registered.
	 */
	private final IPresentationUpdater fPresentationUpdater = new PresentationUpdater();
	
	/**
	 * Each button stays null when it is not created: all three in read-only mode, and New unless
	 * hasNewButton() returns true.
	 */
	private Button fNewButton;
	private Button fAddButton;
	private Button fRemoveButton;
	
	/**
	 * Registers the updater for this part's presentation. setInput calls removeListener first, so
	 * switching input does not register it twice.
	 */
	private void addListener() {
		PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
		if (mgr != null)
			mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
	}
	
    /**
     * Needs fViewer to exist already, because it reads the current selection and listens to it.
     * When small, the buttons form a packed horizontal row below the table, since the content grid
     * then has one column. Otherwise they form a vertical column to the right of the table.
     */
    private void createActionControls(WorkItemEditorToolkit toolkit, Composite parent, boolean small) {
        Composite buttons = toolkit.createComposite(parent, SWT.NONE, getBackgroundStyle());
        GridData data = new GridData(SWT.RIGHT, SWT.FILL, false, false);
        buttons.setLayoutData(data);
        RowLayout layout = new RowLayout(small ? SWT.HORIZONTAL : SWT.VERTICAL);
        layout.pack = small;
        buttons.setLayout(layout);
        
        if (hasNewButton()) {
        	fNewButton = toolkit.createButton(buttons, Messages.GenericListAttributePart_NEW, SWT.NONE, getBackgroundStyle());
        	fNewButton.addSelectionListener(new SelectionAdapter() {
        		public void widgetSelected(SelectionEvent e) {
        			newItem();
        		}
        	});
        }
        
        if (hasAddButton()) {
	        fAddButton = toolkit.createButton(buttons, Messages.GenericListAttributePart_ADD, SWT.NONE, getBackgroundStyle());
	        fAddButton.addSelectionListener(new SelectionAdapter() {
	        	public void widgetSelected(SelectionEvent e) {
	        		addItem();
	        	}
	        });
        }

        fRemoveButton = toolkit.createButton(buttons, Messages.GenericListAttributePart_REMOVE, SWT.NONE, getBackgroundStyle());
        // Sets the starting state from whatever is selected when the buttons are built.
        fRemoveButton.setEnabled(!fViewer.getSelection().isEmpty());
        fRemoveButton.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		removeItem();
        	}
        });
        // Keeps Remove enabled exactly while the table has a non-empty selection.
        fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                fRemoveButton.setEnabled(!event.getSelection().isEmpty());
            }
        });
    }
    
    /**
     * Hiding alone would leave a gap, so the button is also excluded from the RowLayout. The
     * grandparent, the content composite, is then laid out again so the table can use the space.
     */
    protected void setButtonVisible(Button button, boolean visible) {
    	if (button == null || button.isDisposed())
    		return;
    	button.setVisible(visible);
        RowData layoutData = new RowData();
        layoutData.exclude = !visible;
        button.setLayoutData(layoutData);
        Composite buttonsComposite = button.getParent().getParent();
        buttonsComposite.layout(true, true);
    }
    
    /**
     * Hook for subclasses. When it returns true, createActionControls adds a New button that calls
     * newItem.
     */
    protected boolean hasNewButton() {
    	return false;
    }
    
    /**
     * Hook for subclasses. Returning false leaves out the Add button, but the context menu still
     * offers Add.
     */
    protected boolean hasAddButton() {
    	return true;
	}

	/**
	 * Builds the controls in this order: label, content composite, viewer, then buttons. The
	 * read-only state is applied last so it reaches every control that now exists.
	 */
	public void createContent(ITeamFormLayout formLayout) {
    	WorkItemEditorToolkit toolkit= (WorkItemEditorToolkit)getSite().getToolkit();
        Composite parent = formLayout.getContainer();
        
        if (isLabelVisible()) {
            fAttributeName= new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
            formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
        }

        boolean small = isSmallSectionLayout();
        
        Composite content= toolkit.createComposite(parent, SWT.NONE, getBackgroundStyle());
        // One column puts the buttons under the table in small layout; two columns put them beside
        // it.
        GridLayout layout = new GridLayout(small ? 1 : 2, false);
        layout.marginHeight = 2;
        layout.marginWidth = 1;
        content.setLayout(layout);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        toolkit.paintBordersFor(content);
        TeamFormLayouts.setLayoutData(content, ITeamFormData.BORDERED_LIST);
        // The slot name tells the form layout whether this part takes the narrow or the wide
        // content area.
        formLayout.add(content, small ? "content" : "wideContent"); //$NON-NLS-1$ //$NON-NLS-2$
        
        fViewer = createViewer(toolkit, content);
        initAccessible(fViewer.getControl());
        setupDragAndDropSupport(fViewer);
        
        // The viewer pane is optional; without it the viewer is simply not registered there.
        ViewerPane viewerPane = (ViewerPane) getSite().getAdapter(ViewerPane.class);
        if (viewerPane != null) {
            fViewerPart = new ViewerPart(fViewer, getAttribute().getIdentifier());
            viewerPane.addViewerPart(fViewerPart);
        }
        
        // In read-only mode no buttons are built at all. The null button fields are handled by
        // doUpdateReadOnly and setButtonVisible.
        if (!isReadOnly())
        	createActionControls(toolkit, content, small);
        
        // disable if read only
        doUpdateReadOnly(isReadOnly());
    }
    
    private TableViewer createViewer(WorkItemEditorToolkit toolkit, Composite parent) {
    	// Multi-selection lets one Remove action drop several values at once.
    	TableViewer viewer = new ConstrainedTableViewer(toolkit, parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI, false);
    	toolkit.adapt(viewer.getControl(), true, false, getBackgroundStyle());
    	
    	viewer.getControl().setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
    	
        viewer.setContentProvider(new ItemViewerContentProvider());
        viewer.setLabelProvider(AttributeLabelProviderFactory.createLabelProvider(getAttribute(), false));
        // The viewer matches elements through this comparer, so add and remove in
        // updateAttributeChange find entries by item handle.
        viewer.setComparer(new ItemHandleComparer());
        viewer.setSorter(getViewSorter());
               
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The width of 240 pixels is only a hint. The height comes from the numRows presentation
        // property.
        data.widthHint = 240;
        data.heightHint = getTableHeightHint(viewer.getTable());
        viewer.getControl().setLayoutData(data);
        setupToolTipSupport(viewer);
        // Publishes the table selection to the site, so contributions registered with the context
        // menu can see the selected values.
        getSite().registerSelectionProvider(viewer, viewer.getControl());
        registerContextMenu(viewer.getTable(), viewer);
        setupOpenLister(viewer);
   	
    	return viewer;
	}

	/**
	 * The updater is removed before fWorkingCopy is cleared, and only then is the superclass
	 * disposed.
	 */
	public void dispose() {
    	removeListener();
    	fWorkingCopy = null;
        super.dispose();
    }
    
    /**
     * Resolved against the current working copy, so the result follows whatever setInput last
     * stored.
     */
    public IAttribute getAttribute() {
    	return getAttribute(fWorkingCopy);
    }
    
    /**
     * Looks up the item type of the list's element type, taken from the attribute's own type.
     */
    protected IItemType getContainedItemType() {
    	return AttributeTypes.getItemType(AttributeTypes.getContainedType(getAttribute().getAttributeType()));
    }
    
    protected Shell getShell() {
    	return fViewer.getControl().getShell();
    }
    
	/**
	 * The row count comes from the "numRows" property and defaults to 5. Non-numeric or
	 * non-positive values also give 5, and anything above 100 is capped at 100. For example, "8"
	 * with an item height of 18 gives a client area of 144, and computeTrim adds the table's
	 * borders and header around it.
	 */
	private int getTableHeightHint(Table table) {
        String prop = (String) getPresentation().getProperties().get("numRows"); //$NON-NLS-1$
        int numRows = 5;
        if (prop != null) {
            try {
                int intValue = Integer.parseInt(prop);
                numRows = intValue > 0 ? intValue : numRows;
            } catch (NumberFormatException nfe) {
            }
        }
        if (numRows <= 0) {
            return SWT.DEFAULT;
        }
        numRows = Math.min(numRows, 100);
        int clientAreaHeight = table.getItemHeight() * numRows;
        // The width of 100 passed here is arbitrary, because only the trimmed height is used.
        int tableHeight = table.computeTrim(0, 0, 100, clientAreaHeight).height;
        return tableHeight;
    }

    /**
     * The comparator is built once, when the sorter is created, from the attribute as resolved at
     * that moment. It then decides the row order for both setInput and incremental adds.
     */
    protected ViewerSorter getViewSorter() {
        return new ViewerSorter() {
            private Comparator comparator;
            {
                comparator = AttributeComparatorFactory.createComparator(getAttribute());
            }
            public int compare(Viewer viewer, Object e1, Object e2) {
                return comparator.compare(e1, e2);
            }
        };
    }

    protected Button getNewButton() {
    	return fNewButton;
    }
    
    protected Button getAddButton() {
    	return fAddButton;
    }
    
    protected Button getRemoveButton() {
    	return fRemoveButton;
    }

    /**
     * An explicit "small" property wins, and only the exact string "true" counts as small.
     * Otherwise the parent section is looked up in the editor presentation map, and the answer is
     * true only if that section's slot is one of the small slots. A missing map, section or
     * matching entry gives false.
     */
    private boolean isSmallSectionLayout() {
        // first check for a property with the same name
        if (getPresentation() != null && getPresentation().getProperties() != null && getPresentation().getProperties().get("small") != null) //$NON-NLS-1$
            return "true".equals((String) getPresentation().getProperties().get("small")); //$NON-NLS-1$ //$NON-NLS-2$

        // otherwise, if this is inside of a section, check the section
        EditorPresentation presentation = (EditorPresentation)getSite().getAdapter(EditorPresentation.class);
        // A null section id means the part does not sit in a section, so the lookup below is
        // skipped.
        String sectionId = getPresentation() != null ? getPresentation().getParentSectionId() : null;
        
        // check for a section parent
        if (presentation != null && sectionId != null) {
            // The map is keyed by element id. Top-level entries may be tabs, whose own entries are
            // sections, or sections directly; both shapes are searched.
            List<AbstractPresentationDescriptor> elements = (List) presentation.getPresentationsMap().get(presentation.getPresentationId());
            if (elements == null)
                return false;
            for (AbstractPresentationDescriptor element : elements) {
                if (element instanceof TabDescriptor) {
                    List<AbstractPresentationDescriptor> sections = (List) presentation.getPresentationsMap().get(element.getElementId());
                    if (sections == null)
                        continue;
                    for (AbstractPresentationDescriptor section : sections) {
                        if (sectionId.equals(section.getElementId()) && section instanceof SectionDescriptor) {
                            List<AbstractPresentationDescriptor> presentations = (List) presentation.getPresentationsMap().get(sectionId);
                            if (presentations != null) {
                                for (AbstractPresentationDescriptor pres : presentations) {
                                    if (getPresentation().getElementId().equals(pres.getElementId())) {
                                        String slot = ((SectionDescriptor)section).getSlot();
                                        return WorkItemEditorTabs.SMALL_SLOTS.contains(slot);
                                    }
                                }
                            }
                        }
                    }
                } else if (element instanceof SectionDescriptor) {
                    SectionDescriptor section = (SectionDescriptor)element;
                    if (sectionId.equals(section.getElementId())) {
                        List<AbstractPresentationDescriptor> presentations = (List) presentation.getPresentationsMap().get(sectionId);
                        if (presentations != null) {
                            for (AbstractPresentationDescriptor pres : presentations) {
                                if (getPresentation().getElementId().equals(pres.getElementId())) {
                                    String slot = section.getSlot();
                                    return WorkItemEditorTabs.SMALL_SLOTS.contains(slot);
                                }
                            }
                        }
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }
    
    /**
     * Remove-all-when-shown makes the listener rebuild the menu each time it opens, so Remove
     * appears only while something is selected. The "additions" separator gives contributions a
     * place to attach. The menu is registered under the site's id for this part plus
     * ".processAreaList." and the attribute id.
     */
    private void registerContextMenu(Control control, ISelectionProvider selectionProvider) {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        
        IAction removeAction = new Action(Messages.GenericListAttributePart_REMOVE) {
            public void run() {
                removeItem();
            }
        };

        IAction addAction = new Action(Messages.GenericListAttributePart_ADD) {

            public void run() {
                addItem();
            }

        };

        menuMgr.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager manager) {
                manager.add(addAction);
                if (!fViewer.getSelection().isEmpty()) {
                    manager.add(removeAction);
                }
                manager.add(new Separator("additions")); //$NON-NLS-1$
            }

        });

        getSite().registerContextMenu(
        		getSite().getId(this) + ".processAreaList." + getAttribute().getIdentifier(), menuMgr, selectionProvider); //$NON-NLS-1$

        Menu menu = menuMgr.createContextMenu(control);
        control.setMenu(menu);
    }
    
	/**
	 * Appends only String values that are not already in the list. Because contains checks the
	 * list as it grows, repeated picks are added once. For example, current [a] and picked [a, b,
	 * b] give [a, b]. setValue is called only if something was added, and a null result from the
	 * dialog leaves everything unchanged.
	 */
	protected void addItem() {
        IWorkItem workItem = fWorkingCopy.getWorkItem();
        List<String> values = (List<String>) workItem.getValue(getAttribute());
        ValueSetPickerDialog dialog = new ValueSetPickerDialog(getShell(), getAttribute().getProjectArea(), fWorkingCopy, getAttribute().getIdentifier(), getAttribute().getDisplayName(), true);

        Object[] newValues = dialog.getValues();
        if (newValues == null)
        	return;
        
        boolean dirty = false;
        for (Object value : newValues) {
            if (value instanceof String &&  !values.contains(value)) {
                values.add((String) value);
                dirty = true;
            }
        }
        if (dirty) {
            workItem.setValue(getAttribute(), values);
        }
    }
	
	/**
	 * removeAll drops every occurrence of each selected value. The value is written back only if
	 * the list shrank; for example, [a, b, c] with b selected goes from size 3 to 2 and is saved.
	 */
	@SuppressWarnings("unchecked")
	protected void removeItem() {
        StructuredSelection selection = (StructuredSelection) fViewer.getSelection();
        if (selection.isEmpty())
        	return;

        IWorkItem workItem = fWorkingCopy.getWorkItem();
        List<String> values = (List<String>) workItem.getValue(getAttribute());
        int size = values.size();
        values.removeAll(selection.toList());
        if (values.size() < size)
        	workItem.setValue(getAttribute(), values);
    }
    
    /**
     * Allows for a site that is not yet set and a site that offers no handler manager; in both
     * cases there is nothing to unregister.
     */
    private void removeListener() {
    	ITeamFormPartSite site= getSite();
    	if (site == null)
    		return;
    	PresentationHandlerManager mgr = (PresentationHandlerManager) site.getAdapter(PresentationHandlerManager.class);
    	if (mgr != null)
    		mgr.removePresentationUpdater(fPresentationUpdater);
    }
	
	/**
	 * Empty by default. Subclasses that return true from hasNewButton put their creation logic
	 * here.
	 */
	protected void newItem() {
	}

	/**
	 * Skipped before createContent and after the table is disposed.
	 */
	public void setFocus() {
		if(fViewer != null && !fViewer.getTable().isDisposed()) {
			fViewer.getTable().setFocus();
		}
	}

	/**
	 * Only a resolved WorkItemEditorInput, with an attribute that resolves, binds the part. Any
	 * other input clears fWorkingCopy and leaves the updater unregistered, while the viewer keeps
	 * its previous input.
	 */
	public void setInput(Object input) {
		removeListener();
	     if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved() && getAttribute() != null) {
	    	 WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput)input;
	    	 fWorkingCopy = workItemEditorInput.getWorkingCopy();
	        addListener();
            if (fAttributeName != null && !fAttributeName.isDisposed()) {
                // Fills the label from the ATTRNAME_COLON pattern, with the attribute description
                // as its tooltip.
                fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel(), new Object[0]));
                fAttributeName.setTooltip(getDescription());
                fAttributeName.layout();
            }
            // The viewer's input is the working copy itself, which ItemViewerContentProvider
            // unpacks into the list's elements.
            fViewer.setInput(fWorkingCopy);
	     } else
	    	 fWorkingCopy = null;
	}
	
    protected void setupDragAndDropSupport(TableViewer viewer) {
    }

    protected void setupOpenLister(TableViewer viewer) {
        // no open behaviour for this
    }

    protected void setupToolTipSupport(TableViewer viewer) {
        // no tool tips for this
    }

    public boolean stretchVertically() {
    	return true;
    }
    
    /**
     * Each control is checked for null and disposal separately. Remove is enabled only when the
     * part is writable and the table has a selection, or when there is no viewer.
     */
    protected void doUpdateReadOnly(boolean isReadOnly) {
    	if (fViewer != null && !fViewer.getControl().isDisposed())
        	fViewer.getControl().setEnabled(!isReadOnly);
    	if (fAddButton != null && !fAddButton.isDisposed())
    		fAddButton.setEnabled(!isReadOnly);
    	if (fNewButton != null && !fNewButton.isDisposed())
    		fNewButton.setEnabled(!isReadOnly);
    	if (fRemoveButton != null && !fRemoveButton.isDisposed())
    		fRemoveButton.setEnabled(!isReadOnly && (fViewer == null || !fViewer.getSelection().isEmpty()));
    }
    
    /**
     * Compares the old and new lists instead of refreshing the whole table. Values missing from
     * the new list are removed, and values missing from the old list are added. For example, old
     * [a, b] and new [b, c] remove a and add c, and the sorter places c. A change in order alone
     * changes nothing in the table.
     */
    @SuppressWarnings("unchecked")
	protected void updateAttributeChange(WorkItemChangeEvent event) {
		ChangeDetails changes = (ChangeDetails) event.getAttributeChangeDetails(getAttribute().getIdentifier(), ChangeDetails.class);
		if (changes != null) {
			List old = (List) changes.getOldValue();
			List news = (List) changes.getNewValue();
			for (Object oldItem : old) {
				if (!news.contains(oldItem))
					fViewer.remove(oldItem);
			}
			for (Object newItem : news) {
				if (!old.contains(newItem))
					fViewer.add(newItem);
			}
		}
    }
    
    /**
     * Passes the handler manager's callbacks on to this part: attribute changes, read-only,
     * required and visibility.
     */
    private class PresentationUpdater extends AbstractPresentationUpdater {

		public void attributeChanged(WorkItemChangeEvent event) {
			updateAttributeChange(event);
		}
    	
    	public void setReadOnly(boolean readOnly) {
    		updateReadOnly(readOnly);
    	}
    	
		public void setRequired(boolean required) {
			if (fAttributeName != null && !fAttributeName.isDisposed())
				fAttributeName.setRequired(required);
		}
		
		/**
		 * Hides or shows the label and the content composite, which holds both the table and the
		 * buttons. It then lays out the form again, but only for the controls it actually changed.
		 */
		public void setVisible(boolean visible) {
			List<Control> changedControls = new ArrayList<Control>();
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
				changedControls.add(fAttributeName.getLayoutControl());
			}
            if(fViewer != null && !fViewer.getTable().isDisposed()) {
	            TeamFormUtil.setVisible(fViewer.getControl().getParent(), visible);
	            changedControls.add(fViewer.getControl().getParent());
            }
            Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}
    }

    /**
     * Accepts only a WorkItemWorkingCopy as input and returns null for anything else.
     */
    private class ItemViewerContentProvider implements IStructuredContentProvider {
		public void dispose() {
		}

		public Object[] getElements(Object inputElement) {
			Object[] elements = null;
			if(inputElement instanceof WorkItemWorkingCopy){
				WorkItemWorkingCopy workingCopy = (WorkItemWorkingCopy) inputElement;
				WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) workingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
				ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
				// Reads the value by attribute identifier from the resolved work item of the UI
				// working copy. Null entries are then stripped, so the table never shows an empty
				// row.
				List<?> newElements = (List<?>) workItem.getValue(getAttribute().getIdentifier());				
				newElements = CollectionUtils.removeNulls(newElements);
				elements = newElements.toArray();
			}
			
			return elements;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}   	
    }

}
