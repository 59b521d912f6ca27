/*
 * Progress record for one upgrade run, shared across threads: the worker calls worked, error and
 * the setters while status readers poll the getters. The total is fixed at construction from the
 * handlers' summed work units.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

class UpgradeMonitor implements IUpgradeMonitor {

	private final int total;
	private int worked;
	private Throwable error;
	private String title;
	private String message;
	
	UpgradeMonitor(final int total) {
		// Zero is accepted; only a negative total is refused.
		if (total < 0) {
			throw new IllegalArgumentException("total must be > zero");
		}
		this.total = total;
		this.worked = 0;
		this.error = null;
		this.title = "";
		this.message = "";
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeMonitor#worked()
	 */
	public synchronized void worked() {
		// Not capped at total; isDone compares with >=, so going past total still counts as done.
		this.worked++;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeMonitor#error(java.lang.Throwable)
	 */
	public synchronized void error(final Throwable t) {
		// Recording an error leaves worked unchanged, so the counts still show how far the run
		// got.
		this.error = t;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeMonitor#getTotal()
	 */
	public synchronized int getTotal() {
		return this.total;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeMonitor#getWorked()
	 */
	public synchronized int getWorked() {
		return this.worked;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeMonitor#getError()
	 */
	public synchronized Throwable getError() {
		return this.error;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeMonitor#isDone()
	 */
	public synchronized boolean isDone() {
		// Done at the first error or once worked reaches total; for example, total 2 is done after
		// the second worked call, and total 0 is done from the start.
		return (this.error != null || this.worked >= this.total);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeMonitor#getMessage()
	 */
	public synchronized String getMessage() {
		return this.message;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeMonitor#setMessage(java.lang.String)
	 */
	public synchronized void setMessage(final String msg) {
		this.message = msg;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeMonitor#getTitle()
	 */
	public String getTitle() {
		return this.title;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeMonitor#setTitle(java.lang.String)
	 */
	public void setTitle(final String title) {
		this.title = title;
	}
}
