/*
 * Shows one element as a hyperlink, optionally with an image to its left, inside a composite that
 * createControl sizes with team form layout data. The element lives in a
 * StandardControlLabelProvider, whose label provider renders the link text and also supplies the
 * image for the separate label. Activating the link schedules a job that builds a URI reference
 * for the current element and opens it. The same element backs the tooltip, the context menu's
 * selection and this object's own getSelection, while setSelection and setValue replace it.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.jface.viewerutilities.SelectionProvider;
import com.ibm.team.ui.editor.ITeamFormData;
import com.ibm.team.ui.editor.TeamFormLayouts;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.HyperlinkGroup;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.internal.Workbench;

/**
 * Shows a single element as a hyperlink that opens the element when activated.
 */
public class DecoratedHyperlink extends DecoratedControl implements ISelectionProvider {
    
    private static final int DEFAULT_OPTION = NO_OPTION;

	private StandardControlLabelProvider fHyperlink;
    private Label fImageLabel;
    private StandardLabelProvider fLabelProvider;

	public DecoratedHyperlink(Composite parent, int style) {
        this(parent, style, DEFAULT_OPTION);
	}
    
    public DecoratedHyperlink(Composite parent, int style, int options) {
        super(parent, style, options);
    }

	public Object getValue() {
		return fHyperlink.getElement();
	}

	public void setValue(Object value) {
		// A null value clears the element and then sets a placeholder text, so an empty link still
		// shows something.
		if (value == null) {
			fHyperlink.setElement(null);
            ((Hyperlink) fHyperlink.getControl()).setText(Messages2.DecoratedHyperlink_NONE);
		} else {
			fHyperlink.setElement(value);
		}
		// The image label exists only with IMAGE_OPTION; a null value clears its image.
		if (fImageLabel != null) {
            fImageLabel.setImage(getImage(value));
        }

	}
	
    private Image getImage(Object element) {
        return  fLabelProvider != null && element != null  ? fLabelProvider.getImage(element) : null;
    }

	/**
	 * True exactly when an element is held.
	 */
	protected boolean isSet() {
		if (fHyperlink.getElement() != null)
			return true;
		return false;
	}

	public StandardControlLabelProvider getHyperlink() {
		return fHyperlink;
	}

	public Control getImageControl() {
		return fImageLabel;
	}

	/**
	 * Decorations attach to the hyperlink widget itself, not to the surrounding composite.
	 */
	protected Control getDecoratedControl() {
		return fHyperlink.getControl();
	}

