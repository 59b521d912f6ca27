package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.apt.shared.client.internal.SequenceValue;

/**
 * Value of a ranking attribute. It combines an enumeration attribute with a sequence attribute on
 * the same element and writes back into those two.
 */
public class RankingAttribute extends SharedPlanningAttribute<RankingAttribute.Value> implements IPlanningAttributeDependent, IPlanningAttributeListener {

    /**
     * A stored sequence string that starts with this prefix is read in this scope rather than in
     * the scope of the element's enumeration literal.
     */
    private static final String SEQUENCE_ATTRIBUTE_LEGACYSCOPE = "__tpZgxeHEd6ry8lWYPBHvQ"; //$NON-NLS-1$
    
    /**
     * Orders first by enumeration, scaled by the direction it was created with, then by sequence,
     * always ascending.
     */
    public static class Value extends DojoObject {
        private IEnumerationElement fEnumerationValue = null;
        private SequenceValue fSequenceValue = null;
        private int fDirection = 1;
        
        /** Value that indicates that the WorkItem is allowed to be ranked, but is not currently in a predecessor/successor relation  */
        public static final Value UNRANKED = new Value(null, SequenceValue.NEW, 1);

        /**
         * new value
         * 
         * @param enumerationValue
         * @param sequenceValue
         */
        public Value(IEnumerationElement enumerationValue, SequenceValue sequenceValue, int direction) {
            fEnumerationValue = enumerationValue;
            fSequenceValue = sequenceValue;
            fDirection = direction;
        }

        /**
         * A null or undefined enumeration cannot rank. compareTo sorts such values after rankable
         * ones.
         */
        public boolean canRank() {
            if(fEnumerationValue==Undefined.VALUE() || fEnumerationValue==null) return false;
            return true;
        }
        
        /**
         * Needs an enumeration and a sequence that is not NEW, so UNRANKED is never specified.
         */
        public boolean isSpecified() {
            if(fEnumerationValue==null || fSequenceValue==null || fSequenceValue.isNew()) return false;
            return true;
        }

        /**
         * @return enumerationValue value
         * 
         */
        public IEnumerationElement getEnumerationValue() {
            return fEnumerationValue;
        }

        public int compareEnumerationValueTo(Value other) {
            return compareEnum(fEnumerationValue, other.fEnumerationValue, fDirection);
        }

        
        /**
         * @return sequenceValue value
         * 
         */
        public SequenceValue getSequenceValue() {
            return fSequenceValue;
        }
        
        /**
         * If either side cannot rank, only rankability counts. Rankable sorts before unrankable,
         * and two unrankable values compare equal. Example: this rankable, other not gives 0 - 1 =
         * -1.
         */
        public int compareTo(Value other) {
            if(canRank() && other.canRank()) {
                int result = 0;
                result = compareEnum(fEnumerationValue, other.fEnumerationValue, fDirection);
                if(result==0) {
                    // The sequence order ignores fDirection; a reversed enumeration order keeps
                    // sequences ascending.
                    result = compareSequence(fSequenceValue, other.fSequenceValue, 1);
                }
                return result;
            } else {
                return (canRank() ? 0 : 1) - (other.canRank() ? 0 : 1);
            }
        }

        /**
         * Equality follows compareTo, so distinct objects with equal enumeration and sequence are
         * equal.
         */
        public boolean equals(Object other) {
            if(this==other) return true;
            if(((Object) this).getClass()!=other.getClass()) return false;
            if(compareTo((Value) other)==0) return true; else return false;
        }
    }

    private IPlanningAttribute<?> fSequenceAttribute = null;
    private IPlanningAttributeIdentifier fSequenceAttributeId = null;
    private IPlanningAttribute<?> fEnumerationAttribute = null;
    private IPlanningAttributeIdentifier fEnumerationAttributeId = null;
    /**
     * Multiplier for every enumeration comparison. createRank also passes it into each Value.
     */
    private int fDirection; 
    
