/*
 * Manages React Native bundles on disk. saveZipFile passes the downloaded bytes through
 * StringUtils.decryptBytes, writes the result to a fixed zip file and extracts it into a folder,
 * normally the one calcFilePath creates as react_native_<version>. It then calls getRNFilePath,
 * which reads manifest.json and returns the bundle path only if that manifest's version matches
 * the expected one. deleteOldFiles removes legacy folders picked out by isOldPath, and two helpers
 * compare semantic version strings through the semver library.
 */
package com.bradelor.android.react.utils;

import android.text.TextUtils;

import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.StringUtils;
import com.github.zafarkhaja.semver.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

class RNFileUtils {

    private static final String REACT_NATIVE_FILE_PATH = "react_native";
    /**
     * Prefixes of legacy folder names; any entry whose name starts with one of them counts as old,
     * whatever follows the prefix.
     */
    private static final List<String> REACT_NATIVE_FILE_PATH_OLD = Arrays.asList("rn_version", "rn_v2", "rn_v3", "rn_v4", "rn_v5", "rn_v6", "rn_v7", "rn_v8", "rn_v9", "rn_v10");
    /**
     * Threshold for the number after react_native_ in a folder name; values below it mark the
     * folder as old.
     */
    private static final int REACT_NATIVE_FILE_PATH_LAST_VERSION = 26;

    private static final String REACT_NATIVE_ZIP_PATH = "rn_files.zip";
    private static final String RN_MANIFEST_URL = "manifest.json";
    private static final String RN_BUNDLE_URL = "android.main.jsbundle";

    /**
     * 删除旧版本的文件
     *
     * @param filesDir File文件目录
     */
    static void deleteOldFiles(File filesDir) {
        // When old entries exist they are all deleted and nothing is logged. When none exist, the
        // method only logs the last react_native entry that listFiles returned and how many there
        // are. File.listFiles does not promise a sorted order.
        File[] filesUnnecessary = filesDir.listFiles((dir, name) -> isOldPath(name));
        if (filesUnnecessary == null || filesUnnecessary.length == 0) {
            File[] subsequentFiles = filesDir.listFiles((dir, name) -> name.startsWith(REACT_NATIVE_FILE_PATH));
            if (subsequentFiles != null && subsequentFiles.length > 0) {
                File file = subsequentFiles[subsequentFiles.length - 1];
                LogUtils.info("", "rn file: " + file.getPath() + "(All: " + subsequentFiles.length + ")", null);
            }
            return;
        }

        for (File f : filesUnnecessary) {
            deleteFile(f);
        }
    }

