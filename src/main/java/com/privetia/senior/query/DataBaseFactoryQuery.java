/*
 * Installs four bundled database files from raw resources into Constant.WORDS_DIR_PATH, with one
 * static method per file. Each method runs the same steps: create the directory if it is absent,
 * return early if the target file already exists, otherwise stream the resource into it in
 * 1024-byte chunks and close both streams. All four methods are static synchronized and so share
 * the class lock, meaning only one of them runs at a time across threads. Nothing is returned or
 * thrown, and errors are only printed.
 */
package com.privetia.senior.query;

import android.content.Context;

import com.privetia.senior.R;
import com.privetia.senior.common.Constant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseFactoryQuery {

    /**
     * 将字典数据库从raw资源文件中拷贝到应用指定目录下
     * @param context
     */
    public static synchronized void initZiDb(Context context) {

        //获取app关联文件夹
        File f = new File(Constant.WORDS_DIR_PATH);

        //临时变量,用来拷贝资源文件时
        InputStream inputStream = null;

        //创建输出流
        OutputStream osStream = null;

        //组合目标文件路径
        String filepath = Constant.WORDS_DIR_PATH + "/" + ConstantDb.ZI_DB_NAME;

        // When the directory is new, the file check is skipped because a fresh directory cannot
        // hold the file; mkdir creates only the last path part, so the parent of WORDS_DIR_PATH
        // must already exist.
        if (!f.exists()) {//首次运行该程序,文件目录不存在该文件
            f.mkdir();//创建该文件目录
        } else {//文件目录存在

            f = new File(filepath);

            // A file that already exists counts as installed, whatever its size, and is never
            // overwritten. A copy that fails midway deletes its partial file below, so the next
            // call copies again.
            if (f.exists()) {//文件已存在,直接返回不用拷贝数据库

                return;
            }

        }

        //读取app中关联的原始资源文件
        inputStream = context.getResources().openRawResource(R.raw.zidian);

        // The resource stream is opened before this try, so every path past this point closes it
        // in the finally.
        try
        {
            //将原始资源文件拷贝到目录下
            osStream = new FileOutputStream(filepath);
            byte buffer[] = new byte[1024];
            int count = 0;
            // read fills up to 1024 bytes and returns the count; a 2500-byte resource is written
            // as 1024, 1024 and 452 bytes, then read returns -1 and the loop stops.
            while ((count = inputStream.read(buffer)) > 0)
            {
                osStream.write(buffer, 0, count);
            }

        } catch (FileNotFoundException e)
        {
            // Reached when the target cannot be opened for writing; osStream stays null, so the
            // finally skips it.
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
            new File(filepath).delete();
        } finally
        {
            //关闭原始资源文件和输出流
            try {

                // osStream is null when FileOutputStream threw; close errors are swallowed so that
                // the input stream below still gets closed.
                if (osStream != null) {
                    osStream.flush();
                    osStream.close();
                }

            } catch (IOException e) {

            }

            try {
                // Kept in its own try so that a failure while closing the output cannot skip this
                // close.
                inputStream.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Same steps as initZiDb, installing idiom_db.db from R.raw.idiom_db.
     */
    public static synchronized void initCiDb(Context context) {

        //获取app关联文件夹
        File f = new File(Constant.WORDS_DIR_PATH);

        //临时变量,用来拷贝资源文件时
        InputStream inputStream = null;

        //创建输出流
        OutputStream osStream = null;

        //组合目标文件路径
        String filepath = Constant.WORDS_DIR_PATH + "/" + ConstantDb.CI_DB_NAME;

        if (!f.exists()) {//首次运行该程序,文件目录不存在该文件
            f.mkdir();//创建该文件目录
        } else {//文件目录存在

            f = new File(filepath);

            // Only existence is tested, so a changed idiom resource never replaces a file already
            // present on the device.
            if (f.exists()) {//文件已存在,直接返回不用拷贝数据库

                return;
            }

        }

        //读取app中关联的原始资源文件
        inputStream = context.getResources().openRawResource(R.raw.idiom_db);

        try
        {
            //将原始资源文件拷贝到目录下
            osStream = new FileOutputStream(filepath);
            byte buffer[] = new byte[1024];
            int count = 0;
            // Same chunked copy as initZiDb; writing only count bytes keeps stale buffer bytes out
            // of the last chunk.
            while ((count = inputStream.read(buffer)) > 0)
            {
                osStream.write(buffer, 0, count);
            }

        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
            new File(filepath).delete();
        } finally
        {
            //关闭原始资源文件和输出流
            try {

                if (osStream != null) {
                    osStream.flush();

                    osStream.close();
                }

            } catch (IOException e) {

            }

            try {
                inputStream.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Same steps as initZiDb, installing guwenquery.db from R.raw.guwenquery.
     */
    public static synchronized void initGuwenDb(Context context) {

        //获取app关联文件夹
        File f = new File(Constant.WORDS_DIR_PATH);

        //临时变量,用来拷贝资源文件时
        InputStream inputStream = null;

        //创建输出流
        OutputStream osStream = null;

        //组合目标文件路径
        String filepath = Constant.WORDS_DIR_PATH + "/" + ConstantDb.GUWEN_DB_NAME;

        if (!f.exists()) {//首次运行该程序,文件目录不存在该文件
            f.mkdir();//创建该文件目录
        } else {//文件目录存在

            f = new File(filepath);

            if (f.exists()) {//文件已存在,直接返回不用拷贝数据库

                return;
            }

        }

        //读取app中关联的原始资源文件
        inputStream = context.getResources().openRawResource(R.raw.guwenquery);

        try
        {
            //将原始资源文件拷贝到目录下
            osStream = new FileOutputStream(filepath);
            byte buffer[] = new byte[1024];
            int count = 0;
            while ((count = inputStream.read(buffer)) > 0)
            {
                osStream.write(buffer, 0, count);
            }

        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
            new File(filepath).delete();
        } finally
        {
            //关闭原始资源文件和输出流
            try {

                if (osStream != null) {
                    osStream.flush();

                    osStream.close();
                }

            } catch (IOException e) {

            }

            try {
                inputStream.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Same steps as initZiDb, installing query_history.db from R.raw.query_history; because an
     * existing file is never overwritten, whatever the file holds after installation survives
     * later calls.
     */
    public static synchronized void initQueryHistoryDb(Context context) {

        //获取app关联文件夹
        File f = new File(Constant.WORDS_DIR_PATH);

        //临时变量,用来拷贝资源文件时
        InputStream inputStream = null;

        //创建输出流
        OutputStream osStream = null;

        //组合目标文件路径
        String filepath = Constant.WORDS_DIR_PATH + "/" + ConstantDb.HISTORY_DB_NAME;

        if (!f.exists()) {//首次运行该程序,文件目录不存在该文件
            f.mkdir();//创建该文件目录
        } else {//文件目录存在

            f = new File(filepath);

            if (f.exists()) {//文件已存在,直接返回不用拷贝数据库

                return;
            }

        }

        //读取app中关联的原始资源文件
        inputStream = context.getResources().openRawResource(R.raw.query_history);

        try
        {
            //将原始资源文件拷贝到目录下
            osStream = new FileOutputStream(filepath);
            byte buffer[] = new byte[1024];
            int count = 0;
            while ((count = inputStream.read(buffer)) > 0)
            {
                osStream.write(buffer, 0, count);
            }

        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
            // An IOException during the copy deletes the partial history file, leaving no file at
            // the path.
            new File(filepath).delete();
        } finally
        {
            //关闭原始资源文件和输出流
            try {

                if (osStream != null) {
                    osStream.flush();

                    osStream.close();
                }

            } catch (IOException e) {

            }

            try {
                // Closed even after a failed copy, since the stream was opened before the try.
                inputStream.close();
            } catch (IOException e) {

            }
        }
    }
}
