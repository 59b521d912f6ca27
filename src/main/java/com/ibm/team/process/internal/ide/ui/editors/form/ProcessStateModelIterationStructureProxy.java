/*
 * Adapts a process state model handle so editor form code can walk development lines, iterations
 * and iteration types through proxy interfaces. Each query resolves the model again and wraps the
 * returned state objects in new proxies, so proxies are not cached and repeated calls give
 * distinct instances. An iteration proxy finds its type by scanning the model's type definitions
 * for a matching id. Archive, completion and current-iteration flags always report false. Once
 * hookModelListener registers the listener, model changes on the handle are passed on as a
 * "structure" property change until unhookModelListener removes it.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.client.workingcopies.IProcessStateModelHandle;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineState;
import com.ibm.team.process.common.IIterationState;
import com.ibm.team.process.internal.client.workingcopies.IProcessModelChangeListener;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent;
import com.ibm.team.process.internal.client.workingcopies.ProcessStateModelHandle;
import com.ibm.team.process.internal.common.model.state.IterationTypeDefinition;
import com.ibm.team.process.internal.common.model.state.ProcessStateModel;

/**
 * An adaption of ProcessStateModelHandle as an iteration structure proxy.
 * Generates proxies for development lines, iterations and iteration types.
 */
public class ProcessStateModelIterationStructureProxy extends AbstractIterationStructureProxy {

	/**
	 * Wraps one development line state; getIterations builds a new IterationProxy for each
	 * top-level iteration on every call, keeping the state's order.
	 */
	class DevelopmentLineProxy implements IDevelopmentLineProxy {

		private final IDevelopmentLineState fState;

		DevelopmentLineProxy(IDevelopmentLineState state) {
			fState = state;
		}
		public IIterationProxy[] getIterations() {
			IIterationState[] iterations = fState.getIterations();
			IIterationProxy[] proxies = new IIterationProxy[iterations.length];
			for (int i = 0; i < iterations.length; i++) {
				proxies[i] = new IterationProxy(iterations[i]);
			}
			return proxies;
		}
		public boolean isArchived() {
			return false;
		}
		public String getId() {
			return fState.getId();
		}
		public String getName() {
			String name = fState.getDevelopmentLineName();
			// A name counts only if it has non-whitespace characters, so a name of "  " or null
			// falls back to the id.
			if (name != null && name.trim().length() > 0) {
				return name;
			}
			return getId();
		}
		/**
		 * Lets the outer class reach the wrapped state after casting an interface reference back
		 * to this class.
		 */
		private IDevelopmentLineState getDevelopmentLineState() {
			return fState;
		}
		
	}
	
	class IterationProxy implements IIterationProxy {

		private final IIterationState fState;

		IterationProxy(IIterationState state) {
			fState = state;
		}
		/**
		 * Child proxies are created on demand, so the tree is walked lazily one level per call.
		 */
		public IIterationProxy[] getChildIterations() {
			IIterationState[] iterations = fState.getChildIterations();
			IIterationProxy[] proxies = new IIterationProxy[iterations.length];
			for (int i = 0; i < iterations.length; i++) {
				proxies[i] = new IterationProxy(iterations[i]);
			}
			return proxies;
		}
		/**
		 * Resolves the model on every call and returns a new proxy for the first definition whose
		 * type id equals this iteration's; a null type id or no match gives null.
		 */
		public IIterationTypeProxy getIterationType() {
			String typeId = fState.getIterationTypeId();
			if (typeId != null) {
				ProcessStateModel model = fModelHandle.resolve(false);
				IterationTypeDefinition[] iterationTypes = model.getIterationTypeDefinitions();
				for (int i = 0; i < iterationTypes.length; i++) {
					IterationTypeDefinition typeDefinition = iterationTypes[i];
					if (typeId.equals(typeDefinition.getTypeId())) {
						return new IterationTypeProxy(typeDefinition);
					}
				}
			}
			return null;
		}
		public boolean isArchived() {
			return false;
		}
		public boolean isCompleted() {
			return false;
		}
		public boolean isOnPathToCurrentIteration() {
			return false;
		}
		public boolean isCurrentIteration() {
			return false;
		}
		public String getId() {
			return fState.getId();
		}
		public String getName() {
			String name = fState.getIterationName();
			if (name != null && name.trim().length() > 0) {
				return name;
			}
			return getId();
		}
		
	}
	
