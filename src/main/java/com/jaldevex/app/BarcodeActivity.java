/*
 * Has no screen of its own: onCreate at once asks the camera app for a photo, and onActivityResult
 * decodes a barcode from the returned bitmap and then finishes. On success the caller gets result
 * code 2 with the text under result. Otherwise a toast shows and no result is set, so the caller
 * sees RESULT_CANCELED.
 */
package com.jaldevex.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫描条码：请相机拍一张照片，识别其中的条码，以结果码 2 和 "result" 返回
 */
public class BarcodeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String result = null;
		if (resultCode == RESULT_OK && data != null) {
			// Without an output file, the camera returns a small thumbnail bitmap under the data
			// extra.
			result = decode(data.getParcelableExtra("data"));
		}
		if (result == null) {
			Toast.makeText(this, R.string.not_Barcode, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("result", result);
			setResult(2, intent);
		}
		finish();
	}

	/** 识别照片中的条码，没有时返回 null */
	private String decode(Bitmap bitmap) {
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			// Copies the pixels as packed ARGB ints with a row stride equal to the width, the
			// layout RGBLuminanceSource reads.
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)));
			return new MultiFormatReader().decode(binaryBitmap).getText();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
