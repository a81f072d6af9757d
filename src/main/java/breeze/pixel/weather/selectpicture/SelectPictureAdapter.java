/*
 * Shows image paths as a grid of fixed-height cells, each one an ImageView that Glide fills from
 * its path string, and reports the tapped path through an optional listener. The owner passes the
 * list to the constructor and sets the listener. The adapter keeps that same list and reads it on
 * every bind and count.
 */
package breeze.pixel.weather.selectpicture;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class SelectPictureAdapter extends RecyclerView.Adapter<SelectPictureAdapter.MViewHolder> {
    List<String> path_datas;
    Context mContext;
    private OnImageClickedListener onImageClickedListener;
    interface OnImageClickedListener{
        void onClicked(String path);
    }

    public void setOnImageClickedListener(OnImageClickedListener onImageClickedListener) {
        this.onImageClickedListener = onImageClickedListener;
    }

    public SelectPictureAdapter(Context context, List<String> path_datas){
        this.mContext = context;
        this.path_datas = path_datas;
    }
    @NonNull
    @Override
    public MViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // No layout file is used: the cell view is the ImageView itself, which MViewHolder casts
        // back.
        ImageView imageView = new ImageView(this.mContext);
        // The width fills the cell and the height is fixed at 450 px.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,450));
        // CENTER shows the image at its own size inside the cell, cropping or padding it rather
        // than scaling it.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        return new MViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MViewHolder mViewHolder, int position) {
        final String imagePath = this.path_datas.get(position);
        // Glide loads asynchronously, and a new load into a recycled view replaces the previous
        // one.
        Glide.with(this.mContext).load(imagePath).into(mViewHolder.imageView);
        // The listener is read at click time, so one set after binding is still used.
        mViewHolder.imageView.setOnClickListener(v -> {
            if(onImageClickedListener!=null){
                onImageClickedListener.onClicked(imagePath);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells instead of failing.
        return this.path_datas==null? 0:this.path_datas.size();
    }

    public static class MViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        public MViewHolder(@NonNull View view) {
            super(view);
            imageView = (ImageView)view;
        }
    }
}
