package com.velrivik.tsmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velrivik.tsmart.entity.BlePackage;
import com.velrivik.tsmart.utils.BlePackageUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** BLE frames: AA55 | length | serial | flag | cmd | payload | check byte. */
public class BlePackageTest {
    private final BlePackageUtil util = new BlePackageUtil();
    private final List<BlePackage> got = new ArrayList<>();

    {
        util.registerBlePackageCallback(got::add);
    }

    @Test
    public void packsACommandAndParsesItBackButNotWithABadCheckByte() {
        byte[] frame = util.onPacking(0x79, new byte[]{1, 2, 3});
        util.onParsePackage(frame);
        assertEquals(1, got.size());
        assertEquals(0x79, got.get(0).getCmd());
        assertEquals(12, got.get(0).getLength());
        assertArrayEquals(new byte[]{1, 2, 3}, got.get(0).getPayload());

        frame[frame.length - 1] ^= 1;
        util.onParsePackage(frame);
        assertEquals(1, got.size());
        assertEquals(9, util.onPackingAck(got.get(0)).length);
    }

    @Test
    public void aHeaderWithATooShortLengthDoesNotHoldUpTheNextFrame() {
        util.onParsePackage(new byte[]{(byte) 0xAA, 0x55, 0, 5, 0, 1});
        util.onParsePackage(util.onPacking(0x62, new byte[]{1}));
        assertEquals(1, got.size());
    }

    /** A frame after a stray byte, then a frame whose header's first byte ends the chunk, in both parsers. */
    @Test
    public void findsAHeaderAtAnOddOffsetAndOneSplitAfterItsFirstByte() {
        com.velrivik.lib.rn.utils.BlePackageUtil rn = new com.velrivik.lib.rn.utils.BlePackageUtil();
        rn.registerBlePackageCallback(got::add);
        byte[] a = util.onPacking(0x62, new byte[]{1});
        byte[] b = util.onPacking(0x62, new byte[]{2});
        byte[] chunk = new byte[a.length + 2];
        System.arraycopy(a, 0, chunk, 1, a.length);
        chunk[chunk.length - 1] = b[0];
        byte[] rest = Arrays.copyOfRange(b, 1, b.length);
        util.onParsePackage(chunk);
        util.onParsePackage(rest);
        rn.onParsePackage(chunk);
        rn.onParsePackage(rest);
        assertEquals(4, got.size());
        assertArrayEquals(new byte[]{2}, got.get(1).getPayload());
        assertArrayEquals(new byte[]{2}, got.get(3).getPayload());
    }

    @Test
    public void joinsAFrameThatArrivesInPieces() {
        byte[] frame = util.onPacking(0x0D, "mqtt://host:1883".getBytes());
        util.onParsePackage(Arrays.copyOfRange(frame, 0, 3));
        util.onParsePackage(Arrays.copyOfRange(frame, 3, 10));
        assertEquals(0, got.size());
        util.onParsePackage(Arrays.copyOfRange(frame, 10, frame.length));
        assertEquals("mqtt://host:1883", new String(got.get(0).getPayload()));
    }

    /** The parser that the React Native BLE module uses, on what a device sends and on the app's own ack. */
    @Test
    public void theModulesParserKeepsTheFrameAfterAFrameAndReadsItsOwnAck() {
        com.velrivik.lib.rn.utils.BlePackageUtil rn = new com.velrivik.lib.rn.utils.BlePackageUtil();
        rn.registerBlePackageCallback(got::add);
        byte[] first = rn.onPacking(0x62, new byte[]{1});
        byte[] second = rn.onPacking(0x62, new byte[]{2});
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        rn.onParsePackage(both);
        assertEquals(2, got.size());
        assertArrayEquals(new byte[]{2}, got.get(1).getPayload());

        byte[] ack = rn.onPackingAck(got.get(1));
        assertEquals(9, ack.length);
        rn.onParsePackage(ack);
        assertEquals(3, got.size());
        assertEquals(0x40, got.get(2).getFlag());

        List<BlePackage> later = new ArrayList<>();
        rn.registerBlePackageCallback(later::add);
        assertEquals(1, later.size());
        assertEquals(3, got.size());
    }
}
