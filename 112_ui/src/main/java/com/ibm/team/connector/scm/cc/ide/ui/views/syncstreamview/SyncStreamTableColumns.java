package com.ibm.team.connector.scm.cc.ide.ui.views.syncstreamview;

import com.ibm.team.connector.scm.cc.ide.ui.ClearCaseInteropManager;
import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.common.AbstractTableColumnsInfo;
import com.ibm.team.connector.scm.cc.ide.ui.common.ITableColumnsInfo;
import com.ibm.team.connector.scm.cc.ide.ui.common.ScmConnTableViewer;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JazzInfo;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * This class defines the attributes of the table, column headers of the table,
 * and holds the information related to populating the table with the
 * ClearCase SCM Synchronized Streams
 * 
 */
public class SyncStreamTableColumns extends AbstractTableColumnsInfo implements ITableColumnsInfo {
	
	private final ScmConnTableViewer m_viewer;

	private final IStatusLine m_statusLine;


	/**
	 * Constructor
	 * 
	 * @param viewer - jface table viewer that displays all found scm connector Synchronized Streams
	 * @param statusLine - parent dialog object that provides interaction with the status line
	 */
	public SyncStreamTableColumns(ScmConnTableViewer viewer, IStatusLine statusLine) {
		super();
		m_viewer = viewer;
		m_statusLine = statusLine;
	}

	@Override
	public void createTableColumns(Table table) {

		TableColumn column;
		TableColumn[] columns;
		SyncColumns col;
		int index = 0;

		// One column is created per enum constant, in declaration order. That order is the column
		// index that getLabelForColumn maps back through SyncColumns.values().
		columns = new TableColumn[SyncColumns.values().length];

		for (SyncColumns value : SyncColumns.values()) {
			columns[index++] = new TableColumn(table, value.getColumnStyle());
		}

		for (int i = 0, n = columns.length; i < n; i++) {
			col = SyncColumns.values()[i];
			column = columns[i];
			column.setText(col.getColumnName());
			column.setWidth(col.getColumnWidth());
		}

		// Turn on the header line visibility.
		setTableHeaderLinesVisible(table, true, true);
	}
	/**
	 * This method queries the column values of the passed-in object. 
	 * @param element - object of type Stream Object
	 * @param index - column index
	 */
	@Override
	public String getLabelForColumn(Object element, int index)
	{
		// Elements that are not synchronized streams get an empty label.
		String retStr = InteropConstants.EMPTY_STRING;
		
		if(element instanceof ISynchronizedStream)
		{
			ISynchronizedStream stream = (ISynchronizedStream)element;
			SyncColumns[] columns = SyncColumns.values();
			// The index must be between 0 and the number of columns minus 1, or the array lookup
			// throws.
			switch(columns[index])
			{
				case JAZZ_STREAM_COL:
				{
					retStr = stream.getThisSyncStreamName(null);
				}
				break;
				
				case CLEARCASE_WORKSPACE_COL:
				{
					retStr = stream.getThisMergeWorkspaceName(null);
				}
				break;
				
				case IMPORT_ONLY_COL:
				{
					retStr = (stream.isImportOnly() ? Messages.SyncStreamTableColumns_CC_IMPORT_ONLY_COLUMN_YES : Messages.SyncStreamTableColumns_CC_IMPORT_ONLY_COLUMN_NO);
				}
				break;
				
				case STATUS_COL:
				{
					retStr = stream.getStatusMsg();
				}
				break;
								
				default:
					break;
			}
		}
		
		return retStr;
	}

	@Override
	public Image getImageForColumn(Object element, int index) {
		// do nothing by default.
		return null;
	}
	
