package com.ibm.team.build.extensions.toolkit.ant.utilities.type;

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

/**
 * Contains the logic shared by {@link BuildResultExcludeType} and
 * {@link BuildResultIncludeType}.
 * @see BuildResultExcludeType
 * @see BuildResultIncludeType
 */
public abstract class AbstractBuildResultType extends DataType {

	// Labels used by toString

	private static final String Literal_BuildState="buildState="; //$NON-NLS-1$
	private static final String Literal_BuildStatus="buildStatus="; //$NON-NLS-1$
	private static final String Literal_Complete="complete="; //$NON-NLS-1$
	private static final String Literal_Completed="completed="; //$NON-NLS-1$
	private static final String Literal_DeleteAllowed="deleteAllowed="; //$NON-NLS-1$
	private static final String Literal_Label="label="; //$NON-NLS-1$
	private static final String Literal_LabelContains="labelContains="; //$NON-NLS-1$
	private static final String Literal_PersonalBuild="personalBuild="; //$NON-NLS-1$
	private static final String Literal_PropertySet="propertySet="; //$NON-NLS-1$
	private static final String Literal_RequestedBy="requestedBy="; //$NON-NLS-1$
	private static final String Literal_StartTime="startTime="; //$NON-NLS-1$
	private static final String Literal_Tag="tag="; //$NON-NLS-1$
	private static final String Literal_TagContains="tagContains="; //$NON-NLS-1$

	// Debugger

	/**
	 * The debugger.
	 */
	protected IDebugger dbg;

	/**
	 * The class name.
	 */
	protected final String cls;

	/**
	 * Whether the debugger is on.
	 */
	protected boolean dbgOn;

	// Attributes

	private BuildState buildState;

	private BuildStatus buildStatus;

	private Boolean complete;

	private Long completed;

	private Boolean deleteAllowed;

	private String label;

	private String labelContains;

	private Boolean personalBuild;

	private String propertySet;

	private String requestedBy;

	private Long startTime;

	private String tag;

	private String tagContains;

	// Nested

	private final List<IBuildDefinitionProperty> buildProperties=new ArrayList<IBuildDefinitionProperty>();

	// Captured
	private String argCompleted;

	private String argStartTime;

	/**
	 * Constructs a new <code>AbstractBuildResultType</code> object.
	 * @param owner The name (not used).
	 * @param debugger The debugger.
	 */
	public AbstractBuildResultType(final String owner,final IDebugger debugger) {
		// Requires a non-null debugger, because isOn() is called on it at once. The class name
		// comes from the runtime class, so debug output shows the concrete subclass.
		super();
		dbg=debugger;
		cls=getClass().getSimpleName();
		dbgOn=dbg.isOn();
	}

	/**
	 * Constructs a new <code>AbstractBuildResultType</code> object.
	 */
	public AbstractBuildResultType() {
		// Leaves dbg null and dbgOn false. setDebugger must run before validate() or add(),
		// because both use dbg without a null check.
		super();
		cls=getClass().getSimpleName();
	}

	/**
	 * Sets the debugger.
	 * @param debugger The {@link IDebugger}.
	 */
	public final void setDebugger(final IDebugger debugger) {
		// dbgOn caches isOn() at this moment. Later changes to the debugger's state are not picked
		// up until this is called again.
		dbg=debugger;
		dbgOn=dbg.isOn();
	}

	/**
	 * Returns whether the {@link IBuildResult} matches the criteria of this
	 * type.
	 * @param iBuildResult The {@link IBuildResult}.
	 * @param iBuildResultRecord The {@link IBuildResultRecord}.
	 * @param iBuildRequest The {@link IBuildRequest}.
	 * @return <strong><code>true</code></strong> if the {@link IBuildResult} is
	 *         eligible.
	 */
	public abstract boolean isEligible(
			final IBuildResult iBuildResult,final IBuildResultRecord iBuildResultRecord,
			final IBuildRequest iBuildRequest);

