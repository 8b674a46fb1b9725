/*
 * Declares an activity with no layout or behaviour of its own.
 */
package com.raldaren.mas96345.more;

import android.app.Activity;

public class ErrorLogUpload extends Activity {
}
