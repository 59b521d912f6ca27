/*
 * Makes same-titled channels distinguishable by adding a suffix to the label. The suffix comes
 * from comparing the channel with every subscribed channel that has the same title. A different
 * host adds the channel's host, both URLs having queries adds the decoded "user=" value, and
 * otherwise the channel's position among the duplicates is added. Each distinguishing slot is
 * filled at most once, from the first duplicate that calls for it.
 */
package com.ibm.team.feed.ui.internal;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Decorates Channel element names, appending host and user parameter information, as necessary
 * to distinguish otherwise identically named elements.
 */
public class ChannelLabelDecorator extends LabelProvider implements ILightweightLabelDecorator {

    private static final String USER_PARAM = "user="; //$NON-NLS-1$

    /**
     * Slot indexes into decorationSlots. They also fix the suffix order: host, then user, then
     * index.
     */
    private static final int HOST = 0;
    private static final int USER = 1;
    private static final int COUNT = 2;
    
    
    public void decorate(Object element, IDecoration decoration) {
        if (element instanceof Channel) {
            String[] decorationSlots = new String[COUNT + 1];
            Channel channel = (Channel) element;
            Channel[] channels = FeedManager.getDefault().getChannels();
            StringBuffer suffix = new StringBuffer();
            // count counts same-titled other channels, and idx records how many of those come
            // before this channel in the list.
            int count = 0;
            int idx = 0;
            boolean needIdx = false;
            
            try {
                URI channelUri = new URI(channel.getUrl());
                String query = channelUri.getQuery();
                
                for (Channel other : channels) {
                    if (other == channel) {
                        idx = count;
                    } else if (other.getTitle().equals(channel.getTitle() + suffix.toString())) {
                        count++;
                        URI otherUri = new URI(other.getUrl());
                        // Uses the host of the decorated channel, not of the other one.
                        if (channelUri.getHost() != null && !channelUri.getHost().equals(otherUri.getHost())) {
                            if (decorationSlots[HOST] == null) {
                                decorationSlots[HOST] = channelUri.getHost();
                            }
                        } else if (query != null && otherUri.getQuery() != null) {
                            if (decorationSlots[USER] == null) {
                                int channelUserIdx = query.indexOf(USER_PARAM);
                                if (channelUserIdx > -1) {
                                    // For query "a=1&user=j%20d&b=2", the "user=" match is at 4,
                                    // the value starts at 9 and ends at the '&' at 14, giving
                                    // "j%20d", which decodes to "j d".
                                    int endidx = query.indexOf("&", channelUserIdx+1); //$NON-NLS-1$
                                    if (endidx == -1 ) {
                                        endidx = query.length();
                                    }
                                    decorationSlots[USER] = decode(query, channelUserIdx + USER_PARAM.length(), endidx);
                                }
                            }
                        } else {
                            // Same host, or no host, without two queries leaves the position index
                            // as the only way to tell the channels apart.
                            needIdx = true;
                        }
                    }
                }
                if (needIdx) {
                    // For example, the third same-titled channel in the list gets " [2]".
                    decorationSlots[COUNT] = "" + idx; //$NON-NLS-1$
                }
                
                for (int i = 0; i < decorationSlots.length; i++) {
                    if (decorationSlots[i] != null) {
                        suffix.append(" [") //$NON-NLS-1$
                              .append(decorationSlots[i])
                              .append("]"); //$NON-NLS-1$
                    }
                }
                // With no duplicates every slot is null and the suffix is empty. A malformed URL
                // or failed decoding skips the whole decoration.
                decoration.addSuffix(suffix.toString());
            } catch (URISyntaxException e) {
                // do nothing
            } catch (UnsupportedEncodingException e) {
                // do nothing
            }
        }
    }

    private String decode(String query, int channelUserIdx, int endidx) throws UnsupportedEncodingException {
        String user = query.substring(channelUserIdx, endidx);
        return URLDecoder.decode(user, "UTF-8"); //$NON-NLS-1$
    }
}
