/*
 * Shows the moon data for one selected day and lets the user move that day around. All date and
 * moon state lives in PhaseUtils. Taps on the date, the previous and next arrows, a long press and
 * the date picker all change that shared day, then call updateCurrentPhase. That method recomputes
 * the Moon for the day and writes it into the views bound in onCreateView. The showAll flag picks
 * between the full layout and the reduced "crow" layout, and many steps touch their views only in
 * the full one. Shared-preference changes re-render parts of the screen or switch the activity's
 * view, and a date picker callback sets the day directly.
 */
package net.zalralio.moon.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.util.Calendar;

import net.zalralio.horoscope.api.Horoscope;
import net.zalralio.horoscope.model.ZodiacSign;
import net.zalralio.moon.MoonphasesActivity;
import net.zalralio.moon.MoonphasesApplication;
import net.zalralio.moon.R;
import net.zalralio.moon.ad.AdMobFragment;
import net.zalralio.moon.model.Moon;
import net.zalralio.moon.model.utils.PhaseUtils;
import net.zalralio.moon.providers.Event;
import net.zalralio.moon.providers.EventProvider;
import net.zalralio.moon.ui.util.DialogBuilder;
import net.zalralio.moon.util.LogHelper;
import net.zalralio.moon.util.StringUtils;

/**
 * Singleton fragment, obtained through instance(), that listens both to shared-preference changes
 * and to date picker results. The preference listener is registered in onCreateView and removed in
 * onDestroy.
 */
public class HomeFragment extends AdMobFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener, CalendarDatePickerDialogFragment.OnDateSetListener {

	/**
	 * Set by instance() and cleared in onDestroy, but only when the destroyed fragment is this
	 * same object.
	 */
	private static HomeFragment _instance;

	/**
	 * Tag for the Log.e calls in the catch blocks that swallow NullPointerException during
	 * updates.
	 */
	private static String TAG = LogHelper.makeLogTag(HomeFragment.class);
	private TextView currentPhaseName;
	private TextView nextFullMoon;
	private TextView nextNewMoon;
	private TextView lastQuarterMoon;
	private TextView firstQuarterMoon;
	private ImageView lastQuarterMoonImage;
	private ImageView firstQuarterMoonImage;
	private ImageView newMoonImage;
	private ImageView fullMoonImage;
	private TextView currentPhaseDate;
	private TextView currentPhaseDayNumber;
	private TextView currentPhaseIlumination;
	private TextView currentPhaseAge;
	private TextView currentPhaseDistance;
	private TextView currentPhaseAngle;
	private TextView currentPhaseMoonRise;
	private TextView currentPhaseMoonSet;
	private TextView currentPhaseSunRise;
	private TextView currentPhaseSunSet;
	private TextView currentMoonLatitudeLocation;
	private TextView currentMoonLongitudeLocation;
	/**
	 * Shown only on ritual days. Tapping it opens a tooltip that uses ritual_description as both
	 * title and body.
	 */
	private ImageView ivRitualTop;

	private TextView tViewFishing;
	private ImageView iViewFishing;
	private TextView tViewHunting;
	private ImageView iViewHunting;
	private TextView tViewHaircut;
	private ImageView iViewHaircut;
	private TextView tViewPruning;
	private ImageView iViewPruning;
	private TextView tViewSowing;
	private ImageView iViewSowing;
	private ImageView iViewZodiac;
	private TextView tViewZodiacName;
	private TextView tViewZodiacDescription;

	private TextView tViewDiet;
	private ImageView iViewDiet;

	private TextView tViewRitual;
	private ImageView iViewRitual;

	/**
	 * Eclipse icon. In the full layout it sits inside the eventEclipse card; in the crow layout
	 * only this icon's own visibility is toggled.
	 */
	private ImageView iViewEventEclipse;
	private TextView tViewEventEclipseName;
	private TextView tViewEventEclipseDescription;

	private ImageView iViewExtraDayInfo;

	private ImageView iViewNewSeasonInfo;

	private ImageView currentPhaseImage;

	/**
	 * Eclipse card; its visibility is only changed when showAll is true.
	 */
	private CardView eventEclipse;

	/**
	 * Zodiac card; it is the zodiac tap target and is shown or hidden only in the full layout.
	 */
	private CardView eventZodiac;

	private TextView tViewDescriptionName;

	private TextView tViewDescriptionText;

