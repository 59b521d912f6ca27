/*
 * Shows a single input object as a label and exposes it as a selection. The constructor builds a
 * two-column composite holding an image-and-text CLabel and, when a part result is supplied, a
 * Link beside it that reports the current input back to that part result when clicked. Text and
 * image come from a label provider that is re-queried whenever it signals a change. The inner
 * class routes widget, provider and link callbacks back into the label. setInput updates the
 * selection, redraws, then tells registered element-removed listeners that the previous input is
 * gone.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.jface.labelProviders.IElementRemovedListener;
import com.ibm.team.jface.labelProviders.IElementRemovedNotifier;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.labelproviders.LabelProviders;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

/**
 * A label widget that's smart enough to know how to display items from the service
 * layer (using query-specific label providers)
 *
 */
public class SmartLabel<T> {
    private IViewerLabelProvider labelProvider;
    private CLabel labelWidget;
    private Link linkWidget;
    private List elementRemovedListeners = new ArrayList();
    
    private MenuManager popupMenu;
    
    /**
     * One object handles every callback the label registers: disposal of the CLabel,
     * label-provider changes, link clicks, and listener registration for element removals, which
     * goes into elementRemovedListeners, the list that SmartLabel.fireElementRemoved reads.
     */
    private class PrivateInterface implements DisposeListener, IElementRemovedNotifier, ILabelProviderListener, Listener {
        public void widgetDisposed(DisposeEvent e) {
            SmartLabel.this.widgetDisposed();
        }
        
        public void addElementRemovedListener(IElementRemovedListener listener) {
            elementRemovedListeners.add(listener);
        }

        public void fireElementRemoved(Object element) {
        }

        public void removeAllRemoveListeners() {
        }

        public void removeElementRemoveListener(IElementRemovedListener listener) {
            elementRemovedListeners.remove(listener);
        }

        public void labelProviderChanged(LabelProviderChangedEvent event) {
            updateLabel();
        }

        /**
         * Only the link registers this listener, and the link exists only when partResult was
         * given; the check still guards the call.
         */
        public void handleEvent(Event event) {
            if(partResult!=null){
                partResult.setResult(input);
            }
        }
    }
    
    PrivateInterface privateInterface = new PrivateInterface();
    private SingleElementSelectionProvider selectionProvider = new SingleElementSelectionProvider();
    
    private T input;

    private Composite composite;

    private IPartResult<T> partResult;
    
    
    public SmartLabel(Composite parent) {
        this(parent, null);
    }
    
    /**
     * With a null partResult the CLabel alone fills the row; otherwise the CLabel holds the image
     * and the Link holds the text.
     */
    public SmartLabel(Composite parent, IPartResult<T> partResult) {
        
        this.partResult = partResult;
        composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).spacing(0,0).applyTo(composite);
        
        labelWidget = new CLabel(composite, SWT.LEFT);
        labelWidget.addDisposeListener(privateInterface);
        
        if(partResult!=null){
            linkWidget = new Link(composite, SWT.NONE);
            linkWidget.addListener(SWT.Selection, privateInterface);
            // The font height of the link is measured so its row is sized to one line of text; the
            // GC holds a native resource and is disposed right after use.
            GC gc = new GC(linkWidget); 
            FontMetrics fontMetrics = gc.getFontMetrics(); 
            int heightHint = fontMetrics.getHeight();
            gc.dispose();
            // The image label gets a 22 by 22 hint and no extra width, so the link takes the rest
            // of the row.
            GridDataFactory.fillDefaults().grab(false, true).hint(22,22).applyTo(labelWidget);         
            GridDataFactory.fillDefaults().grab(true, true).hint(-1, heightHint).align(SWT.FILL, SWT.CENTER).applyTo(linkWidget);
            
        } else {
            GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).applyTo(labelWidget);
        }
        
        
        
        popupMenu = new MenuManagerWithDefaultAdditions();
        
        // The provider receives privateInterface as its removal notifier, and listening to it
        // makes any provider change call updateLabel.
        labelProvider = LabelProviders.create(privateInterface);
        labelProvider.addListener(privateInterface);
        
        // One context menu is shared by the label and, when present, the link.
        Menu menu = popupMenu.createContextMenu(labelWidget);
        labelWidget.setMenu(menu);
        if (linkWidget != null) {
            linkWidget.setMenu(menu);
        }
    }

    public IElementRemovedNotifier getElementRemovedNotifier() {
        return privateInterface;
    }
    
    protected void fireElementRemoved(Object element) {
        // Listeners are copied to an array first so one can be removed from the list during the
        // loop; a listener that throws a RuntimeException is logged and dropped, and the rest are
        // still called.
        IElementRemovedListener[] listeners = (IElementRemovedListener[]) elementRemovedListeners.toArray(
                new IElementRemovedListener[elementRemovedListeners.size()]);
        for (int i = 0; i < listeners.length; i++) {
            IElementRemovedListener next = listeners[i];
            try {
                next.handleElementRemoved(element);
            } catch (RuntimeException e) {
                StatusUtil.log(this,
                        "An unhandled exception was thrown by an IElementRemovedListener. The listener has been removed.", e);
                elementRemovedListeners.remove(next);
            }
        }
    }
    
    /**
     * The new input is stored and drawn before the old one is reported as removed; a null old
     * input is never reported, but setting the same non-null input again reports it as removed.
     */
    public void setInput(T input) {
        T oldInput = this.input;
        selectionProvider.setSelection(input);
        this.input = input;
        
        updateLabel();
        
        if (oldInput != null) {
            fireElementRemoved(oldInput);
        }
    }

    private void updateLabel() {
        // For a null input the label stays empty with no image, which clears whatever the widgets
        // showed.
        ViewerLabel label = new ViewerLabel("", null);
        if (input != null) {
            labelProvider.updateLabel(label, input);
        }
        
        // Images are compared by identity, so setImage runs only when a different image object
        // comes back.
        if (labelWidget.getImage() != label.getImage()) {
            labelWidget.setImage(label.getImage());            
        }
        String oldText = getText();
        if (!NullUtil.equals(oldText, label.getText())) {
            if(linkWidget!=null){
                // In the link the whole text is wrapped in one anchor, so all of it is clickable.
                linkWidget.setText("<a>" + label.getText() + "</a>");
            }
            else{
                labelWidget.setText(label.getText());
            }
            
        }
    }
    
    /**
     * Runs when the CLabel is disposed, releasing whichever label provider is current at that
     * time.
     */
    protected void widgetDisposed() {
        labelProvider.dispose();
    }

    public Control getControl() {
        return composite;
    }

    /**
     * The old provider is disposed only when a different one is passed in; nothing is redrawn
     * here, so the new provider is first used on the next updateLabel, for example from setInput.
     */
    public void setLabelProvider(IViewerLabelProvider lp) {
        if (lp != labelProvider) {
            labelProvider.dispose();
            labelProvider = lp;
        }
    }

    public ISelectionProvider getSelectionProvider() {
        return selectionProvider;
    }
    
    public IStructuredSelection getSelection() {
        return selectionProvider.getStructuredSelection();
    }
    
    public MenuManager getContextMenu() {
        return popupMenu;
    }

    /**
     * When the link exists this returns its text including the anchor markup.
     */
    public String getText() {
        return linkWidget != null ? linkWidget.getText() : labelWidget.getText();
    }

}
