package com.ibm.team.filesystem.ui.editor;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.StandardControlLabelProvider;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.jface.viewerutilities.SelectionProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * FormToolkit that is adapted for use in the FileSystem editors.  
 * Includes custom widget factory methods and ability to use
 * custom styling for forms widgets.
 */
public class FileSystemEditorToolkit extends FormToolkit {

	/**
	 * Constructs a toolkit using the given colors.
	 * @param colors
	 */
	public FileSystemEditorToolkit(FormColors colors) {
		super(colors);
		// Set the background of hyperlinks to transparent (none)
		getHyperlinkGroup().setBackground(null);
	}
	
	/**
	 * Creates a label in the given parent that is painted with the label
	 * color defined for the workitem editor.
	 * @param parent
	 * @param text
	 * @param style
	 * @return configured label.
	 */
	@Override
	public Label createLabel(Composite parent, String text, int style) {
		Label label = super.createLabel(parent, text, style);
		
		// The color is looked up by key in this toolkit's FormColors. If that key was never
		// registered, getColor returns null and the label keeps the foreground set by
		// super.createLabel.
		Color labelForeground = getColors().getColor("com.ibm.team.workitem.ide.ui.internal.editor.LABEL_FOREGROUND");
		if (labelForeground != null)
			label.setForeground(labelForeground);
		
		return label;
	}
	
	/**
	 * Creates a Label that uses the standard Eclipse Forms Title Label color and font.
	 * @param parent
	 * @param text text of the label
	 * @param style (SWT styles supported by {@link Label}
	 * @return configured Label
	 */
	public Label createTitle(Composite parent, String text, int style) {
		// This calls super.createLabel rather than the override, so the workitem label color
		// lookup is skipped and the title color sets the foreground.
		Label label = super.createLabel(parent, text, style);
		label.setForeground(getColors().getColor(FormColors.TITLE));
		label.setFont(JFaceResources.getHeaderFont());
		return label;	
	}
	
	/**
	 * Combos adapted by this toolkit show up to 15 items in their drop-down before it scrolls.
	 */
	private static final int MAX_VISIBLE_ITEMS_PER_COMBO = 15;
	private Font fFont;
	
	@Override
    public void adapt(Control control, boolean track, boolean style) {
        // The base adapt runs first, so its colors and tracking are in place before the font, item
        // count and composite background are changed here. With no font set, the control keeps its
        // current font.
        super.adapt(control, track, style);
        if (fFont != null) {
            control.setFont(fFont);
        }
		if (control instanceof Combo) {
			((Combo)control).setVisibleItemCount(MAX_VISIBLE_ITEMS_PER_COMBO);
		}
        // Only StyledText and CCombo composites get their background cleared. Other composites
        // stay as the base adapt left them.
        if (control instanceof Composite) {
        	adaptComposite((Composite) control);
        }
    }
    
	/**
	 * Adapt will set the background of the text/combo to transparent (null)
	 */
    public void adapt(Composite composite) {
    	// This overload applies the same background clearing as the three-argument adapt, for
    	// composites adapted through it.
    	super.adapt(composite);
    	adaptComposite(composite);
    }
    
    private void adaptComposite(Composite composite) {
    	// setBackground(null) drops the explicit background the base adapt gave these controls, so
    	// they return to their default background.
    	if (composite instanceof StyledText) {
        	composite.setBackground(null);
        } else if (composite instanceof CCombo) {
        	composite.setBackground(null);
        }
    }
	
	@Override
	public Text createText(Composite parent, String value, int style) {
        Text text = super.createText(parent, value, style);
        if(fFont != null) {
            text.setFont(fFont);
        }
        return text;
	}
	
	/**
	 * Creates a read-only text control with the toolkit background color
	 * and no border.
	 * @param parent
	 * @param value
	 * @param style
	 * @return
	 */
	public Text createReadOnlyText(Composite parent, String value, int style) {
		// READ_ONLY is OR-ed into the caller's style, so no style value makes this text editable.
		// The drawBorder key set to FALSE makes the toolkit's border painter skip this control.
		Text text = createText(parent, value, style | SWT.READ_ONLY);
		text.setBackground(getColors().getBackground());
		text.setData("FormWidgetFactory.drawBorder", Boolean.FALSE); //$NON-NLS-1$
		return text;
	}
	
	/**
	 * A 'border' that provides a small margin around the control placed
	 * inside the composite.  The parent is a plain composite.
	 * @param parent
	 * @return the border, control to be placed in the borde is the 
	 * first child of the composite with a fill layout
	 */
	public Composite createBorder(Composite parent) {
		// The FillLayout margins leave 2 pixels above and below the single child and 1 pixel on
		// each side. The composite itself is excluded from border painting, while paintBordersFor
		// draws borders around its children.
		Composite textParent = createComposite(parent, SWT.NONE);
		textParent.setLayout(new FillLayout());
		textParent.setData("FormWidgetFactory.drawBorder", Boolean.FALSE); //$NON-NLS-1$
		((FillLayout) textParent.getLayout()).marginHeight = 2;
		((FillLayout) textParent.getLayout()).marginWidth = 1;
		paintBordersFor(textParent);
		return textParent;
	}
	
	/**
	 * Creates a custom image hyperlink based on the orientation specified
	 * @param parent
	 * @param defaultStyle
	 * @return
	 */
	public ImageHyperlink createCustomImageHyperlink(Composite parent,
			int defaultStyle) {
        // The toolkit orientation bits are OR-ed into the given style. adapt with track and style
        // then applies colors, the custom font and hyperlink tracking.
        ImageHyperlink h = new ImageHyperlink(parent, defaultStyle | getOrientation());
        adapt(h, true, true);
        return h;
	}

