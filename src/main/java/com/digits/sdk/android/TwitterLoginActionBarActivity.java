/*
 * Screen offering login through a TwitterLoginButton. onCreate requires a receiver in the
 * launching intent's extras and builds a bq from it. It may swap the title and message text
 * depending on the fallback reason, wires the button to the bq, and tints an image with the
 * theme's text colour. Activity results are relayed to the button.
 */
package com.digits.sdk.android;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class TwitterLoginActionBarActivity extends ActionBarActivity {
    TwitterLoginButton b;
    bq a;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        b.a(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the layout is inflated
        // with it.
        setTheme(ab.a().e());

        super.onCreate(savedInstanceState);
        setContentView(bl.d);
        final Bundle reqInfoBundle = getIntent().getExtras();

        // Without a receiver, the activity finishes and then throws IllegalAccessError, so
        // onCreate never returns normally.
        if (!g.a(reqInfoBundle, "receiver")) {
            finish();
            throw new IllegalAccessError("This activity can only be started from Digits");
        }

        final ResultReceiver resultReceiver = (ResultReceiver) reqInfoBundle
                .getParcelable("receiver");

        a = new bq(resultReceiver, this,
                ab.b());

        final aq fallbackReason = (aq)
                reqInfoBundle.getSerializable("fallback_reason");

        if (fallbackReason.a() == 269) {
            int title = bm.a;
            int message = bm.b;
            TextView titleView = (TextView) findViewById(bk.h);
            TextView messageView = (TextView) findViewById(bk.g);
            titleView.setText(title);
            messageView.setText(message);
        }

        b = (TwitterLoginButton) findViewById(bk.q);
        b.a(a);

        // SRC_IN keeps the image's shape from its alpha and paints it in the text colour.
        final int textColor = bp.a(getResources(), getTheme());
        ((ImageView) findViewById(bk.d)).setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
    }
}
