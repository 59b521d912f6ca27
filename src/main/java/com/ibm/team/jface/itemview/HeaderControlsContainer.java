/*
 * Builds the header strip of an item view inside the header container of an ItemViewControl. On
 * the left it shows an image, a title and a status line; on the right a toolbar switches between
 * excerpt and full-content display and shows or hides the side bar. Each toolbar change is
 * reported back to the owning ItemViewControl through its notify methods. Callers must use
 * setTitle, setStatusLabel, setShowFullContents and setSideBarVisible before create(FormToolkit),
 * because create reads those fields only once when it builds the widgets. Passing a toolkit gives
 * a forms look; passing null paints a gradient background instead.
 */
package com.ibm.team.jface.itemview;

import com.ibm.team.jface.GradientUtilities;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.internal.ImagePool;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class HeaderControlsContainer extends Composite {

    /**
     * Owner of this header: it supplies the parent composite and receives the collapse, expand and
     * side-bar notifications.
     */
    private ItemViewControl fItemViewControl;
    
    private Composite fControlsContainer; 

    /**
     * Created with this composite as its owner, so images obtained through it are released when
     * this composite is disposed.
     */
    private ResourceManager fResourceManager;
    
    /**
     * Read only by create(); calling the setters afterwards does not update labels that already
     * exist.
     */
    private String fTitle, fStatusLabel;
    
    /**
     * Initial selection state of the toolbar items, read once by create().
     */
    private boolean fShowFullContents, fSideBarVisible;
    
    public HeaderControlsContainer(ItemViewControl itemViewControl, int style) {
        // The parent is taken from the ItemViewControl, so its header container must already exist
        // when this constructor runs.
        super(itemViewControl.getHeaderContainer(), style);
        fItemViewControl = itemViewControl;
        fResourceManager = new LocalResourceManager(JFaceResources.getResources(), this);
    }
    
    public void create(FormToolkit toolkit) {
        // A non-null toolkit selects the embedded forms style, and null selects the stand-alone
        // gradient style; the same flag later picks how the toggle composite is created.
        final boolean isEmbedded = toolkit!=null;
        
        // Two columns with no margins: the title section takes column one and grabs extra width,
        // and the controls section sits in column two.
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false));

        if (isEmbedded) {
            toolkit.paintBordersFor(this);
            toolkit.adapt(this);
        } else {
            // In the stand-alone style the background is a vertical gradient from white to a
            // themed color, with an outline line along the bottom.
            GradientUtilities.setVerticalGradientWithBottomLine(this, 
                    getDisplay().getSystemColor(SWT.COLOR_WHITE),
                    JazzResources.getColor("com.ibm.team.jface.itemview.GradientColor"),
                    JazzResources.getColor("com.ibm.team.jface.itemview.OutlineColor"));
        }
        
        //section containing the main title, the image and status label
        Composite titleContainer = new Composite(this,SWT.NONE);
        titleContainer.setLayout(new GridLayout(2,false));
        titleContainer.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false));
            
            // The image spans two rows of the two-column title grid, so the title lands in row one
            // and the status label in row two of the second column.
            Label imgLabel = new Label(titleContainer, SWT.NONE);
            imgLabel.setImage(JazzResources.getImageWithDefault(fResourceManager,ImagePool.NEWS));
            imgLabel.setLayoutData(new GridData(SWT.BEGINNING,SWT.BEGINNING,false,false));
            ((GridData)imgLabel.getLayoutData()).verticalSpan = 2;
        
            // createTitle applies the title color and header font; its text is replaced by fTitle
            // on the next line, and SWT rejects a null text, so setTitle needs a non-null value
            // before create().
            Label titleLabel = createTitle(titleContainer, "Foo", SWT.NONE); //$NON-NLS-1$
            titleLabel.setText(fTitle);
              
            //status label
            Label statusLabel = new Label(titleContainer, SWT.NONE);
            // Like the title, SWT does not accept a null text here, so setStatusLabel must have
            // been called with a non-null value.
            statusLabel.setText(fStatusLabel);

        //section with the controls, such as the toggle toolbar
        GridLayout controlsLayout = new GridLayout(1,false);
        controlsLayout.marginWidth = 0;
        controlsLayout.marginHeight = 0;
        fControlsContainer = new Composite(this,SWT.NONE);
        fControlsContainer.setLayout(controlsLayout);
        // Aligned to the end on both axes and grabbing vertical space, so the controls stay at the
        // bottom right of the header.
        fControlsContainer.setLayoutData(new GridData(SWT.END,SWT.END,false,true));
            Composite toggleComposite = null;
            if (isEmbedded) {
                toggleComposite = toolkit.createComposite(fControlsContainer, SWT.NONE);
            } else { 
                toggleComposite = new Composite(fControlsContainer, SWT.NONE); 
            }
            toggleComposite.setLayout(new GridLayout(1,false));
            toggleComposite.setLayoutData(new GridData(SWT.END,SWT.CENTER,true,true));
                final ToolBar toggleBar = new ToolBar(toggleComposite, SWT.RIGHT| SWT.FLAT);
                toggleBar.setLayoutData(new GridData(SWT.END,SWT.CENTER,false,true));
                
                // Adjacent SWT radio tool items form one exclusive group. Selecting one item also
                // fires a selection event on the item that was cleared, so each listener checks
                // getSelection and notifies only for the newly selected item.
                final ToolItem collapseAll = new ToolItem(toggleBar,SWT.RADIO);
                collapseAll.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.COLLAPSE_ITEMS));
                collapseAll.setToolTipText(Messages.HeaderControlsContainer_EXCERTPS);
                collapseAll.setSelection(!fShowFullContents);
                collapseAll.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        if (collapseAll.getSelection()) {
                            fItemViewControl.notifyCollapsedAll();
                        }
                    }
                });
                final ToolItem expandAll = new ToolItem(toggleBar,SWT.RADIO);
                expandAll.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.EXPAND_ITEMS));
                expandAll.setToolTipText(Messages.HeaderControlsContainer_FULL_CONTENT);
                expandAll.setSelection(fShowFullContents);
                expandAll.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        if (expandAll.getSelection()) {
                            fItemViewControl.notifyExpandedAll();
                        }
                    }
                });
                // The separator ends the radio group, so the side-bar check item toggles on its
                // own and is not exclusive with the two radio items.
                new ToolItem(toggleBar,SWT.SEPARATOR);
                final ToolItem toggleSideBar = new ToolItem(toggleBar,SWT.CHECK);
                toggleSideBar.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.TOGGLE_SIDEBAR));
                toggleSideBar.setToolTipText(Messages.HeaderControlsContainer_SHOW_SIDEBAR);
                toggleSideBar.setSelection(fSideBarVisible);
                toggleSideBar.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // Passes the item's new checked state, so listeners receive true when the
                        // side bar should be visible.
                        fItemViewControl.notifySideBarToggled(toggleSideBar.getSelection());
                    }
                });
            // Sizes the toolbar to fit its three items and the separator.
            toggleBar.pack();
    }
    
    /**
     * Creates a label in the given parent and style, and gives it the themed title color and the
     * JFace header font.
     */
    private Label createTitle(Composite parent, String text, int style) {
        Label l;
        l = new Label(parent,style);
        l.setText(text);
        l.setForeground(JazzResources.getColor("com.ibm.team.jface.itemview.TitleColor"));
        l.setFont(JFaceResources.getHeaderFont());
        return l;
    }

    public void setStatusLabel(String statusLabel) {
        fStatusLabel = statusLabel;
    }

    public void setTitle(String title) {
        fTitle = title;
    }
    
    void setShowFullContents(boolean showFullContents) {
        this.fShowFullContents = showFullContents;
    }

    void setSideBarVisible(boolean visible) {
        this.fSideBarVisible = visible;
    }
    
}