	/**
	 * Creates a custom hyperlink based on the orientation specified
	 * @param c
	 * @param defaultText
	 * @param defaultStyle
	 * @return
	 */
	public Hyperlink createCustomHyperlink(Composite c, String defaultText,
			int defaultStyle) {
        Hyperlink h = new Hyperlink(c, defaultStyle | getOrientation());
        // A null text leaves the hyperlink without text; null is never passed to setText.
        if (defaultText != null)
        	h.setText(defaultText);
        adapt(h, true, true);
        return h;
	}
	
	/**
	 * sets the font applied to adapted controls and created text controls
	 * @param font
	 */
	public void setFont(Font font) {
	    fFont = font;
	}

	public Font getFont() {
		return fFont;
	}
		
	/**
	 * This wires an image hyperlink to a label provider. Clicking opens the element's link in a
	 * job, hovering shows the element's tooltip, and when a site is given, a registered context
	 * menu acts on the element. All three read the element from the returned provider, so they
	 * follow whatever element it holds at that moment.
	 */
	private static StandardControlLabelProvider createControl(final ImageHyperlink hyperlink, final IWorkbenchPartSite site, final String menuId) {
		final StandardControlLabelProvider hyperlinkLabelProvider = new StandardControlLabelProvider(hyperlink);
		hyperlinkLabelProvider.setForegroundAware(true);
		hyperlinkLabelProvider.setTextAware(true);
		hyperlinkLabelProvider.setImageAware(true);
		
		hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// Resolving and opening the link run in a Job, which keeps those calls off the UI
				// thread.
				final Job job = new Job(Messages.FileSystemEditorToolkit_0) {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						// The 200 work units are split evenly: 100 to create the URI reference and
						// 100 to open it. A missing element or reference ends with CANCEL_STATUS,
						// so no error is reported.
						SubMonitor childMonitor = SubMonitor.convert(monitor, 200);
						try{
							Object element = hyperlinkLabelProvider.getElement();
							if (element == null)
								return Status.CANCEL_STATUS;
							URIReference uriRef =Hyperlinks.create(element, childMonitor.newChild(100));

							if (uriRef == null)
								return Status.CANCEL_STATUS;

							Hyperlinks.open(uriRef.getURI(), null, childMonitor.newChild(100));
							return Status.OK_STATUS;
						}
						finally{
							// This runs on every exit path, including both early cancels and any
							// thrown exception.
							childMonitor.done();
						}
					}
				};
				job.schedule();
			}
		});
		new TooltipSupport(hyperlink,true,false) {
			@Override
			protected Object mapElement(int x, int y) {
				return hyperlinkLabelProvider.getElement();
			}
		};
	    // With a null site, no selection provider or context menu is created. The hyperlink still
	    // opens links and shows tooltips.
	    if (site != null) {
	        final ISelectionProvider selProvider = new SelectionProvider(){
	            @Override
	            public ISelection getSelection() {
	                Object data = hyperlinkLabelProvider.getElement();
	                // When no element is set, this returns an empty selection, never null.
	                return data == null ? StructuredSelection.EMPTY : new StructuredSelection(data);
	            }
	        };
			final MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
			// The menu is emptied before each show and rebuilt with the standard groups.
			// Contributions registered under menuId are then added again for the current
			// selection.
			menuMgr.setRemoveAllWhenShown(true);
			menuMgr.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					ContextMenuHelper.buildStandardContextMenuGroups(manager);
					ContextMenuHelper.addNewSubmenu(manager, false);
				}
			});
			site.registerContextMenu(menuId, menuMgr, selProvider);
			Menu menu = menuMgr.createContextMenu(hyperlink);
	        hyperlink.setMenu(menu);
	    }
		return hyperlinkLabelProvider;
	}
	
	/**
	 * Get a Hyperlink control that displays decorations for the element in the control.
	 * 
	 * @param site - the workbench part site the hyperlink control will be placed in.
	 *            Can be a view site, an editor site, a dialog part site or a page site.
	 *            This parameter may be null, in which case no context menu will be available
	 *            for the hyperlink.
	 * @param menuId - the menu ID that is used to register the hyperlink menu.
	 */	
	public static StandardControlLabelProvider createDecoratedImageHyperlink(
			Composite parent, FormToolkit toolkit, final IWorkbenchPartSite site, final String menuId) {
		// The hyperlink comes from the passed toolkit, so this class's adapt override and font
		// apply only if that toolkit is a FileSystemEditorToolkit.
		ImageHyperlink hyperlink = toolkit.createImageHyperlink(parent, SWT.NONE);
		return createControl(hyperlink, site, menuId);
	}
	    
    /**
     * Get a Hyperlink control that displays decorations for the element in the control.
     * 
     * @param site - the workbench part site the hyperlink control will be placed in.
     *            Can be a view site, an editor site, a dialog part site or a page site.
     *            This parameter may be null, in which case no context menu will be available
     *            for the hyperlink.
     * @param menuId - the menu ID that is used to register the hyperlink menu.
     */    
    public StandardControlLabelProvider createDecoratedImageHyperlink(
            Composite parent, IWorkbenchPartSite site, String menuId) {
        // The hyperlink is created by this toolkit, so the overridden adapt and the custom font
        // apply to it.
        ImageHyperlink hyperlink = createImageHyperlink(parent, SWT.NONE);
        return createControl(hyperlink, site, menuId); 
    }
}
