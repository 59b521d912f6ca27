/*
 * Answers which iteration of a development line is current and whether a given iteration is
 * current or completed. It matches iteration configurations from a process definition working copy
 * against the development line states of that copy's resolved process state model. Both sides are
 * reduced to root-first lists: getPathToIteration climbs the parent links of a configuration, and
 * getCurrentIterations finds the current state in the state tree together with its ancestors. The
 * recursive helpers then consume these lists from the front, comparing ids one level at a time;
 * each list is built fresh per call, so removing from it is harmless.
 */
package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessStateModelHandle;
import com.ibm.team.process.common.IDevelopmentLineConfiguration;
import com.ibm.team.process.common.IDevelopmentLineState;
import com.ibm.team.process.common.IIterationConfiguration;
import com.ibm.team.process.common.IIterationState;
import com.ibm.team.process.common.IProcessStateModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class TextModelBasedProcessStateProvider extends AbstractProcessStateAccessor{

	/**
	 * Source of the process state model; the no-argument constructor leaves it null, which
	 * isCurrentIteration checks before doing any work.
	 */
	private IProcessDefinitionWorkingCopy fProcessDefinitionWorkingCopy;
	
	public TextModelBasedProcessStateProvider() {
		this(null);
	}
	
	public TextModelBasedProcessStateProvider(IProcessDefinitionWorkingCopy workingCopy) {
		this.fProcessDefinitionWorkingCopy = workingCopy;
	}

	
	/**
	 * An ancestor of the current iteration also counts as current: path [R1, S2] against current
	 * [R1, S2, W1] gives true, while [R1, S3] gives false.
	 */
	public boolean isCurrentIteration(IIterationConfiguration iteration) {
		if (fProcessDefinitionWorkingCopy != null) {
			if (iteration != null) {
				IDevelopmentLineState lineState = getDevelopmentLineState(iteration);
				if (lineState != null) {
					List currents = getCurrentIterations(lineState);

					List pathToIteration = getPathToIteration(iteration);
					
					return pathOverlaps(pathToIteration, currents);
				}
			}
		}
		
		return false;
	}

	// True if the whole root-first path matches the leading part of the current iteration path.
	private boolean pathOverlaps(List pathToIteration, List currents) {
		// Each call removes one entry from both lists, so the lists are used up as the walk goes
		// deeper.
		if (!currents.isEmpty() && !pathToIteration.isEmpty())
		{
			IIterationConfiguration pathConfig = (IIterationConfiguration) pathToIteration.remove(0);
			IIterationState currentState = (IIterationState) currents.remove(0);
			
			// A mismatch at any level ends in false; if the current list runs out before the path
			// does, the next call returns false.
			if (pathConfig.getId().equals(currentState.getId())) {
				if (pathToIteration.isEmpty()) {
					return true;
				}
				
				return pathOverlaps(pathToIteration, currents);
			}
		}
		return false;
	}

	public IIterationConfiguration getCurrentIteration(
			IDevelopmentLineConfiguration devLine) {
		// Null results when the line has no state, no iteration state is marked current, or the
		// current path cannot be followed through the configured iterations.
		IDevelopmentLineState state = getDevelopmentLineState(devLine);

		if (state != null) {
			List currents = getCurrentIterations(state);
			
			return findIteration(devLine.getIterations(), currents);
		}		
		
		return null;
	}
	
	private IIterationConfiguration findIteration(IIterationConfiguration[] iterations, List currents) {
		// Example: current [R1, S2] finds R1 among the top-level iterations, then S2 among R1's
		// children, and returns the S2 configuration; a missing id at any level ends in null.
		if (currents.size() > 0) {
			String currentId = ((IIterationState) currents.remove(0)).getId();
			
			for( int i=0; i<iterations.length; i++ ) {
				IIterationConfiguration config = iterations[i];
				
				if( currentId.equals(config.getId()) ) {
					if (currents.size() == 0) {
						return config;
					}else {
						return findIteration(config.getChildIterations(), currents);
					}
				}
			}
		}
		
		return null;
	}


	public boolean isCompletedIteration(IIterationConfiguration iteration) {
		// Returns false when no state matches the iteration's development line.
		IDevelopmentLineState currentState = getDevelopmentLineState(iteration);
		if (currentState != null) {
			IDevelopmentLineConfiguration developmentLine = iteration.getDevelopmentLine();
			
			List pathToIteration = getPathToIteration(iteration);	
			List currentIterations = getCurrentIterations(currentState);
			
			return pathComesBefore(developmentLine.getIterations(), pathToIteration, currentIterations );
		}
		
		return false;
	}

	// Walks siblings in order: the path iteration counts as completed if it appears before the current one.
	private boolean pathComesBefore(IIterationConfiguration[] iterations, List pathToIteration, List currentIterations)
	{
		// Example with siblings [R1, R2, R3] and current [R2, S1]: path [R1] meets R1 first, so
		// true; path [R3] meets R2 first and recurses with an empty path, so false; path [R2] is
		// the current line itself and is also false.
		if (!pathToIteration.isEmpty() && !currentIterations.isEmpty()) {
			IIterationConfiguration pathConfig = (IIterationConfiguration) pathToIteration.remove(0);
			IIterationState iterationState = (IIterationState) currentIterations.remove(0);
			
			for( int i=0; i<iterations.length; i++ ) {
				IIterationConfiguration config = iterations[i];
				
				// Testing the current id first means reaching the current iteration descends into
				// its children instead of answering true.
				if( config.getId().equals(iterationState.getId())) {
					return pathComesBefore(config.getChildIterations(), pathToIteration, currentIterations);
					
				}else if (config.getId().equals(pathConfig.getId())){
					return true;
				}
			}
		}
		return false;
	}
	
	private List getPathToIteration(IIterationConfiguration config) {
		// The stack reverses the leaf-to-root climb so the returned list starts at the top-level
		// iteration.
		Stack stack = new Stack();

		while(config != null) {
			stack.push(config);
			config = config.getParentIteration();
		}
		
		List currents = new ArrayList();
		
		while (!stack.isEmpty())
		{
			currents.add(stack.pop());
		}
		
		return currents;
	}
	
	private List getCurrentIterations(IDevelopmentLineState state) {
		Stack stack = new Stack();
		computeCurrentIterations(state.getIterations(), stack);
		
		// Popping yields root first, for example [R1, S2]; with no current state the list is empty
		// and the callers answer false or null.
		List currents = new ArrayList();
		
		while (!stack.isEmpty())
		{
			currents.add(stack.pop());
		}
		
		return currents;
	}
	
	
	// Pushes the current iteration followed by its ancestors, so the root ends up on top.
	private boolean computeCurrentIterations(IIterationState[] states, Stack stack) {
		for( int i=0; i<states.length; i++ ) {
			IIterationState state = states[i];
			
			// A state is tested before its children, so the first current state in depth-first
			// order wins and a current parent hides any current child.
			if( state.isCurrent() ) {
				stack.push(state);
				return true;
			}
			
			if (computeCurrentIterations(state.getChildIterations(), stack)) {
				stack.push(state);
				return true;
			}
		}
		
		return false;
	}
	
	
	private IDevelopmentLineState getDevelopmentLineState(IIterationConfiguration iteration) {
		IDevelopmentLineConfiguration devLine = iteration.getDevelopmentLine();
		return getDevelopmentLineState(devLine);
	}
	
	private IDevelopmentLineState getDevelopmentLineState(IDevelopmentLineConfiguration devLine) {
		// Matches the line by id against each development line state of the resolved model; a null
		// line, a null model or no id match gives null.
		if (devLine != null) {
			IProcessStateModelHandle handle = fProcessDefinitionWorkingCopy.getProcessStateModel();
			IProcessStateModel stateModel = handle.resolve(false);
			if (stateModel != null) {
				IDevelopmentLineState[] states = stateModel.getDevelopmentLineStates();
				
				for (int i = 0; i < states.length; i++) {
					IDevelopmentLineState state = states[i];
					
					if (state.getId().equals(devLine.getId())) {
						return state;
					}
				}
			}
		}
		
		return null;
	}
}
