package com.velrivik.lib.ble.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * What BleBaseUtil.parseData reads from an advertisement: the service UUIDs, the local name and
 * the manufacturer data (company id included); null when absent.
 */
public class ParsedUuid {
    /**
     * Starts empty rather than null, so callers can iterate without a check.
     */
    public List<UUID> uuids = new ArrayList<>();
    public String localName;
    public byte[] manufacturer;
}
