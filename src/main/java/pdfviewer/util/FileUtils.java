/*
 * Loads bitmaps from app assets or absolute file paths, and copies an asset into the cache
 * directory as a file. getBitmapFromPath picks the source by an "asset:/" prefix and turns read
 * errors and out-of-memory errors into null, which it reports to the optional callbacks.
 */
package pdfviewer.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pdfviewer.listener.Callbacks;

public class FileUtils {
	
	private FileUtils() {} // This class is not publicly instantiable
	
	public static Bitmap getBitmapFromPath(Context context, String path, Callbacks callbacks) {
		// The substring index 7 is the length of "asset:/", so "asset:/docs/a.png" opens the asset
		// "docs/a.png".
		Bitmap bitmap = path.startsWith("asset:/")
				? getBitmapFromAssets(context, path.substring(7))
				: getBitmapFromAbsoluteFilePath(path);
		if (bitmap == null && callbacks != null) {
			callbacks.receiveDebugLog("BITMAP_FROM_PATH_LOAD_ERROR", path);
		}
		return bitmap;
	}
	
	public static File getExampleAppPdfFileFromAssets(Context context, String assetFilePath) throws IOException {
		// The name keeps the asset path and adds "-pdfview.pdf", so "books/a.pdf" becomes
		// cache/books/a.pdf-pdfview.pdf, whose parent folder must exist before writing.
		File f = new File(context.getCacheDir(), assetFilePath + "-pdfview.pdf");
		if (assetFilePath.contains("/")) {
			File dir = f.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
		}
		copy(context.getAssets().open(assetFilePath), f);
		return f;
	}
	
	private static Bitmap getBitmapFromAbsoluteFilePath(String absoluteFilePath) {
		if (absoluteFilePath == null || absoluteFilePath.isEmpty()) return null;
		try {
			return BitmapFactory.decodeFile(absoluteFilePath);
		}
		catch (OutOfMemoryError outOfMemoryError) {
			return null;
		}
	}
	
	private static Bitmap getBitmapFromAssets(Context context, String filePath) {
		AssetManager assetManager = context.getAssets();
		InputStream inStream = null;
		Bitmap bitmap = null;
		try {
			inStream = assetManager.open(filePath);
			bitmap = BitmapFactory.decodeStream(inStream);
		} catch (IOException e) {
			// ignored, the bitmap stays null
		}
		catch (OutOfMemoryError outOfMemoryError) {
			// ignored, the bitmap stays null
		}
		finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return bitmap;
	}
	
	private static void copy(InputStream src, File dst) throws IOException {
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 only at end of stream; writing just len bytes keeps a short final
			// read from copying stale buffer bytes.
			while ((len = src.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		}
		finally {
			try {
				// The nested finally still closes the output if closing the source throws.
				if (src != null) src.close();
			}
			finally {
				if (out != null) out.close();
			}
		}
	}
}
