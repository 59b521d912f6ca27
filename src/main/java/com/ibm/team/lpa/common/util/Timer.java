/*
 * Holds a duration in milliseconds and renders it as text. start records the current time, and
 * stop turns the gap since then into the held duration, so start must come first; otherwise stop
 * measures from 0, the epoch. The duration can also be set directly, shifted with incr and decr,
 * or combined into new Timers with plus and minus. toTimeString and toClock choose a format by
 * size, and the static helpers wrap a raw count in a throwaway Timer.
 */
package com.ibm.team.lpa.common.util;

import java.util.Date;

public class Timer {
    
    /**
     * Each unit string starts with its own space so it can follow a number directly.
     */
    private static final String MS = " ms";
    private static final String SEC = " sec";
    private static final String MIN = " min";
    private static final String HRS = " hrs";
    
    private static final String SPACE = " ";
    private static final String COLON = ":";
    /**
     * Fills the unused hour and minute fields of the clock form, as in 00:00:05.5 for 5500 ms.
     */
    private static final String ZEROS = "00";
    private static final String ZERO = "0";
    
    public Timer(long ms) {
        milliseconds(ms);
    }
    
    public Timer() {
        milliseconds(0);
    }

    public void milliseconds(long ms) {
        fMilliseconds = ms;         
    }
    
    public static long now() {
        return System.currentTimeMillis();
    }
    
    public long getElapsedTime() {
        return fMilliseconds;
    }
    
    public static String toTimeString(long ms) {
        return new Timer(ms).toTimeString();
    }
    
    public static String toClock(long ms) {
        return new Timer(ms).toClock();
    }
    
    public static String toSeconds(long ms) {
        return new Timer(ms).toSeconds();
    }
    
    public String toSeconds() {
        StringBuilder b = new StringBuilder();
        
        b.append(secs())
            .append(SEC)
            ;
        
        return b.toString();
    }

    public int hours() {
        // Whole hours by integer division; 3725000 ms gives 1.
        return (int) (getElapsedTime() / 3600000);
    }

    private int mins(int hrs) {
        // Minutes left after the given hours; for 3725000 ms, 62 total minutes minus 60 gives 2.
        return (int) (getElapsedTime() / 60000) - hrs * 60;
    }
    
    private float secs(int hrs, int mins) {
        // Seconds left after the hours and minutes, kept as a float so the fraction survives;
        // 3725000 ms with 1 hr and 2 min gives 3725 - 3600 - 120 = 5.0.
        return getElapsedTime() / 1000f - hrs * 3600 - mins * 60;
    }

    public float secs() {
        return getElapsedTime() / 1000f;
    }

    public int mins() {
        return (int) (getElapsedTime() / 60000);
    }

    private float secs(int mins) {
        // Seconds after whole minutes; 90500 ms with 1 min gives 30.5.
        return (getElapsedTime() - mins * 60000) / 1000f;
    }
    
    public String toGmtTimeString() {
        // Treats the duration as an instant since the epoch, so 0 prints the epoch start in GMT
        // rather than a length of time.
        Date d = new Date(getElapsedTime());
        
        return d.toGMTString();        
    }
    
    public String toTimeString() {
        StringBuilder b = new StringBuilder();
        
        // Negative durations, which decr or minus can produce, also land in this milliseconds
        // branch.
        if (getElapsedTime() < 1000) {
            b.append(getElapsedTime())
                .append(SPACE)
                .append(MS)
                ;
            return b.toString();
        } else if (getElapsedTime() >= 1000 &&
                   getElapsedTime() < 60000) {
            appendSec(b);
            return b.toString();
        } else if (getElapsedTime() >= 60000 &&
                   getElapsedTime() < 3600000) {
            appendMinSec(b);
            return b.toString();
        } else {
            appendHrsMinSec(b);
            return b.toString();
        }         
    }
    
