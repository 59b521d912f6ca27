package com.ibm.team.build.internal.ui.tags;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.common.helper.TagsHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.dialogs.tags.BuildUICategoryDialogMessages;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.foundation.common.util.WildcardMatcher;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

/**
 * Handles creation and updating of tag auto-completion for particular build definitions
 * or a project area.
 */
public class TagContentProposalProvider implements IContentProposalProvider
{
  // all tags for the specified builds
  private HashSet<String> fAllTags;
  /**
   * Scheduled from the constructors and cancelled by dispose().
   */
  private Job fFetchingJob;
  
  private ITeamRepository fTeamRepository;
  private IBuildDefinitionHandle[] fBuildDefinitionHandles;
  private IProjectAreaHandle fProjectAreaHandle;
  private boolean fIsLimitedByProjectArea;
  
  /**
   * Create a tag content proposal provider for the given team repository and build
   * definitions. Since the content proposal provider fetches the tags for the given build
   * definitions, the list of build definitions must be valid and must contain at least one
   * build definition.
   * 
   * @param teamRepository A non-<code>null</code> team repository from which tags are fetched.
   * @param buildDefinitionHandles A non-empty array of valid, non-<code>null</code> build
   *  definition handles. These handles are used to fetch the tags
   */
  public TagContentProposalProvider(ITeamRepository teamRepository, IBuildDefinitionHandle[] buildDefinitionHandles)
  {
    ValidationHelper.validateNotNull("teamRepository", teamRepository); //$NON-NLS-1$
    ValidationHelper.validateNotNull("buildDefinitionHandles", buildDefinitionHandles); //$NON-NLS-1$
    ValidationHelper.validateNotEmpty("buildDefinitionHandles", buildDefinitionHandles); //$NON-NLS-1$
    ValidationHelper.validateNotNullElements("buildDefinitionHandles", buildDefinitionHandles); //$NON-NLS-1$
    
    this.initialize(teamRepository, buildDefinitionHandles, false);
  }
  
  /**
   * Create a tag content proposal provider for the given team repository and project area. Since 
   * this content proposal provider fetches the tags from the given project area, the project
   * area handle must be valid and not <code>null</code>.
   * 
   * @param teamRepository A non-<code>null</code> team repository from which tags are fetched.
   * @param projectAreaHandle A valid, non-<code>null</code> project area handle. This handle is 
   *  used to fetch the tags
   */
  public TagContentProposalProvider(ITeamRepository teamRepository, IProjectAreaHandle projectAreaHandle)
  {
    ValidationHelper.validateNotNull("teamRepository", teamRepository); //$NON-NLS-1$
    ValidationHelper.validateNotNull("projectAreaHandle", projectAreaHandle); //$NON-NLS-1$
    
    fProjectAreaHandle = projectAreaHandle;
    this.initialize(teamRepository, null, true);
  }
  
  /**
   * The fields must be assigned before the job is scheduled, because the job reads them and may
   * run as soon as it is scheduled. For the same reason the project area constructor sets
   * fProjectAreaHandle before calling this.
   */
  private void initialize(ITeamRepository teamRepository, IBuildDefinitionHandle[] buildDefinitionHandles, boolean isLimitedByProjectArea)
  {
    fTeamRepository = teamRepository;
    fBuildDefinitionHandles = buildDefinitionHandles;
    fIsLimitedByProjectArea = isLimitedByProjectArea;
    
    // fetch all the tags
    fFetchingJob = getFetchTagsJob();
    
    // schedule job
    fFetchingJob.schedule();
  }

  /**
   * Protected factory so a subclass can supply a different fetch job.
   */
  protected FetchAllTagsJob getFetchTagsJob() {
    return new FetchAllTagsJob();
  }
  
  public class FetchAllTagsJob extends TeamBuildJob
  {
    public FetchAllTagsJob()
    {
      super(BuildUICategoryDialogMessages.TagContentProposalProvider_JOB_NAME, false);
    }
    
    @Override
    protected IStatus runProtected(IProgressMonitor monitor) throws Exception 
    {
      String[] allTags = null;
      
      // If getTags throws, addTags is never reached and fAllTags stays null, which getProposals
      // reports with the NULL_TAGS message.
      if (fIsLimitedByProjectArea) {
        allTags = ClientFactory.getTeamBuildClient(fTeamRepository).getTags(new IProjectAreaHandle[]{fProjectAreaHandle}, monitor);
      } else {
        allTags = ClientFactory.getTeamBuildClient(fTeamRepository).getTags(fBuildDefinitionHandles, monitor);
      }
      
      addTags(allTags);
      return Status.OK_STATUS;
    }
  }
  
  /**
   * Synchronized because the fetch job calls this from its own thread while getProposals reads the
   * set. The set is created lazily, so null means no tags have arrived yet, while an empty set
   * means a fetch returned none. Duplicate tags collapse, and a null array throws.
   */
  public synchronized void addTags(String[] tags)
  {
    if(fAllTags == null)
      fAllTags = new HashSet<String>();
    
    for (String tag : tags)
    {
      fAllTags.add(tag);
    }
  }
  
