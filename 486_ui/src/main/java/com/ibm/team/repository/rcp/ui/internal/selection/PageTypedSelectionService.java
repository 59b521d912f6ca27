/*
 * Keeps, for each requested class, the current selection of a workbench page adapted to that
 * class, and notifies that class's listeners when it changes. Each SelectionTypeEntry caches the
 * last adapted selection and the part it came from. The page's part and selection listeners are
 * added when the first listener registers and removed when the map empties. Those listeners call
 * updateSelections or clearSelections, which push converted selections into the entries or reset
 * them. An entry with nothing cached scans the page's parts, and getSelectionFor turns a part's
 * selection provider, editor input or pinnable input into raw elements.
 */
package com.ibm.team.repository.rcp.ui.internal.selection;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.common.ChangeListenerList;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.parts.IPinnablePart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.services.IDisposable;

/**
 * This is the Implementation class for the ITypedSelectionService
 */
public class PageTypedSelectionService implements ITypedSelectionService, IDisposable {
    
    /**
     * Holds one selection type's listeners, its cached adapted selection and the part it came
     * from. A null lastKnownSelection means nothing has been computed yet. The empty list means a
     * scan ran and found nothing.
     */
    final class SelectionTypeEntry {
        private Class type;
        private ChangeListenerList listeners = new ChangeListenerList();
        private Collection lastKnownSelection;
        private IWorkbenchPart targetPart;
        private ISelectionProvider provider = null;
        
        public SelectionTypeEntry(Class selectionType) {
            this.type = selectionType;
        }

        /**
         * Computes the selection lazily on first use and returns the cache after that. Clearing
         * the entry sets the cache back to null, which forces a new scan.
         */
        Collection getSelection() {
            if (lastKnownSelection == null) {
                // Seeding with the empty list makes a failed scan return empty rather than null.
                // It also means a successful setSelection below sees a non-null old value and
                // notifies listeners.
                lastKnownSelection = Collections.EMPTY_LIST;
                Collection parts = new ArrayList();
                // The active part goes first so its selection wins. It may also appear among the
                // editors or views and be checked twice, which does no harm. The active reference
                // can be null, hence the check in the loop.
                parts.add(page.getActivePartReference());
                parts.addAll(Arrays.asList(page.getEditorReferences()));
                parts.addAll(Arrays.asList(page.getViewReferences()));
                // Listeners notified from partClosed may call back into this method while the part
                // is closing; dropping closingParts keeps that part's selection from being picked
                // up again.
                parts.removeAll(closingParts);
                
                Iterator iter = parts.iterator();
                while (iter.hasNext()) {
                    IWorkbenchPartReference ref = (IWorkbenchPartReference) iter.next();
                    if (ref == null) {
                        continue;
                    }
                    // Passing false avoids restoring parts that have not been created yet; such
                    // parts are skipped.
                    IWorkbenchPart part = ref.getPart(false);
                    if(part == null) {
                        continue;
                    }
                    Collection selection = getSelectionFor(part);
                    Collection adaptedSelection = convertCollection(selection, type);
                    if(!adaptedSelection.isEmpty()) {
                        setSelection(part, adaptedSelection);
                        break;
                    }
                }
            }
            return lastKnownSelection;
        }

        /**
         * Replaces the cached selection and source part, and notifies only if the previous cache
         * was non-null. For example, the first computation from null stays silent, while a later
         * change from [a] to [b] notifies. Util.equals tolerates null on either side.
         */
        public void setSelection(IWorkbenchPart part, Collection selection) {
            if (part == targetPart && Util.equals(selection, lastKnownSelection)) {
                 // same part and same selection, nothing to do...
                return;
            }
            
            Collection oldSel = lastKnownSelection;
            lastKnownSelection = selection;
            targetPart = part;
            
            if (oldSel != null) {
                // only notify once a selection had been computed before
                listeners.notifyListeners(type, PROP_CHANGED);
            }
        }

        /**
         * Returns the entry to the "not computed" state. Listeners are notified if something was
         * cached, and the next getSelection rescans the page.
         */
        public void clearSelection() {
            setSelection(null, null);
        }

        public void dispose() {
            // notify listeners about disposal
            clearSelection();
        }
    }
    
