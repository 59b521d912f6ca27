/*
 * Underlines text ranges in a TextViewer whose styled document holds reference positions pointing
 * to contributors, and colors each range by that contributor's collaboration presence status.
 * install registers one inner listener with both the viewer and the collaboration service. When
 * the viewer repaints a region it asks the listener for style ranges. Presence and session events
 * schedule invalidation on the UI thread, which makes the viewer repaint and restyle. Colors come
 * from a local resource manager and are cached per status until uninstall disposes them and
 * detaches the listener.
 */
package com.ibm.team.collaboration.ui.text;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.service.ICollaborationService;
import com.ibm.team.collaboration.core.session.CollaborationPresenceEvent;
import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.core.session.CollaborationSessionEvent;
import com.ibm.team.collaboration.core.session.ICollaborationPresenceListener;
import com.ibm.team.collaboration.core.session.ICollaborationSessionListener;
import com.ibm.team.collaboration.internal.ui.CollaborationUIPlugin;
import com.ibm.team.collaboration.ui.CollaborationUI;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.foundation.rcp.core.text.ReferencePosition;
import com.ibm.team.jface.internal.util.TextViewerDecorator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.model.ItemHandle;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextPresentationListener;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * A text decorator to style text based on collaboration presence.
 */
public final class CollaborationPresenceTextDecorator extends TextViewerDecorator {
	
	/**
	 * The sole Collaboration Service event listener.
	 */
	private final class CollaborationServiceListener implements ICollaborationSessionListener, ICollaborationPresenceListener, ITextPresentationListener {
		/**
		 * {@inheritDoc}
		 */
		public void applyTextPresentation(TextPresentation presentation) {
			IDocument document = fTextViewer.getDocument();
			// Only documents implementing IStyledDocument carry reference positions; any other
			// document gets no styling.
			if (document instanceof IStyledDocument) {
				IStyledDocument extended = (IStyledDocument) document;

				try {
					IRegion extent = presentation.getExtent();
					int offset = extent.getOffset(), length = extent.getLength();
					ReferencePosition[] user;
					ReferencePosition[] temporaryUser;
					// Positions overlapping the presented extent are fetched twice, once with
					// false and once with true as the flag, and both sets are styled alike.
					user = extended.getReferencePositions(offset, length, false);
					temporaryUser =  extended.getReferencePositions(offset, length, true);
					int references = user.length + temporaryUser.length;
					if (references == 0)
						return;
					
					// The merged array keeps the false-flag positions first; for example, 2 and 1
					// positions give 3 entries with the true-flag one at index 2.
					ReferencePosition[] reference = new ReferencePosition[references];
					System.arraycopy(user, 0, reference, 0, user.length);
					System.arraycopy(temporaryUser, 0, reference, user.length, temporaryUser.length);

					Collection<StyleRange> referencePresentation = new ArrayList<StyleRange>(reference.length);
					
					for (ReferencePosition position : reference) {
						try {
							URI uri = position.getReference();
							if (uri != null) {
								// Each reference URI is parsed as an item location, and only
								// contributor handles whose repository can be found get a style
								// range.
								Location location = Location.location(uri);
								IItemHandle handle = location.getItemHandle();
								if (handle instanceof ItemHandle) {
									ItemHandle itemHandle = (ItemHandle) handle;
									ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(location.getRepoUri(), 4);
									if (repository != null) {
										// The handle is bound to the found repository before its
										// presence status is looked up.
										itemHandle.setOrigin(repository);
										if (itemHandle instanceof IContributorHandle) {										
											CollaborationPresenceStatus status = CollaborationCore.getCollaborationService().getPresenceStatus((IContributorHandle) itemHandle);
											referencePresentation.add(createStyleRange(position.getOffset(), position.getLength(), getTextAttribute(status.getStandard())));
										}
									}
								}
							}
						} catch (Throwable throwable) {  //do not stop processing a document if one or more positions cannot be interpreted.
						}
					}
					// Only spans covered by a resolved position are replaced; if none resolved, an
					// empty array is passed and the presentation keeps its existing ranges.
					presentation.replaceStyleRanges(referencePresentation.toArray(new StyleRange[referencePresentation.size()]));
				} catch (BadLocationException badLocationException) {
					// A bad region is logged, and the whole extent is then left without presence
					// styling.
					CollaborationUIPlugin.getInstance().log(badLocationException);
				}
			}			
		}
	
		
		/**
		 * {@inheritDoc}
		 */
		public void presenceNotification(CollaborationPresenceEvent event) {
			Assert.isNotNull(event);
			IContributorHandle contributor = event.getPresence().getUser().getContributor();
			// Events whose user has no contributor cannot match any reference and are ignored.
			if (contributor == null)
				return;
			
			Object origin = contributor.getOrigin();
			if (origin instanceof ITeamRepository) {
				ITeamRepository repository = (ITeamRepository) origin;
				// The public URI root is preferred, with the repository URI as fallback, to build
				// the absolute contributor URI compared against each position's reference.
				String uriRoot = repository.publicUriRoot();
				if (uriRoot == null)
					uriRoot = repository.getRepositoryURI();

				final URI contributorLocation = Location.itemLocation(contributor, uriRoot).toAbsoluteUri();
			
				Display display = PlatformUI.getWorkbench().getDisplay();
				if (!display.isDisposed()) {
					// SWT widgets may only be touched on the display thread, so the viewer update
					// is queued there instead of run on the notifying thread.
					display.asyncExec(new Runnable() {
						public void run() {
							// By the time the runnable runs, the decorator may be uninstalled or
							// the widget disposed, so both cases end the update.
							if (fTextViewer == null || fTextViewer.getTextWidget() == null || fTextViewer.getTextWidget().isDisposed())
								return;
							
							IDocument document = fTextViewer.getDocument();
							if (!(document instanceof IStyledDocument))
								return;
							
							IStyledDocument extendedDocument = (IStyledDocument) document;
							ReferencePosition[] user = extendedDocument.getReferencePositions(false);
							ReferencePosition[] temporaryUser = extendedDocument.getReferencePositions(true);
							int references = user.length + temporaryUser.length;
							if (references == 0)
								return;
							
							ReferencePosition[] reference = new ReferencePosition[references];
							System.arraycopy(user, 0, reference, 0, user.length);
							System.arraycopy(temporaryUser, 0, reference, user.length, temporaryUser.length);

							// Only ranges referencing this contributor are invalidated, which
							// makes the viewer call applyTextPresentation again for just those
							// spans.
							for (ReferencePosition position : reference) 
							if (contributorLocation.equals(position.getReference()))
								fTextViewer.invalidateTextPresentation(position.getOffset(), position.getLength());
						}	
					});
				}
			}				
		}