    private static final String PARAM_ATTR = "attribute";     //$NON-NLS-1$
    private static final String PARAM_REVERSE = "reverse";     //$NON-NLS-1$

    
    @SuppressWarnings({ "nls", "unchecked", "boxing" })
    public RankingAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext planContext) {
        super(description, planningClient, planContext);
        
        // initialize ranking attribute bundle
        String enumerationAttributeId = (String) description.getParameter(PARAM_ATTR);        
        // direction (1 = normal, -1 = reverse)
        int direction = -1;
        Object directionParam = description.getParameter(PARAM_REVERSE);
        if(directionParam != null || String.valueOf(description.getParameter(PARAM_REVERSE)).toLowerCase()=="false"){  
            direction = -1;
        }
        fDirection = direction;
        
        // Initialize internal properties       
        fSequenceAttributeId = new PlanningAttributeIdentifierImpl(enumerationAttributeId + "." + "_pm7NmRYUEd6L1tNIGdz5qQ"); //$NON-NLS-1$
        // The sequence attribute id is this enumeration id plus a fixed suffix, so the PARAM_ATTR
        // parameter determines both ids.
        fEnumerationAttributeId = new PlanningAttributeIdentifierImpl(enumerationAttributeId);
    }
    
    /**
     * Keeps the source's enumeration and resets only the sequence, so the element stays rankable.
     */
    public Value getUnranked(Value source) {
        return createRank(source.getEnumerationValue(), SequenceValue.NEW);
    }
    
    /**
     * Calculates a ranking for a source object, given predecessor and successor.
     * <p>
     * The rank is positioned in between the predecessor and successor. 
     * If predecessor and/or successor are <code>null</code>, the rank is positioned before/after the other, and if both predecessor and successor is <code>null</code>, 
     * the rank is positioned in the beginning.
     * <p>
     * If the enumeration value of the source is the same as the predecessor or successor, the ranking is attached to that predecessor or successor.
     * If the enumeration value of the source has no relation to predecessor or successor, the enumeration value is created that is in between the values of predecessor and successor.
     * If the enumeration value of the successor and the enumeration value of the predecessor is the same, the ranking is attached to that enumeration value
     * @param predecessor
     * @param successor
     * @param source
     * @return a new rank.
     */
    public Value calculateRank(Value predecessor, Value successor, Value source) {
        // source must be non-null. When both neighbours are given, their enumerations and the
        // source's must be non-null, because getLiteralId is called on them.
        IEnumerationElement sourceEnum = source.getEnumerationValue();
        // no reference? create initial ranking for source object
        if(predecessor==null && successor==null) {
            return createRank(sourceEnum, SequenceValue.INITIAL);

        // predecessor and successor is known or one of them, create new ranking for source object
        } else {
            // extract relevant information        
            IEnumerationElement predecessorEnum = predecessor!=null ? predecessor.getEnumerationValue() : null;
            SequenceValue predecessorSeq = predecessor!=null ? predecessor.getSequenceValue() : null;
            IEnumerationElement successorEnum = successor!=null ? successor.getEnumerationValue() : null;
            SequenceValue successorSeq = successor!=null ? successor.getSequenceValue() : null;
            
            // A NEW neighbour has no place yet, so its sequence is ignored. If both are NEW,
            // calculateSeq falls back to INITIAL.
            if(predecessorSeq!=null && predecessorSeq.isNew()) predecessorSeq=null;
            if(successorSeq!=null && successorSeq.isNew()) successorSeq=null;
            
            IEnumerationElement targetEnum = null;
            SequenceValue targetSeq = null;

            // calculate by finding the correct place towards source:
            
            // if one of them is null, use only the other
            if(predecessor!=null && successor==null) {
                // With only a predecessor, the target enumeration is whichever of source and
                // predecessor comes later under fDirection. The sequence goes after the
                // predecessor's.
                targetEnum = compareEnum(sourceEnum, predecessorEnum, fDirection)<0 ? predecessorEnum : sourceEnum;
                targetSeq = calculateSeq(predecessorSeq, null);
            } else if(predecessor==null && successor!=null) {
                // Mirror case: the earlier of source and successor, with the sequence placed
                // before the successor's.
                targetEnum = compareEnum(sourceEnum, successorEnum, fDirection)<0 ? sourceEnum : successorEnum;
                targetSeq = calculateSeq(null, successorSeq);
                
            // caculate another ranking (between successor and predecessor)
            } else if(predecessorEnum.getLiteralId()==successorEnum.getLiteralId()) {
                // same enumeration
                targetEnum = predecessorEnum;
                // Neighbours sharing one enumeration win over the source's own enumeration, so the
                // element joins their group between them.
                targetSeq = calculateSeq(predecessorSeq, successorSeq);
            } else if(predecessorEnum.getLiteralId()==sourceEnum.getLiteralId()) {
                // enumeration of predecessor same as source
                targetEnum = predecessorEnum;
                targetSeq = calculateSeq(predecessorSeq, null);
            } else if(successorEnum.getLiteralId()==sourceEnum.getLiteralId()) {
                // enumeration of successor same as source
                targetEnum = successorEnum;
                targetSeq = calculateSeq(null, successorSeq);

            } else {
                // finally, if none of the enumeration values of predecessor and successor fit, do more fancy re-ranking stuff
                // Note that this may lead to confusing behavior, a possible alternative is to skip reranking of not-related enums.
                int predecessorToSource = compareEnum(predecessorEnum, sourceEnum, fDirection);
                // Here the neighbours' enumerations differ from each other and from the source's.
                // A new rank is made only when both lie on the same side of the source.
                int successorToSource = compareEnum(successorEnum, sourceEnum, fDirection);
                int predecessorToSuccessor = compareEnum(predecessorEnum, successorEnum, fDirection);
                
                // if both predecessor and successor are BEFORE source, insert source BEFORE the one that is closest to it
                if (predecessorToSource < 0 && successorToSource < 0) {
                    if(predecessorToSuccessor < 0) {
                        targetEnum = predecessorEnum;
                        targetSeq = calculateSeq(predecessorSeq, null);
                    } else {
                        targetEnum = predecessorEnum;
                        targetSeq = calculateSeq(null, successorSeq);
                    }
                    
                // if both predecessor and successor are AFTER source, insert source AFTER the one that is closest to it
                } else if (predecessorToSource > 0 && successorToSource > 0) {
                    if(predecessorToSuccessor > 0) {
                        targetEnum = predecessorEnum;
                        targetSeq = calculateSeq(predecessorSeq, null);
                    } else {
                        targetEnum = predecessorEnum;
                        targetSeq = calculateSeq(null, successorSeq);
                    }

                // if no rule was found, keep the source
                } else {
                    // Source falls between the neighbours' enumerations, or compares equal to one,
                    // so it is returned unchanged.
                    return source;
                }
            }

            // if a targetEnum/targetSeq was found, use it, otherwise revert back to source
            if(targetEnum!=null && targetSeq!=null) {
                // A null target enumeration, for example a single neighbour and the source both
                // without one, returns the source unchanged.
                return createRank(targetEnum, targetSeq);
            } else {
                return source;
            }
        }
    }
    
    
    /**
     * The two stored attributes this one is derived from. onChange rebuilds the value from them.
     */
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return new IPlanningAttributeIdentifier[] { fSequenceAttributeId, fEnumerationAttributeId };
    }

    /**
     * Both attributes must be resolved here before onChange or setValue use them. The future
     * completes only after every element has a defined rank.
     */
    public void initialize(final IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
        // resolve enumeration and sequence attributes
        fEnumerationAttribute = planModel.findAttribute(fEnumerationAttributeId);
        fSequenceAttribute = planModel.findAttribute(fSequenceAttributeId);

        for(IPlanElement planElement : planElements) {
            IEnumerationElement enumValue= (IEnumerationElement) planElement.getAttributeValue(fEnumerationAttribute);
            // The sequence is parsed in the scope of the element's enumeration, and a null
            // enumeration yields INITIAL.
            SequenceValue seqValue = fromNativeValue((String) planElement.getAttributeValue(fSequenceAttribute), enumValue);
            planElement.define(this, createRank(enumValue, seqValue));
        }
        
        future.callback(null);

    }
    
    /**
     * Each input is taken from the delta if it changed, otherwise from the element. A change to
     * just one of the two still yields a complete rank, reported with the previous derived value.
     */
    public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta planElementDelta) {
        IPlanningAttributeDelta enumDelta = planElementDelta.getAttributeDelta(fEnumerationAttribute);
        IEnumerationElement newEnum;
        if(enumDelta!=null) {
            newEnum = (IEnumerationElement) enumDelta.getNewValue();
        } else {
            newEnum = (IEnumerationElement) planElementDelta.getPlanElement().getAttributeValue(fEnumerationAttribute);
        }

        IPlanningAttributeDelta seqDelta = planElementDelta.getAttributeDelta(fSequenceAttribute);
        SequenceValue newSeq;
        if(seqDelta!=null) {
            newSeq = fromNativeValue((String) seqDelta.getNewValue(), newEnum);
        } else {
            String rawSeq = (String) planElementDelta.getPlanElement().getAttributeValue(fSequenceAttribute);
            newSeq = fromNativeValue(rawSeq, newEnum);
        }
        
        Value newValue = createRank(newEnum, newSeq);
        Value oldValue = (Value) planElementDelta.getPlanElement().define(this, newValue); 
        deltaBuilder.changed(planElementDelta.getPlanElement(), this, oldValue, newValue);
    }
    

    public Object getAttributeType() {
        return PlanningAttributeType.RANKING;
    }

    /**
     * A null value keeps the current enumeration and resets the sequence to NEW on this attribute
     * itself. A non-null value is split and written to the two stored attributes instead.
     */
    @Override
    public void setValue(final IPlanElement receiver, final Value value) {
        final IPlanningAttributeIdentifier attributeId = this;
       
        receiver.getPlanModel().compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
            public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
                if(value==null) {
                    IEnumerationElement enumerationValue = (IEnumerationElement) receiver.getAttributeValue(fEnumerationAttribute);
                    receiver.setAttributeValue(attributeId, createRank(enumerationValue, SequenceValue.NEW));
                } else {
                    IEnumerationElement enumerationValue = value.getEnumerationValue();
                    receiver.setAttributeValue(fEnumerationAttribute, enumerationValue);
                    receiver.setAttributeValue(fSequenceAttribute, toNativeValue(value.getSequenceValue(), enumerationValue));
                }
                return null;
            }
        });
    }
    
    /**
     * Consider scope of the value (a change of scope destroys the previous ranking)
     * @param value
     * @param enumValue
     * @return
     */
    private SequenceValue fromNativeValue(String value, IEnumerationElement enumValue) {
        // Without an enumeration there is no scope, so any stored sequence is ignored.
        if( enumValue ==null) return SequenceValue.INITIAL;
        
        String scope = enumValue.getLiteralId();

        // handle legacy scope support
        if(value!=null && value.indexOf(SEQUENCE_ATTRIBUTE_LEGACYSCOPE)==0) {
            // The scope handed to valueOf decides which stored rankings still count. Per the
            // method comment, a sequence from another scope loses its previous ranking.
            scope = SEQUENCE_ATTRIBUTE_LEGACYSCOPE;
        }
        return SequenceValue.FACTORY.valueOf(value, scope);
    }
    
    private String toNativeValue(SequenceValue value, IEnumerationElement enumValue) {
        // Needs non-null value and enumValue. It uses the same literal scope that fromNativeValue
        // reads back.
        return value.serializeSequenceValue(enumValue.getLiteralId());
    }
    
    private Value createRank(IEnumerationElement enumValue, SequenceValue seqValue) {
        return new Value(enumValue, seqValue, fDirection);
    }

    
    /**
     * Between both neighbours, after a lone predecessor, before a lone successor, INITIAL when
     * neither is given.
     */
    private static SequenceValue calculateSeq(SequenceValue predecessorSeq, SequenceValue successorSeq) {
        if(predecessorSeq!=null) {
            if(successorSeq!=null) {
                return SequenceValue.FACTORY.between(predecessorSeq, successorSeq);
            } else {
                return SequenceValue.FACTORY.successor(predecessorSeq);
            }
        } else {
            if(successorSeq!=null) {
                return SequenceValue.FACTORY.predecessor(successorSeq);
            } else {
                return SequenceValue.INITIAL;
            }
        }
    }

    
    /**
     * Null sorts after non-null before direction is applied, so with -1 nulls come first. Example:
     * a null, b set, direction 1 gives (1 - 0) * 1 = 1.
     */
    private static int compareEnum(IEnumerationElement a, IEnumerationElement b, int direction) {
        if(a==null || b==null) return ((a==null?1:0) - (b==null?1:0)) * direction;
        return a.compareTo(b) * direction;
    }

    
    /**
     * Same null rule as compareEnum, applied to sequences.
     */
    private static int compareSequence(SequenceValue a, SequenceValue b, int direction) {
        if(a==null || b==null) return ((a==null?1:0) - (b==null?1:0)) * direction;
        return a.compareTo(b) * direction;
    }

}
