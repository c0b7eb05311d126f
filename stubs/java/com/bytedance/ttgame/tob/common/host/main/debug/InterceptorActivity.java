// Stand-in for ByteDance's game SDK debug page that shows a failed request: a plain page listing
// the extras it was opened with.
package com.bytedance.ttgame.tob.common.host.main.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class InterceptorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        TextView view = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setText(text);
        setContentView(view);
    }
}
