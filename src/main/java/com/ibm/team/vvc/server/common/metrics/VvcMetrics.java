/*
 * Base for metric holders. Subclasses declare non-static long fields marked Counter or Time, and
 * increase, reset and report reach them by reflection on the runtime class's own declared fields,
 * so inherited fields are not seen. Field names are passed as strings, and any reflection failure,
 * such as an unknown name, is swallowed. report turns each non-zero annotated field into a
 * labelled, formatted line.
 */
package com.ibm.team.vvc.server.common.metrics;

import java.io.PrintStream;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;

public class VvcMetrics implements Serializable {
    
    private static final long serialVersionUID = -463093975693630602L;
    
    /**
     * Runtime retention is needed because report reads these annotations by reflection. The value
     * is the label that gets printed.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public static @interface Counter {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public static @interface Time {
        String value();
    }

    public String description;

    protected static String formatCounter(long counter) {
        return String.format("%,d", counter);
    }

    /**
     * Reads time as milliseconds; 61500 gives 01:01.500 (min:sec.ms) or 61.500 (sec.ms).
     */
    protected static String formatTimer(long time) {
        long seconds = time / 1000;
        return String.format("%02d:%02d.%03d (min:sec.ms) or %d.%03d (sec.ms)", seconds / 60, seconds % 60, time % 1000,
                seconds, time % 1000);
    }

    public void increment(String field) {
        increase(field, 1);
    }

    /**
     * Nanoseconds spent inside increase, summed over all instances.
     */
    public static long metricsCost = 0L;

    /**
     * Adds amount to the field with exactly that name on the runtime class. If the field is
     * missing or not a long, the exception is ignored and the value stays unchanged, but the
     * finally block still adds the elapsed time to metricsCost.
     */
    public void increase(String field, long amount) {
        long time1 = System.nanoTime();
        try {
            Field f = getClass().getDeclaredField(field);
            f.setAccessible(true);
            long value = f.getLong(this);
            f.setLong(this, value + amount);
        } catch (Exception e) {
            // ignore
        } finally {
            metricsCost += System.nanoTime() - time1;
        }
    }

    public void reset() {
        try {
            for (Field field : getClass().getDeclaredFields()) {
                if (field.getType().equals(Long.TYPE) && (field.getModifiers() & Modifier.STATIC) == 0) {
                    field.setAccessible(true);
                    field.setLong(this, 0L);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    protected static String format(String label, String value) {
        return String.format("%s : %s", label, value);
    }

    protected static String formatCounter(String label, long value) {
        return format(label, formatCounter(value));
    }

    protected static String formatTimer(String label, long value) {
        return format(label, formatTimer(value));
    }

    /**
     * Zero-valued fields are skipped. A field with both annotations yields two lines, and a field
     * with neither yields none. When description is set, it heads the list and each metric line is
     * indented by two spaces.
     */
    public List<String> report() {
        List<String> res = new LinkedList<String>();
        try {
            String prefix = "";
            if (description != null) {
                res.add(description);
                prefix = "  ";
            }
            for (Field field : getClass().getDeclaredFields()) {
                if (field.getType().equals(Long.TYPE) && (field.getModifiers() & Modifier.STATIC) == 0) {
                    long value = field.getLong(this);
                    String label;
                    if (value != 0L) {
                        label = "?";
                        Counter counterAnn = field.getAnnotation(Counter.class);
                        if (counterAnn != null) {
                            label = counterAnn.value();
                            res.add(prefix + formatCounter(label, value));
                        }
                        Time timerAnn = field.getAnnotation(Time.class);
                        if (timerAnn != null) {
                            label = timerAnn.value();
                            res.add(prefix + formatTimer(label, value));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return res;
    }

    public void report(PrintStream stream) {
        stream.println();
        for (String s : report()) {
            stream.println(s);
        }
        stream.println();
    }

    /**
     * Converts the nanosecond total to milliseconds before formatting.
     */
    public static String repostMetricsCost() {
        return format("Total Metrics Cost", formatTimer(metricsCost / 1000000));
    }

}
