/*
 * Tests sharing from the main screen: the share button passes the city name and the "wet" text to
 * ShareWeatherView, which renders the weather as an image. Saving first asks for write permission
 * and inserts nothing; once it is granted it inserts into the MediaStore images collection.
 * Sharing starts a chooser wrapping ACTION_SEND with a file-provider .jpg Uri that can be read.
 * After setDonated(true), a fresh screen renders an image of the same width but smaller height
 * than before.
 */
package breeze.pixel.weather.share;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import breeze.pixel.weather.share.view.ShareWeatherView;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareWeatherTest extends AppTest {

    /**
     * Waits for the rendered image, then returns its bitmap; a drawable of another type throws
     * ClassCastException.
     */
    private static Bitmap shown(Activity share) {
        ImageView img = share.findViewById(R.id.share_img);
        assertTrue(Host.waitFor(() -> img.getDrawable() != null, 20000));
        return ((BitmapDrawable) img.getDrawable()).getBitmap();
    }

    @Test
    public void renderedWeatherIsSavedAndShared() throws Exception {
        Activity main = Host.launchMain();
        assertTrue(Host.waitFor(() -> Host.text(main, R.id.main2_tem_text).matches("-?\\d+℃"), 20000));
        main.findViewById(R.id.main_share).performClick();
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals("北京", asked.getStringExtra("cityName"));
        assertEquals(Host.text(main, R.id.main2_wet), asked.getStringExtra("wet"));
        ShareWeatherView share = Host.start(ShareWeatherView.class, asked);
        Bitmap withLogo = shown(share);
        ShadowContentResolver resolver = shadowOf(share.getContentResolver());

        // Without permission, save requests WRITE_EXTERNAL_STORAGE and makes no insert into the
        // content resolver.
        share.save(null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(share).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(resolver.getInsertStatements().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission granted, save inserts into the external images Uri and shows the success
        // toast after idling.
        share.save(null);
        Host.idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());

        share.share(null);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT; its stream Uri must belong to
        // the file provider, end in .jpg and yield at least one byte.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("breeze.pixel.weather.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(".jpg"));
        assertTrue(app.getContentResolver().openInputStream(uri).read() >= 0);

        // With donated set, a new screen renders without the logo: same width, shorter height than
        // the first image.
        share.sets.setDonated(true);
        Bitmap noLogo = shown(Host.start(ShareWeatherView.class, asked));
        assertEquals(withLogo.getWidth(), noLogo.getWidth());
        assertTrue(noLogo.getHeight() < withLogo.getHeight());
    }
}
