/*
 * Holds one immutable record of timing and size figures as seven optional 64-bit integer fields,
 * and converts it to and from the protocol buffer wire format. A private 32-bit presence mask
 * records which fields were set, so an unset field reads as zero but is left out of encoding,
 * equality and hashing. Values are assembled in the nested Builder, whose buildPartial copies its
 * values and mask into a new message. Parsing goes through PARSER into the stream constructor,
 * which reads tags until end of input. The shared DEFAULT_INSTANCE has no fields set, and
 * newBuilder starts from it.
 */
package com.google.wireless.android.sdk.stats;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * <pre>
 * Time and size metrics for a particular Lint run.
 * </pre>
 *
 * Protobuf type {@code android_studio.LintPerformance}
 */
public final class LintPerformance extends GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:android_studio.LintPerformance)
        LintPerformanceOrBuilder {
private static final long serialVersionUID = 0L;
    // Use LintPerformance.newBuilder() to construct.
    private LintPerformance(GeneratedMessageV3.Builder<?> builder) {
        // Only buildPartial calls this. The superclass takes the builder's unknown fields, and
        // buildPartial copies the field values and presence mask into the new object after this
        // returns.
        super(builder);
    }
    private LintPerformance() {
        // All seven fields start at zero with the presence mask at zero. This is the state of
        // DEFAULT_INSTANCE and the starting point for parsing.
        analysisTimeMs_ = 0L;
        fileCount_ = 0L;
        moduleCount_ = 0L;
        javaSourceCount_ = 0L;
        kotlinSourceCount_ = 0L;
        resourceFileCount_ = 0L;
        testSourceCount_ = 0L;
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
        // Holds fields whose tag did not match any of the seven known cases while parsing. They
        // are kept so that writeTo, getSerializedSize, equals and hashCode all include them.
        return this.unknownFields;
    }
    private LintPerformance(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Runs the no-argument constructor first, so every field that is absent from the input
        // stays zero and unmarked.
        this();
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // readTag returns the key, which is the field number shifted left three bits OR
                // the wire type, or zero at end of input. Example: field 3 as a varint gives 3 <<
                // 3 | 0 = 24, which matches the case for moduleCount_ below.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // A zero tag means the input is exhausted, so the loop ends with whatever
                        // fields were read.
                        done = true;
                        break;
                    case 8: {
                        // Each case sets the field's presence bit before storing the value, so a
                        // zero that is sent explicitly still counts as set. A field that appears
                        // twice keeps the last value read.
                        bitField0_ |= 0x00000001;
                        analysisTimeMs_ = input.readInt64();
                        break;
                    }
                    case 16: {
                        // Field 2 as varint: 2 << 3 = 16. Bit 0x02 marks it present.
                        bitField0_ |= 0x00000002;
                        fileCount_ = input.readInt64();
                        break;
                    }
                    case 24: {
                        bitField0_ |= 0x00000004;
                        moduleCount_ = input.readInt64();
                        break;
                    }
                    case 32: {
                        bitField0_ |= 0x00000008;
                        javaSourceCount_ = input.readInt64();
                        break;
                    }
                    case 40: {
                        bitField0_ |= 0x00000010;
                        kotlinSourceCount_ = input.readInt64();
                        break;
                    }
                    case 48: {
                        bitField0_ |= 0x00000020;
                        resourceFileCount_ = input.readInt64();
                        break;
                    }
                    case 56: {
                        // Field 7 as varint: 7 << 3 = 56, the highest known key. Bit 0x40 marks it
                        // present.
                        bitField0_ |= 0x00000040;
                        testSourceCount_ = input.readInt64();
                        break;
                    }
                    // Any other tag goes to unknownFields, including a known field number sent
                    // with a different wire type, since its key differs. parseUnknownField returns
                    // false for an end-group tag, and that ends this message.
                    default: {
                        if (!parseUnknownField(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached to the exception, so callers such as
            // Builder.mergeFrom can keep the fields read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Plain I/O errors are wrapped, so this constructor throws only one exception type,
            // and that exception also carries the partial message.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and failure alike, so even a partial message has its unknown fields
            // frozen into a built set.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }
    public static final Descriptors.Descriptor
    getDescriptor() {
        // The descriptor comes from the shared AndroidStudioStats holder, which describes all
        // seven fields for reflection.
        return com.google.wireless.android.sdk.stats.AndroidStudioStats.internal_static_android_studio_LintPerformance_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds the reflection accessors for this message and its Builder on first use.
        // Builder.setField and clearField go through this table.
        return com.google.wireless.android.sdk.stats.AndroidStudioStats.internal_static_android_studio_LintPerformance_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        com.google.wireless.android.sdk.stats.LintPerformance.class, com.google.wireless.android.sdk.stats.LintPerformance.Builder.class);
    }

    /**
     * Presence mask. Field n uses bit 1 << (n - 1), so 0x01 marks field 1 and 0x40 marks field 7.
     * Only the parsing constructor and buildPartial set it, and it decides what writeTo,
     * getSerializedSize, equals and hashCode include.
     */
    private int bitField0_;
    public static final int ANALYSIS_TIME_MS_FIELD_NUMBER = 1;
    private long analysisTimeMs_;
    /**
     * <pre>
     * Total time spent in analysis.
     * </pre>
     *
     * <code>optional int64 analysis_time_ms = 1;</code>
     */
    @Override
    public boolean hasAnalysisTimeMs() {
        // True only when the field was read from input or set on a builder. getAnalysisTimeMs
        // returns zero both when the field is unset and when it was set to zero, so use this to
        // tell the two apart.
        return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <pre>
     * Total time spent in analysis.
     * </pre>
     *
     * <code>optional int64 analysis_time_ms = 1;</code>
     */
    @Override
    public long getAnalysisTimeMs() {
        // Returns zero when the field is unset, because the constructors leave the default in
        // place.
        return analysisTimeMs_;
    }

    public static final int FILE_COUNT_FIELD_NUMBER = 2;
    private long fileCount_;
    /**
     * <pre>
     * Total number of files passed to lint.
     * </pre>
     *
     * <code>optional int64 file_count = 2;</code>
     */
    @Override
    public boolean hasFileCount() {
        // Tests bit 0x02. A parsed or built message with fileCount set to 0 still answers true
        // here.
        return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <pre>
     * Total number of files passed to lint.
     * </pre>
     *
     * <code>optional int64 file_count = 2;</code>
     */
    @Override
    public long getFileCount() {
        return fileCount_;
    }

    public static final int MODULE_COUNT_FIELD_NUMBER = 3;
    private long moduleCount_;
    /**
     * <pre>
     * Total number of modules.
     * </pre>
     *
     * <code>optional int64 module_count = 3;</code>
     */
    @Override
    public boolean hasModuleCount() {
        // Tests bit 0x04, the moduleCount_ presence bit.
        return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <pre>
     * Total number of modules.
     * </pre>
     *
     * <code>optional int64 module_count = 3;</code>
     */
    @Override
    public long getModuleCount() {
        return moduleCount_;
    }

    public static final int JAVA_SOURCE_COUNT_FIELD_NUMBER = 4;
    private long javaSourceCount_;
    /**
     * <pre>
     * Total number of Java source files
     * </pre>
     *
     * <code>optional int64 java_source_count = 4;</code>
     */
    @Override
    public boolean hasJavaSourceCount() {
        // Tests bit 0x08, the javaSourceCount_ presence bit.
        return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <pre>
     * Total number of Java source files
     * </pre>
     *
     * <code>optional int64 java_source_count = 4;</code>
     */
    @Override
    public long getJavaSourceCount() {
        return javaSourceCount_;
    }

    public static final int KOTLIN_SOURCE_COUNT_FIELD_NUMBER = 5;
    private long kotlinSourceCount_;
    /**
     * <pre>
     * Total number of Kotlin source files
     * </pre>
     *
     * <code>optional int64 kotlin_source_count = 5;</code>
     */
    @Override
    public boolean hasKotlinSourceCount() {
        // Tests bit 0x10, the kotlinSourceCount_ presence bit.
        return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <pre>
     * Total number of Kotlin source files
     * </pre>
     *
     * <code>optional int64 kotlin_source_count = 5;</code>
     */
    @Override
    public long getKotlinSourceCount() {
        return kotlinSourceCount_;
    }

    public static final int RESOURCE_FILE_COUNT_FIELD_NUMBER = 6;
    private long resourceFileCount_;
    /**
     * <pre>
     * Total number of resource files
     * </pre>
     *
     * <code>optional int64 resource_file_count = 6;</code>
     */
    @Override
    public boolean hasResourceFileCount() {
        // Tests bit 0x20, the resourceFileCount_ presence bit.
        return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <pre>
     * Total number of resource files
     * </pre>
     *
     * <code>optional int64 resource_file_count = 6;</code>
     */
    @Override
    public long getResourceFileCount() {
        return resourceFileCount_;
    }

    public static final int TEST_SOURCE_COUNT_FIELD_NUMBER = 7;
    private long testSourceCount_;
    /**
     * <pre>
     * Total number of test source files.
     * </pre>
     *
     * <code>optional int64 test_source_count = 7;</code>
     */
    @Override
    public boolean hasTestSourceCount() {
        // Tests bit 0x40, the highest bit this message uses.
        return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * <pre>
     * Total number of test source files.
     * </pre>
     *
     * <code>optional int64 test_source_count = 7;</code>
     */
    @Override
    public long getTestSourceCount() {
        return testSourceCount_;
    }

    /**
     * Cache for isInitialized. -1 means not yet checked, 1 means valid and 0 means invalid.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // No field here is required, so the first call stores 1 and every call returns true.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Fields are written in ascending field-number order, and only when their presence bit is
        // set. A message with nothing set writes only its unknown fields.
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            output.writeInt64(1, analysisTimeMs_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
            output.writeInt64(2, fileCount_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
            output.writeInt64(3, moduleCount_);
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
            output.writeInt64(4, javaSourceCount_);
        }
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
            output.writeInt64(5, kotlinSourceCount_);
        }
        if (((bitField0_ & 0x00000020) == 0x00000020)) {
            output.writeInt64(6, resourceFileCount_);
        }
        if (((bitField0_ & 0x00000040) == 0x00000040)) {
            output.writeInt64(7, testSourceCount_);
        }
        // Unknown fields are written after the known ones, so data kept from parsing survives a
        // parse-and-write round trip.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until it is first computed. Because the message cannot change after
        // it is built, the cached value stays correct.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            // computeInt64Size counts the one-byte key plus the varint bytes of the value.
            // Example: 150 needs two varint bytes, so the total is 3. Any negative value needs ten
            // varint bytes, so the total is 11.
            size += CodedOutputStream
                    .computeInt64Size(1, analysisTimeMs_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
            size += CodedOutputStream
                    .computeInt64Size(2, fileCount_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
            size += CodedOutputStream
                    .computeInt64Size(3, moduleCount_);
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
            size += CodedOutputStream
                    .computeInt64Size(4, javaSourceCount_);
        }
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
            size += CodedOutputStream
                    .computeInt64Size(5, kotlinSourceCount_);
        }
        if (((bitField0_ & 0x00000020) == 0x00000020)) {
            size += CodedOutputStream
                    .computeInt64Size(6, resourceFileCount_);
        }
        if (((bitField0_ & 0x00000040) == 0x00000040)) {
            size += CodedOutputStream
                    .computeInt64Size(7, testSourceCount_);
        }
        // Unknown fields count toward the size, matching what writeTo emits.
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Same object, so it is equal without comparing fields.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof com.google.wireless.android.sdk.stats.LintPerformance)) {
            // Other types are handed to the superclass comparison instead of being cast.
            return super.equals(obj);
        }
        LintPerformance other = (com.google.wireless.android.sdk.stats.LintPerformance) obj;

        // Presence is compared before value. A message with a field explicitly set to zero is
        // therefore not equal to one where that field is unset, even though both getters return
        // zero.
        if (hasAnalysisTimeMs() != other.hasAnalysisTimeMs()) return false;
        if (hasAnalysisTimeMs()) {
            if (getAnalysisTimeMs()
                    != other.getAnalysisTimeMs()) return false;
        }
        if (hasFileCount() != other.hasFileCount()) return false;
        if (hasFileCount()) {
            if (getFileCount()
                    != other.getFileCount()) return false;
        }
        if (hasModuleCount() != other.hasModuleCount()) return false;
        if (hasModuleCount()) {
            if (getModuleCount()
                    != other.getModuleCount()) return false;
        }
        if (hasJavaSourceCount() != other.hasJavaSourceCount()) return false;
        if (hasJavaSourceCount()) {
            if (getJavaSourceCount()
                    != other.getJavaSourceCount()) return false;
        }
        if (hasKotlinSourceCount() != other.hasKotlinSourceCount()) return false;
        if (hasKotlinSourceCount()) {
            if (getKotlinSourceCount()
                    != other.getKotlinSourceCount()) return false;
        }
        if (hasResourceFileCount() != other.hasResourceFileCount()) return false;
        if (hasResourceFileCount()) {
            if (getResourceFileCount()
                    != other.getResourceFileCount()) return false;
        }
        if (hasTestSourceCount() != other.hasTestSourceCount()) return false;
        if (hasTestSourceCount()) {
            if (getTestSourceCount()
                    != other.getTestSourceCount()) return false;
        }
        // Two messages with the same known fields still differ if they kept different unknown
        // fields from parsing.
        if (!unknownFields.equals(other.unknownFields)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // memoizedHashCode is zero until computed. A hash that happens to come out as zero is
        // recalculated on each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // Mixing in the descriptor's hash separates messages of other types that hold the same
        // values.
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasAnalysisTimeMs()) {
            // Each present field adds its field number and then its value, so the same value in a
            // different field hashes differently. Absent fields add nothing, which keeps the hash
            // consistent with equals.
            hash = (37 * hash) + ANALYSIS_TIME_MS_FIELD_NUMBER;
            // Internal.hashLong folds the 64-bit value into an int as (int) (value ^ (value >>>
            // 32)).
            hash = (53 * hash) + Internal.hashLong(
                    getAnalysisTimeMs());
        }
        if (hasFileCount()) {
            hash = (37 * hash) + FILE_COUNT_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashLong(
                    getFileCount());
        }
        if (hasModuleCount()) {
            hash = (37 * hash) + MODULE_COUNT_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashLong(
                    getModuleCount());
        }
        if (hasJavaSourceCount()) {
            hash = (37 * hash) + JAVA_SOURCE_COUNT_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashLong(
                    getJavaSourceCount());
        }
        if (hasKotlinSourceCount()) {
            hash = (37 * hash) + KOTLIN_SOURCE_COUNT_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashLong(
                    getKotlinSourceCount());
        }
        if (hasResourceFileCount()) {
            hash = (37 * hash) + RESOURCE_FILE_COUNT_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashLong(
                    getResourceFileCount());
        }
        if (hasTestSourceCount()) {
            hash = (37 * hash) + TEST_SOURCE_COUNT_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashLong(
                    getTestSourceCount());
        }
        // Unknown fields are mixed in last, consistent with equals comparing them.
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static com.google.wireless.android.sdk.stats.LintPerformance parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // Every parseFrom overload delegates to PARSER, which runs the stream constructor and then
        // checks isInitialized. The registry argument is passed along for extension lookup.
        return PARSER.parseFrom(data);
    }
    public static com.google.wireless.android.sdk.stats.LintPerformance parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.google.wireless.android.sdk.stats.LintPerformance parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static com.google.wireless.android.sdk.stats.LintPerformance parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.google.wireless.android.sdk.stats.LintPerformance parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static com.google.wireless.android.sdk.stats.LintPerformance parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.google.wireless.android.sdk.stats.LintPerformance parseFrom(InputStream input)
            throws IOException {
        // The InputStream and CodedInputStream forms go through parseWithIOException. It reports
        // plain I/O failures as IOException rather than as a wrapped
        // InvalidProtocolBufferException.
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static com.google.wireless.android.sdk.stats.LintPerformance parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static com.google.wireless.android.sdk.stats.LintPerformance parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix first and parses only that many bytes, so several messages
        // can be read one after another from one stream. It returns null if the stream ends before
        // the prefix.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }
    public static com.google.wireless.android.sdk.stats.LintPerformance parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static com.google.wireless.android.sdk.stats.LintPerformance parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }
    public static com.google.wireless.android.sdk.stats.LintPerformance parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
        // toBuilder on DEFAULT_INSTANCE skips the merge, so this returns an empty builder.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.google.wireless.android.sdk.stats.LintPerformance prototype) {
        // Starts empty, then copies in each field the prototype has set, plus its unknown fields.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // Comparing against DEFAULT_INSTANCE avoids a merge that would copy nothing.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // The parent is told through onChanged when this builder is edited, which lets an
        // enclosing builder track nested edits.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * <pre>
     * Time and size metrics for a particular Lint run.
     * </pre>
     *
     * Protobuf type {@code android_studio.LintPerformance}
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:android_studio.LintPerformance)
            com.google.wireless.android.sdk.stats.LintPerformanceOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            // Same descriptor as the message's static getDescriptor, so reflection sees one field
            // layout for both.
            return com.google.wireless.android.sdk.stats.AndroidStudioStats.internal_static_android_studio_LintPerformance_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return com.google.wireless.android.sdk.stats.AndroidStudioStats.internal_static_android_studio_LintPerformance_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            com.google.wireless.android.sdk.stats.LintPerformance.class, com.google.wireless.android.sdk.stats.LintPerformance.Builder.class);
        }

        // Construct using com.google.wireless.android.sdk.stats.LintPerformance.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            // The parent is stored by the superclass and is the target of later onChanged
            // notifications.
            super(parent);
            maybeForceBuilderInitialization();
        }
        private void maybeForceBuilderInitialization() {
            // No nested message fields, so there are no field builders to create.
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }
        @Override
        public Builder clear() {
            // super.clear drops the unknown fields. Each value is then reset to zero and its bit
            // cleared, leaving the builder in the same state as a new one.
            super.clear();
            analysisTimeMs_ = 0L;
            bitField0_ = (bitField0_ & ~0x00000001);
            fileCount_ = 0L;
            bitField0_ = (bitField0_ & ~0x00000002);
            moduleCount_ = 0L;
            bitField0_ = (bitField0_ & ~0x00000004);
            javaSourceCount_ = 0L;
            bitField0_ = (bitField0_ & ~0x00000008);
            kotlinSourceCount_ = 0L;
            bitField0_ = (bitField0_ & ~0x00000010);
            resourceFileCount_ = 0L;
            bitField0_ = (bitField0_ & ~0x00000020);
            testSourceCount_ = 0L;
            bitField0_ = (bitField0_ & ~0x00000040);
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return com.google.wireless.android.sdk.stats.AndroidStudioStats.internal_static_android_studio_LintPerformance_descriptor;
        }

        @Override
        public com.google.wireless.android.sdk.stats.LintPerformance getDefaultInstanceForType() {
            // The shared empty message, with no fields set.
            return com.google.wireless.android.sdk.stats.LintPerformance.getDefaultInstance();
        }

        @Override
        public com.google.wireless.android.sdk.stats.LintPerformance build() {
            // isInitialized always returns true for this message, so build never throws the
            // uninitialized-message exception and returns the same kind of result as buildPartial.
            com.google.wireless.android.sdk.stats.LintPerformance result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public com.google.wireless.android.sdk.stats.LintPerformance buildPartial() {
            // Creates a new message on every call and copies state into it, so later edits to this
            // builder do not reach messages already built.
            com.google.wireless.android.sdk.stats.LintPerformance result = new com.google.wireless.android.sdk.stats.LintPerformance(this);
            // A fresh mask receives only the bits set here. Values are copied even when their
            // field is unset; this does no harm, because clear and the clear methods reset such
            // values to zero.
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                to_bitField0_ |= 0x00000001;
            }
            result.analysisTimeMs_ = analysisTimeMs_;
            if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                to_bitField0_ |= 0x00000002;
            }
            result.fileCount_ = fileCount_;
            if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                to_bitField0_ |= 0x00000004;
            }
            result.moduleCount_ = moduleCount_;
            if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                to_bitField0_ |= 0x00000008;
            }
            result.javaSourceCount_ = javaSourceCount_;
            if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                to_bitField0_ |= 0x00000010;
            }
            result.kotlinSourceCount_ = kotlinSourceCount_;
            if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                to_bitField0_ |= 0x00000020;
            }
            result.resourceFileCount_ = resourceFileCount_;
            if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                to_bitField0_ |= 0x00000040;
            }
            result.testSourceCount_ = testSourceCount_;
            // The mask is assigned after all values, giving the message the same presence as the
            // builder at this moment.
            result.bitField0_ = to_bitField0_;
            // Marks this builder clean, so the next edit notifies its parent again.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            // The superclass copy keeps the presence mask together with the values.
            return super.clone();
        }
        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            // These reflective overrides only narrow the return type to Builder. Their behaviour
            // comes from the superclass through the field accessor table.
            return super.setField(field, value);
        }
        @Override
        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }
        @Override
        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }
        @Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }
        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }
        @Override
        public Builder mergeFrom(Message other) {
            // A message of this type goes to the typed merge below. Any other message goes through
            // the superclass's reflective merge.
            if (other instanceof com.google.wireless.android.sdk.stats.LintPerformance) {
                return mergeFrom((com.google.wireless.android.sdk.stats.LintPerformance)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(com.google.wireless.android.sdk.stats.LintPerformance other) {
            // Merging the shared empty instance would change nothing, so it returns at once.
            if (other == com.google.wireless.android.sdk.stats.LintPerformance.getDefaultInstance()) return this;
            // Only fields set on other overwrite this builder's values; fields absent there keep
            // their current values. Example: this builder has fileCount 5 and moduleCount 2, and
            // other has only fileCount 9. The result has fileCount 9 and moduleCount 2.
            if (other.hasAnalysisTimeMs()) {
                setAnalysisTimeMs(other.getAnalysisTimeMs());
            }
            if (other.hasFileCount()) {
                setFileCount(other.getFileCount());
            }
            if (other.hasModuleCount()) {
                setModuleCount(other.getModuleCount());
            }
            if (other.hasJavaSourceCount()) {
                setJavaSourceCount(other.getJavaSourceCount());
            }
            if (other.hasKotlinSourceCount()) {
                setKotlinSourceCount(other.getKotlinSourceCount());
            }
            if (other.hasResourceFileCount()) {
                setResourceFileCount(other.getResourceFileCount());
            }
            if (other.hasTestSourceCount()) {
                setTestSourceCount(other.getTestSourceCount());
            }
            // Unknown fields are merged too, keeping data this type does not recognise.
            this.mergeUnknownFields(other.unknownFields);
            // Notifies a parent builder once for the whole merge, in addition to the per-setter
            // calls above.
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No field is required, so a builder is always ready to build.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            com.google.wireless.android.sdk.stats.LintPerformance parsedMessage = null;
            try {
                // Parses into a separate message first and then merges it, instead of writing into
                // this builder while reading.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error, the partly read message is recovered from the exception. The
                // finally block still merges it, so fields read before the error land in this
                // builder before the IOException is rethrown.
                parsedMessage = (com.google.wireless.android.sdk.stats.LintPerformance) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    // Goes through the typed merge, so only fields present in the parsed message
                    // overwrite values here.
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
        /**
         * The builder's own presence mask, with the same bit layout as the message's. Setters OR
         * in a bit, and clear methods mask it out.
         */
        private int bitField0_;

        private long analysisTimeMs_ ;
        /**
         * <pre>
         * Total time spent in analysis.
         * </pre>
         *
         * <code>optional int64 analysis_time_ms = 1;</code>
         */
        @Override
        public boolean hasAnalysisTimeMs() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        /**
         * <pre>
         * Total time spent in analysis.
         * </pre>
         *
         * <code>optional int64 analysis_time_ms = 1;</code>
         */
        @Override
        public long getAnalysisTimeMs() {
            return analysisTimeMs_;
        }
        /**
         * <pre>
         * Total time spent in analysis.
         * </pre>
         *
         * <code>optional int64 analysis_time_ms = 1;</code>
         */
        public Builder setAnalysisTimeMs(long value) {
            // Setting the bit makes the value count as present even when it is zero, so it will be
            // written, compared and hashed.
            bitField0_ |= 0x00000001;
            analysisTimeMs_ = value;
            // Notifies a parent builder, if any, that this one was edited.
            onChanged();
            return this;
        }
        /**
         * <pre>
         * Total time spent in analysis.
         * </pre>
         *
         * <code>optional int64 analysis_time_ms = 1;</code>
         */
        public Builder clearAnalysisTimeMs() {
            // Clears the bit and restores zero, so the field is left out of the next built
            // message.
            bitField0_ = (bitField0_ & ~0x00000001);
            analysisTimeMs_ = 0L;
            onChanged();
            return this;
        }

        private long fileCount_ ;
        /**
         * <pre>
         * Total number of files passed to lint.
         * </pre>
         *
         * <code>optional int64 file_count = 2;</code>
         */
        @Override
        public boolean hasFileCount() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        /**
         * <pre>
         * Total number of files passed to lint.
         * </pre>
         *
         * <code>optional int64 file_count = 2;</code>
         */
        @Override
        public long getFileCount() {
            return fileCount_;
        }
        /**
         * <pre>
         * Total number of files passed to lint.
         * </pre>
         *
         * <code>optional int64 file_count = 2;</code>
         */
        public Builder setFileCount(long value) {
            // Bit 0x02 is the presence bit for fileCount_.
            bitField0_ |= 0x00000002;
            fileCount_ = value;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * Total number of files passed to lint.
         * </pre>
         *
         * <code>optional int64 file_count = 2;</code>
         */
        public Builder clearFileCount() {
            // Removes field 2 from the next built message; its value goes back to zero.
            bitField0_ = (bitField0_ & ~0x00000002);
            fileCount_ = 0L;
            onChanged();
            return this;
        }

        private long moduleCount_ ;
        /**
         * <pre>
         * Total number of modules.
         * </pre>
         *
         * <code>optional int64 module_count = 3;</code>
         */
        @Override
        public boolean hasModuleCount() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }
        /**
         * <pre>
         * Total number of modules.
         * </pre>
         *
         * <code>optional int64 module_count = 3;</code>
         */
        @Override
        public long getModuleCount() {
            return moduleCount_;
        }
        /**
         * <pre>
         * Total number of modules.
         * </pre>
         *
         * <code>optional int64 module_count = 3;</code>
         */
        public Builder setModuleCount(long value) {
            // Bit 0x04 is the presence bit for moduleCount_.
            bitField0_ |= 0x00000004;
            moduleCount_ = value;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * Total number of modules.
         * </pre>
         *
         * <code>optional int64 module_count = 3;</code>
         */
        public Builder clearModuleCount() {
            // Removes field 3 from the next built message.
            bitField0_ = (bitField0_ & ~0x00000004);
            moduleCount_ = 0L;
            onChanged();
            return this;
        }

        private long javaSourceCount_ ;
        /**
         * <pre>
         * Total number of Java source files
         * </pre>
         *
         * <code>optional int64 java_source_count = 4;</code>
         */
        @Override
        public boolean hasJavaSourceCount() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }
        /**
         * <pre>
         * Total number of Java source files
         * </pre>
         *
         * <code>optional int64 java_source_count = 4;</code>
         */
        @Override
        public long getJavaSourceCount() {
            return javaSourceCount_;
        }
        /**
         * <pre>
         * Total number of Java source files
         * </pre>
         *
         * <code>optional int64 java_source_count = 4;</code>
         */
        public Builder setJavaSourceCount(long value) {
            // Bit 0x08 is the presence bit for javaSourceCount_.
            bitField0_ |= 0x00000008;
            javaSourceCount_ = value;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * Total number of Java source files
         * </pre>
         *
         * <code>optional int64 java_source_count = 4;</code>
         */
        public Builder clearJavaSourceCount() {
            // Removes field 4 from the next built message.
            bitField0_ = (bitField0_ & ~0x00000008);
            javaSourceCount_ = 0L;
            onChanged();
            return this;
        }

        private long kotlinSourceCount_ ;
        /**
         * <pre>
         * Total number of Kotlin source files
         * </pre>
         *
         * <code>optional int64 kotlin_source_count = 5;</code>
         */
        @Override
        public boolean hasKotlinSourceCount() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }
        /**
         * <pre>
         * Total number of Kotlin source files
         * </pre>
         *
         * <code>optional int64 kotlin_source_count = 5;</code>
         */
        @Override
        public long getKotlinSourceCount() {
            return kotlinSourceCount_;
        }
        /**
         * <pre>
         * Total number of Kotlin source files
         * </pre>
         *
         * <code>optional int64 kotlin_source_count = 5;</code>
         */
        public Builder setKotlinSourceCount(long value) {
            // Bit 0x10 is the presence bit for kotlinSourceCount_.
            bitField0_ |= 0x00000010;
            kotlinSourceCount_ = value;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * Total number of Kotlin source files
         * </pre>
         *
         * <code>optional int64 kotlin_source_count = 5;</code>
         */
        public Builder clearKotlinSourceCount() {
            // Removes field 5 from the next built message.
            bitField0_ = (bitField0_ & ~0x00000010);
            kotlinSourceCount_ = 0L;
            onChanged();
            return this;
        }

        private long resourceFileCount_ ;
        /**
         * <pre>
         * Total number of resource files
         * </pre>
         *
         * <code>optional int64 resource_file_count = 6;</code>
         */
        @Override
        public boolean hasResourceFileCount() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }
        /**
         * <pre>
         * Total number of resource files
         * </pre>
         *
         * <code>optional int64 resource_file_count = 6;</code>
         */
        @Override
        public long getResourceFileCount() {
            return resourceFileCount_;
        }
        /**
         * <pre>
         * Total number of resource files
         * </pre>
         *
         * <code>optional int64 resource_file_count = 6;</code>
         */
        public Builder setResourceFileCount(long value) {
            // Bit 0x20 is the presence bit for resourceFileCount_.
            bitField0_ |= 0x00000020;
            resourceFileCount_ = value;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * Total number of resource files
         * </pre>
         *
         * <code>optional int64 resource_file_count = 6;</code>
         */
        public Builder clearResourceFileCount() {
            // Removes field 6 from the next built message.
            bitField0_ = (bitField0_ & ~0x00000020);
            resourceFileCount_ = 0L;
            onChanged();
            return this;
        }

        private long testSourceCount_ ;
        /**
         * <pre>
         * Total number of test source files.
         * </pre>
         *
         * <code>optional int64 test_source_count = 7;</code>
         */
        @Override
        public boolean hasTestSourceCount() {
            return ((bitField0_ & 0x00000040) == 0x00000040);
        }
        /**
         * <pre>
         * Total number of test source files.
         * </pre>
         *
         * <code>optional int64 test_source_count = 7;</code>
         */
        @Override
        public long getTestSourceCount() {
            return testSourceCount_;
        }
        /**
         * <pre>
         * Total number of test source files.
         * </pre>
         *
         * <code>optional int64 test_source_count = 7;</code>
         */
        public Builder setTestSourceCount(long value) {
            // Bit 0x40 is the presence bit for testSourceCount_.
            bitField0_ |= 0x00000040;
            testSourceCount_ = value;
            onChanged();
            return this;
        }
        /**
         * <pre>
         * Total number of test source files.
         * </pre>
         *
         * <code>optional int64 test_source_count = 7;</code>
         */
        public Builder clearTestSourceCount() {
            // Removes field 7 from the next built message.
            bitField0_ = (bitField0_ & ~0x00000040);
            testSourceCount_ = 0L;
            onChanged();
            return this;
        }
        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // These only narrow the return type to Builder and are final, so subclasses cannot
            // change how unknown fields are handled.
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }


        // @@protoc_insertion_point(builder_scope:android_studio.LintPerformance)
    }

    // @@protoc_insertion_point(class_scope:android_studio.LintPerformance)
    private static final com.google.wireless.android.sdk.stats.LintPerformance DEFAULT_INSTANCE;
    static {
        // Built once in the static initializer with every field unset. It is shared by
        // getDefaultInstance, newBuilder and the default-instance shortcuts in toBuilder and
        // mergeFrom.
        DEFAULT_INSTANCE = new com.google.wireless.android.sdk.stats.LintPerformance();
    }

    public static com.google.wireless.android.sdk.stats.LintPerformance getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * This field is public, and parser() and getParserForType return the same object.
     */
    @Deprecated public static final Parser<LintPerformance>
            PARSER = new AbstractParser<LintPerformance>() {
        @Override
        public LintPerformance parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each call runs the parsing constructor, which throws with the partial message
            // attached when the input is malformed.
            return new LintPerformance(input, extensionRegistry);
        }
    };

    public static Parser<LintPerformance> parser() {
        // Returns the same shared parser that every parseFrom overload uses.
        return PARSER;
    }

    @Override
    public Parser<LintPerformance> getParserForType() {
        return PARSER;
    }

    @Override
    public com.google.wireless.android.sdk.stats.LintPerformance getDefaultInstanceForType() {
        // The instance method returns the same shared empty message as getDefaultInstance.
        return DEFAULT_INSTANCE;
    }

}
