package com.google.android.gms.vision.barcode;

/** Stand-in for Play services vision's Barcode (an AAR no reachable registry serves): a code found and its text. */
public class Barcode {
    public static final int QR_CODE = 256;

    public String displayValue;
}
