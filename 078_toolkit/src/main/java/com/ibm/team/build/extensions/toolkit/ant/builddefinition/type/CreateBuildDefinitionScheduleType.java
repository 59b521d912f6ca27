/*
 * Holds one build schedule entry set from Ant attributes: either a start time (hour and minute) or
 * a repeat interval, plus a set of weekdays, along with nested schedule and team property
 * elements. Each setter stores its value and, when flow tracing is on, logs it through the shared
 * debugger, so setDebugger must run before any setter, add or validate call. validate rejects a
 * schedule that sets both an interval and a time, or one that selects no day, and logs the reason.
 * getName turns the same fields into a readable description, which validate also places in its
 * conflict message.
 */
package com.ibm.team.build.extensions.toolkit.ant.builddefinition.type;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.toolkit.ant.DebuggerAnt;
import com.ibm.team.build.extensions.toolkit.internal.builddefinition.nls.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

public class CreateBuildDefinitionScheduleType extends DataType {
	/**
	 * Element label passed into each validation error message, so the log names the kind of
	 * element that failed.
	 */
	private final static String rule = Messages.CBD_TYPE_BUILDSCHEDULE;
	/**
	 * Placed between day labels in getName, but only before the second and later days.
	 */
	final private static String separator = ", "; //$NON-NLS-1$
	/**
	 * All three default to zero, and zero means unset: a nonzero interval selects interval mode,
	 * and hour and minute then must stay zero.
	 */
	private int hour;
	private int minute;
	private int interval;
	/**
	 * Days default to off, so a day stays off unless its attribute is given.
	 */
	private Boolean sun = false;
	private Boolean mon = false;
	private Boolean tue = false;
	private Boolean wed = false;
	private Boolean thu = false;
	private Boolean fri = false;
	private Boolean sat = false;

	/**
	 * Filled by the two add methods in the order the nested elements arrive, and handed out by the
	 * getters.
	 */
	private final List<CreateBuildDefinitionPropertySchdType> buildSchdPropertyTypes = new ArrayList<CreateBuildDefinitionPropertySchdType>();
	private final List<CreateBuildDefinitionPropertyTeamType> buildTeamPropertyTypes = new ArrayList<CreateBuildDefinitionPropertyTeamType>();

	/**
	 * Null until setDebugger is called; every setter, add and validate reads it.
	 */
	private DebuggerAnt dbg;
	private final String simpleName;
	
	public CreateBuildDefinitionScheduleType(Project project) {
		simpleName = this.getClass().getSimpleName();
	}

