package com.privetia.senior;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The host side of the textbook screens, as HomeGroupActivity prepares it at start: a data root
 * with its paths, free storage, the stub server with a signed-in reader who holds points.
 */
public class TextbookHost {
    public final StubSupport stub;

    public TextbookHost(Context context, int points) throws Exception {
        Constant.WORDS_DIR_PATH = Files.createTempDirectory("words").toString();
        CommonUtil.setAllPath(context);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        stub = new StubSupport(context);
        Files.writeString(stub.media.resolve(".state.properties"), "user.reader.pwd=x\nuser.reader.points=" + points + "\n");
        PrefUtil.saveUsername(context, "reader");
        PrefUtil.savePoints(context, points);
    }

    /** A lesson's audio on the stub: bytes of the given length under /example_gzyw/path. */
    public void media(String path, int length) throws Exception {
        Path file = stub.media.resolve(path);
        Files.createDirectories(file.getParent());
        try (RandomAccessFile out = new RandomAccessFile(file.toFile(), "rw")) {
            out.setLength(length);
        }
    }

    /** A downloaded lesson: the local file at its full length, and (the host's part) 10 s of audio in it. */
    public static void downloaded(File audio, int length) throws Exception {
        try (RandomAccessFile out = new RandomAccessFile(audio, "rw")) {
            out.setLength(length);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    public static View row(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.unit_listview);
        return list.getAdapter().getView(position, null, list);
    }

    public static void tap(Activity screen, int position) {
        row(screen, position).findViewById(R.id.item_unit_line_layout).performClick();
    }

    /** The text of the dialog on top, after checking it contains part. */
    public static Dialog dialogSaying(String part) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tip = (TextView) dialog.findViewById(R.id.commondialog_tipmsg);
        assertTrue("the dialog on top has no message", tip != null);
        String text = tip.getText().toString();
        assertTrue(text, text.contains(part));
        return dialog;
    }

    public static void confirm(Dialog dialog) {
        ((Button) dialog.findViewById(R.id.commondialog_ok)).performClick();
    }
}
