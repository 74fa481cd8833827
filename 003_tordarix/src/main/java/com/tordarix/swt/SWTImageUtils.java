package com.tordarix.swt;

import java.io.OutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class SWTImageUtils {

	/**
	 * Image scaled for a preview, with its original size and the scaled one.
	 */
	public static class PreparedImageData {
		public Image image;
		public int width;
		public int height;
		public int newWidth;
		public int newHeight;
	}

	/**
	 * Loads the image and scales it to fit maxW x maxH keeping the ratio; never enlarges it.
	 */
	public static PreparedImageData prepareImageForPreview(Display display, String path, int maxW, int maxH) {
		ImageData data = new ImageData(path);
		PreparedImageData pid = new PreparedImageData();
		pid.width = data.width;
		pid.height = data.height;
		double scale = Math.min(1.0, Math.min((double) maxW / data.width, (double) maxH / data.height));
		pid.newWidth = Math.max(1, (int) Math.round(data.width * scale));
		pid.newHeight = Math.max(1, (int) Math.round(data.height * scale));
		if (scale < 1.0) {
			data = data.scaledTo(pid.newWidth, pid.newHeight);
		}
		pid.image = new Image(display, data);
		return pid;
	}

	/**
	 * Saves what the control shows (printed into an image of its size) as PNG.
	 */
	public static void saveToPNG(Control control, OutputStream out) {
		Rectangle r = control.getBounds();
		Image image = new Image(control.getDisplay(), r.width, r.height);
		GC gc = new GC(image);
		try {
			control.print(gc);
		} finally {
			gc.dispose();
		}
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { image.getImageData() };
		loader.save(out, SWT.IMAGE_PNG);
		image.dispose();
	}
}
