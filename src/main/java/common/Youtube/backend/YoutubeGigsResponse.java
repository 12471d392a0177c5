/*
 * Backend response for a video gig: the video to play, plus gid and ts values.
 */
package common.Youtube.backend;

import torvito.backend.model.Response;

public class YoutubeGigsResponse extends Response {
    public YoutubeVideoInfo video_info;
    public String gid;
    public int ts;
}
