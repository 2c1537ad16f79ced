package com.velrivik.lib.itv;

import com.google.gson.annotations.SerializedName;

/**
 * One data-point value: index i, type code t (DataTypeEnum value), value v and optional name n.
 * Serialised by Gson as {"i":..,"t":..,"v":..,"n":..}; a null name is left out.
 */
public class TBAttribute {
    /**
     * Gson uses these JSON names; renaming them changes the serialised form.
     */
    @SerializedName("i")
    private int i;
    @SerializedName("t")
    private int t;
    /**
     * When Gson reads JSON into this Object field, numbers come back as Double by default;
     * ITVTools.toLong rounds them, so such points still encode.
     */
    @SerializedName("v")
    private Object v;
    @SerializedName("n")
    private String n;

    /**
     * Gson needs a no-arg constructor.
     */
    public TBAttribute() {
    }

    public static TBAttribute newTBAttribute() {
        return new TBAttribute();
    }

    public static TBAttribute newTBAttribute(int index, DataTypeEnum type, Object value) {
        TBAttribute attribute = new TBAttribute();
        attribute.i = index;
        // A null type is stored as VARCHAR.
        attribute.t = type == null ? DataTypeEnum.VARCHAR.getValue() : type.getValue();
        attribute.v = value;
        return attribute;
    }

    /**
     * Unsigned byte, 0..255.
     */
    public static TBAttribute newByteAttribute(int index, short value) {
        // The range is not checked here; parseByteArray keeps only the low byte.
        return newTBAttribute(index, DataTypeEnum.BYTE, value);
    }

    public static TBAttribute newSignedByteAttribute(int index, byte value) {
        return newTBAttribute(index, DataTypeEnum.SIGNED_BYTE, value);
    }

    /**
     * Unsigned short, 0..65535.
     */
    public static TBAttribute newShortAttribute(int index, int value) {
        // The range is not checked here; parseByteArray keeps the low two bytes.
        return newTBAttribute(index, DataTypeEnum.SHORT, value);
    }

    public static TBAttribute newSignedShortAttribute(int index, short value) {
        return newTBAttribute(index, DataTypeEnum.SIGNED_SHORT, value);
    }

    /**
     * Unsigned int, 0..4294967295.
     */
    public static TBAttribute newIntAttribute(int index, long value) {
        // A long carries the full unsigned range; four bytes go on the wire.
        return newTBAttribute(index, DataTypeEnum.INT, value);
    }

    public static TBAttribute newSignedIntAttribute(int index, int value) {
        return newTBAttribute(index, DataTypeEnum.SIGNED_INT, value);
    }

    public static TBAttribute newFloatAttribute(int index, float value) {
        return newTBAttribute(index, DataTypeEnum.FLOAT, value);
    }

    /**
     * A null value encodes as zero bytes.
     */
    public static TBAttribute newStringAttribute(int index, String value) {
        return newTBAttribute(index, DataTypeEnum.VARCHAR, value);
    }

    public int getI() {
        return i;
    }

    public void setI(int i) {
        this.i = i;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public Object getV() {
        return v;
    }

    public void setV(Object v) {
        this.v = v;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    @Override
    public String toString() {
        return "TBAttribute{i=" + i + ", t=" + t + ", v=" + v + (n == null ? "" : ", n=" + n) + '}';
    }
}
