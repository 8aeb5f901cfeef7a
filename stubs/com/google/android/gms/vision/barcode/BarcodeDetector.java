/*
 * Reads at most one QR code per frame with zxing and sets only displayValue, unlike Play services,
 * whose detector finds several barcodes of each requested format.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for Play services vision's BarcodeDetector (an AAR no reachable registry serves): reads
 * QR codes, the one format the app asks for, with zxing.
 */
public class BarcodeDetector extends Detector<Barcode> {
    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    public static class Builder {
        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }

    @Override
    protected SparseArray<Barcode> detect(byte[] frame, int width, int height) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        if ((formats & Barcode.QR_CODE) == 0) return barcodes;
        try {
            Barcode barcode = new Barcode();
            barcode.displayValue = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false)))).getText();
            barcodes.put(0, barcode);
        } catch (ReaderException e) {
            // no QR code in this frame
        }
        return barcodes;
    }
}
