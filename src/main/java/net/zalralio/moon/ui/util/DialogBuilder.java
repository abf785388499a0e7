/*
 * Builds and shows the app's dialogs, share and email intents and status-bar notifications through
 * static helpers that hold no state of their own. Each dialog method inflates a layout with no
 * parent, fills its views, attaches button or click listeners and shows the dialog at once.
 * Callers therefore need a context able to host a dialog, and an Activity for the methods that
 * finish it. Settings and URIs come from MoonphasesApplication getters, which also decide whether
 * the notification senders post anything. The three senders converge on showNotification, which
 * maps the action string to a notification id so that posts with the same action replace each
 * other.
 */
package net.zalralio.moon.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

import net.zalralio.moon.MoonphasesActivity;
import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.util.StringUtils;
import net.zalralio.moon.util.Utils;

public class DialogBuilder {

	private static final String TAG = DialogBuilder.class.getSimpleName();

    /**
     * Show the about dialog to the user
     * @param context Android context reference
     */
	public static void showAboutAppDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflated with a null root because the dialog frame becomes the parent once setView
		// attaches it, so layout parameters on the layout's root element are not applied.
		final View dialog = inflater.inflate(R.layout.dialog_app_about,
				null);

		builder
				.setTitle(R.string.app_action_about)
				.setView(dialog)
				.setPositiveButton(R.string.dialog_option_close,
						(dialog1, whichButton) -> dialog1.dismiss());

		((ImageView) dialog.findViewById(R.id.DialogAboutAppImage))
                .setImageResource(R.mipmap.ic_launcher);

		TextView textView = (TextView) dialog
				.findViewById(R.id.DialogAboutAppText);
		// Html.fromHtml renders the markup in the string resource, so tags in it show as styled
		// text instead of literal characters.
		textView.setText(Html.fromHtml(context
				.getString(R.string.app_about)));

		TextView url = (TextView) dialog
				.findViewById(R.id.DialogAboutVendorURL);
		url.setText(MoonphasesApplication.getAppVendorURL());
		// Linkify.ALL scans the vendor URL text and turns any web address, email address, phone
		// number or map address it finds into a tappable link.
		Linkify.addLinks(url, Linkify.ALL);

        ((TextView) dialog
                .findViewById(R.id.DialogAboputProVersionURL)).setVisibility(View.GONE);

