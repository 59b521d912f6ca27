package com.ibm.team.process.client.workingcopies;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IIterationTypeHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.client.workingcopies.IPropertyWorkingCopy;
import com.ibm.team.process.internal.common.IIterationStructureAccess;

import java.util.Date;

/**
 * A working copy for process iteration structures, made of development lines, iterations
 * and iteration types.
 * <p>Clients may not extend or implement this interface.</p>
 */
public interface IIterationStructureWorkingCopy extends IPropertyWorkingCopy, IIterationStructureAccess {
	/**
	 * The event property prefix.
	 */
	static final String EVENT_PROPERTY_PREFIX = "iterationStructure"; //$NON-NLS-1$
	/**
	 * The change event property.
	 */
	static final String CHANGE_EVENT_PROPERTY = EVENT_PROPERTY_PREFIX + ".change"; //$NON-NLS-1$
	/**
	 * The add event property.
	 */
	static final String ADD_EVENT_PROPERTY = EVENT_PROPERTY_PREFIX + ".add"; //$NON-NLS-1$
	/**
	 * The archive event property.
	 */
	static final String ARCHIVE_EVENT_PROPERTY = EVENT_PROPERTY_PREFIX + ".archive"; //$NON-NLS-1$
	/**
	 * The move event property.
	 */
	static final String MOVE_EVENT_PROPERTY = EVENT_PROPERTY_PREFIX + ".move"; //$NON-NLS-1$
	/**
	 * The update event property.
	 */
	static final String UPDATE_EVENT_PROPERTY = EVENT_PROPERTY_PREFIX + ".update"; //$NON-NLS-1$
	
	/**
	 * Returns whether the given development line is contained in the iteration structure working copy.
	 */
	boolean containsDevelopmentLine(IDevelopmentLineHandle developmentLine);
	
	/**
	 * Returns whether the given iteration is contained in the iteration structure working copy.
	 */
	boolean containsIteration(IIterationHandle iteration);
	
	/**
	 * Returns an array of the development lines contained in the iteration structure working copy.
	 */
	IDevelopmentLine[] getDevelopmentLines();

	/**
	 * Returns whether the given development line is the project development line.
	 */
	boolean isProjectDevelopmentLine(IDevelopmentLineHandle developmentLine);

	/**
	 * Returns the project development line.
	 */
	IDevelopmentLine getProjectDevelopmentLine();
	
	/**
	 * Sets the project development line.
	 */
	void setProjectDevelopmentLine(IDevelopmentLineHandle developmentLine);
	
	/**
	 * Removes the project development line.
	 */
	void removeProjectDevelopmentLine();
	
	/**
	 * Returns an array of the first level iterations in the given development line.
	 */
	IIteration[] getIterations(IDevelopmentLineHandle developmentLine);
	
	/**
	 * Returns an array of the child iterations of the given iteration.
	 */
	IIteration[] getChildIterations(IIterationHandle iteration);
	
	/**
	 * Returns the parent of the given iteration.
	 */
	IIteration getParentIteration(IIterationHandle iteration);
	
	/**
	 * Returns the development line for the given iteration.
	 */
	IDevelopmentLine getDevelopmentLine(IIterationHandle iteration);
	
	/**
	 * Returns whether this iteration is on the path to the current iteration.
	 */
	boolean isOnPathToCurrentIteration(IIterationHandle iteration);
	
	/**
	 * Returns whether this iteration is the current iteration.
	 */
	boolean isCurrentIteration(IIterationHandle iteration);
	
	/**
	 * Returns whether this iteration is a leaf iteration.
	 */
	boolean isLeafIteration(IIterationHandle iteration, boolean withArchived);
	
	/**
	 * Returns whether the given iteration has been completed.
	 */
	boolean isCompletedIteration(IIterationHandle iteration);

	/**
	 * Creates an iteration with the given properties and the given parent.
	 */
	IIteration createIteration(IProcessItem parent, IIterationTypeHandle iterationType, String name, String description, Date startDate, Date endDate, boolean isCurrentIteration);
	
	/**
	 * Creates a copy of the given iteration with the given name, description and date range.
	 */
	IIteration duplicateIteration(IIteration iteration, String name, String description, Date startDate, Date endDate);
	
	/**
	 * Updates the properties of a given iteration.
	 * @param iteration The iteration.
	 * @param iterationType The iteration type.
	 * @param name The new name.
	 * @param description The new description.
	 * @param startDate The iteration start date.
	 * @param endDate The iteration end date.
	 * @param isCurrentIteration whether the iteration should be set to current.
	 */
	IIteration updateIterationProperties(IIterationHandle iteration, IIterationTypeHandle iterationType, String name, String description, Date startDate, Date endDate, boolean isCurrentIteration);
	
	/**
	 * Creates a development line with the given properties.
	 */
	IDevelopmentLine createDevelopmentLine(String name, String description, Date startDate, Date endDate);
	
	/**
	 * Creates a copy of the given development line with the given name, description and date range.
	 * @param developmentLine The development line to be copied.
	 * @param name The name for the new development line
	 */
	IDevelopmentLine duplicateDevelopmentLine(IDevelopmentLine developmentLine, String name, String description, Date startDate, Date endDate);
	
	/**
	 * Updates the name, description and / or date range of a given development line.
	 */
	IDevelopmentLine updateDevelopmentLineProperties(IDevelopmentLineHandle developmentLine, String name, String description, Date startDate, Date endDate);
	
	/**
	 * Sets the iteration to be the current iteration.
	 */
	IDevelopmentLine setCurrentIteration(IIterationHandle iteration, boolean movePlanning);
	
	/**
	 * Moves the iteration to a new parent.
	 */
	void moveIterationSubtree(IIteration iteration, IProcessItem newParent, boolean cloneOnlyThisIteration);

	/**
	 * Archives the given iterations and development lines.
	 */
	void archiveSubtrees(IProcessItem[] handles);
		
	/**
	 * Returns the iteration type of the given iteration.
	 */
	IIterationType getIterationType(IIterationHandle iteration);
	
	/**
	 * Returns an array of non-archived iteration types.
	 */
	IIterationType[] getIterationTypes();
	
	/**
	 * Returns an array of all iteration types including archived ones.
	 */
	IIterationType[] getAllIterationTypes();

	/**
	 * Creates an iteration type with the given properties.
	 */
	IIterationType createIterationType(String name, String description, String identifier);
	
	/**
	 * Updates the properties of a given iteration type.
	 * @param iterationType The iteration type.
	 * @param name The new name.
	 * @param description The new description.
	 * @param identifier The new identifier.
	 */
	IIterationType updateIterationTypeProperties(IIterationTypeHandle iterationType, String name, String description, String identifier);
	
	/**
	 * Archives the given iteration type.
	 */
	void archiveIterationType(IIterationTypeHandle iterationType);
}
