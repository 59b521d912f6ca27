/*
 * Builds a 16-pixel-high icon by painting small overlay images around a base image, choosing
 * overlays from a BitSet of adornment flags. Both constructors reduce their input to that flag set
 * and set a fixed size. JFace then calls drawCompositeImage, which runs one helper per screen
 * region. Each helper tests the flags in a fixed priority order and draws at most one overlay,
 * except drawUnder, which can draw two. Equality and hashing cover the base image, flags, style
 * and size, so descriptors with the same inputs compare equal.
 */
package com.ibm.team.filesystem.ui.changes.views;

import com.ibm.team.internal.filesystem.ui.ImagePool;

import java.util.BitSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class DecorationImageDescriptor extends CompositeImageDescriptor {
	
	/**
	 * Flag values are BitSet indexes, and they start at 2 because convert treats 0 as meaning no
	 * flag.
	 */
	public static final int ACTIVE = 2;
	public static final int CLOSED = 3;
	public static final int UNRESOLVED = 4;
	public static final int INCOMING = 5;
	public static final int OUTGOING = 6;
	public static final int ADDED = 7;
	public static final int DELETED = 8;
    public static final int TEAM_CONFLICT = 9;
    public static final int TEAM_CONFLICT_SMALL = 10;
    public static final int UNRESOLVED_SMALL = 11;
    public static final int INCOMING_SMALL = 12;
    public static final int OUTGOING_SMALL = 13;
    public static final int INOUT_SMALL = 14;
    public static final int PENDING_LOCAL = 15;
    public static final int CHANGE_DEFECT = 16;
    public static final int CHANGE_DEFECTS = 17;
    public static final int PRESENCE_OFFLINE = 18;
    public static final int LOCKED_BY_OTHER=19;
    public static final int LOCKED_BY_ME = 20;
    public static final int VIEW_PENDING_LOCAL = 21;
    public static final int VIEW_INCOMING = 22;
    public static final int VIEW_CONFLICTS = 23;
    public static final int DISABLED = 24;
    public static final int HAS_CORRESPONDING_ACTIVITY = 25;
    public static final int CHANGE_SET_HAS_PORTS = 26;
    public static final int COMPONENT_HAS_PORTS = 27;
    public static final int IS_A_PORT = 28;
    public static final int OUTGOING_PORT_TARGET = 29;
    public static final int HAS_GAP = 30;
    public static final int COMPONENT_INCOMING_ADDED = 31;
    public static final int COMPONENT_INCOMING_DELETED = 32;
    public static final int COMPONENT_OUTGOING_ADDED = 33;
    public static final int COMPONENT_OUTGOING_DELETED = 34;
    public static final int CYCLE_DETECTED = 35;
 
    /**
     * Base width and height in pixels; wide styles add EXTRA_NODE_WIDTH to the width only, giving
     * 25 by 16.
     */
    public static final int DEFAULT_WIDTH = 16;
    public static final int EXTRA_NODE_WIDTH = 9;
 
   	private ImageDescriptor fBaseImage;
	/**
	 * Cached at construction and used as the seed in hashCode.
	 */
	private int fImageHash;
	/**
	 * Holds the caller's BitSet itself; addAdornment and the view-style filter change it in place,
	 * and getAdronments exposes it.
	 */
	private BitSet fFlags;
	private int extraWidth = 0;
	private int style;	
	private Point fSize;
	
	public static final int STYLE_WIDE = 2;
	/**
	 * STYLE_NODE has the same value as STYLE_WIDE, so passing either one widens the image.
	 */
	public static final int STYLE_NODE = 2;
	public static final int STYLE_VIEW = 4;
	/**
	 * Create a new DecorationImageDescriptor
	 */
	public DecorationImageDescriptor(ImageDescriptor baseImage, int flag, int style) {
		// A single flag becomes a one-bit set, or an empty set when the flag is 0.
		this(baseImage, convert(flag), style);
	}

	public DecorationImageDescriptor(ImageDescriptor baseImage, BitSet flags, int style) {
		Assert.isNotNull(baseImage);
		this.style = style;
		// Wide or node style reserves 9 extra pixels on the right; right-anchored overlays
		// subtract extraWidth so they stay aligned to the 16-pixel base area.
		if ((this.style & STYLE_WIDE) != 0)
			extraWidth = EXTRA_NODE_WIDTH;
		// In view style, every flag except the three VIEW_ flags is cleared from the passed set,
		// so other adornments given here never draw.
		if ((this.style & STYLE_VIEW) != 0) {
			BitSet styleSet = new BitSet();
			styleSet.set(VIEW_CONFLICTS);
			styleSet.set(VIEW_INCOMING);
			styleSet.set(VIEW_PENDING_LOCAL);
			flags.and(styleSet);
		}
		fBaseImage = baseImage;
		fImageHash = baseImage.hashCode();
		fFlags = flags;
		// The size is always set here, so getSize never returns null before setImageSize is
		// called.
		fSize = new Point(DEFAULT_WIDTH + extraWidth, DEFAULT_WIDTH);
	}
	
	public void addAdornment(int adornment) {
		// Changing flags after the descriptor is used as a map key changes equals and hashCode.
		fFlags.set(adornment);
	}
	
	public BitSet getAdronments() {
		return fFlags;
	}
	
	//converts a single int into a bitflag object
	private static BitSet convert(int flag) {
		BitSet bitFlag = new BitSet();
		if(flag != 0)
			bitFlag.set(flag);
		return bitFlag;
	}
	
	/**
	 * Sets the CompositeImageDescriptor's size to the size specified by
	 * <code>size</code>.
	 *
	 * @param size the size to set the CompositeImageDescriptor to
	 *
	 * @see getSize()
	 */
	public void setImageSize(Point size) {
		Assert.isNotNull(size);
		// A zero size is allowed, and negative sizes fail the assertion.
		Assert.isTrue(size.x >= 0 && size.y >= 0);
		fSize = size;
	}

	/**
	 * Returns the size of the image created by calling
	 * {@link #createImage()}.
	 *
	 * @see setImageSize(Point)
	 */
	public Point getImageSize() {
		// Returns a copy, so callers cannot resize the descriptor through the returned point;
		// setImageSize keeps the point it is given.
		return new Point(fSize.x, fSize.y);
	}

	/*
	 * @see CompositeImageDescriptor#getSize()
	 */
	protected Point getSize() {
		return fSize;
	}

	/*
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object object) {
		if(!(object instanceof DecorationImageDescriptor))
			return false;
		DecorationImageDescriptor other = (DecorationImageDescriptor) object;
		// Style takes part in equality even though STYLE_WIDE and STYLE_NODE draw the same way.
		return (fBaseImage.equals(other.fBaseImage) && fFlags.equals(other.fFlags) && (this.style == other.style) && fSize.equals(other.fSize));
	}

	/**
	 * Returns the hash code for this descriptor. 
	 */
	public int hashCode() {
		int hash =  fImageHash;
		// Each field is folded in as hash*17 plus the next field, and int overflow simply wraps.
		hash = hash * 17 + fFlags.hashCode();
		hash = hash * 17 + style;
		hash = hash * 17 + fSize.hashCode();
		return hash;
	}

	/*
	 * @see CompositeImageDescriptor#drawCompositeImage(int, int)
	 */
	protected void drawCompositeImage(int width, int height) {
		//Draw the decorators under the main image
		drawUnder();
		
		// draw original image
		drawImage(getImageData(fBaseImage), 0, 0);
				
		// draw various adornments
		drawBottomLeft();
		// The order sets the stacking, because later draws paint over earlier ones; drawUnder runs
		// before the base image so that the base image covers it.
		drawTopRight();
		drawBottomRight();
		drawTopLeft();
		draw9Right();
		}
	
	private void drawUnder() {
		// Overlays are placed from the right edge leftward, so when both pending flags are set the
		// second overlay lands directly left of the first.
		int x = getSize().x;
		if(fFlags.get(PENDING_LOCAL)) {
			ImageData data = getImageData(ImagePool.PENDING_LOCAL_OVRL);
			x -= data.width;
			// In a wide image with a 7-pixel overlay, x is 25 - 7 = 18, and the overlay is drawn
			// at 18 - 9 = 9, so it ends at pixel 16.
			drawImage(data, x - extraWidth, 0);
		}
		if(fFlags.get(VIEW_PENDING_LOCAL)) {
			ImageData data = getImageData(ImagePool.PENDING_LOCAL_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, 0);
		}
	}
	
	private void drawTopRight() {
	   	Point size = getSize();
	   	ImageData data;
	   	int x = size.x;
	   	// Only one top-right overlay is drawn, with port over port target over
	   	// component-has-ports; the last case reuses the port overlay.
	   	if (fFlags.get(IS_A_PORT)) {
	   		data = getImageData(ImagePool.IS_A_PORT_OVERLAY); 
	   		x -= data.width;
	   		drawImage(data, x - extraWidth, 0);
	   	} else if (fFlags.get(OUTGOING_PORT_TARGET)) {
	   		data = getImageData(ImagePool.PORT_TARGET_OVERLAY);
	   		x -= data.width; 
	   		drawImage(data, x - extraWidth, 0);
	   	} else if (fFlags.get(COMPONENT_HAS_PORTS)) {
	   		//set the value of data to be the same as its done for IS_A_PORT, in order to have an overlay similar
	   		//to that of IS_A_PORT
	   		data = getImageData(ImagePool.IS_A_PORT_OVERLAY);
	   		x -= data.width;
	   		drawImage(data, x - extraWidth, 0);
	   	}
	   
	   }
	
	private void drawTopLeft() {
		ImageData data;
		// Drawn at the origin, with cycle taking priority over either lock state.
		if(fFlags.get(CYCLE_DETECTED)) {
			data = getImageData(ImagePool.COMPONENT_HIERARCHY_CYCLE_OVRL);
			drawImage(data, 0, 0);
		} else if(fFlags.get(LOCKED_BY_OTHER)) {
			data = getImageData(ImagePool.LOCKED_BY_OTHER_OVRL);
			drawImage(data, 0, 0);
		} else if(fFlags.get(LOCKED_BY_ME)) {
			data = getImageData(ImagePool.LOCKED_BY_ME_OVRL);
			drawImage(data, 0, 0);
		}
	}
	
	private void drawBottomLeft() {
		Point size = getSize();
		ImageData data;
		//check if the unresolved flag has been set
		if(fFlags.get(UNRESOLVED_SMALL)){
			data = getImageData(ImagePool.UNRESOLVED_SMALL_OVRL);
			// The y value sits the overlay on the bottom edge, for example 16 minus the overlay
			// height.
			drawImage(data, 0, size.y - data.height);
		} else if(fFlags.get(ACTIVE)) {
			data = getImageData(ImagePool.ACTIVE_OVRL);
			drawImage(data, 0, size.y - data.height);
		} else if(fFlags.get(CLOSED)) {
			data = getImageData(ImagePool.CLOSED_OVRL);
			drawImage(data, 0, size.y - data.height);
		} else if(fFlags.get(COMPONENT_INCOMING_ADDED) && fFlags.get(COMPONENT_OUTGOING_DELETED)) {
			//Add overlay to indicate that the incoming component is added and the source
			//of incoming changes is the same as the target of the outgoing changes
			data = getImageData(ImagePool.INCOMING_ADD_OVRL);
			// x = -1 shifts the overlay one pixel left of the canvas edge. This paired case is
			// excluded in draw9Right, so the incoming-add overlay appears here rather than at the
			// top.
			drawImage(data, -1, size.y - data.height);
		} else if(fFlags.get(COMPONENT_INCOMING_DELETED) && fFlags.get(COMPONENT_OUTGOING_ADDED)) {
			//Add overlay to indicate that the incoming component is deleted and the source
			//of incoming changes is the same as the target of the outgoing changes
			data = getImageData(ImagePool.INCOMING_DEL_OVRL);
			drawImage(data, -1, size.y - data.height);
		}
	}
	
	private void drawBottomRight() {
		Point size = getSize();
		ImageData data;
		//check if this is both a source and target but the corresponding activities can be accepted/deliver'd
		int x = size.x;
		// The first matching flag wins. The corresponding-activity flag reuses the in/out overlay.
		if(fFlags.get(HAS_CORRESPONDING_ACTIVITY)) {
			data = getImageData(ImagePool.INOUT_SMALL_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		} else if(fFlags.get(TEAM_CONFLICT_SMALL)) {
			data = getImageData(ImagePool.TEAM_CONFLICT_SMALL_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		} else if(fFlags.get(INOUT_SMALL) || (fFlags.get(INCOMING_SMALL) && fFlags.get(OUTGOING_SMALL))) {
			if(fFlags.get(DISABLED)) {
				data = getImageData(ImagePool.INOUT_SMALL_DIS_OVRL);
			} else {
				data = getImageData(ImagePool.INOUT_SMALL_OVRL);
			}
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		} else if(fFlags.get(INCOMING_SMALL)) {
			data = getImageData(ImagePool.INCOMING_SMALL_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		}  else if(fFlags.get(OUTGOING_SMALL)) {
			if(fFlags.get(DISABLED)) {
				data = getImageData(ImagePool.OUTGOING_SMALL_DIS_OVRL);
			} else {
				data = getImageData(ImagePool.OUTGOING_SMALL_OVRL);
			}
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		} else if(fFlags.get(CHANGE_SET_HAS_PORTS) && (fFlags.get(CHANGE_DEFECT) || fFlags.get(CHANGE_DEFECTS))) {
			data = getImageData(ImagePool.HAS_PORTS_AND_WORK_ITEMS_OVERLAY);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		} else if(fFlags.get(CHANGE_SET_HAS_PORTS)) {
			data = getImageData(ImagePool.HAS_PORTS_OVERLAY);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		}  else if(fFlags.get(CHANGE_DEFECT)) {
			data = getImageData(ImagePool.CHANGE_DEFECT_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		} else if(fFlags.get(CHANGE_DEFECTS)) {
			data = getImageData(ImagePool.CHANGE_DEFECTS_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);		
		} else if(fFlags.get(PRESENCE_OFFLINE)) {
			data = getImageData(ImagePool.PRESENCE_OFFLINE_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		} else if(fFlags.get(VIEW_CONFLICTS)) {
			data = getImageData(ImagePool.TEAM_CONFLICT_SMALL_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		} else if(fFlags.get(VIEW_INCOMING)) {
			data = getImageData(ImagePool.INCOMING_SMALL_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		}
	}
	
	private void draw9Right() {
		ImageData data;
		// The column is fixed at 9 and does not subtract extraWidth, so it stays at the same spot
		// in wide images.
		int x = 9;
		if(fFlags.get(HAS_GAP)){
			data = getImageData(ImagePool.AGGREGATE_CHANGE_DISJOINT_OVR);
			drawImage(data, x, 0);
		} else if(fFlags.get(TEAM_CONFLICT)) {
			data = null;
			if(fFlags.get(ADDED)) {
				data = getImageData(ImagePool.TEAM_CONFLICT_ADD_OVRL);
			}
			else if(fFlags.get(DELETED)) {
				data = getImageData(ImagePool.TEAM_CONFLICT_DEL_OVRL);
			}
			else {
				data = getImageData(ImagePool.TEAM_CONFLICT_OVRL);
			}
			drawImage(data, x, 0);
		} else if(fFlags.get(COMPONENT_INCOMING_ADDED) && !fFlags.get(COMPONENT_OUTGOING_DELETED)) {
			//Add overlay to indicate that the incoming component is added
			data = getImageData(ImagePool.INCOMING_ADD_OVRL);
			drawImage(data, x, 0);
		} else if(fFlags.get(COMPONENT_INCOMING_DELETED) && !fFlags.get(COMPONENT_OUTGOING_ADDED)) {
			//Add overlay to indicate that the incoming component is deleted
			data = getImageData(ImagePool.INCOMING_DEL_OVRL);
			drawImage(data, x, 0);
		} else if(fFlags.get(INCOMING)) {
			data = null;
			if(fFlags.get(ADDED)) {
				data = getImageData(ImagePool.INCOMING_ADD_OVRL);
			} else if(fFlags.get(DELETED)) {
				data = getImageData(ImagePool.INCOMING_DEL_OVRL);
			} else {
				data = getImageData(ImagePool.INCOMING_OVRL);
			}
			drawImage(data, x, 0);
		} else if(fFlags.get(COMPONENT_OUTGOING_ADDED)) {
			//Add overlay to indicate that the outgoing component is added
			if(fFlags.get(DISABLED)) {
				data = getImageData(ImagePool.OUTGOING_ADD_DISABLED_OVRL);
			} else {
				data = getImageData(ImagePool.OUTGOING_ADD_OVRL);
			}
			drawImage(data, x, 0);
		} else if(fFlags.get(COMPONENT_OUTGOING_DELETED)) {
			//Add overlay to indicate that the outgoing component is deleted
			if(fFlags.get(DISABLED)) {
				data = getImageData(ImagePool.OUTGOING_DEL_DISABLED_OVRL);
			} else {
				data = getImageData(ImagePool.OUTGOING_DEL_OVRL);
			}
			drawImage(data, x, 0);
		} else if(fFlags.get(OUTGOING)) {
			data = null;
			if(fFlags.get(ADDED)) {
				if(fFlags.get(DISABLED)) {
					data = getImageData(ImagePool.OUTGOING_ADD_DISABLED_OVRL);
				} else {
					data = getImageData(ImagePool.OUTGOING_ADD_OVRL);
				}
			} else if(fFlags.get(DELETED)) {
				if(fFlags.get(DISABLED)) {
    				data = getImageData(ImagePool.OUTGOING_DEL_DISABLED_OVRL);
				} else {
					data = getImageData(ImagePool.OUTGOING_DEL_OVRL);
				}
			} else {
				if(fFlags.get(DISABLED)) {
					data = getImageData(ImagePool.OUTGOING_DISABLED_OVRL);
				}
				else {
					data = getImageData(ImagePool.OUTGOING_OVRL);
				}
			}
			drawImage(data, x, 0);
		}
	}
	
	private ImageData getImageData(ImageDescriptor imageDescriptor) {
		//fall back to the default image data when none is available
		ImageData id = imageDescriptor.getImageData();
		// With this fallback, the draw helpers can read width and height without checking for
		// null.
		return id == null ? DEFAULT_IMAGE_DATA : id;

	}

}
