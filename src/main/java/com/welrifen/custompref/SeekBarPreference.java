/*
 * A dialog preference that edits an integer with a slider bounded by minValue and maxValue from
 * the XML attributes. The dialog view is rebuilt from the persisted value each time it opens. The
 * slider callback keeps currentValue and the label in step. Only a positive close stores
 * currentValue and refreshes the summary, which is formatted with the stored value.
 */
package com.welrifen.custompref;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrifen.dualsimringer.R;

public final class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private TextView valueText;

	private SeekBar seekBar;

	private int currentValue;

	private final int minValue;
	private final int maxValue;
	private final int defaultValue;

	public SeekBarPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
        // Bounds come from the app's own attribute namespace and default to 0 and 100. The default
        // value is read from the standard android:defaultValue attribute and defaults to 50.
        minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.welrifen.dualsimringer", "minValue", 0);
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.welrifen.dualsimringer", "maxValue", 100);
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 50);
	}

	@Override
	public CharSequence getSummary() {
		// The summary text is used as a format string, so a summary of "%d" with a stored 7 shows
		// "7".
		String strSummary = super.getSummary().toString();
		return String.format(strSummary, this.getPersistedInt(defaultValue));
	}

	@Override
	protected View onCreateDialogView() {

		currentValue = getPersistedInt(defaultValue);

		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.seekbar_preference, null);
		
       ((TextView) view.findViewById(R.id.minValText)).setText(Integer.toString(minValue));
       ((TextView) view.findViewById(R.id.maxValText)).setText(Integer.toString(maxValue));
        
		seekBar = view.findViewById(R.id.seekBar);
		// The slider range starts at zero, so it is shifted by minValue. With min 1, max 7 and
		// value 5, max becomes 6 and progress 4, and onProgressChanged adds 1 back to get 5.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(currentValue - minValue);
		// The listener is attached after setProgress, so setting the initial position fires no
		// callback while valueText is still unset.
		seekBar.setOnSeekBarChangeListener(this);

		valueText = view.findViewById(R.id.seekBarValue);
		valueText.setTextColor(Color.BLACK);
		valueText.setText(Integer.toString(currentValue));

		return view;
	}

	@Override
	protected void onDialogClosed(final boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// Return if change was cancelled
		if (!positiveResult) {
			return;
		}

		// Persist current value if needed
		if (shouldPersist()) {
			persistInt(currentValue);
		}

		// Notify about the change
		notifyChanged();
	}

	@Override
	public void onProgressChanged(final SeekBar seek, final int newValue, final boolean fromTouch) {
		// This runs for user and programmatic changes alike, since fromTouch is ignored, and the
		// label shows the shifted-back value.
		currentValue = minValue + newValue;
		valueText.setText(Integer.toString(currentValue));
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seek) {}

	@Override
	public void onStopTrackingTouch(final SeekBar seek) {}

}
