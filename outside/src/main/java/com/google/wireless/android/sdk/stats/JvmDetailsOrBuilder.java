/*
 * Read-only accessors for a protobuf message describing a JVM. Name, vendor and version are
 * strings with presence checks and byte forms, the collector is a nested enum, and the size and
 * policy settings are longs, each with its own presence check.
 */
package com.google.wireless.android.sdk.stats;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface JvmDetailsOrBuilder extends MessageOrBuilder {
   boolean hasName();
   String getName();
   /**
    * Returns the string field as its raw UTF-8 bytes.
    */
   ByteString getNameBytes();

   boolean hasVendor();
   String getVendor();
   ByteString getVendorBytes();

   boolean hasVersion();
   String getVersion();
   ByteString getVersionBytes();

  boolean hasGarbageCollector();
   /**
    * Pair with hasGarbageCollector() to tell an unset collector from a default one.
    */
   JvmDetails.GarbageCollector getGarbageCollector();

  boolean hasMaximumHeapSize();
   long getMaximumHeapSize();

  boolean hasMinimumHeapSize();
   long getMinimumHeapSize();

  boolean hasMaximumPermanentSpaceSize();
   long getMaximumPermanentSpaceSize();

  boolean hasSoftReferenceLruPolicy();
   long getSoftReferenceLruPolicy();

  boolean hasMaximumCodeCacheSize();
   long getMaximumCodeCacheSize();
}
