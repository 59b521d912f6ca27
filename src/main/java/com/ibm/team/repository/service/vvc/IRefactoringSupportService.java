package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;
import java.util.Set;

/**
 * Unlike ILocalConfigurationManagementService.updateConfiguration, the update here also takes an
 * overlaps set. A disallowed overlap is reported as RefactoringViolationException.
 */
public interface IRefactoringSupportService
{
	/**
	 * Determines the items in newConcepts that cause a new overlap in a configuration.
	 * @param baseConfig the base configuration to check from.
	 * @param newConcepts the concepts to see if they introduce new overlaps.
	 * @return the list of concepts that introduce new overlaps to the configuration.
	 * @throws TeamRepositoryException
	 */
   public Set<String> getNewOverlaps(String baseConfig, Set<String> newConcepts) throws TeamRepositoryException;
   /**
    * This method updates the given configuration with the given versions.  It
    * ensures that the versions do not cause any composite type partitions to overlap.
    * @param configID the id of the workspace to update
    * @param streamName the new name for the configuration
    * @param versions the version stuff to update
    * @return the new resource URL for the newly updated workspace
    * @throws TeamRepositoryException
    */
   public String updateConfiguration(String configID, String streamName, Map<String, IVersionInfo> versions,
         ConceptFilters filters, Set<String> overlaps) throws TeamRepositoryException;

   /**
    * Takes a streamId. getNewOverlaps, by contrast, checks newConcepts against a base
    * configuration.
    */
   public Set<String> getOverlapSet(String streamId) throws TeamRepositoryException;

  /**
   * A refactoring support exception indicates that the update has caused a disallowed concept conflict,
   * that is, a conflict of two concepts that live in the same partition, itself determined by the true composite
   * type of the given concept.  The newConcepts list is the list of concept ids being updated, and the newOverlaps
   * set is the list of concept ids that are now conflicting.
   */
  public static class RefactoringViolationException extends TeamRepositoryException {
	private static final long serialVersionUID = 1L;
	public final Set<String> newConcepts;
    public final Set<String> newOverlaps;
    /**
     * Keeps the given sets as they are, without copying. The final fields fix only the references,
     * so the contents can still change. Both sets are serialized with the exception, so their
     * implementations must be serializable.
     */
    public RefactoringViolationException(String message, Set<String> concepts, Set<String> overlaps) {
      super(message);
      newConcepts = concepts;
      newOverlaps = overlaps;
    }
  }
}
