/*
 * Hands out progress monitors and keeps a busy flag that is true while any of them is still open.
 * Each monitor gets an id from a running counter and is stored in a map under it. Its done call
 * removes it and recomputes the flag, so anything bound to isBusy follows the set of open
 * monitors.
 */
package com.ibm.team.apt.web.ui.internal.progress;

import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.ISource;

public class ProgressManager extends Destroyable {

	private final Bindable<Boolean> fBusy;
	private final JSMap<ManagedProgressMonitor> fActiveMonitors;
	private int fCounter;

	public ProgressManager() {
		fBusy = new Bindable<Boolean>(Boolean.FALSE);
		fActiveMonitors=new JSMap<ManagedProgressMonitor>();
		fCounter = 0;
	}

	public IProgressMonitor newMonitor() {
		// The post-increment counter makes ids unique within this manager: Monitor - 0, then
		// Monitor - 1.
		final ManagedProgressMonitor monitor = new ManagedProgressMonitor("Monitor - " + fCounter++, this); //$NON-NLS-1$
		fActiveMonitors.put(monitor.getIdentifier(), monitor);
		fBusy.setValue(true);
		return monitor;
	}

	public ISource<Boolean> isBusy(){
		return fBusy;
	}

	private void done(ManagedProgressMonitor monitor) {
		fActiveMonitors.remove(monitor.getIdentifier());
		// Busy stays true until the last registered monitor has called done.
		fBusy.setValue(fActiveMonitors.keys().length > 0);
	}

	@Override
	public void destroy() {
		super.destroy();
		fActiveMonitors.clear();
		fBusy.setValue(false);
	}

	private static class ManagedProgressMonitor extends ProgressMonitor implements IMappable {
		private ProgressManager fManager;
		private String fId;

		public ManagedProgressMonitor(String id, ProgressManager manager) {
			fId = id;
			fManager = manager;
		}

		@Override
		public void done() {
			super.done();
			fManager.done(this);
		}

		@Override
		public String getIdentifier() {
			return fId;
		}
	}

}
