/*
 * Runs a two-step tutorial: each step plays a raw-resource video above a paged description with a
 * dot indicator. The constructors inflate and bind, build the steps, then set up the pager, in
 * that order because the pager setup reads both the bound pager and the step list. start(listener)
 * shows the first step. After that, the Continue and Back texts and the end of each video move
 * currentIndex, and going past the last step disables the buttons, pauses the video and calls the
 * listener. The started flag makes pauseVideo and resumeVideo do nothing before start or after the
 * tutorial finishes.
 */
package me.pear.ui.comparisons.views;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sprylab.android.widget.TextureVideoView;

import java.util.ArrayList;
import java.util.List;

import me.pear.R;
import me.pear.ui.common.views.CustomViewPager;
import me.pear.ui.comparisons.tutorial.TutorialPagerAdapter;
import me.pear.ui.comparisons.listeners.CardActionListener;
import me.pear.ui.comparisons.models.TutorialStep;
import me.relex.circleindicator.CircleIndicator;

public class TutorialView extends ConstraintLayout {

    @BindView(R.id.tutorial_video_view)
    TextureVideoView videoView;

    @BindView(R.id.tutorial_description_view_pager)
    CustomViewPager viewPager;

    @BindView(R.id.tutorial_continue_text)
    TextView continueTextView;

    @BindView(R.id.tutorial_back_text)
    TextView backTextView;

    @BindView(R.id.tutorial_view_pager_indicator)
    CircleIndicator viewPagerIndicator;

    /**
     * Index into steps of the page shown. onBackClicked never takes it below 0; onContinueClicked
     * can push it to steps.size(), which ends the tutorial.
     */
    private int currentIndex = 0;

    private List<TutorialStep> steps;

    private CardActionListener finishListener;

    /**
     * Set by start and cleared by finishTutorial; gates the pause and resume calls.
     */
    private boolean started;

    public TutorialView(Context context) {
        super(context);
        initView(context);
        createSteps();
        setupViewPager();
    }

    public TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        createSteps();
        setupViewPager();
    }

    private Uri buildResourceUri(int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getContext().getPackageName()
                + "/" + resId);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_tutorial, this);
        setBackgroundResource(R.drawable.tutorial_default_background);
        ButterKnife.bind(this);
        viewPager.setPagingEnabled(false);

        // The end of each video counts as a Continue tap, so the tutorial advances on its own and
        // finishes after the last video.
        videoView.setOnCompletionListener(player -> onContinueClicked());
    }

    private void playStep(TutorialStep step) {
        videoView.setVideoURI(buildResourceUri(step.getVideoResId()));
        videoView.start();
    }

    private void createSteps() {
        steps = new ArrayList<>(2);
        steps.add(new TutorialStep(R.raw.double_tap, R.string.comparison_tutorial_select));
        steps.add(new TutorialStep(R.raw.long_press, R.string.comparison_tutorial_drag));
    }

    private void setupViewPager() {
        // Keeps every page alive: with two steps the limit is 1, which retains the page beside the
        // current one.
        viewPager.setOffscreenPageLimit(steps.size() - 1);
        viewPager.setAdapter(new TutorialPagerAdapter(steps));
        viewPagerIndicator.setViewPager(viewPager);
    }

    /**
     * With two steps, index 0 shows Continue and hides Back, while index 1 shows Finish and Back.
     * INVISIBLE keeps Back's layout space so the other views don't shift. The step's video then
     * starts.
     */
    private void showCurrentStep() {
        viewPager.setCurrentItem(currentIndex, true);
        continueTextView.setText(currentIndex == (steps.size() - 1)
                ? R.string.comparison_tutorial_finish : R.string.comparison_tutorial_continue);
        backTextView.setVisibility(currentIndex == 0 ? INVISIBLE : VISIBLE);
        playStep(steps.get(currentIndex));
    }

    private void notifyFinished() {
        if(finishListener != null) {
            finishListener.onAction();
        }
    }

    /**
     * pauseVideo runs before started is cleared, because pauseVideo returns early once started is
     * false.
     */
    private void finishTutorial() {
        continueTextView.setEnabled(false);
        backTextView.setEnabled(false);
        pauseVideo();
        started = false;
        notifyFinished();
    }

    /**
     * The listener is stored before the first step is shown and may be null.
     */
    public void start(CardActionListener listener) {
        finishListener = listener;
        started = true;
        showCurrentStep();
    }

    public void pauseVideo() {
        if(!started) {
            return;
        }

        // Pauses only while playing and when the video view reports that it can pause.
        if(videoView.isPlaying() && videoView.canPause()) {
            videoView.pause();
        }
    }

    public void resumeVideo() {
        if(!started) {
            return;
        }

        videoView.start();
    }

    /**
     * Unlike pause and resume, this ignores started and stops playback in any state.
     */
    public void stopVideo() {
        videoView.stopPlayback();
    }

    @OnClick
    public void onBackClicked() {
        // At the first step a Back tap does nothing.
        if (currentIndex > 0) {
            currentIndex--;
            showCurrentStep();
        }
    }

    @OnClick
    public void onContinueClicked() {
        // Increments first, so with two steps a Continue on index 1 makes it 2 and finishes
        // instead of showing a page.
        currentIndex++;

        if (currentIndex < steps.size()) {
            showCurrentStep();
        } else {
            finishTutorial();
        }
    }
}
