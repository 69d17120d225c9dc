/*
 * Shows one page of a theme preview, picked by the "type" argument: an image page that scales a
 * loaded bitmap to nearly the screen height, or a notice page whose last text depends on a
 * launcher type and which sets up hand and star scale animations. onCreate reads the arguments
 * that onCreateView later uses to choose the page. Only the notice page creates a single-thread
 * executor, a StarRatingHandler and a StarAnimator, both given this fragment, and onDestroy shuts
 * that executor down.
 */
package com.zenlanor.cma.clauncher.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.cma.clauncher.util.BitmapLoader;
import com.zenlanor.cma.clauncher.theme.v54227ee80d704ef56d93a93f.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreviewFragment extends Fragment {
    private String previewType; //"IMAGE" for an image page, anything else shows the notice page
    private String imagePath; //if previewType is IMAGE

    /**
     * The bundle is expected to carry "type", plus "path" when the type is IMAGE and optionally
     * the int "mLaucherType".
     */
    public static PreviewFragment newInstance(Bundle bundle) {
        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    private int launcherType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        previewType = args.getString("type");
        // The comparison ignores case, and a missing type gives null, which never matches, so the
        // notice page is shown.
        if("IMAGE".equalsIgnoreCase(previewType)){
            imagePath = args.getString("path");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = null;
        if("IMAGE".equalsIgnoreCase(previewType)){
            root = inflater.inflate(R.layout.preview_slide_page, container, false);
            ViewGroup imgViewGroup = (ViewGroup)root.findViewById(R.id.preview_imageview);
            ViewGroup textViewGroup = (ViewGroup)root.findViewById(R.id.preview_textview);
            // If no bitmap loads, the image view keeps its layout sizes but the image group is
            // still made visible below.
            Bitmap tempImage = BitmapLoader.loadBitmap(getActivity(), imagePath);
            if(tempImage!=null){
                ImageView img = (ImageView)imgViewGroup.findViewById(R.id.preview_theme_image);
                Context activity = getActivity();
                int screenHeight = activity == null ? 0 : activity.getResources().getDisplayMetrics().heightPixels;
                float density = activity == null ? 0 : activity.getResources().getDisplayMetrics().density;
                // Leaves 200 dp of the screen height free. For example, a 1920 px screen at
                // density 3 gives h = 1920 - 600 = 1320, and a 1080x1920 bitmap then gets w = 1080
                // * 1320 / 1920 = 742 after integer division, keeping the aspect ratio. With no
                // activity, both sizes come out 0.
                int h = (int) (screenHeight - 200 * density);
                int w = tempImage.getWidth() * h / tempImage.getHeight();
                img.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
                img.setImageBitmap(tempImage);
            }
            imgViewGroup.setVisibility(View.VISIBLE);
            textViewGroup.setVisibility(View.GONE);
        }else{
            root = inflater.inflate(R.layout.preview_notice_page, container, false);
            ivHand = (ImageView)root.findViewById(R.id.iv_hand);
            starImageView1 = (ImageView)root.findViewById(R.id.iv_star1);
            starImageView2 = (ImageView)root.findViewById(R.id.iv_star2);
            starImageView3 = (ImageView)root.findViewById(R.id.iv_star3);
            starImageView4 = (ImageView)root.findViewById(R.id.iv_star4);
            starImageView5 = (ImageView)root.findViewById(R.id.iv_star5);
            tvNotice2 = (TextView)root.findViewById(R.id.tv_notice2);
            tvNotice9 = (TextView)root.findViewById(R.id.tv_notice9);
            // A value of 1 picks the u_ notice text, and any other value, including the default 0,
            // picks the c_ text.
            launcherType = getArguments().getInt("mLaucherType",0);
            if(launcherType == 1){
                tvNotice9.setText(R.string.u_preview_notice_text9);
            }else{
                tvNotice9.setText(R.string.c_preview_notice_text9);
            }
            starRatingHandler = new StarRatingHandler(this);
            starAnimatorTask = new StarAnimator(this);
            executor = Executors.newSingleThreadExecutor();
            // The pivot is relative to the view itself, so the hand shrinks to 80% toward its
            // top-left corner.
            handAnimation = new ScaleAnimation(1.0f,0.8f,1.0f,0.8f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            handAnimation.setDuration(HAND_ANIMATE_DURATION);
            handAnimation.setAnimationListener(new ScaleAnimationListener(this));
            // Each star grows from nothing to full size around its centre, and fill-after keeps it
            // at full size once the animation ends.
            starAnimation = new ScaleAnimation(0f,1f,0f,1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            starAnimation.setDuration(HAND_ANIMATE_DURATION);
            starAnimation.setFillAfter(true);
        }

        return root;
    }
    @Override
    public void onDestroy() {
        // The executor is null on image pages, because only the notice page creates it.
        if (executor != null) {
            executor.shutdown();
        }
        super.onDestroy();
    }
    ImageView ivHand;
    ImageView starImageView1;
    ImageView starImageView2;
    ImageView starImageView3;
    ImageView starImageView4;
    ImageView starImageView5;
    TextView tvNotice2;
    private TextView tvNotice9;
    StarRatingHandler starRatingHandler;
    StarAnimator starAnimatorTask;
    ExecutorService executor;
    ScaleAnimation handAnimation;
    ScaleAnimation starAnimation;
    int state = 1;
    /**
     * Length in milliseconds used by both the hand and star animations.
     */
    private static final int HAND_ANIMATE_DURATION = 500;
}
