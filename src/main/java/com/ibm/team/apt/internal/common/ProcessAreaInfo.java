package com.ibm.team.apt.internal.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.workitem.common.model.ICategoryHandle;

/**
 * A process area of a plan, with its parent area and the categories that belong to it.
 */
public class ProcessAreaInfo {

	private final IProcessArea fProcessArea;

	private final IProcessAreaHandle fParent;

	private final List<ICategoryHandle> fCategories;

	/**
	 * @param processArea the process area
	 * @param parent the parent area, or <code>null</code> for a project area
	 * @param categoryCount how many categories are to come (the list grows beyond it as needed)
	 */
	public ProcessAreaInfo(IProcessArea processArea, IProcessAreaHandle parent, int categoryCount) {
		fProcessArea = processArea;
		fParent = parent;
		fCategories = new ArrayList<ICategoryHandle>(categoryCount);
	}

	public IProcessArea getProcessArea() {
		return fProcessArea;
	}

	public IProcessAreaHandle getParent() {
		return fParent;
	}

	/**
	 * @return the categories of the area, in the order they were added
	 */
	public List<ICategoryHandle> getCategories() {
		return fCategories;
	}

	public void addCategory(ICategoryHandle category) {
		fCategories.add(category);
	}

	public void addCategories(Collection<? extends ICategoryHandle> categories) {
		fCategories.addAll(categories);
	}
}
