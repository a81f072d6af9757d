/*
 * Scans the Pictures and DCIM folders on disk, where the Album library reads images from the media
 * store. Leaving the screen without a tap calls no action and leaves sResult set, where the
 * library offers an onCancel action.
 */
package com.yanzhenjie.album;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Album library's picker screen: a list of the images under the Pictures and
 * DCIM folders, newest first; tapping one hands it to the pending action and finishes.
 */
public class AlbumActivity extends Activity {

    static Action<ArrayList<AlbumFile>> sResult;

    private final List<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Collections.sort(images, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<String> names = new ArrayList<>();
        for (File image : images) {
            names.add(image.getParentFile().getName() + "/" + image.getName());
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        info.setText(images.isEmpty() ? "没有图片" : "共 " + images.size() + " 张图片");
        layout.addView(info);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> pick(images.get(position)));
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
    }

    private void pick(File image) {
        ArrayList<AlbumFile> result = new ArrayList<>();
        result.add(new AlbumFile(image.getAbsolutePath()));
        Action<ArrayList<AlbumFile>> action = sResult;
        sResult = null;
        finish();
        if (action != null) action.onAction(result);
    }

    private void collect(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp") || name.endsWith(".bmp") || name.endsWith(".gif")) {
                images.add(file);
            }
        }
    }
}