	/**
	 * Tapping this container opens the date picker; a long press resets the day to the default
	 * from PhaseUtils.
	 */
	private View tvMoonPhaseContainer;

	/**
	 * Next-event card: visible with a countdown in the full layout, GONE otherwise.
	 */
	private View cardNextEvent;

	private TextView tvNextEventName;

	private TextView tvNextEventDescription;

	private ImageView ivNextEventImagen;

	/**
	 * True when crow mode is off. It is set from the setting in onCreateView and again in
	 * onResume, and it decides which views get text, visibility and click handlers.
	 */
	boolean showAll = true;

	/**
	 * Creates one shared instance on first use; every later call returns that same object until it
	 * is destroyed.
	 */
	public static Fragment instance() {
		if (_instance == null) {
			_instance = new HomeFragment();
		}
		return _instance;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The layout is chosen from the same crow flag that sets showAll on the next line, so the
		// views fetched below match what showAll assumes.
		View view = inflater.inflate(
				MoonphasesApplication.isCrowEnabled() ? R.layout.fragment_home_crow  : R.layout.fragment_home, container, false);
		showAll = !MoonphasesApplication.isCrowEnabled();
		// Registered here and removed in onDestroy, so onSharedPreferenceChanged fires only while
		// the fragment is alive.
		MoonphasesApplication.registerOnSharedPreferenceChangeListener(this);

		currentPhaseName = (TextView) view.findViewById(R.id.tvMoonPhaseName);

		currentPhaseName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String desc = "";
				// The moon is read at click time, so the tooltip matches the day currently shown.
				// An eclipse that is also a red moon gets the red moon text, which matches the
				// renamed phase in updateCurrentPhaseValues.
				if (getCurrentMoon().isEclipse() && getCurrentMoon().isRedMoon()) {
					desc = getCurrentMoon().getRedMoonDesc(getContext());
				} else {
					desc = getCurrentMoon().getPhaseDesc(getContext());
				}
				// An empty title gives a body-only tooltip.
				DialogBuilder.showTooltipDialog(getContext(), "", desc);
			}
		});

		currentPhaseDate = (TextView) view.findViewById(R.id.tvMoonPhaseDate);
		tvMoonPhaseContainer = view.findViewById(R.id.tvMoonPhaseContainer);
		currentPhaseDayNumber = (TextView) view.findViewById(R.id.tvMoonPhaseDayNumber);
		currentPhaseImage = (ImageView) view.findViewById(R.id.ivMoonPhaseImage);

		nextFullMoon = (TextView) view.findViewById(R.id.tv_NextFull);
		fullMoonImage = (ImageView) view.findViewById(R.id.iv_NextFull);
		nextNewMoon = (TextView) view.findViewById(R.id.tv_NextNew);
		newMoonImage = (ImageView) view.findViewById(R.id.iv_NextNew);
		lastQuarterMoon = (TextView) view.findViewById(R.id.tv_LastQuarter);
		lastQuarterMoonImage = (ImageView) view.findViewById(R.id.iv_LastQuarter);
		firstQuarterMoon = (TextView) view.findViewById(R.id.tv_FirstQuarter);
		firstQuarterMoonImage = (ImageView) view.findViewById(R.id.iv_FirstQuarter);
		iViewExtraDayInfo = (ImageView) view.findViewById(R.id.iv_SolsticioInfo);
		iViewNewSeasonInfo = (ImageView) view.findViewById(R.id.iv_SeasonInfo);
		ivRitualTop = (ImageView) view.findViewById(R.id.ivRitualTop);

		tViewFishing = (TextView) view.findViewById(R.id.tv_FishingText);
		iViewFishing = (ImageView) view.findViewById(R.id.iv_FishingImage);

		tViewHunting = (TextView) view.findViewById(R.id.tv_HuntingText);
		iViewHunting = (ImageView) view.findViewById(R.id.iv_HuntingImage);

		tViewHaircut = (TextView) view.findViewById(R.id.tv_HaircutText);
		iViewHaircut = (ImageView) view.findViewById(R.id.iv_HaircutImage);

		tViewPruning = (TextView) view.findViewById(R.id.tv_PruningText);
		iViewPruning = (ImageView) view.findViewById(R.id.iv_PruningImage);

		tViewSowing = (TextView) view.findViewById(R.id.tv_SowningText);
		iViewSowing = (ImageView) view.findViewById(R.id.iv_SowningImage);

		iViewDiet = (ImageView) view.findViewById(R.id.iv_DietImage);
		tViewDiet = (TextView) view.findViewById(R.id.tv_DietText);

		iViewRitual = (ImageView) view.findViewById(R.id.iv_RitualImage);
		tViewRitual = (TextView) view.findViewById(R.id.tv_RitualText);

		currentPhaseAge = (TextView) view.findViewById(R.id.tv_MoonAge);
		currentPhaseDistance = (TextView) view.findViewById(R.id.tv_MoonDistance);
		currentPhaseAngle = (TextView) view.findViewById(R.id.tv_MoonAngle);
		currentPhaseIlumination = (TextView) view.findViewById(R.id.tv_MoonIluminationPercentage);
		currentPhaseMoonRise = (TextView) view.findViewById(R.id.tv_MoonRiseText);
		currentPhaseMoonSet = (TextView) view.findViewById(R.id.tv_MoonSetText);
		currentPhaseSunRise = (TextView) view.findViewById(R.id.tv_SunriseText);
		currentPhaseSunSet = (TextView) view.findViewById(R.id.tv_SunsetText);

		currentMoonLatitudeLocation = (TextView) view.findViewById(R.id.tv_MoonLatLocation);
		currentMoonLongitudeLocation = (TextView) view.findViewById(R.id.tv_MoonLonLocation);

		iViewEventEclipse = (ImageView) view.findViewById(R.id.ivEventEclipse);
		tViewEventEclipseName = (TextView) view.findViewById(R.id.tvEventEclipseName);
		tViewEventEclipseDescription = (TextView) view.findViewById(R.id.tvEventEclipseDescription);

		tViewZodiacName = (TextView) view.findViewById(R.id.tvZodiac_Name);
		tViewZodiacDescription = (TextView) view.findViewById(R.id.tvZodiac_Text);
		iViewZodiac = (ImageView) view.findViewById(R.id.ivZodiac_Image);
		eventZodiac = (CardView) view.findViewById(R.id.moonCardZodiac);

		// Shared by the zodiac card and the zodiac image; which of the two receives it depends on
		// the layout.
		View.OnClickListener zodiacListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showZodiacDescription();
			}
		};
		
		// Opens the combined activity summary built as HTML by getCurrentPhaseInformation.
		View.OnClickListener infoListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogBuilder.showTooltipDialog(getContext(), "",
						getCurrentPhaseInformation());
			}

		};

		// The tap target differs by layout: the moonCardExtra card in the full layout,
		// layoutExtraInformation in the crow layout.
		View infoFragment = view.findViewById(
				showAll ? R.id.moonCardExtra : R.id.layoutExtraInformation);
		infoFragment.setOnClickListener(infoListener);
		// In the crow layout the zodiac card is never managed, so only the image is clickable.
		if (showAll) {
			eventZodiac.setOnClickListener(zodiacListener);
		} else {
			iViewZodiac.setOnClickListener(zodiacListener);
		}

		// Returning true consumes the long press, so the click listener below does not also open
		// the picker.
		tvMoonPhaseContainer.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				resetCurrentDate();
				return true;
			}
		});

		tvMoonPhaseContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openDatePicker();
			}
		});

		iViewExtraDayInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getSolsticioText yields a string resource id, which is resolved with getString.
				DialogBuilder.showTooltipDialog(getContext(), getString(R.string.action_info),
						getString(getCurrentMoon().getSolsticioText()));
			}
		});

		iViewNewSeasonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The season text is built with the application context, not the fragment's
				// context.
				DialogBuilder.showTooltipDialog(getContext(), getString(R.string.action_info),
						getCurrentMoon().getSeasonText(MoonphasesApplication.getAppContext()));
			}
		});

		ivRitualTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogBuilder.showTooltipDialog(getContext(), getString(R.string.ritual_description),
						getString(R.string.ritual_description));
			}
		});

		eventEclipse = (CardView) view.findViewById(R.id.moonCardEvent);

		iViewEventEclipse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The title comes from the eclipse type's string resource; the body is the moon's
				// eclipse description.
				DialogBuilder.showTooltipDialog(getContext(), getString(getCurrentMoon().getEclipseTypeName()),
						getCurrentMoon().getEclipseDescription(getContext()));
			}
		});

		// The arrows move the selected day by exactly one calendar day per tap, through
		// performNextPhase and performPreviousPhase.
		ImageView nextButton = (ImageView) view.findViewById(R.id.ivMoonPhaseNext);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				performNextPhase();
			}
		});
		ImageView previousButton = (ImageView) view.findViewById(R.id.ivMoonPhasePrevious);
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performPreviousPhase();
			}
		});

		tViewDescriptionName = (TextView) view.findViewById(R.id.tvPhaseDescription_Name);
		tViewDescriptionText = (TextView) view.findViewById(R.id.tvPhaseDescription_Text);

		// Next-event views, filled by updateNextEventInformation on every redraw.
		cardNextEvent = view.findViewById(R.id.moonCardNextEvent);
		tvNextEventName = (TextView) view.findViewById(R.id.tvNextEventEclipseName);
		tvNextEventDescription = (TextView) view.findViewById(R.id.tvNextEventEclipseDescription);
		ivNextEventImagen = (ImageView) view.findViewById(R.id.ivNextEventEclipse);
		return view;
	}

	/**
	 * Opens a dialog only when the full zodiac setting is on. In the crow layout, where no card
	 * shows the sign text, the sign's own description comes first, followed by two HTML line
	 * breaks. In the full layout the card already shows that text, so only the moon's zodiac
	 * description follows the title.
	 */
	private void showZodiacDescription() {
		try {
			if (MoonphasesApplication.isFullZodiacEnabled()) {
				ZodiacSign sign = Horoscope.getZodiac(getCurrentMoon().getZodiacNumber());
				String firstDescription = showAll ? "" : (sign.getDescription() + "<br/><br/>");
				DialogBuilder.showTooltipDialog(getContext(), getString(getCurrentMoon().getZodiacName()),
						firstDescription + getCurrentMoon().getZodiacDescription(getContext()));
			}
		} catch (NullPointerException e) {
			Log.e(TAG, "Error opening Zodiac Dialog: " + e.getMessage());
		}
	}

	/**
	 * The countdown is measured from the wall clock, not from the selected day. For example, an
	 * event timestamp 90,000,000 ms ahead of System.currentTimeMillis gives diferencia =
	 * 90,000,000, which is 25 hours, and that value is handed to getHDMFromMillis for display.
	 */
	private void updateNextEventInformation() {
		if (showAll) {
			cardNextEvent.setVisibility(View.VISIBLE);
			Event nextEvent = EventProvider.getNext();
			long diferencia = nextEvent.getTimestamp() - System.currentTimeMillis();
			String time = StringUtils.getHDMFromMillis(diferencia);

			tvNextEventName.setText(time);
			String desc =nextEvent.getFullDescription(getContext());
			// The event description is HTML and is rendered with Html.fromHtml.
			tvNextEventDescription.setText(Html.fromHtml(desc));
			ivNextEventImagen.setImageResource(nextEvent.getImageId());
		} else {
			cardNextEvent.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the flag is re-read here; the layout inflated in onCreateView stays as it is.
		showAll = !MoonphasesApplication.isCrowEnabled();
	}

	@NonNull
	private String getCurrentPhaseInformation() {
		StringBuffer result = new StringBuffer();
		result.append("<b>");
		result.append(getSowingText());
		result.append("</b>");
		result.append(StringUtils.separator(2));
		result.append(getCurrentMoon().getSowingDescription(getContext()));

		result.append(StringUtils.separator(2));
		result.append("<b>");
		result.append(getPruningText());
		result.append("</b>");
		result.append(StringUtils.separator(2));
		result.append(getCurrentMoon().getPruningDescription(getContext()));

		result.append(StringUtils.separator(2));
		result.append("<b>");
		result.append(getFishingText());
		result.append("</b>");
		result.append(StringUtils.separator(2));
		result.append(getCurrentMoon().getFishingDescription(getContext()));

		result.append(StringUtils.separator(2));
		result.append("<b>");
		result.append(getHuntingText());
		result.append("</b>");
		result.append(StringUtils.separator(2));
		result.append(getCurrentMoon().getHuntingDescription(getContext()));

		result.append(StringUtils.separator(2));
		result.append("<b>");
		result.append(getHaircutText());
		result.append("</b>");

		result.append(StringUtils.separator(2));
		result.append(getCurrentMoon().getHaircutDescription(getContext()));

		result.append(StringUtils.separator(2));
		result.append("<b>");
		result.append(getRitualText());
		result.append("</b>");

		result.append(StringUtils.separator(2));
		result.append(getCurrentMoon().getRitualDescription(getContext()));

		result.append(StringUtils.separator(2));
		result.append("<b>");
		result.append(getDietText());
		result.append("</b>");

		result.append(StringUtils.separator(2));
		result.append(getCurrentMoon().getDietDescription(getContext()));
		result.append(StringUtils.separator(2));
		return result.toString();
	}

	private void openDatePicker() {
		// The picker is preselected with the shared current day. Calendar.MONTH is zero-based and
		// is passed through unchanged, and onDateSet receives the same convention back.
		Calendar current = PhaseUtils.getCurrentDay();

		int year = current.get(Calendar.YEAR);
		int month = current.get(Calendar.MONTH);
		int day = current.get(Calendar.DAY_OF_MONTH);

		CalendarDatePickerDialogFragment rtpd = new CalendarDatePickerDialogFragment()
				.setOnDateSetListener(this)
				.setPreselectedDate(year, month, day)
				.setDoneText(getString(R.string.dialog_option_acept))
				.setCancelText(getString(R.string.dialog_option_cancel));
		try {
			// The tag must equal the one onDateSet checks, or the chosen date is ignored. If show
			// throws IllegalStateException, no picker appears.
			rtpd.show(getFragmentManager(), "_DATE_PICKER_KEY");
		} catch (IllegalStateException ex) {
		}
	}

	@Override
	public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
		String tag = dialog.getTag();
		// Only results from the dialog opened with this tag update the day.
		if ("_DATE_PICKER_KEY".equals(tag)) {
			setCurrent(year, monthOfYear, dayOfMonth);
		}
	}

	/**
	 * Starts from Calendar.getInstance, so the time-of-day fields keep the current clock time and
	 * only year, month and day are replaced. The month stays zero-based, as the picker delivered
	 * it. The result becomes PhaseUtils' current day and the screen is redrawn.
	 */
	private void setCurrent(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		PhaseUtils.setCurrentDay(calendar);
		updateCurrentPhase();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The views are bound by now in onCreateView. Hemisphere icons are set first, then the
		// full phase redraw, then the ad is attached to R.id.adView.
		updateHemisfereImages();
		updateCurrentPhase();

		createAdView(view, R.id.adView);
	}

	/**
	 * Calendar.add rolls over months and years, so stepping back from the first day of a month
	 * lands on the previous month's last day. The moon is then recomputed for the new day.
	 */
	protected void performPreviousPhase() {
		getCurrentDay().add(Calendar.DAY_OF_MONTH, -1);
		updateCurrentPhase();
	}

	protected void performNextPhase() {
		getCurrentDay().add(Calendar.DAY_OF_MONTH, +1);
		updateCurrentPhase();
	}

	/**
	 * PhaseUtils restores its default current day, and the screen is redrawn for it.
	 */
	protected void resetCurrentDate() {
		PhaseUtils.resetCurrentDay();
		updateCurrentPhase();

	}

	/**
	 * Sets the four quarter, new and full icons from the current moon. It runs at start and again
	 * when pref_southern_enable changes; a NullPointerException is only logged.
	 */
	private void updateHemisfereImages() {
		try {
			lastQuarterMoonImage.setImageResource(getCurrentMoon().getLastQuarterPhaseImage());
			firstQuarterMoonImage.setImageResource(getCurrentMoon().getFirstQuarterPhaseImage());
			fullMoonImage.setImageResource(getCurrentMoon().getFullPhaseImage());
			newMoonImage.setImageResource(getCurrentMoon().getNewPhaseImage());
		} catch (NullPointerException ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * Recomputes the moon for the shared current day before reading it. A null moon leaves every
	 * view unchanged, and the phase description is written only in the full layout.
	 */
	private void updateCurrentPhase() {
		calculateAndSetCurrentMoon();

		if (getCurrentMoon() != null) {
			if (showAll) {
				updateCurrentPhaseDescription();
			}

			updateCurrentPhaseValues();
		}
	}

	/**
	 * The phase description is HTML rendered through Html.fromHtml. For a red moon,
	 * updateCurrentPhaseValues overwrites both fields afterwards.
	 */
	private void updateCurrentPhaseDescription() {
		tViewDescriptionName.setText(getCurrentMoon().getPhaseName());
		tViewDescriptionText.setText(Html.fromHtml(getCurrentMoon().getPhaseDesc(getContext())));
	}

	/**
	 * Redraws everything in one try block, so the first NullPointerException stops the remaining
	 * updates and is logged. Order matters: the red moon branch overwrites the phase image and
	 * name set near the top, so it must run after them. The zodiac sign is looked up once at the
	 * start and passed to updateZodiacData.
	 */
	private void updateCurrentPhaseValues() {
		try {
			String date = StringUtils.formatDateWithName(getCurrentMoon().getPhaseDate());
			// The accent color marks the day as today; any other day gets the normal text color.
			int color = getResources().getColor(getCurrentMoon().isToday() ? R.color.colorAccent : R.color.colorText);
			ZodiacSign zodiac = Horoscope.getZodiac(getCurrentMoon().getZodiacNumber());

			currentPhaseName.setText(getCurrentMoon().getPhaseName());
			currentPhaseName.setTextColor(color);
			currentPhaseDate.setText(date);
			currentPhaseDate.setTextColor(color);
			currentPhaseImage.setImageResource(getCurrentMoon().getPhaseImage());

			// Dates of the next full and new moon and of the quarters, each formatted with the day
			// name.
			nextFullMoon.setText(getNextFullMoonText());
			nextNewMoon.setText(getNextNewMoonText());

			lastQuarterMoon.setText(getLastQuarterMoonText());
			firstQuarterMoon.setText(getFirstQuarterMoonText());

			lastQuarterMoonImage.setImageResource(getCurrentMoon().getLastQuarterPhaseImage());
			firstQuarterMoonImage.setImageResource(getCurrentMoon().getFirstQuarterPhaseImage());

			currentPhaseAge.setText(getCurrentPhaseAge());
			currentPhaseDistance.setText(getCurrentPhaseDistance());
			currentPhaseAngle.setText(getCurrentPhaseAngle());
			currentPhaseIlumination.setText(getCurrentPhaseIlumination());

			// Each activity icon is tinted with the color resource the moon gives for that
			// activity. This happens in both layouts; the text labels below are set only in the
			// full layout.
			iViewFishing
					.setColorFilter(ContextCompat.getColor(getContext(), getCurrentMoon().getFishingColor()));
			iViewHunting
					.setColorFilter(ContextCompat.getColor(getContext(), getCurrentMoon().getHuntingColor()));
			iViewHaircut
					.setColorFilter(ContextCompat.getColor(getContext(), getCurrentMoon().getHaircutColor()));
			iViewPruning
					.setColorFilter(ContextCompat.getColor(getContext(), getCurrentMoon().getPruningColor()));
			iViewSowing
					.setColorFilter(ContextCompat.getColor(getContext(), getCurrentMoon().getSowingColor()));
			iViewRitual
					.setColorFilter(ContextCompat.getColor(getContext(), getCurrentMoon().getRitualColor()));
			iViewDiet.setColorFilter(ContextCompat.getColor(getContext(), getCurrentMoon().getDietColor()));

			ivRitualTop.setVisibility(getCurrentMoon().isRitualDay() ? View.VISIBLE : View.GONE);
			if (showAll) {
				tViewFishing.setText(getFishingText());
				tViewHunting.setText(getHuntingText());
				tViewHaircut.setText(getHaircutText());
				tViewPruning.setText(getPruningText());
				tViewSowing.setText(getSowingText());
				tViewRitual.setText(getRitualText());
				tViewDiet.setText(getDietText());
				// Fills the text_date_days format string with the moon's day number.
				currentPhaseDayNumber.setText(String.format(getString(R.string.text_date_days), getCurrentMoon().getDayNumber()));
			}

			// The solstice icon and the season-change icon are shown independently, so both can be
			// visible on the same day.
			if (getCurrentMoon().isSolsticio()) {
				iViewExtraDayInfo.setImageResource(getCurrentMoon().getSolsticioImage());
				iViewExtraDayInfo.setVisibility(View.VISIBLE);
			} else {
				iViewExtraDayInfo.setVisibility(View.GONE);
			}

			if (getCurrentMoon().isSeasonChanged()) {
				iViewNewSeasonInfo.setImageResource(getCurrentMoon().getExtraDayInfoImage());
				iViewNewSeasonInfo.setVisibility(View.VISIBLE);
			} else {
				iViewNewSeasonInfo.setVisibility(View.GONE);
			}

			// On an eclipse the full layout shows the card with name and HTML description, while
			// the crow layout shows only the icon. With no eclipse the same element is hidden
			// again, so nothing stale from an earlier day remains.
			if (getCurrentMoon().isEclipse()) {
				iViewEventEclipse.setImageResource(getCurrentMoon().getEclipseImage());
				if (showAll) {
					tViewEventEclipseName.setText(getString(getCurrentMoon().getEclipseTypeName()));
					tViewEventEclipseDescription
							.setText(Html.fromHtml(getCurrentMoon().getEclipseDescription(getContext())));
					eventEclipse.setVisibility(View.VISIBLE);
				} else {
					iViewEventEclipse.setVisibility(View.VISIBLE);
				}

				// A red moon replaces the phase image, the phase name and, in the full layout, the
				// description written earlier in this redraw.
				if (getCurrentMoon().isRedMoon()) {
					currentPhaseImage.setImageResource(getCurrentMoon().getRedMoonImage());
					currentPhaseName.setText(getCurrentMoon().getRedMoonName());
					if (showAll) {
						tViewDescriptionName.setText(getCurrentMoon().getRedMoonName());
						tViewDescriptionText.setText(Html.fromHtml(getCurrentMoon().getRedMoonDesc(getContext())));
					}
				}
			} else {
				if (showAll) {
					eventEclipse.setVisibility(View.GONE);
				} else {
					iViewEventEclipse.setVisibility(View.GONE);
				}
			}

			// Rise and set times and the lunar coordinates, each inserted into its title format
			// string.
			currentPhaseMoonRise.setText(getCurrentPhaseMoonRiseText());
			currentPhaseMoonSet.setText(getCurrentPhaseMoonSetText());
			currentPhaseSunRise.setText(getCurrentPhaseSunRiseText());
			currentPhaseSunSet.setText(getCurrentPhaseSunSetText());
			currentMoonLatitudeLocation.setText(getCurrentMoonLatitudeText());
			currentMoonLongitudeLocation.setText(getCurrentMoonLongitudeText());

			updateZodiacData(zodiac);

			updateNextEventInformation();

		} catch (NullPointerException e) {
			Log.e(TAG, "Unable to update values: " + e.getMessage());
		}
	}

	/**
	 * Zodiac views appear only when the zodiac setting is on, Horoscope reports ready and the sign
	 * is not null; otherwise the image is hidden. Card text and card visibility are handled only
	 * in the full layout.
	 */
	private void updateZodiacData(ZodiacSign zodiac) {
		if (MoonphasesApplication.isZodiacEnabled() && Horoscope.isReady() && zodiac != null) {
			iViewZodiac.setImageResource(getCurrentMoon().getZodiacImage());
			iViewZodiac.setVisibility(View.VISIBLE);

			if (showAll) {
				tViewZodiacName.setText(getCurrentMoon().getZodiacName());
				tViewZodiacDescription.setText(zodiac.getDescription());
				eventZodiac.setVisibility(View.VISIBLE);
			}

		} else {
			iViewZodiac.setVisibility(View.GONE);
			if (showAll)
				eventZodiac.setVisibility(View.GONE);
		}
	}

	/**
	 * Latitude and longitude are the moon's decimal values inserted into their title format
	 * strings.
	 */
	private CharSequence getCurrentMoonLatitudeText() {
		return String.format(getString(R.string.moon_Latitude_Title), getCurrentMoon().getDecimalLatitude());
	}

	private CharSequence getCurrentMoonLongitudeText() {
		return String.format(getString(R.string.moon_Longitude_Title), getCurrentMoon().getDecimalLongitude());
	}

	private String getZodiacName() {
		return String.format(getString(R.string.zodiac_moonin_title), getString(getCurrentMoon().getZodiacName()));
	}

	/**
	 * The activity texts share one pattern: the moon returns a string resource id for the rating
	 * name, which is resolved and placed into that activity's title format.
	 */
	private String getSowingText() {
		return String.format(getString(R.string.sowing_title), getString(getCurrentMoon().getSowingName()));
	}

	private String getRitualText() {
		return String.format(getString(R.string.ritual_title), getString(getCurrentMoon().getRitualName()));
	}

	private String getDietText() {
		return String.format(getString(R.string.diet_title), getString(getCurrentMoon().getDietName()));
	}

	private String getPruningText() {
		return String.format(getString(R.string.pruning_title), getString(getCurrentMoon().getPruningName()));
	}

	private String getHaircutText() {
		return String.format(getString(R.string.haircut_title), getString(getCurrentMoon().getHaircutName()));
	}

	private String getHuntingText() {
		return String.format(getString(R.string.hunting_title), getString(getCurrentMoon().getHuntingName()));
	}

	private String getFishingText() {
		return String.format(getString(R.string.fishing_title), getString(getCurrentMoon().getFishingName()));
	}

	/**
	 * The sun and moon rise and set helpers insert the moon's stored value into the matching title
	 * format.
	 */
	private String getCurrentPhaseSunSetText() {
		return String.format(getString(R.string.moon_sunSet_Title), getCurrentMoon().getSunSet());
	}

	private String getCurrentPhaseSunRiseText() {
		return String.format(getString(R.string.moon_sunRise_Title), getCurrentMoon().getSunRise());
	}

	private String getCurrentPhaseMoonSetText() {
		return String.format(getString(R.string.moon_Set_Title), getCurrentMoon().getMoonSet());
	}

	private String getCurrentPhaseMoonRiseText() {
		return String.format(getString(R.string.moon_Rise_Title), getCurrentMoon().getMoonRise());
	}

	private String getCurrentPhaseAngle() {
		return String.format(getString(R.string.moon_Angle_Title), getCurrentMoon().getDegree());
	}

	private String getCurrentPhaseDistance() {
		return String.format(getString(R.string.moon_Distance_Title), getCurrentMoon().getMoonDistance());
	}

	private String getCurrentPhaseAge() {
		return String.format(getString(R.string.moon_Age_Title), getCurrentMoon().getDecimalMoonAge());
	}

	/**
	 * Each quarter or phase date goes through formatDateWithName, the same formatting used for the
	 * current phase date.
	 */
	private String getFirstQuarterMoonText() {
		return StringUtils.formatDateWithName(getCurrentMoon().getFirstQuarter());
	}

	private String getLastQuarterMoonText() {
		return StringUtils.formatDateWithName(getCurrentMoon().getLastQuarter());
	}

	private String getNextNewMoonText() {
		return StringUtils.formatDateWithName(getCurrentMoon().getNextNew());
	}

	private String getNextFullMoonText() {
		return StringUtils.formatDateWithName(getCurrentMoon().getNextFull());
	}

	/**
	 * The percentage gets a literal "%" appended before formatting, so 47 becomes "47%". It is
	 * paired with the waning or waxing label chosen by isWaning.
	 */
	private String getCurrentPhaseIlumination() {
		return String.format(getString(R.string.moon_Ilumination_Title),
				getCurrentMoon().getPercentage() + "%",
				getString(getCurrentMoon().isWaning() ? R.string.moon_Waning_Title : R.string.moon_Waxing_Title));
	}

	/**
	 * Computes the Moon for the current day and stores it in PhaseUtils, where getCurrentMoon then
	 * finds it.
	 */
	private void calculateAndSetCurrentMoon() {
		PhaseUtils.setCurrentMoon(PhaseUtils.getDay(getCurrentDay()));
	}

	/**
	 * The fragment keeps no moon or day of its own; both getters read PhaseUtils on every call.
	 */
	private Moon getCurrentMoon() {
		return PhaseUtils.getCurrentMoon();
	}

	private Calendar getCurrentDay() {
		return PhaseUtils.getCurrentDay();
	}

	@Override
	public void onDestroy() {
		// Stops the preference callbacks registered in onCreateView.
		MoonphasesApplication.unregisterOnSharedPreferenceChangeListener(this);
		// The shared instance and the views it holds are let go with their activity.
		if (_instance == this)
			_instance = null;
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Each key is checked on its own. A hemisphere change redraws the icons and all values, a
		// zodiac change redraws only the zodiac section, and a crowd-view change asks the hosting
		// MoonphasesActivity to show its daily view.
		if ("pref_southern_enable".equals(key)) {
			updateHemisfereImages();
			updateCurrentPhaseValues();
		}
		if ("pref_zodiac_enable".equals(key)) {
			updateZodiacData(Horoscope.getZodiac(getCurrentMoon().getZodiacNumber()));
		}
		if ("pref_crowd_view_enabled".equals(key)) {
			((MoonphasesActivity) getActivity()).showDailyView();
		}
	}

}
