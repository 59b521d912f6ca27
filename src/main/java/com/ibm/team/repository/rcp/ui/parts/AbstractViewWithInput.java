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
 * A view that shows the contents of a particular object. How this view can receive input is determined by the 'pinned' and 'linked' properties.
 * If the view is linked, its input follows the workbench selection of the view's input type while the view is not active.
 * Pinning and linking are mutually exclusive. The view also keeps a back/forward history of its inputs.
 */
public abstract class AbstractViewWithInput extends AbstractViewPart implements IReusablePart, IPinnablePart, IPersistable {
    
    /**
     * Memento keys for the pin and link toggles. saveState writes them, and the constructor reads
     * them back with false as the default.
     */
    private static final String PINNED_STATE = "pinned_state"; //$NON-NLS-1$
    private static final String LINKED_STATE = "linked_state"; //$NON-NLS-1$

    /**
     * Label provider for the history entries. Remembers display names for inputs.
     */
    private class InputLabelProvider extends BaseLabelProvider implements IElementRemovedListener {
        //Arbitrary set of name mappings. We track the display names of any objects that have been given one by setInputDescription.
        private Map<Object, String> names = new HashMap<Object, String>();

        @Override
        public void updateLabel(ViewerLabel label, Object element) {
            // Elements never named through setText keep whatever text the label already had.
            String text = names.get(element);
            if (text != null) {
                label.setText(text);
            }
        }

        /**
         * Remember a new name for element
         * 
         * @param element element to set the name for
         * @param newText new display name for the element. Will appear on the back/forward buttons.
         */
        public void setText(Object element, String newText) {
            names.put(element, newText);
            // Listeners, such as the back and forward buttons, are told the element's name changed
            // so they can relabel it.
            fireChangeEvent(Collections.singleton(element));
        }

        /**
         * Remove our name mappings for element.
         */
        public void handleElementRemoved(Object element) {
            // doSetInput calls this for entries the history has dropped, so the name table never
            // holds more than the history knows.
            names.remove(element);
        }
    }

    private List menuEntries;
    private BackButton backButton;
    private ForwardButton forwardButton;
    private CheckAction pinnedAction;
    private Object currentInput;
    private CheckAction linkedAction;
    private UndoStack history;

    private Class type;
    private Class inputType;
    
    private InputLabelProvider labelProvider;
    private PushAction testLoadInputButton;
    private PushAction testSaveInputButton;
    
    private IChangeListener historyListener = new IChangeListener() {
        public void changed(Object source, Object property) {
            // Back and forward report the chosen history entry as the source. The history is moved
            // to that entry before it becomes the input.
            history.moveTo(source);
            setInput(source);
        }
    };
    
    private ITypedSelectionService selectionService;
    
    //While linked, if a selection of type 'type' occurs, set the input to match the selection
    private IChangeListener selectionListener = new  IChangeListener() {
        public void changed(Object source, Object property) {
            // isLinked is false while this part is the active part, so selections made inside the
            // view itself never replace its input.
            if (!isLinked()) {
                return;
            }
            updateToMatchSelection();
        }
    };
    