	class IterationTypeProxy implements IIterationTypeProxy {

		private final IterationTypeDefinition fDefinition;

		IterationTypeProxy(IterationTypeDefinition definition) {
			fDefinition = definition;
		}
		public boolean isArchived() {
			return false;
		}
		public String getId() {
			return fDefinition.getTypeId();
		}
		public String getName() {
			String name = fDefinition.getTypeName();
			if (name != null && name.trim().length() > 0) {
				return name;
			}
			return getId();
		}
		
	}
	
	/**
	 * The interface handle is cast to the internal implementation, which supplies resolve and
	 * listener registration; any other implementation makes the constructor throw
	 * ClassCastException.
	 */
	private final ProcessStateModelHandle fModelHandle;
	/**
	 * Every model change becomes a "structure" event with null old and new values, so receivers
	 * must query the structure again rather than read values from the event.
	 */
	private final IProcessModelChangeListener fModelListener = new IProcessModelChangeListener() {
		public void modelChanged(ProcessModelChangeEvent event) {
			firePropertyChange("structure", null, null);
		}
	};

	public ProcessStateModelIterationStructureProxy(IProcessStateModelHandle modelHandle) {
		fModelHandle = (ProcessStateModelHandle) modelHandle;
	}
	
	public IDevelopmentLineProxy getDevelopmentLineProxy(IDevelopmentLine developmentLine) {
		return null;
	}

	public IDevelopmentLineProxy[] getDevelopmentLines() {
		ProcessStateModel model = fModelHandle.resolve(false);
		IDevelopmentLineState[] developmentLines = model.getDevelopmentLineStates();
		IDevelopmentLineProxy[] proxies = new IDevelopmentLineProxy[developmentLines.length];
		for (int i = 0; i < developmentLines.length; i++) {
			proxies[i] = new DevelopmentLineProxy(developmentLines[i]);
		}
		return proxies;
	}

	public IDevelopmentLineProxy getProjectDevelopmentLine() {
		// Returns the first line whose state marks it as the project line, or null if none does.
		IDevelopmentLineProxy[] lines = getDevelopmentLines();
		for (int i = 0; i < lines.length; i++) {
			IDevelopmentLineProxy line = lines[i];
			// The cast holds because getDevelopmentLines creates only DevelopmentLineProxy
			// instances.
			if (((DevelopmentLineProxy) line).getDevelopmentLineState().isProjectDevelopmentLine()) {
				return line;
			}
		}
		return null;
	}

	/**
	 * The argument must be a DevelopmentLineProxy made by this class; another implementation
	 * throws ClassCastException and null throws NullPointerException.
	 */
	public boolean isProjectDevelopmentLine(IDevelopmentLineProxy lineProxy) {
		return ((DevelopmentLineProxy) lineProxy).getDevelopmentLineState().isProjectDevelopmentLine();
	}

	public IIterationTypeProxy[] getAllIterationTypes() {
		ProcessStateModel model = fModelHandle.resolve(false);
		IterationTypeDefinition[] iterationTypes = model.getIterationTypeDefinitions();
		IIterationTypeProxy[] proxies = new IIterationTypeProxy[iterationTypes.length];
		for (int i = 0; i < iterationTypes.length; i++) {
			proxies[i] = new IterationTypeProxy(iterationTypes[i]);
		}
		return proxies;
	}

	protected void hookModelListener() {
		// Hooking and unhooking use the same listener instance, so removal matches the earlier
		// registration.
		fModelHandle.addModelChangeListener(fModelListener);
	}

	protected void unhookModelListener() {
		fModelHandle.removeModelChangeListener(fModelListener);
	}

}
