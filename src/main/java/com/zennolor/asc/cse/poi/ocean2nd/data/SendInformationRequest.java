/*
 * Carries a list of point models as a fixed-size 461-byte data frame: a count byte, then one
 * 92-byte slot per point, which leaves room for five since (461 - 1) / 92 = 5. fromDto builds a
 * message from a DTO, toBytes writes it out, and parse fills a fresh instance from received bytes.
 * Both directions rotate the list by one place, so a list written by toBytes and read back by
 * parse comes out in its first order.
 */
package com.zennolor.asc.cse.poi.ocean2nd.data;

import app.common.support.ByteArrayUtil;
import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.DppPointModel;
import com.zennolor.asc.cse.lch.welleza.dto.DppPointModelsDto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SendInformationRequest implements BtMessage {
    /**
     * Shared by every instance; getVersions hands out this same list, which the static block fills
     * once.
     */
    private static List<DppCompatibilityVersionModel> compatibilityVersions = new ArrayList<>();
    private List<DppPointModel> points;

    static {
        SendInformationRequest.compatibilityVersions.add(new DppCompatibilityVersionModel(1, 0, 0));
    }

    public static SendInformationRequest fromDto(final DppPointModelsDto dppPointModelsDto) {
        final SendInformationRequest sendInformationRequest = new SendInformationRequest();
        // With a null model list the points field stays null, and toBytes then sends no points.
        if (dppPointModelsDto.getModels() != null) {
            sendInformationRequest.setPoints(new ArrayList<DppPointModel>());
            final Iterator<DppPointModel> iterator = dppPointModelsDto.getModels().iterator();
            while (iterator.hasNext()) {
                sendInformationRequest.getPoints().add(new DppPointModel(iterator.next()));
            }
        }
        return sendInformationRequest;
    }

    @Override
    public boolean parse(final byte[] array) {
        // Any length other than the full frame is refused, even when fewer points are present;
        // toBytes leaves the unused slots as zero bytes.
        if (array.length != 461) {
            return false;
        }
        final int count = array[0];
        // A count above five cannot fit in the frame and is refused.
        if (count > (array.length - 1) / 92) {
            return false;
        }
        // A failed check returns before this line, so on false the points keep their earlier
        // value.
        this.points = new ArrayList<>();
        int i = 0;
        int index = 1;
        // Each point occupies a fixed 92-byte slot after the count byte
        while (i < count) {
            final DppPointModel point = ByteArrayUtil.readBasicPointShort(array, index);
            this.points.add(point);
            index += 92;
            ++i;
        }
        // The first slot on the wire holds the last point
        if (this.points.size() > 1) {
            this.points.add(this.points.remove(0));
        }
        return true;
    }

    @Override
    public byte[] toBytes() {
        final byte[] array = new byte[461];
        // Works on a copy so the caller's list order is not changed by the rotation below; no
        // points give an empty copy.
        final ArrayList<DppPointModel> list = this.points == null ? new ArrayList<DppPointModel>() : new ArrayList<DppPointModel>(this.points);
        if (list.size() > 1) {
            // Moves the last point to the front, the inverse of parse: A, B, C is sent as C, A, B,
            // which parse turns back into A, B, C.
            list.add(0, list.remove(list.size() - 1));
        }
        array[0] = (byte)list.size();
        int i = 0;
        int offset = 1;
        while (i < list.size()) {
            ByteArrayUtil.writeBasicRecord(list.get(i), array, offset);
            offset += 92;
            ++i;
        }
        return array;
    }

    @Override
    public FrameType getCategory() {
        return FrameType.DATA;
    }

    @Override
    public PacketType getType() {
        return PacketType.SEND_INFORMATION_REQ;
    }

    @Override
    public List<DppCompatibilityVersionModel> getVersions() {
        return SendInformationRequest.compatibilityVersions;
    }

    public List<DppPointModel> getPoints() {
        return this.points;
    }

    public void setPoints(final List<DppPointModel> points) {
        this.points = points;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        if (this.points != null) {
            sb.append('{');
            for (final DppPointModel dppPointModel : this.points) {
                // After the opening brace the length is 1, so a comma goes only before the second
                // and later points.
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(String.valueOf(dppPointModel));
            }
            sb.append('}');
        }
        else {
            sb.append("null");
        }
        return this.getType() + "(" + sb + ")";
    }
}
