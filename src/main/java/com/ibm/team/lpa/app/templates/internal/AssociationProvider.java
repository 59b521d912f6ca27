/*
 * Describes one association a project area offers: the source domain namespace, a link type id and
 * the target area id. isProvidingAssociation decides from the domain and link type whether the
 * association is kept, and getServiceLabel turns the same pair into a label localized for the
 * client request. Both methods accept the same domain and type pairs, so every accepted pair has
 * its own message key, and any other pair falls through to a generic message naming the raw link
 * type.
 */
package com.ibm.team.lpa.app.templates.internal;

import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.common.util.NLS;

import javax.servlet.http.HttpServletRequest;

/**
 * Information about a provided association.
 */
public class AssociationProvider {

    /**
     * Only the string ids are compared, case-sensitively, with the link type read from the
     * template; the constant names play no part in matching.
     */
    private enum LinkType {

        // CM domain
        IMPLEMENTS("implements"), //$NON-NLS-1$
        IMPLEMENTED_BY("implemented-by"), //$NON-NLS-1$
        TESTS("tests"), //$NON-NLS-1$
        TESTED_BY("tested-by"), //$NON-NLS-1$
        RELATED_TO("related-to"), //$NON-NLS-1$
        TRACKS("tracks"), //$NON-NLS-1$
        TRACKED_BY("tracked-by"), //$NON-NLS-1$
        TRACKS_CHANGES("tracks-changes"), //$NON-NLS-1$
        CHANGES_TRACKED_BY("changes-tracked-by"), //$NON-NLS-1$

        // QM domain
        VALIDATES("validates"), //$NON-NLS-1$
        VALIDATED_BY("validated-by"), //$NON-NLS-1$

        // RM domain
        TRACKS_RM("tracks-rm"), //$NON-NLS-1$
        TRACKED_BY_CM("tracked-by-cm"), //$NON-NLS-1$

        // AM domain
        ARCHITECTS("architects"), //$NON-NLS-1$
        ARCHITECTED_BY("architected-by"), //$NON-NLS-1$
        ELABORATES("elaborates"), //$NON-NLS-1$
        ELABORATED_BY("elaborated-by"), //$NON-NLS-1$
        VALIDATES_AM("validates-am"), //$NON-NLS-1$
        VALIDATED_BY_AM("validated-by-am"); //$NON-NLS-1$

        private String fId;

        private LinkType(final String id) {
            fId = id;
        }

        String getId() {
            return fId;
        }
    };

    /**
     * Any field may be null; the comparisons call equals on constants, so a null value simply
     * fails every match.
     */
    private final String fTargetId;
    private final String fSourceDomain;
    private final String fLinkType;

    /**
     * Argument order is source domain, link type, target id, which differs from the field
     * declaration order.
     */
    public AssociationProvider(final String sourceDomain, final String linkType, final String targetId) {
        fSourceDomain = sourceDomain;
        fLinkType = linkType;
        fTargetId = targetId;
    }

    /**
     * Checks if an association is provided with the given information. If not the case, the association is not added.
     */
    public boolean isProvidingAssociation() {
        // The cm domain accepts six types: tested-by, tracks, implements, tracks-rm, related-to
        // and architected-by; for example "tests" returns false.
        if ("http://open-services.net/ns/cm#".equals(fSourceDomain)) { //$NON-NLS-1$
            if (!LinkType.TESTED_BY.getId().equals(fLinkType) &&
                !LinkType.TRACKS.getId().equals(fLinkType) &&
                !LinkType.IMPLEMENTS.getId().equals(fLinkType) &&
                !LinkType.TRACKS_RM.getId().equals(fLinkType) &&
                !LinkType.RELATED_TO.getId().equals(fLinkType) &&
                !LinkType.ARCHITECTED_BY.getId().equals(fLinkType)
            ) {
                return false;
            }
            return true;
        }
        if ("http://open-services.net/ns/qm#".equals(fSourceDomain)) { //$NON-NLS-1$
            // The qm domain accepts only validates-am.
            return LinkType.VALIDATES_AM.getId().equals(fLinkType);
        }
        if ("http://open-services.net/ns/rm#".equals(fSourceDomain)) { //$NON-NLS-1$
            // The rm domain accepts validated-by and elaborated-by.
            if (!LinkType.VALIDATED_BY.getId().equals(fLinkType) &&
                !LinkType.ELABORATED_BY.getId().equals(fLinkType)) {
                    return false;
            }
            return true;
        }
        if ("http://open-services.net/ns/am#".equals(fSourceDomain)) { //$NON-NLS-1$
            // for architecture management so far no relevant associations
        }
        // Reached for the am domain, whose branch is empty, for any other namespace and for a null
        // domain.
        return false;
    }

    /**
     * Picks a message key by domain and then link type and localizes it for the request; the two
     * rm types share one key, so they get the same label.
     */
    public String getServiceLabel(final HttpServletRequest request) {
        // CM domain
        if ("http://open-services.net/ns/cm#".equals(fSourceDomain)) { //$NON-NLS-1$
            if (LinkType.TESTED_BY.getId().equals(fLinkType)) {
                return Messages.getClientString("AssociationProvider.CM_DEFECTS", request); //$NON-NLS-1$
            } else if (LinkType.TRACKS.getId().equals(fLinkType)) {
                return Messages.getClientString("AssociationProvider.CM_QTASKS", request); //$NON-NLS-1$
            } else if (LinkType.IMPLEMENTS.getId().equals(fLinkType)) {
                return Messages.getClientString("AssociationProvider.CM_IMPLEMENTATION", request); //$NON-NLS-1$
            } else if (LinkType.TRACKS_RM.getId().equals(fLinkType)) {
                return Messages.getClientString("AssociationProvider.CM_REQUIREMENTS", request); //$NON-NLS-1$
            } else if (LinkType.RELATED_TO.getId().equals(fLinkType)) {
                return Messages.getClientString("AssociationProvider.CM_CM", request); //$NON-NLS-1$
            } else if (LinkType.ARCHITECTED_BY.getId().equals(fLinkType)) {
                return Messages.getClientString("AssociationProvider.CM_AM", request); //$NON-NLS-1$
            }
        } else if ("http://open-services.net/ns/qm#".equals(fSourceDomain)) { //$NON-NLS-1$
            if (LinkType.VALIDATES_AM.getId().equals(fLinkType)) {
                return Messages.getClientString("AssociationProvider.QM_AM", request); //$NON-NLS-1$
            }
        } else if ("http://open-services.net/ns/rm#".equals(fSourceDomain)) { //$NON-NLS-1$
            if (LinkType.VALIDATED_BY.getId().equals(fLinkType)) {
                return Messages.getClientString("AssociationProvider.RM", request); //$NON-NLS-1$
            } else if (LinkType.ELABORATED_BY.getId().equals(fLinkType)) {
                return Messages.getClientString("AssociationProvider.RM", request); //$NON-NLS-1$
            }
        } else if ("http://open-services.net/ns/am#".equals(fSourceDomain)) { //$NON-NLS-1$
            // for architecture management there aren't any services to link at the moment
        }
        // Fallback for pairs without a key: the generic message has the raw link type bound into
        // it, so "tests" under cm gives the unknown message filled with "tests".
        return NLS.bind(Messages.getClientString("AssociationProvider.UNKNOWN", request), fLinkType); //$NON-NLS-1$
    }

    public String getLinkType() {
        return fLinkType;
    }

    public String getTargetId() {
        return fTargetId;
    }
}
