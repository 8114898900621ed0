/*
 * Path helpers plus archive extraction for downloaded chapters. Relative paths resolve against the
 * storage root through GetFile, while archive saves and unzip folders go to the data directory.
 * Delete removes a tree depth first, because File.delete fails on a non-empty directory.
 */
package iReader.main.utiltity;

import iReader.main.dataclass.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件操作. 相对路径(如页面中图片地址截出的 data/...)相对于程序的存储根目录
 */
public class FileAccess {

	private static File GetFile(String sPath) {
		File file = new File(sPath);
		if (!file.isAbsolute()) {
			file = new File(Config.get_ROOT_LOCATION(), sPath);
		}
		return file;
	}

	public static boolean IsfileExist(String sPath) {
		return sPath != null && GetFile(sPath).exists();
	}

	/**
	 * 去掉路径, 只留文件名
	 */
	public static String Filterfilename(String sPath) {
		// A path with no slash comes back whole; a null path throws NullPointerException.
		return sPath.substring(sPath.lastIndexOf("/") + 1);
	}

	/**
	 * 下载的压缩包保存的位置
	 */
	public static String GetFileSavepath(String sLocalpath) {
		return Config.get_TEMP_DATA_LOCATION() + Filterfilename(sLocalpath);
	}

	public static void MakeDir(String sPath) {
		GetFile(sPath).mkdirs();
	}

	public static long GetfileLen(String sPath) {
		return GetFile(sPath).length();
	}

	public static boolean Deletefile(String sPath) {
		return GetFile(sPath).delete();
	}

	/**
	 * 删除章节压缩包解压出的目录
	 */
	public static void DelFloder(String sLocalpath) {
		if (sLocalpath != null) {
			Delete(new File(Config.GetUnzipfolder(sLocalpath)));
		}
	}

	private static void Delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				Delete(f);
			}
		}
		file.delete();
	}

	public static class XZip {
		/**
		 * 把压缩包解压到目录 outPathString 中
		 */
		public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
			ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
			ZipEntry zipEntry;
			byte[] buffer = new byte[4096];
			while ((zipEntry = inZip.getNextEntry()) != null) {
				// Entry names are joined to outPathString as given; parent folders are made first
				// so nested files can be written.
				File file = new File(outPathString, zipEntry.getName());
				if (zipEntry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				int len;
				// read returns -1 at the end of the current entry, not of the archive, so this
				// loop copies exactly one file.
				while ((len = inZip.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
			}
			inZip.close();
		}
	}
}
