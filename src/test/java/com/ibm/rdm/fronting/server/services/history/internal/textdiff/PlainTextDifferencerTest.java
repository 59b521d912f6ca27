package com.ibm.rdm.fronting.server.services.history.internal.textdiff;

import static org.junit.Assert.assertEquals;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.junit.Test;

public class PlainTextDifferencerTest {

	@Test
	public void marksTheReplacedWordBetweenTheSharedOnes() {
		assertEquals("The <del>quick</del><ins>slow</ins> brown fox", //$NON-NLS-1$
				PlainTextDifferencer.diff("The quick brown fox", "The slow brown fox", new NullProgressMonitor(), true)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void anInsertionGivesNoEmptyDeletion() {
		assertEquals("red <ins>fast </ins>car", //$NON-NLS-1$
				PlainTextDifferencer.diff("red car", "red fast car", new NullProgressMonitor(), true)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void escapesTheTextButNotTheTags() {
		assertEquals("a&lt;<del>b</del><ins>c&amp;d</ins>", //$NON-NLS-1$
				PlainTextDifferencer.diff("a<b", "a<c&d", new NullProgressMonitor(), true)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("<del>x<y</del>", PlainTextDifferencer.diff("x<y", null, new NullProgressMonitor())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test(expected = OperationCanceledException.class)
	public void stopsWhenTheMonitorIsCanceled() {
		NullProgressMonitor pm = new NullProgressMonitor();
		pm.setCanceled(true);
		PlainTextDifferencer.diff("one two three", "one four three", pm); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
