/*
 * Builds a chat transcript as a styled document, together with a parallel list in which each entry
 * is the stanza for one document line. addStanza keeps the list ordered by ordinal and inserts a
 * bold date line when a stanza's day differs from the stanza before it. Each line is written at a
 * single offset, so its pieces appear in reverse order of writing. When a user's name is not known
 * yet, a placeholder is written and tracked as a document position, and a background job resolves
 * the name and replaces the placeholder on the UI thread. fPendingUsers is the state shared
 * between the UI thread and those jobs.
 */
package com.ibm.team.collaboration.internal.chat.ui.viewer;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.team.collaboration.core.service.CollaborationServiceUser;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.chat.ui.ChatMessages;
import com.ibm.team.collaboration.internal.chat.ui.CollaborationChatPlugin;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ibm.team.repository.common.UUID;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

final class ChatMeetingTranscriptModel {

	/**
	 * Marks where a placeholder user name sits in the document; because it is registered under
	 * USER_NAME_CATEGORY, its offset moves with later edits.
	 */
	private static final class ChatMeetingStanzaPosition extends Position {
		public CollaborationUser		user;
		ChatMeetingStanzaPosition(CollaborationUser aUser, int offset, int length) {
			super(offset, length);
			Assert.isNotNull(aUser);
			this.user = aUser;
		}
	}

	/**
	 * Stands in for a stanza on each extra document line that stanza fills, copying its fields so
	 * getStanza returns data for every line it spans.
	 */
	private static final class ChatMeetingStanzaReference extends ChatMeetingStanza {
		public ChatMeetingStanza reference;
		ChatMeetingStanzaReference(ChatMeetingStanza aStanza) {
			super(aStanza.getId(), aStanza.getUser(), aStanza.getText(), aStanza.getTextType(), aStanza.getTimeStamp(), aStanza.isHistory());
			Assert.isNotNull(aStanza);
			this.reference = aStanza;
		}
		/**
		 * Forwarding to the referenced stanza means a history change made through any of its lines
		 * also reaches the stanza itself.
		 */
		public void setHistory(boolean aState) {
			super.setHistory(aState);
			this.reference.setHistory(aState);
		}
		public String toString() {
			StringBuilder sb = new StringBuilder(128);
			sb.append("Reference[");
			sb.append("stanza=");
			sb.append(this.reference);
			sb.append(']');
			return sb.toString();
		}
	}

	/**
	 * A day-separator entry with no user and with the date in long format wrapped in bold HTML;
	 * having no user sends it down the unnamed branch of addStanza.
	 */
	private static final class ChatMeetingStanzaTimeStamp extends ChatMeetingStanza {
		ChatMeetingStanzaTimeStamp(long aTimeStamp, boolean aIsHistory) {
			super(generateId(), null, new StringBuilder("<b>").append(DateFormat.getDateInstance(DateFormat.LONG).format(new Date(aTimeStamp))).append("</b>").toString(), "text/html", aTimeStamp, aIsHistory);
		}
	}

	/**
	 * These static fields are shared by every transcript model, so a user keeps the same color
	 * across all open chats.
	 */
	private static int								fgColorIndex				= 0;
	private static Map<UUID, String>				fgColorMap					= new HashMap<UUID, String>(32);
	/***
	 * The colors assigned to users in turn.
	 */
	private static final RGB[]						fgContributorColors			= new RGB[] {
			new RGB(0x39, 0x57, 0x7A), /* user 1 color */
			new RGB(0xDA, 0x81, 0x03), /* user 2 color */
			new RGB(0xAC, 0x20, 0x00), /* user 3 color */
			new RGB(0x3C, 0x9F, 0xA8), /* user 4 color */
			new RGB(0xE2, 0x56, 0x14), /* user 5 color */
			new RGB(0x0B, 0x6A, 0xC8), /* user 6 color */
			new RGB(0xB2, 0x32, 0x90), /* user 7 color */
			new RGB(0x2E, 0x7C, 0x07), /* user 8 color */
			new RGB(0x5B, 0x32, 0x84), /* user 9 color */
			new RGB(0xB4, 0x85, 0x17), /* user 10 color */
			new RGB(0x00, 0xBA, 0x73), /* user 11 color */
			new RGB(0x29, 0x7F, 0xFF), /* user 12 color */
	};
	/**
	 * The position category under which placeholder user-name positions are kept, so the
	 * document's position updater shifts them.
	 */
	private static final String						USER_NAME_CATEGORY			= "com.ibm.team.collaboration.user.names";

	/**
	 * Colors are handed out round robin by UUID: the first new user gets "39577a", the twelfth
	 * "297fff", and a thirteenth wraps back to "39577a".
	 */
	private static String getUserColor(UUID aUser) {
		Assert.isNotNull(aUser);
		String result = fgColorMap.get(aUser);
		if (result == null) {
			result = toHexString(fgContributorColors[fgColorIndex]);
			fgColorMap.put(aUser, result);
			fgColorIndex = (fgColorIndex + 1) % fgContributorColors.length;
		}
		return result;
	}

