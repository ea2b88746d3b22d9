/*
 * Provides file helpers for creating directories, deleting recursively, serializing Java objects
 * and applying downloaded update packages. getUpdatePath names where a package lands. An image
 * package is then unpacked flat into the question-bank image directory, and a full package
 * replaces the current subject's main database through a temporary file. An APK is handed to the
 * system installer. Both unzip methods stream entries through copy, which stops at the end of the
 * current entry.
 */
package com.fenvatec.ksbao.util;

import android.content.Intent;
import android.net.Uri;

import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.bean.UpdateInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件操作工具包
 */
public class FileUtils {

	/**
	 * 创建文件的上级目录（isDir为true时也创建该目录本身），不创建文件
	 */
	public static File buildFile(String path, boolean isDir) {
		File f = new File(path);
		if (isDir) {
			f.mkdirs();
		} else if (f.getParentFile() != null) {
			// A bare name such as "a.db" has no parent, so nothing is created.
			f.getParentFile().mkdirs();
		}
		return f;
	}

	public static void deleteFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	/**
	 * 删除目录及其下所有文件
	 */
	public static void deleteDir(String path) {
		deleteAll(new File(path));
	}

	private static void deleteAll(File f) {
		// Children are deleted first because File.delete fails on a non-empty directory; for a
		// plain file listFiles returns null, so the file is deleted directly.
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				deleteAll(c);
			}
		}
		f.delete();
	}

	public static byte[] serialize(Object obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		out.writeObject(obj);
		// Closing before toByteArray flushes the object stream's buffered bytes into bos.
		out.close();
		return bos.toByteArray();
	}

	public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * 更新包的下载路径：数据目录/download/文件名
	 */
	public static String getUpdatePath(AppContext ac, UpdateInfo info) {
		String url = info.getUrl();
		// Takes the text after the last slash, so ".../apk/app.apk" gives getAppDataPath() +
		// "download/app.apk"; the data path must end with a separator for this to land inside it.
		return ac.getAppDataPath() + "download" + File.separator + url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 解压增量图片包到题库图片目录
	 */
	public static void dealIncrementImage(AppContext ac, UpdateInfo info) throws IOException {
		String dir = ac.getDBImagePath();
		ZipInputStream zin = new ZipInputStream(new FileInputStream(info.getDownloadPath()));
		try {
			ZipEntry e;
			while ((e = zin.getNextEntry()) != null) {
				if (!e.isDirectory()) {
					// Folders in entry names are dropped, so "img/a/1.png" lands at dir + "1.png";
					// a later entry with the same file name overwrites an earlier one.
					copy(zin, buildFile(dir + new File(e.getName()).getName(), false));
				}
			}
		} finally {
			zin.close();
		}
	}

	/**
	 * 全量更新：解压包中的题库文件替换当前科目的题库
	 */
	public static void dealAllDBZip(UpdateInfo info, AppContext ac) throws IOException {
		File db = buildFile(ac.getSession().getSubject().getMainDbPath(), false);
		File tmp = new File(db.getPath() + ".tmp");
		ZipInputStream zin = new ZipInputStream(new FileInputStream(info.getDownloadPath()));
		try {
			// Only the first non-directory entry is read, and anything after it is ignored.
			ZipEntry e = zin.getNextEntry();
			while (e != null && e.isDirectory()) {
				e = zin.getNextEntry();
			}
			if (e == null) {
				throw new IOException("zip has no db: " + info.getDownloadPath());
			}
			// Unzipping into ".tmp" leaves the current database untouched if the copy fails part
			// way.
			copy(zin, tmp);
		} finally {
			zin.close();
		}
		// A failed rename throws and leaves the .tmp file behind.
		if (!tmp.renameTo(db)) {
			throw new IOException("rename failed: " + db);
		}
	}

	/**
	 * 安装APK
	 */
	public static void dealInstallApk(AppContext ac, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ac.startActivity(intent);
	}

	private static void copy(ZipInputStream in, File to) throws IOException {
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the current entry, so the loop stops there and the
			// caller's next getNextEntry moves on to the following entry.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
