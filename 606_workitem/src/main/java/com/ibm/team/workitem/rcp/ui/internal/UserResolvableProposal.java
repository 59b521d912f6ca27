package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ReferenceInsertionStrategy;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ResolvableProposal;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.lang.reflect.InvocationTargetException;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
	 * Auto completion proposal for user (contributor) proposals. Resolves
	 * the user handle and creates a hyper link to appropriately insert the
	 * reference.
	 */
	public abstract class UserResolvableProposal extends ResolvableProposal {
		/**
		 * Characters which require a user ID to be quoted.
		 */
		private static final Pattern SPECIAL_USERID_CHARACTERS = Pattern.compile("[ {}<>()\\[\\]]"); //$NON-NLS-1$
		/** Caret offset after the last insertion. */
		private int fNewOffset;
		private final ReferenceInsertionStrategy fInsertionStrategy;
		protected ITeamRepository fTeamRepository;
		
		/**
		 * Constructs a new proposal for the given label, image, element and 
		 * insertion strategy.
		 *
		 * @param displayString the label which will be shown in the completion proposal dialog
		 * @param image an image which will be rendered left to the label or <code>null</code> if there is no image
		 * @param element the element for which this proposal was made
		 * @param insertionStrategy the insertion strategy to use
		 * @param repository the repository used to resolve contributors
		 */
		public UserResolvableProposal(String displayString, Image image, Object element, ReferenceInsertionStrategy insertionStrategy, ITeamRepository repository) {
			super(displayString, image, element, insertionStrategy);
			fInsertionStrategy = insertionStrategy;
			fTeamRepository = repository;
		}
		
		@Override
		public Point getSelection(IDocument document) {
			// The selection is a zero-length caret at the offset set by the last insertion. It is
			// 0 before any insertion.
			return new Point(fNewOffset, 0);
		}
		
		/**
		 * @param insertAsLink - if true, it will insert hyperlinks instead of '@'userId text
		 */
		protected void resolveAndInsert(final IDocument document, final int offset, final IContributorHandle[] contributorHandles, final String taskLabel, final boolean insertAsLink) {
			IProgressService service = PlatformUI.getWorkbench().getProgressService();
			try {
				// These arrays let the runnable hand back cancellation and results to this method.
				final boolean[] canceled=new boolean[1];
				final IContributor[] contributors = new IContributor[contributorHandles.length];
				final URIReference[] references = new URIReference[contributorHandles.length];
				service.busyCursorWhile(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						// allow 100 work to resolve each contributor. The first half is for resolving and the second half is for hyperlinking
						monitor.beginTask(taskLabel, contributorHandles.length * 100);
						
						// Operate in two phases. First: resolve all the contributors, displaying progress
						for(int i = 0; i < contributorHandles.length; i++) {
							try {
								// A failed resolve is logged and leaves a null entry. That
								// contributor is skipped when links are created and when text is
								// inserted.
								contributors[i] = (IContributor)resolve(contributorHandles[i], new SubProgressMonitor(monitor, 50));	
							} catch (CoreException x) {
								WorkItemRCPUIPlugin.getDefault().log(x.getMessage(), x);
							}
							// On cancel the method returns before any insertion, so the document
							// is left unchanged.
							if (monitor.isCanceled()) {
								canceled[0] = true;
								return;
							}
						}
						
						// Second, operate on the contributors, creating hyperlinks
						for(int i = 0; i < contributors.length; i++) {
							if(contributors[i] != null)
								references[i] = Hyperlinks.create(contributors[i], new SubProgressMonitor(monitor, 50));
							if (monitor.isCanceled()) {
								canceled[0] = true;
								return;
							}
						}
						monitor.done();
					}
				});
				if( canceled[0] )
					return;
				
				// Insertion happens only after both phases have finished.
				insertContributors(document, offset, contributors, references, insertAsLink);
			} catch (InvocationTargetException x) {
				WorkItemRCPUIPlugin.getDefault().log(x.getMessage(), x);
			} catch (InterruptedException x) {
				WorkItemRCPUIPlugin.getDefault().log(x.getMessage(), x);
			} catch (BadLocationException e) {
				WorkItemRCPUIPlugin.getDefault().log(e.getMessage(), e);
			} catch (CoreException e) {
				WorkItemRCPUIPlugin.getDefault().log(e.getMessage(), e);
			}
		}
		
		/**
		 * Prefix with the given '@' text, append the userId, and add quotes if necessary
		 * @param at The symbol used to point at the user. Either '@' or ' @'.
		 * @param userId The userId to be formatted
		 * @return The userId, formatted
		 */
		private String atUserId(String at, String userId){
			String finalUserId = at;
			if (SPECIAL_USERID_CHARACTERS.matcher(userId).find())
				finalUserId += '\"' + userId + '\"';
			else
				finalUserId += userId;
			return finalUserId;
		}
		
		/**
		 * @param document
		 * @param offset - the offset of the cursor
		 * @param contributors
		 * @param uriReferences
		 * @param insertAsLinks - if true, it will insert hyperlinks instead of '@'userId text
		 * @throws BadLocationException
		 * @throws CoreException
		 */
		private void insertContributors(IDocument document, int offset, IContributor[] contributors, URIReference[] uriReferences, boolean insertAsLinks) throws BadLocationException, CoreException {
			// get the prefix to replace. It may differ from the original because the user can type after the @
			String prefix = getPrefix(document, offset);
			int prefixLength = prefix.length();
			if (!insertAsLinks){
				for( int i = 0; i < contributors.length; i++ ) {
					if(contributors[i] != null ) {
						// The first contributor replaces the typed prefix. Each later one is
						// inserted at the caret with a leading space.
						if (i == 0){
							String atUserId = atUserId("@", contributors[i].getUserId()); //$NON-NLS-1$
							// add closing space if last one
							if (i + 1 == contributors.length){
								atUserId = atUserId + ' ';
							}
							document.replace (offset - prefixLength, prefixLength, atUserId);
							// For example, with the caret at 6 and prefix "@jo", inserting "@jdoe
							// " replaces offsets 3 to 6 and moves the caret to 9.
							fNewOffset = offset - prefixLength + atUserId.length();
						}
						else{
							String atUserId = " " + atUserId("@", contributors[i].getUserId()); //$NON-NLS-1$ //$NON-NLS-2$
							// add closing space if last one
							if (i + 1 == contributors.length){
								atUserId = atUserId + ' ';
							}
							document.replace(fNewOffset , 0, atUserId);
							fNewOffset += atUserId.length();// sets the cursor at the proper position, like above.
						}
					}
				}
				return;
			}
			// insert as links instead
			for(int i = 0; i < contributors.length; i++) {
				if(contributors[i] != null && uriReferences[i] != null) {
					if (i == 0)
						fNewOffset = fInsertionStrategy.insert(uriReferences[i], contributors[i], document, offset, document.get(offset - prefix.length(), prefix.length()));
					else{
						// Later links are separated by one space. The caret is moved past that
						// space before the next link is inserted, with no text to replace.
						document.replace(fNewOffset, 0, " "); //$NON-NLS-1$
						fNewOffset++;
						fNewOffset = fInsertionStrategy.insert(uriReferences[i], contributors[i], document, fNewOffset , ""); //$NON-NLS-1$
					}
				}
			}
		}

		/**
		 * @param doc
		 * @param offset - the cursor offset
		 * @return the text between the preceding white space and the offset
		 * @throws BadLocationException
		 */
		protected String getPrefix(IDocument doc, int offset) throws BadLocationException {
			// In this base version only whitespace ends the scan; '@' has no special meaning.
			// Returns null if the offset is past the end of the document.
			if(doc == null || offset > doc.getLength())
				return null;
			int length = 0;
			// search back for white space
			while (--offset >= 0 && !Character.isWhitespace(doc.getChar(offset))) {
				length++;
			}

			return doc.get(offset + 1, length);
		}

		/**
		 * @return the shell to parent any dialogs against
		 */
		protected Shell getShell() {
			IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// Returns null when there is no active workbench window.
			if(activeWorkbenchWindow != null)
				return activeWorkbenchWindow.getShell();
			
			return null;
		}
		
		/**
		 * A full contributor is returned as it is. A handle is fetched with the default
		 * contributor profile. A repository failure becomes a CoreException with a cancel status.
		 * Any other type, or a missing client library, gives null.
		 */
		protected Object resolve(Object element, IProgressMonitor monitor) throws CoreException {
			// simple handle check
			if(element instanceof IContributor) {
				return element;
			} else if(element instanceof IContributorHandle) {
				IAuditableClient auditableClient = (IAuditableClient) fTeamRepository.getClientLibrary(IAuditableClient.class);
				if(auditableClient != null) {
					try {
						return auditableClient.resolveAuditable((IContributorHandle)element, ItemProfile.CONTRIBUTOR_DEFAULT, monitor);
					} catch (TeamRepositoryException e) {
						throw new CoreException(Status.CANCEL_STATUS);
					}
				}
			}
			
			// unknown type
			return null;
		}
	}
