/*
 * Debounces table resize events. The first resize starts a background thread that sleeps until
 * QUIET_PERIOD milliseconds pass with no further resize. The thread then asks the UI thread to
 * recompute the text of separator rows from the label provider. fLock guards fThread and the
 * writes to fLastTime, so only one waiting thread exists at a time.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.internal.rcp.ui.DisplayHelper;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class AccessControlTableResizer extends ControlAdapter {

	/**
	 * Quiet period in milliseconds, also used as the sleep step.
	 */
	private static final long QUIET_PERIOD= 100;
	
	private final Object fLock= new Object();
	private long fLastTime;
	private Thread fThread;
	private final Table fTable;
	private final TableViewer fViewer;
	private final ITableLabelProvider fLabelProvider;

	public AccessControlTableResizer(Table table, TableViewer viewer, ITableLabelProvider labelProvider) {
		fTable= table;
		fViewer= viewer;
		fLabelProvider= labelProvider;
	}
	
	public void controlResized(ControlEvent e) {
		synchronized(fLock) {
			fLastTime= System.currentTimeMillis();
			
			// Later resizes while a thread is waiting only push fLastTime forward, which extends
			// the wait.
			if (fThread == null) {
				fThread= new Thread(new Runnable() {
					public void run() {
						// Wait until no resize has happened for the quiet period
						while (System.currentTimeMillis()-fLastTime < QUIET_PERIOD) {
							try {
								Thread.sleep(QUIET_PERIOD);
							} catch (InterruptedException e) {
								// Catch the exception and do nothing
							}
						}
						DisplayHelper.asyncExec(fTable, new Runnable() {
							public void run() {
								fViewer.getLabelProvider();
								TableItem[] items= fTable.getItems();
								for (int i= 0; i < items.length; i++) {
									TableItem item= items[i];
									Object data= item.getData();
									if (data instanceof AccessListPart.TableSeparator) {
										// Only separator rows are relabelled, using column 0 of
										// the label provider; other rows keep their text.
										item.setText(fLabelProvider.getColumnText(data, 0));
									}
								}
							}
						});
						// Clearing the thread under the lock lets the next resize start a new
						// waiting thread.
						synchronized(fLock) {
							fThread= null;
						}
					}
				});
				fThread.start();
			}
		}
	}
	
}
