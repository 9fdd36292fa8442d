/*
 * Extracts every entry of a zip archive into a target directory and returns true once the entry
 * list is exhausted, or false after any exception. Entries whose canonical path falls outside the
 * target are skipped. The archive is opened twice at once: a ZipInputStream walks the entries in
 * order, while a ZipFile supplies each entry's data. The class extends Activity, but
 * decompressFile uses no Activity state, so it also works on a plain instance, whose onCreate
 * never runs.
 */
package util;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnzipTask extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SPUtils.init(this);
    }

    //解压zip文件
    public Boolean decompressFile(String filePath_unZip, String unZipFilePath, Integer version) {
        ZipFile zipFile = null;
        ZipInputStream zipInputStream = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            File inputFile = new File(filePath_unZip);
            //创建解压缩文件对象
            zipFile = new ZipFile(inputFile);
            //获取压缩文件中的文件列表
            zipInputStream = new ZipInputStream(new FileInputStream(inputFile));
            while (true) {
                // A new 1024-byte buffer per entry, reused by every read of that entry.
                byte[] buffer = new byte[1024];// 创建字节数组读取缓冲区
                //获取一个文件对象
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                if (zipEntry != null) {
                    String fileName = zipEntry.getName();
                    //打印文件列表
                    Log.d("fileName",fileName);Log.d("2222","======================");
                    //创建解压出来的文件目录
                    File tempFile = new File(unZipFilePath + File.separator + fileName);
                    Log.d("temp文件地址",tempFile.getAbsolutePath());
                    // An entry such as "../x.txt" under base /data/main/bundle resolves to
                    // /data/main/x.txt. That path does not start with the base plus a separator,
                    // so the entry is skipped without any log.
                    if (!isInside(new File(unZipFilePath), tempFile)) {
                        continue;
                    }
                    //判断当前解压文件对象是否是目录
                    if (zipEntry.isDirectory()) {
                        //是目录则在要解压的路径创建目录
                        File fileDir = new File(unZipFilePath + File.separator + fileName);
                        // mkdirs succeeds quietly whether or not the directory already exists.
                        fileDir.mkdirs();
                    } else {
                        //判断要解压的文件的父目录是否存在,不存在则创建
                        if (tempFile.getParentFile() != null && !tempFile.getParentFile().exists()) {
                            tempFile.getParentFile().mkdirs();
                        }
                        //创建文件的输出流对象
                        outputStream = new FileOutputStream(tempFile);
                        //获取压缩文件的输入流对象
                        inputStream = zipFile.getInputStream(zipEntry);
                        while (true) {
                            int offset;
                            //读取压缩文件写入到解压文件
                            offset = inputStream.read(buffer);
                            if (offset != -1) {
                                outputStream.write(buffer, 0, offset);
                            } else {
                                break;
                            }
                        }
                        //关闭输出流
                        outputStream.close();
                        //关闭输入流
                        inputStream.close();
                    }
                }
                else{

                    // The version is used only in this log line.
                    Log.d("解压文件-", String.valueOf(version));
                    break;
                }
            }

            //关闭压缩文件流
            zipInputStream.close();
            //返回处理成功
            return true;
        } catch (Exception e) {
            // Files extracted before the failure stay on disk; the method returns false after the
            // finally block.
            e.printStackTrace();
        } finally {
            //关闭压缩文件，出错时也关闭各个流
            try {
                if (outputStream != null) outputStream.close();
                if (inputStream != null) inputStream.close();
                if (zipInputStream != null) zipInputStream.close();
                if (zipFile != null) zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //返回处理失败
        return false;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Appending the separator keeps a sibling
     * like /a/bundle2 from matching base /a/bundle. The IOException this can throw is caught by
     * the caller's try.
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }
}
