/*
 * Streams every entry of a zip into a folder, making directories for directory entries and copying
 * file entries through a 1 KB buffer; the zip stream is closed at the end and any I/O error goes
 * to the caller.
 */
package com.dorronex.story.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压故事zip包
 */
public class ExtractZip {

	/**
	 * 把zip流解压到指定文件夹，按zip中的路径建立子文件夹
	 * @param zipFileStream zip文件流
	 * @param outPathString 解压到的文件夹
	 */
	public static void UnZipFolder(InputStream zipFileStream, String outPathString) throws Exception {
		ZipInputStream inZip = new ZipInputStream(zipFileStream);
		ZipEntry zipEntry;
		byte[] buffer = new byte[1024];
		while ((zipEntry = inZip.getNextEntry()) != null) {
			File file = new File(outPathString, zipEntry.getName());
			if (zipEntry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			// A zip may list a file without a separate entry for its folder, so parents are made
			// here too.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			int len;
			// read returns -1 at the end of the current entry, so each file gets only its own
			// bytes.
			while ((len = inZip.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
		}
		inZip.close();
	}
}
