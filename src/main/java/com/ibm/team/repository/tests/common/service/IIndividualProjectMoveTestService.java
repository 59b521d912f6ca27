package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * A service providing access to interfaces for project and team area provisioning tasks.
 * 
 * <p>
 * Unless otherwise noted, the following arguments have these semantics:
 * <ul>
 * <li><strong><tt>sourceUri</tt></strong> is the URI of the repository to move from where the project used to be.</li>
 * <li><strong><tt>targetUri</tt></strong> is the URI of the repository to move to where the project is now.</li>
 * <li><strong><tt>className</tt></strong> is the fully qualified name of the class to run.</li>
 * <li><strong><tt>dir</tt></strong> is the wildcard (i.e. <i>*.txt</i>) to restrict the files exported or targeted for import.</li>
 * </ul>
 */
public interface IIndividualProjectMoveTestService extends ITeamModelledRestService {

  /**
   * Resets the test state. Essentially this involves deleting data should tests intentionally fail.
   */
  void postReset(ParamsBase params) throws TeamRepositoryException;

  /**
   * Progressively sets data such that either a single dataset is ready to be loaded/exported, or both datasets are ready for comparison.
   * 
   * @param sourceUri If {@code null} then a dataset will be created and removed.
   * @param targetUri If {@code null} then a the provided dataset will be removed.
   */
  void postInitializeTests(ParamsInitializeTests params) throws TeamRepositoryException;

  /**
   * Creates <tt>classNameSource</tt> and attempts to return its UUID.
   * 
   * @param className The fully qualified name of the test to run.
   * 
   * @return The created test data.
   */
  String postCreateSourceData(ParamsBase params) throws TeamRepositoryException;

  /**
   * Creates <tt>classNameTarget</tt>.
   * 
   * @param className The fully qualified name of the test to run. This is expected to be the same test which created the source dataset.
   */
  void postCreateTargetData(ParamsBase params) throws TeamRepositoryException;

  /**
   * Tests @{className} against source data.
   * 
   * @param className The fully qualified name of the test to run.
   */
  void postValidateSourceData(ParamsBase params) throws TeamRepositoryException;

  /**
   * Tests @{className} against target data.
   * 
   * @param className The fully qualified name of the test to run.
   */
  void postValidateTargetData(ParamsBase params) throws TeamRepositoryException;

  /**
   * Runs @{className} to save XML data.
   * 
   * @param className The fully qualified name of the test to run.
   */
  void postSyncSave(PostSyncParameters params) throws TeamRepositoryException;
  
  /**
   * Runs @{className} to load saved XML data.
   * 
   * @param className The fully qualified name of the test to run.
   */
  void postSyncLoad(PostSyncParameters params) throws TeamRepositoryException;

  /**
   * Takes no parameters, unlike every other operation here, which all take ParamsBase or a
   * subclass of it.
   */
  void postPurgeProjectMoveStatus() throws TeamRepositoryException;

  /**
   * Base parameter wrapper whose public fields carry the request arguments. Subclasses add fields,
   * so each operation receives className plus its own extras. It is not final, because
   * PostSyncParameters and ParamsInitializeTests extend it.
   */
  static class ParamsBase implements IParameterWrapper {
    
    /**
     * The fully qualified name of the test to run.
     */
    public String className;
    
  }
  
  /**
   * Adds dir to className for postSyncSave and postSyncLoad. It is final, so it cannot be extended
   * further.
   */
  static final class PostSyncParameters extends ParamsBase {
    
    /**
     * The wildcard (i.e. *.txt) to restrict the files included.
     */
    public String dir;
    
  }

  /**
   * Adds the source and target repository URIs for postInitializeTests. According to that method,
   * a null sourceUri or targetUri selects a different initialization path, so null is a valid
   * value here.
   */
  static final class ParamsInitializeTests extends ParamsBase {
    
    /**
     * Where Project Test Data Origin test should test from.
     */
    public String sourceUri;

    /**
     * Where Project Test Data Target test should test to.
     */
    public String targetUri;

  }

}
