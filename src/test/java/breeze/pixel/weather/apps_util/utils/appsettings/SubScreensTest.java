/*
 * Exercises each settings sub-screen, opened through SettingsViewTest.openEntry, so each test also
 * covers the entry that starts it. Tests move sliders, switches, cards and menu items, save, and
 * then check AppSettings, the text shown, dialogs, broadcasts or written files. The picture
 * screens share pickAndCrop: it feeds a generated 400x300 PNG through the screen's
 * ACTION_GET_CONTENT request and a real UCropActivity, then hands the crop result back. The saved
 * file's size then shows the crop each screen asks for.
 */
package breeze.pixel.weather.apps_util.utils.appsettings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;

import com.google.android.material.card.MaterialCardView;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;

import breeze.pixel.weather.R;
import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.appsettings.settingsview.BrightnessView;
import breeze.pixel.weather.apps_util.utils.appsettings.settingsview.ChangeAppwidgetAlphaView;
import breeze.pixel.weather.apps_util.utils.appsettings.settingsview.ChangeWeatherIcon;
import breeze.pixel.weather.apps_util.utils.appsettings.settingsview.DiyBackgroundPicView;
import breeze.pixel.weather.apps_util.utils.appsettings.settingsview.SetAppwidgetPicView;
import breeze.pixel.weather.apps_util.utils.appsettings.settingsview.SetTextStyleView;
import breeze.pixel.weather.apps_util.utils.appsettings.settingsview.SettingsCardView;
import breeze.pixel.weather.apps_util.utils.appsettings.settingsview.TTSControlView;
import breeze.pixel.weather.apps_util.views.AppLinearLayout;
import stubserver.Host;

import static breeze.pixel.weather.apps_util.utils.appsettings.SettingsViewTest.click;
import static breeze.pixel.weather.apps_util.utils.appsettings.SettingsViewTest.openEntry;
import static breeze.pixel.weather.apps_util.utils.appsettings.SettingsViewTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings sub-screens, each opened through its entry on the settings screen. */
public class SubScreensTest extends AppTest {

    private AppSettings sets() {
        return AppSettings.getInstance(app);
    }

    /**
     * Saves by clicking the view with the save label anywhere in the activity window.
     */
    private static void clickSave(Activity a) {
        click(a.getWindow().getDecorView(), "保存");
    }

    @Test
    public void brightnessPreviewedAndSaved() throws Exception {
        BrightnessView b = openEntry(BrightnessView.class);
        SeekBar seek = b.findViewById(R.id.activitybrightnessSeekBar1);
        // The slider opens at 30; progress 170 makes the label read 70 and saves 70.
        assertEquals(30, seek.getProgress());
        seek.setProgress(170);
        // Called by hand because setProgress does not go through a touch, so the stop-tracking
        // callback would not run.
        b.onStopTrackingTouch(seek);
        assertEquals("亮度:70", Host.text(b, R.id.activitybrightnessTextView1));
        clickSave(b);
        assertEquals(70, sets().getBrightness());
        // Saving stores the value and closes the screen.
        assertTrue(b.isFinishing());
    }

    @Test
    public void widgetAlphaSaved() throws Exception {
        ChangeAppwidgetAlphaView a = openEntry(ChangeAppwidgetAlphaView.class);
        SeekBar seek = a.findViewById(R.id.alpha_seek);
        // The alpha slider opens at 255, and the label shows progress out of 255.
        assertEquals(255, seek.getProgress());
        seek.setProgress(100);
        assertEquals("100/255", Host.text(a, R.id.alpha_progress));
        clickSave(a);
        assertEquals(100, sets().getAppWidgetAlpha());
        assertTrue(a.isFinishing());
        // saved again without moving the slider: the alpha stays
        clickSave(Host.start(ChangeAppwidgetAlphaView.class, a.getIntent()));
        assertEquals(100, sets().getAppWidgetAlpha());
    }

