/*
 * RecyclerView adapter for lifestyle index entries. Each row shows the first four characters of
 * the entry name with its category, and an icon from assets keyed by those same characters. A
 * click on a row hands the row's DailyBean to the listener registered through
 * setOnItemClickListner.
 */
package breeze.pixel.weather.main_view.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import breeze.pixel.weather.R;
import breeze.pixel.weather.adapter.weather.IndicesAdapter;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class LifeStyleDataAdapter extends RecyclerView.Adapter<LifeStyleDataAdapter.MyViewHolder> {
    List<IndicesAdapter.DailyBean> mList;
    Context mContext;
    private onLifeStyleClickListener listner;
    public LifeStyleDataAdapter(Context context, List<IndicesAdapter.DailyBean> list){
        mList=list;
        mContext=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_* attributes on the item layout's root are not applied
        // against the RecyclerView.
        View v=LayoutInflater.from(mContext).inflate(R.layout.view_lifestyle_item,null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        IndicesAdapter.DailyBean data=mList.get(position);
        // Names shorter than four characters throw StringIndexOutOfBoundsException. A name
        // "ABCDEF" gives the title "ABCD", the text "ABCD：<category>" and the asset
        // "lifestyle/ABCD.png".
        String title=data.getName().substring(0,4);
        holder.tv.setText(String.format("%s：%s", title, data.getCategory()));
        Bitmap bitmap=getIcon(title);
        holder.img.setImageBitmap(bitmap);
        // The listener is read at click time, so it must be set before the user taps a row, or the
        // click throws NullPointerException.
        holder.linearlayout.setOnClickListener(view->listner.onClick(data));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    /**
     * Decodes the asset matching the title. If the asset cannot be opened, it falls back to the
     * m999 mipmap, so a missing icon still shows an image.
     */
    private Bitmap getIcon(String title){
        Bitmap bitmap=null;
        try (InputStream ips=mContext.getAssets().open("lifestyle/"+title+".png")) {
            bitmap= BitmapFactory.decodeStream(ips);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap=BitmapFactory.decodeResource(mContext.getResources(),R.mipmap.m999);
        }
        return bitmap;
    }

    public void setOnItemClickListner(onLifeStyleClickListener listner) {
        this.listner=listner;
    }

    //自定义监听器
    public interface onLifeStyleClickListener {
        void onClick(IndicesAdapter.DailyBean data);
    }
    /**
     * Looks up the three child views once per inflated row, so binding does not search the view
     * tree again.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView img;
        MTextView tv;
        LinearLayout linearlayout;
        public MyViewHolder(View v) {
            super(v);
            img=v.findViewById(R.id.imageView);
            tv=v.findViewById(R.id.textView);
            linearlayout=v.findViewById(R.id.view_lifestyle_linearlayout);
        }
    }
}
