package com.ibm.team.jfs.rdf.internal.jena.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * A collection of utilities for shortening stack traces.
 */
public class ExceptionUtils {

    /* Some exception stack traces are made very large when an exception traverses
     * numerous repetitions of a small stack trace.  This removes the repeated
     * blocks of frames from the given throwable's stack trace. */
    public static void shrinkStackTraceWithRepetition(Throwable e) {
        Set<Integer> filterOutIndexes = new HashSet<Integer>();
        StackTraceElement[] stackTraces = e.getStackTrace();
        int beginIndex1 = -1;
        int beginIndex2 = -1;
        for (int i = 0; i < stackTraces.length - 1; i++) {
            for (int j = i + 1; j < stackTraces.length; j++) {
                if (stackTraces[j].equals(stackTraces[i])) {
                    beginIndex1 = i;
                    beginIndex2 = j;
                    // Check if next rows are same
                    int offset = 1;
                    boolean isMatched = true;
                    // A match only counts if frames i..j-1 repeat exactly at j, e.g. A B A B C:
                    // frame 0 recurs at 2, and frame 1 must equal frame 3.
                    while (beginIndex1 + offset < beginIndex2 && beginIndex2 + offset < stackTraces.length) {
                        if (!stackTraces[beginIndex1 + offset].equals(stackTraces[beginIndex2 + offset])) {
                            isMatched = false;
                            break;
                        }
                        offset++;
                    }
                    // If the block differs or the trace ends first, the other later copies of
                    // frame i are never tried.
                    if (!isMatched || beginIndex1 + offset != beginIndex2) {
                        break;
                    }
                    // The earlier copy is dropped and the last copy kept, so A B A B A B C becomes
                    // A B C.
                    for (int k = beginIndex1; k < beginIndex1 + offset; k++) {
                        filterOutIndexes.add(new Integer(k));
                    }
                    // Continuing from the kept copy lets a third repetition of the same block be
                    // found and removed too.
                    i = j;
                    j = j + offset - 1;
                }
            }
        }

        if (filterOutIndexes.size() != 0) {
            StackTraceElement[] newStackTraces = new StackTraceElement[stackTraces.length - filterOutIndexes.size()];
            int j = 0;
            for (int i = 0; i < stackTraces.length; i++) {
                if (!filterOutIndexes.contains(i)) {
                    newStackTraces[j++] = stackTraces[i];
                }
            }
            e.setStackTrace(newStackTraces);
        }
    }
}
