/*
 * Measures a file tree by adding up file lengths recursively, turns a byte count into text with
 * binary units, and deletes a directory tree children first.
 */
package net.calmedor.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具：目录大小、大小的显示文字和删除目录。
 */
public class FileUtil {

	/**
	 * 文件或目录（含子目录）的总字节数
	 */
	public static long getFileSize(File f) {
		long size = 0;
		if (f == null || !f.exists()) {
			return 0;
		}
		if (f.isFile()) {
			return f.length();
		}
		// listFiles returns null when the path cannot be listed, so that branch adds 0.
		File[] list = f.listFiles();
		if (list != null) {
			for (File file : list) {
				size += getFileSize(file);
			}
		}
		return size;
	}

	/**
	 * 转成 B、K、M、G 的文字，例如 0 为 ".00B"，1536 为 "1.50K"
	 */
	public static String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.00");
		if (fileS < 1024) {
			return df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			return df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			return df.format((double) fileS / 1048576) + "M";
		} else {
			return df.format((double) fileS / 1073741824) + "G";
		}
	}

	/**
	 * 删除目录及其中的全部内容
	 */
	public static void delFolder(String folderPath) {
		delete(new File(folderPath));
	}

	private static void delete(File f) {
		File[] list = f.listFiles();
		if (list != null) {
			for (File file : list) {
				delete(file);
			}
		}
		// Children go first because a directory must be empty before delete can remove it.
		f.delete();
	}
}
