package com.dorsavo.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Shows the [app] notice of media/app.ini once per notice name. The name that was confirmed is
 * kept in app_notice.ini.
 */
public class AppController {
    private final Context context;
    private ResultHolder notice;
    final String saveKey = "confirmed";

    public AppController(Context ctx) {
        this.context = ctx;
        // The first run has no notice, so it fetches one. The posted second run has a notice, so
        // it shows it on the main thread.
        new Thread(new RefreshRunnable(this)).start();
    }

    /**
     * On the thread it reads the [app] notice and, unless confirmed before, posts itself to the
     * main thread, where it shows the notice.
     */
    void refresh() {
        if (notice != null) {
            new AlertDialog.Builder(context).setTitle(notice.name).setMessage(notice.description)
                    .setPositiveButton("确定", new DialogClickListener(this)).show();
            return;
        }
        try {
            String data = HttpClient.fetchText(UrlConfig.getUrl("media/app.ini"));
            if (data == null)
                return;
            IniParser ini = new IniParser();
            ini.loadStream(new ByteArrayInputStream(data.getBytes("UTF-8")));
            ResultHolder result = new ResultHolder(this);
            result.name = ini.getValue("app", "name");
            result.description = ini.getValue("app", "description");
            // A notice already confirmed under the same name is not shown again; a new name shows
            // it again.
            if (result.name.equals(readSaved()))
                return;
            notice = result;
            new Handler(Looper.getMainLooper()).post(new RefreshRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String readSaved() {
        try {
            IniParser saved = new IniParser();
            saved.loadFromPath(getSaveTarget());
            return saved.getValue("app", saveKey);
        } catch (IOException e) {
            // With no saved file this is null, so the notice is shown.
            return null;
        }
    }

    void onDialogConfirmed() {
        // The write happens off the main thread that the dialog runs on.
        new Thread(new SaveRunnable(this)).start();
    }

    String getSaveTarget() {
        return context.getFilesDir().getAbsolutePath() + "/app_notice.ini";
    }

    String getSaveData() {
        return notice.name;
    }

    void save(String target, String key, String section, String data) {
        // The whole file is replaced, e.g. save(t, "confirmed", "app", "News") writes
        // "[app]\nconfirmed=News\n".
        FileUtil.writeTextFile(target, "[" + section + "]\n" + key + "=" + data + "\n");
    }
}
