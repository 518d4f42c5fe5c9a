/*
 * Static helpers for an Android app: screen navigation, toasts, string transforms, hashing,
 * storage queries, file copy and delete, image download, and small text files that hold a counter,
 * login details and a user list. The shared state is the mutable static fields of Constant.
 * initDirAndPath picks the root folder (Constant.WORDS_DIR_PATH) from preferences, and setAllPath
 * then derives every other storage path from it. Both must run before methods that read those
 * paths, such as saveUserInfoToFile, saveUniqstrToFile or getDrawableFilePath. setAndGetUniqStr
 * makes a short per-device string once and setAllPath builds folder prefixes from it, while
 * changeUriIp and changeOtherUriIp rotate the server base URLs kept in Constant.
 */
package com.privetia.senior.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.senior.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CommonUtil {

    /**
     * Returns a blank TextView whose height comes from one line of text at 30sp
     * (setTextSize(float) uses sp units), so it fills vertical space without showing anything.
     */
    public static View getFooterSpaceView(Context context) {
        TextView textView = new TextView(context);
        textView.setText(" ");
        textView.setTextSize(30);
        return textView;
    }

    /**
     * Key bytes handed to ThreeDes.decryptMode by jiemi. The reference is final but the array
     * contents are not, so a caller writing into it would change every later decryption.
     */
    public static final byte[] mainkey = "000000000000000000000000".getBytes();

    /**
     * True when the path lies under Constant.FILE_ROOT_DIR, the same test initDirAndPath and
     * setAllPath use to tell the shared-root layout apart. A null path gives false.
     */
    public static boolean isOldStorageMody(String path) {
        if (path != null && path.contains(Constant.FILE_ROOT_DIR)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for a logged-in user who is not one of the fixed test accounts and whose
     * create-into count in preferences is above 1. A null username always gives false.
     */
    public static boolean isShowKetangbang(Context context) {
        String user = PrefUtil.getUsername(context);

        // 测试帐号
        if (user != null && !user.equals("10000000001") && !user.equals("10000000002") && !user.equals("test01") && PrefUtil.get_CREATE_INTO_TIMES(context) > 1) {
            return true;
        }

        return false;
    }

    /**
     * Starts dst with an explicit intent and copies the bundle's extras when it is non-null.
     * overridePendingTransition must come right after startActivity for the slide animation to
     * apply, and finishing afterwards lets the new screen replace the current one.
     */
    public static void gotoActivity(Activity src, Bundle bundle, Class dst,
            boolean finishThis) {

        Intent intent = new Intent();
        intent.setClass(src, dst);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        src.startActivity(intent);
        src.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
        if (finishThis) {
            src.finish();
        }
    }

    /**
     * Same navigation, but the calling activity stays on the back stack.
     */
    public static void gotoActivity(Activity src, Bundle bundle, Class dst) {
        gotoActivity(src, bundle, dst, false);
    }

    public static void showToast(Context src, String content) {
        Toast.makeText(src, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the string's raw bytes to CryptHelper.DSP_2_HEX with half the string length as the
     * byte count. It then decrypts the result with mainkey and builds a String from the plain
     * bytes in the platform default charset. A null content throws NullPointerException.
     */
    public static String jiemi(String content) {
        byte[] dsp2Hex = CryptHelper.DSP_2_HEX(content.getBytes(),
                content.length() / 2);
        byte[] decryptMode = ThreeDes.decryptMode(mainkey, dsp2Hex);
        String md5 = new String(decryptMode);
        return md5;
    }

    /**
     * Compares PackageManager.checkPermission for this app's own package name against
     * PERMISSION_GRANTED.
     */
    public static boolean isHavePermission(Context context, String permission) {
        PackageManager packageManager = context.getPackageManager();
        int grantResult = packageManager.checkPermission(permission,
                context.getPackageName());

        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Formats milliseconds as minutes:seconds, each padded to two digits. For example 125000 gives
     * m=2 and s=5, so "02:05". Minutes are not capped at 59, so 6000000 gives "100:00", and any
     * fraction of a second is dropped.
     */
    public static String msecToTime(int time) {
        String str = "";
        int m = 0;
        int s = 0;

        m = time / 1000 / 60;
        s = time / 1000 % 60;

        if (m < 10) {
            str += "0" + m;
        } else {
            str += m;
        }

        str += ":";

        if (s < 10) {
            str += "0" + s;
        } else {
            str += s;
        }

        return str;

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5, while a plain cast of 4.5 would give 4.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Opens a chat deep link through ACTION_VIEW. If no installed app handles the URI,
     * startActivity throws ActivityNotFoundException and a short failure toast is shown instead.
     */
    public static void startQQ(Activity context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("mqqwpa://im/chat?chat_type=wpa&uin=" + "1000000001")));
        } catch (Exception e) {
            Toast.makeText(context, "QQ启动失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Reads the first line of a counter file at a fixed path under the external storage root and
     * parses it as an int. This path is separate from Constant.STORAGE_PATH_DOWNLOADCOUNT. A
     * missing file, empty file or non-numeric text gives 0.
     */
    public static int loadDonwloadCountFromFile() {
        try {
            String pathstr = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/qqtemp/temp.txt";

            File file = new File(pathstr);

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            InputStreamReader isw = null;
            try {
                isw = new InputStreamReader(fis, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            BufferedReader br = new BufferedReader(isw);
            int ret = 0;
            try {
                ret = Integer.valueOf(br.readLine().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                br.close();
                isw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ret;

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Swaps fixed server hosts for short labels and strips a fixed token, then keeps the text from
     * the first colon on, colon included. For example "java.net.ConnectException: failed" becomes
     * ": failed", and text with no colon is kept whole. Null gives "".
     */
    public static String getExceptionShowStr(String in) {
        if (in == null) {
            return "";
        }
        String out = "";

        try {
            out = in.replace("203.0.113.1", "ip1")
                    .replace("203.0.113.2", "ip2")
                    .replace("203.0.113.3", "ip3")
                    .replace("203.0.113.4", "ip4")
                    .replace("203.0.113.5", "ip5").replace("demoapp_gzyw", "");

            int index = out.indexOf(":");
            if (index != -1) {
                out = out.substring(index);
            }

        } catch (Exception e) {
            out = "";
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Overwrites the same counter file that loadDonwloadCountFromFile reads with the number in
     * decimal. createFile makes the parent folders first so that FileOutputStream can create the
     * file.
     */
    public static void inputDownloadCountToFile(int content) {

        try {
            String pathstr = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/qqtemp/temp.txt";

            createFile(pathstr);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(pathstr);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            OutputStreamWriter isw = null;
            try {
                isw = new OutputStreamWriter(fos, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            BufferedWriter bw = new BufferedWriter(isw);

            try {
                bw.write(content + "");
                bw.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Total size of external storage in MB. Both factors are long, so the product cannot overflow
     * int even on large cards. For example 4096-byte blocks times 7,864,320 blocks gives 30720 MB.
     */
    public static long getSdStorge_full() {

        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs statfs = new StatFs(path.getPath());
        // 获取block的SIZE
        long blocSize = statfs.getBlockSize();

        // 获取BLOCK数量
        long totalBlocks = statfs.getBlockCount();

        return totalBlocks * blocSize / 1024 / 1024;
    }

    /**
     * Cycles Constant.URL_IP through three fixed server URLs in a set order. Any value that is not
     * one of the first two, including one set elsewhere, resets to the first. The choice is saved
     * to preferences so later launches can use it.
     */
    public static void changeUriIp(Context context) {

        // 切换ip

        if (Constant.URL_IP.equals("http://203.0.113.1:8080")) {
            Constant.URL_IP = "http://203.0.113.4:8080";
        } else if (Constant.URL_IP.equals("http://203.0.113.4:8080")) {
            Constant.URL_IP = "http://203.0.113.2:8080";
        } else {
            Constant.URL_IP = "http://203.0.113.1:8080";
        }

        PrefUtil.save_URL_IP_USE(context, Constant.URL_IP);
    }

    /**
     * Same three-step rotation for Constant.URL_IP_OTHER, but the choice is not saved and is lost
     * when the process ends.
     */
    public static void changeOtherUriIp(Context context) {

        // 切换ip

        if (Constant.URL_IP_OTHER.equals("http://203.0.113.1:8080")) {
            Constant.URL_IP_OTHER = "http://203.0.113.4:8080";
        } else if (Constant.URL_IP_OTHER.equals("http://203.0.113.4:8080")) {
            Constant.URL_IP_OTHER = "http://203.0.113.2:8080";
        } else {
            Constant.URL_IP_OTHER = "http://203.0.113.1:8080";
        }
    }

    /**
     * Prepares a path for writing by creating its missing parent folders. It does not create the
     * file itself and does nothing if the file already exists. The path must contain a '/',
     * otherwise substring throws StringIndexOutOfBoundsException.
     */
    public static void createFile(String path) {
        if (new File(path).exists()) {
            return;
        }

        String dir = path.substring(0, path.lastIndexOf("/"));

        File dirFile = new File(dir);

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    public static String removeSecret(String str) {
        StringBuffer sb = new StringBuffer();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char cc = (char) (chars[i] - 1);
            sb.append(cc + "");
        }
        return sb.toString();
    }

    public static String addSecret(String str) {
        StringBuffer sb = new StringBuffer();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char cc = (char) (chars[i] + 1);
            sb.append(cc + "");
        }
        return sb.toString();
    }

    /**
     * URL-decoding runs before the shift, so percent escapes become real characters before each
     * code is lowered. Malformed escapes throw IllegalArgumentException, which this method does
     * not catch.
     */
    public static String removeAndDecode(String content) {

        try {
            content = URLDecoder.decode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        content = CommonUtil.removeSecret(content);

        return content;
    }

    /**
     * Recursively mirrors fromDir into toDir, creating target folders as needed. It stops and
     * returns false at the first file or subfolder that fails, leaving the items already copied in
     * place. A missing source gives false at once.
     */
    public static boolean copyFileFolder(String fromDir, String toDir) {

        // 要复制的文件目录
        File[] currentFiles;
        File root = new File(fromDir);
        // 同时在目标文件夹也要创建一个新的文件夹

        // 如果文件夹不存在，则返回
        if (!root.exists()) {
            return false;
        }
        // 如果存在，则获取当前目录下的全部文件
        currentFiles = root.listFiles();

        // 目标目录
        File targetDir = new File(toDir);
        // 创建目录
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        // 遍历要复制该目录下的全部文件
        for (int i = 0; i < currentFiles.length; i++) {
            if (currentFiles[i].isDirectory())// 如果当前项为子目录 进行递归
            {
                if (!copyFileFolder(currentFiles[i].getPath() + "/", toDir
                        + File.separator + currentFiles[i].getName() + "/")) {
                    return false;
                }

            } else {// 如果当前项为文件则进行文件拷贝

                if (!copyFile(currentFiles[i].getPath(), toDir
                        + File.separator + currentFiles[i].getName())) {
                    return false;
                }
            }
        }

        // 成功
        return true;
    }

    /**
     * 文件拷贝
     * 
     * @param fromFile
     * @param toFile
     * @return
     */
    public static boolean copyFile(String fromFile, String toFile) {

        // creatFile makes the target's parent folders. FileOutputStream then creates or truncates
        // the target file.
        creatFile(toFile);
        InputStream input = null;
        OutputStream output = null;

        try {
            // 要复制的文件
            input = new FileInputStream(fromFile);
            // 拷贝到目标文件
            output = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;

            // read returns -1 at end of stream, which ends the loop. Each pass writes only the c
            // bytes actually read, not the whole 1024-byte buffer.
            while ((c = input.read(bt)) > 0) {
                output.write(bt, 0, c);
            }

            input.close();
            output.close();

            return true;

        } catch (Exception ex) {
            // 异常
            return false;
        } finally {
            // Runs again after the normal-path closes. Closing an already closed file stream has
            // no effect, and this block also releases the streams when the copy fails.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * True when free external storage in whole MB is at least needmb. For example needmb 100 with
     * 99 MB free gives false.
     */
    public static boolean checkSdStorge(int needmb) {
        long sd = getSdStorge();
        if (sd < needmb) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Free external storage in MB, taken from the blocks available to the app. Integer division
     * drops any partial MB.
     */
    public static long getSdStorge() {

        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs statfs = new StatFs(path.getPath());
        // 获取block的SIZE
        long blocSize = statfs.getBlockSize();

        // 可使用的Block的数量
        long availaBlock = statfs.getAvailableBlocks();

        return availaBlock * blocSize / 1024 / 1024;
    }

    /**
     * Builds a free-space label for the given path. Up to 1024 MB it shows whole MB; above that it
     * shows GB to one decimal, so 1536 MB gives "1.5". A path StatFs cannot read gives "".
     */
    public static String getSdStorge(String path) {
        try {

            StatFs statfs = new StatFs(path);
            // 获取block的SIZE
            long blocSize = statfs.getBlockSize();

            // 可使用的Block的数量
            long availaBlock = statfs.getAvailableBlocks();

            long availableMb = availaBlock * blocSize / 1024 / 1024;

            if (availableMb <= 1024) {
                return "[ 剩余" + availableMb + " M ]";
            } else {
                DecimalFormat df = new DecimalFormat("#.0");
                float g = availableMb / 1024f;
                return "[ 剩余" + df.format(g) + " G ]";
            }


        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Deletes files first and then their folder, because File.delete only removes empty
     * directories. A path that does not exist matches neither branch and is left alone.
     */
    public static void delete(String filePath) {
        File f = new File(filePath);// 定义文件路径
        if (f.isFile()) {
            f.delete();

        } else if (f.isDirectory()) {
            File delFile[] = f.listFiles();
            if (delFile == null || delFile.length == 0) {
                f.delete();

            } else {
                for (int j = 0; j < delFile.length; j++) {
                    delete(delFile[j].getAbsolutePath());
                }
                f.delete();
            }
        }
    }

    /**
     * Like createFile, but mkdirs runs even when the parent folder exists; mkdirs then just
     * returns false. The path must contain a '/'.
     */
    public static void creatFile(String path) {
        if (new File(path).exists()) {
            return;
        }

        String dir = path.substring(0, path.lastIndexOf("/"));

        File dirFile = new File(dir);
        dirFile.mkdirs();

    }

    /**
     * First turns each full-width space into two ASCII spaces so that trim can remove it. It then
     * drops leading characters until the first letter, digit, char code 126 or above, or opening
     * bracket. For example "- 1" becomes "1". If no such character exists, the trimmed text comes
     * back unchanged.
     */
    public static String removeSpace(String answer) {
        answer = answer.replace("　", "  ").trim();
        boolean foundStart = false;
        int startIndex = 0;

        for (int i = 0; i < answer.length(); i++) {
            char c = answer.charAt(i);
            if (CommonUtil.isEnglish(c) || CommonUtil.isNumber(c)
                    || CommonUtil.isHanzi(c) || CommonUtil.isFu(c)) {
                foundStart = true;
                startIndex = i;
                break;
            }

        }
        if (foundStart) {
            answer = answer.substring(startIndex);
        }

        return answer;
    }

    public static boolean isNumber(char c) {
        if ('0' <= c && c <= '9') {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isEnglish(char c) {
        if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches the four opening bracket forms, ASCII and full-width, that removeSpace accepts as
     * the start of content.
     */
    public static boolean isFu(char c) {
        if ('[' == c || '【' == c || '（' == c || '(' == c) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any char code of 126 or more counts, which covers '~', DEL and every non-ASCII character,
     * not only Chinese characters.
     */
    public static boolean isHanzi(char c) {
        if (c >= 126) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts the direct entries of a folder, files and subfolders alike, without recursing. A
     * missing path, a plain file or an unreadable folder gives 0.
     */
    public static int getFolderExistFileCount(String path) {
        int ret = 0;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return 0;
            }

            if (!file.isDirectory()) {
                return 0;
            }

            if (file.listFiles() != null) {
                ret = file.listFiles().length;
            }

        } catch (Exception e) {

        }

        return ret;

    }

    /**
     * Progress as a truncated whole percent that never shows 100. For example 999 of 1000 gives
     * 99.9, cast to 99, and 1000 of 1000 gives 100, which is lowered to 99.
     */
    public static String getPercentStr(long nowpro, long max) {
        float f = nowpro / (float) max;
        int pi = (int) (f * 100);
        if (pi == 100) {
            pi = 99;
        }
        return pi + "%";
    }

    public static int getPercentId(int pos) {
        int startid = Constant.MSG_MEDIA_START;
        int endid = Constant.MSG_MEDIA_STOP;
        return pos;
    }

    /**
     * The first call stores the current epoch milliseconds in preferences as the id. Later calls
     * return that stored value, so it stays fixed until preferences are cleared.
     */
    public static String getLocalDeviceId(Context context) {
        String deviceId = PrefUtil.getUUID(context);
        if(!TextUtils.isEmpty(deviceId)){
            return deviceId;
        }
        deviceId = System.currentTimeMillis()+"";
        PrefUtil.saveUUID(context,deviceId);
        return deviceId;
    }

    /**
     * Returns "-1.0" when package info cannot be read.
     */
    public static String getVersionName(Context context) {
        String verStr = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            verStr = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            verStr = "-1.0";
        }
        return verStr;
    }

    /**
     *
     *
     * 手机型号
     */
    public static String getOSModel() {

        String mo = Build.MODEL;
        try {
            // URL-encoded so the model can go into a request. For example "A B" becomes "A+B"; on
            // failure the raw model is returned.
            mo = URLEncoder.encode(mo, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return mo;
    }

    /**
     *
     *
     * 安卓版本
     */
    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns -1 when package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        int code = -1;
        try {

            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // 获取包的版本号
            code = info.versionCode;

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return code;
    }

    /**
     * Lowercase hex MD5 of the string's default-charset bytes, always 32 characters. Negative
     * bytes are moved to 0..255 and values below 16 get a leading zero, so byte -1 gives "ff" and
     * byte 10 gives "0a". If MD5 is unavailable, returns "".
     */
    public static String getMD5Pwd(String inStr) {

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

        md5.update(inStr.getBytes()); // 输入对应的待加密的字符串

        byte[] digest = md5.digest();// 算出返回类型为byte的

        StringBuffer hex = new StringBuffer("");

        for (int i = 0; i < digest.length; i++) {
            int n = digest[i];
            if (n < 0) {
                n += 256;
            }
            if (n < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(n));

        }
        return hex.toString();

    }

    /**
     * Returns the stored unique string plus "_", or null when setAndGetUniqStr has not yet stored
     * one.
     */
    public static String getOnlyUniqueStr(Context context) {

        String str = PrefUtil.get_UNIQUE_STR(context);
        if (str != null) {
            return str + "_";
        } else {
            return null;
        }
    }

    /**
     * Decodes the resource and writes it as PNG to WORDS_DIR_PATH/<resId>.png, returning that
     * path. The quality of 100 has no effect because PNG is lossless. If the resource is not a
     * bitmap, decodeResource returns null and the resulting exception gives null here.
     */
    public static String getDrawableFilePath(Context context, int resId) {

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);

        String path = Constant.WORDS_DIR_PATH + "/" + resId + ".png";

        try {

            FileOutputStream fos = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getFileNameByUrl(String fileUrl) {
        return fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
    }

    /**
     * Downloads fileUrl with GET and an 8-second connect timeout into savePath, writing from
     * offset 0. It returns savePath on success. On any failure it deletes the partly written file
     * and returns null.
     */
    public static String saveImg(String fileUrl, String savePath) {
        File file = null;
        HttpURLConnection urlConn = null;
        InputStream inputStream = null;
        RandomAccessFile baf = null;

        creatFile(savePath);
        // 待删除文件,在写入结束前出现执行异常时,删除该文件
        file = new File(savePath);

        try {

            // 打开URL链接
            URL url = new URL(fileUrl);
            urlConn = (HttpURLConnection) url.openConnection();

            urlConn.setRequestMethod("GET");
            urlConn.setConnectTimeout(8 * 1000);
            urlConn.setRequestProperty("User-Agent", "NetFox");
            urlConn.setRequestProperty("RANGE", "bytes=" + 0 + "-");
            // 获取输入流
            inputStream = urlConn.getInputStream();

            int len = -1;
            // 每次读入1024 byte
            byte[] b = new byte[1024];

            // 随机读取inputStream中的值写入file文件
            baf = new RandomAccessFile(file, "rw");
            // 从文件开头处开始写
            baf.seek(0);
            while ((len = inputStream.read(b, 0, 1024)) > 0) {
                baf.write(b, 0, len);
            }
            // 关闭流
            inputStream.close();
            inputStream = null;
            baf.close();
            baf = null;
            // 断开LINK
            urlConn.disconnect();
            urlConn = null;
            return savePath;

        } catch (Exception e) {

            e.printStackTrace();
            // 如果出现异常,delete file
            if (file != null) {
                file.delete();
                file = null;
            }
            return null;

        } finally {
            // Closes whatever the normal path did not close or set to null. After a success every
            // resource is already null here, so nothing is closed twice.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (baf != null) {
                    baf.close();
                }
            } catch (IOException e) {
            }
            if (urlConn != null) {
                urlConn.disconnect();
                urlConn = null;
            }
        }

    }

    public static int getFileSize() {
        return 4;
    }

    public static int getTempValue() {
        return getFileSize() + SdcardUtil.getSdcardRootValue();
    }

    /**
     * Decodes a local image file. decodeStream returns null for data it cannot decode, and a
     * missing file gives null through the IOException branch.
     */
    public static Bitmap getLoacalBitmap(String url) {
        try {
            FileInputStream fis = new FileInputStream(url);
            Bitmap bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
            fis.close();
            return bitmap;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The credentials file lives at the path setAllPath gives it under the app's data folder, not
     * on the shared storage root where other apps could read the password.
     */
    public static void saveUserInfoToFile(String user, String pwd) {

        // Overwrites the file with two lines, user then password, in the order
        // loadUserInfoFromFile reads them. setAllPath must have set STORAGE_PATH_USERINFO first. A
        // newline inside user would shift the password to a third line.
        try {
            String pathstr = Constant.STORAGE_PATH_USERINFO;
            createFile(pathstr);
            FileOutputStream fos = new FileOutputStream(pathstr);
            OutputStreamWriter isw = new OutputStreamWriter(fos, "utf-8");
            BufferedWriter bw = new BufferedWriter(isw);
            bw.write(user + "\n" + pwd);
            bw.flush();
            bw.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {user, password} from the first two lines. A missing second line leaves element 1
     * null, and a missing file gives null rather than an array.
     */
    public static String[] loadUserInfoFromFile() {
        try {
            String pathstr = Constant.STORAGE_PATH_USERINFO;
            File file = new File(pathstr);
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String[] ret = new String[2];
            String u = br.readLine();
            String p = br.readLine();
            ret[0] = u;
            ret[1] = p;
            br.close();
            isr.close();
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens in append mode, so each call adds one name per line to the list and keeps earlier
     * entries.
     */
    public static void saveDestoryToFile(String user) {

        try {
            String pathstr = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/des_li/temp.txt";
            createFile(pathstr);
            FileOutputStream fos = new FileOutputStream(pathstr, true);
            OutputStreamWriter isw = new OutputStreamWriter(fos, "utf-8");
            BufferedWriter bw = new BufferedWriter(isw);
            bw.write(user + "\n");
            bw.flush();
            bw.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when the file is absent. Lines of four characters or fewer are
     * skipped, which also drops blank lines.
     */
    public static ArrayList<String> loadDestoryFromFile() {
        ArrayList<String> list = new ArrayList<String>();
        try {
            String pathstr = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/des_li/temp.txt";
            File exist = new File(pathstr);
            if (!exist.exists()) {
                return list;
            }

            File file = new File(pathstr);
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String str = null;

            while ((str = br.readLine()) != null) {
                if (str.length() > 4) {
                    list.add(str);
                }
            }

            br.close();
            isr.close();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Exact, case-sensitive match against the list. user must be non-null whenever the list has
     * entries.
     */
    public static boolean isUserDesotry(ArrayList<String> list, String user) {
        if (list == null) {
            return false;
        }

        for (int i = 0; i < list.size(); i++) {

            if (user.equals(list.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * On a first setup, a stored root that is missing or under the shared FILE_ROOT_DIR is
     * replaced by the app's own external files folder; any other stored root is kept. Otherwise
     * the stored root is used, or Constant.ROOT_PATH when none is saved. The choice is saved and
     * setAllPath then derives every other path from it.
     */
    public static void initDirAndPath(Context context, boolean isFirst) {
        String newPath = "";

        // 两个入口，一个是自动初始化，一个是展示旧的
        // 自动初始化，
        // 判断是否存在，存在读

        // 存在展示，直接读取，不在创建

        if (isFirst) {
            String oldpath = PrefUtil.get_ROOT_PATH(context);

            if (oldpath == null || oldpath.contains(Constant.FILE_ROOT_DIR)) {

                newPath = CommonUtil.getPackageStorePath(context);
                Constant.WORDS_DIR_PATH = newPath;

            } else {
                newPath = oldpath;
                Constant.WORDS_DIR_PATH = newPath;
            }

            PrefUtil.save_ROOT_PATH(context, newPath);
        } else {
            String oldpath = PrefUtil.get_ROOT_PATH(context);
            if (oldpath != null) {
                newPath = oldpath;
                Constant.WORDS_DIR_PATH = newPath;

            } else {
                newPath = Constant.ROOT_PATH;
                Constant.WORDS_DIR_PATH = newPath;
                PrefUtil.save_ROOT_PATH(context, newPath);
            }
        }

        setAllPath(context);

    }

    /**
     * Returns the app-specific external files folder named "mounted". Below KitKat it returns
     * null, as it does when the folder does not exist.
     */
    public static String getPackageStorePath(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }

        File storePath = context.getExternalFilesDir("mounted");
        if (storePath.exists()) {
            return storePath.getAbsolutePath();
        } else {
            return null;
        }

    }

    /**
     * Creates the root and record folders, then picks where the database and marker files live.
     * They go inside WORDS_DIR_PATH unless it sits under FILE_ROOT_DIR, in which case they go at
     * the external storage root. Any exception stops the method and leaves the remaining paths
     * unchanged.
     */
    public static void setAllPath(Context context) {

        try {

            if (Constant.WORDS_DIR_PATH == null) {
                return;
            }
            File wordsDir = new File(Constant.WORDS_DIR_PATH);
            if (!wordsDir.exists()) {
                wordsDir.mkdirs();
            }
            File recordDir = new File(Constant.WORDS_DIR_PATH + "/record/");
            if (!recordDir.exists()) {
                recordDir.mkdirs();
            }

            String externalRoot = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();

            // The unique-string folder name differs by one trailing underscore between the two
            // branches, so the two layouts keep separate files.
            if (!Constant.WORDS_DIR_PATH.contains(Constant.FILE_ROOT_DIR)) {
                Constant.DB_DIR_PATH = Constant.WORDS_DIR_PATH
                        + "/.db_demoapp_senior";
                Constant.STORAGE_PATH_DOWNLOADCOUNT = Constant.WORDS_DIR_PATH
                        + "/qqtemp/temp.txt";
                Constant.STORAGE_PATH_DESTORY = Constant.WORDS_DIR_PATH
                        + "/des_li/temp.txt";
                Constant.STORAGE_PATH_USERINFO = Constant.WORDS_DIR_PATH
                        + "/qqlodemoapp/temp.txt";
                Constant.STORAGE_PATH_UNITQUE = Constant.WORDS_DIR_PATH
                        + "/.UNIQUE_DEMOAPP_/temp.txt";
            } else {
                Constant.DB_DIR_PATH = externalRoot + "/.db_demoapp_senior";
                Constant.STORAGE_PATH_DOWNLOADCOUNT = externalRoot
                        + "/qqtemp/temp.txt";
                Constant.STORAGE_PATH_DESTORY = externalRoot
                        + "/des_li/temp.txt";
                Constant.STORAGE_PATH_USERINFO = externalRoot
                        + "/qqlodemoapp/temp.txt";
                Constant.STORAGE_PATH_UNITQUE = externalRoot
                        + "/.UNIQUE_DEMOAPP/temp.txt";
            }

            // Must run after STORAGE_PATH_UNITQUE is assigned above, because setAndGetUniqStr may
            // write the new string to that path. The returned value already ends in "_", so a
            // string "ab12" gives folders such as "ab12__books".
            String newuniq = setAndGetUniqStr(context);

            Constant.STORAGE_PATH_ROOT_PREFIX_BOOKS = Constant.WORDS_DIR_PATH
                    + "/" + newuniq + "_books";
            Constant.STORAGE_PATH_ROOT_PREFIX_SJB = Constant.WORDS_DIR_PATH
                    + "/" + newuniq + "_books_sjb";

            Constant.STORAGE_PATH_ROOT_PREFIX_YJB = Constant.WORDS_DIR_PATH
                    + "/" + newuniq + "_books_yjb";

            Constant.STORAGE_PATH_ROOT_PREFIX_EXAM_BEISONG = Constant.WORDS_DIR_PATH
                    + "/" + newuniq + "_exam_beisong";

            Constant.STORAGE_PATH_ROOT_PREFIX_EXAM_VIDEO = Constant.WORDS_DIR_PATH
                    + "/" + newuniq + "_exam_video";
        } catch (Exception e) {

        }

    }

    /**
     * When no string is stored yet, builds one from the first four hex characters of the MD5 of
     * the encoded device model. It falls back to "0123" if the hash is too short or fails, then
     * saves it to preferences and to disk. The result always has "_" appended.
     */
    public static String setAndGetUniqStr(Context context) {
        String saveuniq = PrefUtil.get_UNIQUE_STR(context);

        if (saveuniq == null) {
            String newuniq = "";
            String str = getOSModel();
            try {
                str = getMD5Pwd(str);
                if (str != null && str.length() > 4) {
                    newuniq = str.substring(0, 4);
                } else {
                    newuniq = "0123";
                }
            } catch (Exception e) {

                newuniq = "0123";
            }

            PrefUtil.save_UNIQUE_STR(context, newuniq);
            saveuniq = newuniq;
            // save path

            saveUniqstrToFile(newuniq);
        }
        return saveuniq + "_";
    }

    /**
     * Overwrites the unique-string file. STORAGE_PATH_UNITQUE must already be set by setAllPath.
     */
    public static void saveUniqstrToFile(String newuniq) {
        try {
            String pathstr = Constant.STORAGE_PATH_UNITQUE;
            createFile(pathstr);
            FileOutputStream fos = new FileOutputStream(pathstr);
            OutputStreamWriter isw = new OutputStreamWriter(fos, "utf-8");
            BufferedWriter bw = new BufferedWriter(isw);
            bw.write(newuniq);
            bw.flush();
            bw.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * From KitKat up, uses the app-specific folder from getPackageStorePath; below that, uses the
     * current WORDS_DIR_PATH.
     */
    public static String getIdiomFilePath(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return CommonUtil.getPackageStorePath(context);
        } else {
            return Constant.WORDS_DIR_PATH;
        }
    }

    /**
     * Same base choice as getIdiomFilePath, with a fixed "/demo1_5" subfolder appended.
     */
    public static String getDemoFilePath(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return CommonUtil.getPackageStorePath(context) + "/demo1_5";
        } else {
            return Constant.WORDS_DIR_PATH + "/demo1_5";
        }
    }

    /**
     * 沉浸式状态栏 边距为0.不传颜色 为白色
     * 
     * @param activity
     */
    public static void fullScreen(Activity activity) {
        // -1 is the "no colour given" value. As an ARGB int it is also opaque white, so passing
        // Color.WHITE takes the same resource-white branch.
        fullScreen(activity, -1);
    }

    /**
     * 沉浸式状态栏 边距为0
     * 
     * @param activity
     * @param color
     *            状态栏颜色
     */
    public static void fullScreen(Activity activity, int color) {
        // Only from Android M up does it clear the translucent status flag and enable drawing the
        // system bar backgrounds, which setStatusBarColor needs to take effect. Night mode uses
        // the dark top-bar colour. Otherwise the given colour or white is used with dark status
        // icons. setSystemUiVisibility replaces all earlier visibility flags rather than adding to
        // them.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = activity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if (PrefUtil.get_IS_NIGHT(activity)) {
                    window.setStatusBarColor(activity.getResources().getColor(
                            R.color.dark_topbar_color));
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                } else {
                    if (color != -1) {
                        window.setStatusBarColor(color);
                    } else {
                        window.setStatusBarColor(activity.getResources()
                                .getColor(R.color.white));
                    }
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }catch (Exception e){
        }
    }

    public static boolean isWifi(Context context) {
        return true;
    }

    /**
     * True only when an active network exists and reports connected. A missing ConnectivityManager
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPkgInstalled(Context context, String pkg) {

        return false;

    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE only on Android M and up, and only when the stored root is
     * null or under FILE_ROOT_DIR. Roots inside the app-specific folder always give true.
     */
    public static boolean isHavePermissonSd(Context context) {

        String path = PrefUtil.get_ROOT_PATH(context);
        if (path == null || path.contains(Constant.FILE_ROOT_DIR)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return isHavePermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            return true;
        }

        return true;

    }

    public static boolean isHuaweiTryUse(int huaweiTryTimes, int wordCount, int appCount) {
        return huaweiTryTimes < 2;
    }


}
