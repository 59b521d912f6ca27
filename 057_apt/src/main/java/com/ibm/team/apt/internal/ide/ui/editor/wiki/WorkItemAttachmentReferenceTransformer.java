/*
 * Fills in wiki item references that point at work-item attachments. It fetches the attachment
 * through the item manager and sets the reference's name and content type. For image content it
 * also writes the attachment to a temporary file and sets the reference URI to that file.
 * References without a location, or of another item type, are left unchanged.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.wiki.transformer.IItemReferenceDetector;
import com.ibm.team.workitem.common.internal.wiki.transformer.IReferenceTransformer;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.ide.ui.internal.editor.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class WorkItemAttachmentReferenceTransformer implements IReferenceTransformer {

    private IItemManager fItemManager;

    public WorkItemAttachmentReferenceTransformer(IItemManager mgr)
    {
        fItemManager = mgr;
    }
    
    /**
     * Null references, null locations and non-attachment item types return without changes.
     * Repository and I/O errors are swallowed, so a reference may end up with its name and content
     * type set but no URI.
     */
    public void transform(IItemReferenceDetector.Reference reference)
    {
        if (reference == null)
            return;
        
        Location location = reference.getLocation();
        if (location == null)
            return;
        
        IItemType type = location.getItemType();
        // Identity comparison against the attachment item type constant.
        if (type == IAttachment.ITEM_TYPE) {
            try {
                IItem item = fItemManager.fetchPartialItem(location, 0, Arrays.asList(IItem.ITEM_ID_PROPERTY), null);
                if (item instanceof IAttachment) {
                    IAttachment attachment = (IAttachment)item;
                    
                    reference.setName(attachment.getName());
                    
                    String contentType = getContentType(attachment);
                    reference.setContentType(contentType);
                    
                    // Any type beginning with "image", whether guessed from the suffix or stored
                    // with the content, gets a local copy so the reference can point at it through
                    // a file URI.
                    if (contentType != null && contentType.startsWith("image")) { //$NON-NLS-1$
                        File file = FileHelper.createTemporaryFile(attachment, null);
                        reference.setUri(file.toURI());
                    }
                }
            } catch (IOException e) {
                // ignore
            } catch (TeamRepositoryException e) {
                // ignore
            }
        }
    }

    /**
     * The suffix wins when it names a common image format. For example "Photo.JPG" lowercases to
     * "photo.jpg", the last dot is at index 5 and the suffix "jpg" gives "image/jpg". ".png" has
     * its dot at index 0 and "notes.txt" has a non-image suffix, so both fall back to the stored
     * content's type, or to null when there is no content.
     */
    private String getContentType(IAttachment attachment)
    {
        // Guess the content type from the file suffix first
        String name = attachment.getName().toLowerCase();
        int suffixIndex = name.lastIndexOf('.');
        if (suffixIndex > 0) {
            String suffix = name.substring(suffixIndex + 1);
            if ("png".equals(suffix) || "gif".equals(suffix) || "jpg".equals(suffix) || "jpeg".equals(suffix)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                return "image/" + suffix; //$NON-NLS-1$
        }
        
        IContent content = attachment.getContent();
        if (content != null)
            return content.getContentType();
        else
            return null;
    }
}
