/*
 * Labels snapshot wrappers with the snapshot image and a text built from the snapshot's name, its
 * comment when one is set and, if asked for, its creation date. Through SharedItemLabelProvider,
 * each element added is mapped to the item returned by getSharedItemFor and gets a change listener
 * on it, so a change to the snapshot fires a refresh of that element's label.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.scm.common.IBaselineSet;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class SnapshotLabelProvider extends SharedItemLabelProvider {
    
    /**
     * Set once by the constructor; when true, getText appends the creation date.
     */
    private boolean showDate;
	private Image baselineImage;


	public SnapshotLabelProvider() {
		this(false);
	}

    public SnapshotLabelProvider(boolean showDate) {
        super();
        this.showDate = showDate;
        this.baselineImage = getImage(ImagePool.SNAPSHOT);
    }

    public void doUpdateLabel(ViewerLabel label, Object element) {
        if (element instanceof RawSnapshotWrapper) {
            RawSnapshotWrapper wrapper = (RawSnapshotWrapper) element;
            label.setImage(baselineImage);
            label.setText(getText(wrapper));
        }
    }

    private String getText(RawSnapshotWrapper wrapper) {
        IBaselineSet bset = wrapper.getSnapshot();
		String text = bset.getName();
		String comment = bset.getComment();
		// An empty comment leaves the text as the bare name; otherwise name and comment are bound
		// into one message.
		if (comment.length() > 0) {
		    text = NLS.bind(Messages.SnapshotLabelProvider_0, text, comment);
		}
		// The date step runs after the comment step, so with both on it wraps the already combined
		// name-and-comment text.
		if (showDate) {
		    text = NLS.bind(Messages.SnapshotLabelProvider_1, text, BaselineLabelProvider.getDate(bset.getCreationDate()));
		}
		return text;
    }

	/**
	 * The cast throws ClassCastException for anything that is not an AbstractWrapper, and the
	 * returned item is what the listener and item key are built from.
	 */
	public IItem getSharedItemFor(Object obj) {
		// return the bset (not the handle)
		AbstractWrapper wrapper = (AbstractWrapper) obj;
		return wrapper.getItem();
	}

}
