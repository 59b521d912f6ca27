/*
 * Lets the user tick which attribute columns a work item view shows, and records which ones
 * changed. createDialogArea builds a checkbox table, then loadColumns schedules a job that fetches
 * the attribute columns for the input's repository and project area in the background and fills
 * the table on the UI thread. Each check or uncheck flips that attribute identifier in a shared
 * set, so getColumnsToToggle reports only net changes. okPressed captures the checked rows when
 * the dialog closes with OK.
 */
package com.ibm.team.workitem.rcp.ui.internal.explorer.view;

import com.ibm.icu.text.Collator;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableLinkAttribute;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeColumn;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeColumnFactory;
import com.ibm.team.workitem.rcp.ui.internal.viewer.WorkItemViewerInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class ColumnsDialog extends Dialog {

	/**
	 * Row model for the table: a display name for the label, an attribute identifier for toggling,
	 * and whether the attribute is a link attribute. Equality and hash code use the identifier
	 * only, so two rows with the same identifier but different names compare equal.
	 */
	private static class ColumnInfo {
		
		/**
		 * Shared zero-length array used as the initial selection.
		 */
		private static final ColumnInfo[] EMPTY = new ColumnInfo[0];
		private final String displayName;
		private final String identifier;
		private final boolean fLink;
		
		public ColumnInfo(String displayName, String identifier, boolean link) {
			this.displayName = displayName;
			this.identifier = identifier;
			this.fLink = link;
		}
		
		public boolean isLink() {
			return fLink;
		}
		
		public String getDisplayName() {
			return displayName;
		}
		
		public String getIdentifier() {
			return identifier;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((identifier == null) ? 0 : identifier.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ColumnInfo other = (ColumnInfo) obj;
			if (identifier == null) {
				if (other.identifier != null)
					return false;
			} else if (!identifier.equals(other.identifier))
				return false;
			return true;
		}
		
		
	}

	private CheckboxTableViewer fSelector;
	/**
	 * Checked rows captured by okPressed; it stays the empty array if OK is never pressed.
	 */
	private ColumnInfo[] fSelected;
	private final WorkItemViewerInput fInput;
	/**
	 * Identifiers whose check state has flipped an odd number of times since the dialog opened; an
	 * identifier checked and then unchecked drops out again.
	 */
	private final Set<String> fColumnsToToggle;

	public ColumnsDialog(Shell parentShell, WorkItemViewerInput input) {
		super(parentShell);
		fColumnsToToggle = new HashSet<String>();
		// Adds SWT.RESIZE to the default shell style so the user can enlarge the list.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		fSelected = ColumnInfo.EMPTY;
		fInput = input;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.ColumnsDialog_TITLE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two-column grid; the label and the button area span both columns, while the table sits
		// in the first cell and grabs spare space.
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false)
				.margins(6, 6).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.ColumnsDialog_MESSAGE);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(label);

		Table table = new Table(composite, SWT.CHECK | SWT.BORDER);
		// Preferred size hint of 200 by 300 pixels; the table also takes extra space when the
		// dialog is resized.
		GridDataFactory.fillDefaults().grab(true, true).hint(200, 300)
				.applyTo(table);

		Composite buttonArea = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(buttonArea);
		GridDataFactory.fillDefaults().span(2, 1)
				.align(SWT.LEFT, SWT.TOP).applyTo(buttonArea);

		fSelector = new CheckboxTableViewer(table);
		fSelector.setContentProvider(new ArrayContentProvider());
		fSelector.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ColumnInfo) element).getDisplayName();
			}
		});
		fSelector.addCheckStateListener(new ICheckStateListener() {

			public void checkStateChanged(CheckStateChangedEvent event) {
				// Toggles rather than storing the new state: checking column x adds x, and
				// unchecking it again removes x, leaving nothing to report.
				final String id = ((ColumnInfo)event.getElement()).getIdentifier();
				if (fColumnsToToggle.contains(id)) {
					fColumnsToToggle.remove(id);
				} else {
					fColumnsToToggle.add(id);
				}
			}});
		// The table starts empty; the scheduled job fills it later.
		loadColumns();
		return composite;
	}

	private void loadColumns() {
		UIUpdaterJob job = new UIUpdaterJob(
				Messages.ColumnsDialog_FETCHING_JOB_NAME) {
			// Columns keyed by attribute identifier, filled off the UI thread and read in runInUI;
			// a repeated identifier keeps the last column.
			private HashMap<String, AttributeColumn> fAvailableColumns;

			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				try {
					ITeamRepository teamRepository = (getInput() != null) ? getInput().getWorkItemSource().getTeamRepository() : null;
					fAvailableColumns = new HashMap<String,AttributeColumn>();
					AttributeColumn[] allColumns = AttributeColumnFactory.getInstance(teamRepository, getInput().getWorkItemSource().getProjectArea(), monitor).getColumns();
					for (int i = 0; i < allColumns.length; i++) {
						fAvailableColumns.put(allColumns[i].getAttribute().getIdentifier(), allColumns[i]);
					}
				} catch (TeamRepositoryException e) {							
					// A repository failure ends the background step with an error status that
					// carries the plug-in id and a localized message.
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.ColumnsDialog_ERROR_CREATING_COLUMNS_MENU); //$NON-NLS-1$
				}
				return super.runInBackground(monitor);
			}

			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				ArrayList<AttributeColumn> columnCollection = new ArrayList<AttributeColumn>(fAvailableColumns.values());
				// Sorts by attribute display name with a locale-aware Collator, so the order
				// follows language rules rather than raw character codes.
				Collections.sort(columnCollection, new Comparator<AttributeColumn>() {
					private Collator collator = Collator.getInstance();
					
					public int compare(AttributeColumn o1, AttributeColumn o2) {
						return collator.compare(o1.getAttribute().getDisplayName(), o2.getAttribute().getDisplayName());
					}
				});
				ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
				ArrayList<ColumnInfo> selectedColumns = new ArrayList<ColumnInfo>();				
				for (AttributeColumn column : columnCollection) {
					IQueryableAttribute attribute = column.getAttribute();
					boolean isVisible = isColumnVisible(attribute.getIdentifier());
					// Skips the attribute whose identifier is "all". Archived attributes are
					// dropped unless currently visible, so a visible archived column can still be
					// unchecked.
					if (!attribute.getIdentifier().equals("all") && (!attribute.isArchived() || isVisible)) //$NON-NLS-1$
					{
						ColumnInfo columnInfo = new ColumnInfo(
								attribute.getDisplayName(),
								attribute.getIdentifier(),
								attribute instanceof IQueryableLinkAttribute);
						// Visible columns go into both lists, so they are listed and start
						// checked.
						if (isVisible) {
							selectedColumns.add(columnInfo);
						}
						columns.add(columnInfo);
					}	
					// Arrays are rebuilt from the lists gathered so far and pushed into the
					// viewer, replacing its input and its check state.
					final ColumnInfo[] selected = selectedColumns
							.toArray(new ColumnInfo[selectedColumns.size()]);
					final ColumnInfo[] columnsArray = columns
							.toArray(new ColumnInfo[columns.size()]);
					fSelector.setInput(columnsArray);
					fSelector.setCheckedElements(selected);
				}
				return super.runInUI(monitor);
			}
		};
		job.schedule();
	}
	
	/**
	 * Hook called for each attribute identifier. This version reports none as visible, so no row
	 * starts checked and every archived attribute is left out.
	 */
	protected boolean isColumnVisible(String identifier) {
		return false;
	}

	private WorkItemViewerInput getInput() {
		return fInput;
	}

	/**
	 * Returns the list of attribute identifiers of the columns which
	 * selection state should be toggled
	 * @return a collection of column attribute identifiers
	 */
	public Collection<String> getColumnsToToggle() {
		// Read-only view over the live set, so check changes made while the dialog is still open
		// show through it.
		return Collections.unmodifiableCollection(fColumnsToToggle);
	}

	@Override
	protected void okPressed() {
		// Checked elements come back as Object[]; arraycopy stores them into the typed ColumnInfo
		// array.
		Object[] elements = fSelector.getCheckedElements();
		fSelected = new ColumnInfo[elements.length];
		System.arraycopy(elements, 0, fSelected, 0, elements.length);
		super.okPressed();
	}
}