    public String toClock() {
        StringBuilder b = new StringBuilder();
        
        if (getElapsedTime() < 1000) {
            b.append(getElapsedTime())
                .append(SPACE)
                .append(MS)
                ;
            return b.toString();
        } else if (getElapsedTime() >= 1000 &&
                   getElapsedTime() < 60000) {
            appendClockSec(b);
            return b.toString();
        } else if (getElapsedTime() >= 60000 &&
                   getElapsedTime() < 3600000) {
            // For example, 90500 ms becomes 00:01:30.5, and 3725000 ms becomes 1:02:05.0 with the
            // hours left unpadded.
            appendClockMinSec(b);
            return b.toString();
        } else {
            appendClockHrsMinSec(b);
            return b.toString();
        }     
    }
    
    private void appendSec(StringBuilder b) {
        b.append(secs())
            .append(SPACE)
            .append(SEC)
            ;
    }
    
    private void appendClockSec(StringBuilder b) {
        b.append(ZEROS)
            .append(COLON)
            .append(ZEROS)
            .append(COLON)
            ;

        addExtraZero(secs(), b);
    }

    private void appendMinSec(StringBuilder b) {
        int mins = mins();

        b.append(mins)
            .append(MIN)
            .append(SPACE);
        addExtraZero(secs(mins), b);
        b.append(SEC);
    }

    private void appendClockMinSec(StringBuilder b) {
        int mins = mins();

        b.append(ZEROS)
            .append(COLON);
        addExtraZero(mins, b);
        
        b.append(COLON);
        addExtraZero(secs(mins), b);
    }
    
    private void appendHrsMinSec(StringBuilder b) {
        int hrs = hours();
        int mins = mins(hrs);

        b.append(hrs)
            .append(HRS)
            .append(SPACE);
        addExtraZero(mins, b);
        b.append(MIN).append(SPACE);
        
        addExtraZero(secs(hrs, mins), b);
        b.append(SEC);
    }
    
    private void appendClockHrsMinSec(StringBuilder b) {
        int hrs = hours();
        int mins = mins(hrs);

        b.append(hrs)
            .append(COLON);
        addExtraZero(mins, b);
        b.append(COLON);
        
        addExtraZero(secs(hrs, mins), b);
    }
    
    /**
     * Pads to two digits only by adding a leading zero below 10. The float overload keeps its
     * fraction, so 5.0 becomes 05.0.
     */
    private void addExtraZero(int i, StringBuilder b) {
        if (i < 10) b.append(ZERO);
        b.append(i);
    }
    
    private void addExtraZero(float f, StringBuilder b) {
        if (f < 10) b.append(ZERO);
        b.append(f);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        
        b.append(getClass().getSimpleName())
            .append("(")
            .append(toClock())
            .append(")")
            ;
         
        return b.toString();
    }

    public void start() {
        // Only the start instant is stored; the held duration stays unchanged until stop.
        fStart = now();
    }
    
    public void stop() {
        // Overwrites rather than adds, so a second start/stop pair replaces the earlier
        // measurement; incr accumulates instead.
        fMilliseconds = now() - fStart;
    }

    public Timer minus(Timer t) {
        // Returns a new Timer and leaves both operands unchanged, unlike incr and decr, which
        // modify this one.
        return new Timer(getElapsedTime() - t.getElapsedTime());
    }
    
    public Timer plus(Timer t) {
        return new Timer(getElapsedTime() + t.getElapsedTime());
    }
    
    public void incr(long n) {
        milliseconds(getElapsedTime() + n);
    }
    
    public void incr(Timer t) {
        milliseconds(getElapsedTime() + t.getElapsedTime());
    }
    
    public void decr(long n) {
        milliseconds(getElapsedTime() - n);
    }
    
    public void decr(Timer t) {
        milliseconds(getElapsedTime() - t.getElapsedTime());
    }

    public double div(long n) {
        // Uses floating-point division, so an n of 0 yields Infinity or NaN instead of throwing.
        return getElapsedTime() / (double)n;
    }
    
    public static String toGmtTimeString(long ms) {
        return new Timer(ms).toGmtTimeString();
    }
    
    private long fStart;
    private long fMilliseconds;

}
