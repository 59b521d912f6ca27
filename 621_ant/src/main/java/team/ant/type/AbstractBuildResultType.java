/*
 * Holds optional filter criteria for build results, set one attribute at a time through the
 * setters, and leaves the matching to subclasses through isEligible. Each criterion starts as
 * null, so the has methods tell which were given and isEmpty reports when none were. The two time
 * criteria take a duration string and store an absolute cutoff in milliseconds, counted back from
 * the moment the setter runs; the raw text is kept only for toString. Nested build definition
 * properties come in through add, which hands them the debugger, and validate checks each one's
 * name and value.
 */
package team.ant.type;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.extensions.common.IBuildDefinitionProperty;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.DurationFormat;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.apache.tools.ant.types.DataType;

public abstract class AbstractBuildResultType extends DataType {
    /**
     * Keys written before each set criterion by toString, in the form key=value.
     */
    private static final String
        BUILD_STATE_PREFIX = "buildState=";
    private static final String
        BUILD_STATUS_PREFIX = "buildStatus=";
    private static final String
        COMPLETE_PREFIX = "complete=";
    private static final String
        COMPLETED_PREFIX = "completed=";
    private static final String
        DELETE_ALLOWED_PREFIX = "deleteAllowed=";
    private static final String
        LABEL_PREFIX = "label=";
    private static final String
        LABEL_CONTAINS_PREFIX = "labelContains=";
    private static final String
        PERSONAL_BUILD_PREFIX = "personalBuild=";
    private static final String
        PROPERTY_SET_PREFIX = "propertySet=";
    private static final String
        REQUESTED_BY_PREFIX = "requestedBy=";
    private static final String
        START_TIME_PREFIX = "startTime=";
    private static final String
        TAG_PREFIX = "tag=";
    private static final String
        TAG_CONTAINS_PREFIX = "tagContains=";

    protected IDebugger dbg;
    protected final String cls;
    /**
     * Cached copy of dbg.isOn(), refreshed only when a debugger is set; the setters and validate
     * test this flag rather than asking the debugger each time.
     */
    protected boolean dbgOn;

    private BuildState buildState;
    private BuildStatus buildStatus;
    /**
     * Wrapper types rather than primitives so that null can mean the criterion was not given,
     * which the has methods and isEmpty depend on.
     */
    private Boolean complete;
    private Boolean deleteAllowed;
    private Boolean personalBuild;
    /**
     * Absolute cutoffs in epoch milliseconds, computed once when the setter runs, not when a
     * result is checked.
     */
    private Long completed;
    private Long startTime;
    /**
     * Raw duration text as given to the setter, kept so toString shows what was written rather
     * than the computed cutoff.
     */
    private String argCompleted;
    private String argStartTime;
    private String label;
    private String labelContains;
    private String propertySet;
    private String requestedBy;
    private String tag;
    private String tagContains;
    private final List<IBuildDefinitionProperty> buildProperties
            = new ArrayList<IBuildDefinitionProperty>();

    /**
     * The debugger must be non-null here, since its on state is read at once.
     */
    public AbstractBuildResultType(String toss_arg,
            IDebugger dbg) {
        this.dbg = dbg;
        cls = getClass().getSimpleName();
        dbgOn = dbg.isOn();
    }

    /**
     * Leaves dbg null and dbgOn false, so the setters log nothing until setDebugger is called.
     */
    public AbstractBuildResultType() {
        cls = getClass().getSimpleName();
    }

    public final void setDebugger(IDebugger dbg) {
        this.dbg = dbg;
        dbgOn = dbg.isOn();
    }

    public abstract boolean isEligible(IBuildResult buildResult,
            IBuildResultRecord buildResultRecord,
            IBuildRequest buildRequest);

