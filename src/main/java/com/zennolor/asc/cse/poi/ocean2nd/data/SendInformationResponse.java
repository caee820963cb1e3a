/*
 * Holds the one-byte result status sent back for a send-information request, and maps that byte to
 * a ResultCode and from there to a DppResultCode. The status is set only by parse, so toBytes
 * needs a prior successful parse or it dereferences null.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.DppResultCode;

import java.util.ArrayList;
import java.util.List;

public class SendInformationResponse implements BtMessage {
    private static List<DppCompatibilityVersionModel> compatibilityVersions = new ArrayList<>();
    private ResultCode status;

    static {
        SendInformationResponse.compatibilityVersions.add(new DppCompatibilityVersionModel(1, 0, 0));
    }

    @Override
    public boolean parse(final byte[] array) {
        // Exactly one byte is required; an empty or longer payload returns false and leaves the
        // status untouched.
        if (array.length != 1) {
            return false;
        }
        // This is the default for a byte that matches no constant, so parse still returns true on
        // an unrecognised code; the byte of NG_ERROR_UNKNOWN itself also ends up here, through the
        // loop.
        this.status = ResultCode.NG_ERROR_UNKNOWN;
        for (final ResultCode resultCode : ResultCode.values()) {
            if (array[0] == resultCode.getCode()) {
                this.status = resultCode;
                break;
            }
        }
        return true;
    }

    @Override
    public byte[] toBytes() {
        return new byte[] { this.status.getCode() };
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.SEND_INFORMATION_RES;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return SendInformationResponse.compatibilityVersions;
    }

    public ResultCode getStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        return this.getType() + "(" + this.status + ")";
    }

    /**
     * Pairs each wire byte with its DppResultCode; parse finds a constant by a linear scan of
     * values().
     */
    public enum ResultCode
    {
        OK((byte)0, DppResultCode.OK),
        NG_ERROR_FORMAT((byte)1, DppResultCode.NG_ERROR_FORMAT),
        NG_ERROR_UNDEFINDED((byte)2, DppResultCode.NG_ERROR_UNDEFINDED),
        NG_ERROR_UNKNOWN((byte)0xFF, DppResultCode.NG_ERROR_UNKNOWN);

        private byte code;
        private DppResultCode resultCode;

        private ResultCode(final byte code, final DppResultCode resultCode) {
            this.code = code;
            this.resultCode = resultCode;
        }

        public DppResultCode getDppResultCode() {
            return this.resultCode;
        }

        public byte getCode() {
            return this.code;
        }
    }
}
