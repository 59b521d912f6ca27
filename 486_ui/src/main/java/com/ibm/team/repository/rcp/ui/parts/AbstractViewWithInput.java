package com.ibm.team.repository.rcp.ui.parts;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.jface.labelProviders.IElementRemovedListener;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.ImagePool;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;
import com.ibm.team.repository.rcp.ui.internal.menus.CheckAction;
import com.ibm.team.repository.rcp.ui.internal.menus.IActionExt;
import com.ibm.team.repository.rcp.ui.internal.menus.PushAction;
import com.ibm.team.repository.rcp.ui.internal.menus.SeparatorExt;
import com.ibm.team.repository.rcp.ui.internal.parts.BackButton;
import com.ibm.team.repository.rcp.ui.internal.parts.ForwardButton;
import com.ibm.team.repository.rcp.ui.internal.parts.UndoStack;
import com.ibm.team.repository.rcp.ui.internal.selection.ITypedSelectionService;
import com.ibm.team.repository.rcp.ui.internal.selection.SelectionServiceRegistry;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.utils.MementoUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistable;
import org.eclipse.ui.XMLMemento;

/**
 * A part which displays a linear navigation history (previous, next) through all
 * inputs.  It implements history pinning or linking to the selection via
 * {@link #setInput(Object)}, {@link #getInput()}, and {@link #useLinkAction()}.
 */
public abstract class AbstractViewWithInput extends AbstractViewPart implements IReusablePart, IPinnablePart, IPersistable {
    private static final String PINNED_STATE= "pinned_state";
    private static final String LINKED_STATE = "linked_state";
    private Object currentInput;
    private CheckAction linkedAction;
    private Class type;
    
    // Maps input to their label.  The label is used by the history buttons.
    // This class's methods and instances must never be called outside of the SWT
    // thread.
    private class InputLabelProvider extends BaseLabelProvider implements IElementRemovedListener {
        /**
         * Entries are removed through handleElementRemoved once they drop out of the history, so
         * this map only holds labels for inputs the history still knows.
         */
        private Map<Object,String> names = new HashMap<Object, String>();
        
        public void updateLabel(ViewerLabel label, Object element) {
            String text = names.get(element);
            if(text != null) {
                label.setText(text);
            }
        }
        
        public void setText(Object element, String newText) {
            names.put(element, newText);
            // The change event lets the back and forward buttons refresh the label they show.
            fireChangeEvent(Collections.singleton(element));
        }

        public void handleElementRemoved(Object element) {
            names.remove(element);
        }
    }

    private IChangeListener selectionListener = new IChangeListener() {
        public void changed(Object source, Object property) {
            // Selection changes are followed only while linked and while this part is not the
            // active part.
            if(isLinked() == false) {
                return;
            }
            
            updateToMatchSelection();
        }
        
    };
    private CheckAction pinnedAction;    
    private UndoStack history = new UndoStack(10);
    private IChangeListener historyListener = new IChangeListener() {
        public void changed(Object source, Object property) {
            // The history is moved to the chosen entry before the input is set.
            AbstractViewWithInput.this.history.moveTo(source);
            setInput(source);
        }
    };
    private BackButton backButton;
    private ForwardButton forwardButton;
    private List menuEntries;
    private ITypedSelectionService selectionService;
    private Class inputType;
    private InputLabelProvider labelProvider;
    private PushAction testSaveInputButton;
    private PushAction testLoadInputButton;
    
