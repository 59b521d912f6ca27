/*
 * Publishes the work item links named in an input file onto a build result through
 * WorkItemPublisher, then logs how many work items were updated and warns when fewer were found
 * than the file referenced. updateBuildResult drives each run: it resolves the file type, calls
 * publish, and stores the returned handles and the expected count in fields. Only after that does
 * it call the two logging methods, which read those fields. The inputFileType attribute accepts
 * only the names of the FileTypes constants.
 */
package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.publishing.WorkItemPublisher;
import com.ibm.team.build.internal.publishing.workitem.WorkItemPublishStatus;
import com.ibm.team.build.publishing.workitem.FileTypes;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.EnumeratedAttribute;
import org.eclipse.osgi.util.NLS;

/**
 * Publish a workitem links file as work item contributions on the build result.
 */
public final class WorkItemPublisherTask extends AbstractFilePublisherTask {

    /**
     * Stays null until updateBuildResult stores the publish result, so the logging methods must
     * not run before that call.
     */
    private IWorkItemHandle[] fWorkItems = null;

    private FileTypeAttribute fInputFileType;
    /**
     * Number of work items the input file referred to; logUnfoundWorkItems compares it against the
     * number of handles actually returned.
     */
    private int fExpectedNumberOfWorkItems;
    /**
     * Attribute name under which collectAntAttributes reports the resolved file type.
     */
    public static final String INPUT_FILE_TYPE = "inputFileType";

    public FileTypeAttribute getInputFileType() {
        return fInputFileType;
    }


    public void setInputFileType(FileTypeAttribute inputFileType) {
        fInputFileType = inputFileType;
    }

    /**
     * @see com.ibm.team.build.ant.task.AbstractPublisherTask#updateBuildResult()
     */
    @Override
    protected void updateBuildResult() throws Exception {
        WorkItemPublisher workItemPublisher = new WorkItemPublisher();

        String inputFileName = getFile().getAbsolutePath();
        if (isVerbose()) {
            log(NLS.bind(AntMessages.WorkItemPublisherTask_PUBLISHING_WORKITEM_INFO_FILE, inputFileName));
        }
        // Resolved before publishing so that an unset attribute still yields a concrete type.
        FileTypes fileType = mapInputFileType();
        WorkItemPublishStatus publishStatus = workItemPublisher.publish(getBuildResult(IBuildResult.PROPERTIES_COMPLETE),
            inputFileName, getTeamRepository(), fileType);
        // The handle count is taken as the number of work items found and updated.
        fWorkItems = publishStatus.getWorkItemHandles();
        fExpectedNumberOfWorkItems = publishStatus.getNumberOfWorkItemsExpected();

        logBuildResultChanges();
        logUnfoundWorkItems();
    }

    /**
     * An unset attribute maps to CHANGESET; otherwise the chosen name is passed to valueOf, which
     * matches because FileTypeAttribute offers only constant names.
     */
    private FileTypes mapInputFileType() {
        FileTypeAttribute inputFileType = getInputFileType();
        if (inputFileType == null) {
            return FileTypes.CHANGESET;
        }
        return FileTypes.valueOf(inputFileType.getValue());
    }

    protected void logBuildResultChanges() {
        if (isVerbose()) {
            log(NLS.bind(AntMessages.WorkItemPublisherTask_UPDATED_WORK_ITEMS, Integer.valueOf(fWorkItems.length)));
        }
    }

    protected void logUnfoundWorkItems() {
        // Warns only on a shortfall; for example, 5 expected and 3 found gives a warning with the
        // file path, 5 and 3.
        if (fExpectedNumberOfWorkItems > fWorkItems.length) {
            log(NLS.bind(AntMessages.WorkItemPublisherTask_WORK_ITEMS_NOT_FOUND, new Object[] {
                getFile().getAbsolutePath(), Integer.valueOf(fExpectedNumberOfWorkItems),
                Integer.valueOf(fWorkItems.length) }), Project.MSG_WARN);
        }
    }

    @Override
    protected void collectAntAttributes(List antAttributes) {
        super.collectAntAttributes(antAttributes);
        // Reports the mapped type rather than the raw attribute, so an unset attribute appears as
        // CHANGESET.
        antAttributes.add(new AbstractTeamBuildTask.AntAttribute(INPUT_FILE_TYPE, mapInputFileType().name(), false));
    }

    /**
     * Ant checks a value given for this attribute against getValues, which lists the FileTypes
     * constant names in declaration order.
     */
    public static class FileTypeAttribute extends EnumeratedAttribute {

        @Override
        public String[] getValues() {
            FileTypes values[] = FileTypes.values();
            String[] names = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                names[i] = values[i].name();
            }
            return names;
        }
    }

}