    public AbstractViewWithInput(IPartSite site, Class type, Object initialInput) {
        super(site, initialInput);
        history = new UndoStack(10);
        this.type = type;

        IMemento memento = site.getMemento();
        this.inputType = type;

        selectionService = SelectionServiceRegistry.getService(site.getPage());
        // Registered under type, while dispose removes under inputType. The constructor sets both
        // to the same class.
        selectionService.addListener(type, selectionListener);
        
        //Pin and link actions
        linkedAction = new CheckAction(ImagePool.LINK_BUTTON, Messages.AbstractViewWithInput_2); 
        pinnedAction = new CheckAction(ImagePool.PIN_VIEW, Messages.AbstractViewWithInput_3);

        // Both toggles are restored before their listeners are added below. Restoring therefore
        // triggers no unpinning, unlinking or selection update, and with no saved state both start
        // off.
        pinnedAction.setSelected(MementoUtil.getBoolean(memento, PINNED_STATE, false));
        linkedAction.setSelected(MementoUtil.getBoolean(memento, LINKED_STATE, false));
        
        // Pin and link exclude each other: selecting one clears the other.
        pinnedAction.addChangeListener(new IChangeListener() {
            public void changed(Object source, Object property) {
                //When pin is clicked, unlink the part
                if (property == IActionExt.PROP_SELECTED) {
                    if (pinnedAction.getSelection())
                        linkedAction.setSelected(false);
                }
            }
        });

        linkedAction.addChangeListener(new IChangeListener() {
            public void changed(Object source, Object property) {
                //When link is clicked, unpin the part (and update)
                if (property == IActionExt.PROP_SELECTED) {
                    // Only the switch to linked pulls in the current selection. Unlinking leaves
                    // the input as it is.
                    if (linkedAction.getSelection()) {
                        pinnedAction.setSelected(false);
                        //When transitioning from not linked to linked, set input to match last-selected item
                        updateToMatchSelection();
                    }
                }
            }
        });

        // Must exist before the back and forward buttons, which take it as their label provider.
        labelProvider = new InputLabelProvider();
        
        backButton = new BackButton(history, labelProvider);
        backButton.addListener(historyListener);
        forwardButton = new ForwardButton(history, labelProvider);
        forwardButton.addListener(historyListener);
        
        testSaveInputButton = new PushAction("Save state (test)", new Runnable() { //$NON-NLS-1$
            @Override
            public void run() {
                XMLMemento memento = XMLMemento.createWriteRoot("testInput"); //$NON-NLS-1$
                Object input = getInput();
                MementoUtil.saveState(memento, input);
                try {
                    FileOutputStream stream = new FileOutputStream("/temp.xml"); //$NON-NLS-1$
                    OutputStreamWriter writer = new OutputStreamWriter(stream, "utf8"); //$NON-NLS-1$
                    memento.save(writer);
                    writer.close();
                } catch (Exception e) {
                    StatusUtil.log(this,"Can't write file",e); //$NON-NLS-1$
                }
            }
        });
        testLoadInputButton = new PushAction("Load state (test)", new Runnable() { //$NON-NLS-1$
            @Override
            public void run() {
                try {
                    FileInputStream stream = new FileInputStream("/temp.xml"); //$NON-NLS-1$
                    InputStreamReader reader = new InputStreamReader(stream, "utf8"); //$NON-NLS-1$
                    XMLMemento memento = XMLMemento.createReadRoot(reader);
                    Object newInput = MementoUtil.loadState(memento, Object.class);
                    setInput(newInput);
                    reader.close();
                } catch (Exception e) {
                    StatusUtil.log(this,"Can't write file",e); //$NON-NLS-1$
                }
            }
        });
        
        //Add buttons
        List contributions = new ArrayList();
        // Order is separator, back, forward, optional link, pin, separator. The same list serves
        // both the menu and the toolbar.
        contributions.add(SeparatorExt.getInstance());
        contributions.add(backButton);
        contributions.add(forwardButton);
        
        if (useLinkAction()) {
            contributions.add(linkedAction);        
        }

        contributions.add(pinnedAction);        

        contributions.add(SeparatorExt.getInstance());
        
        menuEntries = contributions;
        // Leaves currentInput null and the history empty.
        doSetInput(null);
    }

    /**
     * Specify whether to include a link action button in this view's toolbar
     * @return <code>true</code> to include an action that allows the view to receive input based on selections in other views. Default: <code>false</code>
     */
    protected boolean useLinkAction() {
        // Subclasses return true to add the link toggle. Without it, linking can only be on if a
        // saved memento enabled it.
        return false;
    }

    /**
     * Called whenever the part has {@link #setInput(Object)} called in at the normal entry point to this class
     * 
     * @param toAdapt the input, or <code>null</code>
     * @return Objects of type <code>type</code> or <code>null</code> to have {@link #setInput(Object)} ignore the input. This method can be overridden by subclasses to allow
     *         certain types to pass through the view.
     */
    protected Object adaptInput(Object toAdapt) {
        if (toAdapt == null)
            return null;
        return Adapters.getAdapter(toAdapt, type);
    }
    
    /**
     * Determine whether this part is 'linked' (receives selection input from the rest of the workbench).
     * 
     * @return <code>true</code> if the part is currently linked to its input
     */
    protected final boolean isLinked() {
        //If the part doesn't have focus and linking is enabled...
        if (getSite().getPart() != getSite().getPage().getActivePart() && linkedAction.getSelection()) { 
            // Linked only while the link toggle is on and some other part is active.
            return true;
        }
        return false;
    }
    
    /**
     * Return persisted configuration preferences for the
     * view implementation type 
     * 
     * @return IEclipsePreferences node
     */
    protected IEclipsePreferences getConfigPrefs() {
        // One preference node per concrete subclass, keyed by plugin id and class name.
        return new ConfigurationScope().getNode( 
            RepositoryUiPlugin.PLUGIN_ID + "/" + getClass().getName()); //$NON-NLS-1$
    }
    

