package com.zennolor.asc.cse.lch.welleza.command;

import java.io.Serializable;

/**
 * <p>DPPデータ：コマンドの共通仕様を提供するインターフェース。</p>
 *
 */
public interface DppCommand extends Serializable {

    /**
     * DPP命令のバイトから構文解析を行います。
     *
     * @param bytes 解析されるバイト。
     *
     * @return 解析になる場合はtrueを返します、そうではない場合はfalseを返します。
     */
    public boolean parse(byte[] bytes);


    /**
     * DPP命令をバイトに変換します。
     *
     * @return DPP命令のバイト。
     */
    public byte[] toBytes();


    /**
     * 命令タイプを取得します。
     *
     * @return 命令のタイプ。
     */
    public CommandType getType();
}
