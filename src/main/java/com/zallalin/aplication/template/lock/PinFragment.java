/*
 * Base four-digit PIN keypad: digit labels receive the touches, the image behind each label
 * shrinks while pressed, and four dot images show how many digits have been entered. Releasing a
 * digit appends it to enteredPin and adds one to enteredCount, while releasing delete removes the
 * last digit. When the count reaches four, input is frozen and onPinComplete runs; this is an
 * empty hook that the set-up and unlock subclasses override, and they must reset enteredCount,
 * enteredPin and acceptingInput before another PIN can be typed. Drawables are looked up by name
 * and skipped when missing, and host calls only reach a LockBaseActivity.
 */
package com.zallalin.aplication.template.lock;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.secret.folder.lock.file.hider.R;
import com.zallalin.aplication.template.LockBaseActivity;
import com.zallalin.aplication.template.helpers.AppSettings;
import com.zallalin.aplication.template.helpers.FontManager;

public class PinFragment extends Fragment implements View.OnTouchListener {

    /**
     * Progress indicators, one per digit, filled from left to right by refreshDots.
     */
    ImageView dotOne, dotTwo, dotThree, dotFour;
    /**
     * Scale applied to a key and its image while it is pressed; 1.0 restores the key on release.
     */
    float pressScale = 0.7f;
    /**
     * First looked up for the ten digit key images, then reused for the backspace image.
     */
    int digitDrawableId;
    int untypedDrawableId;
    int typedDrawableId;
    int mistakeDrawableId;

    /**
     * Kept equal to enteredPin.length(): each digit adds one to both, and delete removes one from
     * both only when the count is above 0.
     */
    int enteredCount = 0;
    String enteredPin = "";
    /**
     * Set to false at four digits so that later presses neither scale keys nor add digits; only
     * subclasses set it back to true.
     */
    boolean acceptingInput = true;

