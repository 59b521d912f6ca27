/*
 * Query model for ReportDescriptor items, extending the sharable descriptor model with a string id
 * field, a reference to a parent project area, a reference to data sets and eight references to
 * typed extension entries (big decimal, boolean, int, large string, long, medium string, string
 * and timestamp). The id field is built in initProperties, while every reference model is built
 * lazily by its accessor under a lock on this. initProperties lists the ten reference names and
 * getReference maps each of those names back to its accessor, so the two must stay in step.
 */
package com.ibm.team.reports.common.internal.query.impl;

public class ReportDescriptorQueryModelImpl extends com.ibm.team.reports.common.internal.query.impl.SharableDescriptorQueryModelImpl implements com.ibm.team.reports.common.internal.query.BaseReportDescriptorQueryModel.ManyReportDescriptorQueryModel, com.ibm.team.reports.common.internal.query.BaseReportDescriptorQueryModel.ReportDescriptorQueryModel, com.ibm.team.reports.common.query.IBaseReportDescriptorQueryModel.IManyReportDescriptorQueryModel, com.ibm.team.reports.common.query.IBaseReportDescriptorQueryModel.IReportDescriptorQueryModel {

    public ReportDescriptorQueryModelImpl(com.ibm.team.repository.common.internal.querypath.IQueryPath anExtent, java.lang.String aField) {
        super(anExtent, aField);
        _implementation.setItemType("ReportDescriptor", "com.ibm.team.reports");
    }

    /**
     * Null until initProperties assigns it; id() hands this field back unchanged.
     */
    private com.ibm.team.repository.common.internal.querypath.StringField id;

    public com.ibm.team.repository.common.internal.querypath.StringField id() {
        return id;
    }

    /**
     * Holds the project area model once parentProjectArea() has built it; null before the first
     * call.
     */
    private com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl parentProjectArea;

    /**
     * Created once, on first call, under the lock on this so concurrent callers get the same
     * instance; unlike dataSets and the extension references, setSingleValueRef is not called for
     * this model.
     */
    public com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl parentProjectArea() {
        synchronized (this) {
            if (parentProjectArea == null) {
                parentProjectArea = new com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl(_implementation, "parentProjectArea");
            }
            return parentProjectArea;
        }
    }

    private com.ibm.team.reports.common.internal.query.impl.DataSetQueryModelImpl dataSets;

    /**
     * Built like parentProjectArea, but setSingleValueRef(false) is applied inside the same locked
     * block before the method returns, so no caller of dataSets() gets the model before it has
     * been flagged as not single-valued.
     */
    public com.ibm.team.reports.common.internal.query.impl.DataSetQueryModelImpl dataSets() {
        synchronized (this) {
            if (dataSets == null) {
                dataSets = new com.ibm.team.reports.common.internal.query.impl.DataSetQueryModelImpl(_implementation, "dataSets");
                getImplementation(dataSets).setSingleValueRef(false);
            }
            return dataSets;
        }
    }

    /**
     * Each of the eight extension accessors from here on follows the dataSets pattern: one lazily
     * created model per extension type, flagged with setSingleValueRef(false), and named by the
     * same string that initProperties lists and getReference matches.
     */
    private com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;

    public com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions() {
        synchronized (this) {
            if (bigDecimalExtensions == null) {
                bigDecimalExtensions = new com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl(_implementation, "bigDecimalExtensions");
                getImplementation(bigDecimalExtensions).setSingleValueRef(false);
            }
            return bigDecimalExtensions;
        }
    }

    private com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl booleanExtensions;

    public com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl booleanExtensions() {
        synchronized (this) {
            if (booleanExtensions == null) {
                booleanExtensions = new com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl(_implementation, "booleanExtensions");
                getImplementation(booleanExtensions).setSingleValueRef(false);
            }
            return booleanExtensions;
        }
    }

    private com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl intExtensions;

    public com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl intExtensions() {
        synchronized (this) {
            if (intExtensions == null) {
                intExtensions = new com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl(_implementation, "intExtensions");
                getImplementation(intExtensions).setSingleValueRef(false);
            }
            return intExtensions;
        }
    }