    /**
     * Creates the part and restores the pinned and linked state (if any) of
     * the part.
     * @param initialInput may be null
     */
    public AbstractViewWithInput(IPartSite site, Class type, Object initialInput) {
        super(site, initialInput);
        this.type = type;
        IMemento memento = site.getMemento();
        // dispose unregisters with inputType, so it must hold the same class that is registered
        // below.
        this.inputType = type;
        this.selectionService = SelectionServiceRegistry.getService(site.getPage());
        selectionService.addListener(type, selectionListener);
        
        // Build action buttons
        this.linkedAction = new CheckAction(ImagePool.LINK_BUTTON, Messages.AbstractViewWithInput_2);
        this.pinnedAction = new CheckAction(ImagePool.PIN_VIEW, Messages.AbstractViewWithInput_3);
        
        // Record default state
        pinnedAction.setSelected(MementoUtil.getBoolean(memento, PINNED_STATE, false));
        linkedAction.setSelected(MementoUtil.getBoolean(memento, LINKED_STATE, false));

        // Pin action listener:
        pinnedAction.addChangeListener(new IChangeListener() {
            public void changed(Object source, Object property) {
                if(property != IActionExt.PROP_SELECTED) {
                    return;
                }
                
                // Pin and link are mutually exclusive: selecting pin clears link.
                if(pinnedAction.getSelection()) {
                    linkedAction.setSelected(false);
                }
            }
        });
        
        // Linked action listener:
        linkedAction.addChangeListener(new IChangeListener() {
            public void changed(Object source, Object property) {
                if(property != IActionExt.PROP_SELECTED) {
                    return;
                }
                
                // Selecting link clears pin and immediately updates the input to match the current
                // selection.
                if(linkedAction.getSelection()) {
                    pinnedAction.setSelected(false);
                    updateToMatchSelection();
                }
            }
        });
        
        this.labelProvider = new InputLabelProvider();
        // Both buttons share the history and the label provider, so descriptions set through
        // setInputDescription show up in the buttons.
        this.backButton = new BackButton(history, labelProvider);
        this.backButton.addListener(historyListener);
        this.forwardButton = new ForwardButton(history, labelProvider);
        this.forwardButton.addListener(historyListener);
        
        // These test actions read and write a fixed path in UTF-8. They are never added to
        // menuEntries, so they do not appear in the menu or toolbar.
        testSaveInputButton = new PushAction("Save state (test)", new Runnable() {
            public void run() {
                XMLMemento memento = XMLMemento.createWriteRoot("testInput");
                Object input = getInput();
                MementoUtil.saveState(memento, input);
                
                try {
                    FileOutputStream stream = new FileOutputStream("/temp.xml");
                    OutputStreamWriter writer = new OutputStreamWriter(stream, "utf8");
                    memento.save(writer);
                    writer.close();
                } catch (Exception e) {
                    StatusUtil.log(this, "Can't write file", e);
                }
            }});
        
        testLoadInputButton = new PushAction("Load state (test)", new Runnable() {
            public void run() {
                try {
                    FileInputStream stream = new FileInputStream("/temp.xml");
                    InputStreamReader reader = new InputStreamReader(stream, "utf8");
                    XMLMemento memento = XMLMemento.createReadRoot(reader);
                    
                    Object newInput = MementoUtil.loadState(memento, Object.class);
                    setInput(newInput);
                    
                    reader.close();
                    
                } catch (Exception e) {
                    StatusUtil.log(this, "Can't write file", e);
                }
            }});
        
        List contributions = new ArrayList();
        contributions.add(SeparatorExt.getInstance());
        contributions.add(backButton);
        contributions.add(forwardButton);
        // This is called during construction, before any subclass constructor body runs, so an
        // override must not depend on subclass fields.
        if(useLinkAction()) {
            contributions.add(linkedAction);
        }
        contributions.add(pinnedAction);
        contributions.add(SeparatorExt.getInstance());
        this.menuEntries = contributions;
        
        // This sets currentInput to null without touching the history, so the input is null after
        // construction regardless of initialInput.
        doSetInput(null);        
    }
    
    
    /**
     * @return true if the part should show a LINK history button, disabled
     * by default.
     */
    protected boolean useLinkAction() {
        return false;
    }
    
    /**
     * Takes an input and converts it to the appropriate input object.  By
     * default the input is adapted to the part's type.  Returning null means that
     * the part should not perform any further updates based upon this input.
     * 
     * @param input the raw input.
     * @return null if the input can't be handled
     */
    protected Object adaptInput(Object input) {
        // A null result tells setInput to ignore the input.
        if(input == null) {
            return null;
        }
        
        return Adapters.getAdapter(input, type);
    }
      
