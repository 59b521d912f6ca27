/*
 * An Ant data type that carries the id of a build engine to delete, which validate checks before
 * use. dbg must be set through setDebugger before setId or validate runs, since both log through
 * it.
 */
package com.ibm.team.build.extensions.toolkit.ant.builddefinition.type;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.toolkit.ant.DebuggerAnt;
import com.ibm.team.build.extensions.toolkit.internal.builddefinition.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

public class CreateBuildDefinitionEngineDeleteType extends DataType {

	private static final String rule = Messages.CBD_TYPE_BUILDENGINEDELETE;

	private DebuggerAnt dbg;
	private final String simpleName;
	private String		id;

	public CreateBuildDefinitionEngineDeleteType(Project project) {
		simpleName = ( getClass()).getSimpleName();
	}

	/**
	 * Fails with a logged message on a null or empty id, or on one still holding a property
	 * reference. It returns true only after all checks, writing the leave trace at that point.
	 */
	public final boolean validate() {

		if (dbg.isDebug())
			Debug.enter(dbg, new String[] { simpleName, new MethodName(){}.getName() });

		if (id == null || id.equals("")) {
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_ID_NONBLANK, rule), 0);
			return(false);
		}
		// An id like "${engine.id}" shows the referenced Ant property was never defined, so it is
		// refused.
		if (id.startsWith("${") || id.startsWith("$${")) {
			dbg.log(NLS.bind(Messages.CBD_INVALID_ATTRIBUTE_ID_PROPERTY, rule, LogString.valueOf(id)), 0);
			return(false);
		}

		if (dbg.isDebug())
			Debug.leave(dbg, new String[] { simpleName, new MethodName(){}.getName() });

		return (true);
	}

	// BuildDefinitionEngineDelete specific settings

	public final void setDebugger(DebuggerAnt dbg) { this.dbg = dbg; }

	public final String getId()         { return id; }

	public final void setId(String id) {
		this.id = id;

		if (dbg.isFlow())
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), this.id });

	}

}
