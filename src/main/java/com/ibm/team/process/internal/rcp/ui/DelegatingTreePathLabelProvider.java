/*
 * Produces tree-viewer labels, colours and fonts by finding the domain that owns an element and
 * asking that domain's label provider, with a standard label provider as a fallback and as the
 * source of decorators. For labels, updateLabel takes the domain from path segment 1 when it is a
 * DomainSubtreeRoot, and otherwise looks up the first segment in the DomainManager. getText and
 * getImage build a one-segment path and go through the same method. Any Throwable from a domain
 * unloads that domain, logs it and fires a change event that names no elements, so the whole tree
 * is relabelled. Listeners go to each domain label provider that loads and to the standard
 * provider, so change events from either reach the viewer.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.jface.labelProviders.IElementRemovedNotifier;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Routes labeling requests to the appropriate domain.
 */
public class DelegatingTreePathLabelProvider extends LabelProvider implements ITreePathLabelProvider, IColorProvider, IFontProvider {

    /**
     * Labels model objects for domains that have no label provider of their own and adds
     * decorators to most labels; it is the only provider disposed here.
     */
    private StandardLabelProvider fStdLabelProvider;
    private DomainManager fDomainManager;
    /**
     * Gives text and images to elements that no domain owns, but only when it claims them as
     * category elements.
     */
    private Category fGroupingCategory;

    public DelegatingTreePathLabelProvider(DomainManager domainManager, Category category, IElementRemovedNotifier removedNotifier) {
        this.fDomainManager = domainManager;
        this.fGroupingCategory= category;
        fStdLabelProvider = new StandardLabelProvider(removedNotifier);
    }

    /**
     * Applies one add or remove to each domain's label provider and then to the standard provider.
     * A domain whose getLabelProvider throws is discarded and skipped, so it never gets the
     * listener.
     */
    private void registerListener(ILabelProviderListener listener, boolean isRemove) {
        Domain[] domains = fDomainManager.getDomains();
        for (int i = 0; i < domains.length; i++) {
            ITreePathLabelProvider labelProvider = getLabelProvider(domains[i]);
            if (labelProvider != null) {
                if (isRemove) {
                    labelProvider.removeListener(listener);
                } else {
                    labelProvider.addListener(listener);
                }
            }
        }
        if (isRemove) {
            fStdLabelProvider.removeListener(listener);
        } else {
            fStdLabelProvider.addListener(listener);
        }
    }

    public void addListener(ILabelProviderListener listener) {
        registerListener(listener, false);
    }

    public void removeListener(ILabelProviderListener listener) {
        registerListener(listener, true);
    }

    /**
     * Turns a failing domain into a null provider, after unloading and logging it through
     * discardDomain, so callers only need a null check.
     */
    private ITreePathLabelProvider getLabelProvider(Domain domain) {
        try {
            return domain.getLabelProvider();
        } catch (Throwable e) {
            discardDomain(domain, e);
            return null;
        }
    }

    /**
     * Unloads the failed domain first so later lookups stop routing to it, then logs the failure
     * under the domain's name.
     */
    private void discardDomain(Domain domain, Throwable e) {
        fDomainManager.unloadDomain(domain);
        ProcessRCPUIPlugin.getDefault().log(NLS.bind(Messages.DelegatingTreePathLabelProvider_0, domain.getName()), e);

        //now force a refresh for the entire tree
        fireLabelProviderChanged(new LabelProviderChangedEvent(this));
    }

