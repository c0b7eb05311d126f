// Stand-in for the publisher SDK's core: its alert, an Android AlertDialog with a message and a
// confirm button.
package com.galnotra.sdk.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Alert {
    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Activity activity) {
            builder = new AlertDialog.Builder(activity);
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setConfirmButton(DialogInterface.OnClickListener listener) {
            builder.setPositiveButton("确定", listener);
            return this;
        }

        public AlertDialog show() {
            return builder.show();
        }
    }
}
