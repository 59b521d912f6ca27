/*
 * Holds optional criteria for choosing build snapshots, set through Ant attribute setters, and
 * leaves the test itself to subclasses through isEligible, which receives a baseline set and a
 * snapshot name. Each criterion is null until set, so the has methods tell which were given and
 * isEmpty reports when none were. The create-time criterion takes a duration string and stores an
 * absolute cutoff in milliseconds, measured back from the moment the setter runs. Setters log
 * their input only when a debugger that is on has been set.
 */
package team.ant.type;

import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.DurationFormat;

import java.io.Serializable;
import java.text.ParseException;
import java.util.stream.Stream;

import org.apache.tools.ant.types.DataType;

public abstract class AbstractBuildSnapshotType extends DataType {
    protected IDebugger dbg;
    protected final String cls;
    protected boolean dbgOn;

    /**
     * Wrapper types so that null means the criterion was not given.
     */
    private Boolean buildSnapshot;
    private Long createTime;
    private String comment;
    private String commentContains;
    private String name;
    private String nameContains;

    /**
     * The debugger must be non-null, since its on state is read here.
     */
    public AbstractBuildSnapshotType(IDebugger dbg) {
        this.dbg = dbg;
        cls = getClass().getSimpleName();
        dbgOn = dbg.isOn();
    }

    /**
     * Leaves dbg null and dbgOn false, so the setters log nothing until setDebugger is called.
     */
    public AbstractBuildSnapshotType() {
        cls = getClass().getSimpleName();
    }

    public final void setDebugger(IDebugger dbg) {
        this.dbg = dbg;
        dbgOn = dbg.isOn();
    }

    public abstract boolean isEligible(IBaselineSet sourceBaselineSet,
            String buildSnapshotName);

    /**
     * True only when all six criteria are still null.
     */
    public final boolean isEmpty() {
        if (Stream.of(buildSnapshot,
                createTime,
                comment,
                commentContains,
                name,
                nameContains).allMatch(x -> x == null)) {
            return true;
        }
        return false;
    }

    public final boolean hasBuildSnapshot() {
        if (buildSnapshot != null) {
            return true;
        }
        return false;
    }

    /**
     * Unset reads as false; hasBuildSnapshot separates unset from an explicit false.
     */
    public final boolean isBuildSnapshot() {
        return buildSnapshot == null ? false : buildSnapshot;
    }

    public final void setBuildSnapshot(boolean buildSnapshot) {
        this.buildSnapshot = buildSnapshot;
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new Object[] { buildSnapshot });
        }
    }

    /**
     * Unboxes to a primitive long, so when no create time was set this throws
     * NullPointerException; check hasCreateTime first.
     */
    public final long getCreateTime() {
        return createTime;
    }

    public final boolean hasCreateTime() {
        if (createTime != null) {
            return true;
        }
        return false;
    }

    /**
     * Stores now minus the parsed duration, with seven-day weeks and 86,400,000 ms days. For
     * example, a one-day duration at time T gives T minus 86,400,000. Unlike the build result
     * filter, the raw text is not kept.
     */
    public final void setCreateTime(String createTime)
            throws TeamRepositoryException {
        try {
            // The duration is taken back from the current time
            DurationFormat df = new DurationFormat();
            df.setDaysPerWeek(7);
            df.setMillisPerDay(86400000);
            Duration d = df.parse(createTime);
            this.createTime = System.currentTimeMillis() - d.longValue();
        } catch (ParseException e) {
            throw new TeamRepositoryException(NLS.bind(
                    Common.COMMON_INVALID_DURATION, createTime), e);
        }
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new String[] { createTime });
        }
    }

    public final String getComment() {
        return comment;
    }

    public final boolean hasComment() {
        if (comment != null) {
            return true;
        }
        return false;
    }

    public final void setComment(String comment) {
        this.comment = comment;
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new String[] { comment });
        }
    }

    public final String getCommentContains() {
        return commentContains;
    }

    public final boolean hasCommentContains() {
        if (commentContains != null) {
            return true;
        }
        return false;
    }

    public final void setCommentContains(String commentContains) {
        this.commentContains = commentContains;
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new String[] { commentContains });
        }
    }

    public final String getName() {
        return name;
    }

    public final boolean hasName() {
        if (name != null) {
            return true;
        }
        return false;
    }

    public final void setName(String name) {
        this.name = name;
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new String[] { name });
        }
    }

    public final String getNameContains() {
        return nameContains;
    }

    public final boolean hasNameContains() {
        if (nameContains != null) {
            return true;
        }
        return false;
    }

    public final void setNameContains(String nameContains) {
        this.nameContains = nameContains;
        if (dbgOn) {
            new Mnm(){}.inout(dbg, cls, new String[] { nameContains });
        }
    }
}
