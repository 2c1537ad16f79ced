package com.velrivik.lib.ble.entity;

import java.util.List;
import java.util.UUID;

/**
 * What BleScanner keeps of a scan: a device passes when each criterion that is set holds.
 */
public class BleFilter {
    private final List<String> names;
    private final List<UUID> uuids;
    private final String prefix;
    private final String suffix;

    public BleFilter(List<String> names, List<UUID> uuids, String prefix, String suffix) {
        this.names = names;
        this.uuids = uuids;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /**
     * A null or empty name list accepts every name, including a null one.
     */
    public boolean isContainName(String name) {
        return names == null || names.isEmpty() || names.contains(name);
    }

    /** The device advertises every UUID of the filter. */
    public boolean isContainUuid(List<UUID> advertised) {
        return uuids == null || advertised.containsAll(uuids);
    }

    public boolean startWith(String name) {
        // A null name passes only when no prefix is set.
        return prefix == null || (name != null && name.startsWith(prefix));
    }

    public boolean endWith(String name) {
        return suffix == null || (name != null && name.endsWith(suffix));
    }
}
