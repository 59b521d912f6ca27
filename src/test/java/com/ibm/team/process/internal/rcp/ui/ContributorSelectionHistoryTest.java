package com.ibm.team.process.internal.rcp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;
import org.eclipse.ui.XMLMemento;

import com.ibm.team.repository.common.UUID;

/**
 * The contributors last chosen: the latest first, each once, kept in the dialog settings.
 */
public class ContributorSelectionHistoryTest {

	private static ContributorDialogItem item(String label) {
		return new ContributorDialogItem(UUID.generate(), "https://host/ccm/", label, label + "@host", label.toLowerCase()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void theLatestChosenComeFirstAndEachOnce() {
		ContributorSelectionHistory history = new ContributorSelectionHistory();
		ContributorDialogItem ann = item("Ann"); //$NON-NLS-1$
		ContributorDialogItem bob = item("Bob"); //$NON-NLS-1$
		ContributorDialogItem cy = item("Cy"); //$NON-NLS-1$

		history.accessed(Arrays.asList(ann, bob));
		history.accessed(Arrays.asList(cy, ann));
		history.remove(bob);

		assertArrayEquals(new Object[] { cy, ann }, history.getHistoryItems());
		assertFalse(history.contains(bob));
	}

	@Test
	public void theHistoryIsReadBackFromTheSettings() throws Exception {
		ContributorSelectionHistory history = new ContributorSelectionHistory();
		ContributorDialogItem ann = item("Ann"); //$NON-NLS-1$
		ContributorDialogItem bob = item("Bob"); //$NON-NLS-1$
		history.accessed(Arrays.asList(ann, bob));
		XMLMemento memento = XMLMemento.createWriteRoot("History"); //$NON-NLS-1$
		history.save(memento);
		StringWriter writer = new StringWriter();
		memento.save(writer);

		ContributorSelectionHistory read = new ContributorSelectionHistory();
		read.load(XMLMemento.createReadRoot(new StringReader(writer.toString())));

		Object[] items = read.getHistoryItems();
		assertEquals(2, items.length);
		ContributorDialogItem first = (ContributorDialogItem) items[0];
		assertEquals(ann, first);
		assertEquals("Ann", first.getLabel()); //$NON-NLS-1$
		assertEquals("Ann@host", first.getDetailLabel()); //$NON-NLS-1$
		assertEquals("https://host/ccm/", first.getRepositoryURL()); //$NON-NLS-1$
		assertEquals("ann", first.getContributorName()); //$NON-NLS-1$
		assertTrue(first.isHistoryItem());
		assertEquals(bob, items[1]);
	}
}
