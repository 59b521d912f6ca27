/*
 * Implements the team-area query model. It inherits every field and reference of
 * ProcessAreaQueryModelImpl and only calls setItemType again with its own type name after the
 * superclass constructor.
 */
package com.ibm.team.process.internal.common.query.impl;

import java.util.List;
import java.util.Map;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;

public class TeamAreaQueryModelImpl extends ProcessAreaQueryModelImpl implements BaseTeamAreaQueryModel.ManyTeamAreaQueryModel, BaseTeamAreaQueryModel.TeamAreaQueryModel {

    public TeamAreaQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("TeamArea", "com.ibm.team.process"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Adds nothing after the superclass call.
     */
    protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
    }
}
