/*
 * Configure screen the widget host opens when a moon widget is placed. It reads the widget id from
 * the launching intent and offers a dark-layout switch. On the close button it stores that choice,
 * asks the widget's provider for a first update and returns the id with RESULT_OK. Leaving any
 * other way keeps the RESULT_CANCELED set at the start, so the host drops the new widget. The
 * stored flag is static in AbstractMoonPhasesWidget, so it applies to every widget size.
 */
package net.zalralio.moon.ui.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Switch;

import com.google.firebase.perf.metrics.AppStartTrace;

import net.zalralio.moon.R;

public class AppWidgetConfigure extends Activity {

    /**
     * Stays INVALID_APPWIDGET_ID when the intent carries no id, and onCreate then finishes at
     * once.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private Switch mDarkSwitch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Reports this stage's time to Firebase Performance start tracing, as onStart and onResume
        // do for theirs.
        AppStartTrace.setLauncherActivityOnCreateTime("net.zalralio.moon.ui.widget.AppWidgetConfigure");
        super.onCreate(savedInstanceState);
        // Set before anything else, so a back press or the early finish below reports a cancelled
        // setup.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.widget_configure);

        mDarkSwitch = (Switch)findViewById(R.id.darkSwitch);
        mDarkSwitch.setChecked(true);
        View closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a widget id there is nothing to configure.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }
    private void close() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // The switch state becomes the dark flag that the provider's next onUpdate reads back from
        // preferences.
        AbstractMoonPhasesWidget.updateAppWidget(this, appWidgetManager, mAppWidgetId, mDarkSwitch.isChecked());
        // The host sends no first update to a widget with a configure screen, so its provider is
        // asked for one here, in the chosen layout.
        sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(appWidgetManager.getAppWidgetInfo(mAppWidgetId).provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{mAppWidgetId}));

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("net.zalralio.moon.ui.widget.AppWidgetConfigure");
        super.onResume();
    }
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("net.zalralio.moon.ui.widget.AppWidgetConfigure");
        super.onStart();
    }
}
