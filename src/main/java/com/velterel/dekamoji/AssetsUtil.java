/*
 * Copies each entry of a zip bundled in the app's assets into a directory, one file per entry,
 * named as the entry's name. Returns true when every entry was copied and false once any exception
 * stops the copy.
 */
package com.velterel.dekamoji;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetsUtil {
	public static boolean extractZipFiles(String outputDirectory, String assetName, Context context) {
		boolean ret = true;
		ZipInputStream zis = null;
		FileOutputStream fos = null;

		try {
			InputStream is = context.getAssets().open(assetName, AssetManager.ACCESS_STREAMING);
			zis = new ZipInputStream(is);

			ZipEntry ze = zis.getNextEntry();
			while (ze != null) {
				String filename = ze.getName();
				fos = new FileOutputStream(outputDirectory + "/" + filename);

				final int DEFAULT_BUFFER_SIZE = 1024;
				byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
				int n;
				// The zip stream reports -1 at the end of the current entry, not the whole
				// archive, so this loop copies one entry.
				while ((n = zis.read(buf, 0, DEFAULT_BUFFER_SIZE)) > -1) {
					fos.write(buf, 0, n);
				}

				fos.close();
				zis.closeEntry();
				ze = zis.getNextEntry();
			}

			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Files written before the failure are left in place.
			ret = false;
		} finally {
			// On failure the streams are still open; closing a closed stream again does nothing.
			try {
				if (fos != null) fos.close();
				if (zis != null) zis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}
}