    private IWorkbenchPage page = null;
    /**
     * Keys are selection types. An entry exists only while it has listeners, because
     * removeListener drops it once its last listener goes.
     */
    private Map /*<Class, SelectionTypeEntry>*/ mapClassOntoSelectionTypeEntry = new HashMap();
    /**
     * Holds references for parts inside partClosed so that getSelection can exclude them during
     * the notifications fired there.
     */
    private List /*<IWorkbenchPartReference>*/ closingParts = new ArrayList();
    
    private IPartListener2 partListener = new IPartListener2() {

        // A newly activated part pushes its selection into every entry it can be adapted for.
        public void partActivated(IWorkbenchPartReference partRef) {
            IWorkbenchPart part = partRef.getPart(false);
            if(part != null) {
                updateSelections(part);
            }
        }

        public void partBroughtToTop(IWorkbenchPartReference partRef) {
            // do nothing
        }

        // Bracketing clearSelections with add and remove limits the exclusion to this call. Only
        // entries whose selection came from the closing part are reset.
        public void partClosed(IWorkbenchPartReference partRef) {
            closingParts.add(partRef);
            clearSelections(partRef.getPart(false));
            closingParts.remove(partRef);
        }

        public void partDeactivated(IWorkbenchPartReference partRef) {
            // do nothing
        }

        public void partHidden(IWorkbenchPartReference partRef) {
            // do nothing
        }

        public void partInputChanged(IWorkbenchPartReference partRef) {
            // do nothing
        }

        public void partOpened(IWorkbenchPartReference partRef) {
            // do nothing
        }

        public void partVisible(IWorkbenchPartReference partRef) {
            // do nothing
        }
        
    };
    
    private ISelectionListener selectionListener = new ISelectionListener() {

        // Changes reported by parts other than the active one are ignored; only the active part
        // feeds the entries.
        public void selectionChanged(IWorkbenchPart part, ISelection sel) {
            if(page.getActivePart() == part) {
                updateSelections(part);
            }
        }
        
    };

    public PageTypedSelectionService(IWorkbenchPage workbenchPage) {
        this.page = workbenchPage;
    }
    
    /**
     * Adapts each element to type and drops the ones that do not adapt. For example, [a, b] with
     * only b adaptable gives [adapter of b]; an empty input gives an empty list.
     */
    private static Collection convertCollection(Collection selection, Class type) {
        ArrayList result = new ArrayList();
        Iterator iter = selection.iterator();
        while (iter.hasNext()) {
            Object next = iter.next();
            Object adapter = Adapters.getAdapter(next, type);
            if(adapter != null) {
                result.add(adapter);
            }
        }
        return result;
    }
    
    /**
     * The page listeners are added before the first entry is created, while the map is still
     * empty. Each type gets one entry, created on demand and shared by all of its listeners.
     */
    public void addListener(Class selectionType, IChangeListener listener) {
        if (mapClassOntoSelectionTypeEntry.isEmpty()) {
            // first listener registered...
            page.addPartListener(partListener);
            page.addSelectionListener(selectionListener);
        }

        SelectionTypeEntry entry = (SelectionTypeEntry)mapClassOntoSelectionTypeEntry.get(selectionType);
        if (entry == null) {
            entry = new SelectionTypeEntry(selectionType);
            mapClassOntoSelectionTypeEntry.put(selectionType, entry);
        }
        
        entry.listeners.add(listener);
    }
    
    /**
     * Entries whose selection came from another part keep their value.
     */
    protected void clearSelections(IWorkbenchPart part) {
        Collection typeEntries = mapClassOntoSelectionTypeEntry.values();
        Iterator iter = typeEntries.iterator();
        while (iter.hasNext()) {
            SelectionTypeEntry entry = (SelectionTypeEntry) iter.next();
            if (entry.targetPart == part) {
                entry.clearSelection();
            }
        }
    }
    
    /**
     * An entry whose type adapts nothing from this part keeps its previous selection and source
     * part. Activating a part with an unrelated selection therefore does not wipe a type's cached
     * value.
     */
    protected void updateSelections(IWorkbenchPart part) {
        Collection selection = getSelectionFor(part);
        
        Collection typeEntries = mapClassOntoSelectionTypeEntry.values();
        Iterator iter = typeEntries.iterator();
        while (iter.hasNext()) {
            SelectionTypeEntry entry = (SelectionTypeEntry) iter.next();
            
            Collection convertedTypes = convertCollection(selection, entry.type);
            if(!convertedTypes.isEmpty()) {
                entry.setSelection(part, convertedTypes);
            }
        }
    }
    
