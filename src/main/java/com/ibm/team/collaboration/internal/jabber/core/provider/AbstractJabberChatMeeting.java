package com.ibm.team.collaboration.internal.jabber.core.provider;

import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.meeting.CollaborationMeeting;
import com.ibm.team.collaboration.core.meeting.DataTransferRequest;
import com.ibm.team.collaboration.core.meeting.MeetingConfiguration;
import com.ibm.team.collaboration.core.meeting.MeetingHistoryStanza;
import com.ibm.team.collaboration.core.meeting.MeetingInvitationRequest;
import com.ibm.team.collaboration.core.service.CollaborationServiceJob;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.jabber.core.JabberCorePlugin;
import com.ibm.team.collaboration.internal.jabber.core.JabberMessages;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.DefaultMessageEventRequestListener;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smackx.MessageEventNotificationListener;
import org.jivesoftware.smackx.MessageEventRequestListener;
import org.jivesoftware.smackx.XHTMLManager;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

/**
 * Extended implementation of CollaborationMeeting as used in the context of Jabber communications.  This class encapsulates core methods that act on a
 * specific meeting, as well as rich static methods used in creating Jabber content.
 */
abstract class AbstractJabberChatMeeting extends CollaborationMeeting {
    
    /**
     * Blocking queue of collaboration data, used to hand data from one thread to another
     */
    static final class JabberCollaborationDataQueue {

        private boolean fDisposed = false;
        
        private final LinkedList<CollaborationData> fQueue = new LinkedList<CollaborationData>();
        
        public synchronized CollaborationData dequeue()
                throws InterruptedException {
            while (true) {
                if (!fQueue.isEmpty()) return fQueue.removeFirst();
                
                try {
                    wait();
                } catch (InterruptedException exception) {
                    throw exception;
                }
                
                if (fDisposed) return null;
            }
        }
        
        public synchronized void dispose() {
            fDisposed = true;
            notifyAll();
        }
        
        public synchronized void enqueue(CollaborationData data) {
            Assert.isNotNull(data);
            fQueue.addLast(data);
            notifyAll();
        }
        
        public synchronized boolean isDisposed() {
            return fDisposed;
        }
    }
    
    /**
     * Creates an instance of CollaborationData from the specified message with a custom data object 
     * @param id Message packet identifier
     * @param plain Plain text
     * @param html HTML text
     * @param data Custom data object
     * @return A newly created instance of CollaborationData
     */
    static final CollaborationData createCollaborationData(String id, String plain, String html, Object data) {
        Assert.isNotNull(id);
        
        if(html != null)
            return new CollaborationData(id, "".equals(html) ? null : html, "text/html", data); //$NON-NLS-1$ //$NON-NLS-2$
        else if(plain != null)
            return new CollaborationData(id, "".equals(plain) ? null : plain, "text/plain", data); //$NON-NLS-1$ //$NON-NLS-2$
        else if(data != null)
            return new CollaborationData(id, null, null, data);
        
        return null;
    }
    
    /**
     * Creates an instance of MeetingHistoryStanza from the specified message and user
     * @param id Message packed identifier 
     * @param plain Plain text that contains the message body
     * @param html HTML text that contains the XHTML body
     * @param user The user who has sent this message
     * @param invitation Flag which indicates if this message is a result of a received invitation
     * @param stamp Time stamp
     * @return A newly created instance of MeetingHistoryStanza
     */
    static final CollaborationData createMeetingHistoryStanza(String id, String plain, String html, CollaborationUser user, boolean invitation, long stamp) {
        Assert.isNotNull(id);
        
        if(html != null)
            return new MeetingHistoryStanza(id, "".equals(html) ? null : html, "text/html", user,
                invitation, stamp); //$NON-NLS-1$ //$NON-NLS-2$
        else if(plain != null)
            return new MeetingHistoryStanza(id, "".equals(plain) ? null : plain, "text/plain", user,
                invitation, stamp); //$NON-NLS-1$ //$NON-NLS-2$
        
        return null;
    }
    
