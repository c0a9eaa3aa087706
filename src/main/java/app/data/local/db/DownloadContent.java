package app.data.local.db;

/**
 * The download record of a video, built from a content: what the content is, its playback limits
 * and where its download stands. The folder screen fills the fields directly; the course overview
 * uses the setters, under its own names for the key host, the limit flags and secured downloads.
 */
public class DownloadContent {
    public String contentId;
    public String name;
    public String description;
    public int status;
    public String contentType;
    public String url;
    /** The row the content sat in on the folder screen, or the course id the overview passes. */
    public int position;
    public String vidKey;
    public Long duration;

    /**
     * Filled by setHost.
     */
    public String videoKeyOtp;
    public Long lastSeek;
    public int videoCountAvailable;
    public Long videoDurationAvailable;
    public Long videoMaxDuration;
    public Integer videoMaxCount;
    /**
     * Filled by setVideoCountLimited. It is an int flag like maxDurEnabled, which
     * setVideoDurationLimited fills.
     */
    public int maxCountEnals;
    public int maxDurEnabled;
    /**
     * Nullable, unlike the two limit flags. setSecuredDownloads fills it.
     */
    public Integer videoSecuredDownloads;
    public int viewingMode;
    public int courseId;
    public String instituteUploadIds;
    public String contentVideos;
    public String contentAttachmentId;
    public String contentAttachmentName;
    /**
     * Starts at 0, which DownloadStore reads as NONE. DownloadStore.get overwrites it from its own
     * column.
     */
    public int downloadStatus;
    public long downloadId;
    public String filePath;
    public String thumbnailPath;
    public String createdAt;
    public String updatedAt;

    /**
     * Fields not passed here keep Java defaults: null for the object fields, and 0 for the ints,
     * including courseId and downloadStatus.
     */
    public DownloadContent(String contentId, String name, String description, int status, String contentType,
                           String url, int position, String vidKey, Long duration) {
        this.contentId = contentId;
        this.name = name;
        this.description = description;
        this.status = status;
        this.contentType = contentType;
        this.url = url;
        this.position = position;
        this.vidKey = vidKey;
        this.duration = duration;
    }

    public void setHost(String host) {
        videoKeyOtp = host;
    }

    public void setLastSeek(Long lastSeek) {
        this.lastSeek = lastSeek;
    }

    public void setVideoCountAvailable(int videoCountAvailable) {
        this.videoCountAvailable = videoCountAvailable;
    }

    public void setVideoDurationAvailable(Long videoDurationAvailable) {
        this.videoDurationAvailable = videoDurationAvailable;
    }

    public void setVideoMaxDuration(Long videoMaxDuration) {
        this.videoMaxDuration = videoMaxDuration;
    }

    public void setVideoMaxCount(Integer videoMaxCount) {
        this.videoMaxCount = videoMaxCount;
    }

    public void setVideoCountLimited(int limited) {
        maxCountEnals = limited;
    }

    public void setVideoDurationLimited(int limited) {
        maxDurEnabled = limited;
    }

    public void setSecuredDownloads(Integer securedDownloads) {
        videoSecuredDownloads = securedDownloads;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
