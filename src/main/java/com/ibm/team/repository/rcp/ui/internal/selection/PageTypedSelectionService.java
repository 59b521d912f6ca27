/*
 * Tracks, for one workbench page, the current selection as seen for each requested type. Each type
 * has an entry that holds its listeners, the last selection adapted to that type and the part it
 * came from. Page part and selection listeners are attached while at least one type is registered.
 * When a part is activated, or the active part's selection changes, that part's selection is
 * adapted to every type; closing a part clears the entries that pointed at it. Listeners learn
 * only that a type changed and must call getSelection to read it.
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

public class PageTypedSelectionService implements ITypedSelectionService, IDisposable {
    private IWorkbenchPage page;
    /**
     * Maps each selection type to its entry. Entries exist only while they have listeners, and the
     * page listeners are attached while this map holds entries.
     */
    private Map mapClassOntoSelectionTypeEntry = new HashMap();
    /**
     * Holds the parts being closed right now; getSelection leaves them out, so a listener reacting
     * to the clear cannot pick up the closing part's selection again.
     */
    private List closingParts = new ArrayList();
    private IPartListener2 partListener = new IPartListener2() {
        public void partActivated(IWorkbenchPartReference partRef) {
            // getPart(false) does not restore a part that has not been created yet; such parts are
            // skipped.
            IWorkbenchPart part = partRef.getPart(false);
            if (part != null) {
                updateSelections(part);
            }
        }

        public void partBroughtToTop(IWorkbenchPartReference partRef) {
        }

        public void partClosed(IWorkbenchPartReference partRef) {
            closingParts.add(partRef);
            clearSelections(partRef.getPart(false));
            closingParts.remove(partRef);
        }

        public void partDeactivated(IWorkbenchPartReference partRef) {
        }

        public void partHidden(IWorkbenchPartReference partRef) {
        }

        public void partInputChanged(IWorkbenchPartReference partRef) {
        }

        public void partOpened(IWorkbenchPartReference partRef) {
        }

        public void partVisible(IWorkbenchPartReference partRef) {
        }
    };
    private ISelectionListener selectionListener = new ISelectionListener() {
        public void selectionChanged(IWorkbenchPart part, ISelection selection) {
            // Only the active part drives selections; changes posted by other parts are ignored.
            if (page.getActivePart() != part) return;
            updateSelections(part);
        }
    };

    final class SelectionTypeEntry {
        private Class type;
        private ChangeListenerList listeners = new ChangeListenerList();
        /**
         * Null means the selection has not been computed yet; getSelection fills it lazily and
         * clearSelection resets it to null.
         */
        private Collection lastKnownSelection;
        private IWorkbenchPart targetPart;
        private ISelectionProvider provider = null;

        public SelectionTypeEntry(Class selectionType) {
            this.type = selectionType;
        }

        Collection getSelection() {
            if (lastKnownSelection == null) {
                // Set to empty first so that, when no part matches, the result is an empty list;
                // when a part does match, setSelection sees a non-null old value and notifies
                // listeners.
                lastKnownSelection = Collections.EMPTY_LIST;
                Collection parts = new ArrayList();
                // Parts are searched in order: the active part, then editors, then views. The
                // first part whose selection adapts to a non-empty collection of the type wins,
                // and a part that appears twice is simply tried again.
                parts.add(page.getActivePartReference());
                parts.addAll(Arrays.asList(page.getEditorReferences()));
                parts.addAll(Arrays.asList(page.getViewReferences()));
                parts.removeAll(closingParts);
                Iterator iter = parts.iterator();
                while (iter.hasNext()) {
                    IWorkbenchPartReference ref = (IWorkbenchPartReference) iter.next();
                    if (ref == null) continue;
                    IWorkbenchPart part = ref.getPart(false);
                    if (part == null) continue;
                    Collection selection = getSelectionFor(part);
                    Collection adaptedSelection = convertCollection(selection, type);
                    if (!adaptedSelection.isEmpty()) {
                        setSelection(part, adaptedSelection);
                        break;
                    }
                }
            }
            return lastKnownSelection;
        }

        public void setSelection(IWorkbenchPart ref, Collection sel) {
            // The same part with equal contents means there is nothing to report.
            if (ref == targetPart && Util.equals(sel, lastKnownSelection)) return;
            Collection oldSel = lastKnownSelection;
            lastKnownSelection = sel;
            targetPart = ref;
            // Setting the first value on an uncomputed entry sends no notification.
            if (oldSel != null) {
                listeners.notifyListeners(type, PROP_CHANGED);
            }
        }

        public void clearSelection() {
            // Resets the entry to the uncomputed state, so the next getSelection searches the page
            // again; listeners are notified if a value was held.
            setSelection(null, null);
        }

        public void dispose() {
            clearSelection();
        }
    }

    public PageTypedSelectionService(IWorkbenchPage page) {
        this.page = page;
    }

    private static Collection convertCollection(Collection selection, Class type) {
        ArrayList result = new ArrayList();
        Iterator iter = selection.iterator();
        while (iter.hasNext()) {
            Object next = iter.next();
            // Elements that do not adapt to the type are dropped, so the result may be empty.
            Object adapter = Adapters.getAdapter(next, type);
            if (adapter != null) {
                result.add(adapter);
            }
        }
        return result;
    }

    public void addListener(Class selectionType, IChangeListener l) {
        // Registering the first type attaches the page listeners.
        if (mapClassOntoSelectionTypeEntry.isEmpty()) {
            page.addPartListener(partListener);
            page.addSelectionListener(selectionListener);
        }
        SelectionTypeEntry entry = (SelectionTypeEntry) mapClassOntoSelectionTypeEntry.get(selectionType);
        if (entry == null) {
            entry = new SelectionTypeEntry(selectionType);
            mapClassOntoSelectionTypeEntry.put(selectionType, entry);
        }
        entry.listeners.add(l);
    }

    protected void clearSelections(IWorkbenchPart partRef) {
        Collection typeEntries = mapClassOntoSelectionTypeEntry.values();
        Iterator iter = typeEntries.iterator();
        while (iter.hasNext()) {
            SelectionTypeEntry entry = (SelectionTypeEntry) iter.next();
            // Only entries whose selection came from the closed part are cleared; their listeners
            // are notified and recompute on demand.
            if (entry.targetPart == partRef) {
                entry.clearSelection();
            }
        }
    }

    protected void updateSelections(IWorkbenchPart part) {
        Collection selection = getSelectionFor(part);
        Collection typeEntries = mapClassOntoSelectionTypeEntry.values();
        Iterator iter = typeEntries.iterator();
        while (iter.hasNext()) {
            SelectionTypeEntry entry = (SelectionTypeEntry) iter.next();
            Collection convertedTypes = convertCollection(selection, entry.type);
            // An empty conversion leaves the entry alone, so a type keeps its last selection while
            // the user selects things of other types. Example: selecting objects that adapt only
            // to type A updates A's entry and leaves B's unchanged.
            if (!convertedTypes.isEmpty()) {
                entry.setSelection(part, convertedTypes);
            }
        }
    }

    public Collection getSelection(Class selectionType) {
        SelectionTypeEntry entry = (SelectionTypeEntry) mapClassOntoSelectionTypeEntry.get(selectionType);
        // An unregistered type gets a throwaway entry that computes the selection once and is then
        // disposed with no listeners to notify, so nothing is cached.
        if (entry == null) {
            entry = new SelectionTypeEntry(selectionType);
            Collection result = entry.getSelection();
            entry.dispose();
            return result;
        }
        return entry.getSelection();
    }

    public static Collection getSelectionFor(IWorkbenchPart part) {
        IWorkbenchPartSite site = part.getSite();
        if (site != null) {
            ISelectionProvider provider = site.getSelectionProvider();
            if (provider != null) {
                ISelection selection = provider.getSelection();
                // Null elements are dropped from a structured selection; a provider whose
                // selection is not structured falls through to the input checks below.
                if (selection instanceof IStructuredSelection) {
                    IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                    ArrayList notNull = new ArrayList();
                    for (Iterator iter = structuredSelection.toList().iterator(); iter.hasNext();) {
                        Object next = iter.next();
                        if (next != null) notNull.add(next);
                    }
                    return notNull;
                }
            }
            // Editors report the wrapped object of their input when the input adapts to
            // IWrapperInput; other parts report the input of an IPinnablePart adapter. Either path
            // yields at most one element.
            if (part instanceof IEditorPart) {
                IEditorPart ep = (IEditorPart) part;
                IEditorInput input = ep.getEditorInput();
                if (input != null) {
                    IWrapperInput wrapper = (IWrapperInput) Adapters.getAdapter(input, IWrapperInput.class);
                    if (wrapper != null) {
                        Object selection = wrapper.getWrappedObject();
                        if (selection != null) {
                            return Collections.singleton(selection);
                        } else {
                            return Collections.EMPTY_LIST;
                        }
                    }
                }
            } else {
                IPinnablePart partWithInput = (IPinnablePart) Adapters.getAdapter(part, IPinnablePart.class);
                if (partWithInput != null) {
                    Object input = partWithInput.getInput();
                    if (input != null) {
                        return Collections.singleton(input);
                    }
                    return Collections.EMPTY_LIST;
                }
            }
        }
        return Collections.EMPTY_LIST;
    }

    public void removeListener(Class selectionType, IChangeListener l) {
        SelectionTypeEntry entry = (SelectionTypeEntry) mapClassOntoSelectionTypeEntry.get(selectionType);
        if (entry != null) {
            entry.listeners.remove(l);
            // Removing the last listener of a type removes and disposes its entry.
            if (entry.listeners.isEmpty()) {
                mapClassOntoSelectionTypeEntry.remove(selectionType);
                entry.dispose();
            }
        }
        // With no types left, the page listeners are detached.
        if (mapClassOntoSelectionTypeEntry.isEmpty()) {
            page.removeSelectionListener(selectionListener);
            page.removePartListener(partListener);
        }
    }

    public void dispose() {
        // Each disposed entry is cleared and notifies its listeners if it held a computed
        // selection.
        for (Iterator iter = mapClassOntoSelectionTypeEntry.values().iterator(); iter.hasNext();) {
            SelectionTypeEntry next = (SelectionTypeEntry) iter.next();
            next.dispose();
        }
        // The page listeners were attached only if some entry existed, so they are removed only in
        // that case.
        if (!mapClassOntoSelectionTypeEntry.isEmpty()) {
            page.removeSelectionListener(selectionListener);
            page.removePartListener(partListener);
        }
        mapClassOntoSelectionTypeEntry.clear();
    }
}
