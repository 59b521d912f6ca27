/*
 * Implements the process-definition query model: three string fields (name, processId and
 * owningApplicationKey) and no references. Each field is built in initProperties and added under
 * one name to the ordered name list and the name-to-field map, after the superclass's entries.
 */
package com.ibm.team.process.internal.common.query.impl;

import java.util.List;
import java.util.Map;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.process.internal.common.query.BaseProcessDefinitionQueryModel;

public class ProcessDefinitionQueryModelImpl extends AuditableQueryModelImpl implements BaseProcessDefinitionQueryModel.ManyProcessDefinitionQueryModel, BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel {

    /**
     * All three fields stay null until initProperties runs; the accessors return them unchanged.
     */
    private StringField name;

    private StringField processId;

    private StringField owningApplicationKey;

    public ProcessDefinitionQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("ProcessDefinition", "com.ibm.team.process"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public StringField name() {
        return name;
    }

    public StringField processId() {
        return processId;
    }

    public StringField owningApplicationKey() {
        return owningApplicationKey;
    }

    /**
     * Each name is written three times: in the field constructor, the list and the map. A new
     * field needs all three with the same string.
     */
    protected void initProperties(final List allFieldNames, final List allReferenceNames, final Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        name = new StringField(_implementation, "name"); //$NON-NLS-1$
        allFieldNames.add("name"); //$NON-NLS-1$
        allFields.put("name", name); //$NON-NLS-1$
        processId = new StringField(_implementation, "processId"); //$NON-NLS-1$
        allFieldNames.add("processId"); //$NON-NLS-1$
        allFields.put("processId", processId); //$NON-NLS-1$
        owningApplicationKey = new StringField(_implementation, "owningApplicationKey"); //$NON-NLS-1$
        allFieldNames.add("owningApplicationKey"); //$NON-NLS-1$
        allFields.put("owningApplicationKey", owningApplicationKey); //$NON-NLS-1$
    }
}
