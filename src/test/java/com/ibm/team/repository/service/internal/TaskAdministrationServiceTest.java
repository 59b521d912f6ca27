package com.ibm.team.repository.service.internal;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.ibm.team.repository.service.internal.dto.PostOutermostTransactionTaskDTO;
import com.ibm.team.repository.service.internal.dto.ScheduledTaskDTO;
import com.ibm.team.repository.service.internal.dto.TaskAdministrationDTO;
import com.ibm.team.repository.service.internal.dto.TaskStates;

import java.util.Collections;

import org.junit.Test;

/**
 * The task administration service follows the scheduler's tasks and reports the scheduled tasks
 * and the post-outermost-transaction tasks, each in their own list.
 */
public class TaskAdministrationServiceTest {

	@Test
	public void reportsScheduledAndPostTransactionTasksApart() throws Exception {
		IAsynchronousTaskSchedulerAdminService admin = mock(IAsynchronousTaskSchedulerAdminService.class);
		TaskAdministrationService service = new TaskAdministrationService();
		service.bindRequiredServices(Collections.<String, Object> singletonMap(IAsynchronousTaskSchedulerAdminService.class.getName(), admin));
		verify(admin).addAdminListener(service);

		service.addScheduledTask("comp", "cleanup", "ADMIN", 60000L); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		service.scheduledTaskUpdate("comp", "cleanup", ISchedulerAdminListener.STATES.RUNNING); //$NON-NLS-1$ //$NON-NLS-2$
		service.addPostOutermostTransactionTask("comp", "notify"); //$NON-NLS-1$ //$NON-NLS-2$

		TaskAdministrationDTO dto = service.getTaskAdministrationDTO();

		assertEquals(1, dto.getScheduledTaskDTOs().size());
		ScheduledTaskDTO scheduled = (ScheduledTaskDTO) dto.getScheduledTaskDTOs().get(0);
		assertEquals("comp.cleanup", scheduled.getTaskId()); //$NON-NLS-1$
		assertEquals(TaskStates.RUNNING_LITERAL, scheduled.getState());
		assertEquals(1, dto.getPostOutermostTransactionTaskDTOs().size());
		PostOutermostTransactionTaskDTO post = (PostOutermostTransactionTaskDTO) dto.getPostOutermostTransactionTaskDTOs().get(0);
		assertEquals("comp.notify", post.getTaskId()); //$NON-NLS-1$
		assertEquals(TaskStates.CREATED_LITERAL, post.getState());
	}
}