	/**
	 * Pads a channel value to two lowercase hex digits, for example 11 becomes "b" and then "0b";
	 * values above 255 give three digits and are rejected.
	 */
	private static String toHexString(int aByte) {
		String result = Integer.toHexString(aByte);
		if (result.length() > 2)
			throw new IllegalArgumentException();
		while (result.length() < 2)
			result = "0".concat(result);
		return result;
	}

	private static String toHexString(RGB aColor) {
		Assert.isNotNull(aColor);
		return toHexString(aColor.red).concat(toHexString(aColor.green)).concat(toHexString(aColor.blue));
	}

	private static String toXMLText(String aPlain) {
		return XMLString.createFromPlainText(aPlain).getXMLText();
	}

	// Positions of user names that are still waiting to be resolved, per user
	final Map<CollaborationUser, Collection<ChatMeetingStanzaPosition>>	fPendingUsers	= Collections.synchronizedMap(new HashMap<CollaborationUser, Collection<ChatMeetingStanzaPosition>>(4));
	/**
	 * Supplies the display for colors and for asyncExec, and its disposal stops pending name
	 * updates.
	 */
	final Shell														fShell;
	final IStyledDocument											fDocument;
	/**
	 * One entry per document line, in document order: stanzas plus the references writeStanza
	 * adds, so a line number doubles as an index here.
	 */
	private final ArrayList<ChatMeetingStanza>						fStanzas;

	ChatMeetingTranscriptModel(Shell aShell) {
		this(aShell, new StyledDocument(), new ArrayList<ChatMeetingStanza>(64));
	}

	ChatMeetingTranscriptModel(Shell aShell, IStyledDocument aDocument, ArrayList<ChatMeetingStanza> aStanzas) {
		Assert.isNotNull(aShell);
		Assert.isNotNull(aDocument);
		Assert.isNotNull(aStanzas);
		this.fShell = aShell;
		this.fDocument = aDocument;
		// The category must exist before addPosition is called, and the updater keeps registered
		// positions in step with inserts and replacements.
		this.fDocument.addPositionCategory(USER_NAME_CATEGORY);
		this.fDocument.addPositionUpdater(new DefaultPositionUpdater(USER_NAME_CATEGORY));
		this.fStanzas = aStanzas;
	}