    /**
     * Saves the pinned and linked state of this part.
     */
    public void saveState(IMemento memento) {
        // Only the two toggles are persisted. The input and the history are not.
        MementoUtil.putBoolean(memento, PINNED_STATE, pinnedAction.getSelection());
        MementoUtil.putBoolean(memento, LINKED_STATE, linkedAction.getSelection());
    }

    /**
     * A 'pinned' view does not receive inputs from the rest of the workbench 
     * @return <code>true</code> if this part is 'pinned', or 'sticky'.
     */
    public final boolean isPinned() {
        return pinnedAction.getSelection();
    }
    
    /**
     * Special case of setInput that can take any object type (but may ignore it).
     * @param item an object to use for input, or <code>null</code>. To use this method, subclasses should override {@link #adaptInput(Object)}
     * @see #adaptInput(Object)
     */
    public final void setInput(Object item) {
        // A null or unadaptable item is ignored, so the current input never gets cleared through
        // this method.
        item = adaptInput(item);

        if (item == null) {
            return;
        }

        // Inputs equal to the current one are skipped unless shouldSetInputIfEqual asks otherwise.
        // Util.equals also accepts a null currentInput.
        if (shouldSetInputIfEqual(currentInput, item) || !Util.equals(currentInput, item)) {
            doSetInput(item);

            if (item != null)
                inputChanged(item);
            else
                inputCleared();
        }
    }
    
    /**
     * Override this method to return true if the current input and new input are the equal but setInput should
     * continue anyway.  
     * @param currentInput
     * @param newInput
     * @return true if a new input should be set even if this input equals the current input.
     */
    protected boolean shouldSetInputIfEqual(Object currentInput, Object newInput) {
        return false;
    }
    
    private void doSetInput(Object item) {
        // With null, only currentInput is cleared and the history is left untouched.
        if (item != null) {
            //When an element is removed from the history stack, we should remove it from our name mapping table.
            HashSet oldEntries = new HashSet();
            // The entries are copied before the push so that entries evicted by it show up as the
            // difference afterwards.
            oldEntries.addAll(history.getKnownEntries());
            history.push(item);
            oldEntries.removeAll(history.getKnownEntries());
            //Remove elements that have been dropped from the history stack
            for (Object next : oldEntries) {
                labelProvider.handleElementRemoved(next);
            }
        }
        currentInput = item;
    }

    /**
     * If the specified input is the active input, sets the content description. If it is the active input or in the history stack, sets the label text for it.
     * 
     * @param theInput input to associate the description with
     * @param newDescription the new description and label text
     */
    protected final void setInputDescription(Object theInput, String newDescription) {
        // This is an identity check: an equal but distinct object does not change the content
        // description.
        if (currentInput == theInput) {
            getSite().getNameable().setContentDescription(newDescription); 
        }

        //Set a new display name in our table if needed.
        if (theInput != null && (currentInput == theInput || history.getKnownEntries().contains(theInput))) {
            labelProvider.setText(theInput, newDescription);
        }
    }
    
    
    /**
     * called by setInput, to provide subclasses the opportunity to 
     * initialize the view for a given input. 
     * @see #setInput(Object)
     */
    protected void inputChanged(Object item) {
    }

    protected void inputCleared() {
    }

    public void dispose() {
        selectionService.removeListener(inputType, selectionListener);
        history.removeListener(historyListener);
    }

    public final Object getInput() {
        // While the link toggle is on, this reports null even if an input is shown.
        return linkedAction.getSelection() ? null : currentInput;
    }
    
    /**
     * While an object is selected in the workbench, read the selection and set the input to match.
     */
    private void updateToMatchSelection() {
        Collection elements = selectionService.getSelection(type);
        // An empty selection passes null, which setInput ignores, so the input stays as it was.
        if (elements.isEmpty()) {
            setInput(null);
        } else {
            // For a multiple selection, only the first element is used.
            Object item = elements.iterator().next();
            setInput(item);
        }
    }

    /**
     * Contributes a back button, forward button, pinned action and, if enabled, a linked action.
     */
    public void addMenuEntries(List output) {
        // The menu and the toolbar receive the very same action instances.
        output.addAll(menuEntries);
    }

    /**
     * Contributes a back button, forward button, pinned action and, if enabled, a linked action.
     */
    public void addToolbarEntries(List output) {
        output.addAll(menuEntries);      
    }
}
