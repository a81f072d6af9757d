/*
 * Lets the user browse external storage and choose either the directory being shown or a set of
 * files, then hands the choice to a callback kept in a static field. startSelectAction stores that
 * callback and passes the mode and suffix through the intent. initData reads them back, lists the
 * storage root and wires the confirm button. Tapping a directory row and pressing Back both go
 * through FileAdapter.update, which clears the selection, relists the directory and moves the
 * subtitle path. The shared selectedFiles map is filled and emptied by the row checkboxes and row
 * clicks, and its keys become the file result.
 */
package breeze.pixel.weather.apps_util.file_select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.views.mtoolbar.MToolbar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class SelectView extends BaseView {
	public static final String TAG = "SelectView";
	private Button select_button;
	private ListView mListview;
	private FileAdapter adapter;
	/**
	 * 0 means the user picks the current directory and no checkbox is shown; any other value means
	 * the user picks files.
	 */
	private int selectMode = 0;
	private List<File> files = new ArrayList<>();
	private String basePath;
	private MToolbar mToolbar;
	/**
	 * Static so the starter can hand it over before the activity exists; nothing here clears it.
	 */
	private static onSelectActionResult actionResult;
	private String selectType;
	/**
	 * Holds only checked files, each mapped to true; unchecking removes the key instead of storing
	 * false.
	 */
	private final HashMap<File, Boolean> selectedFiles = new HashMap<>();


	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.view_select_view);
		init();
		initData();
	}

	@Override
	public void init() {
		select_button = (Button)findViewById(R.id.viewselectviewButton1);
		mListview = (ListView)findViewById(R.id.viewselectviewListView1);
		mToolbar = findViewById(R.id.toolbar);
	}

	@Override
	public void initData() {
		// A missing mode extra falls back to directory mode.
		selectMode = getIntent().getIntExtra("mode",0);
		selectType = getIntent().getStringExtra("type");
		File external = Environment.getExternalStorageDirectory();
		getFiles(external);
		setSubtitlePath(external.getAbsolutePath());
		adapter = new FileAdapter();
		mListview.setAdapter(adapter);
		select_button.setOnClickListener(view -> {
			if(selectMode==0){
				// basePath is the directory currently listed, kept in step by setSubtitlePath on
				// every update.
				actionResult.onDirectorySelectResult(basePath);
			}else{
				actionResult.onFileSelectResult(getSelectedFile());
			}
			finish();
		});
	}


	/**
	 * The order follows the HashMap's iteration, not the on-screen listing.
	 */
	private List<File> getSelectedFile() {
		return new ArrayList<>(selectedFiles.keySet());
	}


	private void getFiles(File basePath){
		// Names starting with a dot are left out. listFiles returns null for a path that is not a
		// readable directory, so the next line throws rather than showing an empty list.
		File[] fs = basePath.listFiles((file) -> !file.getName().startsWith("."));
		Objects.requireNonNull(fs);
		// files is replaced, so the adapter must be notified afterwards, which update does; the
		// fixed-size list from Arrays.asList can still be sorted in place.
		files = Arrays.asList(fs);
		// Directories first, then by name
		Collections.sort(files,(f1,f2)->{
			if (f1.isDirectory() && f2.isFile()) {
			    return -1;
			} else if (f2.isDirectory() && f1.isFile()) {
			    return 1;
			} else {
			    // Two directories or two files compare with String.compareTo, so uppercase sorts
			    // before lowercase: "Zip" comes before "apk".
			    return f1.getName().compareTo(f2.getName());
			}
		});
	}
	
	/**
	 * mode becomes selectMode and suff becomes selectType; a null suffix turns into "*", which
	 * enables every file.
	 */
	public static void startSelectAction(Context context,int mode,String suff,onSelectActionResult actionResult){
		SelectView.actionResult=actionResult;
		if(suff==null)
			suff="*";
		Intent intent = new Intent(context,SelectView.class);
		intent.putExtra("mode",mode);
		intent.putExtra("type",suff);
		context.startActivity(intent);
	}


    private void setSubtitlePath(String root){
        basePath=root;
    mToolbar.setSubTitle(root);
    }

	class FileAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return files!=null? files.size():0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// files always holds the directory on screen, because update replaces it before
			// notifying.
			File f = files.get(position);
			ViewHolder holder;
			// Recycled rows reuse their holder from the tag, so every field below is reset on each
			// bind.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=LayoutInflater.from(SelectView.this).inflate(R.layout.view_file_select_itme,null);
				holder.filename=(TextView)convertView.findViewById(R.id.fileitem_filename);
				holder.fileicon=(ImageView)convertView.findViewById(R.id.fileitem_icon);
				holder.checkBox=(CheckBox)convertView.findViewById(R.id.fileitem_end_view);
				holder.baseLayout=(RelativeLayout) convertView.findViewById(R.id.fileitem_baselayout);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.filename.setText(f.getName());
			try {
				holder.fileicon.setImageBitmap(AppToolUtil.getFileTypeIcon(SelectView.this,f.getName(),f.isDirectory()));
			} catch (IOException e) {
			    e.printStackTrace();
			}
			// A file missing from the map counts as unchecked, and the null check guards the
			// unboxing.
			boolean select=selectedFiles.get(f)==null? false:selectedFiles.get(f);
			boolean isEnable;
			// The listener still names the file this row showed before, so it goes before the
			// check is set for this file.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(select);
			if(selectMode==0)
				isEnable=false;
			else{
				// Example: with type ".txt", notes.txt is enabled, while notes.md and every
				// directory are not; the test is a case-sensitive suffix match.
				isEnable= !f.isDirectory() && ("*".equals(selectType) || f.getName().endsWith(selectType));
			}
			// INVISIBLE rather than GONE keeps the row layout the same whether or not the box
			// shows.
			if(isEnable)
				holder.checkBox.setVisibility(View.VISIBLE);
			else
				holder.checkBox.setVisibility(View.INVISIBLE);
			// Attached after setChecked so binding does not fire it; it keeps the map in step when
			// the box itself is tapped.
			holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->{
				if (!isChecked) {
				    selectedFiles.remove(f);
				} else {
				    selectedFiles.put(f, true);
				}
			});
			final CheckBox checkBox=holder.checkBox;
			// A row click opens a directory or toggles an enabled file; a disabled file ignores
			// the click.
			holder.baseLayout.setOnClickListener(v->{
				if (f.isDirectory()) {
				    update(f);
				} else if (isEnable) {
					if(checkBox.isChecked()){
						 selectedFiles.remove(f);
						 // setChecked also fires the checkbox listener, which repeats the same map
						 // change, so the outcome is the same.
						 checkBox.setChecked(false);
					}else{
					    selectedFiles.put(f, true);
						checkBox.setChecked(true);
					}
				}
			});
			return convertView;
		}
		
		public void update(File dir){
			// Selections from the old directory are dropped, so files can only be chosen within
			// one directory at a time.
			cleanAll();
			getFiles(dir);
			setSubtitlePath(dir.getAbsolutePath());
			notifyDataSetChanged();
		}

		public void cleanAll(){
			selectedFiles.clear();
			notifyDataSetChanged();
		}
		
		
		class ViewHolder{
			TextView filename;
			ImageView fileicon;
			CheckBox checkBox;
			RelativeLayout baseLayout;
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back navigates to the parent directory until the storage root is reached
		if(keyCode==KeyEvent.KEYCODE_BACK&&!Environment.getExternalStorageDirectory().getAbsolutePath().equals(basePath)){
			// Skipping super keeps the activity open while the parent is shown.
			adapter.update(new File(basePath).getParentFile());
			return false;
		}
		return super.onKeyDown(keyCode,event);
	}

    public interface onSelectActionResult{
		void onFileSelectResult(List<File> file);
		void onDirectorySelectResult(String dir);
	}

	
}