    /**
     * Fills the label from the last path segment and picks a labelling source in order: subtree
     * root, domain root, domain provider, standard provider, grouping category.
     */
    public void updateLabel(ViewerLabel label, TreePath elementPath) {
        Object element = elementPath.getLastSegment();

        // A subtree root shows its domain's name and image and returns without decorators.
        if (element instanceof DomainSubtreeRoot) {
            Domain domain = ((DomainSubtreeRoot) element).getDomain();
            label.setText(domain.getName());
            label.setImage(domain.getImage());
        } else {
            Domain domain;
            // For a path such as [top, subtreeRoot, folder, item], segment 1 is the subtree root,
            // so its domain owns the item. Any other path is routed by its first segment.
            if (elementPath.getSegmentCount() > 1 && elementPath.getSegment(1) instanceof DomainSubtreeRoot) {
                domain = ((DomainSubtreeRoot) elementPath.getSegment(1)).getDomain();
            } else {
                domain = fDomainManager.getDomain(elementPath.getFirstSegment());
            }
            if (domain != null) {
                try {
                    // The domain's own root object shows the domain's name and image instead of
                    // going through its provider, and gets no decorators.
                    if (domain.getRoot().equals(element)) {
                        label.setText(domain.getName());
                        label.setImage(domain.getImage());
                        return;
                    }
                    ITreePathLabelProvider labelProvider = domain.getLabelProvider();
                    if (labelProvider != null) {
                        labelProvider.updateLabel(label, elementPath);
                    } else {
                        // With no domain provider, the element is converted to its model object.
                        // If the standard provider knows that model, it fills the label and the
                        // method returns, skipping the decorator call below.
                        Object model = domain.convertToModel(element);
                        if (fStdLabelProvider.hasLabelForObject(model)) {
                            fStdLabelProvider.updateLabel(label, model);
                            return;
                        }
                    }
                } catch (Throwable e) {
                    // A throw from any domain call discards the domain and leaves the label
                    // unchanged and undecorated.
                    discardDomain(domain, e);
                    return;
                }
            } else if (fGroupingCategory.isCategoryElement(element)) {
                label.setText(fGroupingCategory.getText(element));
                label.setImage(fGroupingCategory.getImage(element));
                
            }
            // Decorators run after a domain provider's label, after a category label, or on an
            // unchanged label.
            fStdLabelProvider.invokeDecorators(label, element);
        }

    }

    /**
     * Colours and fonts are routed by the element alone through the DomainManager. Each returns
     * null when no domain owns the element, when its provider lacks the needed interface, or when
     * the provider fails; a failure also discards the domain.
     */
    public Color getForeground(Object element) {
        Domain domain = fDomainManager.getDomain(element);
        if (domain != null) {
            try {
                ITreePathLabelProvider labelProvider = getLabelProvider(domain);
                if (!(labelProvider instanceof IColorProvider)) {
                    return null;
                }
                return ((IColorProvider) labelProvider).getForeground(element);
            } catch (Throwable e) {
                discardDomain(domain, e);
                return null;
            }
        }
        return null;
    }

    public Color getBackground(Object element) {
        Domain domain = fDomainManager.getDomain(element);
        if (domain != null) {
            try {
                ITreePathLabelProvider labelProvider = getLabelProvider(domain);
                if (!(labelProvider instanceof IColorProvider)) {
                    return null;
                }
                return ((IColorProvider) labelProvider).getBackground(element);
            } catch (Throwable e) {
                discardDomain(domain, e);
                return null;
            }
        }
        return null;
    }

    /**
     * Same routing as the colour methods, but the domain provider must be an IFontProvider.
     */
    public Font getFont(Object element) {
        Domain domain = fDomainManager.getDomain(element);
        if (domain != null) {
            try {
                ITreePathLabelProvider labelProvider = getLabelProvider(domain);
                if (!(labelProvider instanceof IFontProvider)) {
                    return null;
                }
                return ((IFontProvider) labelProvider).getFont(element);
            } catch (Throwable e) {
                discardDomain(domain, e);
                return null;
            }
        }
        return null;
    }

    /**
     * A null element gives an empty string. Otherwise the one-segment path sends the element
     * itself to the DomainManager lookup in updateLabel.
     */
    public String getText(Object element) {
        if (element == null) {
            return ""; //$NON-NLS-1$
        }
        ViewerLabel label = new ViewerLabel("", null); //$NON-NLS-1$
        updateLabel(label, new TreePath(new Object[] { element }));
        return label.getText();
    }

    /**
     * Uses the same one-segment path as getText and returns the image; a null element gives null.
     */
    public Image getImage(Object element) {
        if (element == null) {
            return null;
        }
        ViewerLabel label = new ViewerLabel("", null); //$NON-NLS-1$
        updateLabel(label, new TreePath(new Object[] { element }));
        return label.getImage();
    }

    /**
     * Only the standard provider is disposed; domain label providers are not disposed here.
     */
    public void dispose() {
        fStdLabelProvider.dispose();
    }
}
