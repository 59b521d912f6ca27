/*
 * Holds one content entry of a build file item as a mutable bean. It keeps a build reason, an SCM
 * change, a component together with its handle, a file versionable with its identifier, and a
 * changed flag. Values pass straight in through setters and out through final getters, with no
 * validation or derivation, and unset fields read as null or false. In debug mode the constructor
 * registers the class name and each setter logs its new value.
 */
package com.ibm.team.enterprise.build.extensions.internal.common;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.enterprise.build.extensions.common.IBuildFileItemContentItem;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;

/**
 * {@link IBuildFileItemContentItem} implementation.
 * 
 */
public class BuildFileItemContentItem implements IBuildFileItemContentItem {

	/** Debugger */
	private final IDebugger dbg;
	
	/** Simple class name. */
	private final String simpleName;
	
	// fields
	/** The build reason. */
	private String buildReason;
	/** The change. */
	private IChange change;
	/** The flag whether the content is changed. */
	private boolean changed;
	/** The component. */
	private IComponent component;
	/** The component handle. */
	private IComponentHandle componentHandle;
	/** The file versionable. */
	private IVersionable fileVersionable;
	/** The file versionable identifier. */
	private IVersionableIdentifier fileVersionableIdentifier;
	
	/**
	 * Default constructor.
	 */
	public BuildFileItemContentItem() {
		// Delegates to the other constructor with a new Debugger made for
		// BuildFileItemContentItem.class.
		this(new Debugger(BuildFileItemContentItem.class));
	}
	
	/**
	 * Constructor.
	 * 
	 * @param dbg the debugger
	 */
	public BuildFileItemContentItem(final IDebugger dbg) {
		super();
		
		// Must be non-null, since the constructor and every setter call isDebug on it.
		this.dbg = dbg;
		// Resolves to the runtime class, so a subclass logs under its own simple name.
		this.simpleName = getClass().getSimpleName();
		
		if (dbg.isDebug()) {
			// set up the debug
			Debug.setup(dbg, new String[] { this.simpleName });
		}
	}

	@Override
	public final String getBuildReason() {
		return this.buildReason;
	}

	@Override
	public final IChange getChange() {
		return this.change;
	}

	@Override
	public final IComponent getComponent() {
		return this.component;
	}

	/**
	 * The component and its handle are stored independently. Setting one does not update the
	 * other, so they can refer to different components if callers set them inconsistently.
	 */
	@Override
	public final IComponentHandle getComponentHandle() {
		return this.componentHandle;
	}

	@Override
	public final IVersionable getFileVersionable() {
		return this.fileVersionable;
	}

	@Override
	public final IVersionableIdentifier getFileVersionableIdentifier() {
		return this.fileVersionableIdentifier;
	}

	/**
	 * Returns only the value last passed to setChanged, false by default; it is not derived from
	 * the change field.
	 */
	@Override
	public final boolean isChanged() {
		return this.changed;
	}

	@Override
	public final void setBuildReason(final String buildReason) {
		this.buildReason = buildReason;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.buildReason) });
		}
	}

	@Override
	public final void setChange(final IChange change) {
		this.change = change;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.change) });
		}
	}

	@Override
	public final void setChanged(final boolean changed) {
		this.changed = changed;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.changed) });
		}
	}

	@Override
	public final void setComponent(final IComponent component) {
		this.component = component;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.component) });
		}
	}

	@Override
	public final void setComponentHandle(final IComponentHandle componentHandle) {
		this.componentHandle = componentHandle;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.componentHandle) });
		}
	}

	@Override
	public final void setFileVersionable(final IVersionable fileVersionable) {
		this.fileVersionable = fileVersionable;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileVersionable) });
		}
	}

	@Override
	public final void setFileVersionableIdentifier(final IVersionableIdentifier fileVersionableIdentifier) {
		this.fileVersionableIdentifier = fileVersionableIdentifier;
		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] { simpleName, new MethodName(){}.getName(), LogString.valueOf(this.fileVersionableIdentifier) });
		}
	}
}
