/*
 * Searches the public Pictures and DCIM folders for .png and .jpg files, shows them in a
 * three-column grid and returns the tapped path to a listener. startSelect stores that listener
 * statically before the activity launches. The scan runs in initData during onCreate, before the
 * adapter is attached, so the grid shows the full result at once. A single tap delivers the path,
 * clears the listener and finishes the activity.
 */
package breeze.pixel.weather.selectpicture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPictureUtils extends BaseView {

    private RecyclerView recyclerView;
    /**
     * Static because it must survive the hand-over from startSelect to the new activity instance.
     */
    private static OnSelectPictureListener onSelectPictureListener;
    /**
     * The adapter holds this same list, so all scanning must finish before it is attached.
     */
    private final List<String> filepathes = new ArrayList<>();

    public SelectPictureUtils() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture_utils);
        init();
        initData();
    }

    @Override
    public void init() {
        recyclerView = find(R.id.select_picture_recycler);
    }

    @Override
    public void initData() {
        // Pictures is scanned before DCIM, so its images come first; the order within a folder
        // follows listFiles.
        getAllPictureData(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        getAllPictureData(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(gridLayoutManager);
        SelectPictureAdapter adapter = new SelectPictureAdapter(this,filepathes);
        adapter.setOnImageClickedListener(path -> {
            // Set only by startSelect. Opening this activity another way leaves it null here, and
            // it is cleared after use so the static field keeps no caller alive.
            if (onSelectPictureListener != null) onSelectPictureListener.onSelected(path);
            onSelectPictureListener = null;
            // Finishing returns the user to the caller after one pick.
            destory();
        });
        recyclerView.setAdapter(adapter);
    }

    public static void startSelect(Context pContext, OnSelectPictureListener listener){
        onSelectPictureListener = listener;
        startActivity(pContext);
    }

    private static void startActivity(Context context){
        // No flags are added, so the context must be one that can start an activity in its own
        // task.
        context.startActivity(new Intent(context,SelectPictureUtils.class));
    }

    public interface OnSelectPictureListener{
        void onSelected(String path);
    }

    //遍历读取图片
    private void getAllPictureData(File dir){
        File[] files;
        // Anything that is not a directory, or is a hidden directory, is tested by name only and
        // never searched; the test is case-sensitive, so photo.JPG is skipped.
        if (!dir.isDirectory() || dir.isHidden()) {
            if (dir.getName().endsWith(".png") || dir.getName().endsWith(".jpg")) {
                filepathes.add(dir.getAbsolutePath());
                Log.i(SelectPictureUtils.class.getSimpleName(), "图片路径:"+dir.getAbsolutePath());
            }
        } else {
            files = dir.listFiles();
            // An unreadable directory yields null and is skipped.
            if (files == null) return;
            for (File f : files) {
                // Each subdirectory is searched depth-first through this same method.
                getAllPictureData(f);
            }
        }
    }


    private void destory(){
        finish();
    }

}