    /**
     * True only when no build properties were added and all thirteen criteria are still null. The
     * raw duration strings are not checked because they are only set together with their cutoffs.
     */
    public final boolean isEmpty() {
        if (buildProperties.size() != 0) {
            return false;
        }
        if (Stream.of(buildState,
                buildStatus,
                complete,
                deleteAllowed,
                personalBuild,
                startTime,
                completed,
                label,
                labelContains,
                propertySet,
                requestedBy,
                tag,
                tagContains).allMatch(x -> x == null)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the field itself, so changes made by the caller change this object's criteria.
     */
    public final List<IBuildDefinitionProperty> getBuildProperties() {
        return buildProperties;
    }

    public final boolean hasBuildProperties() {
        if (buildProperties != null && buildProperties.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads dbg directly, so a debugger must have been set before this is called. The first
     * property whose name or value fails stops the check with an exception.
     */
    protected final void validate() throws TeamRepositoryException {
        final String mnm = dbg.isOn() ? new Mnm(){}.get() : null;
        if (dbgOn) {
            Debug.enter(dbg, new String[] { cls, mnm });
        }

        for (IBuildDefinitionProperty b : buildProperties) {
            // The message gives a 1-based position found by indexOf, so when two equal properties
            // are in the list, the first one's position is reported.
            if (!b.validateName(null)) {
                throw new TeamRepositoryException(NLS.bind(
                        Common.COMMON_INVALID_BUILDPROPERTY,
                    Integer.toString(buildProperties.indexOf(b) + 1)));
            }
            if (!b.validateValue(null)) {
                throw new TeamRepositoryException(NLS.bind(
                        Common.COMMON_INVALID_BUILDPROPERTY,
                    Integer.toString(buildProperties.indexOf(b) + 1)));
            }
        }

        if (dbgOn) {
            Debug.leave(dbg, new String[] { cls, mnm });
        }
    }

    public final BuildState getBuildState() {
        return buildState;
    }

    public final boolean hasBuildState() {
        if (buildState != null) {
            return true;
        }
        return false;
    }
    
    /**
     * The text must exactly match a BuildState constant name, case included, or valueOf fails and
     * the failure is rethrown with the bad text in the message.
     */
    public final void setBuildState(String buildState)
            throws TeamRepositoryException {
        try {
            this.buildState = BuildState.valueOf(buildState);
        } catch (IllegalArgumentException e) {
            throw new TeamRepositoryException(NLS.bind(
                    Common.COMMON_INVALID_BUILDSTATE, buildState), e);
        }
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new String[] {
                    LogString.valueOf(buildState)
            });
        }
    }

    public final BuildStatus getBuildStatus() {
        return buildStatus;
    }

    public final boolean hasBuildStatus() {
        if (buildStatus != null) {
            return true;
        }
        return false;
    }

    /**
     * Same exact, case-sensitive constant-name rule as setBuildState, here for BuildStatus.
     */
    public final void setBuildStatus(String buildStatus)
            throws TeamRepositoryException {
        try {
            this.buildStatus = BuildStatus.valueOf(buildStatus);
        } catch (IllegalArgumentException e) {
            throw new TeamRepositoryException(NLS.bind(
                    Common.COMMON_INVALID_BUILDSTATUS, buildStatus), e);
        }
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new String[] {
                    LogString.valueOf(buildStatus)
            });
        }
    }

    /**
     * Reads an unset criterion as false; only hasComplete can tell unset apart from an explicit
     * false. isComplete returns the same value.
     */
    public final boolean getComplete() {
        return complete == null ? false : complete;
    }

    public final boolean hasComplete() {
        if (complete != null) {
            return true;
        }
        return false;
    }

    public final boolean isComplete() {
        return complete == null ? false : complete;
    }

