/*
 * Turns map value serializers into Serializable descriptors that record the serializer class name,
 * and rebuilds serializers from those descriptors. A descriptor is produced only when the
 * serializer's exact runtime class is in the static registry; a composite gets one descriptor per
 * component, built recursively, and any unregistered component makes the whole result null.
 * getSerializer finds the class in the registry or loads it by name with this class's loader,
 * creates it with its no-argument constructor, and for composite descriptors rebuilds the
 * components and installs them. A mismatch between descriptor kind and created type, and any
 * reflection failure, becomes IllegalArgumentException.
 */
package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import com.ibm.team.jfs.app.distributed.BooleanValueSerializer;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.IntegerValueSerializer;
import com.ibm.team.jfs.app.distributed.LimitedTypeSerializer;
import com.ibm.team.jfs.app.distributed.LongValueSerializer;
import com.ibm.team.jfs.app.distributed.StringValueSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AgentSerializerHelper {

    public static class SerializerDescriptor implements Serializable {

        /**
         * Fixed so the serialized form of a descriptor does not depend on recompiling the class.
         */
        private static final long serialVersionUID = 1157239238913268242L;

        private final String serializerClassName;

        protected SerializerDescriptor(String serializerClassName) {
            this.serializerClassName = serializerClassName;
        }

        public String getSerializerClassName() {
            return serializerClassName;
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append("SerializerDescriptor["); //$NON-NLS-1$
            b.append(getSerializerClassName());
            b.append("]"); //$NON-NLS-1$
            return b.toString();
        }
    }

    /**
     * Holds one child descriptor per component serializer, and children may themselves be
     * composite.
     */
    static class CompositeSerializerDescriptor extends SerializerDescriptor {

        private static final long serialVersionUID = 384770602486772856L;

        private final Collection<SerializerDescriptor> wrappedSerializerDescriptors;

        /**
         * As built by getSerializerDescriptor the children are held in a HashSet, so when they are
         * rebuilt their order follows the set's iteration rather than getComponentSerializers.
         */
        protected CompositeSerializerDescriptor(String serializerClassName,
                Collection<SerializerDescriptor> wrappedSerializerDescriptors) {
            super(serializerClassName);
            this.wrappedSerializerDescriptors = wrappedSerializerDescriptors;
        }

        public Collection<SerializerDescriptor> getWrappedSerializerDescriptors() {
            return wrappedSerializerDescriptors;
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append("SerializerDescriptor["); //$NON-NLS-1$
            b.append(getSerializerClassName());
            b.append("("); //$NON-NLS-1$
            // A comma goes only before the second and later children, giving for example
            // SerializerDescriptor[X(SerializerDescriptor[A],SerializerDescriptor[B])].
            boolean first = true;
            for(Iterator iterator = getWrappedSerializerDescriptors().iterator(); iterator
                    .hasNext();) {
                SerializerDescriptor sd = (SerializerDescriptor)iterator.next();
                if(!first) {
                    b.append(',');
                }
                first = false;
                b.append(sd.toString());
            }
            b.append(")"); //$NON-NLS-1$
            b.append("]"); //$NON-NLS-1$
            return b.toString();
        }
    }

    /**
     * Keyed by class name, so registering another class with the same name replaces the earlier
     * entry; the static block seeds the five built-in value serializers.
     */
    private static final Map<String, Class<? extends IDistributedMap.Serializer<?, byte[]>>> registeredSerializerClasses = new HashMap<String, Class<? extends IDistributedMap.Serializer<?, byte[]>>>();
    static {
        registerSerializer(BooleanValueSerializer.class);
        registerSerializer(IntegerValueSerializer.class);
        registerSerializer(LongValueSerializer.class);
        registerSerializer(StringValueSerializer.class);
        registerSerializer(LimitedTypeSerializer.class);
    }

    public static <T extends IDistributedMap.Serializer<?, byte[]>> void registerSerializer(
            Class<T> clazz) {
        registeredSerializerClasses.put(clazz.getName(), clazz);
    }

    @SuppressWarnings("unchecked")
    public static SerializerDescriptor getSerializerDescriptor(
            IDistributedMap.Serializer<?, byte[]> serializer) {
        // The exact runtime class name is looked up, so a subclass of a registered serializer does
        // not match unless it is registered itself.
        Class<? extends IDistributedMap.Serializer> c = serializer.getClass();
        String name = c.getName();
        if(!registeredSerializerClasses.containsKey(name)) {
            return null;
        }

        // A composite is checked only after its own class passed the registry test; each component
        // must then pass the same test recursively.
        if(serializer instanceof IDistributedMap.CompositeSerializer) {
            IDistributedMap.CompositeSerializer<?, byte[]> cs = (IDistributedMap.CompositeSerializer<?, byte[]>)serializer;
            Collection<SerializerDescriptor> wrappedSerializers = new HashSet<SerializerDescriptor>();
            for(IDistributedMap.Serializer<?, byte[]> s : cs.getComponentSerializers()) {
                SerializerDescriptor d = getSerializerDescriptor(s);
                // One unregistered component is enough to make the whole composite undescribable.
                if(d == null) {
                    return(null);
                }
                wrappedSerializers.add(d);
            }
            return new CompositeSerializerDescriptor(c.getName(), wrappedSerializers);
        }

        return new SerializerDescriptor(c.getName());
    }

    @SuppressWarnings("unchecked")
    public static IDistributedMap.Serializer<?, byte[]> getSerializer(SerializerDescriptor sd) {
        String className = sd.getSerializerClassName();
        try {
            Class<? extends IDistributedMap.Serializer<?, byte[]>> c = registeredSerializerClasses
                    .get(className);
            // Names missing from the registry are loaded reflectively. The cast is unchecked, so a
            // class that is not a Serializer fails later, when the created instance is assigned,
            // and is reported through the ClassCastException handler.
            if(c == null) {
                c = (Class<? extends IDistributedMap.Serializer<?, byte[]>>)Class
                        .forName(className, true, AgentSerializerHelper.class.getClassLoader());
            }

            IDistributedMap.Serializer<?, byte[]> createdSerializer = c.newInstance();
            // The descriptor kind and the created type must agree in both directions; this branch
            // rejects a composite descriptor naming a plain serializer.
            if(sd instanceof CompositeSerializerDescriptor) {
                if(!(createdSerializer instanceof IDistributedMap.CompositeSerializer)) {
                    throw new IllegalArgumentException(
                            "The serializer type " + //$NON-NLS-1$
                                    className
                                    + " is not an instanceof com.ibm.team.jfs.app.distributed.IDistributedMap.CompositeSerializer"); //$NON-NLS-1$
                }

                IDistributedMap.CompositeSerializer<?, byte[]> cs = (IDistributedMap.CompositeSerializer<?, byte[]>)createdSerializer;
                List<IDistributedMap.Serializer<?, byte[]>> componentSerializers = new ArrayList<IDistributedMap.Serializer<?, byte[]>>();
                for(Iterator iterator = ((CompositeSerializerDescriptor)sd)
                        .getWrappedSerializerDescriptors().iterator(); iterator.hasNext();) {
                    SerializerDescriptor csd = (SerializerDescriptor)iterator.next();
                    // Each child is rebuilt through this same method, so nested composites are
                    // handled recursively and their errors propagate unchanged.
                    componentSerializers.add(getSerializer(csd));
                }

                // Components are set on the freshly created instance after construction, which is
                // why composite serializers need a no-argument constructor.
                cs.setComponentSerializers(componentSerializers);
                return cs;
            }

            // The reverse mismatch: a plain descriptor must not name a class that turns out to be
            // composite, since its components would never be set.
            if(createdSerializer instanceof IDistributedMap.CompositeSerializer) {
                throw new IllegalArgumentException(
                        "The serializer type " + //$NON-NLS-1$
                                className
                                + " is not a CompositeSerializer, but the descriptor says it shoudl be: " //$NON-NLS-1$
                                + sd);
            }

            return createdSerializer;
        }
        catch(ClassNotFoundException e) {
            throw new IllegalArgumentException(
                    "The serializer type " + className + " is not known"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch(IllegalAccessException e) {
            throw new IllegalArgumentException(
                    "The serializer type " + className + " is not accessible"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch(InstantiationException e) {
            throw new IllegalArgumentException(
                    "The serializer type " + className + " could not be instantiated"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch(ClassCastException e) {
            throw new IllegalArgumentException(
                    "The serializer type " + //$NON-NLS-1$
                            className
                            + " is not an instanceof com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer"); //$NON-NLS-1$
        }
    }
}
