/*
 * Adapts an iteration structure working copy to the proxy interfaces used by the editor aspects.
 * Queries that return items wrap them in new inner proxy objects. These proxies hash and compare
 * by the wrapped item, so two proxies for the same item are equal even though they are distinct
 * objects. The working copy listener turns iterationStructure events into property changes:
 * change, add, archive and move become PROP_STRUCTURE, and update becomes PROP_ELEMENTS carrying
 * the updated items as proxies. hookModelListener attaches that listener and unhookModelListener
 * detaches it.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IProcessItem;

import java.util.ArrayList;
import java.util.List;

public class IterationStructureWorkingCopyProxy extends AbstractIterationStructureProxy {

	private final IIterationStructureWorkingCopy fWorkingCopy;

	/**
	 * It is an inner class so that its methods can query the enclosing working copy; its name is
	 * the development line's label.
	 */
	class DevelopmentLineProxy implements IDevelopmentLineProxy {

		private final IDevelopmentLine fDevelopmentLine;

		public DevelopmentLineProxy(IDevelopmentLine developmentLine) {
			fDevelopmentLine = developmentLine;
		}

		public int hashCode() {
			return fDevelopmentLine.hashCode();
		}

		/**
		 * Comparing getClass keeps a line proxy from equaling a proxy of any other kind or of a
		 * subclass.
		 */
		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (getClass() != o.getClass()) {
				return false;
			}
			DevelopmentLineProxy other = (DevelopmentLineProxy) o;
			return fDevelopmentLine.equals(other.fDevelopmentLine);
		}

		/**
		 * Asks the working copy for the line's top-level iterations on each call and wraps each
		 * one. Nothing is cached, so the result reflects the working copy's current state.
		 */
		public IIterationProxy[] getIterations() {
			IIteration[] iterations = fWorkingCopy.getIterations(fDevelopmentLine);
			IIterationProxy[] proxies = new IIterationProxy[iterations.length];
			for (int i = 0; i < iterations.length; i++) {
				proxies[i] = new IterationProxy(iterations[i]);
			}
			return proxies;
		}

		public boolean isArchived() {
			return fDevelopmentLine.isArchived();
		}

		public String getId() {
			return fDevelopmentLine.getId();
		}

		public String getName() {
			return fDevelopmentLine.getLabel();
		}

		/**
		 * Lets the outer class unwrap a line proxy, as isProjectDevelopmentLine does.
		 */
		private IDevelopmentLine getDevelopmentLine() {
			return fDevelopmentLine;
		}

	}

	/**
	 * Wraps one iteration; completion, current-iteration and path checks are answered by the
	 * working copy, not by the iteration itself.
	 */
	class IterationProxy implements IIterationProxy {

		private final IIteration fIteration;

		public IterationProxy(IIteration iteration) {
			fIteration = iteration;
		}

		public int hashCode() {
			return fIteration.hashCode();
		}

		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (getClass() != o.getClass()) {
				return false;
			}
			IterationProxy other = (IterationProxy) o;
			return fIteration.equals(other.fIteration);
		}

		/**
		 * Child iterations come from the working copy on each call, not from the iteration object.
		 */
		public IIterationProxy[] getChildIterations() {
			IIteration[] iterations = fWorkingCopy.getChildIterations(fIteration);
			IIterationProxy[] proxies = new IIterationProxy[iterations.length];
			for (int i = 0; i < iterations.length; i++) {
				proxies[i] = new IterationProxy(iterations[i]);
			}
			return proxies;
		}

		public IIterationTypeProxy getIterationType() {
			IIterationType type = fWorkingCopy.getIterationType(fIteration);
			// An iteration without an assigned type yields null, which
			// IterationAspect.getIterationTypeAspect treats as having no type aspect.
			return type == null ? null : new IterationTypeProxy(type);
		}

		public boolean isArchived() {
			return fIteration.isArchived();
		}

		public boolean isCompleted() {
			return fWorkingCopy.isCompletedIteration(fIteration);
		}

		public boolean isOnPathToCurrentIteration() {
			return fWorkingCopy.isOnPathToCurrentIteration(fIteration);
		}

		public boolean isCurrentIteration() {
			return fWorkingCopy.isCurrentIteration(fIteration);
		}

		public String getId() {
			return fIteration.getId();
		}

		/**
		 * The name is the iteration's label, not its id.
		 */
		public String getName() {
			return fIteration.getLabel();
		}

	}

	class IterationTypeProxy implements IIterationTypeProxy {

		private final IIterationType fIterationType;

		public IterationTypeProxy(IIterationType iterationType) {
			fIterationType = iterationType;
		}

		public int hashCode() {
			return fIterationType.hashCode();
		}

		/**
		 * Equality follows the wrapped type and is consistent with hashCode. This lets a fresh
		 * proxy from getIterationType match a proxy created earlier by getAllIterationTypes in
		 * IterationTypesAspect.getIterationTypeAspect.
		 */
		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (getClass() != o.getClass()) {
				return false;
			}
			IterationTypeProxy other = (IterationTypeProxy) o;
			return fIterationType.equals(other.fIterationType);
		}

		public boolean isArchived() {
			return fIterationType.isArchived();
		}

		public String getId() {
			return fIterationType.getId();
		}

		public String getName() {
			return fIterationType.getLabel();
		}

	}

	private final IWorkingCopyListener fWorkingCopyListener = new IWorkingCopyListener(){
		public void workingCopyChanged(WorkingCopyChangeEvent event) {
			// A null property, or one that does not start with iterationStructure, is ignored; an
			// iterationStructure property not named below also fires nothing.
			String property = event.getProperty();
			if (property == null) {
				return;
			}			
			
			if (property.startsWith("iterationStructure")) { //$NON-NLS-1$
				if ("iterationStructure.change".equals(property)) { //$NON-NLS-1$
					firePropertyChange(PROP_STRUCTURE, null, null);
				} else if ("iterationStructure.add".equals(property) || //$NON-NLS-1$
						   "iterationStructure.archive".equals(property) || //$NON-NLS-1$
						   "iterationStructure.move".equals(property)) { //$NON-NLS-1$
					firePropertyChange(PROP_STRUCTURE, null, null);					
				} else if ("iterationStructure.update".equals(property)) { //$NON-NLS-1$
					// The new value is cast to an array of process items. Each item is wrapped,
					// and items that are not lines, iterations or types are dropped.
					IProcessItem[] newValues = (IProcessItem[]) event.getNewValue();
					firePropertyChange(PROP_ELEMENTS, null, wrap(newValues));
				}
			}
		}
	};
	
	public IterationStructureWorkingCopyProxy(IIterationStructureWorkingCopy workingCopy) {
		fWorkingCopy = workingCopy;
	}
	
	/**
	 * Builds new proxies on every call; a working copy with no development lines gives an empty
	 * array.
	 */
	public IDevelopmentLineProxy[] getDevelopmentLines() {
		IDevelopmentLine[] developmentLines = fWorkingCopy.getDevelopmentLines();
		IDevelopmentLineProxy[] proxies = new IDevelopmentLineProxy[developmentLines.length];
		for (int i = 0; i < developmentLines.length; i++) {
			proxies[i] = new DevelopmentLineProxy(developmentLines[i]);
		}
		return proxies;
	}

	public IDevelopmentLineProxy getProjectDevelopmentLine() {
		// Returns null when the working copy has no project development line.
		IDevelopmentLine projectDevelopmentLine = fWorkingCopy.getProjectDevelopmentLine();
		if( projectDevelopmentLine != null ){
			return new DevelopmentLineProxy(projectDevelopmentLine);
		}
		return null;
	}

	public boolean isProjectDevelopmentLine(IDevelopmentLineProxy lineProxy) {
		// The argument must be a DevelopmentLineProxy created by this class; any other
		// implementation causes a ClassCastException at this cast.
		IDevelopmentLine developmentLine = ((DevelopmentLineProxy) lineProxy).getDevelopmentLine();
		return fWorkingCopy.isProjectDevelopmentLine(developmentLine);
	}

	public IIterationTypeProxy[] getAllIterationTypes() {
		IIterationType[] iterationTypes = fWorkingCopy.getAllIterationTypes();
		IIterationTypeProxy[] proxies = new IIterationTypeProxy[iterationTypes.length];
		for (int i = 0; i < iterationTypes.length; i++) {
			proxies[i] = new IterationTypeProxy(iterationTypes[i]);
		}
		return proxies;
	}

	/**
	 * Wraps the given line directly. It equals a proxy from getDevelopmentLines when the wrapped
	 * lines are equal.
	 */
	public IDevelopmentLineProxy getDevelopmentLineProxy(IDevelopmentLine developmentLine) {
		return new DevelopmentLineProxy(developmentLine);
	}

	protected void hookModelListener() {
		fWorkingCopy.addWorkingCopyListener(fWorkingCopyListener);
	}

	protected void unhookModelListener() {
		fWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
	}

	/**
	 * The result can be shorter than the input, and kept items stay in order. Example: [line,
	 * unrelated item, iteration] becomes [line proxy, iteration proxy].
	 */
	private IIterationStructureProxyElement[] wrap(IProcessItem[] items) {
		List<IIterationStructureProxyElement> proxies = new ArrayList<IIterationStructureProxyElement>(items.length);
		for (int i = 0; i < items.length; i++) {
			IProcessItem item = items[i];
			IIterationStructureProxyElement proxy = wrap(item);
			if (proxy != null) {
				proxies.add(proxy);
			}			
		}
		return proxies.toArray(new IIterationStructureProxyElement[proxies.size()]);
	}

	/**
	 * Checks for a development line first, then an iteration, then an iteration type; any other
	 * item returns null.
	 */
	private IIterationStructureProxyElement wrap(IProcessItem item) {
		if (item instanceof IDevelopmentLine) {
			IDevelopmentLine line = (IDevelopmentLine) item;
			return new DevelopmentLineProxy(line);
		} else if (item instanceof IIteration) {
			IIteration iteration = (IIteration) item;
			return new IterationProxy(iteration);
		} else if (item instanceof IIterationType) {
			IIterationType type = (IIterationType) item;
			return new IterationTypeProxy(type);
		} else {
			return null;
		}
	}
	
}
