/*
 * Toolbar view that inflates a layout holding a title and two image buttons, then sets them up
 * from XML attributes. The attribute constructor inflates and binds, reads attributes, applies the
 * style and sets the content, in that order. Styling needs the bound dimension fields, and content
 * setup needs both the bound views and the attribute values. The one-argument constructor only
 * inflates and binds, so background, padding, title and button images keep their defaults. Callers
 * attach click behaviour afterwards through setButtonClickListeners.
 */
package me.pear.ui.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import me.pear.R;

public class ActionToolbar extends FrameLayout {

    @BindView(R.id.action_toolbar_title)
    TextView titleTextView;
    @BindView(R.id.action_toolbar_left_button)
    ImageView leftButtonImage;
    @BindView(R.id.action_toolbar_right_button)
    ImageView rightButtonImage;

    /**
     * Pixel sizes are filled in by the binding, not by attributes, and stay zero until
     * inflateViews has run.
     */
    @BindDimen(R.dimen.space_20)
    int sidePadding;
    @BindDimen(R.dimen.toolbar_padding_top)
    int topPadding;

    /**
     * Attribute values are read once in readAttributes; a missing title is null and a missing
     * image id is 0.
     */
    private String title;
    private int leftButtonResId;
    private int rightButtonResId;
    private boolean hasBottomPadding;
    private boolean transparent;

    public ActionToolbar(Context context) {
        super(context);
        inflateViews(context);
    }

    public ActionToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateViews(context);
        readAttributes(context, attrs);
        applyStyle();
        setupContent();
    }

    private void applyStyle() {
        setBackgroundColor(transparent ? Color.TRANSPARENT : Color.WHITE);
        // The bottom padding matches the top only on request: with topPadding 24 and
        // hasBottomPadding true the padding is (sidePadding, 24, sidePadding, 24), otherwise the
        // bottom is 0.
        setPadding(sidePadding, topPadding, sidePadding, hasBottomPadding ? topPadding : 0);
    }

    private void inflateViews(Context context) {
        // Adds the layout's views as children of this frame; binding must follow so the annotated
        // fields point at those children.
        inflate(context, R.layout.view_action_toolbar, this);
        ButterKnife.bind(this);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The array is recycled even if reading throws.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ActionToolbar, 0, 0);
        try {
            title = array.getString(R.styleable.ActionToolbar_titleText);
            leftButtonResId = array.getResourceId(R.styleable.ActionToolbar_leftButtonImage, 0);
            rightButtonResId = array.getResourceId(R.styleable.ActionToolbar_rightButtonImage, 0);
            hasBottomPadding = array.getBoolean(R.styleable.ActionToolbar_hasBottomPadding, false);
            transparent = array.getBoolean(R.styleable.ActionToolbar_transparent, false);
        } finally {
            array.recycle();
        }
    }

    private void setButtonImage(ImageView imageView, int image) {
        // An id of 0 means the attribute was absent, so the image view keeps the image and
        // visibility it was inflated with.
        if (image != 0) {
            imageView.setImageResource(image);
            imageView.setVisibility(VISIBLE);
        }
    }

    private void setupContent() {
        bindTitle();
        setButtonImage(leftButtonImage, leftButtonResId);
        setButtonImage(rightButtonImage, rightButtonResId);
    }

    private void bindTitle() {
        this.titleTextView.setText(title);
    }

    public void setButtonClickListeners(View.OnClickListener leftButtonClickListener, View.OnClickListener rightButtonClickListener) {
        leftButtonImage.setOnClickListener(leftButtonClickListener);
        rightButtonImage.setOnClickListener(rightButtonClickListener);
    }

}