    private com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl largeStringExtensions;

    public com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl largeStringExtensions() {
        synchronized (this) {
            if (largeStringExtensions == null) {
                largeStringExtensions = new com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl(_implementation, "largeStringExtensions");
                getImplementation(largeStringExtensions).setSingleValueRef(false);
            }
            return largeStringExtensions;
        }
    }

    private com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl longExtensions;

    public com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl longExtensions() {
        synchronized (this) {
            if (longExtensions == null) {
                longExtensions = new com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl(_implementation, "longExtensions");
                getImplementation(longExtensions).setSingleValueRef(false);
            }
            return longExtensions;
        }
    }

    private com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;

    public com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl mediumStringExtensions() {
        synchronized (this) {
            if (mediumStringExtensions == null) {
                mediumStringExtensions = new com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl(_implementation, "mediumStringExtensions");
                getImplementation(mediumStringExtensions).setSingleValueRef(false);
            }
            return mediumStringExtensions;
        }
    }

    private com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl stringExtensions;

    public com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl stringExtensions() {
        synchronized (this) {
            if (stringExtensions == null) {
                stringExtensions = new com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl(_implementation, "stringExtensions");
                getImplementation(stringExtensions).setSingleValueRef(false);
            }
            return stringExtensions;
        }
    }

    /**
     * Last of the extension references; getReference tests its name tenth, after nine failed
     * comparisons.
     */
    private com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl timestampExtensions;

    public com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl timestampExtensions() {
        synchronized (this) {
            if (timestampExtensions == null) {
                timestampExtensions = new com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl(_implementation, "timestampExtensions");
                getImplementation(timestampExtensions).setSingleValueRef(false);
            }
            return timestampExtensions;
        }
    }

    /**
     * Runs super.initProperties first so the inherited sharable descriptor properties are
     * registered before these; id is the only plain field added here and goes into both
     * allFieldNames and allFields, while the ten references go only into allReferenceNames and
     * their models are not built here.
     */
    protected void initProperties(java.util.List allFieldNames, java.util.List allReferenceNames, java.util.Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        id = new com.ibm.team.repository.common.internal.querypath.StringField(_implementation, "id");
        allFieldNames.add("id");
        allFields.put("id", id);
        // Every name added below has a matching branch in getReference; a name listed here without
        // one would fall through to super.getReference instead of reaching this class's model.
        allReferenceNames.add("parentProjectArea");
        allReferenceNames.add("dataSets");
        allReferenceNames.add("bigDecimalExtensions");
        allReferenceNames.add("booleanExtensions");
        allReferenceNames.add("intExtensions");
        allReferenceNames.add("largeStringExtensions");
        allReferenceNames.add("longExtensions");
        allReferenceNames.add("mediumStringExtensions");
        allReferenceNames.add("stringExtensions");
        allReferenceNames.add("timestampExtensions");
    }

    /**
     * Resolves a reference name by comparing it with each of this class's ten names in order and
     * calling the matching accessor, so the model is created on demand and is the same instance
     * the accessor returns afterwards. Any other name, including null, goes to super.getReference;
     * for example, "owner" fails all ten comparisons here and is answered by the sharable
     * descriptor model's owner().
     */
    protected com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel getReference(java.lang.String name) {
        if ("parentProjectArea".equals(name)) {
            return parentProjectArea();
        }
        if ("dataSets".equals(name)) {
            return dataSets();
        }
        if ("bigDecimalExtensions".equals(name)) {
            return bigDecimalExtensions();
        }
        if ("booleanExtensions".equals(name)) {
            return booleanExtensions();
        }
        if ("intExtensions".equals(name)) {
            return intExtensions();
        }
        if ("largeStringExtensions".equals(name)) {
            return largeStringExtensions();
        }
        if ("longExtensions".equals(name)) {
            return longExtensions();
        }
        if ("mediumStringExtensions".equals(name)) {
            return mediumStringExtensions();
        }
        if ("stringExtensions".equals(name)) {
            return stringExtensions();
        }
        if ("timestampExtensions".equals(name)) {
            return timestampExtensions();
        }
        return super.getReference(name);
    }
}
