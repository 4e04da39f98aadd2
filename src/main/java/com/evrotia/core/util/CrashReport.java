/*
 * Records every uncaught exception of the process as a plain-text report and lets the user e-mail
 * it, either at once from a notification or later from a dialog. One file in the app's private
 * files dir carries the report across the crash: saveReport writes it, showReportDialog reads it
 * on the next launch, and clearPendingReport deletes it. The notification tap does not delete that
 * file, so the dialog still appears at the next start. start must run before any crash, because
 * every other method relies on the context it stores.
 */
package com.evrotia.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;

import com.pellanex.goweather.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's crash reporter. start() installs it as the default uncaught-exception handler. On a
 * crash it writes a report (time, app version, device, thread and stack trace), keeps it in the
 * app's private files as the pending report and copies it to the SD card log folder
 * (LocalPath.LOG_DIR), posts a notification (crash_notif_*) whose tap opens an e-mail with the
 * report (subject crash_subject), and then hands the crash on to the handler that was installed
 * before it (which ends the process). On the next start, the first activity shown asks whether to
 * send the pending report (crash_dialog_*, crash_yes / crash_no); either answer clears it.
 */
public class CrashReport implements Thread.UncaughtExceptionHandler {

    private static final String SUPPORT_EMAIL = "support@mail.example";
    /** Report of the last crash not yet offered for sending, in the app's private files dir. */
    private static final String PENDING_REPORT_FILE = "crash_report.txt";
    private static final String NOTIFICATION_CHANNEL_ID = "crash_report";
    /**
     * Fixed id, so a later crash replaces the earlier notification and clearPendingReport can
     * cancel it.
     */
    private static final int NOTIFICATION_ID = 0x0C4A54;

    /**
     * The application context when there is one, so a handler that lives for the whole process
     * does not hold on to an activity.
     */
    private Context mContext;
    /**
     * The default handler found by start; null when none was set.
     */
    private Thread.UncaughtExceptionHandler mPreviousHandler;

