/*
 * Accumulates execution statistics for one SQL text: call count, total, minimum, maximum and
 * average time, and the time of the last call. When stack capture is enabled, it also counts how
 * often each distinct filtered call stack ran the query. update is the only mutator of the figures
 * and is called by QueryStatisticsCollector. The getters feed its snapshots and JSON output. In
 * this class isRead and isWrite both return false, which QueryStatistics uses to file a point
 * under "other".
 */
package com.ibm.team.repository.service.internal.db.util;

import com.ibm.juno.core.annotation.BeanIgnore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class QueryDataPoint {
    private String hash;
    private int number;
    private int totalTime;
    /**
     * MAX_VALUE is a sentinel for "no calls yet", so the first update always sets the minimum, and
     * getMinTime reports 0 until then.
     */
    private int minTime = Integer.MAX_VALUE;
    private int maxTime;
    private float avgTime;
    private String sql;
    private Date lastExecuted;
    /**
     * Keyed by each Stack's precomputed hash of its filtered frame list, so the same call path
     * maps to one counter.
     */
    private Map<Integer,Stack> stacks = new ConcurrentHashMap<Integer,Stack>();
    private boolean stacksEnabled;

    public QueryDataPoint(String sql) {
        this.sql = sql;
        // The hash is the SQL's String.hashCode as eight upper-case hex digits; for example, 255
        // becomes "000000FF". The collector searches for points by this value.
        this.hash = String.format("%08X", sql.hashCode());
    }
    
	@BeanIgnore
    public boolean isRead() {
		return false;
	}

	@BeanIgnore
	public boolean isWrite() {
		return false;
	}

    public String getHash() {
		return hash;
	}

	public String getSql() {
        return sql;
    }

    public Date getLastExecuted() {
		return lastExecuted;
	}

	public int getNumber() {
        return number;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getMinTime() {
        return minTime == Integer.MAX_VALUE ? 0 : minTime;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public float getAvgTime() {
        return avgTime;
    }

    /**
     * The average is recomputed from the running totals on each call. For example, times 10 then
     * 30 give number 2, total 40, min 10, max 30 and avg 20.0. With stack capture on, the current
     * thread's filtered stack is looked up by hash, reusing an existing entry if present, and its
     * count is incremented.
     */
    protected void update(int execTime, int fetchTime, int rows) {
        number++;
        totalTime += execTime;
        minTime = Math.min(minTime, execTime);
        avgTime = (float)totalTime / number;
        maxTime = Math.max(maxTime, execTime);
        lastExecuted = new Date();
        if (stacksEnabled) {
	        Stack current = new Stack();
	        if (stacks.containsKey(current.hashCode)) {
	        	current = stacks.get(current.hashCode);
	        } else {
	        	stacks.put(current.hashCode, current);
	        }	
	        current.increment();
        }
    }
    
    public void setStacksEnabled(boolean stacksEnabled) {
    	this.stacksEnabled = stacksEnabled;
    }
    
    public boolean isStacksEnabled() {
    	return stacksEnabled;
    }
    
    /**
     * Returns null rather than an empty list when no stacks were captured. Otherwise it returns a
     * copy sorted by count, highest first.
     */
    public List<Stack> stacks() {
    	if (!stacks.isEmpty()) {
	    	List<Stack> list = new ArrayList<Stack>(stacks.values());
	    	Collections.sort(list,stackComparator);
	    	return list;
    	} else {
    		return null;
    	}
    }
    
    private static final Comparator<Stack> stackComparator = new Comparator<Stack>() {
        @Override
        public int compare(Stack s1, Stack s2) {
            return s2.count.intValue() - s1.count.intValue();
        }
    };
    
	/**
	 * Keeps only frames from classes under "com.ibm." (excluding this utility package) or
	 * "org.eclipse.soda.". Frames from the JDK and other libraries are therefore dropped, and the
	 * hash is computed once from the kept list.
	 */
	public static class Stack {
		public List<StackTraceElement> stack;
		public AtomicInteger count = new AtomicInteger();
		private int hashCode;
		
		private Stack() {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
			this.stack = new ArrayList<StackTraceElement>(trace.length);
            for (StackTraceElement element : trace) {
            	String className = element.getClassName();
            	if (className.startsWith("com.ibm.")) {
            		if (!className.startsWith("com.ibm.team.repository.service.internal.db.util.")) {
            			stack.add(element);
            		}
            	} else if (className.startsWith("org.eclipse.soda.")) {
            		stack.add(element);
            	}
            }
            hashCode = stack.hashCode();
		}

		private synchronized void increment() {
			count.incrementAndGet();
		}
	}

}
