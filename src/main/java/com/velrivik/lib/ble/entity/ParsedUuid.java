package com.velrivik.lib.ble.entity;

/**
 * What BleBaseUtil.parseData reads from an advertisement: the local name and the manufacturer
 * data (company id included); null when absent.
 */
public class ParsedUuid {
    public String localName;
    public byte[] manufacturer;
}