		/**
		 * {@inheritDoc}
		 */
		public void sessionNotification(CollaborationSessionEvent event) {
			int type = event.getType();
			// For event types 0 and 1 the whole presentation is invalidated so every reference is
			// restyled; other types are ignored.
			if (type == 0 || type == 1) {
				Display display = PlatformUI.getWorkbench().getDisplay();
				if (!display.isDisposed()) {
					display.asyncExec(new Runnable() {
						public void run() {
							if (fTextViewer == null || fTextViewer.getTextWidget() == null || fTextViewer.getTextWidget().isDisposed())
								return;

							fTextViewer.invalidateTextPresentation();
						}
					});
				}
			}
		}
	}

	/**
	 * One instance serves all three listener roles, so uninstall can remove the same object it
	 * registered.
	 */
	private final CollaborationServiceListener fCollaborationServiceListener = new CollaborationServiceListener();
	private ResourceManager fResourceManager = null;
	/**
	 * Cached attributes hold colors owned by fResourceManager, so the cache is cleared when that
	 * manager is disposed.
	 */
	private final Map<CollaborationPresenceStatus, TextAttribute> fTextAttributeCache = new HashMap<CollaborationPresenceStatus, TextAttribute>(6);
	
	/**
	 * Null when not installed; the listener reads it on the UI thread.
	 */
	TextViewer fTextViewer;
	
	static StyleRange createStyleRange(int offset, int length , TextAttribute localTextAttribute) {
		// Underline and strikethrough bits are masked out of the font style and set through the
		// StyleRange fields instead; for example, BOLD | UNDERLINE passes BOLD as the style with
		// underline set to true.
		StyleRange styleRange = new StyleRange(offset, length , localTextAttribute.getForeground(), null, localTextAttribute.getStyle() & ~(TextAttribute.UNDERLINE | TextAttribute.STRIKETHROUGH));
		styleRange.strikeout = false;
		styleRange.underline = true;
		return styleRange;
	}

	public void install(TextViewer textViewer) {
		Assert.isNotNull(textViewer);
		// A second install while already installed is ignored; only after uninstall can another
		// viewer be attached.
		if (fTextViewer != null)
			return;
		
		fTextViewer = textViewer;
		fTextViewer.addTextPresentationListener(fCollaborationServiceListener);

		// Colors created through this local manager are released together when it is disposed.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		
		ICollaborationService service = CollaborationCore.getCollaborationService();
		service.addSessionListener(fCollaborationServiceListener);
		service.addPresenceListener(fCollaborationServiceListener);
	}

	public void uninstall() {
		if (fTextViewer != null) {
			fTextViewer.removeTextPresentationListener(fCollaborationServiceListener);
			fTextViewer = null;
		}
		
		if (fResourceManager != null) {
			// Disposal frees every color held in the cached attributes, which is why the cache is
			// cleared right after.
			fResourceManager.dispose();
			fResourceManager = null;
		}

		fTextAttributeCache.clear();
		
		ICollaborationService service = CollaborationCore.getCollaborationService();
		service.removeSessionListener(fCollaborationServiceListener);
		service.removePresenceListener(fCollaborationServiceListener);
	}
	
	TextAttribute getTextAttribute(CollaborationPresenceStatus status) {
		TextAttribute textAttribute =  fTextAttributeCache.get(status);
		// When nothing is cached and no resource manager exists, as before install or after
		// uninstall, null is returned.
		if (textAttribute == null && fResourceManager != null) {
			// The foreground comes from CollaborationUI for the status, and UNDERLINE is always
			// added to its font style.
			textAttribute = new TextAttribute(fResourceManager.createColor(CollaborationUI.getForegroundColor(status, true)), null, TextAttribute.UNDERLINE |  CollaborationUI.getFontStyle(status));
			fTextAttributeCache.put(status, textAttribute);
		}
		
		return textAttribute;
	}
}
