/*
 * Describes one association a project area offers: its source domain, link type string and target
 * project id, as built by ArtifactContainer. isProvidingAssociation accepts only certain pairs of
 * domain namespace and link type, and getServiceLabel maps the same pairs to localized labels
 * through Messages, so the two tables must be kept in step when a link type is added. Anything
 * outside them is rejected and labeled with the unknown message bound to the raw link type.
 */
package com.ibm.team.lpa.templates.internal;

import com.ibm.team.lpa.common.util.NLS;

import org.apache.http.HttpRequest;

public class AssociationProvider {

	/**
	 * Each constant carries the exact link-type string used in template XML; checks call getId and
	 * compare with case-sensitive equals.
	 */
	private enum LinkType {
		IMPLEMENTS("implements"), //$NON-NLS-1$
		IMPLEMENTED_BY("implemented-by"), //$NON-NLS-1$
		TESTS("tests"), //$NON-NLS-1$
		TESTED_BY("tested-by"), //$NON-NLS-1$
		RELATED_TO("related-to"), //$NON-NLS-1$
		TRACKS("tracks"), //$NON-NLS-1$
		TRACKED_BY("tracked-by"), //$NON-NLS-1$
		TRACKS_CHANGES("tracks-changes"), //$NON-NLS-1$
		CHANGES_TRACKED_BY("changes-tracked-by"), //$NON-NLS-1$
		
		VALIDATES("validates"), //$NON-NLS-1$
		VALIDATED_BY("validated-by"), //$NON-NLS-1$
		TRACKS_RM("tracks-rm"), //$NON-NLS-1$
		TRACKED_BY_CM("tracked-by-cm"), //$NON-NLS-1$
		
		ARCHITECTS("architects"), //$NON-NLS-1$
		ARCHITECTED_BY("architected-by"), //$NON-NLS-1$
		
		ELABORATES("elaborates"), //$NON-NLS-1$
		ELABORATED_BY("elaborated-by"), //$NON-NLS-1$
		
		VALIDATES_AM("validates-am"), //$NON-NLS-1$
		VALIDATED_BY_AM("validated-by-am"); //$NON-NLS-1$
		
		private String fId;
		
		LinkType(String id) {
			fId = id;
		}
		
		String getId() {
			return fId;
		}
		
		
	}
	
	/**
	 * Any of these may be null; each check calls equals on a constant or a getId result, so a null
	 * field just fails the match.
	 */
	private final String fTargetId, fSourceDomain, fLinkType;
	
	public AssociationProvider(String sourceDomain, String linkType, String targetId) {
		fSourceDomain = sourceDomain;
		fLinkType = linkType;
		fTargetId = targetId;
	}
	
	/**
	 * The cm namespace accepts six link types, the qm namespace only validates-am, the rm
	 * namespace validated-by or elaborated-by, and the am namespace or any other string none. For
	 * example the cm namespace with "tracks" gives true, while the qm namespace with "tests" gives
	 * false.
	 */
	public boolean isProvidingAssociation() {
		if ("http://open-services.net/ns/cm#".equals(fSourceDomain)) { //$NON-NLS-1$
			if (LinkType.TESTED_BY.getId().equals(fLinkType)
					|| LinkType.TRACKS.getId().equals(fLinkType)
					|| LinkType.IMPLEMENTS.getId().equals(fLinkType)
					|| LinkType.TRACKS_RM.getId().equals(fLinkType)
					|| LinkType.RELATED_TO.getId().equals(fLinkType)
					|| LinkType.ARCHITECTED_BY.getId().equals(fLinkType)) {
				return true;
			} else {
				return false;
			}
		} else if ("http://open-services.net/ns/qm#".equals(fSourceDomain)) { //$NON-NLS-1$
			return LinkType.VALIDATES_AM.getId().equals(fLinkType);
		} else if ("http://open-services.net/ns/rm#".equals(fSourceDomain)) { //$NON-NLS-1$
			if (LinkType.VALIDATED_BY.getId().equals(fLinkType)
					|| LinkType.ELABORATED_BY.getId().equals(fLinkType)) {
				return true;
			} else {
				return false;
			}
		} else if ("http://open-services.net/ns/am#".equals(fSourceDomain)) { //$NON-NLS-1$
		}
		
		return false;
	}
	
	/**
	 * Follows the same branches as isProvidingAssociation; both rm link types share one message
	 * key. A pair with no label, such as anything in the am namespace or an unknown type, returns
	 * the unknown message with fLinkType bound into it.
	 */
	public String getServiceLabel(HttpRequest request) {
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
			
		}
		return NLS.bind(Messages.getClientString("AssociationProvider.UNKNOWN", request), fLinkType ); //$NON-NLS-1$
	}
	
	public String getLinkType() {
		return fLinkType;
	}
	
	public String getTargetId() {
		return fTargetId;
	}
}