    /**
     * Touch targets; each label has its own id, which onTouch maps to the image behind it.
     */
    private TextView oneLabel, twoLabel, threeLabel, fourLabel, sevenLabel, zeroLabel, deleteLabel, fiveLabel, sixLabel, eightLabel, nineLabel;
    /**
     * Key backgrounds, scaled together with their labels.
     */
    private ImageView oneImage, twoImage, threeImage, fourImage, fiveImage, sixImage, sevenImage, eightImage, nineImage, zeroImage, deleteImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_pin_fragment, container, false);

        // getIdentifier yields 0 when no drawable has that name, hence the check for above 0
        // before each use.
        digitDrawableId = getActivity().getResources().getIdentifier("pin_code_default", "drawable", getActivity().getPackageName());
        untypedDrawableId = getActivity().getResources().getIdentifier("pin_untyped_default", "drawable", getActivity().getPackageName());
        typedDrawableId = getActivity().getResources().getIdentifier("pin_typed_default", "drawable", getActivity().getPackageName());
        mistakeDrawableId = getActivity().getResources().getIdentifier("pin_mistake_default", "drawable", getActivity().getPackageName());

        dotOne = (ImageView) v.findViewById(R.id.enterValueOneI);
        dotTwo = (ImageView) v.findViewById(R.id.enterValueTwoI);
        dotThree = (ImageView) v.findViewById(R.id.enterValueThreeI);
        dotFour = (ImageView) v.findViewById(R.id.enterValueFourI);

        oneLabel = (TextView) v.findViewById(R.id.oneT);
        twoLabel = (TextView) v.findViewById(R.id.twoT);
        threeLabel = (TextView) v.findViewById(R.id.threeT);
        fourLabel = (TextView) v.findViewById(R.id.fourT);
        sevenLabel = (TextView) v.findViewById(R.id.sevenT);
        zeroLabel = (TextView) v.findViewById(R.id.zeroT);
        deleteLabel = (TextView) v.findViewById(R.id.deleteT);
        fiveLabel = (TextView) v.findViewById(R.id.fiveT);
        sixLabel = (TextView) v.findViewById(R.id.sixT);
        eightLabel = (TextView) v.findViewById(R.id.eightT);
        nineLabel = (TextView) v.findViewById(R.id.nineT);

        oneImage = (ImageView) v.findViewById(R.id.oneI);
        twoImage = (ImageView) v.findViewById(R.id.twoI);
        threeImage = (ImageView) v.findViewById(R.id.threeI);
        fourImage = (ImageView) v.findViewById(R.id.fourI);
        fiveImage = (ImageView) v.findViewById(R.id.fiveI);
        sixImage = (ImageView) v.findViewById(R.id.sixI);
        sevenImage = (ImageView) v.findViewById(R.id.sevenI);
        eightImage = (ImageView) v.findViewById(R.id.eightI);
        nineImage = (ImageView) v.findViewById(R.id.nineI);
        zeroImage = (ImageView) v.findViewById(R.id.zeroI);
        deleteImage = (ImageView) v.findViewById(R.id.deletePopupI);

        // All ten digit keys share one background; if it is missing they keep whatever image the
        // layout gives them.
        if (digitDrawableId > 0) {
            oneImage.setImageResource(digitDrawableId);
            twoImage.setImageResource(digitDrawableId);
            threeImage.setImageResource(digitDrawableId);
            fourImage.setImageResource(digitDrawableId);

            fiveImage.setImageResource(digitDrawableId);
            sixImage.setImageResource(digitDrawableId);
            sevenImage.setImageResource(digitDrawableId);
            eightImage.setImageResource(digitDrawableId);
            nineImage.setImageResource(digitDrawableId);

            zeroImage.setImageResource(digitDrawableId);
        }
        // The digit id is no longer needed, so the field is reused for the backspace lookup.
        digitDrawableId = getActivity().getResources().getIdentifier("backspace_default", "drawable", getActivity().getPackageName());
        if (digitDrawableId > 0) {
            deleteImage.setImageResource(digitDrawableId);
        }

        // Every label, delete included, takes the shared FontManager typeface.
        oneLabel.setTypeface(FontManager.getInstance(getActivity()).getTypeface());
        twoLabel.setTypeface(FontManager.getInstance(getActivity()).getTypeface());
        threeLabel.setTypeface(FontManager.getInstance(getActivity()).getTypeface());
        fourLabel.setTypeface(FontManager.getInstance(getActivity()).getTypeface());
        sevenLabel.setTypeface(FontManager.getInstance(getActivity()).getTypeface());
        zeroLabel.setTypeface(FontManager.getInstance(getActivity()).getTypeface());
        deleteLabel.setTypeface(FontManager.getInstance(getActivity()).getTypeface());
        fiveLabel.setTypeface(FontManager.getInstance(getActivity()).getTypeface());
        sixLabel.setTypeface(FontManager.getInstance(getActivity()).getTypeface());
        eightLabel.setTypeface(FontManager.getInstance(getActivity()).getTypeface());
        nineLabel.setTypeface(FontManager.getInstance(getActivity()).getTypeface());

        // The colour setting holds hex digits without '#', and "ffffff" is used when it is unset;
        // the same value goes to all eleven labels, delete included.
        oneLabel.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("lockPinNumberColor", "ffffff")));
        twoLabel.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("lockPinNumberColor", "ffffff")));
        threeLabel.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("lockPinNumberColor", "ffffff")));
        fourLabel.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("lockPinNumberColor", "ffffff")));
        sevenLabel.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("lockPinNumberColor", "ffffff")));
        zeroLabel.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("lockPinNumberColor", "ffffff")));
        deleteLabel.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("lockPinNumberColor", "ffffff")));
        fiveLabel.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("lockPinNumberColor", "ffffff")));
        sixLabel.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("lockPinNumberColor", "ffffff")));
        eightLabel.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("lockPinNumberColor", "ffffff")));
        nineLabel.setTextColor(Color.parseColor("#" + AppSettings.getInstance().getString("lockPinNumberColor", "ffffff")));

        // One listener serves every key, and onTouch tells the keys apart by view id.
        oneLabel.setOnTouchListener(this);
        twoLabel.setOnTouchListener(this);
        threeLabel.setOnTouchListener(this);
        fourLabel.setOnTouchListener(this);
        fiveLabel.setOnTouchListener(this);
        sixLabel.setOnTouchListener(this);
        sevenLabel.setOnTouchListener(this);
        eightLabel.setOnTouchListener(this);
        nineLabel.setOnTouchListener(this);
        zeroLabel.setOnTouchListener(this);
        deleteLabel.setOnTouchListener(this);

        // Starts with every dot empty, matching an enteredCount of 0.
        resetDots();
        return v;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only press and release are handled here; every other action falls through to return
        // false.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The host is told a finger is down even while input is frozen, so its flag
                // follows every press.
                if (getActivity() != null && getActivity() instanceof LockBaseActivity) {
                    ((LockBaseActivity) getActivity()).setTouchReleased(false);
                }
                // While input is frozen a press changes no scale, though the event is still
                // consumed.
                if (acceptingInput) {
                    switch (view.getId()) {
                        case R.id.oneT:
                            oneImage.setScaleX(pressScale);
                            oneImage.setScaleY(pressScale);
                            break;
                        case R.id.twoT:
                            twoImage.setScaleX(pressScale);
                            twoImage.setScaleY(pressScale);
                            break;
                        case R.id.threeT:
                            threeImage.setScaleX(pressScale);
                            threeImage.setScaleY(pressScale);
                            break;
                        case R.id.fourT:
                            fourImage.setScaleX(pressScale);
                            fourImage.setScaleY(pressScale);
                            break;
                        case R.id.fiveT:
                            fiveImage.setScaleX(pressScale);
                            fiveImage.setScaleY(pressScale);
                            break;
                        case R.id.sixT:
                            sixImage.setScaleX(pressScale);
                            sixImage.setScaleY(pressScale);
                            break;
                        case R.id.sevenT:
                            sevenImage.setScaleX(pressScale);
                            sevenImage.setScaleY(pressScale);
                            break;
                        case R.id.eightT:
                            eightImage.setScaleX(pressScale);
                            eightImage.setScaleY(pressScale);
                            break;
                        case R.id.nineT:
                            nineImage.setScaleX(pressScale);
                            nineImage.setScaleY(pressScale);
                            break;
                        case R.id.zeroT:
                            zeroImage.setScaleX(pressScale);
                            zeroImage.setScaleY(pressScale);
                            break;
                        case R.id.deleteT:
                            deleteImage.setScaleX(pressScale);
                            deleteImage.setScaleY(pressScale);
                            break;
                        default:
                            break;
                    }
                    // The label shrinks along with its image, so the whole key looks pressed.
                    view.setScaleX(pressScale);
                    view.setScaleY(pressScale);
                }
                // Returning true for the press is what makes the matching release reach this
                // listener.
                return true;
            case MotionEvent.ACTION_UP:
                // Paging comes back with every release, as every press takes it away
                if (getActivity() != null && getActivity() instanceof LockBaseActivity) {
                    ((LockBaseActivity) getActivity()).setTouchReleased(true);
                }
                // While input is frozen a release adds no digit, so taps made during a subclass's
                // delay are dropped.
                if (acceptingInput) {
                    switch (view.getId()) {
                        case R.id.oneT:
                            oneImage.setScaleX(1.0f);
                            oneImage.setScaleY(1.0f);
                            // Digits are appended as characters, so a PIN keeps leading zeros,
                            // e.g. pressing 0, 4, 2 gives "042".
                            enteredPin += "1";
                            break;
                        case R.id.twoT:
                            twoImage.setScaleX(1.0f);
                            twoImage.setScaleY(1.0f);
                            enteredPin += "2";
                            break;
                        case R.id.threeT:
                            threeImage.setScaleX(1.0f);
                            threeImage.setScaleY(1.0f);
                            enteredPin += "3";
                            break;
                        case R.id.fourT:
                            fourImage.setScaleX(1.0f);
                            fourImage.setScaleY(1.0f);
                            enteredPin += "4";
                            break;
                        case R.id.fiveT:
                            fiveImage.setScaleX(1.0f);
                            fiveImage.setScaleY(1.0f);
                            enteredPin += "5";
                            break;
                        case R.id.sixT:
                            sixImage.setScaleX(1.0f);
                            sixImage.setScaleY(1.0f);
                            enteredPin += "6";
                            break;
                        case R.id.sevenT:
                            sevenImage.setScaleX(1.0f);
                            sevenImage.setScaleY(1.0f);
                            enteredPin += "7";
                            break;
                        case R.id.eightT:
                            eightImage.setScaleX(1.0f);
                            eightImage.setScaleY(1.0f);
                            enteredPin += "8";
                            break;
                        case R.id.nineT:
                            nineImage.setScaleX(1.0f);
                            nineImage.setScaleY(1.0f);
                            enteredPin += "9";
                            break;
                        case R.id.zeroT:
                            zeroImage.setScaleX(1.0f);
                            zeroImage.setScaleY(1.0f);
                            enteredPin += "0";
                            break;
                        // Delete adds nothing here; the digit is removed below, after the scales
                        // are restored.
                        case R.id.deleteT:
                            deleteImage.setScaleX(1.0f);
                            deleteImage.setScaleY(1.0f);
                            break;
                        default:
                            break;
                    }
                    // Restores the label's size; its image was already restored in the switch
                    // above.
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);

                    // Delete on an empty entry only redraws the dots, so the count never drops
                    // below 0.
                    if (view.getId() == R.id.deleteT) {
                        if (enteredCount > 0) {
                            enteredCount--;
                            // Drops the last character, e.g. "427" becomes "42" while enteredCount
                            // goes from 3 to 2.
                            enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                        }
                        refreshDots();
                    } else {
                        // Every key other than delete reaches this branch and counts as one more
                        // digit.
                        enteredCount++;
                        refreshDots();
                        // Input is frozen before onPinComplete runs, so the check runs once per
                        // entry and the count can't pass four while frozen.
                        if (enteredCount == 4) {
                            acceptingInput = false;
                            onPinComplete();
                        }
                    }
                }
                return true;
        }
        // Unhandled actions return false, which leaves the event unconsumed by this listener.
        return false;
    }

    /**
     * Hook that runs with exactly four digits in enteredPin and input frozen; overrides decide the
     * outcome and must restore input.
     */
    void onPinComplete() {

    }

    /**
     * Sets every dot to the empty image; nothing changes when that drawable is missing.
     */
    void resetDots() {
        if (untypedDrawableId > 0) {
            dotOne.setImageResource(untypedDrawableId);
            dotTwo.setImageResource(untypedDrawableId);
            dotThree.setImageResource(untypedDrawableId);
            dotFour.setImageResource(untypedDrawableId);

        }
    }

    /**
     * Marks all four dots as mistakes whatever the count; the next refreshDots call replaces them.
     */
    void showMistakeDots() {
        if (mistakeDrawableId > 0) {
            dotOne.setImageResource(mistakeDrawableId);
            dotTwo.setImageResource(mistakeDrawableId);
            dotThree.setImageResource(mistakeDrawableId);
            dotFour.setImageResource(mistakeDrawableId);
        }
    }

    /**
     * Redraws from scratch by clearing every dot and then filling the first enteredCount of them,
     * e.g. a count of 2 fills dots one and two and leaves three and four empty.
     */
    void refreshDots() {
        resetDots();
        if (typedDrawableId > 0) {
            // Values above 4 would reach the default case and change nothing.
            for (int i = 1; i <= enteredCount; i++) {
                switch (i) {
                    case 1:
                        dotOne.setImageResource(typedDrawableId);
                        break;
                    case 2:
                        dotTwo.setImageResource(typedDrawableId);
                        break;
                    case 3:
                        dotThree.setImageResource(typedDrawableId);
                        break;
                    case 4:
                        dotFour.setImageResource(typedDrawableId);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Forwards text to the host's message area; it is dropped when the fragment is detached or
     * hosted by another kind of activity.
     */
    void showMessage(String message) {
        if (getActivity() != null && getActivity() instanceof LockBaseActivity) {
            ((LockBaseActivity) getActivity()).showMessage(message);
        }
    }

    /**
     * Reports a failed attempt to a LockBaseActivity host, with the same guard as showMessage.
     */
    void notifyHostReset() {
        if (getActivity() != null && getActivity() instanceof LockBaseActivity) {
            ((LockBaseActivity) getActivity()).onAttemptFailed();
        }
    }
}
