/*
 * Round-trips point data through the byte-level encoders: whole requests through
 * SendInformationRequest.fromDto, toBytes and parse, length-prefixed strings through a stream that
 * splits them across reads, and single records through the ByteArrayUtil writers and readers. Each
 * test builds its input, encodes or decodes it and compares the fields, and the route-point test
 * also passes the decoded model through a Parcel.
 */
package app.common.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.zennolor.asc.cse.lch.welleza.dto.DppPointModel;
import com.zennolor.asc.cse.lch.welleza.dto.DppPointModelsDto;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.DppPointModelForVoiceInteraction;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.PointModelType;
import com.zennolor.asc.cse.poi.ocean2nd.data.SendInformationRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The 92-byte point record (Tokyo-datum angles and Shift-JIS fields) as SEND_INFORMATION_REQ
 * carries it, the string fields read from a stream, the 10-byte compact record and the route point
 * read from a navi route notice.
 */
@RunWith(RobolectricTestRunner.class)
public class ByteArrayUtilTest {

    @Test
    public void pointRecordsRoundTripWithShiftJisText() {
        // 18 full-width characters fill the 36-byte id field, leaving no terminating zero
        DppPointModel station = point(35681236, 139767125, "東京駅丸の内北口東京駅丸の内北口東京", "駅", "03-1234-5678");
        DppPointModel tower = point(35658581, 139745433, "東京タワー", "観光", null);
        DppPointModelsDto dto = new DppPointModelsDto();
        dto.setModels(Arrays.asList(station, tower));

        // The byte count fixes the whole serialized layout of the two records, so any change to a
        // field width or to the header shows up here before the field checks.
        byte[] payload = SendInformationRequest.fromDto(dto).toBytes();
        assertEquals(461, payload.length);
        SendInformationRequest received = new SendInformationRequest();
        assertTrue(received.parse(payload));

        List<DppPointModel> points = received.getPoints();
        assertEquals(2, points.size());
        // The value set through setName comes back as digits only, with the hyphens dropped, and
        // the tower's null comes back as an empty string, not null.
        assertPoint(station, "0312345678", points.get(0));
        assertPoint(tower, "", points.get(1));
    }

    @Test
    public void stringFieldArrivingInTwoReadsIsReadWhole() throws Exception {
        // Each length byte counts the trailing zero: 6 covers "abcde" plus 0, and 3 covers "xy"
        // plus 0.
        byte[] fields = {6, 'a', 'b', 'c', 'd', 'e', 0, 3, 'x', 'y', 0};
        // each part gives only its own bytes to one read
        InputStream in = new SequenceInputStream(new ByteArrayInputStream(fields, 0, 3),
                new ByteArrayInputStream(fields, 3, fields.length - 3));

        // The first read yields only the prefix and 'a', 'b', so the reader has to keep reading
        // until all 6 bytes have arrived, or the second field would start at the wrong byte.
        assertEquals("abcde", ByteArrayUtil.readLengthPrefixedString(in));
        assertEquals("xy", ByteArrayUtil.readLengthPrefixedString(in));
    }

    @Test
    public void compactRecordIsReadFromAnArrayOfItsOwnLength() {
        DppPointModelForVoiceInteraction sent = new DppPointModelForVoiceInteraction();
        sent.setRating(64000000);
        sent.setDistance(257000000);
        sent.setPitch(200);
        sent.setCount(7);
        // The array holds exactly one record, so a reader touching any byte past index 9 would
        // throw ArrayIndexOutOfBoundsException.
        byte[] record = new byte[10];
        ByteArrayUtil.writeCompactRecord(sent, record, 0);

        DppPointModelForVoiceInteraction read = ByteArrayUtil.readCompactPoint(record, 0);
        assertEquals(64000000, (int) read.getRating());
        assertEquals(257000000, (int) read.getDistance());
        assertEquals(200, (int) read.getPitch());
        assertEquals(7, (int) read.getCount());
    }

    @Test
    public void routePointReadFromItsRecordCrossesAParcel() {
        // the 48-byte point of a navi route notice: angles, Shift-JIS name, weight, count
        byte[] record = new byte[48];
        // The name starts at byte 8, after the angles; every other byte stays zero, so both angles
        // read as 0 and the name reads back as "TOWER" without its zero padding.
        System.arraycopy("TOWER".getBytes(), 0, record, 8, 5);
        record[45] = 3;
        DppPointModelForVoiceInteraction point = ByteArrayUtil.readFullPoint(record, 0);

        // Type, name and count have to be written and read in the same order for the parcel copy
        // to match; DESTINATION is the type readFullPoint gives the point.
        Parcel parcel = Parcel.obtain();
        point.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DppPointModelForVoiceInteraction read = DppPointModelForVoiceInteraction.CREATOR.createFromParcel(parcel);
        assertEquals(PointModelType.DESTINATION, read.getType());
        assertEquals("TOWER", read.getName());
        assertEquals(3, (int) read.getCount());
    }

    private static DppPointModel point(int lat, int lon, String id, String category, String phone) {
        DppPointModel point = new DppPointModel();
        point.setStartCode(lat);
        point.setEndCode(lon);
        point.setId(id);
        point.setCategory(category);
        point.setName(phone);
        return point;
    }

    private static void assertPoint(DppPointModel sent, String digits, DppPointModel read) {
        assertEquals(sent.getId(), read.getId());
        assertEquals(sent.getCategory(), read.getCategory());
        assertEquals(digits, read.getName());
        // WGS84 -> Tokyo datum in 1/2048 arc-seconds -> WGS84, in millionths of a degree
        assertEquals(sent.getStartCode(), read.getStartCode(), 2);
        assertEquals(sent.getEndCode(), read.getEndCode(), 2);
    }
}