	protected Control createControl(Composite parent, int style) {
	    boolean hasImage = (getOptions() & IMAGE_OPTION) != 0;
        boolean hasDecoration = (getOptions() & NO_DECORATION_OPTION) == 0;

        Composite composite;
        // Picks one of three layouts: with an image, two columns whose gap is the decoration width
        // (0 without decoration); without an image and without decoration, a bare single column;
        // otherwise a single column with a 7-pixel left margin for the decoration.
        if (hasImage) {
            composite = new Composite(parent, SWT.NULL);
            GridLayout layout = new GridLayout(2, false);
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            if (!hasDecoration) {
                layout.horizontalSpacing = 0;
            } else {
                layout.horizontalSpacing = DECORATION_WIDTH; 
            }
            composite.setLayout(layout);

            fImageLabel = new Label(composite, SWT.NULL);
            GridData data = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
            data.widthHint = IMAGE_WIDTH;
            data.heightHint = IMAGE_WIDTH;
            fImageLabel.setLayoutData(data);
        } else if (!hasDecoration) {
            composite = new Composite(parent, SWT.NULL);
            GridLayout layout = new GridLayout(1, false);
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            composite.setLayout(layout);
        } else {
            composite = new Composite(parent, SWT.NULL);
            GridLayout layout = new GridLayout(1, false);
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            layout.marginLeft = DECORATION_WIDTH;
            composite.setLayout(layout);
        }

        final Hyperlink hyperlink = new Hyperlink(composite, style);
        hyperlink.setText(""); //$NON-NLS-1$

        // Uses Display.getCurrent, so this must run on the UI thread.
        new HyperlinkGroup(Display.getCurrent()).add(hyperlink);

        fHyperlink = new StandardControlLabelProvider(hyperlink);
        // This label provider also supplies the image shown in fImageLabel.
        fLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
        fHyperlink.setLabelProvider(fLabelProvider);
        
        fHyperlink.setForegroundAware(true);
        fHyperlink.setTextAware(true);

        hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                // Ignores clicks while no element is set.
                if (fHyperlink.getElement() == null) {
                    return;
                }

                Job job = new FoundationJob(Messages2.DecoratedHyperlink_OPEN_LINIK) {
                    protected IStatus runProtected(IProgressMonitor monitor) {
                        // Reads the element again inside the job because the job runs later and
                        // the value may have been cleared meanwhile; CANCEL is returned when it is
                        // gone or no hyperlink can be built for it.
                        Object element = fHyperlink.getElement();
                        if (element == null) {
                            return Status.CANCEL_STATUS;
                        }
                        URIReference workItemIdLink = Hyperlinks.createHyperlink(element);
                        if (workItemIdLink == null) {
                            return Status.CANCEL_STATUS;
                        }
                        Hyperlinks.openHyperlink(workItemIdLink.getURI(), null, hyperlink.getText());
                        return Status.OK_STATUS;
                    }
                };
                // Marks the job as started by the user before scheduling it.
                job.setUser(true);
                job.schedule();
            }
        });

        // Every position over the link maps to the current element, so the tooltip always
        // describes it.
        new TooltipSupport(hyperlink, true, false) {
            protected Object mapElement(int x, int y) {
                return fHyperlink.getElement();
            }
        };
        // Reflects the element at the moment of asking, so menu contributions see the current
        // value rather than the one at creation.
        ISelectionProvider selectionProvider = new SelectionProvider() {
            @Override
            public ISelection getSelection() {
                Object data = fHyperlink.getElement();
                return (data == null) ? StructuredSelection.EMPTY : new StructuredSelection(data);
            }
        };
        MenuManager headerMenuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // The menu is emptied and rebuilt with the standard groups and the New submenu each time
        // it opens.
        headerMenuMgr.setRemoveAllWhenShown(true);
        headerMenuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                ContextMenuHelper.buildStandardContextMenuGroups(manager);
                ContextMenuHelper.addNewSubmenu(manager, false);
            }
        });

        // Contributions are registered only when an active page and editor with a site exist;
        // otherwise the menu still appears with just the groups added above.
        IWorkbenchPage page = Workbench.getInstance().getActiveWorkbenchWindow().getActivePage();
        if (page != null) {
            IEditorPart activeEditor = page.getActiveEditor();
            if (activeEditor != null) {
                IEditorSite editorSite = activeEditor.getEditorSite();
                if (editorSite != null) {
                    editorSite.registerContextMenu(headerMenuMgr, selectionProvider );
                }
            }
        }

        Menu menu = headerMenuMgr.createContextMenu(hyperlink);
        hyperlink.setMenu(menu);

        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.horizontalIndent = 3;
        fHyperlink.getControl().setLayoutData(data);

        // Form offset is 3 plus 16 with an image plus 7 with decoration, for example 26 with both
        // and 3 with neither.
        int horizontalIndent = 3;
        if (hasImage) {
            horizontalIndent += IMAGE_WIDTH;
        }
        if (hasDecoration) {
            horizontalIndent += DECORATION_WIDTH;
        }
        
        ITeamFormData layoutData = ITeamFormData.HYPERLINK;
        layoutData = layoutData.addOffset(horizontalIndent, 0);
        TeamFormLayouts.setLayoutData(composite, layoutData);
        return composite;
	}

    public ISelection getSelection() {
        Object val = getValue();
        return (val == null) ? StructuredSelection.EMPTY : new StructuredSelection(val);
    }

    /**
     * Accepts only structured selections of at most one element; an empty selection gives a null
     * first element, so setValue shows the placeholder.
     */
    public void setSelection(ISelection selection) {
        Assert.isTrue(selection instanceof IStructuredSelection);
        IStructuredSelection iselection = (IStructuredSelection) selection;
        Assert.isTrue(iselection.size() <= 1);
        Object obj = ((IStructuredSelection) selection).getFirstElement();
        setValue(obj);
    }
}
