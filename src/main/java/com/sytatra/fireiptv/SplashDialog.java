package com.sytatra.fireiptv;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class SplashDialog extends Dialog {
    public SplashDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().getAttributes().windowAnimations = R.style.splashAnim;
        setContentView(R.layout.splash);
        ImageView splashBg = (ImageView) findViewById(R.id.splashBg);
        TextView tv_app_title = (TextView) findViewById(R.id.app_title);
        TextView tv_date = (TextView) findViewById(R.id.txtDate);
        TextView tv_tip = (TextView) findViewById(R.id.txtTip);
        ImageView circleIcon = (ImageView) findViewById(R.id.circle_icon);
        Animation loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
        circleIcon.startAnimation(loadingAnimation);
        // Math.random() is in [0, 1), so the index is 0 to 3 for four images, and the same holds
        // for the tips.
        int[] img = {R.drawable.bg2, R.drawable.bg4, R.drawable.bg3, R.drawable.bg1};
        splashBg.setImageResource(img[(int) (Math.random() * img.length)]);
        String[] tips = {"提示: 按 OK 键调出频道列表",
                "提示: 按 菜单 可收藏频道",
                "提示: 在频道列表界面按 左右 键切换类别",
                "提示: 按 菜单 可增加自定义频道"};
        tv_tip.setText(tips[(int) (Math.random() * tips.length)]);

        // The splash closes itself after 6 s, whatever the loading state.
        new Handler().postDelayed(new DismissRunnable(this), 6000);
    }

}
