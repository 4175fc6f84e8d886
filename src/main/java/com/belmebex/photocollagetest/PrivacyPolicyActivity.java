/*
 * Shows the privacy policy layout and makes the links in its two text views tappable.
 */
package com.belmebex.photocollagetest;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class PrivacyPolicyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        TextView privacyPolicyBody = findViewById(R.id.txtPrivacyPolicyBody);
        // LinkMovementMethod lets links inside the text respond to taps.
        privacyPolicyBody.setMovementMethod(LinkMovementMethod.getInstance());
        TextView privacyPolicyLink = findViewById(R.id.txtPrivacyPolicyLink);
        privacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
