/*
 * Holds one list row's fields as plain strings. LoadPage.toRow in ListFragment fills them from the
 * details response, and the adapters and ViewFragment read them. Counts and the duration stay as
 * the API's raw strings; Helper turns them into display text when they are shown.
 */
package com.belteren.tatplayer.helper;

/**
 * One row of a list: a video, a channel or a playlist, as the YouTube Data API describes it.
 * Fields a kind does not have stay null.
 */
public class SearchVideoHelper {
    private String id;
    private String title;
    private String length;              // ISO 8601 duration, e.g. PT4M13S
    private String published;           // ISO 8601 date and time
    /**
     * A number kept as a string; Helper.formatViews parses it for display.
     */
    private String countViews;
    /**
     * Set from statistics.videoCount for a channel, or from contentDetails.itemCount for a
     * playlist.
     */
    private String countVideo;
    private String countSubscribers;
    /**
     * Address of the default thumbnail image.
     */
    private String img_src;
    /**
     * The id of the owning channel, taken from the snippet.
     */
    private String channelId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public String getCountViews() {
        return countViews;
    }

    public void setCountViews(String countViews) {
        this.countViews = countViews;
    }

    public String getCountVideo() {
        return countVideo;
    }

    public void setCountVideo(String countVideo) {
        this.countVideo = countVideo;
    }

    public String getCountSubscribers() {
        return countSubscribers;
    }

    public void setCountSubscribers(String countSubscribers) {
        this.countSubscribers = countSubscribers;
    }

    public String getImg_src() {
        return img_src;
    }

    public void setImg_src(String img_src) {
        this.img_src = img_src;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
