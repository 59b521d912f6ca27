package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.IConcatenation;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataDefinitionEntry;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;

/**
 * A label provider used to display labels of concatenations in their table viewer.
 * Data definition entry value labels can be retrieved in the background
 * using a data definition entry label helper
 *
 */
public class ConcatenationLabelProvider extends LabelProvider implements ITableLabelProvider {

	protected TableViewer fTableViewer;
	private ITeamRepository fTeamRepository;
	private ConcatenationsControl control;

	public ConcatenationLabelProvider(TableViewer tableViewer, ITeamRepository repo, ConcatenationsControl control) {
		fTableViewer = tableViewer;
		this.fTeamRepository = repo;
		this.control = control;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Column 0 is the DD name, column 1 the data set text from the control, and column 2 the
	 * condition, with null shown as empty.
	 */
	public String getColumnText(Object element, int columnIndex) {
		IConcatenation concat = (IConcatenation) element;

		switch (columnIndex) {
		case 0:
			return concat.getName();
		case 1:
			if (control != null) {
				return control.getDDName(concat);
			} else {
				return Messages.ConcatenationLabelProvider_PENDING;
			}
		case 2:
			return concat.getCondition() == null ? "" : concat.getCondition();
		default:
			return null;
		}
	}

	/**
	 * Labels are cached by entry value and shared by all rows, so entries with equal values share
	 * one label.
	 */
	protected Map<String, String> fValueToLabelMap = new HashMap<String, String>();

	private String getConcatenationValue(IConcatenation concat) {

		if (concat.getDataDefinitionEntries() == null || concat.getDataDefinitionEntries().size() == 0) {
			return ""; //$NON-NLS-1$
		}

		DataDefinitionEntryLabelHelper labelHelper = getLabelHelper();

		List<IDataDefinitionEntry> concatEntries = concat.getDataDefinitionEntries();
		for (IDataDefinitionEntry entry : concatEntries) {
			// Only values with no cached label start a background lookup. A value still pending is
			// requested again on each call until its label arrives.
			if (fValueToLabelMap.get(entry.getValue()) == null) {
				IModeledDataDefinitionEntryContext context = getDataDefinitionEntryContext(entry, concat);
				labelHelper.getDataDefinitionEntryValueLabelInBackground(context);
			}
		}

		return getLabel(concat);
	}

	private String getLabel(IConcatenation concat) {
		StringBuffer label = new StringBuffer();
		List<IDataDefinitionEntry> concatEntries = concat.getDataDefinitionEntries();
		for (IDataDefinitionEntry entry : concatEntries) {
			String l = fValueToLabelMap.get(entry.getValue());

			/*
			 * if name returned is null, it is an indication that it is a
			 * background task is retrieving its value and it hasn't completed
			 * yet
			 */

			if (l != null) {
				label.append(l + ","); //$NON-NLS-1$
			} else {
				label.append(Messages.ConcatenationLabelProvider_PENDING + ","); //$NON-NLS-1$
			}
		}
		// Drops the trailing comma. This needs at least one entry, which getConcatenationValue
		// ensures before calling.
		return label.substring(0, label.length() - 1);
	}
	
	/**
	 * Each call builds a new helper.
	 */
	protected DataDefinitionEntryLabelHelper getLabelHelper() {
		return new DataDefinitionEntryLabelHelper(control.getSystemDefinitionCache()) {
			@Override
			public void labelAvailable(String label, IDataDefinitionEntry dataDefEntry) {
				/*
				 * check whether the table is disposed because the context data
				 * may have been returned after the table was disposed
				 */
				if (!fTableViewer.getTable().isDisposed()) {
					// The label is cached before the refresh, so the repaint picks it up through
					// getColumnText.
					fValueToLabelMap.put(dataDefEntry.getValue(), label);
					fTableViewer.refresh();
				}
			}
		};
	}

	protected IModeledDataDefinitionEntryContext getDataDefinitionEntryContext(final IDataDefinitionEntry entry, final IConcatenation concat) {
		return new IModeledDataDefinitionEntryContext() {
			public IDataDefinitionEntry getModeledEntry() {
				return entry;
			}

			public ITeamRepository getTeamRepository() {
				return fTeamRepository;
			}

			// Returns null; this context carries only the modeled entry and the repository.
			public com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry getEntry() {
				return null;
			}
		};
	}
}
