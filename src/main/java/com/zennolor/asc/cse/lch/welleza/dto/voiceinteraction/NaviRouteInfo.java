/*
 * Holds one entry of a navigation route as nullable Integer and String fields, Serializable
 * through Java serialization. The fields cover a destination or waypoint ID, display order, name,
 * guidance phase and state codes, guidance mode, distance and travel time. Every field starts
 * null, and each getter returns whatever was last set. The only coupling between fields is that
 * setDestinationId and setWaypointId also clear the phase and state codes. Because of that, the
 * order in which setters are called decides whether those two codes survive.
 */
package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

import java.io.Serializable;

/**
 * ナビ経路情報
 * 
 * 
 */
public class NaviRouteInfo implements Serializable {

    /** 目的地ID */
    private Integer destinationId;

    /** 経由地ID */
    private Integer waypointId;

    /** 表示順 */
    private Integer sequence;

    /** 名称 */
    private String poiName;

    /** 経路案内フェーズコード */
    private Integer phaseCode;

    /** 経路案内状態コード */
    private Integer stateCode;

    /** 誘導モード */
    private Integer guidanceMode;

    /** 距離 */
    private Integer distance;

    /** 走行時間 */
    private Integer duration;

    /**
     * 目的地IDを取得します。
     * 
     * @return 目的地ID
     */
    public Integer getDestinationId() {
        return destinationId;
    }

    /**
     * 経由地IDを取得します。
     * 
     * @return 経由地ID
     */
    public Integer getWaypointId() {
        return waypointId;
    }

    /**
     * 表示順を取得します。
     * 
     * @return 表示順
     */
    public Integer getSequence() {
        return sequence;
    }

    /**
     * 名称を取得します。
     * 
     * @return 名称
     */
    public String getPoiName() {
        return poiName;
    }

    /**
     * 経路案内フェーズコードを取得します。
     * 
     * @return 経路案内フェーズコード
     */
    public Integer getPhaseCode() {
        return phaseCode;
    }

    /**
     * 経路案内状態コードを取得します。
     * 
     * @return 経路案内状態コード
     */
    public Integer getStateCode() {
        return stateCode;
    }

    /**
     * 誘導モードを取得します。
     * 
     * @return 誘導モード
     */
    public Integer getGuidanceMode() {
        return guidanceMode;
    }

    /**
     * 距離を取得します。
     * 
     * @return 距離
     */
    public Integer getDistance() {
        return distance;
    }

    /**
     * 走行時間を取得します。
     * 
     * @return 走行時間
     */
    public Integer getDuration() {
        return duration;
    }

    /**
     * 目的地ID設定します。 目的地IDを設定した場合は、経路案内フェーズコード、経路案内状態コードはnullを設定します。
     * 
     * @param destinationId 目的地ID
     */
    public void setDestinationId(Integer destinationId) {
        this.destinationId = destinationId;
        // Because of this clearing, phaseCode and stateCode must be set after the destination ID;
        // e.g. setPhaseCode(2) then setDestinationId(5) leaves phaseCode null, while the reverse
        // order keeps 2.
        this.phaseCode = null;
        this.stateCode = null;
    }

    /**
     * 経由地ID設定します。 経由地IDを設定した場合は、経路案内フェーズコード、経路案内状態コードはnullを設定します。
     * 
     * @param waypointId 経由地ID
     */
    public void setWaypointId(Integer waypointId) {
        this.waypointId = waypointId;
        // Same rule as setDestinationId: any earlier phase or state code is dropped, even when
        // waypointId is null, so set those codes afterwards.
        this.phaseCode = null;
        this.stateCode = null;
    }

    /**
     * 表示順を設定します。
     * 
     * @param sequence 表示順
     */
    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    /**
     * 名称を設定します。
     * 
     * @param poiName 名称
     */
    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    /**
     * 経路案内フェーズコードを設定します。
     * 
     * @param phaseCode 経路案内フェーズコード
     */
    public void setPhaseCode(Integer phaseCode) {
        this.phaseCode = phaseCode;
    }

    /**
     * 経路案内状態コードを設定します。
     * 
     * @param stateCode 経路案内状態コード
     */
    public void setStateCode(Integer stateCode) {
        // Like setPhaseCode, this changes only its own field; the destination and waypoint IDs
        // stay as they are.
        this.stateCode = stateCode;
    }

    /**
     * 誘導モード設定します。
     * 
     * @param guidanceMode 誘導モード
     */
    public void setGuidanceMode(Integer guidanceMode) {
        this.guidanceMode = guidanceMode;
    }

    /**
     * 距離を設定します。
     * 
     * @param distance 距離
     */
    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    /**
     * 走行時間を設定します。
     * 
     * @param duration 走行時間
     */
    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // Values are appended in a fixed order, comma-separated inside parentheses.
        // StringBuilder.append writes a null Integer or name as the text null rather than
        // throwing, so this works on a freshly built instance.
        StringBuilder info = new StringBuilder();
        info.append("(");
        info.append(getDestinationId());
        info.append(",");
        info.append(getWaypointId());
        info.append(",");
        info.append(this.getPoiName());
        info.append(",");
        info.append(getDistance());
        info.append(",");
        info.append(getDuration());
        info.append(",");
        info.append(getGuidanceMode());
        info.append(",");
        info.append(getSequence());
        info.append(",");
        info.append(getPhaseCode());
        info.append(",");
        info.append(getStateCode());
        info.append(")");
        return info.toString();
    }

}
