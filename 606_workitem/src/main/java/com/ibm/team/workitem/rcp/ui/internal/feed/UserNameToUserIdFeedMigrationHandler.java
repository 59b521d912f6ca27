/*
 * Rewrites a repository's feed channel URLs so that the user query parameter carries the
 * contributor's user id instead of the user name. For each channel under the repository URI,
 * migrate decodes the parameter value and looks the contributor up by name through the work item
 * queries. It then fetches the full contributor and splices its encoded user id back into the URL.
 * A changed channel keeps its old URL as the previous URL, replaces any channel already registered
 * under the new URL, and is announced to feed listeners.
 */
package com.ibm.team.workitem.rcp.ui.internal.feed;

import com.ibm.team.feed.core.ChannelEvent;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.util.WorkItemQueries;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

@Deprecated
public class UserNameToUserIdFeedMigrationHandler extends AbstractFeedMigrationHandler {
	
	/**
	 * Encoding used both to decode the user name taken from the URL and to encode the user id
	 * written back into it.
	 */
	private static final String DFLT_ENC = "utf-8";

	public UserNameToUserIdFeedMigrationHandler() {
	}

	public int getMigrationId() {
		//migration id for url convert
		return 0;
	}

	public void migrate(ITeamRepository repository, Channel[] channels) {
		String repoUrl = repository.getRepositoryURI();
		for (Channel channel : channels) {
			String channelUrl = channel.getUrl();
			// A channel whose URL does not begin with the repository URI belongs to another
			// repository and is left alone.
			if (channelUrl.startsWith(repoUrl)) {
				//<repoUrl>/{aName}/service/com.ibm.team.feed.IFeedService/rss?project_area=...&user=...
				// the user parameter holds the user name, which is replaced by the user id
				int start = channelUrl.indexOf("user");
				if (start == -1) {
					return;
				}
				// Skips the five characters of "user=", so for "...&user=jo%20doe" start points at
				// the "j" of the name.
				start += 5;
				// The value ends at the next '&' or, when the user parameter comes last, at the
				// end of the URL.
				int end = channelUrl.indexOf('&', start);
				if (end == -1) {
					end = channelUrl.length();
				}
				StringBuffer newUrl = new StringBuffer(channelUrl.substring(0, start));
				String userName = channelUrl.substring(start, end);
				IContributor user = null;
				try {					
					// The value is URL-encoded in the channel URL, so "jo%20doe" becomes "jo doe"
					// before the name lookup.
					userName = URLDecoder.decode(userName, DFLT_ENC);
					
					IAuditableCommon auditableCommon = (IAuditableCommon) repository.getClientLibrary(IAuditableClient.class);
	
					QueryIterator<IContributorHandle> queryIterator = WorkItemQueries.contributorByName(auditableCommon, userName);				
					try {
						if (!queryIterator.hasNext(null)) {
							 // No contributor has this name, so this channel keeps its URL.
							 continue;
						}
						IContributorHandle userHandle = queryIterator.next(null);
						user = (IContributor) repository.itemManager().fetchCompleteItem(userHandle, 0, null);
						newUrl.append(URLEncoder.encode(user.getUserId(), DFLT_ENC));
					} finally {
						// Closed in finally so the query is released whether the lookup succeeds,
						// finds nothing or throws.
						queryIterator.close();
					}			
				} catch (TeamRepositoryException e) {
					WorkItemRCPUIPlugin.getDefault().log(getErrorStatus(e));
					// A failed lookup is logged and only this channel is left unmigrated.
					continue;
				} catch (UnsupportedEncodingException uee) {
					WorkItemRCPUIPlugin.getDefault().log(getErrorStatus(uee));
					continue;		
				} 
				// Appends the rest of the URL from the '&' after the user value; this is empty
				// when the user parameter comes last.
				newUrl.append(channelUrl.substring(end));
				if (!channelUrl.equals(newUrl.toString())) {
					Channel alreadyCreated = FeedManager.getDefault().getChannel(newUrl.toString());
					if (alreadyCreated != null) {
						// A channel already registered under the new URL is removed so that the
						// migrated channel does not duplicate it.
						FeedManager.getDefault().removeChannel(alreadyCreated);
					}
					channel.setPreviousURL(channelUrl);
					channel.setUrl(newUrl.toString());
					
					FeedManager.getDefault().fireChannelEditedEvent(new ChannelEvent(channel, true));
				}
			}
		}
	}

}