    /**
     * Creates an instance of MeetingInvitationRequest from the specified message, inviting user, and custom information
     * @param id Message packet identifier
     * @param user The invited users
     * @param plain Plain text
     * @param html HTML text
     * @param data Custom data object
     * @return A newly created instance of MeetingInvitationRequest
     */
    static final CollaborationData createMeetingInvitationRequest(String id, CollaborationUser user, String plain, String html, Object data) {
        Assert.isNotNull(id);
        Assert.isNotNull(user);
        
        Collection<CollaborationUser> users = Collections.singleton(user);
        
        if(html != null)
            return new MeetingInvitationRequest(id, "".equals(html) ? null : html, "text/html", users,
                true, data); //$NON-NLS-1$ //$NON-NLS-2$
        else if(plain != null)
            return new MeetingInvitationRequest(id, "".equals(plain) ? null : plain, "text/plain", users,
                true, data); //$NON-NLS-1$ //$NON-NLS-2$
        else if(data != null)
            return new MeetingInvitationRequest(id, null,null,users,true, data);
        
        return null;
    }

    /**
     * Returns the body of the given <code>data</code> object is in plain text format.
     * @param data The <code>data</code> object to process
     * @return A plain text body of the given <code>data</code> object 
     */
    static final String createPlainText(CollaborationData data) {
        Assert.isNotNull(data);
        
        String message = data.getMessage();
        
        if(message != null) {
            String type = data.getMessageType();
            
            if("text/plain".equals(type)) //$NON-NLS-1$
                return message;
            
            else if("text/html".equals(type)) //$NON-NLS-1$
                return XMLString.createFromXMLText(message).getPlainText();
        }
        
        return ""; //$NON-NLS-1$
    }
    
    /**
     * Returns a XHTML anchor tag that references the specified URIReference <code>reference</code>
     * @param reference The <code>reference</code> to be used as the source of the anchor
     * @return XML text that contains an anchor tag for the specified <code>reference</code> object
     */
    static final String createReferenceLink(URIReference reference) {
        Assert.isNotNull(reference);
        
        StringBuilder b = new StringBuilder(256);
        
        b.append("<a href=\""); //$NON-NLS-1$
        b.append(reference.getURI().toASCIIString());
        
        b.append("\" title=\""); //$NON-NLS-1$
        b.append(reference.getDetails());
        
        b.append("\">"); //$NON-NLS-1$
        b.append(reference.getName());

        b.append("</a>"); //$NON-NLS-1$
        
        return b.toString(); 
    }
    
