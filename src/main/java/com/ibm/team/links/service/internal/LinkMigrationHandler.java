/*
 * Migrates persisted AuditableLink items when exported repository data is imported.
 * initializeMapping reads the exported data's version, accepts 0.1, 1, 2, 3 and 4, and sets
 * migratingFromV1 for 0.1 and 1. Any other version is rejected with an IllegalStateException.
 * preSave relies on that flag having been set first. For links from the early versions, it takes
 * the two leftover "internalReferences" helpers from the unknown properties, orders them as source
 * then target, and installs new copies as the link's source and target refs.
 */
package com.ibm.team.links.service.internal;

import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.links.internal.links.LinksFactory;
import com.ibm.team.links.internal.links.Reference;
import com.ibm.team.links.internal.links.ReferenceSide;
import com.ibm.team.links.internal.links.ReferenceType;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;

import java.util.List;

/**
 * This class handles the migration of persisted <code>AuditableLink</code>s from previous model
 * version.
 */
public class LinkMigrationHandler extends AbstractMigrationHandler
{

    /**
     * Written only by initializeMapping and read by preSave, so it is meaningful only after
     * initializeMapping has run.
     */
    boolean migratingFromV1 = false;

    /** Links exported with this version keep their source/target in internal references. */
    private static final String VERSION_1 = "1"; //$NON-NLS-1$

    /** Links exported with this version keep their source/target in internal references. */
    private static final String VERSION_0_1 = "0.1"; //$NON-NLS-1$

    /**
     * Versions 2 through 4 need no rewrite. They are listed only so that initializeMapping accepts
     * them.
     */
    private static final String VERSION_2 = "2"; //$NON-NLS-1$

    private static final String VERSION_3 = "3"; //$NON-NLS-1$

    private static final String VERSION_4 = "4"; //$NON-NLS-1$

	/**
     * {@inheritDoc}
     */
    @Override
    protected void initializeMapping()
    {
    	String exportedVersion = getVersionOfExportedData();
    	if (VERSION_0_1.equals(exportedVersion)) {
    		migratingFromV1 = true;
    		return;
    	}
    	if (VERSION_1.equals(exportedVersion)) {
    		migratingFromV1 = true;
    		return;
    	}
    	if (VERSION_2.equals(exportedVersion)) {
    		return;
    	}
    	if (VERSION_3.equals(exportedVersion)) {
    		return;
    	}
    	if (VERSION_4.equals(exportedVersion)) {
    		return;
    	}
        // Reached for any version not listed above. For example, "5" gives: Unsupported Links
        // model version: "5".
        String pattern = "Unsupported Links model version: \"{0}\""; //$NON-NLS-1$
        String message = NLS.bind(pattern, new Object[] { exportedVersion });
    	throw new IllegalStateException(message);
    }


    @Override
    public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException {
        // Every branch returns the same item. Only the early-version AuditableLink branch changes
        // it, in place.
        if(migratingFromV1) {
            if (item instanceof AuditableLink) {
                AuditableLink aLink = (AuditableLink)item;
                migrateInternalReferences(aLink, unknownProperties);
                return item;
            }
        } else {
            return item;
        }
        return item;
    }

    private void migrateInternalReferences(final AuditableLink aLink,
            final IUnknownProperties unknownProperties) {
        final String internalReferences = "internalReferences"; //$NON-NLS-1$
		// A null result means the property is missing altogether, which fails at once rather than
		// leaving the link without ends.
		final List<IHelper> refs = unknownProperties.getReferencedHelpers(internalReferences);
        if (refs == null) {
        	final String pattern = "Expected to find {0} to migrate."; //$NON-NLS-1$
			final String message = NLS.bind(pattern, new Object[] { internalReferences });
            throw new IllegalStateException(message);
        }
		final int expectedSize = 2;
		final int actualSize = refs.size();
        // Exactly one reference per link end is required. For example, three references fail with
        // "Expected to find 2 internalReferences to migrate, not 3."
        if (actualSize != expectedSize) {
            final String pattern = "Expected to find {0} {1} to migrate, not {2}."; //$NON-NLS-1$
			final String message = NLS.bind(pattern, new Object[] { expectedSize, internalReferences, actualSize });
            throw new IllegalStateException(message);
        }
        Reference sourceRef = (Reference)refs.get(0);
        Reference targetRef = (Reference)refs.get(1);
        // Only the first element's side is tested. If it is the target side, the two are swapped
        // so that sourceRef holds the source side.
        if (sourceRef.getReferenceSide().equals(ReferenceSide.TRG_LITERAL)) {
            //order is flipped
            Reference swap = sourceRef;
            sourceRef = targetRef;
            targetRef = swap;
        }
        // This check still rejects two source-side or two target-side references, which the swap
        // above does not catch.
        if (sourceRef.getReferenceSide().equals(ReferenceSide.SRC_LITERAL)
            && targetRef.getReferenceSide().equals(ReferenceSide.TRG_LITERAL)) {
            // New Reference objects are installed on the link instead of the helper instances read
            // from the unknown properties.
            final Reference newSourceRef = copyReference(sourceRef);
            final Reference newTargetRef = copyReference(targetRef);
            aLink.setSourceRef(newSourceRef);
            aLink.setTargetRef(newTargetRef);
        } else {
            StringBuffer buffer = new StringBuffer(150);
            buffer.append("Expected to find a source and target reference to migrate."); //$NON-NLS-1$
            buffer.append('\n');
            buffer.append('\t');
            // The message reports the references in their stored order, not in the swapped order.
            String message = NLS.bind("First internalReference: {0}", new Object[] { refs.get(0) }); //$NON-NLS-1$
            buffer.append(message);
            buffer.append('\n');
            buffer.append('\t');
            message = NLS.bind("Second internalReference: {0}", new Object[] { refs.get(1) }); //$NON-NLS-1$
            buffer.append(message);
            message = buffer.toString();
            throw new IllegalStateException(message);
        }
    }

    /**
     * The copy takes the internal id, comment and side directly. Its reference type is then set
     * from isItemReference, and only the matching payload is copied: the referenced item for item
     * references, or the URI otherwise.
     */
    private static Reference copyReference(final Reference orig) {
        final Reference copy = LinksFactory.eINSTANCE.createReference();
        copy.setInternalId(orig.getInternalId());
        copy.setComment(orig.getComment());
        copy.setReferenceSide(orig.getReferenceSide());
        if (orig.isItemReference()) {
            copy.setReferenceType(ReferenceType.ITEM_REFERENCE_LITERAL);
            copy.setReferencedItem(orig.getReferencedItem());
        } else {
            // A URI reference
            copy.setReferenceType(ReferenceType.URI_REFERENCE_LITERAL);
            copy.setUri(orig.getUri());
        }
        return copy;
    }

}