    /**
     * @return true if we're linked and the selection service says we should
     * be updated.
     */
    protected final boolean isLinked() {
        // Never linked while this part is active, so a selection made inside the part does not
        // feed back into its own input.
        if(getSite().getPart() == getSite().getPage().getActivePart()) {
            return false;
        }
        
        if(linkedAction.getSelection()) {
            return true;
        }
        
        return false;
    }
    
    /**
     * @return the config scope node for this part. 
     */
    protected IEclipsePreferences getConfigPrefs() {
        // The node path ends with the runtime class name, so each subclass gets its own node.
        return new ConfigurationScope().getNode(RepositoryUiPlugin.PLUGIN_ID + '/' + getClass().getName());
    }
    
    public void saveState(IMemento memento) {
        MementoUtil.putBoolean(memento, PINNED_STATE, pinnedAction.getSelection());
        MementoUtil.putBoolean(memento, LINKED_STATE, linkedAction.getSelection());
    }

    public final boolean isPinned() {
        return pinnedAction.getSelection();
    }
    
    /**
     * Updates the input, adding it to the history as necessary.
     * @param item may be null.
     */
    public final void setInput(Object item) {
        // An input that cannot be adapted is ignored, which means setInput(null) leaves the
        // current input unchanged.
        item = adaptInput(item);
        if(item == null) {
            // Can't handle this object.
            return;
        }
        
        // An input equal to the current one does nothing, and inputChanged is not called for it.
        if(Util.equals(currentInput, item) == false) {
            doSetInput(item);

            // Post-processing:
            if(item != null) {
                inputChanged(item);
            } else {
                inputCleared();            
            }
        }
    }
    
    private void doSetInput(Object item) {
        // Forget the labels of entries that drop out of the history.
        if(item != null) {
            // The known entries are snapshotted before the push and compared after it. Entries the
            // push evicted lose their labels; for example, if the history knew A, B and C and the
            // push drops A, only A is forgotten.
            HashSet oldEntries = new HashSet();
            oldEntries.addAll(history.getKnownEntries());
            history.push(item);
            oldEntries.removeAll(history.getKnownEntries());
            for (Iterator iter = oldEntries.iterator(); iter.hasNext();) {
                Object next = iter.next();
                labelProvider.handleElementRemoved(next);
            }           
        }
        
        currentInput = item;
    }
    
    /**
     * Description displayed in the part title bar. 
     * @param theInput must be the current input value.
     * @param newDescription should be null if there's no icon and description.
     */
    protected final void setInputDescription(Object theInput, String newDescription) {
        // This uses an identity comparison, so a description for an input that is no longer
        // current does not change the title bar. The label is stored only for the current input or
        // one still in the history.
        if(currentInput == theInput) {
            getSite().getNameable().setContentDescription(newDescription);
        }
        
        if(theInput != null && (currentInput == theInput || history.getKnownEntries().contains(theInput))) {
            labelProvider.setText(theInput, newDescription);
        }
    }
    
    /**
     * Called to notify you that a new input has been set.  Notice that this will
     * be called even if the input has already been used before.
     * @param item
     */
    protected void inputChanged(Object item) {}
    protected void inputCleared() {}
    
    public void dispose() {
        // Uses inputType so the removal matches the registration in the constructor.
        selectionService.removeListener(inputType, selectionListener);
        
        history.removeListener(historyListener);
    }
    
    /**
     * @return the current input based upon the pin/linked state.
     */
    public final Object getInput() {
        // While linked, this returns null instead of the current input.
        return linkedAction.getSelection() ? null : currentInput;
    }
    
    private void updateToMatchSelection() {
        Collection elements = selectionService.getSelection(type);

        if(elements.isEmpty()) {
            // Because adaptInput turns null into null and setInput then returns early, an empty
            // selection keeps the current input.
            setInput(null);
        } else {
            // Only the first selected element is used.
            Object item = elements.iterator().next();
            setInput(item);
        }
    }

    
    
    public void addMenuEntries(List output) {
        output.addAll(menuEntries);
    }
    
    public void addToolbarEntries(List output) {
        // The toolbar receives the same entries as the menu.
        output.addAll(menuEntries);
    }
}