    /**
     * Returns a URI link for the given CollaborationUser with name formatted by the <code>pattern</code> argument 
     * @param user The user to use in creating the link
     * @param pattern The format argument
     * @param monitor Monitor to gauge progress
     * @return URI link that references <code>user</code> 
     */
    static final String createUserLink(CollaborationUser user, String pattern, IProgressMonitor monitor) {
        Assert.isNotNull(user);
        Assert.isNotNull(monitor);
        try {
            monitor.beginTask(JabberMessages.JabberChatMeeting_19,200);
            String name = null;
            
            IContributorHandle hContributor = user.getContributor();
            if(hContributor != null) {
                URIReference reference = Hyperlinks.create(hContributor, new SubProgressMonitor(monitor, 100,SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                
                if(reference != null)
                    name = createReferenceLink(reference);
            }
            
            if(name == null)
                name = user.getUserName(new SubProgressMonitor(monitor, 100,SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));

            return MessageFormat.format(pattern,new Object[]{name});
        } finally {
            monitor.done();
        }
    }
    
    /** Key used to indicate the message associated to a custom data object associated inside a jabber message */
    static final String PROPERTY_DATA = "com.ibm.team.collaboration.jabber.data";
    
    /** Key used to indicate a string representation of capabilities associated inside a jabber message */
    static final String PROPERTY_MEETING_CAPS = "com.ibm.team.collaboration.jabber.meeting.caps";
    
    /** Key used to indicate the ID of the meeting associated inside a jabber message */
    static final String PROPERTY_MEETING_ID = "com.ibm.team.collaboration.jabber.meeting.id";
    
    /** Key used to indicate the scope associated inside a jabber message */
    static final String PROPERTY_MEETING_SCOPE = "com.ibm.team.collaboration.jabber.meeting.scope";

    /** Key used to indicate the topic associated inside a jabber message */
    static final String PROPERTY_MEETING_TOPICS = "com.ibm.team.collaboration.jabber.meeting.topics";
    
    /** Wrapper containing the internal queue of CollaborationData associated to this meeting */
    final JabberCollaborationDataQueue fDataQueue;
    
    /** Jabber manager used to handle various message states and events */
    MessageEventManager fMessageEventManager;
    
    /** Jabber packet identifier currently being composed */
    String fPacketId;
    
    /** Scope of this meeting */
    String fScopeString;
    
    /** Topic of this meeting */
    String fTopicString;
    
    /**
     * Creates a new instance of this type using the specified session and configuration  
     * @param session The session within which this instance is joining
     * @param configuration The configuration used to create this instance
     */
    protected AbstractJabberChatMeeting(JabberChatSession session, MeetingConfiguration configuration) {
        super(session,configuration);
        fDataQueue = new JabberCollaborationDataQueue();
        fMessageEventManager = null; 
        fPacketId = null;
        fScopeString = ""; //$NON-NLS-1$
        fTopicString = ""; //$NON-NLS-1$
        
        initializeMessageEventManager(session.getConnection());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final synchronized IStatus cancelComposing(IProgressMonitor monitor) {
        if(fPacketId != null) {
            if(monitor == null)
                monitor = new NullProgressMonitor();
            
            try {
                JabberChatSession session = getSession();
                Collection<CollaborationUser> users = new ArrayList<CollaborationUser>(getParticipants());
                users.remove(session.getUser());
                
                Collection<IStatus> requirements = new ArrayList<IStatus>(users.size());
                monitor.beginTask(JabberMessages.JabberChatMeeting_6,users.size() * 100);
                
                for (CollaborationUser user : users) {
                    try {
                        if(fMessageEventManager != null)
                            fMessageEventManager.sendCancelledNotification(session.getUserAddress(user, new SubProgressMonitor(monitor, 100,SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)), fPacketId);
                    } catch(IllegalStateException exception) {
                        /* Assume the connection is no longer valid */
                    } catch(Exception exception) {
                        requirements.add(new Status(IStatus.ERROR,"com.ibm.team.collaboration.jabber.rcp.core",9,JabberMessages.JabberChatMeeting_0,exception)); //$NON-NLS-1$
                    }
                }

                return new MultiStatus("com.ibm.team.collaboration.jabber.rcp.core",8,requirements.toArray(new IStatus[requirements.size()]),JabberMessages.JabberChatMeeting_7,null); //$NON-NLS-1$
            } finally {
                monitor.done();
            }
        } else
            return super.cancelComposing(monitor);
    }
    
    /**
     * Composes a message DICTATED by the specified <code>data</code> instance using the specified <code>message</code>
     * @param data The <code>data</code> object associated to the given message
     * @param message The message associated with the given <code>data</code> object
     * @param monitor The monitor used to gauge progress
     * @return TRUE if this method was successful; FALSE if <code>data</code> has neither text nor a data object
     */
    final boolean composeMessage(CollaborationData data, Message message, IProgressMonitor monitor) {
        Assert.isNotNull(data);
        Assert.isNotNull(message);
        
        String body = data.getMessage();
        Object context = data.getData();
        
        if(body == null && context == null)
            return false;
        
        message.setProperty(PROPERTY_MEETING_ID,getId());
        message.setProperty(PROPERTY_MEETING_CAPS,getCapabilities());
        
        URIReference m = getScope();
        if(m != null)
            message.setProperty(PROPERTY_MEETING_SCOPE,m.getURI().toString());
        
        Collection<URIReference> topics = getTopics();
        StringBuilder builder = new StringBuilder(256);
        
        for (URIReference topic : topics) {
            if(builder.length() > 0)
                builder.append('\n');
            builder.append(topic.getURI().toString());
        }
        
        message.setProperty(PROPERTY_MEETING_TOPICS,builder.toString());
        
        if(body != null) {
            String type = data.getMessageType();
            
            if("text/html".equals(type)) { //$NON-NLS-1$
                message.setBody(XMLString.createFromXMLText(body).getPlainText());
                XHTMLManager.addBody(message,new StringBuilder("<body xmlns='http://www.w3.org/1999/xhtml'>").append(body.replaceAll("&nbsp;","")).append("</body>").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else if("text/plain".equals(type)) //$NON-NLS-1$
                message.setBody(body);
        }
        
        if(context != null)
            message.setProperty(PROPERTY_DATA,context);
        
        MessageEventManager.addNotificationsRequests(message,true,true,true,true);
        
        return true;
    }

    /**
     * Disposes of this instance's internal queue's resources
     */
    void dispose() {
        fDataQueue.dispose();
    }

    /**
     * Parses the specified <code>address</code> and returns its user name
     * @param address The Jabber address where the user name will be extracted
     * @return The user name in the given <code>address</code> 
     */
    String getJabberId(String address) {
        Assert.isNotNull(address);
        return StringUtils.parseName(address);
    }
    
    /**
     * Returns an iterator that blocks until queued data is available
     */
    public final Iterator<CollaborationData> getQueuedData() {
        return new Iterator<CollaborationData>() {
            public boolean hasNext() {
                return !fDataQueue.isDisposed();
            }
        
            public CollaborationData next() {
                try {
                    return fDataQueue.dequeue();
                } catch(InterruptedException exception) {
                    fDataQueue.dispose();
                    return null;
                }
            }
        
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final JabberChatSession getSession() {
        return (JabberChatSession)super.getSession();
    }
    
    /**
     * Initializes this chat using the specified user and progress monitor
     * @param user The user which will join/create this chat
     * @param inviting Is the user inviting people or joining
     * @param threadId A unique thread ID for this chat
     * @param monitor The monitor to report progress
     */
    abstract IStatus initializeChat(CollaborationUser user, boolean inviting, String threadId, IProgressMonitor monitor);
    
    /**
     * Creates an instance of message event manager using the provided <code>connection</code>
     * to share notifications associated to all messages that participate in this meeting
     * @param connection The connection to use for gathering message event managers
     */
    final synchronized void initializeMessageEventManager(XMPPConnection connection) {
        Assert.isNotNull(connection);
        
        if(fMessageEventManager == null) {
            fMessageEventManager = new MessageEventManager(connection);
            
            MessageEventNotificationListener meListener = new MessageEventNotificationListener() {
                public void cancelledNotification(String from, String id) {
                    final JabberChatSession session = getSession();
                    final String user = StringUtils.parseName(from);
                    
                    session.scheduleJob(new CollaborationServiceJob() {
                        @Override
                        public IStatus run(IProgressMonitor monitor) {
                            Assert.isNotNull(monitor);
                            
                            CollaborationUser oUser = session.getUser(user,monitor);
                            if(oUser != null && AbstractJabberChatMeeting.this.getParticipants().contains(oUser) && isPeerMeeting())
                                AbstractJabberChatMeeting.this.fireCancelledComposing(oUser);
                            
                            return Status.OK_STATUS;
                        }
                    });
                }
                
                public void composingNotification(String from, String id) {
                    final JabberChatSession session = getSession();
                    final String user = StringUtils.parseName(from);
                    
                    session.scheduleJob(new CollaborationServiceJob() {
                        @Override
                        public IStatus run(IProgressMonitor monitor) {
                            Assert.isNotNull(monitor);
                            
                            CollaborationUser oUser = session.getUser(user,monitor);
                            if(oUser != null && AbstractJabberChatMeeting.this.getParticipants().contains(oUser) && isPeerMeeting())
                                AbstractJabberChatMeeting.this.fireResumedComposing(oUser);
                            
                            return Status.OK_STATUS;
                        }
                    });
                }
                
                public void offlineNotification(String from, String id) { }
                public void displayedNotification(String from, String id) { }
                public void deliveredNotification(String from, String id) { }
            };
            
            MessageEventRequestListener meReqListener = new DefaultMessageEventRequestListener() {
                @Override
                public void displayedNotificationRequested(String from,String id,MessageEventManager manager) {
                    super.displayedNotificationRequested(from, id, manager);
                    manager.sendDisplayedNotification(from,id);
                }
                
                @Override
                public void composingNotificationRequested(String from, String id, MessageEventManager manager) {
                    super.composingNotificationRequested(from, id, manager);
                    fPacketId = id;
                }
            };
            
            fMessageEventManager.addMessageEventNotificationListener(meListener);
            fMessageEventManager.addMessageEventRequestListener(meReqListener);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final synchronized IStatus leave(IProgressMonitor monitor) {
        IStatus result = super.leave(monitor);
        
        if(!result.matches(IStatus.ERROR))
            getSession().destroyMeeting(this);
        
        return result;
    }
    
    /**
     * Performs the transfer dictated by the <code>request</code> parameter.
     * @param request Request specifying the target and data to transfer
     * @param monitor Monitor to gauge progress
     * @return A non-OK status if the transfer was unsuccessful or cancelled; OK otherwise
     */
    final synchronized IStatus performTransfer(DataTransferRequest request, IProgressMonitor monitor) {
        Assert.isNotNull(request);
        
        if(monitor == null)
            monitor = new NullProgressMonitor();
        
        Object object = request.getData();
        
        if(object instanceof File) {
            File fileTransfer = (File)object;
            long totalFileSize = Math.max(fileTransfer.length() / 1024, 1);
            JabberChatSession session = getSession();
            FileTransferManager manager = session.getTransferManager();
            
            Collection<CollaborationUser> users = request.getUsers();
            Collection<IStatus> requirements = new ArrayList<IStatus>(users.size());
            
            try {
                monitor.beginTask(JabberMessages.JabberChatMeeting_14,(int)(users.size() * (1 + totalFileSize)));
                String description = createPlainText(request);
                
                for (CollaborationUser user : users) {
                    if(monitor.isCanceled())
                        return new Status(IStatus.CANCEL,"com.ibm.team.collaboration.jabber.rcp.core",JabberMessages.JabberChatMeeting_15,null); //$NON-NLS-1$
                    
                    String userAddress = session.getUserAddress(user, new SubProgressMonitor(monitor, 1,SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                    Collection<String> addresses = session.getQualifiedUserAddresses(userAddress);
                    
                    if(!addresses.isEmpty()) {
                        OutgoingFileTransfer oTransfer = manager.createOutgoingFileTransfer(addresses.iterator().next());
                        
                        if(oTransfer != null) {
                            try {
                                long lastFilePosition = 0;
                                oTransfer.sendFile(fileTransfer,description);
                                
                                while(!oTransfer.isDone()) {
                                    if(monitor.isCanceled()) {
                                        oTransfer.cancel();
                                        
                                        requirements.add(new Status(IStatus.CANCEL,"com.ibm.team.collaboration.jabber.rcp.core",JabberMessages.JabberChatMeeting_15,null)); //$NON-NLS-1$
                                        break;
                                    } else {
                                        switch(oTransfer.getStatus()) {
                                            case in_progress:
                                                monitor.setTaskName(MessageFormat.format(JabberMessages.JabberChatMeeting_18,new Object[]{Long.valueOf(lastFilePosition / 1024),Long.valueOf(totalFileSize)}));
                                                
                                                long filePosition = (long)(oTransfer.getProgress() * totalFileSize);
                                                monitor.worked((int)(filePosition - lastFilePosition));
                                                lastFilePosition = filePosition;
                                            break;
                                            default:
                                            break;
                                        }
                                    }
                                    
                                    try {
                                        Thread.sleep(1000);
                                    } catch(InterruptedException exception) {
                                        /* Ignore for now */
                                    }
                                }
                                
                                switch(oTransfer.getStatus()) {
                                    case refused:
                                        requirements.add(new Status(IStatus.INFO,"com.ibm.team.collaboration.jabber.rcp.core",JabberMessages.JabberChatMeeting_16,null)); //$NON-NLS-1$
                                    break;
                                    case error:
                                        requirements.add(new Status(IStatus.ERROR,"com.ibm.team.collaboration.jabber.rcp.core",JabberMessages.JabberChatMeeting_17,null)); //$NON-NLS-1$
                                    break;
                                    case cancelled:
                                        requirements.add(new Status(IStatus.CANCEL,"com.ibm.team.collaboration.jabber.rcp.core",JabberMessages.JabberChatMeeting_15,null)); //$NON-NLS-1$
                                    break;
                                    default:
                                        FileTransfer.Error error = oTransfer.getError();
                                        if(error != null)
                                            requirements.add(new Status(IStatus.ERROR,"com.ibm.team.collaboration.jabber.rcp.core",error.getMessage(),null)); //$NON-NLS-1$
                                    break;
                                }
                            } catch(XMPPException exception) {
                                requirements.add(new Status(IStatus.ERROR,"com.ibm.team.collaboration.jabber.rcp.core",JabberMessages.JabberChatMeeting_12,exception)); //$NON-NLS-1$
                            }
                        }
                    }
                }
                
                IStatus result = new MultiStatus("com.ibm.team.collaboration.jabber.rcp.core",IStatus.ERROR,requirements.toArray(new IStatus[requirements.size()]),JabberMessages.JabberChatMeeting_13,null); //$NON-NLS-1$
                if(!result.isOK())
                    return result;
            } finally {
                monitor.done();
            }
        } else
            return new Status(IStatus.ERROR,"com.ibm.team.collaboration.jabber.rcp.core",6,JabberMessages.JabberChatMeeting_11,null); //$NON-NLS-1$
        
        return Status.OK_STATUS;
    }
    
    /**
     * Processes the specified <code>message</code> which was originated at the specified <code>stamp</code> using the specified monitor to gauge progress
     * @param message The message to be processed
     * @param stamp The time when the message was queued for processing
     * @param monitor The monitor to gauge progress
     */
    final synchronized void processMessage(Message message, long stamp, IProgressMonitor monitor) {
        Assert.isNotNull(message);
        Assert.isNotNull(monitor);
        
        String htmlBody = null;
        String plainBody = message.getBody();
        
        Iterator<?> i = XHTMLManager.getBodies(message);
        if(i != null && i.hasNext()) {
            Object object = i.next();

            if(object instanceof String) {
                htmlBody = (String)object;
                htmlBody = htmlBody.replaceAll("<br/><br/>","<br/>"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        
        JabberChatSession session = getSession();
        String jabberId = getJabberId(message.getFrom());
        
        if(jabberId != null && !"".equals(jabberId)) { //$NON-NLS-1$
            CollaborationUser user = session.getUser(jabberId,monitor);
            
            if(user != null) {
                CollaborationData data = createMeetingHistoryStanza(message.getPacketID(),plainBody,htmlBody,user,false,stamp);
    
                if(data != null)
                    queueData(data);
            }
        }
    }
    
    /**
     * Processes the specified <code>message</code> using the specified inviting <code>user</code> and monitor to gauge progress  
     * @param message The message to be processed
     * @param invitation A message meant to be processed as an invitation
     * @param user The inviting user
     * @param invite Flag which indicates the general type of session
     * @param monitor The monitor to gauge progress
     */
    synchronized IStatus processMessage(Message message, String invitation, String user, boolean invite, IProgressMonitor monitor) {
        Assert.isNotNull(monitor);
        IStatus result = Status.OK_STATUS;
        
        try {
            monitor.beginTask(JabberMessages.JabberChatMeeting_3, 5 * 100);
            
            String htmlBody = null;
            String plainBody = invitation;
            Object data = null;
            String threadId = null;
            String userAddress = user;
            String packetId = CollaborationData.generateId();
            
            if(message != null) {
                String id = message.getPacketID();
                if(id != null)
                    packetId = id;
                
                if(plainBody == null)
                    plainBody = message.getBody();

                data = message.getProperty(PROPERTY_DATA);
                threadId = message.getThread();
                
                if(userAddress == null)
                    userAddress = message.getFrom();
                
                Iterator<?> i = XHTMLManager.getBodies(message);
                if(i != null && i.hasNext()) {
                    Object object = i.next();
    
                    if(object instanceof String) {
                        htmlBody = (String)object;
                        htmlBody = htmlBody.replaceAll("<br/><br/>","<br/>"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
                
                String scope = (String)message.getProperty(PROPERTY_MEETING_SCOPE);
                if(scope == null && "".equals(fScopeString) && !isPeerMeeting()) { //$NON-NLS-1$
                    fScopeString = "<Unassigned>"; //$NON-NLS-1$
                    JabberChatSession session = getSession();
                    
                    Object origin = session.getUser().getContributor().getOrigin();
                    
                    if(origin instanceof ITeamRepository) {
                        ITeamRepository connection = (ITeamRepository)origin;
                        IItemHandle area = session.findProcessArea(connection,StringUtils.parseName(message.getFrom()));
                        
                        if(area != null) {
                            try {
                                IItem item = connection.itemManager().fetchCompleteItem(area,0,new SubProgressMonitor(monitor, 100,SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                                if(item != null) {
                                    URIReference reference = Hyperlinks.create(item,new SubProgressMonitor(monitor, 100,SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                                    if(reference != null) {
                                        fScopeString = reference.getURI().toString();
                                        setScope(reference);
                                    }
                                }
                            } catch(TeamRepositoryException exception) {
                                /* Ignore for now */
                            }
                        }
                    }
                } else if(scope != null && !fScopeString.equalsIgnoreCase(scope)) {
                    fScopeString = scope;
                    
                    try {
                        Object object = Hyperlinks.resolve(new URI(scope),null,new SubProgressMonitor(monitor, 100,SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                        if(object != null) {
                            URIReference reference = Hyperlinks.create(object,new SubProgressMonitor(monitor, 100,SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                            
                            if(reference != null)
                                setScope(reference);
                        }
                    } catch(URISyntaxException exception) {
                        JabberCorePlugin.getInstance().log(exception);
                    } catch(CoreException exception) {
                        /* Ignore for now */
                    }
                }
                
                String topic = (String)message.getProperty(PROPERTY_MEETING_TOPICS);
                if(topic != null && !fTopicString.equalsIgnoreCase(topic)) {
                    fTopicString = topic;
                    
                    Collection<URIReference> endtopics = new ArrayList<URIReference>(4);
                    
                    StringTokenizer tokenizer = new StringTokenizer(topic,"\n",false); //$NON-NLS-1$
                    IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 100,SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);
                    
                    try {
                        subMonitor.beginTask(JabberMessages.JabberChatMeeting_3,tokenizer.countTokens()*2*100);
                        
                        while(tokenizer.hasMoreTokens()) {
                            try {
                                Object object = Hyperlinks.resolve(new URI(tokenizer.nextToken()),null,new SubProgressMonitor(subMonitor, 100,SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                                if(object != null) {
                                    URIReference reference = Hyperlinks.create(object,new SubProgressMonitor(subMonitor, 100,SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                                    
                                    if(reference != null)
                                        endtopics.add(reference);
                                }
                            } catch(URISyntaxException exception) {
                                JabberCorePlugin.getInstance().log(exception);
                            } catch(CoreException exception) {
                                /* Ignore for now */
                            }
                        }
                    } finally {
                        subMonitor.done();
                    }
                    
                    Collection<URIReference> starttopics = new HashSet<URIReference>(getTopics());
                    starttopics.removeAll(endtopics);
                    
                    Iterator<URIReference> iterator = starttopics.iterator();
                    
                    while(iterator.hasNext())
                        removeTopic(iterator.next());
                    
                    endtopics.removeAll(starttopics);
                    iterator = endtopics.iterator();
                    
                    while(iterator.hasNext())
                        addTopic(iterator.next());
                }
            }
            
            JabberChatSession session = getSession();
            
            String jabberId = invite ? StringUtils.parseName(userAddress) : getJabberId(userAddress);
            CollaborationUser oUser = session.getUser(jabberId,new SubProgressMonitor(monitor, 100,SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
            
            if(oUser != null) {
                result = initializeChat(oUser,invite,threadId,new SubProgressMonitor(monitor, 100,SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                
                if(result.matches(IStatus.ERROR)) return result;
                
                addUser(oUser);
                CollaborationData oMsgData = null;
                
                if(invite) {
                    oMsgData = createMeetingInvitationRequest(packetId,session.getUser(),plainBody,htmlBody,data);
                    
                    if(oMsgData != null)
                        session.fireInvitationEvent(oUser, this, oMsgData);
                    
                    result = join(new SubProgressMonitor(monitor, 100,SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                    
                    if(!result.matches(IStatus.ERROR)) {
                        oMsgData = createMeetingHistoryStanza(packetId,plainBody,htmlBody,oUser,true,System.currentTimeMillis());
                        
                        if(oMsgData != null)
                            queueData(oMsgData);
                        
                        return result;
                    }
                }
                
                if(plainBody == null && htmlBody == null && data == null)
                    return result;
                
                oMsgData = createCollaborationData(packetId,plainBody,htmlBody,data);
                if(oMsgData != null)
                    fireDataReceived(oUser,oMsgData);
            }
            
            return result;
        } finally {
            monitor.done();
        }
    }
    
    /**
     * Appends the specified <code>data</code> object to this instance's internal queue
     * @param data The <code>data</code> object to append
     */
    final void queueData(CollaborationData data) {
        Assert.isNotNull(data);
        fDataQueue.enqueue(data);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final synchronized IStatus resumeComposing(IProgressMonitor monitor) {
        if(fPacketId != null) {
            if(monitor == null)
                monitor = new NullProgressMonitor();
            
            try {
                JabberChatSession session = getSession();
                Collection<CollaborationUser> users = new ArrayList<CollaborationUser>(getParticipants());
                users.remove(session.getUser());
                
                Collection<IStatus> requirements = new ArrayList<IStatus>(users.size());
                monitor.beginTask(JabberMessages.JabberChatMeeting_8,users.size() * 100);
                
                for (CollaborationUser user : users) {
                    try {
                        if(fMessageEventManager != null)
                            fMessageEventManager.sendComposingNotification(session.getUserAddress(user, new SubProgressMonitor(monitor, 100,SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)), fPacketId);
                    } catch(IllegalStateException exception) {
                        /* Assume the connection is no longer valid */
                    } catch(Exception exception) {
                        requirements.add(new Status(IStatus.ERROR,"com.ibm.team.collaboration.jabber.rcp.core",8,JabberMessages.JabberChatMeeting_1,exception)); //$NON-NLS-1$
                    }
                }
                
                return new MultiStatus("com.ibm.team.collaboration.jabber.rcp.core",8,requirements.toArray(new IStatus[requirements.size()]),JabberMessages.JabberChatMeeting_9,null); //$NON-NLS-1$
            } finally {
                monitor.done();
            }
        } else
            return super.resumeComposing(monitor);
    }
}
