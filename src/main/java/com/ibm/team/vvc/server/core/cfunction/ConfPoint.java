package com.ibm.team.vvc.server.core.cfunction;

import com.ibm.team.vvc.server.core.metadata.ConfSpace;
import com.ibm.team.vvc.server.core.metadata.Dim;
import com.ibm.team.vvc.server.core.metadata.DimValue;
import com.ibm.team.vvc.server.core.metadata.EnumValue;
import com.ibm.team.vvc.server.core.metadata.IntValue;
import com.ibm.team.vvc.server.core.metadata.MetadataModel.ORDERING;
import com.ibm.team.vvc.server.core.util.Tree;
import com.ibm.team.vvc.server.core.util.Tree.Node;
import com.ibm.team.vvc.shared.common.util.VvcUri;
import com.ibm.team.vvc.shared.core.models.Point;

import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A point in a ConfSpace. Equality and hash code are based on the id only.
 *
 */
public class ConfPoint {
	public final ConfSpace space;
	/**
	 * Dimensions that are absent from the map read as the omitted value. A point therefore still
	 * compares in every dimension of the space, even one it never set.
	 */
	Map<Dim,DimValue> values = new MapWithDefaultValues();
	public final VvcUri id;
	
	/** Override get to return the omitted value instead of null (if possible) 
	 *
	 */
	private class MapWithDefaultValues extends HashMap<Dim, DimValue> {
		@Override
		public DimValue get(Object key) {
			DimValue dimValue = super.get(key);
			if (dimValue == null)
				dimValue = EnumValue.getOmittedValue((Dim)key);
			return dimValue;
		}
	}

	/**
	 * This constructor leaves the map empty, so every dimension reads as its omitted value.
	 */
	@SuppressWarnings("unused")
	ConfPoint(String id, ConfSpace space) {
		this.id = new VvcUri(id);
		this.space = space;
	}
	
	/** Creates a conf point from a Point.
	 * 
	 * @param point
	 * @param space
	 */
	public ConfPoint(Point point, ConfSpace space) {
		this.id = new VvcUri(point.getUri());
		this.space = space;
		for (Map.Entry<String, Object> entry : point.getDimensionsAndValues().entrySet())  {
			Dim dim = Dim.create(entry.getKey());
			// URI values become enum values. Every other value is cast to BigInteger, so any other
			// type throws ClassCastException.
			values.put(dim, (entry.getValue() instanceof URI) ? new EnumValue(entry.getValue().toString(), dim) : new IntValue((BigInteger)entry.getValue(), dim));
		}
	}

	@Override
	public String toString() {
		return new StringBuilder().append(getClass().getSimpleName()).append(":").append(values.toString()).toString();
	}

	@Override
	public boolean equals(Object pPoint) {
		// Only ids are compared. Two points with the same id are equal even if their dimension
		// values differ.
		return (pPoint instanceof ConfPoint && ((ConfPoint)pPoint).id.equals(id)) ? true : false;
	}
	
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/** Compares this point (a) with pPoint (b). Returns: 
	 * <ul>
	 * <li>ORDERING.GREATER means: a &gt; b.</li>
	 * <li>ORDERING.LESSER means: a &lt; b.</li>
	 * <li>ORDERING.EQUAL means: a == b.</li>
	 * <li>ORDERING.UNORDERED means: a cannot be compared with b.</li>
	 * </ul>
	 * 
	 * Dimension values are compared from the highest dimension to the lowest, as ordered in the ConfSpace.
	 * The first dimension whose values are not equal decides the result, unless the lesser point is cut off
	 * by the max value of the next lesser dimension, in which case the points are UNORDERED.
	 * 
	 * @param pPoint
	 * @return the ordering of the two points
	 */
	public ORDERING compare(ConfPoint pPoint) {
		assert space == pPoint.space;
		// Copy before reversing so the space's own list keeps its order. The walk runs from the
		// last (highest) dimension down to the first.
		List<Dim> dims = new ArrayList<Dim>(space.dimensions);
		Collections.reverse(dims);
		for (Dim dim : dims) {
			DimValue thisValue = values.get(dim);
			DimValue thatValue = pPoint.values.get(dim);
			ORDERING ordering = thisValue.compare(thatValue, space);
			// On LESSER, check whether pPoint is cut off. On GREATER, the same check runs with the
			// roles swapped, so the cut-off is always tested from the lower point.
			if (ordering == ORDERING.LESSER && isOtherPointCutOffByMaxValueOfNextLesserDim(pPoint, dim)) {
				return ORDERING.UNORDERED;
			} else if (ordering == ORDERING.GREATER && pPoint.isOtherPointCutOffByMaxValueOfNextLesserDim(this, dim)) {
				return ORDERING.UNORDERED;				
			} else if (ordering == ORDERING.EQUAL) {
				// don't return and continue
			} else {
				return ordering;
			}
		}
		return ORDERING.EQUAL;			
	}
	
