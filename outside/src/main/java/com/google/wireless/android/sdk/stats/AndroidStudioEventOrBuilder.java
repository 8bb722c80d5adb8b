package com.google.wireless.android.sdk.stats;

import com.google.protobuf.MessageOrBuilder;

/**
 * Implemented by both the event message and its builder, so code that only reads fields can take
 * either one without building a message first.
 */
public interface AndroidStudioEventOrBuilder extends
    MessageOrBuilder {

  /**
   * Presence check for a string field. An unset field and a field set to the empty string read the
   * same through the getter, so only this tells them apart.
   */
  boolean hasStudioSessionId();
  String getStudioSessionId();
  /**
   * Returns the same field as UTF-8 bytes. It reads the same value as getStudioSessionId(), so use
   * it where bytes are wanted and no String is needed.
   */
  com.google.protobuf.ByteString
      getStudioSessionIdBytes();

  /**
   * <pre>
   * Category of the event.
   * </pre>
   */
  boolean hasCategory();
  /**
   * <pre>
   * Category of the event.
   * </pre>
   */
  AndroidStudioEvent.EventCategory getCategory();

  /**
   * <pre>
   * The kind of event within the given category.
   * </pre>
   */
  boolean hasKind();
  /**
   * <pre>
   * The kind of event within the given category.
   * </pre>
   */
  AndroidStudioEvent.EventKind getKind();

  /**
   * <pre>
   * The kind of debugger used in a debugger-based event
   * </pre>
   */
  boolean hasDebuggerType();
  /**
   * <pre>
   * The kind of debugger used in a debugger-based event
   * </pre>
   */
  AndroidStudioEvent.DebuggerType getDebuggerType();

  /**
   * Presence check for an enum field. When unset, getMonitorType() returns the field's default
   * constant, which cannot be told apart from an explicitly set default.
   */
  boolean hasMonitorType();
  AndroidStudioEvent.MonitorType getMonitorType();

  /**
   * <pre>
   * Is monitor paused
   * </pre>
   */
  boolean hasMonitorPaused();
  /**
   * <pre>
   * Is monitor paused
   * </pre>
   */
  boolean getMonitorPaused();

  /**
   * <pre>
   * The type of renderer used in template
   * </pre>
   */
  boolean hasTemplateRenderer();
  /**
   * <pre>
   * The type of renderer used in template
   * </pre>
   */
  AndroidStudioEvent.TemplateRenderer getTemplateRenderer();

  /**
   * <pre>
   * The current run configuration type.
   * </pre>
   */
  boolean hasRunConfigurationType();
  /**
   * <pre>
   * The current run configuration type.
   * </pre>
   */
  AndroidStudioEvent.RunConfigurationType getRunConfigurationType();

  /**
   * Presence check for an int field. When unset the getter reads 0, so check this before treating
   * 0 as a real count.
   */
  boolean hasCloudTestingLoadedScreenshotsCount();
  int getCloudTestingLoadedScreenshotsCount();

  /**
   * Presence check for the error message. The getter returns an empty string when the field is
   * unset.
   */
  boolean hasCloudTestingErrorMessage();
  String getCloudTestingErrorMessage();
  /**
   * UTF-8 bytes of the same value returned by getCloudTestingErrorMessage().
   */
  com.google.protobuf.ByteString
      getCloudTestingErrorMessageBytes();

  /**
   * When unset, getProfilerCaptureType() returns the default constant, so check this first.
   */
  boolean hasProfilerCaptureType();
  AndroidStudioEvent.ProfilerCaptureType getProfilerCaptureType();

  /**
   * Presence check for getProjectId(). An unset field reads as an empty string.
   */
  boolean hasProjectId();
  String getProjectId();
  com.google.protobuf.ByteString
      getProjectIdBytes();

  /**
   * Presence check for getRawProjectId(). This is a separate field from getProjectId(), and either
   * can be set without the other.
   */
  boolean hasRawProjectId();
  String getRawProjectId();
  com.google.protobuf.ByteString
      getRawProjectIdBytes();

  /**
   * When unset, getIdeBrand() returns the default constant, so check this first.
   */
  boolean hasIdeBrand();
  AndroidStudioEvent.IdeBrand getIdeBrand();

  /**
   * <pre>
   * Metrics for the project during gradle sync.
   * </pre>
   */
  boolean hasGradleSyncStats();
  /**
   * <pre>
   * Metrics for the project during gradle sync.
   * </pre>
   */
  GradleSyncStats getGradleSyncStats();
  /**
   * <pre>
   * Metrics for the project during gradle sync.
   * </pre>
   */
  GradleSyncStatsOrBuilder getGradleSyncStatsOrBuilder();

  /**
   * Presence check for a nested message. When unset, the getter returns the default instance,
   * never null.
   */
  boolean hasTestRecorderDetails();
  TestRecorderDetails getTestRecorderDetails();
  /**
   * On a builder this can return the nested builder, so what it shows can change with later edits
   * to that builder.
   */
  TestRecorderDetailsOrBuilder getTestRecorderDetailsOrBuilder();

  /**
   * <pre>
   * Metrics for a particular layout editor event.
   * </pre>
   */
  boolean hasLayoutEditorEvent();
  /**
   * <pre>
   * Metrics for a particular layout editor event.
   * </pre>
   */
  LayoutEditorEvent getLayoutEditorEvent();
  /**
   * <pre>
   * Metrics for a particular layout editor event.
   * </pre>
   */
  LayoutEditorEventOrBuilder getLayoutEditorEventOrBuilder();

  /**
   * <pre>
   * Detailed metrics for the machine that the IDE runs on.
   * </pre>
   */
  boolean hasMachineDetails();
  /**
   * <pre>
   * Detailed metrics for the machine that the IDE runs on.
   * </pre>
   */
  MachineDetails getMachineDetails();
  /**
   * <pre>
   * Detailed metrics for the machine that the IDE runs on.
   * </pre>
   */
  MachineDetailsOrBuilder getMachineDetailsOrBuilder();

  /**
   * <pre>
   * Metrics for gradle builds.
   * </pre>
   */
  boolean hasGradleBuildDetails();
  /**
   * <pre>
   * Metrics for gradle builds.
   * </pre>
   */
  GradleBuildDetails getGradleBuildDetails();
  /**
   * <pre>
   * Metrics for gradle builds.
   * </pre>
   */
  GradleBuildDetailsOrBuilder getGradleBuildDetailsOrBuilder();

  /**
   * <pre>
   * Metrics for Java processes
   * </pre>
   */
  boolean hasJavaProcessStats();
  /**
   * <pre>
   * Metrics for Java processes
   * </pre>
   */
  JavaProcessStats getJavaProcessStats();
  /**
   * <pre>
   * Metrics for Java processes
   * </pre>
   */
  JavaProcessStatsOrBuilder getJavaProcessStatsOrBuilder();

  /**
   * <pre>
   * Device and os info.
   * </pre>
   */
  boolean hasDeviceInfo();
  /**
   * <pre>
   * Device and os info.
   * </pre>
   */
  DeviceInfo getDeviceInfo();
  /**
   * <pre>
   * Device and os info.
   * </pre>
   */
  DeviceInfoOrBuilder getDeviceInfoOrBuilder();

  /**
   * <pre>
   * Metrics for a particular APK analyzer event.
   * </pre>
   */
  boolean hasApkAnalyzerStats();
  /**
   * <pre>
   * Metrics for a particular APK analyzer event.
   * </pre>
   */
  ApkAnalyzerStats getApkAnalyzerStats();
  /**
   * <pre>
   * Metrics for a particular APK analyzer event.
   * </pre>
   */
  ApkAnalyzerStatsOrBuilder getApkAnalyzerStatsOrBuilder();

  /**
   * <pre>
   * Metrics for a particular Android Profiler activity.
   * </pre>
   */
  boolean hasAndroidProfilerEvent();
  /**
   * <pre>
   * Metrics for a particular Android Profiler activity.
   * </pre>
   */
  AndroidProfilerEvent getAndroidProfilerEvent();
  /**
   * <pre>
   * Metrics for a particular Android Profiler activity.
   * </pre>
   */
  AndroidProfilerEventOrBuilder getAndroidProfilerEventOrBuilder();

  /**
   * <pre>
   * Metrics for Android Profiler database
   * </pre>
   */
  boolean hasAndroidProfilerDbStats();
  /**
   * <pre>
   * Metrics for Android Profiler database
   * </pre>
   */
  AndroidProfilerDbStats getAndroidProfilerDbStats();
  /**
   * <pre>
   * Metrics for Android Profiler database
   * </pre>
   */
  AndroidProfilerDbStatsOrBuilder getAndroidProfilerDbStatsOrBuilder();

  /**
   * <pre>
   * Metrics for Gfx Tracing
   * </pre>
   */
  boolean hasGfxTracingDetails();
  /**
   * <pre>
   * Metrics for Gfx Tracing
   * </pre>
   */
  GfxTracingDetails getGfxTracingDetails();
  /**
   * <pre>
   * Metrics for Gfx Tracing
   * </pre>
   */
  GfxTracingDetailsOrBuilder getGfxTracingDetailsOrBuilder();

  /**
   * <pre>
   * Metrics for cpp headers view event.
   * </pre>
   */
  boolean hasCppHeadersViewEvent();
  /**
   * <pre>
   * Metrics for cpp headers view event.
   * </pre>
   */
  CppHeadersViewEvent getCppHeadersViewEvent();
  /**
   * <pre>
   * Metrics for cpp headers view event.
   * </pre>
   */
  CppHeadersViewEventOrBuilder getCppHeadersViewEventOrBuilder();

  /**
   * <pre>
   * Metrics for adb assistant.
   * </pre>
   */
  boolean hasAdbAssistantStats();
  /**
   * <pre>
   * Metrics for adb assistant.
   * </pre>
   */
  AdbAssistantStats getAdbAssistantStats();
  /**
   * <pre>
   * Metrics for adb assistant.
   * </pre>
   */
  AdbAssistantStatsOrBuilder getAdbAssistantStatsOrBuilder();

  /**
   * <pre>
   * Metrics for Android connection assistant.
   * </pre>
   */
  boolean hasConnectionAssistantEvent();
  /**
   * <pre>
   * Metrics for Android connection assistant.
   * </pre>
   */
  ConnectionAssistantEvent getConnectionAssistantEvent();
  /**
   * <pre>
   * Metrics for Android connection assistant.
   * </pre>
   */
  ConnectionAssistantEventOrBuilder getConnectionAssistantEventOrBuilder();

  /**
   * <pre>
   * Metrics for Android app links assistant.
   * </pre>
   */
  boolean hasAppLinksAssistantEvent();
  /**
   * <pre>
   * Metrics for Android app links assistant.
   * </pre>
   */
  AppLinksAssistantEvent getAppLinksAssistantEvent();
  /**
   * <pre>
   * Metrics for Android app links assistant.
   * </pre>
   */
  AppLinksAssistantEventOrBuilder getAppLinksAssistantEventOrBuilder();

  /**
   * When unset, getStudioProjectChange() returns the default instance, not null.
   */
  boolean hasStudioProjectChange();
  StudioProjectChange getStudioProjectChange();
  StudioProjectChangeOrBuilder getStudioProjectChangeOrBuilder();

  /**
   * <pre>
   * Metrics for whats new assistant.
   * </pre>
   */
  boolean hasWhatsNewAssistantEvent();
  /**
   * <pre>
   * Metrics for whats new assistant.
   * </pre>
   */
  WhatsNewAssistantEvent getWhatsNewAssistantEvent();
  /**
   * <pre>
   * Metrics for whats new assistant.
   * </pre>
   */
  WhatsNewAssistantEventOrBuilder getWhatsNewAssistantEventOrBuilder();

  /**
   * <pre>
   * Metrics for UI actions.
   * </pre>
   */
  boolean hasUiActionStats();
  /**
   * <pre>
   * Metrics for UI actions.
   * </pre>
   */
  UIActionStats getUiActionStats();
  /**
   * <pre>
   * Metrics for UI actions.
   * </pre>
   */
  UIActionStatsOrBuilder getUiActionStatsOrBuilder();

  /**
   * <pre>
   * Metadata about the running JVM.
   * </pre>
   */
  boolean hasJvmDetails();
  /**
   * <pre>
   * Metadata about the running JVM.
   * </pre>
   */
  JvmDetails getJvmDetails();
  /**
   * <pre>
   * Metadata about the running JVM.
   * </pre>
   */
  JvmDetailsOrBuilder getJvmDetailsOrBuilder();

  /**
   * When unset, getGradleSyncFailure() returns the default constant, so use this to tell no
   * failure recorded from a recorded default value.
   */
  boolean hasGradleSyncFailure();
  AndroidStudioEvent.GradleSyncFailure getGradleSyncFailure();

  /**
   * <pre>
   * Gradle version used to build the project.
   * </pre>
   */
  boolean hasGradleVersion();
  /**
   * <pre>
   * Gradle version used to build the project.
   * </pre>
   */
  String getGradleVersion();
  /**
   * <pre>
   * Gradle version used to build the project.
   * </pre>
   */
  com.google.protobuf.ByteString
      getGradleVersionBytes();

  /**
   * <pre>
   * Metrics for IntelliJ project indexing
   * </pre>
   */
  boolean hasIntellijIndexingStats();
  /**
   * <pre>
   * Metrics for IntelliJ project indexing
   * </pre>
   */
  IntellijIndexingStats getIntellijIndexingStats();
  /**
   * <pre>
   * Metrics for IntelliJ project indexing
   * </pre>
   */
  IntellijIndexingStatsOrBuilder getIntellijIndexingStatsOrBuilder();

  /**
   * <pre>
   * Metrics for Studio performance
   * </pre>
   */
  boolean hasStudioPerformanceStats();
  /**
   * <pre>
   * Metrics for Studio performance
   * </pre>
   */
  StudioPerformanceStats getStudioPerformanceStats();
  /**
   * <pre>
   * Metrics for Studio performance
   * </pre>
   */
  StudioPerformanceStatsOrBuilder getStudioPerformanceStatsOrBuilder();

  /**
   * When unset, getMetaMetrics() returns the default instance, not null.
   */
  boolean hasMetaMetrics();
  MetaMetrics getMetaMetrics();
  MetaMetricsOrBuilder getMetaMetricsOrBuilder();

  /**
   * When unset, getApkDebugProject() returns the default instance, not null.
   */
  boolean hasApkDebugProject();
  ApkDebugProject getApkDebugProject();
  ApkDebugProjectOrBuilder getApkDebugProjectOrBuilder();

  /**
   * Repeated field, so it has no has-method. An event with no entries gives an empty list, not
   * null.
   */
  java.util.List<IntellijProjectSizeStats> 
      getIntellijProjectSizeStatsList();
  /**
   * The index must be in the range 0 to getIntellijProjectSizeStatsCount() - 1. Any other value
   * throws IndexOutOfBoundsException.
   */
  IntellijProjectSizeStats getIntellijProjectSizeStats(int index);
  int getIntellijProjectSizeStatsCount();
  /**
   * Read-only view of the same entries. When called on a builder, the elements may be live nested
   * builders rather than built messages.
   */
  java.util.List<? extends IntellijProjectSizeStatsOrBuilder> 
      getIntellijProjectSizeStatsOrBuilderList();
  /**
   * Same index rule as getIntellijProjectSizeStats(int). On a builder it can return the nested
   * builder for that entry.
   */
  IntellijProjectSizeStatsOrBuilder getIntellijProjectSizeStatsOrBuilder(
      int index);

  /**
   * <pre>
   * Advanced debugger details from the native LLDB frontend
   * </pre>
   */
  boolean hasLldbFrontendDetails();
  /**
   * <pre>
   * Advanced debugger details from the native LLDB frontend
   * </pre>
   */
  LLDBFrontendDetails getLldbFrontendDetails();
  /**
   * <pre>
   * Advanced debugger details from the native LLDB frontend
   * </pre>
   */
  LLDBFrontendDetailsOrBuilder getLldbFrontendDetailsOrBuilder();

  /**
   * <pre>
   * Kotlin support details
   * </pre>
   */
  boolean hasKotlinSupport();
  /**
   * <pre>
   * Kotlin support details
   * </pre>
   */
  KotlinSupport getKotlinSupport();
  /**
   * <pre>
   * Kotlin support details
   * </pre>
   */
  KotlinSupportOrBuilder getKotlinSupportOrBuilder();

  /**
   * <pre>
   * Metrics for lint sessions.
   * </pre>
   */
  boolean hasLintSession();
  /**
   * <pre>
   * Metrics for lint sessions.
   * </pre>
   */
  LintSession getLintSession();
  /**
   * <pre>
   * Metrics for lint sessions.
   * </pre>
   */
  LintSessionOrBuilder getLintSessionOrBuilder();

  /**
   * When unset, getLintAction() returns the default instance. This field is separate from the lint
   * session field, and either can be set without the other.
   */
  boolean hasLintAction();
  LintAction getLintAction();
  LintActionOrBuilder getLintActionOrBuilder();

  /**
   * When unset, getLayoutInspectorEvent() returns the default instance, not null.
   */
  boolean hasLayoutInspectorEvent();
  LayoutInspectorEvent getLayoutInspectorEvent();
  LayoutInspectorEventOrBuilder getLayoutInspectorEventOrBuilder();

  /**
   * <pre>
   * LLDB debug session start information
   * </pre>
   */
  boolean hasLldbSessionStartDetails();
  /**
   * <pre>
   * LLDB debug session start information
   * </pre>
   */
  LldbSessionStartDetails getLldbSessionStartDetails();
  /**
   * <pre>
   * LLDB debug session start information
   * </pre>
   */
  LldbSessionStartDetailsOrBuilder getLldbSessionStartDetailsOrBuilder();

  /**
   * <pre>
   * LLDB debug session end information
   * </pre>
   */
  boolean hasLldbSessionEndDetails();
  /**
   * <pre>
   * LLDB debug session end information
   * </pre>
   */
  LldbSessionEndDetails getLldbSessionEndDetails();
  /**
   * <pre>
   * LLDB debug session end information
   * </pre>
   */
  LldbSessionEndDetailsOrBuilder getLldbSessionEndDetailsOrBuilder();

  /**
   * <pre>
   * LLDB Failure message
   * </pre>
   */
  boolean hasLldbSessionFailureMessage();
  /**
   * <pre>
   * LLDB Failure message
   * </pre>
   */
  String getLldbSessionFailureMessage();
  /**
   * <pre>
   * LLDB Failure message
   * </pre>
   */
  com.google.protobuf.ByteString
      getLldbSessionFailureMessageBytes();

  /**
   * <pre>
   * LLDB performance stats
   * </pre>
   */
  boolean hasLldbPerformanceStats();
  /**
   * <pre>
   * LLDB performance stats
   * </pre>
   */
  LldbPerformanceStats getLldbPerformanceStats();
  /**
   * <pre>
   * LLDB performance stats
   * </pre>
   */
  LldbPerformanceStatsOrBuilder getLldbPerformanceStatsOrBuilder();

  /**
   * <pre>
   * PSD event
   * </pre>
   */
  boolean hasPsdEvent();
  /**
   * <pre>
   * PSD event
   * </pre>
   */
  PSDEvent getPsdEvent();
  /**
   * <pre>
   * PSD event
   * </pre>
   */
  PSDEventOrBuilder getPsdEventOrBuilder();

  /**
   * When unset, getFirebaseErrorDetails() returns the default instance, not null.
   */
  boolean hasFirebaseErrorDetails();
  FirebaseErrorDetails getFirebaseErrorDetails();
  FirebaseErrorDetailsOrBuilder getFirebaseErrorDetailsOrBuilder();

  /**
   * <pre>
   * Firebase context.
   * </pre>
   */
  boolean hasFirebaseContextDetails();
  /**
   * <pre>
   * Firebase context.
   * </pre>
   */
  FirebaseContextDetails getFirebaseContextDetails();
  /**
   * <pre>
   * Firebase context.
   * </pre>
   */
  FirebaseContextDetailsOrBuilder getFirebaseContextDetailsOrBuilder();

  /**
   * Presence check for a string field. The getter returns an empty string when the field is unset.
   */
  boolean hasGradleMissingSignature();
  String getGradleMissingSignature();
  /**
   * UTF-8 bytes of the same value returned by getGradleMissingSignature().
   */
  com.google.protobuf.ByteString
      getGradleMissingSignatureBytes();

  /**
   * When unset, getHypervisor() returns the default instance, not null.
   */
  boolean hasHypervisor();
  Hypervisor getHypervisor();
  HypervisorOrBuilder getHypervisorOrBuilder();

  /**
   * When unset, getDeveloperServiceKind() returns the default constant, so check this first.
   */
  boolean hasDeveloperServiceKind();
  AndroidStudioEvent.DeveloperServiceKind getDeveloperServiceKind();

  /**
   * When unset, getGradleBuildProfile() returns the default instance, not null.
   */
  boolean hasGradleBuildProfile();
  GradleBuildProfile getGradleBuildProfile();
  GradleBuildProfileOrBuilder getGradleBuildProfileOrBuilder();

  /**
   * When unset, getInstantRun() returns the default instance, not null.
   */
  boolean hasInstantRun();
  InstantRun getInstantRun();
  InstantRunOrBuilder getInstantRunOrBuilder();

  /**
   * When unset, getProductDetails() returns the default instance, not null.
   */
  boolean hasProductDetails();
  ProductDetails getProductDetails();
  ProductDetailsOrBuilder getProductDetailsOrBuilder();

  /**
   * <pre>
   * Details of the emulator
   * </pre>
   */
  boolean hasEmulatorDetails();
  /**
   * <pre>
   * Details of the emulator
   * </pre>
   */
  EmulatorDetails getEmulatorDetails();
  /**
   * <pre>
   * Details of the emulator
   * </pre>
   */
  EmulatorDetailsOrBuilder getEmulatorDetailsOrBuilder();

  /**
   * <pre>
   * Details of the emulator's host machine
   * </pre>
   */
  boolean hasEmulatorHost();
  /**
   * <pre>
   * Details of the emulator's host machine
   * </pre>
   */
  EmulatorHost getEmulatorHost();
  /**
   * <pre>
   * Details of the emulator's host machine
   * </pre>
   */
  EmulatorHostOrBuilder getEmulatorHostOrBuilder();

  /**
   * <pre>
   * Performance stats from the emulator
   * </pre>
   */
  boolean hasEmulatorPerformanceStats();
  /**
   * <pre>
   * Performance stats from the emulator
   * </pre>
   */
  EmulatorPerformanceStats getEmulatorPerformanceStats();
  /**
   * <pre>
   * Performance stats from the emulator
   * </pre>
   */
  EmulatorPerformanceStatsOrBuilder getEmulatorPerformanceStatsOrBuilder();

  /**
   * When unset, getStudioToolWindowActionStats() returns the default instance, not null.
   */
  boolean hasStudioToolWindowActionStats();
  StudioToolWindowActionStats getStudioToolWindowActionStats();
  StudioToolWindowActionStatsOrBuilder getStudioToolWindowActionStatsOrBuilder();

  /**
   * <pre>
   * Metrics for CMake editing.
   * </pre>
   */
  boolean hasCmakeEditingEvent();
  /**
   * <pre>
   * Metrics for CMake editing.
   * </pre>
   */
  CMakeEditingEvent getCmakeEditingEvent();
  /**
   * <pre>
   * Metrics for CMake editing.
   * </pre>
   */
  CMakeEditingEventOrBuilder getCmakeEditingEventOrBuilder();

  /**
   * <pre>
   * Emulator UI event.
   * </pre>
   */
  boolean hasEmulatorUiEvent();
  /**
   * <pre>
   * Emulator UI event.
   * </pre>
   */
  EmulatorUiEvent getEmulatorUiEvent();
  /**
   * <pre>
   * Emulator UI event.
   * </pre>
   */
  EmulatorUiEventOrBuilder getEmulatorUiEventOrBuilder();

  /**
   * <pre>
   * Out-of-memory dialog event.
   * </pre>
   */
  boolean hasOomDialogEvent();
  /**
   * <pre>
   * Out-of-memory dialog event.
   * </pre>
   */
  OomDialogEvent getOomDialogEvent();
  /**
   * <pre>
   * Out-of-memory dialog event.
   * </pre>
   */
  OomDialogEventOrBuilder getOomDialogEventOrBuilder();

  /**
   * <pre>
   * Studio crash details.
   * </pre>
   */
  boolean hasStudioCrash();
  /**
   * <pre>
   * Studio crash details.
   * </pre>
   */
  StudioCrash getStudioCrash();
  /**
   * <pre>
   * Studio crash details.
   * </pre>
   */
  StudioCrashOrBuilder getStudioCrashOrBuilder();

  /**
   * <pre>
   * Studio run event.
   * </pre>
   */
  boolean hasStudioRunEvent();
  /**
   * <pre>
   * Studio run event.
   * </pre>
   */
  StudioRunEvent getStudioRunEvent();
  /**
   * <pre>
   * Studio run event.
   * </pre>
   */
  StudioRunEventOrBuilder getStudioRunEventOrBuilder();

  /**
   * <pre>
   * Test run details.
   * </pre>
   */
  boolean hasTestRun();
  /**
   * <pre>
   * Test run details.
   * </pre>
   */
  TestRun getTestRun();
  /**
   * <pre>
   * Test run details.
   * </pre>
   */
  TestRunOrBuilder getTestRunOrBuilder();
}
