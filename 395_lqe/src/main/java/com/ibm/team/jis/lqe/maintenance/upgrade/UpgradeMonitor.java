/*
 * Progress record shared between an upgrade worker and the threads polling it. The worker counts
 * units and records an error, while readers query counts, the error and completion under the same
 * lock.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;

public class UpgradeMonitor implements IMonitor{

	private final int total;
	private int worked;
	private Throwable error;
	private String title;
	private String message;
	
	public UpgradeMonitor(int total){
		// Zero is accepted, and such a monitor reports done at once.
		if (total < 0){
			throw new IllegalArgumentException("total must be > zero");
		}
		
		this.total = total;
		this.worked = 0;
		this.error = null;
		this.title = "";
		this.message = "";
	}

	@Override
	public synchronized void worked()
	{
		this.worked += 1;
	}

	@Override
	public synchronized void error(Throwable e)
	{
		this.error = e;
	}

	@Override
	public synchronized int getTotal()
	{
		return this.total;
	}

	@Override
	public synchronized int getWorked()
	{
		return this.worked;
	}

	@Override
	public synchronized Throwable getError()
	{
		return this.error;
	}

	public synchronized boolean isDone() {
		boolean ret = true;
		// Done once an error is recorded or worked reaches total. For example, total 3, worked 2
		// and no error gives false.
		if (this.error == null && this.worked < this.total){
			ret = false;
		}
		return ret;
	}

	@Override
	public synchronized String getMessage() {
		return this.message;
	}

	@Override
	public synchronized void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}
}
