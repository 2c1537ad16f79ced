package com.velrivik.lib.itv;

/**
 * Data-point value types, with the code carried in TBAttribute.t. Unsigned types are held in the
 * next wider Java type: BYTE as Short, SHORT as Integer, INT as Long.
 */
public enum DataTypeEnum {
    /**
     * These numbers are the t byte on the wire and in JSON; renumbering breaks existing payloads.
     */
    BOOL(0),
    BYTE(1),
    SIGNED_SHORT(2),
    SHORT(3),
    SIGNED_INT(4),
    INT(5),
    FLOAT(6),
    SIGNED_BYTE(7),
    VARCHAR(8),
    BYTE_ARRAY(9);

    private final int value;

    DataTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The type with this code; VARCHAR for an unknown code, so the value is kept as text.
     */
    public static DataTypeEnum getDataType(int value) {
        // ITVTools.knownType compares the code back to tell a real VARCHAR (8) apart from an
        // unknown code.
        for (DataTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return VARCHAR;
    }
}
