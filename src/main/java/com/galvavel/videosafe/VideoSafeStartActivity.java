/*
 * Runs the app's start-up screen as a fixed chain of steps that ends by opening the password
 * check. Each step finishes by passing the next State to advanceStateOnUiThread, and advanceState
 * picks the work for that State. The order is: rating prompt, crash report upload, day-app licence
 * grant, agreement, SD card check, version check, then password entry. Steps that need the user
 * show a managed dialog, and its buttons or onActivityResult post the next State. Asynchronous
 * steps post it from their callbacks. Any step that posts nothing, such as an SD card error or a
 * declined agreement, stops the chain there.
 */
package com.galvavel.videosafe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvavel.util.AgreementDbAdapter;
import com.galvavel.util.AppVersion;
import com.galvavel.util.ShortcutUtil;
import com.galvavel.util.VersionChecker;
import com.galvavel.util.VersionCheckerListener;
import com.galvavel.util.log.Logger;
import com.galvavel.util.sdcard.SdcardErrorDialogFragment;
import com.galvavel.util.sdcard.SdcardUtil;
import com.galvavel.util.trace.CrashHandler;
import com.galvavel.util.trace.DefaultExceptionHandler;

import java.text.MessageFormat;
import java.util.Date;

public class VideoSafeStartActivity extends VideoSafeActivity {
    private static final Logger logger = Logger.getLogger(VideoSafeStartActivity.class);

    private VideoSafeSettingDbAdapter settingAdapter;

    /**
     * Request code for the market page opened from the rating dialog; any result for it moves the
     * flow on.
     */
    private static final int REQUEST_RATE_IN_MARKET = 1;

    private static final int AGREEMENT_DIALOG = 0;

    private static final int VERSION_DIALOG = 1;

    private static final int DAY_APP_LICENSE_DIALOG = 6;

    private static final int RATE_MARKET_DIALOG = 7;

    /**
     * Declaration order differs from flow order, which is INIT, MARKET_RATED, CRASH_SENT,
     * DAY_APP_PROMOTION_CHECKED, AGREED, MEDIA_CHECKED, VERSION_ACCEPTED.
     */
    private enum State {
        INIT,
        MARKET_RATED,
        DAY_APP_PROMOTION_CHECKED,
        CRASH_SENT,
        MEDIA_CHECKED,
        AGREED,
        VERSION_ACCEPTED
    }

    /**
     * Last State passed to advanceState; read back only for the error text in its default branch.
     */
    private State state;

    /**
     * Set by the version listener only when an upgrade is required, before VERSION_DIALOG is
     * shown, because the dialog builder reads it.
     */
    private AppVersion upgradeToVersion;

