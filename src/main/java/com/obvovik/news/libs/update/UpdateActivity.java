/*
 * Full-screen update prompt, which UpdateChecker opens for updates not marked "n" (forced
 * updates). It reads a Version from the "version" extra and shows its release notes in a list. Its
 * one button installs an APK already downloaded for that version, or else starts an ApkDownloader.
 * The back key is swallowed, so the user can't simply leave the screen.
 */
package com.obvovik.news.libs.update;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.zentenix.absadapter.AbsAdapter;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.base.BaseActivity;
import com.brivonia.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Apk updates.
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener {
    private Version version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFlagged(R.layout.activity_update, true);
        Intent intent = getIntent();
        // The extra is put there by UpdateChecker. Without a usable Version there is nothing to
        // show, so the activity closes itself.
        if (intent != null && intent.hasExtra("version")) {
            version = (Version) intent.getSerializableExtra("version");
        }
        if (version == null) {
            finish();
        } else {
            showUpdateNotes();
        }
    }

    public void showUpdateNotes() {
        View updateButton = findViewById(R.id.update);
        ListView listView = (ListView) findViewById(R.id.message);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        updateButton.setOnClickListener(this);
        List<String> deses = version.getDeses();
        // Null notes are treated as an empty list. An empty list hides the ListView but still gets
        // an adapter.
        if (deses == null) {
            deses = new ArrayList<>();
        }
        if (deses.isEmpty()) {
            listView.setVisibility(View.GONE);
        }

        listView.setAdapter(new AbsAdapter<String>(this, deses, R.layout.layout_update_text) {
            @Override
            protected boolean onItemAdapter(ViewHolder holder, String item, int position) {
                return bindText(holder, item, position);
            }

            protected boolean bindText(ViewHolder holder, String item, int position) {
                holder.setTextById(R.id.text, item);
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as handled and never reaches super. All other keys keep their default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // If the per-version APK from an earlier download is present, it is installed right away
        // instead of being fetched again.
        File file = ApkDownloader.getApkFile(version);
        if (file.exists() && file.isFile()) {
            AppUtils.installApk(this, file.getPath());
        } else {
            new ApkDownloader(this, version).download();
        }
    }
}
