/*
 * Handles press-back-twice-to-exit. The first press, or any press more than 2000 ms after the last
 * prompt, shows a toast and records the time; a press within that window finishes the activity.
 */
package com.welretor.saenong.custom;

import android.app.Activity;
import android.widget.Toast;

public class BackPressCloseHandler { // 두 번 눌러 종료

    private final Activity m_activity;
    private long m_backKeyPressedTime = 0;
    private Toast m_toast;

    public BackPressCloseHandler(Activity activity) {
        m_activity = activity;
    }

    public void onBackPressed() {
        if (System.currentTimeMillis() > m_backKeyPressedTime + 2000) {
            m_backKeyPressedTime = System.currentTimeMillis();
            m_toast = Toast.makeText(m_activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
            m_toast.show();
            return;
        }
        m_activity.finish();
        m_toast.cancel();
    }
}