    /**
     * Set in onCreate and replaced by the version listener's value; its name keys the stored
     * agreement and its version fills the titles.
     */
    private AppVersion currentVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.init);

        // Must be set before the flow starts, because showLicenseDialog and the agreement dialog
        // read it.
        this.currentVersion = VersionChecker.getCurrentVersion(this);
        String init = this.getResources().getString(R.string.init);
        // MessageFormat substitutes the version string into the placeholder of the resource text.
        init = MessageFormat.format(init, this.currentVersion.getVersion());
        TextView initTextView = (TextView) findViewById(R.id.initTextView);
        initTextView.setText(init);

        // Opened here and closed in onDestroy, so it lives exactly as long as the activity.
        settingAdapter = new VideoSafeSettingDbAdapter(this);

        ShortcutUtil.createShortCut(this, this.getResources().getString(R.string.app_shortname));

        // Called on the UI thread, so the first step runs at once inside onCreate.
        this.advanceStateOnUiThread(State.INIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        settingAdapter.close();
        settingAdapter = null;
    }

    /**
     * Activity.runOnUiThread runs the action immediately when already on the UI thread, so
     * synchronous steps chain in one call stack. From background callbacks it queues the action on
     * the UI thread instead.
     */
    private void advanceStateOnUiThread(final State newState) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                advanceState(newState);
            }
        });
    }

    private void advanceState(State newState) {
        // Stored before dispatch so the default branch can report the value.
        this.state = newState;
        switch (state) {
            case INIT:
                if (SdcardUtil.hasDupe(this)) {
                    // Saved as a stack trace ahead of the MARKET_RATED step, which submits saved
                    // stack traces.
                    DefaultExceptionHandler.saveStackTrace("Duplicate sdcard directory detected");
                }

                // check market rating before submitting crash reports
                if (MarketRatePreference.checkRatingNeeded(this)) {
                    // Its No thanks button, a cancel, or the return from the market page posts
                    // MARKET_RATED.
                    this.showDialog(RATE_MARKET_DIALOG);
                } else {
                    advanceStateOnUiThread(State.MARKET_RATED);
                }
                break;
            case MARKET_RATED:
                submitStackTrace();
                break;
            case CRASH_SENT:
                this.checkDayAppLicense();
                break;
            case DAY_APP_PROMOTION_CHECKED:
                this.showLicenseDialog();
                break;
            case AGREED:
                this.checkSdcardWritable();
                break;
            case MEDIA_CHECKED:
                this.checkVersion();
                break;
            case VERSION_ACCEPTED:
                PasswordInputActivity.startActivityToCheckPassword(this);
                break;
            default:
                // Every current State has a case, so a constant added without one fails here
                // instead of stalling the flow silently.
                logger.error("Cannot handle state " + this.getState());
                throw new RuntimeException("Cannot handle state " + this.getState());
        }
    }

    public void submitStackTrace() {
        // The listener may fire off the UI thread, hence the posted transition; if it never fires,
        // the flow waits here.
        CrashHandler.submitStackTracesAsync(this, new CrashHandler.OnStackTraceSubmittedListener() {
            @Override
            public void onSubmitted() {
                advanceStateOnUiThread(State.CRASH_SENT);
            }
        });
    }

    public void checkSdcardWritable() {
        boolean dialogShown = false;
        try {
            // A thrown check is logged below and treated as writable, so only a definite false
            // stops the flow.
            boolean sdcardMounted = SdcardUtil.isSdcardWritable(this);
            if (!sdcardMounted) {
                // The flow stops here: no further State is posted while the error dialog is up.
                SdcardErrorDialogFragment.showDialog(this, "support@mailhost.example",
                        R.string.fail_access_sd_card, "Failed to access SDCard at start-up screen", true);
                dialogShown = true;
            }
        } catch (Exception ex) {
            logger.error("Cannot check sdcard", ex);
        }

        if (!dialogShown) {
            advanceStateOnUiThread(State.MEDIA_CHECKED);
        }
    }

    public void showLicenseDialog() {
        // The agreement is stored per version name, so a new name asks again while a repeat launch
        // of the same name skips the dialog.
        if (!AgreementDbAdapter.hasAgreement(this, this.currentVersion.getName())) {
            showDialog(AGREEMENT_DIALOG);
        } else {
            advanceStateOnUiThread(State.AGREED);
        }
    }

    public void checkVersion() {
        // Failure and the no-upgrade result both post VERSION_ACCEPTED, so an unreachable update
        // file never blocks start-up.
        VersionChecker.retrieveLatestVersion(this, new MyVersionCheckerListener(),
                "http://updates.example/app/version_1.0_up.txt");
    }

    private void checkDayAppLicense() {
        VideoSafeLicenseClient licenseClient = new VideoSafeLicenseClient(this,
                "content://com.galvavel.videosafelicense2.videosafelicenseprovider");
        // Called with false, and the next step is posted straight after without waiting for any
        // outcome of the grant.
        licenseClient.grantDayAppLicense(false);
        advanceStateOnUiThread(State.DAY_APP_PROMOTION_CHECKED);
    }

    /**
     * Called the first time each id is shown; the Activity then reuses the built dialog, so
     * VERSION_DIALOG text reflects upgradeToVersion as it was at that first call.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;

        switch (id) {
            case AGREEMENT_DIALOG:
                AlertDialog.Builder agreementBuilder = new AlertDialog.Builder(this);

                agreementBuilder.setIcon(R.drawable.icon);
                String title = this.getResources().getString(R.string.setup_warning_title);
                title = MessageFormat.format(title, this.currentVersion.getVersion());
                agreementBuilder.setTitle(title);

                TextView agreement = (TextView) LayoutInflater.from(this).inflate(R.layout.agreement, null, false);
                agreementBuilder.setView(agreement);
                agreementBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Dismisses the dialog and records the current time and version name
                        // before moving on, so later starts skip this dialog.
                        dismissDialog(AGREEMENT_DIALOG);
                        AgreementDbAdapter.createAgreement(VideoSafeStartActivity.this, new Date().getTime(),
                                VideoSafeStartActivity.this.currentVersion.getName());
                        advanceStateOnUiThread(State.AGREED);
                    }
                });

                agreementBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining closes the start screen, ending the flow without reaching the
                        // password check.
                        VideoSafeStartActivity.this.finish();
                    }
                });

                agreementBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        VideoSafeStartActivity.this.finish();
                    }
                });

                result = agreementBuilder.create();
                break;
            case VERSION_DIALOG:
                // If either version is missing, the upgrade prompt is skipped and the flow
                // continues, leaving result null.
                if (currentVersion == null || upgradeToVersion == null) {
                    this.advanceStateOnUiThread(State.VERSION_ACCEPTED);
                    break;
                }

                AlertDialog.Builder versionBuilder = new AlertDialog.Builder(this);
                versionBuilder.setIcon(R.drawable.alert_dialog_icon);
                versionBuilder.setTitle(R.string.upgrade_header);

                View upgradeView = LayoutInflater.from(this).inflate(R.layout.upgrade, null, false);

                TextView oldVersionView = (TextView) upgradeView.findViewById(R.id.version_old);
                String oldVersionText = "You are currently using " + currentVersion.getName() + " version "
                        + currentVersion.getVersion() + ".";
                oldVersionView.setText(oldVersionText);

                TextView newVersionView = (TextView) upgradeView.findViewById(R.id.version_new);

                StringBuilder newVersionStringBuilder = new StringBuilder();

                newVersionStringBuilder.append(upgradeToVersion.getName() + " version " + upgradeToVersion.getVersion()
                        + " is now available.");
                // Each description line follows after a blank line; name "X", version "2.0" and
                // descriptions ["a","b"] give "X version 2.0 is now available.\n\na\n\nb".
                for (String desc : this.upgradeToVersion.getDescription()) {
                    newVersionStringBuilder.append("\n\n" + desc);
                }

                newVersionView.setText(newVersionStringBuilder.toString());

                versionBuilder.setView(upgradeView);
                versionBuilder.setPositiveButton(R.string.continue_version, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissDialog(VERSION_DIALOG);
                        advanceStateOnUiThread(State.VERSION_ACCEPTED);
                    }
                });
                // Opens the upgrade's market URL and closes this screen instead of continuing.
                versionBuilder.setNegativeButton(R.string.exit_upgrade, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(upgradeToVersion.getMarketUrl()));
                        startActivity(intent);
                        VideoSafeStartActivity.this.finish();
                    }
                });
                // Not cancelable, so the user must pick one of the two buttons to leave it.
                versionBuilder.setCancelable(false);
                result = versionBuilder.create();
                break;
            case RATE_MARKET_DIALOG:
                AlertDialog.Builder rateInMarketBuilder = new AlertDialog.Builder(this);
                rateInMarketBuilder.setIcon(R.drawable.icon);
                rateInMarketBuilder.setTitle(R.string.share_love);

                View rateInMarketView = LayoutInflater.from(this).inflate(R.layout.rate_in_market, null, false);
                rateInMarketBuilder.setView(rateInMarketView);

                // Does not advance itself; the flow resumes in onActivityResult once the market
                // page returns.
                rateInMarketBuilder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.galvavel.videosafe"));
                        VideoSafeStartActivity.this.startActivityForResult(intent, REQUEST_RATE_IN_MARKET);
                    }
                });

                rateInMarketBuilder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        advanceStateOnUiThread(State.MARKET_RATED);
                    }
                });

                rateInMarketBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        advanceStateOnUiThread(State.MARKET_RATED);
                    }
                });

                result = rateInMarketBuilder.create();
                break;
            case DAY_APP_LICENSE_DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.icon).setTitle(R.string.day_app_promotion_title);
                builder.setMessage(R.string.day_app_promotion);

                // Same provider URI as checkDayAppLicense, but grants with true before continuing;
                // the dialog is not cancelable, so this button is the only exit.
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        VideoSafeLicenseClient licenseClient = new VideoSafeLicenseClient(VideoSafeStartActivity.this,
                                "content://com.galvavel.videosafelicense2.videosafelicenseprovider");
                        licenseClient.grantDayAppLicense(true);

                        advanceStateOnUiThread(State.DAY_APP_PROMOTION_CHECKED);
                    }
                });

                builder.setCancelable(false);
                result = builder.create();
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    private State getState() {
        return state;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_RATE_IN_MARKET:
                // Continues whatever resultCode or data the market page returned.
                advanceStateOnUiThread(State.MARKET_RATED);
                break;
            default:
                break;
        }
    }

    /**
     * Receives the version check result and either shows the upgrade dialog or continues to the
     * password check. It posts through advanceStateOnUiThread because the thread it is called on
     * is not fixed here. currentVersion is replaced by the checker's value, which VERSION_DIALOG
     * then null-checks.
     */
    private class MyVersionCheckerListener implements VersionCheckerListener {

        @Override
        public void versionRetrieved(boolean upgradeRequired, AppVersion currentVersion, AppVersion upgradeToVersion,
                AppVersion premierVersion) {

            VideoSafeStartActivity.this.currentVersion = currentVersion;

            if (upgradeRequired) {
                // Stored before showDialog because onCreateDialog reads the field when building
                // the dialog.
                VideoSafeStartActivity.this.upgradeToVersion = upgradeToVersion;
                VideoSafeStartActivity.this.showDialog(VERSION_DIALOG);
            } else {
                advanceStateOnUiThread(State.VERSION_ACCEPTED);
            }

        }

        @Override
        public void failedVersionRetrieval() {
            advanceStateOnUiThread(State.VERSION_ACCEPTED);
        }

    }

}
