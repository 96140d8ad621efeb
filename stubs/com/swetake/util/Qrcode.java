package com.swetake.util;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for swetake's Qrcode (not served): the called members, with ZXing's encoder doing
 * the work. The content's bytes are encoded as they are (byte mode); the matrix is indexed
 * [x][y], true for a dark module.
 */
public class Qrcode {

    private char mErrorCorrect = 'M';
    private int mVersion = 0;

    /** 'L', 'M', 'Q' or 'H' */
    public void setQrcodeErrorCorrect(char level) {
        mErrorCorrect = level;
    }

    /** only 'B' (byte mode) is used by the app, and the encoder picks byte mode for any bytes */
    public void setQrcodeEncodeMode(char mode) {
    }

    /** 1 to 40, 0 for the smallest that holds the content */
    public void setQrcodeVersion(int version) {
        mVersion = version;
    }

    /** @return the modules, or an empty matrix when the content does not fit the version */
    public boolean[][] calQrcode(byte[] content) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // ISO-8859-1 maps each byte to one char and back, so the bytes go in unchanged
        hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
        if (mVersion > 0) {
            hints.put(EncodeHintType.QR_VERSION, mVersion);
        }
        try {
            ByteMatrix matrix = Encoder.encode(new String(content, StandardCharsets.ISO_8859_1),
                    ErrorCorrectionLevel.valueOf(String.valueOf(mErrorCorrect)), hints).getMatrix();
            boolean[][] modules = new boolean[matrix.getWidth()][matrix.getHeight()];
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    modules[x][y] = matrix.get(x, y) == 1;
                }
            }
            return modules;
        } catch (WriterException e) {
            return new boolean[0][0];
        }
    }
}
