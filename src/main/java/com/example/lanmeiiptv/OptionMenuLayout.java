/*
 * Options panel inflated from XML. Once onFinishInflate has found its children, it sets up the
 * ratio, favorite, video-source, auto-boot and remote rows, each with a listener class that
 * reaches back into this layout's package fields. It reads and changes channel state held on
 * MainActivity, such as channelGroups, groupIndex, channelIndex and favoriteIndex.
 * renumberChannels and resolveIndex keep the global channel numbering and map a number back to a
 * group and index. The MENU key is handled here before normal dispatch.
 */
package com.example.lanmeiiptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.lanmeiiptv.remote.RemoteInstDialog;
import com.sytatra.fireiptv.MainActivity;
import com.sytatra.fireiptv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OptionMenuLayout extends LinearLayout {

    /**
     * Assigned by RemoteButtonListener on each click. dismissDiy dereferences it, so it must be
     * set before dismissDiy is called.
     */
    RemoteInstDialog diyDialog = null;

    /**
     * Output of resolveIndex: the group that the last resolved number fell in.
     */
    int groupIndex = 0;
    MainActivity mainActivity = null;
    Context context = null;
    ImageView favView;

    private Button remoteButton;

    private OnKeyListener keyListener;
    private ArrowView ratioView;
    private ArrowView sourceView;

    private ArrowView autoBootView;

    public OptionMenuLayout(Context context) {
        super(context);
        this.context = context;
        // Each constructor casts the context, so the layout only works inside a MainActivity; any
        // other context throws ClassCastException.
        mainActivity = (MainActivity) this.context;
    }

    public OptionMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mainActivity = (MainActivity) this.context;
    }

    public OptionMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        mainActivity = (MainActivity) this.context;

    }

    private void initAutoBoot() {
        // The stored value is 0 or 1, written by AutoBootListener; 0 is used when nothing has been
        // saved yet.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        autoBootView.setItems(Arrays.asList(context.getResources().getStringArray(R.array.autoboot)),
                prefs.getInt("autoboot", 0));
        autoBootView.setOnItemSelectedListener(new AutoBootListener(this, prefs));
    }

    /**
     * opt 0 adds one to every channel number in the groups after favoriteIndex, and any other
     * value subtracts one. Groups up to and including favorites are left alone. Numbers under 100
     * are padded to three digits, so 009 plus one becomes 010 and 100 minus one becomes 099.
     */
    final void renumberChannels(int opt) {
        if (opt == 0) {
            for (int i = mainActivity.favoriteIndex + 1; i < mainActivity.channelGroups.size(); i++) {
                for (int j = 0; j < mainActivity.channelGroups.get(i).getChannels().size(); j++) {
                    int temp = Integer.parseInt(mainActivity.channelGroups.get(i).getChannels().get(j).number);
                    temp++;
                    if (temp < 10) {
                        mainActivity.channelGroups.get(i).getChannels().get(j).number = "00" + temp;
                    } else if (temp < 100) {
                        mainActivity.channelGroups.get(i).getChannels().get(j).number = "0" + temp;
                    } else {
                        mainActivity.channelGroups.get(i).getChannels().get(j).number = "" + temp;
                    }
                }
            }
        } else {
            for (int i = mainActivity.favoriteIndex + 1; i < mainActivity.channelGroups.size(); i++) {
                for (int j = 0; j < mainActivity.channelGroups.get(i).getChannels().size(); j++) {
                    int temp = Integer.parseInt(mainActivity.channelGroups.get(i).getChannels().get(j).number);
                    temp--;
                    if (temp < 10) {
                        mainActivity.channelGroups.get(i).getChannels().get(j).number = "00" + temp;
                    } else if (temp < 100) {
                        mainActivity.channelGroups.get(i).getChannels().get(j).number = "0" + temp;
                    } else {
                        mainActivity.channelGroups.get(i).getChannels().get(j).number = "" + temp;
                    }
                }
            }
        }

        // Afterwards totalChannels is the number of the last channel in the last non-empty group. If
        // every group is empty it keeps its old value.
        for (int j = mainActivity.channelGroups.size() - 1; j >= 0; j--) {
            int size = mainActivity.channelGroups.get(j).getChannels().size();
            if (size > 0) {
                mainActivity.totalChannels = Integer.parseInt(mainActivity.channelGroups.get(j).getChannels().get(size - 1).number);
                break;
            }
        }
    }


    private void initRatio() {
        // The ratio row starts at entry 1 each time the views are initialised.
        ratioView.setItems(Arrays.asList(context.getResources().getStringArray(R.array.screen_proportion)), 1);
        ratioView.setOnItemSelectedListener(new RatioListener(this));
    }

    private void initSource() {
        List<String> sources = new ArrayList<String>();

        String source = context.getResources().getString(R.string.switch_source_item);

        // Builds one label per URL of the current channel: with 3 URLs, the labels are the source
        // text followed by 1/3, 2/3 and 3/3.
        int count = mainActivity.channelGroups.get(mainActivity.groupIndex).getChannels().get(mainActivity.channelIndex).urlList.size();
        for (int i = 0; i < count; i++) {
            sources.add(source + (i + 1) + "/" + count);
        }

        // The activity's sourceIndex picks the starting entry, so it must fall within the list
        // built above.
        sourceView.setItems(sources, mainActivity.sourceIndex);

        sourceView.setOnItemSelectedListener(new SourceChangeListener(this));
    }

    private void initFav() {
        if (mainActivity.channelGroups.get(mainActivity.groupIndex).getChannels().get(mainActivity.channelIndex).favorite) {
            favView.setImageResource(R.drawable.icon_faved);
        } else {
            favView.setImageResource(R.drawable.icon_unfav);
        }
        favView.setOnClickListener(new FavoriteClickListener(this));
    }


    private void initRemote() {
        remoteButton.setOnClickListener(new RemoteButtonListener(this));
    }


    final void dismissDiy() {
        if (diyDialog.isShowing()) {
            diyDialog.dismiss();
        }
    }


    /**
     * Maps a global channel number to a zero-based index and stores the group in groupIndex;
     * groups with null channel lists are skipped. Example: with sizes 3, 2 and 4, number 7 gives 7
     * > 3, then 4 > 2, then 2 <= 4, so groupIndex is 2 and the index is 1. A number past the total
     * leaves groupIndex unchanged, and 0 returns 0.
     */
    public int resolveIndex(int position) {
        if (mainActivity.channelGroups != null) {
            for (int i = 0; i < mainActivity.channelGroups.size(); ) {
                if (mainActivity.channelGroups.get(i).getChannels() != null) {
                    if (position <= mainActivity.channelGroups.get(i).getChannels().size()) {
                        groupIndex = i;
                        break;
                    } else {
                        position -= mainActivity.channelGroups.get(i).getChannels().size();
                        i++;
                    }
                } else {
                    i++;
                }
            }
        }
        return position > 0 ? position - 1 : position;
    }

    /**
     * initFav and initSource index the current channel, so channelGroups, groupIndex and
     * channelIndex must be valid before the layout is inflated.
     */
    public void initViews() {
        initRatio();
        initFav();
        initSource();
        initAutoBoot();
        initRemote();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = false;
        // Only the MENU key-down is consumed here; its key-up and all other keys go through normal
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            mainActivity.showOptionMenu();
            flag = true;
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    /**
     * 布局加载完成
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views must be found before initViews, which uses all of them.
        ratioView = (ArrowView) findViewById(R.id.ratio);
        sourceView = (ArrowView) findViewById(R.id.video_source);
        autoBootView = (ArrowView) findViewById(R.id.autoboot);
        favView = (ImageView) findViewById(R.id.fav);
        remoteButton = (Button) findViewById(R.id.remote_btn);
        initViews();
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        // The listener is kept in keyListener as well as registered with the view.
        keyListener = l;
        super.setOnKeyListener(l);
    }


}