	/** Returns true if there is at least one dimension for which this value's dim value is greater or unordered relative to the other point,
	 * or for which pPoint cuts off this point by the max value of the next lesser dimension.
	 * Does not return true if the two conf points are the same. 
	 * 
	 * @param pPoint
	 * @return
	 */
	public boolean hasGreaterOrUnorderedValues(ConfPoint pPoint) {
		assert space == pPoint.space;
		// Order does not matter here because the first match returns.
		for (Dim dim : space.dimensions) {
			DimValue thisValue = values.get(dim);
			DimValue thatValue = pPoint.values.get(dim);
			ORDERING ordering = thisValue.compare(thatValue, space);
			if (ordering == ORDERING.LESSER || ordering == ORDERING.UNORDERED) {
				return true;
			} else if (ordering == ORDERING.GREATER && pPoint.isOtherPointCutOffByMaxValueOfNextLesserDim(this, dim)) {
				return true;				
			}
		}
		return false;				
	}

	/** Returns true if comparing this point's value with pPoint's value gives GREATER or EQUAL
	 * in every dimension. Cut-offs by max values are not considered.
	 *
	 * @param pPoint
	 * @return
	 */
	public boolean isLowerInFullOrder(ConfPoint pPoint) {
		assert space == pPoint.space;
		for (Dim dim : space.dimensions) {
			DimValue thisValue = values.get(dim);
			DimValue thatValue = pPoint.values.get(dim);
			ORDERING ordering = thisValue.compare(thatValue, space);
			// With no dimensions in the space, this returns true.
			if (ordering == ORDERING.GREATER || ordering == ORDERING.EQUAL) {
				// don't return and continue
			} else {
				return false;
			}
		}
		return true;			
	}

	/** returns true if there is at least one lower or unordered value in one of the dimensions,
	 * or if this point cuts off pPoint by the max value of the next lesser dimension.
	 * Does not return true if the two conf points are the same.
	 * 
	 * @param pPoint
	 * @return
	 */
	public boolean hasLesserOrUnorderedValues(ConfPoint pPoint) {
		assert space == pPoint.space;
		for (Dim dim : space.dimensions) {
			DimValue thisValue = values.get(dim);
			DimValue thatValue = pPoint.values.get(dim);
			ORDERING ordering = thisValue.compare(thatValue, space);
			if (ordering == ORDERING.GREATER || ordering == ORDERING.UNORDERED) {
				return true;
			} else if (ordering == ORDERING.LESSER && isOtherPointCutOffByMaxValueOfNextLesserDim(pPoint, dim)) {
				return true;				
			}
		}
		return false;				
	}
	
	/** Returns true if otherPoint is "cut off" by a max value. <br/>
	 *  
	 * Walking up the tree of ordered dim values from this point's value of dim to otherPoint's value of dim,
	 * a value cuts off otherPoint if its max value of the next lesser dimension compares GREATER with
	 * otherPoint's value of that next lesser dimension.
	 * @param otherPoint
	 * @param dim
	 * @return
	 */
	private boolean isOtherPointCutOffByMaxValueOfNextLesserDim(ConfPoint otherPoint, Dim dim) {
		// Integer values never cut anything off. When this value is an enum, the cast below
		// assumes otherPoint also holds an enum value in this dimension.
		if (!(values.get(dim) instanceof EnumValue))
			return false;

		EnumValue thisEnumValue = (EnumValue)values.get(dim);
		EnumValue thatEnumValue = (EnumValue)otherPoint.values.get(dim);
		assert ORDERING.LESSER == thisEnumValue.compare(thatEnumValue, space);
		// Dimensions are ordered lowest first, so index i-1 is the next lesser dimension and index
		// 0 has none.
		int i = space.dimensions.indexOf(dim);
		if (i == 0) {
			return false; // no lesser dim
		} else {
			Dim nextLesserDim = space.dimensions.get(i-1);
			DimValue thatNextLesserDimValue = otherPoint.values.get(nextLesserDim);
			// Only the first tree that holds both values is examined. Once both are found, the
			// method returns and later trees are never consulted.
			for (Tree<EnumValue> orderedDimValues : space.orderedDimValues) {
				Node<EnumValue> enumValueNode = orderedDimValues.find(thisEnumValue);
				if (enumValueNode == null)
					continue; // this is another tree corresponding to a different parent dim value
				Node<EnumValue> thatEnumValueNode = orderedDimValues.find(thatEnumValue);
				if (thatEnumValueNode == null)
					continue;// this is another tree corresponding to a different parent dim value
				assert enumValueNode.hasAnsector(thatEnumValueNode);
				// iterate from enumValueNode up until the enum value of otherPoint
				Node<EnumValue> node = enumValueNode;
				// The walk checks this value and each ancestor below otherPoint's value, but never
				// that value itself. It relies on the asserted ancestor relation to stop; it does
				// not stop at the root.
				while (node != thatEnumValueNode){
					EnumValue e = node.data;
					if (e.maxValueOfNextLesserDim != null
							&& ORDERING.GREATER == e.maxValueOfNextLesserDim.compare(thatNextLesserDimValue, space))
						return true;
					node = node.parent;
				}
				return false;
			}
			return false;
		}
	}
}
