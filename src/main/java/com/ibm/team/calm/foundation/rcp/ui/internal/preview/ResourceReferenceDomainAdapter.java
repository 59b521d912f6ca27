/*
 * Renders resource references as text, titles and HTML previews. Each entry point calls the
 * reference's resolve() method. The HTML path first asks a ResourceReferenceResolver to fetch a
 * reference that is unresolved or has an authentication error, then reads resolve() again. A
 * resolved ResourcePreview with a preview URI becomes an iframe. Other resolved objects go to the
 * domain adapter registered for them. Anything left falls back to the reference's comment or URI.
 */
package com.ibm.team.calm.foundation.rcp.ui.internal.preview;

import com.ibm.team.calm.foundation.client.preview.IResourceReference;
import com.ibm.team.calm.foundation.client.preview.ResourceReferenceResolver;
import com.ibm.team.calm.foundation.common.preview.ResourcePreview;
import com.ibm.team.foundation.common.internal.util.XMLBuilder;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.transport.client.AuthenticationException;

import java.net.URI;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ResourceReferenceDomainAdapter extends DomainAdapter {
	/**
	 * Uses only what resolve() already holds and never starts a fetch. Returns the preview title's
	 * plain text, or delegates to the resolved object's own adapter. Returns an empty string for
	 * an unresolved reference, a null title or a missing adapter.
	 */
	public String generateContentAsText(Object input) {
		if (input instanceof IResourceReference) {
			IResourceReference ref = (IResourceReference) input;
			Object resolved = ref.resolve();
			if (resolved instanceof ResourcePreview) {
				ResourcePreview resourcePreview = (ResourcePreview) resolved;
				if (resourcePreview.getTitle() != null)
					return resourcePreview.getTitle().getPlainText();
			} else if (resolved != null) {
				IDomainAdapter adapter = DomainAdapterUtils.getDomainAdapter(resolved);
				if (adapter != null) {
					return adapter.generateContentAsText(resolved);
				}
			}
		}
		return "";
	}
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, IDomainAdapter.Info info) {
		// Supplies a NullProgressMonitor so callers without a monitor reach the same rendering
		// path.
		generateContentAsHTML(head, body, input, info, new NullProgressMonitor());
	}
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, IDomainAdapter.Info info, IProgressMonitor monitor) {
		if (input instanceof IResourceReference) {
			IResourceReference reference = (IResourceReference) input;
			Object resolved = reference.resolve();
			// Fetching is tried when nothing is resolved yet, or when a preview reports an
			// authentication error, so a later login can replace the failed result.
			if (resolved == null || (resolved != null && resolved instanceof ResourcePreview && ((ResourcePreview) resolved).hasAuthenticationError())) {
				ResourceReferenceResolver resolver = new ResourceReferenceResolver();
				// Hover tooltips call the resolver with false. On an authentication failure they
				// show only a login hint and return, so no preview or fallback is appended.
				if (info.isHoverTooltip) {
					try {
						resolver.resolve(reference, 0, false, new NullProgressMonitor());
						resolved = reference.resolve();
					} catch (AuthenticationException ae) {
						XMLBuilder tooltipCommentBuilder = new XMLBuilder();
						if (reference.getURI() != null && reference.getURI().isAbsolute()) {
							// For an absolute URI the hint names the server as scheme and host
							// joined by "://", dropping the path and query. Otherwise a generic
							// login message is shown.
							tooltipCommentBuilder.xml("<p>").plain(NLS.bind(Messages.ResourceReferenceDomainAdapter_F2_LOGIN_HOST, reference.getURI().getScheme() + "://" + reference.getURI().getHost())).xml("</p>");
						} else {
							tooltipCommentBuilder.xml("<p>").plain(Messages.ResourceReferenceDomainAdapter_F2_LOGIN).xml("</p>");
						}
						body.append(tooltipCommentBuilder);
						return;
					} catch (TeamRepositoryException e) {
					}
				} else {
					try {
						// Outside hovers the resolver is called with true. An authentication
						// failure appends its message and rendering continues, so the fallback
						// below also appears.
						resolver.resolve(reference, 0, true, new NullProgressMonitor());
						resolved = reference.resolve();
					} catch (AuthenticationException ae) {
						body.append(ae.getMessage());
					} catch (TeamRepositoryException e) {

					}
				}
			}

			// The condition reduces to this: nothing resolved, or a ResourcePreview whose
			// hasErrors() is true. Error-free previews and non-preview objects pass on.
			if (resolved == null || (resolved instanceof ResourcePreview && !(resolved instanceof ResourcePreview && !((ResourcePreview) resolved).hasErrors()))) {
				showTooltipForUnknownResource(body, reference, info);
			} else if (resolved instanceof ResourcePreview) {
				ResourcePreview ref = (ResourcePreview) resolved; 
				// A preview with neither a small nor a large URI has nothing to embed, so it gets
				// the comment/URI fallback.
				if (ref.getSmallPreviewURI() == null && ref.getLargePreviewURI() == null) {
					showTooltipForUnknownResource(body, reference, info);
				} else if (info.isHoverTooltip) {
					// Hovers prefer the small preview. The URI, width and height each fall back to
					// their large counterpart on their own, so a small URI can be paired with a
					// large width.
					URI smallPreviewURI = ref.getSmallPreviewURI() != null ? ref.getSmallPreviewURI() : ref.getLargePreviewURI();
					String smallPreviewURIString = smallPreviewURI.toString();

					Long desiredWidth = ref.getSmallPreviewWidth() != null ? ref.getSmallPreviewWidth() : ref.getLargePreviewWidth();
					Long desiredHeight = ref.getSmallPreviewHeight() != null ? ref.getSmallPreviewHeight() : ref.getLargePreviewHeight();
					boolean hasQuery = smallPreviewURI.getQuery() != null; 
						
					// The flag joins an existing query with "&" and otherwise starts one with "?".
					// For example "p?id=3" becomes "p?id=3&_compactHover=true" and "p" becomes
					// "p?_compactHover=true".
					smallPreviewURIString += hasQuery ? "&_compactHover=true" : "?_compactHover=true";
					loadCompactRendering(head, body, ref, URI.create(smallPreviewURIString), desiredWidth, desiredHeight, info);
				} else {
					// Non-hover rendering mirrors the hover case but prefers the large preview,
					// with the small values as fallbacks.
					URI largePreviewURI = ref.getLargePreviewURI() != null ? ref.getLargePreviewURI() : ref.getSmallPreviewURI();
					Long desiredWidth = ref.getLargePreviewWidth() != null ? ref.getLargePreviewWidth() : ref.getSmallPreviewWidth();
					Long desiredHeight = ref.getLargePreviewHeight() != null ? ref.getLargePreviewHeight() : ref.getSmallPreviewHeight();
					
					loadCompactRendering(head, body, ref, largePreviewURI, desiredWidth, desiredHeight, info);
				}
			} else {
				// DomainAdapter subclasses get the resolved object plus the progress monitor.
				// Other adapters get the four-argument overload with the original input. Without
				// an adapter the fallback is shown.
				IDomainAdapter adapter = DomainAdapterUtils.getDomainAdapter(resolved);
				if (adapter instanceof DomainAdapter) {
					((DomainAdapter)adapter).generateContentAsHTML(head, body, resolved, info, monitor);
				} else if(adapter != null) {
					adapter.generateContentAsHTML(head, body, input, info);
				} else {
					showTooltipForUnknownResource(body, reference, info);
				}
			}
		}
	}
	
	/**
	 * Hovers show plain text: the comment if it is non-empty, else the URI. Otherwise an anchor to
	 * the URI is built, labelled with the comment or the URI itself, or the bare comment if there
	 * is no URI. When both are null or empty, an empty builder is appended.
	 */
	private void showTooltipForUnknownResource(StringBuffer body, IResourceReference reference, IDomainAdapter.Info info) {
		XMLBuilder tooltipCommentBuilder = new XMLBuilder();
		
		String comment = reference.getComment();
		String uri = reference.getURI() != null ? reference.getURI().toString() : null;
		if (info.isHoverTooltip) {
			if (comment != null && comment.length() > 0) {
				tooltipCommentBuilder.plain(comment);
			} else if (uri != null && uri.length() > 0) {
				tooltipCommentBuilder.plain(uri);
			}		
		} else {
			if (uri != null && uri.length() > 0 && (comment != null && comment.length() > 0)) {
				tooltipCommentBuilder.xml("<a href=\"").plain(uri).xml("\">").plain(comment).xml("</a>");
			} else if (uri != null && uri.length() > 0) {
				tooltipCommentBuilder.xml("<a href=\"").plain(uri).xml("\">").plain(uri).xml("</a>");				
			} else if (comment != null && comment.length() > 0) {
				tooltipCommentBuilder.plain(comment);		
			}
		}
		
		body.append(tooltipCommentBuilder);
	}
	
	private void loadCompactRendering(HashMap head, StringBuffer body, ResourcePreview ref, URI previewUri, Long desiredWidth, Long desiredHeight, IDomainAdapter.Info info) {
		loadCompactRenderingWithIFrame(body, previewUri, desiredWidth, desiredHeight, info);
	}
	
	private void loadCompactRenderingWithIFrame(StringBuffer body, URI previewUri, Long desiredWidth, Long desiredHeight, IDomainAdapter.Info info) {		
		// A null dimension becomes "100%", so the frame fills the available space in that
		// direction.
		String desiredWidthVal = desiredWidth != null ? desiredWidth.toString() : "100%"; //$NON-NLS-1$
		String desiredHeightVal = desiredHeight != null ? desiredHeight.toString() : "100%"; //$NON-NLS-1$
		
		XMLBuilder iFrame = new XMLBuilder();
		iFrame.xml("<iframe frameborder=\"0\" allowtransparency=\"true\" width=\"").plain(desiredWidthVal); //$NON-NLS-1$
		iFrame.xml("\" height=\"").plain(desiredHeightVal).xml("\" src=\""); //$NON-NLS-1$ //$NON-NLS-2$
		// ResourceReferenceHyperlinkHandler.URL_MARKER is appended directly after the preview URI
		// inside the src attribute.
		iFrame.plain(previewUri.toString()).plain(ResourceReferenceHyperlinkHandler.URL_MARKER);
		iFrame.xml("\"></iframe>"); //$NON-NLS-1$
		
		body.append(iFrame);
	}
	
	/**
	 * Alternative rendering that puts a one-second meta refresh to the preview URI in the head map
	 * and reserves space with a sized placeholder div. It picks small or large dimensions by the
	 * hover flag alone, with no fallback between them.
	 */
	@SuppressWarnings("unused")
	private void loadCompactRenderingWithMetaRefresh(HashMap head, StringBuffer body, ResourcePreview ref, URI previewUri, IDomainAdapter.Info info) {
		StringBuilder meta = new StringBuilder();
		meta.append("<meta HTTP-EQUIV=\"REFRESH\" content=\"1; url="); //$NON-NLS-1$
		meta.append(previewUri);
		meta.append(ResourceReferenceHyperlinkHandler.URL_MARKER);
		meta.append("\">"); //$NON-NLS-1$
		
		// The head map is keyed by the preview URI, so rendering the same URI twice replaces its
		// meta tag instead of adding a second one.
		head.put(previewUri, meta.toString());
		
		Long desiredWidth = info.isHoverTooltip ? ref.getSmallPreviewWidth() : ref.getLargePreviewWidth();
		Long desiredHeight = info.isHoverTooltip ? ref.getSmallPreviewHeight() : ref.getLargePreviewHeight();
		body.append("<div style=\"width: ").append(desiredWidth).append("px; height: ").append(desiredHeight).append("px;\">&nbsp;</div>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	/**
	 * Follows the same resolution and delegation as generateContentAsText, but asks the delegate
	 * for a title.
	 */
	public String generateTitle(Object input) {
		if (input instanceof IResourceReference) {
			IResourceReference ref = (IResourceReference) input;
			Object resolved = ref.resolve();
			if (resolved instanceof ResourcePreview) {
				ResourcePreview resourcePreview = (ResourcePreview) resolved;
				if (resourcePreview.getTitle() != null) 
					return resourcePreview.getTitle().getPlainText();
			} else if (resolved != null) {
				IDomainAdapter adapter = DomainAdapterUtils.getDomainAdapter(resolved);
				if (adapter != null) {
					return adapter.generateTitle(resolved);
				}
			}			
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * The loading message is the same for every input and info.
	 */
	public String generateJobInfo(Object input, Info info) {
		return Messages.ResourceReferenceDomainAdapter_LOADING_INFORMATION;
	}
	
	/**
	 * Returns the reference's current resolve() result without fetching. Any non-reference object
	 * yields null.
	 */
	protected Object convertToDomainObject(Object object) {
		if (object instanceof IResourceReference) {
			IResourceReference ref = (IResourceReference) object;
			return ref.resolve();
		}
		return null;
	}
}
