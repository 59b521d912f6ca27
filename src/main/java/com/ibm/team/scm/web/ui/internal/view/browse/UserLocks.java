package com.ibm.team.scm.web.ui.internal.view.browse;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.scm.web.ui.internal.page.ScmPageController;

/**
 * Every method except the constructor is native, so this Java source defines none of their
 * behaviour.
 */
@Stub
public class UserLocks extends _Widget {

	/**
	 * The body is empty, so this constructor neither reads nor keeps args or its controller.
	 */
	public UserLocks(UserLocksParams args) {
	}

	/* (non-Javadoc)
	 * @see com.ibm.jdojo.dijit._Widget#postCreate()
	 */
	@Override
	public native void postCreate();

	public native void setNavigationSection(Object section);

	public native void refresh();

	public native Object updateLocksDTO();

	public native void redraw();

	/**
	 * Returns an untyped Object, not a boolean, so callers cannot rely on a Java primitive result.
	 */
	public native Object hasShowPartial();

	public native void onShowPartial();

	public native void onMaximize();

	public native void onMinimize();

	protected native Object _addLockedResourceLink(Object revision);

	/**
	 * <p>
	 * Dijit Auto-Generated attribute
	 * </p>
	 * <p>
	 * <h4>Description</h4>
	 * 
	 * <pre>
	 * needed for template support
	 * </pre>
	 * 
	 * </p>
	 * <p>
	 * <h4>Type</h4>
	 * <p>
	 * Untyped Object
	 * </p>
	 * </p>
	 */
	public Object templatePath;

	public static class UserLocksParams {
		/**
		 * <p>
		 * Dijit Auto-Generated attribute
		 * </p>
		 * <p>
		 * <h4>Type</h4>
		 * <p>
		 * {@link com.ibm.team.scm.web.ui.internal.page.ScmPageController}
		 * </p>
		 * </p>
		 */
		public ScmPageController controller;

	}
}
