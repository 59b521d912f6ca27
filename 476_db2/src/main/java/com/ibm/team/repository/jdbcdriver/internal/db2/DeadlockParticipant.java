package com.ibm.team.repository.jdbcdriver.internal.db2;

import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

/**
 * Representational class for participants in a
 * Db2 deadlock.
 */
public class DeadlockParticipant {
    
    /**
     * The partner deadlock event of this
     * deadlock participant.
     */
    private DeadlockEvent event;
    
    /**
     * The participant that we are in deadlock with.
     */
    private int blockedByParticipant;
    
    /**
     * The uniquely identifiable participant number for this
     * participant.
     */
    private int participantNum;
    
    /**
     * Statements are kept in the order they are appended. toString labels them oldest to newest,
     * so callers must append the oldest statement first. Duplicates are kept.
     */
    private List<String> historicStatements = new ArrayList<String>();
    
    /**
     * Every added lock is kept, duplicates included, and printed in insertion order.
     */
    private List<Lock> heldLocks = new ArrayList<Lock>();
    
    /**
     * The lock that this participant needed in order to resolve the
     * deadlock that was encountered.
     */
    private Lock blockingLock;
    
    /**
     * Construct a DeadlockParticipant.
     * @param event the DeadlockEvent that caused this DeadlockParticipant to be created.
     * @param participantNum the unique number of this participant
     * @param blockedByParticipant the number identifying the participant that this
     * participant is deadlocked with
     * @param blockingLock the lock that this participant needed in order to resolve
     * the deadlock.
     */
    public DeadlockParticipant(DeadlockEvent event, int participantNum, int blockedByParticipant, Lock blockingLock) {
        this.event = event;
        this.participantNum = participantNum;
        this.blockedByParticipant = blockedByParticipant;
        this.blockingLock = blockingLock;
    }
    
    /**
     * Append an historic statement
     * to the list of historic statements for this 
     * participant.
     * 
     * @param statement the statement String to retain.
     */
    public void appendHistoricStatement(String statement) {
        historicStatements.add(statement);
    }
    
    /**
     * Add this description of a lock held by this
     * DeadlockParticipant to the held locks list.
     * 
     * @param heldLock the lock held by this participant
     */
    public void addHeldLock(Lock heldLock) {
        heldLocks.add(heldLock);
    }
    
    /**
     * Return a multi-line text representation
     * of this participant.
     */
    @Override
    public String toString() {
        StringBuffer returnValue = new StringBuffer();
        returnValue.append(NLS.bind("The participant number {0} is blocked by {1}:", new Object[]{participantNum, blockedByParticipant})); //$NON-NLS-1$
        returnValue.append('\n');
        returnValue.append(NLS.bind("The requested lock is: {0}", new Object[]{blockingLock})); //$NON-NLS-1$
        // Each optional section is left out entirely when its list is empty, so a participant with
        // no history and no held locks prints only the two header lines.
        if(historicStatements.size() > 0) {
            returnValue.append('\n');
            returnValue.append("The historic statements for this participant are (from oldest to newest):"); //$NON-NLS-1$
            for(String statement : historicStatements) {
                // Each entry goes on its own tab-indented line, and the result never ends with a
                // newline.
                returnValue.append("\n\t"); //$NON-NLS-1$
                returnValue.append(statement);
            }
        }
        if(heldLocks.size() > 0) {
            returnValue.append('\n');
            returnValue.append("The locks held by this participant are:"); //$NON-NLS-1$
            for(Lock heldLock : heldLocks) {
                returnValue.append("\n\t"); //$NON-NLS-1$
                returnValue.append(heldLock);
            }
        }
        return returnValue.toString();
    }
    
    public int getBlockedByParticipant() {
        return blockedByParticipant;
    }

    public int getParticipantNum() {
        return participantNum;
    }
    
    /**
     * Return the DeadlockEvent that contains this DeadlockParticipant.
     * 
     * @return the DeadlockEvent that contains this DeadlockParticipant.
     */
    public DeadlockEvent getDeadlockEvent() {
        return event;
    }

    /**
     * Only the two participant numbers are used, which keeps this consistent with equals. The
     * event, locks and statements are ignored. For blockedByParticipant 2 and participantNum 1: 31
     * * (31 + 2) + 1 = 1024.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + blockedByParticipant;
        result = prime * result + participantNum;
        return result;
    }

    /**
     * Two participants with the same number and the same blocker compare equal, even if they
     * belong to different events or hold different locks.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DeadlockParticipant other = (DeadlockParticipant) obj;
        if (blockedByParticipant != other.blockedByParticipant)
            return false;
        if (participantNum != other.participantNum)
            return false;
        return true;
    }
}
