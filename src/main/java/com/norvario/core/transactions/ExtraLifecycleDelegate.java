package com.norvario.core.transactions;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives the activity events that are not part of the main lifecycle: results, new intents,
 * permission answers and key presses.
 */
public interface ExtraLifecycleDelegate {

    /**
     * Same arguments as Activity.onActivityResult; data may be null when the started activity
     * returned no intent.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    /**
     * Called from the host's onRequestPermissionsResult with the same arguments.
     */
    void onPermissions(int requestCode, String[] permissions, int[] grantResults);

    /**
     * @return true if the back press was consumed
     */
    boolean onBackPressed();

    /**
     * @return true if the key event was consumed
     */
    boolean onKeyUp(int keyCode, KeyEvent event);
}
