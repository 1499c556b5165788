/*
 * Builds a settings screen of one checkbox per category, in three titled sections (boys, girls,
 * both), each filled from a map in the app's data. A checked box means the category is not banned.
 * Toggling a box updates CategoryManager's ban list by display name. availableCount holds the
 * number of checked boxes and feeds the "available/total" label. The initial count is built up as
 * rows are added, so the label is set only after all three sections are filled.
 */
package com.norretix.android;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norretix.android.models.Category;
import com.norretix.android.utils.AutoResizeTextView;
import com.norretix.android.utils.CategoryManager;

import java.util.Map;

public class CategoryActivity extends AppCompatActivity {
    MediaPlayer mPlayer2;
    ImageView backImageView;
    LinearLayout categoryLinearLayout;
    AutoResizeTextView categoryTextView;
    /**
     * This is the running number of unbanned categories. addCheckBoxItem increments it during
     * setup, and the checkbox listener adjusts it as the user toggles.
     */
    int availableCount = 0;
    TextView availableCategoryCountTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        mPlayer2 = MediaPlayer.create(getApplicationContext(), R.raw.button_click);
        mPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);

        backImageView = (ImageView) findViewById(R.id.backImageView);
        categoryTextView = (AutoResizeTextView) findViewById(R.id.categoryTextView);
        categoryTextView.setTypeface(App.getInstance().getFont());
        availableCategoryCountTextView = (TextView) findViewById(R.id.availableCategoryCountTextView);
        availableCategoryCountTextView.setTypeface(App.getInstance().getFont());

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayer2.start();
                onBackPressed();
            }
        });

        categoryLinearLayout = (LinearLayout) findViewById(R.id.categoryLinearLayout);
        // Section headers are inflated with no parent, and addView then attaches them in order
        // before that section's checkboxes.
        View contentView = getLayoutInflater().inflate(R.layout.item_category_title, null);
        TextView categoryTitleTextView = (TextView) contentView.findViewById(R.id.categoryTitleTextView);
        categoryTitleTextView.setTypeface(App.getInstance().getFont());
        categoryTitleTextView.setText(getString(R.string.boys));
        categoryLinearLayout.addView(contentView);
        // Map iteration order decides the row order within each section.
        for (Map.Entry<String, Category> category : App.getInstance().getData().get().getOnly_boys().entrySet()) {
            String categoryKey = category.getKey();
            Category cat = category.getValue();
            addCheckBoxItem(categoryKey, cat.getName());
        }

        View contentView2 = getLayoutInflater().inflate(R.layout.item_category_title, null);
        TextView categoryTitleTextView2 = (TextView) contentView2.findViewById(R.id.categoryTitleTextView);
        categoryTitleTextView2.setTypeface(App.getInstance().getFont());
        categoryTitleTextView2.setText(getString(R.string.girls));
        categoryLinearLayout.addView(contentView2);
        for (Map.Entry<String, Category> category : App.getInstance().getData().get().getOnly_girls().entrySet()) {
            String categoryKey = category.getKey();
            Category cat = category.getValue();
            addCheckBoxItem(categoryKey, cat.getName());
        }

        View contentView3 = getLayoutInflater().inflate(R.layout.item_category_title, null);
        TextView categoryTitleTextView3 = (TextView) contentView3.findViewById(R.id.categoryTitleTextView);
        categoryTitleTextView3.setTypeface(App.getInstance().getFont());
        categoryTitleTextView3.setText(getString(R.string.both));
        categoryLinearLayout.addView(contentView3);
        for (Map.Entry<String, Category> category : App.getInstance().getData().get().getBoth().entrySet()) {
            String categoryKey = category.getKey();
            Category cat = category.getValue();
            addCheckBoxItem(categoryKey, cat.getName());
        }
        // This must run after all three loops, because availableCount is only complete once every
        // checkbox has been added.
        setAvailableCategoryCountTextView();
        App.getInstance().sendScreen("CategoryActivity");
    }

    /**
     * Inflates one checkbox row, sets its initial state from the ban list and appends it to
     * categoryLinearLayout. The ban lookups use only categoryDisplayName, so two categories with
     * the same name share one ban state.
     */
    public void addCheckBoxItem(final String categoryKey, final String categoryDisplayName) {
        final CheckBox checkBox;
        //create the checkbox
        final View contentView = getLayoutInflater().inflate(R.layout.item_category, null);
        checkBox = (CheckBox) contentView.findViewById(R.id.checkBox);
        checkBox.setText(categoryDisplayName);
        checkBox.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
        checkBox.setTypeface(App.getInstance().getFont());
        // A category starts checked when it is absent from the ban list; the count below is kept
        // in step with that state.
        checkBox.setChecked(!CategoryManager.getInstance().isBanned(categoryDisplayName));
        if (!CategoryManager.getInstance().isBanned(categoryDisplayName)) {
            availableCount++;
        }

        // setChecked above runs before the listener is attached, so the initial state does not
        // trigger ban-list changes or sounds.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking removes the name from the ban list and raises the count by one.
                if (compoundButton.isChecked()) {
                    CategoryManager.getInstance().deleteFromCategories(categoryDisplayName);
                    availableCount++;
                    setAvailableCategoryCountTextView();
                } else {
                    // A false return means the ban was refused. The box is flipped back to checked
                    // and the limit message is shown, and the count stays unchanged.
                    if (!CategoryManager.getInstance().addToCategories(categoryDisplayName)) {
                        // re-check without triggering this listener again
                        checkBox.setOnCheckedChangeListener(null);
                        checkBox.setChecked(true);
                        // `this` is this same anonymous listener, so it is restored after the
                        // silent re-check.
                        checkBox.setOnCheckedChangeListener(this);
                        Toast t = Toast.makeText(CategoryActivity.this, CategoryActivity.this.getString(R.string.max_category_ban_reached), Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.TOP, 0, 0);
                        t.show();
                    } else {
                        availableCount--;
                        setAvailableCategoryCountTextView();
                    }
                }
                // The click sound plays on every toggle, including a refused ban that was
                // reverted.
                mPlayer2.start();
            }
        });
        categoryLinearLayout.addView(contentView);
    }

    public void setAvailableCategoryCountTextView() {
        // The total is the sum of the three map sizes. For example, 4 boys, 3 girls and 5 both
        // with 3 banned displays "9/12".
        availableCategoryCountTextView.setText(String.valueOf(availableCount) + "/" + String.valueOf(App.getInstance().getData().get().getOnly_boys().size() + App.getInstance().getData().get().getOnly_girls().size() + App.getInstance().getData().get().getBoth().size()));
    }

    @Override
    protected void onDestroy() {
        mPlayer2.release();
        super.onDestroy();
    }
}
