package evvavik.com.gson;

import java.util.ArrayList;

/** Reply to an UploadAllDataReq: one Result per request entry, in request order. */
public class UploadAllDataRes {
    private ArrayList<Result> data;

    public ArrayList<Result> getData() {
        return data;
    }

    public static class Result {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
