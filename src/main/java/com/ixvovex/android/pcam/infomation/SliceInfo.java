/*
 * Bean for a reply made of a return code and a list of Slice records. Each Slice describes a clip:
 * its video id, two strings for the clip and its title page, begin and end times as longs, owner
 * details, a length string and text. Slice can be serialized on its own, for example to pass
 * through an Intent, while the outer SliceInfo cannot.
 */
package com.ixvovex.android.pcam.infomation;

import java.io.Serializable;
import java.util.List;

public class SliceInfo {

    private int retCode;

    /**
     * Null until setSlices is called. The getter hands back the same list object that was set.
     */
    private List<Slice> slices;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public List<Slice> getSlices() {
        return slices;
    }

    public void setSlices(List<Slice> slices) {
        this.slices = slices;
    }

    /**
     * The nested class is static, so each Slice stands apart from any SliceInfo instance and can
     * be created and serialized alone.
     */
    public static class Slice implements Serializable {
        /**
         * The id is fixed so that serialized Slice data is matched to this class by this value
         * rather than by one the runtime computes from the class shape. Changing it makes
         * previously serialized data fail to load.
         */
        private static final long serialVersionUID = 1215L;
        private int videoId;
        private String sliceUrl;
        private String sliceTitlePageUrl;
        /**
         * beginTime and endTime are longs, while videoLength is a separate string. Nothing here
         * derives one from the others or keeps them consistent.
         */
        private long beginTime;
        private long endTime;
        private int ownerId;
        private String ownerName;
        private String ownerIcon;
        private String videoLength;
        private String text;

        public String getOwnerName() {
            return ownerName;
        }
        public void setOwnerName(String ownerName) {
            this.ownerName = ownerName;
        }
        public int getVideoId() {
            return videoId;
        }

        public void setVideoId(int videoId) {
            this.videoId = videoId;
        }

        public String getSliceUrl() {
            return sliceUrl;
        }

        public void setSliceUrl(String sliceUrl) {
            this.sliceUrl = sliceUrl;
        }

        public String getSliceTitlePageUrl() {
            return sliceTitlePageUrl;
        }

        public void setSliceTitlePageUrl(String sliceTitlePageUrl) {
            this.sliceTitlePageUrl = sliceTitlePageUrl;
        }

        public int getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(int ownerId) {
            this.ownerId = ownerId;
        }

        public String getOwnerIcon() {
            return ownerIcon;
        }

        public void setOwnerIcon(String ownerIcon) {
            this.ownerIcon = ownerIcon;
        }

        public long getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(long beginTime) {
            this.beginTime = beginTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getVideoLength() {
            return videoLength;
        }

        public void setVideoLength(String videoLength) {
            this.videoLength = videoLength;
        }

        /**
         * Lists every field, quoting the strings. A null string prints as 'null', for example
         * sliceUrl='null'.
         */
        @Override
        public String toString() {
            return "Slice{" +
                    "videoId=" + videoId +
                    ", sliceUrl='" + sliceUrl + '\'' +
                    ", sliceTitlePageUrl='" + sliceTitlePageUrl + '\'' +
                    ", beginTime=" + beginTime +
                    ", endTime=" + endTime +
                    ", ownerId=" + ownerId +
                    ", ownerName='" + ownerName + '\'' +
                    ", ownerIcon='" + ownerIcon + '\'' +
                    ", videoLength='" + videoLength + '\'' +
                    ", text='" + text + '\'' +
                    '}';
        }
    }
}
