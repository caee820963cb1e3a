package com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction;

import java.io.Serializable;

/**
 * POI検索結果（種別と名称の40バイトレコード）
 * 
 */
public class PersonModel implements Serializable {

    /** 種別 */
    private int type;

    /** 名称 */
    private String name;

    /**
     * 種別を取得します。
     * 
     * @return 種別
     */
    public int getType() {
        return type;
    }

    /**
     * 種別を設定します。
     * 
     * @param type 種別
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 名称を取得します。
     * 
     * @return 名称
     */
    public String getName() {
        return name;
    }

    /**
     * 名称を設定します。
     * 
     * @param name 名称
     */
    public void setName(String name) {
        this.name = name;
    }
}
