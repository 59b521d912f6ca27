/*
 * Tracks upgrade progress as worked units against a fixed total, plus the last error, a title and
 * a message, for status reporting. Counter, error and message accessors are synchronized so one
 * thread can report progress while another reads it.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;

public class UpgradeMonitor implements IMonitor{
	
	  private final int total;
	  private int worked;
	  private Throwable error;
	  private String title, message;
	  
	  public UpgradeMonitor(int total) {
	    // A total of zero is accepted, and isDone is then true from the start.
	    if (total < 0) {
	      throw new IllegalArgumentException("total must be > zero");
	    }
	    this.total = total;
	    worked = 0;
	    error = null;
	    title = "";
	    message = "";
	  }
	  
	  @Override
	  public synchronized void worked() {
	    worked++;
	  }

	@Override
	public synchronized void error(Throwable error) {
	    this.error = error;
	}

	@Override
	public synchronized int getTotal() {
	    return total;
	}

	@Override
	public synchronized int getWorked() {
	    return worked;
	}

	@Override
	public synchronized Throwable getError() {
	    return error;
	}

	@Override
	public synchronized boolean isDone() {
	    // Done means either an error was recorded or the count reached the total; with total 5,
	    // the fifth worked() call makes this true.
	    return (error != null || worked >= total);
	}

	@Override
	public synchronized String getMessage() {
		return message;
	}
	
	@Override
	public synchronized void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title  =  title;
		
	}
}
