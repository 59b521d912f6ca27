/*
 * Checks the dynamic query model of the contributor item type, then runs queries through it
 * against the repository. testContributorQuery first asserts which fields and references the model
 * exposes. It then follows the modified-by reference to a second model and repeats the same field
 * checks there. Finally it hands the original model to the item query and data query helpers. The
 * three assert helpers share one pattern: look a field up by property name and require a
 * particular typed field interface.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IDynamicQueryModel;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.tests.common.IParty;
import com.ibm.team.repository.tests.common.ITeam;

import java.util.List;

/**
 * Exercise various cases of querying from a client API.
 */
public class DynamicQueryTest extends AbstractQueryTest {

    public DynamicQueryTest(String name) {
        super(name);
    }

    public void testContributorQuery() throws Exception {
        IDynamicQueryModel model = IContributor.ITEM_TYPE.getQueryModel();

        verifyContributorQueryFields(model);

        // The contributor model must list modified-by among its references but not the members
        // property declared on ITeam.
        List references = model.getAllReferences();
        assertTrue(references.contains(IItem.MODIFIED_BY_PROPERTY));
        assertFalse(references.contains(ITeam.MEMBERS_PROPERTY));

        IDynamicQueryModel refModel = model
                .getReference(IItem.MODIFIED_BY_PROPERTY);
        // This is an identity comparison: following modified-by must give a model for the very
        // same contributor type object, so the field checks that follow apply to it unchanged.
        assertTrue(refModel.getItemType() == IContributor.ITEM_TYPE);

        verifyContributorQueryFields(refModel);

        // actually do some queries
        queryContributorItems(model);
        queryContributorData(model);
    }


    /**
     * Selects the name column and filters on userId with one string parameter; the Object array
     * given to queryData supplies that parameter, so newStringArg calls and array entries must
     * match in number.
     */
    private void queryContributorData(IDynamicQueryModel model)
            throws TeamRepositoryException {
        // query using the dynamic data query api.
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY
                .newInstance(model);
        
        IStringField name = (IStringField) model.getField("name");
        query.select(name);
        
        IStringField userId = (IStringField) model.getField("userId");        
        query.filter(userId._like(query.newStringArg()));

        IDataQueryPage page = getQueryService().queryData(query,
                new Object[] { "" }, 100);
        // Reads the first row's only selected column, name, just when the page has rows, so an
        // empty result still passes.
        if (page.getSize() > 0) {
            page.getRow(0).getString(0);
        }
    }

    /**
     * Filters the same way as the data query but over whole items: the model is cast to
     * IItemQueryModel for the item query factory, and results come back as handles instead of
     * rows.
     */
    private void queryContributorItems(IDynamicQueryModel model)
            throws TeamRepositoryException {
        // query using the dynamic item query api.
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY
                .newInstance((IItemQueryModel) model);
        IStringField name = (IStringField) model.getField("name");
        query.filter(name._like(query.newStringArg()));

        IItemQueryPage page = getQueryService().queryItems(query,
                new Object[] { "" }, 100);
        if (page.getSize() > 0) {
            IItemHandle handle = (IItemHandle) page.getItemHandles().get(0);
            // A handle built from the contributor type's model should report that item type.
            assertEquals(handle.getItemType(), IContributor.ITEM_TYPE);
        }
    }

    private void verifyContributorQueryFields(IDynamicQueryModel model) {
        List fields = model.getAllFields();
        assertTrue(fields.contains(IItem.ITEM_ID_PROPERTY));
        assertTrue(fields.contains(IItem.STATE_ID_PROPERTY));
        assertTrue(fields.contains(IItem.MODIFIED_PROPERTY));
        assertTrue(fields.contains(IParty.NAME_PROPERTY));
        assertTrue(fields.contains(IContributor.EMAIL_ADDRESS_PROPERTY));
        assertTrue(fields.contains(IContributor.USERID_PROPERTY));

        // The type checks cover ids, modified time, name and email address, each resolved through
        // model.getField.
        assertUUIDField(model, IItem.ITEM_ID_PROPERTY);
        assertUUIDField(model, IItem.STATE_ID_PROPERTY);
        assertDateTimeField(model, IItem.MODIFIED_PROPERTY);

        assertStringField(model, IParty.NAME_PROPERTY);
        assertStringField(model, IContributor.EMAIL_ADDRESS_PROPERTY);
    }

    private void assertStringField(IDynamicQueryModel model, String name) {
        IField field = model.getField(name);
        assertTrue(field instanceof IStringField);
    }

    private void assertDateTimeField(IDynamicQueryModel model, String name) {
        IField field = model.getField(name);
        assertTrue(field instanceof IDateTimeField);
    }

    private void assertUUIDField(IDynamicQueryModel model, String name) {
        IField field = model.getField(name);
        assertTrue(field instanceof IUUIDField);
    }
}
