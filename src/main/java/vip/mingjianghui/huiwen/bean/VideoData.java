/*
 * Plain mutable holder for one chapter marked for download; VideoDaoImpl.insert copies its five
 * fields into the matching columns of the video table.
 */
package vip.mingjianghui.huiwen.bean;

/**
 * 已标记下载的章节
 */
public class VideoData {
    private String videoId;
    private String videoName;
    private String videoUrl;
    private String chapterName;
    /**
     * The table column is TEXT, so the type is kept as a string here.
     */
    private String videoType;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
