/*
 * Shows the promotion layout and waits for one of two buttons: yes starts an ACTION_VIEW intent
 * for a market search of the publisher's games and closes this screen, no only closes it, so
 * either way the screen below comes back.
 */
package com.soltelix.android.phonics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Promotion of the publisher's next games: yes opens them in the market, no goes back home.
 */
public class NextStepActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.next_step_promo);

        findViewById(R.id.yes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:soltelix")));
                // Finishing after the start keeps the promotion off the back stack behind the
                // market.
                finish();
            }
        });

        findViewById(R.id.no_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
