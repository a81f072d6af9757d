/*
 * Edits the text-to-speech settings: the on/off switch, speech speed and pitch, and the text
 * template to speak. The sliders and the switch write to AppSettings as soon as they change, and
 * the sliders also update the shared TTSUtils instance. Because of that, only the template text
 * needs save_data(). try_listen() speaks whatever is in the editor, and for donated users the
 * options menu inserts placeholder tokens into it at the cursor.
 */
package breeze.pixel.weather.apps_util.utils.appsettings.settingsview;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import breeze.pixel.weather.App;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.MToast;
import breeze.pixel.weather.apps_util.utils.TTSUtils;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;

import com.google.android.material.appbar.MaterialToolbar;

public class TTSControlView extends AppCompatActivity {

    private SeekBar seek_speed,seek_yudiao;
    private MTextView adjust_speed,adjust_yudiao;
    private Switch control;
    private EditText editText;
    private AppSettings sets = App.getAppSettings();
    /**
     * Speech helper obtained when the activity is constructed. Slider changes apply to it
     * immediately, so try_listen() uses the current speed and pitch.
     */
    private TTSUtils ttsUtils = TTSUtils.getInstance(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_t_t_s_control_view);
        init();
        initData();
    }

    public void init(){
        setSupportActionBar((MaterialToolbar) findViewById(R.id.toolbar));
        editText = findViewById(R.id.tts_control_editext);
        adjust_speed = findViewById(R.id.tts_control_speed_adjust_tv);
        adjust_yudiao = findViewById(R.id.tts_control_yudiao_adjust_tv);
        seek_speed = findViewById(R.id.tts_control_speed_adjust);
        seek_yudiao = findViewById(R.id.tts_control_yudiao_adjust);
        control = findViewById(R.id.tts_control_isUsingTTS);
    }

    public void initData(){
        control.setChecked(sets.IsUsingSpeak());
        editText.setText(sets.getSpeakContent());
        // The stored speed is scaled by 10 and truncated; for example, 1.25 becomes progress 12.
        // Because this runs before the listener is attached, it writes nothing back.
        seek_speed.setProgress((int) (10 * sets.getSpeakSpeed()));
        adjust_speed.setText(String.format("语速调整:%s", sets.getSpeakSpeed()));
        seek_yudiao.setProgress((int) (10 * sets.getSpeakPitch()));
        adjust_yudiao.setText(String.format("语调调整:%s", sets.getSpeakPitch()));
        // setMax comes after setProgress, so a stored pitch above 2.0 ends at progress 20. For
        // example, 2.5 gives 25, which setMax clamps to 20.
        seek_yudiao.setMax(20);
        seek_yudiao.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 to 20 gives a pitch of 0.0 to 2.0 in steps of 0.1; for example, 15
                // gives 1.5.
                float pitch = progress / 10.f;
                adjust_yudiao.setText(String.format("语调调整:%s", pitch));
                sets.setSpeakPitch(pitch);
                ttsUtils.setPitch(pitch);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seek_speed.setMax(20);
        seek_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same mapping as pitch. The speed is saved and applied on every move,
                // including while the user is still dragging.
                float speed = progress / 10.f;
                adjust_speed.setText(String.format("语速调整:%s", speed));
                sets.setSpeakSpeed(speed);
                ttsUtils.setSpeed(speed);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The switch state is persisted immediately, with no save step.
        control.setOnCheckedChangeListener((buttonView, isChecked) -> sets.setIsUsingSpeak(isChecked));
    }

    /**
     * Speaks the editor's current text, whether or not it has been saved.
     */
    public void try_listen(View view){
        String content = editText.getText().toString();
        ttsUtils.speak(content);
    }

    public void save_data(View view){
        String content = editText.getText().toString();
        sets.setSpeakContent(content);
        MToast.show(this,"保存成功");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId ==android.R.id.home){
            finish();
        }else if(itemId ==R.id.menu_tts_insert){
            // This item only shows the premium notice to non-donated users; for donated users it
            // does nothing here.
            if(!sets.isDonated()){
                MToast.show(this,"仅高级版可用");
            }
        }else if(itemId ==R.id.menu_tts_now_weather){
            // Each token item inserts its literal placeholder text at the cursor through append().
            append("{{weather}}");
        }else if(itemId ==R.id.menu_tts_now_temp){
            append("{{temperature}}");
        }else if(itemId ==R.id.menu_tts_now_wind){
            append("{{wind}}");
        }else if(itemId ==R.id.menu_tts_now_humidity){
            append("{{humidity}}");
        }else if(itemId ==R.id.menu_tts_now_windSpeed){
            append("{{windSpeed}}");
        }else if(itemId ==R.id.menu_tts_now_air){
            append("{{airCategory}}");
        }else if(itemId ==R.id.menu_tts_now_city){
            append("{{city}}");
        }
        // Always falls through to the superclass, including after handling home.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inserts at the selection start so the token lands at the cursor. Non-donated users get the
     * notice, and the text stays unchanged.
     */
    private void append(String arg){
        if(sets.isDonated()){
            int s1 = editText.getSelectionStart();
            editText.getText().insert(s1,arg);
        }else {
            MToast.show(this,"仅高级版可用");
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tts_tool,menu);
        return super.onCreateOptionsMenu(menu);
    }
}
