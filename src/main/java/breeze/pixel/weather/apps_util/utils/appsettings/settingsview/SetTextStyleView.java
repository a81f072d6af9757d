/*
 * Previews and stores the app's text size and font choice. onCreate runs init() to look up the
 * preview widgets, then initData() to load the saved size and font from sets and attach the
 * listeners. The seek bar and the radio group then restyle the preview through update() and
 * setTextFont(), keeping the pending choices in textsize and textFont. Nothing is written until
 * save() stores both values and offers to restart the app, because the new style only takes effect
 * after a restart.
 */
package breeze.pixel.weather.apps_util.utils.appsettings.settingsview;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.MDialog;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;

public class SetTextStyleView extends BaseView {

    /**
     * Preview labels. The ones listed in update() follow the chosen size, while the city name and
     * the temperature keep the fixed sizes set in init().
     */
    MTextView mtextsize2_weatherName,mtextsize2_wet,mtextsize2_wind_direct_n,mtextsize_country_city_name,
            mtextsize_xingzheng_city_name,mtextsize_up_city_name,mtextsize_areatime_city_name, mtextsize2_tem_text,mtextsize_city_id,
            mtextsize_city_name,text_size;
    LinearLayout mtextsize1_more_info_line,mactivitytextsize1LinearLayout1;

    ImageView mtextsize2_weather_icon;
    SeekBar mtextsize_seek;
    /**
     * Pending size, kept between 10 and 20. It is persisted only by save().
     */
    private int textsize;

