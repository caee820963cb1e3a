/*
 * Carries a list of feature entries behind a leading count byte, each entry being three bytes:
 * feature code, major version and minor version. parse rebuilds the entries from a frame and
 * stores them through setEntries, and toBytes writes them back in the same layout. toBytes reads
 * the entries, so parse or setEntries must have run first.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TargetListResponse implements BtMessage {
    private static List<DppCompatibilityVersionModel> compatibilityVersions = new ArrayList<>();
    private transient List<FeatureVersion> entries;

    static {
        TargetListResponse.compatibilityVersions.add(new DppCompatibilityVersionModel(1, 2, 0));
    }

    @Override
    public boolean parse(final byte[] array) {
        if (array.length == 0) {
            return false;
        }
        final byte count = array[0];
        // One count byte followed by three bytes per entry
        if (array.length != count * 3 + 1) {
            return false;
        }
        final ArrayList<FeatureVersion> list = new ArrayList<FeatureVersion>();
        for (int i = 0; i < count; ++i) {
            list.add(new FeatureVersion(array[1 + i * 3], array[2 + i * 3], array[3 + i * 3]));
        }
        this.setEntries(list);
        return true;
    }

    @Override
    public byte[] toBytes() {
        final byte[] array = new byte[this.entries.size() * 3 + 1];
        // The count occupies a single byte, so the list size is cast down to fit the first slot.
        array[0] = (byte)this.entries.size();
        for (int i = 0; i < this.entries.size(); ++i) {
            array[1 + i * 3] = this.entries.get(i).featureCode;
            array[2 + i * 3] = this.entries.get(i).majorVersion;
            array[3 + i * 3] = this.entries.get(i).minorVersion;
        }
        return array;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.TARGET_LIST_RES;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return TargetListResponse.compatibilityVersions;
    }

    public List<FeatureVersion> getEntries() {
        return this.entries;
    }

    public void setEntries(final List<FeatureVersion> entries) {
        // Stores a read-only view, so callers of getEntries cannot add or remove entries through
        // it.
        this.entries = Collections.unmodifiableList(entries);
    }

    @Override
    public String toString() {
        // Prints only the type name; the entries are left out.
        return this.getType().name() + "()";
    }

    public static class FeatureVersion
    {
        public final byte featureCode;
        public final byte majorVersion;
        public final byte minorVersion;

        public FeatureVersion(final byte featureCode, final byte majorVersion, final byte minorVersion) {
            this.featureCode = featureCode;
            this.majorVersion = majorVersion;
            this.minorVersion = minorVersion;
        }

        /**
         * Compares only the feature code; the version bytes play no part.
         */
        public boolean isVoiceInteractionFeature() {
            return this.featureCode == 5;
        }

        @Override
        public String toString() {
            return "featureCode = " + this.featureCode + ", majorVersion = " + this.majorVersion + ", minorVersion = " + this.minorVersion;
        }
    }
}
