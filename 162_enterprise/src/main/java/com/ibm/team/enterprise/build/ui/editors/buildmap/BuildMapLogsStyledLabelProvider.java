/*
 * Supplies the text, link styling and tooltips for the five columns of the build map logs table.
 * Column 0 shows the file's full path, column 3 its timestamp and column 4 whether it is
 * compacted. Columns 1 and 2 show resource definition and translator names from a shared cache; on
 * a miss they show the raw UUID while a background job loads the definition and then asks the
 * viewer to relabel that row. The page must call setBuildMap and setIsOldBuildMap before labels
 * are requested, because link styling and the column 0 tooltip depend on them.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.editors.result.AbstractBuildStyledLabelProvider;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.internal.build.ui.utils.MVSMemberHyperLinkUtils;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

@SuppressWarnings("restriction")
public class BuildMapLogsStyledLabelProvider extends AbstractBuildStyledLabelProvider {

    
    /**
     * Used only by the background jobs that load system definitions.
     */
    private ITeamRepository fTeamRepository;
    /**
     * Shared with the page; keyed by definition UUID, or UUID followed by state UUID, and filled
     * by getSystemDefinition from the jobs.
     */
    private volatile Map<String, ISystemDefinition> fSysDefCache;
    // To store the open build map, used for resource definition hyperlink
    protected IBuildMap fBuildMap = null;
    /**
     * Set by the page on each update; when true the column 0 tooltip says the map is not current.
     */
    private boolean fIsOldBuildMap = false;

    /**
     * The underline set goes to the base class, which decides which columns are drawn underlined.
     */
    public BuildMapLogsStyledLabelProvider(Set<Integer> underLineSet, ITeamRepository teamRepository, Map<String, ISystemDefinition> fSysDefCache) {
        super(underLineSet, null);
        this.fTeamRepository = teamRepository;
        this.fSysDefCache = fSysDefCache;
    }

    public void setBuildMap(IBuildMap buildMap) {
        this.fBuildMap = buildMap;
    }

    public void setIsOldBuildMap(boolean fIsOldBuildMap) {
        this.fIsOldBuildMap = fIsOldBuildMap;
    }


    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        // No column in this table shows an image.
        return null;
    }

    @Override
    public boolean isLinkStyledElement(Object element) {
        // An IBuildFile row is link styled only when the map's build has a non-empty language
        // definition UUID; a missing map or build, or a null or empty UUID, gives false, and any
        // other element type also gives false.
        boolean result = false;

        if (element instanceof IBuildFile) {
            // Check the attribute whether set language Uuid.
            if (fBuildMap != null && fBuildMap.getBuild() != null && fBuildMap.getBuild().getLanguageDefinitionUuid() != null && !"".equals(fBuildMap.getBuild().getLanguageDefinitionUuid())) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    protected boolean isLinkStyledColumn(Object element, int column) {
        // Column 0 of a compacted file (isUsedAsInput) is not link styled unless
        // isMVSCMemberHyperLink is on; every other case follows the base class rule.
        if (0 == column && element instanceof IBuildFile
                && ((IBuildFile) element).isUsedAsInput()
                && !MVSMemberHyperLinkUtils.getInstance().isMVSCMemberHyperLink()) {
            return false;
        }
        return super.isLinkStyledColumn(element, column);
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        String result = null;
        // Rows that are not build files get empty text in every column.
        if (!(element instanceof IBuildFile))
            return "";
        IBuildFile buildFile = (IBuildFile) element;

        switch (columnIndex) {
        case 0:
            // The full path is assembled from path, file, output type, sequential and HFS flags by
            // the shared helper.
            result = BuildReportUtil.generateBuildFileFullPath(buildFile.getBuildPath(), buildFile.getBuildFile(),
                    buildFile.getOutputType(), buildFile.getSequential(), buildFile.isHFS());
            break;
        case 1:
            final String resourceDefUUID = buildFile.getResourceDefinitionID();
            final String resourceDefStateUUID = buildFile.getResourceDefinitionStateID();
            // The job is built on every call but scheduled only when the cache has no entry for
            // this definition.
            Job loadResourceJob = new Job(Messages.BuildMapEditor_LOGS_RETRIEVE_RESOURCEDEF_JOB_TITLE) {
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        // getSystemDefinition receives the cache, so a loaded definition becomes
                        // visible to later getColumnText calls and to the page's link handler; a
                        // TeamRepositoryException is only logged and the job still returns OK.
                        BuildReportUtil.getSystemDefinition(resourceDefUUID, resourceDefStateUUID,
                                "resourcedefinition", fSysDefCache, fTeamRepository, null);
                    } catch (TeamRepositoryException e) {
                        Activator.getDefault().logError(e);
                    }
                    return Status.OK_STATUS;
                }
            };
            // Same key rule as the page's link handler: ID plus state ID when a state exists,
            // otherwise the ID alone.
            String resourceDefkey = resourceDefStateUUID != null ? resourceDefUUID + resourceDefStateUUID
                    : resourceDefUUID;
            if (fSysDefCache.get(resourceDefkey) != null) {
                result = fSysDefCache.get(resourceDefkey).getName();
            } else {
                // Until the name is loaded the cell shows the UUID, or an empty string when there
                // is none.
                result = resourceDefUUID == null ? "" : resourceDefUUID;
                // A system job is kept out of the progress views, so repainting the table does not
                // flash progress entries.
                loadResourceJob.setSystem(true);
                loadResourceJob.schedule();
                loadResourceJob.addJobChangeListener(new JobChangeAdapter() {
                    @Override
                    public void done(IJobChangeEvent event) {
                        // The listener removes itself after its single run and posts the relabel
                        // to the UI thread, because label provider listeners update SWT widgets.
                        event.getJob().removeJobChangeListener(this);
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                // Firing for this one element makes the viewer call getColumnText
                                // for that row again, which reads the cache once more.
                                fireLabelProviderChanged(new LabelProviderChangedEvent(BuildMapLogsStyledLabelProvider.this,
                                        element));
                            }
                        });
                    }
                });
            }
            break;
        case 2:
            // Translator names follow the same load-then-relabel path as column 1, using the data
            // set definition UUIDs and the "translator" type.
            final String translatorUUID = buildFile.getDataSetDefinitionUUID();
            final String translatorStateUUID = buildFile.getDataSetDefinitionStateUUID();
            Job loadResourceJob2 = new Job(Messages.BuildMapEditor_LOGS_RETRIEVE_TRANSLATOR_JOB_TITLE) {
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        BuildReportUtil.getSystemDefinition(translatorUUID, translatorStateUUID,
                                "translator", fSysDefCache, fTeamRepository, null);
                    } catch (TeamRepositoryException e) {
                        Activator.getDefault().logError(e);
                    }
                    return Status.OK_STATUS;
                }
            };
            String translatorkey = translatorStateUUID != null ? translatorUUID + translatorStateUUID : translatorUUID;
            if (fSysDefCache.get(translatorkey) != null) {
                result = fSysDefCache.get(translatorkey).getName();
            } else {
                result = translatorUUID == null ? "" : translatorUUID;
                loadResourceJob2.setSystem(true);
                loadResourceJob2.schedule();
                loadResourceJob2.addJobChangeListener(new JobChangeAdapter() {

                    @Override
                    public void done(IJobChangeEvent event) {
                        event.getJob().removeJobChangeListener(this);
                        Display.getDefault().asyncExec(new Runnable() {

                            public void run() {
                                fireLabelProviderChanged(new LabelProviderChangedEvent(BuildMapLogsStyledLabelProvider.this,
                                        element));
                            }
                        });
                    }
                });
            }
            break;
        case 3:
            long timeStamp = buildFile.getTimestamp();
            // A zero or negative timestamp means none was recorded; for example 0 gives an empty
            // cell instead of a formatted date.
            if (timeStamp > 0) {
                result = TimeFormatHelper.getDateString(timeStamp);
            }else{
                result="";
            }
            break;
        case 4:
            // The Compacted column shows isUsedAsInput, the same flag that changes the column 0
            // tooltip and link styling.
            boolean isCompacted = buildFile.isUsedAsInput();
            if (isCompacted) {
                result = Messages.BuildableSubsetEditorCriteriaPage_TRUE;
            } else {
                result = Messages.BuildableSubsetEditorCriteriaPage_FALSE;
            }
            break;
        default:
            break;
        }
        // Ensure that the result is never null as this will
        // cause the table viewer to use the column text of its
        // previous update.
        if (result == null) {
            result = ""; //$NON-NLS-1$
        }
        return result;
    }

    @Override
    public String getToolTipText(Object element, int columnIndex) {
        String result = null;
        // The build file cell is being rendered with a tooltip 
        if ((fUnderLineSet != null) && (fUnderLineSet.contains(0))) {
            if (element instanceof IBuildFile) {
                IBuildFile buildFile = (IBuildFile) element;
                switch (columnIndex) {
                case 0:
                    if (fIsOldBuildMap) {
                        result = Messages.BuildMapEditor_LOGS_NOT_CURRENT_MAP_TOOLTIP;
                    } else if (buildFile.isUsedAsInput()) {
                        result = Messages.BuildMapEditor_LOGS_FILE_LINK_COMPACTED_TOOLTIP;
                    } else {
                        result = Messages.BuildMapEditor_LOGS_FILE_LINK_TOOLTIP;
                    }
                    break;
                default:
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public Image getToolTipImage(Object element, int columnIndex) {
        // No tooltip in this table carries an image.
        return null;
    }

}