    /**
     * Example: "react_native_1.2.3" splits on dots to "react_native_1", then on underscores to
     * three parts; 1 is below 26, so the folder is old. "react_native_26.0.0" is kept. Plain
     * "react_native" has no dot and is kept. A non-numeric third part makes parseInt throw, which
     * also returns false.
     */
    private static boolean isOldPath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        for (String filePath : REACT_NATIVE_FILE_PATH_OLD) {
            if (fileName.startsWith(filePath)) {
                return true;
            }
        }
        if (fileName.startsWith("react_native")) {
            String[] split = fileName.split("\\.");
            if (split.length <= 1) {
                // 过滤文件
                return false;
            }

            // 获取文件夹ID
            String[] split1 = split[0].split("_");
            if (split1.length != 3) {
                return false;
            }
            String version = split1[2];

            // 对比版本
            try {
                if (Integer.parseInt(version) < REACT_NATIVE_FILE_PATH_LAST_VERSION) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }

        }
        return false;
    }

    /**
     * 删除关联的文件
     *
     * @param f File
     */
    static void deleteFile(File f) {
        // Recursion empties a directory first, because File.delete fails on a directory that still
        // has entries. The logged count covers direct children only.
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (File file : files) {
                deleteFile(file);
            }
            LogUtils.info("", "delete files: " + f.getPath() + "(" + files.length + " files)", null);
        }
        //noinspection ResultOfMethodCallIgnored
        f.delete();
    }

    /**
     * Parses both strings as semantic versions and compares major numbers only; for example
     * "2.1.0" and "2.9.3" give true. If either string fails to parse, the result is false.
     */
    static boolean isSameMajor(String a, String b) {
        try {
            Version aa = Version.valueOf(a);
            Version bb = Version.valueOf(b);
            return aa.getMajorVersion() == bb.getMajorVersion();
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * 新版本和就版本的比较
     *
     * @param newVersion 新版本
     * @param oldVersion 旧版本
     * @return 如果新版本|新于|旧版本，返回true
     */
    static boolean compareRnVersion(String newVersion, String oldVersion) {
        // Strictly newer only: equal versions or a parse failure return false. Semver compares
        // numerically, so "1.10.0" is newer than "1.9.0".
        try {
            Version aa = Version.valueOf(newVersion);
            Version bb = Version.valueOf(oldVersion);
            // newVersion > oldVersion
            if (aa.compareTo(bb) > 0) {
                return true;
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * An empty oldFilePath falls back to the same react_native_<version> folder that calcFilePath
     * creates. Any exception, for example a null rnVersion, leads to an empty string.
     */
    static String getRNFilePath(String filePath, String rnVersion, String oldFilePath) {
        try {
            // 一个文件夹容纳一个版本
            if (TextUtils.isEmpty(oldFilePath)) {
                oldFilePath = filePath + File.separator + REACT_NATIVE_FILE_PATH + "_" + rnVersion;
            }

            showFileList(new File(oldFilePath));

            String manifestPath = oldFilePath + File.separator + "rn_android" + File.separator + RN_MANIFEST_URL;
            String bundlePath = oldFilePath + File.separator + "rn_android" + File.separator + RN_BUNDLE_URL;

            // A result of "0.0.0" means the manifest was missing, unreadable or had no version, so
            // the lookup moves to the dist/rn_android layout.
            String iOSVersion = readVersionFromManifest(manifestPath);
            if ("0.0.0".equals(iOSVersion)) {
                // rn_android文件夹为空路径后， 指向dist
                manifestPath = oldFilePath + File.separator + "dist" + File.separator + "rn_android" + File.separator + RN_MANIFEST_URL;
                bundlePath = oldFilePath + File.separator + "dist" + File.separator + "rn_android" + File.separator + RN_BUNDLE_URL;

                iOSVersion = readVersionFromManifest(manifestPath);
            }

            // Plain string equality, so "1.0" does not match "1.0.0". A mismatch returns "", which
            // callers get instead of a bundle path.
            if (rnVersion.equals(iOSVersion)) {
                return bundlePath;
            }
        } catch (Exception e) {
            // ignore this exception
        }
        return "";
    }

    /**
     * 从manifest.json文件中读取版本
     *
     * @param manifestPath manifest.json路径
     * @return manifest.json的version
     */
    private static String readVersionFromManifest(String manifestPath) {
        // 获得文件
        String version = "0.0.0";

        // Every failure (missing file, read error, invalid JSON) leaves the "0.0.0" sentinel that
        // getRNFilePath checks for.
        try {
            File file = new File(manifestPath);
            if (!file.exists()) {
                return version;
            }

            // 读取文件
            byte[] buffer = new byte[(int) file.length()];
            FileInputStream inputStream = new FileInputStream(file);
            try {
                // noinspection ResultOfMethodCallIgnored
                inputStream.read(buffer);
            } finally {
                inputStream.close();
            }

            // 读取字符串
            String str = new String(buffer);
            // optString returns the same sentinel when the JSON has no version key.
            JSONObject jsonObject = new JSONObject(str);
            version = jsonObject.optString("version", "0.0.0");
        } catch (Exception e) {
            // ignore
        }
        return version;
    }

    /**
     * mkdir creates one level only, so filesDir must already exist. The folder name matches the
     * default built in getRNFilePath.
     */
    static File calcFilePath(File filesDir, String rnVersion) {
        File file = new File(filesDir, REACT_NATIVE_FILE_PATH + "_" + rnVersion);
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdir();
        }
        return file;
    }

    /**
     * The extracted files are checked against rnVersion through getRNFilePath, so this returns ""
     * when the manifest in the archive names another version. Decryption, write and unzip errors
     * propagate to the caller, and the zip file stays in filesDir afterwards.
     */
    static String saveZipFile(File filesDir, byte[] buff, String rnVersion, File targetPath) throws Exception {
        // 解密
        buff = StringUtils.decryptBytes(buff, "NoPadding");

        // Every download reuses one fixed file name, so a previous zip is removed before this one
        // is written.
        File outFile = new File(filesDir, REACT_NATIVE_ZIP_PATH);
        if (outFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            outFile.delete();
        }
        BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(outFile));
        try {
            output.write(buff);
            output.flush();
        } finally {
            output.close();
        }

        unzip(outFile, targetPath);

        return getRNFilePath(filesDir.getPath(), rnVersion, targetPath.getPath());
    }

    /**
     * Extracts every entry into outputDir. Parent directories are created as needed, directory
     * entries only create folders, and existing files are overwritten.
     */
    private static void unzip(File inputFile, File outputDir) throws IOException {
        final int BUFFER = 8192;
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(inputFile)));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[BUFFER];
            // The trailing separator stops a sibling such as "react_native_1.0.0x" from passing
            // the prefix check against "react_native_1.0.0".
            String outputDirPath = outputDir.getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(outputDir, ze.getName());
                // 防止压缩包条目写到目标目录之外
                if (!file.getCanonicalPath().startsWith(outputDirPath)) {
                    throw new IOException("Entry is outside of the target dir: " + ze.getName());
                }
                // For a file entry the parent must exist before the FileOutputStream below can
                // open it.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                }
                if (ze.isDirectory()) {
                    // ignore
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    private static void showFileList(File root) {
    }

}
