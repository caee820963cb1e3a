/*
 * Decodes and encodes the two-byte key notification. The first byte selects the button through the
 * nested KeyTarget table, and the second selects the key state through KeyState. There are no
 * setters, so a usable instance comes from a successful parse, after which the getters expose both
 * values.
 */
package com.zennolor.asc.cse.lch.welleza.command;

import com.zennolor.asc.cse.lch.welleza.data.KeyState;
import com.zennolor.asc.cse.lch.welleza.data.KeyType;

/**
 * <p>DPPコマンド：キー情報通知。</p>
 *
 */

public class KeyInfoNotification implements DppCommand {
    private KeyTarget keyTarget;
    private KeyState keyState;

    /*
     * (non-Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#parse(byte[])
     */
    @Override
    public boolean parse(byte[] bytes) {
        // Only exactly two bytes are accepted. On any other length, false is returned and earlier
        // values are kept.
        if (bytes.length != 2) return false;
        keyTarget = KeyTarget.fromCode(bytes[0]);
        keyState = KeyState.fromCode(bytes[1]);
        return true;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.zennolor.asc.cse.lch.welleza.command.DppCommand#toBytes()
     */
    @Override
    public byte[] toBytes() {
        // Needs a prior successful parse, since both fields are null until then. Unmatched target
        // codes are not preserved: a target byte of 0x05 parses to UNKNOWN and is written back as
        // 0xFF.
        return new byte[]{keyTarget.getCode(),keyState.getCode()};
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.zennolor.asc.cse.lch.welleza.command.DppCommand#getType()
     */
    @Override
    public CommandType getType() {
        return CommandType.KEY_INFO_NOTIFICATION;
    }

    public KeyState getKeyState() {
        return keyState;
    }

    public KeyTarget getKeyTarget() {
        return keyTarget;
    }

    @Override
    public String toString() {
        return getType().name() + "(" + keyTarget + "," + keyState + ")";
    }

    /**
     * <p>ボタン種別</p>
     *
     */

    public static enum KeyTarget {

        /**
         * Each wire code is paired with the KeyType that getKeyType returns.
         */
        MENU((byte)0x00, KeyType.MENU),
        BACK((byte)0x01, KeyType.BACK),
        UNKNOWN((byte)0xFF, KeyType.UNKNOWN);

        private byte code;
        private KeyType keyType;


        private KeyTarget(byte code,KeyType keyType) {
            this.code = code;
            this.keyType = keyType;
        }


        /**
         * 該当するバイトの値のボタン種別を取得します。
         *
         * @param code
         *            該当をチェックする必要があるバイトの値。
         * @return 該当側の種別。存在しない場合は「不明」和種別を返します。
         */
        public static KeyTarget fromCode(byte code) {
            // Scans in declaration order. 0x01 gives BACK, and any byte other than 0x00, 0x01 and
            // 0xFF gives UNKNOWN.
            for (KeyTarget eachValue : KeyTarget.values()) {
                if (code == eachValue.getCode()) return eachValue;
            }

            return UNKNOWN;
        }


        public byte getCode() {
            return code;
        }

        public KeyType getKeyType() {
            return keyType;
        }
    }


}
