/*
 * Wraps another PerformanceMeter and forwards start, stop, commit and dispose to it. After each
 * commit it prints the committed sample to standard output as one row of a pipe-delimited table.
 * The sample is read from the wrapped meter by reflection and averaged per dimension through a
 * StatisticsSession. Dimensions are printed in name order, and a header row comes before the first
 * row only.
 */
package com.ibm.team.repository.client.tests.performance;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.test.internal.performance.data.DataPoint;
import org.eclipse.test.internal.performance.data.Dim;
import org.eclipse.test.internal.performance.data.Sample;
import org.eclipse.test.internal.performance.eval.StatisticsSession;
import org.eclipse.test.performance.PerformanceMeter;

/**
 * A performance meter decorator which prints the results of the measurements to stdout.
 */
public class PerformanceMeterDecorator extends PerformanceMeter {

    /**
     * Static, so the header is printed once for the whole class rather than once per meter; later
     * rows rely on the same sorted dimension columns.
     */
    private static boolean headerPrinted = false;

    private PerformanceMeter target;

    public PerformanceMeterDecorator(PerformanceMeter target) {
        this.target = target;
    }

    public void commit() {
        target.commit();
        // Printing comes after the wrapped commit so that the sample read back holds the finished
        // measurement.
        printSample(System.out, getSample());
    }

    public void dispose() {
        target.dispose();
    }

    /**
     * getSample() is not part of the {@link PerformanceMeter} API, therefore
     * it is looked up by reflection on the target meter.
     */
    private Sample getSample() {
        try {
            // Any failure is wrapped in the RuntimeException below, including a missing public
            // no-argument getSample method or a result that is not a Sample.
            Method getSampleMethod = target.getClass().getMethod("getSample");
            return (Sample) getSampleMethod.invoke(target);
        }
        catch (Exception e) {
            throw new RuntimeException(
                "This test decorator only works with performance meters which implement the getSample() method", e);
        }
    }

    /**
     * Outputs a table header if it has never been output yet.
     */
    private void printHeader(PrintStream ps, Dim[] dimensions) {
        if (headerPrinted) {
            return;
        }
        ps.print("| *Scenario* |");
        for (int i = 0; i < dimensions.length; i++) {
            ps.print(" *" + dimensions[i].getName()+"* |");
        }
        ps.println(" *#Iterations* |");
        headerPrinted = true;
    }

    private void printSample(PrintStream ps, Sample sample) {
        DataPoint[] dataPoints = sample.getDataPoints();
        StatisticsSession s = new StatisticsSession(dataPoints);
        // Columns are taken from the first data point only, so an empty sample throws
        // ArrayIndexOutOfBoundsException here.
        List selected = new ArrayList(dataPoints[0].getDimensions2());
        Dim[] dimensions = (Dim[]) selected.toArray(new Dim[selected.size()]);
        // sort the dimensions by name
        Arrays.sort(dimensions, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return ((Dim)arg0).getName().compareTo(((Dim)arg1).getName());
            }
        });
        // Sorting before the header keeps the header and every row in the same column order.
        printHeader(ps, dimensions);
        String shortName = sample.getShortname();
        if (shortName == null) {
            // This scenario has no explicit short name, therefore take the package name off
            shortName = sample.getScenarioID();
            // For example, a scenario ID of a.b.UUIDPerformance#test100K() becomes
            // UUIDPerformance#test100K(); an ID with no dot, or one ending in a dot, is kept
            // whole.
            int dotPosition = shortName.lastIndexOf('.');
            if (dotPosition >= 0 && dotPosition < shortName.length() - 1) {
                shortName = shortName.substring(dotPosition + 1);
            }
        }
        ps.print("| =" + shortName + "=");
        for (int i = 0; i < dimensions.length; i++) {
            Dim dimension = dimensions[i];
            ps.print("| " + dimension.getDisplayValue(s.getAverage(dimension)));
        }
        // The iteration count is read from the first sorted dimension only.
        ps.print("|  " + s.getCount(dimensions[0]) + " |");
        ps.println();
    }

    //--------------------------------------- Delegate methods --------------------------------------

    public void start() {
        target.start();
    }

    public void stop() {
        target.stop();
    }

}
