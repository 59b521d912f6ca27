/*
 * Builds a property view: a vertical sash with a sortable two-column table of SCM property entries
 * above a read-only text pane. SCMProperties keeps the entries keyed by name and fires listener
 * events as entries are added, replaced, removed or cleared. It is passed to the table viewer
 * through setInput, and getInput casts the viewer's input back to it. Selection changes go from
 * the viewer's selection provider through getSelectedEntries and getSelectedEntry into the text
 * pane, which shows the full value of exactly one selected row.
 */
package com.ibm.team.internal.filesystem.ui.properties;

import com.ibm.team.filesystem.rcp.ui.internal.properties.PropertyNamespaceManager;
import com.ibm.team.filesystem.rcp.ui.internal.properties.SCMPropertyEntry;
import com.ibm.team.filesystem.rcp.ui.internal.util.SCMPropertiesUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class VersionablePropertiesArea {
    public static class SCMProperties extends
            AbstractSetWithListeners<SCMPropertyEntry> {
        /**
         * Keyed by entry name, so each name appears at most once and a later put for the same name
         * replaces the earlier entry.
         */
        private Map<String, SCMPropertyEntry> properties = new HashMap<String, SCMPropertyEntry>();

        public SCMProperties() {

        }

        /**
         * Fills the map from name/value pairs without firing any events.
         */
        public SCMProperties(Map<String, String> initialProperties) {
            for (Map.Entry<String, String> entry : initialProperties.entrySet()) {
                SCMPropertyEntry scmPropertyEntry = new SCMPropertyEntry(
                        entry.getKey(), entry.getValue());
                properties.put(scmPropertyEntry.getName(), scmPropertyEntry);
            }
        }

        /**
         * Returns the map's live values view rather than a copy, so it reflects later additions
         * and removals.
         */
        @Override
        protected Collection<SCMPropertyEntry> computeElements() {
            return properties.values();
        }

        /**
         * Removes by name, but fires the passed collection as given, including any entries whose
         * names were not present.
         */
        public void removeEntries(
                Collection<SCMPropertyEntry> c) {
            for (SCMPropertyEntry scmPropertyEntry : c) {
                properties.remove(scmPropertyEntry.getName());
            }
            fireCollectionRemoved(c);
        }

        /**
         * When the name already exists, listeners see a swap: for example, adding a=2 while a=1 is
         * held fires removed(a=1) and then added(a=2).
         */
        public void addEntry(SCMPropertyEntry entry) {
            SCMPropertyEntry oldEntry = properties.put(entry.getName(), entry);
            if (oldEntry != null) {
                fireRemoved(oldEntry);
            }
            fireAdded(entry);
        }

        /**
         * Unlike addEntry, entries that get replaced here are not announced as removed; only the
         * passed list is fired as added.
         */
        public void addEntries(List<SCMPropertyEntry> entries) {
            for (SCMPropertyEntry scmPropertyEntry : entries) {
                properties.put(scmPropertyEntry.getName(), scmPropertyEntry);
            }
            fireCollectionAdded(entries);
        }

        /**
         * Builds a fresh map of name to raw value, using getValue and not the presentation value.
         */
        public Map<String, String> toPropertyMap() {
            Map<String, String> result = new HashMap<String, String>();
            for (SCMPropertyEntry scmPropertyEntry : properties.values()) {
                result.put(scmPropertyEntry.getName(),
                        scmPropertyEntry.getValue());
            }
            return result;
        }

        public SCMPropertyEntry get(String name) {
            return properties.get(name);
        }

        /**
         * Fires added for every value now in the map, including entries that were already there
         * before the call. Replaced entries are not announced as removed.
         */
        public void addProperties(Map<String, String> originalProperties) {
            for (Map.Entry<String, String> entry : originalProperties.entrySet()) {
                SCMPropertyEntry scmPropertyEntry = new SCMPropertyEntry(
                        entry.getKey(), entry.getValue());
                properties.put(scmPropertyEntry.getName(), scmPropertyEntry);
            }
            fireCollectionAdded(properties.values());
        }

        /**
         * Copies the values first because the map's values view would be empty after clear,
         * leaving nothing to report to listeners.
         */
        @Override
        public void clear() {
            Collection<SCMPropertyEntry> removed = new ArrayList<SCMPropertyEntry>(
                    properties.size());
            removed.addAll(properties.values());
            properties.clear();
            fireCollectionRemoved(removed);
        }
    }

    private SimpleTableViewer<SCMPropertyEntry> viewer;

    public SimpleTableViewer<SCMPropertyEntry> getViewer() {
        return viewer;
    }

    public VersionablePropertiesArea(Composite parent) {
        SashForm form = new SashForm(parent, SWT.VERTICAL);
        // MULTI permits several selected rows; with more than one row selected, the text pane is
        // cleared because getSelectedEntry returns null.
        Table table = new Table(form, SWT.MULTI | SWT.FULL_SELECTION
                | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        viewer = new SimpleTableViewer<SCMPropertyEntry>(table);

        // Shows the namespace manager's display label for the property name rather than the raw
        // name, in a column 150 wide.
        ConvertColumn<SCMPropertyEntry, String> nameColumn = new ConvertColumn<SCMPropertyEntry, String>(
                viewer, Messages.VersionablePropertiesPropertyPage_1, 150,
                new IConversion<SCMPropertyEntry, String>() {

                    @Override
                    public String createAdapter(SCMPropertyEntry object) {
                        return PropertyNamespaceManager.getInstance()
                                .getDisplayLabel(object.getName());
                    }
                });
        // Sorts on the displayed label strings and ignores case.
        nameColumn.setCellComparator(new Comparator<String>() {

            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });

        ConvertColumn<SCMPropertyEntry, String> valueColumn = new ConvertColumn<SCMPropertyEntry, String>(
                viewer, Messages.VersionablePropertiesPropertyPage_2, 200,
                new IConversion<SCMPropertyEntry, String>() {

                    @Override
                    public String createAdapter(SCMPropertyEntry object) {
                        // Shows the presentation value shortened by getShortValue with a limit of
                        // 64; the full value appears in the text pane below.
                        return SCMPropertiesUtil.getShortValue(
                                object.getPresentationValue(), 64);
                    }
                });
        valueColumn.setCellComparator(new Comparator<String>() {

            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });

        final StyledText text = new StyledText(form, SWT.BORDER | SWT.V_SCROLL
                | SWT.H_SCROLL | SWT.MULTI | SWT.READ_ONLY);
        text.setIndent(2);

        // With exactly one entry selected, the pane shows its display value together with the raw
        // value through the message template, or the raw value alone when there is no display
        // value. With no entry or several selected, the pane is emptied.
        viewer.getSelectionProvider().addSelectionChangedListener(
                new ISelectionChangedListener() {

                    @Override
                    public void selectionChanged(SelectionChangedEvent event) {
                        ISelection selection = event.getSelection();
                        SCMPropertyEntry entry = getSelectedEntry(selection);
                        if (entry != null) {
                            if (entry.getDisplayValue() != null) {
                                text.setText(NLS
                                        .bind(Messages.VersionablePropertiesArea_DISPLAYVALUE_WITH_RAW_VALUE,
                                                entry.getDisplayValue(),
                                                entry.getValue()));
                            } else {
                                text.setText(entry.getValue());
                            }
                        } else {
                            text.setText(""); //$NON-NLS-1$
                        }
                    }
                });

        // Gives the table three quarters of the sash height and the text pane one quarter.
        form.setWeights(new int[] { 75, 25 });
        GridDataFactory.fillDefaults().grab(true, true).applyTo(form);
    }

    /**
     * Returns an entry only when the selection holds exactly one; selecting two rows gives a
     * collection of size 2 and therefore null.
     */
    protected SCMPropertyEntry getSelectedEntry(ISelection selection) {
        Collection<SCMPropertyEntry> entries = getSelectedEntries(selection);
        if (entries.size() == 1) {
            return entries.iterator().next();
        }
        return null;
    }

    /**
     * Skips non-structured selections and elements that are not SCMPropertyEntry, and returns an
     * empty list rather than null in those cases.
     */
    protected Collection<SCMPropertyEntry> getSelectedEntries(
            ISelection selection) {
        List<SCMPropertyEntry> result = new ArrayList<SCMPropertyEntry>();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            for (Iterator iterator = ss.iterator(); iterator.hasNext();) {
                Object object = iterator.next();
                if (object instanceof SCMPropertyEntry) {
                    SCMPropertyEntry spe = (SCMPropertyEntry) object;
                    result.add(spe);
                }
            }
            return result;
        }
        return result;

    }

    public ISelectionProvider getSelectionProvider() {
        return viewer.getSelectionProvider();
    }

    public void setInput(SCMProperties properties) {
        viewer.setInput(properties);

    }

    /**
     * Casts the viewer's input back to the SCMProperties object that was passed to setInput.
     */
    public SCMProperties getInput() {
        return (SCMProperties) viewer.getInput();
    }

}
