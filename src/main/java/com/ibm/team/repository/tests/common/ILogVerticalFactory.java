package com.ibm.team.repository.tests.common;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.internal.tests.Log;
import com.ibm.team.repository.internal.tests.LogEntry;
import com.ibm.team.repository.internal.tests.TestsPackage;

/**
 * A verical factory for the vertical interfaces.
 * 
 */
public interface ILogVerticalFactory {

  /**
   * The log item type.
   */
  public final static IItemType LOG_ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
		  TestsPackage.eINSTANCE.getLog().getName(), "com.ibm.team.repository.tests");

  /**
   * The connection info item type.
   */
  public final static IItemType CONNECTIONINFO_ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
		  TestsPackage.eINSTANCE.getConnectionInfoContribution().getName(), "com.ibm.team.repository.tests");

  /**
   * The user data item type.
   */
  public final static IItemType USERDATACONTRIBUTION_ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
		  TestsPackage.eINSTANCE.getUserDataContribution().getName(), "com.ibm.team.repository.tests");

  /**
   * The log ex contribution item type.
   */
  public final static IItemType LOGEXCONTRIBUTION_ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
		  TestsPackage.eINSTANCE.getLogExContribution().getName(), "com.ibm.team.repository.tests");

  /**
   * The log event item type.
   */
  public final static IItemType LOGEVENT_ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
		  TestsPackage.eINSTANCE.getLogEvent().getName(), "com.ibm.team.repository.tests");

  /**
   * Create a new {@link Log}.
   *
   * @return an AC model object
   */
  public abstract Log newLog() throws TeamRepositoryException;

  /**
   * Create a new {@link LogEntry}.
   *
   * @return an AC model object
   */
  public abstract LogEntry newLogEntry();

  /**
   * Create a new {@link IProblem}.
   *
   * @return an AC model object
   */
  public abstract IProblem newProblem() throws TeamRepositoryException;

  /**
   * Creates a new IReport for the given problem. The parameter is typed as a full IProblem, not an
   * IProblemHandle, so callers must pass the item itself. Unlike newLog and newProblem, no checked
   * TeamRepositoryException is declared, so implementations cannot throw one from here.
   */
  public abstract IReport newProblemReport(  IProblem  problemHandle );

}
