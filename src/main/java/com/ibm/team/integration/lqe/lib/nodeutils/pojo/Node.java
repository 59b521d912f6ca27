/*
 * Holds a named set of low/high watermark thresholds (memory, cpu, phy, sys, disk) plus a port
 * number, and converts them to and from a compact JSON byte array. An instance is built either
 * from a name alone, with every number set to 0, or by parsing bytes that toBytes produced or that
 * follow the same keys. Numbers missing from the JSON fall back to 0, and numbers stored as JSON
 * strings are parsed as integers. Values are only read after construction, and equals and hashCode
 * compare every field.
 */
package com.ibm.team.integration.lqe.lib.nodeutils.pojo;

import com.ibm.team.integration.lqe.lib.nodeutils.INode;

import java.io.ByteArrayInputStream;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class Node
    implements INode
{
    /**
     * These keys are shared by the byte[] constructor and toBytes, so changing one key changes
     * both the read and the write side; JSON written with an older key would then read back as 0.
     */
    public static final String KEY_NAME = "name";
    
    public static final String KEY_MEM_LOW = "memLo";
    
    public static final String KEY_MEM_HIGH = "memHi";
    
    public static final String KEY_CPU_LOW = "cpuLo";
    
    public static final String KEY_CPU_HIGH = "cpuHi";
    
    public static final String KEY_HC_PORT = "port";
    
    public static final String KEY_PHY_LOW = "phyLo";
    
    public static final String KEY_PHY_HIGH = "phyHi";
    
    public static final String KEY_SYS_LOW = "sysLo";
    
    public static final String KEY_SYS_HIGH = "sysHi";
    
    public static final String KEY_DISK_LOW = "diskLo";
    
    public static final String KEY_DISK_HIGH = "diskHi";
    
    /**
     * The name is the only final field and the only entry the byte[] constructor reads without a
     * default. The Integer fields are never null after either constructor, since each one sets all
     * eleven of them.
     */
    private final String name;
    
    private Integer memoryLow;
    
    private Integer memoryHigh;
    
    private Integer cpuLow;
    
    private Integer cpuHigh;
    
    private Integer phyLow;
    
    private Integer phyHigh;
    
    private Integer sysLow;
    
    private Integer sysHigh;

    private Integer hcPort;

    private Integer diskLow;

    private Integer diskHigh;


    /**
     * Both a null and an empty name throw IllegalArgumentException. The zeros match the default
     * that the byte[] constructor uses for absent keys, so new Node("a") written with toBytes and
     * parsed back equals the original.
     */
    public Node( final String name )
    {
        if ( name == null || name.isEmpty() )
        {
            throw new IllegalArgumentException( "token can not be null" ); //$NON-NLS-1$
        }
        this.name = name;
        this.memoryLow = 0;
        this.memoryHigh = 0;
        this.cpuLow = 0;
        this.cpuHigh = 0;
        this.phyLow = 0;
        this.phyHigh = 0;
        this.sysLow = 0;
        this.sysHigh = 0;
        this.hcPort = 0;
        this.diskLow = 0;
        this.diskHigh = 0;
    }


    /**
     * Reads the whole array as one JSON object. Unlike the name constructor, an empty name string
     * is not rejected here. Each number goes through getInteger with a default of 0.
     */
    public Node( final byte[] serialized )
        throws JSONException
    {
        if ( serialized == null )
        {
            throw new IllegalArgumentException( "serialized must not be null" ); //$NON-NLS-1$
        }
        final JSONObject jObj = new JSONObject( new ByteArrayInputStream( serialized ) );
        this.name = jObj.getString( KEY_NAME );
        this.memoryLow = getInteger( jObj, KEY_MEM_LOW, 0 );
        this.memoryHigh = getInteger( jObj, KEY_MEM_HIGH, 0 );

        this.cpuLow = getInteger( jObj, KEY_CPU_LOW, 0 );
        this.cpuHigh = getInteger( jObj, KEY_CPU_HIGH, 0 );
        this.phyLow = getInteger( jObj, KEY_PHY_LOW, 0 );
        this.phyHigh = getInteger( jObj, KEY_PHY_HIGH, 0 );
        this.sysLow = getInteger( jObj, KEY_SYS_LOW, 0 );
        this.sysHigh = getInteger( jObj, KEY_SYS_HIGH, 0 );
        this.hcPort = getInteger( jObj, KEY_HC_PORT, 0 );

        this.diskLow = getInteger( jObj, KEY_DISK_LOW, 0 );
        this.diskHigh = getInteger( jObj, KEY_DISK_HIGH, 0 );
    }


    /**
     * When the key is present, a String value is parsed with Integer.parseInt and any other value
     * goes through getInt; when it is absent, defVal is returned. For example, {"memLo":"75"} and
     * {"memLo":75} both give 75, and {} gives 0. A non-numeric string such as "abc" raises
     * NumberFormatException rather than JSONException.
     */
    public static Integer getInteger( final JSONObject obj, final String key, final Integer defVal )
        throws JSONException
    {
        if ( obj.containsKey( key ) )
        {
            return obj.get( key ) instanceof String ? Integer.parseInt( (String) obj.get( key ) ) : obj.getInt( key );
        }
        else
        {
            return defVal;
        }
    }


    @Override
    public String getName()
    {
        return this.name;
    }


    /**
     * Starts from 1 and, for each field in turn, multiplies by 31 and adds the field's hash, with
     * null adding 0. The fields are the same twelve that equals compares, so equal nodes get equal
     * hashes; a new field must be added to both methods.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ( ( this.cpuHigh == null ) ? 0 : this.cpuHigh.hashCode() );
        result = prime * result + ( ( this.cpuLow == null ) ? 0 : this.cpuLow.hashCode() );
        result = prime * result + ( ( this.diskHigh == null ) ? 0 : this.diskHigh.hashCode() );
        result = prime * result + ( ( this.diskLow == null ) ? 0 : this.diskLow.hashCode() );
        result = prime * result + ( ( this.hcPort == null ) ? 0 : this.hcPort.hashCode() );
        result = prime * result + ( ( this.memoryHigh == null ) ? 0 : this.memoryHigh.hashCode() );
        result = prime * result + ( ( this.memoryLow == null ) ? 0 : this.memoryLow.hashCode() );
        result = prime * result + ( ( this.name == null ) ? 0 : this.name.hashCode() );
        result = prime * result + ( ( this.phyHigh == null ) ? 0 : this.phyHigh.hashCode() );
        result = prime * result + ( ( this.phyLow == null ) ? 0 : this.phyLow.hashCode() );
        result = prime * result + ( ( this.sysHigh == null ) ? 0 : this.sysHigh.hashCode() );
        result = prime * result + ( ( this.sysLow == null ) ? 0 : this.sysLow.hashCode() );
        return result;
    }


    /**
     * The getClass comparison means an instance of a subclass never equals a plain Node, even with
     * identical values. Every field, name included, must match.
     */
    @Override
    public boolean equals( final Object obj )
    {
        if ( this == obj )
        {
            return true;
        }
        if ( obj == null )
        {
            return false;
        }
        if ( getClass() != obj.getClass() )
        {
            return false;
        }
        final Node other = (Node) obj;
        // Each block below follows one pattern: both values null counts as a match, while exactly
        // one null or differing values returns false at once.
        if ( this.cpuHigh == null )
        {
            if ( other.cpuHigh != null )
            {
                return false;
            }
        }
        else if ( !this.cpuHigh.equals( other.cpuHigh ) )
        {
            return false;
        }
        if ( this.cpuLow == null )
        {
            if ( other.cpuLow != null )
            {
                return false;
            }
        }
        else if ( !this.cpuLow.equals( other.cpuLow ) )
        {
            return false;
        }
        if ( this.diskHigh == null )
        {
            if ( other.diskHigh != null )
            {
                return false;
            }
        }
        else if ( !this.diskHigh.equals( other.diskHigh ) )
        {
            return false;
        }
        if ( this.diskLow == null )
        {
            if ( other.diskLow != null )
            {
                return false;
            }
        }
        else if ( !this.diskLow.equals( other.diskLow ) )
        {
            return false;
        }
        if ( this.hcPort == null )
        {
            if ( other.hcPort != null )
            {
                return false;
            }
        }
        else if ( !this.hcPort.equals( other.hcPort ) )
        {
            return false;
        }
        if ( this.memoryHigh == null )
        {
            if ( other.memoryHigh != null )
            {
                return false;
            }
        }
        else if ( !this.memoryHigh.equals( other.memoryHigh ) )
        {
            return false;
        }
        if ( this.memoryLow == null )
        {
            if ( other.memoryLow != null )
            {
                return false;
            }
        }
        else if ( !this.memoryLow.equals( other.memoryLow ) )
        {
            return false;
        }
        if ( this.name == null )
        {
            if ( other.name != null )
            {
                return false;
            }
        }
        else if ( !this.name.equals( other.name ) )
        {
            return false;
        }
        if ( this.phyHigh == null )
        {
            if ( other.phyHigh != null )
            {
                return false;
            }
        }
        else if ( !this.phyHigh.equals( other.phyHigh ) )
        {
            return false;
        }
        if ( this.phyLow == null )
        {
            if ( other.phyLow != null )
            {
                return false;
            }
        }
        else if ( !this.phyLow.equals( other.phyLow ) )
        {
            return false;
        }
        if ( this.sysHigh == null )
        {
            if ( other.sysHigh != null )
            {
                return false;
            }
        }
        else if ( !this.sysHigh.equals( other.sysHigh ) )
        {
            return false;
        }
        if ( this.sysLow == null )
        {
            if ( other.sysLow != null )
            {
                return false;
            }
        }
        else if ( !this.sysLow.equals( other.sysLow ) )
        {
            return false;
        }
        return true;
    }


    /**
     * Writes the name and all eleven numbers, zeros included, under the same keys the byte[]
     * constructor reads. The numbers are stored as JSON numbers, so reading them back takes the
     * getInt path of getInteger. toString(false) gives the compact form, and getBytes encodes it
     * with the platform default charset.
     */
    public byte[] toBytes()
        throws JSONException
    {
        final JSONObject jObj = new JSONObject();
        jObj.put( KEY_NAME, getName() );
        jObj.put( KEY_MEM_LOW, this.memoryLow );
        jObj.put( KEY_MEM_HIGH, this.memoryHigh );

        jObj.put( KEY_CPU_LOW, this.cpuLow );
        jObj.put( KEY_CPU_HIGH, this.cpuHigh );
        jObj.put( KEY_PHY_LOW, this.phyLow );
        jObj.put( KEY_PHY_HIGH, this.phyHigh );
        jObj.put( KEY_SYS_LOW, this.sysLow );
        jObj.put( KEY_SYS_HIGH, this.sysHigh );
        jObj.put( KEY_HC_PORT, this.hcPort );

        jObj.put( KEY_DISK_LOW, this.diskLow );
        jObj.put( KEY_DISK_HIGH, this.diskHigh );
        final String toSerialize = jObj.toString( false );
        return toSerialize.getBytes();
    }


    /**
     * The watermark getters return the stored Integer as is. Values are 0 when the node was built
     * from a name alone or when the key was absent from the JSON.
     */
    @Override
    public Integer getMemoryLowWatermark()
    {
        return this.memoryLow;
    }


    @Override
    public Integer getCpuLowWatermark()
    {
        return this.cpuLow;
    }


    @Override
    public Integer getMemoryHighWatermark()
    {
        return this.memoryHigh;
    }


    @Override
    public Integer getCpuHighWatermark()
    {
        return this.cpuHigh;
    }


    /**
     * This value is stored under the JSON key "port" (KEY_HC_PORT). Like the watermarks, it takes
     * part in equals, hashCode and toBytes.
     */
    @Override
    public Integer getHealthCenterPort()
    {
        return this.hcPort;
    }


    @Override
    public Integer getPhyLowWatermark()
    {
        return this.phyLow;
    }


    @Override
    public Integer getPhyHighWatermark()
    {
        return this.phyHigh;
    }


    @Override
    public Integer getSysLowWatermark()
    {
        return this.sysLow;
    }


    @Override
    public Integer getSysHighWatermark()
    {
        return this.sysHigh;
    }


    @Override
    public Integer getDiskLowWatermark()
    {
        return this.diskLow;
    }


    /**
     * Integer is immutable, so a caller holding the returned value cannot alter the node. There
     * are no setters, so the values fixed at construction stay as they are.
     */
    @Override
    public Integer getDiskHighWatermark()
    {
        return this.diskHigh;
    }

}
