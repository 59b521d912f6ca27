/*
 * Simulates an SCM developer. It sets up the repository connection, creates and loads a workspace
 * from the stream for the SCM_COMPONENT_ACTIVE component, creates a named folder and a private
 * work dir, and sets a throttle. It then loops until the run length reports completion. Each pass
 * may reload components and runs one or ten simulated work days of random file edits, check-ins,
 * change set actions, accepts, delivers and compares. A pass may also clone the workspace, and it
 * ends with a Think task given "10".
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.sequences.TaskSequence;
import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rpp.base.tasks.Think;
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

public class DeveloperSequence 
	extends RTCSequence {
	
	@Override
	public void runSequence() throws Exception {
		// Seeded from the clock, so each run draws a different series of file-change counts; it is
		// used only for numFileChanges.
		Random random = new Random( System.currentTimeMillis() );
		
		task( Setup.class, new String[] { dataPool.get( "RepoUrl" ), 
										  dataPool.get( "UserName" ), 
										  dataPool.get( "Pwd" ), 
										  dataPool.get( "StreamId" ) } );
		task( CreateWorkspaceFromStreamAndLoad.class, new String[] { RTCConfiguration.getString( "SCM_COMPONENT_ACTIVE" ) } );
		task( NamedFolderCreate.class );
		
		// Read once before the loop. A long run repeats the work day 10 times per pass and does 1
		// to 8 file-op rounds per check-in; otherwise there is one day with one round. For
		// example, a long pass can do up to 10 x 8 = 80 file-op rounds.
		boolean longRun = runLength.getLongRunStatus();
		
		task( CreatePrivateWorkDir.class );
		
		taskRate( RTCConfiguration.getInteger( "SEQ_RATE_DEVELOPER" )
				, 60 
				, 0 );

		while (!runLength.loopCompleted()) {
			TaskSequence.RandomSelector mainLoopSelector = new TaskSequence.RandomSelector("mainLoop");
			infoLog( "[" + sequenceId + "] OuterLoop: " + runLength.toString() + "\n" ); //$NON-NLS-1$

			// occasionally unload and reload the stable component
			if ( mainLoopSelector.percent( 1 ) ) { // Unload after 1%
				// Unload comes before Load so the stable component is loaded again after it is
				// removed.
				task( Unload.class, new String[] { RTCConfiguration.getString( "SCM_COMPONENT_STABLE" ) } );
				task( Load.class, new String[] { RTCConfiguration.getString( "SCM_COMPONENT_STABLE" ) } );
			}
			taskIf( mainLoopSelector.percent( 15 ), Load.class );
			
			// during day
			for (int j = 0; j < (longRun ? 10 : 1); j++) {
				TaskSequence.RandomSelector duringDay = new TaskSequence.RandomSelector("duringDay");
				if ( duringDay.percent( 50 ) ) {
					int numFileChanges = random.nextInt(8)+1; // random number of file changes from 1 to 8
					for (int k = 0; k < (longRun ? numFileChanges : 1); k++) {
						// A new selector for each round; its four weights add up to 100
						// (82+12+5+1).
						TaskSequence.RandomSelector fileOp = new TaskSequence.RandomSelector("fileOp");
						taskIf( fileOp.percent( 82 ), RandomFileChange.class, 0 );
						taskIf( fileOp.percent( 12 ), RandomFileCreate.class, 0 );
						taskIf( fileOp.percent( 5 ), RandomFileDelete.class, 0 );
						taskIf( fileOp.percent( 1 ), RandomFolderCreate.class, 0 );
					}
					// Checkin runs once after all file-op rounds of this day, however many of
					// those rounds made changes.
					task( Checkin.class );
					TaskSequence.RandomSelector changeSetOp = new TaskSequence.RandomSelector("changeSetOp");
					taskIf( changeSetOp.percent( 8 ), CloseChangeSets.class );
					taskIf( changeSetOp.percent( 6 ), Suspend.class );
					taskIf( changeSetOp.percent( 5 ), Discard.class );
				}
				// These later checks use the same duringDay selector as the 50 branch; the eight
				// duringDay weights add up to 100 (50+5+5+20+10+5+3+2).
				taskIf( duringDay.percent( 5 ), CompareStreamWorkspace.class);
				if ( duringDay.percent( 5 ) ) {
					task( Accept.class );
					task( Deliver.class );
				}
				taskIf( duringDay.percent( 20 ), Accept.class);
				taskIf( duringDay.percent( 10 ), RefreshPendingChanges.class );
				taskIf( duringDay.percent( 5 ), History.class );
				if ( duringDay.percent( 3 ) ) {
					task( Deliver.class );
					task( Baseline.class );
				}
				taskIf( duringDay.percent( 2 ), CompareWorkspaceBaseline.class );
			}
			// occasionally clone the workspace
			taskIf( mainLoopSelector.percent( 1 ), CloneWorkspace.class );

			// think time
			task( Think.class, new String[] { "10" } );
		}
		task( Shutdown.class );
	}
	
	public static void main( String args[] ) {
		driver( DeveloperSequence.class, args );               
	}
}
