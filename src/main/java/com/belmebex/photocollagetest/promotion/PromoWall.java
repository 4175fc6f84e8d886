package com.belmebex.photocollagetest.promotion;

import android.app.Activity;
import android.os.Bundle;

import com.belmebex.photocollagetest.R;

/**
 * Stand-in for the app's cross-promotion wall, an ad service that is not served here. With no
 * promotion service it only shows its title and a line saying that no apps are on offer; Back
 * closes it.
 */
public class PromoWall extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_wall);
    }
}
