/*
 * Holds two names given as Ant attributes, copy and name, and checks that each is a usable
 * property name. validateCopy and validateName each apply the same three checks to their own
 * field: non-blank, not starting with an unexpanded "${" or "$${" reference, and free of
 * whitespace. Each logs the message for the first failed check and returns false. The type extends
 * Ant's DataType directly and keeps no kind or value, and setDebugger must be called before
 * setCopy or setName because both log through dbg.
 */
package com.ibm.team.build.extensions.toolkit.ant.buildengine.type;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.toolkit.internal.buildengine.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

public class CreateBuildEnginePropertyCopyType extends DataType {
	
	private static final String rule = Messages.CBE_TYPE_ENGINEPROPERTYCOPY;

	private IDebugger dbg;
	private final String simpleName;
	private String copy;
	private String name;
	
	public CreateBuildEnginePropertyCopyType(Project project) {
		simpleName = this.getClass().getSimpleName();
	}

	public final boolean validateCopy() {
		
		// Both null and "" are rejected before any string method is called on copy.
		if (copy == null || copy.equals("")) {
			dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_COPY_NONBLANK, 
					rule),
					0);
			return false;
		} else {
			// Only a leading reference is rejected: "${p}" fails, while "a${p}" passes.
			if (copy.startsWith("${") || copy.startsWith("$${")) {
				dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_COPY_PROPERTY,
						rule, 
						new Object[] { LogString.valueOf(copy) }), 
						0); 
				return false;
			}
			// Any whitespace character anywhere fails, so "a b" is rejected.
			Pattern p = Pattern.compile("\\s");  
			Matcher m = p.matcher(copy);  
			boolean result = m.find();
			if (result) {
				dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_COPY_WHITESPC, 
						rule,
						new Object[] { LogString.valueOf(copy) }), 
						0);
				return false;
			}
		}

		if (dbg.isDebug()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					LogString.valueOf(name));
		}
		
		return true;		
	}
	
	/**
	 * Applies the same three checks to name, reporting them with the name-specific messages.
	 */
	public final boolean validateName() {
		
		if (name == null || name.equals("")) {
			dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_NAME_NONBLANK, 
					rule),
					0);
			return false;
		} else {
			if (name.startsWith("${") || name.startsWith("$${")) {
				dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_NAME_PROPERTY,
						rule, 
						new Object[] { LogString.valueOf(name) }), 
						0);
				return false;
			}
			Pattern p = Pattern.compile("\\s");  
			Matcher m = p.matcher(name);  
			boolean result = m.find();
			if (result) {
				dbg.log(NLS.bind(Messages.CBE_INVALID_ATTRIBUTE_NAME_WHITESPC, 
						rule,
						new Object[] { LogString.valueOf(name) }), 
						0);
				return false;
			}
		}

		if (dbg.isDebug()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					LogString.valueOf(name));
		}
		
		return true;		
	}

	//===================================================
	// Bean Utility Methods 
	//===================================================
	
	public final void setDebugger(IDebugger dbg) {
		// Only stores the debugger locally, since the parent here is Ant's DataType rather than
		// BuildEngineProperty.
		this.dbg = dbg;
	}

	//===================================================
	// Getters and Setters
	//===================================================

	public final String getCopy() {
		return copy;
	}

	public final void setCopy(String copy) {
		this.copy = copy;
		// dbg is dereferenced here, so a null debugger makes this setter throw
		// NullPointerException.
		if (dbg.isFlow()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					this.copy);
		}
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
		if (dbg.isFlow()) {
			Debug.inout(dbg,
					simpleName,
					new MethodName() {}.getName(),
					this.name);
		}
	}

}
