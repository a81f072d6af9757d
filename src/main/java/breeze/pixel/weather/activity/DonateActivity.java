/*
 * Shows a donation screen whose content depends on a stored donated flag, and starts a payment
 * whose checkout link opens in an in-app web page. onCreate first checks whether a VIEW intent
 * carrying code=1 opened it, and if so records the donation before choosing which view to show.
 * pay builds an order from the bundle that the native getDonateData returns and runs it off the UI
 * thread, and eliminate clears the flag again.
 */
package breeze.pixel.weather.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import breeze.pixel.weather.App;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.MToast;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;
import breeze.pixel.weather.apps_util.views.WebActivity;

import brz.breeze.app_utils.BAppUtils;
import brz.breeze.payment.BPayTools;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.Random;

public class DonateActivity extends AppCompatActivity {
    private static final String TAG = "DonateActivity";
    private final AppSettings settings = App.getAppSettings();
    /**
     * Filled once per instance when the activity object is constructed, before onCreate runs; pay
     * reads its "notice", "return" and "amount" entries.
     */
    private final Bundle donateData = getDonateData();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        MaterialCardView info = findViewById(R.id.donate_info);
        MaterialButton button = findViewById(R.id.donate_button);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        // Only a VIEW intent, a link opened into this screen, is inspected; a plain launch goes
        // straight to showing the current state.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)){
            Uri uri = intent.getData();
            if (uri != null){
                // The flag is set only when the query parameter code is exactly "1"; any other
                // value or a missing parameter leaves the stored state unchanged.
                if (uri.getQueryParameter("code") != null && uri.getQueryParameter("code").equals("1")) {
                    settings.setDonated(true);
                }
            }
        }
        // Exactly one of the info card and the donate button is visible at a time.
        if (settings.isDonated()){
            info.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
        } else {
            info.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar home item closes the screen, and the call still falls through to the
        // superclass.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void pay(View view) {
        BAppUtils.execute(()->{
            BPayTools bPayTools = new BPayTools();
            // The order number is the current milliseconds followed by a random number from 0 to
            // 999998, joined as text: 12345678 and 42 give "1234567842". The random part is not
            // zero-padded, so lengths vary.
            bPayTools.setOrderNo(System.currentTimeMillis()+""+new Random().nextInt(999999));
            bPayTools.setNotifyUrl(donateData.getString("notice"));
            bPayTools.setReturnUrl(donateData.getString("return"));
            bPayTools.setAmount(donateData.getString("amount"));
            bPayTools.pay(new BPayTools.onPayResultListner() {
                @Override
                public void createOrderFail(String message) {
                    // The failure callback hops to the UI thread to show the toast; the success
                    // callback starts WebActivity without that hop.
                    BAppUtils.uiExecute(()-> MToast.show(DonateActivity.this,"创建支付失败:"+message));
                }

                @Override
                public void createOrderSuccess(String link) {
                    WebActivity.startActivity(DonateActivity.this,link);
                }

            });
        });
    }

    private static native Bundle getDonateData();

    /**
     * Only clears the stored flag; the card and button keep their visibility until onCreate runs
     * again.
     */
    public void eliminate(View view) {
        settings.setDonated(false);
    }
}