    /**
     * A type nobody listens to is computed through a temporary entry and returns that scan's
     * result. Disposing the entry afterwards notifies no one, since it has no listeners.
     */
    public Collection getSelection(Class selectionType) {
        SelectionTypeEntry entry = (SelectionTypeEntry)mapClassOntoSelectionTypeEntry.get(selectionType);
        if (entry == null)  {
            // non observed type, check current selection
            entry = new SelectionTypeEntry(selectionType);
            Collection result = entry.getSelection();
            entry.dispose();
            return result;
        } else {
            return entry.getSelection();
        }
    }
    
    /**
     * Prefers a structured selection from the site's selection provider. Without one, an editor
     * offers its input's wrapped object and any other part offers its pinnable input, each as a
     * one-element or empty collection.
     */
    public static Collection getSelectionFor(IWorkbenchPart part) {
        IWorkbenchPartSite site = part.getSite();
        if (site != null) {
            ISelectionProvider provider = site.getSelectionProvider();
            if (provider != null) {
                ISelection selection = provider.getSelection();
                if (selection instanceof IStructuredSelection) {
                    final IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                    ArrayList notNull = new ArrayList(); // filter out possible null items
                    for (final Iterator iter= structuredSelection.toList().iterator(); iter.hasNext(); ) {
                        final Object next= iter.next();
                        if (next != null) {
                            notNull.add(next);
                        }
                    }
                    return notNull;
                }
            }
            
            // Reached when the site has no selection provider or its selection is not structured.
            if (part instanceof IEditorPart) {
                IEditorPart ep = (IEditorPart) part;
                IEditorInput input = ep.getEditorInput();
                if (input != null) {
                    // An editor whose input does not adapt falls through to the final empty list.
                    IWrapperInput wrapper = (IWrapperInput) Adapters.getAdapter(input, IWrapperInput.class);
                    if (wrapper != null) {
                        Object selection = wrapper.getWrappedObject();
                        if (selection != null) {
                            return (Collection)Collections.singleton(selection);
                        }
                        return Collections.EMPTY_LIST;
                    }
                }
            } else {
                IPinnablePart partWithInput= (IPinnablePart) Adapters.getAdapter(part, IPinnablePart.class);
                if (partWithInput != null) {
                    Object input= partWithInput.getInput();
                    if (input != null) {
                        return (Collection)Collections.singleton(input);
                    }
                    return Collections.EMPTY_LIST;
                }
            }
        }

        // No site, or no usable source, yields an empty list rather than null.
        return Collections.EMPTY_LIST;
    }

    /**
     * When a type loses its last listener, its entry is dropped, and dispose clears and notifies
     * it.
     */
    public void removeListener(Class selectionType, IChangeListener listener) {
        SelectionTypeEntry entry = (SelectionTypeEntry)mapClassOntoSelectionTypeEntry.get(selectionType);
        if (entry != null) {
            entry.listeners.remove(listener);
            
            if (entry.listeners.isEmpty()) {
                // no listeners left, remove SelectionTypeEntry 
                mapClassOntoSelectionTypeEntry.remove(selectionType);
                entry.dispose();
            }
        }
        
        // This check runs even when selectionType was not registered, so the page listeners are
        // removed whenever the map ends up empty.
        if (mapClassOntoSelectionTypeEntry.isEmpty()) {
            // last listener removed...
            page.removeSelectionListener(selectionListener);
            page.removePartListener(partListener);
        }
    }
    
    /**
     * Each entry's remaining listeners get a final change notification through clearSelection. The
     * page listeners are removed only when entries remain; otherwise removeListener already took
     * them off or they were never added.
     */
    public void dispose() {
        Iterator iter = mapClassOntoSelectionTypeEntry.values().iterator();
        while (iter.hasNext()) {
            SelectionTypeEntry next = (SelectionTypeEntry) iter.next();
            next.dispose();
        }
        if (!mapClassOntoSelectionTypeEntry.isEmpty()) {
            // listeners were still registered...
            page.removeSelectionListener(selectionListener);
            page.removePartListener(partListener);
        }
        mapClassOntoSelectionTypeEntry.clear();
    }

}
