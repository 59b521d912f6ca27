/*
 * Runs subclass work on the UI thread that owns the viewer's control, inside a read of the
 * viewer's model. syncExec and asyncExec hand a Runnable to the control's Display, and that
 * Runnable calls run. run then calls doRun within readModel on the OutlineModel input, so
 * subclasses read the model under that access.
 */
package com.ibm.team.apt.internal.ide.ui.common.model;

import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Control;

public abstract class OutlineModelViewerRunnable implements IViewModelFunction {

	private final OutlineModelViewer fViewer;
	
	public OutlineModelViewerRunnable( OutlineModelViewer viewer) {
		Assert.isLegal( viewer != null );
		fViewer= viewer;
	}

	public void syncExec() {
		exec( true );
	}
	
	public void asyncExec() {
		exec( false );
	}

	public final void run() {
		// The control is checked again here because an asyncExec call can be dequeued after the
		// control was disposed; in that case nothing runs.
		if (!fViewer.getControl().isDisposed()) {
			((OutlineModel)fViewer.getInput()).readModel(new IViewModelReadFunction<Void, RuntimeException>() {

				public Void run(IViewModelReader readAccessor) throws RuntimeException {
					doRun();
					return null;
				}
			});
		}
	}
	
	protected abstract void doRun();

	protected OutlineModelViewer getViewer() {
		return fViewer;
	}
	
	/**
	 * Nothing is posted if the control is already disposed, so a call made after disposal is a
	 * no-op.
	 */
	protected void exec( boolean sync ) {
		final Control control= fViewer.getControl();
		if( !control.isDisposed() ) {
			Runnable runnable= new Runnable() {
				public void run() {
					OutlineModelViewerRunnable.this.run();
				}
			};
			if( sync ) {
				control.getDisplay().syncExec( runnable);
			} else {
				control.getDisplay().asyncExec( runnable);
			}
		}
	}
}