	/**
	 * Returns whether the ANT type is empty.
	 * @return <strong><code>true</code></strong> if the Ant type is empty.
	 */
	public final boolean isEmpty() {
		// An instance is empty only when no nested property and none of these attributes is set. A
		// new attribute must be added to this list. Otherwise a type with only that attribute
		// counts as empty, and isEligible skips every test: include keeps all results and exclude
		// drops none.
		return buildProperties.size()==0 && Stream.of(buildState,buildStatus,
				complete,deleteAllowed,personalBuild,startTime,completed,
				label,labelContains,propertySet,requestedBy,tag,tagContains).
					allMatch(x -> x == null);
	}

	/**
	 * Returns the {@link IBuildDefinitionProperty} list.
	 * @return The {@link IBuildDefinitionProperty} list.
	 */
	public final List<IBuildDefinitionProperty> getBuildProperties() {
		// Returns the live list, so changes made through it are seen by validate() and isEligible.
		return buildProperties;
	}

	/**
	 * Returns whether there are nested {@link IBuildDefinitionProperty}{@code s}.
	 * @return <strong><code>true</code></strong> if there are nested
	 *         {@link IBuildDefinitionProperty}{@code s}.
	 */
	public final boolean hasBuildProperties() {
		return buildProperties!=null && buildProperties.size()>0;
	}

