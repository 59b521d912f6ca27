/*
 * Supplies workbench adapters so baseline and snapshot wrappers get display labels. Two anonymous
 * adapters are created once per factory and handed out for every matching wrapper. Each one's
 * label re-adapts the object and falls back to toString when adaptation gives null.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.foundation.common.util.Adapters;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class WorkbenchAdapterFactory implements IAdapterFactory {

	/**
	 * Shared by all baseline wrappers that this factory serves, so it must not hold per-object
	 * state.
	 */
	IWorkbenchAdapter baselineAdapter = new WorkbenchAdapterAdapter() {
		
		public String getLabel(Object o) {
			BaselineWrapper w = (BaselineWrapper)Adapters.getAdapter(o, BaselineWrapper.class);
			if (w!=null) {
				return w.getLabel();
			}
			return o.toString();
		}
		
	};

	IWorkbenchAdapter snapshotAdapter = new WorkbenchAdapterAdapter() {
		
		public String getLabel(Object o) {
			SnapshotWrapper w = (SnapshotWrapper)Adapters.getAdapter(o, SnapshotWrapper.class);
			if (w!=null) {
				return w.getSnapshot().getName();
			}
			return o.toString();
		}
		
	};

	/**
	 * Only IWorkbenchAdapter is served; any other adapter type returns null.
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (IWorkbenchAdapter.class==adapterType) {
			return getWorkbenchAdapter(adaptableObject);
		}
		return null;
	}

	@SuppressWarnings("restriction")
	private Object getWorkbenchAdapter(Object adaptableObject) {
		if (adaptableObject instanceof BaselineWrapper) {
			return baselineAdapter;
		}
		if (adaptableObject instanceof SnapshotWrapper) {
			return snapshotAdapter;
		}
		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { IWorkbenchAdapter.class };
	}

}
