/*
 * Builds a detail screen from an Information object passed through the fragment arguments.
 * createInstance stores the object, and onCreateView reads it back and inflates one description
 * row per item into a container. Each row shows HTML-formatted text from a string resource. When
 * the item has a non-negative image resource, the row also shows that image, tinted and loaded
 * through Glide. Large items additionally open an image dialog when tapped.
 */
package net.zalralio.moon.ui.informations;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import net.zalralio.moon.R;
import net.zalralio.moon.providers.Information;
import net.zalralio.moon.ui.util.DialogBuilder;
import net.zalralio.moon.util.LogHelper;

public class InformationDetailFragment extends Fragment {

    private static final String TAG = LogHelper.makeLogTag(InformationDetailFragment.class);
    private Information mInformation;

    public static InformationDetailFragment createInstance(Information information) {
        InformationDetailFragment dialogFragment = new InformationDetailFragment();
        Bundle arguments = new Bundle();
        // The key "EXTRA_ADVICE" must match the one read back in onCreateView, or the fragment
        // finds no Information there.
        arguments.putSerializable("EXTRA_ADVICE", information);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_information_detail, container, false);
        LinearLayout detailsDescriptionContainer = (LinearLayout) rootView.findViewById(R.id.detailsDescriptionContainer);
        // The argument is read here rather than in onCreate, so it must already be set by
        // createInstance before the view is built.
        mInformation = (Information) getArguments().getSerializable("EXTRA_ADVICE");
        for (final Information.Item item : mInformation.getItems()) {
            // The row is inflated with attachToRoot false so it takes the container's layout
            // params, and it is added explicitly at the end of the loop.
            final View descriptionContainer = inflater.inflate(R.layout.include_details_description, detailsDescriptionContainer, false);
            TextView textView = (TextView) descriptionContainer.findViewById(R.id.descriptionTextView);
            ImageView imageView = (ImageView) descriptionContainer.findViewById(R.id.descriptionImageView);
            textView.setText(Html.fromHtml(getString(item.description)));
            // A negative image value marks an item with no picture, and its image view is set to
            // GONE so the row takes no blank space for it.
            if (item.image >= 0) {
                Glide.with(this)
                        .load(Integer.valueOf(item.image))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
                imageView.setColorFilter(ContextCompat.getColor(getContext(), item.tint));
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            // Only large items get a click listener, and the dialog reuses the same image resource
            // with an empty title.
            if (item.large) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogBuilder.showImageTooltipDialog(getActivity(), "", item.image);
                    }
                });
            }
            detailsDescriptionContainer.addView(descriptionContainer);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
