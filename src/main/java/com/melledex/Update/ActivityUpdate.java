/*
 * Shows an update prompt built from intent extras and, once confirmed, downloads the new package
 * with FileDownloader and passes the file to the installer. onCreate fills in the description and
 * wires the two buttons. startDownload advances the view and starts a task whose listener drives
 * the progress bar and the percent text. The save path is built the same way in startDownload and
 * in completed, so the two must stay in step or the existence check will not find the file.
 */
package com.melledex.Update;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.melledex.IntentUtils;
import com.melledex.R;
import com.melledex.Views.AATextView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;

public class ActivityUpdate extends AppCompatActivity {

  String newVersionName;
  String updateDesc;
  String downloadLink;
  /**
   * Read from the extras: 1 marks a forced update, and any other value keeps the dismiss button.
   */
  int isForced;

  AATextView percentView;
  AATextView descriptionView;
  AATextView positiveButton;
  AATextView negativeButton;

  ViewSwitcher viewSwitcher;
  ProgressBar progressBar;


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_update_util);
    // Stretches the window to full width while its height follows the content.
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Views are bound before the extras are read because the branch below writes into them.
    bindViews();
    Bundle extras = getIntent().getExtras();

    if (extras != null) {
      newVersionName = extras.getString("INTENT_NEW_VERSION_NAME");
      updateDesc = extras.getString("INTENT_UPDATE_DESC");
      downloadLink = extras.getString("INTENT_UPDATE_DL_LINK");
      isForced = extras.getInt("INTENT_UPDATE_IS_FORCED");

      descriptionView.setText(updateDesc);
      descriptionView.setMovementMethod(new ScrollingMovementMethod());

      // With the negative button gone and back presses ignored, a forced update leaves the
      // download button as the only way forward.
      if (isForced == 1) {
        setFinishOnTouchOutside(false);
        negativeButton.setVisibility(View.GONE);
      }

      positiveButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          startDownload();
        }
      });

      negativeButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          finish();
        }
      });
    }
  }

  void bindViews() {
    percentView = findViewById(R.id.tv_percent);
    descriptionView = findViewById(R.id.tv_dialog_description);
    negativeButton = findViewById(R.id.tv_dialog_negative);
    positiveButton = findViewById(R.id.tv_dialog_positive);

    viewSwitcher = findViewById(R.id.vs);
    progressBar = findViewById(R.id.progress);
  }

  void startDownload() {
    // Advances the ViewSwitcher to its next child as the download begins.
    viewSwitcher.showNext();
    descriptionView.setText("در حال دریافت واپسین نگارش ، شکیبا باشید !");
    // start downloader
    FileDownloader.getImpl().create(downloadLink).setPath(FileDownloadUtils.getDefaultSaveRootPath() + File.separator + IntentUtils.getFileName(downloadLink))
        .setListener(createDownloadListener()).start();
  }

  private FileDownloadLargeFileListener createDownloadListener() {
    return new FileDownloadLargeFileListener() {
      @Override protected void warn(BaseDownloadTask task) {
      }

      @Override protected void started(BaseDownloadTask task) {
        progressBar.setIndeterminate(false);
      }

      // Rebuilds the save path from the task URL, matching the one set in startDownload. The
      // installer runs and the screen closes only if that file exists; otherwise the dialog stays
      // open.
      @Override protected void completed(BaseDownloadTask task) {
        progressBar.setIndeterminate(false);

        String appFileName = IntentUtils.getFileName(task.getUrl());
        File appFile = new File(FileDownloadUtils.getDefaultSaveRootPath() + File.separator + appFileName);

        if (appFile.exists()) {
          IntentUtils.installApk(ActivityUpdate.this, appFile);
          finish();
        }
      }

      @Override protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

      }

      @Override protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        // Percent done as an int: 512 of 2048 bytes gives 0.25 × 100 = 25. The float cast stops
        // the long division from truncating to 0.
        progressBar.setProgress((int) ((soFarBytes / (float) totalBytes) * 100));
        // Shows the downloaded and total sizes, both formatted by IntentUtils.formatFileSize and
        // joined by a slash.
        percentView.setText(
            IntentUtils.formatFileSize(soFarBytes, true) + "/" + IntentUtils.formatFileSize(
                totalBytes, true));
        progressBar.setIndeterminate(false);
      }

      // Until bytes arrive, the bar spins indeterminately and the percent view shows a preparing
      // message. The progress callbacks switch it back to determinate.
      @Override protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        progressBar.setIndeterminate(true);
        percentView.setText("در حال آماده\u200cسازی");
      }

      @Override
      protected void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes,
          long totalBytes) {
        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
      }

      // The int overloads only toggle the bar's indeterminate state and leave the texts unchanged.
      @Override protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        progressBar.setIndeterminate(true);
      }

      // On failure a message is shown, but the dialog stays open with the view already switched.
      @Override protected void error(BaseDownloadTask task, Throwable e) {
        IntentUtils.showMessage("خطایی در دانلود رخ داد", ActivityUpdate.this, ActivityUpdate.this);
      }

      @Override protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        progressBar.setIndeterminate(false);

      }

      @Override protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

      }
    };
  }

  /**
   * The empty body swallows back presses for forced and optional updates alike.
   */
  @Override public void onBackPressed() {
    // disable back button
  }
}
