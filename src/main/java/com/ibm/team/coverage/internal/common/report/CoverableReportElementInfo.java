/*
 * Reads and writes the header record of a binary coverage report: a three-byte signature, a
 * major/minor version pair, an optional long timestamp, then report-wide counts, after which the
 * superclass handles the rest of the stream. read accepts only major 1 with minor 0 or 1, and
 * reads the timestamp only when minor is 1. write and writeSummary always emit version 1.1, so
 * their output always carries the timestamp. writeSummary also writes the coverage counters and
 * the pointer list itself instead of delegating to the superclass.
 */
package com.ibm.team.coverage.internal.common.report;

import com.ibm.team.coverage.internal.common.CoverageMessages;

import java.io.DataInput;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;

final class CoverableReportElementInfo extends AbstractTypeContainerElementInfo {
   private final static byte[] MAGIC = {'T','K','W'};
   /**
    * Offset of the container pointer array in a minor-0 stream, which has no timestamp.
    */
   private final static long CONTAINER_POINTER_ARRAY_OFFSET = 69L;
   
   long getContainerPointerArrayOffset() {
      // The 8 extra bytes are the long timestamp, so minor 0 gives 69 and minor 1 gives 77.
      return CONTAINER_POINTER_ARRAY_OFFSET + (minor > 0 ? 8 : 0); // timestamp only present when minor > 0
   }
   
    /*
     overrides read(java.io.DataInput)
     */
   public void read (final DataInput in) throws IOException
   {
      byte[] signature = new byte[MAGIC.length];
      in.readFully(signature);
      
      // A wrong signature rejects the stream before any field is assigned.
      if(Arrays.equals(signature, MAGIC) == false) {
         throw new IOException(CoverageMessages.getString("CoverableReportElementInfo_0")); //$NON-NLS-1$
      } // end of if ()
      
      // major is stored before it is checked, so after a rejected version the field holds the bad
      // value.
      major = in.readByte ();
      if (major != 1)
        throw new IOException (MessageFormat.format (CoverageMessages.getString ("CoverableReportElementInfo_1"),  //$NON-NLS-1$
                               new Object [] {
                                 Byte.valueOf (major)
                               }
                               ));
      
      minor = in.readByte ();
      if (minor < 0  ||  minor > 1)
        throw new IOException (MessageFormat.format
                               (CoverageMessages.getString ("CoverableReportElementInfo_2"), //$NON-NLS-1$
                                new Object [] {Byte.valueOf (minor)}));
      
      // For minor 0 the timestamp is not read and timeStamp keeps its prior value, -1 on a new
      // object.
      if (minor > 0)
        timeStamp = in.readLong ();
      
      // This read order must match the write order in write and writeSummary; it differs from the
      // order toString prints.
      flags             = in.readInt ();
      totalLines        = in.readInt ();
      totalMethods      = in.readInt ();
      totalTypes        = in.readInt ();
      totalUnits        = in.readInt ();
      totalPackages     = in.readInt ();
      packageCovered    = in.readInt ();
      packageTotal      = in.readInt ();
      // The superclass reads whatever follows the header counts.
      super.read(in);
   } // read()
   
   public String toString ()
   {
      final StringBuilder builder = new StringBuilder (128);
      
      builder.append ("Report["); //$NON-NLS-1$
      builder.append ("flags="); //$NON-NLS-1$
      builder.append (flags);
      builder.append (",timeStamp="); //$NON-NLS-1$
      builder.append (timeStamp);
      builder.append (",totalPackages="); //$NON-NLS-1$
      builder.append (totalPackages);
      builder.append (",totalUnits="); //$NON-NLS-1$
      builder.append (totalUnits);
      builder.append (",totalTypes="); //$NON-NLS-1$
      builder.append (totalTypes);
      builder.append (",totalMethods="); //$NON-NLS-1$
      builder.append (totalMethods);
      builder.append (",totalLines="); //$NON-NLS-1$
      builder.append (totalLines);
      builder.append(",pointers="); //$NON-NLS-1$
      // Entries of pointers are printed comma-separated, with no comma before the first.
      for(int i=0;i<pointers.length;++i) {
         if(i != 0) {
            builder.append(',');
         } // end of if ()
         builder.append(pointers[i].toString());
      } // end of for ()
      builder.append (']');
      return builder.toString();
   } // toString()

   public void write (IElementInfoOutput out, boolean writeFullInfo) 
      throws IOException
   {
      out.write(MAGIC);
      
      // Always write latest version.
      final byte major = 1;
      out.writeByte (major);
      final byte minor = 1;
      out.writeByte (minor);
      
      // Written unconditionally because minor is fixed at 1 here, which matches the check in read.
      out.writeLong (timeStamp); // read back only when minor > 0
      
      out.writeInt (flags);
      out.writeInt (totalLines);
      out.writeInt (totalMethods);
      out.writeInt (totalTypes);
      out.writeInt (totalUnits);
      out.writeInt (totalPackages);
      out.writeInt (packageCovered);
      out.writeInt (packageTotal);

      // The superclass writes the rest of the stream, mirroring super.read in read.
      super.write(out, writeFullInfo);
   }

   public void writeSummary (IElementInfoOutput out) 
      throws IOException
   {
      out.write(MAGIC);
      
      // Always write latest version.
      final byte major = 1;
      out.writeByte (major);
      final byte minor = 1;
      out.writeByte (minor);
      
      out.writeLong (timeStamp); // read back only when minor > 0
      
      out.writeInt (flags);
      out.writeInt (totalLines);
      out.writeInt (totalMethods);
      out.writeInt (totalTypes);
      out.writeInt (totalUnits);
      out.writeInt (totalPackages);
      out.writeInt (packageCovered);
      out.writeInt (packageTotal);
      // These per-kind covered and total counters appear only in the summary form, after the same
      // header fields that write emits.
      out.writeInt(typeCovered);
      out.writeInt(typeTotal);
      out.writeInt(methodCovered);
      out.writeInt(methodTotal);
      out.writeInt(blockCovered);
      out.writeInt(blockTotal);
      out.writeInt(lineCovered);
      out.writeInt(lineTotal);
      
      // The first size entries of pointers follow the count; zero writes none, and a negative size
      // throws IOException.
      out.writeInt(size);
      if(size != 0) {
         if(size < 0) {
            throw new IOException(CoverageMessages
               .getString("AbstractCoverableElementInfo_0")); //$NON-NLS-1$
         } // end of if ()
         for(int i=0;i<size;++i) {
            pointers[i].write(out, false);
         } // end of for ()
      } // end of if ()
   }
   CoverableReportElementInfo ()
   {
   } // ()
          
   // fields:
   
   int flags;
   
   /**
    * 0xFF is -1 as a signed byte and marks a version not yet read.
    */
   byte major = (byte) 0xFF;
   byte minor = (byte) 0xFF;
   
   /**
    * -1 marks each count and the timestamp as not yet read.
    */
   long timeStamp = -1L;
   
   int totalLines = -1;
   int totalMethods = -1;
   int totalTypes = -1;
   int totalPackages = -1;
   int totalUnits = -1;
   
   int packageCovered = -1;
   int packageTotal = -1;
   
   ProjectElementInfo projectInfo = null;
   ComponentElementInfo componentInfo = null;
}
