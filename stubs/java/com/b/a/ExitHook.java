// Stand-in for an obfuscated outside library (com.b.a) whose exit hook Main2Activity calls before
// it leaves; no served package has it, and nothing is left to shut down here.
package com.b.a;

import android.content.Context;

public class ExitHook {

    /** Called as the app goes to the background. */
    public static void onExit(Context context) {
    }
}
