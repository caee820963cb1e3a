/*
 * A RelativeLayout that inflates the layout given by LayoutIds.alternateLayoutId as its single
 * full-size child and lets callers show or hide itself.
 */
package com.zennolor.asc.cse.lch.drivepassbase.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zennolor.asc.cse.lch.drivepassbase.LayoutIds;

/**
 * コンテンツレイアウト
 *
 */
public class ContentLayout extends RelativeLayout {

    /**
     * デフォルトLayoutParams
     */
    private static LayoutParams DEFAULT_LAYOUT_PARAMS = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public ContentLayout(final Context context) {
        super(context);

        // レイアウトを追加
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(LayoutIds.alternateLayoutId, null);

        // Inflating with a null root drops the inflated root's own layout_ attributes, so these
        // match-parent params size it; the cast above throws ClassCastException unless that root
        // is a RelativeLayout.
        addView(view, DEFAULT_LAYOUT_PARAMS);
    }

    /**
     * 表示設定
     *
     * @param isShow true：表示、false：非表示
     */
    public void setVisible(final boolean isShow) {
        // GONE rather than INVISIBLE, so a hidden layout also gives up its space in the parent.
        int visible = isShow ? View.VISIBLE : View.GONE;
        setVisibility(visible);
    }

}
