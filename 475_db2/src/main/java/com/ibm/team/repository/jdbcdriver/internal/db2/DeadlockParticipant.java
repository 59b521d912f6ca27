package com.ibm.team.repository.jdbcdriver.internal.db2;

import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

/**
 * One participant of a deadlock event, identified by its own number and the number of the
 * participant it waits on. Statements and held locks are added after construction.
 */
public class DeadlockParticipant {
	private DeadlockEvent event;
	private int blockedByParticipant;
	private int participantNum;
	/**
	 * Kept in the order they were appended. toString prints them in that order.
	 */
	private List<String> historicStatements = new ArrayList<String>();
	private List<Lock> heldLocks = new ArrayList<Lock>();
	private Lock blockingLock;

	/**
	 * Construct a participant to a deadlock event.
	 * 
	 * @param event The deadlock event this participant belongs to
	 * @param num Number of this participant in the deadlock
	 * @param numBlocking Number of the participant this participant is blocked by
	 * @param blockingLock Lock we are blocked on
	 */
	public DeadlockParticipant(DeadlockEvent event, int num, int numBlocking, Lock blockingLock) {
		this.event = event;
		this.participantNum = num;
		this.blockedByParticipant = numBlocking;
		this.blockingLock = blockingLock;
	}

	/**
	 * Append the historic statement to the end of the list of historic statements for the participant
	 * @param statement Historic statement to append
	 */
	public void appendHistoricStatement(String statement) {
		historicStatements.add(statement);
	}

	/**
	 * Add a held lock to the list of held locks for the participant
	 * @param lock held lock
	 */
	public void addHeldLock(Lock lock) {
		heldLocks.add(lock);
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(NLS.bind(Messages.getServerString("DeadlockParticipant.ParticipantIsBlockedBy"), //$NON-NLS-1$
				new Object[] { participantNum, blockedByParticipant }));
		buffer.append('\n');
		buffer.append(NLS.bind(Messages.getServerString("DeadlockParticipant.RequestedLock"), //$NON-NLS-1$
				new Object[] { blockingLock }));
		// Each section header is written only when its list has entries, so a participant with
		// neither shows just the two summary lines.
		if( historicStatements.size() > 0 ) {
			buffer.append('\n');
			buffer.append(Messages.getServerString("DeadlockParticipant.HistoricStatements")); //$NON-NLS-1$
			for( String statement : historicStatements) {
				buffer.append("\n\t"); //$NON-NLS-1$
				buffer.append(statement);
			}
		}

		if( heldLocks.size() > 0 ) {
			buffer.append('\n');
			buffer.append(Messages.getServerString("DeadlockParticipant.LocksHeld")); //$NON-NLS-1$
			for( Lock lock : heldLocks) {
				buffer.append("\n\t"); //$NON-NLS-1$
				buffer.append(lock);
			}
		}

		return buffer.toString();
	}

	/**
	 * @return the blockedByParticipant
	 */
	public int getBlockedByParticipant() {
		return blockedByParticipant;
	}

	/**
	 * @return the participantNum
	 */
	public int getParticipantNum() {
		return participantNum;
	}

	/**
	 * @return the deadlock event this participant is in
	 */
	public DeadlockEvent getDeadlockEvent() {
		return event;
	}

	/**
	 * Uses only the two participant numbers, so the hash does not change as statements and locks
	 * are added. The event and the lists do not affect it.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + blockedByParticipant;
		result = prime * result + participantNum;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeadlockParticipant other = (DeadlockParticipant) obj;
		// Participants with the same pair of numbers are equal even if they belong to different
		// events or hold different locks.
		if (blockedByParticipant != other.blockedByParticipant)
			return false;
		if (participantNum != other.participantNum)
			return false;
		return true;
	}

}
