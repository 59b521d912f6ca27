package com.ibm.team.build.common.logging;

import java.util.Comparator;

import com.ibm.team.build.common.model.IBuildResultHandle;

/**
 * One line of a build's live log: its text or message id, its level and when it was written.
 * Created by {@link LiveLogMessageFactory}.
 */
public interface ILiveLogMessage {

	/**
	 * The levels of a live log message, from the most to the least severe. STATUS marks the
	 * messages of the log itself (start and end of a build) and is not chosen by a user.
	 */
	public enum Level {
		ERROR("Error", true), //$NON-NLS-1$
		WARNING("Warning", true), //$NON-NLS-1$
		INFO("Info", true), //$NON-NLS-1$
		VERBOSE("Verbose", true), //$NON-NLS-1$
		DEBUG("Debug", true), //$NON-NLS-1$
		STATUS("Status", false); //$NON-NLS-1$

		private final String fNameLiteral;

		private final boolean fUserSelectable;

		private Level(String nameLiteral, boolean userSelectable) {
			fNameLiteral = nameLiteral;
			fUserSelectable = userSelectable;
		}

		/**
		 * @return the text shown for this level
		 */
		public String getNameLiteral() {
			return fNameLiteral;
		}

		public boolean isUserSelectable() {
			return fUserSelectable;
		}

		/**
		 * @return the level whose name or shown text is <code>value</code>, ignoring case, or
		 *         <code>null</code> if none is
		 */
		public static Level fromString(String value) {
			for (Level level : values()) {
				if (level.name().equalsIgnoreCase(value) || level.fNameLiteral.equalsIgnoreCase(value)) {
					return level;
				}
			}
			return null;
		}
	}

	/**
	 * Orders levels by severity: a level compares above every less severe one. STATUS ranks above
	 * all, so that the messages of the log itself pass any level filter.
	 */
	public static class LevelComparator implements Comparator<Level> {

		public int compare(Level level1, Level level2) {
			return rank(level1) - rank(level2);
		}

		private static int rank(Level level) {
			return level == Level.STATUS ? Level.values().length : Level.STATUS.ordinal() - level.ordinal();
		}
	}

	IBuildResultHandle getBuildResult();

	String getMessageId();

	void setMessageId(String messageId);

	String getMessage();

	void setMessage(String message);

	Level getLevel();

	void setLevel(Level level);

	/**
	 * @return the time the message was written, in milliseconds since the epoch
	 */
	long getTimestamp();

	void setTimestamp(long timestamp);
}
