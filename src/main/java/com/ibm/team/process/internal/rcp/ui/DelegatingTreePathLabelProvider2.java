/*
 * Produces tree-viewer labels, colours and fonts by asking the label provider of the domain that
 * owns an element, with a standard label provider as a fallback and as the source of decorators.
 * For labels, the domain is read only from the tree path: from a DomainSubtreeRoot that is the
 * element itself, or from one that leads a path of two or more segments. Elements without such a
 * path are labelled only by the grouping category. Colours and fonts instead route the element
 * through the DomainManager. Any Throwable from a domain unloads that domain, logs it and fires a
 * change event that names no elements, so the whole tree is relabelled.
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
public class DelegatingTreePathLabelProvider2 extends LabelProvider implements ITreePathLabelProvider, IColorProvider, IFontProvider {

    /**
     * Labels model objects for domains that have no label provider of their own and adds
     * decorators to most labels; it is the only provider disposed here.
     */
    private StandardLabelProvider fStdLabelProvider;
    private DomainManager fDomainManager;
    /**
     * Gives text and images to elements outside any domain subtree, but only when it claims them.
     */
    private Category fGroupingCategory;

    public DelegatingTreePathLabelProvider2(DomainManager domainManager, Category category, IElementRemovedNotifier removedNotifier) {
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
     * Turns a failing domain into a null provider, after unloading and logging it, so callers only
     * need a null check.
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
        ProcessRCPUIPlugin.getDefault().log(NLS.bind(Messages.DelegatingTreePathLabelProvider2_0, domain.getName()), e);

        //now force a refresh for the entire tree
        fireLabelProviderChanged(new LabelProviderChangedEvent(this));
    }

    /**
     * Fills the label from the last path segment. The domain comes from the path alone, never from
     * a DomainManager lookup.
     */
    public void updateLabel(ViewerLabel label, TreePath elementPath) {
        Object element = elementPath.getLastSegment();
        Domain domain = null;
        // A subtree root shows its domain's name and image and returns without decorators.
        if (element instanceof DomainSubtreeRoot) {
            domain = ((DomainSubtreeRoot) element).getDomain();
            label.setText(domain.getName());
            label.setImage(domain.getImage());
            return;
        }
        // Only a path of two or more segments led by a subtree root, such as [subtreeRoot,
        // folder], yields a domain. A one-segment path, or one led by anything else, leaves the
        // domain null.
        if (elementPath.getSegmentCount() > 1 && elementPath.getFirstSegment() instanceof DomainSubtreeRoot) {
            domain = ((DomainSubtreeRoot) elementPath.getFirstSegment()).getDomain();
        }
        if (domain != null) {
            try {
                // The domain's own root object shows the domain's name and image instead of going
                // through its provider, and gets no decorators.
                if (domain.getRoot().equals(element)) {
                    label.setText(domain.getName());
                    label.setImage(domain.getImage());
                    return;
                }
                ITreePathLabelProvider labelProvider = domain.getLabelProvider();
                if (labelProvider != null) {
                    labelProvider.updateLabel(label, elementPath);
                } else {
                    // With no domain provider, the element is converted to its model object. If
                    // the standard provider knows that model, it fills the label and the method
                    // returns without the decorator call below.
                    Object model = domain.convertToModel(element);
                    if (fStdLabelProvider.hasLabelForObject(model)) {
                        fStdLabelProvider.updateLabel(label, model);
                        return;
                    }
                }
            } catch (Throwable e) {
                // A throw from any domain call discards the domain and leaves the label unchanged
                // and undecorated.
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

    /**
     * Colours and fonts return null when the DomainManager maps the element to no domain, when the
     * provider lacks the needed interface, or when it fails; a failure also discards the domain.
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
     * A one-segment path never meets the two-segment rule in updateLabel. So only subtree roots
     * and grouping-category elements get text here; anything else keeps the empty starting text,
     * plus whatever decorators add.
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
