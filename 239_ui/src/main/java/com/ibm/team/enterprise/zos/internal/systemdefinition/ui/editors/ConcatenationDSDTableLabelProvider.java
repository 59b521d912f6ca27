package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.IDataDefinitionEntry;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Label provider for the concatenation entry table viewer.
 * Displays the substitution variable or the data set definition
 * label of each entry, and whether it is a member.
 * 
 */
public class ConcatenationDSDTableLabelProvider extends LabelProvider implements
		ITableLabelProvider {
	
	protected TableViewer fTableViewer;

	protected Map<String,String> fValueToLabelMap = new HashMap<String,String>();

	protected ITeamRepository fTeamRepository;
	
	private final ConcatenationDSDControl control;

	/**
	 * Constructor
	 * 
	 * @param tableViewer the table viewer for the data definition entry table.
	 * @param teamRepository the repository for the getLabelHelper().
	 * @param control the control providing the system definition cache.
	 * 
	 */
	public ConcatenationDSDTableLabelProvider(TableViewer tableViewer, ITeamRepository teamRepository,
			ConcatenationDSDControl control) {
		fTableViewer = tableViewer;
		fTeamRepository = teamRepository;
		this.control = control;
	}
	
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof IDataDefinitionEntry) {
			IDataDefinitionEntry concatDSD = (IDataDefinitionEntry)element;
			switch (columnIndex) {
				case 0:
					IDataDefinitionEntry entry = (IDataDefinitionEntry)element;
					// Substitution variables are shown as their raw value, with no lookup.
					if (entry.getKind().equals(
							"com.ibm.team.enterprise.systemdefinition.entry.substitution_variable")) { //$NON-NLS-1$
						return entry.getValue();
					}
					
					// Labels are cached by entry value, which is the item id. A cache miss starts
					// a background lookup and shows a pending label until labelAvailable fills the
					// cache.
					String label = fValueToLabelMap.get(entry.getValue());
					if (label != null) {
						return label;
					}
					
					DataDefinitionEntryLabelHelper labelHelper = getLabelHelper();
				
					IModeledDataDefinitionEntryContext context = getDataDefinitionEntryContext(
							entry, fTableViewer.getTable().getShell(), fTeamRepository, concatDSD);
				
					labelHelper.getDataDefinitionEntryValueLabelInBackground(context);
				
					return Messages.DataDefinitionEntryTableLabelProvider_FETCH_PENDING_LABEL;
				case 1:
					if (concatDSD.isMember()) {
						return Messages.ConcatenationDSDTableLabelProvider_YES;
					} else {
						return Messages.ConcatenationDSDTableLabelProvider_NO;
					}
			}
		}
		// This returns null for non-entry elements and for any column other than 0 and 1.
		return null;
	}

	/**
	 * Listens for the returned label, caches it by entry value, and
	 * refreshes the table.
	 * 
	 * @return a data definition entry label helper to display the
	 *         label when it is available
	 */
	protected DataDefinitionEntryLabelHelper getLabelHelper() {
		// Lookups go through the control's system definition cache.
		return new DataDefinitionEntryLabelHelper(control.getSystemDefinitionCache()) {
			public void labelAvailable(String label, IDataDefinitionEntry dataDefEntry) {

			// The table can be disposed before the lookup returns. After caching, refresh repaints
			// the row, and getColumnText then finds the label in the map.
			if (!fTableViewer.getTable().isDisposed()) {
				fValueToLabelMap.put(dataDefEntry.getValue(), label);				
				fTableViewer.refresh();
			}
			return;
			}
		};
	}

	/**
	 * Creates a modeled data definition entry context object.
	 * 
	 * @param entry the data definition entry the name is being retrieved for
	 * @param parent the parent shell
	 * @param teamRepository the repository to retrieve the label from
	 * @param concatenationDSD the parent concatenation data set definition
	 * @return the context 
	 */
	protected IModeledDataDefinitionEntryContext getDataDefinitionEntryContext(
			final IDataDefinitionEntry entry, final Shell parent,
			final ITeamRepository teamRepository, final IDataDefinitionEntry concatenationDSD) {
		return new IModeledDataDefinitionEntryContext() {
			public IDataDefinitionEntry getModeledEntry() {
				return entry;
			}

			public com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry getEntry() {
				return null;
			}

			public ITeamRepository getTeamRepository() {
				return fTeamRepository;
			}
		};
	}
}
