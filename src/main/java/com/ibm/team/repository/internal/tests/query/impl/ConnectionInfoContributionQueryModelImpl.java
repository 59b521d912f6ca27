/*
 * Implements the connection info contribution query model on top of the log-ex contribution
 * implementation, adding one string field, ipAddress, which initProperties creates and registers
 * and the accessor reads back.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.internal.tests.query.BaseConnectionInfoContributionQueryModel;

import java.util.List;
import java.util.Map;

public class ConnectionInfoContributionQueryModelImpl extends LogExContributionQueryModelImpl implements BaseConnectionInfoContributionQueryModel.ManyConnectionInfoContributionQueryModel, BaseConnectionInfoContributionQueryModel.ConnectionInfoContributionQueryModel {
    private StringField ipAddress;
    
    public ConnectionInfoContributionQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("ConnectionInfoContribution", "com.ibm.team.repository.tests");
    }
    
    public StringField ipAddress() {
        return ipAddress;
    }
    
    /**
     * Adds ipAddress after every name the log-ex chain registers, so a rename here must change the
     * list entry, the map key and the StringField name together.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        ipAddress = new StringField(_implementation, "ipAddress");
        allFieldNames.add("ipAddress");
        allFields.put("ipAddress", ipAddress);
    }
}
