/*
 * Renders text as a black-and-white QR code bitmap with ZXing, stamps an optional logo in the
 * middle, and saves the result as a JPEG file, returning whether this worked.
 */
package com.ixdazo.stEnterprise.util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * 生成二维码图片
 */
public class QRCodeUtil {

	/** 生成二维码(可在中间加 logo), 以 JPEG 写入 filePath; 失败时返回 false */
	public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm, String filePath) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Level H lets a scanner recover about 30% of damaged modules, which leaves room for
			// the centred logo.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// A quiet zone of one module instead of the wider default, so the code fills more of
			// the image.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
			int[] pixels = new int[widthPix * heightPix];
			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					// Pixels are stored row by row, so (x, y) goes to y * widthPix + x; set
					// modules become opaque black and the rest opaque white.
					pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			if (logoBm != null) {
				// logo 占二维码的 1/5, 居中
				int w = widthPix / 5, h = heightPix / 5;
				new Canvas(bitmap).drawBitmap(logoBm, null,
						new Rect((widthPix - w) / 2, (heightPix - h) / 2, (widthPix + w) / 2, (heightPix + h) / 2), null);
			}
			File file = new File(filePath);
			if (file.getParentFile() != null) {
				// Creates any missing parent directories so the output stream can be opened.
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
