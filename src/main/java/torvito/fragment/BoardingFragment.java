/*
 * Shows one onboarding page picked by the integer "page" argument. newInstance stores the page in
 * the arguments, onCreate reads it into position, onCreateView binds the views, and onViewCreated
 * fills them, so position must be set before the views are filled. Page 0 gets a green background
 * with its own image, title and description. Page 1 gets a blue background with its own image and
 * texts, and it also shows the sub view. Any other page keeps the layout's defaults, with the sub
 * view hidden.
 */
package torvito.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import torvito.core.App;
import torvito.util.ResourcesUtil;

import com.moo.joy.cronus.R;

/**
 * Onboarding page fragment. Shows the image, title and description
 * for the given page.
 */
public class BoardingFragment extends Fragment {

    private TextView titleView;
    private TextView descriptionView;
    private View subView;

    private View referralLayout;
    private ImageView referralAvatar;
    private ProgressBar referralAvatarProgress;

    /**
     * Index of the page to show. It stays 0 when there are no arguments or no "page" key, so a
     * fragment built without newInstance shows the first page.
     */
    private int position;

    private View container;
    private ImageView mainImage;

    public static BoardingFragment newInstance(int page) {
        BoardingFragment fragment = new BoardingFragment();

        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("page", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding, container, false);

        this.container = view.findViewById(R.id.container);
        this.mainImage = (ImageView) view.findViewById(R.id.main_image);

        titleView = (TextView) view.findViewById(R.id.title);
        descriptionView = (TextView) view.findViewById(R.id.description);

        subView = view.findViewById(R.id.sub);

        referralLayout = view.findViewById(R.id.referral_layout);
        referralAvatar = (ImageView) view.findViewById(R.id.referral_avatar);
        referralAvatarProgress = (ProgressBar) view.findViewById(R.id.referral_avatar_progress);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hidden first, so only page 1, which turns it back on, ever shows the sub view.
        subView.setVisibility(View.GONE);
        switch (position) {
            case 0: {
                this.container.setBackgroundColor(ResourcesUtil.getColor(R.color.green));
                // The drawable is loaded through the app-wide image loader rather than set on the
                // ImageView directly.
                App.getImageLoader().load(R.drawable.img_onboard_3).into(mainImage);

                titleView.setText(R.string.on_boarding_3_title);
                descriptionView.setText(R.string.on_boarding_3_description);
                break;
            }
            case 1: {
                this.container.setBackgroundColor(ResourcesUtil.getColor(R.color.blue));
                App.getImageLoader().load(R.drawable.img_onboard_4).into(mainImage);

                titleView.setText(R.string.on_boarding_4_title);
                descriptionView.setText(R.string.on_boarding_4_description);
                subView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