	/**
	 * Validates the object state.
	 * @throws TeamRepositoryException Thrown if there is invalid data or object state.
	 */
	protected final void validate() throws TeamRepositoryException {

		String mnm=null;
		if (dbg.isOn()) {
			mnm=new Mnm() {}.get();
		}
		if (dbgOn) {
			Debug.enter(dbg,cls,mnm);
		}

		IBuildDefinitionProperty p;
		// Stops at the first property whose name or value fails validation, so later properties
		// are not checked.
		for (Iterator<IBuildDefinitionProperty> i=buildProperties.iterator();i.hasNext();) {
			p=i.next();
			if (!p.validateName(null)) {
				// The reported position is 1-based and comes from indexOf, which matches by
				// equals. If two properties are equal, the first one's position is reported; for
				// example, an invalid third entry equal to the first reports "1".
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_INVALID_BUILDPROPERTY,Integer.toString(buildProperties.indexOf(p)+1)));
			}
			if (!p.validateValue(null)) {
				throw new TeamRepositoryException(NLS.bind(Common.COMMON_INVALID_BUILDPROPERTY,Integer.toString(buildProperties.indexOf(p)+1)));
			}
		}

		if (dbgOn) {
			Debug.leave(dbg,cls,mnm);
		}

	}

	/**
	 * Gets <code>buildState</code>.
	 * @return The value.
	 */
	public final BuildState getBuildState() {
		return buildState;
	}

	/**
	 * Gets <code>hasBuildState</code>.
	 * @return The value.
	 */
	public final boolean hasBuildState() {
		return buildState!=null;
	}

	/**
	 * Sets <code>buildState</code>.
	 * @param value The value.
	 * @throws TeamRepositoryException Thrown if the value is invalid.
	 */
	public final void setBuildState(final String value) throws TeamRepositoryException {
		try {
			// An unknown name raises IllegalArgumentException, which is rethrown with the value in
			// the message. The previous buildState stays in place in that case.
			buildState=BuildState.valueOf(value);
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_INVALID_BUILDSTATE,value),e);
		}
		if (dbgOn) {
			new Mnm() {}.inout(dbg,cls,LogString.valueOf(value));
		}
	}

	/**
	 * Gets <code>buildStatus</code>.
	 * @return The value.
	 */
	public final BuildStatus getBuildStatus() {
		return buildStatus;
	}

	/**
	 * Gets <code>hasBuildStatus</code>.
	 * @return The value.
	 */
	public final boolean hasBuildStatus() {
		return buildStatus!=null;
	}

	/**
	 * Sets <code>buildStatus</code>.
	 * @param value The value.
	 * @throws TeamRepositoryException Thrown if the value is invalid.
	 */
	public final void setBuildStatus(final String value) throws TeamRepositoryException {
		try {
			// As with buildState, an unknown name keeps the previous value and is reported through
			// TeamRepositoryException.
			buildStatus=BuildStatus.valueOf(value);
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_INVALID_BUILDSTATUS,value),e);
		}
		if (dbgOn) {
			new Mnm() {}.inout(dbg,cls,LogString.valueOf(value));
		}
	}

	/**
	 * Gets <code>complete</code>.
	 * @return The value.
	 */
	public final boolean getComplete() {
		// An unset value reads as false, the same as an explicit false. Use hasComplete() to tell
		// the two apart.
		return complete==null?false:complete.booleanValue();
	}

	/**
	 * Gets <code>hasComplete</code>.
	 * @return The value.
	 */
	public final boolean hasComplete() {
		return complete!=null;
	}

	/**
	 * Is <code>complete</code> set?
	 * @return The value.
	 */
	public final boolean isComplete() {
		return complete==null?false:complete.booleanValue();
	}

	/**
	 * Sets <code>complete</code>.
	 * @param value The value.
	 */
	public final void setComplete(final boolean value) {
		// Once set, the field is never null again, and there is no way to clear it.
		complete=value;
		if (dbgOn) {
			new Mnm() {}.inout(dbg,cls,LogString.valueOf(value));
		}
	}

	/**
	 * Gets the build completion time.
	 * @return The build completion time.
	 */
	public final Long getCompleted() {
		return completed;
	}

	/**
	 * Gets <code>hasCompleted</code>.
	 * @return The value.
	 */
	public final boolean hasCompleted() {
		return completed!=null;
	}

	/**
	 * Sets the build completion time.
	 * @param value The value.
	 * @throws TeamRepositoryException Thrown if the value cannot be parsed.
	 */
	public final void setCompleted(final String value) throws TeamRepositoryException {
		try {
			// Builds a parser with 7-day weeks and 86,400,000 ms days, so one parsed day subtracts
			// 86,400,000 ms.
			DurationFormat duration=new DurationFormat();
			duration.setDaysPerWeek(7);
			duration.setMillisPerDay(24*60*60*1000);
			Duration d=duration.parse(value);
			// The cutoff is an absolute time fixed when the attribute is set, not when results are
			// tested. For example, with now = 1,000,000,000,000 and a parsed two days (172,800,000
			// ms), completed becomes 999,827,200,000.
			completed=System.currentTimeMillis()-d.longValue();
			// The original text is kept so toString shows what was written rather than the
			// computed millisecond value.
			argCompleted=value;
		} catch (ParseException e) {
			// Parsing happens before any assignment, so a failed parse leaves the old completed
			// and argCompleted in place.
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_INVALID_DURATION,value),e);
		}
		if (dbgOn) {
			new Mnm() {}.inout(dbg,cls,LogString.valueOf(value));
		}
	}

	/**
	 * Gets <code>deleteAllowed</code>.
	 * @return The value.
	 */
	public final boolean getDeleteAllowed() {
		// An unset value reads as false. hasDeleteAllowed() tells unset from an explicit false.
		return deleteAllowed==null?false:deleteAllowed.booleanValue();
	}

	/**
	 * Gets <code>hasDeleteAllowed</code>.
	 * @return The value.
	 */
	public final boolean hasDeleteAllowed() {
		return deleteAllowed!=null;
	}

	/**
	 * Is <code>deleteAllowed</code> set?
	 * @return The value.
	 */
	public final boolean isDeleteAllowed() {
		return deleteAllowed==null?false:deleteAllowed.booleanValue();
	}

	/**
	 * Sets <code>deleteAllowed</code>.
	 * @param value The value.
	 */
	public final void setDeleteAllowed(final boolean value) {
		deleteAllowed=value;
		if (dbgOn) {
			new Mnm() {}.inout(dbg,cls,LogString.valueOf(value));
		}
	}

	/**
	 * Gets the build result label.
	 * @return The label.
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * Gets <code>hasLabel</code>.
	 * @return The value.
	 */
	public final boolean hasLabel() {
		return label!=null;
	}

	/**
	 * Sets the build result label.
	 * @param value The label.
	 */
	public final void setLabel(final String value) {
		label=value;
		if (dbgOn) {
			new Mnm() {}.inout(dbg,cls,LogString.valueOf(value));
		}
	}

	/**
	 * Gets the portion of build result label.
	 * @return The label.
	 */
	public final String getLabelContains() {
		return labelContains;
	}

	/**
	 * Gets <code>hasLabelContains</code>.
	 * @return The value.
	 */
	public final boolean hasLabelContains() {
		return labelContains!=null;
	}

	/**
	 * Sets the portion of the build result label.
	 * @param value The label.
	 */
	public final void setLabelContains(final String value) {
		labelContains=value;
		if (dbgOn) {
			new Mnm() {}.inout(dbg,cls,LogString.valueOf(value));
		}
	}

	/**
	 * Gets <code>personalBuild</code>.
	 * @return The value.
	 */
	public final boolean getPersonalBuild() {
		// An unset value reads as false. hasPersonalBuild() tells unset from an explicit false.
		return personalBuild==null?false:personalBuild.booleanValue();
	}

	/**
	 * Gets <code>hasPersonalBuild</code>.
	 * @return The value.
	 */
	public final boolean hasPersonalBuild() {
		return personalBuild!=null;
	}

	/**
	 * Is <code>personalBuild</code> set?
	 * @return The value.
	 */
	public final boolean isPersonalBuild() {
		return personalBuild==null?false:personalBuild.booleanValue();
	}

	/**
	 * Sets <code>personalBuild</code>.
	 * @param value The value.
	 */
	public final void setPersonalBuild(final boolean value) {
		personalBuild=value;
		if (dbgOn) {
			new Mnm() {}.inout(dbg,cls,LogString.valueOf(value));
		}
	}

	/**
	 * Gets the build property set.
	 * @return The build property set.
	 */
	public final String getPropertySet() {
		return propertySet;
	}

	/**
	 * Gets <code>hasPropertySet</code>.
	 * @return The value.
	 */
	public final boolean hasPropertySet() {
		return propertySet!=null;
	}

	/**
	 * Sets the build property set.
	 * @param value The build property set.
	 */
	public final void setPropertySet(final String value) {
		propertySet=value;
		if (dbgOn) {
			new Mnm() {}.inout(dbg,cls,LogString.valueOf(value));
		}
	}

	/**
	 * Gets the requestor user ID.
	 * @return The requestor user ID.
	 */
	public final String getRequestedBy() {
		return requestedBy;
	}

	/**
	 * Gets <code>hasRequestedBy</code>.
	 * @return The value.
	 */
	public final boolean hasRequestedBy() {
		return requestedBy!=null;
	}

	/**
	 * Sets the requestor user ID.
	 * @param value The requestor user ID.
	 */
	public final void setRequestedBy(final String value) {
		requestedBy=value;
		if (dbgOn) {
			new Mnm() {}.inout(dbg,cls,LogString.valueOf(value));
		}
	}

	/**
	 * Gets the build start time.
	 * @return The build start time.
	 */
	public final Long getStartTime() {
		return startTime;
	}

	/**
	 * Gets <code>hasStartTime</code>.
	 * @return The value.
	 */
	public final boolean hasStartTime() {
		return startTime!=null;
	}

	/**
	 * Sets the build start time.
	 * @param value The build start time.
	 * @throws TeamRepositoryException Thrown if the value cannot be parsed.
	 */
	public final void setStartTime(final String value) throws TeamRepositoryException {
		try {
			DurationFormat duration=new DurationFormat();
			duration.setDaysPerWeek(7);
			duration.setMillisPerDay(24*60*60*1000);
			Duration d=duration.parse(value);
			// Same rule as completed: the cutoff is the current time minus the parsed duration,
			// fixed when the attribute is set.
			startTime=System.currentTimeMillis()-d.longValue();
			// Kept for toString. A parse failure leaves the previous startTime and argStartTime
			// unchanged.
			argStartTime=value;
		} catch (ParseException e) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_INVALID_DURATION,value),e);
		}
		if (dbgOn) {
			new Mnm() {}.inout(dbg,cls,LogString.valueOf(value));
		}
	}

	/**
	 * Gets the build result tag.
	 * @return The build result tag.
	 */
	public final String getTag() {
		return tag;
	}

	/**
	 * Gets <code>hasTag</code>.
	 * @return The value.
	 */
	public final boolean hasTag() {
		return tag!=null;
	}

	/**
	 * Sets the build result tag.
	 * @param value The build result tag.
	 */
	public final void setTag(final String value) {
		tag=value;
		if (dbgOn) {
			new Mnm() {}.inout(dbg,cls,LogString.valueOf(value));
		}
	}

	/**
	 * Gets the portion of the build result tag.
	 * @return The portion of the build result tag.
	 */
	public final String getTagContains() {
		return tagContains;
	}

	/**
	 * Gets <code>hasTagContains</code>.
	 * @return The value.
	 */
	public final boolean hasTagContains() {
		return tagContains!=null;
	}

	/**
	 * Sets the build result partial tag.
	 * @param value The build result partial tag.
	 */
	public final void setTagContains(final String value) {
		tagContains=value;
		if (dbgOn) {
			new Mnm() {}.inout(dbg,cls,LogString.valueOf(value));
		}
	}

	/**
	 * Adds <code>buildProperty</code>.
	 * @param buildProperty The {@link IBuildDefinitionProperty} to add.
	 * @throws TeamRepositoryException Thrown if the property cannot be added.
	 */
	public void add(final IBuildDefinitionProperty buildProperty) throws TeamRepositoryException {
		// The property gets whatever debugger is current at this moment. Properties added before
		// setDebugger keep the earlier, possibly null, debugger.
		buildProperty.setDebugger(dbg);
		buildProperties.add(buildProperty);
	}

	/**
	 * Lists only the attributes that are set, each followed by a space. Nested build properties
	 * are not included. completed and startTime show the duration text as given. An empty type
	 * gives an empty string.
	 */
	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		if (hasBuildState()) {
			sb.append(Literal_BuildState).append(getBuildState().toString()).append(' ');
		}
		if (hasBuildStatus()) {
			sb.append(Literal_BuildStatus).append(getBuildStatus().toString()).append(' ');
		}
		if (hasComplete()) {
			sb.append(Literal_Complete).append(LogString.valueOf(getComplete())).append(' ');
		}
		if (hasCompleted()) {
			sb.append(Literal_Completed).append(LogString.valueOf(argCompleted)).append(' ');
		}
		if (hasDeleteAllowed()) {
			sb.append(Literal_DeleteAllowed).append(LogString.valueOf(getDeleteAllowed())).append(' ');
		}
		if (hasLabel()) {
			sb.append(Literal_Label).append(LogString.valueOf(getLabel())).append(' ');
		}
		if (hasLabelContains()) {
			sb.append(Literal_LabelContains).append(LogString.valueOf(getLabelContains())).append(' ');
		}
		if (hasPersonalBuild()) {
			sb.append(Literal_PersonalBuild).append(LogString.valueOf(getPersonalBuild())).append(' ');
		}
		if (hasPropertySet()) {
			sb.append(Literal_PropertySet).append(LogString.valueOf(getPropertySet())).append(' ');
		}
		if (hasRequestedBy()) {
			sb.append(Literal_RequestedBy).append(LogString.valueOf(getRequestedBy())).append(' ');
		}
		if (hasStartTime()) {
			sb.append(Literal_StartTime).append(LogString.valueOf(argStartTime)).append(' ');
		}
		if (hasTag()) {
			sb.append(Literal_Tag).append(LogString.valueOf(getTag())).append(' ');
		}
		if (hasTagContains()) {
			sb.append(Literal_TagContains).append(LogString.valueOf(getTagContains())).append(' ');
		}
		// Removes the trailing space. The guard matters: an empty builder would otherwise be
		// shortened to -1, and setLength rejects that with an exception.
		if (sb.length()>0) {
			sb.setLength(sb.length()-1);
		}
		return sb.toString();
	}

}
