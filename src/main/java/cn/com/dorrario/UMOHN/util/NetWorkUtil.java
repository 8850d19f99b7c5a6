/*
 * Network helpers built on HttpURLConnection: a connectivity check, a POST and a GET that return
 * the reply as one string, two file downloads, and a POST with a charset chosen by the caller.
 * Each request method sets its own timeouts and headers and reads the reply line by line into a
 * StringBuilder, which drops the line breaks. The string methods return null on any exception; the
 * downloads return a byte count or a success flag instead. sendGet is the only method that adds
 * login headers, read from LoginInformation at call time.
 */
package cn.com.dorrario.UMOHN.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.dorrario.UMOHN.common.LoginInformation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetWorkUtil {
    /**
     * Charset names that callers can pass as the charEncoding of sendPost.
     */
    public static final String GB2312 = "GB2312";
    public static final String UTF8 = "UTF-8";
    /**
     * Return values of checkNetWorkInfo; they are not final, so other code can reassign them.
     */
    public static int NO_CONNECTED = 0;
    public static int WIFI = 1;
    public static int MOBILE = 2;

    /**
     * 判断网络是否可用
     *
     * @return int
     */
    public static int checkNetWorkInfo(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing or unavailable active network gives NO_CONNECTED at once.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            // Wi-Fi is checked before mobile, so WIFI is returned when both report CONNECTED. An
            // available network of any other type falls through to NO_CONNECTED.
            NetworkInfo.State state = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();
            if (state == NetworkInfo.State.CONNECTED) {
                return WIFI;
            }

            state = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                    .getState();
            if (state == NetworkInfo.State.CONNECTED) {
                return MOBILE;
            }
            return NO_CONNECTED;
        } else {
            return NO_CONNECTED;
        }

    }

    /**
     * 发送Json对象,返回字符串
     *
     * @param urlStr 地址
     * @param data   参数
     * @return json串
     */
    public static String getResponseString(String urlStr, String data) {
        // Sends data as the request body, since setDoOutput makes this a POST, with a text/xml
        // content type. The body is written in the platform default charset and the reply is
        // decoded as UTF-8.
        HttpURLConnection uConn = null;
        StringBuilder sb = null;
        try {
            URL url = new URL(urlStr);
            uConn = (HttpURLConnection) url.openConnection();
            // Connecting and reading each time out after 10 seconds. A timeout, a bad URL or an
            // error status raised by getInputStream all end in the catch and return null.
            uConn.setConnectTimeout(10000);
            uConn.setReadTimeout(10000);
            uConn.setDoInput(true);
            uConn.setDoOutput(true);
            uConn.setRequestProperty("content-type", "text/xml");
            uConn.setRequestProperty("Accept-Charset", "UTF-8");
            uConn.connect();
            OutputStreamWriter ow = new OutputStreamWriter(
                    uConn.getOutputStream());
            ow.write(data);
            ow.flush();
            ow.close();
            String line;
            BufferedReader reader;
            reader = new BufferedReader(new InputStreamReader(
                    uConn.getInputStream(), "UTF-8"));
            sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            uConn.disconnect();
        } catch (Exception ex) {
            return null;
        } finally {
            if (uConn != null) {
                uConn.disconnect();
            }
        }
        return sb.toString();
    }


    public static String sendGet(String url, String data) {
        HttpURLConnection uConn = null;
        StringBuilder sb = null;
        try {

            // The token and user name are read at each call and sent as the Authorization and
            // userName headers, as empty strings when they are absent.
            String token = LoginInformation.getInstance().getmToken();
            String userName = LoginInformation.getInstance().getmUserName();
            // data must already be an encoded query string, because it is appended after ?
            // unchanged; for example, a url ending in /list with data x=1&y=2 gives
            // .../list?x=1&y=2.
            URL realUrl = new URL(url + "?" + data);
            uConn = (HttpURLConnection) realUrl.openConnection();
            uConn.setConnectTimeout(10000);
            uConn.setReadTimeout(10000);
            uConn.setRequestProperty("accept", "*/*");
            uConn.setRequestProperty("connection", "Keep-Alive");
            uConn.setRequestProperty("Authorization", token == null ? "" : token);
            uConn.setRequestProperty("userName", userName == null ? "" : userName);
            // 建立实际的连接
            uConn.connect();
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    uConn.getInputStream(), "UTF-8"));
            sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            uConn.disconnect();
        } catch (Exception ex) {
            return null;
        } finally {
            if (uConn != null) {
                uConn.disconnect();
            }
        }
        return sb.toString();
    }

    /**
     * Saves the body to fileName in the app's private storage, where MODE_PRIVATE replaces any
     * existing file, and returns the number of bytes written. A status other than 200 returns 0
     * without opening the file. An error while copying is logged and also returns 0, though bytes
     * already written stay in the file. A bad URL or a failed connect happens before the try and
     * is thrown to the caller.
     */
    public static long downLoadFileIn(String urlStr, Context context,
                                      String fileName) throws Exception {
        URL url = new URL(urlStr);
        HttpURLConnection uConn = (HttpURLConnection) url.openConnection();
        long length = 0;
        int count = 0;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        byte[] buffer = new byte[1024];
        uConn.setRequestMethod("GET");
        uConn.connect();
        try {
            if (uConn.getResponseCode() == 200) {
                bis = new BufferedInputStream(uConn.getInputStream());
                bos = new BufferedOutputStream(context.openFileOutput(fileName,
                        Context.MODE_PRIVATE));
                while ((count = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, count);
                    length = length + count;
                }
            }
            uConn.disconnect();
        } catch (Exception ex) {
            length = 0;
            MyLog.i(ex.toString());
        } finally {
            if (bis != null) {
                bis.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
        return length;
    }

    /**
     * Resumes a download at byte "start" of the file at path, or writes it from byte 0 when the
     * server ignores the range and sends the whole file.
     */
    public static boolean downLoadFileIn(String urlPath, String path, long start)
            throws Exception {
        HttpURLConnection conn = null;
        RandomAccessFile threadFile = null;
        InputStream inStream = null;
        long end = 0;
        boolean flag = false;
        try {
            URL url = new URL(urlPath);// 构建一个URL对象
            conn = (HttpURLConnection) url.openConnection();// 打开连接
            // 设置连接超时为10秒
            conn.setConnectTimeout(10000);
            // 设置读取超时时间
            conn.setReadTimeout(10000);
            conn.setAllowUserInteraction(true);
            // Every request header has to be set before getResponseCode below, because that call
            // sends the request.
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U;");
            // 设置获取服务器数据的位置
            conn.setRequestProperty("Range", "bytes=" + start + "-");
            // 服务器不支持断点续传时（200而非206）发回整个文件，从头写入
            if (start != 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                // For example, resuming at 1000 with a 200 reply sets start to 0, so the whole
                // body is written from the first byte instead of after byte 1000.
                start = 0;
            }
            // 返回数据的总长度
            end = conn.getContentLength() + start;
            // 获取数据
            inStream = conn.getInputStream();
            // Mode rw creates the file when it is missing and does not shorten an existing one, so
            // bytes beyond the newly written end stay in place.
            File downfile = new File(path);
            // 构建一个随机读写的对象
            threadFile = new RandomAccessFile(downfile, "rw");

            // 设置从什么位置开始写入数据
            if (start != 0) {
                threadFile.seek(start);
            }

            // Reads in 10 KB chunks and counts the bytes actually received, to compare with end
            // afterwards.
            byte[] buffer = new byte[1024 * 10];
            long bytesum = 0;
            int byteread = 0;

            while ((byteread = inStream.read(buffer)) != -1) {
                bytesum = bytesum + byteread;
                threadFile.write(buffer, 0, byteread);
            }
            inStream.close();
            threadFile.close();
            conn.disconnect();
            // Success means exactly the announced number of bytes arrived after start. Without an
            // announced length (-1, e.g. chunked), reaching the end of the stream is success.
            if (end == bytesum + start || end < start) {
                // For example, start 1000 with a 206 reply of Content-Length 4000 gives end 5000,
                // so 4000 received bytes succeed and 3999 fail.
                flag = true;
            } else {
                flag = false;
            }

        } catch (Exception e) {
            // Any exception returns false after the stream, file and connection are closed.
            if (inStream != null) {
                inStream.close();
            }
            if (threadFile != null) {
                threadFile.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
            return false;
        } finally {
            if (inStream != null) {
                inStream.close();
            }
            if (threadFile != null) {
                threadFile.close();
            }
            if (conn != null) {
                conn.disconnect();
            }

        }

        return flag;
    }

    /**
     * 发送POST请求
     *
     * @param urlStr
     * @param xmlStr
     * @param charEncoding 传输编码
     * @return 返回后台数据
     */
    public static String sendPost(String urlStr, String xmlStr,
                                  String charEncoding) {

        // Writes xmlStr in charEncoding and decodes the reply with the same charset, with
        // 30-second timeouts. The request body is logged through MyLog.i before sending, and any
        // exception is logged and returns null.
        HttpURLConnection uConn = null;
        StringBuilder sb = null;

        try {
            URL url = new URL(urlStr);
            uConn = (HttpURLConnection) url.openConnection();
            // 超时响应时间为30秒
            uConn.setConnectTimeout(30 * 1000);
            uConn.setReadTimeout(30 * 1000);
            // tcp链接请求头字段，表示客户端可接受的数据类型
            uConn.setRequestProperty("accept", "*/*");
            // tcp链接请求头字段，表示客户端程序要使用tcp长连接
            uConn.setRequestProperty("connection", "Keep-Alive");
            // Http 请求头字段,User-Agent字符串包含发出请求的操作系统信息、application类型(浏览器类型及版本号等)
            uConn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // 设置请求编码
            uConn.setRequestProperty("Accept-Charset", charEncoding);

            uConn.setDoInput(true);
            uConn.setDoOutput(true);
            uConn.connect();// 连接网络
            OutputStreamWriter
                    ow = new OutputStreamWriter(uConn.getOutputStream(),
                    charEncoding);
            ow.write(xmlStr);
            MyLog.i(xmlStr);
            ow.flush();
            ow.close();
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    uConn.getInputStream(), charEncoding));
            sb = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            uConn.disconnect();
        } catch (Exception e) {
            MyLog.i(e.toString());
            return null;
        } finally {
            if (uConn != null) {
                uConn.disconnect();
            }
        }

        return sb.toString();

    }

}