	public final boolean validate( ) {		
		if(dbg.isDebug())
			Debug.enter(dbg, simpleName, new MethodName(){}.getName());
		// Any nonzero time part conflicts with an interval; for example interval 30 with hour 0
		// and minute 0 passes, but interval 30 with hour 6 fails.
		if((interval != 0) &&
		   ((hour != 0) || (minute != 0 ))) {
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_SCHD_CONFLICT, rule, getName(), Messages.CBD_INVALID_ATTRIBUTE_SCHD_CONFLICT_BOTH), Project.MSG_ERR);
			return false;
		}
		// At least one weekday must be on for the schedule to be valid.
		if( !mon && !tue && !wed && !thu && !fri && !sat && !sun) {
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_DAYS_NONEMPTY, rule), Project.MSG_ERR);
			return false;			
		}
		if(dbg.isDebug())
			Debug.leave(dbg, simpleName, new MethodName(){}.getName());
		return true;
	}

	/**
	 * Returns the field itself, so changes a caller makes to the list are seen by this object.
	 */
	public final List<CreateBuildDefinitionPropertySchdType> getSchedulePropertyTypes() {
		return buildSchdPropertyTypes;
	}

	public final List<CreateBuildDefinitionPropertyTeamType> getScheduleTeamPropertyTypes() {
		return buildTeamPropertyTypes;
	}

	public final String getName() {
		String scheduledSeg = null;

		// With all seven days on, one daily text replaces the list of days.
		if(mon && tue && wed && thu && fri && sat && sun) {
			scheduledSeg = Messages.CBD_NAME_SCHEDULE_OCCURS_DAILY;
		} else {
			StringBuilder bydays = new StringBuilder( "" ); //$NON-NLS-1$
			// Starts empty so the first day gets no separator; for example Monday, Wednesday and
			// Sunday give their three labels joined by ", ", in Monday-to-Sunday order. With no
			// day on, the list stays empty.
			String actlSep = ""; //$NON-NLS-1$

			if(mon) {
				bydays.append(actlSep).append(Messages.CBD_NAME_SCHEDULE_DAY_MON); 
				actlSep = separator;
			}
			if(tue) {
				bydays.append(actlSep).append(Messages.CBD_NAME_SCHEDULE_DAY_TUE);
				actlSep = separator; 
			}
			if(wed) {
				bydays.append(actlSep).append(Messages.CBD_NAME_SCHEDULE_DAY_WED);
				actlSep = separator; 
			}
			if(thu) {
				bydays.append(actlSep).append(Messages.CBD_NAME_SCHEDULE_DAY_THU);
				actlSep = separator; 
			}
			if(fri) {
				bydays.append(actlSep).append(Messages.CBD_NAME_SCHEDULE_DAY_FRI);
				actlSep = separator; 
			}
			if(sat) {
				bydays.append(actlSep).append(Messages.CBD_NAME_SCHEDULE_DAY_SAT);
				actlSep = separator; 
			}
			// Sunday is always last, so the separator needs no update after it.
			if(sun) {
				bydays.append(actlSep).append(Messages.CBD_NAME_SCHEDULE_DAY_SUN);
			}
			scheduledSeg = NLS.bind(Messages.CBD_NAME_SCHEDULE_OCCURS_BYDAY, bydays.toString());
		}
		
		String result;
		
		// The interval takes priority; hour and minute are then left out of the text.
		if(interval != 0) {
			result = NLS.bind(Messages.CBD_NAME_SCHEDULE_IS_INTERVAL, interval, scheduledSeg);
		} else {
			// Hour and minute are padded to two digits, so hour 7 and minute 5 become "07" and
			// "05".
			result = NLS.bind(Messages.CBD_NAME_SCHEDULE_IS_TIME, String.format("%02d", hour), String.format("%02d", minute), scheduledSeg); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}
	
	public final Boolean isSun() {
		return sun;
	}
	public final Boolean isMon() {
		return mon;
	}
	public final Boolean isTue() {
		return tue;
	}
	public final Boolean isWed() {
		return wed;
	}
	public final Boolean isThu() {
		return thu;
	}
	public final Boolean isFri() {
		return fri;
	}
	public final Boolean isSat() {
		return sat;
	}

	public final void setDebugger(DebuggerAnt inDebug) {
		dbg = inDebug;
	}

	public final int getHour() {
		return hour;
	}

	/**
	 * Like every setter here, this reads dbg, so it throws NullPointerException if setDebugger has
	 * not run yet.
	 */
	public final void setHour(int hour) {
		this.hour = hour;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Integer.toString(this.hour));
	}

	public final int getMinute() {
		return minute;
	}

	public final void setMinute(int minute) {
		this.minute = minute;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Integer.toString(this.minute));
	}

	public final int getInterval() {
		return interval;
	}

	public final void setInterval(int interval) {
		this.interval = interval;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Integer.toString(this.interval));
	}

	public final Boolean getSun() {
		return sun;
	}

	/**
	 * Boolean.toString takes a primitive, so the new value is unboxed when flow tracing is on.
	 */
	public final void setSun(Boolean sun) {
		this.sun = sun;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Boolean.toString(this.sun));
	}

	public final Boolean getMon() {
		return mon;
	}

	public final void setMon(Boolean mon) {
		this.mon = mon;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Boolean.toString(this.mon));
	}

	public final Boolean getTue() {
		return tue;
	}

	public final void setTue(Boolean tue) {
		this.tue = tue;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Boolean.toString(this.tue));
	}

	public final Boolean getWed() {
		return wed;
	}

	public final void setWed(Boolean wed) {
		this.wed = wed;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Boolean.toString(this.wed));
	}

	public final Boolean getThu() {
		return thu;
	}

	public final void setThu(Boolean thu) {
		this.thu = thu;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Boolean.toString(this.thu));
	}

	public final Boolean getFri() {
		return fri;
	}

	public final void setFri(Boolean fri) {
		this.fri = fri;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Boolean.toString(this.fri));
	}

	public final Boolean getSat() {
		return sat;
	}

	public final void setSat(Boolean sat) {
		this.sat = sat;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName(){}.getName(), Boolean.toString(this.sat));
	}

	/**
	 * The child gets whatever debugger this object holds right now; adding it before setDebugger
	 * leaves the child with null.
	 */
	public void add(CreateBuildDefinitionPropertySchdType buildSchdPropertyType) throws TeamRepositoryException {
		buildSchdPropertyType.setDebugger(dbg);
		buildSchdPropertyTypes.add(buildSchdPropertyType);
	}

	/**
	 * The parameter shares the field's name, so the field is reached through this.
	 */
	public void add(CreateBuildDefinitionPropertyTeamType buildTeamPropertyTypes) throws TeamRepositoryException {
		buildTeamPropertyTypes.setDebugger(dbg);
		this.buildTeamPropertyTypes.add(buildTeamPropertyTypes);
	}
}
