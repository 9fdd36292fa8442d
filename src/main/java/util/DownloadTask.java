/*
 * Downloads one file on a background thread into the app's files directory, under main/apk or
 * main/bundle depending on the type, and publishes percent progress as it goes. Completion is
 * detected in the UI-thread progress callback when the value reaches 100. At that point an apk is
 * handed to the package installer. A bundle is unzipped, its version and update type are stored
 * through SPUtils, and MainActivity is opened. The task is built with the type, name, version and
 * update flags, then executed with the URL as its first parameter. A non-200 response or an
 * exception also opens MainActivity, unless the task was cancelled.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.horitech.com.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {
        /**下载文件名称*/
        private File fileName;
        /**
         * Absolute path of the target file, set in doInBackground and read in onProgressUpdate to
         * build the install Uri. It stays empty unless the type is "apk" or "bundle".
         */
        private String filePath="";
        /**进度条*/
        private ProgressBar pbDownload;
        /**上下文*/
        private Context context;
        /**下载类型*/
        private  String type;
        /**下载地址*/
        private String downLoadUrl;
        /**资源名称*/
        private String resourceName;
        /**版本名称*/
        private Integer version;
        /**静默更新标识*/
         private Boolean isSilent;
        /**静默更新类型*/
        private String silentType;
        /**更新类型*/
        private String updateType;
        /**
         * Becomes true once the 100% progress value has been handled, and is exposed through
         * getupdataSize.
         */
        boolean updataboo;
        private Boolean firstTime;
        private TextView pro_size;
        private TextView pro_start;
        //解压缩
        UnzipTask unzipTask=new UnzipTask();
        private Activity activity;

       public DownloadTask(Context context, ProgressBar pbDownload, String type,String resourceName,Integer version,Boolean isSilent,String silentType,String updateType){
           this.context=context;
           this.pbDownload=pbDownload;
           this.type=type;
           this.resourceName=resourceName;
           this.version=version;
           this.isSilent=isSilent;
           this.silentType=silentType;
           this.updateType=updateType;
           // Gives SPUtils its context here so that the SPUtils.put calls in onProgressUpdate have
           // one. SPUtils keeps the application context, not this one.
           SPUtils.init(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // Destination used to return to the main screen after a server error, an exception or
            // a finished bundle.
            Intent intent= new Intent(context, MainActivity.class);
            HttpURLConnection ucon = null;
            int fileSize;
            InputStream is = null;/**输入流*/
            OutputStream os = null;
             /**输出流*/
            try {
                URL url = new URL(params[0]);
                ucon = (HttpURLConnection) url.openConnection();
                // Asking for identity encoding stops the server from compressing the body. That
                // keeps the content length equal to the bytes actually written, which the
                // percentages below depend on.
                ucon.setRequestProperty("Accept-Encoding", "identity");
                ucon.connect();

                //获取文件大小
                fileSize = ucon.getContentLength();
                System.out.println("下载文件大小：" + ucon.getContentLength());
                if (ucon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Log.d("Server result Http成功", ucon.getResponseCode() + " :"+ucon.getResponseMessage());
//                    存储空间可用
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                        if("apk".equals(type)){
                            // For example, resourceName "app.apk" gives
                            // <filesDir>/main/apk/app.apk, and the parent directories are created
                            // on first use.
                            fileName=new File(context.getFilesDir()+File.separator+"main"+File.separator+"apk",resourceName);
                            Log.d("===应用",fileName.getParentFile().getAbsolutePath());
                            if(!fileName.getParentFile().exists()){
                                fileName.getParentFile().mkdirs();
                            }
                            filePath=fileName.getAbsolutePath();
                        }else if("bundle".equals(type)){
                            fileName=new File(context.getFilesDir()+File.separator+"main"+File.separator+"bundle",resourceName);
                            Log.d("===资源包",fileName.getParentFile().getAbsolutePath());
                            if(!fileName.getParentFile().exists()){
                                fileName.getParentFile().mkdirs();
                            }
                            filePath=fileName.getAbsolutePath();
                        }else{
                            Toast.makeText(context,"未获取到资源类型",Toast.LENGTH_LONG).show();
                            // An unknown type returns null before any stream is opened; the
                            // finally block still disconnects.
                            return null;
                        }
                    }else{
                        Toast.makeText(context,"sd卡未挂载",Toast.LENGTH_LONG).show();
                    }
//                        获取输入流，该输入流用于读取服务器端返回的数据
                        is = ucon.getInputStream();
//                        创建文件输出流以打开下载文件
                        Log.d("===",String.valueOf(fileName.getParentFile().exists()));
                        os=new FileOutputStream(fileName);
                        byte buffer[] = new byte[4096];
//                       已下载的大小
                        double downloadSize = 0;
                        //每次读取的字节数
                        int readSize ;
                        // Reads in 4096-byte chunks and checks cancellation before each write, so
                        // a cancelled task stops within one chunk.
                        while ((readSize = is.read(buffer)) != -1) {
                            if(isCancelled()){
                                is.close();
                                return null;
                            }
                            else{
                                downloadSize += readSize;
                                os.write(buffer, 0, readSize);
                                if(fileSize > 0){
                                    // downloadSize is a double, so downloadSize*100 cannot
                                    // overflow int on large files. For example, 50000 of 200000
                                    // bytes gives 25, and 199999 of 200000 gives 99. The value 100
                                    // is therefore published only by the chunk that completes the
                                    // file.
                                    publishProgress((int) ((downloadSize * 100) / fileSize));
                                }
                            }
                        }
//                        未知文件大小时下载完成后再通知完成
                        if(fileSize <= 0){
                            // When the size is unknown, no intermediate progress is sent, and this
                            // single 100 is what triggers the completion branch.
                            publishProgress(100);
                        }
                        return "success";
                }else {
                    Log.d("Server result Http", ucon.getResponseCode() + " :"+ucon.getResponseMessage());
                    context.startActivity(intent);
                    // The returned text describes the status. Nothing in this class overrides
                    // onPostExecute to read it.
                    return "Server result Http" + ucon.getResponseCode() + " :"+ucon.getResponseMessage();
                }
            } catch (Exception e) {
                System.out.println("错误"+e.toString());
//                下载失败时与服务器返回错误一样进入主界面
                if(!isCancelled()){
                    context.startActivity(intent);
                }
                return e.toString();
            } finally {
//                关闭流并断开连接
                try {
                    // Closing runs for every return path above, including success and
                    // cancellation.
                    if (os != null) {
                        os.close();
                    }
//                关闭网络连接的输入流
                    if (is != null) {
                        is.close();
                    }
//                断开网络连接
                    if (ucon != null) {
                        ucon.disconnect();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

        }

        @Override
        protected void onProgressUpdate(Integer...values) {
            super.onProgressUpdate(values);
            Intent intent= new Intent(context, MainActivity.class);

            if(!isSilent){
//                显示当前进度
                Log.d("当前进度",String.valueOf(values[0]+1));
                // Shows the value plus one, so 0 becomes 1 and 100 becomes 101, which ProgressBar
                // clamps to its maximum. Silent downloads skip the bar but still run completion.
                pbDownload.setProgress(values[0]+1);
            }
//            下载结束
            if (values[0] == 100) {
                updataboo=true;
                if(itemUpdate!=null){
                    // The listener, if set, is notified before installation or unzipping starts.
                    itemUpdate.OmnClick();
                }
                Log.d("===", "下载完成"+fileName);
                //下载的是apk
                if("apk".equals(type)){
                    File file = new File(filePath);
                    Intent apk = new Intent();
                    apk.setAction("android.intent.action.INSTALL_PACKAGE");
                    apk.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
//                        第二个参数为manifest中provider的authorities
                        apk.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri uri = FileProvider.getUriForFile(context,"cn.qgzghtest.com.FileProvider",file);
                        Log.d("下载路径",uri.toString());
                        apk.setDataAndType(uri, "application/vnd.android.package-archive");
                    } else {
                        apk.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        // Below API 24, the app's own launch intent is started with CLEAR_TOP
                        // before the installer intent.
                        Intent restartIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(restartIntent);
                    }
                    // NEW_TASK is set on the installer intent because the context may not be an
                    // Activity.
                    context.startActivity(apk);
                }else if("bundle".equals(type)){
//                    去解压缩
                    Log.d("filePath=version:",fileName.getAbsolutePath());
                    // Extracts into the same main/bundle directory that holds the zip; version is
                    // passed along only for logging.
                    Boolean unzipBoolean=unzipTask.decompressFile(fileName.getAbsolutePath(),fileName.getParentFile().getAbsolutePath(),version);
                    Log.d("解压123",String.valueOf(unzipBoolean));
                    if(unzipBoolean) {
                        // Stored as a String, for example version 12 becomes "12", so readers must
                        // call SPUtils.get with a String default.
                        SPUtils.put("sourceVersion", String.valueOf(version));
                        Log.d("解压完成123",silentType);
                        // silentType must be non-null here. "00", "01" and "02" are stored as
                        // given, and any other value is stored as "03".
                        if(silentType.equals("00")){
                            Log.d("更新类型","00");
                            SPUtils.put("silent","00");
                        }else if(silentType.equals("01")){
                            Log.d("更新类型","01");
                            SPUtils.put("silent","01");
                        }else if(silentType.equals("02")){
                            Log.d("更新类型","02");
                            SPUtils.put("silent","02");
                        }else{
                            Log.d("更新类型","03");
                            SPUtils.put("silent","03");
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }else{
                        Log.d("解压失败123","cccccc");
                        context.startActivity(intent);
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * False until the 100% progress value has been handled.
         */
        public boolean getupdataSize(){
            return updataboo;
        }

    /**
     * Optional completion listener; it stays null unless setItemUpdate is called.
     */
    itemUpdate itemUpdate;

    public void setItemUpdate(DownloadTask.itemUpdate itemUpdate) {
         this.itemUpdate = itemUpdate;
    }

    /**
     * Package-private, so only classes in util can implement it.
     */
    interface itemUpdate{
            void OmnClick();
        }
    }
