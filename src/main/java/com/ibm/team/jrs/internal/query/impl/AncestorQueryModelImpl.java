/*
 * Implements the ancestor helper model with a single string field, href. One class serves as both
 * the single and the many ancestor model. The field is created and registered by initProperties.
 */
package com.ibm.team.jrs.internal.query.impl;

import com.ibm.team.jrs.internal.query.BaseAncestorQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

@SuppressWarnings( { "serial", "all" } )
public class AncestorQueryModelImpl extends HelperQueryModelImpl implements BaseAncestorQueryModel.ManyAncestorQueryModel, BaseAncestorQueryModel.AncestorQueryModel {

    // Holds null until initProperties assigns it, so href() returns null before that call.
    private StringField href;

    public AncestorQueryModelImpl( IQueryPath anExtent, String aField ) {
        super(anExtent, aField);
    }

    public StringField href() {
        return href;
    }

    // The superclass is called first so that inherited fields are registered before href. The same
    // key "href" goes into both allFieldNames and allFields, which keeps enumerating fields and
    // looking them up by name consistent.
    protected void initProperties( List allFieldNames, List allReferenceNames, Map allFields ) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        href = new StringField(_implementation, "href");
        allFieldNames.add("href");
        allFields.put("href", href);
    }

}
