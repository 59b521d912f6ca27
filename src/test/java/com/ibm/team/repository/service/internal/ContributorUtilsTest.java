/*
 * Checks that validating a contributor record the caller owns trims the spaces around its name and
 * email address and writes the trimmed values back. The record is a mock stubbed just far enough,
 * as a complete working copy with empty identities and user ids, for validation to reach the point
 * where name and address are normalized.
 */
package com.ibm.team.repository.service.internal;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Collections;

import org.junit.Test;

import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.UUID;

public class ContributorUtilsTest {

	@Test
	public void ownRecordIsSavedWithTrimmedNameAndEmail() throws Exception {
		IContributorRecordHandle own = mock(IContributorRecordHandle.class);
		IContributorRecord record = mock(IContributorRecord.class);
		when(record.isWorkingCopy()).thenReturn(true);
		when(record.isComplete()).thenReturn(true);
		// Only the handle given as third argument below is stubbed to match, so the record counts
		// as that handle's own.
		when(record.sameItemId(own)).thenReturn(true);
		when(record.getItemId()).thenReturn(UUID.generate());
		when(record.getIdentities()).thenReturn(Collections.emptyList());
		when(record.getUserIds()).thenReturn(Collections.emptyList());
		when(record.getName()).thenReturn(" Ann Lee ");
		when(record.getEmailAddress()).thenReturn("ann@example.org ");

		ContributorUtils.validateAndNormalizeContributor(record, null, own, null, null);

		verify(record).setName("Ann Lee");
		verify(record).setEmailAddress("ann@example.org");
	}
}
