/*
 * Describes an interop synchronization step to the process advisor framework without performing
 * it. The constructor fixes one Action, getActions turns it into the action ids that advice is
 * matched against, and run refuses to execute. Every instance shares the single operation id
 * below.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IProgressMonitor;

public class SynchronizeOperation<T extends IAuditable> extends InteropAdvisableOperation<T> {
  
  public static final String CONNECT_ACTION = "connect";
  public static final String DISCONNECT_ACTION = "disconnect";
  public static final String UPDATE_STATUS_ACTION = "updateStatus";
  public static final String INCOMING_ACTION = "incoming";
  public static final String OUTGOING_ACTION = "outgoing";
  public static final String INITIATE_ACTION = "initiate";
  public static final String SAVESTATE_ACTION = "saveState";
  public static final String[] CONNECT_ACTIONS =
    { CONNECT_ACTION };
  public static final String[] DISCONNECT_ACTIONS =
    { DISCONNECT_ACTION };
  public static final String[] UPDATE_STATUS_ACTIONS =
    { UPDATE_STATUS_ACTION };
  /**
   * Sub-actions join the parent id and the sub-id with a slash, giving "incoming",
   * "incoming/initiate" and "incoming/saveState". Returning all three lets advice configured for
   * any of them apply to an incoming step.
   */
  public static final String[] INCOMING_ACTIONS =
    { INCOMING_ACTION, INCOMING_ACTION + "/" + INITIATE_ACTION, INCOMING_ACTION + "/" +
      SAVESTATE_ACTION };
  /**
   * Same pattern as incoming, but outgoing has no saveState sub-action.
   */
  public static final String[] OUTGOING_ACTIONS =
    { OUTGOING_ACTION, OUTGOING_ACTION + "/" + INITIATE_ACTION };

  
  public enum Action { CONNECT, DISCONNECT, UPDATE_STATUS, INCOMING, OUTGOING };
  
  private static final String OPERATION_ID = "com.ibm.team.interop.server.synchronize";
  
  /**
   * Set once in the constructor; it alone decides which array getActions returns.
   */
  private final Action fAction;
  
  protected SynchronizeOperation(Action action, T item, IProcessArea processArea,
                                 IDevelopmentLine developmentLine, InteropService interopService)
  {
    super(OPERATION_ID, item, processArea, developmentLine, interopService);
    fAction = action;
  }

  /**
   * Execution is rejected outright, so this object can only be used to obtain advice, never to run
   * the work.
   */
  public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
    throw new InternalRepositoryException("SynchronizeOperation can only be used to advise, not to execute");
  }

  @Override
  public String[] getActions() throws TeamRepositoryException {
    // The shared static arrays are returned directly, so changing an element would affect every
    // later operation.
    switch(fAction) {
      case CONNECT:
        return CONNECT_ACTIONS;
      case DISCONNECT:
        return DISCONNECT_ACTIONS;
      case UPDATE_STATUS:
        return UPDATE_STATUS_ACTIONS;
      case INCOMING:
        return INCOMING_ACTIONS;
      case OUTGOING:
        return OUTGOING_ACTIONS;
    }
    // Java needs a result after a switch over an enum; this throw covers any Action value without
    // a case above.
    throw new InternalRepositoryException(NLS.bind("Unexpected action: {0}", fAction));
  }

}
