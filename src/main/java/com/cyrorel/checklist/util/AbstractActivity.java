package com.cyrorel.checklist.util;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrorel.checklist.R;

/**
 * Base of the app's screens: the content layout shown under the title bar R.layout.title_bar,
 * whose title_text shows getTitleText().
 */
public abstract class AbstractActivity extends Activity {

    public abstract int getContentLayout();

    public abstract CharSequence getTitleText();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Inflated first into a vertical layout, so the title bar sits above the content.
        getLayoutInflater().inflate(R.layout.title_bar, root);
        // This runs inside super.onCreate, before a subclass's own onCreate body. getContentLayout
        // and getTitleText must not rely on fields set there.
        getLayoutInflater().inflate(getContentLayout(), root);
        setContentView(root);
        ((TextView) findViewById(R.id.title_text)).setText(getTitleText());
    }
}
