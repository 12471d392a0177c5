/*
 * Data for one video: id, title, URL, type, channel and minimum watch seconds.
 */
package common.Youtube.backend;

public class YoutubeVideoInfo {
    public int min_watch_time;
    public String type;
    public String title;
    public String url;
    public String id;
    public String channel_title;
}
