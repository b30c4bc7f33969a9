// Stand-in for the game's Cocos2d-x engine activity: a plain screen that says so.
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Game engine (Cocos2d-x) stand-in");
        setContentView(text);
    }
}
