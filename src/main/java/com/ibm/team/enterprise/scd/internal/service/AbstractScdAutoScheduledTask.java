package com.ibm.team.enterprise.scd.internal.service;

import com.ibm.team.repository.service.IInterruptibleAsynchronousTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Scheduled task base class. It derives its names and its logger from the concrete subclass when
 * it is activated, and it keeps running when asked to stop.
 */
public abstract class AbstractScdAutoScheduledTask extends AbstractAutoScheduledTask implements
    IInterruptibleAsynchronousTask {
  /**
   * The logger is static, so all subclasses share it, and it holds the logger named after
   * whichever task was activated last.
   */
  private static Log log;
  protected String fullClassName;
  protected String className;
  
  protected void activate() {
    super.activate();
    this.fullClassName = this.getClass().getName();
    int ix = this.fullClassName.lastIndexOf(".");
    // Takes the text after the last dot, for example "a.b.MyTask" gives "MyTask". A name without a
    // dot is used whole.
    this.className = ix == -1 ? this.fullClassName : this.fullClassName.substring(ix+1);
    log = LogFactory.getLog(this.fullClassName);
  }

 protected void enter(String methname) {
   log.debug(this.className + "." + methname + "+");
 }

 protected void exit(String methname) {
   log.debug(this.className + "." + methname + "-");
 }
 
 protected void debug(String msg) {
   log.debug(msg);
 }
 
 protected void error(String msg) {
   log.error(msg);
 }
 
 protected void error(String msg, Throwable t) {
   log.error(msg, t);
 }

 /**
  * Part of the IInterruptibleAsynchronousTask.
  * 
  * Stop requests are ignored; the task continues to run until it finishes.
  */
 public void stopExecuting() {
 }

 /**
  * This is part of the IInterruptibleAsynchronousTask.
  * 
  */
 public int shouldKillAfter() {
  return 0;  //required to satisfy the interface contract. 
 }

 /**
  * This is part of the IInterruptibleAsynchronousTask.
  * 
  * @return the simple class name of the task
  */
 public String getTaskId() {
   // Only the simple name is used, so two task classes with the same simple name in different
   // packages report the same id.
   return this.className;
 } 
}