    private RadioGroup radioGroup;
    /**
     * Pending font code: 0 is the system font, and 1 and 2 are the bundled asset fonts. save()
     * hands it to sets.
     */
    private int textFont;
    private String textFontPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textsize);
        init();
        initData();
    }

    @Override
    public void init() {
        mtextsize_city_name = findViewById(R.id.textsize_city_name);
        // This label and the temperature label get fixed sizes here, and update() never changes
        // either of them.
        mtextsize_city_name.setTextSize(30);
        mtextsize_city_id = findViewById(R.id.textsize_city_id);
        mtextsize1_more_info_line = findViewById(R.id.textsize1_more_info_line);
        mtextsize_up_city_name = findViewById(R.id.textsize_up_city_name);
        mtextsize_xingzheng_city_name = findViewById(R.id.textsize_xingzheng_city_name);
        mtextsize_country_city_name = findViewById(R.id.textsize_country_city_name);
        mtextsize_areatime_city_name = findViewById(R.id.textsize_areatime_city_name);
        mactivitytextsize1LinearLayout1 = findViewById(R.id.activitytextsize1LinearLayout1);

        mtextsize2_weather_icon = findViewById(R.id.textsize2_weather_icon);
        mtextsize2_weatherName = findViewById(R.id.textsize2_weatherName);
        mtextsize2_tem_text = findViewById(R.id.textsize2_tem_text);
        mtextsize2_tem_text.setTextSize(25);
        mtextsize2_wet = findViewById(R.id.textsize2_wet);
        mtextsize2_wind_direct_n = findViewById(R.id.textsize2_wind_direct_n);

        mtextsize_seek = findViewById(R.id.textsize_seek);
        text_size=findViewById(R.id.textsize_size);

        radioGroup = find(R.id.set_textstyle_group);
    }

    @Override
    public void initData() {
        textsize = sets.getTextSize();
        // Clamps the stored size into the seek bar's 10 to 20 span. For example, a stored 25
        // becomes 20 and shows at progress 10.
        if(textsize<10) textsize=10;
        else if(textsize>20) textsize = 20;
        // Size 15 is the one marked as recommended in the label.
        if(textsize==15){
            text_size.setText(String.format("字体大小:%s[推荐]", textsize));
        }else {
            text_size.setText(String.format("字体大小:%s", textsize));
        }
        // Progress 0 to 10 maps to size progress + 10, so size 15 sits at progress 5.
        mtextsize_seek.setMax(10);
        // This is set before the listener is attached, so it does not trigger update().
        mtextsize_seek.setProgress(textsize - 10);
        mtextsize_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 5 equals size 15, the recommended size.
                if(progress==5){
                    text_size.setText(String.format("字体大小:%s[推荐]", progress + 10));
                }else {
                    text_size.setText(String.format("字体大小:%s", progress + 10));
                }
                textsize = progress + 10;
                update();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // keep the saved font unless the user picks another one
        textFont = sets.getTextFont();
        ((RadioButton)radioGroup.getChildAt(sets.getTextFont())).setChecked(true);
        // This is attached after the saved button is checked, so restoring the selection does not
        // call setTextFont. Any checked id other than the two named buttons falls into the default
        // branch and selects font 1.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.set_textstyle_pixel2_font:
                    textFont =2;
                    setTextFont(2);
                    break;
                case R.id.set_textstyle_system_font:
                    textFont =0;
                    setTextFont(0);
                    break;
                default:
                    textFont =1;
                    setTextFont(1);
                    break;
            }
        });

    }

    /**
     * Resizes only these preview labels; the city name stays at 30 and the temperature at 25.
     */
    private void update(){
        mtextsize2_wet.setTextSize(textsize);
        mtextsize_city_id.setTextSize(textsize);
        mtextsize2_wind_direct_n.setTextSize(textsize);
        mtextsize_country_city_name.setTextSize(textsize);
        mtextsize_xingzheng_city_name.setTextSize(textsize);
        mtextsize_up_city_name.setTextSize(textsize);
        mtextsize2_weatherName.setTextSize(textsize);
        mtextsize_areatime_city_name.setTextSize(textsize);
    }

    /**
     * Persists the pending size and font. Choosing the later button keeps them saved, and the
     * dialog tells the user a restart is needed before they show.
     */
    public void save(View view) {
        sets.setTextSize(textsize);
        sets.setTextFont(textFont);
        MDialog dialog = new MDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("修改字体或文字大小后需要重启APP噢，是否现在重启？");
        dialog.setPositiveButton("现在重启",
                () -> AppToolUtil.reStartApp(SetTextStyleView.this));
        dialog.setNegativeBotton("稍后",null);
        dialog.show();
    }


    private void setTypeface(Typeface typeface){
        mtextsize2_wet.setTypeface(typeface);
        mtextsize_city_id.setTypeface(typeface);
        mtextsize2_wind_direct_n.setTypeface(typeface);
        mtextsize_country_city_name.setTypeface(typeface);
        mtextsize_xingzheng_city_name.setTypeface(typeface);
        mtextsize2_tem_text.setTypeface(typeface);
        mtextsize_up_city_name.setTypeface(typeface);
        mtextsize2_weatherName.setTypeface(typeface);
        mtextsize_areatime_city_name.setTypeface(typeface);
    }

    /**
     * A type of -1 reloads the stored code from sets. Code 1 and any unknown code use the Pixel
     * asset font. Code 0 passes null, so the views fall back to the default typeface.
     */
    private void setTextFont(int type) {
        if(type==-1){
            type = sets.getTextFont();
        }
        switch (type) {
            case 2:
                setTypeface(createTypeFace("fonts/Pixel2.ttf"));
                break;
            case 1:
            default:
                setTypeface(createTypeFace("fonts/Pixel.ttf"));
                break;
            case 0:
                setTypeface(null);
                break;
            case 3:
                setTypeface(createTypeFaceByFile(textFontPath));
        }
    }

    /**
     * The name is a path inside the APK assets folder, for example fonts/Pixel.ttf.
     */
    private Typeface createTypeFace(String fontFileName) {
        return Typeface.createFromAsset(getAssets(),fontFileName);
    }

    private Typeface createTypeFaceByFile(String fontPath){
        return Typeface.createFromFile(fontPath);
    }

}