	/**
	 * Overrides the abstract base method that is used to populate the synchronized
	 * streams for a given Jazz server.  Since content providers are strictly synchronous, we are 
	 * required to return an object right away and not block, even though we use
	 * an asynchronous job to add data to the table.  So we always return an 
	 * empty object set.  Whenever the asynchronous job is complete, the found
	 * streams are added to the table from the UI thread.
	 * 
	 * parameters are defined in the interface as per standard Eclipse framework semantics
	 */
	@Override
	public Object[] getElements(final Object parent) {
		final String task = Messages.SyncStreamViewerContentProvider_FETCHING_CC_WORKSPACES_TASK;

		// The lookup runs in a background job, so this method returns before any streams are
		// known.
		Job job = new Job(task) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				if(monitor == null) {
					monitor = new NullProgressMonitor();
				}
				
				Collection<ISynchronizedStream> result = null;
				// All 100 ticks are handed to the single getSynchronizedStreams call.
				SubMonitor subMon = SubMonitor.convert(monitor, 100);
				try {
					JazzInfo info = null;
					if(m_statusLine != null)
						m_statusLine.writeToStatusLine(task);
					subMon.beginTask(task, 100);
					// Any parent that is not a JazzInfo is passed on as a null info.
					if(parent instanceof JazzInfo){
						info = (JazzInfo)parent;
					}
					// get all the synchronized streams
					result = ClearCaseInteropManager.getInstance().getSynchronizedStreams(info, subMon.newChild(100));
					// When nothing was found or the job was cancelled, the table is left untouched
					// and only the status line is refreshed.
					if(result == null || result.isEmpty() || monitor.isCanceled())
					{
						if(m_statusLine != null)
							m_statusLine.updateSyncStreamsFound();
						return Status.OK_STATUS;
					}

					addChildren(info, result.toArray(), monitor);
				}
				finally {
					// Runs in finally so the monitor is completed even if the lookup throws.
					subMon.done();
				}
				return Status.OK_STATUS;
			}
		};

		job.schedule();
		// Returns an empty array at once. The rows come later, from addChildren on the UI thread.
		return new Object[0];
	}
	
	protected void addChildren(final JazzInfo parent, final Object[] children, IProgressMonitor monitor) {
		
		final String task = Messages.SyncStreamViewerContentProvider_POPULATING_TABLE_TASK;
		// Called from the background job, not from the UI thread.
		if(m_statusLine != null)
			m_statusLine.writeToStatusLine(task);

		// SWT widgets may only be touched from the UI thread, which is where a WorkbenchJob runs.
		WorkbenchJob updateJob = new WorkbenchJob(task) {
			public IStatus runInUIThread(IProgressMonitor updateMonitor) {
				// The view may have been closed while the lookup was running.
				if(m_viewer.getControl().isDisposed()) {
					return Status.CANCEL_STATUS;
				}

				// Redraw is switched off so the table repaints once, not once per removed or added
				// row.
				m_viewer.getControl().setRedraw(false);
				// Get rid of current elements.
				if (m_viewer.getTable().getItemCount() > 0) {
					// Old rows are cleared first so a refresh replaces the table's contents
					// instead of adding duplicate rows.
					m_viewer.getTable().removeAll();
				}
				m_viewer.add(children);
				m_viewer.getControl().setRedraw(true);
				if(m_statusLine != null)
				{
					m_statusLine.updateSyncStreamsFound();
				}
				return Status.OK_STATUS;
			}
		};

		updateJob.schedule();
	}

	/**
	 * This interface defines a status line writer and updating the ClearCase SCM Connector Synchronized Stream progress.
	 */
	public interface IStatusLine
	{
		/**
		 * Implementations are called from both background jobs and the UI thread.
		 * updateSyncStreamsFound comes from either one, and writeToStatusLine from background
		 * jobs.
		 */
		public void writeToStatusLine(String status);
		public void updateSyncStreamsFound();
	}
	
	public enum SyncColumns
	{
		/**
		 * The declaration order here sets the column order. Widths are in pixels.
		 */
		JAZZ_STREAM_COL(Messages.SyncStreamTableColumns_CC_WORKSPACE_VIEW_COLUMN_NAME_CCSS, 200, SWT.LEFT),
		CLEARCASE_WORKSPACE_COL(Messages.SyncStreamTableColumns_CC_WORKSPACE_VIEW_COLUMN_NAME_MERGEWS, 200, SWT.LEFT),
		IMPORT_ONLY_COL(Messages.SyncStreamTableColumns_CC_IMPORT_ONLY_COLUMN_NAME, 75, SWT.LEFT),
		STATUS_COL(Messages.SyncStreamTableColumns_CC_WORKSPACE_VIEW_COLUMN_NAME_STATUS, 425, SWT.LEFT);
		
		private String m_colName;
		private int m_nColWidth;
		private int m_nStyle;
		
		private SyncColumns(String colName, int nColWidth, int nStyle )
		{
			m_colName = colName;
			m_nColWidth = nColWidth;
			m_nStyle = nStyle;
		}
		
		public String getColumnName()
		{
			return m_colName;
		}
		
		public int getColumnWidth()
		{
			return m_nColWidth;
		}
		
		public int getColumnStyle()
		{
			return m_nStyle;
		}
	}
}
