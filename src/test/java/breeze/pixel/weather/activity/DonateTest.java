/*
 * Tests DonateActivity in two ways. The pay button must report an unpaid order and leave the
 * donated flag false. The return link's code query value decides whether the flag is set, and the
 * panel's eliminate control clears it again.
 */
package breeze.pixel.weather.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import breeze.pixel.weather.App;
import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DonateTest extends AppTest {

    /**
     * The explicit component makes any intent start DonateActivity, including a VIEW intent
     * carrying a data URI.
     */
    private DonateActivity open(Intent intent) {
        return Host.start(DonateActivity.class, intent.setClassName("breeze.pixel.weather", DonateActivity.class.getName()));
    }

    /** Pay goes to billing, which answers unpaid: the order failure is reported, nothing donated. */
    @Test
    public void payReportsUnpaidOrder() {
        DonateActivity donate = open(new Intent());
        // The info panel stays hidden until a donation is recorded.
        assertEquals(View.GONE, donate.findViewById(R.id.donate_info).getVisibility());
        donate.findViewById(R.id.donate_button).performClick();
        // The failure surfaces only as a toast, so the test waits for one rather than for a view
        // change.
        assertTrue(Host.waitFor(() -> ShadowToast.getLatestToast() != null, 10000));
        String toast = ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
        assertTrue(toast, toast.startsWith("创建支付失败:未支付"));
        assertFalse(App.getAppSettings().isDonated());
    }

    /** The return link with code=1 marks donated (code=0 does not); eliminate clears it. */
    @Test
    public void returnLinkMarksDonatedAndEliminateClears() {
        // The return link's base comes from this environment variable; if it is unset, the
        // concatenation yields a URI starting with "null".
        String back = System.getenv("PIXEL_DONATE_RETURN");
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(back + "?code=0")));
        assertFalse(App.getAppSettings().isDonated());
        DonateActivity donate = open(new Intent(Intent.ACTION_VIEW, Uri.parse(back + "?code=1")));
        assertTrue(App.getAppSettings().isDonated());
        assertEquals(View.VISIBLE, donate.findViewById(R.id.donate_info).getVisibility());
        assertEquals(View.GONE, donate.findViewById(R.id.donate_button).getVisibility());
        ((ViewGroup) ((ViewGroup) donate.findViewById(R.id.donate_info)).getChildAt(0)).getChildAt(1).performClick();
        assertFalse(App.getAppSettings().isDonated());
    }
}
