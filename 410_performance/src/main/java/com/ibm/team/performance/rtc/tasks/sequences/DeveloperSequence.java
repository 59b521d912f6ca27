/*
 * Drives one simulated developer's source control workload. It sets up a session, creates and
 * loads a workspace for the active component, and adds a folder and a private work directory. Each
 * outer pass makes weighted random choices: reloads, then an inner day of file edits followed by
 * checkin and change set actions, then accepts, delivers, compares, history and baselines, and
 * finally an optional clone and think time. The long run status widens the inner loops.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.sequences.TaskSequence;
import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rpp.base.tasks.Think;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.scm.Accept;
import com.ibm.team.performance.rtc.tasks.scm.Baseline;
import com.ibm.team.performance.rtc.tasks.scm.Checkin;
import com.ibm.team.performance.rtc.tasks.scm.CloneWorkspace;
import com.ibm.team.performance.rtc.tasks.scm.CloseChangeSets;
import com.ibm.team.performance.rtc.tasks.scm.CompareStreamWorkspace;
import com.ibm.team.performance.rtc.tasks.scm.CompareWorkspaceBaseline;
import com.ibm.team.performance.rtc.tasks.scm.CreatePrivateWorkDir;
import com.ibm.team.performance.rtc.tasks.scm.CreateWorkspaceFromStreamAndLoad;
import com.ibm.team.performance.rtc.tasks.scm.Deliver;
import com.ibm.team.performance.rtc.tasks.scm.Discard;
import com.ibm.team.performance.rtc.tasks.scm.History;
import com.ibm.team.performance.rtc.tasks.scm.Load;
import com.ibm.team.performance.rtc.tasks.scm.NamedFolderCreate;
import com.ibm.team.performance.rtc.tasks.scm.RandomFileChange;
import com.ibm.team.performance.rtc.tasks.scm.RandomFileCreate;
import com.ibm.team.performance.rtc.tasks.scm.RandomFileDelete;
import com.ibm.team.performance.rtc.tasks.scm.RandomFolderCreate;
import com.ibm.team.performance.rtc.tasks.scm.RefreshPendingChanges;
import com.ibm.team.performance.rtc.tasks.scm.Setup;
import com.ibm.team.performance.rtc.tasks.scm.Suspend;
import com.ibm.team.performance.rtc.tasks.scm.Unload;

import java.util.Random;

/**
 * Runs a developer SCM workload until the run length is completed
 */
public class DeveloperSequence extends RTCSequence{

