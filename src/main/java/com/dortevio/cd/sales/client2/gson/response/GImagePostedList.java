/*
 * Carries uploaded report pictures in three levels: data groups them by date, each date holds
 * picture sets, and each set lists files with a path and a thumbnail path. Every class is
 * Serializable, which lets ImageLookActivity receive a FileImage list through an Intent extra.
 */
package com.dortevio.cd.sales.client2.gson.response;

import java.io.Serializable;
import java.util.ArrayList;

public class GImagePostedList implements Serializable {
    public int msgCode;
    public boolean success;
    public String msg;
    public ArrayList<GData> data;

    public static class GData implements Serializable {
        public String date;
        public ArrayList<GImagePostedList.trainReportPictures> trainReportPicturesList;
    }

    public static class trainReportPictures implements Serializable {
        public int picturesId;
        public String date;
        public ArrayList<GImagePostedList.FileImage> fileList;
    }

    public static class FileImage implements Serializable {
        public int idUploadFile;
        public String filePath;
        public String thumbnailPath;
    }
}
