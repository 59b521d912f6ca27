/*
 * Shows SCM properties as a two-column table, holding name and shortened value, above a read-only
 * text area. The two sit in a vertical sash split 75/25. SCMProperties is the model: a name-keyed
 * map that sends change events through AbstractSetWithListeners. setInput hands it to the
 * SimpleTableViewer. Selecting exactly one row copies that entry's full value into the text area,
 * and any other selection clears it.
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class VersionablePropertiesArea {
	
	/**
	 * Entries are keyed by name, so adding an entry whose name already exists replaces the old
	 * one.
	 */
	public static class SCMProperties extends AbstractSetWithListeners<SCMPropertyEntry> {
		private Map<String, SCMPropertyEntry> properties = new HashMap<String, SCMPropertyEntry>();

		public SCMProperties() {}
		
		public SCMProperties(Map<String, String> initialProperties) {
			for (Map.Entry<String,String> entry : initialProperties.entrySet()) {
				SCMPropertyEntry scmPropertyEntry = new SCMPropertyEntry(entry.getKey(),
						entry.getValue());
				properties.put(scmPropertyEntry.getName(), scmPropertyEntry);
			}	
		}

		@Override
		protected Collection<SCMPropertyEntry> computeElements() {
			// Returns the map's live values view, not a copy.
			return properties.values();
		}

		public void removeEntries(Collection<SCMPropertyEntry> c) {
			for (SCMPropertyEntry scmPropertyEntry : c) {
				properties.remove(scmPropertyEntry.getName());
			}
			fireCollectionRemoved(c);
		}

		public void addEntry(SCMPropertyEntry entry) {
			// A replaced entry is announced as removed before the new one is announced as added.
			SCMPropertyEntry oldEntry = properties.put(entry.getName(), entry);
			if (oldEntry != null) {
				fireRemoved(oldEntry);
			}
			fireAdded(entry);
		}

		/**
		 * Fires one added event for the whole list. Entries that replace existing names get no
		 * removed event here, unlike addEntry.
		 */
		public void addEntries(List<SCMPropertyEntry> entries) {
			for (SCMPropertyEntry scmPropertyEntry : entries) {
				properties.put(scmPropertyEntry.getName(), scmPropertyEntry);
			}	
			fireCollectionAdded(entries);
		}

		/**
		 * Returns a new name-to-value map, so changing it does not change this set.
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

		public void addProperties(Map<String, String> originalProperties) {
			for (Map.Entry<String,String> entry : originalProperties.entrySet()) {
				SCMPropertyEntry scmPropertyEntry = new SCMPropertyEntry(entry.getKey(),
						entry.getValue());
				properties.put(scmPropertyEntry.getName(), scmPropertyEntry);
			}	
			// The added event carries every entry now in the map, including entries present before
			// this call.
			fireCollectionAdded(properties.values());
		}

        @Override
        public void clear() {
            // The values are copied before the map is cleared, because the live values view would
            // be empty by the time listeners get the event.
            Collection<SCMPropertyEntry> removed = new ArrayList<SCMPropertyEntry>(properties.size());
            removed.addAll(properties.values());
            properties.clear();
            fireCollectionRemoved(removed);
        }
	}


	private SimpleTableViewer<SCMPropertyEntry> viewer;

	public VersionablePropertiesArea(Composite parent) {
		SashForm form = new SashForm(parent,SWT.VERTICAL);
		Table table = new Table(form, SWT.BORDER | SWT.FULL_SELECTION
				| SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		viewer = new SimpleTableViewer<SCMPropertyEntry>(table);
		ConvertColumn<SCMPropertyEntry,String> nameColumn = 
			new ConvertColumn<SCMPropertyEntry,String>(viewer, Messages.VersionablePropertiesPropertyPage_1, 150, 
					new IConversion<SCMPropertyEntry,String>() {
				public String createAdapter(SCMPropertyEntry source) {
					// The name column shows the display label from PropertyNamespaceManager, not
					// the raw property name.
					return PropertyNamespaceManager.getInstance().getDisplayLabel(source.getName());
				}				
			});
		// Sorting compares the displayed labels, ignoring case.
		nameColumn.setCellComparator(new Comparator<String>(){
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}
		});
		ConvertColumn<SCMPropertyEntry,String> valueColumn = 
			new ConvertColumn<SCMPropertyEntry,String>(viewer, Messages.VersionablePropertiesPropertyPage_2, 200, 
					new IConversion<SCMPropertyEntry,String>() {
				public String createAdapter(SCMPropertyEntry source) {
					// The cell shows a value shortened by getShortValue with limit 64. The full
					// value appears only in the text area below.
					return SCMPropertiesUtil.getShortValue(source.getValue(),64);
				}				
			});
		valueColumn.setCellComparator(new Comparator<String>(){
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}
		});
		
		final StyledText text = new StyledText(form, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI);
		text.setIndent(2);
		viewer.getSelectionProvider().addSelectionChangedListener(
				new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						ISelection selection = event.getSelection();
						SCMPropertyEntry entry = getSelectedEntry(selection);
						if (entry != null) {
							text.setText(entry.getValue());
						} else {
							text.setText(""); //$NON-NLS-1$
						}

					}

				});
		// Gives the table 75 parts and the value text area 25 parts of the sash height.
		form.setWeights(new int[] { 75, 25 });
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form);
	}

	/**
	 * Returns null unless exactly one property entry is selected, so multi-selections and empty
	 * selections clear the text area.
	 */
	protected SCMPropertyEntry getSelectedEntry(ISelection selection) {
		Collection<SCMPropertyEntry> entries = getSelectedEntries(selection);
		if (entries.size()==1) {			
			return entries.iterator().next();			
		}
		return null;
	}
	/**
	 * Selections that aren't structured give an empty list. Elements of any other type are
	 * skipped.
	 */
	protected Collection<SCMPropertyEntry> getSelectedEntries(ISelection selection) {
		List<SCMPropertyEntry> result = new ArrayList<SCMPropertyEntry>();
		
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection)selection;
			for (@SuppressWarnings("unchecked")Iterator<Object> iterator = ss.iterator(); iterator.hasNext();) {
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

}