    /**
     * A null context installs nothing, and uncaught exceptions then go to whatever handler was
     * already set.
     */
    public void start(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        mContext = appContext != null ? appContext : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The check is by type, so a second CrashReport object does not chain onto the first and
        // report each crash twice.
        if (current instanceof CrashReport) {
            // already installed in this process: keep the first one and its chain
            return;
        }
        mPreviousHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Activity callbacks can only be registered on an Application; with any other context the
        // file waits for a later start that has one.
        if (getPendingReportFile().exists() && mContext instanceof Application) {
            offerPendingReport((Application) mContext);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // The report is saved before the notification is posted, so it survives even if
            // posting fails.
            String report = buildReport(thread, ex);
            saveReport(report);
            showNotification(report);
        } catch (Throwable t) {
            // reporting must never hide the original crash
            t.printStackTrace();
        }
        // Without an earlier handler the process is killed here; returning would only end the
        // crashed thread and leave the rest of the app running.
        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, ex);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(10);
        }
    }

    /**
     * Builds header lines (time, package, version, Android release and SDK, device, thread), then
     * a blank line, then the trace. A version lookup that throws becomes "Version: unknown".
     */
    private String buildReport(Thread thread, Throwable ex) {
        StringBuilder sb = new StringBuilder();
        sb.append("Time: ")
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .append('\n');
        sb.append("Package: ").append(mContext.getPackageName()).append('\n');
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            sb.append("Version: ").append(pi.versionName).append(" (").append(pi.versionCode).append(")\n");
        } catch (Exception e) {
            sb.append("Version: unknown\n");
        }
        sb.append("Android: ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT)
                .append(")\n");
        sb.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("Thread: ").append(thread != null ? thread.getName() : "unknown").append("\n\n");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace also writes the "Caused by" chain, so the full cause list ends up in the
        // text.
        ex.printStackTrace(pw);
        pw.flush();
        sb.append(sw.toString());
        return sb.toString();
    }

    private void saveReport(String report) {
        // The private copy is overwritten by each crash, so only the latest one is ever offered.
        writeFile(getPendingReportFile(), report);
        // a lasting copy in the SD card log folder, when the card is writable
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // LOG_DIR is joined by string concatenation, so it has to begin with a path
                // separator.
                File dir = new File(Environment.getExternalStorageDirectory() + LocalPath.LOG_DIR);
                // If the folder cannot be made, the SD copy is skipped and only the private copy
                // is kept.
                if (dir.exists() || dir.mkdirs()) {
                    String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                            + ".txt";
                    writeFile(new File(dir, name), report);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(String report) {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // notification always sends the newest report. FLAG_IMMUTABLE exists from API 23, and
        // newer Android versions demand an explicit mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pending = PendingIntent.getActivity(mContext, 0, createSendIntent(report), flags);
        Notification.Builder builder;
        // Notification channels exist from API 26. Creating the channel again with the same id
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    mContext.getString(R.string.crash_notif_title), NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(mContext, NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        // Auto-cancel only removes the notification; the pending file stays until the dialog is
        // answered.
        builder.setSmallIcon(R.drawable.icon)
                .setTicker(mContext.getString(R.string.crash_notif_ticker_text))
                .setContentTitle(mContext.getString(R.string.crash_notif_title))
                .setContentText(mContext.getString(R.string.crash_notif_text))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pending)
                .setAutoCancel(true);
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    /** The e-mail with the report, wrapped in a chooser, ready to start from any context. */
    private Intent createSendIntent(String report) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_EMAIL, new String[] { SUPPORT_EMAIL });
        send.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.crash_subject));
        send.putExtra(Intent.EXTRA_TEXT, report);
        Intent chooser = Intent.createChooser(send, mContext.getString(R.string.crash_subject));
        // The intent may be started from the notification or from the application context, outside
        // any activity task, and that needs NEW_TASK.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return chooser;
    }

    /** Asks on the first activity that comes to the front whether to send the pending report. */
    private void offerPendingReport(final Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // The callback unregisters itself first, so the question comes up once even though
                // later activities also resume.
                app.unregisterActivityLifecycleCallbacks(this);
                showReportDialog(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void showReportDialog(final Activity activity) {
        final File file = getPendingReportFile();
        final String report = readFile(file);
        // A missing or unreadable file is dropped, so no dialog appears and nothing is retried.
        if (report == null) {
            file.delete();
            return;
        }
        try {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.crash_dialog_title)
                    .setMessage(R.string.crash_dialog_text)
                    .setPositiveButton(R.string.crash_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The report is cleared before sending, so it is gone even when no
                            // e-mail app can take the intent. Clearing also cancels the
                            // notification, which would otherwise offer the same report again.
                            clearPendingReport(file);
                            try {
                                activity.startActivity(createSendIntent(report));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(R.string.crash_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            clearPendingReport(file);
                        }
                    })
                    .create().show();
        } catch (Exception e) {
            // If the dialog cannot be shown, for example on a finishing activity, the file is kept
            // and offered again at the next start.
            e.printStackTrace();
        }
    }

    private void clearPendingReport(File file) {
        file.delete();
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFICATION_ID);
        }
    }

    private File getPendingReportFile() {
        // A fixed path in private storage, so the crashing run and the next launch find the same
        // file.
        return new File(mContext.getFilesDir(), PENDING_REPORT_FILE);
    }

    /**
     * Errors are printed and swallowed because this runs inside the crash handler. Opening the
     * stream truncates the file, so a write that fails midway leaves part of a report.
     */
    private static void writeFile(File file, String text) {
        Writer out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            out.write(text);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns null for a missing file or a read error. An empty file gives "", so the dialog is
     * still shown for it.
     */
    private static String readFile(File file) {
        if (!file.exists()) {
            return null;
        }
        Reader in = null;
        try {
            in = new InputStreamReader(new FileInputStream(file), "UTF-8");
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            // read never returns 0 for a non-empty buffer, so the loop ends at -1, the end of the
            // file.
            while ((n = in.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
