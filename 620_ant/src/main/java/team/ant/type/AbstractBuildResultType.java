/*
 * Holds one set of optional build-result filter criteria for an Ant element, plus an ordered list
 * of nested build definition properties. Each scalar criterion is a nullable field where null
 * means "not specified", and it is read through a has/get pair. Setters turn the Ant string inputs
 * into values that can be compared directly: state and status become enum constants, and durations
 * become absolute millisecond cutoffs. Subclasses implement isEligible on top of these accessors.
 * A debugger must be supplied, through the first constructor or setDebugger, before validate runs,
 * because validate calls dbg.isOn() unconditionally.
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
	 * Passed to every Debug and Mnm logging call and handed on to each property given to add.
	 */
	protected IDebugger dbg;
	/**
	 * Simple name of the runtime subclass, used as the class tag in debug output.
	 */
	protected final String cls;
	
	/**
	 * Snapshot of dbg.isOn() taken when the debugger is set; setters and validate's enter/leave
	 * logging test this flag rather than asking the debugger again.
	 */
	protected boolean dbgOn;
	/**
	 * Boxed and nullable so that an explicit false or zero can be told apart from a criterion that
	 * was never set.
	 */
	private BuildState buildState;
	private BuildStatus buildStatus;
	private Boolean complete;
	private Boolean deleteAllowed;
	private Boolean personalBuild;
	private Long startTime;
	private Long completed;
	private String label;
	private String labelContains;
	private String propertySet;
	private String requestedBy;
	private String tag;
	private String tagContains;
	/**
	 * Nested properties in the order they were added; validate reports failing entries by their
	 * 1-based position in this list.
	 */
	private final List<IBuildDefinitionProperty>completeProperties =
			new ArrayList<IBuildDefinitionProperty>();

	
	/**
	 * Reads dbg.isOn() at once, so dbg must not be null here.
	 */
	public AbstractBuildResultType(String name, IDebugger dbg) {
		super();
		this.dbg = dbg;
		this.cls = getClass().getSimpleName();
		this.dbgOn = dbg.isOn();
	}


	/**
	 * Leaves dbg null and dbgOn false until setDebugger is called.
	 */
	public AbstractBuildResultType() {
		super();
		this.cls = getClass().getSimpleName();
	}

	
	public final void setDebugger(IDebugger dbg) {
		this.dbg = dbg;
		this.dbgOn = dbg.isOn();
	}

	
	/**
	 * Subclasses decide from the scalar criteria and nested properties whether a result qualifies;
	 * rec supplies the requestor and buildRequest supplies the definition's properties.
	 */
	public abstract boolean isEligible(IBuildResult buildResult,
			IBuildResultRecord rec, IBuildRequest buildRequest);

	
	/**
	 * True only when all thirteen scalar criteria are null; completeProperties is not part of this
	 * check, so an element holding only nested properties counts as empty.
	 */
	public final boolean isEmpty() {
		return Stream.of(new Serializable[] { buildState, buildStatus, complete, deleteAllowed,
				personalBuild, startTime, completed, label, labelContains,
				propertySet, requestedBy, tag, tagContains })
				.allMatch(x -> x == null);
	}

	
	/**
	 * Returns the field itself, so callers see later additions.
	 */
	protected final List<IBuildDefinitionProperty> getBuildProperties() {
		return completeProperties;
	}

	
	/**
	 * Checks each property's name and then its value, and throws on the first failure with its
	 * 1-based position; for example, a bad third property produces the message bound to "3".
	 */
	protected final void validate() throws TeamRepositoryException {

		String mnm = null;
		
		// mnm stays null unless the debugger is on.
		if (dbg.isOn()) {
			mnm = new Mnm() {}.get();
		}
		
		if (dbgOn) {
			Debug.enter(dbg, new String[] { cls, mnm });
		}
		
		IBuildDefinitionProperty prop;
		
		Iterator<IBuildDefinitionProperty> iter = completeProperties.iterator();
		
		while (iter.hasNext()) {
			if (!(prop = iter.next()).validateName(null)) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_INVALID_BUILDPROPERTY,
						Integer.toString(1 + completeProperties.indexOf(prop)), new Object[0]));
			}
			if (!prop.validateValue(null)) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_INVALID_BUILDPROPERTY,
						Integer.toString(1 + completeProperties.indexOf(prop)), new Object[0]));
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
		return buildState != null;
	}


	/**
	 * val must exactly match an enum constant name (Enum.valueOf is case-sensitive); a bad name is
	 * rethrown as TeamRepositoryException carrying val, while a null val raises an uncaught
	 * NullPointerException.
	 */
	public final void setBuildState(String val) throws TeamRepositoryException {
		
		try {
			this.buildState = BuildState.valueOf(val);
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(NLS.bind(
					Common.COMMON_INVALID_BUILDSTATE, val, new Object[0]), e);
		}
		
		if (dbgOn) {
			new Mnm() {}.inout(dbg, cls, new String[] { LogString.valueOf(val) });
		}

	}


	public final BuildStatus getBuildStatus() {
		return buildStatus;
	}


	public final boolean hasBuildStatus() {
		return buildStatus != null;
	}


	/**
	 * Same parsing and error handling as setBuildState, against BuildStatus.
	 */
	public final void setBuildStatus(String val) throws TeamRepositoryException {
		
		try {
			this.buildStatus = BuildStatus.valueOf(val);
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(NLS.bind(
					Common.COMMON_INVALID_BUILDSTATUS, val, new Object[0]), e);
		}
		
		if (dbgOn) {
			new Mnm() {}.inout(dbg, cls, new String[] { LogString.valueOf(val) });
		}
		
	}


	/**
	 * Both this and isComplete report false when unset; only hasComplete tells unset apart from
	 * false.
	 */
	public final boolean getComplete() {
		return (complete == null ? false : complete);
	}


	public final boolean hasComplete() {
		return complete != null;
	}


	public final boolean isComplete() {
		return (complete == null ? false : complete);
	}


	public final void setComplete(boolean val) {

		this.complete = val;
		
		if (dbgOn) {
			new Mnm() {}.inout(dbg, cls, new String[] { LogString.valueOf(val) });
		}
		
	}


	/**
	 * Unboxes the field, so it throws NullPointerException when unset; check hasCompleted first.
	 */
	public final long getCompleted() {
		return completed;
	}


	public final boolean hasCompleted() {
		return completed != null;
	}


	/**
	 * Parses val with 7-day weeks and 86,400,000 ms days and stores now minus that duration, so a
	 * two-day duration becomes a cutoff 172,800,000 ms earlier than the moment this setter ran,
	 * not than the moment filtering runs.
	 */
	public final void setCompleted(String val) throws TeamRepositoryException {

		DurationFormat fmt;
		Duration dur;

		// The value is a duration, stored as that far back from now.
		try {
			(fmt = new DurationFormat()).setDaysPerWeek(7);
			fmt.setMillisPerDay(24 * 60 * 60 * 1000);
			dur = fmt.parse(val);
			this.completed = System.currentTimeMillis() - dur.longValue();
		} catch (ParseException e) {
			throw new TeamRepositoryException(NLS.bind(
					Common.COMMON_INVALID_DURATION, val, new Object[0]), e);
		}
		
		if (dbgOn) {
			new Mnm() {}.inout(dbg, cls, new String[] { LogString.valueOf(val) });
		}
		
	}


	public final boolean getDeleteAllowed() {
		return (deleteAllowed == null ? false : deleteAllowed);
	}


	public final boolean hasDeleteAllowed() {
		return deleteAllowed != null;
	}


	public final boolean isDeleteAllowed() {
		return (deleteAllowed == null ? false : deleteAllowed);
	}


	public final void setDeleteAllowed(boolean val) {

		this.deleteAllowed = val;
		
		if (dbgOn) {
			new Mnm() {}.inout(dbg, cls, new String[] { LogString.valueOf(val) });
		}
		
	}


	public final String getLabel() {
		return label;
	}


	public final boolean hasLabel() {
		return label != null;
	}


	public final void setLabel(String val) {

		this.label = val;

		if (dbgOn) {
			new Mnm() {}.inout(dbg, cls, new String[] { LogString.valueOf(val) });
		}
		
	}


	public final String getLabelContains() {
		return labelContains;
	}


	public final boolean hasLabelContains() {
		return labelContains != null;
	}


	public final void setLabelContains(String val) {

		this.labelContains = val;

		if (dbgOn) {
			new Mnm() {}.inout(dbg, cls, new String[] { LogString.valueOf(val) });
		}
		
	}


	public final boolean getPersonalBuild() {
		return (personalBuild == null ? false : personalBuild);
	}


	public final boolean hasPersonalBuild() {
		return personalBuild != null;
	}


	public final boolean isPersonalBuild() {
		return (personalBuild == null ? false : personalBuild);
	}


	public final void setPersonalBuild(boolean val) {

		this.personalBuild = val;

		if (dbgOn) {
			new Mnm() {}.inout(dbg, cls, new String[] { LogString.valueOf(val) });
		}
		
	}


	public final String getPropertySet() {
		return propertySet;
	}


	public final boolean hasPropertySet() {
		return propertySet != null;
	}


	public final void setPropertySet(String val) {

		this.propertySet = val;

		if (dbgOn) {
			new Mnm() {}.inout(dbg, cls, new String[] { LogString.valueOf(val) });
		}
		
	}


	public final String getRequestedBy() {
		return requestedBy;
	}


	public final boolean hasRequestedBy() {
		return requestedBy != null;
	}


	public final void setRequestedBy(String val) {

		this.requestedBy = val;

		if (dbgOn) {
			new Mnm() {}.inout(dbg, cls, new String[] { LogString.valueOf(val) });
		}
		
	}


	/**
	 * Unboxes like getCompleted; check hasStartTime first.
	 */
	public final long getStartTime() {
		return startTime;
	}
	
	
	public final boolean hasStartTime() {
		return startTime != null;
	}

	
	/**
	 * Same conversion as setCompleted; subclasses compare the cutoff against a build's start time
	 * instead of its finish time.
	 */
	public final void setStartTime(String val) throws TeamRepositoryException {
		
		DurationFormat fmt;
		Duration dur;

		// The value is a duration, stored as that far back from now.
		try {
			(fmt = new DurationFormat()).setDaysPerWeek(7);
			fmt.setMillisPerDay(24 * 60 * 60 * 1000);
			dur = fmt.parse(val);
			this.startTime = System.currentTimeMillis() - dur.longValue();
		} catch (ParseException e) {
			throw new TeamRepositoryException(NLS.bind(
					Common.COMMON_INVALID_DURATION, val, new Object[0]), e);
		}
		
		if (dbgOn) {
			new Mnm() {}.inout(dbg, cls, new String[] { LogString.valueOf(val) });
		}

	}


	public final String getTag() {
		return tag;
	}


	public final boolean hasTag() {
		return tag != null;
	}


	public final void setTag(String val) {

		this.tag = val;

		if (dbgOn) {
			new Mnm() {}.inout(dbg, cls, new String[] { LogString.valueOf(val) });
		}
		
	}


	public final String getTagContains() {
		return tagContains;
	}


	public final boolean hasTagContains() {
		return tagContains != null;
	}


	public final void setTagContains(String val) {

		this.tagContains = val;

		if (dbgOn) {
			new Mnm() {}.inout(dbg, cls, new String[] { LogString.valueOf(val) });
		}
		
	}

	
	/**
	 * Gives the property this element's debugger before storing it; its name and value are checked
	 * later by validate, not here.
	 */
	public void add(IBuildDefinitionProperty property) throws TeamRepositoryException {
		property.setDebugger(dbg);
		completeProperties.add(property);
	}

	
}
