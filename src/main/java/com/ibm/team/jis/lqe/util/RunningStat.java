/*
 * Keeps synchronized running statistics (count, total, min, max, mean and sample variance) over
 * pushed values with Welford's incremental update, and times code sections through nested
 * start/stop pairs whose elapsed milliseconds are pushed. Start times sit in a static ThreadLocal
 * stack, so each stop pairs with the latest unmatched start on the same thread, whichever instance
 * recorded it.
 */
package com.ibm.team.jis.lqe.util;

public class RunningStat {
    private long   _n = 0;
    private double _oldM, _newM, _oldS, _newS;
    private double _min, _max;
    private double _total;
   
    public synchronized void clear() {
        // Only the count and total are reset; the next push sees _n == 1 and reinitializes mean,
        // spread, min and max.
        _n = 0;
        _total = 0.0;
    }

    public synchronized void push(double x) {
        _n++;
        _total += x;
         
        if (_n == 1) {
            _oldM = _newM = x;
            _oldS = 0.0;
            _min = x;
            _max = x;
        } else {
            _newM = _oldM + (x - _oldM)/_n;
            // Example: pushing 2 then 4 gives mean 2 + (4 - 2)/2 = 3 and _newS = 0 + (4 - 2)*(4 -
            // 3) = 2, so getVariance returns 2/(2 - 1) = 2.
            _newS = _oldS + (x - _oldM)*(x - _newM);
                        
             // set up for next iteration
            _oldM = _newM; 
            _oldS = _newS;
            _min = Math.min(_min, x);
            _max = Math.max(_max, x);
        }
    }

    public synchronized long getSampleSize() {
        return _n;
    }

    public synchronized double getTotal() {
        return _total;
    }

    public synchronized double getMin() {
        return (_n > 0 ? _min : 0.0);
    }

    public synchronized double getMax() {
        return (_n > 0 ? _max : 0.0);
    }

    public synchronized double getMean() {
        return (_n > 0 ? _newM : 0.0);
    }

    public synchronized double getVariance() { 
        // Divides by n - 1, giving the sample variance; with fewer than two samples it reports 0.
        return ( (_n > 1) ? _newS/(_n - 1) : 0.0);
    }

    public synchronized double getStandardDeviation() {
        return Math.sqrt(getVariance());
    }
    
    /**
     * Helper class holding a start time and the enclosing start, so that
     * start/stop calls can be nested.
     */
    protected class StartTimeMemo {
        public final StartTimeMemo _parent;
        public final long          _startTimeNS;
        
        protected StartTimeMemo(StartTimeMemo parent) {
            _parent = parent;
            _startTimeNS = System.nanoTime();
        }
    }
    
    /**
     * Expose start time via ThreadLocal in case some clients have the bad habit of 
     * over-reporting start and stop points.
     */
    static protected final ThreadLocal<StartTimeMemo> _startTimeMemo = new ThreadLocal<StartTimeMemo>() {
        @Override
        protected StartTimeMemo initialValue() {
            return null;
        }
    };
    
    public long start() {
        StartTimeMemo parent = _startTimeMemo.get();
        StartTimeMemo current = new StartTimeMemo(parent);
        _startTimeMemo.set(current);
        return current._startTimeNS;
    }
    
    public long stop() {
        long stopTimeNS = System.nanoTime();
        
        StartTimeMemo current = _startTimeMemo.get();
        if(current == null) {
            // stop was called without having previously called start()
            throw new IllegalStateException("current running stat is null");
        }
        
        _startTimeMemo.set(current._parent);
        // Integer division truncates to whole milliseconds, so 2,500,000 ns records 2.
        long elapsed = (stopTimeNS - current._startTimeNS) / 1000000;
        push(elapsed);
        return stopTimeNS;
    }
    
}
