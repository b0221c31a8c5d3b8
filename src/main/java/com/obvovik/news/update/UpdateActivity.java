/*
 * Update screen built from a Version passed as the serializable intent extra "version"; without
 * one it finishes at once. It lists the version's description lines. When the update button is
 * tapped, it installs the APK file already on disk for that version, or starts downloading it if
 * there is none.
 */
package com.obvovik.news.update;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.brivonia.util.AppUtils;
import com.zentenix.absadapter.AbsAdapter;
import com.obvovik.news.R;
import com.obvovik.news.activity.abstracts.BaseActivity;
import com.obvovik.news.libs.update.ApkDownloader;
import com.obvovik.news.libs.update.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {

    private Version mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("version")) {
            mVersion = (Version) intent.getSerializableExtra("version");
        }

        if (mVersion == null) {
            // initView is skipped on this path, so no click handler is set and onClick only ever
            // runs with a non-null version.
            finish();
        } else {
            initView();
        }
    }

    public void initView() {
        findViewById(R.id.update).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.message);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        List<String> list = mVersion.getDeses();
        // A null description list is treated as empty, and the list view is hidden when there is
        // nothing to show.
        if (list == null) list = new ArrayList<>();
        if (list.isEmpty()) {
            listView.setVisibility(View.GONE);
        }
        listView.setAdapter(new AbsAdapter<String>(this, list, R.layout.layout_update_text) {
            @Override
            protected boolean onItemAdapter(ViewHolder viewHolder, String item, int position) {
                viewHolder.setTextById(R.id.text, item);
                return false;
            }
        });
    }

    // The back key is consumed so the update screen cannot be dismissed
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        File file = ApkDownloader.getApkFile(mVersion);
        // Checking isFile as well as exists keeps a directory at that path from being handed to
        // the installer.
        if (file.exists() && file.isFile()) {
            AppUtils.installApk(this, file.getPath());
        } else {
            new ApkDownloader(this, mVersion).download();
        }
    }
}
