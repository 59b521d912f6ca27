/*
 * Supplies the cell text and link styling for the build map outputs table. It shows the full
 * output path, the resource definition name, the last-modified date, and the deploy type. A
 * resource definition name missing from the shared cache is first shown as its ID, while a
 * background job loads the definition. When that job finishes, a label change for the element is
 * fired on the UI thread, so the viewer asks again and gets the cached name. Rows are link-styled
 * only while the current build map has a non-empty language definition UUID.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.editors.result.AbstractBuildStyledLabelProvider;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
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

public class BuildMapOutputsStyledLabelProvider extends AbstractBuildStyledLabelProvider{
    
    private ITeamRepository fTeamRepository;

    /**
     * Shared with the page that created this provider. The background load job fills it, and
     * getColumnText and the page's link handler read from it.
     */
    private volatile Map<String, ISystemDefinition> fSysDefCache;
    
    /**
     * Replaced by setBuildMap. While it is null, no row is link-styled.
     */
    protected IBuildMap fBuildMap = null;
    
    public BuildMapOutputsStyledLabelProvider(Set<Integer> underLineSet, ITeamRepository teamRepository, Map<String, ISystemDefinition> fSysDefCache)
    {
        super(underLineSet, null);
        fTeamRepository = teamRepository;
        this.fSysDefCache = fSysDefCache;
    }
    
    //set the IBuildMap object used in isLinkStyledElement()
    public void setBuildMap(IBuildMap buildMap)
    {
        fBuildMap = buildMap;
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    /**
     * Returns true only for an IBuildFile when the map, its build and a non-empty language
     * definition UUID are all present. Any other element or missing value returns false.
     */
    @Override
    public boolean isLinkStyledElement(Object element) {
        boolean result = false;
        if(element instanceof IBuildFile)
        {
            if(fBuildMap == null || fBuildMap.getBuild() == null || fBuildMap.getBuild().getLanguageDefinitionUuid() == null 
                    ||"".equals(fBuildMap.getBuild().getLanguageDefinitionUuid())){
                result = false;
            }else{
                result = true;
            }
        }
        return result;
    }

    @Override
    public String getColumnText(final Object element, int columnIndex) {
        String result = null;
        if(element instanceof IBuildFile)
        {
            IBuildFile buildFile = (IBuildFile)element;
            
           switch(columnIndex)
           {
               case 0:
                      result = BuildReportUtil.generateBuildFileFullPath(buildFile.getBuildPath(), buildFile.getBuildFile(), buildFile.getOutputType(), buildFile.getSequential(), buildFile.isHFS());
                      break;
               case 1:
                   // A job is built on each call, but it is scheduled only when the ID is not yet
                   // in the cache.
                   final String resourceDefUUID = buildFile.getResourceDefinitionID();
                   //Load RD if not already in cache
                   Job loadResourceJob = new Job("") { //$NON-NLS-1$
                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        try {
                            // Load errors are logged and the job still reports OK, so the cell
                            // keeps showing the raw ID.
                            BuildReportUtil.getSystemDefinition(resourceDefUUID, null, "resourcedefinition", fSysDefCache, fTeamRepository, null);
                        } catch (TeamRepositoryException e) {
                            Activator.getDefault().logError(e);
                        }
                        return Status.OK_STATUS;
                    }
                   };
                   // A cache hit shows the definition's name. On a miss the raw ID is shown, or an
                   // empty string for a null ID, until the job loads it.
                   if(fSysDefCache.get(resourceDefUUID) != null){
                       result = fSysDefCache.get(resourceDefUUID).getName();
                   }else{
                       result = (resourceDefUUID == null) ? "" : resourceDefUUID;
                       // Runs as a system job, so it does not show in the progress UI.
                       loadResourceJob.setSystem(true);
                       loadResourceJob.schedule();
                       loadResourceJob.addJobChangeListener(new JobChangeAdapter() {
                        @Override
                        public void done(IJobChangeEvent event) {
                            // The listener removes itself after one notification, so a finished
                            // job holds no stale reference.
                            event.getJob().removeJobChangeListener(this);
                           // This event will come from a background thread and we need it to be in the UI thread
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run() {
                                    // Fires for this element only. The viewer then relabels that
                                    // row and reads the newly cached name.
                                    fireLabelProviderChanged(new LabelProviderChangedEvent(BuildMapOutputsStyledLabelProvider.this, element));
                                     }
                            });
                            
                        }
                    });
                   }
                      break;
               case 2:
                     long timeStamp = buildFile.getTimestamp();
                     // A timestamp of 0 or below counts as unset and shows as an empty cell
                     // instead of a formatted date.
                     if(timeStamp > 0){
                         result = TimeFormatHelper.getDateString(timeStamp);
                     }else{
                         result = "";
                     }
                     break;
               case 3:
                   result = buildFile.getDeployType();
                   break;
               default:
            }
        }
        // Unknown column indexes, non-IBuildFile elements and null values, such as a null deploy
        // type, all show as empty text.
        if(result == null){
            result = ""; //$NON-NLS-1$
        }
        return result;
    }

    @Override
    public String getToolTipText(Object element, int columnIndex) {
        return null;
    }

    @Override
    public Image getToolTipImage(Object element, int columnIndex) {
        return null;
    }

}
