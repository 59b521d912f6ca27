/*
 * Builds a small composite icon by painting a base image and then choosing overlay images from a
 * set of adornment flags. The constructors fix the style, mask the flags and set the canvas size;
 * addAdornment can add flags afterwards. When the descriptor is rendered, drawCompositeImage
 * paints layers in a fixed order. Each corner helper draws at most one overlay, chosen by the
 * first flag that matches in its if/else chain. Equality and hashing use the base image, flags,
 * style and size, so descriptors built from the same inputs compare equal.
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
	public static final int LOCKED_BY_OTHER = 19;
	public static final int LOCKED_BY_ME= 20;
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
	public static final int SUSPENDED = 36;
	
	public static final int DEFAULT_WIDTH = 16;
	public static final int EXTRA_NODE_WIDTH = 9;
	
	public static final int STYLE_WIDE = 1 << 1;
	public static final int STYLE_NODE = 1 << 1;
	public static final int STYLE_VIEW = 1 << 2;

	/**
	 * Base image painted over the pending overlays; its hash is cached in fImageHash at
	 * construction and reused by hashCode.
	 */
	private ImageDescriptor fBaseImage;
	private int fImageHash;
	/**
	 * Bit indexes are the adornment constants above, which start at 2, so index 0 never marks an
	 * adornment.
	 */
	private BitSet fFlags;
	private Point fSize;
	/**
	 * Columns added to the width when the style includes bit value 2; right-aligned overlays
	 * subtract it again so they line up with the 16-pixel base image.
	 */
	private int extraWidth = 0;
	private int style;

	/**
	 * A flag of 0 yields an empty adornment set.
	 */
	public DecorationImageDescriptor(ImageDescriptor baseImage, int flag, int style) {
		this(baseImage, convert(flag), style);
	}

	public DecorationImageDescriptor(ImageDescriptor baseImage, BitSet flags, int style) {
		Assert.isNotNull(baseImage);
		this.style = style;
		if((style & STYLE_WIDE) != 0) {
			extraWidth = EXTRA_NODE_WIDTH;
		}
		// A view style keeps only the three VIEW_ flags and clears every other flag. The mask is
		// applied to the caller's BitSet itself, which is then stored without copying, so the
		// caller sees the reduced set.
		if((style & STYLE_VIEW) != 0) {
			BitSet styleSet = new BitSet();
			styleSet.set(VIEW_CONFLICTS);
			styleSet.set(VIEW_INCOMING);
			styleSet.set(VIEW_PENDING_LOCAL);
			flags.and(styleSet);
		}
		fBaseImage = baseImage;
		fImageHash = baseImage.hashCode();
		fFlags = flags;
		// Default canvas: 16 by 16, or 25 by 16 when the wide bit is set.
		fSize = new Point(DEFAULT_WIDTH + extraWidth, DEFAULT_WIDTH);
	}

	/**
	 * Both equals and hashCode read fFlags, so adding a flag changes their results for this
	 * descriptor.
	 */
	public void addAdornment(int adornment) {
		fFlags.set(adornment);
	}

	/**
	 * Returns the live set, so changes made through it also change drawing, equality and hashing.
	 */
	public BitSet getAdronments() {
		return fFlags;
	}
	
	private static BitSet convert(int flag) {
		BitSet bitFlag = new BitSet();
		if(flag != 0) {
			bitFlag.set(flag);
		}
		return bitFlag;
	}

	/**
	 * Stores the given Point itself. Width and height may be zero but not negative.
	 */
	public void setImageSize(Point size) {
		Assert.isNotNull(size);
		Assert.isTrue(size.x >= 0 && size.y >= 0);
		fSize = size;
	}

	/**
	 * Returns a copy, so callers cannot resize the descriptor through the result.
	 */
	public Point getImageSize() {
		return new Point(fSize.x, fSize.y);
	}

	@Override
	protected Point getSize() {
		return fSize;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null || !(object instanceof DecorationImageDescriptor)) {
			return false;
		}

		DecorationImageDescriptor other = (DecorationImageDescriptor) object;
		return ((fBaseImage.equals(other.fBaseImage)) && fFlags.equals(other.fFlags) && style == other.style && fSize.equals(other.fSize));
	}

	@Override
	public int hashCode() {
		// Example: base hash 1, empty flags (BitSet hash 1234), style 0 and size hash h give
		// ((1*17+1234)*17+0)*17+h = 361539+h.
		int hash = fImageHash;
		hash = hash * 17 + fFlags.hashCode();
		hash = hash * 17 + style;
		hash = hash * 17 + fSize.hashCode();
		return hash;
	}

	@Override
	protected void drawCompositeImage(int width, int height) {
		 drawUnder();
		 drawImage(getImageData(fBaseImage), 0 , 0);
		 drawBottomLeft();
		 drawTopRight();
		 drawBottomRight();
		 drawTopLeft();
		 draw9Right();
	}

	private void drawUnder() {
		// Each pending overlay moves x left by its own width, so when both flags are set they sit
		// side by side. Example: width 16 and a 7-pixel overlay give x = 9; with the wide style,
		// 25 - 7 - 9 also gives column 9.
		int x = getSize().x;
		if (fFlags.get(PENDING_LOCAL)) {
			ImageData data = getImageData(ImagePool.PENDING_LOCAL_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, 0);
		}
		if (fFlags.get(VIEW_PENDING_LOCAL)) {
			ImageData data = getImageData(ImagePool.PENDING_LOCAL_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, 0);
		}
	}

	private void drawTopRight() {
		   // Port overlays take priority in this order: being a port, then an outgoing port
		   // target, then a component that has ports. The first and third use the same image.
		   Point size = getSize();
		   int x = size.x;
		   if(fFlags.get(IS_A_PORT)) {
		      ImageData data = getImageData(ImagePool.IS_A_PORT_OVERLAY);
		      x -= data.width;
		      drawImage(data, x - extraWidth, 0);
		   } else if (fFlags.get(OUTGOING_PORT_TARGET)) {
		      ImageData data = getImageData(ImagePool.PORT_TARGET_OVERLAY);
              x -= data.width;
              drawImage(data, x - extraWidth, 0);
		   } else if(fFlags.get(COMPONENT_HAS_PORTS)) {
		      ImageData data = getImageData(ImagePool.IS_A_PORT_OVERLAY);
              x -= data.width;
              drawImage(data, x - extraWidth, 0);
		   }
	}

	/**
	 * Draw the cycle or lock overlay in the top left corner.
	 */
	private void drawTopLeft() {
		// The first matching flag wins, so a detected cycle hides any lock overlay.
		if(fFlags.get(CYCLE_DETECTED)) {
			ImageData data = getImageData(ImagePool.COMPONENT_HIERARCHY_CYCLE_OVRL);
			drawImage(data, 0, 0);		
		} else if (fFlags.get(LOCKED_BY_OTHER)) {
			ImageData data = getImageData(ImagePool.LOCKED_BY_OTHER_OVRL);
			drawImage(data, 0, 0);
		} else if (fFlags.get(LOCKED_BY_ME)) {
			ImageData data = getImageData(ImagePool.LOCKED_BY_ME_OVRL);
			drawImage(data, 0, 0);
		}
	}

	private void drawBottomLeft() {
		// Only one overlay is drawn, chosen in this order: unresolved, active, closed, suspended,
		// then the two paired component states.
		Point size = getSize();
		if (fFlags.get(UNRESOLVED_SMALL)) {
			ImageData data = getImageData(ImagePool.UNRESOLVED_SMALL_OVRL);
			drawImage(data, 0, size.y - data.height);
		} else if (fFlags.get(ACTIVE)) {
			ImageData data = getImageData(ImagePool.ACTIVE_OVRL);
			drawImage(data, 0, size.y - data.height);
		} else if (fFlags.get(CLOSED)) {
			ImageData data = getImageData(ImagePool.CLOSED_OVRL);
			drawImage(data, 0, size.y - data.height);
		} else if (fFlags.get(SUSPENDED)){
			ImageData data = getImageData(ImagePool.SUSPENDED_OVRL);
			drawImage(data, 0, size.y - data.height);
		} else if (fFlags.get(COMPONENT_INCOMING_ADDED) && fFlags.get(COMPONENT_OUTGOING_DELETED)) {
			ImageData data = getImageData(ImagePool.INCOMING_ADD_OVRL);
			drawImage(data, -1, size.y - data.height);
		} else if (fFlags.get(COMPONENT_INCOMING_DELETED) && fFlags.get(COMPONENT_OUTGOING_ADDED)) {
			ImageData data = getImageData(ImagePool.INCOMING_DEL_OVRL);
			drawImage(data, -1, size.y - data.height);
		}
	}

	private void drawBottomRight() {
		// Overlays are aligned to the bottom edge and to the right edge of the base image. The
		// first matching flag wins, so a corresponding activity hides conflicts, incoming or
		// outgoing state, ports, work items and presence.
		Point size = getSize();
		int x = size.x;
		if(fFlags.get(HAS_CORRESPONDING_ACTIVITY)) {
		    ImageData data = getImageData(ImagePool.INOUT_SMALL_OVRL);
		    x -= data.width;
		    drawImage(data, x - extraWidth, size.y - data.height);
		} else if(fFlags.get(TEAM_CONFLICT_SMALL)) {
			ImageData data = getImageData(ImagePool.TEAM_CONFLICT_SMALL_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		} else if (fFlags.get(INOUT_SMALL) || (fFlags.get(INCOMING_SMALL) && fFlags.get(OUTGOING_SMALL))) {
			ImageData data = fFlags.get(DISABLED) ? getImageData(ImagePool.INOUT_SMALL_DIS_OVRL)
					: getImageData(ImagePool.INOUT_SMALL_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		} else if (fFlags.get(INCOMING_SMALL)) {
			ImageData data = getImageData(ImagePool.INCOMING_SMALL_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		} else if (fFlags.get(OUTGOING_SMALL)) {
			ImageData data = fFlags.get(DISABLED) ? getImageData(ImagePool.OUTGOING_SMALL_DIS_OVRL)
					: getImageData(ImagePool.OUTGOING_SMALL_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		}  else if(fFlags.get(CHANGE_SET_HAS_PORTS) && (fFlags.get(CHANGE_DEFECT) || fFlags.get(CHANGE_DEFECTS))) {
			ImageData data = getImageData(ImagePool.HAS_PORTS_AND_WORK_ITEMS_OVERLAY);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);		   
		} else if(fFlags.get(CHANGE_SET_HAS_PORTS)) {
            ImageData data = getImageData(ImagePool.HAS_PORTS_OVERLAY);
            x -= data.width;
            drawImage(data, x - extraWidth, size.y - data.height);       
        } else if (fFlags.get(CHANGE_DEFECT)) {
			ImageData data = getImageData(ImagePool.CHANGE_DEFECT_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		} else if (fFlags.get(CHANGE_DEFECTS)) {
			ImageData data = getImageData(ImagePool.CHANGE_DEFECTS_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
	    } else if (fFlags.get(PRESENCE_OFFLINE)) {
	    	ImageData data = getImageData(ImagePool.PRESENCE_OFFLINE_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		} else if(fFlags.get(VIEW_CONFLICTS)) {
			ImageData data = getImageData(ImagePool.TEAM_CONFLICT_SMALL_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		} else if (fFlags.get(VIEW_INCOMING)) {
			ImageData data = getImageData(ImagePool.INCOMING_SMALL_OVRL);
			x -= data.width;
			drawImage(data, x - extraWidth, size.y - data.height);
		}
	}

	private void draw9Right() {
	   // Drawn at column 9 along the top edge whatever the style, and only one overlay per call.
	   int x = EXTRA_NODE_WIDTH; // hard coded multiple
	   
	   // has gap
	   if(fFlags.get(HAS_GAP)) {
	      ImageData data = getImageData(ImagePool.AGGREGATE_CHANGE_DISJOINT_OVR);
          drawImage(data, x, 0);
	   }

	   // team conflict
	   else if (fFlags.get(TEAM_CONFLICT)) { 
		   ImageData data = null;
		   if (fFlags.get(ADDED)) {
			  data = getImageData(ImagePool.TEAM_CONFLICT_ADD_OVRL);
		   } else if (fFlags.get(DELETED)) {
		      data = getImageData(ImagePool.TEAM_CONFLICT_DEL_OVRL);
		   } else {
		      data = getImageData(ImagePool.TEAM_CONFLICT_OVRL);
		   }
		   drawImage(data, x, 0);		
		} 
	   
	   // incoming / outgoing 
	   else if (fFlags.get(COMPONENT_INCOMING_ADDED) && !fFlags.get(COMPONENT_OUTGOING_DELETED)) {
	      ImageData data = getImageData(ImagePool.INCOMING_ADD_OVRL);
	      drawImage(data, x, 0);
	   } else if(fFlags.get(COMPONENT_INCOMING_DELETED) && !fFlags.get(COMPONENT_OUTGOING_ADDED)) {
         ImageData data = getImageData(ImagePool.INCOMING_DEL_OVRL);
         drawImage(data, x, 0);
      } else if (fFlags.get(INCOMING)) {
			ImageData data = null;
			if(fFlags.get(ADDED)) {
				data = getImageData(ImagePool.INCOMING_ADD_OVRL);
			} else if(fFlags.get(DELETED)) {
				data = getImageData(ImagePool.INCOMING_DEL_OVRL);
			} else {
				data = getImageData(ImagePool.INCOMING_OVRL);
			}
			drawImage(data, x, 0);
		} else if (fFlags.get(COMPONENT_OUTGOING_ADDED)) {
		   ImageData data = null;
		   if(fFlags.get(DISABLED)) {
		      data = getImageData(ImagePool.OUTGOING_ADD_DISABLED_OVRL);
		   } else {
		      data = getImageData(ImagePool.OUTGOING_ADD_OVRL);
		   }
	       drawImage(data, x, 0);           
		} else if (fFlags.get(COMPONENT_OUTGOING_DELETED)) {
		   ImageData data = null;
		   if(fFlags.get(DISABLED)) {
		      data = getImageData(ImagePool.OUTGOING_DEL_DISABLED_OVRL);
		   } else {
		      data = getImageData(ImagePool.OUTGOING_DEL_OVRL);
		   }
           drawImage(data, x, 0);
		} else if (fFlags.get(OUTGOING)) {
			ImageData data = null;
			if(fFlags.get(ADDED)) {
				data = fFlags.get(DISABLED) ? getImageData(ImagePool.OUTGOING_ADD_DISABLED_OVRL) 
						: getImageData(ImagePool.OUTGOING_ADD_OVRL);
			} else if(fFlags.get(DELETED)) {
				data = fFlags.get(DISABLED) ? getImageData(ImagePool.OUTGOING_DEL_DISABLED_OVRL) 
								: getImageData(ImagePool.OUTGOING_DEL_OVRL);
			} else {
				data = fFlags.get(DISABLED) ? getImageData(ImagePool.OUTGOING_DISABLED_OVRL)
						: getImageData(ImagePool.OUTGOING_OVRL);
			}
			drawImage(data, x, 0);
		}

	}

	/**
	 * Falls back to the inherited DEFAULT_IMAGE_DATA when the descriptor yields no data. The
	 * callers then read width and height without a null check.
	 */
	private ImageData getImageData(ImageDescriptor imageDescriptor) {
		ImageData data = imageDescriptor.getImageData();
		return (data == null ? DEFAULT_IMAGE_DATA : data);
	}

}
