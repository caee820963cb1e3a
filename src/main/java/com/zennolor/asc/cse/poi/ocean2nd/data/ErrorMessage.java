/*
 * Stands for an error frame rather than a data packet: it has the ERROR category, no packet type
 * and an empty body, and it refuses to parse anything. getInstance hands out one shared instance.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;

import java.util.ArrayList;
import java.util.List;

public class ErrorMessage implements BtMessage {

    private static byte[] EMPTY = new byte[0];

    private static List<DppCompatibilityVersionModel> versions = new ArrayList<>();

    private static ErrorMessage INSTANCE = new ErrorMessage();

    static {
        versions.add(new DppCompatibilityVersionModel(0, 0, 0));
    }

    public static ErrorMessage getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean parse(byte[] bytes) {
        return false;
    }

    @Override
    public byte[] toBytes() {
        // The same zero-length array goes to every caller; having no elements, it cannot be
        // altered.
        return EMPTY;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.ERROR;
    }

    @Override
    public PacketType getType() {
        // No packet type applies, which is why toString prints the category name instead.
        return null;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return versions;
    }

    @Override
    public String toString() {
        return getCategory().name() + "()";
    }

}
