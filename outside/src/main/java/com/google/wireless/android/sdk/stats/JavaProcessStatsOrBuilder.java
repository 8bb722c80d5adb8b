/*
 * Read-only accessors for a protobuf message describing Java process statistics, usable through
 * both the message and its builder. Optional numeric fields come as getter and presence-check
 * pairs, and the repeated garbage collection entries can be read as a list, by index or by count.
 */
package com.google.wireless.android.sdk.stats;

import com.google.protobuf.MessageOrBuilder;

public interface JavaProcessStatsOrBuilder extends MessageOrBuilder {
   long getHeapMemoryUsage();
   /**
    * Lets callers tell an explicitly stored zero from an absent value.
    */
   boolean hasHeapMemoryUsage();
   int getThreadCount();
   boolean hasThreadCount();

   long getNonHeapMemoryUsage();
   boolean hasNonHeapMemoryUsage();

   int getLoadedClassCount();
   boolean hasLoadedClassCount();

   java.util.List<GarbageCollectionStats> 
      getGarbageCollectionStatsList();
   /**
    * The index runs from 0 to getGarbageCollectionStatsCount() minus one.
    */
   GarbageCollectionStats getGarbageCollectionStats(int index);
   int getGarbageCollectionStatsCount();
   /**
    * Entries come back as read views, so they can be inspected without building them.
    */
   java.util.List<? extends GarbageCollectionStatsOrBuilder> 
      getGarbageCollectionStatsOrBuilderList();
   GarbageCollectionStatsOrBuilder getGarbageCollectionStatsOrBuilder(
      int index);
}
