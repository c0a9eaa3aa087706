/*
 * One page of resources held as read-only data. The outer object wraps Data, which holds the
 * folder and video lists, their counts and the share template. Callers reach all of it through
 * getData() and then Data's getters.
 */
package co.classplus.app.data.model.resources;

import java.util.ArrayList;

import co.classplus.app.data.model.freeresources.FolderModel;
import co.classplus.app.ui.common.appSharability.data.AppSharingData;

/** A page of resources: folders and videos, their totals and the share template. */
public class FreeResourceV2ApiModel {
    private Data data;

    public Data getData() { return data; }

    /** The page itself. */
    public static class Data {
        private ArrayList<FolderModel> folders;
        private ArrayList<ResourceItem> videos;
        /**
         * The counts are kept apart from the lists, so they can differ from folders.size() or
         * videos.size().
         */
        private int foldersCount;
        private int videoCount;
        private AppSharingData shareData;

        public ArrayList<FolderModel> getFolders() { return folders; }

        public ArrayList<ResourceItem> getVideos() { return videos; }

        public int getFoldersCount() { return foldersCount; }

        public int getVideoCount() { return videoCount; }

        public AppSharingData getShareData() { return shareData; }
    }
}
