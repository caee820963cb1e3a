/*
 * Adds a point id and point name to the POI data model it extends, and parcels them ahead of the
 * superclass data. The private Parcel constructor and writeToParcel must read and write in the
 * same order: id, name, then whatever the superclass handles.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DppDetailPointModelForVoiceInteraction extends DppPOIDataPointModelForVoiceInteraction
        implements Parcelable, Serializable {

    private int pointId;
    private String pointName;

    public static final Creator<DppDetailPointModelForVoiceInteraction> CREATOR = new Creator<DppDetailPointModelForVoiceInteraction>() {
        public DppDetailPointModelForVoiceInteraction createFromParcel(
                Parcel in) {
            return new DppDetailPointModelForVoiceInteraction(in);
        }

        public DppDetailPointModelForVoiceInteraction[] newArray(int size) {
            return new DppDetailPointModelForVoiceInteraction[size];
        }
    };

    /**
     * Leaves pointId at 0 and pointName null until they are set elsewhere.
     */
    public DppDetailPointModelForVoiceInteraction() {
    }

    /**
     * Reads this class's two fields first, then hands the rest of the parcel to the superclass.
     * This mirrors writeToParcel, so reordering either side would shift every field that follows.
     */
    private DppDetailPointModelForVoiceInteraction(final Parcel in) {
        this.pointId = in.readInt();
        this.pointName = in.readString();
        super.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pointId);
        dest.writeString(this.pointName);
        super.writeToParcel(dest, flags);
    }
}