  /**
   * Returns the parsed tags from the given string that are not already known. Before any tags have
   * arrived, every tag counts as known and an empty array is returned.
   */
  public synchronized String[] getNewTags(String tags) {
    if(fAllTags != null) {
      
      ArrayList<String> newTags = new ArrayList<String>();
      
      String[] parsedTags = TagsHelper.normalizeAndParseTags(tags);
      for(String tag : parsedTags)
      {
        if(!fAllTags.contains(tag))
        {
          newTags.add(tag);
        }
      }
      
      return newTags.toArray(new String[newTags.size()]);
  
    } 
    
    return new String[0];
  }

  /**
   * contents is the current tag only, and position is the caret offset within it. The text before
   * the caret is matched as a prefix through a trailing '*'. At position 0 begin and end are both
   * 0, which adds one extra position in TagContentProposal.getCursorPosition.
   */
  public IContentProposal[] getProposals(String contents, int position)
  {
    int beginOfWord = 0;
    int endOfWord = contents.length();
    
    if(position == 0)
      endOfWord = 0;
    
    String word = contents.substring(beginOfWord, position);
  
    ArrayList<TagContentProposal> proposals = new ArrayList<TagContentProposal>();
    WildcardMatcher matcher = new WildcardMatcher(word + '*');
  
    // wait up to two seconds for the fetch job to provide the tags
    int millisecondsWaited = 0;
  
    try {
      // Polls through the synchronized getter, so the lock is not held while sleeping and addTags
      // can run. The wait is at most 20 sleeps of 100 ms.
      while (getAllTags() == null && millisecondsWaited < 2000) {
        Thread.sleep(100);
        millisecondsWaited += 100;
      }
    } catch (InterruptedException e) {
      // ignore - continue without values    
    }
    
    // Holding the lock while iterating keeps addTags from changing the set mid-iteration.
    synchronized (this)
    {
      // Check to make sure we were able to retrieve some tags.  If not,
      // create a list of items with an error message.
      if (fAllTags == null || fAllTags.size() <= 0) {
        return getErrorMessageContent();
      } 
      
      for (String tag : fAllTags)
      {
        if (matcher.match(tag))
        {
          proposals.add(new TagContentProposal(tag, beginOfWord, endOfWord));
        }
      }
    }
    
    // sort proposals:
    Collections.sort(proposals, new Comparator<TagContentProposal>()
    {
      public int compare(TagContentProposal o1, TagContentProposal o2)
      {
        return o1.getLabel().compareTo(o2.getLabel());
      }
    });
    return proposals.toArray(new TagContentProposal[proposals.size()]);
  }
  
  /**
   * Return an error message in a list to display to the user if we are unable to fetch
   * the list of tags or there are no tags.
   * @return The resource string in an array.
   */
  private IContentProposal[] getErrorMessageContent() {
    // The message proposal has null content and cursor 0; only its label carries the text.
    String msg = BuildUICategoryDialogMessages.TagContentProposalProvider_NO_TAGS;
    
    if (getAllTags() == null) {
      msg = BuildUICategoryDialogMessages.TagContentProposalProvider_NULL_TAGS;
    }
    
    final String message = msg;
  
    return new IContentProposal[] {
      new IContentProposal()
    {
      public String getContent() {
        return null;
      }
      public int getCursorPosition() {
        return 0;
      }
      public String getDescription() {
        return null;
      }
      public String getLabel() {
        return message;
      }
    }
    };
  }
  
  /**
   * Get the team repository used to construct this tag content proposal provider.
   * 
   * @return The {@link ITeamRepository} from which this tag content provider gets
   *  its tags.
   */
  public ITeamRepository getTeamRepository()
  {
    return fTeamRepository;
  }
  
  /**
   * Get the build definitions used to construct this tag content proposal provider. If the
   * tag content provider is limited by a project area, then this method will return
   * <code>null</code>.
   * 
   * @return An array of {@link IBuildDefinitionHandle}s from which this tag content provider
   *  displays tags. Is <code>null</code> if the tag content provider is limited by a project
   *  area.
   */
  public IBuildDefinitionHandle[] getBuildDefinitionHandles()
  {
    return fBuildDefinitionHandles;
  }
  
  /**
   * Get the project area handle used to construct this tag content proposal provider. If the
   * tag content provider is limited by build definitions, then this will return
   * <code>null</code>.
   * 
   * @return An {@link IProjectAreaHandle} from which this tag content provider displays
   *  tags. Is <code>null</code> if the tag content provider is limited by build
   *  definitions.
   */
  public IProjectAreaHandle getProjectAreaHandle()
  {
    return fProjectAreaHandle;
  }
  
  /**
   * Returns <code>true</code> if this tag content provider is limited by a project area; and
   * returns <code>false</code> is it is limited by build definitions.
   * 
   * @return <code>true</code> if the tag content provider is limited by a project area;
   *  otherwise <code>false</code>.
   */
  public boolean isLimitedByProjectArea()
  {
    return fIsLimitedByProjectArea;
  }
  
  /**
   * Only cancels the fetch job; the tags already fetched are kept.
   */
  public void dispose()
  {
    if (fFetchingJob != null) {
      fFetchingJob.cancel();
    }
  }
  
  /**
   * Synchronized so the polling loop in getProposals sees the set once the job has assigned it.
   */
  protected synchronized HashSet<String> getAllTags() {
    return fAllTags;
  }
}
