/*
 * Scans barcodes from the camera: the camera is opened and previewed while the screen is resumed
 * and released when it is paused, and every preview frame goes to one reused MultiFormatReader.
 * The first frame that decodes ends the screen with RESULT_OK, the text and the parsed type as
 * extras; frames without a code are skipped.
 */
package com.sellatec.paipai.mobile.android.qr;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.sellatec.paipai.mobile.android.R;

import java.io.IOException;

/**
 * 扫码：从相机预览帧中识别条码，返回内容（result）和类型（type，如URI、PRODUCT、TEXT）
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {

	private Camera camera;

	private SurfaceView previewView;

	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);
		previewView = (SurfaceView) findViewById(R.id.capture_preview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		try {
			camera.setPreviewDisplay(previewView.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		// The frame callback is cleared before stopping and releasing, so no frame arrives for a
		// released camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		super.onPause();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Uses the whole frame with no crop or mirroring; only the luminance bytes at the front of
		// the default preview format are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			intent.putExtra("type", ResultParser.parseResult(result).getType().name());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 这一帧中没有条码，等下一帧
		} finally {
			// The reader keeps state between decodeWithState calls, so it is reset after every
			// frame, decoded or not, before the next one.
			reader.reset();
		}
	}
}
