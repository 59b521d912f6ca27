/*
 * Adds a hidden filter text row beneath a parent composite and opens it when a printable key is
 * pressed in another control, seeding the box with that character. The row stays collapsed to a
 * zero-size grid cell until showQuickFilterArea gives it normal layout data and relays out the
 * parent; hideQuickFilterArea clears the text and collapses it again. Callers listen for the typed
 * text through the forwarded modify listeners and can hook Enter with setRunOnEnter; Escape or the
 * close button hides the row. The icons come from a local resource manager, so dispose must be
 * called when the filter is no longer needed.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class QuickFilter {

    /**
     * Starts hidden with a 0x0 GridData hint, so it takes no space until it is shown.
     */
    private Composite fQuickFilterArea;
    private Text fQuickFilterInput;
    private ResourceManager fResourceManager;
    /**
     * Optional action for Enter; null means Enter does nothing.
     */
    private Runnable fRunOnEnter;

    /**
     * The area is built here, so the input field exists before any modify listener is added.
     */
    public QuickFilter(Composite parent, Control keyControl) {
        fResourceManager = new LocalResourceManager(JFaceResources.getResources());
        createQuickFilterArea(parent);
        keyControl.addKeyListener(new KeyListener() {

            public void keyReleased(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
                // Only characters above space open the filter, so control keys, Tab, Enter and
                // plain modifier presses pass through; doit=false keeps the key control from also
                // acting on that character.
                if (e.character > ' ') {
                    showQuickFilterArea(String.valueOf(e.character));
                    e.doit = false;
                }
            }
            
        });
    }
    
    /**
     * Listeners are attached to the text field itself, so they also fire when show or hide sets
     * the text.
     */
    public void addModifyListener(ModifyListener listener) {
        this.fQuickFilterInput.addModifyListener(listener);
    }
    
    public void removeModifyListener(ModifyListener listener) {
        this.fQuickFilterInput.removeModifyListener(listener);
    }
    
    /**
     * Frees only the icons created through the resource manager; the widgets are disposed with
     * their parent.
     */
    public void dispose() {
        fResourceManager.dispose();
    }

    /**
     * Create the quick filter area. Pressing keys when the key control has focus will start the quick filter.
     * 
     * @param parent
     */
    private void createQuickFilterArea(Composite parent) {
        fQuickFilterArea = new Composite(parent, SWT.NONE);
        fQuickFilterArea.setLayoutData(new GridData(0, 0));
        // Four columns: icon, text field, toolbar, plus one spare; the one-pixel top margin sits
        // the row just below the control above it.
        GridLayoutFactory.swtDefaults().numColumns(4).margins(0, 0).extendedMargins(0, 0, 1, 0)
                .applyTo(fQuickFilterArea);
        Label imageLabel = new Label(fQuickFilterArea, SWT.NONE);
        imageLabel.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.QUICKFILTER_ICON));
        fQuickFilterInput = new Text(fQuickFilterArea, SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
        // Width hint of 40 average characters in the field's font; the height keeps the default.
        int hint = Utils.convertWidthInCharsToPixels(fQuickFilterInput, 40);
        fQuickFilterInput.setLayoutData(new GridData(hint, SWT.DEFAULT));
        fQuickFilterInput.addKeyListener(new KeyListener() {

            public void keyReleased(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.ESC) {
                    hideQuickFilterArea();
                } else if (e.keyCode == SWT.CR) {
                    handleEnter();
                }
            }
        });

        ToolBar toolBar = new ToolBar(fQuickFilterArea, SWT.FLAT);
        toolBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));
        // Only add a clear button if the text field has no native cancel icon
        if ((fQuickFilterInput.getStyle() & SWT.ICON_CANCEL) == 0) {
            ToolItem clearItem = new ToolItem(toolBar, SWT.PUSH);
            clearItem.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.QUICKFILTER_CLEAR_ICON));
            clearItem.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent e) {
                    fQuickFilterInput.setText(""); //$NON-NLS-1$
                }
            });
        }
        ToolItem closeItem = new ToolItem(toolBar, SWT.FLAT);
        closeItem.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.CLOSE_ICON));
        closeItem.setHotImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.CLOSE_ICON_ACTIVE));
        closeItem.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                hideQuickFilterArea();
            }
        });
    }

    /**
     * Called from the field's key listener when Enter is pressed.
     */
    protected void handleEnter() {
        if (fRunOnEnter != null) {
            fRunOnEnter.run();
        }
    }
    
    public void setRunOnEnter( Runnable runnable ) {
    	fRunOnEnter = runnable;
    }

    public void showQuickFilterArea(String defaultContent) {
        fQuickFilterArea.setVisible(true);
        fQuickFilterArea.setFocus();
        // A fresh GridData has no size hint, which lifts the 0x0 collapse; the parent must be laid
        // out again to show the change.
        fQuickFilterArea.setLayoutData(new GridData());
        fQuickFilterArea.getParent().layout();
        fQuickFilterInput.setText(defaultContent);
        // Puts the caret after the seeded character, so further typing appends instead of
        // replacing it.
        fQuickFilterInput.setSelection(defaultContent.length());
    }

    public void hideQuickFilterArea() {
        // Text is cleared first, so modify listeners see the empty filter before the row
        // disappears.
        fQuickFilterInput.setText(""); //$NON-NLS-1$
        fQuickFilterArea.setVisible(false);
        fQuickFilterArea.setLayoutData(new GridData(0, 0));
        fQuickFilterArea.getParent().layout();
    }

    public boolean isVisible() {
        return fQuickFilterArea.isVisible();
    }
}
