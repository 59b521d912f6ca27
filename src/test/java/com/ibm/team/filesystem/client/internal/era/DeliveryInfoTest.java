package com.ibm.team.filesystem.client.internal.era;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.internal.ClientChangeSetEntry;
import com.ibm.team.scm.common.IChangeHistoryEntry;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.ScmPackage;

public class DeliveryInfoTest {

    private static ChangeHistoryEntry entry(IChangeSetHandle changeSet, IContributorHandle createdBy, Timestamp when) {
        ChangeHistoryEntry entry = (ChangeHistoryEntry) ScmFactory.eINSTANCE.create(ScmPackage.Literals.CHANGE_HISTORY_ENTRY);
        entry.eSet(ScmPackage.Literals.CHANGE_HISTORY_ENTRY.getEStructuralFeature("changeSet"), changeSet); //$NON-NLS-1$
        entry.eSet(ScmPackage.Literals.CHANGE_HISTORY_ENTRY.getEStructuralFeature("createdBy"), createdBy); //$NON-NLS-1$
        entry.eSet(ScmPackage.Literals.CHANGE_HISTORY_ENTRY.getEStructuralFeature("creationDate"), when); //$NON-NLS-1$
        return entry;
    }

    /** A history the client read from the server becomes the deliveries of its change sets. */
    @Test
    public void deliveriesOfAHistoryReadFromTheServer() {
        IChangeSetHandle changeSet = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(UUID.generate(), null);
        IContributorHandle author = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), null);
        Timestamp when = new Timestamp(1234567L);
        IChangeHistoryEntry notAChange = new IChangeHistoryEntry() {
        };
        List<IChangeHistoryEntry> history = Arrays.asList(new ClientChangeSetEntry(entry(changeSet, author, when)), notAChange);

        List<DeliveryInfo> deliveries = DeliveryInfo.createFromChangeHistory(history);

        assertEquals(1, deliveries.size());
        DeliveryInfo delivery = deliveries.get(0);
        assertTrue(delivery.getChangeSet().getItemUUID().equals(changeSet.getItemId()));
        assertTrue(delivery.getDeliveredBy().getItemUUID().equals(author.getItemId()));
        assertEquals(when, delivery.getDeliveryDate());
    }

    /** An entry whose creator is not known is delivered by the null contributor. */
    @Test
    public void unknownCreatorIsTheNullContributor() {
        IChangeSetHandle changeSet = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(UUID.generate(), null);
        DeliveryInfo delivery = new DeliveryInfo(new ClientChangeSetEntry(entry(changeSet, null, new Timestamp(5L))));
        assertTrue(delivery.getDeliveredBy().isNull());
    }
}
