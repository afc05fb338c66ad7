/*
 * Shows a dialog-style screen after an app is installed or removed, reporting how much leftover
 * data the files named in the launching Intent take up. onCreate reads the extras, closes at once
 * when no file paths came, and sums the file sizes. populate then fills in the message, the icon
 * and the buttons. The clean button closes the dialog and opens MainActivity, and the ignore
 * button only closes it.
 */
package app.master.boostmaster.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import app.master.boostmaster.R;

import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.utils.Logger;
import master.app.libcleaner.utils.PackageUtils;
import master.app.libcleaner.utils.StringUtils;
import master.app.libcleaner.utils.TrashUtils;

public class TrashAppChangeDialog extends Activity implements View.OnClickListener {

    private ImageView appIcon;
    private TextView messageText;
    private TextView okButton;
    private TextView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_trash_app_change);
        Intent intent = getIntent();
        boolean fromInstall = intent.getBooleanExtra("extra_from_install", false);
        String appName = intent.getStringExtra("extra_app_name");
        String pkgName = intent.getStringExtra("extra_pkg_name");
        ArrayList<String> files = intent.getStringArrayListExtra("extra_file_paths");
        // With no file paths there is nothing to report, so the screen finishes before touching
        // any view.
        if (files == null || files.isEmpty()) {
            finish();
            return;
        }
        long totalSize = computeTotalSize(files);
        if (AppConfig.DEBUG) {
            Logger.i("TrashAppChangeDialog", "OnCreate this=" + this + ",mFromInstall=" + fromInstall + ",appName=" + appName + ",pkgName=" + pkgName + ",size=" + totalSize);
        }

        long shownSize;

        // A total of zero is shown as 4096 bytes, so the message never states a size of zero; any
        // non-zero total is shown as measured.
        if (totalSize == 0) {
            shownSize = 4096;
        } else {
            shownSize = totalSize;
        }
        populate(fromInstall, appName, pkgName, files, shownSize, false, intent.getIntegerArrayListExtra("extra_suggest_clean"));

    }

    private void populate(boolean fromInstall, String appName, String pkgName, ArrayList<String> files, long totalSize, boolean isZh, ArrayList<Integer> suggestClean) {

        String messageFormat;
        if (fromInstall) {
            // The format string takes the app name and the human-readable size; the result is
            // parsed as HTML below, so the resource may hold markup.
            messageFormat = String.format(getString(R.string.trash_app_install_msg), appName, StringUtils.formatBytes(totalSize));
        } else {
            messageFormat = String.format(getString(R.string.trash_app_uninstall_msg), appName, StringUtils.formatBytes(totalSize));
        }

        cancelButton = (TextView) findViewById(R.id.trash_app_change_dialog_ignoredBtn);
        okButton = (TextView) findViewById(R.id.trash_app_change_dialog_cleanBtn);
        messageText = (TextView) findViewById(R.id.trash_app_change_dialog_content);
        appIcon = (ImageView) findViewById(R.id.trash_app_change_dialog_app_icon);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Html.fromHtml(String) was deprecated at API 24, so newer releases pass the legacy mode
        // flag, which keeps the same parsing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            messageText.setText(Html.fromHtml(messageFormat));
        } else {
            messageText.setText(Html.fromHtml(messageFormat, Html.FROM_HTML_MODE_LEGACY));
        }

        // Without a package name there is no icon to show, so the screen closes even though the
        // message text is already set.
        if (pkgName != null) {
            appIcon.setImageDrawable(PackageUtils.getPkgIcon(pkgName));
        } else {
            finish();
        }

    }

    private long computeTotalSize(ArrayList<String> files) {
        if (files == null || files.isEmpty()) {
            return 0;
        }

        long totalSize = 0;
        // The try wraps the whole loop, so an exception on one file stops the sum there and
        // returns only what the earlier files added.
        try {
            for (String fileName : files) {
                // Each path is measured with a depth argument of 10.
                totalSize += TrashUtils.getFileSizeWithDepth(new File(fileName), 10);
            }
        } catch (Exception e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
        }

        return totalSize;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.trash_app_change_dialog_ignoredBtn) {
            finish();
        } else if (v.getId() == R.id.trash_app_change_dialog_cleanBtn) {
            // finish only schedules the close, so the MainActivity start below still runs.
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }
}
