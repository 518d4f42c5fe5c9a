/*
 * Copies database files bundled as raw resources into storage, so later code finds them at known
 * paths. Every method is static synchronized on the class, so calls from different threads run one
 * at a time. Each method returns early if its target exists; the practice and idiom copies must
 * also be at least 100000 bytes. Otherwise the resource is streamed into the file in fixed-size
 * chunks, and the file is deleted if the copy fails with an IOException. initDownloaded and
 * initPractice create their folder when missing; initBook and initIdiom do not.
 */
package com.privetia.senior.common;

import android.content.Context;
import android.util.Log;

import com.privetia.senior.R;
import com.privetia.senior.practice.Practice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseFactory {
    /**
     * The target sits under CommonUtil.getPackageStorePath(context), a folder this method never
     * creates; if it is absent, FileOutputStream throws FileNotFoundException, which is only
     * printed, and a later call tries again.
     */
    public static synchronized void initBook(Context context) {
        //第一步，判断数据库目录是否有该文件,有则返回
        String storePath = CommonUtil.getPackageStorePath(context) + "/" + Constant.DB_DB_BOOK;
        File file = new File(storePath);
        // Existence alone counts as done here; file size is not checked. A failed copy removes its
        // partial file, so an existing file is a whole one.
        if (file.exists()) {
            return;
        }
        //第二步，获得需要复制文件的输入流
        OutputStream os = null;
        InputStream is = null;
        is = context.getResources().openRawResource(R.raw.highteach_book);
        // The resource is opened before this try, so a missing resource throws out of the method
        // before any file is touched, and is is never null in the finally block.
        try {
            os = new FileOutputStream(storePath);
            Log.v("db load", "enter try");

            byte[] buffer = new byte[2048];
            int length = 0;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // length bytes actually read, so the last short chunk is not padded.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
                Log.v("db load", "rest");
            }

            Log.v("db load", "all");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // The partly written file is removed, so the next call copies it again.
            e.printStackTrace();
            new File(storePath).delete();
        } finally {

            // The output is flushed and closed before the input is closed, and each close has its
            // own try, so one failure does not skip the other.
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                }
            } catch (IOException e) {
            }

            try {
                is.close();
            } catch (IOException e) {
            }
        }


    }

    public static synchronized void initDownloaded(Context context) {
        //第一步，判断数据库目录是否有该文件,有则返回，没有则创建目录
        String storePath = Constant.DB_DIR_PATH + "/" + Constant.DB_DB_NAME_DOWNLOAD;
        // new File(null) throws NullPointerException, so DB_DIR_PATH must be set before this call;
        // the string above would otherwise read "null/downloaded.db".
        File dir = new File(Constant.DB_DIR_PATH);
        if (!dir.exists()) {
            // A freshly made folder cannot hold the file, so the existence check is skipped. mkdir
            // makes only the last level and its result is ignored; if the parent is missing, the
            // copy below fails with FileNotFoundException.
            dir.mkdir();
        } else {
            File file = new File(storePath);
            if (file.exists()) {
                return;
            }
        }
        //第二步，获得需要复制文件的输入流
        OutputStream os = null;
        InputStream is = null;
        is = context.getResources().openRawResource(R.raw.downloaded);

        try {
            os = new FileOutputStream(storePath);

            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // A copy that fails midway leaves no partial file behind.
            e.printStackTrace();
            // Only IOException reaches here, whereas initBook catches any Exception; a runtime
            // exception goes to the caller after finally closes the streams.
            new File(storePath).delete();
        } finally {
            try {
                if (os != null) {
                    os.flush();

                    os.close();
                }
            } catch (IOException e) {
            }
            try {
                is.close();

            } catch (IOException e) {
            }
        }


    }

    public static synchronized void initPractice(Context context) {
        //第一步，判断数据库目录是否有完整的该文件,有则返回，没有则创建目录
        String storePath = Constant.WORDS_DIR_PATH + "/" + Constant.DB_DB_PRACTICE;
        Practice practice = new Practice();
        // Runs on every call, before any path check, whether or not a copy follows; a null
        // WORDS_DIR_PATH then fails at new File below.
        practice.getOptionRight(context);
        File dir = new File(Constant.WORDS_DIR_PATH);
        if (!dir.exists()) {
            dir.mkdir();
        } else {
            File file = new File(storePath);
            if (file.exists()) {
                // 文件过小则删除后重新复制
                if (file.length() >= 100000) {
                    return;
                } else {
                    // For example, a 99999-byte file is deleted here and copied again, while one
                    // of exactly 100000 bytes made the method return above.
                    file.delete();
                }
            }
        }
        //第二步，获得需要复制文件的输入流
        OutputStream os = null;
        InputStream is = null;
        is = context.getResources().openRawResource(R.raw.chinese_senior1_9_02);

        try {
            os = new FileOutputStream(storePath);

            byte[] buffer = new byte[2048];
            int length = 0;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // A copy that fails midway leaves no partial file behind.
            e.printStackTrace();
            new File(storePath).delete();
        } finally {
            try {
                if (os != null) {
                    os.flush();

                    os.close();
                }
            } catch (IOException e) {
            }
            try {
                is.close();

            } catch (IOException e) {
            }
        }

    }

    public static synchronized void initIdiom(Context context) {
        OutputStream os = null;
        InputStream is = null;

        // As in initBook, the folder from CommonUtil.getIdiomFilePath(context) is not created
        // here, so a missing folder ends in a printed FileNotFoundException.
        String storePath = CommonUtil.getIdiomFilePath(context) + "/" + Constant.DB_DB_IDIOM;
        File file = new File(storePath);
        if (file.exists()) {
            // 文件过小则删除后重新复制
            if (file.length() >= 100000) {
                return;
            } else {
                file.delete();
            }
        }
        is = context.getResources().openRawResource(R.raw.idiom_db);

        try {
            os = new FileOutputStream(storePath);

            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // A copy that fails midway leaves no partial file behind.
            e.printStackTrace();
            new File(storePath).delete();
        } finally {
            try {
                if (os != null) {
                    os.flush();

                    os.close();
                }
            } catch (IOException e) {
            }
            try {
                is.close();

            } catch (IOException e) {
            }
        }


    }
}
