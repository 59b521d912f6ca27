package com.ibm.team.enterprise.common.common;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Times named sub-steps ("subcontexts") and writes the results to a trace writer, a Commons
 * logger, or both. Every public call does nothing when no output was given, and swallows
 * exceptions so timing never breaks the caller.
 */
public final class PerfCounter
{
	public static Log classLogger = LogFactory.getLog(PerfCounter.class);
	public static final String CREATE = "create";
	public static final String READ = "read";
	public static final String UPDATE = "update";
	public static final String DELETE = "delete";
	public static final String QUERY = "query";
	
	/**
	 * Per-subcontext timings. timer == 0 means "not running". currentElapsed covers the current
	 * run, and cumulative adds up all runs since creation or the last stop(boolean).
	 */
	private static final class Metrics {
		long timer=0;
	    /**
	     * min and max keep their sentinel values until the first counted stop().
	     */
	    long currentElapsed=0,min=Long.MAX_VALUE,max=Long.MIN_VALUE,cumulative=0;
		int count=0;
		public void start()
		{
			currentElapsed=0;
			timer=System.currentTimeMillis();
		}
		public void mark(long mark)
		{
			// A mark with no running timer starts a new interval at that mark and adds no time.
			if (timer==0) {
				// Someone forgot to start timing
				currentElapsed=0;
				timer=mark;
			} else {
				// Each mark adds only the time since the previous mark, so elapsed is never
				// counted twice.
				long delta=mark-timer;
				currentElapsed=currentElapsed+delta;
				cumulative=cumulative+delta;
				timer=mark;
			}
		}
		public void stop()
		{
			// Only a running timer is counted, so a second stop() is a no-op and does not raise
			// count.
			if (timer>0) {
				// correct if last mark was not terminal
				mark(System.currentTimeMillis());
				if (currentElapsed<min) {
					min=currentElapsed;
				}
				if (currentElapsed>max) {
					max=currentElapsed;
				}
				count++;
				timer=0;
			}
		}
	}
	/**
	 * Keyed by subcontext. Entries are created by start() or by the first mark(), and removed only
	 * by stop(boolean).
	 */
	private final HashMap<String,Metrics> metrics=new HashMap<String,Metrics>(3);
	private Log logger;
	private boolean isLogging=false;
	private java.io.PrintWriter tracer;
	private boolean isTracing=false;
	private boolean isEnabled=false;
	private String context;
	/**
	 * Static factory method for making a tracing or logging performance counter based
	 * first on the trace writer and second on the logger if a trace writer is not provided.
	 * 
	 * @param tracer a trace writer
	 * @param logger a Commons logger
	 * @param context the context string for the performance counter
	 * 
	 * @return A tracing or logging performance counter based on availability of the trace writer
	 */
	public static PerfCounter makeCounter(java.io.PrintWriter tracer, Log logger,String context) {
		// The tracer wins when both outputs are given. If both are null, the counter is disabled.
		return tracer != null ? new PerfCounter(tracer,context) : new PerfCounter(logger,context);
	}
	/**
	 * Creates a logging performance counter
	 * @param logger
	 * @param context
	 */
	public PerfCounter(Log logger,String context)
	{
		if (logger!=null) {
			this.logger=logger;
			this.context=context;
			isLogging=true;
			isEnabled=true;
		}
	}
	public PerfCounter(Log logger)
	{
		// The context is the simple name of the Log implementation's class, not of the caller. It
		// is empty for a null logger.
		this(logger,logger==null ? "" : logger.getClass().getSimpleName());
	}
	/**
	 * Creates a tracing performance counter
	 * 
	 * @param tracer trace writer
	 * @param context the name of the counter
	 */
	public PerfCounter(java.io.PrintWriter tracer,String context)
	{
		if (tracer!=null) {
			this.tracer=tracer;
			this.context=context;
			isTracing=true;
			isEnabled=true;
		}
	}
	/**
	 * Starts timing for the subcontext
	 * @param subcontext metric name
	 */
	public void start(String subcontext) {
		if (isEnabled) {
			try {
				Metrics metrix=metrics.get(subcontext);
				if (metrix==null) {
					metrix=new Metrics();
					metrics.put(subcontext, metrix);
				}
				metrix.start();
			} catch (Exception ex) {
				// ignore
			}
		}
	}
	/**
	 * Records an intermediate time for the subcontext and logs the elapsed time.
	 * @param subcontext metric name
	 */
	public void mark(String subcontext) {
		if (isEnabled) {
			try
			{
				// capture the time with highest priority
				long mark=System.currentTimeMillis();
				
				Metrics metrix=metrics.get(subcontext);
				if (metrix==null) {
					// The first mark for an unknown subcontext only starts it and logs nothing.
					start(subcontext);
				} else {
					metrix.mark(mark);
					String msg=context+"."+subcontext+": "+" elapsed="+metrix.currentElapsed;
					log(msg);
				}
			} catch (Exception ex) {
				// ignore
			}
		}
	}
	/**
	 * Stops timing and logs a metric for the subcontext
	 * @param subcontext
	 */
	public void stop(String subcontext) {
		if (isEnabled) {
			try
			{
				Metrics metrix=metrics.get(subcontext);
				if (metrix!=null) {
					metrix.stop();
					long currentElapsed=metrix.currentElapsed;
					// elapsed is printed only when it differs from the running total. For example,
					// runs of 278 and then 222 print "total=278", then "elapsed=222 total=500".
					String msg=context+"."+subcontext+": "+(metrix.cumulative!=currentElapsed ? " elapsed="+currentElapsed : "" )+
							" total="+metrix.cumulative;
					log(msg);
				}
			} catch (Exception ex) {
				// ignore
			}
		}
	}
	/**
	 * Stops the counting of all metrics, outputs aggregate information if logStats is true,
	 * clears the HashMap that tracks all metrics.
	 * @param logStats if true, log metrics to the counter log. if false neither metrics 
	 * nor aggregate elapsed time will be logged
	 */
	public void stop(boolean logStats)
	{
		if (isEnabled) {
			try
			{
				// main loop over metrics
				Iterator<java.util.Map.Entry<String,Metrics>> iterator = metrics.entrySet().iterator();
				// aggregate is summed only when logStats is true.
				long aggregate=0;
				while (iterator.hasNext()) {
					java.util.Map.Entry<String,Metrics> next = iterator.next();
					Metrics metrix=next.getValue();
					// Any metric still running is stopped and counted first. A metric that was
					// never stopped reports min=Long.MAX_VALUE and max=Long.MIN_VALUE.
					metrix.stop();
					if (logStats) {
						String subcontext=next.getKey();
						String msg=context+"."+subcontext+": "+" count="+metrix.count
									+" total="+metrix.cumulative
									+" min="+metrix.min+" max="+metrix.max
									+" avg="+(metrix.count<=0 ? "--" : (metrix.cumulative/metrix.count))
									;
						aggregate=aggregate+metrix.cumulative;
						log(msg);
					}
					// Removing every entry lets the counter be reused from a clean state.
					iterator.remove();
				}
				if (logStats) {
					log(context+" aggregate time = "+aggregate);
				}
			} catch (Exception ex) {
				// ignore
			}
		}
	}
	private void log(String msg)
	{
		if (isTracing) {
			// println does not flush a PrintWriter made without autoflush, so main flushes after
			// each scenario.
			tracer.println(msg);
		}
		if (isLogging) {
			// Logged at debug level, so nothing appears unless debug is enabled for this logger.
			logger.debug(msg);
		}
	}
	/**
	 * Main method tests normal cases and exception cases
	 */
	public static void main(String[] argv)
	{
		java.io.PrintWriter pw = new java.io.PrintWriter(System.out);
		try
		{
			System.out.println("-------");
			PerfCounter pc = new PerfCounter(pw,"Resource1");
			pc.start(PerfCounter.CREATE);
			Thread.sleep(2112);
			pc.stop(PerfCounter.CREATE);
			pw.flush();
			System.out.println("-------");
			PerfCounter p1 = new PerfCounter(pw,"Resource1");
			p1.start(PerfCounter.CREATE);
			Thread.sleep(10);
			p1.mark(PerfCounter.CREATE);
			Thread.sleep(113);
			p1.stop(PerfCounter.CREATE);
			p1.start(PerfCounter.READ);
			Thread.sleep(3);
			p1.mark(PerfCounter.READ);
			Thread.sleep(63);
			p1.mark(PerfCounter.READ);
			Thread.sleep(37);
			p1.stop(PerfCounter.READ);
			p1.start(PerfCounter.UPDATE);
			Thread.sleep(7);
			p1.mark(PerfCounter.UPDATE);
			Thread.sleep(234);
			p1.stop(PerfCounter.UPDATE);
			
			p1.stop(true);
			pw.flush();
			
			System.out.println("-------");
			PerfCounter p2 = new PerfCounter(pw,"Resource2");
			p2.start(PerfCounter.CREATE);
			Thread.sleep(278);
			p2.stop(PerfCounter.CREATE);
			p2.stop(PerfCounter.CREATE);
			Thread.sleep(1000);
			p2.start(PerfCounter.CREATE);
			Thread.sleep(222);
			p2.stop(PerfCounter.CREATE);
			p2.stop(true);
			pw.flush();
			System.out.println("-------");
			PerfCounter p3 = new PerfCounter(pw,"Resource3");
			p3.start(PerfCounter.CREATE);
			Thread.sleep(1938);
			p3.stop(true);
			pw.flush();
			System.out.println("-------");
			PerfCounter p4 = new PerfCounter(pw,"Resource4");
			p4.start(PerfCounter.CREATE);
			Thread.sleep(1938);
			p4.mark(PerfCounter.CREATE);
			Thread.sleep(119);
			p4.mark(PerfCounter.CREATE);
			Thread.sleep(241);
			p4.mark(PerfCounter.CREATE);
			Thread.sleep(350);
			p4.stop(PerfCounter.CREATE);
			p4.mark(PerfCounter.CREATE);
			Thread.sleep(100);
			p4.mark(PerfCounter.CREATE);
			Thread.sleep(19);
			p4.mark(PerfCounter.CREATE);
			Thread.sleep(3);
			p4.mark(PerfCounter.CREATE);
			Thread.sleep(7);
			p4.mark(PerfCounter.CREATE);
			Thread.sleep(12);
			p4.mark(PerfCounter.CREATE);
			Thread.sleep(32);
			p4.mark(PerfCounter.CREATE);
			Thread.sleep(2);
			p4.mark(PerfCounter.CREATE);
			Thread.sleep(21);
			p4.stop(true);
			pw.flush();
			
			System.out.println("-------");
			long t=System.currentTimeMillis();
			// A disabled counter: this measures the overhead when there is no output.
			PerfCounter p5 = new PerfCounter((java.io.PrintWriter) null,"Resource5");
			p5.start(PerfCounter.CREATE);
			Thread.sleep(10);
			p5.mark(PerfCounter.CREATE);
			Thread.sleep(113);
			p5.stop(PerfCounter.CREATE);
			p5.stop(true);
			System.out.println("null printwriter elapsed time is "+(System.currentTimeMillis()-t));
			
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		
	}
}