    @Test
    public void iconStyleSavedWithRestartDialog() throws Exception {
        ChangeWeatherIcon c = openEntry(ChangeWeatherIcon.class);
        // icons from the style's assets: clear apart from rain; the pixel style's square fills the corner, the flat circle does not
        Bitmap clear = AppToolUtil.getweatherIcon(app, "100");
        assertNotEquals(clear.getPixel(48, 48), AppToolUtil.getweatherIcon(app, "305").getPixel(48, 48));
        assertNotEquals(0, clear.getPixel(14, 14));
        MaterialCardView flat = c.findViewById(R.id.materialCardView5), pixel = c.findViewById(R.id.materialCardView7);
        // The selected card has stroke width 10 and the others 5; at start the pixel card is
        // selected, matching stored icon type 2.
        assertEquals(10, pixel.getStrokeWidth());
        // saved without tapping a card: the pixel style stays
        clickSave(c);
        assertEquals(2, sets().getIconType());
        flat.performClick();
        assertEquals(10, flat.getStrokeWidth());
        assertEquals(5, pixel.getStrokeWidth());
        clickSave(c);
        // After choosing flat and saving, type 0 is stored, and the clear icon's corner pixel
        // becomes 0, fully transparent.
        assertEquals(0, sets().getIconType());
        assertEquals(0, AppToolUtil.getweatherIcon(app, "100").getPixel(14, 14));
        // Choosing the later option on the restart dialog still finishes the screen.
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "稍后重启");
        assertTrue(c.isFinishing());
    }

    /** Picks a 400x300 picture through the screen's picker and runs the crop it starts. */
    private static void pickAndCrop(Activity a, int imageId, int requestCode) throws Exception {
        // The source is written to the activity's cache dir and returned to the screen as a file
        // Uri.
        File source = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        a.findViewById(imageId).performClick();
        // The click must ask for ACTION_GET_CONTENT with the request code that screen uses for
        // that picture.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(requestCode, pick.requestCode);
        // Returning RESULT_OK with the file Uri makes the screen start its crop, read as the next
        // started-for-result intent.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        Intent cropIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        // UCropActivity is built and set up from that intent. Its recorded result code and data
        // are delivered back, then idling lets the screen store the picture.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        shadowOf(a).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Host.idle();
    }

    private static void assertSize(int width, int height, String path) {
        // decodeFile returns null for an unreadable file, which then fails the test on getWidth.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    @Test
    public void customBackgroundPickedAndCropped() throws Exception {
        DiyBackgroundPicView d = openEntry(DiyBackgroundPicView.class);
        d.findViewById(R.id.set_diy_bg_img1).performClick();
        // Without the storage permission, the click only shows the no-permission toast.
        assertEquals("没有储存权限", toast());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((Switch) d.findViewById(R.id.set_diy_bg_switch)).setChecked(true);
        // Checking the switch stores background mode 1.
        assertEquals(1, sets().getBackgroundModeType());
        pickAndCrop(d, R.id.set_diy_bg_img1, 1234);
        // Cropping 400x300 gives 150x300 for the main background (1:2) and 400x222 for the drawer
        // (1.8:1); the background-update broadcast must also have been sent.
        assertSize(150, 300, AppToolUtil.getMainBackgroundPic(app));
        pickAndCrop(d, R.id.set_diy_bg_img2, 12345);
        assertSize(400, 222, AppToolUtil.getDrawerBackgroundPic(app));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> SettingsStaticData._ACTION_UPDATE_MAINVIEW_BACKGROUND.equals(i.getAction())));
    }

    @Test
    public void widgetPicturesPickedAndCropped() throws Exception {
        // Permission is granted before opening, so the picker opens on the first click.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SetAppwidgetPicView w = openEntry(SetAppwidgetPicView.class);
        pickAndCrop(w, R.id.wid_get_1_layout, 0);
        // Widget one's crop is 2:1 (400x200), and widget two's is square (300x300).
        assertSize(400, 200, AppToolUtil.getAppWidgetBackgroundPic_1(app));
        pickAndCrop(w, R.id.wid_get_2_layout, 1);
        assertSize(300, 300, AppToolUtil.getAppWidgetBackgroundPic_2(app));
    }

    @Test
    public void textStyleSavedWithRestartDialog() throws Exception {
        SetTextStyleView t = openEntry(SetTextStyleView.class);
        SeekBar seek = t.findViewById(R.id.textsize_seek);
        // The size slider opens at 5 with the pixel font checked; progress 8 reads and saves text
        // size 18, and the second pixel font saves as font 2.
        assertEquals(5, seek.getProgress());
        assertTrue(((RadioButton) t.findViewById(R.id.set_textstyle_pixel_font)).isChecked());
        seek.setProgress(8);
        assertEquals("字体大小:18", Host.text(t, R.id.textsize_size));
        ((RadioButton) t.findViewById(R.id.set_textstyle_pixel2_font)).performClick();
        clickSave(t);
        assertEquals(18, sets().getTextSize());
        assertEquals(2, sets().getTextFont());
        // Dismisses the restart dialog with its later option.
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "稍后");
    }

    @Test
    public void speechSettingsAndPlaceholdersOnlyWhenDonated() throws Exception {
        TTSControlView t = openEntry(TTSControlView.class);
        ((SeekBar) t.findViewById(R.id.tts_control_speed_adjust)).setProgress(15);
        ((SeekBar) t.findViewById(R.id.tts_control_yudiao_adjust)).setProgress(5);
        ((Switch) t.findViewById(R.id.tts_control_isUsingTTS)).setChecked(true);
        // Speed progress 15 shows and saves 1.5, pitch 5 saves 0.5, and the switch stores speech
        // on.
        assertEquals("语速调整:1.5", Host.text(t, R.id.tts_control_speed_adjust_tv));
        assertEquals(1.5f, sets().getSpeakSpeed(), 0);
        assertEquals(0.5f, sets().getSpeakPitch(), 0);
        assertTrue(sets().IsUsingSpeak());
        EditText edit = t.findViewById(R.id.tts_control_editext);
        edit.setText("今天");
        // The cursor is put at the end of the two-character text before placeholders are added.
        edit.setSelection(2);
        shadowOf(t).clickMenuItem(R.id.menu_tts_now_city);
        // Without the donated flag, the menu item only toasts and leaves the text as it was.
        assertEquals("仅高级版可用", toast());
        assertEquals("今天", edit.getText().toString());
        // Once donated, each menu item adds its placeholder, city then temperature, in click
        // order.
        sets().setDonated(true);
        shadowOf(t).clickMenuItem(R.id.menu_tts_now_city);
        shadowOf(t).clickMenuItem(R.id.menu_tts_now_temp);
        assertEquals("今天{{city}}{{temperature}}", edit.getText().toString());
        clickSave(t);
        assertEquals("今天{{city}}{{temperature}}", sets().getSpeakContent());
        // The listen button speaks the saved text with its placeholders as written.
        click(t.getWindow().getDecorView(), "试听");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("今天{{city}}{{temperature}}", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void cardLookSavedAndBroadcast() throws Exception {
        SettingsCardView c = openEntry(SettingsCardView.class);
        // A card made outside the screen before saving takes the new look too, so the save reaches
        // other live cards by broadcast.
        AppLinearLayout elsewhere = new AppLinearLayout(app);
        ((SeekBar) c.findViewById(R.id.SettingsCardViewTransSlider)).setProgress(90);
        ((SeekBar) c.findViewById(R.id.SettingsCardViewRadiusSlider)).setProgress(40);
        assertEquals("透明度:90", Host.text(c, R.id.SettingsCardViewAppTransTv));
        assertEquals("圆角度:40", Host.text(c, R.id.SettingsCardViewAppRadiusTv));
        clickSave(c);
        assertEquals(90, sets().getCardViewTransparency());
        assertEquals(40, sets().getCardViewRadius());
        assertEquals(90, elsewhere.getTransparency());
        assertEquals(40, elsewhere.getRadius());
    }

    @Test
    public void cardsLetGoOfTheBroadcastWhenTheirScreenCloses() {
        // After the screen is built, set up and destroyed, no receiver for the AppLinearLayout
        // action may remain.
        Robolectric.buildActivity(SettingsCardView.class).setup().destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("breeze.pixel.weather.action.target.AppLinearLayout")).isEmpty());
    }
}
