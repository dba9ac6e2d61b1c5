/*
 * Shows one onboarding page made of a message and an image. newInstance packs the page's two
 * resource ids into the arguments Bundle, and onCreate reads them back into fields. onCreateView
 * inflates the layout and binds the two views, and onViewCreated then fills them. Keeping the ids
 * in the arguments lets the framework restore them when it recreates the fragment. onDestroyView
 * releases the bindings.
 */
package me.pear.ui.login.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import me.pear.R;
import me.pear.ui.login.models.OnboardingPage;

public class OnboardingPageFragment extends Fragment {

    @BindView(R.id.onboarding_page_image)
    ImageView imageView;

    @BindView(R.id.onboarding_page_message)
    TextView textView;

    private Unbinder unbinder;
    /**
     * Both ids are 0 when absent, which means the matching view keeps whatever the layout
     * inflated.
     */
    private int messageRes;
    private int imageRes;


    public static OnboardingPageFragment newInstance(OnboardingPage page) {
        Bundle args = new Bundle();
        args.putInt("me.pear.ui.login.fragments.MessageRes", page.getMessage());
        args.putInt("me.pear.ui.login.fragments.ImageRes", page.getImage());

        OnboardingPageFragment fragment = new OnboardingPageFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private void showMessage() {
        // Only positive ids are applied, so a page built with message 0 keeps the layout's default
        // text.
        if (messageRes > 0) {
            textView.setText(messageRes);
        }
    }


    private void showImage() {
        if (imageRes > 0) {
            imageView.setImageResource(imageRes);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both ids stay 0, and neither view is changed.
        if (getArguments() != null) {
            messageRes = getArguments().getInt("me.pear.ui.login.fragments.MessageRes", 0);
            imageRes = getArguments().getInt("me.pear.ui.login.fragments.ImageRes", 0);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_page, container, false);
        // The Unbinder is kept so onDestroyView can clear the view fields when the view is torn
        // down.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (unbinder != null) {
            unbinder.unbind();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both views are bound here because onCreateView has already run and returned the bound
        // layout.
        showMessage();
        showImage();
    }
}