	/**
	 * Adding a stanza the list already contains does nothing. Otherwise the scan runs from the end
	 * to find the last entry with a smaller ordinal and inserts the new stanza right after it,
	 * adding a day separator first when the two days differ.
	 */
	public void addStanza(final ChatMeetingStanza aStanza) {
		Assert.isNotNull(aStanza);
		if (this.fStanzas.contains(aStanza))
			return;
		for (int i = this.fStanzas.size() - 1; i >= 0; i--) {
			ChatMeetingStanza existing = this.fStanzas.get(i);
			if (existing.getOrdinal() < aStanza.getOrdinal()) {
				// keep stanzas sorted by ordinal
				// we also need to make sure that we have a time stamp set to the correct day
				Calendar cal = Calendar.getInstance();

				// get first existing stanza day
				cal.setTimeInMillis(existing.getTimeStamp());
				int firstDay = cal.get(Calendar.DAY_OF_YEAR);

				// get after existing stanza day
				cal.setTimeInMillis(aStanza.getTimeStamp());
				int secondDay = cal.get(Calendar.DAY_OF_YEAR);

				// Only DAY_OF_YEAR is compared, so 23:59 followed by 00:01 the next day gives two
				// different values and a separator stamped at midnight of the later day.
				if (firstDay != secondDay) {
					// need to insert a time stamp
					cal.setTimeInMillis(aStanza.getTimeStamp());
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0); // zero out day
					long stamp = cal.getTimeInMillis(); // time stamp

					// Check first to see if we already have the time stamp
					final ChatMeetingStanzaTimeStamp timeStamp = new ChatMeetingStanzaTimeStamp(stamp, aStanza.isHistory()); // potential stanza
					// An entry with the same ordinal as the new separator counts as that separator
					// already being present; otherwise the separator goes after the first
					// smaller-ordinal entry and the stanza goes just after it.
					for (int t = this.fStanzas.size() - 1; t >= 0; --t) {
						ChatMeetingStanza existingTimeStamp = this.fStanzas.get(t);
						if (existingTimeStamp.getOrdinal() == timeStamp.getOrdinal())
							break; // the time stamp already exists, only the stanza is added below
						if (existingTimeStamp.getOrdinal() < timeStamp.getOrdinal()) {
							addStanza(t + 1, timeStamp);
							addStanza(t + 2, aStanza); // add actual stanza here and break out of this method
							return;
						}
					}
				}
				// Also reached when the separator exists already, or when no smaller-ordinal entry
				// turns up in the inner loop.
				addStanza(i + 1, aStanza);
				return;
			}
		}
		// No entry has a smaller ordinal, so the stanza goes at the top of the list and of the
		// document.
		addStanza(0, aStanza);
	}

	/**
	 * Every piece is inserted at the same offset, so the one written last appears first. A named
	 * stanza is written as break, text, name header, space, time and reads as time, space, name,
	 * text, break. A date line reads as date, space, break.
	 */
	private void addStanza(int aIndex, final ChatMeetingStanza aStanza) {
		this.fStanzas.add(aIndex, aStanza);
		try {
			// Index 0 writes at the start of the document; in any other case the line offset of
			// the same index is used, since list entries and document lines line up.
			int offset = -1;
			if (aIndex == 0)
				offset = 0;
			else if (aIndex == this.fStanzas.size())
				offset = this.fDocument.getLength();
			else
				offset = this.fDocument.getLineOffset(aIndex);
			if (offset >= 0) {
				// Written first, so after the later inserts it ends up closing this stanza's line.
				writeHTML(offset, "<br/>"); // force a new line, first //$NON-NLS-1$
				final CollaborationUser user = aStanza.getUser();
				if (user != null) {
					writeStanza(aStanza, aIndex, offset);
					final Display display = this.fShell.getDisplay();
					final String color;
					if (!display.isDisposed() && display.getHighContrast())
						color = getHighContrastUserColor();
					else
						color = getUserColor(user.getUUID());
					String userName = null;
					if (user instanceof CollaborationServiceUser) {
						CollaborationServiceUser serviceUser = (CollaborationServiceUser) user;
						userName = serviceUser.getUserName();
					}
					Job job = null;
					boolean pending = false;
					// Without a resolved name, the first stanza for a user claims the
					// fPendingUsers entry inside the lock and builds the lookup job; later stanzas
					// for that user see the entry and only add positions.
					if (userName == null) {
						synchronized (fPendingUsers) {
							pending = fPendingUsers.containsKey(user);

							if (!pending) {
								fPendingUsers.put(user, new ArrayList<ChatMeetingStanzaPosition>(8));
							}
						} // end synchronized

						// The job is built here but scheduled only after the placeholder position
						// is registered, so when it runs it finds that position in fPendingUsers.
						if (!pending) {
							job = new FoundationJob(ChatMessages.ChatMeetingTranscriptModel_5) {
								protected IStatus runProtected(IProgressMonitor aMonitor) {
									try {
										final String userName = user.getUserName(aMonitor);

										// add user positions to update
										final List<ChatMeetingStanzaPosition> positions = new ArrayList<ChatMeetingStanzaPosition>(8);
										synchronized (fPendingUsers) {
											Collection<ChatMeetingStanzaPosition> pendingPositions = fPendingUsers.get(user);
											if (pendingPositions != null) {
												positions.addAll(pendingPositions);
											}
										}

										// add positions in reverse order
										Collections.reverse(positions);

										// update positions
										if (!positions.isEmpty() && !fShell.isDisposed() && !display.isDisposed()) {
											// Document edits go to the UI thread; the shell is
											// checked again there because it may have been
											// disposed after this job checked it.
											display.asyncExec(new Runnable() {
												public void run() {
													if (!fShell.isDisposed()) {
														for (ChatMeetingStanzaPosition position : positions) {
															try {
																fDocument.replaceHTML(position.offset, position.length, XMLString.createFromXMLText(MessageFormat.format(ChatMessages.ChatMeetingTranscriptModel_4, color, toXMLText(userName))));
															} catch (BadLocationException exception) {
																// ignore
															}
														}
													}
												}
											});
										}
										return Status.OK_STATUS;
									} finally {
										// Removing the entry even when the lookup throws means a
										// later stanza for the same user can start a new lookup
										// instead of waiting forever.
										fPendingUsers.remove(user);
									}
								}
							};
							job.setPriority(Job.INTERACTIVE);
							job.setSystem(true);
						}
					}
					// When the name is unknown the header shows the placeholder text, which the
					// job later replaces.
					String text = MessageFormat.format(ChatMessages.ChatMeetingTranscriptModel_1, color, userName != null ? toXMLText(userName) : ChatMessages.ChatMeetingTranscriptModel_3);
					writeHTML(offset, text);
					if (userName == null)
						try {
							int textLength = ChatMessages.ChatMeetingTranscriptModel_3.length();
							// The position covers the placeholder at the write offset, with the
							// placeholder string's length, so replaceHTML swaps in just the name.
							ChatMeetingStanzaPosition position = new ChatMeetingStanzaPosition(user, offset, textLength);
							synchronized (fPendingUsers) {
								Collection<ChatMeetingStanzaPosition> pendingPositions = fPendingUsers.get(user);
								if (pendingPositions == null) {
									pendingPositions = new ArrayList<ChatMeetingStanzaPosition>(8);
									fPendingUsers.put(user, pendingPositions);
								}
								pendingPositions.add(position);
							}
							this.fDocument.addPosition(USER_NAME_CATEGORY, position);
							// Only the call that built the job schedules it, and only after its
							// position has been added to both the map and the document.
							if (job != null)
								job.schedule();
						} catch (BadPositionCategoryException exception) {
							// The category is registered in the constructor, so this exception
							// means that invariant no longer holds and the assertion throws.
							Assert.isLegal(false);
						}
				} else {
					// Entries without a user other than date lines get their text between " ::"
					// and " :: " markers, which read in the document as " :: text ::".
					if (!(aStanza instanceof ChatMeetingStanzaTimeStamp)) {
						writePlain(offset, " ::"); //$NON-NLS-1$
						writeStanza(aStanza, aIndex, offset);
						writePlain(offset, " :: "); //$NON-NLS-1$
					}
				}
				// Ends up between the time (or date) and the rest of the line.
				writePlain(offset, " "); //$NON-NLS-1$
				if (aStanza instanceof ChatMeetingStanzaTimeStamp) {
					String text = MessageFormat.format(ChatMessages.ChatMeetingTranscriptModel_2, getTimeStampColor(), aStanza.getText());
					writeHTML(offset, text);
				} else {
					String text = MessageFormat.format(ChatMessages.ChatMeetingTranscriptModel_0, getTimeStampColor(), DateFormat.getTimeInstance().format(new Date(aStanza.getTimeStamp())));
					writeHTML(offset, text);
				}
			}
		} catch (BadLocationException exception) {
			CollaborationChatPlugin.getInstance().log(exception);
		}
	}

	/***
	 * This method is responsible for generating the high contrast color. In high contrast mode,
	 * all users are white.
	 * @return the high contrast color value
	 */
	private String getHighContrastUserColor() {
		// White always formats to "ffffff", whatever the rotation index is.
		return toHexString(new RGB(0xFF, 0xFF, 0xFF));
	}

	/**
	 * Returns null past the last line; the returned entry may be a reference standing in for a
	 * stanza that spans several lines.
	 */
	public ChatMeetingStanza getStanza(final int aLine) {
		Assert.isLegal(aLine >= 0, "Line must be non-negative"); //$NON-NLS-1$
		if (aLine < this.fStanzas.size())
			return this.fStanzas.get(aLine);
		return null;
	}

	private String getTimeStampColor() {
		// Reads the current system dark gray on each call, so a theme change affects lines written
		// afterwards.
		return toHexString(this.fShell.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY).getRGB());
	}

	public IStyledDocument getTranscript() {
		return this.fDocument;
	}

	/**
	 * Entries include references, which forward to their stanza, so an original may be set more
	 * than once with the same value.
	 */
	public void setHistory(boolean aState) {
		for (ChatMeetingStanza stanza : this.fStanzas) {
			stanza.setHistory(aState);
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(256);
		sb.append("Transcript[");
		sb.append("stanzas=");
		sb.append(this.fStanzas.toString());
		sb.append(']');
		return sb.toString();
	}

	private void writeHTML(int aOffset, String aHTML) throws BadLocationException {
		this.fDocument.replaceHTML(aOffset, 0, XMLString.createFromXMLText(aHTML));
	}

	private void writePlain(int aOffset, String aPlain) throws BadLocationException {
		this.fDocument.replace(aOffset, 0, aPlain);
	}

	/**
	 * Compares the line count before and after writing, in a finally block so it runs even when
	 * the write fails. For each added line one reference goes in at aIndex, pushing the stanza
	 * down: text with two line breaks adds two references and leaves the stanza at aIndex + 2.
	 */
	private void writeStanza(final ChatMeetingStanza aStanza, int aIndex, int aOffset) throws BadLocationException {
		// remember the line count, so each line the stanza adds can be mapped to it
		final int lineBefore = this.fDocument.getNumberOfLines();
		try {
			// write stanza line(s)
			if ("text/html".equals(aStanza.getTextType())) { //$NON-NLS-1$
				writeHTML(aOffset, aStanza.getText());
			} else {
				writePlain(aOffset, aStanza.getText());
			}
		} finally {
			// map every added line to a reference of the stanza
			final int lineAfter = this.fDocument.getNumberOfLines();
			for (int i = 0, l = lineAfter - lineBefore; i < l; i++) {
				// Note: adding the different references, allows for later adjustments to the underlying reference stanza
				this.fStanzas.add(aIndex, new ChatMeetingStanzaReference(aStanza));
			}
		}
	}
}