    public final void setComplete(boolean complete) {
        this.complete = complete;
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new String[] {LogString.valueOf(complete)});
        }
    }

    public final Long getCompleted() {
        return completed;
    }

    public final boolean hasCompleted() {
        if (completed != null) {
            return true;
        }
        return false;
    }

    /**
     * Parses a duration and stores now minus that span as the cutoff. For example, if the parse
     * yields 86,400,000 ms, one day at the configured day length, a call at time T stores T minus
     * 86,400,000.
     */
    public final void setCompleted(String completed)
            throws TeamRepositoryException {
        try {
            // The duration is taken back from the current time
            DurationFormat df = new DurationFormat();
            // Weeks count as seven full days and a day as 86,400,000 ms, so the duration is
            // measured in calendar time rather than working time.
            df.setDaysPerWeek(7);
            df.setMillisPerDay(86400000);
            Duration d = df.parse(completed);
            this.completed = System.currentTimeMillis() - d.longValue();
            // Only reached after a successful parse, so a failed call leaves both the cutoff and
            // the raw text unchanged.
            argCompleted = completed;
        } catch (ParseException e) {
            throw new TeamRepositoryException(NLS.bind(
                    Common.COMMON_INVALID_DURATION, completed), e);
        }
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new String[] {LogString.valueOf(completed)});
        }
    }

    /**
     * Unset reads as false; hasDeleteAllowed separates unset from an explicit false.
     */
    public final boolean getDeleteAllowed() {
        return deleteAllowed == null ? false : deleteAllowed;
    }

    public final boolean hasDeleteAllowed() {
        if (deleteAllowed != null) {
            return true;
        }
        return false;
    }

    public final boolean isDeleteAllowed() {
        return deleteAllowed == null ? false : deleteAllowed;
    }

    public final void setDeleteAllowed(boolean deleteAllowed) {
        this.deleteAllowed = deleteAllowed;
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new String[] {LogString.valueOf(deleteAllowed)});
        }
    }

    public final String getLabel() {
        return label;
    }

    public final boolean hasLabel() {
        if (label != null) {
            return true;
        }
        return false;
    }

    public final void setLabel(String label) {
        this.label = label;
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new String[] {LogString.valueOf(label)});
        }
    }

    public final String getLabelContains() {
        return labelContains;
    }

    public final boolean hasLabelContains() {
        if (labelContains != null) {
            return true;
        }
        return false;
    }

    public final void setLabelContains(String labelContains) {
        this.labelContains = labelContains;
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new String[] {LogString.valueOf(labelContains)});
        }
    }

    /**
     * Unset reads as false; hasPersonalBuild separates unset from an explicit false.
     */
    public final boolean getPersonalBuild() {
        return personalBuild == null ? false : personalBuild;
    }

    public final boolean hasPersonalBuild() {
        if (personalBuild != null) {
            return true;
        }
        return false;
    }

    public final boolean isPersonalBuild() {
        return personalBuild == null ? false : personalBuild;
    }

    public final void setPersonalBuild(boolean personalBuild) {
        this.personalBuild = personalBuild;
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new String[] {LogString.valueOf(personalBuild)});
        }
    }

    public final String getPropertySet() {
        return propertySet;
    }

    public final boolean hasPropertySet() {
        if (propertySet != null) {
            return true;
        }
        return false;
    }

    public final void setPropertySet(String propertySet) {
        this.propertySet = propertySet;
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new String[] {LogString.valueOf(propertySet)});
        }
    }

    public final String getRequestedBy() {
        return requestedBy;
    }

    public final boolean hasRequestedBy() {
        if (requestedBy != null) {
            return true;
        }
        return false;
    }

    public final void setRequestedBy(String requestedBy) {
        this.requestedBy = requestedBy;
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new String[] {LogString.valueOf(requestedBy)});
        }
    }

    public final Long getStartTime() {
        return startTime;
    }

    public final boolean hasStartTime() {
        if (startTime != null) {
            return true;
        }
        return false;
    }

    /**
     * Works like setCompleted: a duration measured back from the current time becomes an absolute
     * start-time cutoff, and the raw text is kept for toString.
     */
    public final void setStartTime(String startTime)
            throws TeamRepositoryException {
        try {
            DurationFormat df = new DurationFormat();
            df.setDaysPerWeek(7);
            df.setMillisPerDay(86400000);
            Duration d = df.parse(startTime);
            this.startTime = System.currentTimeMillis() - d.longValue();
            argStartTime = startTime;
        } catch (ParseException e) {
            throw new TeamRepositoryException(NLS.bind(
                    Common.COMMON_INVALID_DURATION, startTime), e);
        }
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new String[] {LogString.valueOf(startTime)});
        }
    }

    public final String getTag() {
        return tag;
    }

    public final boolean hasTag() {
        if (tag != null) {
            return true;
        }
        return false;
    }

    public final void setTag(String tag)  {
        this.tag = tag;
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new String[] {LogString.valueOf(tag)});
        }
    }

    public final String getTagContains() {
        return tagContains;
    }

    public final boolean hasTagContains() {
        if (tagContains != null) {
            return true;
        }
        return false;
    }

    public final void setTagContains(String tagContains) {
        this.tagContains = tagContains;
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new String[] {LogString.valueOf(tagContains)});
        }
    }

    /**
     * Gives the property this object's current debugger before storing it, so add should follow
     * setDebugger if the property is to log.
     */
    public void add(IBuildDefinitionProperty buildProperty)
            throws TeamRepositoryException {
        buildProperty.setDebugger(dbg);
        buildProperties.add(buildProperty);
    }

    /**
     * Lists only the criteria that were set, in a fixed order, each followed by one space; build
     * properties are not included. For example, a state and a tag give "buildState=COMPLETED
     * tag=x".
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        if (hasBuildState()) {
            sb.append(BUILD_STATE_PREFIX)
                    .append(getBuildState().toString()).append(" ");
        }
        if (hasBuildStatus()) {
            sb.append(BUILD_STATUS_PREFIX)
                    .append(getBuildStatus().toString()).append(" ");
        }
        if (hasComplete()) {
            sb.append(COMPLETE_PREFIX)
                    .append(LogString.valueOf(getComplete())).append(" ");
        }
        if (hasCompleted()) {
            // Shows the raw duration text, not the computed millisecond cutoff.
            sb.append(COMPLETED_PREFIX)
                    .append(LogString.valueOf(argCompleted)).append(" ");
        }
        if (hasDeleteAllowed()) {
            sb.append(DELETE_ALLOWED_PREFIX)
                    .append(LogString.valueOf(getDeleteAllowed())).append(" ");
        }
        if (hasLabel()) {
            sb.append(LABEL_PREFIX)
                    .append(LogString.valueOf(getLabel())).append(" ");
        }
        if (hasLabelContains()) {
            sb.append(LABEL_CONTAINS_PREFIX)
                    .append(LogString.valueOf(getLabelContains())).append(" ");
        }
        if (hasPersonalBuild()) {
            sb.append(PERSONAL_BUILD_PREFIX)
                    .append(LogString.valueOf(getPersonalBuild())).append(" ");
        }
        if (hasPropertySet()) {
            sb.append(PROPERTY_SET_PREFIX)
                    .append(LogString.valueOf(getPropertySet())).append(" ");
        }
        if (hasRequestedBy()) {
            sb.append(REQUESTED_BY_PREFIX)
                    .append(LogString.valueOf(getRequestedBy())).append(" ");
        }
        if (hasStartTime()) {
            sb.append(START_TIME_PREFIX)
                    .append(LogString.valueOf(argStartTime)).append(" ");
        }
        if (hasTag()) {
            sb.append(TAG_PREFIX)
                    .append(LogString.valueOf(getTag())).append(" ");
        }
        if (hasTagContains()) {
            sb.append(TAG_CONTAINS_PREFIX)
                    .append(LogString.valueOf(getTagContains())).append(" ");
        }

        // Drop the trailing separator
        if (sb.length() > 0) {
            // Each piece ends with a space, so removing one character drops the last separator;
            // when nothing was set the result is an empty string.
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }
}
