/*
 * Runs one SequenceWrapperTest task, passing seven datapool values in a fixed order, after the
 * user's "start" loop step with a one-second delay.
 */
package com.ibm.team.performance.rpp.base.sequences;

public class TaskSequenceWrapperSequence extends TaskSequence {

	@Override
	public void runSequence() throws Exception {
		user.taskLoop("start", 1);

		// Any datapool key that is absent passes null in its position.
		task(SequenceWrapperTest.class, new String[] { dataPool.get("RepoUrl"), dataPool.get("Filearea_Path"),
				dataPool.get("StreamId"), dataPool.get("UserName"), dataPool.get("Pwd"), dataPool.get("RunLengthArg"),
				dataPool.get("ThinkTime") });

	}

	public static void main(String[] args) {
		TaskSequenceWrapperSequence.driver(TaskSequenceWrapperSequence.class, args);
	}

}
