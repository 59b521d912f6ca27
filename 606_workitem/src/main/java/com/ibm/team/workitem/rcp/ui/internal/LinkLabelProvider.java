/*
 * Supplies the text, image and font for each row of a link tree or table. A row is either a
 * link-type descriptor (IEndPointDescriptor) or one endpoint reference of a link. resolve turns a
 * reference into an item, a cached full auditable or another object, and records each
 * reference-to-target pair in a weak map. Labels for that object come from a shared
 * StandardLabelProvider, with the reference comment, its URI or a fixed message as fallbacks. When
 * the delegate reports changed elements, its listener maps them back through the weak map to the
 * references on screen and fires the change again as this provider. Fonts and images live in a
 * local resource manager that dispose releases.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.calm.foundation.client.preview.IResourceReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.common.internal.PropertyUtil;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.ItemURI;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class LinkLabelProvider extends LabelProvider implements ITableLabelProvider, IViewerLabelProvider, IFontProvider {

    /**
     * A local manager over the global JFace registry, so every image and the bold font made here
     * are freed together in dispose.
     */
    private ResourceManager/* LocalResourceManager */fResourceManager = new LocalResourceManager(JFaceResources
            .getResources());

    /**
     * Bold copy of the default font. It is built the first time a descriptor row asks for a font,
     * and fResourceManager owns it.
     */
    private Font fLinkTypeFont;

    /**
     * Delegate that labels resolved objects. The listener installed in the constructor forwards
     * its change events.
     */
    private StandardLabelProvider fStandardLabelProvider;

    /**
     * Resolved target per reference, written only by resolve. Keys are weak, so an entry can
     * vanish once nothing else holds its reference. The map is read only in reverse, to find which
     * references show an element the delegate reports as changed.
     */
    private Map<IReference, Object> fElementMap = new WeakHashMap<IReference, Object>();

    public LinkLabelProvider() {
        fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
        // Turns the delegate's events, which name resolved items, into events that name this
        // viewer's own elements.
        fStandardLabelProvider.addListener(new ILabelProviderListener() {
                public void labelProviderChanged(LabelProviderChangedEvent event) {

                    Object[] elements = event.getElements();
                    if (elements != null) {

                        /*
                         * Search for mapped elements. Can have multiple references to one object which needs to
                         * update.
                         */
                        Set<Object> mappedElements = new HashSet<Object>();
                        // Example: the delegate reports work item W, and references R1 and R2 both
                        // resolved to W, so the set becomes {R1, R2}. The set also drops
                        // duplicates when several reported elements map to the same reference.
                        for (Object element : elements) {
                            mappedElements.addAll(findMappedElements(element));
                        }

                        // None of the changed elements is shown through this provider, so no event
                        // is fired.
                        if (!mappedElements.isEmpty()) {

                            /*
                             * pass this event along as if it's our own event, and recompute the label for the
                             * element.
                             */
                            fireLabelProviderChanged(new LabelProviderChangedEvent(LinkLabelProvider.this, mappedElements.toArray()));
                        }
                    } else {
                        // A null element list means any label may be stale, so a refresh of
                        // everything is requested.
                        fireLabelProviderChanged(new LabelProviderChangedEvent(LinkLabelProvider.this));
                    }
                }

                private List<Object> findMappedElements(Object element) {

                    List<Object> mappedElements = new ArrayList<Object>();
                    // Descriptors and references are already this viewer's elements and pass
                    // through unchanged. Anything else is matched by value against the map, which
                    // takes a full scan because the map is keyed by reference.
                    if (element instanceof IEndPointDescriptor || element instanceof IReference) {
                        mappedElements.add(element);
                    } else {
                        for (Map.Entry<IReference, Object> entry : fElementMap.entrySet()) {
                            if (element.equals(entry.getValue())) {

                                IReference key = entry.getKey();

                                /*
                                 * The weak hash map may have mapped an object which is about to be removed, so
                                 * check for null.
                                 */
                                if (key != null) {
                                    mappedElements.add(key);
                                }
                            }
                        }
                    }
                    return mappedElements;
                }

            });
    }

    /**
     * Tries in turn: descriptor icon, delegate image for a resource reference, delegate image for
     * the resolved object, link-type icon for an unresolved URI reference, editor icon for an
     * attachment, link-type icon, then an empty image. columnIndex is ignored, so every column
     * shows the same image.
     */
    public Image getColumnImage(Object element, int columnIndex) {
        if (element instanceof IEndPointDescriptor) {
            IEndPointDescriptor referenceType = (IEndPointDescriptor) element;
            ImageDescriptor descriptor = WorkItemUI.getImageDescriptor(referenceType.getIcon());
            return JazzResources.getImageWithDefault(fResourceManager, descriptor);
        }

        if (element instanceof IResourceReference) {

            // A ViewerLabel starts with no text or image, so a null image afterwards means the
            // delegate had none.
            ViewerLabel label = new ViewerLabel(null, null);
            fStandardLabelProvider.updateLabel(label, element);
            Image image = label.getImage();
            if (image != null) {
                return image;
            }
        }
        if (element instanceof IReference) {

            IReference reference = (IReference) element;
            Object object = resolve(reference);
            if (object != null) {

                ViewerLabel label = new ViewerLabel(null, null);

                // project area handles without an origin are not labeled by the standard provider
                if (!(object instanceof IProjectAreaHandle) || ((IProjectAreaHandle) object).getOrigin() != null) {
                    fStandardLabelProvider.updateLabel(label, object);
                }
                Image image = label.getImage();
                if (image != null) {
                    return image;
                }
            } else if (reference.isURIReference()) {

                IEndPointDescriptor referenceType = reference.getLink().getThisEndpointDescriptor(reference);
                ImageDescriptor descriptor = WorkItemUI.getImageDescriptor(referenceType.getIcon());
                return JazzResources.getImageWithDefault(fResourceManager, descriptor);
            }
        }
        // attachments get the editor image matching their name
        ImageDescriptor descriptor = null;
        if (element instanceof IReference && ((IReference) element).isItemReference()) {
            IItemReference reference = (IItemReference) element;
            IItemHandle handle = reference.getReferencedItem();
            if (handle instanceof IAttachmentHandle) {
                // The reference comment is passed to the editor registry as a file name, so the
                // icon follows the name's extension.
                descriptor = PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(reference.getComment());
            }
        }

        if (descriptor == null) {
            if (element instanceof IReference) {

                IReference reference = (IReference) element;
                IEndPointDescriptor referenceType = reference.getLink().getThisEndpointDescriptor(reference);
                descriptor = WorkItemUI.getImageDescriptor(referenceType.getIcon());
            } else {
                descriptor = ImagePool.EMPTY;
            }
        }
        return JazzResources.getImageWithDefault(fResourceManager, descriptor);
    }

    /**
     * Tries in turn: descriptor display name, delegate text, text for the resolved object, label
     * attribute of a BuildResult, non-empty comment, URI string, then the no-label message.
     * columnIndex is ignored.
     */
    public String getColumnText(Object element, int columnIndex) {
        if (element instanceof IEndPointDescriptor) {
            return ((IEndPointDescriptor) element).getDisplayName();
        }
        if (element instanceof IResourceReference) {

            ViewerLabel label = new ViewerLabel(null, null);
            fStandardLabelProvider.updateLabel(label, element);
            String text = label.getText();
            if (text != null) {
                return text;
            }
        }
        if (element instanceof IReference) {

            Object object = resolve((IReference) element);
            if (object != null) {

                ViewerLabel label = new ViewerLabel(null, null);
                fStandardLabelProvider.updateLabel(label, object);
                String text = label.getText();
                if (text != null) {
                    return text;
                }

                // build results without a standard label fall back to their label attribute
                if (object instanceof EObject) {
                    EObject eObject = (EObject) object;
                    // The object is matched by EClass name, and its label is read reflectively
                    // only when that class declares a label feature.
                    if ("BuildResult".equals(eObject.eClass().getName())) { //$NON-NLS-1$
                        EStructuralFeature feature = PropertyUtil.getFeature(eObject, "label"); //$NON-NLS-1$
                        if (feature != null) {
                            return (String) PropertyUtil.get(eObject, "label"); //$NON-NLS-1$
                        }
                    }
                }
            }

            String comment = ((IReference) element).getComment();
            if (comment != null && comment.length() > 0) {
                return comment;
            }
            if (((IReference) element).isURIReference()) {
                return ((IURIReference) element).getURI().toString();
            }

            // could not be resolved to an item.
            return Messages.LinkLabelProvider_NO_LABEL_FOUND;
        }

        // Reached only by elements that are neither descriptors nor references; a null element
        // throws here.
        return element.toString();
    }

    public Font getFont(Object element) {
        if (element instanceof IEndPointDescriptor) {

            // getFontData returns copies, so setting bold on them leaves the default font
            // unchanged.
            if (fLinkTypeFont == null) {
                Font defaultFont = JFaceResources.getDefaultFont();
                FontData[] data = defaultFont.getFontData();
                for (int i = 0; i < data.length; i++) {
                    data[i].setStyle(SWT.BOLD);
                }
                fLinkTypeFont = fResourceManager.createFont(FontDescriptor.createFrom(data));
            }
            return fLinkTypeFont;
        }

        Object object = null;
        if (element instanceof IResourceReference) {
            object = element;
        } else if (element instanceof IReference) {
            object = resolve((IReference) element);
        }

        // Returns whatever font the delegate set, which may be null.
        if (object != null) {

            ViewerLabel viewerLabel = new ViewerLabel(null, null);
            fStandardLabelProvider.updateLabel(viewerLabel, object);
            return viewerLabel.getFont();
        }
        return null;
    }

    public Image getImage(Object element) {
        return getColumnImage(element, 0);
    }

    public String getText(Object element) {
        return getColumnText(element, 0);
    }

    /**
     * The delegate fills the label first, and any part still empty is then filled from the column
     * methods. Those methods resolve the reference again, which also refreshes its map entry.
     * Empty text counts as missing.
     */
    public void updateLabel(ViewerLabel label, Object element) {

        if (element instanceof IResourceReference) {
            fStandardLabelProvider.updateLabel(label, element);
        } else if (element instanceof IReference) {

            Object object = resolve((IReference) element);
            if (object != null) {
                fStandardLabelProvider.updateLabel(label, object);
            }
        }

        if (label.getImage() == null) {
            label.setImage(getColumnImage(element, 0));
        }

        if (label.getText() == null || "".equals(label.getText())) { //$NON-NLS-1$
            label.setText(getColumnText(element, 0));
        }

        if (label.getFont() == null) {
            label.setFont(getFont(element));
        }

    }

    /**
     * Releases the bold font and images, then the delegate. Nulling the fields makes a second call
     * skip them.
     */
    public void dispose() {
        if (fResourceManager != null) {
            fResourceManager.dispose();
            fResourceManager = null;
        }
        if (fStandardLabelProvider != null) {
            fStandardLabelProvider.dispose();
            fStandardLabelProvider = null;
        }
        clearListeners();
    }

    /**
     * Item references yield their handle directly, and URI references are resolved through a
     * repository. An auditable handle is then swapped for its cached full item when the client
     * cache has one. Each non-null result is recorded in fElementMap.
     */
    private Object resolve(IReference reference) {

        Object target = null;
        if (reference.isItemReference()) {
            target = (((IItemReference) reference).getReferencedItem());
        } else if (reference.isURIReference()) {

            boolean named = false;
            try {
                // A URI that cannot be parsed as a Location counts as not named.
                named = Location.location(((IURIReference) reference).getURI()).isNamed();
            } catch (TeamRepositoryException e) {
                // just ignore and go for the classic dispatch
            } catch (IllegalArgumentException e) {
                // just ignore and go for the classic dispatch
            } catch (IllegalStateException e) {
                // just ignore and go for the classic dispatch
            }

            // Named URIs are resolved only when the calling thread has no current Display; on the
            // UI thread they stay unresolved. URIs that are not named are resolved on any thread.
            if (!named || (Display.getCurrent() == null)) {

                try {

                    ILink link = reference.getLink();
                    // A link that came from a repository resolves through that repository's
                    // auditable client; any other link goes to the global URIService.
                    if (link != null && link.getOrigin() instanceof ITeamRepository) {
                        ITeamRepository teamRepository = (ITeamRepository) link.getOrigin();
                        IAuditableClient auditableClient = (IAuditableClient) teamRepository
                                .getClientLibrary(IAuditableClient.class);
                        target = ItemURI.resolveItemHandle(auditableClient, ((IURIReference) reference).getURI());
                    } else {
                        target = URIService.resolveItemHandle(((IURIReference) reference).getURI());
                    }
                    if (target == null) {
                        // Last attempt when neither service recognises the URI.
                        target = Hyperlinks.resolve(((IURIReference) reference).getURI(), null, null);
                    }
                } catch (TeamRepositoryException x) {
                    // A repository failure is logged and leaves target null, so the caller falls
                    // back to comment or URI text.
                    WorkItemRCPUIPlugin.getDefault().log(
                            Messages.LinkLabelProvider_EXCEPTION_RETRIEVING_HANDLE_FROM_URI, x);
                } catch (CoreException e) {
                    // ignored
                }
            }
        }

        if (target instanceof IAuditableHandle) {

            IAuditableHandle handle = (IAuditableHandle) target;
            // A handle without an origin takes the repository of the link it came from.
            ITeamRepository teamRepository = (ITeamRepository) handle.getOrigin();
            if (teamRepository == null && (reference.getLink() != null)) {
                teamRepository = (ITeamRepository) reference.getLink().getOrigin();
            }
            IAuditableClient auditableClient = (IAuditableClient) teamRepository
                    .getClientLibrary(IAuditableClient.class);
            // Looks only in the client cache. When nothing is cached, the bare handle stays the
            // result.
            IAuditable cached = auditableClient.findCachedAuditable(handle, ItemProfile.createProfile(handle
                    .getItemType(), Collections.EMPTY_LIST));
            if (cached != null) {
                target = cached;
            }
        }
        if (target != null) {
            // Null results are not recorded, so unresolved references never receive forwarded
            // change events.
            fElementMap.put(reference, target);
        }
        return target;
    }

}
