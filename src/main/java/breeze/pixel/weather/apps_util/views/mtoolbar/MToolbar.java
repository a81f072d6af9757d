/*
 * A toolbar built from the view_toolbar layout, holding a title, a subtitle, a navigation icon and
 * three action icons. The constructors inflate the layout into this view and look up those
 * children. When the toolbar is inflated from XML, the title and subtitle attributes are applied
 * right after. Each setter shows its child and fills it, so callers reveal only the parts they
 * use; nothing here hides a child again.
 */
package breeze.pixel.weather.apps_util.views.mtoolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;

/**
 * 自定义toolbar
 */
public class MToolbar extends LinearLayout {

    private MTextView mTitle, mSubTitle;
    private ImageView mImg1, mImg2, mImg3;
    private ImageView mNavigation;

    /**
     * Built in code, this constructor reads no attributes, so title and subtitle stay as the
     * layout defines them until the setters run.
     */
    public MToolbar(Context context) {
        super(context);
        init(context);
    }

    public MToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initByAttr(context, attrs);
    }

    public MToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initByAttr(context, attrs);
    }

    private void init(Context context) {
        // Passing this as the root attaches the inflated children directly to this LinearLayout
        // and returns this view, so the lookups search its new children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_toolbar, this);
        mSubTitle = view.findViewById(R.id.viewtoolbarTextView2);
        mTitle = view.findViewById(R.id.viewtoolbarTextView1);
        mNavigation = view.findViewById(R.id.viewtoolbar_img_negative);
        mImg1 = view.findViewById(R.id.viewtoolbarImageView1);
        mImg2 = view.findViewById(R.id.viewtoolbarImageView2);
        mImg3 = view.findViewById(R.id.viewtoolbarImageView3);

    }

    private void initByAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MToolbar);
        String title = typedArray.getString(R.styleable.MToolbar_mtb_title);
        String subTitle = typedArray.getString(R.styleable.MToolbar_mtb_subtitle);
        // Both strings are copied out before the array is recycled, as a TypedArray may not be
        // used after recycle.
        typedArray.recycle();
        setTitle(title);
        setSubTitle(subTitle);
    }

    public void setTitle(String title) {
        // A null title, such as from a missing attribute, changes nothing and leaves the view as
        // the layout set it.
        if (title != null) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
    }

    public void setSubTitle(String subTitle) {
        if (subTitle != null) {
            mSubTitle.setVisibility(View.VISIBLE);
            mSubTitle.setText(subTitle);
        }
    }

    /**
     * pic is a drawable resource id. The listener replaces any earlier one, and a null listener
     * leaves the icon with no click action.
     */
    public void setNavigation(int pic, OnClickListener onClickListener) {
        mNavigation.setVisibility(View.VISIBLE);
        mNavigation.setImageResource(pic);
        mNavigation.setOnClickListener(onClickListener);
    }

    /**
     * Follows the same pattern as setNavigation for the first action icon; setImg2 and setImg3 do
     * the same for the other two.
     */
    public void setImg1(int pic, OnClickListener onClickListener) {
        mImg1.setVisibility(View.VISIBLE);
        mImg1.setImageResource(pic);
        mImg1.setOnClickListener(onClickListener);
    }

    public void setImg2(int pic, OnClickListener onClickListener) {
        mImg2.setVisibility(View.VISIBLE);
        mImg2.setImageResource(pic);
        mImg2.setOnClickListener(onClickListener);
    }

    public void setImg3(int pic, OnClickListener onClickListener) {
        mImg3.setVisibility(View.VISIBLE);
        mImg3.setImageResource(pic);
        mImg3.setOnClickListener(onClickListener);
    }
}
