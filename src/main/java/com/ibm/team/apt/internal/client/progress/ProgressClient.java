/*
 * Converts iteration-plan and work-item progress DTOs into script-environment IProgressInformation
 * objects and combines such objects field by field. Both convert methods create the object by
 * class name through ScriptUtilities and feed each DTO figure into it through its delta methods,
 * for time and complexity units alike. The add, delta and subtract methods change the receiver in
 * place by routing through addSubract, which applies the other object's figures with a sign.
 */
package com.ibm.team.apt.internal.client.progress;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_IterationPlanProgress2;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_WorkItemProgress;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;

public final class ProgressClient {
    public static IProgressInformation convert(DTO_IterationPlanProgress2 from, IScriptEnvironment environment) {
        // The script class is created with no constructor arguments and cast to the interface, so
        // it must implement IProgressInformation or the cast fails.
        IProgressInformation to= (IProgressInformation) ScriptUtilities.newInstance(environment,
                IProgressInformation.class,
                "com.ibm.team.apt.shared.client.internal.progress.ProgressInformation",
                new Object[0]);
        // Figures reach the new object only through delta calls, so its values equal the DTO's
        // only if a fresh instance starts at zero.
        to.deltaCloseCount(from.getCloseCount());
        to.deltaOpenCount(from.getOpenCount());
        to.deltaEstimateCount(Unit.TIME, from.getEstimatedCount());
        to.deltaStepsDone(Unit.TIME, from.getWorkHoursDone());
        to.deltaStepsLeft(Unit.TIME, from.getWorkHoursLeft());
        to.deltaEstimateCount(Unit.COMPLEXITY, from.getComplexityUnitsEstimatedCount());
        to.deltaStepsDone(Unit.COMPLEXITY, from.getComplexityUnitsDone());
        to.deltaStepsLeft(Unit.COMPLEXITY, from.getComplexityUnitsLeft());
        to.deltaRealTimeDone(from.getRealTimeDone());
        to.deltaRealTimeLeft(from.getRealTimeLeft());
        return to;
    }

    /**
     * Works like the plan conversion except that no real time figures are transferred, so those
     * fields keep whatever the new instance starts with.
     */
    public static IProgressInformation convert(DTO_WorkItemProgress from, IScriptEnvironment environment) {
        IProgressInformation to= (IProgressInformation) ScriptUtilities.newInstance(environment,
                IProgressInformation.class,
                "com.ibm.team.apt.shared.client.internal.progress.ProgressInformation",
                new Object[0]);
        to.deltaCloseCount(from.getCloseCount());
        to.deltaOpenCount(from.getOpenCount());
        to.deltaEstimateCount(Unit.TIME, from.getEstimatedCount());
        to.deltaStepsDone(Unit.TIME, from.getWorkHoursDone());
        to.deltaStepsLeft(Unit.TIME, from.getWorkHoursLeft());
        to.deltaEstimateCount(Unit.COMPLEXITY, from.getComplexityUnitsEstimatedCount());
        to.deltaStepsDone(Unit.COMPLEXITY, from.getComplexityUnitsDone());
        to.deltaStepsLeft(Unit.COMPLEXITY, from.getComplexityUnitsLeft());
        return to;
    }

    /**
     * Behaves exactly like add, since both pass true to addSubract.
     */
    public static void delta(IProgressInformation receiver, IProgressInformation delta) {
        addSubract(true, receiver, delta);
    }

    public static void add(IProgressInformation receiver, IProgressInformation delta) {
        addSubract(true, receiver, delta);
    }

    public static void subtract(IProgressInformation receiver, IProgressInformation delta) {
        addSubract(false, receiver, delta);
    }

    private static void addSubract(boolean add, IProgressInformation receiver, IProgressInformation delta) {
        // Each figure of delta is multiplied by 1 or -1 and applied to receiver, and both
        // arguments must be non-null because methods are called on each.
        receiver.deltaOpenCount(delta.getOpenCount() * (add ? 1 : -1));
        receiver.deltaCloseCount(delta.getCloseCount() * (add ? 1 : -1));
        receiver.deltaEstimateCount(Unit.TIME, delta.getEstimatedCount(Unit.TIME) * (add ? 1 : -1));
        receiver.deltaStepsDone(Unit.TIME, delta.getStepsDone(Unit.TIME) * (add ? 1 : -1));
        receiver.deltaStepsLeft(Unit.TIME, delta.getStepsLeft(Unit.TIME) * (add ? 1 : -1));
        receiver.deltaEstimateCount(Unit.COMPLEXITY, delta.getEstimatedCount(Unit.COMPLEXITY) * (add ? 1 : -1));
        receiver.deltaStepsDone(Unit.COMPLEXITY, delta.getStepsDone(Unit.COMPLEXITY) * (add ? 1 : -1));
        receiver.deltaStepsLeft(Unit.COMPLEXITY, delta.getStepsLeft(Unit.COMPLEXITY) * (add ? 1 : -1));

        // Real time figures are negated on subtraction unless they equal -1, which passes through
        // unchanged: subtracting realTimeLeft 5 applies -5, but subtracting -1 applies -1 rather
        // than 1.
        receiver.deltaRealTimeLeft(delta.getRealTimeLeft() * ((add || delta.getRealTimeLeft() == -1)? 1 : -1));
        receiver.deltaRealTimeDone(delta.getRealTimeDone() * ((add || delta.getRealTimeDone() == -1)? 1 : -1));
    }
}