		ImageView more = (ImageView) dialog
				.findViewById(R.id.DialogAboutMoreAppsImage);
		// Tapping the more-apps image opens the vendor's store page and leaves the About dialog
		// open, since nothing here dismisses it.
		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openAndroidMarket(context);
			}
		});

		// show() creates and displays the dialog in one step. No reference is kept, so only the
		// Close button or a cancel gesture closes it.
		builder.show();
	}

    /**
     * Show the rules and policies dialog
     * @param context Android context reference
     */
    public static void showPoliciesAppDialog(final Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);

        final View dialog = inflater.inflate(R.layout.dialog_app_policies,
                null);

        // Both buttons store the answer through setAcceptPolicies before dismissing, so the flag
        // is written whichever choice is made.
        builder
                .setTitle(R.string.rules_title)
                .setView(dialog)
                // Back and an outside touch do not close it: only a choice does.
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_option_yes,
                        (dialog1, whichButton) -> {
                            MoonphasesApplication.setAcceptPolicies(true);
                            dialog1.dismiss();
                        }).setNegativeButton(R.string.dialog_option_no, (dialog1, whichButton) -> {
            MoonphasesApplication.setAcceptPolicies(false);
            dialog1.dismiss();
            // Declining also finishes the calling activity, which is why this method takes an
            // Activity rather than a Context.
            context.finish();
        });

        TextView textView = (TextView) dialog
                .findViewById(R.id.PoliciesText);
        textView.setText(Html.fromHtml(context
                .getString(R.string.rules_details)));

        builder.show();
    }

    /**
     * Open the main Google Play Store entry
     * @param context Android context reference
     */
	public static void openAndroidMarket(Context context) {
		try {
			// The URISyntaxException from Utils.openUrl is only logged, and the user sees no
			// message when the store URI cannot be parsed.
			Utils.openUrl(context, MoonphasesApplication.getZalralioMarketUri());
		} catch (java.net.URISyntaxException e) {
			Log.e(TAG, "Error opening Market URL: " + e.getMessage());
		}
	}

    /**
     * Open the Google Play Store entry of this app
     * @param context Android context reference
     */
    public static void openAndroidMarketForThisApp(Context context) {
        try {
            // Same as openAndroidMarket, but it targets this app's own store URI.
            Utils.openUrl(context, MoonphasesApplication.getZalralioAppUri());
        } catch (java.net.URISyntaxException e) {
            Log.e(TAG, "Error opening Market URL: " + e.getMessage());
        }
    }

    /**
     * Open a sharing dialog and send a text with an URL
     * @param context Android context reference
     * @param subject Subject of the message
     * @param description Description of the message
     */
	public static void showSharedThisDialog(Context context, String subject, String description) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The wildcard text type lets the chooser offer any app that accepts shared text, and the
		// subject and body go in the standard extras.
		sharingIntent.setType("text/*");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
		// Wrapping the intent in a chooser shows the app picker every time, titled with the share
		// label, instead of using a remembered default app.
		context.startActivity(Intent.createChooser(sharingIntent,
                context.getString(R.string.app_action_share)));
	}

    /**
     * Open a sharing dialog and send a text with an URL to this app
     * @param context Android context reference
     */
    public static void showSharedThisDialog(Context context) {
        // Reuses the share label as the subject and sends this app's store URI as the message
        // body.
        showSharedThisDialog(
                context,
                context.getString(R.string.app_action_share),
                MoonphasesApplication.getZalralioAppUri());
    }

    /**
     * Show the latest change dialog
     * @param context Android context reference
     */
	public static void showLatestChangesDialog(Context context) {
        // The preference is saved before the dialog is built, so it is recorded as soon as the
        // dialog appears, not when the dialog is closed.
        MoonphasesApplication.savePrefShowChanges();
        showMoreDescriptionDialog(
                context,
                context.getString(R.string.app_action_changes),
                context.getString(R.string.latest_changes_text),
                R.mipmap.ic_launcher);
	}

    /**
     * Show a custom dialog
     * @param context Android context reference
     * @param title Title of the dialog
     * @param text Text of the dialog
     * @param image Res ID of the image to show
     */
	public static void showMoreDescriptionDialog(Context context, String title, String text, int image) {
		LayoutInflater li = LayoutInflater.from(context);
		
		// attachToRoot is false with a null root, so the returned view is the inflated layout
		// itself.
		View textEntryView = li.inflate(R.layout.dialog_app_generic, null, false);

		TextView textPhase = (TextView)textEntryView.findViewById(R.id.MoreDescriptionText);
		// The text is parsed as HTML, so callers may pass markup. image must be a drawable
		// resource id.
		textPhase.setText(Html.fromHtml(text));
		
		ImageView imagePhase = (ImageView)textEntryView.findViewById(R.id.MoreDescriptionImage);
		imagePhase.setImageResource(image);
		
		new AlertDialog.Builder(context)
	        .setTitle(title)
	        .setView(textEntryView)
	        .setPositiveButton(R.string.dialog_option_close,
                    (dialog, whichButton) -> dialog.dismiss()).show();
	}

    /**
     * Show a tooltip dialog
     * @param context Android context reference
     * @param description Description of the dialog
     */
    public static void showTooltipDialog(@NonNull Context context, @NonNull String description) {
        // Delegates with an empty title.
        showTooltipDialog(context, "", description);
    }

    /**
     * Show a tooltip dialog
     * @param context Android context reference
     * @param description Description of the dialog
     * @param title Title of the dialog
     */
    public static void showTooltipDialog(@NonNull Context context, String title, @NonNull String description) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogStyle);
        // An empty title shows no title row.
        builder.setTitle(title);

        LayoutInflater inflater = LayoutInflater.from(context);

        final View dialog = inflater.inflate(R.layout.dialog_app_tootip_text,
                null);

        TextView tvTooltip = (TextView) dialog
                .findViewById(R.id.TooltipText);
        tvTooltip.setText(Html.fromHtml(description));

        builder.setView(dialog);

        // The dialog is created before the listener so that the lambda can capture and dismiss it.
        // There are no buttons, so tapping the layout background or the text is the way to close
        // the tooltip besides cancelling.
        final AlertDialog alertDialog = builder.create();

        View.OnClickListener onClickListener = v -> alertDialog.dismiss();

        dialog.setOnClickListener(onClickListener);
        tvTooltip.setOnClickListener(onClickListener);

        alertDialog.show();
    }

    /**
     * Show a tooltip dialog with an image loaded from Firebase Storage
     *
     * @param context     Android context reference
     * @param title       Title of the dialog
     * @param resLocation Storage URL of the image to show
     */
    public static void showImageTooltipDialog(@NonNull Context context, String title,
                                              @NonNull String resLocation) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogStyle);

        LayoutInflater inflater = LayoutInflater.from(context);

        final View dialog = inflater.inflate(R.layout.dialog_app_tootip_image,
                null);

        TextView tvDialog = (TextView) dialog
                .findViewById(R.id.tvDialog);
        tvDialog.setText(title);

        ImageView ivDialog = (ImageView) dialog
                .findViewById(R.id.ivDialog);

        // The spinner stays visible until Glide reports either success or failure below, or the
        // download URL fails.
        final ProgressBar mProgressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);

        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        // getReferenceFromUrl needs a Firebase Storage URL. A string it cannot parse makes it
        // throw before any dialog is shown.
        final StorageReference referenceFromUrl = firebaseStorage.getReferenceFromUrl(resLocation);

        mProgressBar.setVisibility(View.VISIBLE);

        // The download URL lookup runs asynchronously. On success Glide starts loading with the
        // storage reference as its model, through FirebaseImageLoader. On failure the spinner is
        // hidden and the image view keeps whatever the layout gave it.
        referenceFromUrl.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // Glide is bound to the application context, so the request follows the
                // application's lifecycle rather than the dialog's host. DiskCacheStrategy.ALL
                // caches both the source and the transformed image for later opens.
                Glide.with(MoonphasesApplication.getAppContext())
                        .using(new FirebaseImageLoader())
                        .load(referenceFromUrl)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(new RequestListener<StorageReference, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, StorageReference model, Target<GlideDrawable> target, boolean isFirstResource) {
                                mProgressBar.setVisibility(View.INVISIBLE);
                                // Returning false lets Glide still apply its own error handling to
                                // the target, so this listener only hides the spinner.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, StorageReference model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                mProgressBar.setVisibility(View.INVISIBLE);
                                // Returning false lets Glide put the drawable into ivDialog with
                                // the cross-fade.
                                return false;
                            }
                        })
                        .into(ivDialog);
            }
        }).addOnFailureListener(e -> mProgressBar.setVisibility(View.INVISIBLE));

        // The dialog is shown right away while the image may still be loading, and the callbacks
        // above update its views later.
        builder.setView(dialog);

        final AlertDialog alertDialog = builder.create();

        // Tapping the background or the image dismisses the dialog, because it has no buttons.
        View.OnClickListener onClickListener = v -> alertDialog.dismiss();

        dialog.setOnClickListener(onClickListener);
        ivDialog.setOnClickListener(onClickListener);

        alertDialog.show();
    }

    /**
     * Show a tooltip dialog
     *
     * @param context     Android context reference
     * @param title       Title of the dialog
     * @param resLocation Res ID of the image to show
     */
    public static void showImageTooltipDialog(@NonNull Context context, String title,
                                              @NonNull int resLocation) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogStyle);

        LayoutInflater inflater = LayoutInflater.from(context);

        final View dialog = inflater.inflate(R.layout.dialog_app_tootip_image,
                null);

        TextView tvDialog = (TextView) dialog
                .findViewById(R.id.tvDialog);
        tvDialog.setText(title);
        // An empty or null title hides the title view entirely instead of leaving a blank line.
        tvDialog.setVisibility(StringUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        ImageView ivDialog = (ImageView) dialog
                .findViewById(R.id.ivDialog);

        final ProgressBar mProgressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);

        // A local resource is set synchronously, so the spinner from the shared layout stays
        // hidden from the start.
        mProgressBar.setVisibility(View.INVISIBLE);

        ivDialog.setImageResource(resLocation);

        builder.setView(dialog);

        final AlertDialog alertDialog = builder.create();

        View.OnClickListener onClickListener = v -> alertDialog.dismiss();

        dialog.setOnClickListener(onClickListener);
        ivDialog.setOnClickListener(onClickListener);

        alertDialog.show();
    }


    /**
     * Show a generic confirmation dialog
     * @param context Android context reference
     * @param title Title of the dialog
     * @param text Text of the dialog
     * @param callback Callback reference
     */
	public static void showConfirmationDialog(Context context, String title, String text, final ConfirmationCallback callback) {
		// Each button passes the DialogInterface to the callback, and AlertDialog dismisses itself
		// after either button. Cancelling with Back or an outside touch calls neither callback.
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(text)
		.setNegativeButton(R.string.dialog_option_no,
                (dialog, whichButton) -> callback.onCancel(dialog))
        .setPositiveButton(R.string.dialog_option_yes,
                (dialog, whichButton) -> callback.onYes(dialog)).show();
	}

    /**
     * Open Email App to send an email
     * @param context Android context reference
     * @param to Email receiver
     * @param subject Subject for the email
     */
    public static void openEmailApp(Context context, String to, String subject) {
        try {
            // Only the recipient and a non-empty subject are set here. The empty CC and body are
            // skipped by the isNotEmpty checks, and no attachment is added.
            Intent sendIntent = getSendEmailIntent(to, "", subject, "", null);
            context.startActivity(sendIntent);
        } catch(Exception e) {
            // Any failure is only logged, for example no installed app handling the mailto intent.
            Log.e(TAG, "Error opening Email App: " + e.getMessage());
        }
    }

    /**
     * Builds a SENDTO intent addressed through a mailto URI and adds each optional field only when
     * it is present. Callers start it themselves.
     */
    public static Intent getSendEmailIntent(String mailTo, String mailCC, String subject, CharSequence body, File attachment) {
        Intent result = new Intent(Intent.ACTION_SENDTO);

        result.setType("message/rfc822");
        // A null recipient yields the bare "mailto:" URI, which leaves the address for the user to
        // fill in.
        result.setData(Uri.parse("mailto:" + (mailTo == null ? "" : mailTo)));

        if (isNotEmpty(mailCC)) {
            // EXTRA_CC is read as a String array, so the single CC value is wrapped in a
            // one-element array.
            result.putExtra(Intent.EXTRA_CC, new String[] { mailCC });
        }
        if (isNotEmpty(subject)) {
            result.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (isNotEmpty(body)) {
            result.putExtra(Intent.EXTRA_TEXT, body);
        }
        if (attachment != null) {
            result.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
        }

        return  result;
    }

    /**
     * Compares the CharSequence's string form, so a styled body counts as empty only when it has
     * no characters.
     */
    private static boolean isNotEmpty(CharSequence body) {
        return !StringUtils.isEmpty(body.toString());
    }

    private static boolean isNotEmpty(String subject) {
        return !StringUtils.isEmpty(subject);
    }

    /**
	 * Send a generic notification
	 * @param context Android context reference
	 * @param message Message text
	 */
	public static void sendNotification(Context context, String message, String action) {
		// Posts only when both the notification switch and the community switch are on. It uses
		// the notification-specific vibration and sound settings.
		if (MoonphasesApplication.isNotificationEnabled()
				&& MoonphasesApplication.isCommunityEnabled()) {
			showNotification(context, message,
                    MoonphasesApplication.isNotificationVibrationEnabled(),
                    MoonphasesApplication.isNotificationSoundEnabled(),
                    MoonphasesApplication.getNotificationSoundName(), action);
		}
	}

	/**
	 * Gated by the phase-alert switch, but it shares the alert vibration and sound settings with
	 * sendAlert.
	 */
	public static void sendPhaseAlert(Context context, String message, String action) {
		if (MoonphasesApplication.isAlertPhaseEnabled()) {
			showNotification(context, message,
                    MoonphasesApplication.isAlertVibrationEnabled(),
                    MoonphasesApplication.isAlertSoundEnabled(),
                    MoonphasesApplication.getAlertSoundName(), action);
		}
	}
	
	/**
	 * Same as sendPhaseAlert, except that the general alert switch decides whether anything is
	 * posted.
	 */
	public static void sendAlert(Context context, String message, String action) {
		if (MoonphasesApplication.isAlertEnabled()) {
			showNotification(context, message,
                    MoonphasesApplication.isAlertVibrationEnabled(),
                    MoonphasesApplication.isAlertSoundEnabled(),
                    MoonphasesApplication.getAlertSoundName(), action);
		}
	}
	
	/**
	 * Builds one notification that opens MoonphasesActivity carrying the given action. Vibration
	 * and sound come from the caller, so each sender applies its own settings.
	 */
	private static void showNotification(Context context, String messageTxt, boolean enableVibration, boolean enableSound, String soundPath, String action) {

		Intent appIntent = new Intent(context, MoonphasesActivity.class);
		appIntent.setAction(action);
		// CLEAR_TOP together with SINGLE_TOP removes activities above an existing
		// MoonphasesActivity and hands it the intent through onNewIntent, instead of creating a
		// new instance.
		appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// The same id serves as the PendingIntent request code and as the notification id, so each
		// action has its own slot. A new post with the same action replaces the earlier
		// notification, while posts with different actions stack.
		int generalNotificationId = getId(action);

        // FLAG_ONE_SHOT lets the pending intent fire only once, and setAutoCancel below also
        // removes the notification when it is tapped.
        PendingIntent pending = PendingIntent.getActivity(
                context,
                generalNotificationId,
                appIntent,
                PendingIntent.FLAG_ONE_SHOT);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(messageTxt)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageTxt))
                .setAutoCancel(true)
				.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setContentIntent(pending);
		
		// Android reads the pattern as alternating wait and vibrate durations in milliseconds,
		// starting with a wait. Here it waits 1 s, vibrates 0.5 s, waits 1 s, vibrates 0.5 s and
		// waits 1 s. The one-element pattern holds only a 1 ms wait and no vibrate segment.
		notificationBuilder.setVibrate(enableVibration ? new long[] { 1000, 500, 1000, 500, 1000 } : new long[]{1});
		
		// A sound is set only when it is enabled and a path is present, and the path is parsed as
		// a URI as it stands. Otherwise no sound is set, since the defaults enable only lights.
		if (enableSound && !StringUtils.isEmpty(soundPath)) {
			notificationBuilder.setSound(Uri.parse(soundPath));
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(generalNotificationId, notificationBuilder.build());
	}

	/**
	 * Maps an action to a fixed notification id and falls back to 1007. Unknown actions therefore
	 * share the slot of MESSAGE_SENT_EVENT: "OTHER" and "MESSAGE_SENT_EVENT" both give 1007 and
	 * replace each other, while "PHASE_CHANGE_EVENT" gives 1009.
	 */
	private static int getId(String action) {
        int generalNotificationId = 1007;
        switch (action) {
            case "MOON_EVENT_EVENT":
                generalNotificationId = 1005;
                break;
            case "GENERAL_EVENT":
                generalNotificationId = 1003;
                break;
			case "PHASE_CHANGE_EVENT":
				generalNotificationId = 1009;
				break;
			case "MESSAGE_SENT_EVENT":
                generalNotificationId = 1007;
                break;
        }
		return generalNotificationId;
	}

    /**
     * Cancel all of the created notifications
     * @param context Android context reference
     */
    public static void cancelNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // cancelAll removes every notification this app has posted, whatever its id.
        notificationManager.cancelAll();
    }

    /**
     * Show the exit dialog
     * @param context Android context reference
     */
    public static void showExitDialog(final Activity context) {
        // Yes finishes the passed activity. No has a null listener, so it only dismisses the
        // dialog.
        new AlertDialog.Builder(context)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.app_action_exit)
        .setMessage(R.string.dialog_message_exit)
        .setPositiveButton(R.string.dialog_option_yes,
                (dialog, which) -> context.finish())
        .setNegativeButton(R.string.dialog_option_no, null)
        .show();
    }	
}