	@Override
	public void runSequence() throws Exception {

		//Initialize the Base Random Number Stream from Configuration
		Random random = new Random(Configuration.getLong("RANDOM_NUMBER_SEED").longValue());

		task(Setup.class, new String[] { dataPool.get("RepoUrl"), dataPool.get("UserName"), dataPool.get("Pwd"), dataPool.get("StreamId") });


		 task(CreateWorkspaceFromStreamAndLoad.class, new String[] {RTCConfiguration.getString("SCM_COMPONENT_ACTIVE")});

        // Create a folder to explore in some component.
	       task(NamedFolderCreate.class);

		 // When true, the day loop below runs ten times per outer pass and the file operation loop
		 // runs numFileChanges times; otherwise each runs once.
		 boolean longRun = runLength.getLongRunStatus();

		//Create a Private Work Directory for the Workspace
		 task(CreatePrivateWorkDir.class);

		taskRate(RTCConfiguration.getInteger("SEQ_RATE_DEVELOPER"), 60, 0);

		Boolean noNetFileGrowth =  Configuration.getBoolean("SCM_NO_NET_FILE_GROWTH");

		while (!runLength.loopCompleted())
		{
			// outer "main" loop
			TaskSequence.RandomSelector runSelector = new TaskSequence.RandomSelector("mainLoop");

			BaseTask.taskInfoLog(LogLevel.ALWAYS, new StringBuilder("[")
					.append(sequenceId)
					.append("] OuterLoop: ")
					.append(runLength.toString())
					.append("\n")
					.toString());

			if (runSelector.percent(1))
			{
				task(Unload.class, new String[] {RTCConfiguration.getString("SCM_COMPONENT_STABLE")});
				task(Load.class, new String[] {RTCConfiguration.getString("SCM_COMPONENT_STABLE")});
			}

			taskIf (runSelector.percent(15), Load.class);


			// Start the "inner day loop" (developer style)
			for (int j = 0; j < (longRun?10:1); j++)
			{
				// The shares drawn from duringDay add to 100: 50 for file work, then 5, 5, 20, 10,
				// 5, 3 and 2 for the other developer tasks.
				TaskSequence.RandomSelector duringDay = new TaskSequence.RandomSelector("duringDay");

				if (duringDay.percent(50))
				{
					// nextInt(8) yields 0 to 7, so the count is 1 to 8; a draw of 4, for example,
					// gives 5. It is logged in both modes but only bounds the loop on a long run.
					int numFileChanges = random.nextInt(8) + 1;
					BaseTask.taskInfoLog(
							LogLevel.FINEST,
							new StringBuilder()
							.append(getClass().getSimpleName())
							.append(" RANDOM_NUMS ")
							.append(numFileChanges)
							.toString());

					// Run changes times
					for (int k = 0; k < (longRun?numFileChanges:1); k++)
					{

						TaskSequence.RandomSelector fileOp = new TaskSequence.RandomSelector( "fileOp" );
						// The fileOp shares add to 100 in both branches: 82+9+9 when net file
						// growth is off, so creates and deletes are equally likely, or 82+12+5+1
						// otherwise, where creates outnumber deletes 12 to 5 and folder creation
						// is added.
						taskIf(fileOp.percent(82), RandomFileChange.class, 0);
				        if (noNetFileGrowth)
				        {
							taskIf( fileOp.percent(9), RandomFileCreate.class, 0 );
							taskIf(fileOp.percent(9), RandomFileDelete.class, 0);
				        }
				        else
				        {
							taskIf( fileOp.percent(12), RandomFileCreate.class, 0 );
							taskIf(fileOp.percent(5), RandomFileDelete.class, 0);
							taskIf(fileOp.percent(1), RandomFolderCreate.class, 0);
				        }
					}

							// Checkin runs once per day iteration in this branch, after all of
							// that iteration's file operations.
							task(Checkin.class);

					TaskSequence.RandomSelector changeSetOp = new TaskSequence.RandomSelector("changeSetOp");
						taskIf (changeSetOp.percent(8), CloseChangeSets.class);
						taskIf (changeSetOp.percent(6), Suspend.class);
						taskIf (changeSetOp.percent(5), Discard.class);
				}
				// Some other common developer tasks
				taskIf (duringDay.percent(5), CompareStreamWorkspace.class);
				if (duringDay.percent(5)) {
					task(Accept.class);
					task(Deliver.class);
				}

				taskIf (duringDay.percent(20), Accept.class);
				taskIf (duringDay.percent(10), RefreshPendingChanges.class);
				taskIf (duringDay.percent(5), History.class);
				if (duringDay.percent(3))
				{
				task (Deliver.class);
				task (Baseline.class);
				}

				taskIf (duringDay.percent(2), CompareWorkspaceBaseline.class);
			}


			// Cloning is decided by the outer selector, which is drawn on again after the day
			// loop.
			taskIf (runSelector.percent(1), CloneWorkspace.class);

            // Think runs only for a positive configured value, passed in its string form; for
            // example, 30 becomes "30".
            Integer thinkTime = Configuration.getInteger("SEQ_THINK_TIME");
            if (thinkTime>0)
				task(Think.class, new String[] { thinkTime.toString() });
		}

		task(Shutdown.class);
	}

	public static void main(String[] args)
	{
		driver(DeveloperSequence.class, args);
	}
}
