/*
 * A TextView that takes its text size and typeface from the app's shared settings. Views inflated
 * from XML can keep their own size through one attribute and pick a font code through another,
 * falling back to the settings font. Views created in code always use both settings. setTextFont
 * turns a font code into a typeface from the app assets or from a user font file.
 */
package breeze.pixel.weather.apps_util.views.mtextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;

public class MTextView extends TextView {

    private AppSettings sets;

    /**
     * This four-argument TextView constructor exists from API 21.
     */
    public MTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initByAttr(attrs);
    }

    public MTextView(Context context) {
        super(context);
        init();
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initByAttr(attrs);
    }

    private void init() {

        sets = AppSettings.getInstance(getContext());
        // TextView.setTextSize(float) reads the number as scaled pixels (sp).
        setTextSize(sets.getTextSize());
        setTextFont(sets.getTextFont());
    }

    private void initByAttr(AttributeSet attrs) {
        sets = AppSettings.getInstance(getContext());
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.MTextView);
        // usePixelStyle keeps the size set in XML instead of the settings size.
        boolean usePixelStyle = array.getBoolean(R.styleable.MTextView_mtv_pixelStyle,false);
        // When the attribute is absent, the settings font is used; for example, 2 in settings
        // gives Pixel2.ttf unless the XML names another code.
        int fontType = array.getInt(R.styleable.MTextView_mtv_textFont,sets.getTextFont());
        array.recycle();

        if(!usePixelStyle){
            setTextSize(sets.getTextSize());
        }

        setTextFont(fontType);
    }

    /**
     * 字体样式
     * 0—null
     * 1—Pixel.ttf
     * 2—Pixel2.ttf
     * 3—diy
     */
    private void setTextFont(int fontPosition) {
        // -1 means follow the settings. Any code other than 0 to 3 falls through to Pixel.ttf, the
        // same as code 1.
        if (fontPosition == -1) fontPosition = sets.getTextFont();
        switch (fontPosition) {
            case 0:
                // A null typeface returns the TextView to its default font.
                setTypeface(null);
                break;

            case 1:
                setTypeface(createTypeFace("fonts" + "/" + "Pixel.ttf"));
                break;
            case 2:
                setTypeface(createTypeFace("fonts" + "/" + "Pixel2.ttf"));
                break;
            case 3:
                // Reads the font from the file path that AppToolUtil gives, not from the assets.
                setTypeface(createTypeFaceByFile(AppToolUtil.getDiyFontPath(getContext())));
                break;
            default:
                setTypeface(createTypeFace("fonts" + "/" + "Pixel.ttf"));
        }
    }

    private Typeface createTypeFace(String path) {
        // Asset paths are relative to the assets folder, for example fonts/Pixel.ttf.
        return Typeface.createFromAsset(getContext().getAssets(), path);
    }

    private Typeface createTypeFaceByFile(String path) {
        return Typeface.createFromFile(path);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
    }
}
