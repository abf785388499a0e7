/*
 * Shows the current weather, a four-day forecast and the current season, with the days left until
 * each season, inside an ad-hosting fragment. onCreateView subscribes the fragment to Weather
 * callbacks and to preference changes, and onDestroy removes both. refresh() either starts or
 * refreshes the shared Weather source. Its callback, onWeatherReaded, passes the latest
 * WeatherInfo to loadWeather, which caches it in mWeatherInfo and fills every view. A ViewSwitcher
 * shows the weather panel (child 0) only while weather is enabled and data exists, and shows child
 * 1 otherwise.
 */
package net.zalralio.moon.ui.weather;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.ad.AdMobFragment;
import net.zalralio.moon.model.utils.SeasonUtil;
import net.zalralio.moon.util.StringUtils;
import net.zalralio.moon.util.Utils;
import net.zalralio.weather.Weather;
import net.zalralio.weather.WeatherInfo;
import net.zalralio.weather.WeatherListener;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class WeatherFragment extends AdMobFragment implements WeatherListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The last weather data received; null until the first callback arrives, which makes onResume
	 * call refresh instead of redrawing from cache.
	 */
	private WeatherInfo mWeatherInfo;
	/**
	 * Recomputed from SeasonUtil on every updateWeatherInfo, so it reflects the season at the time
	 * the views were last filled.
	 */
	private SeasonUtil.Season mSeason;

	private TextView tvWeatherLocationCity;

	private TextView tvWeatherTemp;
	private TextView tvWeatherTempMin;
	private TextView tvWeatherTempMax;
	private TextView tvWeatherState;
	private TextView tvWeatherWind;
	private TextView tvWeatherPressure;
	private TextView tvWeatherHumidity;
	private TextView tvWeatherCloudy;
	private TextView tvWeatherTime;
	private TextView tvWeatherDate;

	private TextView tvWeatherForecastDate1;
	private TextView tvWeatherForecastDate2;
	private TextView tvWeatherForecastDate3;
	private TextView tvWeatherForecastDate4;

	private TextView tvWeatherForecastTempMin1;
	private TextView tvWeatherForecastTempMin2;
	private TextView tvWeatherForecastTempMin3;
	private TextView tvWeatherForecastTempMin4;

	private TextView tvWeatherForecastTempMax1;
	private TextView tvWeatherForecastTempMax2;
	private TextView tvWeatherForecastTempMax3;
	private TextView tvWeatherForecastTempMax4;

	private ImageView ivWeatherCurrent;
	private ImageView ivWeatherForecastImg1;
	private ImageView ivWeatherForecastImg2;
	private ImageView ivWeatherForecastImg3;
	private ImageView ivWeatherForecastImg4;
	private ImageView ivReload;
	private ImageView ivSeason;

	private ViewSwitcher switcher;

	private TextView tvSeason;
	private TextView tvSeasonFall;
	private TextView tvSeasonWinter;
	private TextView tvSeasonSummer;
	private TextView tvSeasonSpring;

	private static WeatherFragment _instance;
	/**
	 * Localised condition labels indexed by weather code; loaded in createComponents and read
	 * through the clamped lookup in getCurrentCondition.
	 */
	private String[] conditionNames;
	/**
	 * Localised season titles indexed by season id, read through getCurrentSeason.
	 */
	private String[] seasonsNames;

	/**
	 * Creates a new fragment on every call rather than reusing one.
	 */
	public static Fragment instance() {
		return new WeatherFragment();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
	                         @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weather, container, false);
		// Subscribes before any refresh so onWeatherReaded receives the result; the matching
		// removeListener is in onDestroy.
		Weather.addListener(this);
		createComponents(view);

		MoonphasesApplication.registerOnSharedPreferenceChangeListener(this);

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		createAdView(view, R.id.adView);
	}

	/**
	 * Binds every view field, wires the reload icon to refresh and loads both label arrays; this
	 * must run before updateWeatherInfo, whose lookups index conditionNames and seasonsNames.
	 */
	protected void createComponents(View rootView) {
		// TextView
		tvWeatherLocationCity = (TextView) rootView
				.findViewById(R.id.tvWeatherLocationCity);
		tvWeatherTime = (TextView) rootView.findViewById(R.id.tvWeatherTime);
		tvWeatherDate = (TextView) rootView.findViewById(R.id.tvWeatherDate);
		tvWeatherState = (TextView) rootView.findViewById(R.id.tvWeatherState);
		tvWeatherWind = (TextView) rootView.findViewById(R.id.tvWeatherWind);
		tvWeatherPressure = (TextView) rootView
				.findViewById(R.id.tvWeatherPressure);
		tvWeatherHumidity = (TextView) rootView
				.findViewById(R.id.tvWeatherHumidity);
		tvWeatherCloudy = (TextView) rootView
				.findViewById(R.id.tvWeatherCloudy);
		tvSeason = (TextView) rootView.findViewById(R.id.tvSeason);
		ivSeason = (ImageView) rootView.findViewById(R.id.ivSeason);

		tvWeatherTemp = (TextView) rootView.findViewById(R.id.tvWeatherTemp);
		tvWeatherTempMin = (TextView) rootView
				.findViewById(R.id.tvWeatherTempMin);
		tvWeatherTempMax = (TextView) rootView
				.findViewById(R.id.tvWeatherTempMax);

		tvWeatherForecastDate1 = (TextView) rootView
				.findViewById(R.id.tvForecastDate1);
		tvWeatherForecastDate2 = (TextView) rootView
				.findViewById(R.id.tvForecastDate2);
		tvWeatherForecastDate3 = (TextView) rootView
				.findViewById(R.id.tvForecastDate3);
		tvWeatherForecastDate4 = (TextView) rootView
				.findViewById(R.id.tvForecastDate4);

		tvWeatherForecastTempMin1 = (TextView) rootView
				.findViewById(R.id.tvForecastMin1);
		tvWeatherForecastTempMin2 = (TextView) rootView
				.findViewById(R.id.tvForecastMin2);
		tvWeatherForecastTempMin3 = (TextView) rootView
				.findViewById(R.id.tvForecastMin3);
		tvWeatherForecastTempMin4 = (TextView) rootView
				.findViewById(R.id.tvForecastMin4);

		tvWeatherForecastTempMax1 = (TextView) rootView
				.findViewById(R.id.tvForecastMax1);
		tvWeatherForecastTempMax2 = (TextView) rootView
				.findViewById(R.id.tvForecastMax2);
		tvWeatherForecastTempMax3 = (TextView) rootView
				.findViewById(R.id.tvForecastMax3);
		tvWeatherForecastTempMax4 = (TextView) rootView
				.findViewById(R.id.tvForecastMax4);

		tvSeasonFall = (TextView) rootView.findViewById(R.id.tvSeasonFall);
		tvSeasonSpring = (TextView) rootView.findViewById(R.id.tvSeasonSpring);
		tvSeasonSummer = (TextView) rootView.findViewById(R.id.tvSeasonSummer);
		tvSeasonWinter = (TextView) rootView.findViewById(R.id.tvSeasonWinter);

		// ImageView
		ivWeatherCurrent = (ImageView) rootView
				.findViewById(R.id.ivWeatherCurrent);
		ivWeatherForecastImg1 = (ImageView) rootView
				.findViewById(R.id.ivForecastImage1);
		ivWeatherForecastImg2 = (ImageView) rootView
				.findViewById(R.id.ivForecastImage2);
		ivWeatherForecastImg3 = (ImageView) rootView
				.findViewById(R.id.ivForecastImage3);
		ivWeatherForecastImg4 = (ImageView) rootView
				.findViewById(R.id.ivForecastImage4);
		ivReload = (ImageView) rootView.findViewById(R.id.reloadWeather);

		this.ivReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});


		switcher = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcherWeather);

		Resources res = getResources();
		conditionNames = res.getStringArray(R.array.weather_names_array);
		seasonsNames = res.getStringArray(R.array.season_titles_array);

		// Starts on the non-weather child until data arrives and updateWeatherDisplay switches to
		// child 0.
		switcher.setDisplayedChild(1);
		requestNewInterstitial();
	}

	/**
	 * When offline, only a snackbar appears and the switcher is left as it was. When online,
	 * updateWeatherDisplay runs right away, so child 1 stays visible until new data arrives
	 * asynchronously through onWeatherReaded.
	 */
	@NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
	public void refresh() {
        // If not is network availability, show a message.
        if (!Utils.isOnline(getActivity())) {
            Snackbar.make(getActivity().findViewById(R.id.drawer_layout),
                    R.string.dialog_message_no_conection, Snackbar.LENGTH_SHORT).show();
        } else {
            // Refresh
            if (MoonphasesApplication.isWeatherEnabled()) {
				if(Weather.isInited()){
					// The scale comes from the stored metric preference through enum valueOf, so
					// that text must match a Scale constant name exactly or valueOf throws
					// IllegalArgumentException.
					Weather.refresh(Weather.Scale.valueOf(MoonphasesApplication.getDefaultMetricWeather()));
				} else {
					// First use needs a location; when none is known, init is skipped and Weather
					// stays uninitialised, so the next refresh tries again.
					LatLng latLng = Utils.getLocation(MoonphasesApplication.getAppContext());
					if (latLng != null) {
						Weather.init(getContext(), Weather.Scale.valueOf(MoonphasesApplication.getDefaultMetricWeather()), 30, latLng.latitude, latLng.longitude);
					}
				}
			}
            updateWeatherDisplay();
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Without cached data a fetch is started; with it, the views are filled again from
		// mWeatherInfo without a network call.
		if (mWeatherInfo == null)
			refresh();
		else {
			loadWeather(mWeatherInfo);
		}
		updateWeatherDisplay();
		// The interstitial is shown only when the application's weather interstitial flag is on.
		showInterstitial(MoonphasesApplication.isAdInterstitialWeatherEnabled());
	}

	/**
	 * Stores the info even when weather is disabled, but fills the views only when weather is
	 * enabled and the info is non-null.
	 */
	private void loadWeather(WeatherInfo weatherInfo) {
		this.mWeatherInfo = weatherInfo;
		if (MoonphasesApplication.isWeatherEnabled() && mWeatherInfo != null) {
			updateWeatherInfo();
		}
	}

	/**
	 * Child 0 (the weather panel) needs both the preference to be on and data to be present; the
	 * progress indicator is dismissed in either case.
	 */
	private void updateWeatherDisplay(){
		if (MoonphasesApplication.isWeatherEnabled() && mWeatherInfo != null) {
			switcher.setDisplayedChild(0);
		} else {
			switcher.setDisplayedChild(1);
		}
		dismissProgress();
	}

	/**
	 * Requires a non-null mWeatherInfo with forecast entries 1 to 5; loadWeather guards the null
	 * case before calling it.
	 */
	private void updateWeatherInfo() {

		Date date = mWeatherInfo.getCurrentConditionDate();
		String unitTemperature = mWeatherInfo.getUnitTemperature();

		this.mSeason = SeasonUtil.getCurrent();

		// Location
		tvWeatherLocationCity.setText(mWeatherInfo.getLocationCity() + ", " + mWeatherInfo.getLocationCountry());

		// Now
		tvWeatherTime.setText(getCurrentTime(date));
		tvWeatherDate.setText(getCurrentDate(date));
		tvWeatherState.setText(getCurrentCondition(mWeatherInfo.getCurrentCode()));
		// Values and unit suffixes are joined with no space, for example wind speed followed
		// directly by its unit.
		tvWeatherWind.setText(mWeatherInfo.getWindSpeed() + mWeatherInfo.getUnitSpeed());
		tvWeatherHumidity.setText(getWeatherHumidity());
		tvWeatherPressure.setText(mWeatherInfo.getAtmospherePressure() + mWeatherInfo.getUnitPressure());
		tvWeatherCloudy.setText(getWeatherCloudy());
		tvWeatherTemp.setText(getCurrentTemperature());
		// Today's min and max come from forecast entry 1. The four forecast columns below are
		// therefore shifted by one: column 1 shows entry 2 and column 4 shows entry 5.
		tvWeatherTempMin.setText(mWeatherInfo.getForecastInfo1().getForecastTempLow() + unitTemperature + " min");
		tvWeatherTempMax.setText(mWeatherInfo.getForecastInfo1().getForecastTempHigh() + unitTemperature + " max");

		// Forecast
		tvWeatherForecastDate1.setText(getForecastDate1());
		tvWeatherForecastDate2.setText(getForecastDate2());
		tvWeatherForecastDate3.setText(getForecastDate3());
		tvWeatherForecastDate4.setText(getForecastDate4());

		tvWeatherForecastTempMin1.setText(mWeatherInfo.getForecastInfo2().getForecastTempLow() + unitTemperature);
		tvWeatherForecastTempMin2.setText(mWeatherInfo.getForecastInfo3().getForecastTempLow() + unitTemperature);
		tvWeatherForecastTempMin3.setText(mWeatherInfo.getForecastInfo4().getForecastTempLow() + unitTemperature);
		tvWeatherForecastTempMin4.setText(mWeatherInfo.getForecastInfo5().getForecastTempLow() + unitTemperature);

		tvWeatherForecastTempMax1.setText(mWeatherInfo.getForecastInfo2().getForecastTempHigh() + unitTemperature);
		tvWeatherForecastTempMax2.setText(mWeatherInfo.getForecastInfo3().getForecastTempHigh() + unitTemperature);
		tvWeatherForecastTempMax3.setText(mWeatherInfo.getForecastInfo4().getForecastTempHigh() + unitTemperature);
		tvWeatherForecastTempMax4.setText(mWeatherInfo.getForecastInfo5().getForecastTempHigh() + unitTemperature);

		// Season
		ivSeason.setImageResource(SeasonUtil.getCurrentImage(mSeason));
		tvSeason.setText(getCurrentSeason(mSeason.getId()));
		// Each season's day count is formatted into the text_date_days pattern.
		tvSeasonFall.setText(String.format(getString(R.string.text_date_days), SeasonUtil.daysToFall()));
		tvSeasonSummer.setText(String.format(getString(R.string.text_date_days), SeasonUtil.daysToSummer()));
		tvSeasonSpring.setText(String.format(getString(R.string.text_date_days), SeasonUtil.daysToSpring()));
		tvSeasonWinter.setText(String.format(getString(R.string.text_date_days), SeasonUtil.daysToWinter()));

		// ImageView
		ivWeatherCurrent.setImageResource(mWeatherInfo.getCurrentConditionIconId());
		ivWeatherForecastImg1.setImageResource(mWeatherInfo.getForecastInfo2().getForecastConditionIconId());
		ivWeatherForecastImg2.setImageResource(mWeatherInfo.getForecastInfo3().getForecastConditionIconId());
		ivWeatherForecastImg3.setImageResource(mWeatherInfo.getForecastInfo4().getForecastConditionIconId());
		ivWeatherForecastImg4.setImageResource(mWeatherInfo.getForecastInfo5().getForecastConditionIconId());

		// Switches to the weather panel now that the views hold data.
		updateWeatherDisplay();
	}

	@Override
	public void onWeatherReaded() {
		// Callback from Weather after a read; the new info replaces whatever was cached.
		loadWeather(Weather.getWeatherInfo());
	}

	@Override
	public void onDestroy() {
		Weather.removeListener(this);
		MoonphasesApplication.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	private String getWeatherHumidity() {
		return mWeatherInfo.getAtmosphereHumidity() + "%";
	}

	private String getWeatherCloudy() {
		return mWeatherInfo.getAtmosphereCloud() + "%";
	}

	private String getCurrentTime(Date date) {
		return StringUtils.formatTime(date);
	}

	private String getCurrentDate(Date date) {
		return StringUtils.fullFormatDate(date);
	}

	private String getForecastDate1() {
		return StringUtils.formatDateShortDay(mWeatherInfo.getForecastInfo2().getForecastDate());
	}

	private String getForecastDate2() {
		return StringUtils.formatDateShortDay(mWeatherInfo.getForecastInfo3().getForecastDate());
	}

	private String getForecastDate3() {
		return StringUtils.formatDateShortDay(mWeatherInfo.getForecastInfo4().getForecastDate());
	}

	private String getForecastDate4() {
		return StringUtils.formatDateShortDay(mWeatherInfo.getForecastInfo5().getForecastDate());
	}

	private String getCurrentTemperature() {
		return mWeatherInfo.getCurrentTemp() + mWeatherInfo.getUnitTemperature();
	}

	/**
	 * Codes at or past the array end fall back to the last label. With 10 names, code 12 reads
	 * index 9, while code 4 reads index 4.
	 */
	private CharSequence getCurrentCondition(int code) {
		return code >= conditionNames.length ? conditionNames[conditionNames.length - 1]
				: conditionNames[code];
	}

	/**
	 * Same clamp as getCurrentCondition, applied to the season id.
	 */
	private CharSequence getCurrentSeason(int code) {
		return code >= seasonsNames.length ? seasonsNames[seasonsNames.length - 1]
				: seasonsNames[code];
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
										  String key) {
		// Toggling weather only flips the switcher; a changed unit preference triggers a new fetch
		// so values come back in the new scale.
		if ("pref_weather_enable".equals(key)) {
			updateWeatherDisplay();
		}
		if ("pref_weather_metric".equals(key)) {
			refresh();
		}
	}

}
