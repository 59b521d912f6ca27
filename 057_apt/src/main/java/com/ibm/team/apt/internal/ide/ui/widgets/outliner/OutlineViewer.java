/*
 * Adapts JFace's AbstractTreeViewer to the Outline widget by casting the viewer's generic Control
 * and Item operations to Outline and OutlineItem. The constructor stores the control and then,
 * through hookControl, wires dispose, selection, open, expansion and accessibility listeners. It
 * next installs a label provider whose only role is to decide which property changes need a
 * relabel. While preservingSelection runs, fInChange blocks the plain selection callback, so
 * restoring the selection in code does not look like a user selection. Input changes run with
 * redraw and relayout suspended on the Outline.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.List;

import org.eclipse.jface.util.IOpenEventListener;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;

public abstract class OutlineViewer extends AbstractTreeViewer {
	
	private Outline fOutline;
	/**
	 * True only while preservingSelection is running.
	 */
	private boolean fInChange;
    
    /**
     * Creates a outline viewer on the given outline control.
     *
     * @param tree the outline control
     */
    public OutlineViewer(Outline tree) {
        // Assigned before hookControl because the listeners and getControl read fOutline.
        this.fOutline = tree;
        hookControl(tree);
        // Any later setLabelProvider call replaces this checker and with it the property check.
        setItemUpdateChecker();
    }
    
    /**
     * Hooks listeners to the given control.
     * 
     * @param control the control
     */
    protected void hookControl(Control control) {
        // Sign up for dispose.
        control.addDisposeListener(
            new DisposeListener() {
                public void widgetDisposed(DisposeEvent event) {
                    handleDispose(event);
                }
            });
            
        // The package's OpenStrategy, created on the control, supplies the select, default-select,
        // post-select and open callbacks registered below.
        OpenStrategy handler = new OpenStrategy(control);
        handler.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Plain selection is skipped during preservingSelection. Default selection,
				// post-selection and open events are not filtered.
				if (!fInChange) {
					handleSelect(e);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				handleDoubleSelect(e);
			}
        	
        });
            
        handler.addPostSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		handlePostSelect(e);
        	}
        });

        handler.addOpenListener(new IOpenEventListener() {
        	public void handleOpen(SelectionEvent e) {
        		OutlineViewer.this.handleOpen(e);
        	}
        });

        // Sign up for tree expansions.
        addTreeListener(control,
            new TreeListener() {
                public void treeExpanded(TreeEvent e) {
                    handleTreeExpand(e);
                }
                public void treeCollapsed(TreeEvent e) {
                    handleTreeCollapse(e);
                }
            });
            
        // Screen readers get a name built from the first selected element. For an IViewEntry
        // wrapping a PlanItem, it is the plain text of the item's HTML summary. For a
        // GroupElement, it is the element's label. In every other case e.result is left unchanged.
        control.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                ISelection selection= getSelection();
            	if (selection instanceof IStructuredSelection) {
            		Object selected= ((IStructuredSelection)selection).getFirstElement();
            		if (selected instanceof IViewEntry<?>) {
            			IViewEntry<?> oe= (IViewEntry<?>)selected;
            			Object element= oe.getElement();
            			if (element instanceof PlanItem) {
			                e.result= ((PlanItem)element).getHTMLSummary().getPlainText();
            			} else if (element instanceof GroupElement) {
            				e.result= ((GroupElement)element).getLabel();
            			}
            		}
            	}
            }
        });       
	}
    
	/**
	 * The flag is cleared in finally, so an exception from updateCode cannot leave selection
	 * callbacks muted.
	 */
	protected void preservingSelection(Runnable updateCode) {
	    fInChange = true;
	    try {
	        super.preservingSelection(updateCode);
	    } finally {
	        fInChange = false;
	    }
	}
	
	/**
	 * Drawing and relayout are turned off for the whole input change. They are turned back on in
	 * reverse order in finally, so the Outline recovers even if the change throws.
	 */
	protected void inputChanged(Object input, Object oldInput) {
		fOutline.setRedraw(false);
		fOutline.setRelayout(false);
		try {
			super.inputChanged(input, oldInput);
		} finally {
			fOutline.setRelayout(true);
			fOutline.setRedraw(true);
		}
	}

    /**
     * Create checker to decide if labels need to be updated on property changes
	 */
	protected void setItemUpdateChecker() {
		setLabelProvider(new OutlineItemLabelPropertyChecker());
	}

	/**
     * Returns this tree viewer's tree control.
     *
     * @return the tree control
     */
    public Control getControl() {
        return fOutline;
    }

    /**
     * Returns this outline viewer's outline control.
     *
     * @return the outline control
     */
    public Outline getOutline() {
        return fOutline;
    }

    /**
     * Returns an empty array, never null, for widgets that are neither an Outline nor an
     * OutlineItem.
     */
    protected Item[] getChildren(Widget widget) {
        if (widget instanceof Outline) {
            return ((Outline) widget).getItems();
        }
        if (widget instanceof OutlineItem) {
            return ((OutlineItem) widget).getItems();
        }

        return new Item[0];
    }

    /**
     * The control must be an Outline, as in the getItemCount, getSelection and removeAll overrides
     * below; any other control throws ClassCastException.
     */
    protected void addTreeListener(Control control, TreeListener listener) {
        ((Outline) control).addTreeListener(listener);
    }

    protected boolean getExpanded(Item item) {
        return ((OutlineItem) item).getExpanded();
    }

    protected void setExpanded(Item item, boolean expand) {
        ((OutlineItem) item).setExpanded(expand);
    }

    protected int getItemCount(Control control) {
        return ((Outline) control).getItemCount();
    }

    protected int getItemCount(Item item) {
        return ((OutlineItem) item).getItemCount();
    }

    protected Item[] getItems(Item item) {
        return ((OutlineItem) item).getItems();
    }

    protected Item getParentItem(Item item) {
        return ((OutlineItem) item).getParent();
    }

    protected Item[] getSelection(Control control) {
        return ((Outline) control).getSelection();
    }

    protected void removeAll(Control control) {
        ((Outline) control).removeAll();
    }

    /**
     * A null list is ignored. Otherwise every element must be an OutlineItem, or toArray throws
     * ArrayStoreException.
     */
    protected void setSelection(List items) {
        if (items != null) {
            fOutline.setSelection((OutlineItem[]) items
                    .toArray(new OutlineItem[items.size()]));
        }
	}
	
	protected void showItem(Item item) {
		fOutline.showItem((OutlineItem) item);
	}

	/**
	 * Ends any edit session on the Outline first, then lets the superclass collapse the items.
	 */
	public void collapseAll() {
		fOutline.stopEditSession();
		super.collapseAll();
	}

	/**
	 * Internal implement the label provider check.
	 */
	protected class OutlineItemLabelPropertyChecker extends LabelProvider {

		/**
		 * True if any widget mapped to the element is an OutlineItem that reports the property as
		 * label-relevant. An element with no items yields false, so no label update happens.
		 */
		public boolean isLabelProperty(Object element, String property) {
			Widget[] items = findItems(element);
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof OutlineItem) {
					if (((OutlineItem)items[i]).isLabelProperty(property))
						return true;
				}
			}
			return false;
		}

	}

}
