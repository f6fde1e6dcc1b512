package com.example.lanmeiiptv.remote;

import com.dorsavo.common.FileUtil;
import com.example.lanmeiiptv.model.Channel;
import com.example.lanmeiiptv.model.ChannelGroup;
import com.sytatra.fireiptv.MainActivity;

import java.io.File;

/**
 * Writes the channel list, one "number,name,url" line per channel, in group order.
 */
public class ChannelListExporter {
    private final MainActivity activity;

    public ChannelListExporter(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * total caps the number of lines, and later channels are skipped. With two groups of 2 and
     * total 3, three lines are written. Each line uses the channel's first source.
     */
    public void export(String dir, String name, int total) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (ChannelGroup group : activity.channelGroups) {
            for (Channel channel : group.getChannels()) {
                if (++count > total) {
                    break;
                }
                sb.append(channel.number).append(',').append(channel.channelName).append(',')
                        .append(channel.urlList.getUrl(0)).append('\n');
            }
        }
        // The file is dir joined with name.
        FileUtil.writeTextFile(new File(dir, name).getPath(), sb.toString());
    }
}
