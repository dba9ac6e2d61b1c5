/*
 * Base for chat screens. A subclass passes its layout id to the constructor, onCreate sets that
 * layout as content, and every onResume asks the application's layer manager to connect.
 */
package me.pear.ui.chat;

import android.os.Bundle;

import com.calroto.sdk.LayerClient;

import me.pear.PearApp;
import me.pear.ui.base.BaseActivity;

public abstract class BaseChatActivity extends BaseActivity {
    private final int layoutResId;

    public BaseChatActivity(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    protected LayerClient getLayerClient() {
        return ((PearApp) getApplication()).getLayerManager().getClient();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((PearApp) getApplication()).getLayerManager().connect();
    }
}
