package com.ibm.team.repository.common.internal.validation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.Test;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.validation.IItemValidator;
import com.ibm.team.repository.common.validation.IPropertyConstraintErrorStatus;
import com.ibm.team.repository.common.validation.IStringSizeConstraintErrorStatus;
import com.ibm.team.repository.internal.tests.Log;
import com.ibm.team.repository.internal.tests.NewLogEntryForTestingMigration;
import com.ibm.team.repository.internal.tests.TestsFactory;
import com.ibm.team.repository.tests.common.ILogVerticalFactory;

public class GenericItemValidatorTest {

    private static String repeat(String s, int times) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < times; i++) {
            builder.append(s);
        }
        return builder.toString();
    }

    private static IContributorHandle contributor() {
        return (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), null);
    }

    private static Log log(String name, String text, IContributorHandle who, Timestamp when) {
        Log log = (Log) ILogVerticalFactory.LOG_ITEM_TYPE.createItem();
        log.setName(name);
        log.setContextId(IContext.PUBLIC);
        NewLogEntryForTestingMigration entry = TestsFactory.eINSTANCE.createNewLogEntryForTestingMigration();
        entry.setText(text);
        entry.setOwner(who);
        entry.setTime(when);
        log.getLogEntriesForTestingMigration().add(entry);
        return log;
    }

    private static IStatus[] errors(IStatus status) {
        assertEquals(IStatus.ERROR, status.getSeverity());
        return status.getChildren();
    }

    @Test
    public void validItemIsOk() {
        Log log = log("name", "text", contributor(), new Timestamp(0));
        assertSame(Status.OK_STATUS, IItemValidator.INSTANCE.validateConstraints(log));
    }

    @Test
    public void stringsLongerThanTheirSizeClassAreReported() {
        Log log = log(repeat("x", 251), repeat("x", 32769), contributor(), new Timestamp(0));
        IStatus[] children = errors(IItemValidator.INSTANCE.validateConstraints(log));
        assertEquals(2, children.length);
        IStringSizeConstraintErrorStatus name = (IStringSizeConstraintErrorStatus) children[0];
        assertEquals(GenericItemValidator.STRING_SIZE_CONSTRAINT, name.getCode());
        assertEquals(250L, name.getMaxSize());
        assertEquals(251L, name.getCurrentSizeInBytes());
        assertArrayEquals(new String[] { "name" }, name.getPropertyPath());
        assertSame(ILogVerticalFactory.LOG_ITEM_TYPE, name.getRootType());
        IStringSizeConstraintErrorStatus text = (IStringSizeConstraintErrorStatus) children[1];
        assertEquals(32768L, text.getMaxSize());
        assertArrayEquals(new String[] { "logEntriesForTestingMigration", "text" }, text.getPropertyPath());
    }

    @Test
    public void stringsAtTheirLimitAreOk() {
        Log log = log(repeat("x", 250), repeat("x", 32768), contributor(), new Timestamp(0));
        assertTrue(IItemValidator.INSTANCE.validateConstraints(log).isOK());
    }

    @Test
    public void sizeIsCountedInUtf8Bytes() {
        // 126 characters of two bytes each
        IStatus status = IItemValidator.INSTANCE.validateAttribute(ILogVerticalFactory.LOG_ITEM_TYPE, "name", repeat("\u00e9", 126));
        assertTrue(status instanceof IStringSizeConstraintErrorStatus);
        assertEquals(252L, ((IStringSizeConstraintErrorStatus) status).getCurrentSizeInBytes());
    }

    @Test
    public void unsetAndEmptyRequiredPropertiesOfHelpers() {
        Log log = (Log) ILogVerticalFactory.LOG_ITEM_TYPE.createItem();
        log.setName("name");
        log.setContextId(IContext.PUBLIC);
        log.getLogEntriesForTestingMigration().add(TestsFactory.eINSTANCE.createNewLogEntryForTestingMigration());
        IStatus[] children = errors(IItemValidator.INSTANCE.validateConstraints(log));
        assertEquals(3, children.length);
        assertEquals(GenericItemValidator.REQUIRED_PROPERTY_CONSTRAINT, children[0].getCode());
        assertEquals(GenericItemValidator.REQUIRED_PROPERTY_CONSTRAINT, children[1].getCode());
        assertEquals(GenericItemValidator.EMPTY_STRING_CONSTRAINT, children[2].getCode());
        assertArrayEquals(new String[] { "logEntriesForTestingMigration", "text" }, ((IPropertyConstraintErrorStatus) children[2]).getPropertyPath());
    }

    @Test
    public void itemWithoutContextIsReported() {
        Log log = log("name", "text", contributor(), new Timestamp(0));
        log.setContextId(null);
        IStatus[] children = errors(IItemValidator.INSTANCE.validateConstraints(log));
        assertEquals(1, children.length);
        assertEquals(GenericItemValidator.REQUIRED_PROPERTY_CONSTRAINT, children[0].getCode());
        assertArrayEquals(new String[] { "contextId" }, ((IPropertyConstraintErrorStatus) children[0]).getPropertyPath());
    }

    @Test
    public void sameHelperIdTwiceIsReported() {
        Log log = log("name", "text", contributor(), new Timestamp(0));
        NewLogEntryForTestingMigration second = TestsFactory.eINSTANCE.createNewLogEntryForTestingMigration();
        second.setText("more");
        second.setOwner(contributor());
        second.setTime(new Timestamp(0));
        log.getLogEntriesForTestingMigration().add(second);
        UUID id = UUID.generate();
        ((NewLogEntryForTestingMigration) log.getLogEntriesForTestingMigration().get(0)).setInternalId(id);
        second.setInternalId(id);
        IStatus[] children = errors(IItemValidator.INSTANCE.validateConstraints(log));
        assertEquals(1, children.length);
        assertEquals(GenericItemValidator.DUPLICATE_HELPER_ID_CONSTRAINT, children[0].getCode());
    }

    @Test
    public void sameItemTwiceInAHandleListIsReported() {
        IContributorHandle contributor = contributor();
        IContributorHandle same = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(contributor.getItemId(), null);
        IChangeEvent event = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
        event.setContextId(IContext.PUBLIC);
        event.setContributors(Arrays.asList(contributor, same));
        IStatus[] children = errors(IItemValidator.INSTANCE.validateConstraints(event));
        assertEquals(1, children.length);
        assertEquals(GenericItemValidator.DUPLICATE_ITEM_HANDLE_CONSTRAINT, children[0].getCode());
    }

    @Test
    public void attributeValues() {
        assertSame(Status.OK_STATUS, IItemValidator.INSTANCE.validateAttribute(ILogVerticalFactory.LOG_ITEM_TYPE, "name", "a"));
        assertEquals(GenericItemValidator.REQUIRED_PROPERTY_CONSTRAINT,
                IItemValidator.INSTANCE.validateAttribute(ILogVerticalFactory.LOG_ITEM_TYPE, "name", null).getCode());
        assertEquals(GenericItemValidator.EMPTY_STRING_CONSTRAINT,
                IItemValidator.INSTANCE.validateAttribute(ILogVerticalFactory.LOG_ITEM_TYPE, "name", "").getCode());
        // an optional string may be empty
        assertTrue(IItemValidator.INSTANCE.validateAttribute(IChangeEvent.ITEM_TYPE, "eventDescription", "").isOK());
    }

    @Test
    public void attributesThatAreNotThereAreRefused() {
        for (String name : new String[] { null, "fooBar", "logEntriesForTestingMigration" }) {
            try {
                IItemValidator.INSTANCE.validateAttribute(ILogVerticalFactory.LOG_ITEM_TYPE, name, "a");
                fail(name);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
